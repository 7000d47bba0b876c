package com.syrenix.c.inspector;

import java.util.Collections;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.util.Messages;
import com.syrenix.model.Attribute;
import com.syrenix.model.Option;
import com.syrenix.model.PropertyProvider;
import com.syrenix.model.Registry;

/**
 * The <code>RowTableModel</code> is a table model for use with the PropertyInspector.
 * It computes row visibility based on the nesting level and row expansion/collapsation,
 * and provides a limited table model API (the bare minimum for table cell rendering and editing).
 */

final class RowTableModel extends AbstractTableModel {
    
    private PropertyInspector table;

    private Registry model;
    private PropertyProvider overlay = null;
    
    /**
     * Every row in tree order, each group row before the rows nested in it; fixed once
     * construction ends.
     */
    private PropertyRow[] rows;                      // full set of rows
    /**
     * Counts expandable rows, including those hidden under collapsed ancestors; getHiddenCount
     * subtracts the visible ones.
     */
    int visibleRowCount;
    private Vector visibleRows = new Vector();       // rows visible in the table
    
    // columns
    private String headers[] = new String[3];
    /**
     * Column 2 holds the default flag and is reported only in extended mode.
     */
    private Class[] columnClasses = {Option.OPTION_CLASS, FlexQueryTypes.STRING_CLASS, FlexQueryTypes.BOOLEAN_CLASS};
    
    private boolean extended;                        // true if we're in extended mode

    // true if the table model is being built
    private boolean building = false;
    

    /**
     * Constructs a table model for the given document object model and an optional local attribute source.
     *
     * @param table The PropertyInspector this model belongs to 
     * @param model The document object model
     * @param overlay Overlay value source
     */
    RowTableModel(PropertyInspector table, Registry model, PropertyProvider overlay, int[] filter, int[] mask) {
        this.table = table;
        this.model = model;
        this.overlay = overlay;
        
        // Stays true until the visible rows are first built, as reported by isBuilding.
        building = true;
        extended = false;
        
        // Sorted copies of the items and bindings.
        Vector items = new Vector(model.getItems());
        Collections.sort(items);
        
        Vector<PropertyRow> rowList = new Vector<PropertyRow>(items.size() * 2);
        
        Vector bindings = new Vector(model.getBindings());
        Registry.sortBindings(bindings);
        
        // Track parent-child relationship with an array.
        PropertyRow[] par = new PropertyRow[bindings.size() + 1];
        int lastParent = 0;                          // highest tracked entry in par
        // par[0] stands for "no parent": rows created with par[0] have a null parent.
        par[0] = null;

        // Loop on ordered items.
        int p = 0;
        for (int i = 0; i < items.size(); i++) {
            Option di = (Option)items.get(i);
            String key = di.getName();
            int t = di.getCode();

            // Items outside the filter and mask, or with flag 256, get no row and add no groups.
            if (!model.matchesFilter(t, filter, mask) || di.hasFlag(256)) continue;
           
            // outside compact mode, show the extra column if a value source applies to the item
            if (!table.isCompact() && !di.hasFlag(48) && (
            		(hasValueSource() || di.hasFlag(1024)))) {
            	extended = true;
            }

            int lk = key.length();
            
            // Has this item any parent? Search in ordered binding definitions.
            p = 0;
            for (int j = 0; j < bindings.size(); j++) {
                Attribute d = (Attribute)bindings.get(j);
                String n = d.getName();
                int ln = n.length();

                // does the item key name start with the parent name? 
                if (key.startsWith(n) && (lk == ln || key.charAt(ln) == '.')) {
                    // Does the parent-child relationship already exist?
                    int pi = 0;
                    // Looks only at group rows still on the tracked chain, slots 1 to lastParent.
                    for (int k = 0; ++k <= lastParent; ) {
                        if (par[k].property == d) {
                            pi = k;
                            break;
                        }
                    }
                    // A new group nests under the previous match, so successive matching bindings
                    // form a chain.
                    if (pi == 0)  {
                    	//does not exist: create a group node row
                    	PropertyRow pr = new PropertyRow(this, d, par[p]);
                    	rowList.add(pr);

                        // Track group row as the last found parent.
                        par[++p] = pr;
                        lastParent = p;
                    }
                    else {
                        // Track existing group row as the parent.
                        p = pi;
                    }
                }
            }
            // Trims the chain to this item's ancestors. A group dropped here is created again if a
            // later item matches its binding.
            lastParent = p;
            // Hidden items still create their groups but get no row of their own.
            if (!di.isHidden()) {
                rowList.add(new PropertyRow(this, di, par[p]));
            }
        }
        
        rows = rowList.toArray(new PropertyRow[rowList.size()]);

        rebuildVisibleRows();
        building = false;
    }
    

