package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.util.ArrayUtil;

import java.awt.Color;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/*
 * Holds the named paragraph and character styles of a template,
 * with guaranteed default styles: &quot;Normal&quot; for paragraphs
 * and &quot;Default Paragraph Font&quot; for characters, plus a
 * &quot;Hyperlink&quot; character style.
 */
public class StyleSheet {

	/*
	 * Name of the default paragraph style.
	 */
	private final static String NORMAL_STYLE = "Normal";
	
	/*
	 * Name of the default character style.
	 */
	private final static String DEFAULT_FONT_STYLE = "Default Paragraph Font";

	/*
	 * This style is used for hyperlinks
	 */
	private final static String HYPERLINK_STYLE = "Hyperlink";
	
	// ---------------------------------------------------------

	/*
	 * Styles list
	 */
	protected NamedStyle[] styles = null;
	
	/*
	 * Count of actual items in 'styles' array
	 */
	protected int count = 0;

	/*
	 * Maps linked object (style's access key) to style
	 */
	private HashMap stylesByKey;

	/*
	 * Counter of the integer keys given to added styles
	 */
	private int nextKeyId = 0;

	/*
	 * The default paragraph style
	 */
	private NamedStyle defaultParStyle = null;

	/*
	 * The default character style
	 */
	private NamedStyle defaultCharStyle = null;
	
	public StyleSheet() {
		// create items store
		stylesByKey = new HashMap();
	}
	
	/**
	 * Array and map are new, but the NamedStyle objects in them are shared with src.
	 */
	private StyleSheet(StyleSheet src) {
		styles = src.styles.clone();
		count = src.count;
		stylesByKey = (HashMap)src.stylesByKey.clone();
		nextKeyId = src.nextKeyId;
		defaultParStyle = src.defaultParStyle;
		defaultCharStyle = src.defaultCharStyle;
	}
	
	public Object clone() {
		return new StyleSheet(this);
	}
	
	/*
	 * Removes all items from instance, then calls initDefaults.
	 */
	public void reset(TemplateImpl template) {
		// nextKeyId is kept, so keys given after a reset continue from the old value.
		count = 0;
		stylesByKey.clear();
		defaultParStyle = null;
		defaultCharStyle = null;
		this.initDefaults(template);
	}
	
	/*
	 * Replaces the content of this sheet with copies of
	 * the styles of <tt>src</tt>.
	 */
	public void copyFrom(StyleSheet src) {
		count = 0;
		stylesByKey.clear();
		defaultParStyle = null;
		defaultCharStyle = null;
		
		final int stylesCount = src.count;
		if(styles == null || styles.length < stylesCount)
			styles = new NamedStyle[stylesCount];
		for(int i = 0; i < stylesCount; i++) {
			NamedStyle srcStyle = src.styles[i];
			// With several marked styles of one kind the last becomes default, unlike
			// initDefaults, which keeps the first; with none marked the default stays null.
			NamedStyle newStyle = new NamedStyle(srcStyle,
				srcStyle.hasExplicitFormat());
			add(newStyle);
			if(newStyle.hasExplicitFormat()) {
				switch(srcStyle.getKind()) {
				case 0:
					defaultParStyle = newStyle;
					break;
				case 1:
					defaultCharStyle = newStyle;
					break;
				}
			}
		}
	}

	public Iterator sortedIterator(boolean sort) {
		Vector v = new Vector(count);
		for(int i = 0; i < count; i++)
			v.add(styles[i]);
		if(sort)
			Collections.sort(v);
		return v.iterator();
	}
	
	/*
	 * Returns the sorted styles of the given kind.
	 */
	public Iterator iteratorOfType(int type) {
		Vector v = new Vector(count);
		for(int i = 0; i < count; i++) {
			NamedStyle style = styles[i];
			if(style.getKind() == type)
				v.add(style);
		}
		Collections.sort(v);
		return v.iterator();
	}
	
	public int size() {
		return count;
	}
	
