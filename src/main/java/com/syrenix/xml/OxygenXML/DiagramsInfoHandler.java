/*
 * SAX handler that reads the diagrams results file in one pass and collects ComponentInfo objects
 * in document order. It relies on nesting: each component attaches to the latest schema, each
 * diagram to the latest component, and each area to the latest diagram. After parse returns,
 * OxygenTask reads the components vector as the result.
 */
package com.syrenix.xml.OxygenXML;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.Reader;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class DiagramsInfoHandler extends org.xml.sax.helpers.DefaultHandler {
  private String outDir;
  Vector components = new Vector();
  Vector pending = new Vector();
  private SchemaInfo currentSchema = null;
  private ComponentInfo currentComponent = null;
  private DiagramInfo currentDiagram = null;

  void parse(String fileName, String outDir) throws java.io.IOException, org.xml.sax.SAXException {
    this.outDir = outDir;
    org.xml.sax.XMLReader r = org.xml.sax.helpers.XMLReaderFactory.createXMLReader();
    // Validation is off and external general and parameter entities are not included, so parsing
    // does not depend on external entity content.
    r.setFeature("http://xml.org/sax/features/namespaces", true);
    r.setFeature("http://xml.org/sax/features/validation", false);
    r.setFeature("http://xml.org/sax/features/external-general-entities", false);
    r.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    r.setContentHandler(this);
    final int READER_BUF_SIZE = 10240;
    // The reader is closed in the finally block even when parsing throws.
    Reader rd = new BufferedReader(new FileReader(fileName), READER_BUF_SIZE);
    try {
      org.xml.sax.InputSource is = new org.xml.sax.InputSource(rd);
      r.parse(is);
    } finally {
      rd.close();
    }
  }

  public void startElement(String uri,
                           String localName,
                           String qName,
                           Attributes attrs)
      throws SAXException {
    // Elements are matched by local name only, and end tags are ignored, so each current pointer
    // stays set until the next start tag of its kind.
    if (localName.equals("schema")) {
      this.currentSchema = new SchemaInfo(attrs);
    }
    else if (localName.equals("component")) {
      this.currentComponent = new ComponentInfo(this.currentSchema, attrs);
      this.components.add(this.currentComponent);
    }
    else if (localName.equals("diagram")) {
      currentDiagram = new DiagramInfo(attrs, outDir);
      // The file must put a component before its diagram and a diagram before its areas; otherwise
      // these references are null here.
      currentComponent.diagram = currentDiagram;
    }
    else if (localName.equals("area")) {
      currentDiagram.addArea(attrs);
    }
  }
}
