/*
 * Renders each tree row by configuring one shared DefaultTreeCellRenderer with an icon, font and
 * colour chosen from the node's flags. When a row needs more, that component is placed in this
 * panel beside labels for a marker icon, a value type suffix or a referenced type. Icons and fonts
 * are built once in the constructor from the owning tree and reused for every row. Any value that
 * is not a TypeTreeNode is cast to AttributeNode.
 */
package com.syrenix.gui.typeexplorer;

import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.data.AttributeEntry;
import com.syrenix.data.ElementType;
import com.syrenix.ui.AbstractCellPanel;
import com.syrenix.util.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A cell renderer to render element type and attribute nodes in a tree.
 */
class ElementTreeRenderer extends AbstractCellPanel
{
	/**
	 * One renderer serves every cell, so its icons, font and foreground are set again before each
	 * call.
	 */
	private DefaultTreeCellRenderer defaultRenderer;
	private JLabel typeLabel;
	private JLabel referenceLabel;
	private JLabel iconLabel;
	
	private	Icon				leafIcon;
	private	Icon				rootIcon;
	private	Icon				selectedIcon;
	private	Icon				selectedContainerIcon;
	private	Icon				attributeIcon;
	private	Icon				recursiveIcon;
	private	Icon				recurrentIcon;
	private	Color				warningColor;
	private	Color				rootColor;
	private Color				textColor;
	private	Font				baseFont;
	private	Font				boldFont;
	private	Font				italicFont;
	
