package com.syrenix.model;

import com.syrenix.util.ArrayUtil;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

import java.awt.Color;
import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class represents a single typed option. An option has a name, a type,
 * a default value and an optional stored value. The stored value is kept
 * either locally or, when the option is bound to its owner registry, in that
 * registry. Multiple-value options hold arrays of values. Option values can
 * be converted to and from their string representations.
 *
 * <b>Option types:</b>
 * <ul>
 * <li><i>string</i> - a single-line string.
 *
 * <li><i>text</i> - an arbitrary, possibly multi-line string.
 *
 * <li><i>number</i> - a real (floating point) number.
 *
 * <li><i>integer</i> - an integer number.
 *
 * <li><i>boolean</i> - a boolean flag.
 *
 * <li><i>enum</i> - an enumerated type, which restricts the option values
 * to a fixed set. This set can be specified in the form of string names,
 * or in the form of integer code-name pairs.
 *
 * <li><i>color</i> - a color value.
 *
 * <li><i>file pathname</i> and <i>directory pathname</i> - a path name,
 * stored with platform specific separators and formatted with '/'
 * separators.
 *
 * <li><i>file pathnames</i> - a string specifying zero or more quoted
 * path names.
 *
 * <li><i>date</i> - a date, formatted and parsed with the date format of
 * the owner registry.
 *
 * <li><i>object</i> - a reference to an arbitrary object.
 * </ul>
 */
public class Option extends Attribute implements Cloneable, Comparable {
	/** Compile-time reference to this class */
	public static final Class OPTION_CLASS = new Option().getClass();

	//---------------------------------------------------------------------
	// Type constants

	/** Option with the undetermined type (accepts any value) */
	public static final int TYPE_VOID = 0;
	/** Option with the string type */
	public static final int TYPE_STRING = 1;
	/** Option with the text type */
	public static final int TYPE_TEXT = 2;
	/** Option with the numeric (real) type */
	public static final int TYPE_NUMBER = 3;
	/** Option with the integer type */
	public static final int TYPE_INTEGER = 4;
	/** Option with the boolean type */
	public static final int TYPE_BOOLEAN = 5;
	/** Option with the integer enumeration type */
	public static final int TYPE_INT_ENUM = 6;
	/** Option with the string enumeration type */
	public static final int TYPE_STRING_ENUM = 7;
	/** Option with the color type */
	public static final int TYPE_COLOR = 8;
	/** Option with the filepath type */
	public static final int TYPE_FILE = 9;
	/** Option with the filepaths type */
	public static final int TYPE_FILES = 10;
	/** Option with the directory type */
	public static final int TYPE_DIRECTORY = 11;
	/** Option with the date type */
	public static final int TYPE_DATE = 12;
	/** Option with the object type */
	public static final int TYPE_OBJECT = 13;

	/** String descriptions of Option types */
	public static final String[] TYPE_NAMES = {
		"void",
		"string",
		"text",
		"number",
		"integer",
		"boolean",
		"enum",
		"enum",
		"color",
		"file pathname",
		"file pathnames",
		"directory pathname",
		"date",
		"object"
	};

	//---------------------------------------------------------------------
	// Flag constants for constraints

	/** Constraint flag - no constraint */
	public static final int CONSTRAINT_NONE = 0;
	/** Constraint flag - value of option is not negative */
	public static final int CONSTRAINT_NONNEGATIVE = 1;
	/** Constraint flag - value of option must have limited length */
	public static final int CONSTRAINT_LENGTH = 2;
	/** Constraint flag - value of option is a font name */
	public static final int CONSTRAINT_FONT_NAME = 3;
	/** String descriptions of option constraints */
	public static final String[] CONSTRAINT_NAMES = {
		null, "nonnegative", "length", "font name"
	};

	//---------------------------------------------------------------------
	// Order constants

	/** Sort order constant */
	public static final int ORDER_FIRST = 0;
	/** Sort order constant */
	public static final int ORDER_SECOND = 1;
	/** Sort order constant */
	public static final int ORDER_THIRD = 2;
	/** Sort order constant */
	public static final int ORDER_FOURTH = 3;

	//---------------------------------------------------------------------
	// Flag constants

	/** Flag which shows whether an option is hidden */
	public static final AttributeDef FLAG_HIDDEN = new AttributeDef(0x0020);
	/** Flag which shows whether an option is read-only */
	public static final AttributeDef FLAG_READ_ONLY = new AttributeDef(0x0040);
	/** Flag which binds the option value to the owner registry */
	public static final AttributeDef FLAG_NOTIFY = new AttributeDef(0x0200);
	/** Flag which prohibits trimming of option value */
	public static final AttributeDef FLAG_NO_TRIM = new AttributeDef(0x0100);
	/** Flag which disables quoting */
	public static final AttributeDef notInherited = new AttributeDef(0x0400);
	/** Flag which makes option values unsplittable */
	public static final AttributeDef FLAG_NO_SPLIT = new AttributeDef(0x0800);
	/** Flag which makes integer enumeration values formatted and parsed
		as numeric codes instead of names */
	public static final AttributeDef FLAG_INDEXED = new AttributeDef(0x1000);
	/** Makes path names formatted relative to the title path of the owner
		and resolved against it when parsed */
	public static final AttributeDef FLAG_RELATIVE_PATH = new AttributeDef(0x2000);
	/** Flag for absolute path names */
	public static final AttributeDef FLAG_ABSOLUTE_PATH = new AttributeDef(0x4000);
	/** Requires an option to always store interned strings */
	public static final AttributeDef FLAG_INTERN = new AttributeDef(0x80000);
	/** Specifies that zero extracted elements should produce a null value */
	public static final AttributeDef FLAG_NULL_IF_EMPTY = new AttributeDef(0x100000);

	//---------------------------------------------------------------------
	// Values

	/** Definition which sets the default value of an option to "true" */
	public static final AttributeDef VALUE_TRUE = new AttributeDef(
		CONSTRAINT_FONT_NAME, true);

	/** Definition which sets the default value of an option to black */
	public static final AttributeDef colorValue = new AttributeDef(
		CONSTRAINT_FONT_NAME, Color.black);

	/** Definition which sets the default value of an option to
		<tt>ArrayUtil.ZERO</tt> */
	public static final AttributeDef VALUE_LONG = new AttributeDef(
		CONSTRAINT_FONT_NAME, ArrayUtil.ZERO);

	/** Definition which sets the default value of an option to
		<tt>ArrayUtil.ONE</tt> */
	public static final AttributeDef VALUE_IF = new AttributeDef(
		CONSTRAINT_FONT_NAME, ArrayUtil.ONE);

	/** Combined flag definition (0x0300) */
	public static final AttributeDef FLAGS_RESET = new AttributeDef(
		0x0300);

	/** Combined flag definition (0x0210) */
	public static final AttributeDef FLAGS_DEFAULT = new AttributeDef(
		0x0210);

	//---------------------------------------------------------------------
	// Values

	/** Definition which enables the option with the state zero (0) */
	public static final AttributeDef INT_ZERO = new AttributeDef(
		10, 0);

	/** Definition which enables the option with the state one (1) */
	public static final AttributeDef INT_ONE = new AttributeDef(
		10, 1);

	//---------------------------------------------------------------------
	// Width values

	/** Definition which sets the option width to one (1) */
	public static final AttributeDef ENUM_ONE = new AttributeDef(
		2, 1);

	/** Definition which sets the option width to two (2) */
	public static final AttributeDef ENUM_TWO = new AttributeDef(
		2, 2);

	/** Definition which sets the option width to three (3) */
	public static final AttributeDef ENUM_THREE = new AttributeDef(
		2, 3);

	//---------------------------------------------------------------------

	/** Default value separators for multi-valued options (newline, semicolon) */
	public static final String DEFAULT_SEPARATORS = "\n;";

	static final private String MSG_UNKNOWN_ENUM
		= "Unknown enum value: \"%1%\"";
	static final private String MSG_BAD_NUMBER
		= "Inparseable number: \"%1%\"";
	static final private String MSG_BAD_INTEGER
		= "Inparseable integer: \"%1%\"";

	//---------------------------------------------------------------------

	int order, priority = 0;
	private Registry owner = null;
	protected int type;
	protected int limit = 0;
	private int width = 0;
	private boolean multiple;
	private String separators = DEFAULT_SEPARATORS;
	private int flags = 0;
	private boolean bound = false;

