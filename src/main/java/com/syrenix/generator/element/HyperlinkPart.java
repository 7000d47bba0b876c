/*
 * Hyperlink part of generated content: evaluate builds a Hyperlink in a generation context, apply
 * writes it to a template location through a generator, and describe returns a text form. The
 * constants are context labels for the target frame and title expressions.
 */
package com.syrenix.generator.element;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateLocation;

/**
 * Represents a hyperlink part of the generated content.
 */
public interface HyperlinkPart
{
    static final String TARGET_FRAME_CONTEXT =
        "at Hyperlink Targeted Frame Name Expression";

    static final String TITLE_CONTEXT =
        "at Hyperlink Title Expression";

    //-------------------------------------------------------------------------
    // Abstract methods
    //-------------------------------------------------------------------------

    public Hyperlink evaluate(GenContext context, boolean wrapped) throws GeneratorException;

    public void apply(XmlGeneratorBase generator, TemplateLocation dest) throws GeneratorException;

    public String describe();
}