	/*
	 * Adds style to the end of the list.
	 * Check all calls to this method!!!
	 */
	public void add(NamedStyle style) {
		// grow the array when it is full
		if(styles.length == count) {
			// Grows by 16, e.g. 16 slots to 32; the array must already exist.
			NamedStyle[] copy = new NamedStyle[
				styles.length+16];
			System.arraycopy(styles, 0, copy, 0, count);
			styles = copy;
		}
		styles[count++] = style;

		// map the style under a new integer key
		Object key = ArrayUtil.toInteger(++nextKeyId);
		style.setLinkedObject(key);
		stylesByKey.put(
			key,
			style
		);
	}

	/*
	 * Check all calls to this method!!!
	 */
	public void remove(NamedStyle style) {
		// i is advanced before the test, so on a match it is one past the found slot. Example:
		// count 5, match at index 1: i is 2 and three styles shift down to slots 1 to 3.
		for(int i = 0; i < count; )
		if(styles[i++] == style) {
			System.arraycopy(styles, i, styles, i-1,
				count-i);
			--count;

			Object key = style.getLinkedObject();
			// The counter steps back only when the removed style held the newest integer key, so
			// the next add reuses it. Example: keys 1 to 5 given, removing key 5 leaves nextKeyId
			// at 4.
			Object curStyle = stylesByKey.remove(key);
			if(curStyle == style &&
				key instanceof Integer &&
				((Integer)key).intValue() == nextKeyId
			)
				// it had the last integer key given out
				--nextKeyId;
			break;
		}
	}


	/*
	 * Replaces the style at the given index. The replacement
	 * takes over the key of the old style and, if the old style
	 * was a default style, its place as default.
	 */
	public void replaceAt(int index, NamedStyle replacement) {
		// Out-of-range indexes, including -1 from indexOf, are ignored, so replace with a style
		// not in this sheet does nothing.
		if(index < 0 || index >= count)
			return;
		NamedStyle oldStyle = styles[index];
		Object key = oldStyle.getLinkedObject();
		styles[index] = replacement;
		replacement.setLinkedObject(key);
		stylesByKey.put(key, replacement);

		// change defaultParStyle & defaultCharStyle if needed
		if(defaultParStyle == oldStyle) {
			defaultParStyle = replacement;
			replacement.setExplicitFormat(true);
		}
		if(defaultCharStyle == oldStyle) {
			defaultCharStyle = replacement;
			replacement.setExplicitFormat(true);
		}
	}
	
	/*
	 * Pass call to 'replaceAt(int, NamedStyle)'
	 */
	public void replace(NamedStyle oldStyle,
		NamedStyle replacement)
	{
		replaceAt(indexOf(oldStyle), replacement);
	}

	/*
	 * Is 'true' if this style is present in this sheet.
	 */
	public boolean contains(NamedStyle ns) {
		for(int i = count; --i >= 0; )
			if(styles[i] == ns)
				return true;
		return false;
	}
	
	/*
	 * Returns -1 if the style isn't in this sheet
	 */
	public int indexOf(NamedStyle ns) {
		for(int i = count; --i >= 0; )
			if(styles[i] == ns)
				return i;
		return -1;
	}
	
	/*
	 * Returns index of style with same name (using <tt>String.equals</tt>),
	 * or -1.
	 */
	public int indexOfName(String name) {
		// name must not be null. Scanning from the end makes the latest of equally named styles
		// win, here and in findByName.
		for(int i = count; --i >= 0; )
			if(name.equals(styles[i].getName()))
				return i;
		return -1;
	}

	/**
	 * Returns the style mapped to the given key.
	 */
	public NamedStyle get(Object key) {
		return (NamedStyle)stylesByKey.get(key);
	}

	/**
	 * Returns the style mapped to the given key if it is
	 * of the given kind, otherwise null.
	 */
	public NamedStyle getTyped(Object key, int type) {
		NamedStyle ns = (NamedStyle)stylesByKey.get(key);
		return ns != null && ns.getKind() == type ? ns : null;
	}
	
