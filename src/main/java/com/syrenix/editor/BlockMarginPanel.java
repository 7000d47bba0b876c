/*
 * Wraps a row in a panel whose three-layer border places the row inside its block's margins, and
 * lets those margins be dragged on each side. The middle border reads marginInsets when asked, so
 * applyState only has to recompute that field: it resets the extra indents, updateMarker may add a
 * 24-pixel indent or show a list marker, and updateMargins then converts the stored margins to
 * pixels and adds the extra indents. The side-indexed methods feed a resize handler: sides 0 to 3
 * are top, bottom, right and left. setSizeFor turns a pixel drag back into document units and
 * commitMargins writes the changed values to the matching format attributes.
 */
package com.syrenix.editor;

import com.syrenix.editor.ui.ListMarkerIcon;
import com.syrenix.ui.StyledLabel;
import com.syrenix.element.Bounds;
import com.syrenix.element.DelimiterConstants;
import com.syrenix.element.FormulaControl;
import com.syrenix.element.StyleConstants;
import com.syrenix.element.StyledElement;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Margin adjustment panel surrounding block elements.
 */

class BlockMarginPanel extends BasePanel implements ElementView {

    /**
     * The wrapped row, whose element is the block. The casts below need it to be a NodeOwner for
     * every ancestor-format lookup, and a ParagraphPanel for format type 13.
     */
    private Row host;
    /** The block element (paragraph, table, etc.) */
    private StyledElement block;
    /** Extra left/right indents added to the margin insets */
    private Insets extraInsets = new Insets(0, 0, 0, 0);
    /**
     * Layer supplied by the row; together with middleBorder it is subtracted in getInnerLocation
     * and getInnerSize.
     */
    private Border outerBorder;
    private Border middleBorder;  // margin insets
    /**
     * Innermost layer; it is left out of the inner-area insets, so its space counts as part of the
     * row area.
     */
    private Border innerBorder;
    /** List marker type labels */
    private static final String LIST_MARKERS[] = { "#.", "I.", "i.", "A.", "a." };
    /** List item marker display */
    private StyledLabel markerLabel = null;

    /** List item marker panel */
    private JPanel markerPanel = null;

    /** List marker icon */
    private ListMarkerIcon markerIcon = null;

    /**
     * Border for a text marker; it has 4 pixels on the right, 2 on the left.
     */
    private Border markerBorder;

    /**
     * Border for an icon marker; the left side is 1 pixel narrower than markerBorder.
     */
    private Border markerIconBorder;
    /** Computed inner margin insets from block attributes */
    private Insets marginInsets = null;
    /** Margin values in document units */
    private Bounds margins;

    /**
     * The order matters: the row goes in the center before the borders are built, and middleBorder
     * has zero insets until updateMargins first sets marginInsets.
     */
    BlockMarginPanel(Row host) {
        this.host = host;
        block = host.element;

        initListeners();

        // Layout
        setLayout(new BorderLayout());
        add(host, BorderLayout.CENTER);

        outerBorder = host.createBorder();
        middleBorder = createMarginBorder();
        innerBorder = createBorderWithMargins(0, 1);

        setBorder(SwingUtils.combineBorders(
            outerBorder,
            middleBorder,
            innerBorder
        ));
    }

    public MainWindow getContext() {
        return host.getContext();
    }

    public ToolBar getEditor() {
        return host.getEditor();
    }

    public void onHover() {
        getContext().showStatus((NodeOwner) host);
    }

    public Row getRow() {
        return host;
    }

    public JComponent getPanel() {
        return this;
    }

    /**
     * The flag is not read. extraInsets is cleared before updateMarker adds to it, so repeated
     * calls do not pile up indents, and updateMarker must run before updateMargins because
     * updateMargins folds extraInsets into marginInsets.
     */
    public void applyState(boolean b) {
        AreaPanel p = host.getContainer();
        setBackground(p.getBackground());

        extraInsets.left = 0;
        extraInsets.right = 0;

        p.getHost().setMargins(extraInsets);

        updateMarker();
        updateMargins();
    }

