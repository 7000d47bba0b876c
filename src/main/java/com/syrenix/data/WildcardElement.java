package com.syrenix.data;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementTypeBase;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.generator.element.ElementNode;
import com.syrenix.util.FileUtils;

import java.util.Iterator;

/**
 * A wildcard element that matches any other element.
 */
public final class WildcardElement extends ElementType {

	WildcardElement(TypeRegistry owner, int id, WildcardElementType defs) throws DSMException {
		super(owner, id, defs);
	}

	/**
	 * In strict mode the wildcard links to itself under its global name and allows any child;
	 * otherwise nothing is resolved here.
	 */
	void resolveChildren() {
		if (owner.strictMode) {
			childLinks.put(getGlobalName(), new ElementPathNode(this));
			allChildren = self;
			allowsAny = true;
		}
	}

	public boolean isWildcard() {
		return true;
	}

	boolean matchesElement(ElementNode node) {
		return true;
	}

	/**
	 * Delegates to the owner, so a node gets its real element type, not the wildcard.
	 */
	public ElementType findMatch(ElementNode node) throws DSMException {
		return owner.findMatch(node);
	}

	public boolean hasDefaultValue(ElementType type) {
		return false;
	}

	public boolean inheritsFrom(ElementType type) {
		return false;
	}

	/**
	 * Compatible only with itself, even though it matches and relates to every type.
	 */
	public boolean isCompatibleWith(ElementType type) {
		return (type == this);
	}

	public boolean isRelatedTo(ElementType type) {
		return true;
	}
	
	public boolean isCyclic() {
		return false;
	}

	/**
	 * Gets the iterator over ElementTypes related to this one.
	 * For the wildcard, these are all element types of the owner, sorted.
	 * @param asSource the direction of the relation, passed on to the owner
	 */
	public Iterator iterateRelated(boolean asSource) {
		return owner.getTypesSorted(asSource);
	}
	
	public static final class WildcardElementType extends DSMElementTypeBase {
		public String getTypeName() {
			return "<ANY>";
		}

		public String getHtmlDescription() {
			return FileUtils.readResourceText(getClass(), "/com/syrenix/resources/doc/refs/wildcard_et.htm");
		}

		public boolean isAllowedIn(DSMElement container) {
			return true;
		}
	}
}
