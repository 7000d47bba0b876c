/*
 * Writes the HTML block structure for a layout element: each opened block becomes a classed div
 * for its style rule, or spacer divs plus indentation wrapper tags, and close() writes the
 * matching end div. Vertical spacing requests build up in pendingSpace and pendingGap, keeping the
 * largest value, and are written only when a block, rule or advance needs them. Indentation
 * wrappers live on the tag stack shared with the HtmlRenderer; nesting counts wrappers not yet
 * opened (positive) or opened wrappers waiting to be closed (negative), and depth counts opened
 * ones. onBegin copies this state from a BlockRenderer parent and onEnd copies it back, so nested
 * renderers continue one running state.
 */
package com.syrenix.html;

import com.syrenix.element.StyleConstants;
import com.syrenix.generator.element.AbstractLayoutElement;
import com.syrenix.generator.element.BlockProcessor;
import com.syrenix.generator.element.GenContext;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

public final class BlockRenderer extends AbstractLayoutElement {
  private HtmlExporter exporter;
  private HtmlRenderer renderer;
  private CssWriter cssWriter;
  private ObjectStack tagStack;

  /**
   * True between open() and close(); HtmlRenderer.renderDefault reads it to decide whether anchors
   * can be written immediately or must wait.
   */
  boolean inBlock;
  /**
   * Set by open() when it wrote markup or anchors that close() must finish; divOpen says whether
   * that includes an unclosed div.
   */
  boolean needsClose;
  private boolean divOpen;

  /**
   * Rule returned by cssWriter.blockRule in open(); it is recycled in close().
   */
  RenderPair pendingFragment;

  /**
   * Output length right after the last open(); an equal length later means nothing was written
   * since.
   */
  private long lastPosition;

  /**
   * Count of closed blocks, horizontal rules and spacer advances. While it is zero, no separating
   * flushOutput is issued and pendingSpace is ignored, so space before the first block is dropped.
   */
  int blockCount;
  private float pendingSpace;

  private float pendingGap;

  /**
   * depth counts wrappers already opened in the output; nesting is the signed count of wrapper
   * changes not yet written.
   */
  private int depth, nesting;

  public BlockRenderer(HtmlExporter exporter) {
    super(exporter);
    this.exporter = exporter;
  }

  /**
   * Binds the renderer, its current CSS writer and shared tag stack; it must run before any output
   * method, and release() unbinds them again.
   */
  protected void attach(GenContext session, BlockProcessor parent) {
    super.attach(session, parent);

    renderer = (HtmlRenderer)config;
    cssWriter = renderer.currentBlock;
    tagStack = renderer.tagStack;

    inBlock = false;
  }

  protected void release() {
    renderer = null;
    cssWriter = null;
    pendingFragment = null;
    super.release();
  }

  /**
   * A nested renderer continues its parent's spacing and wrapper state; a top-level one starts
   * from zero.
   */
  public void onBegin() {
    if (parentBlock instanceof BlockRenderer) {
      BlockRenderer parent = (BlockRenderer)parentBlock;

      lastPosition = parent.lastPosition;
      blockCount = parent.blockCount;
      pendingSpace = parent.pendingSpace;
      pendingGap = parent.pendingGap;

      depth = parent.depth;
      nesting = parent.nesting;

    } else {
      lastPosition = 0;
      blockCount = 0;
      pendingSpace = 0;
      pendingGap = 0;
      depth = nesting = 0;
    }
  }

  /**
   * Closes the open block first so blockCount includes it before being handed back to the parent.
   * A top-level renderer instead closes every wrapper still open and writes any trailing gap as a
   * spacer div.
   */
  public void onEnd() {
    close();

    if (parentBlock instanceof BlockRenderer) {
      BlockRenderer parent = (BlockRenderer)parentBlock;

      parent.blockCount = blockCount;
      parent.pendingSpace = pendingSpace;
      parent.pendingGap = pendingGap;

      parent.depth = depth;
      parent.nesting = nesting;

    } else {
      resetNesting(session);

      if (pendingGap > 0f) {
        session.flushOutput();
        session.writeRaw(cssWriter.divForLength(pendingGap));
      }
    }
  }

