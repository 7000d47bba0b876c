/*
 * Shows one template element as a horizontal split, with a tree on the left that has no vertical
 * scrollbar and an editor gutter in a scroll pane on the right, kept in vertical lockstep. Both
 * viewports report to stateChanged, which copies the moving side's y position to the other side
 * and sets a padding height on one side when the two visible heights differ. Mouse-wheel input
 * over the left pane is rerouted to the right pane. The class also tracks a current and previous
 * selection and supplies a label, icon and description for the section.
 */
package com.syrenix.editor;

import com.syrenix.element.BaseElement;
import com.syrenix.element.Section;
import com.syrenix.element.TemplateElement;
import com.syrenix.element.TemplateImpl;
import com.syrenix.util.Messages;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.metal.MetalSplitPaneUI;

public final class SyncSplitPane extends JSplitPane implements ChangeListener,
        ToolBar {

    private MainWindow viewer;

    private TemplateElement section;

    private DocNode sectionView;

    private DocTree content;

    private ScrollableEditorPane gutter;

    private JScrollPane leftScroll, rightScroll;

    private JViewport leftViewport, rightViewport;

    /**
     * selectedItem is the current selection; previousItem keeps the one it replaced so
     * restorePreviousSelection can bring it back after a clear. It starts as the root node view.
     */
    private TemplateNodeListener selectedItem = null, previousItem = null;

    SyncSplitPane(MainWindow viewer, TemplateElement section) {
        super(JSplitPane.HORIZONTAL_SPLIT);

        // The Metal UI is given an empty installKeyboardActions, so the divider gets none of that
        // UI's default key bindings.
        setUI(new MetalSplitPaneUI() {
            protected void installKeyboardActions() {
            }
        });
        setResizeWeight(.25);
        // The 0.25 weight lasts only until the first resize, after which extra space goes to the
        // right pane. A divider with no location yet (negative) is then placed at a quarter of the
        // width.
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                setResizeWeight(0);
                if (getDividerLocation() < 0)
                    setDividerLocation(.25);
            }
        });

        this.viewer = viewer;
        this.section = section;
        content = new DocTree(this, section);
        sectionView = content.getRootNode();

        gutter = new ScrollableEditorPane(this, sectionView.createDefaultView());

        setBorder(null);

        leftScroll = new JScrollPane(content);
        leftScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        leftViewport = leftScroll.getViewport();
        leftViewport.addChangeListener(this);
        leftViewport.setBackground(viewer.toolIcons.background);
        content.setBackground(viewer.toolIcons.background);

        rightScroll = gutter.createScrollPane();
        rightViewport = rightScroll.getViewport();
        rightViewport.addChangeListener(this);
        rightViewport.setBackground(viewer.toolIcons.background);


        // The existing wheel listeners are kept before removal so the replacement can forward to
        // them when the right pane has no visible scrollbar.
        final MouseWheelListener[] listeners = leftScroll.getMouseWheelListeners();
        int length = listeners.length;

        while (--length >= 0)
            leftScroll.removeMouseWheelListener(listeners[length]);

        // wheel scrolling goes to the right pane while it can scroll
        leftScroll.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                if (rightScroll.getVerticalScrollBar().isVisible())
                    rightScroll.dispatchEvent(e);

                else {
                    for (int i = 0; i < listeners.length; i++)
                        listeners[i].mouseWheelMoved(e);
                }
            }
        });

        setLeftComponent(leftScroll);
        setRightComponent(rightScroll);



        // The tree's expansion is synced to the root node once both panes are in place.
        content.syncExpansion(sectionView);

        previousItem = sectionView;
    }

    String getLabel() {
        // Any section that is not a TemplateImpl is cast to Section here.
        return (section instanceof TemplateImpl) ? ((TemplateImpl) section)
                .getFileName() : ((Section) section).getName();
    }

    Icon getIcon() {
        String iconName = null;

        if (section instanceof TemplateImpl) {
            int type = ((TemplateImpl) section).getTemplateType();
            // The template type indexes TYPE_ICONS directly. For other elements the kind is
            // searched in ALL_KINDS and its position indexes KIND_ICONS, leaving iconName null if
            // no kind matches.
            iconName = EditFlags.TYPE_ICONS[type];

        } else {
            int kind = ((BaseElement) section).getKind();

            for (int i = 0; i < BaseElement.ALL_KINDS.length; i++) {
                if (BaseElement.ALL_KINDS[i] == kind) {
                    iconName = EditFlags.KIND_ICONS[i];
                    break;
                }
            }
        }
        return viewer.getButtonFactory().getIcon(iconName);
    }

    String getDescription() {
        String text;

        if (section.getType() == TemplateElement.TEMPLATE) {
            text = getBody().toString();

        } else {
            text = Messages.format("Stock-Section '%1%' -- %2%",
                    ((Section) section).getName(), getBody().toString());
        }
        return text;
    }

    MainWindow getViewer() {
        return viewer;
    }

    ScrollableEditorPane getGutter() {
        return gutter;
    }

    void refresh() {
        rightScroll.revalidate();
    }

    void refreshSection() {
        // Refreshes the header renderer's state, then revalidates the right pane and repaints.
        getBody().refreshState(true);
        refresh();
        repaint();
    }

    public boolean isStockSection() {
        return section instanceof Section;
    }

    public TemplateElement getSection() {
        return section;
    }

    public DocNode getView() {
        return sectionView;
    }

    NodeHeaderBox getBody() {
        return sectionView.getRenderer();
    }

    public boolean isFocusTraversable() {
        return false;
    }

    /**
     * The event source tells which side moved. For example, if the left viewport moves while the
     * right view rect is 500 high and the left is 400, the gutter's extraHeight becomes 100.
     * Revalidation happens only when the value actually changes.
     */
    public void stateChanged(ChangeEvent event) {
        // Events are ignored until the main window is showing.
        if (!viewer.isShowing())
            return;
        Rectangle leftRect = leftViewport.getViewRect();
        Rectangle rightRect = rightViewport.getViewRect();

        if (event.getSource() == leftViewport) {
            if (rightRect.height > leftRect.height) {
                final int gap = rightRect.height - leftRect.height;

                if (gutter.extraHeight != gap) {
                    gutter.extraHeight = gap;
                    gutter.revalidate();
                }
            } else if (gutter.extraHeight != 0) {
                gutter.extraHeight = 0;
                gutter.revalidate();
            }
            // Only the vertical position is copied; each side keeps its own x.
            if (rightRect.y != leftRect.y)
                rightViewport.setViewPosition(new Point(rightRect.x, leftRect.y));

        } else {
            if (leftRect.height > rightRect.height) {
                final int gap = leftRect.height - rightRect.height;

                if (content.extraHeight != gap) {
                    content.extraHeight = gap;
                    content.revalidate();
                }
            } else if (content.extraHeight != 0) {
                content.extraHeight = 0;
                content.revalidate();
            }
            if (leftRect.y != rightRect.y)
                leftViewport
                        .setViewPosition(new Point(leftRect.x, rightRect.y));

            // repaint workaround that applies only to Java 1.3
            if ("1.4".equals("1.3"))
                leftViewport.repaint();
        }
    }

    /**
     * Only an actual change has an effect, and it calls discardChanges on both the old and the new
     * item. Passing null clears the selection but leaves the old item in previousItem.
     */
    public void setSelectedItem(TemplateNodeListener item) {
        if (item != selectedItem) {
            previousItem = selectedItem;
            selectedItem = item;

            if (previousItem != null)
                previousItem.discardChanges();

            if (item != null)
                item.discardChanges();
        }
    }

    public TemplateNodeListener getSelectedItem() {
        return selectedItem;
    }

    /**
     * A null node never counts as selected, even when nothing is selected.
     */
    public boolean isSelected(TemplateNodeListener node) {
        return node != null && selectedItem == node;
    }

    public void restorePreviousSelection() {
        // This acts only while nothing is selected. previousItem is not cleared, so afterward both
        // fields refer to the same item.
        if (selectedItem == null && previousItem != null) {
            selectedItem = previousItem;
            previousItem.discardChanges();
        }
    }

}