	/** Current value assigned to the option. Notice that this value may
		differ from the default option value, which is stored separately
		as the <defaultValue> member variable. */
	protected Object storedValue = null;

	/** This variable is set when some value has been supplied for the option,
		but has been rejected */
	protected Object invalidValue = null;

	/**
	 * defaultValue holds the default value; values holds the predefined list set by a kind 4 spec.
	 */
	private Object defaultValue, values[] = null;
	private int codes[] = null;
	private String names[] = null, choices[] = null;
	private String labels[] = null;
	private HashMap properties = null;
	private String alias2 = null;
	private String[] aliases = null;

	private Listener listener = null;

	/** Constructor for an option with the given code, name and type. */
	public Option(
		int code,
		String name,
		int type ) {

		init( code, name, type, 0, false, null );
	}

	/** Constructor for an option with the given code, name and type,
		possibly of multiple values. */
	public Option(
		int code,
		String name,
		int type,
		boolean multiple ) {

		init( code, name, type, 0, multiple, null );
	}

	/** Constructor for an option of arbitrary type. */
	public Option(
		String name,
		int type ) {

		init( 0, name, type, 0, false, null );
	}

	/** Constructor for an option with a restricted length. */
	public Option(
		String name,
		int type,
		int limit ) {

		init( 0, name, type, limit, false, null );
	}

	/** Constructor for an option with one extra property. */
	public Option(
		String name,
		int type,
		AttributeDef flag1 ) {

		init( 0, name, type, 0, false, new AttributeDef[] {flag1} );
	}

	/** Constructor for an option with two extra properties. */
	public Option(
		String name,
		int type,
		AttributeDef flag1,
		AttributeDef flag2 ) {

		init( 0, name, type, 0, false, new AttributeDef[] {flag1,flag2} );
	}

	/** Constructor for an option with three extra properties. */
	public Option(
		String name,
		int type,
		AttributeDef flag1,
		AttributeDef flag2,
		AttributeDef flag3 ) {

		init( 0, name, type, 0, false, new AttributeDef[] {
			flag1,flag2,flag3});
	}

	/** Constructor for an option of possibly multiple values. */
	public Option(
		String name,
		int type,
		boolean multiple ) {

		init( 0, name, type, 0, multiple, null );
	}

	/** Constructor for an option of possibly multiple values. */
	public Option(
		String name,
		int type,
		boolean multiple,
		AttributeDef flag1) {

		init( 0, name, type, 0, multiple, new AttributeDef[] {flag1} );
	}

	/** Constructor for an option of possibly multiple values. */
	public Option(
		String name,
		int type,
		boolean multiple,
		AttributeDef flag1,
		AttributeDef flag2 ) {

		init( 0, name, type, 0, multiple, new AttributeDef[] {flag1,flag2});
	}

	/** Constructor for an option with a restricted length. */
	public Option(
		String name,
		int type,
		int limit,
		AttributeDef flag1) {

		init( 0, name, type, limit, false, new AttributeDef[] {flag1} );
	}

	/** Constructor for an option with a restricted length. */
	public Option(
		String name,
		int type,
		int limit,
		AttributeDef flag1,
		AttributeDef flag2) {

		init( 0, name, type, limit, false,
			new AttributeDef[] {flag1,flag2} );
	}

	/** Constructor for an integer enumeration option. */
	public Option(
		String name,
		int codes[],
		String names[] ) {

		initIntEnum( 0, name, codes, names, 0, false, null );
	}

	/** Constructor for an integer enumeration option (one additional property). */
	public Option(
		String name,
		int codes[],
		String names[],
		AttributeDef flag1 ) {

		initIntEnum( 0, name, codes, names, 0, false, new AttributeDef[] {flag1} );
	}

	/** Constructor for an integer enumeration option (two additional properties). */
	public Option(
		String name,
		int codes[],
		String names[],
		AttributeDef flag1,
		AttributeDef flag2) {

		initIntEnum( 0, name, codes, names, 0, false, new AttributeDef[] {flag1,flag2} );
	}

	/** Constructor for a string enumeration option. */
	public Option(
		String name,
		String names[] ) {

		initStringEnum( 0, name, names, false, null );
	}

	/** Constructor for a string enumeration option (one additional property). */
	public Option(
		String name,
		String names[],
		AttributeDef flag1 ) {

		initStringEnum( 0, name, names, false, new AttributeDef[] {flag1} );
	}

	/** Constructor for a string enumeration option (two additional properties). */
	public Option(
		String name,
		String names[],
		AttributeDef flag1,
		AttributeDef flag2 ) {

		initStringEnum( 0, name, names, false, new AttributeDef[] {flag1,flag2} );
	}

	/** Constructor for a string enumeration option with the given code. */
	public Option(
		int code,
		String name,
		String names[] ) {

		initStringEnum( code, name, names, false, null );
	}

	/** Constructor for a string enumeration option with the given code,
		possibly of multiple values. */
	public Option(
		int code,
		String name,
		String names[],
		boolean multiple ) {

		initStringEnum( code, name, names, multiple, null );
	}

	/** This constructor is used to construct custom option subclasses. */
	protected Option() {}

	/** Clone constructor. */
	protected Option( Option clone ) {
		// Arrays, the property map and the stored and default values are shared with the source,
		// not copied. In-place changes, such as normalizeValue compacting an array, therefore show
		// in both. The owner, listener and invalidValue are not carried over.
		super( clone );
		this.order = clone.order;
		this.priority = clone.priority;
		this.type = clone.type;
		this.limit = clone.limit;
		this.width = clone.width;
		this.multiple = clone.multiple;
		this.separators = clone.separators;
		this.flags = clone.flags;
		this.bound = clone.bound;
		this.storedValue = clone.storedValue;
		this.defaultValue = clone.defaultValue;
		this.values = clone.values;
		this.codes = clone.codes;
		this.names = clone.names;
		this.choices = clone.choices;
		this.labels = clone.labels;
		this.properties = clone.properties;
		this.alias2 = clone.alias2;
		this.aliases = clone.aliases;
	}

	protected void init(
			int code,
			String name,
			int type,
			int limit,
			boolean multiple,
			AttributeDef flags[]) {

		this.code = code;
		this.name = name;
		this.type = type;
		this.limit = limit;
		this.multiple = multiple;
		// The type default is set before the specs so that a default-value spec (kind 3) can
		// override it. Flags set by later specs are not applied to this type default.
		setValue( (Object) null );
		applyFlags( flags );
	}

	protected void initIntEnum(
			int code,
			String name,
			int codes[],
			String names[],
			int limit,
			boolean multiple,
			AttributeDef flags[]) {

		this.code = code;
		this.name = name;
		this.type = TYPE_INT_ENUM;
		this.limit = limit;
		this.multiple = multiple;
		this.codes = codes;
		this.names = Messages.copyArray( names );
		this.labels = null;
		// codes must be non-empty, since the default is the first code; an empty array throws
		// ArrayIndexOutOfBoundsException here.
		this.defaultValue = ArrayUtil.toInteger( codes[ 0 ]);
		applyFlags( flags );
	}

	protected void initStringEnum(
			int code,
			String name,
			String names[],
			boolean multiple,
			AttributeDef flags[]) {

		this.code = code;
		this.name = name;
		this.type = TYPE_STRING_ENUM;
		this.multiple = multiple;
		this.choices = Messages.copyArray( names );
		// An empty names array gives an empty-string default. limit is not set here and stays 0.
		this.defaultValue = (names.length > 0) ? names[ 0 ] : Messages.EMPTY;
		applyFlags( flags );
	}

	//---------------------------------------------------------------------

	/** Clones this option object by constructing a new one with the
		configuration and values of this option. */
	public Object clone() {
		return new Option( this );
	}

	/** Returns a text representation of the stored value, or of the
		default value if no value is stored locally. */
	public String toString() {
		// Uses the local field rather than getStoredValue(), so a bound option prints its local
		// value or its default, never the registry value.
		return formatValue( (storedValue != null) ? storedValue : defaultValue );
	}

	/** Orders options by priority, then by order. */
	public int compareTo( Object v ) {
		// Priority decides first and order breaks ties. The argument must be an Option, or a
		// ClassCastException is thrown.
		int diff = (priority - ((Option) v).priority);
		if(diff != 0) return diff;
		return (order - ((Option) v).order);
	}

