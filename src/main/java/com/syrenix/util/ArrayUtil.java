package com.syrenix.util;

import java.io.File;
import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Static array, collection and number helpers: boxing, rounding, comparing, conversions of
 * query values, and the product information.
 */
public final class ArrayUtil
{
  public static final Enumeration EMPTY_ENUMERATION = Collections.enumeration(Collections.EMPTY_LIST);

  public static final Iterator EMPTY_ITERATOR = Collections.EMPTY_LIST.iterator();

  public static final List EMPTY_LIST = Collections.EMPTY_LIST;

  public static final Object[] EMPTY_ARRAY = new Object[0];

  /**
   * The empty parameter-type list of a method without arguments.
   */
  public static final Class[] STRING_PARAM_TYPES = new Class[0];

  /**
   * A shared empty vector; it must not be changed.
   */
  public static final Vector EMPTY_VECTOR = new Vector(0);

  /**
   * A unique value that stands for "no value" where null is a value.
   */
  public static final Object NO_VALUE = new Object();

  public static final Integer ZERO = Integer.valueOf(0);

  public static final Integer ONE = Integer.valueOf(1);

  public static final Integer NOT_FOUND = Integer.valueOf(-1);

  public static final Float ZERO_FLOAT = Float.valueOf(0f);

  public static final Double DEFAULT_NUMBER = Double.valueOf(0);

  public static final Float DEFAULT_PERCENT = Float.valueOf(100f);

  /**
   * The time set by setTimeOption, used by formatDate instead of the current time.
   */
  private static Date fixedTime = null;

  private ArrayUtil() {
  }

  //--- Boxing and numbers -------------------------------------------------

  public static Integer toInteger(int value) {
    return Integer.valueOf(value);
  }

  public static int round(float value) {
    return Math.round(value);
  }

  public static long round(double value) {
    return Math.round(value);
  }

  /**
   * Rounds to the given number of decimal places: round(1.25f, 1) gives 1.3.
   */
  public static float round(float value, int decimals) {
    return (float) round((double) value, decimals);
  }

  public static double round(double value, int decimals) {
    double scale = Math.pow(10, decimals);
    return Math.round(value * scale) / scale;
  }

  /**
   * A size rounded to one decimal place.
   */
  public static float roundSize(float value) {
    return round(value, 1);
  }

  /**
   * Formats a version code: the major number in the high bits, the minor in the low byte, so 273
   * gives "1.17".
   */
  public static String formatCode(int version) {
    return new StringBuffer().append(version >> 8).append('.').append(version & 0xFF).toString();
  }

  /**
   * String.hashCode, the hash the name constants of the code are computed with.
   */
  public static int hashOf(String s) {
    return s.hashCode();
  }

  /**
   * Stand-in: the kind names are hidden texts and are not restored, so no name hash is known and
   * every name gives kind 0.
   */
  public static int toKind(int nameHash) {
    return 0;
  }

  //--- Comparing ----------------------------------------------------------

  /**
   * Null-safe equals.
   */
  public static boolean equal(Object a, Object b) {
    return (a == null) ? b == null : a.equals(b);
  }

  /**
   * Orders null first, numbers by value, strings (with ignoreCase without regard to case),
   * other comparable values by their order and anything else by its text.
   */
  public static int compare(Object a, Object b, boolean ignoreCase) {
    if (a == null || b == null)
      return (a == null) ? ((b == null) ? 0 : -1) : 1;
    if (a instanceof Number && b instanceof Number)
      return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    if (a instanceof String && b instanceof String)
      return ignoreCase ? ((String) a).compareToIgnoreCase((String) b) : ((String) a).compareTo((String) b);
    if (a instanceof Comparable && a.getClass() == b.getClass())
      return ((Comparable) a).compareTo(b);
    return ignoreCase ? a.toString().compareToIgnoreCase(b.toString()) : a.toString().compareTo(b.toString());
  }

  /**
   * True when the bytes begin with the prefix.
   */
  public static boolean startsWith(byte[] bytes, byte[] prefix) {
    if (bytes == null || bytes.length < prefix.length)
      return false;
    for (int i = 0; i < prefix.length; i++)
      if (bytes[i] != prefix[i])
        return false;
    return true;
  }

  //--- Arrays -------------------------------------------------------------

  public static int indexOf(int[] array, int value) {
    for (int i = 0; i < array.length; i++)
      if (array[i] == value)
        return i;
    return -1;
  }

  public static int indexOf(Object[] array, Object value) {
    for (int i = 0; i < array.length; i++)
      if (equal(array[i], value))
        return i;
    return -1;
  }

  /**
   * True when the list holds the value; a null list holds nothing.
   */
  public static boolean contains(Vector list, Object value) {
    return list != null && list.contains(value);
  }

