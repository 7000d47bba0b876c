package com.syrenix.element;

/**
 * The second row of StyleConstants.docPropertySpecs, after the document, link style, paper and
 * margin properties: no further page properties are defined.
 */
public interface PageSpecs {

    TemplateProperty[] propertySpecs = {};
}
