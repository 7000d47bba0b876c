package com.syrenix.inspector;

import com.syrenix.util.ButtonFactory;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.SwingUtils;
import com.syrenix.model.PropertyProvider;
import com.syrenix.model.PropertyReader;
import com.syrenix.model.PropertySet;
import com.syrenix.model.Symbol;
import com.syrenix.model.ValueScope;
import com.syrenix.gui.model.ValueType;

import java.awt.Color;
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
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table that shows and edits the properties of a property set.
 */

public class PropertyInspector extends JTable
    implements MouseListener, ListSelectionListener, PropertyReader {

  PropertyModel model;
  Border border;          // Border used by editors
  private Color propertyBackground;
  private Color alternateBackground;
  private Color highlightColor;

  boolean selectionLocked = false;
  private boolean selectionAllowed = true;
  boolean popupShowing = false;

  private boolean embedded = false;
  private int preferredWidth = 0;
  private int visibleRowCount = 0;

  private Properties properties = null;
  private NameRenderer nameRenderer;
  private ValueRenderer valueRenderer;

  private boolean dragInProgress = false;
  private int lastSelectedRow = -1;

  private ButtonFactory resources = null;
  private String[] columnNames;

  private Vector listeners = new Vector();
  private HashMap valueEditors = new HashMap();
  private HashMap valueRenderers = new HashMap();
  private DateFormat dateFormat = null;
  private String title = "Property Inspector";

  /**
   * Constructs an empty property inspector. No model is loaded.
   */
  public PropertyInspector() {
  }

  /**
   * Constructs an embedded property inspector.
   */
  public PropertyInspector(PropertySet data, PropertyProvider provider) {
    // Set before initialize, so anything reading isEmbedded while the model is built already gets
    // true.
    embedded = true;
    initialize(data, provider, null, null);
  }

  /**
   * Loads a new model by initializing the property inspector with a new
   * property set and no provider.
   */
  public void loadModel(PropertySet data) {
    // Runs the whole table setup again, rebuilding model, renderers, editors and column titles for
    // the new data with no provider.
    initialize(data, null, null, null);
  }

  /**
   * Creates the Swing JTable underlying this property inspector.
   */
  protected void initialize(PropertySet data, PropertyProvider provider) {
    initialize(data, provider, null, null);
  }

  /**
   * Creates the Swing JTable underlying this property inspector.
   */
  protected void initialize(PropertySet data, PropertyProvider provider,
                      int[] restoreOffsets, int[] restoreIndexes) {
    border = BorderFactory.createLineBorder(SwingUtils.borderColor());
    // Read once here and before any title lookup below; a subclass returning different prefixes
    // later is not seen until initialize runs again.
    columnNames = getColumnNames();

    // setModel creates the table columns from this model, so columns 0, 1 and (only with a default
    // column) 2 can be fetched below.
    model = new PropertyModel(this, data, provider, restoreOffsets,
                                                             restoreIndexes);
    setModel(model);
    propertyBackground = SwingUtils.defaultBackground();

    // Configure the JTable's property table columns
    setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
    setShowGrid(true);
    setCellSelectionEnabled(true);
    // The viewport height is computed from this row height times the visible row count.
    setRowHeight(23);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    JTableHeader header = getTableHeader();
    header.setResizingAllowed(true);
    header.setReorderingAllowed(false);
    TableColumnModel columns = getColumnModel();

    // Name (property names)
    nameRenderer = new NameRenderer(this);
    TableColumn column = columns.getColumn(0);
    column.setPreferredWidth(200);
    column.setCellRenderer(nameRenderer);
    setNameColumnTitle(getResourceOrDefault
        ("inspector.nameColumn.title", "Property"));

    // Value (Values are displayed with a renderer, but edited by editors)
    valueRenderer = new ValueRenderer(this);
    column = columns.getColumn(1);
    column.setPreferredWidth(400);
    column.setCellRenderer(valueRenderer);
    ValueCellEditor valueEditor = new ValueCellEditor(this);
    column.setCellEditor(valueEditor);
    setValueColumnTitle(getResourceOrDefault
        ("inspector.valueColumn.title", "Value"));

    // Default value (optional)
    if (model.hasDefaultColumn()) {
      TableColumn defaultColumn = columns.getColumn(2);
      defaultColumn.setPreferredWidth(60);
      defaultColumn.setCellRenderer(new DefaultColumnCell(this, true));
      defaultColumn.setCellEditor(new DefaultColumnCell(this, false));
      setDefaultColumnTitle(getResourceOrDefault
          ("inspector.defaultColumn.title", "Default"));
    }

    // Handle mouse clicks (registered once, though loadModel may run this again)
    removeMouseListener(this);
    addMouseListener(this);

    SwingUtils.prepareTable(this);
    // The viewport is sized for the row count plus three, capped at fifteen. For example, 4 rows
    // give 7 and 20 rows give 15. The value only affects the height returned by
    // getPreferredScrollableViewportSize.
    int rowCount = model.getRowCount() + 3;
    if (rowCount > 15) rowCount = 15;
    setVisibleRowCount(rowCount);

    ToolTipManager.sharedInstance().registerComponent(this);
  }

  /**
   * Changes the title used for the name column in the inspector.
   */
  public void setNameColumnTitle(String title) {
    model.setColumnTitle(0, title);
  }

  /**
   * Changes the title used for the value column in the inspector.
   */
  public void setValueColumnTitle(String title) {
    model.setColumnTitle(1, title);
  }

  /**
   * Changes the title used for the default column in the inspector.
   */
  public void setDefaultColumnTitle(String title) {
    model.setColumnTitle(2, title);
  }

  /**
   * Returns whether a default column is displayed in the inspector.
   */
  public boolean hasDefaultColumn() {
    return model.hasDefaultColumn();
  }

  /**
   * Returns the source for measures; null by default.
   */
  public LengthUnit getEditorSource() {
    return null;
  }

  /**
   * Shows or hides the column header of the inspector.
   */
  public void setHeaderVisible(boolean visible) {
    // An empty Dimension collapses the header to zero height; null returns sizing to the header's
    // UI.
    getTableHeader().setPreferredSize(visible ? null : new Dimension());
    revalidate();
  }

  /**
   * Changes whether the inspector is embedded.
   */
  public void setEmbedded(boolean embedded) {
    this.embedded = embedded;
  }

  /**
   * Returns whether the inspector is embedded.
   */
  public boolean isEmbedded() {
    return embedded;
  }

  /**
   * Changes the preferred width of this control. If set to zero, the
   * width calculated by the JTable is used.
   */
  public void setPreferredWidth2(int preferredWidth) {
    this.preferredWidth = preferredWidth;
  }

  /**
   * Returns the (JTable) preferred size of this control.
   */
  @Override
  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    // Only the width is overridden; the height still comes from JTable.
    if (preferredWidth > 0) size.width = preferredWidth;
    return size;
  }

  /**
   * Returns the JTable preferred scrollable viewport size of this control.
   * It does this by applying the preferred width and visible row count to
   * the JTable's preferred scrollable view port size.
   */
  @Override
  public Dimension getPreferredScrollableViewportSize() {
    Dimension size = super.getPreferredScrollableViewportSize();
    if (preferredWidth > 0) size.width = preferredWidth;
    // The height ignores the actual row count. For example, 15 visible rows at the row height of
    // 23 give 345 pixels.
    if (visibleRowCount > 0) size.height = getRowHeight() * visibleRowCount;
    return size;
  }

  /**
   * Sets the preferred widths of the columns.
   */
  public void setColumnWidths(int[] widths) {
    TableColumnModel columns = getColumnModel();
    // widths must hold at least two entries; a third is applied only when the default column
    // exists, and extra entries are ignored.
    columns.getColumn(0).setPreferredWidth(widths[0]);
    columns.getColumn(1).setPreferredWidth(widths[1]);
    if (model.hasDefaultColumn() && widths.length > 2) {
      columns.getColumn(2).setPreferredWidth(widths[2]);
    }
  }

  /**
   * Explicitly fixes the width of the name column.
   */
  public void setNameColumnWidth(int width) {
    TableColumn column = getColumnModel().getColumn(0);
    // Equal minimum and maximum keep the column from being resized by the user or by
    // AUTO_RESIZE_NEXT_COLUMN.
    column.setMinWidth(width);
    column.setMaxWidth(width);
  }

  /**
   * Returns the maximum width of any name in the control plus the
   * intercell spacing on both sides.
   */
  public int getMaxNameWidth() {
    int max = 0;
    Property[] props = model.getProperties();
    for (int i = 0, n = props.length; i < n; i++) {
      Property prop = props[i];
      int width = nameRenderer.measure(prop);
      if (max < width) max = width;
    }
    // For example, a widest name of 120 with an intercell width of 1 gives 122; an empty model
    // gives twice the spacing.
    return max + (getIntercellSpacing().width * 2);
  }

  /**
   * Returns the maximum width of any value in the control plus the
   * intercell spacing on both sides.
   */
  public int getMaxValueWidth() {
    int max = 0;
    Property[] props = model.getProperties();
    for (int i = 0, n = props.length; i < n; i++) {
      Property prop = props[i];
      int width = valueRenderer.measure(prop);
      if (max < width) max = width;
    }
    // Same sum as getMaxNameWidth, measured with the value renderer.
    return max + (getIntercellSpacing().width * 2);
  }

  /**
   * Sets the number of visible rows in the viewport.
   */
  public void setVisibleRowCount(int rowCount) {
    visibleRowCount = rowCount;
  }

  /** Initializes the local properties property set. */
  public void setProperties(Properties properties) {
    this.properties = properties;
  }

  /**
   * Returns the display name for a symbol.
   */
  protected String getDisplayName(Symbol symbol) {
    String id = symbol.getDisplayName();

    // Check the local "properties" attribute set for an entry by that name
    String name = null;
    if (properties != null) {
      // Lookup order is the local properties, then resources, then the symbol's label, then the
      // display name itself; the first non-null wins.
      if ((name = properties.getProperty(id)) != null) return name;
    }

    // Check the local resources
    if ((name = getResourceString(id)) != null) return name;

    // Otherwise return the symbol's label, or the id if it has none
    return (name = symbol.getLabel()) != null ? name : id;
  }

  /**
   * Changes the background color used for rendering cells.
   */
  public void setPropertyBackground(Color background) {
    propertyBackground = background;
  }

  /**
   * Returns the background color for property cells, or the foreground
   * if none is set.
   */
  public Color getPropertyBackground() {
    return propertyBackground != null ? propertyBackground : getForeground();
  }

  /**
   * Changes the color used for highlighting the background in alternating rows.
   */
  public void setAlternateBackground(Color background) {
    alternateBackground = background;
  }

  /**
   * Returns the background color for alternating property rows.
   */
  public Color getAlternateBackground() {
    // Falls back to the property background, so rows look uniform when no alternate color is set.
    return alternateBackground != null ? alternateBackground : getPropertyBackground();
  }

  /**
   * Changes the background used for highlighting a property.
   */
  public void setHighlightColor(Color highlight) {
    highlightColor = highlight;
  }

  /**
   * Returns the background color for the selected property.
   */
  public Color getHighlightColor() {
    return highlightColor;
  }

  /**
   * Changes whether the current selection is locked.
   */
  public void setSelectionLocked(boolean lock) {
    selectionLocked = lock;
  }

  /**
   * Starts editing a cell if not already started.
   */
  @Override
  public boolean editCellAt(int row, int col, EventObject event) {
    // JTable's editCellAt stops the active editor before starting a new one. Returning false for
    // the cell already being edited keeps that editor and its pending input in place.
    if (isEditing() && getEditingRow() == row && getEditingColumn() == col)
      return false;
    return super.editCellAt(row, col, event);
  }

  /**
   * Stops editing the current cell, if editing.
   */
  public void stopEditing() {
    if (isEditing()) getCellEditor().stopCellEditing();
  }

  /**
   * Stops any editing and verifies that the values in the inspector are
   * legal. This method returns true if all edits are acceptable.
   */
  public boolean validateEdits() {
    if (isEditing()) getCellEditor().stopCellEditing();
    return model.validate();
  }

  /**
   * Changes whether selection is allowed in the control.
   */
  public void setSelectionAllowed(boolean allowed) {
    selectionAllowed = allowed;
  }

  /**
   * Changes the control's state to indicate that a popup is showing.
   */
  public void setPopupShowing(boolean showing) {
    popupShowing = showing;
  }

  /**
   * Selects the cell at the specified row and column if selection is
   * allowed. The name column is never selected.
   */
  @Override
  public void changeSelection(int row, int column,
      boolean toggle, boolean extend) {
    if (selectionAllowed) {
      // Ensure that column 0 (the name of the property) is never selected
      if (column == 0) column = 1;
      super.changeSelection(row, column, toggle, extend);
    }
  }

  /**
   * Listens for changes to the selected row and fires a "reset" event when
   * a different row becomes selected. The row is remembered only while the
   * selection is adjusting.
   */
  @Override
  public void valueChanged(ListSelectionEvent event) {
    super.valueChanged(event);
    int row = getSelectedRow();
    if (row >= 0) {
      if (row != lastSelectedRow) {
        fireReset(model.rowProperty(row));
      }
      // A row is remembered only while the selection is adjusting, so a drag fires reset once per
      // newly entered row. When the adjustment ends the memory is cleared, so a later event for
      // the same row fires reset again.
      lastSelectedRow = event.getValueIsAdjusting() ? row : -1;
    }
  }

  /**
   * Returns the property with the specified name loaded in the inspector.
   */
  public Property findProperty(String name) {
    return model.findProperty(name);
  }

  /**
   * Returns the property at the specified index.
   */
  public Property propertyAt(int index) {
    return model.propertyAt(index);
  }

  /**
   * Returns the property associated with the specified table row.
   */
  public Property getRowProperty(int row) {
    return model.rowProperty(row);
  }

  /**
   * Selects the property in the current inspector. If the property has no
   * row yet, the linked properties are reset and the model is rebuilt first.
   */
  public void selectProperty(Property property, boolean scroll) {
    if (property.isVisibleRow()) {
      int row = property.row;
      // A row below zero means the property is not laid out as a row. Every property chained after
      // it through next gets level 0, the model is rebuilt and the row is read again; that row is
      // then used without a further check.
      if (row < 0) {
        for (Property p = property.next; p != null; p = p.next) {
          p.setLevel(0);
        }
        model.rebuild();
        model.fireTableDataChanged();
        row = property.row;
      }
      setRowSelectionInterval(row, row);
      // Column 0 is never selectable, so a selected column below 1 (including -1 for none) is
      // moved to the value column.
      if (getSelectedColumn() < 1) setColumnSelectionInterval(1, 1);

      if (scroll) {
        Rectangle scrollRect = getCellRect(row, 0, true);
        scrollRectToVisible(scrollRect);
      }
    }
  }

  /**
   * Returns the property currently selected by the user, or null.
   */
  public Property getSelectedProperty() {
    int row = getSelectedRow();
    return row >= 0 ? model.rowProperty(row) : null;
  }

  /**
   * Returns the nesting level held by the model.
   */
  public int getNestingLevel() {
    return model.nestingLevel;
  }

  /**
   * Changes the expansion state of a property in the list.
   */
  public void setExpanded(int row, boolean expanded) {
    model.setExpanded(row, expanded);
  }

  /**
   * Toggles the expansion state of the property if it is expandable and
   * has children, then scrolls it (and its following deeper rows, when
   * the symbol is in its default state) into view.
   */
  public void toggleExpansion(Property property) {
    if (property.isExpandable() && property.hasChildren()) {
      Symbol symbol = property.symbol;
      // Toggling the symbol changes which rows exist, so property.row is read only after the
      // rebuild.
      symbol.toggleState();
      model.rebuild();
      model.fireTableDataChanged();

      int row = property.row;
      if (selectionAllowed) {
        setRowSelectionInterval(row, row);
        setColumnSelectionInterval(1, 1);
      }

      // Include the consecutive children (rows below with a greater nesting
      // level) in the area scrolled into view
      Rectangle scrollRect = getCellRect(row, 0, true);
      // Deeper rows are added only when the symbol is in its default state. The loop stops at the
      // end of the table or at the first row whose depth is not greater. For example, a property
      // at depth 1 in row 4, with rows 5 and 6 at depth 2 and row 7 at depth 1, scrolls rows 4 to
      // 6 into view.
      if (symbol.isDefaultState()) {
        int rows = model.getRowCount(), level = property.depth;
        while (++row < rows && model.rowProperty(row).depth > level) {
          scrollRect.add(getCellRect(row, 0, true));
        }
      }

      scrollRectToVisible(scrollRect);
    }
  }

  /**
   * Returns the number of visible rows.
   */
  public int countVisibleRows() {
    return model.countVisible();
  }

  /**
   * Processes mouse motion events occurring on this component. Motion events
   * are ignored while a press on an expansion handle is in progress.
   */
  @Override
  protected void processMouseMotionEvent(MouseEvent event) {
    // The flag is set when a press toggles an expansion handle and cleared on release. Until then,
    // motion events never reach JTable's own drag handling over the rows that were just inserted
    // or removed.
    if (!dragInProgress) {
      super.processMouseMotionEvent(event);
    }
  }

  /**
   * Invoked when a mouse button is pressed on the table.
   */
  public void mousePressed(MouseEvent event) {
    // Select the property under the mouse before a popup is shown
    if (SwingUtilities.isRightMouseButton(event) || event.isPopupTrigger()) {
      int row = rowAtPoint(event.getPoint());
      Property prop = row >= 0 ? model.rowProperty(row) : null;
      if (isPopupEnabled(prop)) {
        if (isEditing()) {
          TableCellEditor editor =
              getCellEditor(getEditingRow(), getEditingColumn());
          // If the active editor refuses to stop, the whole press is dropped: no selection, no
          // popup and no handle toggle.
          if (!editor.stopCellEditing()) return;
        }
        if (prop != null) selectProperty(prop, true);
        requestFocus();
      }
    }

    // Depending on the platform, popup triggers arrive on press or on release, so mouseReleased
    // also calls showPopup.
    if (event.isPopupTrigger()) {
      showPopup(event);
    } else if (SwingUtilities.isLeftMouseButton(event)) {
      // A left press on an expand/collapse handle in the name column toggles
      // the property and ignores the following motion events.
      Point point = event.getPoint();
      int row = rowAtPoint(point);
      int column = columnAtPoint(point);

      // Only a hit on the handle itself toggles here; a press elsewhere in the name cell goes to
      // normal selection.
      if (row >= 0 && column == 0) {
        Property prop = model.rowProperty(row);
        if (prop.isExpandable() &&
            nameRenderer.isHandleHit(point, row, column, prop)) {
          toggleExpansion(prop);
          dragInProgress = true;
        }
      }
    }
  }

  /**
   * Invoked when a mouse button has been released on the table.
   */
  public void mouseReleased(MouseEvent event) {
    dragInProgress = false;
    if (event.isPopupTrigger()) {
      showPopup(event);
    }
  }

  /**
   * Displays a popup in the control if any actions are provided.
   */
  private void showPopup(MouseEvent event) {
    // No popup while a cell is being edited; with popups enabled, mousePressed tries to stop
    // editing first.
    if (isEditing()) return;    // Editing has priority

    int row = rowAtPoint(event.getPoint());
    Property prop = row >= 0 ? model.rowProperty(row) : null;

    if (isPopupEnabled(prop)) {
      JPopupMenu menu = createPopupMenu(prop);
      if (menu != null) {
        // Flag while the popup is showing
        menu.addPopupMenuListener(new PopupMenuListener() {
          // The prior value is restored rather than false, so a popupShowing already set elsewhere
          // survives this menu closing.
          boolean previousPopupShowing;
          public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
            previousPopupShowing = popupShowing;
            popupShowing = true;
          }
          public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
            popupShowing = previousPopupShowing;
          }
          public void popupMenuCanceled(PopupMenuEvent event) {
          }
        });
        SwingUtils.showMenu(menu, this, event.getX(), event.getY());
      }
    }
  }

  /**
   * Handles double clicks on rows of the panel by toggling the expansion of
   * the property.
   */
  public void mouseClicked(MouseEvent event) {
    // Only react to a left mouse button
    if (SwingUtilities.isLeftMouseButton(event)) {
      if (event.getClickCount() == 2) {
        // Double clicks on the expansion handle or on the value of a custom
        // property are ignored.
        Point point = event.getPoint();
        int row = rowAtPoint(point);
        int column = columnAtPoint(point);

        // Column 2, the default column, never toggles expansion on a double click.
        if (row >= 0 && column <= 1) {
          Property prop = model.rowProperty(row);
          if (prop.isExpandable()) {
            // On the value column, custom properties are not toggled by a double click.
            if (column == 0) {
              // Each press on a handle already toggles in mousePressed, so toggling here as well
              // would add one more toggle.
              if (nameRenderer.isHandleHit(point, row, column, prop)) return;
            } else if (prop.isCustom()) return;

            toggleExpansion(prop);
          }
        }
      }
    }
  }

  /**
   * Invoked when the mouse enters a component.
   */
  public void mouseEntered(MouseEvent event) {
  }

  /**
   * Invoked when the mouse exits a component.
   */
  public void mouseExited(MouseEvent event) {
  }

  /**
   * Returns whether a popup menu may be shown for the specified property.
   * Returns false by default.
   */
  protected boolean isPopupEnabled(Property property) {
    // With the default false, right presses neither select nor stop editing, and no popup is
    // shown.
    return false;
  }

  /**
   * Returns a popup menu for the specified property or null if the property
   * has no actions. Returns null by default.
   */
  protected JPopupMenu createPopupMenu(Property property) {
    // A subclass must override both this and isPopupEnabled for a menu to appear.
    return null;
  }

  /**
   * Rebuilds the contents of the control. If a property was selected before
   * the refresh, it is selected again afterwards.
   */
  public void refresh() {
    Property selectedProperty = getSelectedProperty();
    model.rebuild();
    model.fireTableDataChanged();
    // The same Property object is selected again after the rebuild; selectProperty reads its new
    // row and does nothing if it is no longer a visible row.
    if (selectedProperty != null) selectProperty(selectedProperty, true);
  }

  /**
   * Resets the model's property state.
   */
  public void reset() {
    model.reset();
    model.fireTableDataChanged();
  }

  /**
   * Saves the current editor state in a new property set.
   */
  public PropertySet saveState() {
    PropertySet state = new PropertySet();
    model.saveTo(state);
    return state;
  }

  /**
   * Restores the property state using the specified property set.
   */
  public void restoreState(PropertySet state) {
    model.restore(state);
  }

  /**
   * Applies the model's state to the specified property set.
   */
  public boolean applyState(PropertySet data) {
    return model.applyTo(data);
  }

  /**
   * Reloads the internal model.
   */
  public void reloadModel() {
    model.refresh();
  }

  /**
   * Applies a filter text to the model.
   */
  public void setFilterText(String text) {
    model.filter(text);
  }

  /**
   * Checks if the filter text matches any content in the model.
   */
  public boolean matchesFilter(String text) {
    return model.matches(text);
  }

  /**
   * Returns the resources used to localize text user interface.
   */
  public ButtonFactory getResources() {
    if (resources == null) {
      // Created lazily so lookups made during initialize, before any setResources call, still have
      // a factory.
      resources = new ButtonFactory();
    }
    return resources;
  }

  /**
   * Changes the resources used to localize text user interface.
   */
  public void setResources(ButtonFactory resources) {
    this.resources = resources;
    // Refreshing redraws the rows, so names looked up through resources use the new factory.
    refresh();
  }

  /**
   * Returns the prefixes used to look up localized strings, or null.
   */
  public String[] getColumnNames() {
    return null;
  }

  /**
   * Returns the localized string for the specified resource id or null.
   */
  String getResourceString(String id) {
    String resource = null;

    // Use the first prefixed id that is defined; without prefixes look up
    // the id itself.
    if (columnNames != null) {
      // The first prefix with a defined entry wins and later prefixes are skipped. With prefixes
      // "a." and "b." and id "x", "a.x" is tried, then "b.x".
      for (int i = 0; i < columnNames.length && resource == null; i++) {
        resource = getResources().lookup(columnNames[i] + id);
      }
    } else {
      resource = getResources().lookup(id);
    }
    return resource;
  }

  /**
   * Returns the localized string for the specified resource id or the
   * default if no resource can be found using that id.
   */
  String getResourceOrDefault(String id, String deflt) {
    String resource = null;

    if (columnNames != null) {
      for (int i = 0; i < columnNames.length && resource == null; i++) {
        resource = getResources().lookup(columnNames[i] + id);
      }
      // The default is used only when no prefix yields an entry; without prefixes the factory
      // applies the default itself.
      if (resource == null) resource = deflt;
    } else {
      resource = getResources().lookupOr(id, deflt);
    }
    return resource;
  }

  /**
   * Adds a property listener unless it is already registered.
   */
  public void addListener(PropertyListener l) {
    // The contains check keeps one listener from being notified twice per event.
    if (!listeners.contains(l)) listeners.add(l);
  }

  /**
   * Removes the property listener.
   */
  public void removeListener(PropertyListener l) {
    listeners.remove(l);
  }

  /**
   * Notifies all listeners that editing of a property has stopped with a
   * change.
   */
  protected void fireWillChange(Property property) {
    ChangeEvent2 event = new ChangeEvent2(property);
    // Listeners are notified last-registered first. Walking indexes downward also means a listener
    // removing itself does not cause another to be skipped.
    for (int i = listeners.size(); --i >= 0;) {
      Object listener = listeners.get(i);
      if (listener instanceof PropertyListener) {
        ((PropertyListener)listener).willChange(event);
      }
    }
  }

  /**
   * Notifies all listeners that a property has been modified.
   */
  protected void fireChanged(Property property) {
    ChangeEvent2 event = new ChangeEvent2(property);
    for (int i = listeners.size(); --i >= 0;) {
      Object listener = listeners.get(i);
      if (listener instanceof PropertyListener) {
        ((PropertyListener)listener).changed(event);
      }
    }
  }

  /**
   * Notifies all listeners that a property has been selected.
   */
  protected void fireReset(Property property) {
    ChangeEvent2 event = new ChangeEvent2(property);
    for (int i = listeners.size(); --i >= 0;) {
      Object listener = listeners.get(i);
      if (listener instanceof PropertyListener) {
        ((PropertyListener)listener).reset(event);
      }
    }
  }

  /**
   * Invoked when editing is finished. Listeners are notified if the edited
   * property was changed.
   */
  @Override
  public void editingStopped(ChangeEvent event) {
    // super runs first, so the editor is removed and its value stored before listeners are told.
    super.editingStopped(event);

    Object modifier = event.getSource();
    Property property = null;
    if (modifier instanceof ValueCellEditor) {
      property = ((ValueCellEditor)modifier).getProperty();
    } else if (modifier instanceof DefaultColumnCell) {
      property = ((DefaultColumnCell)modifier).getProperty();
    }
    // dirty is cleared after willChange, so one edit notifies once. Editors other than these two
    // leave property null and fire nothing.
    if (property != null && property.dirty) {
      fireWillChange(property);
      property.dirty = false;
    }
  }

  /**
   * Returns the property value at the specified index.
   */
  public Object getPropertyValue(int index) {
    Property property = propertyAt(index);
    return property != null ? property.getValue() : null;
  }

  /**
   * Returns true if the property with the specified index is editable.
   */
  public boolean isEditableAt(int index) {
    Property property = propertyAt(index);
    return property != null && !property.isReadOnly();
  }

  /**
   * Returns true if the property at the index is editable or the model
   * allows editing it.
   */
  public boolean canEditRow(int index) {
    if (isEditableAt(index)) return true;
    return model.canEdit(index);
  }

  /**
   * Returns true if the property at the index is editable or the model
   * allows editing it.
   *
   * @return boolean true if the property value for a row can be toggled
   */
  public boolean canToggleRow(int index) {
    if (isEditableAt(index)) return true;
    return model.canEdit(index);
  }

  /**
   * Returns the status provider; null by default.
   */
  public ValueScope getStatusProvider() {
    return null;
  }

  /**
   * Changes the status provider; does nothing by default.
   */
  public void setStatusProvider(ValueScope provider) {
  }

  // ==== Property reader methods ==============================================
  // These allow other components to query properties in the current inspector
  // without knowledge of the internal property structure.

  /**
   * Returns the value of a property as a string, or null if there is no
   * such property.
   */
  public String getString(String name) {
    Property property = findProperty(name);
    return property != null ? property.getText() : null;
  }

  /**
   * Returns the value of the property at the specified index as a string,
   * or null if there is no such property.
   */
  public String getStringAt(int index) {
    Property property = propertyAt(index);
    return property != null ? property.getText() : null;
  }

  /**
   * Returns the value of a property as an integer, or zero if there is no
   * such property.
   */
  public int getInt(String name) {
    Property property = findProperty(name);
    return property != null ? property.getInt() : 0;
  }

  /**
   * Returns the value of the property at the specified index as an integer,
   * or zero if there is no such property.
   */
  public int getIntAt(int index) {
    Property property = propertyAt(index);
    return property != null ? property.getInt() : 0;
  }

  /**
   * Returns the value of a property as a float, or zero if there is no
   * such property.
   */
  public float getFloat(String name) {
    Property property = findProperty(name);
    return property != null ? property.getFloat() : 0;
  }

  /**
   * Returns the value of the property at the specified index as a float,
   * or zero if there is no such property.
   */
  public float getFloatAt(int index) {
    Property property = propertyAt(index);
    return property != null ? property.getFloat() : 0;
  }

  /**
   * Returns the value of a property as a boolean.
   */
  public boolean getBoolean(String name) {
    Property property = findProperty(name);
    return property != null ? property.getBoolean() : false;
  }

  /**
   * Returns the value of the property at the specified index as a boolean.
   */
  public boolean getBooleanAt(int index) {
    Property property = propertyAt(index);
    return property != null ? property.getBoolean() : false;
  }

  /**
   * Returns the value of a property as a color.
   */
  public Color getColor(String name) {
    Property property = findProperty(name);
    return property != null ? property.getColor() : null;
  }

  /**
   * Returns the value of the property at the specified index as a color.
   */
  public Color getColorAt(int index) {
    Property property = propertyAt(index);
    return property != null ? property.getColor() : null;
  }

  /**
   * Returns the value of a property as a date.
   */
  public Date getDate(String name) {
    Property property = findProperty(name);
    return property != null ? property.getDate() : null;
  }

  /**
   * Returns the value of the property at the specified index as a date.
   */
  public Date getDateAt(int index) {
    Property property = propertyAt(index);
    return property != null ? property.getDate() : null;
  }

  // ==== Property writer methods ==============================================
  // These allow other components to update properties in the current inspector
  // without knowledge of the internal property structure. If the property being
  // changed doesn't exist, nothing happens.

  /**
   * Sets the value of a property.
   */
  public void setPropertyValue(String name, Object value) {
    Property property = findProperty(name);
    if (property != null) property.setValue(value);
  }

  /**
   * Sets the value of the property at a specified index.
   */
  public void setPropertyValueAt(int index, Object value) {
    Property property = propertyAt(index);
    if (property != null) property.setValue(value);
  }

  /**
   * Returns the user data model being edited.
   */
  public PropertySet getModelData() {
    return model.getData();
  }

  /**
   * Returns the common date format, taken from the model data on first use.
   */
  public DateFormat getDateFormat() {
    if (dateFormat == null) {
      // Taken once from the model data; later changes there are not seen unless setDateFormat
      // replaces this value.
      dateFormat = getModelData().getDateFormat();
    }
    return dateFormat;
  }

  /**
   * Changes the common date format.
   */
  public void setDateFormat(DateFormat format) {
    dateFormat = format;
  }

  // ==== Property editor services ============================================

  /**
   * Returns a property editor for a specified property. Editors are cached
   * by class so that a new instance does not need to be created for every call.
   *
   * @param property the property to be edited
   * @return the property editor to use for editing the property
   */
  PropertyEditor getValueEditor(Property property) {
    // One editor instance is shared by every property mapping to the same class.
    Class cls = getEditorClass(property.getType());
    PropertyEditor editor = (PropertyEditor)valueEditors.get(cls);
    if (editor == null) {
      try {
        editor = (PropertyEditor)cls.newInstance();
      } catch (Exception e) {}
      editor.attach(this);
      // Cached editors are always inline, since they are only created for table cells here.
      editor.setInline(true);
      valueEditors.put(cls, editor);
    }
    return editor;
  }

  /**
   * Returns a property renderer for a specified property. Renderers are cached
   * by class so that a new instance does not need to be created for every call.
   *
   * @param property the property to be displayed by the renderer
   * @return the property renderer to use for displaying a property value
   */
  PropertyRenderer getValueRenderer(Property property) {
    // Non-custom properties always use the default renderer, whatever their type.
    Class cls = property.isCustom() ?
        getRendererClass(property.getType()) : DefaultRenderer.defaultClass;

    PropertyRenderer renderer =
        (PropertyRenderer)valueRenderers.get(cls);
    if (renderer == null) {
      try {
        renderer = (PropertyRenderer)cls.newInstance();
      } catch (Exception e) {}
      renderer.attach(this);
      valueRenderers.put(cls, renderer);
    }
    return renderer;
  }

  /**
   * Returns the editor class for a value type.
   *
   * @param vtype the value type of the property
   * @return the class to use for editing a value
   */
  protected Class getEditorClass(ValueType vtype) {
    Class clazz;
    // Array types take the array class before the kind is consulted.
    if (vtype.isArray()) {
      clazz = ArrayEditor.arrayClass;
    } else {
      switch (vtype.getKind()) {
        case 1 :
          switch (vtype.getSubKind()) {
            case 4 :
              clazz = ChoiceEditor.choiceClass;
              break;

            default :
              clazz =
                  vtype.isFlag() ?
                  BooleanEditor.booleanClass :
                  TextEditor.textClass;
              break;
          }
          break;

        case 2 :
          clazz = TextPropertyEditor.textPropertyClass;
          break;

        case 3 :
          clazz =
              vtype.isFlag() ?
              FloatEditor.floatClass :
              IntegerEditor.integerClass;
          break;

        case 4 :
          clazz = DateEditor.dateClass;
          break;

        case 5 :
          clazz = ComboPropertyEditor.comboClass;
          break;

        case 6 :
          clazz = ListEditor.listClass;
          break;

        case 7 :
          clazz = FontEditor.fontClass;
          break;

        case 8 :
          clazz = ColorEditor.colorClass;
          break;

        // Kinds 9 and 11 share one class; any kind without a case gets the text editor.
        case 9 :
        case 11 :
          clazz = ImageEditor.imageClass;
          break;

        case 12 :
          clazz = FileEditor.fileClass;
          break;

        default :
          clazz = TextEditor.textClass;
          break;
      }
    }
    return clazz;
  }

  /**
   * Returns the renderer class for a value type.
   */
  protected Class getRendererClass(ValueType vtype) {
    Class clazz;
    if (vtype.isArray()) {
      clazz = ArrayEditor.arrayClass;
    } else {
      switch (vtype.getKind()) {
        case 1 :
          switch (vtype.getSubKind()) {
            case 4 :
              clazz = ChoiceEditor.choiceClass;
              break;

            default :
              clazz =
                  vtype.isFlag() ?
                  BooleanEditor.booleanClass :
                  DefaultRenderer.defaultClass;
              break;
          }
          break;

        // Kinds 3, 4 and 12 have no case here and are drawn by the default renderer even though
        // they have their own editors.
        case 2 :
          clazz = TextPropertyEditor.textPropertyClass;
          break;

        case 5 :
          clazz = ComboPropertyEditor.comboClass;
          break;

        case 6 :
          clazz = ListEditor.listClass;
          break;

        case 7 :
          clazz = FontEditor.fontClass;
          break;

        case 8 :
          clazz = ColorEditor.colorClass;
          break;

        case 9 :
        case 11 :
          clazz = ImageEditor.imageClass;
          break;

        default :
          clazz = DefaultRenderer.defaultClass;
          break;
      }
    }
    return clazz;
  }

  /**
   * Returns the model's value for the id of the value type.
   */
  protected Object readValue(ValueType vtype) {
    return model.getValue(vtype.getId());
  }


  /**
   * Evicts cached editors and renderers for a specific property.
   */
  public void evictCaches(Property property) {
    if (property != null) {
      // Removing by class also discards the instance shared with every other property of the same
      // type; the next use builds a new one.
      valueEditors.remove(getEditorClass(property.getType()));
      valueRenderers.remove(getRendererClass(property.getType()));
    }
  }

  /**
   * Clears cached editors and renderers. These are created again on demand.
   */
  public void clearCaches() {
    valueEditors.clear();
    valueRenderers.clear();
  }

  // === Message handling ======================================================

  /**
   * Specifies the title of message dialogs.
   *
   * @param title the title to use for message dialogs
   */
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * Displays an error message in a modal dialog.
   *
   * @param message the message to display to the user
   */
  public void showMessage(String message) {
    Container container = SwingUtils.getWindowAncestor(this);
    // Without a window ancestor, the inspector itself becomes the dialog's parent.
    if (container == null) container = this;
    JOptionPane.showMessageDialog(container, message, title,
                                                 JOptionPane.ERROR_MESSAGE);
  }

}
