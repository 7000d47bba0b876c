package com.syrenix.c.inspector;

import com.syrenix.util.ButtonFactory;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.SwingUtils;
import com.syrenix.model.Attribute;
import com.syrenix.model.ValueScope;
import com.syrenix.model.TypedValueScope;
import com.syrenix.model.Option;
import com.syrenix.model.PropertyProvider;
import com.syrenix.model.Registry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * PropertyInspector is a specialized JTable that visualizes settings/
 * properties/attributes in the form of name/value pairs.
 */
public class PropertyInspector extends JTable implements MouseListener,
		 ListSelectionListener, TypedValueScope
{

	/** property collection wrapped as a table model */
	RowTableModel model;

	/** editor component borders */
	Border border;

	private Color textColor;
	/** selected cell text color */
	private Color selectionColor;
	/** highlighted cell text color */
	private Color highlightColor;
	/** name column background color */
	private Color labelColor;
	/** true if text values wrap */
	private boolean wrapText = false;
	/** true if the row heights follow the values */
	private boolean autoResize = false;
	/** false if the inspector changes can be made */
	boolean readOnly = false;
	/** true if cells can be selected */
	private boolean selectable = true;
	/** true while a context popup menu is visible */
	boolean popupVisible = false;
	/** compact display mode flag */
	private boolean compact = false;
	/** preferred width if set by application */
	private int preferredWidth = 0;
	/** preferred visible row count if set by application */
	private int visibleRowCount = 0;

	/** if defined, display names are looked up here first by key */
	private Properties properties = null;

	/************************************************************************
	 * Component rendering and editing
	 ***********************************************************************/

	/** name column renderer */
	private RowRenderer nameRenderer;
	/** value column renderer */
	private CellRendererAdapter valueRenderer;
	/** true after a press on the expand icon until the mouse is released */
	private boolean dragging = false;
	/** last value of the selected row index */
	private int lastSelectedRow = Integer.MAX_VALUE;

	/************************************************************************
	 * Localization
	 ***********************************************************************/

	private ButtonFactory localizer = null;
	private String[] bundlePrefixes;
	/** listeners to the row events */
	private Vector listeners = new Vector();

	/************************************************************************
	 * Cache of separate inspector components corresponding to different
	 * property types
	 ***********************************************************************/

	/** editor cache that contains one instance per editor class */
	private HashMap editorCache = new HashMap();
	/** renderer cache that contains one instance per renderer class */
	private HashMap rendererCache = new HashMap();
	/** date/time formatter used for the timestamp fields */
	private DateFormat dateFormat = null;

	/** title used for message dialogs */
	private String title = "Property Inspector";

	/************************************************************************
	 * Construction
	 ***********************************************************************/

	/**
	 * Empty constructor (use when the model has not been available yet)
	 */
	public PropertyInspector ()
	{
	}

	/**
	 * Standard constructor
	 */
	public PropertyInspector (Registry propertyMap,
		PropertyProvider propertyBinder)
	{
		// The flag is set before initialize so that it is already in place while the table is
		// built.
		compact = true; // default for the simple constructor
		initialize(propertyMap, propertyBinder, null, null);
	}

	public void loadData (Registry collection)
	{
		initialize(collection, null, null, null);
	}

	/**
	 * Common initialization for both constructors
	 */
	protected void initialize (Registry collection,
		PropertyProvider propertyBinder)
	{
		initialize(collection, propertyBinder, null, null);
	}

	/**
	 * Initialization method supporting property extensions
	 */
	protected void initialize (Registry collection,
		PropertyProvider propertyBinder, int[] attrIds, int[] attrFlags)
	{
		border = BorderFactory.createLineBorder(SwingUtils.getBorderColor());
		// The prefixes are read once, before the column titles below are localized with them. A
		// later change in getBundlePrefixes() is not picked up.
		bundlePrefixes = getBundlePrefixes();

		// create the table model wrapper for the property collection
		model = new RowTableModel(this, collection, propertyBinder, attrIds,
			attrFlags);
		// create the property table itself
		setModel(model);
		textColor = SwingUtils.getDefaultTextColor();
		setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		setShowGrid(true);
		setCellSelectionEnabled(true);
		setRowHeight(23);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JTableHeader headerView = getTableHeader();
		headerView.setResizingAllowed(true);
		headerView.setReorderingAllowed(false);
		TableColumnModel columnModel = getColumnModel();

		// first column: property name

		nameRenderer = new RowRenderer(this);
		TableColumn nameColumn = columnModel.getColumn(0);
		nameColumn.setPreferredWidth(200);
		nameColumn.setCellRenderer(nameRenderer);
		setNameColumnTitle(localizeOrDefault("inspector.nameColumn.title",
			"Property"));

		// second column: property value

		valueRenderer = new CellRendererAdapter(this);
		TableColumn valueColumn = columnModel.getColumn(1);
		valueColumn.setPreferredWidth(400);
		valueColumn.setCellRenderer(valueRenderer);
		valueColumn.setCellEditor(new ValueColumnCell(this));
		setValueColumnTitle(localizeOrDefault("inspector.valueColumn.title",
			"Value"));

		// third column: default value
		if (model.isExtended())
		{
			TableColumn defaultColumn =
				columnModel.getColumn(2);
			defaultColumn.setPreferredWidth(60);
			defaultColumn.setCellRenderer(new DefaultColumnCell(this, true));
			defaultColumn.setCellEditor(new DefaultColumnCell(this, false));
			setDefaultColumnTitle(localizeOrDefault("inspector.defaultColumn.title",
				"Default"));
		}

		// mouse listener to support property expansion/collapsing and popups (once, though
		// loadData may run this again)
		removeMouseListener(this);
		addMouseListener(this);
		// apply the common table style
		SwingUtils.configureTable(this);

		// if only a few properties are visible, compact the display area
		int rowCount = model.getRowCount() + 3;
		// There are three spare rows, capped at 15. For example, 5 properties give 8 visible rows
		// and 20 properties give 15. The viewport height is then getRowHeight() times that count.
		if (rowCount > 15) rowCount = 15;
		setVisibleRowCount(rowCount);

		// register for picking up the row tooltips
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	public void setNameColumnTitle (String title)
	{
		model.setColumnName(0, title);
	}

	public void setValueColumnTitle (String title)
	{
		model.setColumnName(1, title);
	}

	public void setDefaultColumnTitle (String title)
	{
		model.setColumnName(2, title);
	}

	public boolean hasDefaultColumn ()
	{
		return model.isExtended();
	}

	public LengthUnit getCustomizer ()
	{
		return null;
	}

	public void setHeaderVisible (boolean flag)
	{
		// An empty Dimension collapses the header to zero height. null returns to the size
		// computed by the header UI.
		getTableHeader().setPreferredSize(flag ? null : new Dimension());
		revalidate();
	}

	public void setCompact (boolean state)
	{
		compact = state;
	}

	public boolean isCompact ()
	{
		return compact;
	}

	/**
	 * Sets preferred width for the inspector instance (width is useful when
	 * the default value is too small)
	 */
	public void setPreferredWidth (int width)
	{
		preferredWidth = width;
	}

	/**
	 * Overridden to return the application determined preferred width
	 */
	public Dimension getPreferredSize ()
	{
		Dimension size = super.getPreferredSize();
		// Only the width is replaced. The height still comes from JTable.
		if (preferredWidth>0) size.width = preferredWidth;
		return size;
	}

	/**
	 * Overridden to return the application determined preferred width and
	 * height (if any)
	 */
	public Dimension getPreferredScrollableViewportSize ()
	{
		Dimension size = super.getPreferredScrollableViewportSize();
		if (preferredWidth>0) size.width = preferredWidth;
		// A count of 0 keeps the height computed by JTable. Only a positive count replaces it.
		if (visibleRowCount>0) size.height = getRowHeight()*visibleRowCount;
		return size;
	}

	/**
	 * Sets the preferred column widths (the third width is used only if the
	 * default column exists)
	 */
	public void setColumnWidths (int[] widths)
	{
		TableColumnModel columnModel = getColumnModel();
		columnModel.getColumn(0).setPreferredWidth(widths[0]);
		columnModel.getColumn(1).setPreferredWidth(widths[1]);
		// widths must hold at least two entries. The third is applied only when the default column
		// exists and a value is supplied.
		if (model.isExtended() && widths.length>2)
			columnModel.getColumn(2).setPreferredWidth(widths[2]);
	}

	/**
	 * Fixes the name column width
	 */
	public void setNameColumnWidth (int width)
	{
		// Setting the minimum and maximum to the same value keeps the column at that width, so
		// neither the user nor auto-resize can change it.
		TableColumn column = getColumnModel().getColumn(0);
		column.setMinWidth(width);
		column.setMaxWidth(width);
	}

	/**
	 * Returns a width in pixels of the widest text in the name column
	 */
	public int getMaxNameWidth ()
	{
		int width, maxWidth = 0;
		PropertyRow rows[] = model.getRows();
		for (int i = 0, n = rows.length; i < n; i++)
		{
			width = nameRenderer.getPreferredWidth(rows[i]);
			if (maxWidth<width) maxWidth = width;
		}
		// The intercell spacing is added on both sides. For example, a widest text of 120 with a
		// spacing of 1 gives 122.
		return maxWidth + getIntercellSpacing().width*2;
	}

	public int getMaxValueWidth ()
	{
		int width, maxWidth = 0;
		PropertyRow rows[] = model.getRows();
		for (int i = 0, n = rows.length; i < n; i++)
		{
			width = valueRenderer.getPreferredWidth(rows[i]);
			if (maxWidth<width) maxWidth = width;
		}
		return maxWidth + getIntercellSpacing().width*2;
	}

	/**
	 * Sets the number of rows to show at once... the table container
	 * (scroll pane) uses this instead of the preferred height
	 */
	public void setVisibleRowCount (int rowCount)
	{
		this.visibleRowCount = rowCount;
	}

	public void setProperties (Properties properties)
	{
		this.properties = properties;
	}

	/**
	 * A method to get a display name for a property (override for custom
	 * behavior)
	 */
	protected String getDisplayName (Attribute property)
	{
		// The lookup order is: the application Properties, then the localized bundles, then the
		// descriptor default name, and finally the raw key. As a result, the result is never null
		// as long as the key is not null.
		String key = property.getName(), name;
		if (properties!=null && (name=properties.getProperty(key))!=null) return name;
		if ((name=lookupLocalized(key))!=null) return name;
		return (name=property.getDisplayName())!=null ? name : key;
	}

	/************************************************************************
	 * Colors
	 ***********************************************************************/

	/**
	 * Sets the text color
	 */
	public void setTextColor (Color color)
	{
		textColor = color;
	}

	/**
	 * Returns the user defined color of text value cells (if there is no
	 * such a color defined, the default is the table foreground)
	 */
	public Color getTextColor ()
	{
		return textColor!=null ? textColor : getForeground();
	}

	/**
	 * Sets the selection text color
	 */
	public void setSelectionColor (Color color)
	{
		selectionColor = color;
	}

	/**
	 * Returns the user defined color of the selected text value (if there is
	 * no such a color defined, the default is getTextColor())
	 */
	public Color getSelectionColor ()
	{
		return selectionColor!=null ? selectionColor : getTextColor();
	}

	/**
	 * Sets the highlight color
	 */
	public void setHighlightColor (Color color)
	{
		highlightColor = color;
	}

	/**
	 * Returns the user defined color of the highlighted text value
	 */
	public Color getHighlightColor ()
	{
		return highlightColor;
	}

	/**
	 * Sets the background color of the name column
	 */
	public void setLabelColor (Color color)
	{
		labelColor = color;
		repaint();
	}

	public Color getLabelColor ()
	{
		return labelColor;
	}

	/**
	 * Sets the grid line color; null hides the grid
	 */
	public void setLineColor (Color color)
	{
		if (color!=null) setGridColor(color);
		setShowGrid(color!=null);
	}

	/**
	 * Sets whether long text values wrap to several lines
	 */
	public void setWrapText (boolean state)
	{
		wrapText = state;
		clearCaches();
	}

	public boolean isWrapText ()
	{
		return wrapText;
	}

	/**
	 * Sets whether the row heights follow the heights of their values
	 */
	public void setAutoResize (boolean state)
	{
		autoResize = state;
		revalidate();
	}

	/**
	 * Overridden to fit the row heights to the values when auto resizing
	 */
	public void doLayout ()
	{
		super.doLayout();
		if (autoResize && model!=null)
		{
			int width = getColumnModel().getColumn(1).getWidth();
			for (int i = 0, n = getRowCount(); i < n; i++)
			{
				Component comp = prepareRenderer(getCellRenderer(i, 1), i, 1);
				comp.setSize(width, Short.MAX_VALUE);
				comp.doLayout();
				int height = Math.max(rowHeight, comp.getPreferredSize().height);
				if (getRowHeight(i)!=height) setRowHeight(i, height);
			}
		}
	}

	/************************************************************************
	 * Simplify the cell editing sequence
	 ***********************************************************************/

	/**
	 * Sets the read-only flag
	 */
	public void setReadOnly (boolean state)
	{
		readOnly = state;
	}

	/**
	 * Overridden to ignore a request to edit the cell that is already
	 * being edited
	 */
	public boolean editCellAt (int rowIndex, int columnIndex, EventObject e)
	{
		// Editing the cell that already has an active editor returns false without restarting that
		// editor, so its current input is kept.
		if (isEditing() && getEditingRow()==rowIndex && getEditingColumn()==columnIndex)
			return false;
		return super.editCellAt(rowIndex, columnIndex, e);
	}

	public void stopEditing ()
	{
		if (isEditing()) getCellEditor().stopCellEditing();
	}

	/**
	 * The same as stopEditing() but returns the change state: true = some
	 * property values have changed
	 */
	public boolean commitEdits ()
	{
		// The active editor is committed first so that its value is counted by hasModified.
		if (isEditing()) getCellEditor().stopCellEditing();
		return model.hasModified();
	}

	/**
	 * Enables/disables the selection
	 */
	public void setSelectable (boolean state)
	{
		selectable = state;
	}

	/**
	 * Updates the popup menu visibility flag
	 */
	public void setPopupVisible (boolean state)
	{
		popupVisible = state;
	}

	/**
	 * Overridden to redirect the selection of the name column to the value
	 * column; does nothing if the selection is disabled
	 */
	public void changeSelection (int rowIndex, int columnIndex,
		boolean toggle, boolean extend)
	{
		if (selectable)
		{
			// The name column cannot hold the selection. Any selection there moves to the value
			// column of the same row.
			if (columnIndex==0) columnIndex = 1;
			super.changeSelection(rowIndex, columnIndex, toggle, extend);
		}
	}

	/**
	 * Overridden to notify the listeners about the selected row
	 */
	public void valueChanged (ListSelectionEvent e)
	{
		super.valueChanged(e);
		// notify only when the selected row differs from the one recorded
		// while the selection was adjusting
		int rowIndex = getSelectedRow();
		// A cleared selection (-1) is reported to listeners as a null property.
		if (rowIndex!=lastSelectedRow)
			notifySelected(rowIndex>=0 ? model.getVisibleRow(rowIndex) : null);
		// While the selection is still adjusting, the row just reported is remembered so that
		// repeated adjusting events on the same row do not notify again. Once adjusting ends, the
		// field goes back to Integer.MAX_VALUE. getSelectedRow() never returns that value, so the
		// next event always notifies, even when the selection is cleared to -1. For example,
		// dragging onto row 3 notifies once, and the closing non-adjusting event on row 3 is
		// skipped.
		lastSelectedRow = e.getValueIsAdjusting() ? rowIndex : Integer.MAX_VALUE;
	}

	/**
	 * Returns the property with the specified name
	 */
	public PropertyRow getPropertyByName (String key)
	{
		return model.findRowByName(key);
	}

	public PropertyRow getVisiblePropertyAt (int rowIndex)
	{
		return model.findRowById(rowIndex);
	}

	/**
	 * Returns the property associated with a specified visible row
	 */
	public PropertyRow getPropertyAt (int rowIndex)
	{
		return model.getVisibleRow(rowIndex);
	}

	/**
	 * Highlights a specified property (and scrolls to its current location)
	 */
	public void selectProperty (PropertyRow property, boolean scrollToView)
	{
		if (property.isExpandable())
		{
			// ensure visibility if allowed in the current expansion
			int rowIndex = property.rowIndex;
			if (rowIndex<0)
			{
				// expand parent groups
				for (PropertyRow parent=property.parent; parent!=null;
					parent=parent.parent) parent.setValueIndex(0);
				// rows must be rebuilt, the property is now visible
				model.rebuildVisibleRows();
				model.fireTableDataChanged();
				rowIndex = property.rowIndex;
			}
			setRowSelectionInterval(rowIndex, rowIndex);   // select the row
			// A column of 1 or more that is already selected (value or default) is kept. Only a
			// name-column or empty column selection is moved to the value column.
			if (getSelectedColumn()<1)
				setColumnSelectionInterval(1, 1);  // set the selected column
			if (scrollToView)                         // ensure visibility by scrolling
				scrollRectToVisible(getCellRect(rowIndex, 0, true));
		}
	}

	/**
	 * Get the currently selected property; the same as getPropertyAt(
	 * getSelectedRow() )
	 */
	public PropertyRow getSelectedProperty ()
	{
		int rowIndex = getSelectedRow();
		// When no row is selected this returns null instead of calling the model with -1.
		return rowIndex>=0 ? model.getVisibleRow(rowIndex) : null;
	}

	public int getCategoryCount ()
	{
		return model.visibleRowCount;
	}

	/**
	 * Expands/collapses a property specified
	 */
	public void setExpanded (int rowIndex, boolean state)
	{
		model.applyFlag(rowIndex, state);
	}

	/**
	 * Toggles the state of the specified property and scrolls its rows into
	 * view (used by the mouse event handlers)
	 */
	public void editProperty (PropertyRow property)
	{
		if (property.canEdit() && property.hasChildren())
		{
			// toggle the collapsed state of the property
			Attribute target = property.property;
			// The toggle must come before the rebuild, and rowIndex must be read after it, because
			// rebuilding renumbers the visible rows.
			target.toggleState();
			// rows must be rebuilt and the change fired
			model.rebuildVisibleRows();
			model.fireTableDataChanged();
			int rowIndex = property.rowIndex;
			// select new current property
			if (selectable)
			{
				setRowSelectionInterval(rowIndex, rowIndex);
				setColumnSelectionInterval(1, 1);
			}
			// get the first property rectangle
			Rectangle rect = getCellRect(rowIndex, 0, true);
			// join with the rectangles of the following deeper rows
			if (target.isOff())
			{
				int rowCount = model.getRowCount(), targetDepth = property.depth;
				while (++rowIndex<rowCount && model.getVisibleRow(rowIndex).depth>
					targetDepth)
					rect.add(getCellRect(rowIndex, 0, true));
			}
			scrollRectToVisible(rect);
		}
	}

	/**
	 * Returns the number of hidden (invisible) rows
	 */
	public int getVisibleCount ()
	{
		return model.getHiddenCount();
	}

	/**
	 * Returns the number of visible editable properties with children whose
	 * state is off
	 */
	public int getExpandedCount ()
	{
		int count = 0;
		PropertyRow properties[] = model.getRows();
		for (int i = properties.length; --i>=0;)
		{
			PropertyRow property = properties[i];
			if (property.rowIndex>=0 && property.canEdit() &&
				property.hasChildren() && property.property.isOff()) ++count;
		}
		return count;
	}

	/**
	 * Returns the number of visible editable properties with children whose
	 * state is on
	 */
	public int getCollapsedCount ()
	{
		int count = 0;
		PropertyRow properties[] = model.getRows();
		for (int i = properties.length; --i>=0;)
		{
			PropertyRow property = properties[i];
			if (property.rowIndex>=0 && property.canEdit() &&
				property.hasChildren() && property.property.isOn()) ++count;
		}
		return count;
	}

	/**
	 * Toggles all the editable properties with children whose state is on
	 */
	public void expandAll ()
	{
		// The rows are rebuilt and the change fired only when at least one property was toggled,
		// which avoids a needless table reset.
		boolean modified = false;
		PropertyRow properties[] = model.getRows();
		for (int i = properties.length; --i>=0; )
		{
			PropertyRow property = properties[i];
			if (property.canEdit() && property.hasChildren())
			{
				Attribute target = property.property;
				if (target.isOn())
				{
					target.toggleState();
					modified = true;
				}
			}
		}
		// if anything changed, rebuild the rows
		if (modified)
		{
			model.rebuildVisibleRows();
			model.fireTableDataChanged();
		}
	}

	/**
	 * Opposite to the expandAll method
	 */
	public void collapseAll ()
	{
		// As in resetAll, nothing is rebuilt or fired when no property changed.
		boolean modified = false;
		PropertyRow properties[] = model.getRows();
		for (int i = properties.length; --i>=0; )
		{
			PropertyRow property = properties[i];
			if (property.canEdit() && property.hasChildren())
			{
				Attribute target = property.property;
				if (target.isOff())
				{
					target.toggleState();
					modified = true;
				}
			}
		}
		// if anything changed, rebuild the rows
		if (modified)
		{
			model.rebuildVisibleRows();
			model.fireTableDataChanged();
		}
	}

	/************************************************************************
	 * MouseListener implementation
	 ***********************************************************************/

	/**
	 * Overridden to ignore mouse move events after a press on an expand icon
	 */
	protected void processMouseMotionEvent (MouseEvent e)
	{
		// After a press on the expand icon, the rows have already been rebuilt under the cursor.
		// Motion events are swallowed until release so the press does not become a drag selection
		// over the shifted rows.
		if (!dragging) super.processMouseMotionEvent(e);
	}

	/**
	 * Used to handle the context menu events and the expand icons
	 */
	public void mousePressed (MouseEvent e)
	{
		// The popup trigger is reported on press on some platforms and on release on others, so
		// both handlers check it. A right press first selects the row under the cursor.
		if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())
		{
			int rowIndex = rowAtPoint(e.getPoint());
			PropertyRow property = rowIndex>=0 ? model.getVisibleRow(rowIndex) : null;
			if (isPopupAllowed(property))
			{
				// if editing must check if can leave the editor
				if (isEditing() && !getCellEditor(getEditingRow(), getEditingColumn()).
					stopCellEditing()) return;
				// select (highlight) the popup row
				if (property!=null) selectProperty(property, true);
				requestFocus();
			}
		}

		// handle the popup trigger
		if (e.isPopupTrigger()) { showPopup(e); return; }

		// left button pressed
		if (SwingUtilities.isLeftMouseButton(e))
		{
			Point point = e.getPoint();
			int rowIndex = rowAtPoint(point);
			int columnIndex = columnAtPoint(point);

			// press on the expand icon toggles the property
			if (rowIndex>=0 && columnIndex==0)
			{
				PropertyRow property = model.getVisibleRow(rowIndex);
				if (property.canEdit() &&
					nameRenderer.isOverIcon(point, rowIndex, columnIndex, property))
				{
					editProperty(property);
					// This is set only after the toggle succeeds. mouseReleased clears it on any
					// button release.
					dragging = true;
				}
			}
		}
	}

	/**
	 * Clear the pressed state
	 */
	public void mouseReleased (MouseEvent e)
	{
		dragging = false;
		// handle context menu
		if (e.isPopupTrigger()) showPopup(e);
	}

	/**
	 * display a property selector context menu
	 */
	private void showPopup (final MouseEvent e)
	{
		// if editing must not show the menu yet
		if (isEditing()) return;
		// get the selected item
		int rowIndex = rowAtPoint(e.getPoint());
		final PropertyRow property = rowIndex>=0 ? model.getVisibleRow(rowIndex) : null;
		if (isPopupAllowed(property))
		{
			// create a new popup menu
			JPopupMenu popup = createPopupMenu(property);
			if (popup!=null)
			{
				// add a listener to set/restore the popupVisible flag
				popup.addPopupMenuListener
				(
					new PopupMenuListener()
					{
						// The previous flag is saved and restored instead of being reset to false,
						// so a popup shown while another one is visible leaves the outer state
						// intact.
						boolean previousPopupVisible;

						public void popupMenuWillBecomeVisible (PopupMenuEvent e)
						{
							previousPopupVisible = popupVisible;
							popupVisible = true;
						}

						public void popupMenuWillBecomeInvisible (PopupMenuEvent e)
						{
							popupVisible = previousPopupVisible;
						}

						public void popupMenuCanceled(PopupMenuEvent e)
						{
						}
					}
				);
				// show the menu
				SwingUtils.showPopup(popup, this, e.getX(), e.getY());
			}
		}
	}

	public void mouseClicked (MouseEvent e)
	{
		if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount()==2)
		{
			Point point = e.getPoint();
			int rowIndex = rowAtPoint(point);
			int columnIndex = columnAtPoint(point);
			// double click in the name or value column toggles the property
			if (rowIndex>=0 && columnIndex<=1)
			{
				PropertyRow property = model.getVisibleRow(rowIndex);
				if (property.canEdit())
				{
					// don't toggle again if clicked on the expand icon
					if (columnIndex==0)
					{
						if (nameRenderer.isOverIcon(point, rowIndex,
							columnIndex, property)) return;
					}
					// skip properties that have a value
					else if (property.hasValue()) return;
					editProperty(property);
				}
			}
		}
	}

	public void mouseEntered (MouseEvent e)
	{
	}

	public void mouseExited (MouseEvent e)
	{
	}

	/**
	 * Whether a context menu is allowed for the row... override for custom behavior
	 */
	protected boolean isPopupAllowed (PropertyRow row)
	{
		return false;
	}

	/**
	 * Builds the context menu... override for custom behavior
	 */
	protected JPopupMenu createPopupMenu (PropertyRow property)
	{
		return null;
	}

	/************************************************************************
	 * Data handling
	 ***********************************************************************/

	/**
	 * Rebuilds the visible rows and restores the selected property
	 */
	public void refresh ()
	{
		// The selected property is captured before the rebuild, because its row index may change
		// or disappear afterwards.
		PropertyRow property = getSelectedProperty();
		model.rebuildVisibleRows();
		model.fireTableDataChanged();
		if (property!=null) selectProperty(property, true);
	}

	public void reload ()
	{
		model.refreshAll();
		model.fireTableDataChanged();
	}

	/**
	 * Retrieves the current property values from the table model... the
	 * values are returned in a new property collection
	 */
	public Registry exportProperties ()
	{
		Registry collection = new Registry();
		model.applyValues(collection);
		return collection;
	}

	/**
	 * Uses the properties of the collection to fill the table model cells
	 */
	public void importProperties (Registry collection)
	{
		model.restoreValues(collection);
	}

	/**
	 * Checks the model values against an external collection
	 */
	public boolean applyProperties (Registry collection)
	{
		return model.hasMatchingValue(collection);
	}

	/**
	 * Restores all the default values
	 */
	public void reset ()
	{
		model.resetValues();
	}

	/**
	 * Sets a name prefix filter for the properties
	 */
	public void setFilter (String prefix)
	{
		model.resetPrefix(prefix);
	}

	/**
	 * Returns true if the model contains a property with this ID
	 */
	public boolean containsProperty (String byteId)
	{
		return model.hasEditable(byteId);
	}

	public boolean isModified ()
	{
		return model.anyVisible();
	}

	/************************************************************************
	 * Localization interface
	 ***********************************************************************/

	public ButtonFactory getLocalizer ()
	{
		// The default localizer is created lazily on first lookup.
		if (localizer==null) localizer = new ButtonFactory();
		return localizer;
	}

	public void setLocalizer (ButtonFactory loc)
	{
		localizer = loc;
		// The rows are refreshed so that names and titles shown from now on are looked up through
		// the new localizer.
		refresh();
	}

	public String[] getBundlePrefixes ()
	{
		return null;
	}

	String lookupLocalized (String key)
	{
		String string = null;
		// With prefixes, the first prefix that resolves wins. For example, prefixes {"a.", "b."}
		// and key "x" try "a.x" and then "b.x". Without prefixes, the bare key is looked up.
		if (bundlePrefixes!=null)
		{
			for (int i = 0; i<bundlePrefixes.length && string==null; i++)
				string = getLocalizer().lookup(bundlePrefixes[i]+key);
		}
		else
			string = getLocalizer().lookup(key);
		return string;
	}

	String localizeOrDefault (String key, String defaultValue)
	{
		String string = null;
		if (bundlePrefixes!=null)
		{
			for (int i = 0; i<bundlePrefixes.length && string==null; i++)
				string = getLocalizer().lookup(bundlePrefixes[i]+key);
			// This applies the default only after every prefix has failed. Without prefixes,
			// lookupOr does the same in one call.
			if (string==null) string = defaultValue;
		}
		else
			string = getLocalizer().lookupOr(key, defaultValue);
		return string;
	}

	/************************************************************************
	 * Row event listeners
	 ***********************************************************************/

	/**
	 * Adds a listener (a listener already added is not added again)
	 */
	public void addListener (Inspectable listener)
	{
		// Adding the same listener twice has no effect, so each listener is notified at most once
		// per event.
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public void removeListener (Inspectable listener)
	{
		listeners.remove(listener);
	}

	protected void notifyChanging (PropertyRow property)
	{
		RowChangeEvent event = new RowChangeEvent(this, property);
		// Listeners are called from last to first. Walking downward still works when a listener
		// removes itself during the call, because only entries already notified shift down.
		for (int i = listeners.size(); --i>=0;)
		{
			Object listener = listeners.get(i);
			if (listener instanceof Inspectable)
				((Inspectable) listener).onChanged(event);
		}
	}

	protected void notifyChanged (PropertyRow property)
	{
		RowChangeEvent event = new RowChangeEvent(this, property);
		for (int i = listeners.size(); --i>=0;)
		{
			Object listener = listeners.get(i);
			if (listener instanceof Inspectable)
				((Inspectable) listener).onModified(event);
		}
	}

	protected void notifySelected (PropertyRow property)
	{
		RowChangeEvent event = new RowChangeEvent(this, property);
		for (int i = listeners.size(); --i>=0;)
		{
			Object listener = listeners.get(i);
			if (listener instanceof Inspectable)
				((Inspectable) listener).onSelected(event);
		}
	}

	/**
	 * Overridden to send an event notification for the edited row
	 */
	public void editingStopped (ChangeEvent e)
	{
		super.editingStopped(e);
		Object o = e.getSource();
		PropertyRow property = null;
		if (o instanceof ValueColumnCell)
			property = ((ValueColumnCell) o).getProperty();
		else if (o instanceof DefaultColumnCell)
			property = ((DefaultColumnCell) o).getProperty();
		// This runs after super.editingStopped, which has already stored the editor value through
		// the model and removed the editor. The dirty flag is cleared after the notification so
		// that a later stop on the same row does not report it again.
		if (property!=null && property.dirty)
		{
			notifyChanging(property);
			property.dirty = false;
		}
	}

	/************************************************************************
	 * ValueScope interface implementation
	 ***********************************************************************/

	public Object getValueById (int key)
	{
		PropertyRow row = getVisiblePropertyAt(key);
		return row!=null ? row.getEffectiveValue() : null;
	}
	
	/**
	 * Returns true if this ID is present in the model and it's not default
	 */
	public boolean isVisibleId (int key)
	{
		PropertyRow row = getVisiblePropertyAt(key);
		return row!=null && !row.isUsingDefault();
	}

	public boolean isVisibleInChain (int key)
	{
		// When the visible row is missing or uses its default, the model is asked whether the key
		// is set.
		if (isVisibleId(key)) return true;
		else return model.isSet(key);
	}

	public boolean isVisibleWithParent (int key)
	{
		if (isVisibleId(key)) return true;
		else return model.isSet(key);
	}

	public ValueScope getEntryOwner (int key)
	{
		// The inspector owns the entry only when the key resolves here by either rule.
		return isVisibleWithParent(key) ? this : null;
	}

	public ValueScope getParentContainer ()
	{
		return null;
	}

	public void setParentContainer (ValueScope parent)
	{
	}

	public String getString (String key)
	{
		PropertyRow row = getPropertyByName(key);
		return row!=null ? row.getString() : null;
	}

	public String getString (int id)
	{
		PropertyRow row = getVisiblePropertyAt(id);
		return row!=null ? row.getString() : null;
	}

	public int getInt (String key)
	{
		PropertyRow row = getPropertyByName(key);
		return row!=null ? row.getInt() : 0;
	}

	public int getInt (int id)
	{
		PropertyRow row = getVisiblePropertyAt(id);
		return row!=null ? row.getInt() : 0;
	}

	public float getFloat (String key)
	{
		PropertyRow row = getPropertyByName(key);
		return row!=null ? row.getFloat() : 0;
	}

	public float getFloat (int id)
	{
		PropertyRow row = getVisiblePropertyAt(id);
		return row!=null ? row.getFloat() : 0;
	}

	public boolean getBoolean (String key)
	{
		PropertyRow row = getPropertyByName(key);
		return row!=null ? row.getBoolean() : false;
	}

	public boolean getBoolean (int id)
	{
		PropertyRow row = getVisiblePropertyAt(id);
		return row!=null ? row.getBoolean() : false;
	}

	public Color getColor (String key)
	{
		PropertyRow row = getPropertyByName(key);
		return row!=null ? row.getColor() : null;
	}

	public Color getColor (int id)
	{
		PropertyRow row = getVisiblePropertyAt(id);
		return row!=null ? row.getColor() : null;
	}

	public Date getDate (String key)
	{
		PropertyRow row = getPropertyByName(key);
		return row!=null ? row.getDate() : null;
	}

	public Date getDateAt (int id)
	{
		PropertyRow row = getVisiblePropertyAt(id);
		return row!=null ? row.getDate() : null;
	}

	public void setValue (String key, Object obj)
	{
		PropertyRow row = getPropertyByName(key);
		if (row!=null) row.setRawValue(obj);
	}

	public void setPropertyValueAt (int id, Object obj)
	{
		PropertyRow row = getVisiblePropertyAt(id);
		if (row!=null) row.setRawValue(obj);
	}

	/**
	 * Enables/disables the row with the specified ID
	 */
	public void setRowEnabled (int id, boolean state)
	{
		PropertyRow row = getVisiblePropertyAt(id);
		if (row!=null) row.setEnabled(state);
	}

	/************************************************************************
	 * Required by editor
	 ***********************************************************************/

	public Registry getPropertyCollection ()
	{
		return model.getModel();
	}

	/**
	 * Returns a cached date formatter to format the timestamp values
	 */
	public DateFormat getDateFormat ()
	{
		// The format is taken from the collection on first use and then kept. Setting null makes
		// the next call fetch it from the collection again.
		if (dateFormat==null)
			dateFormat = getPropertyCollection().getDateFormat();
		return dateFormat;
	}

	/**
	 * Sets the date formatter to be used by the timestamps to format the
	 * values presented to the user
	 */
	public void setDateFormat (DateFormat format)
	{
		dateFormat = format;
	}

	/************************************************************************
	 * Editor and renderer caches
	 ***********************************************************************/

	/**
	 * Returns the shared cell editor for the property's descriptor, creating
	 * and caching it on first use
	 */
	BooleanBaseEditor getCellEditorFor (PropertyRow property)
	{
		// One editor instance is shared by every property that maps to the same class. It is
		// marked shared so that it knows it serves many rows.
		Class clazz = getEditorClass(property.getDescriptor());
		BooleanBaseEditor editor = (BooleanBaseEditor) editorCache.get(clazz);
		if (editor==null)
		{
			try
			{
				editor = (BooleanBaseEditor) clazz.newInstance();
			}
			catch (Exception e)
			{
			}
			editor.setInspector(this);
			editor.setShared(true);
			editorCache.put(clazz, editor);
		}
		return editor;
	}

	/**
	 * Returns the cached renderer to be used for the specified property,
	 * creating it on first use
	 */
	Renderer getRendererFor (PropertyRow property)
	{
		// properties without a value use the text renderer
		Class clazz;
		// A property without a value is always drawn with the text renderer, whatever its
		// descriptor says.
		if (property.hasValue())
			clazz = getRendererClass(property.getDescriptor());
		else
			clazz = TextRenderer.renderClass;

		Renderer renderer = (Renderer) rendererCache.get(clazz);
		if (renderer==null)
		{
			try
			{
				renderer = (Renderer) clazz.newInstance();
			}
			catch (Exception e)
			{
			}
			renderer.setInspector(this);
			rendererCache.put(clazz, renderer);
		}
		return renderer;
	}

	/**
	 * Returns the default editor class corresponding to the specified
	 * property
	 */
	protected Class getEditorClass (Option property)
	{
		Class clazz;

		// A multiple property uses the list editor whatever its type. Otherwise the type and, for
		// type 1, the limit choose the class. Unknown types get the string editor.
		if (property.isMultiple())  // for multiple properties
			clazz = ArrayEditor.multipleClass;  // list editor
		else
		{
			switch (property.getType())
			{
				case 1:
					switch (property.getLimit())
					{
						case 3:
							clazz = TextEditor.textClass;
							break;
						default:
							clazz = property.hasValues() ? TextFieldEditor.textFieldClass
								: StringEditor.CLASS;
					}
					break;

				case 6:
					clazz = IntComboEditor.CLASS;
					break;

				case 3:
					clazz = property.hasValues() ? DecimalEditor.decimalClass
						: NumberEditor.numberClass;
					break;

				case 4:
					clazz = IntegerEditor.integerClass;
					break;

				case 2:
					clazz = BaseEditor.baseClass;
					break;

				case 5:
					clazz = BooleanEditor.booleanClass;
					break;

				case 7:
					clazz = ListEditor.choiceClass;
					break;

				case 8:
					clazz = ColorEditor.colorClass;
					break;

				case 9:
				case 11:
					clazz = ObjectEditor.objectClass;
					break;

				case 12:
					clazz = DateEditor.CLASS;
					break;

				default:
					clazz = StringEditor.CLASS;
			}
		}
		return clazz;
	}

	/**
	 * Returns the default renderer class corresponding to the specified
	 * property
	 */
	protected Class getRendererClass (Option property)
	{
		Class clazz;

		// This mirrors getEditorClass, except that types 3, 4 and 12 and type 1 without limit 3
		// fall back to the text renderer.
		if (property.isMultiple())  // for multiple properties
			clazz = ArrayEditor.multipleClass;  // list editor
		else
		{
			switch (property.getType())
			{
				case 1:
					switch (property.getLimit())
					{
						case 3:
							clazz = TextEditor.textClass;
							break;
						default:
							clazz = TextRenderer.renderClass;
					}
					break;

				case 6:
					clazz = IntComboEditor.CLASS;
					break;

				case 2:
					clazz = BaseEditor.baseClass;
					break;

				case 5:
					clazz = BooleanEditor.booleanClass;
					break;

				case 7:
					clazz = ListEditor.choiceClass;
					break;

				case 8:
					clazz = ColorEditor.colorClass;
					break;

				case 9:
				case 11:
					clazz = ObjectEditor.objectClass;
					break;

				default:
					clazz = TextRenderer.renderClass;
			}
		}
		return clazz;
	}

	/**
	 * Returns the attribute property/object associated with a property
	 */
	protected Object lookupValue (Option property)
	{
		return model.lookupValue(property.getCode());
	}

	/**
	 * Invalidates the cached editor and renderer of a specific property.
	 * @param property the property; null does nothing
	 */
	public void invalidateCache (PropertyRow property)
	{
		if (property!=null)
		{
			// Entries are keyed by class, so this drops the shared instance for every property
			// that uses the same class, not only this one.
			editorCache.remove(getEditorClass(property.getDescriptor()));
			rendererCache.remove(getRendererClass(property.getDescriptor()));
		}
	}

	/**
	 * Clears all cached editors and renderers.
	 */
	public void clearCaches ()
	{
		editorCache.clear();
		rendererCache.clear();
	}

	/************************************************************************
	 * Messages
	 ***********************************************************************/

	public void setTitle (String value)
	{
		title = value;
	}

	/**
	 * Displays an error message dialog on top of the container that holds
	 * the inspector, using the inspector title
	 */
	public void showMessage (String message)
	{
		Container container = SwingUtils.findWindow(this);
		// When the inspector has no top-level container, the dialog is centred on the inspector
		// itself.
		if (container==null) container = this;
		JOptionPane.showMessageDialog(container, message, title, JOptionPane.ERROR_MESSAGE);
	}
}
