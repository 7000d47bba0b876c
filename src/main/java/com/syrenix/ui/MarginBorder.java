/*
 * A border whose insets are page margins, each side converted by a LengthUnit from a Bounds value.
 * getBorderInsets returns the one Insets object held here, so reset, readInsets and loadInsets
 * change this border in place.
 */
package com.syrenix.ui;

import com.syrenix.element.Bounds;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.SwingUtils;
import com.syrenix.model.TypedValueScope;

import java.awt.Component;
import java.awt.Insets;

public class MarginBorder extends SwingUtils.BorderWrapper {

    /**
     * This same Insets instance is handed to every caller of getBorderInsets. Callers therefore
     * see later updates, and any change they make alters this border.
     */
    private Insets margins= new Insets(0, 0, 0, 0);

    public Insets getBorderInsets(Component c) {
        return margins;
    }
    public int getTop() {
        return margins.top;
    }    
    public int getLeft() {
        return margins.left;
    }
    public int getBottom() {
        return margins.bottom;
    }    
    public int getRight() {
        return margins.right;
    }
    
    public void readInsets(Bounds bounds, LengthUnit lengthUnit) {
        margins.top= lengthUnit.toInchesInt(bounds.top);
        margins.left= lengthUnit.toInchesInt(bounds.left);
        margins.bottom= lengthUnit.toInchesInt(bounds.bottom);
        margins.right= lengthUnit.toInchesInt(bounds.right);
    }
    
    public void loadInsets(TypedValueScope style, int[] attributeKeys, LengthUnit lengthUnit) {
        // Bounds.SHARED is one static instance that is reused across calls. readInsets copies its
        // four values at once, so nothing here keeps a reference to it.
        Bounds bounds= Bounds.SHARED;
        bounds.loadFrom(style, attributeKeys);
        readInsets(bounds, lengthUnit);
    }
    
    public void reset() {
        margins.top= margins.left= margins.bottom= margins.right= 0;
    }

}

// end of file