	/**
	 * Returns style with name equal to specified name,
	 * or null.
	 */
	public NamedStyle findByName(String name) {
		for(int i = count; --i >= 0; ) {
			NamedStyle ns = styles[i];
			if(name.equals(ns.getName()))
				return ns;
		}
		return null;
	}

	/**
	 * Returns style which name is <code>name</code> and
	 * is of kind <code>type</code>
	 */
	public NamedStyle findByNameAndType(String name, int type) {
		// Only the last style with that name is checked, so an earlier one of the right kind is
		// never found; findUserByName and findEnabledByName behave alike.
		NamedStyle ns = findByName(name);
		return ns != null
			&& ns.getKind() == type
			? ns
			: null;
	}
	
	/**
	 * Returns paragraph style with the given name,
	 * or null if none is found.
	 */
	public NamedStyle findUserByName(String name) {
		NamedStyle ns = findByName(name);
		return ns != null && ns.isParagraph()
			? ns
			: null;
	}

	/**
	 * Returns character style with the given name,
	 * or <tt>null</tt> if none is found.
	 */
	public NamedStyle findEnabledByName(String name) {
		NamedStyle ns = findByName(name);
		return ns != null && ns.isCharacter()
			? ns
			: null;
	}

	
	/**
	 * Returns the default paragraph style.
	 */
	public NamedStyle getDefaultPStyle() {
		return defaultParStyle;
	}
	
	/**
	 * Makes the paragraph style with the given name the
	 * default one, if such a style exists.
	 */
	public void setDefaultPStyle(String name) {
		// The old default is unmarked before the new one is marked, so picking the current default
		// again leaves it marked.
		NamedStyle style = findUserByName(name);
		if(style != null) {
			if(defaultParStyle != null)
				defaultParStyle.setExplicitFormat(false);
			style.setExplicitFormat(true);
			defaultParStyle = style;
		}
	}
	
	/*
	 * Returns the default character style.
	 */
	public NamedStyle getDefaultCharStyle()
	{
		return defaultCharStyle;
	}

	/**
	 * Returns the &quot;Hyperlink&quot; character style,
	 * or null if it isn't found.
	 */
	public NamedStyle getHyperlinkStyle()
	{
		return findEnabledByName(HYPERLINK_STYLE);
	}