    /* properties */
    
    boolean isBuilding() {
    	return building;
    }
    
    PropertyInspector getTable() {
        return table;
    }
    
    Registry getModel() {
        return model;
    }
    
    /* Accessors for the rows within the model. */
    
    PropertyRow[] getRows() { 
        return rows;
    }

    boolean hasValueSource() {
    	return (overlay != null || model.hasParent());
    }

    /**
     * Returns the external value for the given item: the model's default value if the item
     * has that flag set, otherwise the overlay value or, failing that, the parent model's value.
     * @see {@link #hasValueSource} 
     *
     * @param dd The document attribute definition for which the value is checked
     */
    Object valueFor(Option dd) {
    	Object val = null;
        // Flag 1024 items take the model's default and ignore both the overlay and the parent.
        if (dd.hasFlag(1024)) {
        	val = model.defaultValue(dd);
        }
    	else {
    		//local attribute source
    		val = (overlay != null) ? overlay.getValueById(dd.getCode()) : null;

    		//use parent, if any and there is no value from the overlay
	    	if ((val == null) && model.hasParent()) {
	    		//inherit non-null from the parent model
	    		val = model.parentValue(dd.getCode());
	    	}
        }
        return val;
    }
    
    public boolean isSet(int attrId) {
    	// True when the overlay holds a non-null value or the model reports one.
    	return (overlay != null && overlay.getValueById(attrId) != null) || model.isVisibleId(attrId);
    }
    
    /* Accessors for the values for rows. */

    /**
     * Returns the assumed local default for the given attribute descriptor
     */
    Object getDefinedValue(Option dd) {
        return model.defaultValue(dd);
    }
    
    /**
     * Returns the value in the table model for the given attribute descriptor
     * @param attrId The attribute ID to be looked up
     */
    Object lookupValue(int attrId) {
        // Overlay values win over the model's own. Unlike valueFor, flag 1024 is not checked here.
        Object val = null;
        if (overlay != null) {
            val = overlay.getValueById(attrId);
        }
        if (val == null) {
            val = model.getValueById(attrId);
        }
        return val;        
    }
    
    /**
     * Sets the expandable state of all rows matching the given attribute id.
     */
    void applyFlag(int attrId, boolean on) {
        // Set value for all matching rows.
        for (int i = 0; i < rows.length; i++) {
            PropertyRow pr = rows[i];
            if (model.matchesPair(pr.getType(), attrId)) {
                pr.setExpandable(on);
            }
        }
    }
    
