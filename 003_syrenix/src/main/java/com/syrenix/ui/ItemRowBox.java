/*
 * Vertical box that shows one tree node as a row: a RowHeader on top and an optional extra
 * component below, sized to the application context's panel width. It reads the node's
 * TemplateElement to build the row text and both status-bar texts. It passes on edits by clearing
 * section caches, invalidating layout and firing a node-changed event on the owning SectionNode.
 * The controller comes from the node's tree manager and supplies the AppContext.
 */
package com.syrenix.ui;

import com.syrenix.util.Messages;
import com.syrenix.util.LengthUnit;
import com.syrenix.gui.components.SwingPainter;
import com.syrenix.model.ValueScope;
import com.syrenix.section.DelimiterNames;
import com.syrenix.element.TemplateElement;
import com.syrenix.section.NodeKinds;
import com.syrenix.element.PictureElement;
import com.syrenix.element.BaseElement;
import com.syrenix.element.Section;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;

class ItemRowBox extends Box {

    protected SyncSplitPane controller;
    protected SectionNode    node;
    protected RowHeader      rowHeader;
    protected Component      extra;

    ItemRowBox(SectionNode node) {
        // createExtraComponent and applyOption are overridable and run inside this constructor,
        // before a subclass's own field initializers, so overrides must not rely on subclass
        // fields. The header is added first so that it sits above the extra component.
        super(BoxLayout.Y_AXIS);

        this.node = node;
        this.controller = node.getTreeManager();

        rowHeader = createRowHeader();
        add(rowHeader);

        extra = createExtraComponent();
        if (extra != null) {
            add(extra);
        }

        applyOption(node.isRemovable());
    }

    public Dimension getPreferredSize() {
        // width is taken from the application context
        Dimension d = super.getPreferredSize();
        // Only the width is replaced and the layout's preferred height is kept, so every row takes
        // the context's panel width.
        if (d != null) {
            d = new Dimension(getContext().getPanelWidth(), d.height);
        }
        return d;
    }

    private RowHeader createRowHeader()
    { return new RowHeader(this); }

    protected Component createExtraComponent()
    { return null; }

    protected void applyOption(boolean opt) { /* do nothing */ }

    final RowHeader getContentView()
    { return rowHeader; }

    final Component getExtraComponent()
    { return extra; }

    final SyncSplitPane getController()
    { return controller; }

    public final AppContext getContext()
    { return controller.getFrame(); }

    final SectionNode getNode()
    { return node; }

    final TemplateElement getDataItem()
    { return node.getSourceNode(); }

    final ChildContainerView getParentItem()
    {
        SectionNode parent = node.getParentSection();
        return parent != null ? (ChildContainerView)
            parent.getView() : null;
    }

    public final String toString()
    {
        TemplateElement content = getDataItem();

        // A non-blank type name wins. The result is the item's text, then " -- ", then the display
        // form of the trimmed name, and the kind and repeating checks below are skipped.
        String typeName = content.getTypeName().trim();
        if (typeName.length() > 0) {
            return Messages.format("%1% -- %2%",
                content.toString(), Messages.toDisplayText(typeName));
        }

        String nodeName;
        // For items of kind 11 the item must be a PictureElement; its helper's expression, element
        // and parameter details follow the item's text.
        if (content.getKind() == 11) {
            StringBuffer buffer = new StringBuffer().append(content.toString());

            StatusSplitPane.appendExpressionInfo(buffer,
                ((PictureElement) content).getHelper());

            nodeName = buffer.toString();
        }
        else {
            nodeName = content.toString();
        }

        if (content instanceof BaseElement
        &&  ((BaseElement) content).isRepeating()) {
            return Messages.format("%1%,  elem={ %2% }", nodeName,
                SwingPainter.localize(
                    ((BaseElement) content).getFieldName()));
        }
        else {
            return nodeName;
        }
    }

