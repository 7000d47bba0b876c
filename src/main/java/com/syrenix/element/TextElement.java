/*
 * Stores a plain text string for a template element: readProperty fills it from the TEXT property
 * and writeProperties writes it after the inherited properties. The constructor removes two
 * inherited format items, and the copy constructor carries the text over.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.util.Messages;

import java.io.IOException;

/**
 * <p>
 * Text object
 * <p>
 * For text fields use {@link FieldElement}.
 */
public class TextElement extends BorderFormat {

	private String text = Messages.EMPTY;

	private TextElement(TextElement other) {
		super(other);
		this.text = other.text;
	}

	/**
	 * Empty constructor
	 */
	public TextElement() {
		// Removes the two items that FieldElement's constructor configures instead.
		format.removeItemById(84934657);
		format.removeItemById(84934658);
	}

	/**
	 * @return content
	 */
	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final int getKind() {
		return KIND_TEXT_CONTROL;
	}

	public BaseElement copy() {
		return new TextElement(this);
	}

	public boolean readProperty(int tag, TemplateReader wr)
			throws TemplateException, IOException {
		switch (tag) {
		// The key is the hash code of "TEXT", like the other property keys.
		case 2571565: // TEXT
			text = wr.readPath();
			return true;
		}
		return super.readProperty(tag, wr);
	}

	protected void writeProperties(TemplateWriter wr) {
		super.writeProperties(wr);
		
		// Unlike ALT_FORMULA, TEXT is written even when empty.
		wr.writeString(text, "TEXT");
	}
}
