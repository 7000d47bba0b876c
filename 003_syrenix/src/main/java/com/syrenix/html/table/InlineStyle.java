/*
 * Tracks how deeply the inline HTML formatting tags (b, strong, i, em, code, tt, u, s, strike,
 * sub, sup, font) are nested, and answers attribute lookups by combining those counts with a named
 * style chosen for headings, preformatted or monospace text. startTag and endTag adjust the
 * counters, getValue and hasDefault read them, and anything not decided locally falls through to
 * the style and then to the inherited values. The text methods wrap each renderer call in enter
 * and leave, so this object is the renderer's scope only while that call runs. Preformatted text
 * is written line by line, with its last non-blank fragment held back until more text arrives, and
 * every written-count flag is OR-ed into the shared builder's count.
 */
package com.syrenix.html.table;

import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.expression.ChoiceRenderer;
import com.syrenix.expression.ValueBase;
import com.syrenix.model.ValueDelegate;
import com.syrenix.section.DelimiterNames;
import com.syrenix.section.HeadingLevels;
import com.syrenix.element.NamedStyle;

import java.awt.Color;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * This class keeps track of inline styles applicable at the current parsing
 * position and exposes them as a model. It also forwards text and other calls
 * to the text output, after overriding attributes relative to inline styles.
 */
public final class InlineStyle extends ValueDelegate
{
  /**
   * Used as the font name for code, tt and preformatted text when no named style supplies one.
   */
  private static final String monospaceFont = "Courier New";

  // Font size percentages of the heading levels 1 to 6.
  private static final int[] headingScales = { 200, 160, 120, 100, 90, 80 };

  /**
   * Shared builder; the text methods read and update its host, its count flags and its active
   * flag.
   */
  private HtmlBuilder context;

  /**
   * Each counter is raised by startTag and lowered by endTag, and any value above zero switches
   * its attribute on, so nested tags of the same kind need matching end tags.
   */
  private int boldDepth = 0;
  private int strongDepth = 0; // bold (logical)
  private int italicDepth = 0;
  private int emphasisDepth = 0; // italic (logical)
  private int codeDepth = 0; // fixed pitch
  private int teletypeDepth = 0; // fixed pitch

  private int underlineDepth = 0;
  private int lineThroughDepth = 0;
  private int strikeDepth = 0; // line-through

  // scripts are given a maximum depth of 32; nested super- or sub- scripts
  // beyond this depth are considered to be at this depth.
  // Each level shifts in one bit: 0 for a subscript, 1 for a superscript;
  // the lowest bit belongs to the innermost script.
  private int scriptDepth = 0;
  /**
   * Example: a sub inside a sup gives binary 10, and the low bit 0 marks the innermost script as a
   * subscript.
   */
  private int scriptBits = 0;

  // The text is preformatted and is written line by line.
  boolean preformatted = false;
  // Trailing piece of preformatted text, held back until more text follows.
  String pendingText = null;

  // The heading level, 1 to 6; 0 outside of headings.
  int headingLevel = 0;

  /**
   * Passed as the whitespace flag when writing text that is not preformatted.
   */
  boolean preserveWhitespace = false;

  /**
   * FontEntry objects in nesting order, outermost first, created on the first font tag.
   */
  private Vector fontStack = null;
  /**
   * Colour of the innermost font entry that has one, or null when none of them does.
   */
  private Color fontColor = null;

  /**
   * Creates a new inline style cluster.
   */
  InlineStyle(HtmlBuilder context)
  {
    this.context = context;
    this.scope = context.host;
  }

  void enter(ChoiceRenderer lines)
  {
    // Saves the host's own scope, so lookups that fall through reach it, then makes this object
    // the renderer's scope; leave must follow every enter.
    scope = context.host.getOwnScope();
    lines.setScope(this);
  }

  void leave()
  {
    // Restores the saved scope on the host, then points the fallback back at the host itself.
    context.host.setScope(scope);
    scope = context.host;
  }

  // -- Text events --

