/*
 * Holds one component record parsed from the diagrams results file, plus the model name, element
 * id and diagram attached after parsing and matching.
 */
package com.syrenix.xml.OxygenXML;

import org.xml.sax.Attributes;

final class ComponentInfo {
  SchemaInfo schema;
  String id;
  String name;
  String type;
  String path;
  String pathRootType;
  String redefinition;

  DiagramInfo diagram = null;
  Object elementId = null;

  ComponentInfo(SchemaInfo schema, Attributes attrs) {
    this.schema = schema;
    this.id = attrs.getValue("id");
    this.type = attrs.getValue("type");
    this.path = attrs.getValue("path");
    // A path with no '/' uses the component's own type as its root type; otherwise the
    // pathRootType attribute is read.
    if (path.lastIndexOf('/') >= 0)
      this.pathRootType = attrs.getValue("pathRootType");
    else
      this.pathRootType = this.type;
    this.redefinition = attrs.getValue("redefinition");
  }
}
