package com.syrenix.generator.element;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.util.ArrayUtil;

/**
 * Provides access to the values of the DSM element behind an element node.
 * <p>
 * For a single-valued element, the element value is compared with the value
 * to match. For a multi-valued element type, the value is matched with any
 * of the element values.
 */
public final class DsmElementAccessor implements FormulaValue {

    /**
     * The two shared instances are stateless apart from the multi flag, so forType can return them
     * to any caller.
     */
    static final DsmElementAccessor singleValued = new DsmElementAccessor(false);
    static final DsmElementAccessor multiValued = new DsmElementAccessor(true);

    private boolean multi = false;

    DsmElementAccessor(boolean multipl) {
        this.multi = multipl;
    }

    public static final DsmElementAccessor forType(DSMElementType type) {
        // Bit 0 of the type flags marks a multi-valued type. A null type is treated as
        // single-valued.
        return type != null && (type.getFlags() & 1) != 0
                    ? multiValued : singleValued;
    }

    /**
     * Matches an element node to a specific value depending on whether
     * its DSM element is multi-valued. See class documentation
     * to know the details.
     */
    public boolean  matches(ElementNode en, GenContext ctx, Object value) throws DSMException {
        DSMElement el = en.element;

        // A null value matches a null entry. A null values array matches nothing.
        if(multi) { // compare a value with multiple values
            Object vals[] = el.getValues();

            if(vals != null) {
                int i;
                if(value != null) {
                    for(i = vals.length; --i >= 0;) {
                        if(value.equals(vals[i]))
                            return true;
                    }
                }
                else {
                    for(i = vals.length; --i >= 0;) {
                        if(vals[i] == null)
                            return true;
                    }
                }
            }
            return false;
        }

        // not multi-valued

        Object val = el.getValue();

        // For single values, null matches only null.
        return val != null ? val.equals(value) : value == null;
    }

    public Object getValue(ElementNode en, GenContext ctx) throws DSMException {
        return en.element.getValue();
    }

    public Object[] getValues(ElementNode en, GenContext ctx) throws DSMException {
        Object res[] = en.element.getValues();
        // Never returns null; a missing array becomes an empty one.
        return res != null ? res : ArrayUtil.EMPTY_ARRAY;
    }

    public Object getIndex(ElementNode en, GenContext ctx) throws DSMException {
        return en.element.getContent();
    }

    public Object setValue(ElementNode en, Object obj) throws DSMException {
        return en.element.setValue(obj);
    }
}
