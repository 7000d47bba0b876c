/*
 * Turns XSD files into SchemaElementType entries and hands them to the XmlDsmType builder.
 * loadSchemas resolves the URIs and loads an XSModel through the Xerces XS loader, with this
 * object as its error handler. processModel then walks the named model groups, the global elements
 * and, in document mode, the named types. fillElement, fillType and fillParticle recurse through
 * types, particles and simple types, sharing entriesByKey so each key is created once and reused
 * by later references. forDocument chooses between linking named types as separate parent entries
 * and copying a base type's content into the deriving entry.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.util.Messages;
import com.syrenix.util.ObjectStack;

import java.util.HashMap;
import java.util.Vector;

import org.apache.xerces.dom.DOMXSImplementationSourceImpl;
import org.apache.xerces.impl.xs.util.StringListImpl;
import org.apache.xerces.util.XMLCatalogResolver;
import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSAnnotation;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSImplementation;
import org.apache.xerces.xs.XSLoader;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSModelGroupDefinition;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMError;
import org.w3c.dom.DOMErrorHandler;

public final class XsdModelLoader implements DOMErrorHandler
{
    /**
     * Maps each entry key to its SchemaElementType. It is cleared at the start of every load and
     * then seeded with the builder's pseudo types, so those are registered too.
     */
    private HashMap entriesByKey = new HashMap();
    /**
     * Maps a model group to the named group definition that owns it, so that fillParticle can use
     * the definition as key context.
     */
    private HashMap groupsByDefinition = new HashMap();
    /**
     * Spare XmlAttribute objects: fillParticle takes one for each element particle and returns it
     * when the particle adds nothing of its own. The pool is emptied after each load.
     */
    private ObjectStack pool = new ObjectStack(10, 100);
    private XmlDsmType dsmBuilder;
    private boolean forDocument;
    /**
     * Last error or fatal error reported through handleError; its message is preferred over the
     * exception text in failure messages.
     */
    private DOMError lastError;

    XsdModelLoader(XmlDsmType dsmBuilder)
    {
        this.dsmBuilder = dsmBuilder;
    }

    private boolean isBuiltinType(XSTypeDefinition type)
    {
        return !type.getAnonymous() && XmlCatalogSupport.isXsdType(type.getNamespace(), type.getName());
    }

    void loadSchemas(Vector xsdFiles, XMLCatalogResolver resolver, boolean forDocument) throws DSMException
    {
        String files;
        StringListImpl strList;

        if (resolver != null)
        {
            String expandedURI;
            int length = xsdFiles.size();
            String[] array = new String[length];

            for (int i=0; i < length; i++)
            {
                // With a catalog, each URI is expanded before loading, and the failure message
                // then shows the expanded forms joined by ';'.
                expandedURI = XmlCatalogSupport.resolveWithCatalog(resolver, (String) xsdFiles.get(i), null);
                array[i] = expandedURI;
            }

            files = Messages.join(array, ';');
            strList = new StringListImpl(array, length);
        }
        else
        {
            files = Messages.join(xsdFiles, ';');
            strList = new StringListImpl(xsdFiles);
        }

        this.forDocument = forDocument;
        XSModel model;
        // Cleared before loading so that a message from an earlier call cannot be reported for
        // this one.
        lastError = null;

        entriesByKey.clear();
        dsmBuilder.putPseudoTypes(entriesByKey);
        try
        {
            DOMXSImplementationSourceImpl impl = new DOMXSImplementationSourceImpl();
            XSImplementation domXsImpl = (XSImplementation) impl.getDOMImplementation("XS-Loader");
            XSLoader schemaLoader = domXsImpl.createXSLoader(null);
            DOMConfiguration config = schemaLoader.getConfig();
            // This object receives every loader problem. Because handleError always lets loading
            // continue, a failure surfaces only as an exception or a null model.
            config.setParameter("error-handler", this);
            if (resolver != null)
                config.setParameter("resource-resolver", resolver);
            model = schemaLoader.loadURIList(strList);
        } catch (Exception e)
        {
            String reason = (lastError != null)? lastError.getMessage(): e.toString();
            throw new DSMException(Messages.format("Cannot load XSD file(s) '%1%'\n%2%", files, reason));
        }
        if (model == null)
        {
            String reason = (lastError != null)? lastError.getMessage(): "Unknown Error";
            throw new DSMException(Messages.format("Cannot load XSD file(s) '%1%'\n%2%", files, reason));
        }
        try
        {
            processModel(model);
        } catch (DSMException e)
        {
            String reason = Messages.format("Cannot load XSD file(s) '%1%'\n%2%", files, e.getMessage());
            throw new DSMException(reason);
        } finally
        {
            // The pool is emptied whether processing succeeds or throws.
            pool.clear();
        }
    }

    /**
     * Always returns true so loading continues after any reported problem. Errors and fatal errors
     * are remembered for the failure message; warnings are only printed.
     */
    public boolean handleError(DOMError error)
    {
        switch (error.getSeverity())
        {
            case DOMError.SEVERITY_WARNING:
            {
                System.out.println("[xs-warning]: " + error.getMessage());
                break;
            }
            case DOMError.SEVERITY_ERROR:
            {
                System.out.println("[xs-error]: " + error.getMessage());
                lastError = error;
                break;
            }
            case DOMError.SEVERITY_FATAL_ERROR:
            {
                System.out.println("[xs-fatal-error]: " + error.getMessage());
                lastError = error;
                break;
            }
        }
        return true;
    }

    private void processModel(XSModel model) throws DSMException
    {
        XSNamedMap modelGroups = model.getComponents(XSConstants.MODEL_GROUP_DEFINITION);
        int length = modelGroups.getLength();
        XSModelGroupDefinition modelGroup;
        for (int i=0; i < length; i++)
        {
            modelGroup = (XSModelGroupDefinition) modelGroups.item(i);
            // Filled before any element is processed, because fillParticle looks up group
            // definitions while walking content.
            groupsByDefinition.put(modelGroup.getModelGroup(), modelGroup);
        }
        XSNamedMap elements = model.getComponents(XSConstants.ELEMENT_DECLARATION);
        length = elements.getLength();
        XSElementDeclaration element;
        for (int i=0; i < length; i++)
        {
            element = (XSElementDeclaration) elements.item(i);
            String key = elementKey(element, null, null);
            // Global elements are keyed by qualified name alone, so null context is passed. An
            // element may already exist because an earlier element's content referenced it and
            // fillParticle built it then.
            if (!entriesByKey.containsKey(key)) // key not registered yet
                fillElement(element, addElement(element, key));
        }

        // Only document mode registers named types as entries of their own; this loop skips
        // anonymous and built-in types.
        if (forDocument)
        {
            XSNamedMap types = model.getComponents(XSConstants.TYPE_DEFINITION);
            length = types.getLength();
            XSTypeDefinition type;
            for (int i=0; i < length; i++)
            {
                type = (XSTypeDefinition) types.item(i);
                if (type.getAnonymous() || isBuiltinType(type))
                    continue;
                String key = typeKey(type);
                if (entriesByKey.containsKey(key))
                    continue;
                fillType(type, addType(type), true);
            }
        }
        // Every entry is registered, including the pseudo types and those created for types and
        // local elements.
        SchemaElementType[] modelDeclarations = (SchemaElementType[]) entriesByKey.values().toArray(new SchemaElementType[entriesByKey.size()]);
        dsmBuilder.registerElementTypes(modelDeclarations);
    }

    private String elementKey(XSElementDeclaration element, XSObject context, SchemaElementType contextType) throws DSMException
    {
        StringBuffer key = new StringBuffer();
        // Keys follow scope: a global element uses its qualified name, while a local one is keyed
        // by its type or by its enclosing context.
        if (element.getScope() == XSConstants.SCOPE_GLOBAL)
        {
            dsmBuilder.appendQualifiedName(key, element.getNamespace(), element.getName());
        }
        else
        {
            // In document mode, a local element of a named type is keyed by its qualified name, a
            // '%', and the type's qualified name. Every local use with the same name and type
            // therefore shares one entry.
            if (forDocument)
            {
                XSTypeDefinition type = element.getTypeDefinition();
                if (!type.getAnonymous())
                {
                    dsmBuilder.appendQualifiedName(key, element.getNamespace(), element.getName());
                    key.append('%');
                    dsmBuilder.appendQualifiedName(key, type.getNamespace(), type.getName());
                    return key.toString();
                }
            }
            // Inside a named group, the key uses the group's name prefixed by '!', so all types
            // that refer to the group share the entry. Otherwise the enclosing entry's display
            // name is the prefix, e.g. display name order and local element item give order$item.
            // Context and contextType are read only on this path, which is why processModel may
            // pass null.
            if (context.getType() == XSConstants.MODEL_GROUP_DEFINITION)
            {
                dsmBuilder.appendQualifiedName(key, context.getNamespace(), '!' + context.getName());
                key.append('$');
                key.append(element.getName());
            }
            else
            {
                key.append(contextType.getDisplayName());
                key.append('$');
                key.append(element.getName());
            }
        }
        return key.toString();
    }

    private SchemaElementType addElement(XSElementDeclaration element, String key) throws DSMException
    {
        QName qname = dsmBuilder.createQName(element.getNamespace(), element.getName());
        SchemaElementType entry = new SchemaElementType(qname, key, false);
        entriesByKey.put(key, entry);
        return entry;
    }

    private String typeKey(XSTypeDefinition type) throws DSMException
    {
        // The '%' before the type name keeps type keys apart from the keys of elements with the
        // same name.
        return dsmBuilder.appendQualifiedName(new StringBuffer(), type.getNamespace(), '%' + type.getName()).toString();
    }

    private SchemaElementType addType(XSTypeDefinition type) throws DSMException
    {
        QName qname = dsmBuilder.createQName(type.getNamespace(), '%' + type.getName());
        SchemaElementType entry = new SchemaElementType(qname, null, true);
        // Stored under the display name, while later lookups use typeKey, so the two must agree
        // for a type to be built only once.
        entriesByKey.put(entry.getDisplayName(), entry);
        return entry;
    }

    private void fillType(XSTypeDefinition typeDef, SchemaElementType entry, boolean fillChildren) throws DSMException
    {
        short category = typeDef.getTypeCategory();
        // Built-in types carry no annotations or children of their own: a simple one only supplies
        // value information, and a complex one contributes nothing.
        if (isBuiltinType(typeDef))
        {
            if (category == XSTypeDefinition.SIMPLE_TYPE)
            {
                fillSimpleType(entry, (XSSimpleTypeDefinition) typeDef);
                if (entry.getValueType() != 1)
                    finishEntry(entry);
            }
            return;
        }
        XSObjectList annotations = null;
        if (category == XSTypeDefinition.SIMPLE_TYPE)
            annotations = ((XSSimpleTypeDefinition) typeDef).getAnnotations();
        else
            annotations = ((XSComplexTypeDefinition) typeDef).getAnnotations();

        if (annotations != null && annotations.getLength() > 0)
        {
            // Outside document mode, a named type's annotations are merged into the entry that
            // uses it, so a heading names the type they come from.
            if (!forDocument && !typeDef.getAnonymous())
                entry.appendParagraph(Messages.format("<u>Annotation for XSD-type<code> %1%</code></u>:", typeDef.getName()));
            applyAnnotations(entry, annotations);
        }

        XSTypeDefinition baseTypeDef = typeDef.getBaseType();
        if (baseTypeDef != null)
        {
            // Restriction matters for complex types only; the derived type restates restricted
            // content, so the base's children are not copied.
            boolean restricted = (category == XSTypeDefinition.COMPLEX_TYPE && ((XSComplexTypeDefinition) typeDef).getDerivationMethod() == XSConstants.DERIVATION_RESTRICTION);
            // In document mode, a named, non-built-in base becomes a parent entry, created and
            // filled on first use and linked with 1 for restriction or 0 otherwise. Any other base
            // is filled into this same entry before the derived type's own parts, so the derived
            // type's facets and attributes are applied last.
            if (forDocument && !baseTypeDef.getAnonymous() && !isBuiltinType(baseTypeDef))
            {
                String typeKey = typeKey(baseTypeDef);
                SchemaElementType parent = (SchemaElementType) entriesByKey.get(typeKey);
                if (parent == null)
                {
                    parent = addType(baseTypeDef);
                    fillType(baseTypeDef, parent, true);
                }
                entry.linkParent(parent, restricted? 1: 0);
            }
            else
            {
                fillType(baseTypeDef, entry, fillChildren && !restricted);
            }
        }
        HashMap children;
        XSObjectList attributes;
        XSAttributeUse attributeUse;
        switch (category)
        {
            case XSTypeDefinition.SIMPLE_TYPE:
            {
                fillSimpleType(entry, (XSSimpleTypeDefinition) typeDef);
                // Simple entries get comment, processing-instruction and namespace children unless
                // their value type is 1.
                if (entry.getValueType() != 1)
                    finishEntry(entry);
                break;
            }
            case XSTypeDefinition.COMPLEX_TYPE:
            {
                XSComplexTypeDefinition complex = (XSComplexTypeDefinition) typeDef;
                attributes = complex.getAttributeUses();
                int length = attributes.getLength();
                for (int i=0; i < length; i++)
                {
                    attributeUse = (XSAttributeUse) attributes.item(i);
                    addAttribute(attributeUse, entry);
                }
                // Attributes are always added, but children only when requested; a restricted base
                // that is not linked is filled with fillChildren false.
                if (fillChildren)
                {
                    children = entry.getChildren();
                    // Element content allows comments, processing instructions and the particle's
                    // elements, and mixed content adds text types. Simple content takes its value
                    // from the simple type, and empty content adds none of these.
                    switch(complex.getContentType())
                    {
                        case XSComplexTypeDefinition.CONTENTTYPE_ELEMENT:
                        {
                            dsmBuilder.putCommentType(children);
                            dsmBuilder.putPiType(children);
                            fillParticle(complex.getParticle(), complex, entry, children);
                            break;
                        }
                        case XSComplexTypeDefinition.CONTENTTYPE_MIXED:
                        {
                            dsmBuilder.putTextTypes(children);
                            dsmBuilder.putCommentType(children);
                            dsmBuilder.putPiType(children);
                            fillParticle(complex.getParticle(), complex, entry, children);
                            break;
                        }
                        case XSComplexTypeDefinition.CONTENTTYPE_SIMPLE:
                        {
                            fillSimpleType(entry, complex.getSimpleType());
                            if (entry.getValueType() != 1)
                            {
                                dsmBuilder.putCommentType(children);
                                dsmBuilder.putPiType(children);
                            }
                            break;
                        }
                    }
                    // Every complex type filled with children accepts namespace children, whatever
                    // its content type.
                    dsmBuilder.putNamespaceType(children);
                    entry.setChildren(children);
                }
                break;
            }
        }
    }

    private void fillParticle(XSParticle particle, XSObject context, SchemaElementType entry, HashMap children) throws DSMException
    {
        XSTerm term = particle.getTerm();
        switch (term.getType())
        {
            case XSConstants.ELEMENT_DECLARATION:
            {
                XSElementDeclaration element = (XSElementDeclaration) term;
                XSComplexTypeDefinition enclosingType = element.getEnclosingCTDefinition();
                // An element declared locally in a complex type other than the current context is
                // skipped here, e.g. one that reaches this content through a base type.
                if (enclosingType != null && enclosingType != context)
                {
                    break;
                }
                XmlAttribute declaration = (XmlAttribute) pool.pop();
                if (declaration == null)
                    declaration = new XmlAttribute();

                // changed records whether this particle carries its own annotation or its own
                // default or fixed value, either of which needs a separate declaration.
                boolean changed = false;

                String key = elementKey(element, context, entry);
                SchemaElementType particleType = (SchemaElementType) entriesByKey.get(key);
                if (particleType == null)
                {
                    // new element
                    particleType = addElement(element, key);
                    // A new global element is filled fully; only the particle's own annotations
                    // belong to this use.
                    if (element.getScope() == XSConstants.SCOPE_GLOBAL)
                    {
                        fillElement(element, particleType);
                        changed = applyAnnotations(declaration, particle.getAnnotations());
                    }
                    else
                    {
                        XSTypeDefinition type = element.getTypeDefinition();
                        // A local element of a named type in document mode shares a type entry.
                        // Built-in types are filled straight into it and others become a linked
                        // parent, while the element's own annotation and constraint go on the
                        // per-use declaration.
                        if (forDocument && !type.getAnonymous())
                        {
                            if (isBuiltinType(type))
                            {
                                fillType(type, particleType, true);
                            }
                            else
                            {
                                String typeKey = typeKey(type);
                                SchemaElementType base = (SchemaElementType) entriesByKey.get(typeKey);
                                if (base == null)
                                {
                                    base = addType(type);
                                    fillType(type, base, true);
                                }
                                particleType.linkParent(base, 0);
                            }
                            changed = applyElementInfo(element, declaration);
                        }
                        else
                        {
                            // Otherwise the entry belongs to this context alone, so the element's
                            // annotation, type and default or fixed value are stored on the entry
                            // itself, with flag 2 marking a fixed value.
                            applyAnnotation(particleType, element.getAnnotation());
                            fillType(type, particleType, true);

                            String value = element.getConstraintValue();
                            if (value != null)
                            {
                                particleType.setPublicId(value);
                                if (element.getConstraintType() == XSConstants.VC_FIXED)
                                    particleType.addFlag(2);
                            }
                        }
                    }
                }
                else if (element.getScope() == XSConstants.SCOPE_GLOBAL)
                {
                    // An existing entry is reused; only this particle's own information is
                    // collected.
                    changed = applyAnnotations(declaration, particle.getAnnotations());
                }
                else
                {
                    changed = applyElementInfo(element, declaration);
                }

                // Without information of its own, the spare declaration goes back to the pool and
                // the entry's shared declaration is used instead.
                if (changed)
                    declaration.setElementType(particleType);
                else
                {
                    pool.push(declaration);
                    declaration = particleType.getDeclaration();
                }

                // Children are keyed by qualified name, so a later particle with the same name
                // replaces an earlier one.
                children.put(particleType.getQName(), declaration);
                break;
            }
            case XSConstants.MODEL_GROUP:
            {
                if (forDocument)
                {
                    // a group that belongs to a named group definition uses that definition as the context
                    XSModelGroupDefinition parentGroup = (XSModelGroupDefinition) groupsByDefinition.get(term);
                    if (parentGroup != null)
                        context = parentGroup;
                }
                // Sequence, choice and all groups are handled alike: each particle is filled in
                // order into the same children map.
                XSObjectList slaves = ((XSModelGroup) term).getParticles();
                int length = slaves.getLength();
                XSParticle slave;
                for (int i=0; i < length; i++)
                {
                    slave = (XSParticle) slaves.item(i);
                    fillParticle(slave, context, entry, children);
                }
                break;
            }
            case XSConstants.WILDCARD:
            {
                // A wildcard adds the builder's any-element specification instead of a named
                // child.
                dsmBuilder.putAnySpec(children);
                break;
            }
        }
    }

    private void fillElement(XSElementDeclaration element, SchemaElementType entry) throws DSMException
    {
        applyAnnotation(entry, element.getAnnotation());
        XSTypeDefinition type = element.getTypeDefinition();

        // As in fillType, document mode links a named, non-built-in type as a parent entry; any
        // other type is filled into the element's own entry.
        if (forDocument && !type.getAnonymous() && !isBuiltinType(type))
        {
            String key = typeKey(type);
            SchemaElementType base = (SchemaElementType) entriesByKey.get(key);
            if (base == null)
            {
                base = addType(type);
                fillType(type, base, true);
            }
            entry.linkParent(base, 0);
        }
        else
        {
            fillType(type, entry, true);
        }
        // A default or fixed value is stored as the entry's publicId, and a fixed one also sets
        // flag 2.
        String value = element.getConstraintValue();
        if (value != null)
        {
            entry.setPublicId(value);
            if (element.getConstraintType() == XSConstants.VC_FIXED)
                entry.addFlag(2);
        }
    }

    private boolean applyElementInfo(XSElementDeclaration elementInfo, XmlAttribute declaration) throws DSMException
    {
        boolean changed = applyAnnotation(declaration, elementInfo.getAnnotation());
        String value = elementInfo.getConstraintValue();
        if (value != null)
        {
            declaration.setTextValue(value);
            // On a per-use declaration a fixed value is marked with position 2, matching flag 2 on
            // entries.
            if (elementInfo.getConstraintType() == XSConstants.VC_FIXED)
                declaration.setPosition(2);
            changed = true;
        }
        return changed;
    }

    private void addAttribute(XSAttributeUse attribute, SchemaElementType entry) throws DSMException
    {
        XSAttributeDeclaration decl = attribute.getAttrDeclaration();
        QName qName = dsmBuilder.createQName(decl.getNamespace(), decl.getName());
        XmlNamedValue attr = new XmlNamedValue(qName, attribute);
        fillSimpleType(attr, decl.getTypeDefinition());
        String value;
        // The attribute use's constraint takes precedence over the declaration's: a use default b
        // with a declaration default a gives publicId b. Only the chosen constraint decides the
        // fixed flag.
        if ((value = attribute.getConstraintValue()) != null)
        {
            attr.setPublicId(value);
            if (attribute.getConstraintType() == XSConstants.VC_FIXED)
                attr.addFlag(2);
        }
        else if ((value = decl.getConstraintValue()) != null)
        {
            attr.setPublicId(value);
            if (decl.getConstraintType() == XSConstants.VC_FIXED)
                attr.addFlag(2);
        }
        applyAnnotation(attr, decl.getAnnotation());
        entry.addAttribute(attr);
    }

    // strips markup tags from the annotation; each text run between tags becomes a paragraph
    private boolean applyAnnotation(TextAccumulator target, XSAnnotation xsAnn)
    {
        if (xsAnn == null)
            return false;
        String txt = xsAnn.getAnnotationString();
        if (txt == null || txt.length() == 0)
            return false;

        boolean changed = false;
        // Text inside a tag is dropped up to the next '>'; a tag left open at the end drops the
        // rest. A '>' outside a tag is written as "&gt;", e.g. "<doc>a > b</doc>" gives the
        // paragraph "a &gt; b". Returns true if any appendParagraph call reported a change.
        boolean tag = false;
        StringBuffer para = new StringBuffer();
        for (int index=0; index < txt.length(); index++)
        {
            char c = txt.charAt(index);
            if (tag)
            {
                if (c == '>')
                    tag = false;
                continue;
            }
            switch (c)
            {
                case '<':
                {
                    tag = true;
                    // Text gathered before each tag is passed on as a paragraph, even when it
                    // trims to nothing.
                    if (target.appendParagraph(para.toString().trim()))
                        changed = true;
                    para.setLength(0);
                    break;
                }
                case '>':
                    para.append("&gt;");
                    break;
                default:
                    para.append(c);
            }
        }
        // The text after the last tag is flushed the same way.
        if (target.appendParagraph(para.toString().trim()))
            changed = true;
        return changed;
    }

    private boolean applyAnnotations(TextAccumulator target, XSObjectList annotations)
    {
        boolean changed = false;
        XSAnnotation xsAnn;
        if (annotations != null)
        {
            int length = annotations.getLength();
            for(int i=0; i < length; i++)
            {
                xsAnn = (XSAnnotation) annotations.item(i);
                // Every annotation is applied, even after one has reported a change.
                if (applyAnnotation(target, xsAnn))
                    changed = true;
            }
        }
        return changed;
    }

    private void fillSimpleType(SchemaType simpleType, XSSimpleTypeDefinition simple)
    {
        int typeId = -1;
        // A named built-in type sets the type code and the name from the two tables at the same
        // index, and a built-in list type also sets flag 1.
        if (!simple.getAnonymous())
        {
            int index = XmlCatalogSupport.schemaTypeId(simple.getNamespace(), simple.getName());
            if (index >= 0)
            {
                typeId = XmlConstants.BUILTIN_TYPE_CODES[index];
                simpleType.setType(typeId);
                simpleType.setBuiltinName(XmlConstants.BUILTIN_TYPE_NAMES[index]);
                if (simple.getVariety() == XSSimpleTypeDefinition.VARIETY_LIST)
                    simpleType.addFlag(1);
            }
        }
        // Any other type takes its information from the types it is built on, recursing into item,
        // member or base types.
        if (typeId < 0)
        {
            XSSimpleTypeDefinition baseType;
            StringBuffer qName = null;
            switch (simple.getVariety())
            {
                case XSSimpleTypeDefinition.VARIETY_LIST:
                {
                    qName = new StringBuffer();
                    qName.append("list of ");
                    fillSimpleType(simpleType, simple.getItemType());
                    // The item type is filled into this same target. If it already set the flag,
                    // the type becomes 2; otherwise flag 1 is added. The name reads 'list of '
                    // followed by the item's physical type.
                    if (simpleType.isFlagSet())
                    {
                        qName.append(simpleType.getPhysicalType());
                        simpleType.setType(2);
                    }
                    else
                    {
                        qName.append(simpleType.getPhysicalType());
                        simpleType.addFlag(1);
                    }
                    simpleType.setQualifiedName(qName.toString());
                    break;
                }
                case XSSimpleTypeDefinition.VARIETY_UNION:
                {
                    qName = new StringBuffer();
                    qName.append("union of (");
                    XSObjectList unionOf = simple.getMemberTypes();
                    if (unionOf != null)
                    {
                        // Each member is filled into one scratch SchemaType that is reset between
                        // members. Member names are joined with ' | ', enumeration values and flag
                        // 1 collect into the target, and the type becomes 2.
                        SchemaType member = new SchemaType();
                        int length = unionOf.getLength();
                        for (int index=0; index < length; index++)
                        {
                            XSSimpleTypeDefinition t = (XSSimpleTypeDefinition) unionOf.item(index);
                            fillSimpleType(member, t);
                            if (index > 0)
                                qName.append(" | ");
                            qName.append(member.getPhysicalType());
                            simpleType.addValues(member.getEnumValues());
                            if ((member.getFlags() & 1) != 0)
                                simpleType.addFlag(1);
                            member.reset();
                        }
                    }
                    qName.append(')');
                    simpleType.setType(2);
                    simpleType.setQualifiedName(qName.toString());
                    break;
                }
                default:
                {
                    // An atomic restriction takes everything from its base; its own enumeration
                    // below then replaces the base's values.
                    baseType = (XSSimpleTypeDefinition) simple.getBaseType();
                    fillSimpleType(simpleType, baseType);
                    break;
                }
            }
        }
        if ((simple.getDefinedFacets() & XSSimpleTypeDefinition.FACET_ENUMERATION) != 0)
        {
            // Cleared first so that a restricting type's enumeration replaces inherited values
            // instead of adding to them.
            simpleType.clearValues();
            StringList items = simple.getLexicalEnumeration();
            int length = items.getLength();
            for (int i=0; i < length; i++)
                simpleType.addValue((Object) items.item(i));
        }
    }

    private void finishEntry(SchemaElementType entry)
    {
        // Entries without element content still accept comments, processing instructions and
        // namespace nodes.
        HashMap children = entry.getChildren();
        dsmBuilder.putCommentType(children);
        dsmBuilder.putPiType(children);
        dsmBuilder.putNamespaceType(children);
        entry.setChildren(children);
    }
}
