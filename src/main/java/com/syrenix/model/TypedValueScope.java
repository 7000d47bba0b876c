package com.syrenix.model;

import java.awt.Color;

/**
 * Typed reading of the values of a model item, each resolved through getValueById.
 */
public interface TypedValueScope extends ValueScope {

    public String getString(int code);

    public int getInt(int code);

    public float getFloat(int code);

    public boolean getBoolean(int code);

    public Color getColor(int code);
}
