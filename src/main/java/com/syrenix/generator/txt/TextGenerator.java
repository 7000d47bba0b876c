/*
 * Defines the plain text output format. It registers the encoding and embedded HTML settings and
 * reads them back when finishing. It supplies a TextGroupRenderer for each generator instance, and
 * its factory methods supply ParagraphRenderer, FileRenderer, BlockRenderer and ListRenderer. The
 * constants set the text geometry that TextFormatter and ListRenderer use.
 */
package com.syrenix.generator.txt;

import com.syrenix.api.Project;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.TextOutputFormat;
import com.syrenix.generator.element.AbstractBlockRenderer;
import com.syrenix.generator.element.AbstractLayoutElement;
import com.syrenix.generator.element.AbstractSortFilter;
import com.syrenix.generator.element.BaseOutputFormat;
import com.syrenix.generator.element.ElementProcessor;
import com.syrenix.generator.element.GeneratorEngine;
import com.syrenix.generator.element.XmlGeneratorBase;
import com.syrenix.model.AttributeDef;
import com.syrenix.model.Registry;

/**
 * Plain text output format, a specialized {@link BaseOutputFormat}.
 */
public final class TextGenerator extends BaseOutputFormat implements TextOutputFormat
{
    /**
     * Columns added by ListRenderer while a list item is open.
     */
    static final int LIST_INDENT = 2;
    /**
     * Divisor that turns TextFormatter's fractional indent width into columns.
     */
    static final int TAB_WIDTH = 8;
    /**
     * Divisor that turns pending space into a count of line breaks in flushPendingIndent.
     */
    static final int SPACE_WIDTH_FACTOR = 10;
    /**
     * Target width of the dashed rule that TextFormatter.writeRule draws.
     */
    static final int LINE_WIDTH = 80;

    public TextGenerator(Project project) {
        super(project);
    }

    public String getName() {
        return "TXT";
    }

    public String getFileExtension() {
        return "text/plain";
    }

    protected Registry createEncoder() {
        Registry renderer = new Registry();
        BaseOutputFormat.FormatStyle item;
        item = new FormatStyle("txt.encoding", 1);
        item.applySpec(new AttributeDef(4, getEncodings()));
        item.setValue((Object) getDefaultEncoding());
        renderer.addItem(item);
        item = new FormatStyle("txt.renderEmbeddedHTML", 5);
        renderer.addItem(item);
        return renderer;
    }

    protected void finish() {
        // These keys must match the ones registered in createEncoder.
        setEncoding(renderer.getString("txt.encoding"));
        renderEmbeddedHtml = renderer.getBoolean("txt.renderEmbeddedHTML");
    }

    public Generator getGenerator() {
        // Built without an engine and with id 0, unlike createInstance, which passes both through.
        return new TextGroupRenderer(null, this, 0); 
    }

    protected XmlGeneratorBase createInstance(
        GeneratorEngine engine, int id)
    {
        return new TextGroupRenderer(engine, this, id);
    }

    protected XmlGeneratorBase getInstance(XmlGeneratorBase id) {
        return null;
    }

    protected AbstractLayoutElement createFormatter() {
        return new ParagraphRenderer(this);
    }
    
    protected AbstractBlockRenderer createStyleSet() {
        return new FileRenderer(this);
    }
    
    protected ElementProcessor createPageSet() {
        return new BlockRenderer(this);
    }
    
    protected AbstractSortFilter createWriter() {
        return new ListRenderer(this);
    }
}
