package com.syrenix.ui;

import com.syrenix.element.TemplateElement;
import com.syrenix.element.BaseElement;
import com.syrenix.element.TemplateImpl;
import com.syrenix.element.Section;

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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.metal.MetalSplitPaneUI;

/**
 * A split pane that shows the section tree on the left side and the panel of the
 * section-elements on the right; both sides are scrolled vertically in sync.
 */
public final class SyncSplitPane extends JSplitPane implements ChangeListener, HostWindow
{
  private AppContext  frame;
  private TemplateElement node;
  private SectionNode root;
  private DocTree     leftView;
  private ScrollableContainer rightPanel;

  private JScrollPane leftScroll;
  private JScrollPane rightScroll;
  private JViewport   leftViewport;
  private JViewport   rightViewport;

  private TemplateOwner selected     = null;
  private TemplateOwner previousSelected = null;

  /**
   * Create a new pane showing the template given.
   *
   * @param frame      The parent frame.
   * @param node       The template to show in the "left" view.
   */
  SyncSplitPane(AppContext frame, TemplateElement node)
  {
    super(JSplitPane.HORIZONTAL_SPLIT);

    SyncSplitPane.this.setUI(
      new MetalSplitPaneUI() {
        // Empty override, so the split pane installs none of the default keyboard actions of the
        // Metal UI.
        protected void installKeyboardActions() {
          // No keyboard actions for the split pane.
        }
      }
    );

    // Initial split; after the first resize only the right side grows.
    //
    SyncSplitPane.this.setResizeWeight(0.25);
    SyncSplitPane.this.addComponentListener(
      new ComponentAdapter() {

        public void componentResized( ComponentEvent e )
        {
          // The 0.25 weight applies only up to the first resize; from then on every resize leaves
          // the divider in place and all extra width goes to the right side.
          SyncSplitPane.this.setResizeWeight(0.0);

          // A negative location means the divider has not been placed yet; the proportional setter
          // needs a known size, which is available inside this callback.
          if ( SyncSplitPane.this.getDividerLocation() < 0 )
          {
            // divider not placed yet: use the initial proportion
            //
            SyncSplitPane.this.setDividerLocation(0.25);
          }
        }
      }
    );

    this.frame = frame;
    this.node  = node;
    this.leftView = new DocTree(this, node);
    // The root comes from the tree, so the right panel can only be built after the tree exists.
    this.root  = leftView.getRoot();

    this.rightPanel = new ScrollableContainer( this, root.createPanel() );
    this.setBorder(null);

    // The left side never shows a vertical scrollbar; it follows the right one.
    //
    leftScroll = new JScrollPane( leftView );
    leftScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    leftViewport  = leftScroll.getViewport();
    leftViewport.addChangeListener(this);
    leftViewport.setBackground( frame.colors.background );
    leftView.setBackground( frame.colors.background );

    rightScroll = rightPanel.createScrollPane();
    rightViewport = rightScroll.getViewport();
    rightViewport.addChangeListener(this);
    rightViewport.setBackground( frame.colors.background );

    // We need to remove the default mouse-wheel listener(s) from the left scroll pane
    // and add our own, wrapping them:
    //
    MouseWheelListener[] wheelListeners = leftScroll.getMouseWheelListeners();
    // The removed listeners stay in the array so the wrapper below can still call them.
    for( int ix=wheelListeners.length; --ix >= 0; ) {
      leftScroll.removeMouseWheelListener(wheelListeners[ix]);
    }

    // dispatch mouse-wheel events to the right scroll-pane, if there's a vertical scrollbar:
    //
    leftScroll.addMouseWheelListener(
      new MouseWheelListener() {
        public void mouseWheelMoved( MouseWheelEvent e )
        {
          // With a visible right scrollbar the wheel scrolls the right side, and stateChanged then
          // moves the left side to match. Otherwise the left pane's own listeners get the event,
          // in their original order.
          if( rightScroll.getVerticalScrollBar().isVisible() ) {
            rightScroll.dispatchEvent(e);
          } else {
            for( int ix=0; ix < wheelListeners.length; ix++ )
              wheelListeners[ix].mouseWheelMoved(e);
          }
        }
      }
    );

    this.setLeftComponent(leftScroll);
    this.setRightComponent(rightScroll);

    // Seeding previousSelected with the root lets restoreSelection select the root if it is called
    // before any setSelected.
    leftView.expandRecursively(root);
    previousSelected = root;
  }


  /**
   * Gets the title to display for this pane.
   *
   * @return Returns the template's file-name, for a stock-section its name.
   */
  String getTitle()
  {
    // Any node that is not a DocTemplate is cast to StockSection; another type throws
    // ClassCastException.
    return ( node instanceof TemplateImpl )
      ? ((TemplateImpl) node).getFileName()
      : ((Section) node).getName();
  }


  /**
   * Gets the icon to display for this pane.
   *
   * @return Returns the icon associated with the node's type.
   */
  Icon getIcon()
  {
    String iconName = null;
    if ( !(node instanceof TemplateImpl) ) {
      // get the icon from the associated item
      int typeIndex = ((BaseElement)node).getTypeIndex();
      // TYPE_CODES and ELEMENT_ICONS are parallel arrays. If no code matches, iconName stays null.
      for( int ix=0; ix < BaseElement.TYPE_CODES.length; ix++ )
      {
        if ( BaseElement.TYPE_CODES[ix] == typeIndex )
        {
          iconName = Flags.ELEMENT_ICONS[ix];
          break;
        }
      }
    } else {
      // get the icon from the template type
      int templateType = ((TemplateImpl) node).getTemplateType();
      // The template type is used directly as an index, so it must lie within TEMPLATE_ICONS.
      iconName = Flags.TEMPLATE_ICONS[templateType];
    }
    return frame.getIcons().getIcon(iconName);
  }


