package com.syrenix.model;

/**
 * Holds the values of items on behalf of a registry, see Registry.setOwner.
 */
public interface ValueOwner {

    public boolean hasValueOf(int code);

    public Object getOverrideValue(int code);

    public void setOverrideValue(int code, Object value);
}
