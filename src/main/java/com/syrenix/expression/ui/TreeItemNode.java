package com.syrenix.expression.ui;

import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.category.DocModel;
import com.syrenix.category.MethodInfo;
import com.syrenix.category.QueryChecker;
import com.syrenix.ui.CellRenderer;
import com.syrenix.util.Messages;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/** 
 * Base class of all Tree Item Node objects. It provides a default description
 * method implementation that may be overridden by subclasses to provide
 * description or documentation about objects that the node represents. Also
 * provides default tooltip text facilities
 */
class TreeItemNode extends DefaultMutableTreeNode implements CellRenderer
{
    /** Initialize the tree node */
    TreeItemNode(ReferenceTreePanel theOwner) {
        // This constructor sets no user object, so the subclasses that use it supply their own
        // toString.
        owner = theOwner;
        model = theOwner.model;
    }

    /** Initialize the tree node with a label */
    TreeItemNode(ReferenceTreePanel theOwner, String label) {
        super(label);
        owner = theOwner;
        model = theOwner.model;
    }

    /** Initializes the tree node with label and a Base Panel */
    TreeItemNode(ReferenceTreePanel theOwner, String label, BasePanel panel) {
        super(label);
        owner = theOwner;
        model = theOwner.model;
        // This is the only constructor that sets docInfo; hasDocumentation and collectPathNames
        // depend on it.
        this.docInfo = panel;
    }

    /** Initialize the tree node with a label and description */
    TreeItemNode(ReferenceTreePanel theOwner, String label, String desc) {
        super(label);
        owner = theOwner;
        model = theOwner.model;
        // A single description is wrapped in a one-element array, so getDescription handles both
        // forms the same way.
        descriptionLines = new String[] { desc };
    }

