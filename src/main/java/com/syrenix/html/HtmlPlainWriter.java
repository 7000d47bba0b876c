package com.syrenix.html;

/**
 * Element writer that escapes text flagged with bit 1 before writing it.
 */

final class HtmlPlainWriter extends HtmlElementWriter {
    /**
     * Creates a new instance of this generator.
     */
    HtmlPlainWriter(HtmlExporter exporter) {
        super(exporter);
        // Every instance starts in deferred mode.
        deferred = true;
    }

    @Override
    public int addTextInternal(String content, int flags) {
        // Only bit 1 of flags selects escapeText; the flags are passed on unchanged.
        if ((flags & 1) != 0)
            content = escapeText(content);
        return super.addTextInternal(content, flags);
    }
}
