package com.syrenix.model;

/**
 * Supplies values by item code. Returns null for a code it does not answer.
 */
public interface PropertyProvider {

    public Object getValueById(int code);
}