  void appendText(ChoiceRenderer lines, char[] chars)
  {
    enter(lines);
    if (preformatted) {
      // Carriage returns are dropped, so line breaks are found on '\n' alone.
      String piece = Messages.removeChar(new String(chars), '\r');
      if (piece.length() > 0) {
        int count = 0;
        if (pendingText != null) {
          // The held-back fragment starts a new line, and the first fragment of the new piece
          // joins it, because no newline is written before index 0.
          count |= lines.newLine() | lines.writeText(pendingText, true, false);
        }
        Vector texts = Messages.splitList(piece, '\n', false);
        int last = texts.size();
        pendingText = (String)texts.lastElement();
        // A blank trailing fragment is dropped rather than held, so only non-blank text waits for
        // the next call.
        if (Messages.isBlank(pendingText)) {
          pendingText = null;
        } else {
          last -= 1; // last fragment retained as pending
        }
        for (int k = 0; k < last; ++k) {
          if (k > 0) {
            count |= lines.newLine();
          }
          count |= lines.writeText((String)texts.get(k), true, false);
        }
        context.count |= count;
      }
    } else {
      String text; // optional leading space, and piece
      if (context.active) {
        // While the builder is active, a space is put before text that starts with a
        // non-whitespace character if anything was written before; clearing the flag limits this
        // to the first text.
        if (!Character.isWhitespace(chars[0]) && context.count != 0) {
          // separate from the text written before
          text = new StringBuffer().append(' ').append(chars).toString();
        } else {
          text = new String(chars);
        }
        context.active = false;
      } else {
        text = new String(chars);
      }
      context.count |= lines.writeText(text, preserveWhitespace, false);
    }
    leave();
  }

  void appendLineBreak(ChoiceRenderer lines)
  {
    enter(lines);
    // The line break's count flags are merged like those of written text.
    context.count |= lines.newLine();
    leave();
  }

  void appendElements(ChoiceRenderer lines, ValueBase[] elements)
  {
    enter(lines);
    lines.writeElements(elements, false);
    leave();
  }

  // -- Tags --

  /**
   * Denotes the specified HTML tag. Return true if the tag begins an
   * inline style.
   */
  boolean startTag(HTML.Tag tag, MutableAttributeSet attributes)
  {
    // A true result tells the caller the tag was taken as an inline style; any other tag returns
    // false and changes nothing.
    if (tag == HTML.Tag.B) {
      ++this.boldDepth;
      return true;
    }
    if (tag == HTML.Tag.STRONG) {
      ++this.strongDepth;
      return true;
    }
    if (tag == HTML.Tag.I) {
      ++this.italicDepth;
      return true;
    }
    if (tag == HTML.Tag.EM) {
      ++this.emphasisDepth;
      return true;
    }
    if (tag == HTML.Tag.CODE) {
      ++this.codeDepth;
      return true;
    }
    if (tag == HTML.Tag.TT) {
      ++this.teletypeDepth;
      return true;
    }
    if (tag == HTML.Tag.U) {
      ++this.underlineDepth;
      return true;
    }
    if (tag == HTML.Tag.S) {
      ++this.lineThroughDepth;
      return true;
    }
    if (tag == HTML.Tag.STRIKE) {
      ++this.strikeDepth;
      return true;
    }
    if (tag == HTML.Tag.SUB) {
      // Past depth 32 only the depth grows and the bits stay as they are, which endTag mirrors.
      if (++this.scriptDepth <= 32) {
        this.scriptBits = this.scriptBits << 1;
      }
      return true;
    }
    if (tag == HTML.Tag.SUP) {
      if (++this.scriptDepth <= 32) {
        this.scriptBits = (this.scriptBits << 1) | 1;
      }
      return true;
    }
    if (tag == HTML.Tag.FONT) {
      if (this.fontStack == null) {
        this.fontStack = new Vector();
      }
      // Only a font tag with a colour replaces fontColor, so a tag without one keeps the outer
      // colour.
      FontEntry entry = new FontEntry(attributes);
      this.fontStack.add(entry);
      if (entry.color != null) {
        this.fontColor = entry.color;
      }
      return true;
    }
    return false;
  }

