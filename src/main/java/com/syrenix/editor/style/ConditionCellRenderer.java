/*
 * Renders cells of the parameter table from ParameterNode values, choosing content by column index
 * 0 to 3. Column 0 shows the node's display name, indented by depth, with an expand/collapse
 * toggle and a font picked from the parameter's style flags. Columns 1 and 2 show the type name
 * and the description, and column 3 is an icon-only cell that shows a warning icon when condition
 * or help text is missing. Fonts, toggle icons and one CompositeIcon, whose first entry is a
 * BlankIcon spacer, are built once in the constructor and reused for every cell. hitsIcon repeats
 * the depth × cellIndent arithmetic so clicks can be matched to the drawn toggle.
 */
package com.syrenix.editor.style;

import com.syrenix.element.TemplateParameter;
import com.syrenix.util.BlankIcon;
import com.syrenix.util.CompositeIcon;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.ToggleIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

//+++++++++++++++++++++++++++++++++++++++++
final class ConditionCellRenderer extends DefaultTableCellRenderer {
//+++++++++++++++++++++++++++++++++++++++++

 private static final int PADDING = 4;

 /**
  * Kept only so hitsIcon can ask for cell rectangles.
  */
 private ParameterTable table;
 
 private Color textColor = new Color(0x1A1A1A);
 
 private Border indentBorder = new EmptyBorder(1, 4, 1, 2);
 private Border plainBorder = new EmptyBorder(1, 2, 1, 2);
 
 private Icon warningIcon;

 // cached fonts
 private Font plainFont;
 private Font italicFont;
 private Font boldFont;
 private Font boldItalicFont;

 /**
  * First entry of iconHolder; changing its width per cell shifts the toggle and text right by the
  * node's depth.
  */
 private BlankIcon indentInfo;
 
 private CompositeIcon iconHolder;
 private Icon checkedIcon;
 private Icon uncheckedIcon;
 
 /**
  * The wider of the two toggle icons, so expanded and collapsed rows take the same horizontal
  * room.
  */
 private int iconWidth;
 private int cellIndent;
 
 //--- Constructor -------------------------------
 
 ConditionCellRenderer(ParameterTable table, Icon warningIcon) {
  
  this.table = table;
  
  this.warningIcon = warningIcon;
  
  setIconTextGap(PADDING);
  
  // create and cache fonts
  plainFont = table.getFont().deriveFont(Font.PLAIN);
  italicFont = plainFont.deriveFont(Font.ITALIC);
  boldFont =  plainFont.deriveFont(Font.BOLD);
  boldItalicFont = plainFont.deriveFont(Font.BOLD|Font.ITALIC);
  
  indentInfo = new BlankIcon();
  indentInfo.height = 1;
  
  iconHolder = new CompositeIcon();
  iconHolder.add(indentInfo);

  checkedIcon = new ToggleIcon(true);
  uncheckedIcon = new ToggleIcon(false);
  
  // For example, toggles 9 and 11 pixels wide give iconWidth 11 and cellIndent 15, one indent step
  // per depth level.
  iconWidth = Math.max(checkedIcon.getIconWidth(), uncheckedIcon.getIconWidth());
  cellIndent = iconWidth + PADDING;
  
 }
 
 //--- DefaultTableCellRenderer interface --------
 
