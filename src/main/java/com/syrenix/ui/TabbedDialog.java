package com.syrenix.ui;

import com.syrenix.editor.MainWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Tabbed dialog hosting a <code>TabbedContainer</code>. Supports page
 * addition, removal, and lookup, with bounds persistence and modal display.
 */
public class TabbedDialog extends BaseDialog {

	private TabbedContainer tabs;
	private String subtitle = null;
	/**
	 * These are zero until restoreBounds is called. They are handed to BaseDialog.restoreBounds on
	 * every display.
	 */
	private int boundsX = 0, boundsY = 0,
						 boundsWidth = 0, boundsHeight = 0;


	////////////////////////////////////////////////////////////////////////////
	//
	// Construction
	//
	////////////////////////////////////////////////////////////////////////////


	/**
	 * Creates a TabbedDialog.
	 *
	 * 	parent	parent window.
	 */
	public TabbedDialog(MainWindow parent) {
		super(parent, true, false);
		buildLayout();
	}


	/**
	 * Creates a TabbedDialog with the specified title.
	 *
	 * 	parent	parent window.
	 * 	title	dialog title.
	 */
	public TabbedDialog(MainWindow parent,
			String title) {
		super(parent, true, false);
		buildLayout();
		setTitle(title);
	}


	/**
	 * Creates a TabbedDialog owned by a parent dialog.
	 *
	 * 	parent	parent dialog.
	 */
	public TabbedDialog(BaseDialog parent) {
		super(parent, true, false);
		buildLayout();
	}


	/**
	 * Builds the fixed layout: tabs container in CENTER,
	 * button strip in SOUTH.
	 */
	private void buildLayout() {
		getContentPane().setLayout(new BorderLayout());
		tabs = new TabbedContainer(this);
		getContentPane().add(tabs, BorderLayout.CENTER);
		JPanel buttonPanel = createButtonPanel(OK_CANCEL_APPLY_HELP);
		// This adds 5 px above the buttons and 2 px below, with none at the sides.
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5,0,2,0));
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}


	////////////////////////////////////////////////////////////////////////////
	//
	// Accessors
	//
	////////////////////////////////////////////////////////////////////////////


	public TabbedContainer getTabs() {
		return tabs;
	}


	public void setSubtitle(java.lang.String s) {
		subtitle = s;
	}


	public java.lang.String getSubtitle() {
		return subtitle;
	}


	////////////////////////////////////////////////////////////////////////////
	//
	// Modal display
	//
	////////////////////////////////////////////////////////////////////////////



	/**
	 * Sizes the dialog to at least 300 x 200 for the tabs, applies the
	 * saved bounds, passes <code>restoreSelection</code> to the tabs and
	 * displays the dialog in modal mode.
	 */
	public boolean displayDialog(boolean restoreSelection) {

		Dimension size = tabs.getPreferredSize();
		// The tabs get at least 300 x 200 before packing, so pack sizes the dialog around that.
		// For example, 250 x 400 becomes 300 x 400.
		if (size != null) {
			int width = (size.width > 300) ? size.width : 300;
			int height = (size.height > 200) ? size.height : 200;
			tabs.setPreferredSize(new Dimension(width, height));
		}

		// Minimum sizes are fixed to preferred sizes before packing, so the layout cannot squeeze
		// fields and panels.
		SwingUtils.applyMinimumSizes(getContentPane());
		pack();
		// After pack, the packed size of the tabs becomes their minimum, so the dialog cannot be
		// shrunk below its first layout.
		size = tabs.getSize();
		tabs.setMinimumSize(size);

		// The saved bounds are applied after pack, so they override the packed size.
		super.restoreBounds(boundsX, boundsY, boundsWidth, boundsHeight);
		centerOnScreen();
		tabs.restoreSelection(restoreSelection);
		// The OK state is taken from the tabs before the dialog appears.
		updateOkButton();
		show();
		// For a modal dialog, show() returns only after the dialog is hidden. The selection saved
		// here is therefore the tab the user left on.
		tabs.saveSelection();
		return applied;
	}


	/**
	 * Displays the dialog in modal mode.
	 */
	public boolean showModal() {
		return displayDialog(true);
	}


	/**
	 * Sets the bounds applied on the next display.
	 */
	public void restoreBounds(int x, int y,
			int width, int height) {
		// This only stores the bounds; they take effect at the next displayDialog.
		boundsX = x;
		boundsY = y;
		boundsWidth = width;
		boundsHeight = height;
	}



	////////////////////////////////////////////////////////////////////////////
	//
	// Page management
	//
	////////////////////////////////////////////////////////////////////////////



	/**
	 * Adds a page as the last tab.
	 */
	public void addPage(SettingsPanel tab) {
		tabs.appendTab(tab);
	}


	public void addPageWithFlag(SettingsPanel tab,
			boolean  selected) {
		tabs.appendTabSelected(tab, selected);
	}


	/**
	 * Inserts a page at the given index.
	 */
	public void insertPage(SettingsPanel tab,
			int i) {
		tabs.insertTabAt(tab, i);
	}


	public void replacePage(SettingsPanel first,
			SettingsPanel second) {
		tabs.insertTabAfter(first, second);
	}


	/**
	 * Removes a page from the dialog.
	 */
	public void removePage(SettingsPanel tab) {
		tabs.removeTab(tab);
	}


	public void closePage(SettingsPanel t) {
		tabs.selectTab(t);
	}


	/**
	 * Returns the page found for the given name.
	 */
	public SettingsPanel findPage(java.lang.String name) {
		return tabs.findTab(name);
	}


	public void removePageByTitle(java.lang.String name) {
		tabs.selectTabByName(name);
	}


	public void setPageNames(String[] names) {
		tabs.selectTabPath(names, 0);
	}


	/**
	 * Returns the index of a page.
	 */
	public int indexOfPage(SettingsPanel tab) {
		return tabs.indexOfTab(tab);
	}


	////////////////////////////////////////////////////////////////////////////
	//
	// Validation and commit
	//
	////////////////////////////////////////////////////////////////////////////


	/**
	 * Returns <code>true</code> if all tabs are valid.
	 */
	public boolean canConfirm() {
		return tabs.allTabsValid();
	}


	/**
	 * Returns <code>true</code> if any tab has been modified.
	 */
	public boolean canApply() {
		return tabs.anyTabModified();
	}


	/**
	 * Commits all tabs.
	 */
	public void onApplied() {
		tabs.commitAll();
	}


	/**
	 * Enables the OK button only if every settings tab can be left.
	 */
	public void updateOkButton() {
		// OK stays enabled when there are no tabs. Components that are not a SettingsPanel are
		// ignored, and the first tab that cannot be left disables OK.
		boolean t = true;
		int count = tabs.getTabCount();
		for (int i = 0; i < count; i++) {
			Component tab = tabs.getComponentAt(i);
			if (tab instanceof SettingsPanel) {
				if (!((SettingsPanel)tab).canLeave()) {
					t = false;
					break;
				}
			}
		}
		okButton.setEnabled(t);
	}


	/**
	 * Propagates a property change to all tabs.
	 */
	public void setPageProperty(java.lang.String  key,
			Object  value, Object extra) {
		tabs.broadcast(key, value, extra);
	}


	/**
	 * Propagates a value change to all tabs.
	 */
	public void setPageValue(java.lang.String  key,
			Object value) {
		// The third broadcast argument is null for a plain value change.
		tabs.broadcast(key, value, null);
	}


}
