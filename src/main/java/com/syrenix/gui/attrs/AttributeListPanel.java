package com.syrenix.gui.attrs;

import com.syrenix.data.AttributeEntry;
import com.syrenix.data.ElementMap;
import com.syrenix.ui.FormLayout;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/* JPanel for Attribute List step of SortingTabPanel */
class AttributeListPanel extends ScopePanel implements ActionListener,
		ListSelectionListener, MouseListener, MouseMotionListener {

	/** The lists of available and selected attributes */
	private JList availableList,
				selectedList;
	
	/** The model to store both attributes */
	private DefaultListModel availableModel = new DefaultListModel(), 
						selectedModel = new DefaultListModel(); 
	
	/** The attribute model of the context */
	private ElementMap attributeSet;
	
	/** Button moving attributes between the lists */
	private JButton moveButton;
	
	/** The attribute entry that is being dragged */
	private AttributeEntry draggedItem = null;

	/** Cursor to represent dropping operation */
	private Cursor dropCursor;
	
	/** Constants for save keys */
	private static final int ATTRIBUTES_KEY = 200;
	
	/** Standard constuctor of class */
	AttributeListPanel(IterationScopePanel parent) {
		super(parent);
		
    	// Load the cursor icon 
		Image cursorIcon = app.getResourceLoader().loadImage("com/syrenix/icons/dialogs/drop-cursor.gif");
		// Falls back to the standard move cursor when the icon cannot be loaded.
		if (cursorIcon != null) {
			// new Point() puts the cursor hotspot at (0, 0).
			dropCursor = getToolkit().createCustomCursor(
                cursorIcon, new Point(), "com/syrenix/icons/dialogs/drop-cursor.gif");
		} else {
			dropCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
		}
		
		// refresh reloads this map when the context changes.
		attributeSet = getContextExpression().getAttributes();
		
        // Repeated names are skipped, and the first occurrence keeps its position.
        HashMap added = new HashMap();
        Enumeration all = step.getAttributeNames().elements();
        AttributeEntry entry;
        while (all.hasMoreElements()) {
            String name = 
            	((AttributeEntry) all.nextElement()).getAttributeName();
            
            // Only add unique entries and that too, from visible ones only
            if (!added.containsKey(name)) {
            	// Stored entries are replaced by the map's visible entry of the same name, so
            	// selectedModel holds the map's own objects, which refreshAvailable then compares
            	// against.
            	entry = attributeSet.findVisible(name);
            	// Names that are not visible in the current map are dropped silently.
            	if (entry == null)
            		continue;  //Ignore non-visible entry
            	
                selectedModel.addElement(entry);
                added.put(name, entry);
            }
		}
		
		// Add all available attributes in first list
		refreshAvailable();

        // Add the list of available fields
        availableList = new JList(availableModel);
        SwingUtils.configureList(availableList);
        availableList.setVisibleRowCount(3);
        availableList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        availableList.addListSelectionListener(this);

        // Add the list of selected fields
        selectedList = new JList(selectedModel);
        SwingUtils.configureList(selectedList);
        selectedList.setVisibleRowCount(3);
        selectedList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        selectedList.addListSelectionListener(this);
        // Only the selected list gets mouse listeners: a drag reorders it, and a popup moves
        // single items.
        selectedList.addMouseListener(this);
        selectedList.addMouseMotionListener(this);

        // Add the mover button
        moveButton = new JButton(">>");
        moveButton.setMargin(new Insets(1, 7, 1, 7));
        // Stays disabled until one of the lists has a selection.
        moveButton.setEnabled(false);
        moveButton.addActionListener(this);

        // Layout the UI's
        setLayout(new FormLayout(0, 4,
                new int[] { 1, 0, 1 }));

        // Step 1: Add the available fields
        JPanel childPanel = new JPanel(new BorderLayout(0, 2));
        childPanel.add(new JLabel("Available attributes:"), BorderLayout.NORTH);
        childPanel.add(new JScrollPane(availableList), BorderLayout.CENTER);
        add(childPanel);

        // Step 2: Add the mover button
        childPanel = new JPanel(new ColumnLayout());
        childPanel.add(moveButton);

        add(childPanel);

        // Step 3: Add the selected fields
        childPanel = new JPanel(new BorderLayout(0, 2));
        childPanel.setBorder(
            BorderFactory.createEmptyBorder(0, 1, 0, 0));
        childPanel.add(new JLabel("Selected attributes:"), BorderLayout.NORTH);
        childPanel.add(new JScrollPane(selectedList), BorderLayout.CENTER);
        add(childPanel);
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// Attribute List Management
	//////////////////////////////////////////////////////////////////////////////////////

	private void refreshAvailable() {
		// Rebuilds the available list as every map entry not already selected, in map order; it
		// must run after each change to selectedModel.
		availableModel.clear();
        Enumeration allAttrs = attributeSet.enumerate();
    	AttributeEntry entry;
        while (allAttrs.hasMoreElements()) {
            entry = (AttributeEntry) allAttrs.nextElement();
            if (!selectedModel.contains(entry))
            	availableModel.addElement(entry);
        }
	}
	
	 // Overrides
	 
	protected void refresh() {
		// Update attribute set and verify all selected attributes
		// are also valid
		attributeSet = getContextExpression().getAttributes();
		
		// Now verify the selected attributes and their new definitions
		Object[] oldModels = new Object[selectedModel.size()];
		// The old entries are copied out before clearing, so they can be looked up again by name.
		selectedModel.copyInto(oldModels);
		selectedModel.clear();
		AttributeEntry fEntry;

        for (int index = 0; index < oldModels.length; ++index) {
            fEntry = (AttributeEntry) oldModels[index];
            // Verify entry for availability
            fEntry = attributeSet.findVisible(fEntry.getAttributeName() );
        	if (fEntry == null)
        		continue;
        	
    		selectedModel.addElement(fEntry);
		}
		
		// Finally update the available list
		refreshAvailable();
		
		// Disable the mover button
		moveButton.setEnabled(false);
	}

	/**
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent eve) {
		Object src = eve.getSource();
		// Selecting in one list clears the other. At most one list has a selection, which tells
		// actionPerformed which way to move, and the button text shows that direction.
		if (src == availableList) {
			// Use the ">>" button if we have any selected lines
			if (availableList.getSelectedIndex() >= 0) {
				moveButton.setEnabled(true);
				moveButton.setText(">>");
				
				// Clearing the other list fires valueChanged for it, but its index is then -1, so
				// that branch is skipped and no loop results.
				selectedList.clearSelection();
			}
		} else if (src == selectedList) {
			// Use the "<<" button if we have any selected lines
			if (selectedList.getSelectedIndex() >= 0) {
				moveButton.setEnabled(true);
				moveButton.setText("<<");
				
				availableList.clearSelection();
			}
		}
	}

	/**
	 * @see java.awt.event.MouseListener#mousePressed(MouseEvent)
	 */
	public void mousePressed(MouseEvent eve) {
		if (eve.getSource() == selectedList) {
			// The popup trigger is tested on both press and release because platforms differ on
			// which event carries it. A left press otherwise records the entry that a drag will
			// move.
			if ( eve.isPopupTrigger() ) {
                showPopupMenu(eve);
                return ;

			} else if (SwingUtilities.isLeftMouseButton(eve)) {
				// Keep track of dragged item
				draggedItem = (AttributeEntry) selectedList.getSelectedValue();
			}
		}
	}

	/**
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent eve) {
	}

	/**
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent eve) {
		// Releasing ends any drag; setCursor(null) makes the list inherit its parent's cursor
		// again.
		if (eve.getSource() == selectedList) {
			// Make current item null
			draggedItem = null;
			
			// Restore the default cursor
			selectedList.setCursor(null);
				
			if ( eve.isPopupTrigger() )
	                showPopupMenu(eve);
		}
	}

	/**
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent eve) {
	}

	/**
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent eve) {
	}
	
	/**
	 * @see java.awt.event.MouseMotionListener#mouseDragged(MouseEvent)
	 */
	public void mouseDragged(MouseEvent eve) {
		if (eve.getSource() == selectedList) {
			// Reordering needs at least two entries.
			if (selectedModel.size() > 1) {
				// Set the drop available cursor
				selectedList.setCursor(dropCursor);
				
				// Find currently selected item
                AttributeEntry fEntry =
					(AttributeEntry) selectedList.getSelectedValue();
                // The dragged entry is swapped with the entry at the selected index; when both are
                // the same entry, nothing moves.
                if (fEntry == null || draggedItem == null
						|| fEntry == draggedItem) {
					// Nothing to swap
					return;
				}
				
				// Swap the dragged item with the selected one
				int curIndex = selectedList.getSelectedIndex();
				// The dragged entry's current position is found again each time, because earlier
				// swaps move it.
				int itemIndex = selectedModel.indexOf(draggedItem);
				selectedModel.set(curIndex, draggedItem);
				selectedModel.set(itemIndex, fEntry);
			}
		}
	}
	/**
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	public void mouseMoved(MouseEvent eve) {		
	}

    // Popup Menu
    private void showPopupMenu(MouseEvent eve) {
        Point point = eve.getPoint();
        // locationToIndex gives the nearest row, and -1 only when the list is empty.
        int index = selectedList.locationToIndex(point);
        
        if (index >= 0) {
            // Enable the proper operations
            selectedList.setSelectedIndex(index);
            // The row under the pointer is selected first, because the Move actions act on the
            // selection.
            selectedList.ensureIndexIsVisible(index);
            selectedList.requestFocus();

            JMenuItem item;

            // Construct the popup menu
            JPopupMenu popup = new JPopupMenu();

            // Moving up is possible for all but the first item
            item = new JMenuItem("Move Up", app.toolIcons.moveUpIcon);
            // actionPerformed compares this command with == against the same literal, which works
            // only while both are compile-time string constants.
            item.setActionCommand("Move Up");
            item.addActionListener(this);
            // Enabling only moves within bounds keeps the neighbour index in actionPerformed
            // inside the list.
            item.setEnabled(index > 0 ? true : false);
            popup.add(item);
            
            item = new JMenuItem("Move Down", app.toolIcons.moveDownIcon);
            item.setActionCommand("Move Down");
            item.addActionListener(this);
            item.setEnabled(index < (selectedModel.size() - 1) ? true : false);
            popup.add(item);

            // Display the popup containing operation to move the selected item(s)
			SwingUtils.showPopup(
				popup, selectedList, point.x, point.y);
        }
    }

	/** 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
    public void actionPerformed(ActionEvent eve) {
   		// Move the selected items to/from lists
        if (eve.getSource() == moveButton) {
	        // The available list is checked first; valueChanged ensures that only one list has a
	        // selection.
	        if (availableList.getSelectedIndex() >= 0) {
	            Object[] types =
	                availableList.getSelectedValues();
	
	            // Move the attribute types
	            for (int index = 0; index < types.length; ++index)
	                selectedModel.addElement(types[index]);
	
				// Update(remove) items from list (moved items)
				refreshAvailable();
	
				// Reset the selection in selected list
				int[] indexes = new int[types.length];
				// Moved entries are appended at the end, so their new indexes are looked up after
				// adding them.
				for (int index = 0; index < types.length; ++index) {
					indexes[index] = 
						selectedModel.indexOf(types[index]);
	            }
				selectedList.setSelectedIndices(indexes);

	            // indexes has at least one element, because a selection exists in this branch.
	            selectedList.ensureIndexIsVisible(indexes[0]);
	            selectedList.requestFocus();
	            
	            return ;
	        } else if (selectedList.getSelectedIndex() >= 0) {
	            Object[] types =
	                selectedList.getSelectedValues();
	
	            // Remove the attribute types from the selected list
	            for (int index = 0; index < types.length; ++index)
	                selectedModel.removeElement(types[index]);
	
				// Update items of the available list
				refreshAvailable();
	
				// Reset the selection in available list
				int[] indexes = new int[types.length];
				// After refreshAvailable, removed entries reappear in map order rather than in the
				// order they were selected.
				for (int index = 0; index < types.length; ++index)
					indexes[index] = 
						availableModel.indexOf(types[index]);
				availableList.setSelectedIndices(indexes);

	            availableList.ensureIndexIsVisible(indexes[0]);
	            availableList.requestFocus();

	            return;
	        }
        }

        // Move the selected item
        String cmd = eve.getActionCommand();
        // prevIndex is the selected row set by showPopupMenu; iter becomes its neighbour above or
        // below.
        int prevIndex = selectedList.getSelectedIndex(),
            iter = prevIndex;

        // == on strings holds here only because both sides are the same literal constant.
        if (cmd == "Move Up") {
            --iter;
        } else if (cmd == "Move Down") {
            ++iter;
        } else {
            // Any other command has no move to perform.
            return;  // Shouldn't be here
        }

        // Swap the item with its neighbour
        AttributeEntry fEntry =
			(AttributeEntry) selectedList.getSelectedValue();
        // Two set calls swap the entry with its neighbour without changing the list size.
        selectedModel.set(prevIndex, selectedModel.getElementAt(iter));
        selectedModel.set(iter, fEntry);

        // Reset the selection in selected list
        selectedList.setSelectedIndex(iter);
        selectedList.ensureIndexIsVisible(iter);
        selectedList.requestFocus();
    }

	//////////////////////////////////////////////////////////////////////////////////
    // Public APIs
    //////////////////////////////////////////////////////////////////////////////////

	public boolean validateSelection() {
		// An empty selection is accepted only if the user confirms the warning.
		if (selectedModel.isEmpty()) {
			String warnMsg = "%1%\n\nThe template with such a setting may not work properly!\n"
					+ "Would you like to save it anyway?";
			return com.syrenix.ui.SwingUtils.queryAncestor(selectedList,
				Messages.format(warnMsg, "No attributes selected !"));
		}
		
		return true;
	}

	/**
     * Applies any necessary user changes to the object. Returns whether 
     * or not we are modified
     */
    public boolean applyChanges() {
        // Save attribute entries to settings
		int capacity = selectedModel.getSize();
		// The entries are copied in their displayed order.
		Vector attrs = new Vector(capacity);
		for (int index = 0; index < capacity; ++index)
			attrs.add(selectedModel.elementAt(index));
    	
		// The result is whatever setSortAttributes reports as a change.
		return step.setAttributeNames(attrs);
    }
    
	/** Saves during tab transition */
	protected void writeSettings(StateStore store) {
		int capacity = selectedModel.getSize();
		Vector attrs = new Vector(capacity);
		AttributeEntry entry;
		for (int index = 0; index < capacity; ++index) {
			entry = (AttributeEntry) selectedModel.elementAt(index);
			// Names rather than entries are stored, so readSettings can resolve them against an
			// attribute map that may have changed.
			attrs.add(entry.getAttributeName());
		}
		
		// Key 200 keeps this value apart from the other keys in the store.
		store.put(ATTRIBUTES_KEY, attrs);
	}

	/** Loads during tab transition */
	protected void readSettings(StateStore store) {
		// Retrieve data
		Vector attrs = (Vector) store.get(ATTRIBUTES_KEY);
		
		// Empty current settings
		selectedModel.clear();
		
		// Transfer attributes as per new given order
		String name;
        AttributeEntry entry;
		// Expects the list written by writeSettings under ATTRIBUTES_KEY.
		for (int index = 0; index < attrs.size(); ++index) {
			name = (String) attrs.get(index);
            entry = attributeSet.findVisible(name);
            // Names that are no longer visible are skipped, and the remaining entries keep their
            // saved order.
            if (entry != null)
                selectedModel.addElement(entry);
		}
		
		// Fill other list with remaining entries
		refreshAvailable();
	}
	
	protected void reset() {
		// Reset settings
		selectedModel.clear();
		refreshAvailable();
	}

	protected boolean isNonDefault() {
		// Any selected attribute counts as non-default.
		return !selectedModel.isEmpty();
	}
}
