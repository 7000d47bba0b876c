package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSMElement;

import java.awt.Shape;

/**
 * Receives the image map areas of an element's image: each area of the image and the element
 * it links to.
 *
 */

public interface LinkCollector
{
    public void addLink (Shape p_area, DSMElement p_target);
}
