/*
 * Renders document fields for RTF output. Fields of kind 4 become RTF field instructions (PAGE,
 * NUMPAGES, PAGEREF or TOC) wrapped between ESC marker characters. Every other field, and any
 * field while stepping is enabled, goes to the base field's rendering. isPlainText returns false
 * for exactly the kind that renderField may turn into field codes.
 */
package com.syrenix.rtf.writer;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.util.Messages;
import com.syrenix.rtf.expression.AbstractField;
import com.syrenix.expression.GeneratorContext;
import com.syrenix.expression.ItemHolder;

public final class RtfFieldRenderer extends AbstractField {

    public RtfFieldRenderer(RtfDocument element) {
        super(element);
    }

    /**
        Determines whether the field is rendered as plain text.
    **/
    @Override
    public boolean isPlainText() {
        // Kept in step with the first test in renderField, which is the only path that emits raw
        // RTF codes.
        return (getFieldKind() != 4);
    }

    /**
        Renders the field. Page-related fields are written as
        RTF field codes enclosed in ESC characters.

        @param context Context in which generation takes
                       place.

        @return A string with the text.
    **/
    @Override
    public String renderField(GeneratorContext context)
            throws GeneratorException {

        // With stepping enabled, kind 4 also falls through to the base rendering at the end.
        if (getFieldKind() == 4 &&
              !context.isStepEnabled()) {

            StringBuffer buf = new StringBuffer();

            switch (getTokenType()) {
                case 0: // page number
                    buf.append('\u001b')
                       .append("{\\field")
                       .append("{\\*\\fldinst PAGE}")
                       .append("{\\fldrslt}}");
                    break;

                case 1: // number of pages
                     buf.append('\u001b')
                        .append("{\\field")
                        .append("{\\*\\fldinst NUMPAGES}")
                        .append("{\\fldrslt}}");
                    break;

                case 2: // page reference
                    // Assumes the environment is an RtfDocumentContext; any other type throws
                    // ClassCastException here.
                    RtfDocumentContext documentContext =
                            (RtfDocumentContext) context.getEnvironment();
                    ItemHolder h = documentContext.findItem(
                                            getReferenceKey(context));
                    // If no item matches the reference key, nothing is appended, so the buffer
                    // stays empty and the method returns null.
                    if (h != null) {
                        buf.append('\u001b');

                        Messages.appendFormat(buf,
                            "{\\field{\\*\\fldinst PAGEREF %1%}{\\fldrslt}}",
                            documentContext.getBookmarkName(
                                              h.itemId));
                    }
                    break;

                case 3: // table of contents
                    buf.append('\u001b');
                    // The %1% placeholder receives the instruction text, which fills the field
                    // result until the fields are updated.
                    Messages.appendFormat(buf,
                      "{\\field{\\*\\fldinst TOC \\\\0}{\\fldrslt %1%}}",
                      "To activate TOC in MS Word, set cursor on " +
                          "this field and press F9 or press Ctrl-A, " +
                          "F9 (to update all fields).");
                    break;

                default: // Cannot handle
                    break;
            }

            // An empty buffer means an unhandled token type or an unresolved page reference;
            // returning null here also skips the closing ESC.
            if (buf.length() == 0) {
                return null;
            }

            buf.append('\u001b');

            return buf.toString();
        }

        return super.renderField(context);
    }

}
