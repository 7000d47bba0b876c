/*
 * Renders TypeNodes and AttributeNodes in the PathTree, drawing the icon and name with a
 * StyledTreeCellRenderer. When a node has a type code, the delegate component is placed in this
 * BorderLayout panel with a label for ": TYPE" and, for a reference with a target, an italic "
 * ^Target" label, and the panel is returned instead of the delegate. The same delegate, labels and
 * panel are used again for every row, so each call resets icons, font, highlight and children
 * before drawing.
 */
package com.syrenix.typetree;

import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.data.AttributeEntry;
import com.syrenix.data.ElementType;
import com.syrenix.ui.AbstractCellPanel;
import com.syrenix.ui.StyledTreeCellRenderer;
import com.syrenix.util.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;

/** 
 * The renderer for TypeNodes and AttributeNodes. The icon and name of a node are rendered by 
 * a delegate renderer; the type information, if any, is shown after it: name: type.
 */
class TypeNodeRenderer extends AbstractCellPanel {
	
	private StyledTreeCellRenderer delegate;
	private JLabel valueLabel; // This is to show the type information, if any, of an attribute or element type 
	private JLabel annotationLabel; // This is to show the referenced type of a reference

	private Icon elementIcon = null; 
	private Icon rootIcon = null; 
	private Icon attributeIcon = null;

	/**
	 * A single colour is used for both the type label and the reference label.
	 */
	private Color dimColor = new Color(0x3333CC);
	private Font baseFont, italicFont;
	
	TypeNodeRenderer(PathTree tree) {
		setLayout(new BorderLayout());
		delegate = new StyledTreeCellRenderer();
		ResourceLoader res = tree.getOptions();
		elementIcon = res.loadIcon("com/syrenix/icons/ETTree/et.gif"); 
		rootIcon = res.loadIcon("com/syrenix/icons/ETTree/et-root.gif"); 
		attributeIcon = res.loadIcon("com/syrenix/icons/ETTree/attr.gif");
		baseFont = new Font(tree.getFont().getAttributes());
		// The italic font keeps the tree font's other style bits, e.g. a bold tree font gives bold
		// italic.
		italicFont = baseFont.deriveFont(baseFont.getStyle() | Font.ITALIC);
		delegate.setFont(baseFont);
		valueLabel = new JLabel();
		valueLabel.setFont(baseFont);
		valueLabel.setForeground(dimColor);
		annotationLabel = new JLabel();
		annotationLabel.setFont(italicFont);
		annotationLabel.setForeground(dimColor);
	}
	
	public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// The lead selection row is drawn as selected even when the JTree selection does not
		// include it.
		if (row == tree.getLeadSelectionRow()) isSelected = true;

		Component cmp;
		ElementType type;
		
		// Any value that is not a TypeNode is cast to AttributeNode, so the tree must contain only
		// these two node kinds.
		if (value instanceof TypeNode) {
			TypeNode typeNode = (TypeNode)value;
			type = typeNode.getType();
			Icon icon = typeNode.isRoot() ? rootIcon : elementIcon;
			// The same icon is set for leaf, open and closed, so expanding a node does not change
			// its icon.
			delegate.setLeafIcon(icon);
			delegate.setOpenIcon(icon);
			delegate.setClosedIcon(icon);
			// Heirs listed under a reference attribute are drawn in italics.
			delegate.setFont(typeNode.parentType != null ? italicFont : baseFont);
			// The highlight shows the node's own path-selection state, which is separate from the
			// JTree row selection passed in isSelected.
			delegate.setHighlight(typeNode.isSelected());
			cmp = delegate.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);			
			int typecode = type.getValueType();
			// A type without a type code is rendered by the delegate alone
			if (typecode == DSMTypeConstants.VOID_TYPE) return cmp;
			// DSMTypeConstants.TYPE_NAMES is indexed by the type code, so a code outside the array throws.
			StringBuffer buf = new StringBuffer().append(": ").append(DSMTypeConstants.TYPE_NAMES[typecode]);
			if (type.isMultiValued()) {
				buf.append("[]");
			}
			valueLabel.setText(buf.toString());		
			// The panel is shared by all rows, so the previous row's children are removed first,
			// e.g. the reference label left over from an IDREF row.
			removeAll();
			add(cmp, BorderLayout.WEST);
			add(valueLabel, BorderLayout.CENTER);			
			if (typecode == DSMTypeConstants.IDREF_TYPE) {
			   ElementType refType = type.getReferenceTarget();
			   if (refType != null) {
				   StringBuffer buf2 = new StringBuffer().append(" ^").append(refType.getName());
				   annotationLabel.setText(buf2.toString());
				   add(annotationLabel, BorderLayout.EAST);
			   }
			}			
			validated = false;
			// The panel that wraps the delegate and the labels is returned instead of the bare
			// delegate.
			cmp = this;
		} else {
			// Unlike type nodes, attributes have no void check, so the type text is always added.
			AttributeNode attrNode = (AttributeNode)value;
			AttributeEntry attr  = attrNode.getAttribute();
			delegate.setLeafIcon(attributeIcon);
			delegate.setOpenIcon(attributeIcon);
			delegate.setClosedIcon(attributeIcon);
			// Attributes are always drawn in the base font, never in italics.
			delegate.setFont(baseFont);
			delegate.setHighlight(attrNode.isSelected());
			cmp = delegate.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);			
			int typecode = attr.getValueType();
			StringBuffer buf = new StringBuffer().append(": ").append(DSMTypeConstants.TYPE_NAMES[typecode]);
			if (attr.isMultiValued()) {
				buf.append("[]");
			}
			valueLabel.setText(buf.toString());		
			removeAll();
			add(cmp, BorderLayout.WEST);
			add(valueLabel, BorderLayout.CENTER);			
			// Only reference attributes with a target get the italic " ^Target" label on the
			// right.
			if (typecode == DSMTypeConstants.IDREF_TYPE) {
			   ElementType refType = attr.getReferenceTarget();
			   if (refType != null) {
				   StringBuffer buf2 = new StringBuffer().append(" ^").append(refType.getName());
				   annotationLabel.setText(buf2.toString());
				   add(annotationLabel, BorderLayout.EAST);
			   }
			}
			validated = false;
			cmp = this;
		}		
		return cmp;
	}	
	
}
