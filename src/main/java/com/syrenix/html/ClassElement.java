/*
 * Records one named style for HTML output. Computing its index gives it the session's next serial
 * number. It then either restores a stored title attribute value for locked kind-0 entries, or, in
 * the exporter's named-rule modes, resolves a CSS class name and interns it in the session name
 * table. getEntryOwner decides whether an attribute query is answered by the attributes' own owner
 * lookup, by this element, or by nobody.
 */
package com.syrenix.html;

import com.syrenix.element.TemplateProperty;
import com.syrenix.generator.element.SiblingElement;
import com.syrenix.generator.element.XmlGeneratorBase;
import com.syrenix.util.Messages;
import com.syrenix.model.ValueScope;

/**
 * Selector pool record definition
 */
final class ClassElement extends SiblingElement {
	/*
	 * Selector information
	 */
	int serial;
	String className;
	int classIndex;

	/**
	 * Constructor
	 */
	public ClassElement(XmlGeneratorBase aFormat) {
		super(aFormat);
	}

	/**
	 * Generates a CSS-safe class name for an element
	 */
	private String sanitizeClassName() {
		// Keeps letters and digits and turns each run of other characters into one hyphen, never
		// at the start; a trailing run is dropped. For example, "  Body Text!" becomes
		// "Body-Text". The result is never null but may be empty.
		StringBuffer className = new StringBuffer();
		final String name = getName();
		final int count = name.length();
		boolean needsSep = false;
		for (int i = 0; i < count; i++) {
			char c = name.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				if (needsSep) {
					needsSep = false;
					if (className.length() > 0)
						className.append('-');
				}
				className.append(c);
			} else
				needsSep = true;
		}
		return className.toString();
	}

	/**
	 * Computes internal data
	 */
	protected void computeIndex() {
		super.computeIndex();
		NameContext anInfo = (NameContext) document.getSession();
		// The counter lives in the shared session, so serials follow the order in which elements
		// are computed.
		serial = anInfo.nameCount++;
		HtmlExporter exporter = (HtmlExporter) document.getOutputFormat();
		// Reset first so that locked elements, and elements skipped by the mode tests, end with a
		// null name.
		className = null;
		if (locked)
			switch (getKind()) {
			case 0:
				if (exporter.cssUnits != 0)
					break;
				TemplateProperty titleField = (TemplateProperty) getAttributes().getItemById
					(34668545);
				// The stored value is moved into the live value and then cleared, so computing the
				// index again does not apply it twice.
				if (titleField.hasStoredValue()) {
					titleField.setValue(titleField.getStoredValue());
					titleField.clearStoredValue();
				}
				break;
			default:
				break;
			}
		else if (exporter.namedRulesMode == 1
			|| (exporter.namedRulesMode == 2 && isInUse())) {
			// Owners with output type 1 get no class name.
			if (getOwner().getOutputType() == 1)
				return;
			className = getClassName();
			if (Messages.isEmpty(className))
				className = sanitizeClassName();
			if (className != null)
				classIndex = anInfo.internName(className);
		}
	}

	public ValueScope getEntryOwner(int aName) {
		if (locked) {
			if (getKind() == 1)
				return null;
			// The mask drops the low 20 bits, so groups of names are compared. For example,
			// 36700161 masks to 36700160 and enters that case, but it then falls through to the
			// visibility test.
			switch (aName & 0x7ff00000) {
			case 36700160:
				if (aName == 36700161)
					break;
				return getAttributes().getEntryOwner(aName);
			case 37748736:
			case 68157440:
			case 69206016:
			case 70254592:
			case 71303168:
				return getAttributes().getEntryOwner(aName);
			default:
				break;
			}
		}
		return getAttributes().isVisibleWithParent(aName) ? this : null;
	}
}
