package com.syrenix.model;

import com.syrenix.util.Messages;

/**
 * Encapsulates a dynamic value or a list entry.
 *
 */
public class Attribute {
    /**
     * A shared object used as a search key
     */
    static Attribute sharedKey = new Attribute();

    /**
     * A generic field or parameter code.
     */
    protected int code = 0;

    /**
     * The internal name or title
     */
    protected String name;

    // Mode values
    public final static int KIND_NONE = 0;

    /**
     * KIND values 1, 2 and 4 are distinct bits and KIND_NONE is 0. A new object starts in
     * KIND_ITALIC.
     */
    public final static int KIND_BASIC = 1;

    public final static int KIND_BOLD = 2;

    public final static int KIND_ITALIC = 4;

    /**
     * The display name, different from the internal name. May be null if not set
     */
    private String alias = null;

    /**
     * An optional text value
     */
    protected String value = null;

    /**
     * The mode value
     */
    private int mode = KIND_ITALIC;

    /**
     * Identifies an item than is turned off
     */
    public final static int STATE_OFF = 0;

    /**
     * Identifies an item than is turned on
     */
    public final static int STATE_ON = 1;

    /**
     * A flag indicating whether this object is enabled.
     */
    private boolean enabled = false;

    /**
     * A state variable which is initialized to STATE_OFF
     */
    private int state = STATE_OFF;

    /**
     * Constructs an enabled object with the given name.
     */
    public Attribute(String name) {
	this.name = name;
	enabled = true;
    }

    /**
     * Constructs an enabled object with the given name and value.
     */
    public Attribute(String name, String value) {
	this.name = name;
	this.value = value;
	enabled = true;
    }

    /**
     * Constructs an enabled object with the given code and name.
     */
    public Attribute(int code, String name) {
	this.code = code;
	this.name = name;
	enabled = true;
    }

    /**
     * Constructs an enabled object with the given code, name and alias.
     */
    public Attribute(int code, String name, String alias) {
	this.code = code;
	this.name = name;
	this.alias = alias;
	enabled = true;
    }

    /**
     * Creates an incomplete object to be only used as a key for searching
     */
    protected Attribute() {
	// The code stays 0 and enabled stays false. A name is set because hashCode and equals fall
	// back to the name while the code is 0. Registry changes only the code of sharedKey.
	this.name = Messages.DEFAULT_TEXT;
    }

    /**
     * A protected constructor used by the clone() method.
     *
     * @param source
     *            the source object
     */
    protected Attribute(Attribute source) {
	code = source.code;
	name = source.name;
	alias = source.alias;
	value = source.value;
	mode = source.mode;
	enabled = source.enabled;
	state = source.state;
    }

    /**
     * Creates a new object incorporating the properties of the current object
     */
    public Object clone() {
	// This always returns a plain Attribute, so a subclass must override clone to keep its own
	// type.
	return new Attribute(this);
    }

    /**
     * Calculates the hashCode based on the value of the name string. If the code is non-zero the code is used as the hashCode
     *
     * @return the code is not zero, or the hashCode of the name string
     */
    public int hashCode() {
	// This matches equals. Objects equal by a non-zero code share that code as hash, and zero-code
	// objects equal by name share the name's hash. A zero code with a null name throws
	// NullPointerException.
	return (code != 0) ? code : name.hashCode();
    }

    /**
     * Compares two objects. The codes are compared first. If they are different, the entities are not equal. If both are zero, the names are compared
     *
     * @param obj
     *            the object to compare
     */
    public boolean equals(Object obj) {
	if (!(obj instanceof Attribute)) {
	    return false;
	}

	// Codes decide first, so (5, "a") equals (5, "b"). This lets a key that holds only a code
	// match a stored entry.
	if (code != ((Attribute) obj).code) {
	    return false;
	}

	if (code != 0) {
	    return true;
	}

	// This is reached only when both codes are 0.
	return name.equals(((Attribute) obj).name);
    }

    /**
     * Returns the code of the entry.
     *
     * @return the item code
     */
    public final int getCode() {
	return code;
    }

    /**
     * Returns the internal name.
     *
     * @return the internal name
     */
    public final String getName() {
	return name;
    }

    /**
     * Sets the alias name. If not set, the generic name will be used instead.
     *
     * @param alias
     *            the new alias name
     */
    public final void setAlias(String alias) {
	this.alias = alias;
    }

    /**
     * Returns the external display name. If not set using the setAlias() method, it defaults to the generic name.
     *
     * @return the display name
     */
    public final String getDisplayName() {
	return alias != null ? alias : name;
    }

    /**
     * Sets a new <code>value</code> field.
     *
     * @param value
     *            the string value to set
     */
    public final void setValue(String value) {
	this.value = value;
    }

    /**
     * Returns the text value.
     *
     * @return the attribute value
     */
    public final String getValue() {
	return value;
    }

    /**
     * Sets the mode for this item
     *
     * @param mode
     *            the mode to set
     */
    public final void setMode(int mode) {
	this.mode = mode;
    }

    /**
     * Returns the mode for this attribute. It defaults to KIND_ITALIC
     *
     * @return the attribute mode
     */
    public final int getMode() {
	return mode;
    }

    /**
     * Enables or disables this object.
     *
     * @param enabled
     *            true to enable the item, else false to disable it.
     */
    public final void setEnabled(boolean enabled) {
	this.enabled = enabled;
    }

    /**
     * Returns true if this object is enabled.
     *
     * @return true if this object is enabled
     */
    public final boolean isEnabled() {
	return enabled;
    }

    /**
     * Changes the state of this item.
     *
     * @param state
     *            the state to set
     */
    public final void setState(int state) {
	this.state = state;
    }

    /**
     * Returns the state of this item
     *
     * @return the state value
     */
    public final int getState() {
	return state;
    }

    /**
     * Toggles the state of this item.
     *
     * @return the new state value
     */
    public final int toggleState() {
	// XOR with 1 flips 0 and 1. Any other state also changes, e.g. 2 becomes 3.
	return state ^= 1;
    }

    /**
     * Returns true if the state of this item is OFF.
     *
     * @return true if the state is OFF
     */
    public final boolean isOff() {
	// A state other than 0 or 1 makes both isOff and isOn return false.
	return (state == STATE_OFF);
    }

    /**
     * Returns true if the state of this item is ON.
     *
     * @return true if the state is ON
     */
    public final boolean isOn() {
	return (state == STATE_ON);
    }
}
