package com.syrenix.c.inspector;

import javax.swing.event.ChangeEvent;

/**
 * PropertyInspector events are sent by instances of this class.
 */

public class RowChangeEvent extends ChangeEvent {

	/**
	 * May be null; getIndex and getKeyName then return 0 and null.
	 */
	private PropertyRow row;

    /**
     * Constructs a RowChangeEvent object.
     *
     * @param source  the PropertyInspector that fired the event
     * @param row  the row associated with the event
     */
    public RowChangeEvent(PropertyInspector source, PropertyRow row) {
        super(source);
        this.row = row;
    }
    
    /**
     * Returns the PropertyInspector that fired the event.
     */
    public PropertyInspector getTable() {
        // The cast holds because the only constructor takes a PropertyInspector as the source.
        return (PropertyInspector)getSource();
    }

	public PropertyRow getRow() {
        return row; 
    }

    /**
     * Returns the type of the row associated with the event, or 0 if there is none.
     */
    public int getIndex() {
        // This is the row's type code, not its position in the table.
        return row != null ? row.getType() : 0;
    }

    /**
     * Returns the key name associated with the event.
     */
    public String getKeyName() {
        return row != null ? row.getName() : null; 
    }
}
