package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMTypeRef;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.sun.javadoc.SeeTag;

//-------------------------------------------------------------------------
//<code>SeeTag</code> wraps {@link com.sun.javadoc.SeeTag See Tag docs} for inclusion within a template context.
//The following property will be available if you setup a template of <code>SeeTag</code> type.
//<dl>
//<dt><font face="courier, sans-serif,serif"><i>label</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>String</i></font>, Read-Only): Label of the see tag.</p></dd>
//<dt><font face="courier, sans-serif,serif"><i>referencedClass</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>ClassDoc</i></font>, Read-Only): ClassDoc of referenced class.</p></dd>
//<dt><font face="courier, sans-serif,serif"><i>referencedClassName</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>String</i></font>, Read-Only): Return name of referenced class.</p></dd>
//<dt><font face="courier, sans-serif,serif"><i>referencedMember</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>MemberDoc</i></font>, Read-Only): MemberDoc of referenced member.</p></dd>
//<dt><font face="courier, sans-serif,serif"><i>referencedMemberName</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>String</i></font>, Read-Only): Return name of referenced member.</p></dd>
//<dt><font face="courier, sans-serif,serif"><i>referencedPackage</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>PackageDoc</i></font>, Read-Only): PackageDoc, if exists.</p></dd>
//</dl>
//</p>
//-------------------------------------------------------------------------

/**
 * @docSummary
 * <code>SeeTag</code> wraps {@link com.sun.javadoc.SeeTag See Tag docs} for inclusion within a template context.
 * The following properties will be available if you setup a template of <code>SeeTag</code> type.
 * <dl>
 * <dt><i>label</i></dt>
 * <dd>(<i>String</i>, Read-Only): Label of the see tag.</p></dd>
 * <dt><i>referencedClass</i></dt>
 * <dd>(<i>ClassDoc</i>, Read-Only): ClassDoc of referenced class.</p></dd>
 * <dt><i>referencedClassName</i></dt>
 * <dd>(<i>String</i>, Read-Only): Return name of referenced class.</p></dd>
 * <dt><i>referencedMember</i></dt>
 * <dd>(<i>MemberDoc</i>, Read-Only): MemberDoc of referenced member.</p></dd>
 * <dt><i>referencedMemberName</i></dt>
 * <dd>(<i>String</i>, Read-Only): Return name of referenced member.</p></dd>
 * <dt><i>referencedPackage</i></dt>
 * <dd>(<i>PackageDoc</i>, Read-Only): PackageDoc, if exists.</p></dd>
 * </dl>
 */
public final class SeeTagAdapter extends DocElementHandler
{
    /**
     * Templates and type references name this element type by this string.
     */
    final static String TYPE_NAME = "SeeTag";


    //---------------------------------------------------------------------
    // Instance Members
    //---------------------------------------------------------------------
    private AttributeDef[] properties;


    //---------------------------------------------------------------------
    //Section: Constructor(s)
    //---------------------------------------------------------------------
    public SeeTagAdapter(JavadocRootDsm rootDsm)
    {
        super(rootDsm);
        // Each definition casts its element to SeeTag. matches() admits only SeeTag instances,
        // which is what keeps these casts valid.
        properties = new AttributeDef[] {
            new AttributeDef("label", DSMTypeConstants.STRING_TYPE) {
                @Override
                final Object getValue(Object element) {return ((SeeTag) element).label();}},

            new AttributeDef("referencedClass", DSMTypeConstants.IDREF_TYPE,0, "ClassDoc") {
                // Element-valued properties name their target type so templates can navigate into
                // the referenced doc. Each referenced value is null when the reference does not
                // resolve to that kind of element.
                @Override
                final Object getValue(Object element) {return ((SeeTag) element).referencedClass();}},

            new AttributeDef("referencedClassName", DSMTypeConstants.STRING_TYPE) {
                @Override
                final Object getValue(Object element) {return ((SeeTag) element).referencedClassName();}},

            new AttributeDef("referencedMember", DSMTypeConstants.IDREF_TYPE,0, "MemberDoc") {
                @Override
                final Object getValue(Object element) {return ((SeeTag) element).referencedMember();}},

            new AttributeDef("referencedMemberName", DSMTypeConstants.STRING_TYPE) {
                @Override
                final Object getValue(Object element) {return ((SeeTag) element).referencedMemberName();}},

            new AttributeDef("referencedPackage", DSMTypeConstants.IDREF_TYPE,0, "PackageDoc") {
                @Override
                final Object getValue(Object element) {return ((SeeTag) element).referencedPackage();}},
            };
    }


    //---------------------------------------------------------------------
    //Section: Type description
    //---------------------------------------------------------------------
    public String getTypeName() {return TYPE_NAME;}

    /**
     * Declared a subtype of Tag, so the properties defined for Tag also apply to see tags. A new
     * array is built on each call.
     */
    @Override
    public DSMTypeRef[] getChildTypes() {return new DSMTypeRef[] {new DSMTypeRef("Tag")};}

    /**
     * The same array is returned on every call, so a change made by a caller would affect every
     * later lookup.
     */
    @Override
    public DSMAttribute[] getAttributeGroups() {return properties;}

    //=====================================================================
    //Section: DocElementHandler implementation
    //=====================================================================
    @Override
    boolean matches(Object element) {return element instanceof SeeTag;}
}
