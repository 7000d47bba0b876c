package com.syrenix.category;

import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.util.Messages;

import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One registered form of a function: its name with one parameter list.
 */
public final class MethodInfo
	extends DocNode
	implements Comparable
{
	private static final ParamInfo[] NO_PARAMS = new ParamInfo[0];

	private FunctionRegistry.Function function;

	MethodInfo(DocModel model, FunctionRegistry.Function function, Class[] classes)
	{
		super(model, function.name, classes);

		this.function = function;

		initClasses(classes);
	}

	String getKeyPrefix() {
		return "function." + name;
	}

	public ParamInfo[] getParams() {
		return function.params != null ? function.params : NO_PARAMS;
	}

	public Class getReturnType() {
		return function.query.getResultClass();
	}

	/**
	 * True if the last parameter takes any number of arguments (flag 4).
	 */
	public boolean isVarArgs() {
		ParamInfo[] params = getParams();
		return params.length > 0 && (params[params.length - 1].flags & 4) != 0;
	}

	/**
	 * True if the function was registered with a flag value from min to max (no upper bound when
	 * max is less than min); a function registered without flags counts as flag 0.
	 */
	public boolean isApplicable(int min, int max) {
		int[] flags = function.flags;
		if (flags == null) flags = new int[] { 0 };

		for (int i = 0; i < flags.length; i++) {
			if (flags[i] >= min && (max < min || flags[i] <= max)) return true;
		}
		return false;
	}

	/**
	 * The paths of the categories the function is listed in (the comma-separated "categories"
	 * definition).
	 */
	public Enumeration getSeeAlsoNames(Class[] classes) {
		Vector names = new Vector();
		String list = getProperty("categories");

		if (list != null) {
			for (StringTokenizer st = new StringTokenizer(list, ","); st.hasMoreTokens();) {
				String path = st.nextToken().trim();
				if (path.length() > 0) names.add(path);
			}
		}
		return names.elements();
	}

	/**
	 * The locations of the function's documentation; the registry keeps none, so this is null.
	 */
	public URL[] resolveUrls(Class[] classes) {
		return null;
	}

	// IMPLEMENT java.lang.Comparable interface

	public int compareTo(Object obj) {
		return name.compareTo(((MethodInfo)obj).name);
	}

	public String toString() {
		return Messages.format("%1%(%2%)", name, String.valueOf(getParams().length));
	}
}
