package com.syrenix.util;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Static text helpers. Message patterns use the placeholders %1%, %2% ... %n%, which are
 * replaced by the 1st, 2nd ... n-th argument; a placeholder without an argument is kept as it
 * is, and any other text (also a single '%') is copied unchanged.
 */
public final class Messages
{
  public static final String EMPTY = "";

  public static final String DEFAULT_TEXT = EMPTY;

  public static final String DEFAULT_NAME = EMPTY;

  public static final String[] EMPTY_ARRAY = new String[0];

  private Messages() {
  }

  //--- Formatting ---------------------------------------------------------

  /**
   * Replaces the placeholders of the pattern by the arguments, in one pass, so placeholders
   * inside an argument are copied as they are.
   */
  public static String format(String pattern, Object... args) {
    return appendFormat(new StringBuffer(pattern.length() + 32), pattern, args).toString();
  }

  /**
   * Appends the formatted pattern (see format) to the buffer and returns the buffer.
   */
  public static StringBuffer appendFormat(StringBuffer sb, String pattern, Object... args) {
    int len = pattern.length();
    int start = 0;
    int i = pattern.indexOf('%');
    while (i >= 0) {
      int j = i + 1;
      while (j < len && Character.isDigit(pattern.charAt(j)))
        j++;
      if (j > i + 1 && j < len && pattern.charAt(j) == '%') {
        int n = Integer.parseInt(pattern.substring(i + 1, j));
        if (n >= 1 && args != null && n <= args.length) {
          sb.append(pattern, start, i).append(args[n - 1]);
          start = j + 1;
          i = pattern.indexOf('%', start);
          continue;
        }
      }
      i = pattern.indexOf('%', i + 1);
    }
    return sb.append(pattern, start, len);
  }

  /**
   * Formats a number the short way: no fraction for whole numbers ("12"), otherwise the
   * shortest decimal form ("1.5").
   */
  public static String formatNumber(double value) {
    if (value == Math.rint(value) && Math.abs(value) < 1e15)
      return Long.toString((long) value);
    return Double.toString(value);
  }

  public static String formatNumber(float value) {
    if (value == Math.rint(value) && Math.abs(value) < 1e7f)
      return Long.toString((long) value);
    return Float.toString(value);
  }

  //--- Tests --------------------------------------------------------------

  /**
   * True when s holds at least one non-whitespace character.
   */
  public static boolean hasText(String s) {
    if (s == null)
      return false;
    for (int i = s.length(); --i >= 0; )
      if (!Character.isWhitespace(s.charAt(i)))
        return true;
    return false;
  }

  /**
   * True for null and for text made only of whitespace.
   */
  public static boolean isBlank(String s) {
    return !hasText(s);
  }

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static boolean isNotEmpty(String s) {
    return s != null && s.length() > 0;
  }

  public static boolean hasPrefix(String s, String prefix) {
    return s != null && prefix != null && s.startsWith(prefix);
  }

  /**
   * Returns the rest of s after the first of the prefixes it starts with, or null.
   */
  public static String matchPrefix(String s, String[] prefixes) {
    for (int i = 0; i < prefixes.length; i++)
      if (s.startsWith(prefixes[i]))
        return s.substring(prefixes[i].length());
    return null;
  }

  public static String removeSuffix(String s, String suffix) {
    return (s != null && s.endsWith(suffix)) ? s.substring(0, s.length() - suffix.length()) : s;
  }

  public static int commonPrefixLength(String a, String b) {
    int n = Math.min(a.length(), b.length());
    int i = 0;
    while (i < n && a.charAt(i) == b.charAt(i))
      i++;
    return i;
  }

  /**
   * True when s contains one of the given words.
   */
  public static boolean contains(String s, String[] words) {
    for (int i = 0; i < words.length; i++)
      if (s.indexOf(words[i]) >= 0)
        return true;
    return false;
  }

  public static int indexOf(String s, String[] values) {
    for (int i = 0; i < values.length; i++)
      if (values[i].equals(s))
        return i;
    return -1;
  }

  public static int indexOfChar(String s, char c) {
    return (s != null) ? s.indexOf(c) : -1;
  }

  public static int indexOfAny(String s, String chars) {
    for (int i = 0; i < s.length(); i++)
      if (chars.indexOf(s.charAt(i)) >= 0)
        return i;
    return -1;
  }

  public static int lastIndexOfAny(String s, String chars) {
    for (int i = s.length(); --i >= 0; )
      if (chars.indexOf(s.charAt(i)) >= 0)
        return i;
    return -1;
  }

  public static boolean isLineBreak(String s) {
    return s.equals("\n") || s.equals("\r\n") || s.equals("\r");
  }

