/*
 * A Swing tree cell renderer that picks an icon, font and colour for each tree node according to
 * its kind, drawing the node title through one shared StyledTreeCellRenderer. For some kinds it
 * returns that title directly. For the others it returns itself, a panel holding the title on the
 * left and a value label after it, and for some attributes a suffix label at the right. The shared
 * renderer's icons and highlight and both labels are reused from row to row, so each call sets
 * them again before drawing. The constructor reads the resource loader, context and tree from the
 * panel it is given, so all three must be set by then.
 */
package com.syrenix.expression.ui;

import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.data.AttributeEntry;
import com.syrenix.data.ElementType;
import com.syrenix.editor.EditFlags;
import com.syrenix.ui.StyledTreeCellRenderer;
import com.syrenix.ui.AbstractCellPanel;
import com.syrenix.element.BaseElement;
import com.syrenix.element.TemplateParameter;
import com.syrenix.util.ResourceLoader;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;

/**
 * The panel itself is the composite cell: whenever a value label is shown, it is laid out again
 * and returned in place of the bare title.
 */
class ExprTreeCellRenderer extends AbstractCellPanel
{
    /**
     * Reused for every row, so each case sets the leaf, open and closed icons before calling it;
     * otherwise icons left by the previous row would still apply.
     */
    private StyledTreeCellRenderer defaultRenderer;
    private JLabel valueLabel; // for member's result type
    private JLabel suffixLabel; // additional suffix for reference-type attributes

    private Icon closedIcon= null;
    private Icon functionIcon= null;
    private Icon propertyIcon= null;
    private Icon typeIcon= null;
    private Icon paramIcon= null;
    private Icon etIcon= null;
    private Icon attrIcon= null;
    private Icon leafIcon= null;
    /**
     * Indexed by element kind and sized by ALL_KINDS, but only the kinds listed in DOCUMENT_KINDS
     * get an icon; the other slots stay null.
     */
    private Icon[] kindIcons;

    private Font plainFont;
    private Font italicFont;
    private Font boldFont;
    
    private Color selectedColor;
    /**
     * Foreground colours: normalColor for labels and class titles, errorColor for categories,
     * hintColor for non-leaf parameters, highlightColor for inherited or selectable entries.
     */
    private Color normalColor= new Color(0x33, 0x33, 0xCC);
    private Color errorColor= new Color(0xAA, 0x1F, 0x1F);
    private Color hintColor= new Color(0xAA, 0x00, 0xAA);
    private Color highlightColor= new Color(0x33, 0x99, 0x99);

    ExprTreeCellRenderer(ReferenceTreePanel panel) 
    {
        setLayout(new BorderLayout());

        defaultRenderer= new StyledTreeCellRenderer();
        valueLabel= new JLabel();
        suffixLabel= new JLabel();
        
        ResourceLoader loader= panel.resourceLoader;
        
        closedIcon= defaultRenderer.getDefaultClosedIcon();

        functionIcon= loader.loadIcon("com/syrenix/icons/ExprAssistant/function-node.gif");
        propertyIcon= loader.loadIcon("com/syrenix/icons/ExprAssistant/property-node.gif");
        typeIcon= loader.loadIcon("com/syrenix/icons/ExprAssistant/type-node.gif");
        paramIcon= loader.loadIcon("com/syrenix/icons/ExprAssistant/param-node.gif");
        etIcon= loader.loadIcon("com/syrenix/icons/ETTree/et.gif");
        attrIcon= loader.loadIcon("com/syrenix/icons/ETTree/attr.gif");
        leafIcon= defaultRenderer.getLeafIcon();
        
        // DOCUMENT_KINDS and STOCK_ICONS are walked with the same index, so STOCK_ICONS needs at
        // least as many entries. For example, if DOCUMENT_KINDS[0] were 3, kindIcons[3] would get
        // the icon for STOCK_ICONS[0].
        kindIcons= new Icon[BaseElement.ALL_KINDS.length];
        for(int i=0; i < BaseElement.DOCUMENT_KINDS.length; i++) 
        {
            int p= BaseElement.DOCUMENT_KINDS[i];
            kindIcons[p]= panel.context.getButtonFactory().getIcon(EditFlags.STOCK_ICONS[i]);
        }        
        
        // The plain font copies the tree's font attributes. The italic and bold fonts OR their
        // style into the existing one, so a tree font that is already bold stays bold in
        // italicFont.
        plainFont= new Font(panel.tree.getFont().getAttributes());
        italicFont= plainFont.deriveFont(plainFont.getStyle() | Font.ITALIC);
        boldFont= plainFont.deriveFont(plainFont.getStyle() | Font.BOLD);
            
        // Taken from the selection colour and used as the foreground that marks special functions
        // and uniform method groups.
        selectedColor= SwingUtils.getSelectionColor();
        
        defaultRenderer.setFont(plainFont);                
        valueLabel.setFont(plainFont);
        valueLabel.setForeground(normalColor);                

        suffixLabel.setFont(italicFont);
        suffixLabel.setForeground(normalColor);                
    }
    
