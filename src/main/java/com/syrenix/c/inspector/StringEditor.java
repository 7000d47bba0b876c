package com.syrenix.c.inspector;

import com.syrenix.model.Option;
import com.syrenix.util.Messages;

/**
 * Editor for strings.
 */
final class StringEditor extends EditorBase {
	/**
	 * The class of the instances.
	 */
	static final Class CLASS = new StringEditor().getClass();

	/**
	 * Set the value of this editor.
	 */
	public void setValue(Object value) {
		// A null value throws here. Non-String values are shown through toString.
		setText(value.toString());
	}

	/**
	 * Get the state of this editor.
	 */
	public Object getValue() {
		return getText();
	}

	/**
	 * Compare the supplied property to see whether the editor is suitable.
	 */
	protected boolean accepts(PropertyRow row, Option property) {
		// Only the option's effective value decides; the row is not consulted.
		return property.getEffectiveValue() instanceof String;
	}

	/**
	 * Return the string labeled by the supplied option property.
	 */
	protected Object extractValue(PropertyRow row, Option property) {
		Object value = property.getEffectiveValue();
		// Strings are returned localized. Any other value gives null, so refresh falls back to the
		// default.
		return value instanceof String ? Messages
				.translate((String) value) : null;
	}

}
