package com.syrenix.element;

import com.syrenix.data.ElementType;
import com.syrenix.util.ElementList;

/**
 * A template element that holds hypertargets (AnchorTarget, "<HTARGET>") and hyperlinks
 * (BaseLink, "<DOC_HLINK>"/"<URL_HLINK>"). An empty list is kept as ElementList.EMPTY.
 */
public interface HypertextHolder {

	public ElementList getTargets();

	public void setTargets(ElementList targets);

	public ElementList getLinks();

	public void setLinks(ElementList links);

	/**
	 * The type of the elements the holder is generated for (the context of its targets and links).
	 */
	public ElementType getRootRule();
}
