package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.data.AttributeEntry;
import com.syrenix.data.ElementType;
import com.syrenix.path.LocationPath;
import com.syrenix.path.LocationPathException;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.model.Attribute;

import java.io.IOException;

/**
* Template field. The value source depends on the mode:
* <ul>
* <li>0 - FORMULA: an expression</li>
* <li>1 - ATTR: an attribute of the element type</li>
* <li>2 - LPATH: location paths</li>
* <li>3 - ELEMENT_VALUE: the element value</li>
* <li>4 - DOCFIELD: a document field</li>
* </ul>
*/
public class FieldElement extends BorderFormat {

	/**
	 * Field retrieval mode
	 */
	private int mode = 0;

	/**
	 * Location paths of the data
	 * 
	 * @see com.syrenix.path.LocationPath
	 */
	private LocationPath[] paths = null;

	/**
	 * Pattern applied to the value
	 */
	private String pattern = Messages.EMPTY;

	/**
	 * Attribute the field is bound to
	 */
	private AttributeEntry target = null;

	/**
	 * @see #getAttrName()
	 */
	private String attrName = null;

	/**
	 * Formula that generates the field value
	 */
	private String formula = Messages.EMPTY;

	/**
	 * Document field id; -1 when unset
	 */
	private int fieldType = -1;

	/**
	 * Included file expression, written for document field 4
	 */
	private String includedFileExpr = Messages.EMPTY;

	private FieldElement(FieldElement other) {
		super(other);
		this.mode = other.mode;
		// The paths array and target are shared with the other element, not duplicated.
		this.paths = other.paths;
		this.pattern = other.pattern;
		this.target = other.target;
		this.attrName = other.attrName;
		this.formula = other.formula;
		this.fieldType = other.fieldType;
		this.includedFileExpr = other.includedFileExpr;
	}
	
	/**
	 * Empty constructor
	 */
	public FieldElement() {
		// Both delimiter properties get defaults here: 2 for 84934657 and ", " for 84934658.
		TemplateProperty obj = (TemplateProperty) format
				.getItemById(84934657);
		obj.setValue(ArrayUtil.toInteger(2));
		obj.setFlag(32, true);
		obj = (TemplateProperty) format.getItemById(84934658);
		obj.setValue((Object) ", "); //$NON-NLS-1$
		obj.setFlag(32, true);

		// The spec is cloned and the clone is put back, so the message key is set on the new
		// object rather than on the one getSpec returned.
		Attribute spec = (Attribute) format.findBinding(84934656)
				.clone();
		spec.setAlias("txtfl.delimiter.listValue");
		format.addBinding(spec);
	}

	/**
	 * @return the mode of field retrieval
	 */
	public final int getMode() {
		return mode;
	}

	/**
	 * @param mode
	 *            the mode of field retrieval
	 */
	public final void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * @return location paths of the data
	 */
	public final LocationPath[] getPaths() {
		return paths;
	}

	/**
	 * @param paths
	 *            the paths to set; an empty array is stored as null
	 */
	public final void setPaths(LocationPath[] paths) {
		// An empty array is stored as null, so hasTarget in mode 2 treats it as having no paths.
		this.paths = (paths == null || paths.length != 0) ? paths : null;
	}

	/**
	 * @return the pattern
	 */
	public final String getPattern() {
		return pattern;
	}

	/**
	 * @param pattern
	 *            the pattern to set; without text it is stored as empty
	 */
	public final void setPattern(String pattern) {
		this.pattern = (Messages.hasText(pattern)) ? pattern : Messages.EMPTY;
	}
	
	/**
	 * @return the attribute bound with
	 */
	public final AttributeEntry getTarget() {
		return target;
	}

	/**
	 * @param target
	 *            the attribute to set
	 */
	public final void setTarget(AttributeEntry target) {
		this.target = target;
		// The name is kept in step with the target so isBindable can resolve it again after the
		// element type changes.
		this.attrName = target != null ? target.getAttributeName() : null;
	}

	/**
	 * @return name of the bound attribute, or the stored name if unbound
	 */
	public final String getAttrName() {
		return target != null ? target.getAttributeName() : attrName;
	}

	/**
	 * @param attrName name of attribute
	 */
	public final void setAttrName(String attrName) {
		// With the target cleared, getAttrName returns this name until isBindable resolves it.
		this.target = null;
		this.attrName = attrName;
	}

	/**
	 * @return the formula to evaluate
	 */
	public final String getFormula() {
		return formula;
	}

	/**
	 * @param formula
	 *            the formula to set
	 */
	public final void setFormula(String formula) {
		this.formula = formula;
	}

	/**
	 * @return the document field id
	 * @see #getMode()
	 */
	public final int getFieldType() {
		return fieldType;
	}

	/**
	 * @param fieldType
	 *            the field type
	 */
	public final void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	/**
	 * @return the included file expression
	 */
	public final String getIncludedFileExpr() {
		return includedFileExpr;
	}

