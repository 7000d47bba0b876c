package com.syrenix.element;

/**
 * The parent of template elements that holds them as children: ElementBase (section groups and
 * AreaContainer areas). An element gets it through BaseElement.setContainer.
 */
public interface Container extends TemplateContext {
}