	//---------------------------------------------------------------------

	public void setOwner( Registry owner ) {
		this.owner = owner;
		// Binding needs both bit 0x0200 (FLAG_NOTIFY) and an owner. Passing null unbinds, after
		// which reads and writes use the local stored value.
		bound = ((this.flags & 0x0200) != 0) && (owner != null);
	}

	/** Sets specified default value for this option element. */
	public void setValue( Object v ) {
		// A value that normalizeValue turns into null, such as an unknown enum code or a zero with
		// bit 0x200000, falls back to the type default, which may itself be null. Rejected enum
		// values are also recorded in invalidValue.
		this.defaultValue = normalizeValue( v );
		if( this.defaultValue == null ) this.defaultValue = defaultValue();
	}

	/** Sets the specified default integer value for this option element. */
	public void setIntValue( int v ) {
		setValue( ArrayUtil.toInteger( v ));
	}

	/** Sets the specified default floating-point value for this option element. */
	public void setFloatValue( float v ) {
		setValue( new Float( v ));
	}

	/** Sets the specified default boolean value for this option element. */
	public void setBoolValue( boolean v ) {
		setValue( v? Boolean.TRUE : Boolean.FALSE );
	}

	/** Returns the default value for this option element, which depends on
		the configuration and type of this option. Multiple-value options
		get an empty array; types without a default value get null. */
	protected Object defaultValue() {
		Object v = null;
		if( multiple ) v = newArray( 0 );
		else {
			// Scalar TYPE_INT_ENUM, TYPE_DATE and TYPE_VOID get null here. Enum defaults are set
			// by the enum init and update methods instead.
			switch( type ) {
			case TYPE_NUMBER :
				v = ArrayUtil.ZERO_FLOAT;
				break;
			case TYPE_INTEGER :
				v = ArrayUtil.ZERO;
				break;
			case TYPE_BOOLEAN :
				v = Boolean.FALSE;
				break;
			case TYPE_COLOR :
				v = Color.white;
				break;
			case TYPE_STRING :
			case TYPE_TEXT :
			case TYPE_STRING_ENUM :
			case TYPE_FILE :
			case TYPE_FILES :
			case TYPE_DIRECTORY :
			case TYPE_OBJECT :
				v = "";
				break;
			default :
				break;
			}
		}
		return v;
	}

	/** Creates new array of the appropriate type for this option. */
	public Object[] newArray( int length ) {
		Object[] array;
		// All numeric types share Number[], so Integer and Float elements can be mixed.
		// TYPE_OBJECT and unknown types get Object[].
		switch( type ) {
		case TYPE_NUMBER :
		case TYPE_INTEGER :
		case TYPE_INT_ENUM :
			array = new Number[ length ];
			break;
		case TYPE_BOOLEAN :
			array = new Boolean[ length ];
			break;
		case TYPE_COLOR :
			array = new Color[ length ];
			break;
		case TYPE_DATE :
			array = new Date[ length ];
			break;
		case TYPE_STRING :
		case TYPE_TEXT :
		case TYPE_STRING_ENUM :
		case TYPE_FILE :
		case TYPE_FILES :
		case TYPE_DIRECTORY :
			array = new String[ length ];
			break;
		case TYPE_VOID :
		case TYPE_OBJECT :
		default :
			array = new Object[ length ];
			break; }
		return array;
	}

	/** Converts an object to the appropriate value of this option. */
	public Object coerceValue( Object value ) {
		if( value == null ) return null;
		int length, i, j;
		Object[] array, freeArray;

		// A scalar is first wrapped into a one-element array. For string types, an input String[]
		// is overwritten in place, while any other array type gets a fresh String[]. Null elements
		// become empty strings.
		if( multiple ) {
			//---- Coerce an array of values
			if( value instanceof Object[] ) {
				array = (Object[]) value;
				length = array.length; }
			else {
				array = new Object[ 1 ];
				array[ 0 ] = value;
				length = 1; }
			switch( type ) {
			// Types having string values
			case TYPE_STRING :
			case TYPE_TEXT :
			case TYPE_STRING_ENUM :
			case TYPE_FILE :
			case TYPE_FILES :
			case TYPE_DIRECTORY :
				// Replace all elements by strings
				freeArray = (array instanceof String[])? array:
					new String[ length ];
				for( i = length; --i >= 0; ) {
					value = array[ i ];
					// Convert the element to a string
					freeArray[ i ] = (value != null)? value.toString():
						Messages.EMPTY; }
				array = freeArray;
				break;
			// Types having numeric values
			case TYPE_INT_ENUM :
			case TYPE_INTEGER :
			case TYPE_NUMBER :
				// Replace all invalid elements, if any, by zeros
				freeArray = (array instanceof Number[])? array:
					new Number[ length ];
				// Non-Number elements become Integer zero even for TYPE_NUMBER, so a coerced real
				// array can hold both Float and Integer.
				for( i = length; --i >= 0; ) {
					value = array[ i ];
					freeArray[ i ] = (value instanceof Number)? value:
						ArrayUtil.ZERO; }
				array = freeArray;
				break;
			// Types having boolean values
			case TYPE_BOOLEAN :
				// Replace all invalid elements, if any, by false
				freeArray = (array instanceof Boolean[])? array:
					new Boolean[ length ];
				for( i = length; --i >= 0; ) {
					value = array[ i ];
					freeArray[ i ] = (value instanceof Boolean)? value:
						Boolean.FALSE; }
				array = freeArray;
				break;
			// Types having color values
			case TYPE_COLOR :
				freeArray = (array instanceof Color[])? array:
					new Color[ length ];
				// Here invalid elements are dropped rather than replaced: {red, "x", blue} becomes
				// a two-element Color[] {red, blue}. Nulls count as invalid, and a Color[] input
				// has its prefix rewritten in place.
				j = 0;
				// Keep valid colors only, in their original order
				for( i = 0; i < length; i++ ) {
					value = array[ i ];
					if( value instanceof Color )
						freeArray[ j++ ] = value; }
				if( j != length )
					array = ArrayUtil.copyOf( freeArray, j );
				else array = freeArray;
				break;
			// Types having date values
			case TYPE_DATE :
				freeArray = (array instanceof Date[])? array:
					new Date[ length ];
				j = 0;
				// Keep valid dates only, in their original order
				for( i = 0; i < length; i++ ) {
					value = array[ i ];
					if( value instanceof Date )
						freeArray[ j++ ] = value; }
				if( j != length )
					array = ArrayUtil.copyOf( freeArray, j );
				else array = freeArray;
				break;
			// Void and object arrays pass through unchanged, so a wrapped scalar stays an
			// Object[1].
			case TYPE_VOID :
			case TYPE_OBJECT :
			default :
				break; }
			value = array; }
		else {
			//---- Coerce a single value
			switch( type ) {
			// Types having scalar string values
			case TYPE_STRING :
			case TYPE_TEXT :
			case TYPE_STRING_ENUM :
			case TYPE_FILE :
			case TYPE_FILES :
			case TYPE_DIRECTORY :
				// Convert the key to a string
				if( !(value instanceof String) )
					value = value.toString();
				break;
			// Types having scalar numeric value
			case TYPE_INT_ENUM :
			case TYPE_INTEGER :
			case TYPE_NUMBER :
				if( !(value instanceof Number) )
					value = ArrayUtil.ZERO;
				break;
			// Types having boolean value
			case TYPE_BOOLEAN :
				if( !(value instanceof Boolean) ) value = Boolean.FALSE;
				break;
			// Types having scalar color value
			case TYPE_COLOR :
				// Colors and dates have no fallback value, so a mismatch yields null. Numbers fall
				// back to zero and booleans to false.
				if( !(value instanceof Color) )
					value = null;
				break;
			// Types having scalar date value
			case TYPE_DATE :
				if( !(value instanceof Date) )
					value = null;
				break;
			case TYPE_VOID :
			case TYPE_OBJECT :
			default :
				break; }}

		return value;
	}
	//---------------------------------------------------------------------

	/** Applies the given attribute definitions to this option. */
	public void applyFlags( AttributeDef flags[]) {
		// Specs are applied from last to first. When two specs of the same kind are given, the one
		// earlier in the array is applied last and wins. A null array is a no-op.
		if( flags == null ) return;

		//---- Configure the specified flags
		for( int i = flags.length; --i >= 0; ) applySpec(flags[i]);
	}

