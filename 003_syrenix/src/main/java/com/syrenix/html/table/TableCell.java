package com.syrenix.html.table;

import com.syrenix.util.ArrayUtil;

import java.awt.Color;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * A table cell records its HTML events, so that they can be replayed
 * later to a renderer.
 */
public final class TableCell extends TableNode
{
  private HTML.Tag cellTag = null;
  /**
   * Counts open nested tags equal to cellTag, so their end tags are recorded instead of ending
   * this cell.
   */
  private int nestingDepth = 0;

  // The attribute has a value of 1 or more.
  int colSpan = 1; // <td colspan=3>
  // The attribute has a value of 1 or more; 0 and less become 1.
  int rowSpan = 1; // <td rowspan=5>

  int rowIndex;
  int columnIndex;

  private Vector events = new Vector();

  Number width = null;

  private Color backgroundColor = null;
  int horizontalAlign;
  private int verticalAlign;

  TableCell(TableBlock table, HTML.Tag htmlTag, MutableAttributeSet attributes)
  {
    super(table);
    this.cellTag = htmlTag;
    String column;
    // A value that does not parse keeps the default of 1, and 0 or less also becomes 1.
    if ((column = (String)attributes.getAttribute(HTML.Attribute.COLSPAN))
      != null)
    {
      try {
        this.colSpan = Integer.parseInt(column);
        if (this.colSpan <= 0) {
          this.colSpan = 1;
        }
      } catch (NumberFormatException e) { }
    }
    if ((column = (String)attributes.getAttribute(HTML.Attribute.ROWSPAN))
      != null)
    {
      try {
        this.rowSpan = Integer.parseInt(column);
        if (this.rowSpan <= 0) {
          this.rowSpan = 1;
        }
      } catch (NumberFormatException e) { }
    }
    // The table's column count grows by this cell's span.
    table.columns += this.colSpan;

    String theStyle = (String)attributes.getAttribute(HTML.Attribute.BGCOLOR);
    this.backgroundColor = HtmlBuilder.parseColor(theStyle);
    // A negative result means no usable value. The table default is tried next, then 1 for TH and
    // 0 otherwise.
    if ((this.horizontalAlign = HtmlBuilder.parseHAlign(
      (String)attributes.getAttribute(HTML.Attribute.ALIGN))) < 0)
    {
      if ((this.horizontalAlign = table.defaultAlign) < 0) {
        // header cells get a different default alignment
        this.horizontalAlign = (htmlTag == HTML.Tag.TH) ? 1 : 0;
      }
    }
    // Same fallback for vertical alignment, ending at 1.
    if ((this.verticalAlign = HtmlBuilder.parseVAlign(
      (String)attributes.getAttribute(HTML.Attribute.VALIGN))) < 0)
    {
      if ((this.verticalAlign = table.defaultVAlign) < 0) {
        this.verticalAlign = 1;
      }
    }
  }

  /**
   * This cell has no cell tag, so no tag counts as nesting and rendering adds no bold.
   */
  TableCell(RowGroup section)
  {
    super(section);
  }

  // -- SGML events --

  @Override
  protected void appendText(char[] chars)
  {
    events.add(new CellEvent(chars));
  }

  @Override
  protected void startTag(HTML.Tag tag, MutableAttributeSet attributes)
  {
    if (tag == this.cellTag) {
      this.nestingDepth += 1;
    }
    events.add(new CellEvent(CellEvent.kindStartTag, tag, attributes));
  }

  @Override
  protected void endTag(HTML.Tag tag)
  {
    // Only the unnested end tag of the cell hands control back to the parent, and it is not
    // recorded.
    if (tag == this.cellTag) {
      if (this.nestingDepth == 0) {
        context.setHandler(this.parent); // the cell ends here
        return;
      }
      this.nestingDepth -= 1;
    }
    events.add(new CellEvent(CellEvent.kindEndTag, tag, null));
  }

  @Override
  protected void emptyTag(HTML.Tag tag, MutableAttributeSet attributes)
  {
    events.add(new CellEvent(CellEvent.kindEmptyTag, tag, attributes));
  }