	/*
	 * Picks the first marked paragraph and character styles as
	 * defaults and clears the mark on the other marked styles.
	 * Creates &quot;Normal&quot;, &quot;Default Paragraph Font&quot;
	 * and &quot;Hyperlink&quot; styles when they are missing.
	 */
	void initDefaults(ModelFactory factory) {

		if(styles == null)
			styles = new NamedStyle[16];
		defaultParStyle = null;
		defaultCharStyle = null;

		// keep the first marked paragraph and character styles,
		// clear the mark on all others
		for(int i = 0; i < count; i++) {
			NamedStyle ns = styles[i];
			if(ns.hasExplicitFormat()) {
				// The continue skips the clear below for the first marked style of each kind;
				// later ones, and marked styles of other kinds, lose their mark.
				switch(ns.getKind()) {
				case 0:
					if(defaultParStyle == null) {
						defaultParStyle = ns;
						continue;
					}
					break;
				case 1:
					if(defaultCharStyle == null) {
						defaultCharStyle = ns;
						continue;
					}
					break;
				}
				ns.setExplicitFormat(false);
			}
		}

		// If the last style named "Normal" is a character style, a paragraph "Normal" is added
		// beside it.
		if(defaultParStyle == null) {
			// Creates a &quot;Normal&quot;-named paragraph style
			// if missing, and defines it is the default.
			NamedStyle normal = findUserByName(NORMAL_STYLE);
			if(normal == null) {
				normal = factory.createNamedStyle();
				normal.setKind(0);
				normal.setName(NORMAL_STYLE);
				this.add(normal);
			}
			normal.setExplicitFormat(true);
			defaultParStyle = normal;
		}
		if(defaultCharStyle == null) {
			NamedStyle style = findEnabledByName(
				DEFAULT_FONT_STYLE
			);
			// If not found, create new character & default
			if(style == null) {
				style = factory.createNamedStyle();
				style.setKind(1);
				style.setName(DEFAULT_FONT_STYLE);
				this.add(style);
			}
			style.setExplicitFormat(true);
			defaultCharStyle = style;
		}
		// Any kind counts here, so a paragraph style named "Hyperlink" blocks creation and
		// getHyperlinkStyle then returns null.
		if(findByName(HYPERLINK_STYLE) == null) {
			// create Hyperlink character style
			NamedStyle lnk = factory.createNamedStyle();
			lnk.setKind(1);
			lnk.setName(HYPERLINK_STYLE);
			// set default properties: blue color and a flag
			FormulaControl ss = lnk.getAttributes();
			ss.setValueById(36700161, Color.blue);
			ss.setBooleanValueById(35651585, true);
			this.add(lnk);
		}
	}
	
	
	/*
	 * Returns a style name based on <tt>str</tt> that no
	 * style of this sheet has yet. If the name is taken,
	 * its trailing number is increased until it is free.
	 */
	public String uniqueName(String str) {
		String s = str.trim();
		if(s.length() == 0)
			s = "Style";
		
		// Example: "Heading 2" taken tries "Heading 3", "Heading 4" and so on; "Title" has no
		// digits, so i stays 0 and "Title1" comes first; "007" gives "8". Digits too many for an
		// int count as 0.
		if(findByName(s) != null) {
			// split off the trailing digits
			int n = s.length();
			while(--n >= 0 && Character.isDigit(s.charAt(n)))
				;
			n++;
			String base = s.substring(0, n);
			int i = 0;
			try {
				i = Integer.parseInt(s.substring(n));
			}
			catch(NumberFormatException e) {
			}
			do {
				s = base + String.valueOf(++i);
			}
			while(findByName(s) != null);
		}
		return s;
	}
	
	void renumberStyles() {
		// Sort and re-assign key access strings
		Arrays.sort(styles, 0, count);
		stylesByKey.clear();
		int ns = 0,
			cs = 0;
		for(int i = 0; i < count; i++) {
			NamedStyle style = styles[i];
			String key = null;
			switch(style.getKind()) {
			case 0:
				key = "s" + ++ns;
				style.setLinkedObject(key);
				break;
			case 1:
				key = "cs" + ++cs;
				style.setLinkedObject(key);
				break;
			}
			stylesByKey.put(key, style);
		}
		// Integer keys may restart at 1, since every key set above is a String.
		nextKeyId = 0;
	}
	
	void applyArgs(int cmdId, Object[] args) {
		for(int i = 0; i < count; i++)
			styles[i].handleUpdate(cmdId, args);
	}


	protected void onChanged() {
	}

	/*
	 * Reads styles until the closing token of the styles block.
	 */
	void readFrom(TemplateReader tr) throws TemplateException, IOException {
		Vector vector = new Vector();
		stylesByKey.clear();
		ModelFactory factory = tr.getFactory();
		for(int i; (i=tr.readWordToken())!=-1922608951; ) {
			NamedStyle ns = factory.createNamedStyle();
			ns.readFrom(i, tr);
			vector.add(ns);
			stylesByKey.put(ns.getLinkedObject(), ns);
		}
		// Defaults stay null until initDefaults picks them from the marks read.
		count = vector.size();
		styles = (NamedStyle[])vector.toArray(new NamedStyle[count]);
		nextKeyId = 0;
		defaultParStyle = defaultCharStyle = null;
	}

	void writeTo(TemplateWriter tp) {
		tp.writeLine(TagConstants.STYLES_OPEN);
		tp.indent();
		for(Iterator i = sortedIterator(true); i.hasNext(); )
			((NamedStyle)i.next()).writeTo(tp);
		tp.unindent();
		tp.writeLine(TagConstants.STYLES_CLOSE);
	}
}