	/** Sets a specific attribute of this option. */
	public void applySpec( AttributeDef flag ) {
		// Kinds 1 to 10 are selectors. Any other kind is used directly as the flag bit mask, and
		// its objectValue must be a Boolean or the cast throws. So bits 0x1, 0x2, 0x4 and 0x8 can
		// never be set through a spec. Definitions built with CONSTRAINT_FONT_NAME (3) as their
		// kind land in the default-value case.
		switch( flag.kind ) {
		case 1 :
			// Set length limit
			limit = ((Number) flag.objectValue).intValue();
			break;
		case 2 :
			width = ((Number) flag.objectValue).intValue();
			break;
		case 3 :
			// Set default value
			setValue( flag.objectValue );
			break;
		case 4 :
			values = flag.arrayValue;
			break;
		case 5 :
			labels = (String[]) flag.arrayValue;
			break;
		case 6 :
			if( flag.objectValue != null ) {
				KeyValue pair = (KeyValue) flag.objectValue;
				putProperty( pair.key, pair.value );
			}
			else {
				// Set property list
				KeyValue tuple[] = (KeyValue[]) flag.arrayValue;
				for( int i = tuple.length; --i >= 0; ) {
					KeyValue pair = tuple[ i ];
					putProperty( pair.key, pair.value ); }}
			break;
		case 7 :
			alias2 = (String) flag.objectValue;
			break;
		case 8 :
			if( flag.objectValue != null )
				aliases = new String[] {(String) flag.objectValue};
			else aliases = (String[]) flag.arrayValue;
			break;
		case 9 :
			value = (String) flag.objectValue;
			break;
		case 10 :
			setEnabled( true );
			setState( ((Number) flag.objectValue).intValue() );
			break;
		default :
			setFlag( flag.kind,
				((Boolean) flag.objectValue).booleanValue() ); }
	}

	/** Sets or resets the specified flag. */
	public void setFlag( int flag, boolean value ) {
		if( value ) {
			// Setting bit 0x800000 with no stored value stores normalizeValue(null). That is the
			// current date for a scalar date option and null otherwise; when unbound, the listener
			// is notified in either case.
			this.flags |= flag;
			// Allocate the stored value when it is required
			if( ((flag & 0x800000) != 0)
					&& !hasStoredValue() )
				setStoredValue( null );
			if( ((flag & 0x0200) != 0) && (owner != null) )
				bound = true; }
		else {
			this.flags &= ~flag;
			if( (flag & 0x0200) != 0 )
				bound = false; }
	}

	/** Masks the current attribute flags by a negative mask and combines the
		result with the specified bit pattern. */
	public void setFlags( int mask, int pattern ) {
		// Only bits inside mask change. With flags 0x0300, setFlags(0x0100, 0) leaves 0x0200, and
		// setFlags(0x0100, 0x0500) sets 0x0100 but ignores 0x0400.
		this.flags &= ~mask;
		this.flags |= (mask & pattern);
		// Allocate the stored value when it is required
		if( ((this.flags & 0x800000) != 0)
				&& !hasStoredValue() )
			setStoredValue( null );
		bound = ((this.flags & 0x0200) != 0)
			&& (owner != null);
	}

	/** Checks the specified flag. */
	public boolean hasFlag( int flag ) {
		return (this.flags & flag) != 0;
	}

	/** Checks whether the option gets no item row of its own: an enabled option is also
		registered as a binding, and its group row stands for it. */
	public boolean isHidden() {
		return isEnabled();
	}

	private void putProperty( String key, Object value ) {
		if( properties == null ) properties = new HashMap();
		// Add this property to the property list
		properties.put( key, value );
	}

	public Object getProperty( String key ) {
		return (properties != null)? properties.get( key ): null;
	}

	/** Updates the type configuration of this option. Returns <tt>true</tt>
		if something has been changed. */
	public boolean updateType(
			int newType,
			int newLimit,
			boolean newMultiple,
			boolean revalidate ) {

		// Never use this method for enum options
		if( (newType == TYPE_INT_ENUM) || (newType == TYPE_STRING_ENUM) )
			return false;

		//---- Check if type was really changed
		if( (this.type != newType) || (this.limit != newLimit)
				|| (this.multiple != newMultiple) ) {
			// Store the new configuration
			this.type = newType;
			// The enum types are refused because they need codes, names or choices. On a change,
			// revalidation runs with the new type, and the default is then reset to the type
			// default, discarding any custom default.
			this.limit = newLimit;
			this.multiple = newMultiple;
			// Revalidate the old option value
			revalidate();
			// Reset the default value
			setValue( (Object) null );
			return true; }

		// The revalidate argument matters only when nothing changed, since a change always
		// revalidates.
		if( revalidate ) revalidate();
		return false;
	}

	/** This method should be used instead <tt>updateType()</tt> if option
		is an integer enumeration. Returns <tt>true</tt> if something has
		been changed. */
	public boolean updateIntEnum(
			int codes[],
			String names[],
			int limit,
			boolean multiple,
			boolean revalidate ) {

		names = Messages.copyArray( names );
		// Check if type and configuration were changed
		if( (this.type != TYPE_INT_ENUM) || (this.limit != limit)
				|| (this.multiple != multiple)
				|| !Arrays.equals( this.codes, codes )
				|| !Arrays.equals( this.names, names) ) {
			// Store new type and configuration
			this.type = TYPE_INT_ENUM;
			// codes and names are kept by reference. Changes are detected with Arrays.equals, so
			// passing an equal copy counts as no change. For scalar options, codes must be
			// non-empty.
			this.limit = limit;
			this.multiple = multiple;
			this.codes = codes;
			this.names = names;
			this.labels = null;
			// Revalidate the old option value
			revalidate();
			// Change the option default value
			if( this.multiple ) defaultValue = newArray( 0 );
			// For scalar options, set default value to the first item
			else defaultValue = ArrayUtil.toInteger( codes[ 0 ]);
			return true; }

		if( revalidate ) revalidate();
		return false;
	}

	/** This method should be used instead <tt>updateType()</tt> if option
		is a string enumeration. Returns <tt>true</tt> if something has
		been changed. */
	public boolean updateStringEnum(
			String choices[],
			String labels[],
			int limit,
			boolean multiple,
			boolean revalidate ) {

		choices = Messages.copyArray( choices );
		// Check if type and configuration were changed
		if( (this.type != TYPE_STRING_ENUM)
				|| (this.multiple != multiple)
				|| !Arrays.equals( this.choices, choices )
				|| !Arrays.equals( this.labels, labels ) ) {
			// Store new type and configuration
			this.type = TYPE_STRING_ENUM;
			// limit is stored but not compared, so a call that differs only in limit returns false
			// and leaves the old limit.
			this.limit = limit;
			this.multiple = multiple;
			this.choices = choices;
			this.labels = labels;
			// Revalidate the old option value
			revalidate();
			// Change the option default value
			if( this.multiple ) defaultValue = newArray( 0 );
			// For scalar options, set default value to the first item
			else defaultValue = (choices.length > 0)? choices[ 0 ]:
				Messages.EMPTY;
			return true; }

		if( revalidate ) revalidate();
		return false;
	}

	//---------------------------------------------------------------------

