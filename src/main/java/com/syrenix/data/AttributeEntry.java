/*
 * Wraps one attribute definition of an element type, holding its name, its declaring type and a
 * value source chosen at construction. The value source is a FormulaCalculator when the inherited
 * formula compiles to a query, and otherwise a DsmValueQuery that reads the attribute directly.
 * The entry also builds an HTML description from a detail table, documentation looked up through
 * the owner registry's source, and a bundled reference page for multi-valued attributes.
 * Documentation falls back from the given type to its bases and then to the type-independent text.
 * Ordering and toString use the display name, while equality compares name, value type and
 * calculated flag.
 */
package com.syrenix.data;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.generator.element.DsmValueQuery;
import com.syrenix.generator.element.FormulaCalculator;
import com.syrenix.generator.element.FormulaValue;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Information about an attribute definition of an element type.
 */
public final class AttributeEntry extends FieldInfo implements Comparable {
	/**
	 * Taken from the element type; its source supplies attribute documentation, and compileFormula
	 * is given it.
	 */
	private TypeRegistry owner;
	private ElementType elementType;
	private DSMAttribute attributeDef;
	private String attributeName;
	private FormulaValue valueSource;

	/**
	 * The fields must be set before initValueSource runs, since it reads attributeName,
	 * elementType and owner; an invalid formula makes construction throw DSMException.
	 */
	AttributeEntry(ElementType elemType, DSMAttribute attrDef) throws DSMException {
		super(attrDef);
		owner = elemType.owner;
		elementType = elemType;
		attributeDef = attrDef;
		attributeName = attrDef.getName();
		
		initValueSource();
	}
	
	public ElementType getElementType() {
		return elementType;
	}

	public DSMAttribute getAttributeDef() {
		return attributeDef;
	}

	public String getAttributeName() {
		return attributeName;
	}
	
	public String getDisplayName() {
		return attributeDef.getDisplayName();
	}

	public boolean isRequired() {
		return attributeDef.isRequired();
	}

	public boolean isCalculated() {
		return attributeDef.isCalculated();
	}

	/**
	 * Display names are compared case-insensitively, so "Size" and "size" order as equal; the cast
	 * means comparing to anything that is not an AttributeEntry throws ClassCastException.
	 */
	public int compareTo(Object o) {
		return getDisplayName().compareToIgnoreCase(((AttributeEntry) o).getDisplayName());
	}

	/**
	 * With a null type, this uses the definition's own description, then the source's text under a
	 * null holder. With a type, it uses the source text for that type, then for each base in
	 * collectBases order until one is non-empty. A null result becomes Messages.EMPTY.
	 */
	private String getValueDoc(ElementType elementType) {
		String doc = null;

		if (elementType == null) {
			doc = attributeDef.getDescription();
			if (doc == null || doc.length() == 0) {
				doc = owner.source.getAttrDoc(attributeName, null);
			}
		} 
		else {
			doc = owner.source.getAttrDoc(attributeName, elementType);

			if (doc.length() == 0) {
				Vector bases = elementType.collectBases(new Vector());
				for (Enumeration en = bases.elements(); en.hasMoreElements(); ) {
					ElementType base = (ElementType) en.nextElement();
					doc = owner.source.getAttrDoc(attributeName, base);
					if (doc.length() > 0) break;
				}
			}
		}
		
		return (doc != null) ? doc : Messages.EMPTY;
	}

