/*
 * Holds one frame's name, source expression, percent size, disabled flag and condition, and moves
 * them to and from the template text. readFields takes word tokens until the kind's end token and
 * hands each one to readExtra, which subclasses can override to accept more properties. writeTo
 * writes the open tag, then the indented properties from writeProperties, then the close tag.
 * clone goes through the protected copy constructor.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.util.Messages;

import java.io.IOException;

/**
 * One frame of the template frame layout ("<FRAME>"): its name, size and source expression, with
 * the disabled flag and the enabling condition. Style, the frame set, extends it.
 */
public class ElementGroup implements Cloneable {

  public String name = Messages.EMPTY;
  public String sourceExpression = Messages.EMPTY;

  /**
   * Defaults to 1. A value read from the template is cut to an int, so 33.7 becomes 33.
   */
  private int size = 1;
  private boolean disabled = false;
  private String condition = Messages.EMPTY;

  public ElementGroup() {
  }

  /**
   * Copies all five fields. The strings are shared, which is harmless because String is immutable.
   */
  protected ElementGroup(ElementGroup original) {
    name = original.name;
    sourceExpression = original.sourceExpression;
    size = original.size;
    disabled = original.disabled;
    condition = original.condition;
  }

  public Object clone() {
    // Builds an ElementGroup directly rather than calling super.clone, so a subclass that does not
    // override clone gets a plain ElementGroup.
    return new ElementGroup(this);
  }

  public String toString() {
    return Messages.format("FRAME \"%1%\"", name);
  }

  public boolean isFrameSet() {
    return false;
  }

  /**
   * The share of the frame set this frame takes, in percent.
   */
  public int getSize() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public boolean isRequired() {
    return disabled;
  }

  public void setHidden(boolean disabled) {
    this.disabled = disabled;
  }

  public String getDescription() {
    return condition;
  }

  public void setCondition(String condition) {
    // Null becomes empty, and whitespace is trimmed, so a blank condition such as "  " is stored
    // as empty and writeProperties skips COND.
    this.condition = condition != null ? condition.trim() : Messages.EMPTY;
  }

  protected void finish() throws SyreNixException {
  }

// Template file
// -------------

  protected String openTag() {
    return "<FRAME>";
  }

  protected String closeTag() {
    return "</FRAME>";
  }

  protected int getKindId() {
    return -1960780348;
  }

  /**
   * Reads the properties up to the end token of the kind.
   */
  void readFields(TemplateReader reader) throws TemplateException, IOException {
    int end = getKindId();
    int token;
    // Reads tokens until the end token. Any token that readExtra does not claim fails the syntax
    // check.
    while ((token = reader.readWordToken()) != end) {
      if (!readExtra(token, reader))
        reader.failSyntax();
    }
  }

  protected boolean readExtra(int tokenId, TemplateReader reader) throws TemplateException, IOException {
    switch (tokenId) {
      case 2388619:
        name = reader.readPath();
        return true;
      case 2097440665:
        sourceExpression = reader.readPath();
        return true;
      case 1227288539:
        // The cast truncates toward zero, so 33.7 gives 33 and -0.5 gives 0.
        size = (int) reader.readFloat();
        return true;
      case 1053567612:
        disabled = reader.readOptionalBoolean();
        return true;
      case 2074402:
        condition = reader.readPath();
        return true;
    }
    // Returning false makes readFields call failSyntax, so subclass overrides should fall back to
    // this method for tokens they do not handle.
    return false;
  }

  void writeTo(TemplateWriter writer) {
    writer.writeLine(openTag());
    writer.indent();
    writeProperties(writer);
    writer.unindent();
    writer.writeLine(closeTag());
  }

  protected void writeProperties(TemplateWriter writer) {
    // A frame set writes only the disabled flag and the condition. Name, size and source are
    // written only for a plain frame.
    if (!isFrameSet()) {
      if (Messages.hasText(name)) writer.writeString(name, "NAME");
      // Size is written for every plain frame, even when it keeps its default of 1.
      writer.writeNumber(size, "PERCENT_SIZE");
      if (Messages.hasText(sourceExpression)) writer.writeString(sourceExpression, "SOURCE_EXPR");
    }
    if (disabled) writer.writeBoolean(disabled, "DISABLED");
    if (condition.length() > 0) writer.writeString(condition, "COND");
  }
}
