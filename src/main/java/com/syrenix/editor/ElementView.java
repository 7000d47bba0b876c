package com.syrenix.editor;

import javax.swing.JComponent;

/**
 * The view of an element placed on a row.
 */
public interface ElementView extends TemplateNodeListener {

    /**
     * Interface fields are implicitly public, static and final, so every implementation shares
     * this single value.
     */
    int DEFAULT_HEIGHT = 24;

    /**
     * Return the row holding this view.
     *
     * @return The row holding this view.
     */
    Row getRow();

    /**
     * Return the UI component for this element.
     *
     * @return The UI component for this element.
     */
    JComponent getPanel();

    /**
     * Applies the given state to this view.
     *
     * @param state The state to apply.
     */
    void applyState(boolean state);

    /**
     * Return the index of this view.
     *
     * @return The index of this view.
     */
    int getHorizontalInsets();
}
