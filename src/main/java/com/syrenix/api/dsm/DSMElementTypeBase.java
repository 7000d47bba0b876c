/*
 * Default element type in which the display name, category name and label all reduce to
 * getTypeName, which subclasses must supply. Every other property reports null, false, zero or
 * VOID_TYPE. The one piece of state is the GOM type association, stored by setGOMType and returned
 * unchanged by getGOMType.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;

public abstract class DSMElementTypeBase implements DSMElementType {
	public DSMElementTypeBase() {
	}
	
	public String getDisplayName() {
		return getTypeName();
	}
	
	public String getNameFor(boolean acronym) {
		return getTypeName();
	}

	public String getLabel() {
		return getTypeName();
	}

	public String getDefaultName() {
		return null;
	}

	public boolean isContainer() {
		return false;
	}

	public boolean isSimple() {
		return false;
	}

	public boolean isReadOnly() {
		return false;
	}

	/**
	 * Under the interface contract, null means children are not restricted; it is isContainer
	 * returning false that rules out children here.
	 */
	public DSMBaseRef[] getChildTypes() {
		return null;
	}

	public String getPrefix() {
		return null;
	}

	public String getDescription() {
		return null;
	}
	
	public DSMChildType[] getAttributeTypes() {
		return null;
	}
	
	public DSMAttribute[] getAttributeGroups() {
		return null;
	}

	public String getIconName() {
		return null;
	}

	public String getBigIconName() {
		return null;
	}

	public int getValueType() {
		return DSMTypeConstants.VOID_TYPE;
	}

	public String getPhysicalType() {
		return null;
	}

	public int getFlags() {
		return 0;
	}

	public Object[] getEnumValues() {
		return null;
	}

	public Object getDefaultValue() {
		return null;
	}

	public String getFormula() {
		return null;
	}

	public String getReferenceType() {
		return null;
	}
	
	// custom
	private GOMElementType gomType = null;
	public void setGOMType(GOMElementType gomType) {
		this.gomType = gomType;
	}
	public GOMElementType getGOMType() {
		return gomType;
	}
}