 public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowNo, int colNo) {
  
  // Every column expects a ParameterNode as the cell value; any other value type fails this cast.
  ParameterNode node = (ParameterNode)value;
  TemplateParameter parameter = node.parameter;
  
  Icon icon = null;
  Font font = null;

  Border border = plainBorder;
  
  Color color = table.getForeground();   

  switch(colNo) {
   
   case 0: {
    int indent;
      
    value = node.getDisplayName();

    icon = iconHolder;
    // Depth 2 with cellIndent 15 gives a 30-pixel spacer.
    indent = node.depth * cellIndent;
    
    // The same composite is shared by all column-0 cells, so it is cut back to the spacer before
    // this cell is configured.
    iconHolder.truncate(1);
      
    // Typed parameters show a toggle only when enabled. Disabled ones with depth get a spacer
    // widened by iconWidth so their text lines up with toggled siblings, and disabled ones at
    // depth 0 get no icon.
    if(parameter.isTyped()) {
     if(parameter.isEnabled()) {
      
      indentInfo.width = indent;
      
      iconHolder.setToggleIcon(node.isExpanded() ? checkedIcon : uncheckedIcon);
     }
     else if(indent > 0){
      
      indent += iconWidth;
      
      // The composite is refreshed only when the spacer width really changes.
      if(indentInfo.width != indent) {
       indentInfo.width = indent;
       iconHolder.refresh();
      }
     }
     else icon = null;
    }
    else {
     indentInfo.width = indent;
     
     iconHolder.setToggleIcon(node.isExpanded() ? checkedIcon : uncheckedIcon);
    }

    int style = parameter.getStyleFlags();
    // Bit 1 selects bold and bit 2 italic, and bit 4 forces bold for enabled parameters; for
    // example flags 6 on an enabled parameter become 7 and give boldItalicFont.
    if(parameter.isEnabled() && ((style & 4) != 0)) style |= 1;
    
    if((style & 1) != 0) font =(((style & 2) != 0) ? boldItalicFont : boldFont);
    else if((style & 2) != 0) font = italicFont;
    else font = plainFont;
    
    border = indentBorder;
    color = textColor;
   }
   break;
   
   case 1: {
    value = parameter.getTypeName();
   }
   break;
   
   case 2: {
    value = parameter.getDescription();
   }
   break;
   
   case 3: {
    value = null;
    // Warns when the enable condition text is empty, or when the parameter is enabled but has no
    // help text.
    if(Messages.isEmpty(parameter.getEnableConditionText()) || (parameter.isEnabled() && Messages.isEmpty(parameter.getHelpText()))) {
     icon = warningIcon;
    }
   }
   break;
   
  }
  
  // false is passed for hasFocus so the superclass applies no focus styling; border, colour and
  // icon are then set for this cell.
  super.getTableCellRendererComponent(table, value, isSelected, false, rowNo, colNo);
  
  setBorder(border);
  
  setForeground(color);

  setIcon(icon);

  // Column 3, and any column whose text is null, takes the icon-only branch.
  if(value instanceof String) { // text value
   if(font != null) setFont(font);
   
   setHorizontalAlignment(LEFT);

   // The tooltip repeats the text only when it would be clipped within the cell, less PADDING.
   Rectangle r = table.getCellRect(rowNo, colNo, false);
   r.width -= PADDING;
   boolean truncated =  SwingUtils.isClipped(this, r);
   setToolTipText(truncated ? ((String)value).trim() : null); 
  }
  else { // icon only
   setHorizontalAlignment(CENTER);

   // define tooltip
   StringBuffer tooltipBuffer = new StringBuffer();
   // Both condition labels can appear, joined as "Group Enabling Condition + Parameter Enabling
   // Condition"; with neither, the tooltip is an empty string.
   if(parameter.isEnabled() && parameter.hasHelpText())tooltipBuffer.append("Group Enabling Condition");
   if(parameter.hasEnableCondition()) {
    if(tooltipBuffer.length() > 0) tooltipBuffer.append(" + "); // add text delimiter
    tooltipBuffer.append("Parameter Enabling Condition");
   }
   
   setToolTipText(tooltipBuffer.toString());
  }
  
  return this;
 }

 /**
  * DefaultTableCellRenderer's validate does nothing; this one lays out the component tree under
  * the AWT tree lock.
  */
 public void validate() {
  synchronized(getTreeLock()) {
   validateTree();
  }
 }

 // whether the point lies on the expand/collapse icon of the node
 boolean hitsIcon(Point pt, int rowNo, int columnNo, ParameterNode node) {
  if(columnNo != 0) return false;
  // Toggle start: cell x plus depth indent plus PADDING; for x 0, depth 1, cellIndent 15 the hit
  // range is 15 to 34 with iconWidth 11.
  int X = table.getCellRect(rowNo, columnNo, false).x +  node.depth * cellIndent + PADDING;
  return (pt.x >= X - PADDING) && (pt.x <= X + iconWidth + PADDING);
 }

}
