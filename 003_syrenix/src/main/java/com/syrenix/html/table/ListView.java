/*
 * Handles one UL or OL list while it is being rendered. The constructor maps the TYPE attribute to
 * a marker style. Each LI tag, or stray text that is not blank, opens an item whose content goes
 * to a reused nested ContentNode. The open item is closed before the next one opens and again when
 * the list finishes. A matching end tag asks the parent ContentNode to finish the list, and
 * getValue and hasDefault expose the list kind, marker and indent to lookups.
 */
package com.syrenix.html.table;

import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.section.DelimiterNames;
import com.syrenix.expression.ConditionStep;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Handles an Html list (UL or OL) that is open for rendering.
 */
public final class ListView extends TableNode
{
    // The output stream, viewed as a list container.
    private ConditionStep container;

    // The set of bullet styles supported.
    private static final String[] listTypes = {"disc", "circle", "square"};

    // The set of number styles supported.
    private static final String[] numberTypes = {"1", "I", "i", "A", "a"};

    private int listKind;             // 0 for bulleted, 1 for numbered.
    /**
     * Stays -1 when TYPE is absent or not a supported name; getValue then returns null for the
     * marker id and hasDefault reports false.
     */
    private int markerType = -1;      // The marker style, or -1 if none is given.
    private int indent;               // The indentation level of this list.

    /**
     * Lets endItem run safely twice, for example on an LI end tag and then on finish, closing the
     * item only once.
     */
    private boolean itemOpen = false; // True if we are in the middle of an item.

    // The handler for the content of the current item.
    private ContentNode itemHandler;


    ListView(ContentNode parent, int listKind, MutableAttributeSet attributes, int level)
    {
        super(parent, 5, parent.inlineStyle);
        this.listKind = listKind;

        String type = (String)attributes.getAttribute(HTML.Attribute.TYPE);
        if (type != null) switch (listKind)
        {
            case 0:     // bulleted
                // Bullet names are lowercased first, so "SQUARE" matches index 2. Number types are
                // compared exactly because "I" and "i" are different styles.
                int i = ArrayUtil.indexOf(listTypes, type.toLowerCase());
                if (i >= 0) markerType = DelimiterNames.bulletStyles[i];
                break;

            case 1:     // numbered
                i = ArrayUtil.indexOf(numberTypes, type);
                if (i >= 0) markerType = DelimiterNames.numberStyles[i];
                break;
        }

        indent = level;

        container = (ConditionStep)stream;
        // One item handler serves every item; beginItem and endItem begin and finish it again for
        // each one.
        itemHandler = new ContentNode(this, inlineStyle);
    }


    protected void begin(boolean finishing)
    {
        super.begin(finishing);
        container.enter();
        context.track(this);
    }


    protected void finish(boolean closing)
    {
        // Closing the open item first makes container.leaveItem run before container.leave.
        endItem();
        container.leave();
        super.finish(closing);
    }


    private void beginItem()
    {
        // Close our previous item if any.
        endItem();

        // The previous item has just been closed, so items never nest: "<li>a<li>b" closes a
        // before b opens.
        container.enterItem();
        itemHandler.begin(true);
        itemHandler.open();
        itemOpen = true;
    }


    private void endItem()
    {
        if (itemOpen)
        {
            itemHandler.close();
            itemHandler.finish(true);

            container.leaveItem();
            context.track(this);

            itemOpen = false;
        }
    }


    protected void appendText(char[] buffer)
    {
        // Text outside an item starts a new item, unless it is only whitespace.
        if (!itemOpen)
        {
            // Whitespace between items, such as a newline between an LI end tag and the next LI,
            // is dropped instead of creating an empty item.
            if (Messages.isBlank(new String(buffer))) return;
            beginItem();
        }
        itemHandler.appendText(buffer);
    }


    protected void startTag(HTML.Tag tag, MutableAttributeSet attributes)
    {
        if (tag == HTML.Tag.LI)
        {
            beginItem();
        }
    }


    protected void endTag(HTML.Tag tag)
    {
        if (tag == HTML.Tag.LI)
        {
            endItem();
        }
        else if (tag == HTML.Tag.UL)
        {
            // Only an end tag of this list's own kind finishes the list; an OL end tag inside a UL
            // is ignored.
            if (listKind == 0)
                ((ContentNode)parent).finishList();
        }
        else if (tag == HTML.Tag.OL)
        {
            if (listKind == 1)
                ((ContentNode)parent).finishList();
        }
    }


    //------------------------------------------------------------------------------------
    //
    //  Value lookup.
    //
    //------------------------------------------------------------------------------------


    public Object getValue(int id)
    {
        // Masking with 0x7f000000 selects the id's group. Ids in the first group go to inlineStyle
        // only when it has a default; otherwise they fall through to super.
        switch (id & 0x7f000000)
        {
            case 33554432:
                if (inlineStyle.hasDefault(id)) return inlineStyle.getValue(id);
                break;

            case 150994944:
                switch (id)
                {
                    case 150994945:
                        return ArrayUtil.toInteger(listKind);

                    case 152043521:
                        return markerType >= 0 ? ArrayUtil.toInteger(markerType) : null;

                    case 153092099:
                    case 153092100:
                        // At indent 0 this returns zero without asking the layout; deeper lists
                        // box layout.getColorAt(indent) as a Float.
                        if (indent == 0)
                            return ArrayUtil.ZERO_FLOAT;
                        return new Float(layout.getColorAt(indent));
                }
        }

        return super.getValue(id);
    }


    public boolean hasDefault(int id)
    {
        // Mirrors getValue: ids answered there report true, except the marker id, which reports
        // true only when markerType was set.
        switch (id & 0x7f000000)
        {
            case 33554432:
                if (inlineStyle.hasDefault(id)) return true;
                break;

            case 150994944:
                switch (id)
                {
                    case 150994945:
                    case 153092099:
                    case 153092100:
                        return true;

                    case 152043521:
                        return markerType >= 0;
                }
        }

        return super.hasDefault(id);
    }
}
