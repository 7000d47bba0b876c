package com.syrenix.util;

/**
 * Reads format patterns in which text between single quotes is literal ("''" is a quote).
 */
public final class QuoteScanner
{
  private QuoteScanner() {
  }

  /**
   * True when the pattern holds c outside quoted text.
   */
  public static boolean containsChar(String pattern, char c) {
    boolean quoted = false;
    for (int i = 0; i < pattern.length(); i++) {
      char ch = pattern.charAt(i);
      if (ch == '\'') {
        quoted = !quoted;
      } else if (ch == c && !quoted) {
        return true;
      }
    }
    return false;
  }
}