    /** Returns the horizontal insets including the list marker area */
    public int getHorizontalInsets() {
        // Border insets plus the marker panel's width when it is shown. Example: left 10, right 5
        // and a visible 30-pixel marker give 45.
        int w = 0;

        Insets insets = getInsets();

        w = insets.left + insets.right;

        if(markerPanel != null && markerPanel.isVisible())
            w += markerPanel.getWidth();

        return w;
    }

    public String toString() {
        return host.toString();
    }

    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);

        host.showPopupIfTrigger(e);
    }

    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);

        host.showPopupIfTrigger(e);
    }

    public void mouseClicked(MouseEvent e) {
        host.mouseClicked(e);
    }

    /**
     * Built lazily on the first list-item update, which also creates markerLabel. The 24-pixel
     * strut keeps the panel at least that wide to the left of the row.
     */
    private void createMarkerPanel() {
        markerLabel = new StyledLabel();
        markerLabel.setHorizontalAlignment(JLabel.CENTER);

        markerBorder = BorderFactory.createEmptyBorder(2, 2, 2, 4);

        markerIconBorder = BorderFactory.createEmptyBorder(2, 1, 2, 4);

        markerPanel = new JPanel(new BorderLayout());
        markerPanel.setOpaque(false);

        markerPanel.add(markerLabel, BorderLayout.NORTH);
        markerPanel.add(Box.createHorizontalStrut(24), BorderLayout.SOUTH);
        add(markerPanel, BorderLayout.WEST);
    }

    /** Updates the list marker / extra padding based on block type */
    private void updateMarker() {
        // Types 3, 7 and 18 may add a 24-pixel left indent from a boolean attribute, then fall
        // through to hide any marker panel. Type 16 shows the marker and returns early so it stays
        // visible.
        switch(block.getFormatType()) {
            case 3:
            case 7:
                if ((Boolean) block.getValueById(253755395)) {
                    extraInsets.left += 24;
                }
                break;
            case 16:
                if (markerPanel == null)
                    createMarkerPanel();
                markerPanel.setVisible(true);
                FormulaControl fc = com.syrenix.ui.SwingUtils.findAncestorNode((NodeOwner) host).getProperty().getFormat();
                int listNumber = fc.getInt(152043521);
                // Style 0 draws an icon bullet and style 1 draws a text numbering label. Any other
                // value leaves the label as it was.
                switch(fc.getInt(150994945)) {
                    case 0:
                        if (markerIcon == null)
                            markerIcon = new ListMarkerIcon(8, 11);
                        // The bullet type is the position of the list number in BULLET_TYPES.
                        markerIcon.setBulletType(ArrayUtil.indexOf(DelimiterConstants.BULLET_TYPES, listNumber));
                        markerIcon.setColor(fc.getColor(36700161));
                        markerLabel.setBorder(markerIconBorder);
                        markerLabel.setIcon(markerIcon);
                        markerLabel.setText(null);
                        break;
                    case 1:
                        markerLabel.applyStyle(fc, false);
                        markerLabel.setBorder(markerBorder);
                        markerLabel.setIcon(null);
                        // When the number is not in NUMBERING_TYPES, indexOf gives -1 and the
                        // label falls back to LIST_MARKERS[0], "#.".
                        listNumber = ArrayUtil.indexOf(DelimiterConstants.NUMBERING_TYPES, listNumber);
                        markerLabel.setText(LIST_MARKERS[ listNumber >= 0 ? listNumber : 0 ]);
                }
                return;
            case 18:
                if (com.syrenix.ui.SwingUtils.findAncestorNode((NodeOwner) host).getProperty().getFormat().getBoolean(153092101)) {
                    extraInsets.left += 24;
                }
                break;
        }
        // Reached by every type except 16, so a marker panel created earlier is hidden once the
        // block is no longer type 16.
        if (markerPanel != null)
            markerPanel.setVisible(false);
    }

    /**
     * The inset getter reads marginInsets each time it is called, so updateMargins only needs to
     * revalidate for the new margins to take effect.
     */
    private Border createMarginBorder() {
        return new SwingUtils.BorderWrapper() {
            public Insets getBorderInsets(Component c) {
                return marginInsets != null ? marginInsets : new Insets(0,0,0,0);
            }
        };
    }

    /** Recomputes margin insets from the block element's attributes */
    private void updateMargins() {
        // Gets the block's margins in document units, choosing the source by format type, then
        // converts them to pixel insets.
        MainWindow c = getContext();
        FormulaControl fc;
        switch(block.getFormatType()) {
            case 8:
                // Text rows that are not typed text get zero margins, matching isEnabledAt, which
                // disables their side handles.
                if (host.isTextElement() && !host.isTypedText()) {
                    margins = new Bounds(); // zero margins
                    break;
                }
                fc = com.syrenix.ui.SwingUtils.findAncestorNode((NodeOwner) host).getProperty().getFormat();
                margins = new Bounds(fc.getFloat(70254593),
                    fc.getFloat(70254594), 0f, 0f);
                break;
            case 13:
                // Top and bottom are zeroed where the row cannot move up or down; commitMargins
                // skips the same sides.
                margins = Bounds.of(com.syrenix.ui.SwingUtils.findAncestorNode((NodeOwner) host).getProperty().getFormat(),
                    StyleConstants.tableMarginKeys);
                // drop the top/bottom margins where they cannot be adjusted
                if (!((ParagraphPanel) host).canMoveUp())
                    margins.top = 0;
                if (!((ParagraphPanel) host).canMoveDown())
                    margins.bottom = 0;
                break;
            case 16:
                fc = com.syrenix.ui.SwingUtils.findAncestorNode((NodeOwner) host).getProperty().getFormat();
                FormulaControl blockFormat = block.getFormat();
                // Left and right come from the ancestor's format, while top and bottom come from
                // the block's own format.
                margins = new Bounds(fc.getFloat(153092097),
                    fc.getFloat(153092098),
                    blockFormat.getFloat(168820737),
                    blockFormat.getFloat(168820738));
                break;
            case 18:
                fc = com.syrenix.ui.SwingUtils.findAncestorNode((NodeOwner) host).getProperty().getFormat();
                margins = new Bounds(fc.getFloat(153092097),
                    fc.getFloat(153092098),
                    0f, 0f);
                break;
            default:
                // margins of the block element itself
                margins = block.getIntAttributes();
        }
        // Extra indents are added on the left and right only. Example: a left margin scaling to 12
        // pixels plus a 24-pixel indent gives a left inset of 36.
        marginInsets = new Insets(c.scaleToPixels(margins.top),
                                  c.scaleToPixels(margins.left) + extraInsets.left,
                                  c.scaleToPixels(margins.bottom),
                                  c.scaleToPixels(margins.right) + extraInsets.right);
        revalidate();
    }

    /** Saves updated margins back to the block element's attributes */
    private void commitMargins() {
        // An id of 0 means that side is not written; only type 13 can set the top and bottom ids.
        int topId = 0, bottomId = 0;
        int leftId, rightId;
        boolean applied = false;
        switch(block.getFormatType()) {
            case 8:
                leftId = 70254593;
                rightId = 70254594;
                break;
            case 13:
                leftId = 104857601;
                rightId = 104857602;
                if (((ParagraphPanel)host).canMoveUp())
                    topId = 104857603;
                if (((ParagraphPanel)host).canMoveDown())
                    bottomId = 104857604;
                break;
            case 16:
                leftId = 153092097;
                rightId = 153092098;
                // top/bottom margins belong to the block element itself
                applied = block.matchesAttributes(margins, StyleConstants.listItemMarginKeys);
                break;
            case 18:
                leftId = 153092097;
                rightId = 153092098;
                break;
            default:
                // For other types the margins go to the block itself. When hasIntAttributes
                // returns true, the panel recomputes its state and refreshes the row, and the
                // ancestor format is left untouched.
                if (block.hasIntAttributes(margins)) {
                    getContext().markUnsaved();
                    applyState(false);
                    // display new margins
                    host.refreshRow();
                }
                return;
        }
        // apply changes
        NodeOwner msg = com.syrenix.ui.SwingUtils.findAncestorNode((NodeOwner) host);
        FormulaControl fc = msg.getProperty().getFormat();
        // Floats are compared exactly, so only values that differ are written back.
        if (margins.left != fc.getFloat(leftId)) {
            fc.setFloatValueById(leftId, margins.left);
            applied = true;
        }
        if (margins.right != fc.getFloat(rightId)) {
            fc.setFloatValueById(rightId, margins.right);
            applied = true;
        }
        if (topId != 0 && margins.top != fc.getFloat(topId)) {
            fc.setFloatValueById(topId, margins.top);
            applied = true;
        }
        if (bottomId != 0 && margins.bottom != fc.getFloat(bottomId)) {
            fc.setFloatValueById(bottomId, margins.bottom);
            applied = true;
        }
        // The document is marked unsaved and the ancestor unlinked only when at least one value
        // changed.
        if (applied) {
            getContext().markUnsaved();
            msg.unlink();
        }
    }

    public Outline getOwnerComponent() { return host.getOwnerComponent(); }

    /** Remaps from this panel's outer coordinates to the inner row area */
    public Point getInnerLocation() {
        // Sums only the outer and margin layers, giving where the inner border starts.
        Insets msgInsets = SwingUtils.combinedInsets(this, new Border[]{outerBorder, middleBorder});
        return new Point(msgInsets.left, msgInsets.top);
    }

    /** Remaps from this panel's outer size to the inner row area */
    public Dimension getInnerSize() {
        // Component.getSize returns a new Dimension, so changing it here does not affect the
        // panel.
        Dimension containerSize = getSize();
        Insets msgInsets = SwingUtils.combinedInsets(this, new Border[]{outerBorder, middleBorder});
        containerSize.width -= msgInsets.left + msgInsets.right;
        containerSize.height -= msgInsets.top + msgInsets.bottom;
        return containerSize;
    }

    /**
     * Types not listed here, such as 3 and 18 handled elsewhere, fall to false only when absent.
     * For type 13 the top and bottom handles follow canMoveUp and canMoveDown, matching the zeroed
     * margins in updateMargins.
     */
    public boolean isEnabledAt(int side) {
        boolean enabled = false;
        switch(block.getFormatType()) {
            case 3:
            case 7:
                enabled = ResizeDragHandler.isEdgeHandle(side);
                break;
            case 8:
                enabled = ResizeDragHandler.isSideHandle(side)
                     && (!host.isTextElement() || host.isTypedText());
                break;
            case 13:
                switch(side) {
                    case 0:
                        enabled = ((ParagraphPanel) host).canMoveUp();
                        break;
                    case 1:
                        enabled = ((ParagraphPanel) host).canMoveDown();
                        break;
                    case 2:
                    case 3:
                        enabled = true;
                }
                break;
            case 16:
                enabled = ResizeDragHandler.isEdgeHandle(side);
                break;
            case 18:
                enabled = ResizeDragHandler.isSideHandle(side);
                break;
        }
        return enabled;
    }

    public Dimension getSizeAt(int side) {
        // Kind 7 gets an 8-pixel handle and everything else 20. The height is the negative of the
        // owner component's height.
        int thickness = block.getKind() == 7 ? 8 : 20;
        int page = -getOwnerComponent().getSize().height;
        return new Dimension(thickness, page);
    }

    /** Returns the size for the given edge, adding margin insets */
    public Dimension getPreferredSizeAt(int side) {
        Dimension size = new Dimension(getInnerSize());
        switch(side) {
            case 0:
                size.height += marginInsets.top;
                break;
            case 1:
                size.height += marginInsets.bottom;
                break;
            case 2:
                size.width += marginInsets.right - extraInsets.right;
                break;
            case 3:
                size.width += marginInsets.left - extraInsets.left;
        }
        return size;
    }

    public boolean isExpandableAt(int side) {
        return true;
    }

    /**
     * Builds the status text: a label by format type and side, then the margin value, which is the
     * preferred size minus the drag size, converted from pixels and rounded. Example: 412 minus a
     * 400-pixel drag gives 12 pixels in the current unit.
     */
    public String getTextFor(int side, Dimension dragSize) {
        StringBuffer text = new StringBuffer();
        LengthUnit f = getContext().getLengthUnit();
        Dimension targetSize = getPreferredSizeAt(side);
        switch(block.getFormatType()) {
            case 3:
            case 8:
                text.append("Paragraph ");
                break;
            case 13:
                text.append("Table ");
                break;
            case 16:
                switch(side) {
                    case 0:
                    case 1:
                        text.append("List Item ");
                        break;
                    default:
                        text.append("List ");
                }
                break;
            case 18:
                text.append("List ");
        }
        // compute margin width and height
        float marginWidth = 0f, marginHeight = 0f;
        float rowWidth = f.roundValue(f.fromScreenPixels(
            targetSize.width - dragSize.width));
        float rowHeight = f.roundValue(f.fromScreenPixels(
            targetSize.height - dragSize.height));
        switch(side) {
            case 0:
                text.append("Top Margin");
                marginHeight = rowHeight;
                // keep the old value when it rounds to the same one
                if (!mouseHandler.isDragging() && f.toInchesInt(marginHeight) == f.toInchesInt(margins.top))
                    marginHeight = margins.top;
                break;
            case 1:
                text.append("Bottom Margin");
                marginHeight = rowHeight;
                if (!mouseHandler.isDragging() && f.toInchesInt(marginHeight) == f.toInchesInt(margins.bottom))
                    marginHeight = margins.bottom;
                break;
            case 2:
                text.append("Right Margin");
                marginWidth = rowWidth;
                if (!mouseHandler.isDragging() && f.toInchesInt(marginWidth) == f.toInchesInt(margins.right))
                    marginWidth = margins.right;
                break;
            case 3:
                text.append("Left Margin");
                marginWidth = rowWidth;
                if (!mouseHandler.isDragging() && f.toInchesInt(marginWidth) == f.toInchesInt(margins.left))
                    marginWidth = margins.left;
        }
        // Only one of marginWidth and marginHeight is set for a side, so the nonzero one is shown,
        // or 0 when both are 0.
        String measure = Messages.format("%1%:  %2% %3%",
            text.toString(), Messages.formatNumber(marginWidth != 0 ? marginWidth : marginHeight), f.toString());
        // append the width information for pictures and tables
        if (block.getKind() == 7)
            measure = Messages.format("%1%,  Width:  %2% %3%", measure,
                Messages.formatNumber(f.roundValue(f.fromScreenPixels(dragSize.width))), f.toString());
        else if (block.getFormatType() == 13)
            measure = Messages.format("%1%,  Table Width:  %2% %3%", measure,
                Messages.formatNumber(f.roundValue(f.fromScreenPixels(dragSize.width))), f.toString());
        return measure;
    }

    /**
     * Uses the same pixel-to-unit computation as getTextFor, but without the rounding fallback. It
     * stores the value in margins, which updateMargins must already have filled, and then commits.
     */
    public void setSizeFor(int side, Dimension dragSize) {
        LengthUnit f = getContext().getLengthUnit();
        Dimension targetSize = getPreferredSizeAt(side);
        float marginWidth = 0f, marginHeight = 0f;
        float rowWidth = f.roundValue(f.fromScreenPixels(
            targetSize.width - dragSize.width));
        float rowHeight = f.roundValue(f.fromScreenPixels(
            targetSize.height - dragSize.height));
        switch(side) {
            case 0:
                marginHeight = rowHeight;
                margins.top = marginHeight;
                break;
            case 1:
                marginHeight = rowHeight;
                margins.bottom = marginHeight;
                break;
            case 2:
                marginWidth = rowWidth;
                margins.right = marginWidth;
                break;
            case 3:
                marginWidth = rowWidth;
                margins.left = marginWidth;
        }
        commitMargins();
    }

}
