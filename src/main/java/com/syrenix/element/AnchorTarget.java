/*
 * Holds an array of hyperlink keys and a trimmed name expression for a hypertarget element and
 * moves them through ParamBase's read and write hooks. readField fills items from either of two
 * field ids and name from a third, passing any other id to the superclass. writeAttributes adds
 * both after the inherited attributes, skipping a missing or empty array and a name without text.
 * clone gives the copy its own clone of each key.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.util.Messages;

import java.io.IOException;

/**
 * Hypertarget element holding {@link HyperKey hyperlink keys}
 * and a name expression.
 *
 * @see HyperKey
 */
public class AnchorTarget extends ParamBase {

	protected HyperKey[] items = null;
	private String name = Messages.EMPTY;

	public AnchorTarget() {
		// Left blank
	}

	////////////////////
	//   POPERTIES    //
	////////////////////

	//  Inner HyperKeys are cloned one by one.
	private AnchorTarget(AnchorTarget key) {
		super(key);
		if(key.items != null) {
			this.items = new HyperKey[key.items.length];
			int size = items.length;
			// Walks the array from the last index down to 0, so every slot of the new array gets a
			// clone of the key at the same index.
			while(--size >= 0) {
				items[size] = (HyperKey)key.items[size].clone();
			}
		}
		this.name = key.name;
	}

	public Object clone() {
		return new AnchorTarget(this);
	}

	public HyperKey[] getItems() {
		return items;
	}

	public void setItems(HyperKey[] items) {
		this.items = items;
	}

	public int getItemCount() {
		return items != null ? items.length : 0;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Trims before storing, so surrounding spaces never reach writeAttributes; a null argument
		// throws NullPointerException.
		this.name = name.trim();
	}

	/////////////////
	//   METHODS   //
	/////////////////

	protected String getStartTag() {
		return "<HTARGET>";
	}
	protected String getEndTag() {
			return "</HTARGET>";
	}
	protected int getEndToken() {
			return -2143891464;
	}

	protected boolean readField(int fieldID, TemplateReader reader) throws TemplateException, IOException {
		switch (fieldID) {
		case 68796988 :
		// Both field ids load the same key array, and the array read last replaces any earlier
		// one.
		case 97668066 : {
				items = reader.readHkeyEntries();
				break;
			}
		case -245377239 : {
				name = reader.readPath();
				break;
			}
		default: return super.readField(fieldID, reader);
		}
		return true;
	}

	protected void writeAttributes(TemplateWriter writer) {
		super.writeAttributes(writer);
		if(items != null && items.length > 0) {
			writer.writeHyperKeys(items);
		}
		if(Messages.hasText(name)) {
			writer.writeString(name, "NAME_EXPR");
		}
	}
}
