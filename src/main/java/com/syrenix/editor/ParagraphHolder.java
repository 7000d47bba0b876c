/*
 * Wraps an area container's Area in an AreaPanel shown as the footer of a node header box, and
 * answers that panel's questions about its editing context through AreaHost. createFooter builds
 * the panel, caches the container's format type and registers this holder as the panel's component
 * listener, so each resize revalidates the node. onStateChanged shows either the view or the
 * footer. refreshState compares the cached format type with the current one: a switch into or out
 * of type 12 unlinks the owning row, and any other change refreshes through the superclass and
 * rebuilds the panel rows.
 */
package com.syrenix.editor;

import com.syrenix.element.Area;
import com.syrenix.element.AreaContainer;
import com.syrenix.element.Section;
import com.syrenix.element.TemplateElement;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.SwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

// Node header box that hosts the AreaPanel of an area container and provides its editing context.
final class ParagraphHolder extends NodeHeaderBox implements ComponentListener, AreaHost {
    private AreaPanel contentPanel;
    /**
     * Set in createFooter and compared again in refreshState to detect a switch to or from format
     * type 12.
     */
    private int blockType; //cached node format type

    //region Constructors

    ParagraphHolder(AreaNodeView view) {
        super(view);
    }

    protected Component createFooter() {
        AreaContainer areaContainer = (AreaContainer) getElement();
        Area area = areaContainer.getArea();
        blockType = areaContainer.getFormatType();
        contentPanel = new AreaPanel(this, area);

        //outer border that draws only the right and bottom edges
        Border lowerBorder = new SwingUtils.BorderWrapper(new Insets(0, 0, 1, 1)) {
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                // Drawing is done relative to the border origin, and the translation is undone
                // afterwards so later painting with the same Graphics is not shifted.
                g.translate(x, y);
                g.setColor(getContext().toolIcons.edgeColor);
                g.drawLine(width - 1, 0, width - 1, height - 1); //right side
                g.drawLine(0, height - 1, width - 1, height - 1); //bottom side
                g.translate(-x, -y);
            }
        };
        // The compound border puts the edge border outside the panel's own border, so the two edge
        // lines sit around it.
        contentPanel.setBorder(BorderFactory.createCompoundBorder(lowerBorder, contentPanel.getBorder()));
        contentPanel.addComponentListener(this); //update the layout bounds when the panel is resized
        return contentPanel;
    }

    AreaPanel getPanel() {
        return contentPanel;
    }

    //endregion

    //region Visibility

    protected void onStateChanged(boolean active) {
        // Exactly one of view and footer is visible: active shows the view, inactive shows the
        // panel.
        view.setVisible(active);
        footer.setVisible(!active);
    }

    void repaintIfVisible() {
        super.repaintIfVisible();
        if (footer.isVisible())
            repaint();
    }

    //endregion

    //region Component Listener

    public void componentResized(ComponentEvent event) {
        // A resized panel changes the node's size, so the node's layout is recomputed.
        node.revalidate();
    }

    public void componentMoved(ComponentEvent event) {
    }

    public void componentShown(ComponentEvent event) {
    }

    public void componentHidden(ComponentEvent event) {
    }

    //endregion

    //region Panel Container

    public NodeOwner getNodeOwner() {
        return (NodeOwner) node;
    }

    public ToolBar getEditor() {
        return host;
    }

    public Outline getValueEditor() {
        return host.getGutter();
    }

    public MouseListener getMouseListener() {
        return view;
    }

    public MouseMotionListener getMouseMotionListener() {
        return view;
    }

    public int getMinWidth() {
        Insets insets = getInsets();
        // For example, a window width of 800 with insets of 4 and 6 gives 790.
        return getContext().getWindowWidth() - (insets.left + insets.right);
    }

    public int getMaxWidth() {
        return 38;
    }

    public Color getBorderColor() {
        return null;
    }

    public boolean isEditable() {
        return true;
    }

    public boolean isNodeVisible() {
        return node.isExpanded();
    }

    //Adds the indents of the enclosing sections to the given insets
    public void setMargins(Insets insets) {
        LengthUnit unit = getContext().getLengthUnit();
        // Walks from this element up through every ancestor, so indents of nested sections add up;
        // for example, two nested type 16 sections each add 24 pixels plus their converted left
        // value.
        for (TemplateElement node = getElement(); node != null; node = node.getParentElement()) {
            if (node instanceof Section) {
                Section formatNode = (Section) node;
                int formatType = formatNode.getFormatType();
                switch (formatType) {
                    // Sections of format type 12 add nothing.
                    case 12:
                        break;
                    case 16:
                    case 18:
                        // Type 16 always gets the extra 24 pixels, type 18 only when its boolean
                        // property is set; both then add their stored left and right values
                        // converted by the length unit.
                        if (formatType == 16 || formatNode.getBoolean(153092101))
                            insets.left += 24;
                        insets.left += unit.toInchesInt(formatNode.getFloat(153092097));
                        insets.right += unit.toInchesInt(formatNode.getFloat(153092098));
                        break;
                    default:
                        // Any other format type falls back to the type code: for codes 2, 9 and 10
                        // a set flag gives a fixed 24-pixel left indent and skips the stored
                        // values, otherwise the stored left and right values are added; all other
                        // codes add nothing.
                        switch (formatNode.getTypeCode()) {
                            case 2:
                            case 9:
                            case 10:
                                if (formatNode.getBoolean(236978179)) {
                                    insets.left += 24;
                                    break;
                                }
                                insets.left += unit.toInchesInt(formatNode.getFloat(236978177));
                                insets.right += unit.toInchesInt(formatNode.getFloat(236978178));
                                break;
                            default:
                                break;
                        }
                }
            }
        }
    }

    public void refreshLayout() {
        getHost().refresh();
        node.revalidate();
    }

    void refreshState(boolean active) {
        int previousType = blockType;
        blockType = ((AreaContainer) getElement()).getFormatType();
        if (blockType != previousType && (blockType == 12 || previousType == 12)) //switching to or from this format rebuilds the owning row
            ((NodeOwner) node).getOwner().unlink();
        else {
            // Otherwise the header refreshes through the superclass and the panel then rebuilds
            // its rows.
            super.refreshState(active);

            contentPanel.refreshRows();
        }
    }

    void refreshIfSection() {
        contentPanel.collapseRows();
    }

    void refreshIfTemplateCall() {
        contentPanel.expandRows();
    }

    //endregion

}
