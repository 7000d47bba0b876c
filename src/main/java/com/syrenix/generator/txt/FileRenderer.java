/*
 * Writes plain text content and file references. Text is escaped and written so that each embedded
 * newline is followed by the current indent. doRender prints the path of the node's file, as made
 * relative by the formatter, with forward slashes.
 */
package com.syrenix.generator.txt;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.generator.element.AbstractBlockRenderer;
import com.syrenix.generator.element.BlockProcessor;
import com.syrenix.generator.element.FileAttachment;
import com.syrenix.generator.element.GenContext;

import java.io.File;

/**
 * Renders plain text content nodes.
 */
public final class FileRenderer extends AbstractBlockRenderer
{
    private TextFormatter formatter;

    public FileRenderer(TextGenerator owner) {
        super(owner);
    }

    protected void attach(GenContext session, BlockProcessor parent) {
        super.attach(session, parent);
        formatter = (TextFormatter) config;
    }

    public int addTextInternal(String text, int unused) {
        if (text.length() > 0) {
            formatter.writeMultiline(session, formatter.escape(text));
            return 1;
        }
        else {
            return 0;
        }
    }

    public int addTextFlags() {
        formatter.endIndentLine(session);
        return 1;
    }

    protected int doRender() throws GeneratorException {
        FileAttachment att = templateElement.createNode(session, null);
        if (att.filePath == null) {
            return 0;
        }
        String path = formatter.toRelativePath(att.filePath);
        // Separators become '/' so the path reads the same on every platform; for example, a\b.png
        // on Windows becomes a/b.png.
        path = path.replace(File.separatorChar, '/');
        // Writes the line's indent first if nothing has been written on the line yet.
        formatter.ensureIndent(session);
        session.writeString(path);
        return 3;
    }
}