  // -- Rendering --

  /**
   * Replays the recorded events to the renderer and returns the count
   * flags collected meanwhile; the flags collected before are kept.
   */
  int render(CellRenderer renderer)
  {
    // The caller's flags are saved and the field cleared, so result holds only what this cell
    // wrote. The saved flags are then merged back.
    int count = this.context.count;
    this.context.count = 0;
    renderer.begin(true); // counting
    // Header cells are replayed inside a B tag.
    if (this.cellTag == HTML.Tag.TH) {
      renderer.startTag(HTML.Tag.B, null);
    }
    for (int i = 0, count2 = events.size(); i < count2; ++i) {
      CellEvent event = (CellEvent)events.get(i);
      event.replay(renderer);
    }
    if (this.cellTag == HTML.Tag.TH) {
      renderer.endTag(HTML.Tag.B);
    }
    renderer.finish(true);
    int result = this.context.count;
    this.context.count |= count;
    return result;
  }

  /**
   * Estimates the text length of the cell: the non-whitespace characters,
   * plus one for each run of whitespace followed by text.
   */
  float countWords()
  {
    int words = 0;
    // The whitespace flag carries over between text events. "ab  cd" counts 2, then 1 for the run,
    // then 2, giving 5. Leading whitespace before text also counts 1.
    boolean space = false;

    for (int i = 0, count2 = this.events.size(); i < count2; ++i) {
      CellEvent event = (CellEvent)this.events.get(i);
      if (event.chars == null) {
        continue;
      }
      for (char character: event.chars) {
        if (Character.isWhitespace(character)) {
          space = true;
          continue;
        }
        if (space) {
          words += 1;
          space = false;
        }
        words += 1;
      }
    }
    return words;
  }

  // -- Metrics --

  @Override
  public Object getValue(int id)
  {
    switch (id) {
      case 139460610: // width
        if (this.width != null) {
          return this.width;
        }
        break;
      case 135270401: // horizontal alignment
        return ArrayUtil.toInteger(this.horizontalAlign);
      case 135270402: // vertical alignment
        return ArrayUtil.toInteger(this.verticalAlign);
      case 137363457: // background color
        if (backgroundColor != null) {
          return this.backgroundColor;
        }
        break;
    }
    return super.getValue(id);
  }

  @Override
  public boolean hasDefault(int id)
  {
    switch (id) {
      case 139460610: // width
        if (this.width != null) {
          return true;
        }
        break;
      case 135270401: // horizontal alignment
      case 135270402: // vertical alignment
        // Alignments are always reported, as 0 when never set.
        return true;
      case 137363457: // background color
        if (this.backgroundColor != null) {
          return true;
        }
        break;
    }
    return super.hasDefault(id);
  }

  // -- Implementation class --

  // One recorded event of the cell: text, start tag, end tag or empty tag.
  private static final class CellEvent
  {
    static final int kindText = 0;
    static final int kindStartTag = 1;
    static final int kindEndTag = 2;
    static final int kindEmptyTag = 3;

    private int kind;
    char[] chars;
    private HTML.Tag tag;
    private MutableAttributeSet attributes;

    // Creates a new text event.
    CellEvent(char[] chars)
    {
      this.kind = kindText;
      this.chars = chars;
    }

    // Creates a new tag event; the attributes are copied.
    CellEvent(int kind, HTML.Tag tag, MutableAttributeSet attributes)
    {
      this.kind = kind;
      this.tag = tag;
      // The set is copied so later changes to the passed set do not alter what is replayed.
      this.attributes = (attributes != null)
        ? new SimpleAttributeSet(attributes) : null;
    }

    void replay(TableNode node)
    {
      // An unknown kind replays nothing.
      switch (this.kind) {
        case kindText:
          node.appendText(chars);
          break;
        case kindStartTag:
          node.startTag(this.tag, this.attributes);
          break;
        case kindEndTag:
          node.endTag(this.tag);
          break;
        case kindEmptyTag:
          node.emptyTag(this.tag, this.attributes);
          break;
      }
    }
  }
}
