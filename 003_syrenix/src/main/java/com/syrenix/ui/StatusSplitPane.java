/*
 * Two-label status bar split horizontally, with the left label taking 60% of any extra width. Text
 * and icons go through requester-checked setters. Once an object claims ownership, writes from any
 * other requester are dropped until that owner releases it. This includes the null requester used
 * by the show and clear-label helpers. Static helpers build the bracketed token, expression and
 * alternate-formula summaries that ItemRowBox appends to its status texts.
 */
package com.syrenix.ui;

import com.syrenix.util.Messages;
import com.syrenix.gui.components.SwingPainter;
import com.syrenix.model.ValueScope;
import com.syrenix.element.AltFormulaElement;
import com.syrenix.section.SectionHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class StatusSplitPane extends JSplitPane
{
    Font  labelFont  = new Font("SansSerif", Font.BOLD, 11);
    Color labelColor = new Color(0x6650A0);

    private JLabel leftLabel;
    private JLabel rightLabel;

    private Object owner = null;

    /* ctor */ StatusSplitPane() {
        super(JSplitPane.HORIZONTAL_SPLIT);

        setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));

        BasicSplitPaneUI ui = (BasicSplitPaneUI) getUI();
        // Removing the divider's border leaves the 3-pixel divider without an outline.
        ui.getDivider().setBorder(null);

        setContinuousLayout(true);
        setDividerSize(3);
        setResizeWeight(0.6);

        CompoundBorder labelBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
            BorderFactory.createEmptyBorder(0, 3, 0, 2));

        // Each label starts as a single space and has a preferred height of 20 with width 0,
        // leaving the widths to the split pane.
        leftLabel = new JLabel(" ");
        leftLabel.setFont(labelFont);
        leftLabel.setForeground(labelColor);
        leftLabel.setBorder(labelBorder);
        leftLabel.setPreferredSize(new Dimension(0, 20));

        rightLabel = new JLabel(" ");
        rightLabel.setFont(labelFont);
        rightLabel.setForeground(labelColor);
        rightLabel.setBorder(labelBorder);
        rightLabel.setPreferredSize(new Dimension(0, 20));

        setLeftComponent(leftLabel);
        setRightComponent(rightLabel);
    }

    void setLeftText(String text, Object requester)
    {
        // Writes are ignored when an owner exists and the requester is not that owner. Null or
        // empty text becomes a single space.
        if (owner != null && owner != requester) {
            return;
        }

        leftLabel.setText(text == null || text.length() == 0 ? " " : text);
    }

    void showLeftText(String text)
    {
        setLeftText(text, null);
    }

    void clearLeftText(Object requester)
    {
        setLeftText(null, requester);
    }

    void clearLeftLabel()
    {
        clearLeftText(null);
    }

    void setRightTextIcon(String text, Icon icon, Object requester)
    {
        if (owner != null && owner != requester) {
            return;
        }

        rightLabel.setText(text == null || text.length() == 0 ? " " : text);
        // A null icon removes any icon shown, so the text-only variants also clear the icon.
        rightLabel.setIcon(icon);
    }

    void showRightText(String text, Object requester)
    {
        setRightTextIcon(text, null, requester);
    }

    void setRightText(String text)
    {
        setRightTextIcon(text, null, null);
    }

    void setRightTextOwned(String text, Object requester) {
        // Uses the same ownership check, but only the text changes and the current icon stays.
        if (owner != null && owner != requester) {
            return;
        }

        rightLabel.setText(text == null || text.length() == 0 ? " " : text);
    }

    String getRightText()
    {
        String text = rightLabel.getText();
        // Trims the text, so a label cleared to a single space reads back as an empty string.
        return text != null ? text.trim() : Messages.EMPTY;
    }

    void clearRightText(Object requester)
    {
        setRightTextIcon(null, null, requester);
    }

    void clearRightLabel()
    {
        setRightTextIcon(null, null, null);
    }

    void clearAllText(Object requester)
    {
        clearLeftText(requester);
        clearRightText(requester);
    }

    void clearAll()
    {
        clearLeftLabel();
        clearRightLabel();
    }

    public void claimOwner(Object newOwner) {
        // Claiming succeeds only while no one owns the bar; a second claimant is ignored rather
        // than replacing the first.
        if (owner == null) {
            owner = newOwner;
        }
    }

    public void releaseOwner(Object oldOwner) {
        // Only the current owner can release. The owner is reset before clearAll because clearAll
        // writes with a null requester, which the check would otherwise reject.
        if (owner == oldOwner) {
            owner = null;
            // clear when no owner
            clearAll();
        }
    }

    public void validate()
    {
        // Validates the whole subtree under the AWT tree lock on every call, without first
        // checking whether the pane is already valid.
        synchronized (getTreeLock()) {
            validateTree();
        }
    }

    static void appendTokenInfo(StringBuffer buffer,
                                ValueScope  section, int criteria)
    {
        int    token;
        String text;

        // Criteria 6 reads one pair of keys and any other criteria reads the other pair. Each pair
        // must hold an Integer token and a String text, since the token is unboxed with intValue.
        switch (criteria) {
            case 6:
                token = ((Integer) section.getValue(
                    0x9320001)).intValue();

                text  = (String ) section.getValue(
                    0x9320002);
                break;

            default:
                token = ((Integer) section.getValue(
                    0x5100001)).intValue();

                text  = (String ) section.getValue(
                    0x5100002);
                break;
        }

        // The output has the form "  { ... X ... }". Example: token 4 with text "a b" gives "  {
        // ... nbrk('a b') ... }". Tokens 0, 1 and 3 ignore the text, and token 2 or an unlisted
        // token shows just the quoted text.
        buffer.append("  { ... ");

        switch (token) {
            case 0:
                buffer.append("<none>");
                break;

            case 1:
                buffer.append("<sp>");
                break;

            case 3:
                buffer.append("<nbsp>");
                break;

            case 4:
                buffer.append("nbrk(");
                appendQuoted(buffer, text);
                buffer.append(')');
                break;

            case 5:
                appendQuoted(buffer, text);
                buffer.append("<nl>");
                break;

            default:
                appendQuoted(buffer, text);
                break;
        }

        buffer.append(" ... }");
    }

    /**
     * Tab, newline, backspace, form feed and carriage return become tags outside the quotes, and
     * other whitespace inside the quotes becomes a plain space. Example: "a", tab, "b" becomes
     * 'a'<ht>'b', and text without content becomes ''.
     */
    private static void appendQuoted(StringBuffer buffer, String text) {
        if (!Messages.hasText(text)) {
            buffer.append('\'').append('\'');
            return;
        }

        String subst = Messages.normalize(text);
        int length = subst.length();
        // Tracks whether a quote is open, so each run of ordinary characters gets exactly one pair
        // of quotes.
        boolean quote = false;

        for (int i = 0; i < length; ++i) {
            final String symbol;
            char k = subst.charAt(i);

            switch (k) {
                case '\t':
                    symbol = "<ht>";
                    break;

                case '\n':
                    symbol = "<nl>";
                    break;

                case '\b':
                    symbol = "<bs>";
                    break;

                case '\f':
                    symbol = "<np>";
                    break;

                case '\r':
                    symbol = "<cr>";
                    break;

                default:
                    symbol = null;
                    break;
            }

            if (symbol == null) {
                if (!quote) {
                    buffer.append('\'');
                    quote = true;
                }
                buffer.append(Character.isWhitespace(k)
                    ? ' ' : k);
                continue;
            }

            if (quote) {
                buffer.append('\'');
                quote = false;
            }

            buffer.append(symbol);
        }

        // Closes a run that reaches the end of the text.
        if (quote) {
            buffer.append('\'');
        }
    }

    static void appendExpressionInfo(
        StringBuffer buffer, SectionHelper helper)
    {
        // expr is added only for helper type 1 and shows ??? when blank. elem and params are added
        // only when they have text, and all three are localized.
        if (helper.getType() == 1) {
            String expr = helper.getExpression();
            Messages.appendFormat(buffer, ",  expr={ %1% }",
                SwingPainter.localize(
                Messages.isBlank(expr) ? "???" : expr));
        }

        String elem = helper.getElementName();
        if (Messages.hasText(elem)) {
            Messages.appendFormat(buffer, ",  elem={ %1% }",
                SwingPainter.localize(elem));
        }

        String pars = helper.getParams();
        if (Messages.hasText(pars)) {
            Messages.appendFormat(buffer, ",  params={ %1% }",
                SwingPainter.localize(pars));
        }
    }

    static void appendAltInfo(StringBuffer buffer, AltFormulaElement element) {
        if (Messages.hasText(element.getAltFormula())) {
            Messages.appendFormat(buffer, ",  alt={ %1% }",
                SwingPainter.localize(element.getAltFormula()));
        }
    }
}
