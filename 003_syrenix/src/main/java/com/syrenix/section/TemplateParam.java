/*
 * Models one template parameter. Its definition lives in a ParamStorage attribute set, and
 * reloadFromData and rebuildType derive cached fields from it: name, type, element class, flag
 * bits and defaults. At run time a value arrives in one of three ways: through setValue, which
 * coerces it to the type; through passValueFrom, which copies another template's parameter; or
 * from text via splitValues and parseValue. resolveValue then chooses between that value and the
 * default, which may be a compiled expression (compileDefaultExpr must run first) evaluated lazily
 * with cycle detection. Being a FlexQueryBase itself, the parameter evaluates as a query yielding
 * its resolved value, and collectParams and buildHtmlDoc write the definition out as attributes
 * and HTML.
 */
package com.syrenix.section;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryEvaluator;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.template.TemplateException;
import com.syrenix.api.template.TemplateOptions;
import com.syrenix.util.FileUtils;
import com.syrenix.util.ElementList;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.model.Option;
import com.syrenix.util.model.Options;

import java.io.IOException;
import java.util.Collection;
import java.util.Vector;

public class TemplateParam extends FlexQueryBase
						   implements TemplateOptions, Cloneable
{

	// Value type used in the value editors, indexed by the parameter type
	private static final int[] TYPE_INDEX = {
		0,
		5,
		1,
		3,
		4,
		7,
		2,
		0,
		0
	};

	/**
	 * Java class of a single element for each parameter type, indexed like TYPE_INDEX; entry 0 is
	 * null because type 0 takes no value, and array parameters use the object-array class instead
	 * (see rebuildType).
	 */
	private static final Class[] JAVA_TYPES = {
		null,
		FlexQueryTypes.BOOLEAN_CLASS,
		FlexQueryTypes.OBJECT_CLASS,
		FlexQueryTypes.NUMBER_CLASS,
		FlexQueryTypes.INTEGER_CLASS,
		FlexQueryTypes.STRING_CLASS,
		FlexQueryTypes.OBJECT_CLASS,
		FlexQueryTypes.OBJECT_CLASS,
		GOMElement.CLASS
	};

	/**
	 * Error message templates; Messages.format fills %1%, %2% and so on from its arguments in
	 * order.
	 */
	private static final String ERR_DEFAULT_EXPR_CONTEXT = "at Expression for Default Value of Parameter '%1%'";
	private static final String ERR_DEFAULT_EXPR_INVALID = "Invalid expression for default value of parameter '%1%'";
	private static final String ERR_ENABLE_EXPR_CONTEXT = "at Expression for Enabling Condition of Parameter '%1%'";
	private static final String ERR_ENABLE_EXPR_INVALID = "Invalid expression for enabling condition of parameter '%1%'";
	private static final String ERR_NO_VALUE = "The template parameter '%1%' accepts no value!";
	private static final String ERR_CYCLIC_DEFAULT = "Cannot process the expression for default value of parameter '%1%' because\nthis involves cyclic dependency on such expressions of other parameters!";
	private static final String ERR_ASSIGN_DEFAULT = "When assigning computed default value of parameter '%1%'";
	private static final String ERR_ILLEGAL_VALUE = "Illegal value passed to template parameter '%1%'\nReceived instance of %2%\nMust be instance of %3%";
	private static final String ERR_ILLEGAL_LIST_ITEM = "Illegal list value item passed to template parameter '%1%'\nReceived instance of %2%\nMust be instance of %3%";
	private static final String ERR_PASS_OBTAIN = "When obtaining the value of parameter '%1%' of template: %2%\nand passing it to parameter '%3%' of template: %4%";
	private static final String ERR_PASS_TYPE_MISMATCH = "Cannot pass the value of parameter '%1%' of template: %2%\nto parameter '%3%' of template: %4%\nThe source parameter has '%5%' data type that does not\nmatch to '%6%' data type of the receiving parameter.";

	/**
	 * Owning template; its display path appears in pass errors and its URL resolves description
	 * links. The copy constructor does not copy it.
	 */
	DocTemplate owner;
	/**
	 * Holds every configured attribute, keyed by numeric id; the fields below are caches rebuilt
	 * from it by reloadFromData and rebuildType.
	 */
	private ParamStorage paramData;
	// Configured data
	protected String name = "???";
	int position = 0;
	private FlexQuery enableExpr = null;
	/**
	 * Cached from attribute 768; onLoad forces it on for separator (type 0) parameters.
	 */
	private boolean hidden;
	/**
	 * Cached from attribute 769; setGrouping can override it and resetGrouping restores the stored
	 * value.
	 */
	private int grouping;
	// Type data
	private int paramType = -1;
	private Class elementClass;
	private boolean isArray;
	/**
	 * Normalized by normalizeText and used by splitValues; set only for array types other than 0,
	 * 7 and 8.
	 */
	private String delimiters;
	private Class valueClass;
	/**
	 * Bit 1 trims spaces, 2 normalizes escapes, 4 drops empty strings (these three only for type
	 * 2), 8 turns an empty array into null, 0x10 enables backslash escapes in splitValues (8 and
	 * 0x10 only for arrays).
	 */
	private int flags;
	// Runtime value data
	private Object value;
	private boolean valueComputed = false;
	/**
	 * valueSet is true once a non-null value was assigned; valueComputed is true once resolveValue
	 * has settled the value, so later calls return it without re-evaluating.
	 */
	private boolean valueSet = false;

	public static final int FLAG_TRIM = 0;
	public static final int FLAG_SKIP_EMPTY = 1;
	public static final int FLAG_UNIQUE = 2;

	// 0 - plain default value, 1 - default expression pending, 2 - default expression being computed
	private int defaultState;
	/**
	 * Compiled default expression, or a query that rethrows a deferred compile error; null when
	 * none.
	 */
	private FlexQuery defaultExpr = null;
	/**
	 * Gates compileDefaultExpr; setLoadMode clears it when attribute 1537 holds its own value.
	 */
	private boolean hasDefaultExpr;
	private Object defaultValue = null;
	/**
	 * The configured default, kept so computeDefault can fall back to it when the expression
	 * yields null.
	 */
	private Object initialDefault = null;

	/**
	 * When set, resolveValue uses the default even if a value was set, unless a value was already
	 * marked computed.
	 */
	private boolean fixed = false;
	private boolean autoPassed = false;

	/**
	 * In mode 0 setValue assigns values and defaults come from attribute 1536; in mode 1 setValue
	 * is ignored and defaults come from 1537.
	 */
	int loadMode = 0;



	public TemplateParam()
	{
		paramData = new ParamStorage();
	}

	/**
	 * Copies only the storage, position and load mode; reloadFromData rebuilds every other field
	 * from the copied storage, so the copy starts with no owner, no compiled expressions and no
	 * runtime value.
	 */
	private TemplateParam(TemplateParam original)
	{
		paramData = (ParamStorage)original.paramData.clone();
		position = original.position;
		loadMode = original.loadMode;
		reloadFromData();
	}

	@Override
	public Object clone()
	{
		return new TemplateParam(this);
	}

	@Override
	public String toString()
	{
		return name;
	}

	/* ***********************************************************************
	 * 									Editing Data
	 * ***********************************************************************/

	public void setName(String name)
	{
		// Writes the normalized name back to attribute 1 so that a later reloadFromData reads the
		// same name.
		this.name = Messages.replaceWhitespace(name, ' ');
		paramData.setString(1, this.name);
	}

	public ElementAttributes getAttributes()
	{
		return paramData;
	}

	/**
	 * rebuildType must run before loadDefaults, because loadDefaults relies on isArray and the
	 * flag bits to turn an empty default array into null. Defaults are always taken from attribute
	 * 1536 here, as in load mode 0.
	 */
	public void reloadFromData()
	{
		name = paramData.getString(1);
		if (name.length() == 0)
			name = "???";

		rebuildType();

		hidden = paramData.getBoolean(768);
		grouping = paramData.getInt(769);
		fixed = paramData.getBoolean(5);
		autoPassed = paramData.getBoolean(6);

		loadDefaults(1536);
		hasDefaultExpr = true;
	}

	/**
	 * Derives type, array mode, flag bits, delimiters and classes from storage, and sets up the
	 * value editors of attributes 1536, 1537 and 4 to match. Example: type 2 as an array with
	 * attributes 1025 and 1283 set gives flags 1 | 8 = 9.
	 */
	public void rebuildType()
	{
		paramType = paramData.getInt(1024);
		isArray = paramData.getBoolean(1280);

		int flags = 0;
		ParamValue dv = (ParamValue)paramData.getAttr(1536);
		ParamValue dfv = (ParamValue)paramData.getAttr(1537);

		// Style bits to hide in the value elements and the ones to show
		int hide = 0;
		int show = 0;
		switch(paramType)
		{
			// A separator is forced to scalar whatever attribute 1280 says.
			case 0:
				isArray = false;
				break;
			// Only type 2 gets the three string-handling flags; it then falls through so that its
			// arrays also get delimiters and the array flags.
			case 2:
				hide |= 0x58000;
				if(paramData.getBoolean(1025))
				{
					flags |= 1;
					show |= 0x8000;
				}
				if(paramData.getBoolean(1026))
				{
					flags |= 2;
					show |= 0x10000;
				}
				if(paramData.getBoolean(1027))
				{
					flags |= 4;
					show |= 0x40000;
				}
				// fall through
			default:
				// Reached by every type except 0, 7 and 8.
				hide |= 0x300000;
				if(isArray)
				{
					delimiters = normalizeText(paramData.getString(1281));
					dv.setDelimiters(delimiters);
					dfv.setDelimiters(delimiters);
					if(paramData.getBoolean(1282))
					{
						flags |= 0x10;
						show |= 0x200000;
					}
					if(paramData.getBoolean(1283))
					{
						flags |= 8;
						show |= 0x100000;
					}
				}
				break;
			// Types 7 and 8 keep isArray as configured but get no delimiters, array flags or
			// hidden style bits.
			case 7:
			case 8:
				break;
		}

		// Tells the editors whether the flag bits differ from the previous rebuild.
		boolean changed = (this.flags != flags);
		this.flags = flags;

		dv.setStyleFlags(hide, show);
		dfv.setStyleFlags(hide, show);

		// Choose the proper descriptor for the value
		if(paramType == 5)
		{
			String[] choices = getEnumValues();
			dv.setEnumType(choices, null, 106, isArray, changed);
			dfv.setEnumType(choices, null, 106, isArray, changed);
		}
		else
		{
			// paramType indexes TYPE_INDEX and JAVA_TYPES directly, so it must lie in 0..8 here.
			int typeId = TYPE_INDEX[paramType];
			dv.setValueType(typeId, 106, isArray, changed);
			dfv.setValueType(typeId, 106, isArray, changed);
			ParamValue etv = (ParamValue)paramData.getAttr(4);
			etv.setStyleFlags(hide, show);
			etv.setValueType(typeId, 106, true, changed);
		}

		elementClass = JAVA_TYPES[paramType];
		// Arrays of any element type share the object-array class; coerceValue checks elements
		// item by item instead.
		valueClass = isArray ? FlexQueryTypes.OBJECT_ARRAY_CLASS : elementClass;
	}

	/**
	 * Resolves the '\n' escapes, turns whitespace into spaces and
	 * drops repeated characters.
	 */
	public static String normalizeText(String text)
	{
		StringBuffer sb = new StringBuffer();
		int length = text.length();
		if(length > 0)
		{
			// Remembers the characters already written, so no character appears twice. Example:
			// comma, space, semicolon, comma, backslash, n, space gives comma, space, semicolon
			// and a newline.
			StateStore seen = new StateStore();
			boolean esc = false;
			for(int i = 0; i < length; i++)
			{
				char c = text.charAt(i);
				switch(c)
				{
					case '\\':
						// A backslash is never written: a doubled backslash cancels itself, and a
						// backslash before any character other than n is dropped.
						esc = !esc;
						continue;

					case 'n':
						if(esc)
							c = '\n';
						break;
					default:
						if(Character.isWhitespace(c))
							c = ' ';
				}
				if(!seen.contains(c))
				{
					sb.append(c);
					seen.add(c);
				}
				// Escape mode lasts for one character only.
				esc = false;
			}
		}
		return sb.toString();
	}

	/* ***********************************************************************
	 * 									Property access
	 * ***********************************************************************/

	public void setPosition(int position)
	{
		this.position = position;
	}

	public int getPosition()
	{
		return position;
	}

	public boolean hasEnableExpr()
	{
		return Messages.hasText(paramData.getString(2));
	}

	/**
	 * Returns the text of the enabling condition expression.
	 */
	public String getEnableExprText()
	{
		return paramData.getString(2);
	}

	/**
	 * Compiles the enabling condition, if any. Returns whether
	 * a compiled expression is present.
	 */
	public boolean compileEnableExpr(FlexQueryEvaluator cu) throws FlexQueryException
	{
		String src = getEnableExprText();
		if(Messages.hasText(src))
		{
			try
			{
				// The condition is compiled to a Boolean query; a blank text leaves enableExpr as
				// it was, and the return value reflects that.
				enableExpr = cu.compile(src, FlexQueryTypes.BOOLEAN_CLASS);
			}
			catch (FlexQueryException fx)
			{
				fx.context = Messages.format(ERR_ENABLE_EXPR_INVALID, name);
				throw fx;
			}
		}
		return (enableExpr != null);
	}

	public boolean hasCompiledEnableExpr()
	{
		return (enableExpr != null);
	}

	/**
	 * Evaluates the enabling condition. Returns true if the condition
	 * evaluates to false, or false if no condition is specified.
	 */
	boolean evaluateEnable(FlexQueryEvaluator owner) throws FlexQueryException
	{
		if(enableExpr != null)
		{
			try
			{
				// Inverts the result: true marks a disabled parameter, which makes resolveValue
				// fall back to the default.
				return !((Boolean)runQuery(enableExpr, owner)).booleanValue();
			}
			catch (FlexQueryException fx)
			{
				fx.context = Messages.format(ERR_ENABLE_EXPR_CONTEXT, name);
				throw fx;
			}
		}
		else
			return false;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void setGrouping(int grouping)
	{
		this.grouping = grouping;
	}

	public int getGrouping()
	{
		return grouping;
	}

	/**
	 * Reads the same attribute 769 that reloadFromData caches in grouping, so resetGrouping undoes
	 * setGrouping.
	 */
	public int getDefaultMode()
	{
		return paramData.getInt(769);
	}

	public void resetGrouping()
	{
		grouping = getDefaultMode();
	}

	public boolean hasDefaultExprText()
	{
		return Messages.hasText(paramData.getString(770));
	}

	public String getDefaultExprText()
	{
		return paramData.getString(770);
	}


	/* ***********************************************************************
							Parameter MetaData Event handling
	 ********************************************************************** */

	void onParamEvent(int eventID, Object[] args)
	{
		// Only event 9 is handled; args[0] carries the id of the changed attribute.
		if(eventID == 9)
		{
			int paramID = ((Integer)args[0]).intValue();
			// For ids below 270 on a hidden parameter, an empty grouping attribute is filled with
			// 0 so the field and the stored text agree.
			if(paramID < 270)
			{
				if(this.hidden)
				{
					ParamValue grValue = (ParamValue)this.paramData.getAttr(769);
					if(!grValue.hasValue())
					{
						this.grouping = 0;
						grValue.setText(Integer.toString(this.grouping));
					}
				}
			}
			else if(paramID == 270)
			{
				// Turns the list in attribute 513 into one ${include name} line per entry,
				// replaces the description text in attribute 512 with them, then clears the list
				// so it is converted only once.
				ParamValue ip = (ParamValue)this.paramData.getAttr(513);
				if(ip.hasValue())
				{
					String[] includes = (String[])ip.getValue();
					StringBuffer sb = new StringBuffer();
					for(int i = 0; i < includes.length; i++)
					{
						if(i > 0)
							sb.append('\n');
						Messages.appendFormat(sb,
									"${include %1%}",
									includes[i]);
					}
					this.paramData.setString(512, sb.toString());
					ip.clear();
				}
			}
		}
	}

	void onLoad(int paramID, ParamLoader loader) throws TemplateException, IOException
	{
		// Loads storage only for its own record id and skips any other record.
		if(paramID == 75898989)
		{
			loader.load(paramData);

			reloadFromData();

			// A separator parameter is always made hidden
			if (paramType == 0 && !this.hidden)
			{
				// Sets the flag in storage as well as in the field, and sets attribute 273, so
				// getFlags reports bit 1 for separators.
				paramData.setBoolean(768, true);
				paramData.setBoolean(273, true);
				hidden = true;
			}

			// Passes the loaded name through setName so stored whitespace is normalized.
			setName(getNameText());
		}
		else
			loader.skip();
	}

	/**
	 * Writes the relevant attributes of this parameter
	 */
	void collectParams(AttrWriter writer)
	{
		// Collects attribute ids that do not apply to this type and state; 3 and 1537 are never
		// written.
		StateStore skip = new StateStore();
		skip.add(3);
		skip.add(1537);
		// Grouping attributes are written only for hidden parameters.
		if(!hidden)
		{
			skip.add(769);
			skip.add(770);
		}
		if(paramType != 2)
		{
			skip.add(1025);
			skip.add(1026);
			skip.add(1027);
		}
		if(paramType != 5)
		{
			skip.add(1041);
			skip.add(1042);
		}
		switch(paramType)
		{
			case 0:
				skip.add(1280);
				skip.add(1536);
				skip.add(1537);
				skip.add(1538);
				skip.add(5);
				skip.add(4);
				skip.add(6);
				break;
			case 1:
			case 5:
			case 6:
				skip.add(4);
				break;
			case 2:
			case 3:
			case 4:
				if(isArray)
				{
					skip.add(4);
				}
				break;
			case 7:
			case 8:
				skip.add(1281);
				skip.add(1282);
				skip.add(1283);
				skip.add(1536);
				skip.add(1537);
				skip.add(4);
				skip.add(7);
				break;
			default:
				break;
		}

		if(!isArray)
		{
			skip.add(1281);
			skip.add(1282);
			skip.add(1283);
		}

		ElementList items = new ElementList(paramData.getAttrCount());
		for(ParamValue v : (Collection<ParamValue>)paramData.getAttrs())
		{
			// Beyond the skipped ids, attributes without a value, and those with flag 32 that
			// still hold their default, are left out; && binds tighter than ||.
			if(skip.contains(v.getId()) || (!v.hasValue() || v.hasFlag(32) && v.isDefault()))
				continue;
			items.add(v);
		}

		writer.write(items, "PARAM");
	}

	public String buildHtmlDoc()
	{
		StringBuffer sb = new StringBuffer();
		if(paramType == 0)
		{
			Messages.appendFormat(sb,
						"<font size=\"-1\"><b>Grouping:</b></font>"+
						"<code>&nbsp;%1%</code>",
						Messages.escapeHtml(name));
		}
		else
		{
			sb.append("<table border=0 cellpadding=0 valign=top>");
			// ft has a label cell %1% and a value cell %2%; each derived format keeps %1% and
			// wraps %2%, so fm shows code, fc blue code, fmi italic code and fti italic text.
			String ft = "<tr><td width=90><font size=\"-1\"><b>%1%:&nbsp;</b></font></td><td valign=\"bottom\">%2%</td></tr>";
			String fm = Messages.format(ft, "%1%", "<code>%2%</code>");
			String fc = Messages.format(fm, "%1%", "<font color=\"blue\">%2%</font>");
			String fmi = Messages.format(fm, "%1%", "<i>%2%</i>");
			String fti = Messages.format(ft, "%1%", "<i>%2%</i>");

			Messages.appendFormat(sb,
						fm,
						"Name", Messages.escapeHtml(name)
						);
			String title = getTitle();
			if(Messages.hasText(title))
			{
				Messages.appendFormat(sb,
							fm,
							"Title", Messages.escapeHtml(title)
							);
			}
			Messages.appendFormat(sb,
						fc,
						"Type", getTypeName()
						);
			if(paramType == 5)
			{
				StringBuffer options = new StringBuffer();
				String[] values = getEnumValues();
				for(int i = 0; i < values.length; i++)
				{
					if(i > 0)
						options.append(",<br>");
					options.append(Messages.replaceChars(Messages.quote(Messages.escapeHtml(values[i])), ' ', "&nbsp;"));
				}
				Messages.appendFormat(sb,
						 fmi,
						 "Enum&nbsp;Values", options.toString()
						 );
			}

			// A default expression takes precedence over a default value; types 7 and 8 show
			// neither.
			if(hasDefaultExpr())
			{
				Messages.appendFormat(sb,
							fm,
							"Default&nbsp;Expr", Messages.toHtml(Messages.escapeHtml(getDefaultExprSource()))
							);
			}
			else if(paramType == 7 || paramType == 8)
			{
				/* nothing */
			}
			else
			{
				String def;
				if(isArray)
				{
					StringBuffer sb2 = new StringBuffer();
					// An array default prints as { a, b }, or as null when there is none.
					Object[] values = (Object[])getDefaultValue();
					if(values != null)
					{
						sb2.append('{');
						for(int i = 0; i < values.length; i++)
						{
							if(i > 0)
								sb2.append(',');
							sb2.append(' ').append(formatValue(values[i]));
						}
						sb2.append(' ').append('}');
					}
					else
						sb2.append("null");
					def = sb2.toString();
				}
				else
				{
					def = formatValue(getDefaultValue());
				}

				Messages.appendFormat(sb,
							fm,
							"Default&nbsp;Value", def
							);
			}
			if(isFixed())
			{
				Messages.appendFormat(sb,
							fti,
							"Fixed",
							"(cannot be assigned)"
							);
			}

			if(isAutoPassed())
			{
				Messages.appendFormat(sb,
							fti,
							"Auto&nbsp;Passed",
							"(passed automatically to any subtemplates)"
							);
			}

			if(isInternal())
			{
				Messages.appendFormat(sb,
							fti,
							"Hidden",
							"(won't appear in the parameter inspetor)"
							);
			}

			sb.append("</table>");
		}

		// Needs owner to be set, because getDescription resolves links against its URL.
		String desc = getDescription();
		if(desc.length() > 0)
		{
			sb.append("<p>").append(desc);
		}

		return sb.toString();
	}

	// Format for the parameter information display
	private String formatValue(Object value)
	{
		String desc;
		// Booleans print as they are, numbers through formatNumber, integers without a fraction,
		// and text is escaped and quoted; enum values also turn spaces into &nbsp;.
		switch(paramType)
		{
			case 1:
				desc = value.toString();
				break;
			case 3:
				desc = Messages.formatNumber(((Number)value).doubleValue());
				break;
			case 4:
				desc = String.valueOf(((Number)value).intValue());
				break;
			case 5:
				desc = Messages.replaceChars(Messages.quote(Messages.escapeHtml(value.toString())), ' ', "&nbsp;");
				break;
			default:
				desc = Messages.quote(Messages.escapeHtml(value.toString()));
		}
		return desc;
	}

	/**
	 * Any Number goes through formatNumber as a double, so an Integer and a Double of equal value
	 * give the same text.
	 */
	String valueToText(Object value)
	{
		// Treat null == blank
		if (value == null)
			return Messages.EMPTY;
		else if (value instanceof Number)
			return Messages.formatNumber(((Number)value).doubleValue());
		else
			return value.toString();
	}

	/**
	 * Converts one text item to the element type and returns null when it does not parse; types 0,
	 * 7 and 8 always give null.
	 */
	Object parseValue(String text)
	{
		Object value = null;
		if(text != null)
		{
			switch(paramType)
			{
				case 1:
					{
						// Matched ignoring case and surrounding spaces, so " TRUE " parses but
						// "yes" gives null.
						text = text.trim();
						if(text.equalsIgnoreCase(Boolean.TRUE.toString()))
							value = Boolean.TRUE;
						else if(text.equalsIgnoreCase(Boolean.FALSE.toString()))
							value = Boolean.FALSE;
					}
					break;
				// plain value
				case 2:
				case 6:
					value = text;
					break;
				case 3:
					try
					{
						value = Double.valueOf(text);
					}
					catch(NumberFormatException nx)
					{
						// null
					}
					break;
				case 4:
					try
					{
						// Unlike Double.valueOf, Integer.valueOf rejects surrounding spaces, so "
						// 5" gives null for type 4.
						value = Integer.valueOf(text);
					}
					catch(NumberFormatException nx)
					{
						// null
					}
					break;
				case 5:
					{
						// Accepted only on an exact, case-sensitive match with one of the
						// configured values.
						String[] values = getEnumValues();
						int i = values.length;
						while(--i >= 0)
						{
							if(values[i].equals(text))
							{
								value = text;
								break;
							}
						}
					}
					break;
				default:
					break;
			}
		}

		return value;
	}

	/**
	 * Splits text at any delimiter, parses each piece and appends the non-null results. A space
	 * never ends an empty piece, so runs of spaces collapse, but other delimiters do; a trailing
	 * empty piece is dropped. Example with ",": "a,,b," gives "a", "", "b" for a string type.
	 */
	void splitValues(String text, Vector values)
	{
		if(text == null)
			return;
		StringBuffer sb = new StringBuffer();
		int len = text.length();
		// With flag 0x10 a doubled backslash gives one backslash, \n gives a newline that is then
		// checked like a typed character, an escaped delimiter becomes literal, and other escaped
		// characters keep their backslash. Example with ",": a\,b,c gives "a,b" and "c".
		if((flags & 0x10) != 0)
		{
			boolean esc = false;
			for(int i = 0; i < len; i++)
			{
				char c = text.charAt(i);
				if(esc)
				{
					esc = false;
					switch(c)
					{
						case '\\':
							sb.append('\\');
							continue;
						case 'n':
							c = '\n';
							break;
						default:
							if(Character.isWhitespace(c))
							{
								sb.append('\\');
								break;
							}
							if(delimiters.indexOf(c) < 0)
								sb.append('\\');
							sb.append(c);
							continue;
			        }
				}
				else if(c == '\\')
				{
					esc = true;
					continue;
				}

				if(delimiters.indexOf(c) >= 0)
				{
					if(c != ' ' || sb.length() > 0)
					{
						Object value = parseValue(sb.toString());
						if(value != null)
							values.add(value);
						sb.setLength(0);
					}
				}
				else
					sb.append(c);
			}
			// A lone trailing backslash is kept as text.
			if(esc)
				sb.append('\\');
		}
		else
		{
			for(int i = 0; i < len; i++)
			{
				char c = text.charAt(i);
				if(delimiters.indexOf(c) >= 0)
				{
					if(c != ' ' || sb.length() > 0)
					{
						Object value = parseValue(sb.toString());
						if(value != null)
							values.add(value);
						sb.setLength(0);
					}
				}
				else
					sb.append(c);
			}
		}
		// The last piece has no closing delimiter, so it is parsed here.
		if(sb.length() > 0)
		{
			Object value = parseValue(sb.toString());
			if(value != null)
				values.add(value);
		}
	}

	/* ***********************************************************************
	 * 									Value accessors
	 * ***********************************************************************/

	public boolean isFixed()
	{
		return fixed;
	}

	public boolean isAutoPassed()
	{
		return autoPassed;
	}

	protected boolean allowsNullDefault() throws SyreNixException
	{
		return false;
	}

	protected Object runQuery(FlexQuery expr, FlexQueryEvaluator cu) throws FlexQueryException
	{
		return cu.evaluate(expr);
	}

	private void throwTypeMismatch(TemplateParam p) throws SyreNixException
	{
		String msg = Messages.format(ERR_PASS_TYPE_MISMATCH,
									new String[]{
										p.name,
										p.owner.getDisplayPath(),
										name,
										owner.getDisplayPath(),
										p.getTypeName(),
										getTypeName()
									});
		throw new SyreNixException(msg);
	}

	/**
	 * Copies another parameter's resolved value, adapted to this parameter's flags. Returns false
	 * without changing anything when the source value is null, trims away, or this is a separator;
	 * throws on a type mismatch.
	 */
	public boolean passValueFrom(TemplateParam source) throws SyreNixException
	{
		Object value;
		try
		{
			// Any failure in resolving the source is rewrapped with both parameter names and
			// template paths.
			value = source.resolveValue(null);
		}
		catch(SyreNixException ax)
		{
			String msg = Messages.format(ERR_PASS_OBTAIN,
										new String[]{
											source.name,
											source.owner.getDisplayPath(),
											name,
											owner.getDisplayPath()
										});
			throw new SyreNixException(msg, ax);
		}
		if(value == null)
			return false;

		if(isArray)
		{
			if(!source.isArray)
				throwTypeMismatch(source);
			switch(paramType)
			{
				case 2:
				{
					// A type 2 source whose flag bits include all of ours already meets our
					// trimming, so its array is reused. Example: our flags 1 and source flags 3
					// give 1 & 3 == 1, so reuse; ours 3 and source 1 give 1, so the items are
					// trimmed again.
					if(source.paramType == 2 && (flags & source.flags) == flags)
					{
						if((flags & 8) != 0 && ((Object[])value).length == 0)
							return false;
						break;
					}
					// Make the full trim
					boolean ignoreSpaces = (flags & 1) != 0;
					boolean esc = (flags & 2) != 0;
					// Empty and null items are kept (null as an empty string) unless flag 4 drops
					// them.
					boolean varyLength = (flags & 4) == 0;
					Object[] values = (Object[])value;
					int lth = values.length;
					Vector vec = new Vector(lth);
					for(int i = 0; i < lth; i++)
					{
						Object vx = values[i];
						if(vx != null)
						{
							String v = vx.toString();
							if(esc)
								v = Messages.normalize(v, ignoreSpaces, ignoreSpaces);
							else if(ignoreSpaces)
								v = v.trim();
							if(varyLength || v.length() > 0)
								vec.add(v);
						}
						else if(varyLength)
							vec.add(Messages.EMPTY);
					}
					// Under flag 8 an array emptied by trimming is refused, and the current value
					// stays.
					if((flags & 8) != 0 && vec.isEmpty())
						return false;
					value = vec.toArray(new String[vec.size()]);
					break;
				}
				// Type 7 takes the source value as it is, whatever its type.
				case 7:
					break;
				default:
					// Different parameter types are accepted only if our element class is assignable
					// from the source's.
					if(paramType != source.paramType && !elementClass.isAssignableFrom(source.elementClass))
						throwTypeMismatch(source);
					if((flags & 8) != 0 && ((Object[])value).length == 0)
						return false;
					break;
			}
		}
		else
		{
			switch(paramType)
			{
				// A separator takes no value, so passing to it does nothing.
				case 0:
					return false;
				case 2:
					if(source.isArray)
						throwTypeMismatch(source);
					// Same reuse rule as for arrays: the string is processed again only when the
					// source is another type or lacks one of our flag bits.
					if(source.paramType != 2 || (flags & source.flags) != flags)
					{
						// Make the full trim
						String v = value.toString();
						boolean ignoreSpaces = (flags & 1) != 0;
						if((flags & 2) != 0)
							v = Messages.normalize(v, ignoreSpaces, ignoreSpaces);
						else if(ignoreSpaces)
							v = v.trim();
						if((flags & 4) != 0 && v.length() == 0)
							return false;
						else
							value = v;
					}
					break;
				case 7:
					break;
				default:
					// A scalar type accepts a scalar source of the same type, or one whose value
					// class is assignable to ours.
					if(source.isArray || paramType != source.paramType && !valueClass.isAssignableFrom(source.valueClass))
						throwTypeMismatch(source);
			}
		}

		// valueComputed is not touched: if it is true, resolveValue returns this value directly;
		// if false, it keeps it unless the parameter is fixed or disabled.
		this.value = value;
		this.valueSet = true;
		return true;
	}

	/**
	 * Validates the given object against the current parameter type.
	 * For array parameters, it validates and trims the array items
	 * according to the definitions of the parameter.
	 */
	private Object coerceValue(Object value) throws TemplateException
	{
		if(value == null)
			return null;

		if(isArray)
		{
			// An array parameter requires an Object[]; a single object is not wrapped.
			if(!(value instanceof Object[]))
			{
				String msg = Messages.format(ERR_ILLEGAL_VALUE,
										name,
										ArrayUtil.className(value.getClass(), true),
										ArrayUtil.className(valueClass, true));
				throw new TemplateException(msg);
			}
			switch(paramType)
			{
				case 2:
				{
					Object[] values = (Object[])value;
					int len = values.length;
					if(len > 0)
					{
						Vector vec = new Vector(len);
						// Any of flags 1, 2 or 4 starts the full trim. Example with flags 5: { " a
						// ", null, "  " } becomes { "a" }, as the null and the blank item are
						// dropped.
						if((flags & 7) != 0)
						{
							// Make the full trim
							boolean ignoreSpaces = (flags & 1) != 0;
							boolean esc = (flags & 2) != 0;
							boolean varyLength = (flags & 4) == 0;
							for(int i = 0; i < len; i++)
							{
								Object vx = values[i];
								if(vx != null)
								{
									String v = vx.toString();
									if(esc)
										v = Messages.normalize(v, ignoreSpaces, ignoreSpaces);
									else if(ignoreSpaces)
										v = v.trim();
									if(varyLength || v.length() > 0)
										vec.add(v);
								}
								else if(varyLength)
									vec.add(Messages.EMPTY);
							}
						}
						else
						{
							// Without string flags every item goes through toString and nulls
							// become empty strings, so the length is kept.
							for(int i = 0; i < len; i++)
							{
								Object vx = values[i];
								vec.add(vx != null ? vx.toString() : Messages.EMPTY);
							}
						}
						len = vec.size();
						// An array emptied by trimming becomes null under flag 8, which leaves the
						// parameter unset in setValue.
						if(len > 0 || (flags & 8) == 0)
							value = vec.toArray(new String[len]);
						else
							value = null;
					}
					else if((flags & 8) != 0)
						value = null;
					break;
				}
				case 7:
					break;
				default:
				{
					Object[] values = (Object[])value;
					int len = values.length;
					if(len > 0)
					{
						Class cl = elementClass;
						for(int i = 0; i < len; i++)
						{
							Object vx = values[i];
							// Null items pass; any other item must be an instance of the element
							// class.
							if(vx != null && !cl.isInstance(vx))
							{
								String msg = Messages.format(ERR_ILLEGAL_LIST_ITEM,
														name,
														ArrayUtil.className(vx.getClass(), true),
														ArrayUtil.className(cl, true));
								throw new TemplateException(msg);
							}
						}
					}
					else if((flags & 8) != 0)
						value = null;
					break;
				}
			}
		}
		else
		{
			switch(paramType)
			{
				case 0:
					// Assigning to a separator is an error here, while passValueFrom just returns
					// false.
					throw new TemplateException(Messages.format(ERR_NO_VALUE, name));
				case 2:
					// Converts random types to String
					if((flags & 7) != 0)
					{
						// Make the full trim
						String v = value.toString();
						boolean ignoreSpaces = (flags & 1) != 0;
						if((flags & 2) != 0)
							v = Messages.normalize(v, ignoreSpaces, ignoreSpaces);
						else if(ignoreSpaces)
							v = v.trim();
						// Under flag 4 a string trimmed to nothing becomes null.
						if(v.length() <= 0 && (flags & 4) != 0)
							value = null;
						else
							value = v;
					}
					else
						value = value.toString();
					break;
				// Type 6 takes the string form of any object, untrimmed.
				case 6:
					value = value.toString();
					break;
				case 7:
					/* nothing */
					break;
				default:
					// The remaining scalar types need an instance of their element class; no
					// conversion is attempted.
					if(!elementClass.isInstance(value))
					{
						String msg = Messages.format(ERR_ILLEGAL_VALUE,
												name,
												ArrayUtil.className(value.getClass(), true),
												ArrayUtil.className(valueClass, true));
						throw new TemplateException(msg);
					}
			}
		}
		return value;
	}

	/**
	 * Adds the call text for reading this parameter: a type-specific getter where one applies,
	 * then always getParam, each with the quoted name in parentheses. Scalar types 0 and 7 get
	 * only getParam.
	 */
	public void describeGetters(Vector getters)
	{
		// Report type-specific getters
		String gtr = null;
		if(isArray)
			gtr = "getArrayParam";
		else
		{
			switch(paramType)
			{
				case 1:
					gtr = "getBooleanParam";
					break;
				case 2:
				case 5:
				case 6:
					gtr = "getStringParam";
					break;
				case 3:
					gtr = "getNumberParam";
					break;
				case 4:
					gtr = "getIntParam";
					break;
				case 8:
					gtr = "getElementParam";
					break;
			}
		}
		String nameArg = '(' + Messages.quote(name) + ')';

		if(gtr != null)
			getters.add(gtr+nameArg);

		getters.add("getParam"+nameArg);
	}

	public Object getDefaultValue()
	{
		return defaultValue;
	}

	private void loadDefaults(int paramID)
	{
		// Also stored as initialDefault for computeDefault's fallback, and defaultState is reset
		// to a plain value.
		this.defaultValue = paramData.getValue(paramID);
		// Use null for blank arrays
		if(isArray && (flags & 8) != 0 && ((Object[])defaultValue).length == 0)
			defaultValue = null;
		initialDefault = defaultValue;
		defaultState = 0;
	}

	public void setDefaultState(int state)
	{
		defaultState = state;
	}

	public int getDefaultState()
	{
		return defaultState;
	}

	/**
	 * Checks only the stored text; the hasDefaultExpr field, which compileDefaultExpr consults,
	 * can be false even when text exists.
	 */
	public boolean hasDefaultExpr()
	{
		return Messages.hasText(paramData.getString(1538));
	}

	public String getDefaultExprSource()
	{
		return paramData.getString(1538);
	}

	public boolean compileDefaultExpr(FlexQueryEvaluator cu) throws FlexQueryException
	{
		// Compiles to the value class and marks the default pending, so resolveValue computes it
		// on first use. Returns false when the load mode disabled expressions or no text exists.
		if(hasDefaultExpr)
		{
			String src = this.getDefaultExprSource();
			if(Messages.hasText(src))
			{
				try
				{
					defaultExpr = cu.compile(src, valueClass);
				}
				catch (FlexQueryException error)
				{
					switch(error.position)
					{
						// These errors are deferred until the expression is evaluated
						case 1:
						case 2:
						case 3:
						case 4:
							// Holds the error in a query that rethrows it when evaluated, so the
							// failure shows only if this default is actually needed.
							defaultExpr = new FlexQueryBase()
							{
								@Override
								public Object evaluate(EvalContext interpreter) throws SyreNixException
								{
									throw error;
								}
							};
							break;
						default:
							// Any other compile error is tagged with the parameter name and thrown
							// at once.
							error.context = Messages.format(ERR_DEFAULT_EXPR_INVALID, name);
							throw error;
					}
				}
				if(defaultExpr != null)
				{
					defaultState = 1;
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasCompiledDefaultExpr()
	{
		return (defaultExpr != null);
	}

	/**
	 * State 2 marks an evaluation in progress; if the expression comes back to this parameter,
	 * directly or through other parameters' defaults, the nested call throws instead of recursing
	 * forever.
	 */
	Object computeDefault(FlexQueryEvaluator owner) throws SyreNixException
	{
		if(defaultState == 2)
		{
			throw new SyreNixException(Messages.format(ERR_CYCLIC_DEFAULT, name));
		}
		else
		{
			Object result;
			try
			{
				// Set before evaluating so the check above sees it during nested calls.
				defaultState = 2;
				result = runQuery(defaultExpr, owner);
				defaultValue = coerceValue(result);
			}
			catch (FlexQueryException fx)
			{
				// Evaluation errors get the expression context; other failures, such as coercion,
				// get the assignment context.
				String msg = Messages.format(ERR_DEFAULT_EXPR_CONTEXT, name);
				throw new SyreNixException(msg, fx);
			}
			catch (SyreNixException ax)
			{
				String msg = Messages.format(ERR_ASSIGN_DEFAULT, name);
				throw new SyreNixException(msg, ax);
			}
			// A null result falls back to the configured default.
			if(defaultValue == null)
				defaultValue = initialDefault;
			// Back in state 0, later resolutions reuse defaultValue until resetState marks it
			// pending again.
			defaultState = 0;
			return defaultValue;
		}
	}

	public Object[] getRawArray()
	{
		// Attribute 4, whose editor rebuildType always sets up as an array.
		return (Object[])paramData.getValue(4);
	}

	void setLoadMode(int mode)
	{
		// Mode 1 applies only when attribute 3 also holds 1. Defaults then come from 1537, which
		// ParamStorage derives from 1536, and a value of its own in 1537 turns the default
		// expression off.
		if(mode == 1 && paramData.getInt(3) == 1)
		{
			loadMode = 1;
			loadDefaults(1537);
			if(paramData.hasValue(1537))
			{
				hasDefaultExpr = false;
				defaultExpr = null;
			}
		}
		else
		{
			loadMode = 0;
			loadDefaults(1536);
			hasDefaultExpr = true;
		}
	}

	// Configuration properties
	public String getNameText()
	{
		return name;
	}

	public String getTitle()
	{
		return paramData.getString(256);
	}

	public int getFlags()
	{
		// Bits 1 and 2 come from attributes 273 and 274; they are separate from the type flag bits
		// of getFlagBits.
		int flags = 0;
		if(paramData.getBoolean(273))
			flags |= 1;
		if(paramData.getBoolean(274))
			flags |= 2;
		return flags;
	}

	public String getDescription()
	{
		String text = paramData.getString(512);
		return FileUtils.resolveLinks(text, owner.getUrl());
	}

	// Internal properties
	public int getParamType()
	{
		return paramType;
	}

	public boolean isArrayParam()
	{
		return isArray;
	}


	public String getTypeName()
	{
		StringBuffer sb = new StringBuffer();
		if(paramType >= 0)
		{
			// Example: a type 4 array gives the name stored for type 4 in PARAM_TYPE_NAMES
			// followed by [].
			sb.append(ParamConstants.PARAM_TYPE_NAMES[paramType]);
			if(isArray)
				sb.append("[]");
		}
		else
			sb.append("???");
		return sb.toString();
	}

	public Class getValueClass()
	{
		return valueClass;
	}

	public boolean acceptsClass(Class c)
	{
		// True when c is the value class or one of its supertypes, so every array parameter
		// accepts the object-array class.
		return c == valueClass || c.isAssignableFrom(valueClass);
	}

	public String[] getEnumValues()
	{
		return (String[])paramData.getValue(1041);
	}

	public String[] getEnumDefaults()
	{
		String[] vals = (String[])paramData.getValue(1042);
		// Returns null unless more than one default is stored.
		return vals.length > 1 ? vals : null;
	}

	public int getFlagBits()
	{
		return flags;
	}

	public String getDelimiters()
	{
		return delimiters;
	}

	public boolean isInternal()
	{
		// Types 7 and 8 are always internal; the other types only when attribute 7 is set.
		return paramType == 7 || paramType == 8 || paramData.getBoolean(7);
	}

	public boolean hasType()
	{
		return paramType != 0;
	}

	// Values

	public void setValue(Object unvalidatedValue) throws TemplateException
	{
		// Ignored outside load mode 0. A coercion error leaves the previous value in place. A null
		// result clears the value and leaves it unset, so resolveValue uses the default; a
		// non-null result is marked computed and returned as is until invalidateValue.
		if(loadMode == 0)
		{
			value = coerceValue(unvalidatedValue);
			this.valueComputed = value != null;
			valueSet = this.valueComputed;
		}
	}

	public boolean isValueSet()
	{
		return valueSet;
	}

	public Object getValue()
	{
		return value;
	}

	public boolean valueEquals()
	{
		// True only when a value is set, a default exists and the two are equal, arrays item by
		// item.
		if(valueSet && defaultValue != null)
		{
			if(isArray)
			{
				Object[] values1 = (Object[])this.value;
				Object[] values2 = (Object[])this.defaultValue;
				if(values1.length != values2.length)
					return false;
				for(int i = values1.length; --i >= 0;)
				{
					Object o1 = values1[i];
					if(o1 != null)
					{
						if(!o1.equals(values2[i]))
							return false;
					}
					else if(values2[i] != null)
						return false;
				}
				return true;
			}
			else
				return value.equals(defaultValue);
		}
		return false;
	}

	public void clearValue()
	{
		this.value = null;
		valueSet = false;
		valueComputed = false;
	}

	public Object resolveValue(FlexQueryEvaluator ob) throws SyreNixException
	{
		// When not yet computed, the default is used if the parameter is fixed, disabled, or unset
		// while allowsNullDefault returns false; the condition is evaluated only when not fixed.
		// State 0 uses the stored default, 1 computes the expression, 2 throws for a cycle.
		if(!valueComputed)
		{
			if(fixed || this.evaluateEnable(ob) || !valueSet && !allowsNullDefault())
			{
				value = defaultState == 0 ? defaultValue : computeDefault(ob);
			}
			valueComputed = true;
		}
		return value;
	}

	void resetState()
	{
		// Clears the run's value and re-arms a compiled default expression so it is evaluated
		// again.
		this.value = null;
		valueSet = false;
		valueComputed = false;

		if(defaultExpr != null)
			defaultState = 1;
	}

	public void invalidateValue()
	{
		// Makes the next resolveValue recheck fixed, the condition and the default, while any set
		// value is kept.
		valueComputed = false;
	}


	@Override
	public Class getValueType()
	{
		return valueClass;
	}


	@Override
	public Object evaluate(EvalContext ip) throws SyreNixException
	{
		// Shares the cache of resolveValue; the context must be a FlexQueryEvaluator.
		return resolveValue((FlexQueryEvaluator) ip);
	}


	/**
	 * Attribute set built from PARAM_DEFINITIONS plus two extra attributes: 3, a choice between
	 * ids 0 and 1, and 1537, derived from 1536.
	 */
	public static class ParamStorage extends ElementAttributes
	{
		private static int[] TYPES_CACHE;
		private static String[] TYPE_NAMES_CACHE;

		public ParamStorage()
		{
			super(ParamConstants.PARAM_DEFINITIONS);

			String[] strings = DocTemplate.strings;

			// The choice ids and labels are built once and shared by all instances.
			if(TYPES_CACHE == null)
			{
				TYPES_CACHE = new int[]{0, 1};
				TYPE_NAMES_CACHE = new String[]{strings[54], strings[55]};
			}

			addAttr(new ParamValue(3,
									strings[56],
									TYPES_CACHE,
									TYPE_NAMES_CACHE,
									Options.DEFAULT,
									Options.SECONDARY));

			addAttr(new ParamValue(1537,
									strings[57],
									1,
									106,
									new Option[]{
										Options.DEFAULT,
										new Option(7, strings[58])
									}));
		}

		protected ParamStorage(ParamStorage original)
		{
			super(original);
		}


		@Override
		public Object clone()
		{
			return new ParamStorage(this);
		}

		@Override
		public boolean isDerived(int attrId)
		{
			return attrId == 1537;
		}

		@Override
		public Object getDerivedValue(int attrId)
		{
			// Gives 1536's current value as the derived value of 1537; any other id yields null.
			return attrId == 1537 ? getValue(1536) : null;
		}
	}
}
