/*
 * Builds a model of a whole DOM Document, records descriptive attributes for it, and tracks every
 * xmlns binding in the element tree. When the model context has a namespace type, the constructor
 * walks the tree once and stores each binding in three places: a per-element Vector kept as DOM
 * user data under "NS_BINDINGS", the global bindings list, and the bindingsByPrefix map.
 * declareNamespace and updateNamespaceFromAttribute change all three together and then call
 * refreshTree, which resets cached models under the affected element. The lookup methods resolve
 * prefixes and URIs by walking a node's parent chain over these structures.
 */
package com.syrenix.xml;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;

/**
 * Model of a whole XML document, also tracking its namespace bindings.
 **/
public final class XmlDocumentModel extends XmlElement
{
   /**
    * String form of the URL given to the constructor; it becomes the xmlURI attribute unless the
    * URL names a local file.
    */
   String baseUrl;

   /**
    * Every NamespaceBinding in the document, in the order found; code that adds or removes a
    * binding also updates the per-element Vector and bindingsByPrefix.
    */
   private Vector bindings = new Vector();
   /**
    * Maps a prefix to a single NamespaceBinding while only one element binds it, and to a Vector
    * once two or more do; the lookup methods branch on which kind is stored.
    */
   private HashMap bindingsByPrefix = new HashMap();

   XmlDocumentModel(XmlDocumentSet set, Document doc,
                    String xmlDecl, URL baseUrl)
   {
      super(set, doc);

      // The document model is its own owning document.
      document = this;
      setElementType(modelContext.documentType);
      this.baseUrl = baseUrl.toString();
      expanded = true;

      // "fake" attributes
      setAttribute("xmlDecl", xmlDecl);
      // Local file URLs are stored as absolute native paths; slashes become the platform
      // separator, so on Windows /dir/a.xml becomes \dir\a.xml before being made absolute.
      setAttribute("xmlName", FileUtils.urlFileName(baseUrl));
      if (Messages.isLocalHost(baseUrl.getHost()) &&
          "file".equals(baseUrl.getProtocol()))
      {
         String path = decodedPath(baseUrl);
         path = path.replace('/', File.separatorChar);
         File f = new File(path);
         setAttribute("xmlURI", f.getAbsolutePath());
      }
      else
         setAttribute("xmlURI", this.baseUrl);

      // With no namespace type nothing is collected, and declareNamespace later refuses every
      // request.
      if (modelContext.namespaceType != null)
      {
         // getDocumentElement can be null for an empty document; collectNamespaceDecls returns at
         // once in that case.
         collectNamespaceDecls(doc.getDocumentElement());
         setAttribute("namespaces", bindings);
      }
   }

   Document getDomDocument()
   {
      return (Document) node;
   }

   public ModelElement findModelElementById(String id)
   {
      // getElementById only finds attributes the DOM treats as ID-typed, and returns null
      // otherwise.
      Element e = ((Document) node).getElementById(id);
      return e != null ? getModelElement(e) : null;
   }

   /**
    * Returns the model attached to the given Element, creating
    * a new one if none is attached yet.
    **/
   public ModelElement getModelElement(Element element)
   {
      // A model already attached under "XMLModelElement" is reused, so repeated calls for one
      // element do not build duplicates.
      ModelElement m = (ModelElement) element.getUserData("XMLModelElement");
      if (m != null) return m;
      else return new ModelElement(this, element);
   }

   /**
    * Visits elem and then its element children depth first, turning each xmlns attribute into a
    * binding marked as declared.
    */
   private void collectNamespaceDecls(Element elem)
   {
      if (elem == null)
         return;
      NamedNodeMap atts = elem.getAttributes();
      if (atts != null)
      {
         Vector nsVector = null;
         int n = atts.getLength();
         for (int i = 0; i < n; ++i)
         {
            Attr att = (Attr) atts.item(i);
            // Only attributes written in the source count; defaults filled in from a DTD are
            // skipped.
            if (att.getSpecified())
            {
               String name = att.getName();
               if (name.startsWith("xmlns"))
               {
                  NamespaceBinding nsb;
                  int len = name.length();
                  // A name of exactly five characters is "xmlns" and binds the default (empty)
                  // prefix; "xmlns:foo" yields prefix "foo" through substring(6); a name such as
                  // "xmlnsx" is skipped by the continue.
                  if (len == 5)
                     nsb = new NamespaceBinding(this, elem, Messages.EMPTY,
                                                att.getValue(), true);
                  else if (name.charAt(5) == ':')
                     nsb = new NamespaceBinding(this, elem,
                                                name.substring(6),
                                                att.getValue(), true);
                  else
                     continue;
                  // The Vector is created lazily, so elements without declarations carry no
                  // "NS_BINDINGS" data; the null handler means DOM clone or import events are not
                  // reported.
                  if (nsVector == null)
                  {
                     nsVector = new Vector();
                     elem.setUserData("NS_BINDINGS", nsVector, null);
                  }
                  nsVector.add(nsb);
                  bindings.add(nsb);
                  registerBinding(nsb);
               }
            }
         }
      }

      // browse children elements
      for (Node child = elem.getFirstChild();
           child != null; child = child.getNextSibling())
         if (child.getNodeType() == Node.ELEMENT_NODE)
            collectNamespaceDecls((Element) child);
   }

