package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.dsm.MapDSMElement;
import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ObjectStack;
import com.syrenix.util.OneShotEnumeration;
import com.sun.javadoc.AnnotationDesc;
import com.sun.javadoc.AnnotationTypeDoc;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ConstructorDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.ExecutableMemberDoc;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.MemberDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Element context for Javadoc.
 *
 */
public final class JavadocDsm extends JavadocRootDsm implements DSM, FlexQueryContext {
	
	/**
	 * Evaluated once at class initialization, so constructing with a null registry must succeed or
	 * the class cannot load.
	 */
	public static final Class selfClass = new JavadocDsm(null).getClass();
	
	//	The root element.
	private RootDoc rootDoc;
	
	//	The root element of this document tree.
	JavadocElement rootElement;
	
	//	A pool for JavadocElements.
	static final ObjectStack elementPool = new ObjectStack();

	//	A pool for CustomElement instances.
	static final ObjectStack customElementPool = new ObjectStack();

	//	Map of package names to external link urls.
	private HashMap externalLinks;
	
	//	The flags set in the current Javadoc generation.
	int flags;
	
	//	The javadoc options. They can have multiple values.
	//	Each entry here is a String[] or a Vector of String[].
	//	If an option has only one value, it's a single String[].
	//	If >1, a vector of String[].
	private HashMap optionMap = new HashMap();
	
	/**
	 * Constructor.
	 * 
	 * @param registry The DSM registry.
	 */
	JavadocDsm(DsmRegistry registry) {
		super(registry);
	}
	
	/**
	 * Clears the element pools.
	 */
	public void close() {
		//	Clear the pools.
		elementPool.clear();
		// Both pools are static, so clearing them affects every JavadocDsm instance, not only this
		// one.
		customElementPool.clear();
	}
	
	/**
	 * Initializes this DSM from the doclet data.
	 */
	@Override
	public DSM createDsm(Object[] docletData, ProgressIndicator context) {
		//	Get the root element and keep a reference.
		rootDoc = (RootDoc)docletData[0];
		// docletData is expected as [RootDoc, HashMap of package name to link URL, Integer flags].
		// A wrong type at any index throws ClassCastException, and a null third entry throws
		// NullPointerException on unboxing.
		rootElement = createElement(rootDoc, rootDocElement);
		
		//	Copy the other data.
		externalLinks = (HashMap)docletData[1];
		flags         = ((Integer)docletData[2]).intValue();
		
		//	Load the options.
		loadOptions();
		
		// optionMap is not cleared here, so a second createDSM on the same instance appends every
		// option again as extra values.
		return this;
	}

	/**
	 * This is the root DSM. Returns `null`.
	 */
	public String getName() {
		return null;
	}
	
	/**
	 * This DSM is its own type.
	 */
	public DSMType getDsmType() {
		return this;
	}
	
	/**
	 * Returns the query contexts, which is only this one.
	 */
	public FlexQueryContext[] getContexts() {
		// A new array is built per call, so callers may modify it without affecting this DSM.
		return new FlexQueryContext[] {this};
	}
	
	/**
	 * Creates a new instance.
	 * 
	 * @return The instance.
	 */
	public MapDSMElement createElement() {
		// Recycled instances are rebound by setContext, so one taken from the pool never keeps the
		// DSM it last served.
		CustomElement element = (CustomElement)customElementPool.take();
		if (element == null) {
			element = new CustomElement();
		}
		element.setContext(this);
		
		return element;
	}
	
	/**
	 * Creates a new DSM element.
	 * 
	 * @param element The element instance.
	 * @param handler The element type.
	 * @return The DSM element.
	 */
	JavadocElement createElement(Object element, DocElementHandler handler) {
		//	Use the pool.
		JavadocElement docElement = (JavadocElement)elementPool.take();
		// take() returns null when the pool is empty, and only then is a new element allocated.
		// init runs for both recycled and new elements.
		if (docElement == null) {
			docElement = new JavadocElement();
		}

		docElement.init(this, element, handler);
		
		return docElement;
	}
	
	/**
	 * Returns the root element.
	 * 
	 * @return The root element.
	 */
	public DSMElement getRootElement() {
		return rootElement;
	}
	
