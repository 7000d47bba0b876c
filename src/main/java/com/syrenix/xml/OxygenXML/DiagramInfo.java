/*
 * Describes one generated diagram image: its file under the output directory, its bookmark id, and
 * the clickable rectangles read from area records, each naming the component it links to.
 */
package com.syrenix.xml.OxygenXML;

import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

import java.awt.Rectangle;
import java.io.File;
import java.util.Vector;

import org.xml.sax.Attributes;

class DiagramInfo {
  /**
   * Bookmark name.
   */
  String id = null;
  File file;
  Vector areas = null;

  DiagramInfo(Attributes attrs, String outDir) {
    this.file = new File(outDir,
        attrs.getValue("file"));
  }

  void addArea(Attributes attrs) {
    // The list is created lazily, so a diagram with no areas keeps areas null, and OxygenTask
    // checks for that.
    if (this.areas == null)
      this.areas = new Vector();
    this.areas.add(new DiagramArea(attrs));
  }

  static class DiagramArea {
    Rectangle bounds;
    String componentId;
    Object targetComponent;

    DiagramArea(Attributes attrs) {
      String[] coords = Messages.split(
          attrs.getValue("coords"),
          ',');
      int x = Messages.parseInt(coords[0], 0);
      int y = Messages.parseInt(coords[1], 0);
      int x2 = Messages.parseInt(coords[2], 0);
      int y2 = Messages.parseInt(coords[3], 0);
      // coords holds two corners as x,y,x2,y2; for example "10,20,110,70" gives a 100 by 50
      // rectangle at 10,20.
      this.bounds = new Rectangle(x, y, x2 - x, y2 - y);
      this.componentId = attrs.getValue("compID");
    }
  }

}
