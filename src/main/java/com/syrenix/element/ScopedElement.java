/*
 * Ties an element to a parent TemplateContext and answers template, root rule, level and location
 * questions by delegating up the parent chain. resolve caches the parent's template so that
 * getTemplate stops walking the chain, and setParent drops that cache so a re-parented element
 * finds its new parent's template. Subclasses get notifications through onEvent, which fire and
 * updateContext feed.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.Template;
import com.syrenix.data.ElementType;
import com.syrenix.model.ContextHolder;
import com.syrenix.util.Messages;

/**
 * Element acquiring attributes from its parent.
 *
 */
public abstract class ScopedElement
    extends ContextHolder
    implements TemplateContext {

	protected TemplateContext parent;

	protected TemplateImpl cachedSection = null;

	boolean resolved = false;

	public ScopedElement() {
	}

	public ScopedElement(TemplateContext parent) {
		super(parent);
		this.parent = parent;
	}

    public TemplateContext getParentContext() {
        return parent;
    }

	public void setParent(TemplateContext parent) {
		setContext(parent);
		this.parent = parent;
		// Clearing the cache makes the next getTemplate ask the new parent rather than return the
		// old parent's template.
		cachedSection = null;
	}

/* TemplateContext implementation
 */
	public final TemplateImpl getTemplate() {
        return (cachedSection != null)
            ? cachedSection
            : (parent != null)
                ? parent.getTemplate()
                : null;
	}

    public ElementType getRootRule() {
        return (parent != null) ? parent.getRootRule() : null;
    }

/* overridables
 */
	public String toString() {
		return Messages.EMPTY;
	}

	public String getTypeName() {
		return Messages.EMPTY;
	}

	public String describeLocation() {
		String name = toString();
		// An element with an empty name adds no line of its own and reports only its parent's
		// location.
		if (name.length() == 0)
			return parent.describeLocation();

		String typeName = getTypeName();

		// With name "Title" and type "Field" this gives "at Title -- Field", then a newline and
		// the parent's lines.
		return (typeName.length() > 0)
		    ? Messages.format("at %1% -- %2%\n%3%",
			name,
			typeName,
			parent.describeLocation()
		    )
		    : Messages.format("at %1%\n%2%",
			name,
			parent.describeLocation()
		    );
	}

/* TemplateContext implementation
 */
	public Template getTemplate2() {
        return getTemplate();
    }
	public int getLevel() {
        return parent.getLevel();
    }

	// notifies this element that its template has changed
	void updateContext() {
        // Event 4 is sent only when a template is reachable, with that template as the sole
        // argument.
        TemplateImpl section = getTemplate();
		if (section != null) {
			onEvent(4, new Object[]{section});
        }
	}

	public void resolve() throws SyreNixException {
        cachedSection = parent.getTemplate();
        resolved = true;
    }

	public abstract void onEvent(int eventType, Object[] args);

	public void fire(int eventType, Object arg) {
		onEvent(eventType, new Object[]{arg});
	}
}
