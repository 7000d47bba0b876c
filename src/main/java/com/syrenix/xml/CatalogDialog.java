/*
 * Edits the ordered list of XML catalog locations held in config.catalogs through a modal dialog.
 * The constructor copies that list into a DefaultListModel. It parses each string with
 * FileUtils.parseLocation, puts the engine's default catalog item in place of the default-catalog
 * URN and drops duplicates. Buttons, popup items, double-clicks and the checkbox all reach
 * actionPerformed, whose handlers change the model and then find the default item's row again.
 * Only OK writes back: it clears config.catalogs and refills it from the model, so Cancel or the
 * close box leaves the configuration untouched.
 */
package com.syrenix.xml;

import com.syrenix.util.BlankIcon;
import com.syrenix.util.ButtonFactory;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.DocumentEngine;
import com.syrenix.util.FileChooserDialog;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.ToggleLabelUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A dialog to manage XML catalog locations list.
 */
class CatalogDialog implements ActionListener, ListSelectionListener
{
	//------------------------------------------------------------------------------------

	// Parent engine
	
	private DocumentEngine engine;
	
	// Dialog stuff
	
	private JDialog dialog;
	/**
	 * Its catalogs Vector is read once while the list is built and is rewritten in place only when
	 * OK is pressed.
	 */
	private XmlConfig config;
	/**
	 * Starting point of the file chooser; replaced by the location of each approved choice so the
	 * next Add or Edit opens there.
	 */
	private String catalogLocation;
	/**
	 * The engine's default catalog as a parsed location; it stands for the default-catalog URN in
	 * the list and may be null, which disables the checkbox.
	 */
	private Object defaultCatalogItem;
	/**
	 * Row of defaultCatalogItem in the model, or -1 when it is absent. The renderer ticks this row
	 * and OK writes the URN at this index, so it must be recomputed after every model change.
	 */
	private int defaultCatalogIndex = -1;
	
	// Main widgets

	private JList catalogList;
	private DefaultListModel catalogListModel;
	private JButton addButton;
	private JButton editButton;
	private JButton deleteButton;
	private JButton moveUpButton;
	private JButton moveDownButton;
	private JCheckBox includeDefaultCheckBox;
	
	// Labels of the buttons (used for command Ids)
	
	private final static String ADD_LABEL = "Add...";
	private final static String EDIT_LABEL = "Edit...";
	private final static String DELETE_LABEL = "Delete";
	private final static String MOVE_UP_LABEL = "Move Up";
	private final static String MOVE_DOWN_LABEL = "Move Down";
	
	// Buttons
	
	private JButton okButton;
	private JButton cancelButton;
	
	// ------------------------------------------------------------------------------------

	// Constructor
	
	CatalogDialog(Window parent, XmlConfig config, String catalogLocation, DocumentEngine engine)
	{
		// parent must be a Frame or a Dialog: any other Window fails the cast when the modal
		// JDialog is built.
		this.engine = engine;
		
		// Creating dialog
		
		dialog = parent instanceof Frame ? new JDialog((Frame)parent, true)
				   		   : new JDialog((Dialog)parent, true);
		dialog.setTitle("OASIS XML Catalog File(s)");
		this.config = config;
		this.catalogLocation = catalogLocation;
		// Set before the content is built, since createCatalogList substitutes this item for URN
		// entries and the checkbox's enabled state depends on it.
		defaultCatalogItem = FileUtils.parseLocation(engine.getDefaultCatalogFile());

		Container contentPane = dialog.getContentPane();
		contentPane.setLayout(new BorderLayout());

		// Dialog content
		
		contentPane.add(createContentPanel(), BorderLayout.CENTER);
		
		// Create buttons for the dialog.

		contentPane.add(createDialogButtons(), BorderLayout.SOUTH);
		
		// Default close button behaviour
		
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// Look 'n' feel
		
		SwingUtils.installDefaultKeys(dialog.getContentPane());
		SwingUtils.prepareRootPane((RootPaneContainer)dialog);
		 
		// Finishing
		
		dialog.pack();
		
		// The packed width is clamped to 480..700 pixels and the packed height is kept; e.g. a
		// packed width of 350 becomes 480 and 900 becomes 700.
		dialog.setSize(Math.min(Math.max(dialog.getWidth(), 480), 700),
		        	   dialog.getHeight());
		
		SwingUtils.prepareWindow((Window)dialog);
	}

