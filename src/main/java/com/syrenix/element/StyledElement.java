package com.syrenix.element;

import com.syrenix.data.ElementType;
import com.syrenix.util.ArrayUtil;
import com.syrenix.model.ValueScope;
import com.syrenix.model.Option;

public abstract class StyledElement extends BaseElement {

	/*
	 * Parent area of this element.
	 */
	protected Area area;

	// ----------------------------------------------------

	/**
	 * Creates element with no parent area.
	 */
	public StyledElement() {
		super();
		area = null;
		// format is built through the overridable createAttributes, only in this constructor.
		format = createAttributes();
	}

	/**
	 * The copy's area starts null; it belongs to no area until setParent.
	 */
	protected StyledElement(StyledElement src) {
		super(src);
	}

	/**
	 * Detaches element from its parent area.
	 */
	public void removeFromParent() {
		area.getItems().remove(this);
	}

	/**
	 * Returns zero-based index of this element in its
	 * parent area, or -1 if it isn't there.
	 */
	public int indexInParent() {
		return area.getItems().indexOf(this);
	}

	/**
	 * Moves this element to [<code>index</code>] in its
	 * parent area. Index is zero-based.
	 */
	public void moveToIndex(int index) {
		// The element is reinserted only if it was in the list, and the index counts positions
		// without it: in [A, B, C], B moved to 2 gives [A, C, B]. Requires a parent, as do
		// removeFromParent and indexInParent.
		if(area.getItems().remove(this))
			area.insertItem(index, this);
	}

	/**
	 * @return			new <code>Bounds</code> instance
	 *					initialized with the paragraph margin
	 *					properties of this element
	 */
	public Bounds getIntAttributes() {
		return Bounds.of(
			format, StyleConstants.paragraphMarginKeys
		);
	}

	public boolean hasIntAttributes(Bounds intAttrs) {
		return intAttrs.matches(format,
			StyleConstants.paragraphMarginKeys);
	}

	public boolean matchesAttributes(
		Bounds intAttrs, int[] keys
	) {
		return intAttrs.matches(format, keys);
	}

	/**
	 * @return			new <code>Bounds</code> instance
	 *					initialized with the paragraph padding
	 *					properties of this element
	 */
	public Bounds getEnumAttributes() {
		return Bounds.of(
			format, StyleConstants.paragraphPaddingKeys
		);
	}

	public boolean hasEnumAttributes(Bounds enumAttrs) {
		return enumAttrs.matches(format,
			StyleConstants.paragraphPaddingKeys);
	}

	/**
	 * Sets the paragraph padding properties of this element.
	 * @return <code>false</code> when they already hold these values
	 */
	public boolean applyPadding(Bounds padding) {
		if(hasEnumAttributes(padding)) return false;
		int[] keys = StyleConstants.paragraphPaddingKeys;
		format.setFloatValueById(keys[0], padding.left);
		format.setFloatValueById(keys[1], padding.right);
		format.setFloatValueById(keys[2], padding.top);
		format.setFloatValueById(keys[3], padding.bottom);
		return true;
	}

	public int getContentFlag() {
		return format.getInt(67108867);
	}

	/**
	 * Returns kind of this element.
	 */
	public abstract int getKind();

	/**
	 * Subclasses implement <code>copy()</code> method 
	 * to provide a copy of them.
	 */
	public abstract BaseElement copy();

	/**
	 * Sets <tt>parent</tt> as parent area of this element,
	 * then invokes <tt>onParentSet</tt>.
	 */
	public void setContainer(Container parent) {
		// parent must be an Area. area is set first, so onParentSet overrides already see the
		// new area.
		this.area = (Area)parent;
		setParent(parent);
		onParentSet();
	}

	public Container createBinding() {
		return area;
	}

	/**
	 * Returns the type code of the parent area, or 2 if
	 * there is no parent.
	 */
	public int getTypeCode()
	{
		return area != null
			? area.getLevel()
			: 2;
	}

	int[] resultTypes()
	{
		return allowedTypes(getTypeCode());
	}

	/**
	 * Unsets the result type property when its value is not among the types the parent area allows.
	 */
	public void invalidate() {
		Option property = format.getItemById(1946157056);
		if(property.hasStoredValue()) {
			int value = ((Integer) property.getStoredValue()).intValue();
			if(ArrayUtil.indexOf(resultTypes(), value) < 0)
				property.clearStoredValue();
		}
	}

	public int getFormatType() {
		return format.getInt(1946157056);
	}

	public int getLevel()
	{
		return 0;
	}

	public void onParentSet()
	{
		// do nothing
	}

	protected FormulaControl createAttributes() {
		return new ElementAttributes(this);
	}

