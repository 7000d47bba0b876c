/*
 * Represents a stock section in the help tree, labelled with its name. It describes the section as
 * an HTML table with a name row and a section-type row, followed by an optional paragraph. It also
 * offers three suggested source snippets built from the section name.
 */
package com.syrenix.help.browser;

import com.syrenix.element.Section;
import com.syrenix.util.Messages;

import java.util.Vector;

//###################################################################
// Stock Section Definition Node
//###################################################################

/** Node in the help tree representing a stock section */
class StockSectionNode extends AttributeNode2 {

  private Section sectionDef;

  StockSectionNode(DocBrowserPanel tree, Section sectionDef) {
    super(tree);
    kind = 7;
    this.sectionDef = sectionDef;
  }//StockSectionNode

  @Override
  public String toString() {
    return sectionDef.getName();
  }//toString

  int getSectionIndex() {
    return sectionDef.getTypeIndex(); 
  }//getSectionIndex

  @Override
  String getDescription() {
    StringBuffer buf = new StringBuffer();
    buf.append("<table border=0 cellpadding=0 valign=top>");
    // Row template with two placeholders, a bold label and a code cell, reused for both rows.
    String formstr = 
      "<tr><td width=90><font size=\"-1\"><b>%1%:</b></font></td>"+
        "<td><code>%2%</code></td></tr>";
    // The name is HTML-escaped before being wrapped in italics and quotes.
    Messages.appendFormat(buf, formstr, "Stock-Section", 
      Messages.format("<i>'%1%'</i>",
        Messages.escapeHtml(sectionDef.getName())));
    Messages.appendFormat(buf, formstr, "Section Type", 
      Messages.escapeHtml(sectionDef.toString()));
    buf.append("</table>");
    String s = sectionDef.getTypeName();
    // The type-name paragraph is added only when that string is non-empty.
    if( s.length() > 0 )
      buf.append("<p>").append(Messages.escapeHtml(s));
    return buf.toString();
  }//getDescription

  @Override
  boolean isBound() {
    return true;
  }//isBound

  @Override
  void collectSources(Vector paths) {
    // One identifier derived from the name is shared by all three snippets.
    String secName = Messages.toIdentifier(sectionDef.getName());
    paths.add(secName);
    paths.add(Messages.format("callStockSection(%1%)", secName));
    paths.add(Messages.format("checkStockSectionOutput(%1%)", secName));
  }//collectSources
}//class StockSectionNode
