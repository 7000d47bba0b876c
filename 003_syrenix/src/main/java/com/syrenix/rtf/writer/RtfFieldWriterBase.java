package com.syrenix.rtf.writer;

import com.syrenix.model.ValueDelegate;
import com.syrenix.expression.GeneratorContext;

/**
    Base class for field writers. Holds the generator, the
    document context, the current group and whether the
    field is active.
**/
abstract class RtfFieldWriterBase
                  extends    ValueDelegate {

    protected RtfGenerator generator;
    protected RtfDocumentContext context;
    protected RtfGroup run;

    protected boolean initialActive;
    protected boolean active;
    protected boolean handled;

    /**
     * The generator is taken from the context and is not passed separately.
     */
    RtfFieldWriterBase(RtfDocumentContext context) {
        this.context = context;
        generator = context.generator;
    }

    /**
     * A field starts active only in the outermost group. initialActive keeps that starting state,
     * and handled is cleared for every new group.
     */
    protected void start(RtfGroup run) {
        this.run = run;
        initialActive = active = run.isOutermost();
        handled = false;
    }

    protected abstract int measure(GeneratorContext context);

    /**
     * Does nothing by default.
     */
    protected void reset() {
    }

    protected void setActive(boolean active) {
        this.active = active;
    }

}
