package com.syrenix.api.dsm;

/**
 * A DSMAttr holding a name and a fixed value. An Object[] value is a multi-valued attribute:
 * getValues returns the array and getValue its first entry.
 */
public class BasicDSMAttr implements DSMAttr {
	private String name;
	private Object value;

	public BasicDSMAttr(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		if (value instanceof Object[]) {
			Object[] values = (Object[]) value;
			return values.length > 0 ? values[0] : null;
		}
		return value;
	}

	public Object[] getValues() {
		if (value instanceof Object[]) return (Object[]) value;
		return value != null ? new Object[] { value } : null;
	}

	public Object getFullValue() {
		return value;
	}

	public Object setValue(Object newValue) {
		Object oldValue = value;
		value = newValue;
		return oldValue;
	}

	public void clear() {
		value = null;
	}
}
