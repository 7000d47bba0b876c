/*
 * Base for items laid out against a stylesheet, hashed by their order.
 */
package com.syrenix.html;

abstract class Placeable {

    protected int order;
    String label;

    abstract void layout(StylesheetWriter stylesheet);

    @Override
    public final int hashCode() {
        return this.order;
    }
}
