package com.syrenix.model;

/**
 * Told when the stored value of an option changes, see Option.setListener.
 */
public interface Listener {

    public void optionChanged(Option option);
}
