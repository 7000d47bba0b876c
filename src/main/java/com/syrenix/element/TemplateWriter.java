package com.syrenix.element;

import com.syrenix.data.ElementType;
import com.syrenix.generator.element.AbstractRenderable;
import com.syrenix.generator.element.SortKey;
import com.syrenix.model.Option;
import com.syrenix.path.LocationPath;
import com.syrenix.path.IteratorLocationRule;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Writer for the template text format read by TemplateReader: one property a line, single-quoted
 * values, '=' '{' '}' ';' ',' as separators. Every value is fed to the template digest exactly as
 * TemplateReader feeds it on reading, so a saved file verifies when it is loaded again: names and
 * values read with readString go to the head digest, values read with readPath, readFilePath and
 * readStringValues go to the body digest.
 */
public final class TemplateWriter
{
	/**
	 * The template written; elements feed their own digest lines through it.
	 */
	final TemplateImpl impl;

	private Writer out;

	/**
	 * When false, characters above 127 are written as \\uXXXX escapes.
	 */
	private boolean utf8;

	private int level = 0;

	TemplateWriter(TemplateImpl impl, OutputStream stream, Charset charset, boolean isUtf8)
	{
		this.impl = impl;
		this.utf8 = isUtf8;
		out = new BufferedWriter(new OutputStreamWriter(stream, charset));
	}

	TemplateWriter(TemplateImpl impl, Writer writer, boolean isUtf8)
	{
		this.impl = impl;
		this.utf8 = isUtf8;
		out = writer;
	}

// Output
// ------

