package com.syrenix.rtf;

import com.syrenix.element.TemplateImpl;
import com.syrenix.generator.element.SiblingElement;
import com.syrenix.generator.element.XmlGeneratorBase;
import com.syrenix.model.Option;

import java.util.Iterator;

/**
 * A paragraph or character style as it enters the RTF style sheet. RtfGenerator numbers the
 * styles (sortIndex, -1 while unregistered), chains further styles of the same name through
 * parent and gives them their labels; the style sheet lists them in number order.
 */
final class SortableBlock extends SiblingElement
{
    /** the style number, -1 while the style is not registered */
    int sortIndex = -1;

    /** the name written to the style sheet */
    String label = null;

    /** the next registered style of the same name, or null */
    SortableBlock parent = null;

    /** the template the style belongs to */
    TemplateImpl layoutInfo = null;

    SortableBlock(XmlGeneratorBase document)
    {
        super(document);
    }

    /**
     * The template is known once the generator indexes its styles.
     */
    protected void computeIndex()
    {
        super.computeIndex();
        layoutInfo = document.getTemplateObject();
    }

    /**
     * True for the default character style of the template, which the style sheet writes as \cs10.
     */
    boolean isDefaultStyle()
    {
        return this == document.getTemplateDefinition().getEndBound();
    }

    /**
     * Styles of the same name are equivalent when they are of the same kind and every attribute of
     * this style has an equal value in the other one.
     */
    boolean isEquivalentTo(SortableBlock other)
    {
        if (getKind() != other.getKind())
            return false;
        for (Iterator it = getAttributes().getItems().iterator(); it.hasNext(); )
        {
            int code = ((Option) it.next()).getCode();
            Object value = getValueById(code);
            Object otherValue = other.getValueById(code);
            if (value == null ? otherValue != null : !value.equals(otherValue))
                return false;
        }
        return true;
    }

    /**
     * Orders the styles by their numbers.
     */
    public int compareTo(Object o)
    {
        return sortIndex - ((SortableBlock) o).sortIndex;
    }
}
