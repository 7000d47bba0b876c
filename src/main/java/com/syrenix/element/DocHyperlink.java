/*
 * Represents a link inside the same document as an array of HyperKey entries plus an integer match
 * mode, read and written between <DOC_HLINK> and </DOC_HLINK> tags on top of BaseLink's own
 * fields. Copies made by clone get their own cloned keys, while getItems and setItems hand over
 * the array reference itself.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;

import java.io.IOException;

/**
 * Intra-document hyperlink.
 *
 */
public class DocHyperlink extends BaseLink {

	protected HyperKey[] items = null;
	protected int matchMode = 0;

	public DocHyperlink() {
	}

//    deep copy
	private DocHyperlink(DocHyperlink target) {
		super(target);

        if (null != target.items) {
            items = new HyperKey[target.items.length];
            // Walks from the last index down, cloning each key so that edits to the copy's keys
            // leave the source's keys untouched.
            for (int i = items.length; --i >= 0;) {
                items[i] = (HyperKey)(target.items[i]).clone();
            }
        }

        matchMode = target.matchMode;
	}

	public Object clone() {
		return new DocHyperlink(this);
	}

	public int getType() {
		return 0;
	}

	public HyperKey[] getItems() {
		return items;
	}
	public void setItems(HyperKey[] value) {
		items = value;
	}
	public int getItemCount() {
		return (items != null) ? items.length : 0;
	}

	public int getMatchMode() {
		return matchMode;
	}
	public void setMatchMode(int mode) {
		matchMode = mode;
	}

	protected String getStartTag() {
		return "<DOC_HLINK>";
	}
	protected String getEndTag() {
		return "</DOC_HLINK>";
	}
	protected int getEndToken() {
		return 416080118;
	}

	protected boolean readField(int id, TemplateReader in) throws TemplateException, IOException {
		switch(id) {
			// Both ids load the same key list, so either one in a template fills items.
			case 68796988:
			case 97668066:
                items = in.readHkeyEntries();
                return true;

			case -1229664608:
                matchMode = in.readEnumValue(ParamConstants.SUBSET_NAMES);
                return true;

			// An optional boolean maps true to mode 1 and false to mode 0.
			case -1838656823:
                matchMode = in.readOptionalBoolean()
                    ? 1
                    : 0;
                return true;

			// Ids this class does not handle fall through to BaseLink.
			default:
				return super.readField(id, in);
		}
	}

	protected void writeAttributes(TemplateWriter out) {
		super.writeAttributes(out);

        // Absent or empty keys and mode 0 write nothing, so they read back as null items and mode
        // 0.
        if (items != null && items.length > 0) {
            out.writeHyperKeys(items);
        }

        if (matchMode != 0) {
            out.writeEnum(matchMode, ParamConstants.SUBSET_NAMES, "HKEYS_MATCHING");
        }
    }
}
