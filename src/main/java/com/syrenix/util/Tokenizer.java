package com.syrenix.util;

import com.syrenix.api.util.SourceLocation;
import com.syrenix.api.util.TextPosition;

/**
 * Splits a text into tokens: words made of the word characters (type -3), quoted strings
 * (type '"' or '\'', the text without the quotes) and single other characters (type = the
 * character). Whitespace separates tokens. An unclosed string ends the text when lenient,
 * otherwise it is an IllegalArgumentException.
 */
public class Tokenizer
{
  public static final int TT_EOF = -1;

  public static final int TT_WORD = -3;

  /** Type of the last token read */
  public int tokenType = TT_EOF;

  /** Text of the last word or string */
  public String tokenText = null;

  private boolean[] wordChars = new boolean[128];

  private boolean lenient = false;

  private String input = Messages.EMPTY;

  private int pos = 0;

  private int tokenStart = 0;

  private int tokenEnd = 0;

  /**
   * No character is a word character any more.
   */
  public void resetSyntax() {
    wordChars = new boolean[128];
  }

  public void wordChars(int low, int high) {
    for (int c = low; c <= high && c < wordChars.length; c++) {
      wordChars[c] = true;
    }
  }

  public void setLenient(boolean lenient) {
    this.lenient = lenient;
  }

  public void setInput(String input) {
    this.input = input;
    this.pos = 0;
  }

  private boolean isWordChar(char c) {
    return c < wordChars.length && wordChars[c];
  }

  /**
   * Reads the next token and returns its type, TT_EOF at the end of the text.
   */
  public int nextToken() {
    int n = input.length();
    while (pos < n && Character.isWhitespace(input.charAt(pos))) {
      pos++;
    }
    tokenStart = pos;
    tokenText = null;
    if (pos >= n) {
      tokenEnd = pos;
      return tokenType = TT_EOF;
    }
    char c = input.charAt(pos);
    if (isWordChar(c)) {
      while (pos < n && isWordChar(input.charAt(pos))) {
        pos++;
      }
      tokenText = input.substring(tokenStart, pos);
      tokenType = TT_WORD;
    } else if (c == '"' || c == '\'') {
      int close = input.indexOf(c, pos + 1);
      if (close < 0) {
        if (!lenient) {
          throw new IllegalArgumentException("Unclosed string at offset " + pos);
        }
        close = n;
      }
      tokenText = input.substring(pos + 1, close);
      pos = Math.min(close + 1, n);
      tokenType = c;
    } else {
      pos++;
      tokenType = c;
    }
    tokenEnd = pos - 1;
    return tokenType;
  }

  /**
   * The offsets of the first and of the last character of the last token.
   */
  public SourceLocation getTokenRange() {
    return new SourceLocation(new TextPosition(tokenStart), new TextPosition(tokenEnd));
  }
}
