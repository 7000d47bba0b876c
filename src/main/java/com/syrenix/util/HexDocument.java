/*
 * Filters each insert into a Swing text document down to hexadecimal digits, then trims it so the
 * whole text stays within maxLength.
 */
package com.syrenix.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that takes only hexadecimal digits, up to maxLength of them (0: no limit).
 */
public class HexDocument extends PlainDocument
{
  private int maxLength = 0;

  public HexDocument()
  {
  }

  public HexDocument(int maxLength)
  {
    this.maxLength = maxLength;
  }

  public void insertString(int offs, String str, AttributeSet a)
    throws BadLocationException
  {
    StringBuffer sb = new StringBuffer(str.length());
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      if (Character.digit(c, 16) >= 0) {
        sb.append(c);
      }
    }
    // With maxLength 4 and 3 characters held, inserting "ab" keeps only "a"; Math.max stops a
    // negative length when the text is already over the limit.
    if (maxLength > 0 && getLength() + sb.length() > maxLength) {
      sb.setLength(Math.max(0, maxLength - getLength()));
    }
    if (sb.length() > 0) {
      super.insertString(offs, sb.toString(), a);
    }
  }
}