    void refreshStatus()
    {
        // Fills both status labels and passes itself as requester, so the status bar drops the
        // update while another object owns it.
        final StatusSplitPane statusBar =
            getContext().getStatusBar();

        String  statusText = null;
        Icon    statusIcon = null;
        int     depth = getDataItem().getDepth();

        TemplateElement content = getDataItem();

        // The checks run in this order: pendingLeft, then pendingRight, then required. The
        // required flag picks the marked variant of the left or right icon. With neither pending
        // flag set, it yields the text DISABLED on its own.
        if (node.pendingLeft) {
            statusIcon = content.isRequired()
                ? getContext().icons.leftMarkedIcon
                : getContext().icons.leftIcon;

            statusText = SwingPainter.localize(
                content.getDescription());
        }
        else
        if (node.pendingRight) {
            statusIcon = content.isRequired()
                ? getContext().icons.rightMarkedIcon
                : getContext().icons.rightIcon;

            // The item is cast to Section here, so a right-pending node must hold a Section. Break
            // levels other than 1 and 2 leave the text null, so the output description below can
            // still fill it.
            switch (((Section) content).getBreakLevel()) {
                case 1:
                    statusText = "Break block when section EXECUTED";
                    break;

                case 2:
                    statusText = "Break block when section produced OUTPUT";
                    break;
            }
        }
        else
        if (content.isRequired()) {
            statusText = "DISABLED";
        }

        if (content instanceof Section) {
            Section section = (Section) content;
            int kind = section.getOutputType();

            // Built only when nothing above set a text and the output type is not 1. Both the
            // output type and the depth index NodeKinds.NAMES, so they must be valid indexes.
            // Example: output type 6 at depth 3 gives NAMES[6], the delimiter name, " / ",
            // NAMES[3], then the token info read with criteria 8.
            if (statusText == null && kind != 1) {
                StringBuffer buffer = new StringBuffer();

                buffer.append(NodeKinds.NAMES[kind]);

                if (kind == 6) {
                    buffer.append(", ").append(DelimiterNames.NAMES[2]);
                }

                // The depth name is added only when it differs from the output type and is neither
                // 0 nor 8.
                if (depth != kind) {
                    switch (depth) {
                        case 0:
                        case 8:
                            break;

                        default:
                            buffer.append(" / ").append(NodeKinds.NAMES[depth]);
                            break;
                    }
                }

                // Depths 3 and 8 pass criteria 8 to appendTokenInfo and depths 6 and 17 pass
                // criteria 6. Other depths add no token info.
                switch (depth) {
                    case 3:
                    case 8:
                        StatusSplitPane.appendTokenInfo(
                            buffer, section, 8);
                        break;

                    case 6:
                    case 17:
                        StatusSplitPane.appendTokenInfo(
                            buffer, section, 6);
                        break;
                }

                // Sections with a max child count of 2 also list the float values labelled Before,
                // After, Left and Right in the context's measure unit. Zero values are left out.
                // When the boolean flag is set, "Block Left" replaces Left and Right.
                if (section.getMaxChildCount() == 2) {
                    LengthUnit unit = getContext().getMeasureUnit();

                    String spacer = ",  ";
                    float before = section.getFloat(0xE100001);
                    float after  = section.getFloat(0xE100002);

                    if (before != 0) {
                        buffer.append(spacer);
                        buffer.append("Before:  ").append(unit.formatValue(before));
                    }

                    if (after != 0) {
                        buffer.append(spacer);
                        buffer.append("After:  ").append(unit.formatValue(after));
                    }

                    if (section.getBoolean(0xE200003)) {
                        buffer.append(spacer).append("Block Left");
                    }
                    else {
                        float lend = section.getFloat(0xE200001);
                        float rend = section.getFloat(0xE200002);

                        if (lend != 0) {
                            buffer.append(spacer);
                            buffer.append("Left:  ").append(unit.formatValue(lend));
                        }
                        if (rend != 0) {
                            buffer.append(spacer);
                            buffer.append("Right:  ").append(unit.formatValue(rend));
                        }
                    }
                }

                String outputType = buffer.toString();
                statusText = Messages.format(
                    "Output:  %1%", outputType);
            }
        }

        // Fallback for any item still without text, unless its depth is 1: the depth name, plus
        // token info for depths 3 and 8, which needs the item to be a ValueScope.
        if (statusText == null && depth != 1) {
            StringBuffer buffer = new StringBuffer();

            buffer.append(NodeKinds.NAMES[depth]);

            switch (depth) {
                case 3:
                case 8:
                    StatusSplitPane.appendTokenInfo(
                        buffer, (ValueScope)content, 8);
                    break;
            }

            statusText = Messages.format(
                "Output:  %1%", buffer.toString());
        }

        statusBar.setLeftText(toString(), this);
        statusBar.setRightTextIcon(statusText, statusIcon, this);
    }

    void repaintView()
    {
        if (rowHeader.isVisible()) {
            rowHeader.repaint();
        }
    }

    void updateView()
    {
        rowHeader.updateLabels();

        if (rowHeader.isVisible()) {
            rowHeader.repaint();
        }
    }

    final int getDepth()
    {
        // Nesting level along the parent view chain: 0 when there is no parent view or that view
        // is empty, otherwise one more than the parent's depth.
        ChildContainerView parent = getParentItem();
        return (parent != null && !parent.isEmpty())
                              ? (parent.getDepth() + 1) : 0;
    }

    void activate()
    {
        rowHeader.updateIndent();
    }

    void applyEdit(boolean updateView)
    {
        // Deferred sections get their labels rebuilt only when updateView is true, and every
        // section's cache is cleared. Only after that is layout invalidated and the node-changed
        // event fired.
        TemplateElement c = getDataItem();

        if (c instanceof Section) {
            Section s = (Section) c;

            if (updateView && s.isDeferred()) {
                updateView();
            }

            s.clearCache();
        }

        invalidate();
        node.fireNodeChanged();
    }

    public void refresh()
    {
        applyEdit(false);
        repaint();
    }

    void refreshIfElement() {
        if (getDataItem().getKind() == 11) {
            updateView();
        }
    }

    void refreshIfBlock()
    {
        if (getDataItem().getKind() == 12) {
            updateView();
        }
    }
}
