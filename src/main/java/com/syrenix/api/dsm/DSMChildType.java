package com.syrenix.api.dsm;

/**
 * A parent - child relationship of an element type: the child element type it names.
 */
public interface DSMChildType extends DSMHandle {
	/**
	 * @return whether this entry defines a child at all
	 */
	public boolean isChildDefined();

	/**
	 * @return the name of the child element type or <code>null</code>
	 */
	public String getChildName();
}