  public static boolean isLocalHost(String host) {
    return host == null || host.length() == 0 || host.equalsIgnoreCase("localhost");
  }

  //--- Conversion ---------------------------------------------------------

  public static String nullIfEmpty(String s) {
    return isEmpty(s) ? null : s;
  }

  /**
   * Trims s; null or blank text gives null.
   */
  public static String nullIfBlank(String s) {
    if (s == null)
      return null;
    s = s.trim();
    return (s.length() > 0) ? s : null;
  }

  public static String nullToEmpty(String s) {
    return (s != null) ? s : EMPTY;
  }

  public static int parseInt(String s, int defaultValue) {
    try {
      return Integer.parseInt(s.trim());
    } catch (RuntimeException e) {
      return defaultValue;
    }
  }

  public static float parseFloat(String s, float defaultValue) {
    try {
      return Float.parseFloat(s.trim());
    } catch (RuntimeException e) {
      return defaultValue;
    }
  }

  public static String applyCase(String s) {
    return s.toLowerCase();
  }

  public static String[] copyArray(String[] a) {
    return a.clone();
  }

  public static String repeat(String s, int count) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < count; i++)
      sb.append(s);
    return sb.toString();
  }

  public static String repeat(char c, int count) {
    return appendRepeated(new StringBuffer(), c, count).toString();
  }

  public static StringBuffer appendRepeated(StringBuffer sb, char c, int count) {
    for (int i = 0; i < count; i++)
      sb.append(c);
    return sb;
  }

  /**
   * Appends count copies of c to s.
   */
  public static String pad(String s, char c, int count) {
    return appendRepeated(new StringBuffer(s), c, count).toString();
  }

  public static void appendByte(StringBuffer sb, byte b) {
    sb.append((char) (b & 0xFF));
  }

  /**
   * Appends the four hex digits of c.
   */
  public static void appendHex(StringBuffer sb, char c) {
    for (int shift = 12; shift >= 0; shift -= 4)
      sb.append(Character.forDigit((c >> shift) & 0xF, 16));
  }

  //--- Quoting and escaping -----------------------------------------------

  public static String quote(String s) {
    return quote(s, '"');
  }

  /**
   * Encloses s in the quote character; a quote or a backslash inside is preceded by a backslash.
   */
  public static String quote(String s, char q) {
    StringBuffer sb = new StringBuffer(s.length() + 2).append(q);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == q || c == '\\')
        sb.append('\\');
      sb.append(c);
    }
    return sb.append(q).toString();
  }

  /**
   * Writes control characters as escapes: "\n", "\r", "\t", a backslash as "\\".
   */
  public static String escape(String s) {
    StringBuffer sb = new StringBuffer(s.length() + 8);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      case '\n': sb.append("\\n"); break;
      case '\r': sb.append("\\r"); break;
      case '\t': sb.append("\\t"); break;
      case '\\': sb.append("\\\\"); break;
      default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public static String escapeHtml(String s) {
    return appendEscaped(new StringBuffer(s.length() + 16), s, false).toString();
  }

  /**
   * Appends s with '&lt;', '&gt;' and '&amp;' written as entities; with quotes true also '"'.
   */
  public static StringBuffer appendEscaped(StringBuffer sb, String s, boolean quotes) {
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      case '<': sb.append("&lt;"); break;
      case '>': sb.append("&gt;"); break;
      case '&': sb.append("&amp;"); break;
      case '"':
        if (quotes) {
          sb.append("&quot;");
          break;
        }
      default: sb.append(c);
      }
    }
    return sb;
  }

  /**
   * Text to HTML: line breaks become &lt;br&gt;.
   */
  public static String toHtml(String s) {
    return replace(replace(s, "\r\n", "\n"), "\n", "<br>");
  }

  /**
   * Text for display: tabs and other control characters but the line break become spaces.
   */
  public static String toDisplayText(String s) {
    StringBuffer sb = null;
    for (int i = 0; i < s.length(); i++) {
      if (Character.isISOControl(s.charAt(i)) && s.charAt(i) != '\n') {
        if (sb == null)
          sb = new StringBuffer(s);
        sb.setCharAt(i, ' ');
      }
    }
    return (sb != null) ? sb.toString() : s;
  }

  /**
   * Gives a text that may be used as an identifier: characters not allowed there become '_'.
   */
  public static String toIdentifier(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      boolean ok = (i == 0) ? Character.isJavaIdentifierStart(c) : Character.isJavaIdentifierPart(c);
      sb.append(ok ? c : '_');
    }
    return sb.toString();
  }

  //--- Whitespace ---------------------------------------------------------

  /**
   * Trims s and collapses each run of whitespace inside into one space.
   */
  public static String normalize(String s) {
    return normalize(s, true, true);
  }

  /**
   * Collapses each run of whitespace into one space; with trim also drops the leading and
   * trailing whitespace.
   */
  public static String normalize(String s, boolean trim) {
    return normalize(s, trim, trim);
  }

  /**
   * Collapses each run of whitespace into one space; leading and trailing whitespace is dropped
   * when asked.
   */
  public static String normalize(String s, boolean trimLeading, boolean trimTrailing) {
    StringBuffer sb = new StringBuffer(s.length());
    boolean space = false;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (Character.isWhitespace(c)) {
        space = true;
      } else {
        if (space && (sb.length() > 0 || !trimLeading))
          sb.append(' ');
        space = false;
        sb.append(c);
      }
    }
    if (space && !trimTrailing && (sb.length() > 0 || !trimLeading))
      sb.append(' ');
    return sb.toString();
  }

  /**
   * Replaces each whitespace character by c.
   */
  public static String replaceWhitespace(String s, char c) {
    StringBuffer sb = new StringBuffer(s);
    for (int i = 0; i < sb.length(); i++)
      if (Character.isWhitespace(sb.charAt(i)))
        sb.setCharAt(i, c);
    return sb.toString();
  }

  /**
   * Breaks s into lines of at most width characters, at spaces where possible; existing line
   * breaks are kept.
   */
  public static String wrapText(String s, int width) {
    StringBuffer sb = new StringBuffer(s.length() + 16);
    int lineStart = 0;
    int lastSpace = -1;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      sb.append(c);
      if (c == '\n') {
        lineStart = sb.length();
        lastSpace = -1;
        continue;
      }
      if (c == ' ')
        lastSpace = sb.length() - 1;
      if (sb.length() - lineStart > width && lastSpace > lineStart) {
        sb.setCharAt(lastSpace, '\n');
        lineStart = lastSpace + 1;
        lastSpace = -1;
      }
    }
    return sb.toString();
  }

  /**
   * Puts the indent in front of every line of s.
   */
  public static String indentLines(String s) {
    return "    " + replace(s, "\n", "\n    ");
  }

  //--- Replacing ----------------------------------------------------------

  public static String replace(String s, String what, String with) {
    int i = s.indexOf(what);
    if (i < 0 || what.length() == 0)
      return s;
    StringBuffer sb = new StringBuffer(s.length() + 16);
    int start = 0;
    for (; i >= 0; i = s.indexOf(what, start)) {
      sb.append(s, start, i).append(with);
      start = i + what.length();
    }
    return sb.append(s, start, s.length()).toString();
  }

  public static String replaceChars(String s, char c, String with) {
    return replaceChars(s, String.valueOf(c), with);
  }

  /**
   * Replaces every character of s found in chars by the given text.
   */
  public static String replaceChars(String s, String chars, String with) {
    StringBuffer sb = null;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (chars.indexOf(c) >= 0) {
        if (sb == null)
          sb = new StringBuffer(s.length() + 16).append(s, 0, i);
        sb.append(with);
      } else if (sb != null) {
        sb.append(c);
      }
    }
    return (sb != null) ? sb.toString() : s;
  }

  public static String removeChar(String s, char c) {
    return replaceChars(s, String.valueOf(c), EMPTY);
  }

  public static String removeChars(String s, String chars) {
    return replaceChars(s, chars, EMPTY);
  }

  /**
   * Replaces the ${name} macros of s by the values of the properties; unknown names are kept.
   */
  public static String expandMacros(String s, Properties props) {
    StringBuffer sb = new StringBuffer(s.length() + 32);
    int start = 0;
    int i;
    while ((i = s.indexOf("${", start)) >= 0) {
      int j = s.indexOf('}', i + 2);
      if (j < 0)
        break;
      String value = props.getProperty(s.substring(i + 2, j));
      sb.append(s, start, i).append((value != null) ? value : s.substring(i, j + 1));
      start = j + 1;
    }
    return sb.append(s, start, s.length()).toString();
  }

  /**
   * Markup spans run from '&lt;' to the next '&gt;'. Returns where the next one starts at or
   * after from, or -1.
   */
  public static int findMarkupStart(String s, int from) {
    return s.indexOf('<', from);
  }

  /**
   * Returns the end (exclusive) of the markup span starting at start, or -1 when it is not
   * closed.
   */
  public static int findMarkupEnd(String s, int start) {
    int i = s.indexOf('>', start);
    return (i >= 0) ? i + 1 : -1;
  }

  //--- Splitting and joining ----------------------------------------------

  /**
   * Splits s at each separator. Empty pieces are kept, so n separators give n+1 pieces; null and
   * "" give no pieces.
   */
  public static String[] split(String s, char sep) {
    return split(s, String.valueOf(sep), false);
  }

  public static String[] split(String s, char sep, boolean trim) {
    return split(s, String.valueOf(sep), trim);
  }

  /**
   * As split(s, sep); with trim each piece is trimmed.
   */
  public static String[] split(String s, String sep, boolean trim) {
    Vector v = splitList(s, sep, trim);
    String[] result = new String[v.size()];
    v.copyInto(result);
    return result;
  }

  public static Vector splitList(String s, char sep) {
    return splitList(s, String.valueOf(sep), false);
  }

  public static Vector splitList(String s, char sep, boolean trim) {
    return splitList(s, String.valueOf(sep), trim);
  }

  private static Vector splitList(String s, String sep, boolean trim) {
    Vector v = new Vector();
    if (s == null || s.length() == 0)
      return v;
    int start = 0;
    int i;
    while ((i = s.indexOf(sep, start)) >= 0) {
      String piece = s.substring(start, i);
      v.add(trim ? piece.trim() : piece);
      start = i + sep.length();
    }
    String piece = s.substring(start);
    v.add(trim ? piece.trim() : piece);
    return v;
  }

  /**
   * Adds the trimmed non-empty ';'-separated items of s to the list.
   */
  public static void splitInto(String s, Vector list) {
    Vector v = splitList(s, ';', true);
    for (int i = 0; i < v.size(); i++)
      if (((String) v.get(i)).length() > 0)
        list.add(v.get(i));
  }

  /**
   * Splits s into items separated by whitespace; an item in double quotes may contain
   * whitespace. Returns null when there is no item.
   */
  public static Vector splitQuoted(String s) {
    Vector v = new Vector();
    parseCommandLine(s, v);
    return v.isEmpty() ? null : v;
  }

  /**
   * Adds the arguments of a command line to the list: items separated by whitespace, an item in
   * double quotes may contain whitespace.
   */
  public static void parseCommandLine(String s, Vector args) {
    int i = 0;
    int n = s.length();
    while (i < n) {
      while (i < n && Character.isWhitespace(s.charAt(i)))
        i++;
      if (i >= n)
        break;
      StringBuffer sb = new StringBuffer();
      boolean quoted = false;
      for (; i < n; i++) {
        char c = s.charAt(i);
        if (c == '"' && quoted && i + 1 < n && s.charAt(i + 1) == '"')
          sb.append(s.charAt(++i));
        else if (c == '"')
          quoted = !quoted;
        else if (!quoted && Character.isWhitespace(c))
          break;
        else
          sb.append(c);
      }
      args.add(sb.toString());
    }
  }

  public static String join(Object[] items, char sep) {
    return join(items, String.valueOf(sep));
  }

  public static String join(Object[] items, String sep) {
    return join(items, sep, 0, items.length);
  }

  public static String join(Object[] items, char sep, int start, int end) {
    return join(items, String.valueOf(sep), start, end);
  }

  private static String join(Object[] items, String sep, int start, int end) {
    StringBuffer sb = new StringBuffer();
    for (int i = start; i < end; i++) {
      if (i > start)
        sb.append(sep);
      sb.append(items[i]);
    }
    return sb.toString();
  }

  /**
   * Joins the items with ';', the separator splitInto reads.
   */
  public static String join(Vector items) {
    return join(items, ';');
  }

  public static String join(Vector items, char sep) {
    return join(items, String.valueOf(sep));
  }

  public static String join(Vector items, String sep) {
    return join(items.toArray(), sep);
  }

  /**
   * Joins the items with spaces, putting those with whitespace in double quotes, so
   * splitQuoted gives them back.
   */
  public static String joinVector(Vector items) {
    StringBuffer sb = new StringBuffer();
    for (Enumeration e = items.elements(); e.hasMoreElements(); ) {
      String item = String.valueOf(e.nextElement());
      if (sb.length() > 0)
        sb.append(' ');
      if (item.length() == 0 || indexOfAny(item, " \t\n\r\"") >= 0)
        sb.append('"').append(replace(item, "\"", "\"\"")).append('"');
      else
        sb.append(item);
    }
    return sb.toString();
  }
  /**
   * Removes every occurrence of the token from s.
   */
  public static String decorate(String s, String token) {
    return replace(s, token, EMPTY);
  }

  /**
   * Shortens a text for a table cell: text longer than 60 characters is cut and ends with "...".
   */
  public static String shortenText(String s) {
    return (s.length() > 60) ? s.substring(0, 57) + "..." : s;
  }

  /**
   * There is no message table: a key is its own text, and only null finds nothing.
   */
  public static String lookup(String key) {
    return key;
  }

  /**
   * There is no message table: a text stays as it is.
   */
  public static String translate(String s) {
    return s;
  }
}
