package com.syrenix.xml;

import com.syrenix.api.metadata.AttributeItem;

/**
 *	An item with a qualified name, a text and an optional value.
 */
public final class XmlNamedValue extends SchemaType implements AttributeItem {
	//
	private QName name;
	private String text;
	Object value;
	//
	Converter attributes=null;

	public XmlNamedValue(QName name,Object value) {
		this.name=name;
		// The display text is the qualified name, so it includes the prefix, e.g. "xs:int".
		this.text=name.qualifiedName;
		this.value=value;
	}

	/**
	 * Builds a name without a namespace from the text; value stays null and only the type is set.
	 */
	public XmlNamedValue(String txt,int type) {
		this.name=new QName(txt);
		this.text=txt;
		this.type=type;
	}

	QName getName() {
		return name;
	}

	public String getDisplayText() {
		return text;
	}

	public String getStringValue() {
		return text;
	}

	public boolean isSimple() {
		return true;
	}

	public boolean isMultiValued() {
		return false;
	}

	public boolean isRequired() {
		return false;
	}

	public Object[] getValues() {
		return null;
	}
}
