/*
 * Handles the inside of one HTML list: it opens a group on the container, gives each item its own
 * section rendered by a child HtmlFlowHandler, and ends itself at the matching closing list tag.
 * The list kind, TYPE style and spacing given at construction are exposed to the layout through
 * getValueById and isVisibleWithParent.
 */
package com.syrenix.html2;

import com.syrenix.element.DelimiterConstants;
import com.syrenix.generator.element.AbstractSortFilter;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class ListTagHandler extends BlockRenderer {
    private static final String[] BULLET_TYPES = {"disc", "circle", "square"};
    private static final String[] NUMBER_TYPES = {"1", "I", "i", "A", "a"};

    private AbstractSortFilter sectionFilter;
    private int listType;
    private int styleCode = -1;
    private int spacing;
    private boolean itemOpen = false;
    private HtmlFlowHandler itemRenderer;

    /**
     * TYPE selects the entry at the same index in the matching DelimiterConstants table. It is
     * lower-cased for bullets but matched exactly for numbers, where "I" and "i" differ. An
     * unknown value leaves styleCode at -1.
     */
    ListTagHandler(HtmlFlowHandler parent, int listType, MutableAttributeSet attrSet, int spacing)
    {
        super(parent, 5, parent.textState);
        this.listType = listType;

        String type = (String) attrSet.getAttribute(HTML.Attribute.TYPE);
        if (type != null) {
            int idx;
            switch (listType) {
                case 0: // unordered list
                    idx = ArrayUtil.indexOf(BULLET_TYPES, type.toLowerCase());
                    if (idx>=0)
                        styleCode = DelimiterConstants.BULLET_STYLES[idx];
                    break;
                case 1: // ordered list
                    idx = ArrayUtil.indexOf(NUMBER_TYPES, type);
                    if (idx>=0)
                        styleCode = DelimiterConstants.NUMBER_STYLES[idx];
                    break;
            }
        }

        this.spacing = spacing;
        sectionFilter = (AbstractSortFilter) container;
        itemRenderer = new HtmlFlowHandler(this, textState);
    }

    /**
     * Registers itself as the converter's handler, so callbacks inside the list arrive here.
     */
    protected void beginBlock(boolean sameFont)
    {
        super.beginBlock(sameFont);
        sectionFilter.openGroup();
        converter.setHandler(this);
    }

    protected void endBlock(boolean sameFont)
    {
        endItem();
        sectionFilter.closeGroup();
        super.endBlock(sameFont);
    }

    /**
     * Closes any open item first, so an LI with no end tag still gets its own section.
     */
    private void startItem()
    {
        endItem();
        sectionFilter.startSection();
        itemRenderer.beginBlock(true);
        itemRenderer.endBlock();
        itemOpen = true;
    }

    /**
     * Restores this as the converter's handler, so callbacks after the item reach the list again.
     */
    private void endItem()
    {
        if(itemOpen)
        {
            itemRenderer.openBlock();
            itemRenderer.endBlock(true);
            sectionFilter.endSection();
            converter.setHandler(this);
            itemOpen = false;
        }
    }

    protected void addText(char[] text)
    {
        // Whitespace outside an item, such as the CR of a CR LF between items, starts no item.
        if(Messages.isBlank(new String(text)))
            return;
        startItem();
        itemRenderer.addText(text);
    }

    protected void addStartTag(HTML.Tag tag, MutableAttributeSet attrSet)
    {
        if(tag==HTML.Tag.LI)
            startItem();
    }

    /**
     * A closing tag of the other list kind, such as </OL> in an unordered list, is ignored. Only
     * the matching one ends this handler through the parent.
     */
    protected void addEndTag(HTML.Tag tag)
    {
        if(tag==HTML.Tag.LI)
            endItem();
        else if(tag==HTML.Tag.UL)
        {
            if(listType==0)
                ((HtmlFlowHandler)parent).endNestedHandler();
        }
        else if(tag==HTML.Tag.OL)
        {
            if(listType==1)
                ((HtmlFlowHandler)parent).endNestedHandler();
        }
    }

    /**
     * The id's top byte, without the sign bit, picks the group. Group 0x02000000 ids come from the
     * shared text state when it reports them visible. The list ids return the list type, the style
     * code or null when unset, and the spacing converted from screen pixels, with zero returned
     * directly. Everything else falls to the superclass.
     */
    public Object getValueById(int id)
    {
        switch(id & 0x7F000000)
        {
            case 0x02000000:
                if(textState.isVisibleWithParent(id))
                    return textState.getValueById(id);
                break;
            case 0x09000000:
                switch(id)
                {
                    case 0x09000001:
                        return ArrayUtil.toInteger(listType);
                    case 0x09100001:
                        return styleCode>=0 ? ArrayUtil.toInteger(styleCode) : null;
                    case 0x09200003:
                    case 0x09200004:
                        if(spacing==0)
                            return ArrayUtil.ZERO;
                        return new Float(layout.fromScreenPixels(spacing));
                }
        }
        return super.getValueById(id);
    }

    /**
     * Mirrors getValueById, so the style id counts as visible only when TYPE was recognized.
     */
    public boolean isVisibleWithParent(int id)
    {
        switch(id & 0x7F000000)
        {
            case 0x02000000:
                if(textState.isVisibleWithParent(id))
                    return true;
                break;
            case 0x09000000:
                switch(id)
                {
                    case 0x09000001:
                    case 0x09200003:
                    case 0x09200004:
                        return true;
                    case 0x09100001:
                        return styleCode>=0;
                }
        }
        return super.isVisibleWithParent(id);
    }
}
