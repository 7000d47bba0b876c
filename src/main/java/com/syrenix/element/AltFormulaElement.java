package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

import java.io.IOException;

/**
 * Element with an alternative formula
 */
public abstract class AltFormulaElement extends BorderFormat {

	private String altFormula = Messages.EMPTY;

	/**
	 * Empty constructor
	 */
	public AltFormulaElement() {
		// Item 1912602624 must be a TemplateProperty, or the constructor throws ClassCastException.
		TemplateProperty obj = (TemplateProperty) format
				.getItemById(1912602624);
		obj.setFlag(528, false);
		obj.setFlag(32, true);
		obj.setValue(ArrayUtil.toInteger(2));
	}
	
	protected AltFormulaElement(AltFormulaElement other) {
		super(other);
		this.altFormula = other.altFormula;
	}

	/**
	 * @return the altFormula
	 */
	public String getAltFormula() {
		return altFormula;
	}

	/**
	 * @param altFormula the altFormula to set
	 */
	public void setAltFormula(String altFormula) {
		this.altFormula = altFormula;
	}

	public int[] getValueRange() {
		// Format type 14 selects the special value range; every other type uses the default range.
		return getFormatType() == 14 ? Constants.specialValueRange
				: Constants.defaultValueRange;
	}

	public boolean readProperty(int tag, TemplateReader wr)
			throws TemplateException, IOException {
		switch (tag) {
		case -1991382896: // ALT_FORMULA
			altFormula = wr.readPath();
			return true;

		}
		return super.readProperty(tag, wr);
	}

	/**
	 * Writes the element's properties
	 * 
	 * @param wr
	 */
	protected void writeProperties(TemplateWriter wr) {
		super.writeProperties(wr);
		// Subclass extras are written before ALT_FORMULA, and ALT_FORMULA is written only when
		// non-empty.
		writeExtra(wr);
		if (altFormula.length() > 0)
			wr.writeString(altFormula, "ALT_FORMULA");
	}
	
	/**
	 * Writes extra property(ies) for specific field type
	 */
	protected void writeExtra(TemplateWriter wr) {
		
	}
}