   /**
    * The first binding for a prefix is stored directly; the second turns the entry into a Vector.
    * Example: prefix "a" on two elements gives first a→b1, then a→[b1, b2].
    */
   private void registerBinding(NamespaceBinding ns)
   {
      Object prevBinding = bindingsByPrefix.get(ns.prefix);
      if (prevBinding != null)
      {
         Vector v;
         if (prevBinding instanceof Vector)
            v = (Vector) prevBinding;
         else
         {
            v = new Vector();
            bindingsByPrefix.put(ns.prefix, v);
            v.add(prevBinding);
         }
         v.add(ns);
      }
      else
         bindingsByPrefix.put(ns.prefix, ns);
   }

   /**
    * When a Vector drops to one entry it is turned back into a single binding, so the lookups can
    * use their direct scope check again.
    */
   private void unregisterBinding(NamespaceBinding ns)
   {
      Object binding = bindingsByPrefix.get(ns.prefix);
      if (binding != null)
      {
         if (binding instanceof Vector)
         {
            Vector v = (Vector) binding;
            if (v.remove(ns))
            {
               if (v.size() == 1)
                  bindingsByPrefix.put(ns.prefix, v.get(0));
            }
         }
         else if (binding == ns)
            bindingsByPrefix.remove(ns.prefix);
      }
   }

   /**
    * Only the nearest element at or above target is examined, because every path inside the first
    * element branch returns. A prefix already bound there is rejected if it came from an xmlns
    * attribute; otherwise its URI is replaced. A target with no element at or above it, such as
    * the Document node, gives false.
    */
   boolean declareNamespace(Node target, String prefix, String nsUri)
   {
      if (modelContext.namespaceType == null) return false;

      for (Node node = target; node != null; node = node.getParentNode())
         if (node.getNodeType() == Node.ELEMENT_NODE)
         {
            Vector nsVector = (Vector) node.getUserData("NS_BINDINGS");
            if (nsVector != null)
            {
               int n = nsVector.size();
               while (--n >= 0)
               {
                  NamespaceBinding nsb = (NamespaceBinding) nsVector.get(n);
                  if (nsb.prefix.equals(prefix))
                  {
                     // if the Namespace is already declared in the Element,
                     // we cannot declare it again.
                     if (nsb.declared)
                        return false;

                     nsb.uri = nsUri;
                     // Resolution of names under this element may have changed, so the cached
                     // models in its subtree are reset.
                     refreshTree((Element) node);
                     return true;
                  }
               }
            }
            else
            {
               nsVector = new Vector();
               node.setUserData("NS_BINDINGS", nsVector, null);
            }
            // add namespace decl to model
            NamespaceBinding nsb = new NamespaceBinding(this, (Element) node,
                                                        prefix, nsUri,
                                                        false);
            nsVector.add(nsb);
            bindings.add(nsb); // global binding list
            registerBinding(nsb); // global map
            refreshTree((Element) node);
            return true;
         }

      return false;
   }

   /**
    * Brings the bindings of element into line with its xmlns attribute for prefix: an empty prefix
    * checks "xmlns" and "p" checks "xmlns:p". If the attribute is present, an existing binding is
    * updated or a declared one is added. If it is absent, only a declared binding is removed.
    */
   void updateNamespaceFromAttribute(Element element, String prefix)
   {
      Vector nsVector = (Vector) element.getUserData("NS_BINDINGS");
      String attName = (prefix.length() > 0) ? "xmlns:" + prefix : "xmlns";
      if (element.hasAttribute(attName))
      {
         String uri = element.getAttribute(attName);
         if (nsVector != null)
         {
            int n = nsVector.size();
            while (--n >= 0)
            {
               NamespaceBinding nsb = (NamespaceBinding) nsVector.get(n);
               if (nsb.prefix.equals(prefix))
               {
                  nsb.update(uri, true);
                  return;
               }
            }
         }
         else
         {
            nsVector = new Vector();
            element.setUserData("NS_BINDINGS", nsVector, null);
         }
         // add namespace decl to model
         NamespaceBinding nsb = new NamespaceBinding(this, element, prefix,
                                                     uri, true);
         nsVector.add(nsb);
         bindings.add(nsb); // global binding list
         registerBinding(nsb); // global map
         refreshTree(element);
      }
      else
      {
         if (nsVector != null)
         {
            int n = nsVector.size();
            while (--n >= 0)
            {
               NamespaceBinding nsb = (NamespaceBinding) nsVector.get(n);
               if (nsb.prefix.equals(prefix))
               {
                  if (nsb.declared)
                  {
                     nsVector.remove(n);
                     bindings.remove(nsb); // global binding list
                     unregisterBinding(nsb); // global map
                     refreshTree(element);
                  }
                  // Bindings for a prefix are unique per element, so the scan stops at the first
                  // match even when nothing is removed.
                  break;
               }
            }
         }
      }
   }

