/*
 * Holds a results-file schema's name and namespace; each is null when its attribute is absent.
 */
package com.syrenix.xml.OxygenXML;

import org.xml.sax.Attributes;

final class SchemaInfo {
  String name;
  String namespace;

  SchemaInfo(Attributes attrs) {
    this.name = attrs.getValue("name");
    this.namespace = attrs.getValue("namespace");
  }
}
