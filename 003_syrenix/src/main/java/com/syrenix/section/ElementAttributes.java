/*
 * Resolves scoped attribute values for an element by checking three cached slots before the
 * inherited property lookup. finishInit caches a page-style slot, a footer-style slot and a width
 * slot. hasScopeDefault and getScopeValue then consult these slots in the same order before
 * deferring to the superclass, so the two methods must change together. Style definitions and the
 * page scale are read through the context field. getWithContext sets that field for one lookup,
 * while events 2 and 4 set it and leave it set.
 */
package com.syrenix.section;

import com.syrenix.util.ArrayUtil;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.model.PropertyItem;
import com.syrenix.model.PropertySet;
import com.syrenix.model.Symbol;

import java.util.Iterator;

public class ElementAttributes extends PropertySet {

	/**
	 * Template used for style resolution and the page scale; while it is null, page-relative
	 * conversions use a scale of 10.
	 */
	protected DocTemplate context = null;
	/**
	 * Cached by finishInit; every use checks for null, so lookups still work before initialisation
	 * has run.
	 */
	private IndexedSlot pageSlot;
	private IndexedSlot footerSlot;
	private ParamValue widthSlot;


	public ElementAttributes() {}


	public ElementAttributes(ParamValue[] scopes) {
		super(scopes);
	}


	public ElementAttributes(ParamValue[] scopes, Symbol[] scopeSyms) {
		super(scopes, scopeSyms);
	}


	public ElementAttributes(ParamValue[][] tree) {
		super(tree);
	}


	public ElementAttributes(ParamValue[][] tree, Symbol[][] symTree) {
		super(tree, symTree);
	}


	protected ElementAttributes(ElementAttributes src) {
		super(src);
	}


	@Override
	protected void finishInit() {
		this.pageSlot = (IndexedSlot)findItemById(16777216);
		this.footerSlot = (IndexedSlot)findItemById(50331648);
		this.widthSlot = (ParamValue)findItemById(34668546);
	}


	@Override
	public Object clone() {
		return new ElementAttributes(this);
	}


	/**
	 * The parent is not used; the result is the same as clone().
	 */
	public Object copyFor(ItemIterator parent) {
		return new ElementAttributes(this);
	}


	/**
	 * Uses the first mask in SCOPE_MASKS that covers every bit of ref, and answers whether attrId
	 * under that mask equals ref. A ref of 0, or one that no mask covers, gives false. E.g. with a
	 * mask 0xFF00, ref 0x0200 and attrId 0x0234 give 0x0200 and match.
	 */
	@Override
	public boolean isRelated(int attrId, int ref) {
		if(ref != 0)
			for(int i = 0; i < ElementFlags.SCOPE_MASKS.length; i++) {
				int scope = ElementFlags.SCOPE_MASKS[i];
				if((ref & scope) == ref)
					return (attrId & scope) == ref;
				}

		return false;
	}


	public final TextStyle findRef(int flags) {
		Object value = getValue(flags);

		if(value instanceof TextStyle)
			return (TextStyle)value;

		return null;
	}


	/**
	 * Must answer true exactly where getScopeValue supplies a value itself, so its checks mirror
	 * that method step by step.
	 */
	@Override
	public boolean hasScopeDefault(int id) {
		// The mask keeps bits 24 to 30, so only that group of the id picks the branch.
		switch(id & 0x7f000000) {
		case 33554432:
			switch(id) {
			// This break leaves only the inner switch, so without a width value the id still goes
			// through the style checks below.
			case 34668545:
				if(this.widthSlot != null && this.widthSlot.hasValue())
					return true;
				break;

			case 34668546:
				return true;
			}

			if(this.pageSlot != null && this.pageSlot.hasValue()) {
				TextStyle style = (TextStyle)this.pageSlot.getValue();

				// A linked page style defers wholly to the style under 50331648, the id cached as
				// footerSlot, and that answer is returned even when it is false.
				if(style.isLinked()) {
					TextStyle footer = findRef(50331648);
					if(footer != null)
						return footer.defines(id, this.context);
				}

				if(style.defines(id, this.context))
					return true;
			}

			// The footer style is consulted only while the int under 1879048192 is not 8.
			if(this.footerSlot != null && this.footerSlot.hasValue()
				&& getIntValue(1879048192) != 8
				&& ((TextStyle)this.footerSlot.getValue()).defines(id, this.context))
				return true;
			break;

		case 67108864:
			if(this.footerSlot != null && this.footerSlot.hasValue()
				&& ((TextStyle)this.footerSlot.getValue()).hasProperty(id))
				return true;
			break;
		}

		return super.hasScopeDefault(id);
	}