   /**
    * Recurses over every descendant element; elements without an attached model are still
    * descended into.
    */
   void refreshTree(Element element)
   {
      ModelElement m = (ModelElement) element.getUserData("XMLModelElement");
      if (m != null) m.reset();
      for (Node child = element.getFirstChild();
           child != null; child = child.getNextSibling())
         if (child.getNodeType() == Node.ELEMENT_NODE)
            refreshTree((Element) child);
   }

   /**
    * Implement the <code>Node.lookupNamespaceURI()</code> method for the
    * <code>Document</code> node.
    *
    * <p>DOM Level 3 Specification Support.</p>
    **/
   String lookupNamespaceURI(Node node, String prefix)
   {
      // A null prefix means the default namespace, and surrounding whitespace is ignored.
      String p = (prefix != null ? prefix.trim() : Messages.EMPTY);

      // locate namespace binding
      Object binding = bindingsByPrefix.get(p);
      // With one binding for the prefix, the URI applies only when node is its scope element or
      // lies below it.
      if (binding instanceof NamespaceBinding)
      {
         NamespaceBinding nsb = (NamespaceBinding) binding;
         Element elem = nsb.scopeElement;

         // locate node containing this Node, if any
         for (; node != null; node = node.getParentNode())
            if (node == elem)
               return nsb.uri;
      }
      else if (binding != null)
      {
         // locate node containing this Node, if any
         for (; node != null; node = node.getParentNode())
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
               Vector nsVector = (Vector) node.getUserData("NS_BINDINGS");
               if (nsVector != null)
                  for (int n = nsVector.size(); --n >= 0;)
                  {
                     NamespaceBinding nsb = (NamespaceBinding) nsVector.get(n);
                     if (nsb.prefix.equals(p))
                        return nsb.uri;
                  }
            }
      }

      // The reserved xml prefix resolves to its fixed URI when no binding for it is in scope.
      return (p.equals("xml") ? "http://www.w3.org/XML/1998/namespace" : null);
   }

   /**
    * Implement the <code>Node.lookupPrefix()</code> method for the
    * <code>Document</code> node.
    *
    * <p>DOM Level 3 Specification Support.</p>
    **/
   String lookupPrefix(Node node, String uri)
   {
      // Walks up from node. At the nearest element with a matching binding, a non-empty prefix is
      // returned at once; if only the default prefix matched, the empty string is returned.
      if (!bindings.isEmpty())
         for (; node != null; node = node.getParentNode())
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
               Vector nsVector = (Vector) node.getUserData("NS_BINDINGS");
               if (nsVector != null)
               {
                  boolean def = false;
                  for (int n = nsVector.size(); --n >= 0;)
                  {
                     NamespaceBinding nsb = (NamespaceBinding) nsVector.get(n);
                     if (nsb.uri.equals(uri))
                        if (nsb.prefix.length() > 0)
                           return nsb.prefix;
                        else
                           def = true;
                  }

                  // no namespace prefix -> default namespace requested
                  if (def)
                     return Messages.EMPTY;
               }
            }

      // The fixed xml namespace URI maps back to "xml" when no binding in scope matches it.
      return ("http://www.w3.org/XML/1998/namespace".equals(uri) ? "xml" :
                                                                   null);
   }

   /**
    * Looks up the default namespace URI in scope at the given node.
    **/
   String lookupDefaultNamespaceURI(Node node)
   {
      // locate namespace binding
      Object binding = bindingsByPrefix.get(Messages.EMPTY);
      // Uses the same single-binding and Vector handling as lookupNamespaceURI for the empty
      // prefix, but there is no xml fallback, so the result is null when nothing is found.
      if (binding instanceof NamespaceBinding)
      {
         NamespaceBinding nsb = (NamespaceBinding) binding;
         Element elem = nsb.scopeElement;

         // locate node containing this Node, if any
         for (; node != null; node = node.getParentNode())
            if (node == elem)
               return nsb.uri;
      }
      else if (binding != null)
      {
         // locate node containing this Node, if any
         for (; node != null; node = node.getParentNode())
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
               Vector nsVector = (Vector) node.getUserData("NS_BINDINGS");
               if (nsVector != null)
                  for (int n = nsVector.size(); --n >= 0;)
                  {
                     NamespaceBinding nsb = (NamespaceBinding) nsVector.get(n);
                     if (nsb.prefix.length() == 0)
                        return nsb.uri;
                  }
            }
      }

      return null;
   }
}
