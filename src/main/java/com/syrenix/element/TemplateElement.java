package com.syrenix.element;

import com.syrenix.api.template.TemplateLocation;

import java.util.Enumeration;

/**
 * Common interface of template elements.
 */
public interface TemplateElement extends TemplateLocation {

	public static final int TEMPLATE = 0;

	public static final int PAGE_HEADER = 1;
	public static final int PAGE_FOOTER = 2;

	public static final int BODY_BLOCK = 3;

	public static final int HEADER = 4;
	public static final int FOOTER = 5;

	public static final int ELSE_BLOCK = 6;

	/**
	 * AREA_SECTION to CALL_TEMPLATE map to BaseElement.KIND_NAMES entries 0 to 5.
	 */
	public static final int AREA_SECTION = 7;
	public static final int FOLDER_SECTION = 8;
	public static final int ELEMENT_ITERATOR = 9;
	public static final int ATTRIBUTE_ITERATOR = 10;
	public static final int CALL_STOCK_SECTION = 11;
	public static final int CALL_TEMPLATE = 12;

	/**
	 * Indexed by the type constants above, so entries must stay in order 0 to 12.
	 */
	public static final String[] TYPE_NAMES = { "Template",
		"Page Header", "Page Footer", "Body Block", "Header", "Footer",
		"Else-Block"
	, BaseElement.KIND_NAMES[0] , BaseElement.KIND_NAMES[1] , BaseElement.KIND_NAMES[2]
	, BaseElement.KIND_NAMES[3] , BaseElement.KIND_NAMES[4] , BaseElement.KIND_NAMES[5]
	};

	/**
	 * Gets element type. Number returned must represent
	 * one of the <code>TemplateElement</code> type constants.
	 *
	 * @see TemplateElement
	 */
	public int getType();

	public String getTypeName();
	public boolean isSplittable();
	public void setSplittable(boolean splittable);

	public boolean isKeepTogether();

	public String getLabel();
	public boolean isRepeating();

	public void setKeepTogether(boolean keepTogether);

	/**
	 * Returns the parent element.
	 */
	public TemplateElement getParentElement();

	/**
	 * Returns an enumeration of the child elements.
	 *
	 * @see Enumeration
	 */
	public Enumeration getChildren();

	/**
	 * Tests if the subtree under this element contains
	 * the given element.
	 */
	public boolean contains(TemplateElement element);

	///////////////////
	//   UTILITIES   //
	///////////////////

	public Object clone();
	public int getLevel();
}
