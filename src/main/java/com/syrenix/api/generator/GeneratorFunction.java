package com.syrenix.api.generator;

import com.syrenix.api.flexquery.FlexQueryBase;

/**
 * Base of the FlexQuery functions that work in a generator context (GOMContext) and return
 * a GOM element.
 *
 */

public abstract class GeneratorFunction extends FlexQueryBase
{
    public GeneratorFunction ()
    {
        super (GOMElement.CLASS);
    }
}
