/*
 * Filters inserted text so the document holds only digits, plus a leading + or - when signed, and
 * at most maxLength characters when that is positive.
 */
package com.syrenix.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class NumericDocument extends PlainDocument
{
	private boolean unsigned = false;
    private int maxLength = 0;
    
	public NumericDocument()
	{
	}

	public NumericDocument(boolean unsigned)
	{
		this.unsigned = unsigned;
	}
 
    public NumericDocument(boolean unsigned, int maxLength)
    {
        this.unsigned = unsigned;
        this.maxLength = maxLength;
    }
	
	public void setAllowSign(boolean allowSign)
	{
		this.unsigned = !allowSign;
	}
	
	/**
	 * Each character is checked on its own, and offs advances only past accepted ones, so the sign
	 * test sees where that character would land.
	 */
	public void insertString(int offs, String str, AttributeSet a)
		throws BadLocationException 
	{
		boolean addChar = true;
		for (int i=0, cc=str.length(); i < cc; i++)
		{
			addChar = true;
			char c = str.charAt(i);
			switch (c)
			{
				case '+':
				case '-':
					// a sign is accepted only at the start of a signed number
					addChar = !unsigned && (offs == 0);
					break;
					
				default:
                    addChar = Character.isDigit(c);
			}
			
			if (addChar)
            {
                // When the document is full, the character at the insertion point is overwritten,
                // and an insertion at or past maxLength ends the call. Example: with maxLength 3
                // and "123", inserting '9' at 1 gives "193".
                if (maxLength > 0)
                {
                    if (offs >= maxLength)
                        return;
                    
                    if (getLength() >= maxLength)
                        remove(offs, 1);
                }
                super.insertString(offs, String.valueOf(c), a);
                ++offs;
            }
		}
	}
}
