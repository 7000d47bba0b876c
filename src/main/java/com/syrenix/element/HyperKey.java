/*
 * Holds an expression string and two bit flags, read through isRequired and isGlobal.
 */
package com.syrenix.element;

public class HyperKey implements Cloneable {
    public final static int FLAG_ONE = 1; 
    public final static int FLAG_TWO = 2;
    
	public String expression;
	public int flags;
	
	public HyperKey() {
		flags = 0;
	}

    public HyperKey(String title) {
        this.flags = 0;
        this.expression = title;
    }
    
	@Override
	public Object clone() {
		// Object.clone makes a shallow copy of both fields; the catch cannot run because the class
		// implements Cloneable.
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public final boolean isRequired() {
		return (flags & FLAG_ONE) != 0;
	}
	
	public final boolean isGlobal() {
		return (flags & FLAG_TWO) != 0;
	}
}
