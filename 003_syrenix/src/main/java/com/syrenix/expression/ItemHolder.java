/*
 * Holds an Action in a public field, as a value whose getSize always returns 0.
 */
package com.syrenix.expression;

public final class ItemHolder extends ValueBase {

    public Action action;

    public ItemHolder(Action action) {
        this.action = action;
    }

    @Override
    public int getSize() {
        return 0;
    }

}
