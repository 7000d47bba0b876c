package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.util.ElementList;

import java.io.IOException;

/**
 * TemplateElement which groups elements designed as children
 * of the {@link AreaContainer} element.
 *
 * @see AreaContainer
 */
public class Area extends ElementBase {

	public Area(TemplateContext parent) {
		super(parent, "<AREA>", "</AREA>", -1176243778);
	}

	private Area(TemplateContext context, Area src) {
		super(context, src);
	}

	public ElementBase copy(TemplateContext context) {
		return new Area(context, this);
	}

	public ElementList getItems() {
		return children;
	}

	/**
	 * Returns current number of items in the section.
	 */
	public int getItemCount() {
		return children.size();
	}

	/**
	 * Tests if the section is allowed to group given
	 * data item.
	 *
	 * @return <code>true</code> if this section accepts
	 * the object and <code>false</code> otherwise.
	 */
	public boolean accepts(StyledElement value) {
		return canAccept(value);
	}

	/**
	 * Inserts given data item at the given position of items list.
	 */
	public void insertItem(int position, BaseElement value) {
		insert(position, value);
	}

	/**
	 * Puts the given control group into the area as its first item.
	 */
	public void setOptionGroup(OptionGroup group) {
		insert(0, group);
	}

	/**
	 * Checks whether the specified range of elements contains
	 * a break element.
	 */
	public boolean hasBreakInRange(int start, int end) {
		// The range is clamped to the list, so hasBreak can pass Integer.MAX_VALUE. With an empty
		// list end is -1, the loop never runs and the result is false.
		start = Math.max(start, 0);
		end = Math.min(end, children.size()-1);
		Object[] values = children.toArray();
		for (int i=start; i<=end; ++i) {
			// Format type 13 counts as a break.
			if(((StyledElement)values[i]).getFormatType() == 13) return true;
		}
		return false;
	}

	/**
	 * Checks if the area contains break elements.
	 */
	public boolean hasBreak() {
		return hasBreakInRange(0, Integer.MAX_VALUE);
	}

	public int getLevel() {
		int level = super.getLevel();
		// Level 3 is reported as 8, and other levels pass through unchanged.
		return level == 3 ? 8 : level;
	}

	/**
	 * Returns the value of the given property for this section.
	 *
	 * @param propertyId Property identifier defined in
	 * <code>StyleConstants</code> object.
	 */
	public Object getValueById(int propertyId) {
		BaseElement owner = (BaseElement)getParentContext();
		// For this property group, an owner of kind 14 with format type 8 yields null. All other
		// lookups go to the owner.
		if((propertyId & 0x7ff00000) == 37748736) {
			int kind = owner.getKind();
			if(kind == 14 && owner.getFormatType() == 8) {
				return null;
			}
		}
		return owner.getValueById(propertyId);
	}

	public boolean hasSource() {
		return getRootRule() != null;
	}

	/**
	 * Reads data objects from the template file.
	 */
	public void readItems(TemplateReader reader) throws TemplateException, IOException {
		int token;
		for (;;) {
			token = reader.readWordToken();
			// Either end token stops reading. Tokens that are not properties are read as elements
			// and appended in order.
			if(token == -1176243778 || token == 1780289173) break;
			if(!readProperty(token, reader)) {
				BaseElement item = reader.readElement(this, token);
				children.add(item);
			}
		}
	}
}
