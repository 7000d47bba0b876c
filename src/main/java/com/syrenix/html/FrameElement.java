/*
 * Writes one HTML frame tag, indented with tabs. Its src is the element's source path or, when
 * that path is empty, the settings' blank file path. A name attribute is added only when a frame
 * name is set, and the tag is closed with the exporter's empty-tag ending.
 */
package com.syrenix.html;

import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.SourceExpressionElement;
import com.syrenix.util.Messages;

public final class FrameElement extends SourceExpressionElement {
    
    /**
     * Creates the frame element.
     */
    public FrameElement(HtmlDocument doc) {
        super(doc);
    }
    
    /**
     * Writes the frame tag.
     */
    public void setPosition(GenContext context, int indent) {
        StringBuffer buf = new StringBuffer();

        // Append code
        buf.append(Messages.repeat("\t", indent));

        buf.append("<frame");

        // Append source path
        Messages.appendFormat(buf, " src=\"%1%\"", (sourcePath.length() > 0)
                ? sourcePath
                : context.getSettings().getBlankFilePath());

        // Append frame name
        if (frameName.length() > 0) {
            Messages.appendFormat(buf, " name=\"%1%\"", frameName);
        }

        // The closing sequence comes from the export options rather than a fixed '>'.
        buf.append(((HtmlDocument) document).exporter.emptyTagEnd);

        context.writeRaw(buf.toString());
    }
}
