package com.syrenix.api.template;

/**
 * A place in a template (the template itself, a section, a control ...), which an error
 * raised there can point to.
 *
 */

public interface TemplateLocation
{
    /**
     * Describes where this object stands in its template, one line for this object followed by
     * the lines of the objects that contain it.
     */
    public String describeLocation ();

    /**
     * Returns the template that owns this object.
     */
    public Template getTemplate ();
}