  /**
   * The style rule wins over spacing: with a rule, pending spacing and wrappers are flushed before
   * one classed div is written; without one, spacing becomes a spacer div (nesting > 0) or a
   * classed div, and pending wrappers are opened or closed.
   */
  public void open() {
    RenderPair fragment = cssWriter.blockRule(this);
    if (fragment == null && 
        lastPosition == session.getOutputLength() && nesting == 0)
      return; //  nothing has been output since the last block was opened

    close();

    // Separates this block from the previous one; skipped for the first block so nothing precedes
    // it.
    if (blockCount > 0)
      session.flushOutput();

    divOpen = needsClose = false;
    if (fragment != null) {
      flushAll(session);
      session.writeString(
        HtmlExporter.divWithClass(fragment.toHtml(1)));

      divOpen = needsClose = true;
    } else {
      float pending = takePendingSpace();

      if (nesting > 0) {
        if (pending > 0f) 
          session.writeRaw(cssWriter.divForLength(pending));

        BlockWrapper wrapper = flushPositive(session);
        if (wrapper.usesDiv()) needsClose = true;

      } else {
        if (nesting < 0) {
          flushNegative(session);
          // After closing wrappers, an enclosing wrapper that still uses a div marks the block as
          // needing close handling.
          if (depth > 0 && tagStack.peek().usesDiv())
            needsClose = true;
        }
        if (pending > 0f) {
          session.writeString(
            HtmlExporter.divWithClass(cssWriter.formatFloatLength(pending, 1)));

          divOpen = needsClose = true;
        }
      }
    }
    // Deferred anchors are written only once the block actually produced markup.
    if (needsClose)
      renderer.flushPending(session);

    inBlock = true;
    pendingFragment = fragment;

    lastPosition = session.getOutputLength();
  }

  public void close() {
    if (inBlock) {
      if (needsClose) {
        if (divOpen) {
          session.writeString("</div>");
          divOpen = false;
        }
        needsClose = false;
      }
      if (pendingFragment != null) {
        pendingFragment.recycle();
        pendingFragment = null;
      }
      blockCount ++;
      inBlock = false;
    }
  }

  /**
   * Writes a horizontal rule, optionally wrapped in a margin div, and counts it as a block.
   */
  public int flush() {
    flushAll(session);

    boolean style = false;
    StringBuffer buffer = new StringBuffer();

    // With the attribute id 268435457 visible, its value picks the border style; the width from id
    // 268435458 is converted with lengthUnit and clamped. For border 2 it is at least 3 and
    // rounded to a multiple of 3: 4 becomes 3, 5 becomes 6.
    if (isVisibleId(268435457)) {
      int border = getInt(268435457);

      int width;
      if (isVisibleId(268435458)) {

        float value = getFloat(268435458);
        width = lengthUnit.toInchesInt(value);

        if (border == 2) {
          if (width < 3) width = 3;
          switch(width % 3) {
            case 1: width --; // round to a multiple of 3
            break;
            case 2: width ++;
          }
          
        } else
          if (width < 1) width = 1;

      } else width = border == 2 ? 6 : 2;

      Messages.appendFormat(buffer, "border-width: 0px; border-top: %1%px %2% %3%; height: %1%px; ",
                 String.valueOf(width), HtmlConstants.BORDER_STYLE_NAMES[border], 
                 CssWriter.colorToCss(getColor(268435459)));

    } else {
      if (isVisibleId(268435458)) {
        float value = getFloat(268435458);
        Messages.appendFormat(buffer, 
          "height: %1%px; ", String.valueOf(lengthUnit.toInchesInt(value)));
        style = true;
      }
      if (isVisibleId(268435459)) {
        Messages.appendFormat(buffer, 
          "color: %1%; background-color: %1%; ", CssWriter.colorToCss(getColor(268435459)));
        style = true;
      }
    }

    LengthValue margins = LengthValue.shared;
    margins.load(this, StyleConstants.paragraphMarginKeys);

    // A nonzero width mode sizes the rule inside the margins. For example size 500, left and right
    // margins 50, align 0: actual is 400, size becomes 450, and the percent is round(400/450*100)
    // = 89; 100 or more writes no width.
    int width = getInt(268435460);
    if (width != 0) {

      int align = getInt(67108867);
      float size = getSize();
      float actual = size - margins.left - margins.right;
      if (actual < 0f) actual = 0f;

      switch(width) {

        case 1: // percentage width
        {
          switch(align) {
            case 0:
              size -= margins.left; break;
            case 2:
              size -= margins.right;
          }
          int percent = ArrayUtil.round(actual / size * 100f);
          if (percent < 100)
            Messages.appendFormat(buffer, "width: %1%%; ", String.valueOf(percent));
        } break;

        case 2: // fixed width
          buffer.append("width: ");
          cssWriter.appendLength(buffer, actual);
          buffer.append("; ");
      }

      // Margins handled by the auto margin pair, or centering, are cleared so the wrapping margin
      // div does not repeat them.
      switch(align) {
        case 0: // left
        {
          if (width == 1)
            margins.clearRight();

          buffer.append("margin-left: 0; margin-right: auto; ");
        } break;

        case 1: // center
          margins.clearLeft();
          margins.clearRight();
          break;

        case 2: // right
        {
          if (width == 1)
            margins.clearLeft();

          buffer.append("margin-left: auto; margin-right: 0; ");
        }
      }
    }

    StringBuffer output = new StringBuffer();
    renderer.appendPending(output);

    boolean wrapped = false;
    if (!margins.isEmpty()) {
      output.append(HtmlExporter.divWithClass(cssWriter.formatLength(margins, 1)));
      wrapped = true;
    }

    output.append("<hr");

    if (buffer.length() > 0) {
      HtmlExporter.appendClassAttribute(output, 
        cssWriter.formatString(buffer.toString(), 1024));
      // noshade is added only when the height or color branch set style; the border branch never
      // does.
      if (style) output.append(" noshade");
    }
    output.append(exporter.emptyTagEnd);

    if (wrapped)
      output.append("</div>");

    if (blockCount > 0) session.flushOutput();
    session.writeString(output.toString());

    blockCount ++;
    return 3;
  }