    /**
     * Rebuilds the list of rows visible in the table depending on the expansion
     * state of the rows.
     */
    void rebuildVisibleRows() {
        // m is a bit stack with one bit per open editable ancestor, set when that ancestor's
        // property is on. collapsed counts the set bits, and a row is listed only while it is 0. d
        // tracks the depth of open editable rows and k the stack height.
        visibleRowCount = 0;
        visibleRows.clear();
        
        //one marker to track nesting of expandable rows
        int m = 0, k = 0, collapsed = 0, d = 0;
        for (int i = 0; i < rows.length; i++) {
            PropertyRow r = rows[i];

            //compress the nesting marks if we're backing off
            while (d > r.depth) {
                // Only the lowest 32 levels are kept in m; deeper levels are counted in k but
                // neither push nor pop bits.
                if (k > 0 && k <= 32 ) {
                	//compress
                	collapsed -= (m & 1);
                	m >>= 1;
                }
                --k;
                --d;
            }

            // A parent comes earlier in rows, so its childCount is cleared before its children add
            // to it.
            r.rowIndex = -1;
            r.childCount = 0;

            // Only expandable rows are counted or listed; all others keep rowIndex -1.
            if (r.isExpandable()) {           // is it a node? i.e. expandable
                visibleRowCount++;
                
                // Counts expandable children, including hidden ones.
                if (r.parent != null) {
                    r.parent.childCount++;
                }
                
                //mark the row as visible only if not collapsed i.e. ancestors are all expanded
                if (collapsed == 0) {
                    r.rowIndex = visibleRows.size();
                    visibleRows.add(r);
                } else {
                	r.rowIndex = -1;
                }
            }
            
            // The bit is pushed after the row is placed, so a row's own state hides its
            // descendants but not the row itself.
            if (r.canEdit()) {
                //mark as nested (expandable with children)
            	if (k >= 0 && k < 32) {
            		m <<= 1;
	                if (r.property.isOn()) {
                    	m |= 1;
	                    collapsed++;
	                }
            	}
                ++k;
                ++d;
            }
        }
    }
    
    int getHiddenCount() {
    	return visibleRowCount - visibleRows.size();
    }
    
    /*
     * Accessors.
     */

    /**
     * Returns the row for the given property name or null, if nothing matches.
     */
    PropertyRow findRowByName(String name) {
        // Searches from the end, so with duplicate names the last row wins.
        for (int i = rows.length; --i >= 0;) {
            PropertyRow pr = rows[i]; 
            if (pr.getName().equals(name)) return pr;
        }
        return null;
    }

    /**
     * Returns the row for the given property id or null, if nothing matches.
     */
    PropertyRow findRowById(int type) {
        // Searches from the end, so with duplicate ids the last row wins.
        for (int i = rows.length; --i >= 0;) {
            PropertyRow pr = rows[i]; 
            if (pr.getType() == type) return pr;
        }
        return null;
    }

    /**
     * Returns the row at the model row index (rows currently visible only). 
     */
    PropertyRow getVisibleRow(int index) {
        return (PropertyRow)visibleRows.get(index);
    }

    
    /* Column modes */

    boolean isExtended() { 
        return extended;
    }

    void setColumnName(int col, String name) {
        // Updates both the header shown and the name returned by getColumnName.
        table.getColumnModel().getColumn(col).setHeaderValue(name);
        headers[col] = name;
    }


    /* Table model interface. */
    
    public int getColumnCount() {
        // The default column exists only in extended mode.
        return isExtended() ? 3 : 2; 
    }
    
    public String getColumnName(int column) {
        return headers[column];
    }
    