	/**
	 * The given type is the one the attribute is shown for and may differ from the declaring type;
	 * its name is read, so it must not be null.
	 */
	public String getHtmlDescription(ElementType elementType) {
		StringBuffer sb = new StringBuffer();
		sb.append("<table border=0 cellpadding=0 valign=top>");
		String rowFormat = "<tr><td width=90><font size=\"-1\"><b>%1%</b></font></td><td valign=\"bottom\">%2%</td></tr>";
		// codeRow and ROW are the row template with the value cell wrapped in code or italics; %1%
		// and %2% stay in place for the label and value.
		String codeRow = Messages.format(rowFormat, "%1%", "<code>%2%</code>");
		String ROW = Messages.format(rowFormat, "%1%", "<i>%2%</i>");
		String LINK = Messages.format(codeRow, "%1%", "<font color=\"blue\">%2%</font>");
		Messages.appendFormat(sb, codeRow, "Attribute:", Messages.escapeHtml(attributeName));
		if (!getDisplayName().equals(attributeName)) {
			Messages.appendFormat(sb, codeRow, "Display&nbsp;Name:", Messages.escapeHtml(getDisplayName()));
		}
		Messages.appendFormat(sb, codeRow, "Owner:", elementType.getName());
		// The inheritance row appears only when the attribute is shown for a different type that
		// is not a union.
		if (elementType != this.elementType && ! (elementType instanceof UnionElementType)) Messages.appendFormat(
			sb, codeRow, "Inherited&nbsp;From:", 
			Messages.format("<font color=\"%1%\">%2%</font>", "#006666", this.elementType.getName()));
		super.appendDetails(sb, codeRow, ROW, LINK, null);
		sb.append("</table>");
		
		String doc;
		// For a union, each member with documentation gets its own headed section. The general
		// text is placed first only when some member had none; for example, 3 members with text on
		// 2 gives docCount 2 < 3, so the general text is added.
		if (elementType instanceof UnionElementType) {
			StringBuffer docs = new StringBuffer();
			String prefix = "<p><u>As attribute of <code>%1%</code></u>:<p>";
			int docCount = 0;
			ElementType[] elementTypes = ((UnionElementType) elementType).getMembers();
			for (int i = 0; i < elementTypes.length; i++) {
				doc = getValueDoc(elementTypes[i]);
				if (doc.length() > 0) {
					Messages.appendFormat(docs, prefix, elementTypes[i].getName());
					docs.append(doc);
					docCount++;
				}
			}
			
			if (docCount < elementTypes.length) {
				doc = getValueDoc(null);
				if (doc.length() > 0) {
					sb.append("<p>").append(doc);
				}
			}
			sb.append(docs.toString());
		}
		else {
			// Type-specific text comes first, and the type-independent text is used only when it
			// is empty.
			doc = getValueDoc(elementType);
			if (doc.length() == 0) {
				doc = getValueDoc(null);
			}
			if (doc.length() > 0) {
				sb.append("<p>").append(doc);
			}
		}

		if (multiValued) {
			sb.append("<p>").append(
				FileUtils.readResourceText(getClass(), "/com/syrenix/resources/doc/refs/list_data_types.htm"));
		}
		
		return sb.toString();
	}

	public String toString() {
		return getDisplayName();
	}

	/**
	 * The element type is not compared, so attributes with the same name, value type and
	 * calculated flag on different types are equal; an entry whose name is null equals nothing.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof AttributeEntry)) return false;
		AttributeEntry other = (AttributeEntry) obj;
		if (this.attributeName == null || !this.attributeName.equals(other.attributeName)) return false;
		if (this.valueType != other.valueType) return false;
		if (this.isCalculated() != other.isCalculated()) return false;
		return true;
	}
	
	/**
	 * When compileFormula leaves query null, control falls through to the direct DsmValueQuery; a
	 * compile error becomes a DSMException naming the attribute, element type, formula and cause.
	 */
	private void initValueSource() throws DSMException {
		if (formula != null) {
			try {
				compileFormula(owner);
				if (query != null) {
					valueSource = new FormulaCalculator(query, this);
					return;
				}
			} catch (FlexQueryException ex) {
				String msg = Messages.format(
						"Invalid formula expression for calculated attribute '%1%' in ElementType '%2%':\n'%3%'\n%4%",
						new String[] {
							attributeName, elementType.getName(), formula, ex.getMessage() 
						});
				throw new DSMException(msg);
			}
		}
		valueSource = new DsmValueQuery(attributeName, attributeDef);
	}

	public final FormulaValue getValueSource() {
		return this.valueSource;
	}
}
