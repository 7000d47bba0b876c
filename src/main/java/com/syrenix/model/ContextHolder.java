package com.syrenix.model;

import java.awt.Color;
import java.util.Date;

/**
 * Provides apis to read values and relations from a model item
 *
 */
public class ContextHolder implements TypedValueScope {

    /**
     * The value model used to access field values and their relations
     */
    protected ValueScope context = null;

    /**
     * Creates a holder without a context
     */
    public ContextHolder() {
    }

    /**
     * Creates a holder connected to the given context
     *
     * @param context
     *            the attribute to connect it to
     */
    public ContextHolder(ValueScope context) {
	this.context = context;
    }

    /**
     * Sets the context used to resolve values
     *
     * @param context
     *            the new context
     */
    public void setContext(ValueScope context) {
	this.context = context;
    }

    public ValueScope getContext() {
	return context;
    }

    /**
     * Every instance getter below goes through this method, so overriding it, as Registry does,
     * changes all of them. A null context throws NullPointerException here and in every other
     * delegating method.
     */
    public Object getValueById(int code) {
	return context.getValueById(code);
    }

    /**
     * Checks for the availability of a non-null stored value for the item. Does not check the value of a parent
     *
     * @param code
     *            the code of the item to check
     *
     * @return true if a non-null value is available
     */
    public boolean isVisibleId(int code) {
	return context.isVisibleId(code);
    }

    /**
     * Checks for the availability of a non-null value for the item. It searches the parent chain if necessary
     *
     * @param code
     *            the code of the item to check
     *
     * @return true if a non-null value is available
     */
    public boolean isVisibleInChain(int code) {
	return context.isVisibleInChain(code);
    }

    /**
     * Checks for the availability of a non-null value for the item or its parent
     *
     * @param code
     *            the code of the item to check
     *
     * @return true if a non-null value is available
     */
    public boolean isVisibleWithParent(int code) {
	return context.isVisibleWithParent(code);
    }

    /**
     * Finds the entity that is able to provide the value for the requested field. It searches the parent chain if necessary
     *
     * @param code
     *            the code of the item to check
     *
     * @return the attribute that provides the value. Returns null if no one is found
     */
    public ValueScope getEntryOwner(int code) {
	// The owner is the holder of a stored value. findParentExcluding is a variant that rejects
	// given owners.
	return context.getEntryOwner(code);
    }

    public ValueScope getParentContainer() {
	// Parent access is delegated to the context. Registry overrides both parent methods with a
	// field of its own.
	return context.getParentContainer();
    }

    public void setParentContainer(ValueScope parent) {
	context.setParentContainer(parent);
    }

    /**
     * Returns the casted value of the specified item <code>code</code>. If the item has no value it searches the parent chain recursively
     *
     * @param code
     *            the attribute code
     *
     * @return the String value defined for the specified <code>code</code>. Returns null if no one is found
     */
    public final String getString(int code) {
	// Unlike the other getters there is no type test, so a value that is not a String throws
	// ClassCastException.
	return (String) getValueById(code);
    }

    /**
     * Returns the casted int value of the specified item <code>code</code>. If the item has no value it searches the parent chain recursively
     *
     * @param code
     *            the attribute code
     *
     * @return the int value defined for the specified <code>code</code>. Returns 0 if no one is found
     */
    public final int getInt(int code) {
	Object val = getValueById(code);
	// Anything that is not a Number, including null, yields 0. intValue truncates, so 2.7f gives
	// 2.
	return (val instanceof Number) ? ((Number) val).intValue() : 0;
    }

    /**
     * Returns the casted float value of the specified item <code>code</code>. If the item has no value it searches the parent chain recursively
     *
     * @param code
     *            the attribute code
     *
     * @return the float value defined for the specified <code>code</code>. Returns 0 if no one is found
     */
    public final float getFloat(int code) {
	Object val = getValueById(code);
	// Any Number is accepted, so an Integer 3 gives 3.0f.
	return (val instanceof Number) ? ((Number) val).floatValue() : 0;
    }

    /**
     * Returns the casted positive float value of the specified item <code>code</code>. If the item has no value it searches the parent chain recursively
     *
     * @param code
     *            the attribute code
     *
     * @return the float value defined for the specified <code>code</code>. Returns 0 if no one is found
     */
    public final float getPositiveFloat(int code) {
	Object val = getValueById(code);
	float value = (val instanceof Number) ? ((Number) val).floatValue() : 0;
	// Negatives clamp to 0, e.g. -3.5 gives 0. NaN fails the test and also gives 0.
	return (value >= 0) ? value : 0;
    }

    /**
     * Returns the casted Boolean value of the specified item <code>code</code>. If the item has no value it searches the parent chain recursively
     *
     * @param code
     *            the attribute code
     *
     * @return the Boolean value defined for the specified <code>code</code>. Returns false if no one is found
     */
    public final boolean getBoolean(int code) {
	Object val = getValueById(code);
	// Only a Boolean counts, so a String "true" yields false.
	return (val instanceof Boolean) ? ((Boolean) val).booleanValue() : false;
    }

