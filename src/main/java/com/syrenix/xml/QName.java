package com.syrenix.xml;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.api.flexquery.PropertyGetter;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.util.Messages;

/**
 *	Represents a qualified name: local name, namespace and prefix.
 *	<p> 
 *	The <code>equals</code> and <code>compareTo</code> 
 *	operations are namespace-sensitive: two QName objects with a namespace
 *	are equal iff their local name and namespace parts are equal respectively.
 */
public class QName implements Comparable {

	/**
	 * Resolved once when the class loads; a missing class surfaces as NoClassDefFoundError.
	 */
	public static final Class qNameClass=classForName("com.syrenix.xml.QName");
	/**
	 * JVM descriptor name for the array type QName[].
	 */
	public static final Class qNameArrayClass=classForName("[Lcom.syrenix.xml.QName;");

	/**
	 *	A shared empty QName.
	 */
	static QName EMPTY=new QName();
	//
	String namespaceURI;
	String localName;
	String prefix;//null or non-empty string
	String qualifiedName;
	/**
	 * Cached from getFullName. Parts must change only through setParts or copyFrom, or the hash no
	 * longer matches equals.
	 */
	private int hashValue;

	QName() {
	}

	QName(QName name) {
		copyFrom(name);
	}

	/**
	 *	Most general constructor
	 */
	QName(String namespaceUri,String localName,String prefix) {
		setParts(namespaceUri,localName,prefix);
	}

	/**
	 *	A convenience constructor representing a qualified name without a namespace.
	 */
	public QName(String localName) {
		// No namespace or prefix; the whole string becomes the qualified name.
		this.namespaceURI=null;
		this.localName=localName;
		this.prefix=null;
		qualifiedName=localName;
		hashValue=getFullName().hashCode();
	}

	final void setParts(String namespace,String local,String prefix) {
		this.namespaceURI=namespace;
		this.localName=local;
		// An empty prefix is stored as null, so "" and null prefixes are treated alike by equals.
		// Example: prefix "xs" and local "int" give "xs:int".
		this.prefix=(prefix==null||prefix.length()<=0)?null:prefix;
		this.qualifiedName=((this.prefix!=null)?this.prefix+':'+local:local);
		// With a namespace the hash ignores the prefix, as equals does. Without one it uses the
		// prefixed name, matching the prefix check in equals.
		hashValue=getFullName().hashCode();
	}

	final void copyFrom(QName q) {
		this.namespaceURI=q.namespaceURI;
		this.localName=q.localName;
		this.prefix=q.prefix;
		this.qualifiedName=q.qualifiedName;
		hashValue=q.hashValue;
	}

	/*
	 *	@see java.lang.Object#hashCode
	 */
	public final int hashCode() {
		return hashValue;
	}

	/*
	 *	Two qnames are equal iff their namespaces and local names are equal. Prefixes
	 *	are also compared if namespace is not defined.
	 */
	public final boolean equals(Object o) {
		if (!(o instanceof QName))
			return false;
		QName q=(QName) o;
		//
		if (namespaceURI!=null) {
			if (!namespaceURI.equals(q.namespaceURI)) {
				return false;
			}
		}
		else {
			if (q.namespaceURI!=null) {
				return false;
			}
			if (prefix!=null) {
				if (!prefix.equals(q.prefix)) {
					return false;
				}
			}
			else if (q.prefix!=null) {
				return false;
			}
		}
		//
		return (localName.equals(q.localName));
	}

	/*
	 *	The ordering is namespace-sensitive - i.e., first "compare 
	 *	by namespaces", then "compare by local names".
	 */
	public int compareTo(Object o) {
		// Null namespaces count as empty and prefixes are ignored. Two names without a namespace
		// that differ only in prefix compare as 0, yet equals returns false.
		QName q=(QName) o;
		String ns1=namespaceURI;
		String ns2=q.namespaceURI;
		if (ns1==null)
			ns1=Messages.EMPTY;
		if (ns2==null)
			ns2=Messages.EMPTY;
		int result=ns1.compareTo(ns2);
		return (result!=0) ? result : localName.compareTo(q.localName);
	}

	/**
	 *	Returns the qalified name.
	 */
	public String toString() {
		return qualifiedName;
	}

	/**
	 *	Returns the expanded QName in the form "{namespace}local",
	 *	or the qualified name if there is no namespace.
	 */
	public String getFullName() {
		// Example: namespace "urn:a" and local "b" give "{urn:a}b"; the prefix is dropped.
		if (namespaceURI!=null) {
			StringBuffer sb=new StringBuffer();
			sb.append('{').append(namespaceURI).append('}');
			sb.append(localName);
			return sb.toString();
		}
		else {
			return qualifiedName;
		}
	}

	/**
	 *	Returns the qualified name in the form "prefix:local" or "local"
	 *	if prefix is empty.
	 */
	public String getQualifiedName() {
		return qualifiedName;
	}

	/**
	 *	Returns the uri of the namespace associated with this qualified name.
	 *	An empty namespace is represented by <code>null</code>.
	 */
	public String getNamespaceURI() {
		return namespaceURI;
	}

	/**
	 *	Returns the local name for this qualified name.
	 */
	public String getLocalName() {
		return localName;
	}

	/**
	 *	Returns the prefix for this qualified name.
	 */
	public String getPrefix() {
		return prefix;
	}
	//
	static void defineProperties(FunctionRegistry ndfa) {
		ndfa.register(XmlConstants.INSTANCE_SCOPE,
				qNameClass,
				new PropertyDescriptor[] {
						new PropertyDescriptor("namespaceURI",FlexQueryTypes.STRING_CLASS,
								new PropertyGetter() {
									public Object getValue(EvalContext ipp,Object context)
											throws SyreNixException {
										return ((QName) context).namespaceURI;
									}
								}
						),
						new PropertyDescriptor("localName",FlexQueryTypes.STRING_CLASS,
								new PropertyGetter() {
									public Object getValue(EvalContext ipp,Object context)
											throws SyreNixException {
										return ((QName) context).localName;
									}
								}
						),
						new PropertyDescriptor("prefix",FlexQueryTypes.STRING_CLASS,
								new PropertyGetter() {
									public Object getValue(EvalContext ipp,Object context)
											throws SyreNixException {
										return ((QName) context).prefix;
									}
								}
						),
						new PropertyDescriptor("fullName",FlexQueryTypes.STRING_CLASS,
								new PropertyGetter() {
									public Object getValue(EvalContext ipp,Object context)
											throws SyreNixException {
										return ((QName) context).getFullName();
									}
								}
						)
				}
		);
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex) {
			// NoClassDefFoundError has no cause constructor, so initCause is used and the result
			// is cast back.
			throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(ex);
		}
	}

}