    /** Initialize the tree node with a label and description lines */
    TreeItemNode(ReferenceTreePanel theOwner, String label, String[] lines) {
        super(label);
        owner = theOwner;
        model = theOwner.model;
        descriptionLines = lines;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Instance data
    ////////////////////////////////////////////////////////////////////////////

    /** Constants used to represent different node types */
    static final int NODE_KIND_PLAIN  = 0;
    static final int NODE_KIND_FUNCTION  = 1;
    static final int NODE_KIND_METHOD_GROUP  = 2;
    static final int NODE_KIND_CATEGORY  = 3;
    static final int NODE_KIND_GOM_CLASS  = 4;
    static final int NODE_KIND_CLASS  = 5;
    static final int NODE_KIND_PARAMETER  = 6;
    static final int NODE_KIND_STOCK_SECTION  = 7;
    static final int NODE_KIND_ELEMENT_TYPE  = 8;
    static final int NODE_KIND_ATTRIBUTE  = 9;

    /** The type of node */
    protected int kind = NODE_KIND_PLAIN;

    /** The tree panel that owns this node */
    protected ReferenceTreePanel owner;

    /** The common documentation model information */
    protected DocModel model;

    /** Whether we are loaded with all contents or only partially so */
    protected boolean loaded = false;

    /** 
     * The description lines for the node. If it is non-null, the
     * description is built from them
     */
    private String[] descriptionLines = null;

    /**
     * Base Panel representing the selected object
     */
    private BasePanel docInfo = null;

    ////////////////////////////////////////////////////////////////////////////
    // Public Methods
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the type of the node
     * @return int indicating the type of the node
     */
    int getKind() { return kind; }

    /**
     * Returns the base Panel
     * @return BasePanel object
     */
    BasePanel getDocInfo() { return docInfo; }

    /** Overriden to allow children for non-leaf nodes only */
    public boolean getAllowsChildren() {
        // DefaultMutableTreeNode reports a leaf when there are no children, so a base node allows
        // children only once it has some. Lazily loaded subclasses override this.
        return !isLeaf();
    }

    /** Called to load the children of the node */
    void loadChildren() {
    }

    /** Returns the description about the Tree's object, built from the description lines if any */
    String getDescription() {
        // Without description lines the result is Messages.EMPTY rather than null.
        return descriptionLines != null ?
            owner.buildHelpHtml(descriptionLines) : Messages.EMPTY;
    }

    /** Returns tooltip to be displayed for the node */
    public String getTooltipText(Object eve, boolean showDesc) {
        // By default, we return a tooltip if showDesc is true.
        return showDesc ? toString() : null;
    }

    /**
     *  Returns whether the node contains documentation of an entity. By 
     *  default, only nodes with a selectable Base Panel have help
     * @return boolean indicating help availability
     */
    boolean hasDocumentation() {
        // Both a panel and a selectable panel are required.
        return docInfo != null && docInfo.isSelectable();
    }

    /**
     * Collects the names of the path to item represented by this node
     * @param path Vector to add names to
     */
    void collectPathNames(Vector path) {
        // A node with a panel contributes only that panel's title and stops the walk; a node
        // without one adds nothing itself and defers to its parent.
        if (docInfo != null) {
            path.add(docInfo.getTitle());
        } else {
            // By default, we do full parent traversal
            TreeItemNode parent = (TreeItemNode) getParent();
            // The root has no parent, which ends the recursion.
            if (parent != null)
                parent.collectPathNames(path);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Common Static Methods
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Builds a signature string for a method
     * @param mthdInfo MethodInfo object representing the signature
     * @param skipFirst Whether to skip the first parameter
     * @param spaced Whether to add a space between the method name and open 
     * 		    brace
     * @return String representing the method's signature
     */
	static String buildSignature(MethodInfo mthdInfo,
						boolean skipFirst, boolean spaced) {
		StringBuffer sig = new StringBuffer();
		sig.append(mthdInfo.getName());

		if (spaced)
			sig.append(' ');
		sig.append('(');

		ParamInfo[] params = mthdInfo.getParams();
		// With skipFirst set, the loop starts at index 1. For example, params (Object ctx, String
		// s) give "name(String s)". With no params the loop is simply skipped.
		int numParams = params.length, pIndex = skipFirst ? 1 : 0;
		ParamInfo pInfo;
		boolean first = true;

		// Append the method's parameter types
		for ( ; pIndex < numParams; ) {
			// pIndex is advanced before the var-arg check below, so pIndex == numParams holds
			// exactly for the last parameter.
			pInfo = params[pIndex++];

			if (!first) {
				sig.append(',');
				if (spaced)
					sig.append(' ');
			}

			// Append the type of the parameter
			sig.append(QueryChecker.getTypeName(pInfo.type));

			// The var-arg flag is honoured only on the final parameter; the same flag on an
			// earlier one adds nothing.
			if ((pInfo.flags & 4) != 0
				&& pIndex == numParams) {
				// This is last param of a var arg method
				sig.append("...");
			}

			// Append the parameter name if any available
			String pName = pInfo.name;
			// Expects a non-null name; an empty one adds no name and no space.
			if (pName.length() > 0)
				sig.append(' ').append(pName);

			first = false;
		}

		sig.append(')');
		return sig.toString();
    }

    /**
     * Writes the return type, the bold name and the parameters in HTML, one parameter per line,
     * with continuation lines aligned under the first parameter.
     */
    static void appendSignatureHtml(StringBuffer buffer, MethodInfo mthdInfo) {
		// Append the method's signature with proper JavaDoc formatting
		// Use a PRE tag as we have formatted output
		buffer.append("<pre><font size=-1>");
		String pkg = QueryChecker.getTypeName(mthdInfo.getReturnType());
		Messages.appendFormat(buffer, "<font color=\"blue\">%1%</font> ", pkg);
		String name = mthdInfo.getName();
		Messages.appendFormat(buffer, "<b>%1%</b>(", name);

		// Calculate the indentation from the method's prefix
		int indent = pkg.length() + name.length() + 2;
		// The indent is the length of the visible text before the first parameter: the type, a
		// space, the name and "(". For "int" and "foo" it is 3 + 3 + 2 = 8.
		ParamInfo[] params = mthdInfo.getParams();
		int numParams = params.length, pIndex = 0;
		ParamInfo pInfo;
		boolean first = true;

		// Append the method's parameter types
		for ( ; pIndex < numParams; ) {
			pInfo = params[pIndex++];

			if (!first) {
				// The newline and space padding take effect because the output is inside a pre
				// block.
				buffer.append(",\n").append(Messages.repeat(" ", indent));
			}

			// Append the type of the parameter
			Messages.appendFormat(buffer, "<font color=\"blue\">%1%</font>", QueryChecker.getTypeName(pInfo.type));

			if ((pInfo.flags & 4) != 0
				&& pIndex == numParams) {
				// This is last param of a var arg method
				buffer.append("...");
			}

			// Append the parameter name if any available
			String pName = pInfo.name;
			// Here only null is tested; an empty name still appends a lone space.
			if (pName != null)
				buffer.append(' ').append(pName);

			first = false;
		}

		buffer.append(")</font></pre>");
    }
}
