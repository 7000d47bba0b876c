/*
 * A mutable style name with a separate default name, cloneable and ordered by its upper-cased
 * text.
 */
package com.syrenix.element;

public class StyleName implements Cloneable, Comparable {

	public String toString() {
		return name != null ? name.toUpperCase() : "???";
	}
	
	public Object clone() {
		try {
			return super.clone();
		}
		catch(CloneNotSupportedException exc) {
		}
		// Reached only when cloning fails.
		return null;
	}
	
	public int compareTo(Object ob) {
		// Compares upper-cased text, so 'body' and 'Body' are equal and a null name sorts as
		// '???'.
		return toString().compareTo(ob.toString());
	}
	
	/*
	 * The style name; may be null.
	 */
	private String name = null;
	
	/*
	 * Default name of the style.
	 */
	private String defaultName = com.syrenix.util.Messages.DEFAULT_NAME;

	// ------------------------------------------------

	public String getName() {
		return name;
	}
	
	public void setName(String str) {
		name = str;
	}
	
	public String getDefaultName() {
		return defaultName;
	}
	
	public void setDefaultName(String str) {
		defaultName = str;
	}

}