  /**
   * Gets the label for this pane.
   *
   * @return For a node of kind 0 the text of the left section is returned,
   *         otherwise the stock-section name together with that text.
   */
  String getLabel()
  {
    String name;
    // Any non-zero kind is cast to StockSection.
    if ( !(node.getKind() == 0) )
    {
      name = com.syrenix.util.Messages.format("Stock-Section '%1%' -- %2%",
                                ((Section) node).getName(),
                                getLeftSection().toString()
      );
    } else {
      name = getLeftSection().toString();
    }
    return name;
  }


  /**
   * Gets the parent window.
   *
   * @return Returns the frame to which the pane is connected.
   */
  AppContext getFrame()
  {
    return frame;
  }


  /**
   * Gets the right panel.
   *
   * @return Returns the container of the "right-hand-side".
   */
  ScrollableContainer getRightPanel()
  {
    return rightPanel;
  }


  /**
   * Revalidates the right scroll pane.
   */
  void refreshRight()
  {
    rightScroll.revalidate();
  }


  /**
   * Updates the left section, then refreshes and repaints the pane.
   */
  void reset()
  {
    getLeftSection().applyEdit(true);
    refreshRight();
    repaint();
  }


  /**
   * Tests if the node to render is a stock-section.
   *
   * @return If the node is a StockSection, <code>true</code> is returned.
   */
  public boolean isSection()
  {
    return (node instanceof Section);
  }


  /**
   * Gets the node which is rendered in the "left view" of the pane.
   *
   * @return the node given at construction.
   */
  public TemplateElement getNode()
  {
    return node;
  }

  /**
   * Gets the root of the section hierarchy shown on the "left-hand-side".
   *
   * @return Returns the root section-node.
   */
  public SectionNode getRoot()
  {
    return root;
  }


  /**
   * Gets the view of the root section.
   *
   * @return Returns the root's view.
   */
  ItemRowBox getLeftSection()
  {
    return root.getView();
  }


  /**
   * @return <code>false</code> is always returned.
   */
  public boolean isFocusTraversable()
  {
    return false;
  }


  /**
   * Keeps the vertical positions of both viewports in sync and pads the shorter
   * side so that both views have the same height.
   *
   * @param event the event that triggered the call.
   */
  public void stateChanged(ChangeEvent event)
  {
    // Both viewports report to this listener, so each setViewPosition below fires a change on the
    // other viewport.
    if (!frame.isShowing()) {
      // nothing to sync while the window isn't showing
      return;
    }

    final Rectangle leftRect  = leftViewport.getViewRect();
    final Rectangle rightRect = rightViewport.getViewRect();

    if ( event.getSource() == leftViewport )
    {
      // The LHS (left component) moved:
      // pad the right side if the right view is taller than the left one
      //
      if (rightRect.height > leftRect.height){
        // Example: a right view height of 600 and a left one of 450 gives extraHeight 150.
        // Revalidating only on change avoids a layout pass for every scroll event.
        final int newExtra = (rightRect.height - leftRect.height);
        if (rightPanel.extraHeight != newExtra) {
          rightPanel.extraHeight = newExtra;
          rightPanel.revalidate();
        }
      } else {
        if (rightPanel.extraHeight != 0) {
          rightPanel.extraHeight = 0;
          rightPanel.revalidate();
        }
      }

      // Moving only when the offsets differ ends the echo between the two viewports once they
      // agree.
      if (rightRect.y != leftRect.y) {
        rightViewport.setViewPosition( new Point(rightRect.x, leftRect.y) );
      }

    }
    else // the RHS (right component) moved:
    {
      // pad the left side if the left view is taller than the right one
      //
      if (leftRect.height > rightRect.height){
        // This is the mirror of the left case and pads the left view by the difference.
        final int newExtra = (leftRect.height - rightRect.height);
        if (leftView.extraHeight != newExtra) {
          leftView.extraHeight = newExtra;
          leftView.revalidate();
        }
      } else {
        if (leftView.extraHeight != 0) {
          leftView.extraHeight = 0;
          leftView.revalidate();
        }
      }

      if (leftRect.y != rightRect.y) {
        leftViewport.setViewPosition( new Point(leftRect.x, rightRect.y) );
      }

      if ("1.4".equals("1.3"))
      {
        // explicit repaint of the left viewport on Java 1.3
        //
        leftViewport.repaint();
      }
    }
  }


  /**
   * Sets the currently selected view; the previous and the new one are notified.
   *
   * @param newValue The view to declare as currently active. Use null for none.
   */
  public void setSelected( TemplateOwner newValue )
  {
    // Selecting the current view again does nothing; null clears the selection.
    if (newValue != this.selected)
    {
      previousSelected = this.selected;
      this.selected    = newValue;

      if (previousSelected != null)
      {
        previousSelected.closeView();
      }

      if (this.selected != null)
      {
        this.selected.closeView();
      }
    }
  }


  /**
   * @return the currently selected view, or null.
   */
  public TemplateOwner getSelected()
  {
    return selected;
  }

  /**
   * Tests if the given view is the selected one.
   *
   * @param other the view to test.
   * @return Returns true if other is not null and is the selected view.
   */
  public boolean isSelected( TemplateOwner other )
  {
    // Null is never reported as selected, even when nothing is selected.
    return  other != null && this.selected == other;
  }

  /**
   * Sets the previously selected view again as the selected one.
   */
  public void restoreSelection()
  {
    // The previous view is restored only when nothing is selected now.
    if (selected == null && previousSelected != null) {
      selected = previousSelected;
      previousSelected.closeView();
    }
  }
}