	private void revalidate() {
		// Take the source value from the stored value or the invalid value
		Object value = (storedValue != null)? storedValue: invalidValue;
		// Reads the local storedValue field, not the registry value. It falls back to the rejected
		// value, so a string rejected under the old type can be accepted after a type change. With
		// neither present, nothing changes.
		if( value == null ) return;

		// String values are parsed according to the current configuration
		if( value instanceof String ) {
			// Strings are reparsed for the new type. The result is assigned directly to the local
			// field, so it skips normalizeValue and the owner registry. On a parse failure the
			// stored value is cleared and the original string is kept as invalidValue.
			try {
				// Set the new stored value
				storedValue = parseText( (String) value );
				// Notice that parsed value may be null, it is valid
				invalidValue = null;
				// Notify changes of the stored value
				notifyListener(); }
			catch( Exception e ) {
				// Save the invalid value
				clearStoredValue();
				invalidValue = value; }
			return; }

		if( value instanceof Object[] ) {
			// For a multiple option, every element must pass isValidValue or the whole array is
			// kept as invalid; an empty array always passes. For a scalar option only the first
			// element is tried, and an empty array tries null, which only TYPE_OBJECT accepts.
			Object[] array = (Object[]) value;
			if( multiple ) {
				// For each element of the array
				for( int i = (array != null)? array.length: 0; --i >= 0; ) {
					// Conversion is not possible, store in invalid
					if( !isValidValue( array[ i ])) {
						clearStoredValue();
						invalidValue = value;
						return; }}
				// Conversion must be possible, take whole the array
				setStoredValue( array );
				invalidValue = null;
				return; }
			// Check the first element only
			Object first = (array.length > 0)? array[ 0 ]: null;
			if( isValidValue( first )) {
				// Conversion succeeded, store the value
				setStoredValue( first );
				invalidValue = null;
				return; }
			}

		// Option is multiple, but it's storing a simple value
		else if( multiple ) {
			// Check if value can be packed into an array element
			if( isValidValue( value )) {
				// Pack the value into an array of size 1
				Object[] array = newArray( 1 );
				// A scalar that fits is wrapped into a one-element array of the type from
				// newArray; for example, Integer 5 becomes Number[]{5}.
				array[ 0 ] = value;
				setStoredValue( array );
				invalidValue = null;
				return; }}

		// Single value
		else {
			if( isValidValue( value )) {
				// Conversion succeeded, store the value
				setStoredValue( value );
				invalidValue = null;
				return; }}

		// Conversion impossible, store the original invalid value
		clearStoredValue();
		// Reached by every failed conversion, including a non-multiple array whose first element
		// does not fit.
		invalidValue = value;
	}

	private boolean isValidValue( Object v ) {
		switch( type ) {
		case TYPE_STRING :
		case TYPE_FILE :
		case TYPE_DIRECTORY :
		case TYPE_FILES :
			// Single-line types reject any value containing '\n'; TYPE_TEXT accepts it. TYPE_VOID
			// rejects everything, and TYPE_OBJECT accepts everything, including null.
			return (v instanceof String)
				&& (((String) v).indexOf('\n') < 0);
		case TYPE_TEXT :
			return (v instanceof String);
		case TYPE_INTEGER :
		case TYPE_NUMBER :
			return (v instanceof Number);
		case TYPE_BOOLEAN :
			return (v instanceof Boolean);
		case TYPE_STRING_ENUM :
			return (v instanceof String)
				&& (indexOfChoice( (String) v ) >= 0);
		case TYPE_INT_ENUM :
			return (v instanceof Number)
				&& (indexOfCode( ((Number) v).intValue()) >= 0);
		case TYPE_COLOR :
			return (v instanceof Color);
		case TYPE_DATE :
			return (v instanceof Date);
		case TYPE_OBJECT :
			return true;
		default :
			break; }
		return false;
	}

	//---------------------------------------------------------------------

	/** Returns type of this option. */
	public int getType() {
		return type;
	}

	/** Returns currently defined length limit of this option. */
	public int getLimit() {
		return limit;
	}

	/** Checks whether option is a multiple-value option. */
	public boolean isMultiple() {
		return multiple;
	}

	/** Sets the width of this option. */
	public void setWidth( int width ) {
		this.width = width;
	}

	/** Returns the width of this option. */
	public int getWidth() {
		return width;
	}

	public void setSeparators( String separators ) {
		// Null or empty falls back to DEFAULT_SEPARATORS, so separators is never empty and charAt
		// in joinValues stays in range.
		this.separators = ((separators != null)
			&& (separators.length() > 0))? separators:
			DEFAULT_SEPARATORS;
	}

	public String getSeparators() {
		return separators;
	}

	/** Returns the alias of this option. */
	public String getAlias() {
		return alias2;
	}

	/** Returns the aliases of this option. */
	public String[] getAliases() {
		return aliases;
	}

	/** Returns <tt>true</tt> if an array of predefined values has been
		specified for this option. */
	public boolean hasValues() {
		return values != null;
	}

	/** Returns the array of predefined values. */
	public Object[] getValues() {
		return values;
	}

	/** Returns the array of integer codes of an integer enumeration. */
	public int[] getCodes() {
		return codes;
	}

	/** Obtains the internal (array) index of the specified code. */
	private int indexOfCode( int code ) {
		// Linear scan returning the first match, or -1 if absent; codes must be non-null.
		int index = -1;
		// Find the specified code in the list of enumeration codes
		for( int i = 0, j = codes.length; i < j; i++ )
			if( codes[ i ] == code ) {
				index = i;
				break; }
		return index;
	}

	/** Returns the names of the integer enumeration values. */
	public String[] getNames() {
		return names;
	}

	/** Returns the array of choices of a string enumeration, or an empty
		array if there are none. */
	public String[] getChoices() {
		return (choices != null)? choices: Messages.EMPTY_ARRAY;
	}

	/** Sets the array of choices of a string enumeration. */
	public void setChoices( String[] choices ) {
		// For scalar options choices must be non-null; an empty array gives an empty-string
		// default.
		this.choices = choices;
		// For non-multiple options, set the first choice as the default value
		if( !this.multiple )
			defaultValue = (choices.length > 0)? choices[ 0 ]:
				Messages.EMPTY;
	}

	/** Returns index of the specified string in the array of choices.
		If the specified string is not found in the choices, this method
		returns -1. */
	public int indexOfChoice( Object name ) {
		int index = -1;
		// Matching is by reference after interning the argument, so a choices entry matches only
		// if it is itself the interned instance. An equal but non-interned entry never matches.
		// With duplicate choices the highest index wins, because the scan runs backwards.
		if( (choices != null) && (name != null) ) {
			// Choices are interned, so they are compared by reference
			name = name.toString().intern();
			// For each choice of the selector
			for( int i = choices.length; --i >= 0; )
				// For matching names
				if( name == choices[ i ]) {
					index = i;
					break; }}
		return index;
	}

	public void setLabels( String[] labels ) {
		this.labels = labels;
	}

	public String labelForCode( int code ) {
		int index = indexOfCode( code );
		if( index < 0 ) return Messages.EMPTY;
		// Labels shorter than the code list fall back to names for the remaining codes; unknown
		// codes give "".
		return ((labels != null) && (labels.length > index))?
			labels[ index ]: names[ index ];
	}

	public String labelForName( String name ) {
		int index = indexOfChoice( name );
		// Unknown names and missing labels return the name itself.
		return ((index < 0) || (labels == null)
				|| (labels.length <= index))? name:
			labels[ index ];
	}

	/** Returns the default value of this entry. */
	public Object getDefaultValue() {
		return defaultValue;
	}

	/** Returns the stored value of this entry, taken from the owner
		registry if the option is bound. */
	public Object getStoredValue() {
		// bound is true only while bit 0x0200 (FLAG_NOTIFY) is set and an owner exists. setOwner,
		// setFlag and setFlags each recompute it, so any new code that changes the flags or the
		// owner must do the same, or reads and writes will go to the wrong store.
		return bound? owner.getOverrideValue( code ): storedValue;
	}

	/** Returns the stored value of this option, or the default value if
		there is no stored value. */
	public Object getEffectiveValue() {
		Object result = getStoredValue();
		// A stored null means not set, so the default shows through; null cannot be stored over a
		// non-null default.
		return (result != null)? result: defaultValue;
	}

	//---------------------------------------------------------------------

