package com.syrenix.c.inspector;

import java.text.ParseException;
import java.util.Date;

import com.syrenix.util.Messages;

/**
 * Editor for dates. The input is parsed with the date format of the
 * table.
 */
final class DateEditor extends EditorBase {
	/** The class of the instances. */
	static final Class CLASS = new DateEditor().getClass();

	/**
	 * Set the value of this editor.
	 */
	public void setValue(Object value) {
		// A null date shows as empty text.
		setText(value != null ? table.getDateFormat().format((Date) value) : Messages.EMPTY);
	}

	/**
	 * Get the state of this editor.
	 */
	public Object getValue() {
		try {
			// Unparsable text, including empty text, yields null.
			return table.getDateFormat().parse(getText());
		} catch (ParseException e) {
			return null;
		}
	}

	protected boolean isTextValid() {
		String text = getText().trim();
		// Blank text counts as valid. Otherwise the parse error message is shown and the text is
		// rejected.
		if (text.length() > 0)
			try {
				table.getDateFormat().parse(text);

			} catch (ParseException e) {
				table.showMessage(e.getMessage());
				return false;
			}

		return true;
	}

}
