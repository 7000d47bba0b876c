package com.syrenix.section;

public class FlaggedName implements Cloneable {
    public final static int FLAG_ONE = 1; 
    public final static int FLAG_TWO = 2;
    
	public String label;
	public int flags;
	
	public FlaggedName() {
		flags = 0;
	}

    public FlaggedName(String title) {
        this.flags = 0;
        this.label = title;
    }
    
	/**
	 * Shallow copy that shares label. The class implements Cloneable, so the null branch is not
	 * reached.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public final boolean hasFlagOne() {
		return (flags & FLAG_ONE) != 0;
	}
	
	public final boolean hasFlagTwo() {
		return (flags & FLAG_TWO) != 0;
	}
}
