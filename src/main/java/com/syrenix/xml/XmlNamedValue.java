/*
 * Named item exposed as a DSM attribute, holding a QName, display text and optional value; every
 * flag method returns a fixed answer.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSMAttribute;

/**
 *	An item with a qualified name, a text and an optional value.
 */
public final class XmlNamedValue extends SchemaType implements DSMAttribute {
	//
	private QName name;
	private String text;
	Object value;
	//
	Converter attributes=null;

	public XmlNamedValue(QName name,Object value) {
		this.name=name;
		this.text=name.qualifiedName;
		this.value=value;
	}

	/**
	 * Builds a namespace-free name from the text and records the type in the inherited field,
	 * leaving value null.
	 */
	public XmlNamedValue(String txt,int type) {
		this.name=new QName(txt);
		this.text=txt;
		this.type=type;
	}

	QName getQName() {
		return name;
	}

	public String getDisplayName() {
		return text;
	}

	public String getName() {
		return text;
	}

	public boolean isDefined() {
		return true;
	}

	public boolean isCalculated() {
		return false;
	}

	public boolean isRequired() {
		return false;
	}

	public Object[] getValues() {
		return null;
	}

	public String getLabel() {
		return null;
	}

	public String getDescription() {
		return getText();
	}

	public boolean isReadOnly() {
		return false;
	}

	public boolean isHidden() {
		return false;
	}
}
