package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMChildType;
import com.syrenix.api.dsm.DSMTypeRef;
import com.sun.javadoc.AnnotationTypeDoc;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ProgramElementDoc;

//-------------------------------------------------------------------------
//AnnotationTypeDoc Element Implementation.
//<p>
//<code>AnnotationTypeDoc</code> wraps {@link com.sun.javadoc.AnnotationTypeDoc Annotation Type Docs} for inclusion within a
//template context. The following properties will be available if you setup a template of <code>AnnotationTypeDoc</code> type.
//<dl>
//<dt><font face="courier, sans-serif,serif"><i>AnnotationTypeElementDoc</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>AnnotationTypeElementDoc[]</i></font>, Read-Only): Return elements of this annotation type.</p></dd>
//</dl>
//</p>
//-------------------------------------------------------------------------

/**
 * @docSummary
 * <code>AnnotationTypeDoc</code> wraps {@link com.sun.javadoc.AnnotationTypeDoc Annotation Type Docs} for inclusion within a
 * template context. The following properties will be available if you setup a template of <code>AnnotationTypeDoc</code> type.
 * <dl>
 * <dt><i>AnnotationTypeElementDoc</i></dt>
 * <dd>(<i>AnnotationTypeElementDoc[]</i>, Read-Only): Return elements of this annotation type.</p></dd>
 * </dl>
 * </p>
 */
public final class AnnotationTypeDocAdapter extends DocElementHandler
{
    /**
     * Templates and type references name this element type by this string.
     */
    final static String typeName = "AnnotationTypeDoc";


    //---------------------------------------------------------------------
    // Instance Members
    //---------------------------------------------------------------------
    private ComputedAttribute[] elementAccessors;


    //---------------------------------------------------------------------
    //Section: Constructor(s)
    //---------------------------------------------------------------------
    public AnnotationTypeDocAdapter(JavadocRootDsm rootDsm)
    {
        super(rootDsm);
        // The members of the annotation type are exposed as AnnotationTypeElementDoc children.
        // This is the only accessor added on top of those inherited from ClassDoc.
        elementAccessors = new ComputedAttribute[] {
            new ComputedAttribute("AnnotationTypeElementDoc", this) {
                @Override
                final Object[] computeValues(Object element) {return ((AnnotationTypeDoc) element).elements();}}
        };
    }


    //---------------------------------------------------------------------
    //Section: Type description
    //---------------------------------------------------------------------
    public String getTypeName() {return typeName;}

    /**
     * Declared a subtype of ClassDoc, so all class attributes and accessors apply to annotation
     * types as well.
     */
    @Override
    public DSMTypeRef[] getChildTypes() {return new DSMTypeRef[] {new DSMTypeRef("ClassDoc")};}

    @Override
    public DSMChildType[] getAttributeTypes() {return elementAccessors;}


    //======================================================================
    //Section: DocElementHandler implementation
    //======================================================================
    @Override
    boolean matches(Object element) {return element instanceof AnnotationTypeDoc;}

    /**
     * Same placement rule as for other program elements: a nested annotation type goes under its
     * containing class, and a top-level one goes under its package. The id is cast to
     * ProgramElementDoc, which every AnnotationTypeDoc is.
     */
    @Override
    DSMElement createElement(Object id, JavadocDsm dsm)
    {
        ClassDoc clsDoc = ((ProgramElementDoc) id).containingClass();

        return clsDoc != null ? dsm.createElement(clsDoc, dsm.classDocElement)
                              : dsm.createElement(((ProgramElementDoc) id).containingPackage(), dsm.packageElement);
    }
}
