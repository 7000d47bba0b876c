package com.syrenix.html.table;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.util.LengthUnit;
import com.syrenix.expression.LayoutNode;
import com.syrenix.expression.PageStyle;
import com.syrenix.model.ValueDelegate;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * A node in a table grid.
 */
public abstract class TableNode extends ValueDelegate
{
  protected TableNode parent = null;
  protected HtmlBuilder context;

  protected PageStyle output;
  protected InlineStyle inlineStyle;

  protected LayoutNode stream;
  protected LengthUnit layout;

  /**
   * Creates a new root node, with its own inline style, on the parent
   * of the context's current output.
   */
  TableNode(HtmlBuilder context)
  {
    // Root node: its stream is the parent of the host.
    this.context = context;
    this.output = context.styleSheet;
    this.inlineStyle = new InlineStyle(context);
    this.stream = context.host.getParent();
    this.layout = this.stream.getMetrics();
    setScope(this.stream.getOwnScope());
  }

  /**
   * Creates a new table node inheriting its context from a parent node,
   * and using the specified inline style and a new output node.
   */
  TableNode(TableNode parent, int flags, InlineStyle inlineStyle)
  {
    this.parent = parent;
    this.context = parent.context;
    this.output = context.styleSheet;
    this.inlineStyle = inlineStyle;
    // A child node gets its own stream node, created with the given flags.
    this.stream = parent.stream.createNode(flags);
    this.layout = this.stream.getMetrics();
    this.setScope(parent);
  }

  /**
   * Creates a new content node inheriting its context and layout from a
   * parent node.
   */
  TableNode(TableNode parent)
  {
    // Stream and inline style stay null here; only the layout is shared with the parent.
    this.parent = parent;
    this.context = parent.context;
    this.output = context.styleSheet;
    this.layout = parent.layout;
    this.setScope(parent);
  }

  TableNode(HtmlBuilder context, LayoutNode stream)
  {
    this.context = context;
    this.output = context.styleSheet;
    this.inlineStyle = new InlineStyle(context);
    this.stream = stream;
    this.layout = this.stream.getMetrics();

    this.setScope(stream.getOwnScope());
  }

  // -- SGML events --

  protected void begin(boolean counting)
  {
    stream.setScope(this);
    if (counting) {
      // A GeneratorException from counting is swallowed, so the replay goes on.
      try {
        stream.onStartCount();
      } catch (GeneratorException e) {
        // ignored
      }
    }
  }

  protected void finish(boolean counting)
  {
    if (counting) {
      try {
        stream.onEndCount();
      } catch (GeneratorException e) {
        // ignored
      }
    }
    // Gives the stream back the scope this node had on its own.
    stream.setScope(this.getOwnScope());
  }

  protected void appendText(char[] chars)
  {
    // to be overridden
  }

  /**
   * By default tags go to the parent, and a node without a parent drops them.
   */
  protected void startTag(HTML.Tag tag, MutableAttributeSet attributes)
  {
    if (this.parent != null) {
      this.parent.startTag(tag, attributes);
    }
  }

  protected void endTag(HTML.Tag tag)
  {
    if (this.parent != null) {
      this.parent.endTag(tag);
    }
  }

  protected void emptyTag(HTML.Tag tag, MutableAttributeSet attributes)
  {
    if (parent != null) {
      // Unknown tags the context handles itself are dropped instead of forwarded.
      if (tag instanceof HTML.UnknownTag && this.context.isHandled(tag)) {
        return;
      }
      this.parent.emptyTag(tag, attributes);
    }
  }
}
