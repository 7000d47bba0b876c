/*
 * Reads and writes one option of a template element as a "name=value;" line, and feeds its name
 * and value into the writer's digest. The constructors only pass their arguments on to Option's
 * init or initIntEnum, filling 0 for a missing control type code and false for isMultiple, and
 * wrapping single AttributeDefs in an array. write and read pick the same cases by limit and type:
 * where write digests the value as a body line, read takes it with readPath, and elsewhere
 * digestLine pairs with readString, so the two switches must change together. isVisible decides
 * from flags and the stored value whether the option is shown.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.model.AttributeDef;
import com.syrenix.model.KeyValue;
import com.syrenix.model.Option;

import java.io.IOException;

/**
 * An option of a template element, read and written as one "name=value;" property (the
 * property specs of StyleConstants and ParamConstants).
 *
 */
public class TemplateProperty extends Option {

	/**
	 * Equal to KIND_PLAIN, so a test against KIND_DEFAULT also matches a plain kind.
	 */
	public static final int KIND_DEFAULT = 100;

	/**
	 * These kinds are compared against limit; in this class only KIND_CHECK and KIND_ITEM change
	 * how values are read and digested.
	 */
	public static final int KIND_PLAIN = 100;
	public static final int KIND_LINE = 101;
	public static final int KIND_BOX = 102;
	public static final int KIND_GRID = 103;
	public static final int KIND_ITEM = 104;
	public static final int KIND_FIELD = 105;
	public static final int KIND_CHECK = 106;

	/**
	 * Specs named by the font name and font size specs of StyleConstants and by the
	 * param.autoPassed field of ParamConstants.PARAM_SPECS; nothing reads them back, so each only
	 * marks its options with a property of its name.
	 */
	public static final AttributeDef fontNameOption = new AttributeDef(6, new KeyValue("fontName", Boolean.TRUE));
	public static final AttributeDef sizeOption = new AttributeDef(6, new KeyValue("size", Boolean.TRUE));
	public static final AttributeDef AUTO_PASSED_FLAGS = new AttributeDef(6, new KeyValue("autoPassed", Boolean.TRUE));

    public TemplateProperty(int typeCode, String baseName, int linkMode, int controlTypeCode) {
		init(typeCode, baseName, linkMode, controlTypeCode, false, null);
    }
    public TemplateProperty(int typeCode, String baseName, int linkMode, int controlTypeCode, AttributeDef[] attrDefs) {
		init(typeCode, baseName, linkMode, controlTypeCode, false, attrDefs);
    }
    public TemplateProperty(int typeCode, String baseName, int linkMode, int controlTypeCode, AttributeDef userDef1) {
		init(typeCode, baseName, linkMode, controlTypeCode, false, new AttributeDef[]{userDef1});
    }
    public TemplateProperty(int typeCode, String baseName, int linkMode, int controlTypeCode, AttributeDef userDef1, AttributeDef userDef2) {
		init(typeCode, baseName, linkMode, controlTypeCode, false, new AttributeDef[]{userDef1, userDef2});
    }
    public TemplateProperty(int typeCode, String baseName, int linkMode, int controlTypeCode, AttributeDef userDef1, AttributeDef userDef2, AttributeDef userDef3) {
		init(typeCode, baseName, linkMode, controlTypeCode, false, new AttributeDef[]{userDef1, userDef2, userDef3});
    }

    public TemplateProperty(int typeCode, String baseName, int linkMode) {
		init(typeCode, baseName, linkMode, 0, false, null);
    }
    public TemplateProperty(int typeCode, String baseName, int linkMode, AttributeDef[] attrDefs) {
		init(typeCode, baseName, linkMode, 0, false, attrDefs);
    }
    public TemplateProperty(int typeCode, String baseName, int linkMode, AttributeDef userDef1) {
		init(typeCode, baseName, linkMode, 0, false, new AttributeDef[]{userDef1});
    }
    public TemplateProperty(int typeCode, String baseName, int linkMode, AttributeDef userDef1, AttributeDef userDef2) {
		init(typeCode, baseName, linkMode, 0, false, new AttributeDef[]{userDef1, userDef2});
    }
    public TemplateProperty(int typeCode, String baseName, int linkMode, AttributeDef userDef1, AttributeDef userDef2, AttributeDef userDef3) {
		init(typeCode, baseName, linkMode, 0, false, new AttributeDef[]{userDef1, userDef2, userDef3});
    }

    public TemplateProperty(int typeCode, String baseName, int linkMode, boolean isMultiple, AttributeDef[] attrDefs) {
		init(typeCode, baseName, linkMode, 0, isMultiple, attrDefs);
    }
    public TemplateProperty(int typeCode, String baseName, int linkMode, int controlTypeCode, boolean isMultiple, AttributeDef[] attrDefs) {
		init(typeCode, baseName, linkMode, controlTypeCode, isMultiple, attrDefs);
    }

