/*
 * Contract a view uses to query its host: the shared context and container, its placement and
 * spacing, index-keyed layout and label data, plus setLabelSize to report a measured label size
 * back.
 */
package com.syrenix.ui;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;

interface ViewHost extends TemplateOwner {
    AppContext getContext();
    TreeModel2 getContainer();
    Point getOrigin();
    Dimension getAvailableSize();
    Insets getPadding();
    Insets getMargin();
    boolean isEditableAt(int f);
    Dimension getSizeFor(int f);
    Dimension getIconSize(int f);
    boolean isVisibleAt(int f);
    Point getPointAt(int f);
    int getIndent(int f);
    String getLabelText(int f, Dimension d);

    void setLabelSize(int f, Dimension d);
}
