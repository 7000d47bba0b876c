/*
 * A group node that keeps an ordered list of nested groups and frame sets, along with its own
 * layout mode and onload expression. Reading appends each nested element in the order its token
 * appears. finish runs the inherited finish first and then finishes every nested group.
 * writeProperties writes the layout, then the expression when it has text, then each nested group
 * in list order.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.util.Messages;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class Style extends ElementGroup {
  /**
   * 0 prints as columns in toString, and any other value prints as rows.
   */
  public int mode                   = 0; // COLUMNS
  public String onloadExpr      = Messages.EMPTY;

  private Vector frames                = new Vector();


  public Style() {
  }

  protected Style(Style original) {
    super(original);
    mode = original.mode;
    onloadExpr = original.onloadExpr;
    for (Enumeration e = original.frames.elements(); e.hasMoreElements();) {
      ElementGroup child = (ElementGroup)e.nextElement();
      frames.add(child.clone());
    }
  }

  @Override
  public Object clone() {
    return new Style(this);
  }


  @Override
  public String toString() {
    return Messages.format("FRAMESET [%1%]",
                                 mode == 0 ? "columns" : "rows");
  }

  @Override
  public boolean isFrameSet() {
    return true;
  }

  public boolean isEmpty() {
    return frames.isEmpty();
  }

  public Enumeration children() {
    return frames.elements();
  }

  public void addChild(ElementGroup child) {
    frames.add(child);
  }

  public void removeChild(ElementGroup child) {
    frames.remove(child);
  }

  @Override
  protected void finish() throws SyreNixException {
    super.finish();
    for (Enumeration e = frames.elements(); e.hasMoreElements();) {
      ElementGroup child = (ElementGroup)e.nextElement();
      child.finish();
    }
  }

  @Override
  protected String openTag() {
    return "<FRAMESET>";
  }

  @Override
  protected String closeTag() {
    return "</FRAMESET>";
  }

  @Override
  protected int getKindId() {
    return -2051427082;
  }

  @Override
  protected boolean readExtra(int tokenId, TemplateReader ds) throws TemplateException, IOException {
    // Two tokens read a nested element through the reader's factory, either a plain group or
    // another Style, and append it to frames, so reading can recurse. The layout token is read
    // against LAYOUT_NAMES and the onload token as a path. Unhandled tokens go to ElementGroup.
    switch (tokenId) {
      case -502572083:
        ElementGroup frame = ds.getFactory().createElementGroup();
        frame.readFields(ds);
        frames.add(frame);
        return true;

      case 131763789:
        frame = ds.getFactory().createStyle();
        frame.readFields(ds);
        frames.add(frame);
        return true;

      case -2056392918:
        mode = ds.readEnumValue(ParamConstants.LAYOUT_NAMES);
        return true;

      case 1536913071:
        onloadExpr = ds.readPath();
        return true;

    }
    return super.readExtra(tokenId, ds);
  }

  @Override
  protected void writeProperties(TemplateWriter ds) {
    super.writeProperties(ds);
    ds.writeEnum(mode, ParamConstants.LAYOUT_NAMES, "LAYOUT");
    if (Messages.hasText(onloadExpr)) ds.writeString(onloadExpr, "ONLOAD_EXPR");
    // Nested groups are written after the inherited properties and the layout, and in list order,
    // so reading them back keeps their order.
    for (Enumeration en = children(); en.hasMoreElements();) {
      ((ElementGroup)en.nextElement()).writeTo(ds);
    }
  }
}
