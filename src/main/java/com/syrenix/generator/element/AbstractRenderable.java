/*
 * Abstract sortable renderable that inherits parallel sorting from VectorSorter and keeps one
 * boolean flag. Subclasses set the ordering through compareValues, and the final compareItems
 * sends every comparison there. applyTo sorts a list of renderers together with an array of values
 * and passes the flag along. Equality and the isUnique/setUnique accessors all work on that same
 * flag.
 */
package com.syrenix.generator.element;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.TemplateElement;
import com.syrenix.data.ElementType;
import com.syrenix.element.TemplateImpl;
import com.syrenix.util.ElementList;
import com.syrenix.util.VectorSorter;

public abstract class AbstractRenderable extends VectorSorter
    implements Cloneable
{
    /**
     * The only state held here. It defaults to false, is read and written through
     * isUnique/setUnique, and alone decides equals.
     */
    protected boolean modified = false;

    //-------------------------------------------------------------------------
    // Attribute get/set methods
    //-------------------------------------------------------------------------

    public boolean isUnique()
    {
        return modified;
    }

    public void setUnique(boolean modified)
    {
        this.modified = modified;
    }

    //-------------------------------------------------------------------------
    // Abstract get<?> methods
    //-------------------------------------------------------------------------

    public abstract SortKey getState();

    public abstract SubkeyTemplate getSource();

    //-------------------------------------------------------------------------
    // Basic overriding methods
    //-------------------------------------------------------------------------

    public Object clone()
    {
        Object result;
        try
        {
            result = super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Reached only if the superclass refuses to clone; the caller then gets null instead
            // of an exception.
            result = null;
        }
        return result;
    }

    public boolean equals(Object obj)
    {
        // Only the flag is compared, so any two renderables with equal flags are equal, whatever
        // else their subclasses hold.
        if (this.modified != ((AbstractRenderable) obj).modified)
        {
            return false;
        }

        return true;
    }

    //-------------------------------------------------------------------------
    // Render/compare methods
    //-------------------------------------------------------------------------

    public final int compareItems(Object elem1, Object elem2)
    {
        return compareValues(elem1, elem2);
    }

    public abstract void render(TemplateImpl template, ElementType writer,
        TemplateElement context, boolean wrapped) throws GeneratorException;

    abstract int compareValues(Object elem1, Object elem2);

    abstract Object resolve(GenContext context, TemplateElement target)
        throws GeneratorException, DSMException;

    final void applyTo(ElementList renderers, Object[] values)
    {
        // The flag is passed as the third argument to sortParallel.
        sortParallel(renderers, values, this.modified);
    }
}