	/**
	 * Looks up a DSM element by name.
	 * 
	 * @param id The element.
	 * @param results The accepted element types.
	 * @return The element handle (`null` if an invalid element).
	 */
	public DSMElement findElement(Object id, GOMElementType[] results) {
		//	
		//	Try for the given element types.
		//	
		if ((results != null) && (results.length > 0)) {
			//	Loop for the result types and find an element type which
			//	can accept `id`.
			
			for (int r = results.length; --r >= 0; ) {
				// Scanned from the last entry to the first, so when several types accept id, the
				// one latest in results wins. A type whose DSM type is not a DocElementHandler
				// throws ClassCastException.
				DocElementHandler handler = (DocElementHandler)results[r].getDSMElementType();
				
				if (handler.matches(id)) {
					return handler.createElement(this, id);
				}
			}
			
		} else if (id instanceof ProgramElementDoc) {
			//	
			//	If no element types are given, find the approximate type
			//	by checking the hierarchy.
			//	
			
			//	BEWARE: Most derived object first!
			if (id instanceof ClassDoc) {
				return createElement(id, classDocElement);
			}

			if (id instanceof ExecutableMemberDoc) {
				return createElement(id, executableMemberElement);
			}

			if (id instanceof FieldDoc) {
				return createElement(id, fieldElement);
			}

			// Any other ProgramElementDoc subtype lands here.
			return createElement(id, programElement);
			
		} else if (id instanceof PackageDoc) {
			return createElement(id, packageElement);
			
		} else if (id instanceof Type) {
			// A ClassDoc is also a Type, but the ProgramElementDoc branch above has already taken
			// it.
			return createElement(id, typeElement);
			
		} else if (id instanceof Doc) {
			// Must stay after PackageDoc and ProgramElementDoc, which are Doc subtypes too; moving
			// it up would hide them.
			return createElement(id, docElement);
			
		} else if (id instanceof Tag) {
			return createElement(id, tagElement);
			
		} else if (id instanceof AnnotationDesc) {
			return createElement(id, annotationDescElement);
			
		} else if (id instanceof CustomElement) {
			//	A CustomElement instance. Make no copies. Return the same one.
			return (CustomElement)id;
			
		} else if (id != null) {
			// Unknown objects are wrapped with a null handler rather than rejected.
			return createElement(id, null);
			
		}
		
		// Reached for a null id, or when results was given and no handler matched. The instanceof
		// fallback is not tried in that case.
		return null;
	}

	/**
	 * Returns the element label/name.
	 * 
	 * @param index The index.
	 * @return The label.
	 */
	public String getLabel(int index) {
		return null;
	}
	
	/**
	 * Returns the external link, if the element belongs to a foreign
	 * doc tree.
	 * 
	 * @param doc The Javadoc element.
	 * @return The URL.
	 */
	String getExternalLink(Doc doc) {
		// externalLinks is null before createDSM or when the doclet passed none; then nothing
		// counts as external.
		if (externalLinks == null) {
			return null;
		}
		
		if (doc instanceof PackageDoc) {
			String url = (String)externalLinks.get(((PackageDoc)doc).name());
			if (url != null) {
				StringBuffer buf = new StringBuffer(url);
				// The base URL is appended unchanged, so it must end with a separator. A base
				// ending in '/' gives "<base>package-summary.html?is-external=true".
				buf.append("package-summary").append(".html");
				return buf.append("?is-external=true").toString();
			}
			
		} else if (doc instanceof ClassDoc) {
			ClassDoc cls = (ClassDoc)doc;
			
			String url = (String)externalLinks.get(cls.containingPackage().name());
			if (url != null) {
				StringBuffer buf = new StringBuffer(url);
				buf.append(cls.name()).append(".html");
				return buf.append("?is-external=true").toString();
			}
			
		} else if (doc instanceof ExecutableMemberDoc) {
			ExecutableMemberDoc fn = (ExecutableMemberDoc)doc;
			
			String url = (String)externalLinks.get(fn.containingPackage().name());
			if (url != null) {
				StringBuffer buf = new StringBuffer(url);
				buf.append(fn.containingClass().name()).append(".html");
				buf.append("?is-external=true");
				
				// The anchor follows the query string. For example, bar(int, String) gives
				// "...?is-external=true#bar(int, java.lang.String)".
				buf.append('#').append(fn.name()).append(signatureOf(fn));
				return buf.toString();
			}
			
		} else if (doc instanceof FieldDoc) {
			FieldDoc field = (FieldDoc)doc;

			String url = (String)externalLinks.get(field.containingPackage().name());
			if (url != null) {
				StringBuffer buf = new StringBuffer(url);
				buf.append(field.containingClass().name()).append(".html");
				buf.append("?is-external=true");
				
				buf.append('#').append(field.name());
				return buf.toString();
			}
		}
		
		return null;
	}
	