  /**
   * Writes one spacer at least as tall as the pending gap and, once a block exists, the pending
   * space. For value 5, pendingGap 10 and pendingSpace 12 with blockCount 1, the spacer is 12.
   * Both pending values are reset even when nothing is written.
   */
  protected int advanceBy(float value) {

    if (value < pendingGap) value = pendingGap;
    pendingGap = 0f;

    if (value < pendingSpace && blockCount > 0) value = pendingSpace;
    pendingSpace = 0f;

    if (value > 0f) {
      if (blockCount > 0) session.flushOutput();

      session.writeRaw(cssWriter.divForLength(value));
      blockCount ++;
    }
    return 1;
  }

  protected float getCurrentPosition() {
    return pendingSpace;
  }

  protected void setPosition(float value) {
    pendingSpace = value;
  }

  public void setWidth(float value) {
    if (pendingSpace < value) pendingSpace = value;
  }

  /**
   * A gap request always counts, while a plain space is kept only after the first block.
   */
  public void applySize(float value, boolean open) {
    if (open) {

      if (pendingGap < value) 
        pendingGap = value;

    } else if (blockCount > 0)
      if (pendingSpace < value) 
        pendingSpace = value;
  }

  public void setHeightValue(float value) {
    if (pendingGap < value) 
      pendingGap = value;
  }

  public void setOffset(float value) {
    if (pendingGap < value) pendingGap = value;
  }

  /**
   * Returns the larger of the pending gap and, when blockCount > 0, the pending space, and resets
   * both so each request is written once.
   */
  private float takePendingSpace() {
    float result = 0f;

    if (pendingGap > 0f) {
      result = pendingGap;
      pendingGap = 0f;
    }

    if (pendingSpace > 0) {
      if (result < pendingSpace && blockCount > 0)
        result = pendingSpace;
      pendingSpace = 0f;
    }
    return result;
  }

  /**
   * Queues an indentation wrapper. If wrappers are waiting to close and the new one equals the one
   * that would be closed next at position -nesting, the close and reopen cancel out and the open
   * tag stays. Otherwise every pending close is written first.
   */
  public void setBounds(boolean box, float clientIndent, float staticIndent) {

    BlockWrapper wrapper = BlockWrapper.acquire();
    wrapper.configure(box, clientIndent, staticIndent);

    if (nesting < 0)
      if (wrapper.equals(tagStack.peekAt(-nesting))) {
        //  opening and closing tags compensate themselves

        wrapper.recycle();
        nesting ++;
        return;

      } else
        do {
          BlockWrapper old = tagStack.pop();
          old.close(session);
          old.recycle();

          depth --;
        } while ( ++ nesting < 0);

    tagStack.push(wrapper);
    nesting ++;
  }

  /**
   * Ends an indentation: a wrapper that was never opened is simply dropped, otherwise nesting goes
   * negative so the next flush closes the opened wrapper.
   */
  public void setBoundsImpl(boolean box, float clientIndent, float staticIndent) {
    if (nesting > 0)
      tagStack.pop().recycle();

    nesting --;
  }

  /**
   * Opens queued wrappers in push order, reading them with peekAt(nesting) since they stay on the
   * stack; returns the last one opened, or null when nesting was not positive.
   */
  private BlockWrapper flushPositive(GenContext session) {
    BlockWrapper bw = null;

    while(nesting > 0) {
      bw = tagStack.peekAt(nesting);
      bw.open(session, cssWriter);

      depth ++;
      nesting --;
    }
    return bw;
  }

  private void flushNegative(GenContext session) {

    while(nesting < 0) {
      BlockWrapper bw = tagStack.pop();
      bw.close(session);
      bw.recycle();

      depth --;
      nesting ++;
    }
  }

  /**
   * Drops wrappers never opened, then closes every opened one, leaving the stack as it was before
   * this renderer's wrappers.
   */
  private void resetNesting(GenContext session) {
    while(nesting > 0) {
      tagStack.pop().recycle();
      nesting --;
    }

    while(depth > 0) {
      BlockWrapper bw = tagStack.pop();
      bw.close(session);
      bw.recycle();

      depth --;
    }

    nesting = 0;
  }

  /**
   * Writes everything pending in the order the HTML needs: closing tags, then spacing, then new
   * opening tags.
   */
  void flushAll(GenContext session) {
    if (nesting < 0) flushNegative(session);

    float pending = takePendingSpace();
    if (pending > 0f) {
      session.flushOutput();
      session.writeRaw(cssWriter.divForLength(pending));
    }

    if (nesting > 0) flushPositive(session);
  }
}
