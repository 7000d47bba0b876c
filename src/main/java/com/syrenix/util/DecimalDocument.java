package com.syrenix.util;

import java.text.DecimalFormatSymbols;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document for decimal numbers: digits, a sign at the start when signs are allowed, and one
 * decimal separator of the default locale, as NumberFormat.getNumberInstance() reads it back.
 */
public class DecimalDocument extends PlainDocument
{
	private boolean unsigned = false;
	private final char separator = DecimalFormatSymbols.getInstance().getDecimalSeparator();

	public void setAllowSign(boolean allowSign)
	{
		this.unsigned = !allowSign;
	}

	/**
	 * Filters character by character, as NumericDocument does; grouping separators of a
	 * formatted value are dropped.
	 */
	public void insertString(int offs, String str, AttributeSet a)
		throws BadLocationException
	{
		for (int i = 0, cc = str.length(); i < cc; i++)
		{
			char c = str.charAt(i);
			boolean addChar;
			if (c == '+' || c == '-')
				addChar = !unsigned && (offs == 0);
			else if (c == separator)
				addChar = getText(0, getLength()).indexOf(separator) < 0;
			else
				addChar = Character.isDigit(c);

			if (addChar)
				super.insertString(offs++, String.valueOf(c), a);
		}
	}
}
