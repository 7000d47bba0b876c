package com.syrenix.api.generator;

/**
 * GOM Section Block: a block of template sections being executed.
 *
 */

public interface GOMSectionBlock
{
    public Class CLASS = GOMSectionBlock.class;
    public Class ARRAY = GOMSectionBlock[].class;
}
