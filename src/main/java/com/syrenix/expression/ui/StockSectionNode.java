/*
 * Tree node for a stock section. It shows the section name as its label, an HTML description with
 * the name, section type and type name, all HTML-escaped, and three path names: the quoted name
 * and the calls callStockSection and checkStockSectionOutput.
 */
package com.syrenix.expression.ui;

import com.syrenix.element.Section;
import com.syrenix.util.Messages;

import java.util.Vector;

class StockSectionNode extends TreeItemNode {

   private Section section;

   StockSectionNode(ReferenceTreePanel owner, Section section) {
      super(owner);
      this.kind = NODE_KIND_STOCK_SECTION;
      this.section = section;
   }

   public String toString() {
      return section.getName();
   }

   int getSectionNumber() {
      return section.getKind();
   }

   /**
    * Each table row fills the template with a bold label and a code cell. The type-name paragraph
    * is added only when that name is non-empty.
    */
   String getDescription() {
      StringBuffer buf = new StringBuffer();

      buf.append("<table border=0 cellpadding=0 valign=top>");
      String template =
                   "<tr><td width=90><font size=\"-1\"><b>%1%:</b></font></td>"
                  +"<td><code>%2%</code></td></tr>";
      Messages.appendFormat(buf, template, "Stock-Section",
          Messages.format("<i>'%1%'</i>",
                       Messages.escapeHtml(section.getName())));
      Messages.appendFormat(buf, template, "Section Type", 
               Messages.escapeHtml(section.toString()));
      buf.append("</table>");

      String descr = section.getTypeName();
      if (descr.length() > 0) buf.append("<p>")
                                 .append(Messages.escapeHtml(descr));
      return buf.toString();
   }

   boolean hasDocumentation() {
      return true;
   }

   /**
    * The name is quoted once and reused, so all three entries refer to the same literal.
    */
   void collectPathNames(Vector paths) {
      String quotedName = Messages.quote(section.getName());

      paths.add(quotedName);
      paths.add(Messages.format("callStockSection(%1%)", quotedName));
      paths.add(Messages.format("checkStockSectionOutput(%1%)", quotedName));
   }
}
