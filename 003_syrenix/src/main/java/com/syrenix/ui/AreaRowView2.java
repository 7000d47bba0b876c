/*
 * Abstract Swing row cell that shows one StyledElement inside a RowsPanel, drawing a divider
 * border, a context popup and a properties dialog for it. bind must run before anything else,
 * because nearly every method reads the list and area fields it sets and the renderer it builds.
 * Mouse presses and releases may open the popup, and a left double click opens the properties
 * dialog. Each popup item sends its action command back to actionPerformed, which either edits the
 * area itself or asks the owning list to move, remove, duplicate or insert rows. A subclass
 * supplies the dialog by overriding createPropertiesDialog.
 */
package com.syrenix.ui;

import com.syrenix.element.StyledElement;
import com.syrenix.element.BaseElement;
import com.syrenix.gui.components.SwingPainter;
import com.syrenix.gui.components.TabbedDialog;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

abstract class AreaRowView2 
	extends BaseCell 
    implements 	ModelHolder,
                ActionListener 

{

    protected RowsPanel			list;
    protected StyledElement  			area;
    protected boolean 			newMode = false;


    protected	CellView 		renderer;


    /**
     * Sets up mouse handling, stores the owning list and the area, then builds the renderer; the
     * renderer is made last so an overriding createRenderer can already read list and area.
     */
    protected void bind(RowsPanel list, StyledElement area) {
		super.initMouse();
		this.list = list;
	   	this.area = area;
	
	    this.renderer = createRenderer();
    }

    protected void onInit() {
    }


    ////////////////////////////////////////////////////////////////////
    //
    //
    CellView createRenderer() {
    	return new MarginPanel(this);
    }

    CellView getRenderer() {
    	return this.renderer;
    }




    ////////////////////////////////////////////////////////////////////
    //
    //
    Border createBorder() {
	    // The top inset is 1 for the first row and 2 for every later row, so later rows get room
	    // for the one-pixel dashed divider painted at their top edge; both getBorderInsets
	    // overloads must give the same values.
	    return new AbstractBorder() {
			@Override
			public Insets getBorderInsets(Component cxt) {
			    return new Insets(
			     (isFirst()) ? 1 : 2 /* top */, 
			     1 /* left */, 1 /*right*/, 1 /*bottom*/                                );
	
		    }
		      
			@Override
		    public Insets getBorderInsets(Component cxt, Insets ins) {
			  ins.top = (isFirst()) ? 1 : 2;
			  ins.left = 1;
			  ins.right = 1;
			  ins.bottom = 1;
			  return ins;
		    }
		      
			@Override
		    public void paintBorder(Component cxt, Graphics g,
		      					int x, int y, int w, int h )
		   	{
			   	// every row but the first is separated from the previous one by a dashed line
			   	if (!isFirst()) {
		            g.setColor(list.dividerColor);
		            SwingPainter.paintHorizontalDashes(g, x, y, w, 1);
				}

		    }

	    };
	
	}


    ////////////////////////////////////////////////////////////////////
    //
    //
    @Override
    public final String toString() {
	    // A non-empty type name takes precedence over the context expression, e.g. an area with
	    // type name "T" gives "<area> -- T" even if it also has a context expression; this text
	    // also becomes the properties dialog title.
	    String contextType = area.getTypeName();
	    if (contextType.length() > 0)
	      return Messages.format(
	      					"%1% -- %2%", 
	      					area.toString(), 
	      					contextType );
	    if (area.hasContextExpr()) {
	      return Messages.format(
	      					"%1%,  elem={ %2% }", 
	      					area.toString(), 
	      					SwingPainter.localize(area.getContextExpr()) );
	    }
	    return area.toString();
	}



    ////////////////////////////////////////////////////////////////////
    //
    //
	@Override
	public void registerWithOwner() {
	    getContext().register((ModelHolder) this);
	}


    ////////////////////////////////////////////////////////////////////
    //
    //
    StyledElement getArea() {
	    return area;
	}

    int getIndex() {
    	return area.getIndex();
    }

    boolean isFirst() {
    	// First and last are taken from the area's own index rather than from the row's position
    	// in the panel.
    	return area.getIndex() == 0;
	}

    boolean isLast() {
    	return area.getIndex() == list.getAreaCount() - 1;
	}

    RowsPanel getList() {
    	return this.list;
    }

    @Override
    public AppContext getContext() {
    	return this.list.getTheme();
	}

    @Override
    public HostWindow getRootView() {
    	return this.list.getSelectionModel();
	}


    ////////////////////////////////////////////////////////////////////
    //
    //
	int getDepth() {
	    return area.getDepth();
	}

    boolean isDataBacked() {
    	return (	list.getOwner() instanceof AreaContainer );
	}

    boolean isSpecialType() {
    	// True only when the owner is an AreaContainer whose model type is exactly 14; any other
    	// owner type gives false without calling getModelType.
    	return (	list.getOwner() instanceof AreaContainer 
    				&&
    				(	((AreaContainer) list.getOwner()).getModelType() 
    					== 	
    					14    )
    													 );
	}


    ////////////////////////////////////////////////////////////////////
    //
    // 
    void refreshView() {
	  	// Both the row and its renderer component are revalidated and the renderer repainted
	  	// before the list recomputes its own layout, so the list lays out against the row's
	  	// updated size.
	  	this.revalidate();
	    renderer.getComponent().revalidate();
	    renderer.getComponent().repaint();

	   	list.updateLayout();
	}


    ////////////////////////////////////////////////////////////////////
    //
    //
    void setSelected(boolean select)
    {
	    // The area's state is updated before the renderer shows the new selection, so the renderer
	    // draws from current data.
	    area.updateState();
	    renderer.setSelected(select);
	    
	    renderer.getComponent().revalidate();	  		
	}


    void onActivate() {
	} 

	void onDeactivate() {
	} 

	
    ////////////////////////////////////////////////////////////////////
    //
    //
    void scrollToVisible() {
		JComponent v = renderer.getComponent();
		// The rectangle starts at 0,0 with the component's size, i.e. it asks for the whole
		// renderer to be scrolled into view.
		SwingUtils.scrollRectToVisible(v, new Rectangle(v.getSize()));
	}
	  

    public BaseElement getDocument() {
    	return area;	
	}


    public ModelHolder getParent2() {
    	return list.getOwner().getPalette();
	}

    public void reset() {
      // Deselects and then refreshes, used after an accepted properties dialog so the row shows
      // the edited values.
      this.setSelected(false);
      this.refreshView();
    }


   	////////////////////////////////////////////////////////////////////
    // MouseListener
   	////////////////////////////////////////////////////////////////////

    @Override
    public void mousePressed(MouseEvent m) {
        super.mousePressed(m);
		// The popup check runs on both press and release because Swing platforms differ in which
		// of the two events reports isPopupTrigger.
		showPopupIfTrigger(m);
	}

    @Override
    public void mouseReleased(MouseEvent m){
        super.mouseReleased(m);
    	showPopupIfTrigger(m);
	}


    public void mouseClicked(MouseEvent e) {  // MouseListener
        // Only a left-button click with a click count of exactly 2 opens the dialog; single clicks
        // and other buttons do nothing here.
        if (SwingUtilities.isLeftMouseButton(e)) { 
	        if (e.getClickCount() == 2) {
	            openProperties();
	        }
        }

    }


    void showPopupIfTrigger(MouseEvent m) {
		if (m.isPopupTrigger()) {
	        JPopupMenu popup = createPopupMenu();
	        if (popup != null) {
				// The cursor is reset before the menu is shown.
				getContext().setCursor(null);

		        SwingUtils.
		        showPopup(
		         	popup, m.getComponent(),
			        m.getX(), m.getY()
		         );
			}
		}
	}

    JPopupMenu createPopupMenu() {
		// The menu groups items as: new sibling, disabled and properties, move, clipboard actions,
		// delete; every item except the new-sibling one routes its action command to this object's
		// actionPerformed.
		JPopupMenu menu = new JPopupMenu();	
		addNewSiblingItem(menu);	
		menu.addSeparator();
		addDisabledItem(menu);
		menu.addSeparator();
		addMoveItems(menu);
		menu.addSeparator();
		addCutItem(menu);
		addCopyItem(menu);
		addCloneItem(menu);
		addPasteItem(menu);
		menu.addSeparator(); 
		addDeleteItem(menu);
		return menu;
	}

    void addDisabledItem(JPopupMenu menu) {
		JMenuItem item;
		// The checkbox shows area.isRequired(), and choosing it makes actionPerformed flip that
		// same flag.
		item = new JCheckBoxMenuItem("Disabled", area.isRequired());
		menu.add(item);
		item.setActionCommand("Disabled");
		item.addActionListener(this);
		item = new JMenuItem("Properties...");
		menu.add(item);
		item.setActionCommand("Properties..."); 
		item.addActionListener(this);
	}

    void addNewSiblingItem(JPopupMenu menu) {
		menu.add(list.createMenu("New Sibling Area Row"));
	}

    void addCutItem(JPopupMenu menu) {
		JMenuItem item = new JMenuItem("Cut");
		menu.add(item);
		item.setActionCommand("Cut"); 
		item.addActionListener(this);
	}

    void addCopyItem(JPopupMenu menu) {
		JMenuItem item = new JMenuItem("Copy");
		menu.add(item);
		item.setActionCommand("Copy"); 
		item.addActionListener(this);
	}

    void addCloneItem(JPopupMenu menu) {
		JMenuItem item = new JMenuItem("Clone");
		menu.add(item);
		item.setActionCommand("Clone"); 
		item.addActionListener(this);
	}

    void addPasteItem(JPopupMenu menu) {
		JMenuItem item = new JMenuItem("Paste Sibling");
		menu.add(item);
		item.setActionCommand("Paste Sibling"); 
		item.addActionListener(this);
		// Paste is enabled only while the clipboard holds content flagged as an area row.
		item.setEnabled(
	    	getContext().getClipboard().hasContent(Flags.AREA_ROW)
	    							);
	}

    void addDeleteItem(JPopupMenu menu) {
		JMenuItem item = new JMenuItem("Delete");
		menu.add(item);
		item.setActionCommand("Delete"); 
		item.addActionListener(this);
	}

    void addMoveItems(JPopupMenu menu) {
		JMenuItem item;
		item = new JMenuItem("Move Up", getContext().icons.moveUpIcon); 
		menu.add(item);
		item.setActionCommand("Move Up"); 
		item.addActionListener(this);
		// Both move items are disabled when the list has one row or none, since there is nowhere
		// to move.
		item.setEnabled(list.getAreaModel().getRowCount() > 1);

		item = new JMenuItem("Move Down", getContext().icons.moveDownIcon);
		menu.add(item);
		item.setActionCommand("Move Down"); 
		item.addActionListener(this);
		item.setEnabled(
	    	list.getAreaModel().getRowCount() > 1);
	}


    public void actionPerformed(ActionEvent e) {

    	// action can come from a Dialog when the form has been 
    	// cancelled or accepted
	    if (e.getSource() instanceof TabbedDialog) {
	    	// An accepted dialog resets the row, registers it again and marks the context
	    	// modified; this branch does not return, so the event's action command is still
	    	// matched against the menu commands below.
	    	TabbedDialog dlg = ((TabbedDialog) e.getSource());
	   		if (dlg.isAccepted()) {
	   			reset();
		  		this.registerWithOwner();	   		
	      		getContext().markModified();
	    	}
    	} 


		String cmd = e.getActionCommand();

		if (cmd.equals("Properties...")) {
			openProperties();
			return;
		}
    	if (cmd.equals("Disabled")) { 
            area.setRequired(!area.isRequired());
	   		this.registerWithOwner();
	      	getContext().markModified();
            return;
		}
		// moving past either end wraps around to the other end
		if (cmd.equals("Move Up")) { 
			int fromIndex = area.getIndex();
			int size = list.getAreaModel().getRowCount();
			// With 4 rows, index 2 moves to 1, while index 0 wraps to 3.
			int toIndex =(
				(fromIndex > 0) 
					? fromIndex - 1 
					: size - 1);
			list.moveRow(this, toIndex);
            return;
		}
		
		if (cmd.equals("Move Down")) { 
			int fromIndex = area.getIndex();
			int size = list.getAreaModel().getRowCount();
			// With 4 rows, index 1 moves to 2, while index 3 wraps to 0.
			int toIndex =(
				(fromIndex < size-1) 
					? fromIndex + 1
					: 0 );
			list.moveRow(this, toIndex);
            return;
		}

		if (cmd.equals("Cut")) {
			// A copy of the area is placed on the clipboard before the row is removed, so the
			// clipboard holds the content after the row is gone.
			getContext().getClipboard().put(area.copy(),
			                          getContext());
			// delete the row
			list.removeRow(this);
            return;
		}

		if (cmd.equals("Copy")) {
			getContext().getClipboard().put(area.copy(),
			                          getContext());
            return;
		}

		if (cmd.equals("Clone")) { 
			list.duplicateRow(this);
            return;
		}

		if (cmd.equals("Paste Sibling")) { 
			// The pasted row goes after the list's selected row, not necessarily after this one.
			list.insertRowAfterSelected();
            return;

		}
		
		if (cmd.equals("Delete")) { 
			list.removeRow(this);
            return;
		}
	}

    protected TabbedDialog createPropertiesDialog(String dlgTitle) {
    	// Returns no dialog by default, so openProperties shows nothing unless a subclass
    	// overrides this.
    	return null;
    }


	public void openProperties() {
		String 				dlgTitle = Messages.format( 
			(newMode) 
				? "Properties of (New) %1%" 
				: "Properties of %1%", 
				toString() 
									);

	    // The dialog is prepared before the null check, so this runs even when no dialog is
	    // created.
	    SwingUtils.prepareForDialog((Component) getContext());

		TabbedDialog dlg = createPropertiesDialog(dlgTitle);
		if (dlg != null) {
	        dlg.setTitle(dlgTitle);     
	        dlg.setTarget(this);
	        // The edit tracker brackets the dialog: beginEdit is called before showDialog and
	        // endEdit once showDialog returns, with this row as the edited item.
	        getContext().getEditTracker().beginEdit(this);
	        dlg.showDialog(newMode);
	        getContext().getEditTracker().endEdit(this);
		}

	}


    ////////////////////////////////////////////////////////////////////
    //
    //
	@Override
	public TreeModel2 getContainer() {
		return list.getRowModel();
	}


} // endof class AreaRowView2
