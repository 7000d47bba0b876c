/*
 * Base tree node for a documentation browser. It holds the owning tree panel, that panel's object
 * model and a kind code that subclasses set. A node may carry labels, from which the tree builds
 * its HTML help, or a NodePanel source that marks it as bound. Expansion is a no-op here, so
 * subclasses fill in children lazily. Two static helpers render a method's signature as plain text
 * or as indented HTML.
 */
package com.syrenix.help.browser;

import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.gui.components.Described;
import com.syrenix.category.QueryChecker;
import com.syrenix.category.MethodInfo;
import com.syrenix.category.DocModel;
import com.syrenix.util.Messages;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

class AttributeNode2 extends DefaultMutableTreeNode implements Described
{
	static final int KIND_NONE = 0;
	static final int KIND_ATTRIBUTE = 1;
	static final int KIND_OPERATOR = 2;
	static final int KIND_CATEGORY = 3;
	static final int KIND_LITERAL = 4;
	static final int KIND_FUNCTION = 5;
	static final int KIND_GROUP = 6;
	static final int KIND_SEPARATOR = 7;
	static final int KIND_ERROR = 8;
	static final int KIND_PLACEHOLDER = 9;

	protected DocBrowserPanel tree;
	protected DocModel context;
	protected int kind = KIND_NONE;

	protected boolean expanded = false;

	private String[] labels = null;
	private NodePanel source = null;

	AttributeNode2(DocBrowserPanel tree)
	{
		super();

		this.tree = tree;

		context = tree.objectModel;
	}

	AttributeNode2(DocBrowserPanel tree, String title)
	{
		super(title);

		this.tree = tree;

		context = tree.objectModel;
	}

	AttributeNode2(DocBrowserPanel tree, String title, NodePanel source)
	{
		super(title);

		this.tree = tree;

		context = tree.objectModel;
		this.source = source;
	}

	AttributeNode2(DocBrowserPanel tree, String title, String label)
	{
		super(title);

		this.tree = tree;

		context = tree.objectModel;
		labels = new String[] {label};
	}

	AttributeNode2(DocBrowserPanel tree, String title, String[] labels)
	{
		super(title);

		this.tree = tree;

		context = tree.objectModel;
		this.labels = labels;
	}

	int getKind()
	{
		return kind;
	}

	NodePanel getSource()
	{
		return source;
	}

	void expand()
	{
		// nothing
	}

	/**
	 * Without labels the description falls back to Messages.EMPTY.
	 */
	String getDescription()
	{
		return labels != null
			? tree.buildHelpHtml(labels)
			: Messages.EMPTY;
	}

	public String format(Object context, boolean atomic)
	{
		return atomic ? toString() : null;
	}

	boolean isBound()
	{
		return source != null && source.isEditable();
	}

	/**
	 * Walks up through the parents until it reaches a node with a source and adds that source's
	 * title, so at most one title is added. Every ancestor is cast to this class.
	 */
	void collectSources(Vector accum)
	{
		if(source != null)
			accum.add(source.getTitle());
		else
		{
			AttributeNode2 parent = (AttributeNode2) getParent();
			if(parent != null)
				parent.collectSources(accum);
		}
	}

	/**
	 * Builds text such as "f (String s, int)" when hasBlanks is set and the type names come back
	 * as String and int. skipFirst drops the first parameter. Names are added only when they are
	 * not empty. A var-args method gets a final "...", preceded by a comma with no blank.
	 */
	static String signatureOf(MethodInfo method, boolean skipFirst, boolean hasBlanks)
	{
		StringBuffer sb = new StringBuffer();

		sb.append(method.getName());
		if(hasBlanks)
			sb.append(' ');
		sb.append('(');

		ParamInfo[] params = method.getParams();

		boolean isFirst = true;
		for(int i = skipFirst ? 1 : 0; i < params.length; i++)
		{
			ParamInfo param = params[i];

			if(!isFirst)
			{
				sb.append(',');
				if(hasBlanks)
					sb.append(' ');
			}

			sb.append(QueryChecker.getTypeName(param.type));

			String paramName = param.name;
			if(paramName.length() > 0)
				sb.append(' ').append(paramName);

			isFirst = false;
		}

		if(method.isVarArgs())
		{
			if(!isFirst)
			{
				sb.append(',');
			}
			sb.append("...");
		}

		sb.append(')');

		return sb.toString();
	}

	static void appendHtmlSignature(StringBuffer accum, MethodInfo method)
	{
		accum.append("<pre><font size=-1>");

		String returnClassName = QueryChecker.getTypeName(method.getReturnType());
		Messages.appendFormat(accum, "<font color=\"blue\">%1%</font> ", returnClassName);

		String name = method.getName();
		Messages.appendFormat(accum, "<b>%1%</b>(", name);

		// Width of the return type, a space, the name and "(", so each continuation line lines up
		// under the first parameter. For example, return type String and name concat give 6 + 6 +
		// 2 = 14 spaces. The HTML tags do not count because they are not displayed.
		int startLevel = returnClassName.length() + name.length() + 2;

		ParamInfo[] params = method.getParams();
		boolean isFirst = true;
		for(int i = 0; i < params.length; i++)
		{
			ParamInfo param = params[i];

			if(!isFirst)
			{
				accum.append(",\n").append(Messages.repeat(" ", startLevel));
			}

			Messages.appendFormat(accum, "<font color=\"blue\">%1%</font>", QueryChecker.getTypeName(param.type));

			String paramName = param.name;
			if(paramName != null)
				accum.append(' ').append(paramName);

			isFirst = false;
		}

		if(method.isVarArgs())
		{
			if(!isFirst)
			{
				accum.append(",\n").append(Messages.repeat(" ", startLevel));
			}
			accum.append("...");
		}

		accum.append(")</font></pre>");
	}

}
