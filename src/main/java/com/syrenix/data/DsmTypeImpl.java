/*
 * Represents a whole DSM type as one element type of a TypeRegistry. It reports the registry's
 * definition name and source description, and it offers every registry type as a candidate. It
 * accepts any child except itself and wildcards. Collecting descendants copies the registry's
 * non-local types into a StateStore keyed by index, while the type has no named children and no
 * related types.
 */
package com.syrenix.data;

import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;

import java.util.Iterator;

/**
 * Element type standing for a whole DSM type.
 */
public final class DsmTypeImpl extends ElementType
{
    private static final String TYPE_NAME = "DSM Type";

    public DsmTypeImpl(TypeRegistry owner, int index) {
        super(owner, index);
        // The local and global name are both fixed to the same constant, so every instance reports
        // the same name.
        name = globalName = TYPE_NAME;
    }

    public String getLocalizedName(boolean qualified) {
        // The qualified flag is ignored, and the message always carries the owning registry's
        // definition name.
        return Messages.format("DSM Type \"%1%\"", owner.getDefinitionName());
    }

    public String getPrintName() {
        return getName();
    }

    public String getHtmlDescription(ElementType type, ElementType parent) {
        return owner.source.getHtmlDescription();
    }

    public boolean hasSubTypes() {
        return owner.getElementCount() > 0;
    }

    public Iterator iterateCandidates(boolean include_group, boolean includeAll) {
        return owner.getTypesSorted(includeAll);
    }

    public ElementType getChild(String name) {
        return null;
    }

    public boolean hasDefaultValue(ElementType child) {
        return false;
    }

    public boolean allowsAny() {
        return true;
    }

    public boolean hasChild(ElementType child) {
        // Any type other than this one and wildcards counts as a child, so this type acts as a
        // container for every concrete type; isAncestor below applies the same test.
        return child != this && !child.isWildcard();
    }

    public boolean isAncestor(ElementType child) {
        return child != this && !child.isWildcard();
    }

    public boolean inheritsFrom(ElementType as_group) {
        return false;
    }

    public void collectInto(StateStore ct, boolean sorted) {
        collectDescendantsInto(ct, sorted);
    }

    public void collectDescendantsInto(StateStore ct, boolean sorted) {
        for (ElementType m : owner.getElementTypes()) {
            // Local types are skipped, and each other type is stored under its own index.
            if (!m.isLocal()) {
                ct.put(m.index, m);
            }
        }
    }

    public Iterator iterateRelated(boolean includeAll) {
        return ArrayUtil.EMPTY_ITERATOR;
    }

    public boolean isRelatedTo(ElementType they) {
        return false;
    }
}
