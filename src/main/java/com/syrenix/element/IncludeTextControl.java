/*
 * Include-text control that adds one setting, a file URL expression, to what BorderFormat already
 * holds. It reads the setting under FILE_URL_EXPR, passes every other code to the superclass, and
 * writes the setting after the superclass properties, only when it is non-empty.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.util.Messages;

import java.io.IOException;

public class IncludeTextControl extends BorderFormat
{
   private String fileUrlExpr = Messages.EMPTY;



   public IncludeTextControl()
   {}



   private IncludeTextControl(IncludeTextControl element)
   {
      super(element);

      fileUrlExpr = element.fileUrlExpr;
   }



   public String getFileUrlExpr()
   {
      return fileUrlExpr;
   }



   public void setFileUrlExpr(String fileUrlExpr)
   {
      // Stored untrimmed and possibly null; writeProperties calls length() on it, so a null here
      // throws there.
      this.fileUrlExpr = fileUrlExpr;
   }



   public int getKind()
   {
      return KIND_INCLUDE_TEXT_CONTROL;
   }



   public BaseElement copy()
   {
      return new IncludeTextControl(this);
   }



   public boolean readProperty(int code, TemplateReader tr) throws TemplateException, IOException
   {
      switch (code)
      {
         case FILE_URL_EXPR:
         {
            fileUrlExpr = tr.readPath();

            return true;
         }
         default:
         {
            return super.readProperty(code, tr);
         }
      }
   }



   protected void writeProperties(TemplateWriter tw)
   {
      super.writeProperties(tw);

      if (fileUrlExpr.length() > 0)
      {
         tw.writeString(fileUrlExpr, "FILE_URL_EXPR");
      }
   }
}
