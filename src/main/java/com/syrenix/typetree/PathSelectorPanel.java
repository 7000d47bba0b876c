package com.syrenix.typetree;

import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.data.ElementType;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.BaseDialog;
import com.syrenix.path.LocationPath;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel for selecting location paths of type. The panel consists of
 * a JList of the selected paths and a button for calling the 
 * PathSelectionDialog and editing them. 
 */
public class PathSelectorPanel extends JPanel implements ActionListener {

	private ElementType type;
	private LocationPath[] paths;
	private JList list;
	private JButton editButton;
	private ChangeListener changeListener = null;
	 
	/**
	 * Construct an instance of the class
	 * @param mainWindow
	 * @param type
	 * @param paths
	 */
	public PathSelectorPanel(
		MainWindow mainWindow, ElementType type, LocationPath[] paths
	) {
		this.type = type;
		// paths is stored as given and may be null. refreshList shows EMPTY_PATHS instead.
		this.paths = paths;
		this.list = new JList();
		list.setFont(mainWindow.toolIcons.detailFont);
		list.setVisibleRowCount(4);
		refreshList();
		this.editButton = mainWindow.getButtonFactory().createBrowseButton();
		editButton.setToolTipText("Select Location Path(s)");
		editButton.addActionListener(this);
				
		setBorder(SwingUtils.createTitledBorder("Selected Paths", 0, 2, 3, 2));
		setLayout(new BorderLayout(4, 4));
		add(new JScrollPane(list), BorderLayout.CENTER);
		add(SwingUtils.wrapInPanel(editButton, BorderLayout.NORTH), BorderLayout.EAST);			
	}
	
	/**
	 * Set an expected number of rows for JList where selected paths appear 
	 * @param rows
	 * @see javax.swing.JList#setVisibleRowCount(int)
	 */
	public void setVisibleRows(int rows) {
		list.setVisibleRowCount(rows);
	}
	
	/**
	 * Only the width is capped, at 500. There is no minimum.
	 */
	public Dimension getPreferredSize() {
		Dimension pref = super.getPreferredSize();		
		if (pref.width > 500) pref.width = 500;
		return pref;
	}	
	
	private void refreshList() {
		list.setListData(paths != null ? paths : LocationPath.EMPTY);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == editButton) {
			// This expects the enclosing dialog to be a BaseDialog.
			PathSelectionDialog dialog = new PathSelectionDialog(
				(BaseDialog)SwingUtils.findWindow(this), type, paths
			);
			dialog.show();
			// The paths change and the listener is notified only on OK. Otherwise the paths stay
			// as they were.
			if (dialog.isOkPressed()) {
				paths = dialog.paths;
				refreshList();
				if (changeListener != null) {
					changeListener.stateChanged(new ChangeEvent(this));
				}
			}
		    return;
		}
		
	}
	
	/**
	 * Both null and an empty array are returned as null.
	 */
	public LocationPath[] getPaths() {
		return (paths != null && paths.length > 0) ? paths : null;
	}
	
	/**
	 * This does not notify the change listener.
	 */
	public void setPaths(LocationPath[] paths) {
		this.paths = paths;
		refreshList();
	}
	
	/** 
	 * Compute the query index for the type and the selected paths 
	 * @return index of the query class, 0 if it cannot be resolved
	 * @see LocationPath#resolveIndex
	 */
	public int getQueryIndex() {
		// A resolution failure is reported as 0, not thrown.
		return LocationPath.getValueType(type, paths);
	}
	
	/**
	 * Get the Class object of the query-class 
	 * @return The Class object of the query-class corresponding to the path,
	 * "null" if it cannot be resolved
	 */
	public Class getQueryClass() {
		// A resolution failure is reported as null, not thrown.
		return LocationPath.getValueClass(type, paths);
	}
	
	/**
	 * Only one listener is kept. Setting a new one replaces the old one.
	 */
	public void setChangeListener(ChangeListener listener) {
		changeListener = listener;
	}	
	
	public void requestFocus() {
		editButton.requestFocus();
	}

	/**
	 * The list and the current paths are left unchanged. getQueryIndex and getQueryClass use the
	 * new type with those paths.
	 */
	public void setType(ElementType type) {
		this.type = type; 
	}

	
}