	/**
	 * Writes the text as it is, with no indent and no line break.
	 */
	public void print(String text)
	{
		try {
			out.write(text);
		}
		catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Writes one line at the current indent.
	 */
	public void println(String line)
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < level; i++) buf.append('\t');
		buf.append(line).append('\n');
		print(buf.toString());
	}

	public void indent()
	{
		level++;
	}

	public void unindent()
	{
		if (level > 0) level--;
	}

	public void close()
	{
		try {
			out.close();
		}
		catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * A word token on its own line (a start or end tag). The reader digests it as a word.
	 */
	public void writeLine(String word)
	{
		println(word);
		impl.digestLine(word);
	}

	/**
	 * Writes the element between the start and end tags of its kind, its properties indented.
	 */
	public void writeElement(BaseElement e)
	{
		int kind = e.getKind();
		writeLine(TagConstants.CONTROL_OPEN_TAGS[kind]);
		indent();
		e.writeElement(this);
		unindent();
		writeLine(TagConstants.CONTROL_CLOSE_TAGS[kind]);
	}

	/**
	 * The value in single quotes, as the reader's tokenizer takes it back: the quote and the
	 * backslash are escaped, line breaks and tabs become \n \r \t, other control characters (and
	 * characters above 127 unless writing UTF-8) become \\uXXXX.
	 */
	public String escape(String value)
	{
		int len = value.length();
		StringBuffer buf = new StringBuffer(len + 2);
		buf.append('\'');
		for (int i = 0; i < len; i++) {
			char ch = value.charAt(i);
			switch (ch) {
			case '\'':
				buf.append("\\'");
				break;
			case '\\':
				buf.append("\\\\");
				break;
			case '\n':
				buf.append("\\n");
				break;
			case '\r':
				buf.append("\\r");
				break;
			case '\t':
				buf.append("\\t");
				break;
			default:
				if (ch < ' ' || (ch > 127 && !utf8)) {
					String hex = Integer.toHexString(ch);
					buf.append("\\u");
					for (int n = hex.length(); n < 4; n++) buf.append('0');
					buf.append(hex);
				}
				else buf.append(ch);
			}
		}
		buf.append('\'');
		return buf.toString();
	}

	private void writeValue(String name, String value)
	{
		println(new StringBuffer(name).append('=').append(escape(value)).toString());
	}

// Properties
// ----------

	/**
	 * A value read back with readString (head digest).
	 */
	public void writeAttr(String value, String name)
	{
		writeValue(name, value);
		impl.digestLine(name);
		impl.digestLine(value);
	}

	/**
	 * A value read back with readPath, as most expressions and texts are (body digest).
	 */
	public void writeString(String value, String name)
	{
		writeValue(name, value);
		impl.digestLine(name);
		impl.digestBodyLine(value);
	}

	/**
	 * Read back with readOptionalBoolean: a bare name is true.
	 */
	public void writeBoolean(boolean value, String name)
	{
		impl.digestLine(name);
		if (value) {
			println(name);
		}
		else {
			println(new StringBuffer(name).append("=false").toString());
			impl.digestLine("false");
		}
	}

	/**
	 * An unquoted number, read back with readFloat.
	 */
	public void writeNumber(float value, String name)
	{
		String text = Messages.formatNumber(value);
		println(new StringBuffer(name).append('=').append(text).toString());
		impl.digestLine(name);
		impl.digestLine(text);
	}

	/**
	 * Read back with readEnumValue(names).
	 */
	public void writeEnum(int value, String[] names, String name)
	{
		writeAttr(names[value], name);
	}

	/**
	 * Read back with readFilePath: relative to the template folder unless the template came from
	 * a URL, with '/' separators.
	 */
	public void writeFilePath(String path, String name)
	{
		if (!impl.fromUrl && Messages.isNotEmpty(impl.directory)) {
			path = FileUtils.relativePath(impl.directory, path);
		}
		path = path.replace(File.separatorChar, '/');
		writeValue(name, path);
		impl.digestLine(name);
		impl.digestBodyLine(path);
	}

	/**
	 * A list of quoted names, read back with readStringValues (readRuleBindings).
	 */
	public void writeList(Enumeration values, String name)
	{
		impl.digestLine(name);
		StringBuffer buf = new StringBuffer(name).append("={");
		boolean first = true;
		while (values.hasMoreElements()) {
			String s = values.nextElement().toString();
			if (!first) buf.append(';');
			buf.append(escape(s));
			impl.digestBodyLine(s);
			first = false;
		}
		println(buf.append('}').toString());
	}

	/**
	 * A list of unquoted words (names), read back with readStringList.
	 */
	public void writeWords(Enumeration words, String name)
	{
		impl.digestLine(name);
		StringBuffer buf = new StringBuffer(name).append("={");
		boolean first = true;
		while (words.hasMoreElements()) {
			String s = words.nextElement().toString();
			if (!first) buf.append(';');
			buf.append(s);
			impl.digestLine(s);
			first = false;
		}
		println(buf.append('}').toString());
	}

	/**
	 * A block of "name='value';" lines, read back with readProperties. Each field writes its own
	 * line and digest.
	 */
	public void writeList(List fields, String name)
	{
		impl.digestLine(name);
		println(new StringBuffer(name).append("={").toString());
		indent();
		for (Iterator it = fields.iterator(); it.hasNext();) {
			((TemplateProperty) it.next()).write(this);
		}
		unindent();
		println("}");
	}

	/**
	 * The fields of a format that are to be saved, as a readProperties block.
	 */
	public void writeFormat(FormulaControl format, String name)
	{
		List fields = new java.util.ArrayList();
		for (Iterator it = format.getItems().iterator(); it.hasNext();) {
			Option item = (Option) it.next();
			if (item instanceof TemplateProperty && ((TemplateProperty) item).isVisible()) {
				fields.add(item);
			}
		}
		writeList(fields, name);
	}

	/**
	 * Hyperlink keys, read back with readHkeyEntries.
	 */
	public void writeHyperKeys(HyperKey[] keys)
	{
		impl.digestLine("HKEYS");
		println("HKEYS={");
		indent();
		for (int i = 0; i < keys.length; i++) {
			HyperKey key = keys[i];
			StringBuffer buf = new StringBuffer(escape(key.expression));
			impl.digestLine("HKEY");
			impl.digestBodyLine(key.expression);
			if ((key.flags & 1) != 0) {
				buf.append(",required");
				impl.digestLine("required");
			}
			if ((key.flags & 2) != 0) {
				buf.append(",global");
				impl.digestLine("global");
			}
			println(buf.append(';').toString());
		}
		unindent();
		println("}");
	}

	/**
	 * Passed parameters, read back with readHandlerList.
	 */
	public void writeParams(Iterator params)
	{
		impl.digestLine("PASSED_PARAMS");
		println("PASSED_PARAMS={");
		indent();
		while (params.hasNext()) {
			StyleName ref = (StyleName) params.next();
			StringBuffer buf = new StringBuffer(escape(ref.getName()));
			impl.digestLine(ref.getName());
			String expr = ref.getDefaultName();
			if (Messages.isNotEmpty(expr)) {
				buf.append(',').append(escape(expr));
				impl.digestLine("EXPR");
				impl.digestBodyLine(expr);
			}
			println(buf.append(';').toString());
		}
		unindent();
		println("}");
	}

	/**
	 * Style overrides, read back with readLookups.
	 */
	public void writeLinks(Iterator links)
	{
		impl.digestLine("STYLE_OVERRIDES");
		println("STYLE_OVERRIDES={");
		indent();
		while (links.hasNext()) {
			NamedBinding ref = (NamedBinding) links.next();
			StringBuffer buf = new StringBuffer(escape(ref.getName()));
			impl.digestLine(ref.getName());
			String expr = ref.getDescription();
			if (expr != null) {
				buf.append(',').append(escape(expr));
				impl.digestLine(expr);
			}
			println(buf.append(';').toString());
		}
		unindent();
		println("}");
	}

	/**
	 * Element location rules, read back with readRules: a plain path rule is written as 'path'
	 * with its flags; a rule with matching types as {'types','path',flags,'text'}.
	 */
	public void writeElements(Enumeration rules)
	{
		impl.digestLine("RULES");
		println("RULES={");
		indent();
		while (rules.hasMoreElements()) {
			IteratorLocationRule rule = (IteratorLocationRule) rules.nextElement();
			ElementType[] types = rule.getNodeTests();
			String path = rule.getPath() != null ? rule.getPath().toString() : Messages.EMPTY;
			StringBuffer buf = new StringBuffer();
			if (types == null || types.length == 0) {
				buf.append(escape(path));
				impl.digestLine("RULE");
				impl.digestBodyLine(path);
				if (rule.isDisabled()) {
					buf.append(" DISABLED");
					impl.digestLine("DISABLED");
				}
				if (rule.isRecursive()) {
					buf.append(rule.isDisabled() ? "," : " ").append("recursive");
					impl.digestLine("recursive");
				}
				buf.append(';');
			}
			else {
				StringBuffer typeNames = new StringBuffer();
				for (int i = 0; i < types.length; i++) {
					if (i > 0) typeNames.append('|');
					typeNames.append(types[i].getGlobalName());
				}
				buf.append('{').append(escape(typeNames.toString()));
				buf.append(',').append(escape(path));
				if (rule.isDisabled()) buf.append(",DISABLED");
				if (rule.isRecursive()) buf.append(",recursive");
				if (rule.getText() != null) buf.append(',').append(escape(rule.getText()));
				buf.append('}');
			}
			println(buf.toString());
		}
		unindent();
		println("}");
	}

	/**
	 * A sorting key, read back with readRuleSet: one key as {lpath='..',options} or
	 * {expr='..',options}; several as {{..};{..}[;unique]}.
	 */
	public void writeTypedValue(ElementType scope, AbstractRenderable key, String name)
	{
		impl.digestLine(name);
		StringBuffer buf = new StringBuffer(name).append("={");
		if (key instanceof SortKey) {
			appendSortKey(buf, (SortKey) key);
		}
		else {
			SortKey[] keys = key.getSource().getSubkeys();
			for (int i = 0; i < keys.length; i++) {
				if (i > 0) buf.append(';');
				buf.append('{');
				appendSortKey(buf, keys[i]);
				buf.append('}');
			}
			if (key.isUnique()) {
				buf.append(";unique");
				impl.digestLine("unique");
			}
		}
		println(buf.append('}').toString());
	}

	private void appendSortKey(StringBuffer buf, SortKey key)
	{
		String text;
		if (key.getKind() == 0) {
			buf.append("expr=");
			impl.digestLine("expr");
			text = key.getExpression();
		}
		else {
			buf.append("lpath=");
			impl.digestLine("lpath");
			text = LocationPath.formatPaths(key.getFields());
		}
		buf.append(escape(text));
		impl.digestBodyLine(text);

		String order = ParamConstants.ORDER_NAMES[key.getDirection()];
		buf.append(',').append(order);
		impl.digestLine(order);
		if (key.isUnique()) {
			buf.append(",unique");
			impl.digestLine("unique");
		}
		if (key.isIgnoreCase()) {
			buf.append(",case_sensitive");
			impl.digestLine("case_sensitive");
		}
	}
}
