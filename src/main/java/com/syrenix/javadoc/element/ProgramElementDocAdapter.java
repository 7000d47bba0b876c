package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMChildType;
import com.syrenix.api.dsm.DSMTypeRef;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.util.ArrayUtil;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ProgramElementDoc;

//-------------------------------------------------------------------------
//ProgramElementDoc Element Adapter Implementation. This element merely wraps
//{@link com.sun.javadoc.ProgramElementDoc Program Element Docs} for inclusion within a VTD.
//<p>
//The following properties will be available if you setup a template of <code>ProgramElementDoc</code> type.
//</p>
//<dl>
//<dt><font face="courier, sans-serif,serif"><i>containingClass</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>ClassDoc</i></font>, Read-Only): The <code>ClassDoc</code> representation of the class which contains the program element.</p></dd>
//<dt><font face="courier, sans-serif,serif"><i>containingPackage</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>PackageDoc</i></font>, Read-Only): The <code>PackageDoc</code> representation of the package in which the program element is contained.</p></dd>
//<dt><font face="courier, sans-serif,serif"><i>containingPackageName</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>String</i></font>, Read-Only): The name of the package in which the program element is contained.</p></dd>
//<dt><font face="courier, sans-serif,serif"><i>isFinal</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>Boolean</i></font>, Read-Only): Return true if this program element is marked final.</p></dd>
//<dt><font face="courier, sans-serif,serif"><i>isPackagePrivate</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>Boolean</i></font>, Read-Only): Return true if this member is package-private.</p></dd>
//<dt><font face="courier, sans-serif,serif"><i>isPrivate</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>Boolean</i></font>, Read-Only): Return true if this member is private.</p></dd>
//<dt><font face="courier, sans-serif,serif"><i>isProtected</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>Boolean</i></font>, Read-Only): Return true if this member is protected.</p></dd>
//<dt><font face="courier, sans-serif,serif"><i>isPublic</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>Boolean</i></font>, Read-Only): Return true if this member is public.</p></dd>
//<dt><font face="courier, sans-serif,serif"><i>isStatic</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>Boolean</i></font>, Read-Only): Return true if this member is static.</p></dd>
//<dt><font face="courier, sans-serif,serif"><i>modifiers</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>String</i></font>, Read-Only): Return this program element's modifier type signature, excluding annotations.</p></dd>
//<dt><font face="courier, sans-serif,serif"><i>modifierSpecifier</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>Number</i></font>, Read-Only): Return this program element's modifier specifier or'ed together, indicating which modifiers exist in the program element.</p></dd>
//<dt><font face="courier, sans-serif,serif"><i>qualifiedName</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>String</i></font>, Read-Only): Get qualified name.</p></dd>
//</dl>
//</p>
//-------------------------------------------------------------------------

/**
 * @docSummary
 * This element merely wraps
 * {@link com.sun.javadoc.ProgramElementDoc Program Element Docs} for inclusion within a VTD. The following properties
 * will be available if you setup a template of <code>ProgramElementDoc</code> type.
 * <dl>
 * <dt><i>containingClass</i></dt>
 * <dd>(<i>ClassDoc</i>, Read-Only): The <code>ClassDoc</code> representation of the class which contains the program element.</p></dd>
 * <dt><i>containingPackage</i></dt>
 * <dd>(<i>PackageDoc</i>, Read-Only): The <code>PackageDoc</code> representation of the package in which the program element is contained.</p></dd>
 * <dt><i>containingPackageName</i></dt>
 * <dd>(<i>String</i>, Read-Only): The name of the package in which the program element is contained.</p></dd>
 * <dt><i>isFinal</i></dt>
 * <dd>(<i>Boolean</i>, Read-Only): Return true if this program element is marked final.</p></dd>
 * <dt><i>isPackagePrivate</i></dt>
 * <dd>(<i>Boolean</i>, Read-Only): Return true if this member is package-private.</p></dd>
 * <dt><i>isPrivate</i></dt>
 * <dd>(<i>Boolean</i>, Read-Only): Return true if this member is private.</p></dd>
 * <dt><i>isProtected</i></dt>
 * <dd>(<i>Boolean</i>, Read-Only): Return true if this member is protected.</p></dd>
 * <dt><i>isPublic</i></dt>
 * <dd>(<i>Boolean</i>, Read-Only): Return true if this member is public.</p></dd>
 * <dt><i>isStatic</i></dt>
 * <dd>(<i>Boolean</i>, Read-Only): Return true if this member is static.</p></dd>
 * <dt><i>modifiers</i></dt>
 * <dd>(<i>String</i>, Read-Only): Return this program element's modifier type signature, excluding annotations.</p></dd>
 * <dt><i>modifierSpecifier</i></dt>
 * <dd>(<i>Number</i>, Read-Only): Return this program element's modifier specifier or'ed together, indicating which modifiers exist in the program element.</p></dd>
 * <dt><i>qualifiedName</i></dt>
 * <dd>(<i>String</i>, Read-Only): Get qualified name.</p></dd>
 * </dl>
 * </p>
 */
public final class ProgramElementDocAdapter extends DocElementHandler
{
    /**
     * Templates and type references name this element type by this string.
     */
    final static String typeName = "ProgramElementDoc";


    //---------------------------------------------------------------------
    // Instance Members
    //---------------------------------------------------------------------
    private AttributeDef[] properties;