    /**
     * Returns the casted Color value of the specified item <code>code</code>. If the item has no value it searches the parent chain recursively
     *
     * @param code
     *            the attribute code
     *
     * @return the Color value defined for the specified <code>code</code>. Returns null if no one is found
     */
    public final Color getColor(int code) {
	Object val = getValueById(code);
	// Values of other types yield null rather than throwing.
	return (val instanceof Color) ? (Color) val : null;
    }

    /**
     * Returns the casted Date value of the specified item <code>code</code>. If the item has no value it searches the parent chain recursively
     *
     * @param code
     *            the attribute code
     *
     * @return the Date value defined for the specified <code>code</code>. Returns null if no one is found
     */
    public final Date getDate(int code) {
	Object val = getValueById(code);
	return (val instanceof Date) ? (Date) val : null;
    }

    /**
     * The specialized utility method. Returns the first item that can provide the value for the specified <code>code</code> excluding the specified objects to avoid their values
     *
     * @param attribute
     *            the attribute to start the search from
     * @param code
     *            the attribute code
     * @param links
     *            the objects to exclude or null
     *
     * @return the attribute that provides the value. Returns null if no one is found
     */
    public static ValueScope findParentExcluding(ValueScope attribute, int code, ValueScope[] links) {
	// If the owner found is one of links, the search continues from its parent further up the
	// chain.
	ValueScope entry = attribute.getEntryOwner(code);
	search: while ((entry != null) && (links != null)) {
	    // Order does not matter because any match moves the search to the parent. A null or
	    // empty links array excludes nothing.
	    for (int i = links.length; --i >= 0;) {
		// This is an identity comparison, so an equal but distinct object in links does not
		// exclude the owner.
		if (links[i] == entry) {
		    ValueScope parent = entry.getParentContainer();
		    entry = (parent != null) ? parent.getEntryOwner(code) : null;
		    continue search;
		}
	    }
	    break;
	}
	return entry;
    }

    /**
     * Returns the casted value of the specified item <code>code</code>. If the item has no value it searches the parent chain recursively
     *
     * @param code
     *            the attribute code
     *
     * @return the String value defined for the specified <code>code</code>. Returns null if no one is found
     */
    public static String getStringFrom(ValueScope attribute, int code) {
	// The rules are the same as for the instance getters, but the attribute is passed in and a
	// null one throws NullPointerException.
	return (String) attribute.getValueById(code);
    }

    /**
     * Returns the casted int value of the specified item <code>code</code>. If the item has no value it searches the parent chain recursively
     *
     * @param code
     *            the attribute code
     *
     * @return the int value defined for the specified <code>code</code>. Returns 0 if no one is found
     */
    public static int getIntFrom(ValueScope attribute, int code) {
	Object val = attribute.getValueById(code);
	// Values that are not Numbers, including null, yield 0.
	return (val instanceof Number) ? ((Number) val).intValue() : 0;
    }

    /**
     * Returns the casted float value of the specified item <code>code</code>. If the item has no value it searches the parent chain recursively
     *
     * @param code
     *            the attribute code
     *
     * @return the float value defined for the specified <code>code</code>. Returns 0 if no one is found
     */
    public static float getFloatFrom(ValueScope attribute, int code) {
	Object val = attribute.getValueById(code);
	return (val instanceof Number) ? ((Number) val).floatValue() : 0;
    }

    /**
     * Returns the casted positive float value of the specified item <code>code</code>. If the item has no value it searches the parent chain recursively
     *
     * @param code
     *            the attribute code
     *
     * @return the float value defined for the specified <code>code</code>. Returns 0 if no one is found
     */
    public static float getPositiveFloatFrom(ValueScope attribute, int code) {
	Object val = attribute.getValueById(code);
	float value = (val instanceof Number) ? ((Number) val).floatValue() : 0;
	// Negative and NaN values clamp to 0.
	return (value >= 0) ? value : 0;
    }

    /**
     * Returns the casted Boolean value of the specified item <code>code</code>. If the item has no value it searches the parent chain recursively
     *
     * @param code
     *            the attribute code
     *
     * @return the Boolean value defined for the specified <code>code</code>. Returns false if no one is found
     */
    public static boolean getBooleanFrom(ValueScope attribute, int code) {
	Object val = attribute.getValueById(code);
	// Only a Boolean value counts. Everything else gives false.
	return (val instanceof Boolean) ? ((Boolean) val).booleanValue() : false;
    }

    /**
     * Returns the casted Color value of the specified item <code>code</code>. If the item has no value it searches the parent chain recursively
     *
     * @param code
     *            the attribute code
     *
     * @return the Color value defined for the specified <code>code</code>. Returns null if no one is found
     */
    public static Color getColorFrom(ValueScope attribute, int code) {
	Object val = attribute.getValueById(code);
	return (val instanceof Color) ? (Color) val : null;
    }

    /**
     * Returns the casted Date value of the specified item <code>code</code>. If the item has no value it searches the parent chain recursively
     *
     * @param code
     *            the attribute code
     *
     * @return the Date value defined for the specified <code>code</code>. Returns null if no one is found
     */
    public static Date getDateFrom(ValueScope attribute, int code) {
	Object val = attribute.getValueById(code);
	return (val instanceof Date) ? (Date) val : null;
    }
}