	/** Standardizes the given option value according to the flags of this
		option element. Following operations are performed:
		<ul>
		<li> Apply case, space collapsing and trimming transforms to string
			values, drop empty strings and intern strings if requested.
		<li> Replace a zero int or float value by <null> if requested.
		<li> Replace an invalid enum value by <null>, remembering it as
			the invalid value.
		<li> Replace a missing date by the current date if requested.
		<li> Replace an empty array by <null> if requested.
		</ul>
		String and numeric arrays may be modified in place. */
	public Object normalizeValue( Object value ) {
		int i, j;
		Number[] numbers;

		switch( type ) {
		case TYPE_STRING : {
			if( value != null ) {
				if( multiple ) {
					// Specify and check string processing flags
					boolean trim = ((flags & 0x8000) != 0);
					boolean collapse = ((flags & 0x10000) != 0);
					boolean changeCase = ((flags & 0x20000) != 0);
					boolean keepEmpty = ((flags & 0x40000) == 0);
					boolean intern = ((flags & 0x80000) != 0);
					// Process the supplied array without making a copy
					String[] strings = (String[]) value;
					String key;
					j = 0;
					// The caller's array is compacted in place. With trimming (bit 0x8000) and
					// empty-dropping (bit 0x40000), {"a", " ", "b"} returns a new two-element
					// array {"a", "b"}, while the caller's array is left as {"a", "b", "b"}. A
					// case transform (bit 0x20000) replaces collapsing and trimming rather than
					// being added to them.
					int l = strings.length;
					// For each element of the array
					for( i = 0; i < l; i++ ) {
						// Get the next element
						key = strings[ i ];
						// Apply requested case transforms first
						if( changeCase ) key = Messages.applyCase( key );
						// Collapse spaces
						else if( collapse )
							key = Messages.normalize( key,
								trim, trim );
						// Trim space characters if necessary
						else if( trim ) key = key.trim();
						// Skip empty element if requested
						if( (key.length() > 0) || keepEmpty ) {
							// Intern the string if requested
							if( intern ) key = key.intern();
							// Store this key in the array
							strings[ j++ ] = key; }}
					// Return an empty value if array turned empty
					if( (j == 0) && ((flags & 0x100000)
							!= 0) ) value = null;
					// Return the processed array of values
					else value = (j == l)? strings: ArrayUtil
						.copyOf( strings, j ); }

				else {
					// Process scalar string
					String key = (String) value;
					// Apply requested case transforms first
					if( (flags & 0x20000) != 0 )
						key = Messages.applyCase( key );
					else {
						boolean trim = ((flags & 0x8000) != 0);
						// Collapse spaces
						if( (flags & 0x10000) != 0 )
							key = Messages.normalize( key,
								trim, trim );
						// Trim space characters if necessary
						else if( trim ) key = key.trim(); }
					// Drop empty value if requested
					if( (key.length() <= 0) && ((flags & 0x40000) != 0) )
						value = null;
					// Intern the string if requested
					else value = ((flags & 0x80000) != 0)? key.intern(): key; }}
			break; }

		case TYPE_INT_ENUM : {
			if( value != null ) {
				if( multiple ) {
					// Process the supplied array without making a copy
					numbers = (Number[]) value;
					// One unknown code rejects the whole array. The original array is kept in
					// invalidValue and null is returned, which setValue then replaces with
					// defaultValue(). An empty array is accepted unless bit 0x100000
					// (FLAG_NULL_IF_EMPTY) is set.
					j = numbers.length;
					// Reject the whole array if an element has an invalid code
					if( j > 0 ) {
						for( i = j; --i >= 0; ) {
							// Accept only valid enum codes
							if( indexOfCode( numbers[ i ].intValue() ) < 0 ) {
								invalidValue = value;
								value = null;
								break; }}}
					else if( (flags & 0x100000) != 0 )
						value = null; }
				else {
					// Accept only known enum codes
					if( indexOfCode( ((Number) value).intValue() ) < 0 ) {
						invalidValue = value;
						value = null; }}}
			break; }

		case TYPE_STRING_ENUM : {
			if( value != null ) {
				if( multiple ) {
					// Process the supplied array without making a copy
					String[] strings = (String[]) value;
					// Same rule as integer enums: one unknown name rejects the whole array and
					// records it in invalidValue.
					j = strings.length;
					// Reject the whole array if an element is an invalid name
					if( j > 0 ) {
						for( i = j; --i >= 0; ) {
							// Accept only valid enum names
							if( indexOfChoice( strings[ i ]) < 0 ) {
								invalidValue = value;
								value = null;
								break; }}}
					else if( (flags & 0x100000) != 0 )
						value = null; }
				else {
					// Accept only known enum names
					if( indexOfChoice( value ) < 0 ) {
						invalidValue = value;
						value = null; }}}
			break; }

		case TYPE_INTEGER :
		case TYPE_NUMBER : {
			// Bit 0x200000 turns zero into null. The test uses floatValue, so 0, 0.0f and -0.0f
			// all count as zero. Example: {0, 2.5, 0} becomes {2.5}; an all-zero array becomes
			// empty, or null with bit 0x100000.
			if( (value != null) && ((flags & 0x200000) != 0) ) {
				if( multiple ) {
					// Process the supplied array without making a copy
					numbers = (Number[]) value;
					int l = numbers.length;
					j = 0;
					// Remove all elements having zero values
					for( i = 0; i < l; i++ ) {
						if( numbers[ i ].floatValue() != 0 )
							numbers[ j++ ] = numbers[ i ]; }
					// Reset the whole array to a null value
					if( (j == 0) && ((flags & 0x100000)
							!= 0) ) value = null;
					// Return the processed array of values
					else value = (j == l)? numbers: ArrayUtil
						.copyOf( numbers, j ); }
				else {
					// Reject zero values
					if( ((Number) value).floatValue() == 0 )
						value = null; }}
			break; }

		case TYPE_DATE :
			// For a scalar date, bit 0x800000 replaces null with the current time. Because setFlag
			// and setFlags then call setStoredValue(null), a date option is stamped at the moment
			// that bit is turned on.
			if( multiple ) {
				// Remove empty array if specified
				if( (value != null) && ((Object[]) value).length == 0
						&& ((flags & 0x100000) != 0) ) value = null; }
			// Substitute the current date for a missing value if requested
			else if( (value == null) && ((flags & 0x800000) != 0) )
				value = new Date();
			break;

		default :
			// Remove empty array if specified
			if( multiple && (value != null) && ((Object[]) value).length
					== 0 && ((flags & 0x100000) != 0)
					) value = null;
			break; }

		return value;
	}

	/** Stores the given value for this option element, after normalizing
		it with the normalizeValue() method. */
	public void setStoredValue( Object value ) {
		// Send new value to the owner registry
		if( bound ) owner.setOverrideValue( code, normalizeValue( value ));
		// Save this value locally and notify this change
		else {storedValue = normalizeValue( value ); notifyListener(); }
	}

	/** Sets the local stored value of the option element to its default
		value and notifies the listener. */
	public void resetStoredValue() {
		// Writes the local field even when bound, and stores defaultValue without normalizing it again.
		// For a multiple option the stored value and the default then share one array.
		this.storedValue = defaultValue;
		// Notify the listener of changed option value
		notifyListener();
	}

	/** Removes the stored value of this option element, either from the
		owner registry or locally. */
	public void clearStoredValue() {
		// Remove override value from the owner registry
		if( bound ) owner.setOverrideValue( code, null );
		// For unbound options, clear the local stored value
		else {this.storedValue = null;
			// Notify the listener of changed option value
			notifyListener(); }
	}

	/** Checks whether this option element has a stored value. */
	public boolean hasStoredValue() {
		// When bound, the registry decides through hasValueOf, whatever the local field holds.
		return bound? owner.hasValueOf( code ): (this.storedValue != null);
	}

	/** Checks whether the stored value of this option is equal to the
		default value. Returns <tt>false</tt> if there is no stored value. */
	public boolean isDefault() {
		Object v = getStoredValue();
		// Without a stored value this is false, even when the default is also absent. Array
		// elements are compared with equals, and a null matches only a null.
		if( v == null ) return false;
		if( multiple ) {
			// Compare array sizes
			Object[] a1 = (Object[]) v, a2 = (Object[]) defaultValue;
			int i = a1.length;
			if( i != a2.length ) return false;
			while( --i >= 0 ) {
				// Compare each element with corresponding element of the array
				Object key = a1[ i ];
				if( key != null ) {
					if( !key.equals( a2[ i ]))
						return false; }
				else if( a2[ i ] != null ) return false; }
			return true; }
		else return v.equals( defaultValue );
	}