  /**
   * Ends any inline style associated with the specified HTML tag, and
   * updates the style stack accordingly.
   */
  boolean endTag(HTML.Tag tag)
  {
    if (tag == HTML.Tag.B) {
      --this.boldDepth;
      return true;
    }
    if (tag == HTML.Tag.STRONG) {
      --this.strongDepth;
      return true;
    }
    if (tag == HTML.Tag.I) {
      --this.italicDepth;
      return true;
    }
    if (tag == HTML.Tag.EM) {
      --this.emphasisDepth;
      return true;
    }
    if (tag == HTML.Tag.CODE) {
      --this.codeDepth;
      return true;
    }
    if (tag == HTML.Tag.TT) {
      --this.teletypeDepth;
      return true;
    }
    if (tag == HTML.Tag.U) {
      --this.underlineDepth;
      return true;
    }
    if (tag == HTML.Tag.S) {
      --this.lineThroughDepth;
      return true;
    }
    if (tag == HTML.Tag.STRIKE) {
      --this.strikeDepth;
      return true;
    }
    // Both end tags drop the innermost bit whichever start tag pushed it, and an unmatched end tag
    // at depth zero is ignored.
    if (tag == HTML.Tag.SUB || tag == HTML.Tag.SUP) {
      // maintain balanced count of sup/sub nesting.
      if (this.scriptDepth > 0) {
        if (this.scriptDepth <= 32) {
          this.scriptBits = this.scriptBits >> 1;
        }
        this.scriptDepth -= 1;
      }
      return true;
    }
    if (tag == HTML.Tag.FONT) {
      if (this.fontStack != null && !this.fontStack.isEmpty()) {
        int last = this.fontStack.size() - 1;
        // Example: stack [red, none, blue] closing blue gives last 2; the scan then checks index 1
        // (no colour) and index 0, so fontColor becomes red.
        this.fontStack.setSize(last);
        this.fontColor = null;
        for (int k = last; --k >= 0; ) {
          Color color = ((FontEntry)this.fontStack.get(k)).color;
          if (color != null) {
            this.fontColor = color;
            break;
          }
        }
      }
      return true;
    }
    return false;
  }

  private NamedStyle findStyle()
  {
    NamedStyle style = null;
    // A heading takes priority over preformatted text, which takes priority over code and tt;
    // otherwise no style applies.
    if (this.headingLevel > 0) {
      style = context.findStyle(HeadingLevels.styleNames[this.headingLevel - 1]);
    } else if (this.preformatted) {
      style = context.findStyle(1);
    } else if (this.codeDepth > 0 || this.teletypeDepth > 0) {
      style = context.findStyle(0);
    }
    return style;
  }

  // -- Model --

