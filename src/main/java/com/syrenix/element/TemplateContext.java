package com.syrenix.element;

import com.syrenix.api.template.TemplateLocation;
import com.syrenix.data.ElementType;
import com.syrenix.model.Attribute2;

/**
 * A template generator context
 */
public interface TemplateContext
    extends Attribute2,
        TemplateLocation
{
    /**
     * Contexts can nest, and each can refer to an enclosing context.
     */
    TemplateContext getParentContext();

    TemplateImpl getTemplate();

    ElementType getRootRule();

    int getLevel();
}
