/*
 * Wraps one DOM node as an element of the XML document-set model and answers child, count and
 * ancestor queries by walking the DOM and mapping each node to a schema element type. Each wrapper
 * stores itself on its node under the user-data key "XMLModelElement", so every walk first reuses
 * that cached wrapper and only builds a ModelElement or calls parseNode when none is stored.
 * Namespace bindings kept on an element under "NS_BINDINGS" are reported ahead of the DOM
 * children. For schema-typed lookups, a child declaration in the parent's own type takes priority
 * over a global name match. qName stays null until setElementType runs, and getChildOfType and
 * getFirstChildOfTypes walk up through ancestors rather than down into children.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public abstract class AbstractXMLElement
implements DSMElementSource, DSMNodeSource {
    /**
     * Document set this wrapper belongs to; getDSM returns it as the DSM.
     */
    protected XmlDocumentSet model;
    /**
     * Schema taken from model.schema at construction; it supplies typesById, namespaceType,
     * textType and the QName and element-type lookups used by every walk.
     */
    protected XmlDsmType modelContext;
    /**
     * Null when the wrapper was built from a document set alone; matchesAttribute then returns
     * false and getDefaultNS returns null.
     */
    protected XmlDocumentModel document = null;
    /**
     * Wrapped DOM node, or null when none was given; toString falls back to the element type name
     * in that case.
     */
    protected Node node = null;
    /**
     * Set only by setElementType, so getQName returns null and getName throws a
     * NullPointerException until that has run.
     */
    protected QName qName;
    protected SchemaElementType elementType = null;
    
    AbstractXMLElement(XmlDocumentSet model) {
        // Every constructor chains here, so modelContext is always the schema of the set passed in
        // or of the document's set.
        this.model = model;
        modelContext = model.schema;
    }
    
    AbstractXMLElement(XmlDocumentSet model, Node node) {
        this(model);
        if(node != null) {
            this.node = node;
            // Storing this wrapper on the node lets later walks fetch it with getUserData instead
            // of building a second wrapper for the same node; a null handler means DOM sends no
            // notice on clone, import or delete.
            node.setUserData("XMLModelElement", this, null);
        }
    }
    
    AbstractXMLElement(XmlDocumentModel document) {
        // The set is taken from the document, so model and modelContext always agree with
        // document.model.
        this(document.model);
        this.document = document;
    }
    
    AbstractXMLElement(XmlDocumentModel document, Node node) {
        this(document);
        if(node != null) {
            this.node = node;
            // Same registration as in the set-only constructor, so a node reached later through a
            // document walk reuses this instance.
            node.setUserData("XMLModelElement", this, null);
        }
    }
    
    void setElementType(SchemaElementType elementType) {
        // qName and elementType are set together, so getName and getTypeName read the type's
        // element QName.
        qName = elementType.elementQName;
        this.elementType = elementType;
    }

    public final SchemaElementType getElementType(){
    	return elementType;
    }
    
    public final Node getNode() {
        return node;
    }
     
    public final boolean matchesAttribute(String namespaceURI, String typeName) {
    	// Returns whatever document.declareNamespace gives for this node, namespace and type name;
    	// without a document the answer is false.
    	if(document != null) {
    		return document.declareNamespace(node, namespaceURI, typeName);
    	} else {
    		return false;
    	}
    }

    public final String getDefaultNS() {
		// Looks up the default namespace in scope at this node, or null when there is no document.
		return document != null ? document.lookupDefaultNamespaceURI(node) : null;
    }
    
    public final QName getQName() {
    	return qName;
    }

    public final XmlDocumentSet getModel() {
        return model;
    }
    
    public final XmlDsmType getModelContext() {
        return modelContext;
    }
    
    public final XmlDocumentModel getDocument() {
        return document;
    }

    /**
     * Base implementations here return this, false or null; they hold no name or value logic.
     */
    public AbstractXMLElement asModelElement() {
        return this;
    }

    public boolean acceptsName(String name) {
        return false;
    }

    public String getDefaultName(String name) {
        return null;
    }

    public String resolveValue(String typeName, String value) throws DSMException {
        return null;
    }

    public String resolveName(String typeName) throws DSMException {
        return null;
    }

    public final DSM getDSM() {
        return model;
    }

    /**
     * Ignores its argument; the element type can only be set through the package-private overload
     * that takes a SchemaElementType.
     */
    public final void setElementType(DSMElementType type) {}

    public final DSMElementType getDSMElementType2() {
        return elementType;
    }

    /**
     * Returns null, not an empty enumeration, so callers must check the result before use.
     */
    public Enumeration findElements(Object[] keyPath, GOMElementType type) {
        return null;
    }

    /**
     * Lists namespace bindings first, then the DOM children in document order. Every element child
     * is included; any other child is included only when typesById has an entry at its node-type
     * code and a wrapper is cached or parsed for it. With no match the shared EMPTY_ENUMERATION is
     * returned.
     */
    public Enumeration getChildren() throws DSMException {
        Vector children = null;
        
        // Bindings are reported only when the schema defines a namespace type and this node is an
        // element; node must not be null here.
        if(modelContext.namespaceType != null && node.getNodeType() == Node.ELEMENT_NODE) {
            Vector nsAliases = (Vector)node.getUserData("NS_BINDINGS");
            if(nsAliases != null) {
                // The clone is needed because element children are appended to this same vector
                // below; without it the stored binding list on the node would grow on every call.
                children = (Vector)nsAliases.clone();
            }
        }
        
        // typesById is indexed by DOM node-type code, so for example a comment child (code 8) is
        // listed only when typesById[8] is set.
        SchemaElementType type, typesById[] = modelContext.typesById;
        int count = typesById.length;
        short nodeType;
        XmlElement me;
        ModelElement element;
        
        for(Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            switch(nodeType = child.getNodeType()) {
            
            case Node.ELEMENT_NODE:
                element = (ModelElement)child.getUserData("XMLModelElement");
                if(element == null) {
                    // A new element wrapper is given this element's own type rather than a type
                    // looked up for the child.
                    element = new ModelElement(document, elementType, (Element)child);
                }
                if(children == null) {
                    children = new Vector();
                }
                children.add(element);
                break;
                
            default:
                // The range check keeps codes outside the table from indexing past it; a null
                // entry means that node kind is not modelled and the child is skipped.
                if(nodeType >= 0 && nodeType < count && (type = typesById[nodeType]) != null) {
                    me = (XmlElement)child.getUserData("XMLModelElement");
                    if(me == null) {
                        // parseNode may return null, in which case the child is dropped rather
                        // than added as null.
                        me = type.parseNode(document, child);
                    }
                    if(me != null) {
                        if(children == null) {
                            children = new Vector();
                        }
                        children.add(me);
                    }
                }
            }
        }
        
        return children != null ? children.elements() : ArrayUtil.EMPTY_ENUMERATION;
    }

    /**
     * Returns the direct children that match one type. A builtin type with a code of zero or more
     * matches DOM nodes of that code, the namespace type yields the stored bindings, and any other
     * builtin type with a negative code yields nothing. A schema type matches element children by
     * name, either as a member of a group or by its exact element QName.
     */
    public Enumeration getChildrenOfType(GOMElementType type) throws DSMException {
        // One scratch QName is refilled by fillQNameFromNode for each child and then used as the
        // lookup key, so no QName is allocated per child.
        QName emptyName = new QName();
        Vector children;
        SchemaElementType typeStart = null, typeEnd;

        children = new Vector();

        typeEnd = (SchemaElementType)type.getDSMElementType();
        if(typeEnd.builtin) {
            int nodeType = typeEnd.typeCode;
            XmlElement me;

            if(nodeType >= 0) {
                for(Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if(child.getNodeType() == nodeType) {
                        me = (XmlElement)child.getUserData("XMLModelElement");
                        if(me == null) {
                            me = typeEnd.parseNode(this.document, child);
                        }
                        if(me != null) {
                            children.add(me);
                        }
                    }
                }
            } else if(typeEnd == modelContext.namespaceType) {
                Vector nsAliases = (Vector)node.getUserData("NS_BINDINGS");
                if(nsAliases != null) {
                    // addAll copies the bindings into the result, so the vector stored on the node
                    // stays unchanged.
                    children.addAll(nsAliases);
                }
            }
        } else {
            // The parent's schema type, when it is not builtin, supplies local child declarations
            // that override the global match.
            if(elementType != null && !elementType.builtin) {
                typeStart = elementType;
            }
            
            if(typeEnd.group) {
                HashMap groupMembers = typeEnd.groupMembers;
                SchemaElementType refType, declaredType;
                XmlAttribute ea;
                ModelElement me;
                
                for(Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if(child.getNodeType() == Node.ELEMENT_NODE) {
                        // groupMembers maps an element QName to the member type of the group; a
                        // child whose name is absent is skipped.
                        refType = (SchemaElementType)groupMembers.get(modelContext.fillQNameFromNode(emptyName, child));
                        if(refType != null) {
                            if(typeStart != null) {
                                // a child declared by the parent's type decides on its own type
                                if((ea = typeStart.findChildElement(emptyName)) != null) {
                                    declaredType = ea.getDSMElementTypeOrNull();
                                    // With a local declaration the child is kept when the declared
                                    // type is the matched member or descends from the group type,
                                    // and either way the continue below stops any global fallback.
                                    if(declaredType == refType || declaredType.isDescendantOf(typeEnd)) {
                                        me = (ModelElement)child.getUserData("XMLModelElement");
                                        if(me == null) {
                                            me = new ModelElement(document, (Element)child, emptyName, ea);
                                        }
                                        children.add(me);
                                    }
                                    continue;
                                }
                                // Without a local declaration the child falls through to the
                                // global match only when the parent type has hasRoot set;
                                // otherwise it is dropped.
                                if(!typeStart.hasRoot) {
                                    continue;
                                }
                            }
                            // An aliased member type is never chosen by a global name match.
                            if(!refType.aliased) {
                                me = (ModelElement)child.getUserData("XMLModelElement");
                                if(me == null) {
                                    me = new ModelElement(document, (Element)child, emptyName, refType);
                                }                                    
                                children.add(me);
                            }
                        }
                    }
                }
            } else {
                // A plain type matches only children whose filled QName equals its element QName.
                QName iq = typeEnd.elementQName;
                XmlAttribute ea;
                ModelElement me;
                
                for(Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if(child.getNodeType() == Node.ELEMENT_NODE && iq.equals(modelContext.fillQNameFromNode(emptyName, child))) {
                        if(typeStart != null) {
                            if((ea = typeStart.findChildElement(emptyName)) != null) {
                                // Unlike the group branch, the declared type must be exactly the
                                // requested type; a descendant type does not count.
                                if(ea.getDSMElementTypeOrNull() == typeEnd) {
                                    me = (ModelElement)child.getUserData("XMLModelElement");
                                    if(me == null) {
                                        me = new ModelElement(document, (Element)child, emptyName, ea);
                                    }
                                    children.add(me);
                                }
                                continue;
                            }
                            if(!typeStart.hasRoot) {
                                continue;
                            }
                        }
                        // The global match again excludes aliased types, mirroring the group
                        // branch.
                        if(!typeEnd.aliased) {
                            me = (ModelElement)child.getUserData("XMLModelElement");
                            if(me == null) {
                                me = new ModelElement(document, (Element)child, emptyName, typeEnd);
                            }
                            children.add(me);
                        }
                    }
                }
            }
            
        }
        return children.elements();
    }
    
    /**
     * Collects the direct children that match any of several types in one pass over the DOM.
     * Namespace bindings are added first when the namespace type is listed, and each remaining
     * type goes into a builtin list or a schema list. Every element child is then matched against
     * the schema list and every other child against the builtin list, so each child is added at
     * most once.
     */
    public Enumeration getChildrenOfTypes(GOMElementType[] types) throws DSMException {
        QName emptyName = new QName();
        Vector children;
        SchemaElementType[] builtinTypes = null;
        SchemaElementType[] schemaTypes = null;
        int nBuiltinTypes = 0, nSchemaTypes = 0; 
        SchemaElementType typeStart, typeEnd;

        children = new Vector();

        int numberOfTypes = types.length;
        // Both lists are filled in reverse, so the highest index holds the type listed first. With
        // types A, B (builtin), C, the loop stores schemaTypes[0]=C and schemaTypes[1]=A, and the
        // later search from the end tries A before C.
        for(int i = numberOfTypes; --i >= 0;) {
            typeEnd = (SchemaElementType)types[i].getDSMElementType();
            if(typeEnd.builtin) {
                // The namespace type is handled here in full and never reaches builtinTypes, so
                // the per-child loop only sees node-type codes.
                if(typeEnd == modelContext.namespaceType) {
                    Vector nsAliases = (Vector)node.getUserData("NS_BINDINGS");
                    if(nsAliases != null) {
                        children.addAll(nsAliases);
                    }
                    continue;
                }
                // Arrays are sized to the full type count because at most that many entries can go
                // into either list.
                if(builtinTypes == null) builtinTypes = new SchemaElementType[numberOfTypes]; 
                builtinTypes[nBuiltinTypes++] = typeEnd;
            } else {
                if(schemaTypes == null) schemaTypes = new SchemaElementType[numberOfTypes]; 
                schemaTypes[nSchemaTypes++] = typeEnd;
            }
        }
            
        if(elementType != null && !elementType.builtin) {
            typeStart = elementType;
        } else {
            typeStart =  null;
        }
            
        XmlElement me;
        ModelElement element;
        XmlAttribute ea;
        SchemaElementType ct, refType, declaredType;
        int k;
        for(Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            short nodeType = child.getNodeType();
            if(nodeType == Node.ELEMENT_NODE) {
                // When only builtin types were given, element children are skipped entirely.
                if(nSchemaTypes != 0) {
                    modelContext.fillQNameFromNode(emptyName, child);
                    refType = null;
                    k = nSchemaTypes;
                    // find the type (from the end of the list) that matches the element's name
                    while(true) {
                        SchemaElementType gt = schemaTypes[--k];
                        if(gt.group) {
                            if((refType = (SchemaElementType)gt.groupMembers.get(emptyName)) != null) {
                                break;
                            }
                        } else if(emptyName.equals(gt.elementQName)) {
                            refType = gt;
                            break;
                        }
                        
                        // Stops after index 0 with refType still null, so an element matching no
                        // listed type is skipped.
                        if(k <= 0) break;
                    } 
                    
                    if(refType != null) {
                        // After the search, k is the index of the matched type, and the steps
                        // below resume from there.
                        if(typeStart != null) {
                            if((ea = typeStart.findChildElement(emptyName)) != null) {
                                declaredType = ea.getDSMElementTypeOrNull();
                                // A local declaration whose type is exactly the matched one is
                                // accepted at once.
                                if(declaredType == refType) {
                                    element = (ModelElement)child.getUserData("XMLModelElement");
                                    if(element == null) {
                                        element = new ModelElement(document, (Element)child, emptyName, ea);
                                    }
                                    children.add(element);
                                    continue;
                                }
                                // Otherwise the scan goes on from index k toward 0, i.e. from the
                                // matched type through the types listed after it, accepting a
                                // group the declared type descends from or a plain type equal to
                                // it; with no hit the child is dropped.
                                do {
                                    ct = schemaTypes[k];
                                    if(ct.group ? declaredType.isDescendantOf(ct) : declaredType == ct) {
                                        element = (ModelElement)child.getUserData("XMLModelElement");
                                        if(element == null) {
                                            element = new ModelElement(document, (Element)child, emptyName, ea);
                                        }
                                        children.add(element);
                                        break;
                                    }
                                } while(--k >= 0);
                                continue;
                            }
                            // No local declaration and no hasRoot on the parent type means the
                            // child is skipped even though a listed type matched its name.
                            if(!typeStart.hasRoot) {
                                continue;
                            }
                        }
                        if(refType.aliased) {
                            // A type that is both aliased and plain ends the search for this
                            // child.
                            if(refType.plain) {
                                continue;
                            }
                            // look for another matching type that is not aliased
                            while(--k >= 0) {
                                ct = schemaTypes[k];
                                if(ct.group) {
                                    if((refType = (SchemaElementType)ct.groupMembers.get(emptyName)) == null || refType.aliased) {
                                        continue;
                                    }
                                } else {
                                    if(!emptyName.equals(ct.elementQName) || ct.aliased) {
                                        continue;
                                    }
                                    refType = ct;
                                }
                                break;
                            }
                            // k below zero means no later listed type gave a non-aliased match, so
                            // the child is skipped.
                            if(k < 0) {
                                continue;
                            }
                        }
                        
                        // The cached wrapper wins; otherwise a new ModelElement is built with
                        // refType, which may have been replaced by the alias search above.
                        element = (ModelElement)child.getUserData("XMLModelElement");
                        if(element == null) {
                            element = new ModelElement(document, (Element)child, emptyName, refType);
                        }                                    
                        children.add(element);
                    }
                }
            } else if(nBuiltinTypes > 0) {
                // Tries every builtin type, from the first listed. The break makes a node be added
                // once, even when several builtin types share its code.
                k = nBuiltinTypes;
                do {
                    ct = builtinTypes[--k];
                    if(nodeType == ct.typeCode) {
                        me = (XmlElement)child.getUserData("XMLModelElement");
                        if(me == null) {
                            me = ct.parseNode(document, child);
                        }
                        if(me != null) {
                            children.add(me);
                            break;
                        }
                    }
                } while(k > 0);    
            }
        }
        
        return children.elements();
    }


    /**
     * Counts children in the same sense as getChildren: namespace bindings, every element child,
     * non-empty text nodes when the schema has a text type, and other node kinds that have a
     * typesById entry. No wrappers are built or parsed here.
     */
    public int getChildCount() throws DSMException {
        int count = 0;

        if(modelContext.namespaceType != null && node.getNodeType() == Node.ELEMENT_NODE) {
            Vector nsAliases = (Vector)node.getUserData("NS_BINDINGS");
            if(nsAliases != null) {
                count += nsAliases.size();
            }
        }

        
        // textType is used only as an on/off switch for counting text nodes; text is not looked up
        // in typesById here.
        SchemaElementType type = modelContext.textType, typesById[] = modelContext.typesById;
        
        int nodeType, length = typesById.length;
        
        String textData;
        for(Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            switch(nodeType = child.getNodeType()) {
            
            case Node.ELEMENT_NODE: count++; break;
            
            case Node.TEXT_NODE:
                if(type != null) {
                    try {
                        textData = ((Text)child).getData();
                        // An empty text node is not counted, while a text node holding only a
                        // space (length 1) is.
                        if(textData != null && textData.length() > 0) {
                            count++;
                        }
                    } catch(DOMException dOMex) {
                    	// A DOMException from getData is rethrown as a DSMException carrying its
                    	// text.
                    	throw new DSMException(dOMex.toString());
                    }
                }
                break;
                
            default:
                // Same bounds and null check as in getChildren, so both methods agree on which
                // other node kinds count.
                if(nodeType >= 0 && nodeType < length && typesById[nodeType] != null) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Counts the direct children that getChildrenOfType would return, using the same group,
     * local-declaration, hasRoot and alias rules but without building wrappers.
     */
    public int countChildrenOfType(GOMElementType type) throws DSMException {
        QName emptyName = new QName();
        int count = 0;
        SchemaElementType typeStart = null, typeEnd;

        typeEnd = (SchemaElementType)type.getDSMElementType();
        if(typeEnd.builtin) {
            int nodeType = typeEnd.typeCode;

            if(nodeType >= 0) {
                // Text nodes are counted only when their data is non-empty.
                if(nodeType == Node.TEXT_NODE) {
                    String textData;
                    for(Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                        if(child.getNodeType() == Node.TEXT_NODE) {
                            try {
                                textData = ((Text)child).getData();
                                if(textData != null && textData.length() > 0) {
                                    count++;
                                }
                            } catch(DOMException dOMex) {
                                throw new DSMException(dOMex.toString());
                            }
                        }
                    }
                } else {
                    // For other builtin codes every node of that code is counted without calling
                    // parseNode, whereas getChildrenOfType keeps only nodes whose wrapper is
                    // cached or parsed as non-null.
                    for(Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                        if(child.getNodeType() == nodeType) {
                            count++;
                        }
                    }
                }
            } else if(typeEnd == modelContext.namespaceType) {
                Vector nsAliases = (Vector)node.getUserData("NS_BINDINGS");
                if(nsAliases != null) {
                    count += nsAliases.size();
                }
            }
        } else {
            if(elementType != null && !elementType.builtin) {
                typeStart = elementType;
            }
            
            if(typeEnd.group) {
                HashMap groupMembers = typeEnd.groupMembers;
                SchemaElementType refType, declaredType;
                XmlAttribute ea;
                
                for(Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if(child.getNodeType() == Node.ELEMENT_NODE) {
                        refType = (SchemaElementType)groupMembers.get(modelContext.fillQNameFromNode(emptyName, child));
                        if(refType != null) {
                            if(typeStart != null) {
                                if((ea = typeStart.findChildElement(emptyName)) != null) {
                                    declaredType = ea.getDSMElementTypeOrNull();
                                    // Same acceptance rule as getChildrenOfType: the declared type
                                    // equals the member type or descends from the group type.
                                    if(declaredType == refType || declaredType.isDescendantOf(typeEnd)) {
                                        count++;
                                    }
                                    continue;
                                }
                                if(!typeStart.hasRoot) {
                                    continue;
                                }
                            }
                            if(!refType.aliased) {
                                count++;
                            }
                        }
                    }
                }
            } else {
                QName iq = typeEnd.elementQName;
                XmlAttribute ea;
                
                for(Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if(child.getNodeType() == Node.ELEMENT_NODE && iq.equals(modelContext.fillQNameFromNode(emptyName, child))) {
                        if(typeStart != null) {
                            if((ea = typeStart.findChildElement(emptyName)) != null) {
                                // Exact type equality is required for a locally declared child, as
                                // in getChildrenOfType.
                                if(ea.getDSMElementTypeOrNull() == typeEnd) {
                                    count++;
                                }
                                continue;
                            }
                            if(!typeStart.hasRoot) {
                                continue;
                            }
                        }
                        if(!typeEnd.aliased) {
                            count++;
                        }
                    }
                }
            }
            
        }
        return count;    
    }
    
    /**
     * Counts the children that getChildrenOfTypes would collect, in one pass and without building
     * wrappers; namespace bindings add their size up front.
     */
    public int countChildrenOfTypes(GOMElementType[] types) throws DSMException {
        QName emptyName = new QName();
        int count = 0;
        SchemaElementType[] builtinTypes = null;
        SchemaElementType[] schemaTypes = null;
        int nBuiltinTypes = 0, nSchemaTypes = 0; 
        
        SchemaElementType typeStart, typeEnd;

        int numberOfTypes = types.length;
        // Filled in reverse as in getChildrenOfTypes, so the search from the end visits types in
        // the order given.
        for(int i = numberOfTypes; --i >= 0;) {
            typeEnd = (SchemaElementType)types[i].getDSMElementType();
            if(typeEnd.builtin) {
                if(typeEnd == modelContext.namespaceType) {
                    Vector nsAliases = (Vector)node.getUserData("NS_BINDINGS");
                    if(nsAliases != null) {
                        count += nsAliases.size();
                    }
                    continue;
                }
                if(builtinTypes == null) builtinTypes = new SchemaElementType[numberOfTypes]; 
                builtinTypes[nBuiltinTypes++] = typeEnd;
            } else {
                if(schemaTypes == null) schemaTypes = new SchemaElementType[numberOfTypes]; 
                schemaTypes[nSchemaTypes++] = typeEnd;
            }
        }
        
        if(elementType != null && !elementType.builtin) {
            typeStart = elementType;
        } else {
            typeStart = null;
        }
        
        XmlAttribute ea;
        SchemaElementType ct, refType, declaredType;
        String textData;
        int k;
        for(Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            short nodeType = child.getNodeType();
            if(nodeType == Node.ELEMENT_NODE) {
                if(nSchemaTypes != 0) {
                    modelContext.fillQNameFromNode(emptyName, child);
                    refType = null;
                    k = nSchemaTypes;
                    // find the type (from the end of the list) that matches the element's name
                    while(true) {
                        SchemaElementType gt = schemaTypes[--k];
                        if(gt.group) {
                            if((refType = (SchemaElementType)gt.groupMembers.get(emptyName)) != null) {
                                break;
                            }
                        } else if(emptyName.equals(gt.elementQName)) {
                            refType = gt;
                            break;
                        }
                        
                        if(k <= 0) break;
                    } 
                    
                    if(refType != null) {
                        if(typeStart != null) {
                            if((ea = typeStart.findChildElement(emptyName)) != null) {
                                declaredType = ea.getDSMElementTypeOrNull();
                                if(declaredType == refType) {
                                    count++;
                                    continue;
                                }
                                // Scans from the matched index toward 0 exactly as
                                // getChildrenOfTypes does, counting at most once per child.
                                do {
                                    ct = schemaTypes[k];
                                    if(ct.group ? declaredType.isDescendantOf(ct) : declaredType == ct) {
                                        count++;
                                        break;
                                    }
                                } while(--k >= 0);
                                continue;
                            }
                            if(!typeStart.hasRoot) {
                                continue;
                            }
                        }
                        if(refType.aliased) {
                            if(refType.plain) {
                                continue;
                            }
                            // look for another matching type that is not aliased
                            while(--k >= 0) {
                                ct = schemaTypes[k];
                                if(ct.group) {
                                    // A separate local is used here, so refType itself is not
                                    // replaced; only whether some later type matches matters for
                                    // the count.
                                    SchemaElementType memberType = (SchemaElementType)ct.groupMembers.get(emptyName);
                                    if(memberType == null || memberType.aliased) {
                                        continue;
                                    }
                                } else {
                                    if(!emptyName.equals(ct.elementQName) || ct.aliased) {
                                        continue;
                                    }
                                }
                                break;
                            }
                            if(k < 0) {
                                continue;
                            }
                        }
                        
                        count++;
                    }
                }
            } else if(nBuiltinTypes > 0) {
                k = nBuiltinTypes;
                do {
                    ct = builtinTypes[--k];
                    if(nodeType == ct.typeCode) {
                        if(nodeType == Node.TEXT_NODE) {
                            try {
                                textData = ((Text)child).getData();
                                if(textData == null || textData.length() == 0) {
                                    // In a do-while, continue jumps to the k > 0 test, so an empty
                                    // text node is checked against the remaining builtin types and
                                    // is never counted.
                                    continue;
                                }
                            } catch(DOMException dOMex) {
                                throw new DSMException(dOMex.toString());
                            }
                        }
                        count++;
                        // The break makes a node count once even when several builtin types share
                        // its code.
                        break;
                    }
                } while(k > 0);    
            }
        }
        
        return count;       
    }
    
    /**
     * The ancestor lookups of DSMElement throw no DSMException: a non-element ancestor that cannot
     * be read counts as absent.
     */
    private XmlElement parseAncestor(SchemaElementType type, Node current) {
        // parseNode is called with this wrapper's document, so the result belongs to the same
        // document model.
        try {
            return type.parseNode(document, current);
        } catch(DSMException e) {
            return null;
        }
    }

    /**
     * Walks up from this node and returns the first ancestor that maps to a model element. An
     * element ancestor always ends the walk, giving whatever the document returns for it; a
     * non-element ancestor is taken only when typesById has an entry for its code and a wrapper is
     * cached or parsed. At the root the result is null.
     */
    public DSMElement getParent() {
        SchemaElementType type, typesById[];
        AbstractXMLElement parent = null;
        
        Node current = node;
        
        short nodeType;
        while((current = current.getParentNode()) != null) {
            nodeType = current.getNodeType();
            
            if(nodeType == Node.ELEMENT_NODE) {
                // The document resolves the element to its wrapper; the walk stops here even if
                // that result is null.
                parent = document.getModelElement((Element)current);
                break;
            }
            
            // Negative codes cannot index typesById, so such ancestors are passed over.
            if(nodeType < 0) continue;
                
            typesById = modelContext.typesById;
            
            if(nodeType >= typesById.length || (type = typesById[nodeType]) == null) {
                continue;
            }
            
            parent = (XmlElement)current.getUserData("XMLModelElement");
            if(parent == null) {
                // parseAncestor turns a failed parse into null, so the walk simply continues
                // upward.
                parent = parseAncestor(type, current);
            }
            
            if(parent != null) {
                break;
            }
        }
        
        return parent;
    }

    /**
     * Returns the nearest ancestor of this node that matches the type, or null. A builtin type
     * with a code of zero or more matches ancestors of that DOM node type, and a builtin type with
     * a negative code matches nothing. For schema types each ancestor element is checked against
     * the type declared by its own parent element, found with findElementType.
     */
    public DSMElement getChildOfType(GOMElementType type) {
        QName emptyName = new QName();
        XmlElement me;
        ModelElement element;
        SchemaElementType typeStart, typeEnd;

        typeEnd = (SchemaElementType)type.getDSMElementType();
        if(typeEnd.builtin) {
            int nodeType = typeEnd.typeCode;
            // Only ancestors whose wrapper is cached or parses as non-null are returned; others
            // are passed over.
            if(nodeType >= 0) {
                Node current = node;
                while((current = current.getParentNode()) != null) {
                    if(current.getNodeType() == nodeType) {
                        me = (XmlElement)current.getUserData("XMLModelElement");
                        if(me == null) {
                            me = parseAncestor(typeEnd, current);
                        }
                        if(me != null) {
                            return me;
                        }
                    }
                }
            }
        } else if(typeEnd.group) {
            HashMap groupMembers = typeEnd.groupMembers;
            SchemaElementType refType, declaredType;
            XmlAttribute ea;
            Node parent;
            
            parent = this.node.getParentNode();
            while(parent != null) {
                Node current = parent;
                // parent is advanced before the checks, so inside the body it is the parent of the
                // ancestor being tested, and continue moves on to that parent.
                parent = parent.getParentNode();
                if(current.getNodeType() == Node.ELEMENT_NODE) {
                    refType = (SchemaElementType)groupMembers.get(modelContext.fillQNameFromNode(emptyName, current));
                    if(refType != null) {
                        // The local declaration comes from the ancestor's parent element; when
                        // that parent is not an element or has no schema type, the global match
                        // below is used directly.
                        if(parent != null && parent.getNodeType() == Node.ELEMENT_NODE
                                && (typeStart = modelContext.findElementType((Element)parent)) != null) {
                            if((ea = typeStart.findChildElement(emptyName)) != null) {
                                declaredType = ea.getDSMElementTypeOrNull();
                                // A declared type that is neither the member type nor a descendant
                                // of the group sends the walk further up.
                                if(declaredType != refType && !declaredType.isDescendantOf(typeEnd)) {
                                    continue;
                                }
                                element = (ModelElement)current.getUserData("XMLModelElement");
                                if(element == null) {
                                    element = new ModelElement(document, (Element)current, emptyName, ea);
                                }
                                return element;
                            }
                            if(!typeStart.hasRoot) {
                                continue;
                            }
                        }
                        // As in the child lookups, an aliased member type is never returned
                        // through a global name match.
                        if(!refType.aliased) {
                            element = (ModelElement)current.getUserData("XMLModelElement");
                            if(element == null) {
                                element = new ModelElement(document, (Element)current, emptyName, refType);
                            }                                    
                            return element;                                        
                        }
                    }
                }
            }
        } else {
            QName iq = typeEnd.elementQName;
            XmlAttribute ea;
            Node parent;
            
            parent = this.node.getParentNode();
            while(parent != null) {
                Node current = parent;
                parent = parent.getParentNode();
                if(current.getNodeType() == Node.ELEMENT_NODE && iq.equals(modelContext.fillQNameFromNode(emptyName, current))) {
                    // Same parent-declaration rule as the group branch: the ancestor's parent
                    // decides when it declares this name.
                    if(parent != null && parent.getNodeType() == Node.ELEMENT_NODE
                            && (typeStart = modelContext.findElementType((Element)parent)) != null) {
                        if((ea = typeStart.findChildElement(emptyName)) != null) {
                            if(ea.getDSMElementTypeOrNull() == typeEnd) {
                                element = (ModelElement)current.getUserData("XMLModelElement");
                                if(element == null) {
                                    element = new ModelElement(document, (Element)current, emptyName, ea);
                                }
                                return element;
                            }
                            continue;
                        }
                        if(!typeStart.hasRoot) {
                            continue;
                        }
                    }
                    if(!typeEnd.aliased) {
                        element = (ModelElement)current.getUserData("XMLModelElement");
                        if(element == null) {
                            element = new ModelElement(document, (Element)current, emptyName, typeEnd);
                        }
                        return element;
                    }
                }
            }
        }
        
        return null;
    }

 /**
  * Returns the nearest ancestor that matches any of the given types, or null. Types are split as
  * in getChildrenOfTypes, but the namespace type gets no special handling here and goes into the
  * builtin list. Each ancestor element is checked against the type declared by its own parent
  * element, using the same index order, descendant scan and alias search as the child lookups.
  */
 public DSMElement getFirstChildOfTypes(GOMElementType[] types) {
        QName emptyName = new QName();
        XmlElement me;
        ModelElement element;
        SchemaElementType[] builtinTypes = null;
        SchemaElementType[] schemaTypes = null;
        int nBuiltinTypes = 0, nSchemaTypes = 0;
        SchemaElementType typeStart, typeEnd;

        int numberOfTypes = types.length;
        // Reverse filling again makes the search from the end try the types in the order given.
        for(int i = numberOfTypes; --i >= 0;) {
            typeEnd = (SchemaElementType)types[i].getDSMElementType();
            if(typeEnd.builtin) {
                if(builtinTypes == null) builtinTypes = new SchemaElementType[numberOfTypes]; 
                builtinTypes[nBuiltinTypes++] = typeEnd;
            } else {
                if(schemaTypes == null) schemaTypes = new SchemaElementType[numberOfTypes]; 
                schemaTypes[nSchemaTypes++] = typeEnd;
            }
        }
        
        SchemaElementType ct, refType, declaredType;
        XmlAttribute ea;
        int k;
        // The walk starts at this node's parent, so this node itself is never returned.
        Node parent = node.getParentNode();
        while(parent != null) {
            Node current = parent;
            parent = parent.getParentNode();
            short nodeType = current.getNodeType();
            
            if(nodeType == Node.ELEMENT_NODE) {
                if(nSchemaTypes != 0) {
                    modelContext.fillQNameFromNode(emptyName, current);
                    refType = null;
                    k = nSchemaTypes;
                    // find the type (from the end of the list) that matches the element's name
                    while(true) {
                        SchemaElementType gt = schemaTypes[--k];
                        if(gt.group) {
                            if((refType = (SchemaElementType)gt.groupMembers.get(emptyName)) != null) {
                                break;
                            }
                        } else if(emptyName.equals(gt.elementQName)) {
                            refType = gt;
                            break;
                        }
                        
                        if(k <= 0) break;
                    } 
                    
                    if(refType != null) {
                        // When the ancestor's parent is not a typed element, the local-declaration
                        // step is skipped and the global match decides.
                        if(parent != null && parent.getNodeType() == Node.ELEMENT_NODE
                                && (typeStart = modelContext.findElementType((Element)parent)) != null) {
                            if((ea = typeStart.findChildElement(emptyName)) != null) {
                                declaredType = ea.getDSMElementTypeOrNull();
                                if(declaredType == refType) {
                                    element = (ModelElement)current.getUserData("XMLModelElement");
                                    if(element == null) {
                                        element = new ModelElement(document, (Element)current, emptyName, ea);
                                    }
                                    return element;
                                }
                                // From the matched index toward 0, the first group the declared
                                // type descends from, or plain type equal to it, returns this
                                // ancestor; with none the walk moves up.
                                do {
                                    ct = schemaTypes[k];
                                    if(ct.group ? declaredType.isDescendantOf(ct) : declaredType == ct) {
                                        element = (ModelElement)current.getUserData("XMLModelElement");
                                        if(element == null) {
                                            element = new ModelElement(document, (Element)current, emptyName, ea);
                                        }
                                        return element;
                                    }
                                } while(--k >= 0);
                                continue;
                            }
                            if(!typeStart.hasRoot) {
                                continue;
                            }
                        }
                        if(refType.aliased) {
                            if(refType.plain) {
                                continue;
                            }
                            // look for another matching type that is not aliased
                            while(--k >= 0) {
                                ct = schemaTypes[k];
                                if(ct.group) {
                                    if((refType = (SchemaElementType)ct.groupMembers.get(emptyName)) == null || refType.aliased) {
                                        continue;
                                    }
                                } else {
                                    if(!emptyName.equals(ct.elementQName) || ct.aliased) {
                                        continue;
                                    }
                                    refType = ct;
                                }
                                break;
                            }
                            if(k < 0) {
                                continue;
                            }
                        }
                        
                        element = (ModelElement)current.getUserData("XMLModelElement");
                        if(element == null) {
                            element = new ModelElement(document, (Element)current, emptyName, refType);
                        }                                    
                        return element;
                    }
                }
            } else if(nBuiltinTypes > 0) {
                k = nBuiltinTypes;
                do {
                    refType = builtinTypes[--k];
                    if(nodeType == refType.typeCode) {
                        me = (XmlElement)current.getUserData("XMLModelElement");
                        if(me == null) {
                            me = parseAncestor(refType, current);
                        }
                        if(me != null) {
                            return me;
                        }
                    }
                } while(k > 0);    
            }
        }
        
        return null;
    }
    
    public String getName() {
        // Returns the qualified name stored in qName, so setElementType must have run first.
        return qName.qualifiedName;
    }
    
    public final String getTypeName() {
        // Returns the namespace URI part of qName, not a type name.
        return qName.namespaceURI;
    }
    
    public Object getId() {
        // Identity serves as both id and key, so two wrappers of the same node are distinct ids.
        return this;
    }
    
    public Object getKey() {
        return this;
    }
    
    /**
     * Use this method to compare elements.<br>
     */
    public final boolean equals(Object ee) {
    	// Equality is identity: true only for this very object or an XMLWrapper whose source is
    	// this object, never for another wrapper of the same node.
    	if(ee instanceof XMLWrapper) {
    		return ((XMLWrapper)ee).getSource() == this;
    	} else {
    		return ee == this;
    	}
    }

    /**
     * Returns the node name (or, without a node, the element type name)
     * followed by '@' and a hexadecimal hash-code.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // With a node, its name and the node's own hash code in base 16 are shown; for example a
        // hash of 255 appears as "ff".
        if(node != null) {
            sb.append(node.getNodeName()).append('@');
            sb.append(Integer.toString(node.hashCode(), 16));
        } else {
            // Without a node, elementType must be set, or this line throws a NullPointerException.
            sb.append(elementType.getTypeName()).append('@');
            sb.append(Integer.toString(hashCode(), 16));
        }
        return sb.toString();
    }

    /**
     * No cached state is kept here, so there is nothing to reset.
     */
    public void reset() {
    }

    /**
     * The base element holds no text, value or content, so these accessors return null and
     * setValue stores nothing.
     */
    public String getText() {
        return null;
    }

    public Object getValue() throws DSMException {
        return null;
    }

    public Object[] getValues() throws DSMException {
        return null;
    }

    public Object getContent() throws DSMException {
        return null;
    }

    public Object setValue(Object content) throws DSMException {
        return null;
    }

    public String getRawValue() throws DSMException {
        return null;
    }

    /**
     * Attribute lookups find nothing at this level: null for values and data, false for
     * hasAttribute, and an empty enumeration for the attribute list.
     */
    public DSMAttr getAttribute(String name, DSMAttribute attrs) {
        return null;
    }

    public boolean hasAttribute(String name, DSMAttribute attrs) {
        return false;
    }

    public Object getAttributeValue(String name, DSMAttribute attrs) {
        return null;
    }

    public Object[] getAttributeValues(String name, DSMAttribute attrs) {
        return null;
    }

    public Object getAttributeData(String name, DSMAttribute attrs) {
        return null;
    }

    /**
     * Returns null without storing the value.
     */
    public Object setAttributeValue(String name, DSMAttribute attrs, Object value) throws DSMException {
        return null;
    }

    public Enumeration getAttributeEnumeration() {
        return ArrayUtil.EMPTY_ENUMERATION;
    }

    public boolean removeAttribute(String name, DSMAttribute attrs) throws DSMException {
        // Removal always fails; the message names this element's type, or the schema's dsmRoot
        // type when none has been set.
        DSMElementType u = (elementType == null) ? modelContext.dsmRoot : elementType;
        throw new DSMException(Messages.format(
            "Cannot remove attribute '%1%'.\n" +
            "Removing of attributes is not supported for '%2%' element type!",
            name, u.getDisplayName()
        ));
    }
}
