package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.data.ElementType;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ElementList;
import com.syrenix.util.Messages;
import com.syrenix.model.ValueScope;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Implementation of container elements.
 */
public class ContainerElement extends ElementBase implements TemplateElement,
		ParamSettings {

	/**
	 * Format state of a container
	 */
	private static final class FormatState extends FormulaControl {
		/**
		 * Constructor
		 */
		FormatState(ContainerElement g) {
			// The container argument is not used; every new state starts from the shared
			// paragraph-like specs and groups.
			super(StyleConstants.paragraphLikeSpecs, StyleConstants.groupsForSpecs);
		}

		/**
		 * Copy constructor
		 */
		private FormatState(ContainerElement host, FormatState sample) {
			// Only the sample's state is taken over; the new host is not stored.
			super(sample);
		}

		/**
		 * Copies this state for another container
		 */
		public Object copy(TemplateContext context) {
			// The context is cast to ContainerElement, so this must only be called with a
			// container as context or it throws ClassCastException.
			return new FormatState((ContainerElement) context, this);
		}

		/*
		 * A key with a sub-index (bits 0xf00) counts as defined when its
		 * base key is defined
		 */
		public boolean isParentVisible(int key) {
			// Only keys in two groups get the sub-index fallback. For example, 121635072 =
			// 121634816 + 0x100 has sub-index bits set, so it counts as defined whenever its base
			// 121634816 is.
			switch (key & 0x7f000000) {
			case 67108864:
				if ((key & 0x7ff00000) == 69206016) {
					int ssi = key & 0xf00;
					if (ssi != 0) {
						int skip = key & ~0xf00;
						if (isVisibleId(skip)) {
							return true;
						}
					}
				}
				// An undefined base key falls through to the inherited check rather than returning
				// false.
				break;
			case 117440512:
				if ((key & 0x7ff00000) == 121634816) {
					int ssi = key & 0xf00;
					if (ssi != 0) {
						int skip = key & ~0xf00;
						if (isVisibleId(skip)) {
							return true;
						}
					}
				}
				break;
			}
			return super.isParentVisible(key);
		}

		/*
		 * A key with a sub-index (bits 0xf00) takes the value of its base
		 * key when the base key is defined
		 */
		public Object parentValue(int key) {
			// This uses the same group tests as hasProperty. The two must stay in step, or a key
			// could count as defined yet still take the inherited value.
			switch (key & 0x7f000000) {
			case 67108864:
				if ((key & 0x7ff00000) == 69206016) {
					int ssi = key & 0xf00;
					if (ssi != 0) {
						int skip = key & ~0xf00;
						if (isVisibleId(skip)) {
							return getValueById(skip);
						}
					}
				}
				break;
			case 117440512:
				if ((key & 0x7ff00000) == 121634816) {
					int ssi = key & 0xf00;
					if (ssi != 0) {
						int skip = key & ~0xf00;
						if (isVisibleId(skip)) {
							return getValueById(skip);
						}
					}
				}
				break;
			}
			return super.parentValue(key);
		}

		/*
		 * Some keys of the 0x07400000 group become editable when key
		 * 121634817 or their own switch key is defined; two of them are
		 * never editable while key 121636097 is defined. Otherwise the
		 * inherited rule applies.
		 */
		public boolean isVisibleInChain(int key) {
			// Only the four keys listed below are special-cased; other keys of this group fall
			// through to the inherited rule.
			if ((key & 0x7ff00000) == 121634816) {
				boolean enabled = this.isVisibleId(121634817);

				switch (key) {
				case 121635072:
					if (enabled || this.isVisibleId(121635073)) {
						return true;
					}
					break;

				case 121635328:
					if (enabled || this.isVisibleId(121635329)) {
						return true;
					}
					break;

				case 121639680:
					// This check runs before the enabling keys, so a defined 121636097 overrides
					// both 121634817 and 121635585.
					if (this.isVisibleId(121636097)) {
						return false;
					}
					if (enabled || this.isVisibleId(121635585)) {
						return true;
					}
					break;

				case 121639936:
					if (this.isVisibleId(121636097)) {
						return false;
					}
					if (enabled || this.isVisibleId(121635841)) {
						return true;
					}
					break;
				}
			}
			return super.isVisibleInChain(key);
		}
	} // end of class FormatState

	/**
	 * Structural element type
	 */
	private int kind;

	/**
	 * Whether the container is collapsed
	 */
	private boolean collapsed = false;

	/**
	 * Description of the container
	 */
	private String description = Messages.EMPTY;

	private boolean disabled = false;

	/**
	 * Condition expression of the container
	 */
	private String condition = Messages.EMPTY;

	/**
	 * Format properties; null for types 0 and 3
	 */
	private FormulaControl format = null;

	private ListNumbering mapper = null;

	/**
	 * Constructs a container of the given type.
	 */
	public ContainerElement(TemplateContext context, int type,
			String creator, String name, int createdAt) {
		super(context, creator, name, createdAt);
		kind = type;
		// Types 3 and 0 keep format null, so every property accessor below falls back to the base
		// class.
		if (type == 3
				|| type == 0) {
			// These types have no format properties
			return;
		}
		format = new FormatState(this);
		// The context must also be an ValueScope, or this cast throws.
		format.setParentContainer((ValueScope) context);
	}

	/**
	 * Constructs a container of type 3
	 */
	public ContainerElement(TemplateContext context,
			String creator, String name, int createdAt) {
		// No format state is created, which matches type 3 in the other constructor.
		super(context, creator, name, createdAt);
		kind = 3;
	}

	/**
	 * Copy constructor
	 */
	protected ContainerElement(TemplateContext context,
			ContainerElement sample) {
		super(context, sample);

		kind = sample.kind;
		collapsed = sample.collapsed;
		description = sample.description;
		disabled = sample.disabled;
		condition = sample.condition;

		// The copy gets a new format state attached to the new context instead of sharing the
		// sample's.
		if (sample.format != null) {
			format = (FormulaControl) sample.format.copy(this);
			format.setParentContainer((ValueScope) context);
		}
	}

	public ElementBase copy(
			TemplateContext context) {
		return new ContainerElement(context, this);
	}

	public ElementList getChildList() {
		return children;
	}

	/**
	 * @return amount of children
	 */
	public int childCount() {
		return children.size();
	}

	/**
	 * @param endTag
	 *            section to test
	 * @return true if this container can contain the section
	 */
	public boolean canAccept(Section endTag) {
		return super.canAccept(endTag);
	}

	/**
	 * Writes the common attributes and sets property 8 from the template.
	 * 
	 * @param docType
	 *            output format identifier
	 * @param wr
	 *            the section to write into
	 */
	public void writeCommonAttrs(int docType, Section wr) {
		super.insert(docType, wr);
		wr.fire(8, ArrayUtil
				.toInteger(getTemplate().getTemplateType()));
	}

	/**
	 * Writes the base attributes and sets property 8 from the template.
	 * 
	 * @param wr
	 *            the section to write into
	 */
	public void writeAttributes(Section wr) {
		super.add(wr);
		wr.fire(8, ArrayUtil
				.toInteger(getTemplate().getTemplateType()));
	}

	/**
	 * Sets property 8 of the second section from the template when the
	 * inherited write succeeds.
	 * 
	 * @return true if the inherited write succeeded
	 */
	public boolean writeIfSupported(Section wr, Section ph) {
		if (super.replace(wr, ph)) {
			ph.fire(8, ArrayUtil
					.toInteger(getTemplate().getTemplateType()));
			return true;
		}
		return false;
	}

	/**
	 * @param firstCol first child index to test, inclusive (0-based)
	 * @param lastCol last child index to test, inclusive (0-based)
	 * @return true if a child in the range has format type 12 and is fixed
	 */
	public boolean hasCheckboxInRange(int firstCol, int lastCol) {

		// Indices are clamped to the child list, so hasCheckbox can pass Integer.MAX_VALUE. An
		// empty list, or firstCol > lastCol, skips the loop and returns false.
		int first = Math.max(firstCol, 0);
		int last = Math.min(lastCol, this.children.size() - 1);

		Section ch;
		// Every child is cast to Section; a child of any other kind throws ClassCastException.
		Object[] x = children.getArray();
		for (int c = first; c <= last; c++) {
			if ((ch = (Section) x[c]).getFormatType() == 12
					&& ch.isFixed()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true if any child has format type 12 and is fixed
	 */
	public boolean hasCheckbox() {
		return hasCheckboxInRange(0, Integer.MAX_VALUE);
	}

	/**
	 * Passes an event to the format properties and then to the base class
	 * 
	 * @param key
	 *            event identifier
	 * @param value
	 *            event arguments
	 */
	public void onEvent(int key, Object[] value) {
		// The format state sees the event before the base class does.
		if (format != null) {
			format.dispatch(key, value);
		}
		super.onEvent(key, value);
	}

	/**
	 * Callback from parser. Property keys are the hash codes of their names.
	 * 
	 * @param propKey
	 *            identifier of a property to read
	 * @return true if the property is understood
	 */
	public boolean readProperty(int propKey, TemplateReader rd)
			throws TemplateException, IOException {

		// Keys are String.hashCode values of the names. For example, "COND" gives 67·31³ + 79·31²
		// + 78·31 + 68 = 2074402.
		switch (propKey) {

		case 1053567612: // DISABLED
			disabled = rd.readOptionalBoolean();
			return true;

		case 371810871: // COLLAPSED
			collapsed = rd.readOptionalBoolean();
			return true;

		case 64936929: // DESCR
			description = rd.readPath();
			return true;

		case 2074402: // COND
			condition = rd.readPath();
			return true;

		case 69741: // FMT
			if (format != null)
				rd.readProperties(format);
			return true;
		}
		return false;
	}

	/**
	 * Writes the properties that differ from their defaults
	 * 
	 * @param wr
	 *            writer to generate properties to
	 */
	public void writeProperties(TemplateWriter wr) {
		// Only non-default values are written, so an empty string or a false flag leaves no entry
		// and reading keeps the field defaults.
		if (description.length() > 0)
			wr.writeString(description, "DESCR");
		if (disabled)
			wr.writeBoolean(disabled, "DISABLED");
		if (condition.length() > 0)
			wr.writeString(condition, "COND");
		if (collapsed)
			wr.writeBoolean(collapsed, "COLLAPSED");
		if (format != null)
			wr.writeFormat(format, "FMT");
	}

	/**
	 * @return property value
	 * @param key
	 *            property identifier
	 */
	public Object getValueById(int key) {
		return format != null ? format.getValueById(key) : super
				.getValueById(key);
	}

	/**
	 * @param key
	 *            property identifier
	 * @return true if the property is defined
	 */
	public boolean isVisibleId(int key) {
		return format != null ? format.isVisibleId(key) : super.isVisibleId(key);
	}

	/**
	 * @return true if the property is editable
	 */
	public boolean isVisibleInChain(int key) {
		return format != null ? format.isVisibleInChain(key) : super
				.isVisibleInChain(key);
	}

	/**
	 * @return true if the property is visible
	 */
	public boolean isVisibleWithParent(int key) {
		return format != null ? format.isVisibleWithParent(key) : super
				.isVisibleWithParent(key);
	}

	/**
	 * @return spec of the property
	 */
	public ValueScope getEntryOwner(int key) {
		return format != null ? format.getEntryOwner(key) : super
				.getEntryOwner(key);
	}

	/**
	 * @return format properties, or null
	 */
	public FormulaControl getFormat() {
		return format;
	}

	/**
	 * @return the list numbering, updated from this container
	 */
	public ListNumbering getMapper() {
		// The mapper is created once and reused, but it is refreshed from this container on every
		// call.
		if (mapper == null) {
			mapper = new ListNumbering();
		}
		mapper.setFormat(this);
		return mapper;
	}

	/**
	 * @return the container type
	 */
	public int getType() {
		return kind;
	}

	public String toString() {
		// The type is used as an index into TYPE_NAMES, so it must lie within that array.
		String s = TYPE_NAMES[getType()];
		// Under a Section, the parent's type name is placed before this one's.
		if (parent instanceof Section) {
			TemplateElement section = (TemplateElement) parent;
			s = Messages.format("%1% %2%",
					TYPE_NAMES[section.getType()], s);
		}
		return s;
	}

	/**
	 * @return the description of the container
	 */
	public String getTypeName() {
		return description;
	}

	/**
	 * Sets the description; null is ignored.
	 */
	public void setLabel(String label) {
		if (label != null) {
			description = label.trim();
		}
	}

	/**
	 * @return true if the container is disabled
	 */
	public boolean isSplittable() {
		return disabled;
	}

	/**
	 * @param yes
	 *            true to disable the container
	 */
	public void setSplittable(boolean yes) {
		disabled = yes;
	}

	/**
	 * @return the condition expression
	 */
	public String getLabel() {
		return condition;
	}

	/**
	 * Sets the condition expression; null clears it.
	 */
	public void setHint(String hint) {
		// The condition is trimmed, so a whitespace-only hint clears it and isKeepTogether returns
		// false.
		condition = hint != null ? hint.trim() : Messages.EMPTY;
	}

	/**
	 * @return true if a condition is set
	 */
	public boolean isKeepTogether() {
		return condition.length() > 0;
	}

	/**
	 * @return the display name
	 */
	public String describeLocation() {
		if (kind == 0) {
			// Type 0 takes its name from cachedSection unless that is the parent's template.
			if (cachedSection != parent.getTemplate()) {
				return cachedSection.describeLocation();
			}
			return parent.describeLocation();
		}
		return kind == 3 ? parent.describeLocation()
				: super.describeLocation();
	}

	/**
	 * @param yes
	 *            true to collapse the container
	 * @see ContainerElement#isRepeating()
	 */
	public void setKeepTogether(boolean yes) {
		collapsed = yes;
	}

	/**
	 * @return true if the container is collapsed
	 */
	public boolean isRepeating() {
		return collapsed;
	}

	public ElementType getValueSource() {
		return null;
	}

	public void setValueSource(ElementType source) {
	}

	public boolean isRequired() {
		return false;
	}

	public void setContextElementExpr(String newName) {
	}

	public String getContextElementExpr() {
		return null;
	}

	public boolean contains(TemplateElement item) {
		return containsElement((BaseElement) item);
	}

	public TemplateElement getParentElement() {
		return (TemplateElement) parent;
	}

	public Enumeration getChildren() {
		return children.elements();
	}

	public Object clone() {
		// The clone is created in the same parent context.
		return copy(parent);
	}
}