    /**
     * The enum forms hand paired value and name arrays to initIntEnum, and typeCode2 is 0 where it
     * is not given.
     */
    public TemplateProperty(int typeCode, String baseName, int[] values, String[] names) {
		initIntEnum(typeCode, baseName, values, names, 0, false, null);
    }
    public TemplateProperty(int typeCode, String baseName, int[] values, String[] names, int typeCode2) {
		initIntEnum(typeCode, baseName, values, names, typeCode2, false, null);
    }
    public TemplateProperty(int typeCode, String baseName, int[] values, String[] names, AttributeDef[] attrDefs) {
		initIntEnum(typeCode, baseName, values, names, 0, false, attrDefs);
    }
    public TemplateProperty(int typeCode, String baseName, int[] values, String[] names, AttributeDef userDef1) {
		initIntEnum(typeCode, baseName, values, names, 0, false, new AttributeDef[]{userDef1});
    }
    public TemplateProperty(int typeCode, String baseName, int[] values, String[] names, int typeCode2, AttributeDef userDef1) {
		initIntEnum(typeCode, baseName, values, names, typeCode2, false, new AttributeDef[]{userDef1});
    }
    public TemplateProperty(int typeCode, String baseName, int[] values, String[] names, int typeCode2, AttributeDef[] attrDefs) {
		initIntEnum(typeCode, baseName, values, names, typeCode2, false, attrDefs);
    }
    public TemplateProperty(int typeCode, String baseName, int[] values, String[] names, AttributeDef userDef1, AttributeDef userDef2) {
		initIntEnum(typeCode, baseName, values, names, 0, false, new AttributeDef[]{userDef1, userDef2});
    }
    public TemplateProperty(int typeCode, String baseName, int[] values, String[] names, AttributeDef userDef1, AttributeDef userDef2, AttributeDef userDef3) {
		initIntEnum(typeCode, baseName, values, names, 0, false, new AttributeDef[]{userDef1, userDef2, userDef3});
    }

    /**
     * Copying is left to Option's copy constructor, which clone relies on.
     */
    protected TemplateProperty(TemplateProperty target) {
        super(target);
    }

    public Object clone() {
        return new TemplateProperty(this);
    }

	boolean isVisible() {
		// Flag 512 wins over every other test, including flag 16384 below.
		if (
		    hasFlag(512)
		)
			return false;

		// Flag 16384 shows the option even when it has no stored value or holds its default.
		if (
		    hasFlag(16384)
		)
			return true;

		// Otherwise the option is hidden when nothing is stored, or when flag 1056 is set and the
		// value is the default; && binds tighter than || here.
		if (
		    !hasStoredValue()
		 || hasFlag(1056)  && isDefault()
		)
			return false;

		return true;
	}

	void write(TemplateWriter out) {
		// An alias, when set, replaces the name both on the written line and in the digest.
		String name = (this.getAlias() != null)
		    ? this.getAlias()
		    : this.getName();

		// The value text comes from Option's toString; the line carries the escaped form while the
		// digest gets the unescaped text.
		String strVal = super.toString();

		StringBuffer buf = new StringBuffer();
		buf.append(name).append('=').append(out.escape(strVal)).append(';');
		out.println(buf.toString());

		// The name always goes through digestLine; only the digest call for the value varies.
		out.impl.digestLine(name);	// field name
		// KIND_CHECK sends the value to digestBodyLine whatever its type.
		if (limit == KIND_CHECK) {
            out.impl.digestBodyLine(strVal);
        } else {
            switch (type) {
                case 1:
                    // For type 1, only limit 3 or KIND_ITEM counts as a body line; for example,
                    // type 1 with KIND_LINE uses digestLine.
                    switch (limit) {
                        case 3:
                        case KIND_ITEM:
                            out.impl.digestBodyLine(strVal);
                            break;
                        default:
                            out.impl.digestLine(strVal);
                    }
                    break;
                case 2:
                case 9:
                case 10:
                case 11:
                    out.impl.digestBodyLine(strVal);
                    break;
                default:
                    out.impl.digestLine(strVal);
            }
        }
	}

	void read(TemplateReader in) throws TemplateException, IOException {
        String strVal;
        // This selection mirrors write: each case digested as a body line is read with readPath,
        // and the rest with readString.
        if (limit == KIND_CHECK) {
            strVal = in.readPath();
        } else {
            switch (type) {
                case 1:
                    switch (limit) {
                        case 3:
                        case KIND_ITEM:
                            strVal = in.readPath();
                            break;
                        default:
                            strVal = in.readString();
                    }
                    break;
                case 2:
                case 9:
                case 10:
                case 11:
                    strVal = in.readPath();
                    break;
                default:
                    strVal = in.readString();
            }
        }
        // On success the parsed value is stored and the listener is told. If parseText throws,
        // storedValue keeps its previous value and no listener is notified.
        try {
            storedValue = parseText(strVal);
			notifyListener();
        } catch (Exception ex) {
            invalidValue = strVal; // preserve invalid value read from template
        }
    }
}
