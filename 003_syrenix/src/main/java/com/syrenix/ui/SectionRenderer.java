/*
 * A tree cell renderer that reuses one component for every row. getTreeCellRendererComponent loads
 * the row's SectionNode into fields (colours, indent, icons, tags, border flags) and places labels
 * through IndentLayout constraints. paint then draws the background and borders from those fields
 * before painting the labels. ForwardingNode rows render without text or icons and take their tags
 * from the delegate node. Other rows show the type name and icon, optional flag and break icons,
 * and format tags. Rendering also writes icon bounds back into the node and clears its pending
 * flags when an icon is absent.
 */
package com.syrenix.ui;

import com.syrenix.element.TemplateElement;
import com.syrenix.element.Section;
import com.syrenix.ui.components.IndentLayout;
import com.syrenix.gui.components.QuietTreeCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

final
class SectionRenderer
extends QuietTreeCellRenderer {

    private DocTree tree;
    private AppContext frame;
    private AppIcons style;
    private IndentLayout layout;
    /**
     * The node of the row last prepared. paint reads and writes it, so paint must follow the
     * matching getTreeCellRendererComponent call.
     */
    private SectionNode node;
    private int rowHeight, indent;

    private Color background, topBorder, leftBorder, bottomBorder;
    private boolean drawTop, drawBottom;

    private JLabel textLabel;

    private JLabel leftIcon, rightIcon;
    private boolean hasLeftIcon, hasRightIcon;
    private boolean isPlainItem;

    /**
     * Only three labels are created, so at most three tags fit on a row. The longest case, format
     * 3 under a header or footer count, adds exactly three.
     */
    private JLabel[] tagLabels = null;
    private int tagCount;

    private static final Color noOutputColor = new Color(0x999999);
    private static final Color parsColor = new Color(0x9999CC);
    private static final Color textColor = new Color(0x80B080);
    private static final Color tableColor = new Color(0xCC9999);
    private static final Color listColor = new Color(0xCC9966);

    /**
     * These constraint pairs are handed to IndentLayout through add. The left icon takes
     * leftTagSlots only when a right icon is also shown.
     */
    private static final int leftTagSlots[] = {0, 1};
    private static final int plainTagSlots[] = {0, 3};
    private static final int rightTagSlots[] = {2, 0};

    SectionRenderer(DocTree tree) {
        super();
        layout = new IndentLayout();
        this.setLayout(layout);
        this.tree = tree;
        this.frame = tree.getContext();
        this.style = frame.icons;
        this.textLabel = new JLabel();
        textLabel.setIconTextGap(8);
        textLabel.setFont(style.labelFont);
        this.leftIcon = new JLabel();
        this.rightIcon = new JLabel();
        tagLabels = new JLabel[3];

        for (int i = 0; i != tagLabels.length; ++i) {
            JLabel lab = new JLabel();
            lab.setFont(style.tagFont);
            tagLabels[i] = lab;
        }
    }

    public
    Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                                           boolean exp, boolean leaf, int row,
                                           boolean hasFocus) {
        node = (SectionNode)value;
        // Every row takes its height from the node's view panel; getPreferredSize reports this
        // height.
        rowHeight = node.getPreferredHeight2();

        SectionStyle editor;
        editor = node.getEditor();

      //|  Setup the text label
        removeAll();
        add(textLabel, plainTagSlots);
        // Forwarding rows draw no text, icon or left border, use zero indent and draw only the
        // bottom border.
        if (node instanceof ForwardingNode) {
            textLabel.setText(null);
            textLabel.setIcon(null);
            hasLeftIcon = false;
            hasRightIcon = false;
            isPlainItem = true;
            layout.setMode(0);

            updateTags(node);

            indent = 0;
            if (node.isEditable()) {
                background = editor.selectedBackground;
                topBorder = editor.selectedBorder;
                bottomBorder = editor.selectedBottomBorder;
            } else {
                background = editor.background;
                topBorder = editor.border;
                bottomBorder = editor.bottomBorder;
            }

            drawTop = false;
            drawBottom = true;
        } else {
            textLabel.setText(node.toString());
            textLabel.setIcon(editor.getIcon(node.isVisibleDefault()));
            TemplateElement elem = node.getSourceNode();

            // The flag icon appears for hidden elements, and the break icon appears only for
            // Sections whose hasBreak is true.
            hasLeftIcon = elem.isHidden();
            hasRightIcon = (elem instanceof Section) && ((Section)elem).hasBreak();

            if (hasLeftIcon) {
                leftIcon.setIcon(node.isVisibleDefault() ? style.flagIconDisabled : style.flagIcon);
                add(leftIcon, hasRightIcon ? leftTagSlots : plainTagSlots);
            }
            if (hasRightIcon) {
                rightIcon.setIcon(node.isVisibleDefault() ? style.breakIconDisabled : style.breakIcon);
                add(rightIcon, plainTagSlots);
            }

            isPlainItem = false;
            layout.setMode(1);

            updateTags(node);

            // PageSectionMenu rows are indented one pixel further than other rows.
            if (value instanceof PageSectionMenu) {
                indent = this.tree.indentWidth + 1;
            } else {
                indent = this.tree.indentWidth;
            }

            if (node.isEditable()) {
                textLabel.setForeground(style.selectedForeground);
                background = editor.selectedBackground;
                topBorder = editor.selectedBorder;
                leftBorder = editor.selectedBorder;
                bottomBorder = editor.selectedBottomBorder;
            } else {
                textLabel.setForeground(node.isVisibleDefault() ?
                	style.disabledForeground : style.foreground);
                background = editor.background;
                topBorder = editor.border;
                leftBorder = editor.border;
                bottomBorder = editor.bottomBorder;
            }

            drawTop = true;
            // The bottom border is dropped only for an expanded ContextMenuProvider row.
            drawBottom = !exp || !(node instanceof ContextMenuProvider);
        }

        // A missing icon clears the matching pending flag on the node, so that flag no longer
        // turns on the dialog's first page.
        if (!hasLeftIcon) {
            node.pendingLeft = false;
        }
        if (!hasRightIcon) {
            node.pendingRight = false;
        }

        validated = false;
        return this;
    }

    public
    Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();

      //|  Make the row much wider than its content
        if (d != null) {
            // Height is always rowHeight, not the laid-out height, and the width grows by a fixed
            // large constant.
            d = new Dimension(d.width + 1073741823 + 3, rowHeight);
        }

        return d;
    }

    public
    void paint(Graphics g) {
        // Bounds are converted into this component's coordinates and stored on the node. They are
        // null when the icon is not shown.
        if (hasLeftIcon) {
            node.leftIconBounds = SwingUtilities.convertRectangle(
            	leftIcon, new Rectangle(leftIcon.getPreferredSize()),
                this);
        } else {
            node.leftIconBounds = null;
        }
        if (hasRightIcon) {
            node.rightIconBounds = SwingUtilities.convertRectangle(
            	rightIcon, new Rectangle(rightIcon.getPreferredSize()),
                this);
        } else {
            node.rightIconBounds = null;
        }

        int w = getWidth();
        int h = getHeight();

        // The fill and borders shift right by indent. The vertical left line uses topBorder, the
        // top line uses leftBorder, and the bottom line is used for drawBottom.
        g.translate(indent, 0);

        g.setColor(background);
        g.fillRect(0, 0, w, h);

        g.setColor(topBorder);
        g.drawLine(0, 0, 0, h - 1);

        if (drawTop) {
            g.setColor(leftBorder);
            g.drawLine(1, 0, w - 1, 0);
        }
        if (drawBottom) {
            g.setColor(bottomBorder);
            g.drawLine(0, h - 1, w - 1, h - 1);
        }

        g.translate(-indent, 0);
        // Plain rows paint their labels one pixel higher. This translation is not undone before
        // super.paint.
        if (isPlainItem) {
            g.translate(0, -1);
        }
        super.paint(g);
    }

    private
    void updateTags(SectionNode node) {
        // tagCount is reset before any early return, so non-removable ContextMenuProvider rows
        // show no tags.
        if (tagLabels == null) return;

        tagCount = 0;

        if (node instanceof ContextMenuProvider) {
            if (!node.isRemovable()) return;
        }

        if (isPlainItem) {
            // Forwarding rows take their tags from the delegate element, though colouring below
            // still follows the delegate's selection state.
            node = (SectionNode)((ForwardingNode)node).getDelegate();
        }

        TemplateElement elem = node.getSourceNode();

        if (elem instanceof Section) {
            Section sub = (Section)elem;
            int formatKind = sub.getFormatKind();

            // Example: format kind 3 with max child count 10 adds "[table footer]", "[par]" and
            // "[text]". Format kinds not listed add no tag.
            switch (formatKind) {
                case 0:
                    addTag("[no output]", noOutputColor);
                    break;
                case 2:
                case 3:
                    switch (sub.getMaxChildCount()) {
                        case 9:
                            addTag("[table header]", tableColor);
                            break;
                        case 10:
                            addTag("[table footer]", tableColor);
                            break;
                    }
                    if (formatKind == 2) {
                        addTag("[pars]", parsColor);
                    } else {
                        addTag("[par]", parsColor); // (paragraph)
                        addTag("[text]", textColor);
                    }
                    break;
                case 4:
                    addTag("[TABLE]", tableColor);
                    break;
                case 5:
                case 6:
                    addTag("[LIST]", listColor);
                    break;
                case 8:
                    addTag("[text]", textColor);
                    break;
                case 12:
                    switch (sub.getMaxChildCount()) {
                        case 9:
                            addTag("[header rows]", tableColor);
                            break;
                        case 10:
                            addTag("[footer rows]", tableColor);
                            break;
                        case 11:
                        case 12:
                            addTag("[body rows]", tableColor);
                            break;
                    }
                    break;
                case 15:
                case 17:
                    addTag("[list items]", listColor);
                    break;
                case 16:
                    addTag("[list item]", listColor);
                    addTag("[pars]", parsColor);
                    break;
                case 18:
                    addTag("[list item]", listColor);
                    addTag("[text]", textColor);
                    break;
            }
        } else {
            // Elements that are not Sections and have a nonzero kind get a tag chosen from
            // getDepth, not from a format kind.
            if (elem.getKind() != 0) {
                switch (elem.getDepth()) {
                    case 0:
                        addTag("[no output]", noOutputColor);
                        break;

                    case 2:
                        addTag("[pars]", parsColor); // (paragraph)
                        break;

                    case 8:
                        addTag("[text]", textColor);
                        break;

                    case 9:
                        addTag("[table header]", tableColor);
                        break;

                    case 12:
                        addTag("[body rows]", tableColor);
                        break;

                    case 10:
                        addTag("[table footer]", tableColor);
                        break;

                    case 15:
                    case 17:
                        addTag("[list items]", listColor);
                        break;
                }
            }
        }

        // Selection overrides every tag colour with the selected foreground. Required content uses
        // the disabled foreground, and otherwise the colours given by addTag stay.
        if (node.isEditable()) {
            for (int i = tagLabels.length; --i >= 0; ) {
                tagLabels[i].setForeground(style.selectedForeground);
            }
        } else if (node.isVisibleDefault()) {
            for (int i = tagLabels.length; --i >= 0; ) {
                tagLabels[i].setForeground(style.disabledForeground);
            }
        }
    }

    private
    void addTag(String text, Color foreground) {
        // This advances tagCount, so each call fills the next free label in order.
        JLabel label = tagLabels[tagCount++];
        label.setText(text);
        label.setForeground(foreground);
        add(label, rightTagSlots);
    }
}
