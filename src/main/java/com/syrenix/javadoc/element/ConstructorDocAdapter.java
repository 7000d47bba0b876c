package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMTypeRef;
import com.sun.javadoc.ConstructorDoc;
import com.sun.javadoc.ProgramElementDoc;

//-------------------------------------------------------------------------
//A purely passive <code>ConstructorDoc</code> element adapter which merely wraps
//{@link com.sun.javadoc.ConstructorDoc Constructor Docs} for
//inclusion within a template context.
//<p>
//<p>
//This adapter adds <i>ExecutableMemberDoc</i> as a super
//type of the <code>ConstructorDoc</code> type and inherits all
//the attributes of <i>ExecutableMemberDoc</i>
//</p>
//<p>
//Note Constructor is just a subinterface <code>MemberDoc</code>.
//</p>
//-------------------------------------------------------------------------

/**
 * @docSummary
 * A purely passive <code>ConstructorDoc</code> element adapter which merely wraps
 * {@link com.sun.javadoc.ConstructorDoc Constructor Docs} for
 * inclusion within a template context.
 * <p/>
 * <p/>
 * This adapter adds <i>ExecutableMemberDoc</i> as a super
 * type of the <code>ConstructorDoc</code> type and inherits all
 * the attributes of <i>ExecutableMemberDoc</i>
 * </p>
 * <p>
 * Note Constructor is just a subinterface <code>MemberDoc</code>.
 * </p>
 */
public final class ConstructorDocAdapter extends DocElementHandler
{
    /**
     * Templates and type references name this element type by this string.
     */
    final static String typeName = "ConstructorDoc";


    //---------------------------------------------------------------------
    //Section: Constructor(s)
    //---------------------------------------------------------------------
    public ConstructorDocAdapter(JavadocRootDsm rootDsm)
    {
        // No attributes of its own: everything comes from ExecutableMemberDoc through
        // getSuperTypes.
        super(rootDsm);
    }


    //---------------------------------------------------------------------
    //Section: Type description
    //---------------------------------------------------------------------
    public String getTypeName() {return typeName;}

    @Override
    public DSMTypeRef[] getChildTypes() {return new DSMTypeRef[] {new DSMTypeRef("ExecutableMemberDoc")};}


    //======================================================================
    //Section: DocElementHandler implementation
    //======================================================================
    @Override
    boolean matches(Object element) {return element instanceof ConstructorDoc;}

    /**
     * Like methods, constructors are placed under the element of their containing class. The cast
     * to ProgramElementDoc holds for every ConstructorDoc.
     */
    @Override
    DSMElement createElement(Object id, JavadocDsm dsm) {return dsm.createElement(((ProgramElementDoc) id).containingClass(),
                                                                                  dsm.classDocElement);}
}
