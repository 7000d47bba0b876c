/*
 * Plain text generator instance whose output object is a TextFormatter; it creates that formatter
 * and keeps a typed reference to it once it is set.
 */
package com.syrenix.generator.txt;

import com.syrenix.generator.element.ElementImageBuilder;
import com.syrenix.generator.element.GeneratorEngine;
import com.syrenix.generator.element.XmlGeneratorBase;

/**
 * Plain text output {@link XmlGeneratorBase} instance.
 */
public final class TextGroupRenderer extends XmlGeneratorBase
{
    TextFormatter formatter;

    TextGroupRenderer(GeneratorEngine engine,
                      TextGenerator owner_format, int id)
    {
        super(engine, owner_format, id);
    }

    protected void setOutputFiles(ElementImageBuilder session) {
        super.setOutputFiles(session);
        // The cast needs the builder passed in to be a TextFormatter, which is what
        // createOutputFiles produces.
        formatter = (TextFormatter) session;
    }

    protected ElementImageBuilder createOutputFiles() {
        return new TextFormatter(this);
    }
}
