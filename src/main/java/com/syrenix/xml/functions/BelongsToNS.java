/*
 * Tests whether an element, a QName or an attribute lies in a namespace named by a list of
 * prefixes separated by spaces or semicolons, where the token * stands for no namespace. Four
 * anonymous subclasses are registered, one for each subject type, and they share two strategies.
 * When simplify finds the list constant and a type registry is present, it resolves the prefixes
 * to URIs once, and evaluate then compares URIs through matchesNamespace. Otherwise each call maps
 * the subject's URI back to a prefix and looks for it in the list with containsToken.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.data.TypeRegistry;
import com.syrenix.util.Messages;
import com.syrenix.xml.DSMElementSource;
import com.syrenix.xml.QName;
import com.syrenix.xml.XmlAttr;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDocumentSet;
import com.syrenix.xml.XmlDsmType;

import java.util.Vector;

/**
 * Implementation of <code>belongsToNS</code> helper function that checks whether context
 * element belongs to namespace.
 */
public abstract class BelongsToNS
extends FlexQueryBase {

 private static final String functionName = "belongsToNS";

 /**
  * First precomputed namespace URI when the prefixes argument is constant, otherwise <code>null</code>.
  */
  protected String defaultNamespace = null;
  
  /**
   * All precomputed namespace URIs when there is more than one, otherwise <code>null</code>.
   */
  private String[] namespaces = null;

 /**
  * Utility method that registers corresponding matching functions.
  * 
  * @param registry Function registry.
  */
 public static void register(FunctionRegistry registry) {
  
  // Context variant (context element)
  registry.register(
   functionName,
   new ParamInfo[]{ QueryParams.prefixesParam },
   XmlConstants.XML_FUNCTION_GROUP,
   new BelongsToNS() {
    public Object evaluate(EvalContext evalContext)
    throws SyreNixException {
     GOMContext context = (GOMContext) evalContext.getGenContext();
     DSMElementSource source = (DSMElementSource) context.getContextElement().getDSMElement();
     String name = source.getQName().getNamespaceURI();
     // A non-null defaultNamespace means simplify already resolved a constant prefix list. The URI
     // is compared directly and the prefixes argument is never evaluated.
     if (defaultNamespace != null) {
      return matchesNamespace(name);
     }
     // A non-empty URI becomes the prefix bound to it in the element's model context, while a null
     // or empty URI becomes *, so an unqualified element matches only a list holding the * token.
     // A URI with no bound prefix gives null, and the result is FALSE.
     String namespaceUri = ((name != null) && (name.length() > 0)) ? source.getModelContext().getPrefix(name) : "*";
     if (namespaceUri != null) {
      String prefixes   = (String) arguments[0].evaluate(evalContext);
      return containsToken(namespaceUri,prefixes);
     }
     else {
      return Boolean.FALSE;
     }
    }
   }
  );
  
  // Element variant (given element)
  registry.register(
   functionName,
   new ParamInfo[]{ QueryParams.elementParam, QueryParams.prefixesParam },
   XmlConstants.XML_FUNCTION_GROUP,
   new BelongsToNS() {
    public Object evaluate(EvalContext evalContext)
    throws SyreNixException {
     GOMElement element = (GOMElement) arguments[0].evaluate(evalContext);
     // A null element gives FALSE without evaluating the prefix list.
     if (element != null) {
      DSMElementSource source = (DSMElementSource) element.getDSMElement();
      String name = source.getQName().getNamespaceURI();
      if (defaultNamespace != null) {
       return matchesNamespace(name);
      }
      String namespaceUri = ((name != null) && (name.length() > 0)) ? source.getModelContext().getPrefix(name) : "*";
      if (namespaceUri != null) {
       String prefixes = (String) arguments[1].evaluate(evalContext);
       return containsToken(namespaceUri,prefixes);
      }
     }
     return Boolean.FALSE;
    }
   }
  );
  
  // Qualified name variant
  registry.register(
   functionName,
   new ParamInfo[]{ QueryParams.qNameParam, QueryParams.prefixesParam },
   XmlConstants.XML_FUNCTION_GROUP,
   new BelongsToNS() {
    public Object evaluate(EvalContext evalContext)
    throws SyreNixException {
     QName qName = (QName) arguments[0].evaluate(evalContext);
     if (qName != null) {
      String namespaceUri = qName.getNamespaceURI();
      if (defaultNamespace != null) {
       return matchesNamespace(namespaceUri);
      }
      GOMContext context = (GOMContext) evalContext.getGenContext();
      XmlDocumentSet dset = (XmlDocumentSet) context.getDataSource();
      XmlDsmType dsmType = dset.getSchema();
      // A QName has no model context of its own, so its prefix is looked up in the schema of the
      // current XmlDocumentSet instead.
      String prefix = ((namespaceUri != null) && (namespaceUri.length() > 0)) ? dsmType.getPrefix(namespaceUri) : "*";
      if (prefix != null) {
       String prefixes = (String) arguments[1].evaluate(evalContext);
       return containsToken(prefix,prefixes);
      }
     }
     return Boolean.FALSE;
    }
   }
  );
  
  // Attribute variant
  registry.register(
   functionName,
   new ParamInfo[]{ new ParamInfo("attr", GOMAttribute.CLASS), QueryParams.prefixesParam },
   XmlConstants.XML_FUNCTION_GROUP,
   new BelongsToNS() {
    public Object evaluate(EvalContext evalContext)
    throws SyreNixException {
     GOMAttribute attr = (GOMAttribute) arguments[0].evaluate(evalContext);
     if (attr != null) {
      DSMAttr dsmAttr = attr.getDSMAttr();
  
      // Only an XmlAttr supplies a namespace URI and a model context here; any other DSM
      // attribute, like a null attribute, yields FALSE.
      if (dsmAttr instanceof XmlAttr) {
       XmlAttr xa = (XmlAttr) dsmAttr;
       String namespaceUri = xa.getNamespaceURI();
       if (defaultNamespace != null) {
        return matchesNamespace(namespaceUri);
       }
       String prefix = ((namespaceUri != null) && (namespaceUri.length() > 0)) ? xa.getModelContext().getPrefix(namespaceUri) : "*";
       if (prefix != null) {
        String prefixes = (String) arguments[1].evaluate(evalContext);
        return containsToken(prefix,prefixes);
       }
      }
     }
     return Boolean.FALSE;
    }
   }
  );
 }

 /**
  * Returns this in every case and changes only the two precomputed fields. The prefix list is the
  * last argument in every variant, which is why it is read at argumentCount - 1.
  */
 public final FlexQuery simplify(EvalContext evalContext) throws FlexQueryException {

  // Precompute the namespace URIs when the prefixes argument is constant
  FlexQuery query = arguments[argumentCount - 1];
  if (query.isConstant(evalContext)) {
   Object typeRegistry = evalContext.getTypeRegistry();
   if (typeRegistry != null) {
    XmlDsmType dsmType = (XmlDsmType) ((TypeRegistry) typeRegistry).getDsmType();
    try {
     String text = (String) query.evaluate(evalContext);
     int end = text.length();
     int start = 0;
     int index = 0;
     Vector namespaces = new Vector();
     // Scans the text once and cuts a token at each ';' or ' '. Consecutive separators produce
     // empty tokens, which the index > start test skips, so "xs; tns" yields just xs and tns.
     while (index < end) {
      char c = text.charAt(index);
      switch (c) {
       case ';' :
       case ' ' : {
        if (index > start) {
         String namespaceUri;
         // A token that is exactly "*" maps to Messages.EMPTY instead of being looked up as a
         // prefix.
         if (index == start + 1 && text.charAt(start) == '*') {
          namespaceUri = Messages.EMPTY;
         }
         else {
          // A prefix for which the schema's getNamespaceUri returns null is dropped from the list.
          namespaceUri = dsmType.getNamespaceUri(text.substring(start,index));
         }
         // Duplicates are dropped, so "xs xs" stores a single URI.
         if ((namespaceUri != null) && !namespaces.contains(namespaceUri)) {
          namespaces.add(namespaceUri);
         }
        }
        start = index + 1;
        break;
       }
      }
      index++;
     }
     // The last token has no separator after it, so it is handled here with the same rules as
     // inside the loop.
     if (index > start) {
      String namespaceUri;
      if (index == start + 1 && text.charAt(start) == '*') {
       namespaceUri = Messages.EMPTY;
      }
      else {
       namespaceUri = dsmType.getNamespaceUri(text.substring(start,index));
      }
      if ((namespaceUri != null) && !namespaces.contains(namespaceUri)) {
       namespaces.add(namespaceUri);
      }
     }
     // If no token resolved, defaultNamespace becomes null and evaluate falls back to the per-call
     // prefix search. With one distinct URI only defaultNamespace is set. With two or more, for
     // example xs and tns mapping to different URIs, namespaces holds them all in token order and
     // defaultNamespace is the first.
     this.defaultNamespace = namespaces.isEmpty() ? null : (String) namespaces.firstElement();
     int sz = namespaces.size();
     if (sz > 1) {
      String[] array = new String[sz];
      namespaces.toArray(array);
      this.namespaces = array;
     }
    }
    catch (SyreNixException e) {
     throw new FlexQueryException(e, query.getLocation());
    }
   }
   
  }
  return this;
 }

 /**
  * Checks if the precomputed namespaces contain specified namespace URI.
  * 
  * @param namespace URI to check.
  * @return <code>true</code> if namespace is contained within list, otherwise <code>false</code>.
  */
 protected final Boolean matchesNamespace (String namespace) {
  // Callers invoke this only after checking that defaultNamespace is non-null. With several URIs
  // the array is searched from last to first; with one, only defaultNamespace is compared. A null
  // namespace equals no stored URI and so gives FALSE.
  int i = 0;
  if (this.namespaces != null) {
   for (i = namespaces.length; --i >= 0;) {
    if (namespaces[i].equals(namespace)) {
     return Boolean.TRUE;
    }
   }
  }
  else {
   if (defaultNamespace.equals(namespace)) {
    return Boolean.TRUE;
   }
  }
  return Boolean.FALSE;
 }

 /**
  * Checks if list of space or semicolon separated items contain given substring as separate item.
  * 
  * @param s String to check.
  * @param text Text that may contain substring as item.
  * @return <code>true</code> if text contains given substring as separate item, otherwise <code>false</code>.
  */
 protected final Boolean containsToken(String s, String text) {
  
  // Matches s only as a whole token: the hit must start the text or follow ' ' or ';', and it must
  // end the text or precede ' ' or ';'. For s = "xs" and text = "xsd;xs", the hit at 0 fails
  // because 'd' follows it. The search resumes at 2, and the hit at 4 follows ';' and reaches the
  // end, so the result is TRUE.
  int start  = s.length();
  int length = text.length();
  int index  = 0;
  
  while ((index = text.indexOf(s, index)) >= 0) {
   if ((index > 0) && (text.charAt(index - 1) != ' ') && (text.charAt(index - 1) != ';')) {
    index += start;
    continue;
   }
   index += start;
   if ((index < length) && (text.charAt(index) != ' ') && (text.charAt(index) != ';')) {
    continue;
   }
   return Boolean.TRUE;
  }
  return Boolean.FALSE;
 }
}