  /**
   * A copy of the array with the new length, cut or filled with nulls.
   */
  public static <T> T[] copyOf(T[] array, int length) {
    return java.util.Arrays.copyOf(array, length);
  }

  public static byte[] copyOf(byte[] array, int length) {
    return java.util.Arrays.copyOf(array, length);
  }

  public static int[] copyOf(int[] array, int length) {
    return java.util.Arrays.copyOf(array, length);
  }

  public static String toHex(byte[] bytes) {
    StringBuffer sb = new StringBuffer(bytes.length * 2);
    for (int i = 0; i < bytes.length; i++)
      sb.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16)).append(Character.forDigit(bytes[i] & 0xF, 16));
    return sb.toString();
  }

  /**
   * The bytes written by toHex.
   */
  public static byte[] fromHex(String hex) {
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++)
      bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    return bytes;
  }

  //--- Vectors and enumerations -------------------------------------------

  public static void addAll(Vector v, Object[] items) {
    for (int i = 0; i < items.length; i++)
      v.add(items[i]);
  }

  public static void addAll(Vector v, Enumeration items) {
    while (items.hasMoreElements())
      v.add(items.nextElement());
  }

  public static Vector toVector(Object[] items) {
    Vector v = new Vector(items.length);
    addAll(v, items);
    return v;
  }

  /**
   * The values boxed as Integers.
   */
  public static Vector toVector(int[] values) {
    Vector v = new Vector(values.length);
    for (int i = 0; i < values.length; i++)
      v.add(toInteger(values[i]));
    return v;
  }

  public static Vector toVector(Enumeration items) {
    Vector v = new Vector();
    addAll(v, items);
    return v;
  }

  public static Vector toVector(Iterator items) {
    Vector v = new Vector();
    while (items.hasNext())
      v.add(items.next());
    return v;
  }

  public static Object[] toArray(Enumeration items) {
    return toVector(items).toArray();
  }

  public static void swap(Vector v, int i, int j) {
    Object item = v.get(i);
    v.set(i, v.get(j));
    v.set(j, item);
  }

  /**
   * Moves the element at index from to index to; the elements between shift by one.
   */
  public static void move(Vector v, int from, int to) {
    v.add(to, v.remove(from));
  }

  /**
   * Sorts the elements by their text, with ignoreCase without regard to case.
   */
  public static void sort(Vector v, final boolean ignoreCase) {
    Collections.sort(v, (a, b) -> ignoreCase ? String.valueOf(a).compareToIgnoreCase(String.valueOf(b))
        : String.valueOf(a).compareTo(String.valueOf(b)));
  }

  //--- Conversions of query values ----------------------------------------

  /**
   * A Boolean as it is, a number other than 0, or a text "true" (in any case); null and
   * anything else is false.
   */
  public static boolean toBoolean(Object value) {
    if (value instanceof Boolean)
      return ((Boolean) value).booleanValue();
    if (value instanceof Number)
      return ((Number) value).doubleValue() != 0;
    return value != null && "true".equalsIgnoreCase(value.toString().trim());
  }

  /**
   * As toBoolean(value), but null gives the default.
   */
  public static boolean toBoolean(Object value, boolean defaultValue) {
    return (value != null) ? toBoolean(value) : defaultValue;
  }

  /**
   * A Number as it is, a Boolean as 1 or 0, a text parsed as a decimal number; null and text
   * that is no number give null.
   */
  public static Number toNumber(Object value) {
    if (value == null || value instanceof Number)
      return (Number) value;
    if (value instanceof Boolean)
      return toInteger(((Boolean) value).booleanValue() ? 1 : 0);
    try {
      return Double.valueOf(value.toString().trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * The value converted by toNumber, cut to an Integer; null when it is no number.
   */
  public static Integer toInt(Object value) {
    Number n = toNumber(value);
    return (n == null || n instanceof Integer) ? (Integer) n : toInteger(n.intValue());
  }

  /**
   * A Date as it is, a number as milliseconds, a text in the form yyyy-MM-dd'T'HH:mm:ss or
   * yyyy-MM-dd; null and anything else give null.
   */
  public static Date toDate(Object value) {
    if (value == null || value instanceof Date)
      return (Date) value;
    if (value instanceof Number)
      return new Date(((Number) value).longValue());
    String s = value.toString().trim();
    String[] patterns = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" };
    for (int i = 0; i < patterns.length; i++) {
      try {
        return new SimpleDateFormat(patterns[i]).parse(s);
      } catch (ParseException e) {
        // try the next form
      }
    }
    return null;
  }

  /**
   * The text of a value; "" for null, so the keys and options built from it are never null.
   */
  public static String toStringValue(Object value) {
    return (value != null) ? value.toString() : Messages.EMPTY;
  }

  /**
   * The text of a string literal expression ('...' or "..."), or null when the expression is no
   * literal.
   */
  public static String literalValue(String expr) {
    if (expr == null)
      return null;
    expr = expr.trim();
    int n = expr.length();
    if (n >= 2 && (expr.charAt(0) == '"' || expr.charAt(0) == '\'') && expr.charAt(n - 1) == expr.charAt(0))
      return expr.substring(1, n - 1);
    return null;
  }

  /**
   * The name of the class for messages: arrays as "Type[]", with simple true without the package.
   */
  public static String className(Class cls, boolean simple) {
    int dims = 0;
    while (cls.isArray()) {
      cls = cls.getComponentType();
      dims++;
    }
    return className(cls.getName(), simple) + Messages.repeat("[]", dims);
  }

  public static String className(String name, boolean simple) {
    if (simple) {
      int i = name.lastIndexOf('.');
      if (i >= 0)
        name = name.substring(i + 1);
    }
    return name.replace('$', '.');
  }

  /**
   * The format of a date (type 6), time (7) or date and time (8) value. The style names SHORT,
   * MEDIUM, LONG and FULL (in any case) give the styles of the locale; for date and time
   * "DATESTYLE;TIMESTYLE" gives each its own style. Any other text is a date pattern; a bad one
   * throws IllegalArgumentException.
   */
  public static Format createFormat(int valueType, String pattern) {
    String[] styles = Messages.split(pattern.trim().toUpperCase(), ';');
    int dateStyle = dateStyle(styles[0]);
    int timeStyle = (styles.length == 2 && valueType == 8) ? dateStyle(styles[1]) : dateStyle;
    if (dateStyle < 0 || timeStyle < 0 || styles.length > 2 || (styles.length == 2 && valueType != 8))
      return new SimpleDateFormat(pattern);
    switch (valueType) {
    case 6:
      return DateFormat.getDateInstance(dateStyle);
    case 7:
      return DateFormat.getTimeInstance(dateStyle);
    default:
      return DateFormat.getDateTimeInstance(dateStyle, timeStyle);
    }
  }

  private static int dateStyle(String name) {
    // DateFormat.FULL, LONG, MEDIUM and SHORT are 0 to 3
    return Messages.indexOf(name, new String[] { "FULL", "LONG", "MEDIUM", "SHORT" });
  }

  //--- Time ---------------------------------------------------------------

  /**
   * Sets the time formatDate uses instead of the current time; the value is read with the
   * date pattern.
   */
  public static void setTimeOption(String pattern, String value) throws ParseException {
    fixedTime = new SimpleDateFormat(pattern).parse(value);
  }

  public static String formatDate(String pattern) {
    return new SimpleDateFormat(pattern).format((fixedTime != null) ? fixedTime : new Date());
  }

  //--- Product and runtime information ------------------------------------

  /**
   * Prepares the static helpers at startup; there is nothing to prepare, so it always succeeds.
   */
  public static boolean initialize(boolean quiet) {
    return true;
  }

  public static String getProductName() {
    return "SyreNix";
  }

  /**
   * The version written in the manifest of the jar, or an empty text when the program does not
   * run from a jar.
   */
  public static String getVersion() {
    Package p = ArrayUtil.class.getPackage();
    String v = (p != null) ? p.getImplementationVersion() : null;
    return (v != null) ? v : Messages.EMPTY;
  }

  /**
   * No build date is recorded.
   */
  public static String getBuildDate() {
    return Messages.EMPTY;
  }

  public static String getHostInfo() {
    return System.getProperty("os.name") + ' ' + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ')';
  }

  public static String getRuntimeInfo() {
    return "Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ')';
  }

  public static String getWorkingDir() {
    return System.getProperty("user.dir");
  }

  /**
   * Puts the directory in front of the library path.
   */
  public static void prepareLibPath(String dir) {
    String path = System.getProperty("java.library.path");
    System.setProperty("java.library.path", (path != null && path.length() > 0) ? dir + File.pathSeparator + path : dir);
  }

  //--- Hidden texts -------------------------------------------------------

  /**
   * Stand-in for the decoder of the hidden texts: it decodes nothing and yields only empty texts,
   * as many as the callers (known by the key) read after splitting on '$' ("\n$\n" for 25822034).
   * The bytes are not read.
   */
  public static String decode(byte[] bytes, int key) {
    int count;
    String separator = "$";
    switch (key) {
    case 27726238: count = 60; break;
    case 25822034: count = 46; separator = "\n$\n"; break;
    case 18707441: count = 19; break;
    case 560868421: count = 5; break;
    case 1976803090: count = 3; break;
    case 85068198: count = 4; break;
    default: count = 2; break;
    }
    return Messages.repeat(separator, count - 1);
  }
}