	/**
	 * @param includedFileExpr
	 *            the includedFileExpr to set
	 */
	public final void setIncludedFileExpr(String includedFileExpr) {
		this.includedFileExpr = includedFileExpr;
	}

	public final int getKind() {
		return KIND_DATA_CONTROL;
	}

	public BaseElement copy() {
		return new FieldElement(this);
	}

	public boolean accepts(ElementType type) {
		// In attribute mode the type must include the bound attribute
		return (mode != 1)
				|| (type.getAttributes().containsElement(target));
	}

	public boolean hasTarget() {
		// A mode whose source is unset gives false. Mode 3 and any other value go straight to the
		// inherited check.
		switch (mode) {
		case 0:
			if (Messages.isBlank(formula)) {
				return false;
			}
			break;
		case 1:
			if (target == null) {
				return false;
			}
			break;
		case 2:
			if (paths == null) {
				return false;
			}
			break;
		case 4:
			if (fieldType < 0) {
				return false;
			}
			break;
		}
		return super.hasTarget();
	}

	public void onEvent(int key, Object[] value) {
		super.onEvent(key, value);
		if (key == 4) {
			isBindable();
		}
		switch (key) {
		case 4:
			// Re-bind the target attribute
			isBindable();
			break;

		case 9:
			// value[0] must be an Integer for event 9.
			if (((Integer) value[0]).intValue() <= 266
					&& format.isVisibleId(304152577)) {
				format.setValueById(304152578, Boolean.TRUE);
			}
			break;
		default:
		}
	}

	/**
	 * Re-binds the target by the stored attribute name.
	 * 
	 * @return true if the target changed while in attribute mode
	 */
	public boolean isBindable() {
		if (attrName == null)
			return false;
		ElementType vt = getValueSource();
		AttributeEntry entry = (vt != null) ? vt.getAttribute(attrName) : null;
		// A missing attribute or a missing element type sets the target to null.
		if (target != entry) {
			target = entry;
			// In modes other than 1 the target is still updated, but false is returned.
			return mode == 1;
		}
		return false;
	}

	/**
	 * Reads a field property. Property keys are the hash codes of their
	 * names.
	 */
	public boolean readProperty(int tag, TemplateReader wr)
			throws TemplateException, IOException {
		ElementType vt = getValueSource();
		// Each source key also sets the mode, so the last source key read decides it. PATTERN and
		// INCLUDED_FILE_EXPR leave the mode unchanged.
		switch (tag) {
		case 40557894: // FORMULA
			formula = wr.readPath();
			mode = 0;
			return true;
		case -73107600: // PATTERN
			pattern = wr.readPath();
			if (Messages.isBlank(pattern)) {
				pattern = Messages.EMPTY;
			}
			return true;
		case 72636017: // LPATH
			String xpath = wr.readPath();
			try {
				// An unparsable path leaves paths null, so hasTarget reports no source even though
				// the mode becomes 2.
				paths = getTemplate().getDsm().findElementQueries(vt, xpath);
			}
			catch (LocationPathException e) {
				paths = null;
			}
			mode = 2;
			return true;
		case 2019825: // ATTR
			attrName = wr.readString();
			// With no element type only the name is kept; isBindable can resolve the target later.
			if (vt != null)
				target = vt.getAttribute(attrName);
			mode = 1;
			return true;
		case 1630375618: // DOCFIELD
			fieldType = wr.readEnumValue(ParamConstants.NUM_NAMES);
			mode = 4;
			return true;
		case 1365179157: // INCLUDED_FILE_EXPR
			includedFileExpr = wr.readPath();
			return true;
		case -849800658: // ELEMENT_VALUE
			mode = 3;
			return true;
		}
		return super.readProperty(tag, wr);
	}

	/**
	 * Writes the properties of the current mode
	 * 
	 * @param wr
	 *            writer to generate properties to
	 */
	protected void writeProperties(TemplateWriter wr) {
		super.writeProperties(wr);
		// Only the current mode's source is written, and mode 0 writes no PATTERN.
		switch (mode) {
		case 0:
			wr.writeString(formula, "FORMULA");
			break;
		case 1:
			if (attrName != null) {
				wr.writeAttr(attrName, "ATTR");
			}
			if (pattern != Messages.EMPTY) {
				wr.writeString(pattern, "PATTERN");
			}
			break;
		case 2:
			wr.writeString(
					LocationPath.formatPaths(paths),
					"LPATH");
			if (pattern != Messages.EMPTY) {
				wr.writeString(pattern, "PATTERN");
			}
			break;
		case 3:
			wr.writeBoolean(true, "ELEMENT_VALUE");
			if (pattern != Messages.EMPTY) {
				wr.writeString(pattern, "PATTERN");
			}
			break;
		case 4:
			wr.writeEnum(fieldType, ParamConstants.NUM_NAMES,
					"DOCFIELD");
			// The included file expression is written only for document field 4, and only when it
			// has text.
			if (fieldType == 4
					&& Messages.hasText(includedFileExpr)) {
				wr.writeString(includedFileExpr, "INCLUDED_FILE_EXPR");
			}
			break;
		}
	}
}
