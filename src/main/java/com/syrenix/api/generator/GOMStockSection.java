package com.syrenix.api.generator;

/**
 * GOM Stock Section: one call of a stock section.
 *
 */

public interface GOMStockSection
{
    public Class CLASS = GOMStockSection.class;
    public Class ARRAY = GOMStockSection[].class;

    public String getName ();
}