    public Class getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }

    public int getRowCount() {
        return visibleRows.size();
    }

    /**
     * Nothing is editable in compact mode or in column 0. In extended mode, a row using its
     * default can only have its default flag changed.
     */
    public boolean isCellEditable(int row, int column) {
        boolean evalue = false;
        if (!table.isCompact()) {
            PropertyRow pr = (PropertyRow)visibleRows.get(row);
            if (pr.hasValue() && pr.isEnabled() && !pr.isReadOnly()) {
                switch (column) {
                case 1 : 
                    evalue = !isExtended() || !pr.isUsingDefault();
                    break;
                case 2 :
                    evalue = !pr.isReadOnly() && pr.isDefaultable();
                    break;
                }
            }
        }
        return evalue;
    }

    public Object getValueAt(int row, int column) {
        PropertyRow pr = (PropertyRow)visibleRows.get(row);

        // Unknown columns yield Messages.EMPTY.
        Object result = Messages.EMPTY;
        switch (column) {
        case 0 :
            result = pr;
            break;
        case 1 :
            result = pr.getEffectiveValue();
            break;
        case 2 :
            result = pr.isUsingDefault() ? Boolean.TRUE : Boolean.FALSE;
            break;
        }
        return result;
    }

    public void setValueAt(Object aValue, int row, int column) {
        PropertyRow pr = (PropertyRow)visibleRows.get(row);
        
        Object oldValue = pr.getEffectiveValue();
        Object newValue = oldValue;

        switch (column) {
        case 1:
        	newValue = aValue;
            pr.setRawValue(newValue);
        	break;
        case 2: 
            boolean b = ((Boolean)aValue).booleanValue();
            pr.setUsingDefault(b);
            newValue = pr.getEffectiveValue();
            // Toggling the default flag marks the row dirty even when the effective value stays
            // the same.
            pr.dirty = true;
        	break;
        }
        
        // Values are compared with equals; two nulls count as unchanged and leave dirty as it was.
        if (newValue != null) {
            if (newValue.equals(oldValue)) return;
        } else if (oldValue == null) {
       	    return;
        }
        pr.dirty = true; //mark dirty only if the value has actually changed
    }

    
    /**
     * Commits all rows.
     *
     * @return true if any row reported a change, false otherwise
     */
    boolean hasModified() {
        // Every row commits; returning early on the first change would leave later rows
        // uncommitted.
        boolean changed = false;
        for (int i = rows.length; --i >= 0;) {
            PropertyRow pr = rows[i];
            if (pr.commit()) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Resets all rows.
     */
    void refreshAll() {
        for (int i = rows.length; --i >= 0;) {
            PropertyRow pr = rows[i];
            pr.reset();
        }
    }

    /* Properties operations */
    
    /**
     * Adds a copy of the descriptor of each value row to the given model
     * and applies the row's value to that copy.
     */
    void applyValues(Registry docModel) {
        for (int i = rows.length; --i >= 0;) {
            PropertyRow pr = rows[i];
            
            // Group rows carry no value and are skipped.
            if (!pr.hasValue()) 
                continue;
            
            // Each descriptor is cloned, so docModel receives its own copy rather than the row's.
            Option dd = (Option)pr.getDescriptor().clone();
            docModel.addItem(dd);
            pr.applyTo(dd);
        }
    }

    /**
     * Reloads the values of editable value rows from the matching items of the given model.
     */
    void restoreValues(Registry docModel) {
        for (int i = 0; i < rows.length; i++) {
            PropertyRow pr = rows[i];
            // Read-only rows, and names missing from docModel, keep their current values.
            if (pr.hasValue() && !pr.isReadOnly()) {      
                Option dd = docModel.findItem(pr.getName());
                if (dd != null) {
                    pr.refresh(dd, false);
                }
            }
        }
    }

    boolean hasMatchingValue(Registry docModel) {
        for (int i = 0; i < rows.length; i++) {
            PropertyRow pr = rows[i];
            // True as soon as one editable value row has an item of the same name in docModel.
            if (pr.hasValue() && !pr.isReadOnly()) {      
                Option dd = docModel.findItem(pr.getName());
                if (dd != null) {
                    return true;
                }
            }
        }
        return false;
    }

    void resetValues() {
        for (int i = rows.length; --i >= 0;) {
            PropertyRow pr = rows[i];
            pr.clearValue(false);
        }
    }

    void resetPrefix(String prefix) {
        // For example, prefix "font" clears "font" and "font.size" but not "fontColor".
        for (int i = prefix.length(), j = rows.length; --j >= 0;) {
            PropertyRow pr = rows[j];
            String n = pr.getName();
            // if the key boundary matches, clear the row
            // i.e. its either key is identical to prefix or is on a '.'
            if (n.startsWith(prefix) && ((n.length() == i) || (n.charAt(i) == '.'))) {
                pr.clearValue(false);
            }
        }
    }
    
    /**
     * True when any row at or under the prefix reports being modified.
     */
    boolean hasEditable(String prefix) {
        for (int i = prefix.length(), j = rows.length; --j >= 0;) {
            PropertyRow pr = rows[j];
            String n = pr.getName();
            // if the key boundary matches, test the row:
            //    i.e. its either key has a matching prefix and is of length = prefix length or is on a '.'
            if (n.startsWith(prefix) && ((n.length() == i) || (n.charAt(i) == '.'))) {
                if (pr.isModified()) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * True when any row reports being overridden.
     */
    boolean anyVisible() {
        for (int i = rows.length; --i >= 0;) {
            if (rows[i].isOverridden())
                return true;
        }
        return false;
    }
}