	// ====================================================================================

	// Displays dialog
	
	void show()
	{
		// The dialog is modal, so this call returns only after OK, Cancel or the close box
		// disposes it.
		dialog.show();
	}
	
	// ====================================================================================
	
	
	// --------------------------------------------------------------------------------------

	// Creates dialog content
	
	private JPanel createContentPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createCompoundBorder(
			SwingUtils.createPanelBorder(),
			BorderFactory.createEmptyBorder(4, 4, 5, 4)));
			
		// List
		
		JScrollPane sp = new JScrollPane(createCatalogList());
		panel.add(sp, BorderLayout.CENTER);
		
		// Buttons
		
		JPanel bp = new JPanel(new BorderLayout(2, 0));
		bp.setBorder(BorderFactory.createEmptyBorder(5, 1, 1, 1));
		bp.add(createButtonPanel(), BorderLayout.CENTER);
		
		// Default checkbox
		
		includeDefaultCheckBox = new JCheckBox("Include default XML catalog");
		includeDefaultCheckBox.setMargin(new Insets(0, 0, 0, 0));
		includeDefaultCheckBox.addActionListener(this);
		// Disabled when there is no default catalog, so toggling can never insert a null row.
		includeDefaultCheckBox.setEnabled(defaultCatalogItem != null);
		// Ticked only when the loaded list contained the default-catalog URN, as recorded by
		// createCatalogList, which ran above.
		includeDefaultCheckBox.setSelected(defaultCatalogIndex >= 0);
		
		bp.add(includeDefaultCheckBox, BorderLayout.WEST);
		// Below, selecting row 0 fires valueChanged, which sets the button states; an empty list
		// fires no selection event, so the states are set directly.
		panel.add(bp, BorderLayout.SOUTH);
		
		// Activates buttons
		
		if(catalogListModel.isEmpty())
			updateButtonStates();
		else
			catalogList.setSelectedIndex(0);

		return panel;
	}
	
	// ---------------------------------------------------------------------------------------------------
	
	// Creates and initializes main list
	
	private JList createCatalogList()
	{
		// Model

		catalogListModel = new DefaultListModel();

		// Each entry is a location string; the URN entry becomes defaultCatalogItem and every
		// other entry is parsed. E.g. ["a.xml", URN, "b.xml"] gives three rows with
		// defaultCatalogIndex 1.
		Vector catalogs = config.catalogs;

		for(int i = 0; i < catalogs.size(); ++i)
		{
			String locationString = (String)catalogs.get(i);

			Object item;

			if(locationString.equalsIgnoreCase(XmlConstants.DEFAULT_CATALOG_URN))
			{
				item = defaultCatalogItem;
				int found = catalogListModel.indexOf(item);
				// If an equal item is already listed, its row becomes the default row; otherwise
				// the row about to be appended does, whose index equals the current size.
				defaultCatalogIndex = found >= 0 ? found : catalogListModel.size();
			}
			else
				item = FileUtils.parseLocation(locationString);
			
			// Duplicates are detected with equals on the parsed items; the first occurrence keeps
			// its position and later ones are skipped.
			if(catalogListModel.contains(item))
				continue;
				
			catalogListModel.addElement(item);
		}
		
		// GUI
		
		catalogList = new JList(catalogListModel);
		SwingUtils.configureList(catalogList);

		catalogList.setCellRenderer(
			new DefaultListCellRenderer()
			{
				// Every row gets the same blank icon, and the ToggleLabelUI is told for each row
				// whether it is the row at defaultCatalogIndex.
				private Icon blankIcon = new BlankIcon();
				private ToggleLabelUI labelUi = new ToggleLabelUI();
				
				{ setUI(labelUi); }
				
				public Component getListCellRendererComponent(JList list,
								  							  Object value,
								  							  int index,
								  							  boolean isSelected,
								  							  boolean cellHasFocus)
				{
					// A null cell is the placeholder that addCatalog appends while its chooser is
					// open; it shows as "???".
					if(value == null)
						value = "???";
					
					super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

					setIcon(blankIcon);
					setIconTextGap(1);

					labelUi.setChecked(index == defaultCatalogIndex);
					
					return this;
				}
			} );

		catalogList.addListSelectionListener(this);
		
		catalogList.addMouseListener(new MouseAdapter()
			{
				public void mousePressed(MouseEvent e)
				{
					// A right-click selects the row under the pointer only if that row is not
					// already selected, so an existing multiple selection survives and the popup
					// acts on all of it.
					if(SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())
					{
						// Select item under the pointer
		
						int i = catalogList.locationToIndex(e.getPoint());
						
						if(i >= 0 && !catalogList.isSelectedIndex(i))
							catalogList.setSelectedIndex(i);
					}

					// Bring up the popup menu
					
					maybeShowPopup(e);
				}
		
				// The popup trigger is checked on both press and release because platforms differ
				// on which of the two reports it.
				public void mouseReleased(MouseEvent e)
				{
					maybeShowPopup(e);
				}
				
				private void maybeShowPopup(MouseEvent e)
				{
					if(e.isPopupTrigger())
					{
						catalogList.requestFocus();
						// The menu is rebuilt on every trigger so its enabled items match the
						// current selection.
						JPopupMenu popup = createPopupMenu();
						SwingUtils.showPopup(popup, e.getComponent(), e.getX(), e.getY() );
					}
				}

				public void mouseClicked(MouseEvent e)
				{
					// Double-click edits the selected row; with no selection, editCatalog appends
					// the chosen file instead.
					if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1)
						editCatalog();
				}
			} );

		int n = catalogListModel.getSize();
		
		if(n < 4)
			n = 4;
		else if(n > 20)
			n = 20;
			
		// The visible height is clamped to 4..20 rows; e.g. 2 entries show 4 rows and 35 entries
		// show 20 with scrolling.
		catalogList.setVisibleRowCount(n);
		
		return catalogList;
	}

	// ---------------------------------------------------------------------------------------------------
	
	private void updateDefaultCatalogCheckBox()
	{
		// Finds the default item again by equals after any insert, removal or swap, and the
		// checkbox follows. The null check lets this run before createContentPanel has built the
		// checkbox.
		defaultCatalogIndex = catalogListModel.indexOf(defaultCatalogItem);
		
		if(includeDefaultCheckBox != null)
			includeDefaultCheckBox.setSelected(defaultCatalogIndex >= 0);
	}
	
	// -----------------------------------------------------------------------------------
	
	// Button panel
	
	private JPanel createButtonPanel()
	{
		// Creates and arranges different buttons

		addButton = new JButton(ADD_LABEL);
		addButton.setMnemonic('a');

		editButton = new JButton(EDIT_LABEL);
		editButton.setMnemonic('e');
		
		deleteButton = new JButton(DELETE_LABEL);
		deleteButton.setMnemonic('d');

		// These two show short captions that differ from MOVE_UP_LABEL and MOVE_DOWN_LABEL, so
		// actionPerformed recognises them by source rather than by command.
		moveUpButton = new JButton("Up");
		moveUpButton.setMnemonic('u');
		
		moveDownButton = new JButton("Down");
		moveDownButton.setMnemonic('o');

		JButton[] buttons = {
			addButton,
			editButton,
			deleteButton,
			moveUpButton,
			moveDownButton,
		};
		
		Font f = buttons[0].getFont();
		// One point smaller than the default button font, e.g. 12 becomes 11, and applied to all
		// five buttons together with narrow margins.
		f = f.deriveFont((float)(f.getSize()-1));
		
		Insets insets = new Insets(1, 7, 1, 7);

		Box box = Box.createHorizontalBox();
		
		for(int i = 0; i < buttons.length; ++i)
		{
			JButton button = buttons[i];
			button.setFont(f);
			button.setMargin(insets);
			button.addActionListener(this);
			
			if(i > 0)
				box.add(Box.createHorizontalStrut(5));
			
			box.add(button);
		}

		JPanel p = new JPanel(new ColumnLayout(1, 4));
		p.add(box);

		return p;
	}
	
	// ---------------------------------------------------------------------------------------------------
	
	// Activates buttons depending on selection
	
	private void updateButtonStates()
	{
		// Delete needs any selection; Edit and the moves need exactly one row, and each move is
		// disabled at its own end. E.g. with 3 rows and row 2 selected, Up is enabled and Down is
		// not.
		int n = catalogList.getSelectedIndices().length;

		deleteButton.setEnabled(n > 0);
		
		if(n == 1)
		{
			editButton.setEnabled(true);
			
			int index = catalogList.getSelectedIndex();
			
			moveUpButton.setEnabled(index > 0);
			moveDownButton.setEnabled(index < catalogListModel.size()-1);
		}
		else
		{
			editButton.setEnabled(false);
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
		}
	}
	
	// ===================================================================================
	// ===================================================================================
	
	// Creates popup menu
	
	private JPopupMenu createPopupMenu()
	{
		// Mirrors updateButtonStates for the current selection; Add is always enabled.
		int[] indices = catalogList.getSelectedIndices();

		boolean one = indices.length == 1;
		
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item;
		
		(item = new JMenuItem(ADD_LABEL)).setActionCommand(ADD_LABEL);
		item.addActionListener(this);
		menu.add(item);
		
		(item = new JMenuItem(EDIT_LABEL)).setActionCommand(EDIT_LABEL);
		item.addActionListener(this);
		item.setEnabled(one);
		menu.add(item);
		
		menu.addSeparator();
		
		ButtonFactory factory = engine.getGeneratorProperties();
		
		(item = new JMenuItem(MOVE_UP_LABEL, factory.createUpIcon())).setActionCommand(MOVE_UP_LABEL);
		item.addActionListener(this);
		// one is tested first, so indices[0] is never read when the selection is empty.
		item.setEnabled(one && indices[0] > 0);
		menu.add(item);
		
		(item = new JMenuItem(MOVE_DOWN_LABEL, factory.createDownIcon())).setActionCommand(MOVE_DOWN_LABEL);
		item.addActionListener(this);
		item.setEnabled(one && indices[0] < catalogListModel.size()-1);
		menu.add(item);

		menu.addSeparator();
		
		(item = new JMenuItem(DELETE_LABEL)).setActionCommand(DELETE_LABEL);
		item.addActionListener(this);
		item.setEnabled(indices.length > 0);
		menu.add(item);

		return menu;
	}
	
	// ===================================================================================
	
	// Command handlers

	// Choose catalog file
	
	private Object chooseCatalogFile(String title, Object selectedObject)
	{
		// Shows the chooser over the centred dialog and returns the chosen object, or null when
		// the user cancels. The chooser starts at catalogLocation and, when editing, preselects
		// the current entry.
		SwingUtils.centerWindow((Component)dialog);
		
		FileChooserDialog chooser = new FileChooserDialog(dialog, engine.getGeneratorProperties());
		chooser.setTitle(title);
		chooser.setPrompt("Choose XML Catalog File");
		chooser.setFilter(FileUtils.createFilter(
			"xml", 
			Messages.format("XML Files (*.%1%)", "xml")));

		chooser.setInitialFile(catalogLocation);
		
		if(selectedObject != null)
			chooser.setSelectedFile(selectedObject);
		
		chooser.show();
		
		Object catalogObject;
		
		if(chooser.isApproved())
		{
			catalogLocation = chooser.getChosenLocation();
			catalogObject = chooser.getChosenObject();
			// Choosing the default catalog yields the very item the list already uses, so
			// duplicate checks and defaultCatalogIndex recognise it.
			if(catalogObject.equals(XmlConstants.DEFAULT_CATALOG_URN))
				catalogObject = defaultCatalogItem;
		}
		else
			catalogObject = null; 
		
		return catalogObject;
	}
	
	
	// Add
	
	private void addCatalog()
	{
		// Saved so a cancelled add can restore the earlier selection, which may be -1.
		int previousIndex = catalogList.getSelectedIndex();

		int index = catalogListModel.size();
		// A null placeholder row is selected and shown while the chooser is open, marking where
		// the new entry will go.
		catalogListModel.addElement(null);
		
		updateDefaultCatalogCheckBox();
		catalogList.setSelectedIndex(index);
		catalogList.ensureIndexIsVisible(index);
		catalogList.requestFocus();

		Object catalogObject = chooseCatalogFile("Add XML Catalog", null);
		
		if(catalogObject != null)
		{
			int existingIndex = catalogListModel.indexOf(catalogObject);
			
			// An already listed catalog is not added twice; its existing row is selected instead.
			// existingIndex lies before the placeholder, so removing the placeholder does not shift it.
			if(existingIndex >= 0)
			{
				// Chosen catalog already exists !
				
				catalogListModel.remove(index);
				index = existingIndex;
			}
			else
			{
				// Replacing null placeholder
				
				catalogListModel.set(index, catalogObject);
			}
		}
		else
		{
			// Nothing added
			
			catalogListModel.remove(index);
			index = previousIndex;
		}

		// Recomputed for every outcome, since the chosen file may be the default item, which then
		// becomes the default row.
		updateDefaultCatalogCheckBox();
		catalogList.setSelectedIndex(index);
		catalogList.ensureIndexIsVisible(index);
		catalogList.requestFocus();
	}
	
	// Edit
	
	private void editCatalog()
	{
		// An edit removes the old row and appends the chosen object at the end unless it is
		// already listed, so an edited entry moves to the last row. Editing a in [a, b, c] to d
		// gives [b, c, d], and choosing b instead gives [b, c] with b selected. Cancelling leaves
		// the list as it was.
		int index = catalogList.getSelectedIndex();
		
		Object selectedCatalog = index >= 0 ? catalogListModel.get(index) : null;		
		
		Object catalogObject = chooseCatalogFile("Edit XML Catalog Location", selectedCatalog);
		
		if(catalogObject != null)
		{
			if(index >= 0)
				catalogListModel.remove(index);
			
			if(!catalogListModel.contains(catalogObject))
				catalogListModel.addElement(catalogObject);

			updateDefaultCatalogCheckBox();

			index = catalogListModel.indexOf(catalogObject); 
			catalogList.setSelectedIndex(index);
			catalogList.ensureIndexIsVisible(index);
			catalogList.requestFocus();
		}
	}
	
	// Delete
	
	private void deleteCatalogs()
	{
		int[] indices = catalogList.getSelectedIndices();

		StringBuffer buffer = new StringBuffer();

		// The prompt names at most 20 locations and then ". . ."; e.g. 25 selected rows list 20
		// names.
		Messages.appendFormat(buffer, "%1% file location(s) will be deleted from the list:\n", String.valueOf(indices.length));

		for(int i = 0; i < indices.length; ++i)
		{
			buffer.append('\n');
			
			if(i >= 20)
			{
				buffer.append(". . .");
				break;
			}
			
			Object catalogObject = catalogListModel.get(indices[i]);
			buffer.append('"').append(catalogObject.toString()).append('"');
		}

		buffer.append("\n\nWould you like to continue?");
		
		int c = JOptionPane.showConfirmDialog(dialog, buffer.toString(),
			"Deleting XML Catalog File(s)",
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE);

		// Anything but Yes, including closing the prompt, cancels. The removal loop then runs from
		// the highest index down: the indices are ascending, so earlier ones stay valid as later
		// rows are removed.
		if(c != JOptionPane.YES_OPTION)
			return;

		// Removing items from the end to the beginning
		
		for(int i = indices.length; --i >= 0; )
			catalogListModel.remove(indices[i]);
		
		updateDefaultCatalogCheckBox();

		// Selection moves to the row that took the first deleted row's place, or to the last row
		// if that index is past the end. E.g. deleting rows 3 and 4 of 5 selects row 2. An emptied
		// list gets no selection.
		int index = indices[0];

		if(index >= catalogListModel.size())
			index = catalogListModel.size() - 1;

		if(index >= 0)
		{
			catalogList.setSelectedIndex(index);
			catalogList.ensureIndexIsVisible(index);
			catalogList.requestFocus();
		}
	}
	
	// Swap
	
	private void swapCatalogs(int index1, int index2)
	{
		// DefaultListModel.set returns the element it replaced, so this one line swaps the two
		// rows. Callers pass a neighbour of the selected row, and the selection follows the moved
		// entry to index2.
		catalogListModel.set(index2, catalogListModel.set(index1, catalogListModel.get(index2)));
		updateDefaultCatalogCheckBox();
		catalogList.setSelectedIndex(index2);
		catalogList.ensureIndexIsVisible(index2);
		catalogList.requestFocus();
	}
	
	// =====================================================================================
	// =====================================================================================
	
	// Creates OK/Cancel buttons
	
	private JPanel createDialogButtons()
	{
		// Panel

		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.setBorder(BorderFactory.createEmptyBorder(3, 2, 3, 2));
		
		okButton = new JButton("OK");
		okButton.addActionListener(this);
		p.add(okButton);
		
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this); 
		p.add(cancelButton);

		SwingUtils.alignButtons(okButton, cancelButton);
		
		// Enter in the dialog triggers OK.
		dialog.getRootPane().setDefaultButton(okButton);
		
		return p;
	}

	// ==========================================================================================

	// Handles button commands

	public void actionPerformed(ActionEvent e)
	{
		Object o = e.getSource();
		String command = e.getActionCommand();
		
		// Commands are compared by reference, which matches the popup items because they carry
		// these same constant strings; buttons are matched by source. E.g. Move Up on row 2 calls
		// swapCatalogs(2, 1).
		if(o == addButton || command == ADD_LABEL)
		{
			addCatalog();
			return;
		}
		
		if(o == editButton || command == EDIT_LABEL)
		{
			editCatalog();
			return;
		}
		
		if(o == deleteButton || command == DELETE_LABEL)
		{
			deleteCatalogs();
			return;
		}
		
		if(o == moveUpButton || command == MOVE_UP_LABEL)
		{
			int index = catalogList.getSelectedIndex();
			swapCatalogs(index, index-1);
			return;
		}
		
		if(o == moveDownButton || command == MOVE_DOWN_LABEL)
		{
			int index = catalogList.getSelectedIndex();
			swapCatalogs(index, index+1);
			return;
		}
		
		if(o == okButton)
		{
			// Updating config catalog locations list
			
			Vector catalogs = config.catalogs;
			catalogs.clear();

			for(int i = 0; i < catalogListModel.size(); ++i)
				catalogs.add(i == defaultCatalogIndex ? XmlConstants.DEFAULT_CATALOG_URN
													  : catalogListModel.get(i).toString());

			dialog.dispose();
			return;
		}

		if(o == cancelButton)
		{
			dialog.dispose();
			return;
		}
		
		if(o == includeDefaultCheckBox)
		{
			int index;
			
			// Checking inserts the default item at row 0 if it is absent; unchecking removes its
			// row wherever it is. index is the row to select afterwards, or -1 when the list
			// already matches the new state.
			if(includeDefaultCheckBox.isSelected())
			{
				if(defaultCatalogIndex < 0)
				{
					catalogListModel.add(0, defaultCatalogItem);
					defaultCatalogIndex = 0;
					index = defaultCatalogIndex;
				}
				else
					index = -1;
			}
			else
			{
				if(defaultCatalogIndex >= 0)
				{
					index = defaultCatalogIndex;
					catalogListModel.remove(defaultCatalogIndex);
					defaultCatalogIndex = -1;
				}
				else
					index = -1;
			}

			if(index >= 0)
			{
				// After a removal the row may be past the end, so it is clamped: removing the
				// default at row 3 of 4 selects row 2.
				if(index >= catalogListModel.size())
					index = catalogListModel.size()-1;
				
				catalogList.setSelectedIndex(index);
				catalogList.ensureIndexIsVisible(index);
				catalogList.requestFocus();
			}
				
			return;
		}
	}

	// --------------------------------------------------------------------------------------
	
	// Updates buttons depending on selection
	
	public void valueChanged(ListSelectionEvent e)
	{
		// Every selection change, including those made by the handlers above, refreshes the
		// buttons.
		updateButtonStates();
	}
}
