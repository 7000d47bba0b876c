/*
 * Renders a formatted field in one of two ways. Outside mode 4, or inside a block, it uses the
 * inherited evaluation. Otherwise it builds a raw RTF field instruction chosen by the field type:
 * PAGE, NUMPAGES, PAGEREF, TOC or INCLUDETEXT. The field text is framed by ESC characters before
 * it is returned.
 */
package com.syrenix.rtf;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.generator.element.FormattedField;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.HyperlinkResult;
import com.syrenix.util.Messages;

/**
 * High-level function providing access to INCLUDE text file, page number, bookmark page number.
 */
public final class AreaView extends FormattedField
{
   public AreaView(RtfDocumentWriter doc) {super(doc);}
   /**
    * Returns false only in mode 4, the one mode in which evaluateText builds an RTF field itself.
    */
   public boolean isRequired2() {return getMode() != 4;}

   public String evaluateText(GenContext eval) throws GeneratorException
   {
      // Any other mode, or evaluation inside a block, falls back to the inherited text unchanged.
      if ((getMode() != 4) || eval.isBlockFlag())
         return super.evaluateText(eval);

      StringBuffer buf = new StringBuffer();

      switch (getFieldType())
      {
         case 0 :
            buf.append('\u001b');
            buf.append("{\\field{\\*\\fldinst PAGE}{\\fldrslt}}");
            break;
         case 1 :
            buf.append('\u001b');
            buf.append("{\\field{\\*\\fldinst NUMPAGES}{\\fldrslt}}");
            break;
         case 2 :
         {
            RtfGenerator doc = (RtfGenerator)eval.getSettings();
            // When no element matches, nothing is appended, so the method returns null instead of
            // an empty PAGEREF field.
            HyperlinkResult ref = doc.findMatchingElement(resolveStyles(eval));
            if (ref != null)
            {
               buf.append('\u001b');
               Messages.appendFormat(buf, "{\\field{\\*\\fldinst PAGEREF %1%}{\\fldrslt}}", doc.getBookmarkName(ref.target));
            }
         }
         break;
         case 3 :
            buf.append('\u001b');
            Messages.appendFormat(buf, "{\\field{\\*\\fldinst TOC \\\\0}{\\fldrslt %1%}}", "To activate TOC in MS Word, set cursor on this field and press F9 or press Ctrl-A, F9 (to update all fields).");
            break;
         case 4 :
            buf.append('\u001b');
            String s = evaluateFilename(eval);
            String text = Messages.format("IncludeText [%1%]: To include the file content, set cursor on this field and press F9 or press Ctrl-A, F9 (to update all fields).", s);
            // Backslashes in the file name are doubled because a quoted INCLUDETEXT path needs
            // them escaped. encodeRtfText then escapes each backslash once more, so C:\a ends up
            // as C:\\\\a in the RTF.
            Messages.appendFormat(buf, "{\\field{\\*\\fldinst INCLUDETEXT \"%1%\"}{\\fldrslt %2%}}", RtfText.encodeRtfText(Messages.replaceChars(s, '\\', "\\\\")), RtfText.encodeRtfText(text));
            break;
         default :
            break;
      }

      // Unknown field types and unmatched bookmark references end here with null.
      if (buf.length() == 0)
         return null;

      buf.append('\u001b');

      return buf.toString();
   }
}
