package com.syrenix.model;

/**
 * A named value, as passed in the property list of an AttributeDef of kind 6.
 */
public class KeyValue {

    public String key;

    public Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
