/*
 * Writes a frameset whose frames are the expanded children, each given a percentage of the width
 * or height in proportion to its getSize value. A lone expanded frame below indent level 0 is
 * written in place with no wrapper. Otherwise the opening tag, then the frames one level deeper,
 * then the closing tag go out through writeRaw in that order.
 */
package com.syrenix.html;

import com.syrenix.generator.element.ConditionalElement;
import com.syrenix.generator.element.ElementHandler;
import com.syrenix.generator.element.GenContext;
import com.syrenix.util.Messages;

import java.util.Enumeration;
import java.util.Vector;

public final class FrameSet extends ConditionalElement {
   public FrameSet(HtmlDocument document) {
      super(document);
   }

   public void setPosition(GenContext context, int indentLevel) {
      Vector frames = new Vector();
      int totalRows = 0;
      Enumeration children = this.children();

      while(children.hasMoreElements()) {
         ElementHandler frame = (ElementHandler)children.nextElement();
         if (frame.isExpanded()) {
            frames.add(frame);
            totalRows += frame.getSize();
         }
      }

      // At indentLevel 0 even one frame gets a frameset around it, and zero frames still produce
      // an empty frameset with an empty attribute value.
      if (frames.size() == 1 && indentLevel > 0) {
         ((ElementHandler)frames.firstElement()).setPosition(context, indentLevel);
      } else {
         StringBuffer buffer = new StringBuffer();
         String indent = Messages.repeat("\t", indentLevel);
         buffer.append(indent).append("<frameset ");
         buffer.append(this.mode == 0 ? "cols" : "rows");
         buffer.append("=\"");
         boolean first = true;
         int remaining = 100;
         Enumeration e = frames.elements();

         while(e.hasMoreElements()) {
            ElementHandler frame = (ElementHandler)e.nextElement();
            if (!first) {
               buffer.append(',');
            }

            first = false;
            int width = 0;
            // When every size is zero, each share stays 0%.
            if (totalRows > 0) {
               // the last frame takes whatever percentage is left after rounding
               if (e.hasMoreElements()) {
                  // Adding half the total before dividing rounds each share to the nearest whole
                  // number: sizes 1, 1, 1 give (100 + 1) / 3 = 33 twice, which leaves 34 for the
                  // last frame, so the list reads 33%,33%,34%.
                  width = (frame.getSize() * 100 + totalRows / 2) / totalRows;
                  remaining -= width;
               } else {
                  width = remaining > 0 ? remaining : 0;
               }
            }

            buffer.append(String.valueOf(width)).append('%');
         }

         buffer.append('"');
         if (this.onloadValue.length() > 0) {
            Messages.appendFormat(buffer, " onload=\"%1%\"", this.onloadValue);
         }

         buffer.append('>');
         context.writeRaw(buffer.toString());
         Enumeration e1 = frames.elements();

         while(e1.hasMoreElements()) {
            ((ElementHandler)e1.nextElement()).setPosition(context, indentLevel + 1);
         }

         context.writeRaw((new StringBuffer()).append(indent).append("</frameset>").toString());
      }

   }
}