	/*
	 * For the two property groups below, format types 17 and 18
	 * take the inherited lookup; all others read the own format.
	 */
	public Object getValueById(int key) {
		// getValue, isSet, getBoolean, isInherited and getOptionValue must route the same keys the
		// same way, or a key could read as set yet return a value from another source.
		switch(key & 0x7f000000) {
		case 50331648:
		case 67108864:
			switch(getFormatType()) {
			case 17:
			case 18:
				return super.getValueById(key);
			default:
				return format.getValueById(key);
			}
		}
		return format.getValueById(key);
	}

	public boolean isVisibleId(int key) {
		switch(key & 0x7f000000) {
		case 50331648:
		case 67108864:
			switch(getFormatType()) {
			case 17:
			case 18:
				return super.isVisibleId(key);
			default:
				return format.isVisibleId(key);
			}
		}
		return format.isVisibleId(key);
	}

	public boolean isVisibleInChain(int key) {
		switch(key & 0x7f000000) {
		case 50331648:
		case 67108864:
			switch(getFormatType()) {
			case 17:
			case 18:
				return super.isVisibleInChain(key);
			default:
				return format.isVisibleInChain(key);
			}
		}
		return format.isVisibleInChain(key);
	}

	public boolean isVisibleWithParent(int key) {
		switch(key & 0x7f000000) {
		case 50331648:
		case 67108864:
			switch(getFormatType()) {
			case 17:
			case 18:
				return super.isVisibleWithParent(key);
			default:
				return format.isVisibleWithParent(key);
			}
		}
		return format.isVisibleWithParent(key);
	}

	public ValueScope getEntryOwner(int key) {
		switch(key & 0x7f000000) {
		case 50331648:
		case 67108864:
			switch(getFormatType()) {
			case 17:
			case 18:
				return super.getEntryOwner(key);
			default:
				return format.getEntryOwner(key);
			}
		}
		return format.getEntryOwner(key);
	}
	
	protected static class ElementAttributes
	extends FormulaControl {
		protected StyledElement element;
		
		public ElementAttributes(StyledElement el) {
			super(
				StyleConstants.rulePropertySpecs,
				StyleConstants.spacerGroups
			);
			element = el;
		}
		
		protected ElementAttributes(StyledElement owner,
			ElementAttributes src)
		{
			super(src);
			this.element = owner;
		}

		/**
		 * owner must be a StyledElement; the copy is bound to that element, not to the owner of
		 * the source.
		 */
		public Object copy(TemplateContext owner) {
			return new ElementAttributes((StyledElement)owner, this);
		}

		public boolean isParentVisible(int key) {
			switch(key & 0x7f000000) {
			case 67108864:
				// a variant key counts as present when its base key is set
				if((key & 0x7ff00000) == 69206016
					&& (key & 0xf00) != 0
					&& isVisibleId(key & ~0xf00)
				)
					return true;
				break;
			// This key, read by getFormatType, is always reported present.
			case 1946157056:
				return true;
			}
			return super.isParentVisible(key);
		}
		
		public Object parentValue(int key) {
			switch(key & 0x7f000000) {
			case 67108864:
				// a variant key takes the value of its base key
				if((key & 0x7ff00000) == 69206016 && (key & 0xf00) != 0) {
					int baseKey = key & ~0xf00;
					if(isVisibleId(baseKey))
						return getValueById(baseKey);
				}
				break;
			case 1946157056:
				// The parent value of the format type is the first result type allowed for the
				// element's type code.
				return ArrayUtil.toInteger(
					element.allowedTypes(
						element.getTypeCode())[0]
				);
			}
			return super.parentValue(key);
		}
		
		public Object getOverrideValue(int key) {
			switch(key) {
			case 1879048192:
				return ArrayUtil.toInteger(element.getFormatType());
			case 1895825408:
				return ArrayUtil.toInteger(element.getTypeCode());
			case 1912602624:
				return ArrayUtil.toInteger(element.getLevel());
			case 1946157056:
				return ArrayUtil.toInteger(
					element.allowedTypes(element.getTypeCode())[0]
				);
			}
			return null;
		}
	
		/*
		 * The result type option depends on the type
		 * code of the element's parent area.
		 */
		public int[] getItemDependencies(Option option) {
			if(option.getCode() == 1946157056)
				return element.allowedTypes(
					element.getTypeCode());
			return super.getItemDependencies(option);
		}
	
	}	// end of ElementAttributes inner class

	public boolean supports(ElementType elementType)
	{
		return true;
	}

	public AnchorTarget getExtra() {
		return null;
	}
	
	public void setExtra(AnchorTarget extra) {
		// do nothing here
	}

}
