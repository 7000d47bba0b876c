package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMTypeRef;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.util.ArrayUtil;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ExecutableMemberDoc;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.TypeVariable;

//-------------------------------------------------------------------------
//TypeVariable Element Implementation.
//<p>
//TypeVariable wraps {@link com.sun.javadoc.TypeVariable Type variable docs} for
//inclusion within a template context. The following properties will
//be available if you setup a template of <code>TypeVariable</code> type.
//<dl>
//<dt><font face="courier, sans-serif,serif"><i>bounds</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>Type[]</i></font>): Array of bounding types.</p></dd>
//<dt><font face="courier, sans-serif,serif"><i>owner</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>ProgramElementDoc</i></font>, Read-Only): The generic class, interface, or method which contains this type variable.</p></dd>
//<dt><font face="courier, sans-serif,serif"><i>index</i></font></p></dt>
//<dd>(<font face="courier, sans-serif,serif"><i>Number</i></font>): Returns the index of this type variable among the owner's type parameters. Returns -1 if not found.</p></dd>
//</dl>
//</p>
//-------------------------------------------------------------------------

/**
 * @docSummary
 * <code>TypeVariable</code> wraps {@link com.sun.javadoc.TypeVariable Type variable docs} for
 * inclusion within a template context. The following properties will be available if you setup a template
 * of <code>TypeVariable</code> type.
 * <dl>
 * <dt><i>bounds</i></dt>
 * <dd>(<i>Type[]</i>): Array of bounding types.</p></dd>
 * <dt><i>owner</i></dt>
 * <dd>(<i>ProgramElementDoc</i>, Read-Only): The generic class, interface, or method which contains this type variable.</p></dd>
 * <dt><i>index</i></dt>
 * <dd>(<i>Number</i>): Returns the index of this type variable among the owner's type parameters. Returns -1 if not
 * found.</p></dd>
 * </dl>
 */
public final class TypeVariableAdapter extends DocElementHandler
{
    /**
     * Templates and type references name this element type by this string.
     */
    final static String TYPE_NAME = "TypeVariable";


    //---------------------------------------------------------------------
    // Instance Members
    //---------------------------------------------------------------------
    private AttributeDef[] properties;


    //---------------------------------------------------------------------
    //Section: Constructor(s)
    //---------------------------------------------------------------------
    public TypeVariableAdapter(JavadocRootDsm rootDsm)
    {
        super(rootDsm);
        // bounds is array-valued, so it overrides computeArray instead of computeValue.
        properties = new AttributeDef[] {
            new AttributeDef("bounds", DSMTypeConstants.IDREF_TYPE, 1, "Type") {
                @Override
                final Object[] getValues(Object element) {return ((TypeVariable) element).bounds();}},

            new AttributeDef("owner", DSMTypeConstants.IDREF_TYPE, 0, "ProgramElementDoc") {
                @Override
                final Object getValue(Object element) {return ((TypeVariable) element).owner();}},

            new AttributeDef("index", DSMTypeConstants.INTEGER_TYPE) {
                @Override
                final Object getValue(Object element)
                {
                    // Stays -1 when the owner is neither a class nor an executable member, or when
                    // no type parameter has this name.
                    int index = -1;

                    TypeVariable variable = (TypeVariable) element;

                    // Parameters are matched by typeName, not by identity, so the first parameter
                    // with an equal name wins.
                    String name = variable.typeName();

                    ProgramElementDoc owner = variable.owner();

                    TypeVariable[] typeVariables = null;

                    if(owner instanceof ClassDoc) typeVariables = ((ClassDoc) owner).typeParameters();
                    else if(owner instanceof ExecutableMemberDoc) typeVariables = ((ExecutableMemberDoc) owner).typeParameters();

                    if(typeVariables != null)
                    {
                        // For example, variable V of an owner declared as Map<K,V> gets index 1.
                        for (int count=typeVariables.length, i=0; i<count; i++)
                            if(typeVariables[i].typeName().equals(name))
                            {
                                index = i; break;
                            }
                    }
                    return ArrayUtil.toInteger(index);
                }},
        };
    }


    //---------------------------------------------------------------------
    //Section: Type description
    //---------------------------------------------------------------------
    public String getTypeName() {return TYPE_NAME;}

    /**
     * Declared a subtype of Type, so the Type attributes apply to type variables as well.
     */
    @Override
    public DSMTypeRef[] getChildTypes() {return new DSMTypeRef[] {new DSMTypeRef("Type")};}

    @Override
    public DSMAttribute[] getAttributeGroups() {return properties;}


    //======================================================================
    //Section: DocElementHandler implementation
    //======================================================================
    @Override
    boolean matches(Object element) {return element instanceof TypeVariable;}

    /**
     * The variable is placed under its owner. A class owner uses classDocElement, and every other
     * owner is treated as an executable member.
     */
    @Override
    DSMElement createElement(Object id, JavadocDsm dsm) {ProgramElementDoc owner = ((TypeVariable) id).owner();
                                                         if(owner instanceof ClassDoc)
                                                             return dsm.createElement(owner, dsm.classDocElement);
                                                        else return dsm.createElement(owner, dsm.executableMemberElement);}
}