	/** Synchronizes the configuration and the stored value of this option
		with the given option. Returns <tt>true</tt> if something has been
		changed. */
	public boolean syncFrom( Option source ) {
		// Take over the type and configuration of the source option
		boolean changed;
		switch( source.type ) {
		case TYPE_INT_ENUM :
			changed = updateIntEnum( source.codes, source.names,
				source.limit, source.multiple, false );
			break;
		case TYPE_STRING_ENUM :
			changed = updateStringEnum( source.choices, source.labels,
				source.limit, source.multiple, false );
			break;
		default :
			changed = updateType( source.type, source.limit,
				source.multiple, false ); }

		// Take over the stored value of the source option
		if( source.hasStoredValue() ) {
			// The type is synced with revalidate off, so this option's value is revalidated only
			// when the configuration actually changes. Effective values are compared with equals,
			// which for arrays compares references, so an equal but distinct array is still copied
			// and counts as a change.
			Object key = (source.getEffectiveValue());
			// If the value is the same, accept silently
			if( !hasStoredValue()
					|| !key.equals( getEffectiveValue() )) {
				setStoredValue( key );
				changed = true; }}
		// Remove the stored value, reverting to the default value
		else if( hasStoredValue() ) { clearStoredValue(); changed = true; }

		return changed;
	}

	//---------------------------------------------------------------------

	/** Assigns an invalid value to this Option. */
	public void setInvalidValue( Object value ) {
		invalidValue = value;
	}

	/** If current option is assigned an unparseable value, the original
		value can be retrieved using this method. */
	public Object getInvalidValue() {
		return invalidValue;
	}

	/** Returns a textual representation of a single value of this option.
		Values which do not match the option type produce an empty string. */
	String valueToString( Object value ) {
		// Deliver an empty string for null values
		String result = Messages.EMPTY;
		// A value of the wrong class yields "" instead of throwing.
		if( value != null ) switch( type ) {
		case TYPE_NUMBER :
			// If value could not be parsed, leave it as empty string
			if( value instanceof Number )
				result = Messages.formatNumber( ((Number) value).floatValue() );
			break;
		case TYPE_INTEGER :
			// If value could not be parsed, leave it as empty string
			if( value instanceof Number )
				result = String.valueOf(
					((Number) value).intValue());
			break;
		// Unknown codes format as "". With bit 0x1000 (FLAG_INDEXED) the code itself is written,
		// for example 2 rather than its name, which is the form parseValue then expects.
		case TYPE_INT_ENUM : {
			// If value could not be parsed, leave it as empty string
			if( value instanceof Number ) {
				// Get code (and its index) referred to by option value
				int code = ((Number) value).intValue(),
					n = indexOfCode( code );
				// If code matched, format code or name per option flags
				if( n >= 0 )
					result = ((flags & 0x1000) != 0)?
						String.valueOf( code ): names[ n ]; }
			break; }
		case TYPE_STRING_ENUM : {
			String key = value.toString();
			// Accept only known enum names
			if( indexOfChoice( key ) >= 0 )
				result = key;
			break; }
		case TYPE_COLOR :
			if( value instanceof Color )
				result = SwingUtils.colorToString( (Color) value );
			break;
		case TYPE_FILE :
		case TYPE_DIRECTORY : {
			// A quoted string keeps only its first quoted item, so "\"a b\" c" formats as "a b".
			// Only strings accepted by FileUtils.isFilePath are made relative (bit 0x2000) and
			// given '/' separators; others pass through as given.
			String key = value.toString();
			// Take the first quoted item for strings with quotes
			if( (key.indexOf( '\"' )) >= 0 ) {
				Vector v = Messages.splitQuoted(
					key );
				key = (v != null)? (String) v.firstElement(): Messages.EMPTY; }
			if( Messages.isNotEmpty( key ) && FileUtils.isFilePath( key )) {
				// Deliver either relative or absolute pathname
				if( (flags & 0x2000) != 0 )
					key = FileUtils.relativePath(
						owner.getTitle(), key );
				key = key.replace(
					File.separatorChar, '/'); }
			result = key;
			break; }
		case TYPE_FILES : {
			// Each quoted item is formatted separately and the list is rejoined into one string.
			Vector v = Messages.splitQuoted( value.toString() );
			if( v != null ) {
				// Format each path name of the list
				for( int i = v.size(); --i >= 0; ) {
					String key = (String) v.get( i );
					if( FileUtils.isFilePath( key )) {
						if( (flags & 0x2000) != 0 )
							key = FileUtils.relativePath(
								owner.getTitle(), key );
						v.set( i, key.replace(
							File.separatorChar, '/')); }}}
			result = Messages.joinVector( v );
			break; }
		// Dates, and paths with bit 0x2000, need a non-null owner, which supplies the date format
		// and the base title path.
		case TYPE_DATE :
			if( value instanceof Date )
				result = owner.getDateFormat().format( (Date) value );
			break;
		default :
			// Simply format the value
			result = value.toString(); }

		return result;
	}

	/** Joins the given values into a single string, using the separators
		of this option. If escaping is enabled, backslashes and
		non-whitespace separators in the values are escaped. */
	public String joinValues( Object[] array ) {
		StringBuffer sbuf = new StringBuffer();
		int j = (array != null)? array.length: 0;
		if( j > 0 ) {
			// Retrieve the default separator
			int k = Messages.indexOfChar( separators, '\n' );
			char sep = separators.charAt( (k > 0)? k: 0 );
			// Escape elements if requested
			if( (flags & 0x400000) != 0 ) {
				// With bit 0x400000, a non-whitespace separator inside a value is preceded by a
				// backslash so that parseValues can restore it. With separators "\n;", the value
				// "x;y" is written as "x\;y". Whitespace separators are never escaped.
				boolean backSlashed = false;
				for( int i = 0; i < j; i++ ) {
					if( i > 0 ) {
						// If previous element ended with a backslash,
						if( backSlashed ) {
							// If separator is not a whitespace, insert a backslash
							if( !Character.isWhitespace( sep )) sbuf.append( '\\');
							backSlashed = false;
						}
						sbuf.append( sep );
					}
					// Translate the value to the string
					String text = valueToString( array[i] );
					int l = text.length();
					// Render string handling backslashes and separators
					for( int n = 0; n < l; n++ ) {
						char c = text.charAt( n );
						// If this is a backslash...
						if( c == '\\' ) {
							// and another one encountered, emit a previous backslash
							if( backSlashed )
								sbuf.append( '\\');
							// in any case, remember a new backslash
							backSlashed = true;
						}
						else {
							// Non-whitespace separators are escaped with a backslash
							if( (separators.indexOf( c ) >= 0)
									&& !Character.isWhitespace( c )) {
								if( backSlashed )
									sbuf.append( '\\');
								sbuf.append( '\\');
							}
							backSlashed = false;
						}
						// Any regular char just goes out
						sbuf.append( c );
					}
				}
			}
			else {
				// Without escaping, a value that contains a separator splits into several values
				// when parsed back.
				for( int i = 0; i < j; i++ ) {
					if( i > 0 ) sbuf.append( sep );
					sbuf.append( valueToString( array[ i ]));
				}
			}
		}
		return sbuf.toString();
	}

	/** Formats a value of this option, which is an array for multiple-value
		options. */
	public String formatValue( Object value ) {
		// For multiple options the value must be an Object[] or null; null gives "".
		return multiple? joinValues( (Object[]) value ):
			valueToString( value );
	}

