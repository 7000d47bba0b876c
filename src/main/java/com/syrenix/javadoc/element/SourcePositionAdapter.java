package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.util.ArrayUtil;
import com.sun.javadoc.SourcePosition;

import java.io.File;

/**
 * @docSummary
 * <code>SourcePosition</code> wraps {@link com.sun.javadoc.SourcePosition source positions} for inclusion within a template context.
 * The following properties are available if you setup a template of <code>SourcePosition</code> type.
 * <dl>
 * <dt><i>column</i></dt>
 * <dd>(<i>Number</i>, Read-Only): The column position number.</p></dd>
 * <dt><i>fileDir</i></dt>
 * <dd>(<i>String</i>, Read-Only): The absolute directory path of the file.</p></dd>
 * <dt><i>fileName</i></dt>
 * <dd>(<i>String</i>, Read-Only): File name (without the directory path).</p></dd>
 * <dt><i>filePath</i></dt>
 * <dd>(<i>String</i>, Read-Only): The absolute file path.</p></dd>
 * <dt><i>line</i></dt>
 * <dd>(<i>Number</i>, Read-Only): The line number.</p></dd>
 * <dt><i>toString</i></dt>
 * <dd>(<i>String</i>, Read-Only): The source position as text.</p></dd>
 * </dl>
 */
public final class SourcePositionAdapter extends DocElementHandler
{
    /**
     * Templates and type references name this element type by this string.
     */
    final static String TYPE_NAME = "SourcePosition";


    //---------------------------------------------------------------------
    // Instance Members
    //---------------------------------------------------------------------
    private AttributeDef[] properties;


    //---------------------------------------------------------------------
    //Section: Constructor(s)
    //---------------------------------------------------------------------
    public SourcePositionAdapter(JavadocRootDsm rootDsm)
    {
        super(rootDsm);
        // getAttributes returns this same array on every call, so it is built once per adapter.
        properties = new AttributeDef[] {
            new AttributeDef("filePath", DSMTypeConstants.STRING_TYPE) {
                 @Override
                 final Object getValue(Object element) {
                    // A position may have no file, and the file-based properties then yield null
                    // instead of failing.
                    File file = ((SourcePosition) element).file();
                    return file != null ? file.getAbsolutePath() : null;
                }},

            new AttributeDef("fileName", DSMTypeConstants.STRING_TYPE) {
                 @Override
                 final Object getValue(Object element) {
                    File file = ((SourcePosition) element).file();
                    return file != null ? file.getName() : null;
                }},


            new AttributeDef("fileDir", DSMTypeConstants.STRING_TYPE) {
                 @Override
                 final Object getValue(Object element)
                {
                    File file = ((SourcePosition) element).file();
                    // A file given as a bare name has no parent, so fileDir is null in that case
                    // as well as when there is no file.
                    if(file != null) file = file.getParentFile();
                    return file != null ? file.getAbsolutePath() : null;
                }},

            new AttributeDef("line", DSMTypeConstants.INTEGER_TYPE) {
                // line and column are converted through ArrayUtil.toInteger so templates receive a
                // Number.
                @Override
                final Object getValue(Object element) {return ArrayUtil.toInteger(((SourcePosition) element).line());}},

            new AttributeDef("column", DSMTypeConstants.INTEGER_TYPE) {
                @Override
                final Object getValue(Object element) {return ArrayUtil.toInteger(((SourcePosition) element).column());}},

            new AttributeDef("toString", DSMTypeConstants.STRING_TYPE) {
                @Override
                final Object getValue(Object element) {return ((SourcePosition) element).toString();}},
       };
    }

    //---------------------------------------------------------------------
    //Section: Type description
    //---------------------------------------------------------------------
    public String getTypeName() {return TYPE_NAME;}

    @Override
    public DSMAttribute[] getAttributeGroups() {return properties;}


    //======================================================================
    //Section: DocElementHandler implementation
    //======================================================================
    @Override
    final boolean matches(Object rootElement) {return rootElement instanceof SourcePosition;}

    /**
     * Source positions have no child elements, so this adapter does not act as a container.
     */
    @Override
    public final boolean isElementContainer() {return false;}
}