  @Override
  public Object getValue(int id)
  {
    NamedStyle style = findStyle();

    // For ids in the 0x1000000 group, a found style of kind 1 is returned itself, otherwise the
    // inherited value; other ids go on to the per-attribute cases.
    switch (id & 0x7F000000) {
      case 0x1000000:
        if (style != null && style.getKind() == 1) {
          return style;
        }
        return super.getValue(id);
      case 0x2000000:
        break;
      default:
        break;
    }
    switch (id) {
      case 34734081: // bold
        // Explicit b or strong wins, and inside a heading the text is bold unless the heading
        // style defines the value.
        if (this.boldDepth > 0 || this.strongDepth > 0) {
          return Boolean.TRUE;
        }
        if (this.headingLevel > 0) {
          if (style != null && style.hasDefault(id)) {
            return style.getValue(id);
          }
          return Boolean.TRUE;
        }
        break;
      case 34734082: // italic
        if (this.italicDepth > 0 || this.emphasisDepth > 0) {
          return Boolean.TRUE;
        }
        break;
      case 34603009: // font name
        if (style != null && style.hasDefault(id)) {
          return style.getValue(id);
        }
        if (this.codeDepth > 0 || this.teletypeDepth > 0 || this.preformatted) {
          return monospaceFont;
        }
        return super.getValue(id);
      case 39845890:
        if (this.preformatted) {
          return Boolean.TRUE;
        }
        break;
      case 36700161: // foreground color
        if (style != null && style.hasDefault(id)) {
          return style.getValue(id);
        }
        if (this.fontColor != null) {
          return this.fontColor;
        }
        break;
      case 34668545: // font size
       {
        if (style != null && style.hasDefault(id)) {
          return style.getValue(id);
        }
        // apply local rules
        Object defaultSize = super.getValue(34668545);
        // A missing default size counts as 10.
        int original = defaultSize != null ? ((Number)defaultSize).intValue() : 10;
        int size = original;
        if (this.headingLevel > 0) {
          // Rounded percentage; example with size 10: level 1 gives (10 * 200 + 50) / 100 = 20,
          // level 5 gives 950 / 100 = 9.
          size = (original * headingScales[this.headingLevel - 1] + 50) / 100;
          if (size <= 0) {
            size = original;
          }
          if (this.codeDepth > 0 || this.teletypeDepth > 0) {
            // monospace text one point smaller
            if (--size <= 0) {
              size = original;
            }
          }
        } else if (this.codeDepth > 0 || this.teletypeDepth > 0 || this.preformatted) {
          // Outside headings this step never takes the size below 1.
          if (size > 1) {
            size -= 1; // make monospace text smaller
          }
        }
        // apply font stack changes
        if (this.fontStack != null && !this.fontStack.isEmpty()) {
          // Each entry scales the running size against this base, outermost first, so inner font
          // tags act on the result of outer ones.
          Object baseSize = super.getValue(219152386);
          int base = baseSize != null ? ((Number)baseSize).intValue() : 10;
          for (int i = 0, count = this.fontStack.size(); i < count; ++i) {
            FontEntry entry = (FontEntry)this.fontStack.get(i);
            size = entry.scale(size, base);
          }
        }
        return ArrayUtil.toInteger(size);
       }
      case 35651585: // underline
        if (this.underlineDepth > 0) {
          return Boolean.TRUE;
        }
        break;
      case 35651586: // line-through
        if (this.lineThroughDepth > 0 || this.strikeDepth > 0) {
          return Boolean.TRUE;
        }
        break;
      case 35651587: // script
        if (this.scriptDepth > 0) {
          // The innermost script's bit picks element 2 of DelimiterNames.scripts for a superscript
          // and element 1 for a subscript.
          return ArrayUtil.toInteger(DelimiterNames.scripts[1 + (this.scriptBits & 1)]);
        }
        break;
    }
    // Ids with no local rule, or whose rule did not apply, take the style's value before the
    // inherited one.
    if (style != null && style.hasDefault(id)) {
      return style.getValue(id);
    }
    return super.getValue(id);
  }

  @Override
  public boolean hasDefault(int id)
  {
    // Tests the same conditions as getValue without computing values, so the two methods must be
    // changed together.
    NamedStyle style = findStyle();

    switch (id & 0x7F000000) {
      case 0x1000000:
        if (style != null && style.getKind() == 1) {
          return true;
        }
        return super.hasDefault(id);
      case 0x2000000:
        break;
      default:
        break;
    }
    switch (id) {
      case 34734081: // bold
        if (this.boldDepth > 0 || this.strongDepth > 0 || this.headingLevel > 0) {
          return true;
        }
        break;
      case 34734082: // italic
        if (this.italicDepth > 0 || this.emphasisDepth > 0) {
          return true;
        }
        break;
      case 34603009: // font name
        if (this.codeDepth > 0 || this.teletypeDepth > 0 || this.preformatted) {
          return true;
        }
        break;
      case 39845890:
        if (this.preformatted) {
          return true;
        }
        break;
      case 36700161: // foreground color
        if (this.fontColor != null) {
          return true;
        }
        break;
      case 34668545: // font size
        // True whenever any font tag is open, even one without a size, because the stack is then
        // applied in getValue.
        if (this.codeDepth > 0 || this.teletypeDepth > 0 || this.preformatted ||
          this.headingLevel > 0 || (this.fontStack != null && !this.fontStack.isEmpty()))
        {
          return true;
        }
        break;
      case 35651585: // underline
        if (this.underlineDepth > 0) {
          return true;
        }
        break;
      case 35651586: // line-through
        if (this.lineThroughDepth > 0 || this.strikeDepth > 0) {
          return true;
        }
        break;
      case 35651587: // script
        if (this.scriptDepth > 0) {
          return true;
        }
        break;
    }
    if (style != null && style.hasDefault(id)) {
      return true;
    }
    return super.hasDefault(id);
  }
}
