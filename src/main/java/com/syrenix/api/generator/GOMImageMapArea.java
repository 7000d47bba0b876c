package com.syrenix.api.generator;

import java.awt.Rectangle;

/**
 * One area of an image map: a rectangle of the image and the element it refers to.
 *
 */

public interface GOMImageMapArea
{
    public Class CLASS = GOMImageMapArea.class;

    public Rectangle getBounds ();
    public GOMElement getReferencedElement ();
}