	Object parseValue( String text ) throws Exception {
		Object value;
		// null passes through. An empty string is parsed like any other text, so for numbers and
		// enums it throws.
		if( text == null ) return null;
		switch( type ) {
		// Same transforms as the scalar string branch of normalizeValue, applied to the raw text.
		case TYPE_STRING : {
			// Apply requested case transforms first
			if( (flags & 0x20000) != 0 )
				text = Messages.applyCase( text );
			else {
				boolean trim = ((flags & 0x8000) != 0);
				// Collapse spaces
				if( (flags & 0x10000) != 0 )
					text = Messages.normalize( text, trim, trim );
				// Trim space characters if necessary
				else if( trim ) text = text.trim(); }
			// Drop empty value if requested
			if( (text.length() <= 0)
					&& ((flags & 0x40000) != 0) )
				value = null;
			// Intern the string if requested
			else value = ((flags & 0x80000) != 0)? text.intern(): text;
			break; }
		// Text is kept verbatim, with no trimming.
		case TYPE_TEXT :
			value = text;
			break;
		case TYPE_NUMBER :
			text = text.trim();
			try {
				// Float.valueOf also accepts forms such as "NaN", "1e3" and "2.5f"; anything else
				// is reported with MSG_BAD_NUMBER.
				value = Float.valueOf( text );
			}
			catch( NumberFormatException e ) {
				// Report parsing error
				throw new Exception( Messages.format(
					MSG_BAD_NUMBER, text )); }
			// Replace zero value with a null value if specified
			if( ((flags & 0x200000) != 0)
					&& (((Float) value).floatValue() == 0))
				value = null;
			break;
		case TYPE_INTEGER :
			text = text.trim();
			try {
				value = Integer.valueOf( text );
			}
			catch( NumberFormatException e ) {
				// Report parsing error
				throw new Exception( Messages.format(
					MSG_BAD_INTEGER, text )); }
			// Replace zero value with a null value if specified
			if( ((flags & 0x200000) != 0)
					&& (((Integer) value).intValue() == 0))
				value = null;
			break;
		case TYPE_BOOLEAN :
			text = text.trim();
			// Never throws. Only "true", ignoring case, gives true; any other text gives false.
			value = Boolean.valueOf( text );
			break;
		case TYPE_INT_ENUM : {
			text = text.trim();
			int index = -1;
			// Names are compared by reference against the trimmed, interned text, and only the
			// first min(names.length, codes.length) names are searched. With bit 0x1000
			// (FLAG_INDEXED) the text must be a decimal code instead: "2" yields the boxed code 2
			// when 2 is in codes, and an unknown-enum exception otherwise.
			if( (flags & 0x1000) == 0 ) {
				// Intern the string before comparison to enum names
				text = text.intern();
				// Find index corresponding to the specified enum name if any
				for( int n = 0, l = Math.min( names.length, codes.length );
						n < l; n++ )
					if( text == names[ n ]) {
						index = n; break; }}
			else {
				try {
					// Get index of the given code
					index = indexOfCode(
						Integer.parseInt( text ));
				}
				catch( NumberFormatException e ) {
					throw new Exception( Messages.format(
						MSG_BAD_INTEGER, text ));
				}
			}
			// Return the integer code if it is known
			if( index >= 0 ) value = ArrayUtil.toInteger( codes[ index ]);
			else throw new Exception( Messages.format(
				MSG_UNKNOWN_ENUM, text ));
			break; }
		case TYPE_STRING_ENUM :
			// The trimmed text itself is stored, not the matching choices entry. Unknown names
			// throw with MSG_UNKNOWN_ENUM.
			text = text.trim();
			// Find the specified string in the list of choices
			if( indexOfChoice( text ) >= 0 )
				value = text;
			else throw new Exception( Messages.format(
				MSG_UNKNOWN_ENUM, text ));
			break;
		case TYPE_COLOR :
			text = text.trim();
			value = SwingUtils.toColor( text );
			break;
		case TYPE_FILE :
		case TYPE_DIRECTORY : {
			// Take the first quoted item for strings with quotes
			String key = text.trim();
			// Only the first quoted item is kept; a quoted string that splits to null becomes
			// empty.
			if( (key.indexOf( '\"' )) >= 0 ) {
				Vector v = Messages.splitQuoted( key );
				key = (v != null)? (String) v.firstElement(): Messages.EMPTY; }
			if( Messages.isNotEmpty( key ) && FileUtils.isFilePath( key )) {
				// Convert path separators to platform specific ones
				key = key.replace( '/', File.separatorChar );
				// If path is relative, resolve it
				if( (flags & 0x2000) != 0 )
					key = FileUtils.resolvePath(
						owner.getTitle(), key ); }
			value = key;
			break; }
		case TYPE_FILES : {
			Vector v = Messages.splitQuoted( text.trim() );
			if( v != null ) {
				// Parse each path name of the list
				for( int i = v.size(); --i >= 0; ) {
					String key = (String) v.get( i );
					if( FileUtils.isFilePath( key )) {
						// Convert path separators to platform specific ones
						key = key.replace(
							'/', File.separatorChar );
						// If path is relative, resolve it
						if( (flags & 0x2000) != 0 )
							key = FileUtils.resolvePath(
								owner.getTitle(), key );
						v.set( i, key ); }}}
			// TYPE_FILES parses to a single rejoined String, not an array.
			value = Messages.joinVector( v );
			break; }
		case TYPE_DATE :
			text = text.trim();
			// A parse failure from the owner's date format propagates as the thrown exception.
			value = owner.getDateFormat().parse( text );
			break;
		case TYPE_OBJECT :
			value = text;
			break;
		case TYPE_VOID :
		default :
			// TYPE_VOID parses every text to null, which parseValues then skips.
			value = null;
			break; }
		return value;
	}

	/** Parses a multiple-value option string, splitting it at the
		separators of this option and parsing each item. If an item cannot
		be parsed, an exception is thrown. */
	public Object[] parseValues( String text ) throws Exception {
		if( text == null ) return null;

		// A space separator ends a token only when the token is non-empty, so runs of spaces never
		// produce empty items; other separators do. For a string option "a;;b" gives {"a", "",
		// "b"}, while for an integer option the empty item makes parseValue throw. A trailing
		// separator adds nothing, because the final term is parsed only when non-empty.
		Vector vector = new Vector();
		String key;
		char c;
		StringBuffer field = new StringBuffer();
		int length = text.length();
		// Escapes apply with bit 0x400000. Two backslashes yield one. A backslash before a
		// non-whitespace separator yields that separator as data. A backslash before any other
		// non-whitespace character is kept along with it. A trailing lone backslash is kept.
		if( (flags & 0x400000) != 0 ) {
			boolean backSlashed = false;
			for( int index = 0; index < length; index++ ) {
				// Get the next value character
				c = text.charAt( index );
				// If previous char was a backslash...
				if( backSlashed ) {
					backSlashed = false;
					// Convert two backslashes to a single one
					if( c == '\\') {
						field.append( '\\');
						continue; }
					// Convert embedded \n sequence to a newline
					else if( c == 'n') c = '\n';
					// Keep the backslash before a whitespace
					else if( Character.isWhitespace( c )) field.append( '\\');
					else {
						// Backslash before a non-separator is a common char
						if( separators.indexOf( c ) < 0 )
							field.append( '\\');
						field.append( c );
						continue; }}
				// Otherwise the next char is escaped
				else if( c == '\\') {
					backSlashed = true;
					continue; }
				// Any unescaped separator terminates the current token
				if( separators.indexOf( c ) >= 0 ) {
					// Ignore initial blanks
					if( (c != ' ') || (field.length() > 0) ) {
						// Extract obtained token, parse it and store as a value
						key = field.toString();
						Object value = parseValue( key );
						// Items that parse to null, such as dropped empty strings or zeros, are
						// omitted.
						if( value != null ) vector.add( value );
						// Clear this token and start accumulation process again
						field.setLength( 0 ); }}
				// Accumulate unterminated sequence
				else field.append( c ); }
			// Process unterminated dangling backslash
			if( backSlashed ) field.append( '\\'); }
		// Extract fields by scanning separators
		else {
			for( int index = 0; index < length; index++ ) {
				// Get the next value character
				c = text.charAt( index );
				// Any separator terminates the current token
				if( separators.indexOf( c ) >= 0 ) {
					// Ignore initial blanks
					if( (c != ' ') || (field.length() > 0) ) {
						// Extract obtained token, parse it and store as a value
						key = field.toString();
						Object value = parseValue( key );
						if( value != null ) vector.add( value );
						// Clear this token and start accumulation process again
						field.setLength( 0 ); }}
				// Add the non-terminating character
				else field.append( c ); }}

		// Process the final term
		if( field.length() > 0 ) {
			// Extract last token, parse it and store as a value
			key = field.toString();
			Object value = parseValue( key );
			if( value != null ) vector.add( value ); }
		int l = vector.size();
		// With no items, this returns null if bit 0x100000 is set, and otherwise an empty array of
		// the type from newArray.
		if( (l <= 0) && ((flags & 0x100000) != 0) )
			return null;
		return vector.toArray( newArray( l ));
	}

	/** Converts a string representation of this option's value to an
		actual value, which is an array for multiple-value options. If
		parsing fails, an exception is thrown. */
	public Object parseText( String text ) throws Exception {
		return multiple? parseValues( text ): parseValue( text );
	}

	//---------------------------------------------------------------------

	public void setListener( Listener listener ) {
		this.listener = listener;
	}

	/** Reports changes of value of this option to the configured
		listener. */
	protected void notifyListener() {
		// Called only for local changes; writes to a bound option go to the registry without
		// notifying this listener.
		if( listener != null ) listener.optionChanged( this );
	}
}
