package com.syrenix.category;

import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.util.PackageNameMap;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

/**
 * The documentation model of the expression assistant: the functions, function categories and
 * object types known to a function registry, for the classes of a data model. The registry's
 * definitions for those classes document them (see DocNode).
 */
public final class DocModel
{
	private FunctionRegistry registry;

	public DocModel(FunctionRegistry registry)
	{
		this.registry = registry;
	}

	// the definitions of the classes, as bundles; later classes override earlier ones
	Vector getBundles(Class[] classes) {
		Vector bundles = new Vector();

		for (int i = 0; classes != null && i < classes.length; i++) {
			Properties defs = registry.getDefinitions(classes[i]);
			if (defs != null) bundles.add(new HashMap(defs));
		}
		return bundles;
	}

	/**
	 * The root of the category tree of the functions available for the classes whose flags
	 * lie from min to max (see MethodInfo.isApplicable).
	 */
	public Category getFunctionCategories(Class[] classes, int min, int max) {
		PackageNameMap store = new PackageNameMap();

		for (Enumeration en = getFunctions(classes); en.hasMoreElements();) {
			MethodInfo method = (MethodInfo)en.nextElement();
			if (!method.isApplicable(min, max)) continue;

			for (Enumeration paths = method.getSeeAlsoNames(classes); paths.hasMoreElements();) {
				String path = (String)paths.nextElement();

				Category ct = (Category)store.get(path);
				if (ct == null) {
					ct = new Category(this, path, classes);
					store.put(path, ct);
				}
				ct.addEntry(method);
			}
		}

		Category root = new Category(this, "", classes);
		root.loadChildren(store, classes);
		return root;
	}

	/**
	 * All forms of the functions available for the classes, by name.
	 */
	public Enumeration getFunctions(Class[] classes) {
		Vector methods = new Vector();
		String[] names = registry.getFunctionNames();

		for (int i = 0; i < names.length; i++) {
			FunctionRegistry.Function[] forms = registry.getFunctions(names[i]);

			for (int j = 0; j < forms.length; j++) {
				if (forms[j].isAvailableIn(classes)) methods.add(new MethodInfo(this, forms[j], classes));
			}
		}
		// the sort is stable: the forms of one function stay in registration order
		Collections.sort(methods);
		return methods.elements();
	}

	/**
	 * The properties registered for the type (with inherited, also those registered for its
	 * supertypes).
	 */
	public Enumeration getNestedClasses(Class type, Class[] classes, boolean inherited) {
		Vector result = new Vector();
		FunctionRegistry.PropertySet[] sets = registry.getPropertySets();

		for (int i = 0; i < sets.length; i++) {
			if (!(sets[i].type instanceof Class)) continue;

			Class owner = (Class)sets[i].type;
			if (inherited ? !owner.isAssignableFrom(type) : owner != type) continue;

			PropertyDescriptor[] props = sets[i].properties;
			for (int j = 0; j < props.length; j++)
				result.add(new ClassInfo(this, props[j].name, props[j].type, owner, classes));
		}
		return result.elements();
	}

	/**
	 * The functions available for the classes whose first parameter takes an object of the
	 * property's type.
	 */
	public Enumeration getMethods(ClassInfo property, Class[] classes) {
		return getMethods(property.getType(), classes);
	}

	public Enumeration findMethods(AnnotationInfo objectType, Class[] classes) {
		return getMethods(objectType.getType(), classes);
	}

	private Enumeration getMethods(Class type, Class[] classes) {
		Vector result = new Vector();

		for (Enumeration en = getFunctions(classes); en.hasMoreElements();) {
			MethodInfo method = (MethodInfo)en.nextElement();
			if (method.getParams().length > 0 && method.getParams()[0].type == type) result.add(method);
		}
		return result.elements();
	}

	/**
	 * The types with registered properties.
	 */
	public Enumeration getObjectTypes(Class[] classes) {
		Vector result = new Vector();
		Vector types = new Vector();
		FunctionRegistry.PropertySet[] sets = registry.getPropertySets();

		for (int i = 0; i < sets.length; i++) {
			if (!(sets[i].type instanceof Class) || types.contains(sets[i].type)) continue;

			types.add(sets[i].type);
			result.add(new AnnotationInfo(this, (Class)sets[i].type, classes));
		}
		return result.elements();
	}

	/**
	 * The object type of the class; a class with no registered properties (String, Boolean,
	 * an array...) gets one of its own, documented only by its definitions if any.
	 */
	public AnnotationInfo getObjectType(Class type, Class[] classes) {
		for (Enumeration en = getObjectTypes(classes); en.hasMoreElements();) {
			AnnotationInfo info = (AnnotationInfo)en.nextElement();
			if (info.getType() == type) return info;
		}
		return new AnnotationInfo(this, type, classes);
	}

	/**
	 * The properties of the object type with the given class name.
	 */
	public Enumeration findClasses(String className, Class[] classes, boolean inherited) {
		for (Enumeration en = getObjectTypes(classes); en.hasMoreElements();) {
			AnnotationInfo info = (AnnotationInfo)en.nextElement();
			if (info.getQualifiedName().equals(className))
				return getNestedClasses(info.getType(), classes, inherited);
		}
		return new Vector().elements();
	}
}