    /**
     * removeAll comes first because the panel is reused; it also drops any suffix label a previous
     * attribute row added, so only the attribute case puts that label back.
     */
    private final void showWithValueLabel(Component c)
    {
        removeAll();
        add(c, BorderLayout.WEST);
        add(valueLabel, BorderLayout.CENTER);
    }

    public final Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean sel,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus) 
    {
        // The lead selection row is always drawn as selected, even when it is not in the tree's
        // selection.
        if(row == tree.getLeadSelectionRow()) 
            sel= true;

        // Reset on every call; only the element-type case turns the highlight back on, from its
        // checked state.
        defaultRenderer.setHighlight(false);
        TreeItemNode n= (TreeItemNode)value;
        switch(n.getKind()) {
            case TreeItemNode.NODE_KIND_FUNCTION:  
            {
                defaultRenderer.setLeafIcon(functionIcon);
                defaultRenderer.setOpenIcon(functionIcon);
                defaultRenderer.setClosedIcon(functionIcon);

                Component title= defaultRenderer.getTreeCellRendererComponent(
                    tree, value, sel, expanded, leaf, row, hasFocus);
                    
                title.setFont(plainFont);
                FunctionNode m= (FunctionNode)n;
                if(m.isSpecial()) 
                    title.setForeground(selectedColor);
                
                // Methods listed under a MethodGroupNode also show their signature, so overloads
                // that share a title can be told apart.
                boolean overloaded= n.getParent() instanceof MethodGroupNode;
                // Overloaded methods return the panel with their parameter text as the value
                // label; otherwise the bare title is returned with no value label.
                if(overloaded) {
                    String s= ((FunctionNode)value).formatParams();
                    valueLabel.setText(s);
                    valueLabel.setFont(plainFont);
                    showWithValueLabel(title);
                    validated= false;
                    return this;
                }
                return title;
            }
            case TreeItemNode.NODE_KIND_METHOD_GROUP: 
            {
                defaultRenderer.setLeafIcon(functionIcon);
                defaultRenderer.setOpenIcon(functionIcon);
                defaultRenderer.setClosedIcon(functionIcon);
                                            
                Component title= defaultRenderer.getTreeCellRendererComponent(
                    tree, value, sel, expanded, leaf, row, hasFocus);
                    
                title.setFont(plainFont);
                MethodGroupNode m= (MethodGroupNode)n;
                // Uniform method groups are drawn in the selection colour; other groups keep the
                // renderer's default foreground.
                if(m.isUniform()) 
                    title.setForeground(selectedColor);
                
                return title;
            }
            // Category nodes use the default closed-folder icon whether open or not, and their
            // title is drawn in errorColor.
            case TreeItemNode.NODE_KIND_CATEGORY:  
            {
                defaultRenderer.setLeafIcon(closedIcon);
                defaultRenderer.setOpenIcon(closedIcon);
                defaultRenderer.setClosedIcon(closedIcon);
                Component title= defaultRenderer.getTreeCellRendererComponent(
                    tree, value, sel, expanded, leaf, row, hasFocus);
                title.setFont(plainFont);                
                title.setForeground(errorColor);                
                return title;
            }
            // Class nodes always get a value label of ": " followed by the package name.
            case TreeItemNode.NODE_KIND_GOM_CLASS:  
            {
                defaultRenderer.setLeafIcon(propertyIcon);
                defaultRenderer.setOpenIcon(propertyIcon);
                defaultRenderer.setClosedIcon(propertyIcon);
                Component title= defaultRenderer.getTreeCellRendererComponent(
                    tree, value, sel, expanded, leaf, row, hasFocus);
                title.setFont(plainFont);
                GomClassNode classNode= (GomClassNode)value;
                StringBuffer buf= new StringBuffer().
                    append(": ").append(classNode.getPackageName());
                valueLabel.setText(buf.toString());
                valueLabel.setFont(plainFont);
                showWithValueLabel(title);
                validated= false;
                return this;
            }
            case TreeItemNode.NODE_KIND_CLASS:  
            {
                defaultRenderer.setLeafIcon(typeIcon);
                defaultRenderer.setOpenIcon(typeIcon);
                defaultRenderer.setClosedIcon(typeIcon);
                Component title= defaultRenderer.getTreeCellRendererComponent(
                    tree, value, sel, expanded, leaf, row, hasFocus);
                title.setFont(plainFont);                
                title.setForeground(normalColor);                
                return title;
            }
            case TreeItemNode.NODE_KIND_PARAMETER: 
            {
                TemplateParameter t= ((ParameterNode)n).getTarget();
                
                int paramType= t.getTypeCode();                
                // A parameter with type code 0 gets the folder icon and, further down, is returned
                // as a bare title with no type label; any other code gets the parameter icon and a
                // ": type name" label.
                if(paramType == 0) {
                    defaultRenderer.setLeafIcon(closedIcon);
                    defaultRenderer.setOpenIcon(closedIcon);
                    defaultRenderer.setClosedIcon(closedIcon);
                }
                else {
                    defaultRenderer.setLeafIcon(paramIcon);
                    defaultRenderer.setOpenIcon(paramIcon);
                    defaultRenderer.setClosedIcon(paramIcon);
                }

                Component title= defaultRenderer.getTreeCellRendererComponent(
                    tree, value, sel, expanded, leaf, row, hasFocus);
                    
                // Parameter nodes with children are drawn bold in hintColor; leaves keep the plain
                // font.
                if(leaf) {
                    title.setFont(plainFont);
                }
                else {
                    title.setFont(boldFont);
                    title.setForeground(hintColor);
                }
                
                if(paramType == 0) return title;
                
                StringBuffer buf= new StringBuffer().
                    append(": ").append(t.getTypeName());
                valueLabel.setText(buf.toString());
                valueLabel.setFont(plainFont);
                showWithValueLabel(title);
                validated= false;
                return this;
            }
            // Only the leaf icon is set here, from the stock icons by section number. For a
            // section number not in DOCUMENT_KINDS that slot is null.
            case TreeItemNode.NODE_KIND_STOCK_SECTION: 
            {
                StockSectionNode m= (StockSectionNode)n;
                int stockIndex= m.getSectionNumber();
                defaultRenderer.setLeafIcon(kindIcons[stockIndex]);
                Component c= defaultRenderer.getTreeCellRendererComponent(
                    tree, value, sel, expanded, leaf, row, hasFocus);
                c.setFont(plainFont);
                return c;
            }
            case TreeItemNode.NODE_KIND_ELEMENT_TYPE: 
            {
                ElementTypeNode etn= (ElementTypeNode)value;
                ElementType et= etn.getType();

                defaultRenderer.setLeafIcon(etIcon);
                defaultRenderer.setOpenIcon(etIcon);
                defaultRenderer.setClosedIcon(etIcon);
                defaultRenderer.setHighlight(etn.isChecked());

                Component title= defaultRenderer.getTreeCellRendererComponent(
                    tree, value, sel, expanded, leaf, row, hasFocus);
                // Types excluded by their parent are drawn in italics.
                title.setFont(etn.isExcludedByParent() ? italicFont : plainFont);                

                // A static switch on ReferenceTreePanel; when it is on, selectable types are drawn
                // in highlightColor.
                if(ReferenceTreePanel.highlightInherited) {
                    if(etn.isSelectable()) 
                        title.setForeground(highlightColor);
                }
                
                int type= et.getValueType();
                // A value type of 1 returns the bare title. Any other type shows ": " plus its
                // name from TYPE_NAMES, with "[]" added when multi-valued, for example ": name[]".
                if(type == 1) return title;

                StringBuffer buf= new StringBuffer().
                    append(": ").append(DSMTypeConstants.TYPE_NAMES[type]);
                if(et.isMultiValued()) 
                    buf.append("[]");
                valueLabel.setText(buf.toString());                
                valueLabel.setFont(plainFont);
                showWithValueLabel(title);
                validated= false;
                return this;
            }

            case TreeItemNode.NODE_KIND_ATTRIBUTE:
            {
                AttributeNode an= (AttributeNode)value;
                AttributeEntry a= an.getDeclaration();
                
                defaultRenderer.setLeafIcon(attrIcon);
                defaultRenderer.setOpenIcon(attrIcon);
                defaultRenderer.setClosedIcon(attrIcon);
                Component title= defaultRenderer.getTreeCellRendererComponent(
                    tree, value, sel, expanded, leaf, row, hasFocus);
                
                // Under the same static switch, attributes whose parent differs are drawn in
                // highlightColor.
                if(ReferenceTreePanel.highlightInherited) {
                    if(an.isDifferentParent())
                        title.setForeground(highlightColor);
                }

                // Unlike element types, attributes show the type label for every value type; the
                // type code indexes TYPE_NAMES directly.
                int type= a.getValueType();
                StringBuffer buf= new StringBuffer().
                    append(": ").append(DSMTypeConstants.TYPE_NAMES[type]);
                if(a.isMultiValued()) 
                    buf.append("[]");
                valueLabel.setText(buf.toString());                    

                // Calculated attributes use italics for both the title and the type label, so the
                // two read as one entry.
                if(a.isCalculated()) {
                    title.setFont(italicFont);                
                    valueLabel.setFont(italicFont);
                }
                else {
                    title.setFont(plainFont);                
                    valueLabel.setFont(plainFont);
                }

                showWithValueLabel(title);
                
                // A value type of 11 with a non-null reference target adds " ^" and the target
                // name at the right. This runs after showWithValueLabel so its removeAll does not
                // drop the suffix label.
                if(type == 11) {
                    ElementType et= a.getReferenceTarget();
                    if(et != null) {
                        buf= new StringBuffer().append(" ^").append(et.getName());                        
                        suffixLabel.setText(buf.toString());                    
                        add(suffixLabel, BorderLayout.EAST);
                    }
                }

                // Set each time the composite panel is returned; the flag comes from
                // AbstractCellPanel.
                validated= false;
                return this;
            }

            // Any other kind uses the icon of its doc info, falls back to the leaf icon when that
            // has none, and uses the closed-folder icon when there is no doc info; the title is
            // bold.
            default:
                BasePanel src= ((TreeItemNode)value).getDocInfo();
                Icon icon;
                if(src != null) {
                    icon= src.getIcon();
                    if(icon == null) icon= leafIcon;
                }
                else {
                    icon= closedIcon;
                }
                defaultRenderer.setLeafIcon(icon);
                defaultRenderer.setOpenIcon(icon);
                defaultRenderer.setClosedIcon(icon);

                Component title= defaultRenderer.getTreeCellRendererComponent(
                    tree, value, sel, expanded, leaf, row, hasFocus);                    
                title.setFont(boldFont);                
                return title;
        }
    }
}
