package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMChildType;
import com.syrenix.api.dsm.DSMTypeRef;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.ProgramElementDoc;

//-------------------------------------------------------------------------
//MethodDoc wraps {@link com.sun.javadoc.MethodDoc Method docs} for inclusion within
//a template context. The following properties will be available if you setup a template of <code>MethodDoc</code> type.
//<dl>
//<dt><font face="courier, sans-serif,serif"><i>isAbstract</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>Boolean</i></font>): If true the method is abstract.</p></dd>
//<dt><font face="courier, sans-serif,serif"><i>overriddenClass</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>ClassDoc</i></font>, Read-Only): The ClassDoc which the method overrides.</p></dd>
//<dt><font face="courier, sans-serif,serif"><i>overriddenMethod</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>MethodDoc</i></font>, Read-Only): The MethodDoc which the method overrides.</p></dd>
//<dt><font face="courier, sans-serif,serif"><i>overriddenType</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>Type</i></font>, Read-Only): The Type which the method overrides.</p></dd>
//<dt><font face="courier, sans-serif,serif"><i>returnType</i></font> (enabled when the type parameter mode is 1)</p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>Type</i></font>, Read-Only): The method return type.</p></dd>
//<dt><font face="courier, sans-serif,serif"><i>Type</i></font> (enabled when the type parameter mode is 0)</p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>Collection(Type)</i></font>, Read-Only): A collection of <font face="courier, sans-serif,serif"><i>Type</i>
//</font> elements holding the method return type.</p></dd>
//</dl>
//-------------------------------------------------------------------------

/**
 * @docSummary
 * <code>MethodDoc</code> wraps {@link com.sun.javadoc.MethodDoc Method docs} for inclusion within a template context.
 * The following properties will be available if you setup a template of <code>MethodDoc</code> type.
 * <dl>
 * <dt><i>isAbstract</i></dt>
 * <dd>(<i>Boolean</i>): If true the method is abstract.</p></dd>
 * <dt><i>overriddenClass</i></dt>
 * <dd>(<i>ClassDoc</i>, Read-Only): The ClassDoc which the method overrides.</p></dd>
 * <dt><i>overriddenMethod</i></dt>
 * <dd>(<i>MethodDoc</i>, Read-Only): The MethodDoc which the method overrides.</p></dd>
 * <dt><i>overriddenType</i></dt>
 * <dd>(<i>Type</i>, Read-Only): The Type which the method overrides.</p></dd>
 * <dt><i>returnType</i> (enabled when the type parameter mode is 1)</dt>
 * <dd>(<i>Type</i>, Read-Only): The method return type.</p></dd>
 * <dt><i>Type</i> (enabled when the type parameter mode is 0)</dt>
 * <dd>(<i>Collection(Type)</i>, Read-Only): A collection of <i>Type</i> elements holding the method return type.</p></dd>
 * </dl>
 */
public final class MethodDocAdapter extends DocElementHandler
{
    /**
     * Templates and type references name this element type by this string.
     */
    final static String TYPE_NAME = "MethodDoc";

    //---------------------------------------------------------------------
    // Instance Members
    //---------------------------------------------------------------------
    private AttributeDef[] properties;

    /**
     * Child-element accessors, kept apart from the plain properties returned by getAttributes.
     */
    private ComputedAttribute[] elementAccessors;


    //---------------------------------------------------------------------
    //Section: Constructor(s)
    //---------------------------------------------------------------------
    public MethodDocAdapter(JavadocRootDsm rootDsm)
    {
        super(rootDsm);
        // The return type is exposed two ways: as the returnType property, or as a Type child
        // collection. root.typeParamMode decides which of the two is enabled.
        properties =  new AttributeDef[] {
            new AttributeDef("isAbstract", DSMTypeConstants.BOOLEAN_TYPE) {
                @Override
                final Object getValue(Object element) {return ((MethodDoc) element).isAbstract() ? Boolean.TRUE : Boolean.FALSE;}},

            new AttributeDef("overriddenClass", DSMTypeConstants.IDREF_TYPE,0, "ClassDoc") {
                @Override
                final Object getValue(Object element) {return ((MethodDoc) element).overriddenClass();}},

            new AttributeDef("overriddenMethod", DSMTypeConstants.IDREF_TYPE,0, "MethodDoc") {
                @Override
                final Object getValue(Object element) {return ((MethodDoc) element).overriddenMethod();}},

            new AttributeDef("overriddenType", DSMTypeConstants.IDREF_TYPE, 0, "Type") {
                @Override
                final Object getValue(Object element) {return ((MethodDoc) element).overriddenType();}},

            new AttributeDef("returnType", DSMTypeConstants.IDREF_TYPE, 0, "Type") {
                @Override
                final Object getValue(Object element) {return ((MethodDoc) element).returnType();}
                // Enabled only when typeParamMode is 1, while the Type accessor below needs mode
                // 0. Templates therefore see at most one of the two, and any other mode enables
                // neither.
                @Override
                public boolean isDefined() {return MethodDocAdapter.this.root.typeParamMode == 1;}}
        };

        elementAccessors = new ComputedAttribute[] {
                new ComputedAttribute("Type", this) {
                    @Override
                    final Object[] computeValues(Object element) {return new Object[] {((MethodDoc) element).returnType()};}
                    @Override
                    public boolean isChildDefined() {return MethodDocAdapter.this.root.typeParamMode == 0;}}
        };
    }


    //---------------------------------------------------------------------
    //Section: Type description
    //---------------------------------------------------------------------
    public String getTypeName() {return TYPE_NAME;}

    /**
     * Inherits the ExecutableMemberDoc attributes, so only method-specific ones are listed here.
     */
    @Override
    public DSMTypeRef[] getChildTypes() {return new DSMTypeRef[] {new DSMTypeRef("ExecutableMemberDoc")};}

    @Override
    public DSMAttribute[] getAttributeGroups() {return properties;}

    @Override
    public DSMChildType[] getAttributeTypes() {return elementAccessors;}


    //======================================================================
    //Section: DocElementHandler implementation
    //======================================================================
    @Override
    boolean matches(Object element) {return element instanceof MethodDoc;}

    /**
     * A method is placed under the element of its containing class. The cast to ProgramElementDoc
     * holds for every MethodDoc.
     */
    @Override
    DSMElement createElement(Object id, JavadocDsm dsm) {return dsm.createElement(((ProgramElementDoc) id).containingClass(),
                                                                                 dsm.classDocElement);}
}
