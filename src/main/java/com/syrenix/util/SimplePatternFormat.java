package com.syrenix.util;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * Format of boolean values by a pattern such as "{yes|no}" or "this is{| not} true": each
 * "{t|f}" gives t for true and f for false, other text is copied. Text between single quotes is
 * literal, and "''" is a quote. A pattern with an open brace or without '|' in a brace is
 * rejected with IllegalArgumentException.
 */
public class SimplePatternFormat extends Format
{
  /** Literal texts and choices: parts[2i] literal, parts[2i+1] {true text, false text} */
  private final Object[] parts;

  public SimplePatternFormat(String pattern)
  {
    java.util.Vector v = new java.util.Vector();
    StringBuffer text = new StringBuffer();
    String trueText = null;
    boolean quoted = false;
    boolean inBrace = false;
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      if (c == '\'') {
        if (i + 1 < pattern.length() && pattern.charAt(i + 1) == '\'') {
          text.append(c);
          i++;
        } else {
          quoted = !quoted;
        }
      } else if (quoted) {
        text.append(c);
      } else if (c == '{' && !inBrace) {
        v.add(text.toString());
        text.setLength(0);
        inBrace = true;
        trueText = null;
      } else if (c == '|' && inBrace && trueText == null) {
        trueText = text.toString();
        text.setLength(0);
      } else if (c == '}' && inBrace) {
        if (trueText == null) {
          throw new IllegalArgumentException("No '|' in choice: " + pattern);
        }
        v.add(new String[] { trueText, text.toString() });
        text.setLength(0);
        inBrace = false;
      } else {
        text.append(c);
      }
    }
    if (inBrace) {
      throw new IllegalArgumentException("Unmatched braces in the pattern: " + pattern);
    }
    v.add(text.toString());
    this.parts = v.toArray();
  }

  public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
    int choice = ArrayUtil.toBoolean(obj) ? 0 : 1;
    for (int i = 0; i < parts.length; i++) {
      toAppendTo.append((parts[i] instanceof String) ? (String) parts[i] : ((String[]) parts[i])[choice]);
    }
    return toAppendTo;
  }

  /**
   * Reads the text of true or of false at the position.
   */
  public Object parseObject(String source, ParsePosition pos) {
    String[] texts = { format(Boolean.TRUE), format(Boolean.FALSE) };
    for (int i = 0; i < texts.length; i++) {
      if (source.startsWith(texts[i], pos.getIndex())) {
        pos.setIndex(pos.getIndex() + texts[i].length());
        return Boolean.valueOf(i == 0);
      }
    }
    pos.setErrorIndex(pos.getIndex());
    return null;
  }
}