    /**
     * Exposes the element's annotations as child elements of type AnnotationDesc.
     */
    private ComputedAttribute[] annotationAccessors;

    //---------------------------------------------------------------------
    //Section: Constructor(s)
    //---------------------------------------------------------------------
    public ProgramElementDocAdapter(JavadocRootDsm rootDsm)
    {
        super(rootDsm);
        // Each definition casts to ProgramElementDoc. matches() admits only such elements, which
        // is what keeps these casts valid. Because subtypes such as ClassDoc or MethodDoc declare
        // this type through their super types, these properties are shared by all program
        // elements.
        properties = new AttributeDef[] {
            new AttributeDef("containingClass", DSMTypeConstants.IDREF_TYPE, 0, "ClassDoc") {
                @Override
                final Object getValue(Object element) {return ((ProgramElementDoc) element).containingClass();}},

            new AttributeDef("containingPackage", DSMTypeConstants.IDREF_TYPE, 0, "PackageDoc") {
                @Override
                final Object getValue(Object element) {return ((ProgramElementDoc) element).containingPackage();}},

            new AttributeDef("containingPackageName", DSMTypeConstants.STRING_TYPE) {
                // Name of the containing package, read in one step so templates need not navigate
                // to the package element first.
                @Override
                final Object getValue(Object element) {return ((ProgramElementDoc) element).containingPackage().name();}},

            new AttributeDef("isFinal", DSMTypeConstants.BOOLEAN_TYPE) {
                // The boolean properties return the shared Boolean constants instead of allocating
                // new objects.
                @Override
                final Object getValue(Object element) {return ((ProgramElementDoc) element).isFinal() ? Boolean.TRUE : Boolean.FALSE;}},

            new AttributeDef("isPackagePrivate", DSMTypeConstants.BOOLEAN_TYPE) {
                @Override
                final Object getValue(Object element) {return ((ProgramElementDoc) element).isPackagePrivate() ? Boolean.TRUE : Boolean.FALSE;}},

            new AttributeDef("isPrivate", DSMTypeConstants.BOOLEAN_TYPE) {
                @Override
                final Object getValue(Object element) {return ((ProgramElementDoc) element).isPrivate() ? Boolean.TRUE : Boolean.FALSE;}},

            new AttributeDef("isProtected", DSMTypeConstants.BOOLEAN_TYPE) {
                @Override
                final Object getValue(Object element) {return ((ProgramElementDoc) element).isProtected() ? Boolean.TRUE : Boolean.FALSE;}},

            new AttributeDef("isPublic", DSMTypeConstants.BOOLEAN_TYPE) {
                @Override
                final Object getValue(Object element) {return ((ProgramElementDoc) element).isPublic() ? Boolean.TRUE : Boolean.FALSE;}},

            new AttributeDef("isStatic", DSMTypeConstants.BOOLEAN_TYPE) {
                @Override
                final Object getValue(Object element) {return ((ProgramElementDoc) element).isStatic() ? Boolean.TRUE : Boolean.FALSE;}},

            new AttributeDef("modifiers", DSMTypeConstants.STRING_TYPE) {
                // The textual form of the modifiers. modifierSpecifier below holds the same
                // modifiers as a bit mask of java.lang.reflect.Modifier flags.
                @Override
                final Object getValue(Object element) {return ((ProgramElementDoc) element).modifiers();}},

            new AttributeDef("modifierSpecifier", DSMTypeConstants.INTEGER_TYPE) {
                // For example, a public static member gives PUBLIC 1 | STATIC 8 = 9.
                @Override
                final Object getValue(Object element) {return ArrayUtil.toInteger(((ProgramElementDoc) element).modifierSpecifier());}},

            new AttributeDef("qualifiedName", DSMTypeConstants.STRING_TYPE) {
                // The qualified name includes the package and any enclosing classes, for example
                // java.util.Map.Entry.
                @Override
                final Object getValue(Object element) {return ((ProgramElementDoc) element).qualifiedName();}},

        };

        annotationAccessors = new ComputedAttribute[] {
                new ComputedAttribute("AnnotationDesc", this) {
                    // The annotations array is returned directly as the child collection.
                    @Override
                    final Object[] computeValues(Object element) {return ((ProgramElementDoc) element).annotations();}}
        };
    }


    //---------------------------------------------------------------------
    //Section: Type description
    //---------------------------------------------------------------------
    public String getTypeName() {return typeName;}

    @Override
    public DSMAttribute[] getAttributeGroups() {return properties;}

    /**
     * Declared a subtype of Doc, so the Doc attributes apply to every program element.
     */
    @Override
    public DSMTypeRef[] getChildTypes() {return new DSMTypeRef[] {new DSMTypeRef("Doc")};}

    @Override
    public DSMChildType[] getAttributeTypes() {return annotationAccessors;}


    //======================================================================
    //Section: DocElementHandler implementation
    //======================================================================
    @Override
    boolean matches(Object element) {return element instanceof ProgramElementDoc;}

    /**
     * A member or nested class is placed under the element of its containing class. A top-level
     * class has no containing class and goes under its package instead.
     */
    @Override
    DSMElement createElement(Object id, JavadocDsm dsm)
    {
        ClassDoc clsDoc = ((ProgramElementDoc) id).containingClass();

        return clsDoc != null ? dsm.createElement(clsDoc, dsm.classDocElement)
                              : dsm.createElement(((ProgramElementDoc) id).containingPackage(), dsm.packageElement);
    }
}
