package com.syrenix.element;

import com.syrenix.data.ElementType;

/**
 * Settings common to the sections and controls of a template (and to the template parameters):
 * description, the disabled flag, the enabling condition, the context element expression and the
 * matching element types, as the settings editors change them.
 */
public interface ParamSettings {

	/**
	 * The description.
	 */
	public String getTypeName();

	public void setLabel(String description);

	/**
	 * The disabled flag.
	 */
	public boolean isSplittable();

	public void setSplittable(boolean disabled);

	/**
	 * The enabling condition; isKeepTogether tells whether there is one.
	 */
	public String getLabel();

	public void setHint(String condition);

	public boolean isKeepTogether();

	/**
	 * The context element expression; isRequired tells whether there is one.
	 */
	public String getContextElementExpr();

	public void setContextElementExpr(String expr);

	public boolean isRequired();

	/**
	 * The matching element type(s).
	 */
	public ElementType getValueSource();

	public void setValueSource(ElementType types);
}