	ElementTreeRenderer(SupertypeTree owner)
	{
		super();

		this.defaultRenderer	= new DefaultTreeCellRenderer();
		this.typeLabel			= new JLabel();
		this.referenceLabel		= new JLabel();
		this.iconLabel			= new JLabel();
		this.leafIcon			= null;
		this.rootIcon			= null;
		this.selectedIcon		= null;
		this.selectedContainerIcon	= null;
		this.attributeIcon		= null;
		this.recursiveIcon		= null;
		this.recurrentIcon		= null;
		this.warningColor		= new Color(220,0,0);
		this.rootColor			= new Color(0,0,128);
		this.textColor 			= new Color(0x3333CC);

		this.setLayout(new BorderLayout());
		
		// The selected-container icon differs only in flat view; otherwise rows holding a matching
		// child use the plain leaf icon.
		ResourceLoader resourceLoader = owner.getHostState();
		leafIcon               = resourceLoader.loadIcon("com/syrenix/icons/ETTree/et.gif");
		rootIcon               = resourceLoader.loadIcon("com/syrenix/icons/ETTree/et-root.gif");
		selectedIcon           = resourceLoader.loadIcon("com/syrenix/icons/ETTree/et-sel.gif");
		selectedContainerIcon  = owner.isFlatView() ? resourceLoader.loadIcon("com/syrenix/icons/ETTree/et-sel-container.gif") : leafIcon;
		attributeIcon          = resourceLoader.loadIcon("com/syrenix/icons/ETTree/attr.gif");
		recursiveIcon          = resourceLoader.loadIcon("com/syrenix/icons/ETTree/recursive.gif");
		recurrentIcon          = resourceLoader.loadIcon("com/syrenix/icons/ETTree/recurrent.gif");

		// Bold and italic are derived by OR-ing style bits onto the base style, so an italic base
		// font stays italic in the bold variant; a PLAIN base (0) gives styles 1 and 2.
		baseFont 				= new Font(owner.getFont().getAttributes());
		boldFont 				= baseFont.deriveFont(baseFont.getStyle() | Font.BOLD);
		italicFont 				= baseFont.deriveFont(baseFont.getStyle() | Font.ITALIC);
		
		this.defaultRenderer.setFont(baseFont);
		this.typeLabel.setFont(baseFont);
		this.typeLabel.setForeground(textColor);
		this.referenceLabel.setFont(italicFont);
		this.referenceLabel.setForeground(textColor);
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	public final Component getTreeCellRendererComponent(
		JTree tree,
		Object value,
		boolean isSelected,
		boolean isExpanded,
		boolean isLeaf,
		int row,
		boolean hasFocus)
	{
		Component nodeComponent = null;
		Icon defaultIcon = null;
		
		// paint a focus box if the node that will be selected is this one.
		if ( row == tree.getLeadSelectionRow() )
			hasFocus = true;
		
		// If node is a type node
		if ( value instanceof TypeTreeNode )
		{
			TypeTreeNode ttn = (TypeTreeNode) value;
			ElementType elementType = ttn.getType();
			
			int dataType = elementType.getValueType();
			
			// The checks set precedence: a node that is both top-level and matched gets the root
			// icon, and a matched node that also has a matching child gets the selected icon.
			if      ( ttn.isTopLevel() 		)	defaultIcon = rootIcon;
			else if ( ttn.isMatched()		)	defaultIcon = selectedIcon;
			else if ( ttn.hasMatchingChild())	defaultIcon = selectedContainerIcon;
			else								defaultIcon = leafIcon;


			// The same icon is set for leaf, open and closed, so expanding a node never changes
			// its picture.
			defaultRenderer.setLeafIcon(defaultIcon);
			defaultRenderer.setOpenIcon(defaultIcon);
			defaultRenderer.setClosedIcon(defaultIcon);

			if ( ttn.isRoot() )
			{
				defaultRenderer.setFont(boldFont);
				defaultRenderer.setForeground(rootColor);
			}
			else
			{
				defaultRenderer.setFont( ttn.isNotDefined() ? italicFont : baseFont );
				if ( ttn.isMatched() )
					defaultRenderer.setForeground(warningColor);
			}

			nodeComponent = defaultRenderer.getTreeCellRendererComponent(tree, value, isSelected, isExpanded, isLeaf, row, hasFocus);
			// The default renderer resets the foreground above, so the node colours are applied here.
			if ( ttn.isRoot() )
				defaultRenderer.setForeground(rootColor);
			else if ( ttn.isMatched() )
				defaultRenderer.setForeground(warningColor);
			
			// Recursive nodes and nodes with children get an extra marker icon
			if ( ttn.isRecursive() || ttn.hasChildren() )
			{
				// A recursive node gets recurrentIcon; a non-recursive node with children gets
				// recursiveIcon.
				iconLabel.setIcon(ttn.isRecursive() ? recurrentIcon : recursiveIcon);
				// The panel is shared across rows, so the previous row's children must be removed
				// before adding this row's.
				removeAll();
				add(nodeComponent, BorderLayout.WEST);
				add(iconLabel, BorderLayout.CENTER);
				
				// data type 1 is shown without a type suffix
				if ( dataType != 1 )
				{
					// dataType indexes DSMTypeConstants.TYPE_NAMES and must be within its bounds. An array
					// type is shown as ": <name>[]".
					StringBuffer sb = new StringBuffer()
						.append(": ")
						.append(DSMTypeConstants.TYPE_NAMES[dataType]);
					// For example, a multi-valued type whose dataType is 3 shows ": " followed by
					// TYPE_NAMES[3] and "[]".
					if ( elementType.isMultiValued() )
						sb.append("[]");
					typeLabel.setText(sb.toString());
					add(typeLabel, BorderLayout.EAST);
				}
				validated = false;
				nodeComponent = this;
			}
			else if ( dataType != 1 )
			{
				// Without a marker the suffix goes in CENTER instead of EAST; when dataType is 1
				// and there is no marker, the default renderer's component is returned without
				// this panel.
				StringBuffer sb = new StringBuffer()
					.append(": ")
					.append(DSMTypeConstants.TYPE_NAMES[dataType]);
				if ( elementType.isMultiValued() )
					sb.append("[]");
				typeLabel.setText(sb.toString());
				
				removeAll();
				add(nodeComponent, BorderLayout.WEST);
				add(typeLabel, BorderLayout.CENTER);
				validated = false;
				nodeComponent = this;
			}
		}
		else			// if value is an attribute node
		{
			// Attribute rows always return this panel and always show a type suffix, with no
			// exception for dataType 1, so every attribute value type must index TYPE_NAMES.
			AttributeNode attributeNode = (AttributeNode) value;
			AttributeEntry attributeEntry = attributeNode.getAttribute();
			int dataType = attributeEntry.getValueType();
			
			defaultRenderer.setLeafIcon(attributeIcon);
			defaultRenderer.setOpenIcon(attributeIcon);
			defaultRenderer.setClosedIcon(attributeIcon);
			// Attribute rows use the base font and set no foreground of their own.
			defaultRenderer.setFont(baseFont);

			nodeComponent = defaultRenderer.getTreeCellRendererComponent(tree, value, isSelected, isExpanded, isLeaf, row, hasFocus);

			StringBuffer sb = new StringBuffer()
				.append(": ")
				.append(DSMTypeConstants.TYPE_NAMES[dataType]);
			if ( attributeEntry.isMultiValued() )
				sb.append("[]");
			typeLabel.setText(sb.toString());
			
			removeAll();
			add(nodeComponent, BorderLayout.WEST);
			add(typeLabel, BorderLayout.CENTER);
			
			// data type 11 also shows the referred element type
			if ( dataType == 11 )
			{
				// The reference label is added only when a target exists; a target named Order
				// shows " ^Order" to the right of the type suffix.
				ElementType referredET = attributeEntry.getReferenceTarget();
				if ( referredET != null )
				{
					sb = new StringBuffer()
						.append(" ^")
						.append(referredET.getName());
					referenceLabel.setText(sb.toString());
					add(referenceLabel, BorderLayout.EAST);
				}
			}
			
			validated = false;
			nodeComponent = this;
		}
		
		// The result is either the default renderer's component or this panel holding it.
		return nodeComponent;
	}
}
