package com.syrenix.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the visible components out in one row (axis 0) or one column (axis 1), gap pixels
 * apart, each one filling the container across the axis. Along the axis every component gets
 * its preferred size; the space left over (or missing) is shared by the components in
 * proportion to their weights, given in component order. Components without a weight, or all
 * of them when no weights are given, keep their preferred size.
 */
public class FormLayout implements LayoutManager {

    private final int axis;
    private final int gap;
    private final int[] weights;

    public FormLayout(int axis, int gap) {
        this(axis, gap, null);
    }

    public FormLayout(int axis, int gap, int[] weights) {
        this.axis = axis;
        this.gap = gap;
        this.weights = weights;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    private Dimension layoutSize(Container parent, boolean preferred) {
        int along = 0, across = 0, count = 0;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponent(i);
            if (!c.isVisible())
                continue;
            Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
            along += (axis == 0) ? d.width : d.height;
            across = Math.max(across, (axis == 0) ? d.height : d.width);
            count++;
        }
        if (count > 1)
            along += gap * (count - 1);
        Insets in = parent.getInsets();
        return (axis == 0)
            ? new Dimension(along + in.left + in.right, across + in.top + in.bottom)
            : new Dimension(across + in.left + in.right, along + in.top + in.bottom);
    }

    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int width = parent.getWidth() - in.left - in.right;
        int height = parent.getHeight() - in.top - in.bottom;
        int space = (axis == 0) ? width : height;
        int across = (axis == 0) ? height : width;

        int n = parent.getComponentCount();
        int[] sizes = new int[n];
        int total = 0, totalWeight = 0, count = 0;
        for (int i = 0; i < n; i++) {
            Component c = parent.getComponent(i);
            if (!c.isVisible())
                continue;
            Dimension d = c.getPreferredSize();
            sizes[i] = (axis == 0) ? d.width : d.height;
            total += sizes[i];
            totalWeight += weightOf(i);
            count++;
        }
        if (count > 1)
            total += gap * (count - 1);

        // The difference to the available space goes to the weighted components; the last one
        // takes the rounding remainder.
        int extra = space - total;
        if (totalWeight > 0 && extra != 0) {
            int left = extra, weightLeft = totalWeight;
            for (int i = 0; i < n; i++) {
                int w = weightOf(i);
                if (w == 0 || !parent.getComponent(i).isVisible())
                    continue;
                int share = (weightLeft == w) ? left : extra * w / totalWeight;
                sizes[i] = Math.max(0, sizes[i] + share);
                left -= share;
                weightLeft -= w;
            }
        }

        int pos = (axis == 0) ? in.left : in.top;
        for (int i = 0; i < n; i++) {
            Component c = parent.getComponent(i);
            if (!c.isVisible())
                continue;
            if (axis == 0)
                c.setBounds(pos, in.top, sizes[i], across);
            else
                c.setBounds(in.left, pos, across, sizes[i]);
            pos += sizes[i] + gap;
        }
    }

    private int weightOf(int index) {
        return (weights != null && index < weights.length) ? weights[index] : 0;
    }
}
