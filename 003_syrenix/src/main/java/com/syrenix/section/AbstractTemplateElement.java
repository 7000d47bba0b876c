package com.syrenix.section;

import com.syrenix.api.template.TemplateException;
import com.syrenix.data.UnionElementType;
import com.syrenix.data.ElementType;
import com.syrenix.util.Messages;

import java.io.IOException;

/**
 * Base abstract class for template elements.
 */
public abstract class AbstractTemplateElement implements Cloneable, TemplateNode {

    protected String description = Messages.EMPTY;
    private boolean disabled = false;
    private String condition = Messages.EMPTY;
    private String contextExpr = Messages.EMPTY;

    protected ElementType matchingType = null;

    public AbstractTemplateElement() {
    }

    /**
     * Copies field references, so matchingType is shared with the base rather than duplicated.
     */
    protected AbstractTemplateElement(AbstractTemplateElement base) {
        description = base.description;
        disabled = base.disabled;
        condition = base.condition;
        contextExpr = base.contextExpr;
        matchingType = base.matchingType;
    }

    @Override
    public abstract Object clone();

    /**
     * Returns the description set for this element.
     *
     * @return the element description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description for this element; a null value is ignored.
     *
     * @param description the element description
     */
    public void setDescription(String description) {
        // Null keeps the current description. Any other value is stored trimmed.
        if (description != null) {
            this.description = description.trim();
        }
    }

    /**
     * Returns true if this element is disabled.
     * 
     * @return true if the element is disabled
     */
    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Sets the disabled flag for this element.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Returns the conditional expression set for this element, can be empty string if
     * the conditional expression has not be set.
     * 
     * @return the conditional expression
     */
    public String getCondition() {
        return condition;
    }

    /**
     * Sets the conditional expression for this element.
     * 
     * @param cond the conditional expression
     */
    public void setCondition(String cond) {
        // Null is stored as the empty string. Any other value is trimmed.
        this.condition = (cond != null) ? cond.trim() : Messages.EMPTY;
    }

    /**
     * Returns true if the element has a conditional expression set for it.
     * 
     * @return true if the element has a conditional expression set
     */
    public boolean hasCondition() {
        return Messages.hasText(condition);
    }

    /**
     * Returns the context node expression set for this element, can be empty string if
     * the context node expression has not be set.
     * 
     * @return the context node expression
     */
    public String getContextExpr() {
        return contextExpr;
    }

    /**
     * Sets the context node expression for this element.
     * 
     * @param expr the context node expression
     */
    public void setContextExpr(String expr) {
        // Same rule as setCondition.
        contextExpr = (expr != null) ? expr.trim() : Messages.EMPTY;
    }

    /**
     * Returns true if this element has a context node expression set for it.
     * 
     * @return true if this element has a context node expression set
     */
    public boolean hasContextExpr() {
        return (contextExpr.length() > 0);
    }

    /**
     * Sets the element type bound to this node.
     * 
     * @param type the element type
     */
    public void setMatchingType(ElementType type) {
        this.matchingType = type;
    }

    /**
     * Returns the element type bound to this node.
     *
     * @return the element type
     */
    public ElementType getMatchingType() {
        return matchingType;
    }

    /**
     * Internal method to load this element's properties from the template source
     * stream until the end marker is reached.
     * 
     * @param loader the template source file loader
     * @throws TemplateException in case of error reading the template part
     * @throws IOException in case of error reading the stream
     */
    void parseBody(ParamLoader loader) throws TemplateException, IOException {
        // Reads tokens until the subclass's end marker. A token that readProperty does not claim
        // has its value skipped, so unknown properties do not stop loading.
        int end = getEndMarker();
        int tok;
        while ((tok = loader.nextToken()) != end) {
            if (!readProperty(tok, loader)) {
                loader.skip();
            }
        }
    }

    /**
     * Internal method to write this element to the AttrWriter specialized writer. 
     * 
     * @param writer the specialized template source file writer
     */
    void writeElement(AttrWriter writer) {
        // Subclasses add attributes by overriding writeProperties. The tag order here stays fixed.
        writer.writeTag(getOpenTag());
        writer.startAttributes();
        writeProperties(writer);
        writer.endAttributes();
        writer.writeTag(getCloseTag());

    }

    protected abstract String getOpenTag();

    protected abstract String getCloseTag();

    protected abstract int getEndMarker();

    /**
     * Returns false for ids it does not handle, so parseBody skips them. Overrides should fall
     * back to this method for the shared ids. Values read here are stored as read, without the
     * trimming the setters apply.
     */
    protected boolean readProperty(int id, ParamLoader reader) throws TemplateException, IOException {
        // keys are the hash codes of the attribute names
        switch (id) {
        case 64936929:
            description = reader.readString();
            return true;
        case 1053567612:
            disabled = reader.readBoolean();
            return true;
        case 2074402:
            condition = reader.readString();
            return true;
        case 737350184:
            contextExpr = reader.readString();
            return true;
        case 127005745:
            // Two ids fill matchingType. Whichever appears last in the stream wins.
            matchingType = reader.readTypeRef();
            return true;
        case -357789118:
            matchingType = reader.readElementType();
            return true;
        default:
            return false;
        }
    }

    protected void writeProperties(AttrWriter writer) {
        // Only values that differ from the field defaults are written, so a loaded element missing
        // an attribute keeps its default.
        if (description.length() > 0) {
            writer.writeAttr(description, "DESCR");
        }
        if (disabled) {
            writer.writeAttr(disabled, "DISABLED");
        }
        if (condition.length() > 0) {
            writer.writeAttr(condition, "COND");
        }
        if (contextExpr.length() > 0) {
            writer.writeAttr(contextExpr, "CONTEXT_ELEMENT_EXPR");
        }
        if (matchingType != null) {
            // A union type is written by its set name and must be a CompositeElementType. Other
            // types are written as a reference to their global name.
            if (matchingType.isUnion()) {
                writer.writeAttr(((UnionElementType) matchingType).getSetName(), "MATCHING_ETS");
            }
            else {
                writer.writeRef(matchingType.getGlobalName(), "MATCHING_ET");
            }
        }
    }
}
