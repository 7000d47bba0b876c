/*
 * Describes a nested generator context that is both a value scope and a template location,
 * exposing its parent, template, root element type and level.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateLocation;
import com.syrenix.data.ElementType;
import com.syrenix.model.ValueScope;

/**
 * A template generator context
 */
public interface TemplateContext
    extends ValueScope,
        TemplateLocation
{
    TemplateContext getParentContext();

    TemplateImpl getTemplate();

    ElementType getRootRule();

    int getLevel();
}