	/**
	 * Resolves a `@link` tag.
	 * 
	 * @param context The reference context.
	 * @param name The referenced member name.
	 * @return The JavadocElement. `null` if not found.
	 */
	JavadocElement resolveLink(Object context, String name) {
		// Examples: "Foo#bar(int)" gives class "Foo" and member "bar(int)". "#bar" gives class
		// null and member "bar". "Foo#" gives class "Foo" and member null.
		int p = name.indexOf('#');
		
		String className;
		String memberName;
		if (p >= 0) {
			className  = name.substring(0, p).trim();
			
			memberName = name.substring(p + 1).trim();
			if (memberName.length() == 0) {
				memberName = null;
			}
		} else {
			//	No member. Start from the Doc element.
			className  = name.trim();
			memberName = null;
		}
		
		//	Try for the class. If NULL, look for member of current class.
		if (className.length() == 0) {
			className = null;
		}

		//	Get the Tag's host entity. This is the starting point.
		if (context instanceof Tag) {
			// A tag is resolved relative to the element that carries it.
			context = ((Tag)context).holder();
		}
		
		//
		//	Determine the Doc element which contains the
		//	class specified in 'name' .
		//
		PackageDoc packageDoc = null;
		ClassDoc classDoc      = null;
		
		// A member resolves names against its containing class. A Type uses its ClassDoc, which is
		// null for primitives.
		if (context instanceof MemberDoc) {
			classDoc = ((MemberDoc)context).containingClass();
			
		} else if (context instanceof ClassDoc) {
			classDoc = (ClassDoc)context;
			
		} else if (context instanceof PackageDoc) {
			packageDoc = (PackageDoc)context;
			
		} else if (context instanceof Type) {
			classDoc = ((Type)context).asClassDoc();
		}
		
		//
		//	Find the ClassDoc.
		//
		ClassDoc cls = null;
		// With no class name and no class context, such as "#bar" from a package, cls stays null
		// and null is returned.
		if (classDoc != null) {
			//	Look for the class in context of this class.
			cls = (className != null)? classDoc.findClass(className) : classDoc;
			
		} else if (className != null) {
			if (packageDoc != null) {
				//	Look for a class in same or imported package.
				cls = packageDoc.findClass(className);
			} else {
				//	Look for a global class.
				cls = rootDoc.classNamed(className);
			}
		}
		
		if (cls != null) {
			if (memberName == null) {
				//	No member. Return class.
				return createElement(cls, classDocElement);
			}
			
			//	A '(' in the member name tells if it's a method or a constructor.
			if ((p = memberName.indexOf('(')) >= 0) {
				//	The signature starts at index p.
				String m = memberName.substring(0, p).trim();
				// signature keeps its parentheses and is compared as an exact string with
				// signature(), so spacing and qualification in the link text must match.
				String signature = memberName.substring(p);
				
				// A name equal to the class name means a constructor only when cls is a class;
				// otherwise the method search is used.
				if (cls.isClass() && (m.equals(cls.name()))) {
					//	A constructor.
					ConstructorDoc []cons = cls.constructors(false);
					
					for (int c = cons.length; --c >= 0; ) {
						ConstructorDoc con = cons[c];
						if (signature.equals(con.signature())) {
							//	Found it.
							return createElement(con, constructorElement);
						}
					}
					
				} else {
					//	 A method.
					MethodDoc []mtds = cls.methods(false);
					
					// methods(false) skips access filtering but holds only methods declared in
					// cls, so inherited methods are not found.
					for (int mi = mtds.length; --mi >= 0; ) {
						MethodDoc mt = mtds[mi];
						
						if (m.equals(mt.name()) && signature.equals(mt.signature())) {
							//	This is one.
							return createElement(mt, methodElement);
						}
					}
				}
				
			} else {
				//	A field.
				FieldDoc []flds = cls.fields(false);
				
				//	Linear search for the field.
				for (int fi = flds.length; --fi >= 0; ) {
					FieldDoc fld = flds[fi];
					// Field names match exactly; surrounding spaces were trimmed above.
					if (memberName.equals(fld.name())) {
						//	Found it.
						return createElement(fld, fieldElement);
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Returns the package element given the package name.
	 *  
	 * @param name The package name.
	 * @return The JavadocElement, `null` if no such package.
	 */
	JavadocElement packageElement(String name) {
		// packageNamed returns null for a package outside this run.
		PackageDoc packageDoc = rootDoc.packageNamed(name);
		
		return (packageDoc != null)? createElement(packageDoc, packageElement) : null;
	}

	/**
	 * Checks the specified element for an annotation of specified name.
	 * 
	 * @param element The Javadoc element. Could be a ProgramElementDoc,
	 * 				  PackageDoc, Parameter, Type or an AnnotationDesc.
	 * @param name The qualified type name,  e.g. `com.mycompany.Simple`.
	 * @return The annotation, `null` if not found.
	 */
	static AnnotationDesc findAnnotation(Object element, String name) {
		// The element's own annotations are checked before any enclosing class is consulted.
		AnnotationDesc tag = null;
		
		if (element != null) {
			if (element instanceof ProgramElementDoc) {
				ProgramElementDoc pedoc = (ProgramElementDoc)element;
				
				//	Check in the annotation of the this method,field,parameter.
				tag = findAnnotationIn(pedoc.annotations(), name);
				
				// Walks outward through enclosing classes. For a top-level class containingClass()
				// is null, which the null check above turns into the end of the recursion.
				if (tag == null) {
					//	Check in the containing class.
					tag = findAnnotation(pedoc.containingClass(), name);
				}
				
			} else if (element instanceof PackageDoc) {
				//	Look into the package descriptor.
				tag = findAnnotationIn(((PackageDoc)element).annotations(), name);				
				
			} else if (element instanceof Parameter) {
				//	Look into the parameter's annotations.
				tag = findAnnotationIn(((Parameter)element).annotations(), name);				

			} else if (element instanceof Type) {
				Type typeElement = (Type)element;
				ClassDoc cls = typeElement.asClassDoc();
				
				if (cls != null) {
					//	Check in the annotations of the class first.
					tag = findAnnotationIn(cls.annotations(), name);
					
					if (tag == null) {
						//	Check in the containing class.
						tag = findAnnotation(cls.containingClass(), name);
					}
				}
			} else if (element instanceof AnnotationDesc) {
				// For an annotation, the annotation type's own annotations are checked, then its
				// enclosing classes.
				AnnotationTypeDoc type = ((AnnotationDesc)element).annotationType();
				
				tag = findAnnotationIn(type.annotations(), name);
				
				if (tag == null) {
					//	Check in the containing class.
					tag = findAnnotation(type.containingClass(), name);
				}
			}
		}
		
		return tag;
	}
	
	/**
	 * Scans from the end, so when name occurs more than once the last-declared annotation is
	 * returned. A null array gives null.
	 */
	private static AnnotationDesc findAnnotationIn(AnnotationDesc []elements, String name) {
		AnnotationDesc annotation = null;
		
		if (elements != null) {
			for (int e = elements.length; --e >= 0; ) {
				AnnotationDesc element = elements[e];
				AnnotationTypeDoc tag = element.annotationType();
				
				if (tag.qualifiedName().equals(name)) {
					//	Use this one.
					annotation = element;
					break;
				}
			}
		}
		
		return annotation;
	}
	
	/**
	 * Looks up a Javadoc tag in an element's doc string.
	 * 
	 * @param element The Javadoc element.
	 * @param tagName The tag name.
	 * @return The tag.
	 */
	static Tag findTag(Doc element, String tagName) {
		Tag tag = null;
		
		if (element != null) {
			// Only the first tag of the name is returned. A program element without it inherits
			// from its enclosing classes, recursively; packages and other Docs have no fallback.
			Tag []ls = element.tags(tagName);
			
			if ((ls != null) && (ls.length > 0)) {
				tag = ls[0];
				
			} else if (element instanceof ProgramElementDoc) {
				//	Look in the containing class.
				tag = findTag(((ProgramElementDoc)element).containingClass(), tagName);
			}
		}
		
		return tag;
	}
	
	/**
	 * Returns the signature of an ExecutableMemberDoc (a method or a constructor).
	 * Includes the parentheses and qualified parameter classes.
	 * For varargs methods, the last parameter ends with `...`.
	 * 
	 * @param ex The executable member element.
	 * @return The signature string.
	 */
	static String signatureOf(ExecutableMemberDoc ex) {
		StringBuffer buf = new StringBuffer();
		buf.append('(');
		
		Parameter[] params = ex.parameters();
		
		if (params != null) {
			int p = 0;
			// np counts down while p counts up, so np == 0 marks the last parameter. Examples: no
			// parameters gives "()", and a varargs (String, int...) gives "(java.lang.String,
			// int...)".
			for (int np = params.length; --np >= 0; ) {
				if (p > 0) {
					buf.append(", ");
				}
				
				Type type = params[p++].type();
				buf.append(type.qualifiedTypeName());
				String dim = type.dimension();
				
				if ((np == 0) && ex.isVarArgs()) {
					buf.append(dim.substring(0, dim.length() - 2)).append("...");
				} else {
					buf.append(dim);
				}
			}
		}
		
		buf.append(')');
		return buf.toString();
	}
	
	/**
	 * Checks if a type is a sub-type of another.
	 * 
	 * @param sub The sub-type tested.
	 * @param sup The super-type.
	 * @return `TRUE` if it is a subtype.
	 */
	static boolean isSubtypeOf(ClassDoc sub, ClassDoc sup) {
		if (sub == sup) {	//	A type is not a subtype of itself.
			return false;
		}
		
		// An interface is never a subtype of a class here.
		if (sub.isInterface()) {
			return sup.isInterface() && implementsInterface(sub, sup);
			
		} else {
			//	sub is class.
			if (sup.isInterface()) {
				return implementsInterface(sub, sup);
			} else {
				return sub.subclassOf(sup);
			}
		}
	}
	
	/**
	 * Checks if a type implements or extends an interface. Depth-first search.
	 * 
	 * @param type The (sub-)type.
	 * @param target The target type.
	 * @return `TRUE` if sub-type.
	 */
	private static boolean implementsInterface(ClassDoc type, ClassDoc target) {
		//	Check the directly implemented interfaces.
		ClassDoc []ls = type.interfaces();
		
		// Recurses into each interface's super-interfaces, then up the superclass chain. target is
		// compared by identity, so both ClassDocs must come from the same run.
		for (int i = ls.length; --i >= 0; ) {
			ClassDoc iface = ls[i];
			
			if ((iface == target) || implementsInterface(iface, target)) {
				return true;
			}
		}
		
		//	Do the same with the supers.
		ClassDoc superClass = type.superclass();
		
		// Ends at a type that has no superclass.
		return (superClass != null)? implementsInterface(superClass, target) : false;
	}
	
	/**
	 * Loads all options given in to javadoc.
	 */
	private void loadOptions() {
		String [][]options = rootDoc.options();
		
		for (int i = 0; i < options.length; i++) {
			String[] op = options[i];

			// Example: "-link a" then "-link b" stores String[]{"a"} first, then a Vector of {"a"}
			// and {"b"}. A bare flag stores an empty array.
			String key = op[0];
			int len = op.length - 1;
			// values is never null, even for zero-length flags, so a null from get() always means
			// the option is absent.
			String []values = new String[len];
			
			if (len > 0) {
				System.arraycopy(op, 1, values, 0, len);
			}

			Object val = optionMap.get(key);
			if (val != null) {
				//	We have more than one value for this key.
				Vector vals;
				if (val instanceof String[]) {
					//	First time we have a second entry for this property.
					vals = new Vector();
					vals.add(val);
					optionMap.put(key, vals);
				} else {
					vals = (Vector)val;
				}
				vals.add(values);
				
			} else {
				//	Just this value for this key.
				optionMap.put(key, values);
			}
		}
	}
	
	/**
	 * Tests if a an option was set on the command line.
	 * 
	 * @param name The option name.
	 * @return `TRUE` if option was set.
	 */
	boolean hasOption(String name) {
		return optionMap.containsKey(name);
	}
	
	/**
	 * Returns the last value of an option. Useful when the option is
	 * of scalar value, or there are multiple values and only one is allowed.
	 * 
	 * @param name The option name.
	 * @return The value. If the option is not set, it'll return `null`.
	 */
	String []getOptionValue(String name) {
		Object val = optionMap.get(name);
		String []ret = null;
		
		if (val != null) {
			if (val instanceof String[]) {
				//	Just this one. No other values for this option.
				ret = (String[])val;
				
			} else {
				//	Multiple values. Return the last one.
				ret = (String[])((Vector)val).lastElement();
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns the list the values of an option.
	 * 
	 * @param name The option name.
	 * @return The list of values. It could be one or more.
	 */
	Enumeration getOptionValues(String name) {
		Object val = optionMap.get(name);
		Enumeration ret;
		
		if (val != null) {
			if (val instanceof String[]) {
				//	Just this one. No other values for this option.
				ret = new OneShotEnumeration(val);
				
			} else {
				//	Multiple values. Enumerate all of them.
				ret = ((Vector)val).elements();
			}
		} else {
			//	Empty enumeration.
			ret = ArrayUtil.EMPTY_ENUMERATION;
		}
		
		return ret;
	}
}