	@Override
	public Object getScopeValue(int id) {
		switch(id & 0x7f000000) {
		case 33554432:
			switch(id) {
			// Turns the stored percentage into a size. With a value of 50 and no context, 10 * 50
			// / 100 = 5, which roundSize then rounds.
			case 34668545:
				if(this.widthSlot != null && this.widthSlot.hasValue()) {
					float pc = ((Number)this.widthSlot.getValue())
						.floatValue();
					float pageWidth = this.context != null ?
						this.context.getPageScale() : 10;
					float inPc = pageWidth * pc / 100;
					return new Float(ArrayUtil.roundSize(inPc));
				}
				break;

			// Inverse of the case above, computed from the current 34668545 value. For example, 5
			// with a scale of 10 gives 5 / 10 * 100 = 50, which roundPercent then rounds.
			case 34668546:
				float inPc = getFloatValue(34668545);
				float pageWidth = this.context != null ?
					this.context.getPageScale() : 10;
				float pc = inPc/pageWidth*100;
				return new Float(ArrayUtil.roundPercent(pc));
			}

			if(this.pageSlot != null && this.pageSlot.hasValue()) {
				TextStyle style = (TextStyle)this.pageSlot.getValue();

				if(style.isLinked()) {
					TextStyle footer = findRef(50331648);
					if(footer != null)
						return footer.resolve(id, this.context);
				}

				if(style.defines(id, this.context))
					return style.resolve(id, this.context);
			}

			if(this.footerSlot != null && this.footerSlot.hasValue()
				&& getIntValue(1879048192) != 8) {
				TextStyle style = (TextStyle)this.footerSlot.getValue();
				if(style.defines(id, this.context))
					return style.resolve(id, this.context);
			}
			break;

		case 67108864:
			if(this.footerSlot != null && this.footerSlot.hasValue()) {
				TextStyle style = (TextStyle)this.footerSlot.getValue();
				if(style.hasProperty(id))
					return style.getProperty(id);
			}
			break;
		}

		return super.getScopeValue(id);
	}


	//Looks up a value with the given template set as the context
	//for the duration of the lookup
	final Object getWithContext(int id, DocTemplate context) {
		// Afterwards the field is null, whatever it held before the call.
		this.context = context;
		Object result = getValue(id);
		this.context = null;
		return result;
	}


	/**
	 * Item 34603009 has no default of its own and takes the current value of 219152385.
	 */
	@Override
	public Object getDefaultValue(PropertyItem it) {
		if(it.getId() == 34603009) {
			return getValue(219152385);
		}

		return super.getDefaultValue(it);
	}


	/**
	 * Event 0 converts stored lengths from the unit in args[0] to the unit in args[1]. Events 1, 2
	 * and 4 rebind items of type 100 to styles, and event 9 fills defaults.
	 */
	public void dispatchEvent(int type, Object[] args) {
		switch(type) {
		case 0:
			convertValues((LengthUnit)args[0], (LengthUnit)args[1]);
			break;

		// Rebinds to the style set in args[0] and leaves context untouched. A bound style is
		// matched by name, then by alternate name, using its ref type. On a miss the binding is
		// dropped but the name is kept as the raw value, so a later event 1 can bind it again.
		case 1:
			StyleSet ss = (StyleSet)args[0];
			Iterator i = getItems().iterator();

			while(i.hasNext()) {
				ParamValue item = (ParamValue)i.next();
				if(item.getType() != 100)
					continue;

				if(item.hasValue()) {
					TextStyle style = (TextStyle)item.getValue();
					String name = style.getName();
					int refType = style.getRefType();
					TextStyle newStyle = ss.findStyle(name, refType);

					if(newStyle == null)
						newStyle = ss.findStyle(style.getAltName(), refType);

					if(newStyle != null)
						item.setValue(newStyle);
					else {
						item.clearValue();
						item.setRawValue(name);
					}
				} else {
					// Unbound items that kept only a name are matched by that name alone, with no
					// alternate-name retry; a miss leaves them unchanged.
					Object obj = item.getRawValue();
					if(obj instanceof String) {
						String name = (String)obj;
						int refType = ((IndexedSlot)item).getRefType();
						TextStyle newStyle = ss.findStyle(name, refType);

						if(newStyle != null)
							item.setValue(newStyle);
					}
				}
			}
			break;

		// Sets context from args[0] and keeps it after the event. Unlike events 1 and 4, a style
		// that is not found clears the item completely, name included. String values go through
		// lookupStyle rather than findStyle.
		case 2:
			this.context = (DocTemplate)args[0];
			ss = this.context.getContext().getStyleSet();
			i = getItems().iterator();

			while(i.hasNext()) {
				ParamValue item = (ParamValue)i.next();
				if(item.getType() != 100 || !item.hasValue())
					continue;

				Object obj = item.getValue();
				TextStyle newStyle;

				if(obj instanceof TextStyle) {
					TextStyle style = (TextStyle)obj;
					String name = style.getName();
					newStyle = ss.findStyle(name, style.getRefType());
				} else {
					String name = (String)obj;
					int refType = ((IndexedSlot)item).getRefType();
					newStyle = ss.lookupStyle(name, refType);
				}

				if(newStyle != null)
					item.setValue(newStyle);
				else
					item.clearValue();
			}
			break;

		case 4:
			//styles missing from the template's style set keep only their names
			this.context = (DocTemplate)args[0];
			ss = this.context.getContext().getStyleSet();
			i = getItems().iterator();

			while(i.hasNext()) {
				ParamValue item = (ParamValue)i.next();
				if(item.getType() != 100 || !item.hasValue())
					continue;

				Object obj = item.getValue();

				// Only TextStyle values are rebound; String values stay as they are.
				if(obj instanceof TextStyle) {
					TextStyle style = (TextStyle)obj;
					String name = style.getName();
					TextStyle newStyle = ss.findStyle(name, style.getRefType());

					if(newStyle != null)
						item.setValue(newStyle);
					else {
						item.clearValue();
						item.setRawValue(name);
					}
				}
			}
			break;

		case 9:
			// args[0] must be an Integer; any value other than 256 does nothing.
			if(((Integer)args[0]).intValue() == 256
			) {
				//defaults applied only where not yet enabled
				if(!isEnabled(100663297))
					putIntById(100663297, 1);

				if(!isEnabled(134217729))
					putIntById(134217729, 1);

				if(!isEnabled(268435460))
					putIntById(268435460, 1);
			}
			break;
		}
	}
}
