package com.syrenix.api.flexquery;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

/**
 * The functions and object properties FlexQuery expressions may use. Functions are registered
 * by name with their parameter lists and the context types they need; the compiler looks them up
 * by name and argument count for its context classes.
 */
public class FunctionRegistry {

	/**
	 * One registered form of a function: one name with one parameter list.
	 */
	public static final class Function {
		public final String name;
		/** null: the arguments are not checked */
		public final ParamInfo[] params;
		/** The int values given at registration, kept for the compiler as they are; may be null */
		public final int[] flags;
		/** The context types the function needs; null: any context */
		public final Object[] contextTypes;
		public final FlexQuery query;

		Function(String name, ParamInfo[] params, int[] flags, Object[] contextTypes, FlexQuery query) {
			this.name = name;
			this.params = params;
			this.flags = flags;
			this.contextTypes = contextTypes;
			this.query = query;
		}

		/**
		 * True if every context type of the function is one of (or a supertype of one of) the
		 * given classes.
		 */
		public boolean isAvailableIn(Class[] classes) {
			if (contextTypes == null) return true;
			for (int i = 0; i < contextTypes.length; i++) {
				if (!(contextTypes[i] instanceof Class)) continue;
				Class type = (Class) contextTypes[i];
				boolean found = false;
				for (int j = 0; classes != null && j < classes.length && !found; j++)
					found = type.isAssignableFrom(classes[j]);
				if (!found) return false;
			}
			return true;
		}
	}

	/**
	 * The properties registered for one type.
	 */
	public static final class PropertySet {
		public final Object group;
		public final Object type;
		public final PropertyDescriptor[] properties;

		PropertySet(Object group, Object type, PropertyDescriptor[] properties) {
			this.group = group;
			this.type = type;
			this.properties = properties;
		}
	}

	/** name -> Vector of Function, in registration order */
	private final HashMap functions = new HashMap();
	private final Vector propertySets = new Vector();
	/** context class -> Properties loaded by loadDefinitions */
	private final HashMap definitions = new HashMap();

	//--- Functions ----------------------------------------------------

	public void register(String name, ParamInfo[] params, Object[] contextTypes, FlexQuery query) {
		add(name, params, null, contextTypes, query);
	}

	public void register(String name, ParamInfo[][] variants, Object[] contextTypes, FlexQuery query) {
		register(new String[] { name }, variants, (int[]) null, contextTypes, query);
	}

	public void register(String name, ParamInfo[] params, int flags, Object[] contextTypes, FlexQuery query) {
		add(name, params, new int[] { flags }, contextTypes, query);
	}

	public void register(String name, ParamInfo[][] variants, int flags, Object[] contextTypes, FlexQuery query) {
		register(new String[] { name }, variants, new int[] { flags }, contextTypes, query);
	}

	public void register(String name, ParamInfo[] params, int[] flags, Object[] contextTypes, FlexQuery query) {
		add(name, params, flags, contextTypes, query);
	}

	public void register(String name, ParamInfo[][] variants, int[] flags, Object[] contextTypes, FlexQuery query) {
		register(new String[] { name }, variants, flags, contextTypes, query);
	}

	public void register(String[] names, ParamInfo[] params, Object[] contextTypes, FlexQuery query) {
		register(names, params, (int[]) null, contextTypes, query);
	}

	public void register(String[] names, ParamInfo[][] variants, Object[] contextTypes, FlexQuery query) {
		register(names, variants, (int[]) null, contextTypes, query);
	}

	public void register(String[] names, ParamInfo[] params, int[] flags, Object[] contextTypes, FlexQuery query) {
		for (int i = 0; i < names.length; i++)
			add(names[i], params, flags, contextTypes, query);
	}

	/**
	 * Registers every parameter list under every name.
	 */
	public void register(String[] names, ParamInfo[][] variants, int[] flags, Object[] contextTypes, FlexQuery query) {
		for (int i = 0; i < names.length; i++)
			for (int j = 0; j < variants.length; j++)
				add(names[i], variants[j], flags, contextTypes, query);
	}

	private void add(String name, ParamInfo[] params, int[] flags, Object[] contextTypes, FlexQuery query) {
		Vector forms = (Vector) functions.get(name);
		if (forms == null) {
			forms = new Vector();
			functions.put(name, forms);
		}
		forms.add(new Function(name, params, flags, contextTypes, query));
	}

	/**
	 * The names of the registered functions.
	 */
	public String[] getFunctionNames() {
		return (String[]) functions.keySet().toArray(new String[functions.size()]);
	}

	/**
	 * All registered forms of the named function, in registration order; empty if none.
	 */
	public Function[] getFunctions(String name) {
		Vector forms = (Vector) functions.get(name);
		return forms != null ? (Function[]) forms.toArray(new Function[forms.size()]) : new Function[0];
	}

	/**
	 * The first form of the named function that takes argCount arguments and is available for
	 * the given context classes (a form without parameter list takes any count), or null.
	 */
	public Function findFunction(String name, int argCount, Class[] contextClasses) {
		Function[] forms = getFunctions(name);
		for (int i = 0; i < forms.length; i++) {
			Function f = forms[i];
			if ((f.params == null || f.params.length == argCount) && f.isAvailableIn(contextClasses))
				return f;
		}
		return null;
	}

	//--- Properties ---------------------------------------------------

	/**
	 * Registers the properties expressions may read from objects of the given type.
	 */
	public void register(Object group, Object type, PropertyDescriptor[] properties) {
		propertySets.add(new PropertySet(group, type, properties));
	}

	/**
	 * The registered property sets, in registration order.
	 */
	public PropertySet[] getPropertySets() {
		return (PropertySet[]) propertySets.toArray(new PropertySet[propertySets.size()]);
	}

	/**
	 * The named property of the given class (or of one of its supertypes), or null.
	 */
	public PropertyDescriptor findProperty(String name, Class type) {
		for (int i = 0; i < propertySets.size(); i++) {
			PropertySet set = (PropertySet) propertySets.get(i);
			if (!(set.type instanceof Class) || !((Class) set.type).isAssignableFrom(type)) continue;
			for (int j = 0; j < set.properties.length; j++)
				if (set.properties[j].name.equals(name)) return set.properties[j];
		}
		return null;
	}

	//--- Definitions --------------------------------------------------

	/**
	 * Loads further definitions (a properties resource) for the given context class.
	 */
	public void loadDefinitions(URL url, Class contextClass) throws IOException {
		Properties props = new Properties();
		InputStream in = url.openStream();
		try {
			props.load(in);
		} finally {
			in.close();
		}
		Properties known = (Properties) definitions.get(contextClass);
		if (known == null) definitions.put(contextClass, props);
		else known.putAll(props);
	}

	/**
	 * The definitions loaded for the given context class, or null.
	 */
	public Properties getDefinitions(Class contextClass) {
		return (Properties) definitions.get(contextClass);
	}

	//--- Compiler -----------------------------------------------------

	/**
	 * A compiler (and evaluator) of queries for the given context classes: the classes of the
	 * data source and contextClass, the class of the context object (GOMContext.CLASS or
	 * TemplateParamContext.CLASS).
	 */
	public FlexQueryCompiler createCompiler(Class[] contextClasses, Class contextClass) {
		return new FlexQueryCompiler(this, contextClasses, contextClass);
	}
}
