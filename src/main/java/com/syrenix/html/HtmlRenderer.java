/*
 * Holds per-document HTML state: which CSS writer element output uses, hyperlink attribute text,
 * and anchor tags that must wait for a block. renderDefault builds anchor markup and, depending on
 * the parent's block kind, writes it at once or keeps it in pendingAnchors. flushPending,
 * appendPending and takePending each hand that buffer over and clear it, so deferred anchors are
 * emitted once. The start and end comment texts come from a string table decoded on first use and
 * cached statically for all instances.
 */
package com.syrenix.html;

import com.syrenix.generator.element.BlockProcessor;
import com.syrenix.generator.element.Hyperlink;
import com.syrenix.generator.element.ElementImageBuilder;
import com.syrenix.generator.element.ExternalLinkAction;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.HyperTarget;
import com.syrenix.generator.element.HyperlinkResult;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.model.TypedValueScope;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;

public final class HtmlRenderer extends ElementImageBuilder {

  HtmlExporter exporter;

  CssWriter currentBlock;

  /**
   * Frame names that linkAttributes scripts with loadFrame_ calls; cleared by reset().
   */
  HashMap anchors = new HashMap();

  private int anchorCounter;

  ObjectStack tagStack = new ObjectStack();

  private StringBuffer pendingAnchors = null;

  private static String[] strings;

  private static final byte[] encodedStrings = {
               0, -25, -56, 6, -100, 82, 89, 88, -103, -77, 91, 56,
               -126, -41, -72, 33, -125, -86, 70, 32, -125, -86, 64, -112,
               -127, 126, 96, -68, -100, -23, -39, 60, 126, -49, 58, 91,
               122, 83, 91, 88, 101, -55, 90, -78, 125, -77, 45, 122,
               23, -98, 18, -77, -49, -116, 93
             };

  public HtmlRenderer(HtmlDocument document) {
    super(document);

    exporter = (HtmlExporter) outputFormat;

    // With a separate CSS file, a non-root renderer reuses its owner's writer unless anonymous
    // rules are disabled, in which case it gets a child writer of the owner's.
    if (exporter.cssFile) {
      if (isRootElement())
        currentBlock = createBlock(null);
      else {
        CssWriter parentWriter = ((HtmlRenderer)getOwnerGenerator()).currentBlock;
        currentBlock = exporter.anonymRulesDisabled?
          createBlock(parentWriter) : parentWriter;
      }

    } else currentBlock = createBlock(null);
  }

  protected void reset() {
    super.reset();
    anchors.clear();
    pendingAnchors = null;
    anchorCounter = 0;

    // Only the renderer that created the writer resets it, so a shared writer keeps the owner's
    // rules.
    if (currentBlock.document == this)
      currentBlock.reset();
  }

  /**
   * Generates "M1", "M2" and so on; the counter restarts at reset().
   */
  String nextAnchorName() {
    return new StringBuffer()
      .append('M')
      .append(String.valueOf(++ anchorCounter)).toString();
  }

  protected void writeContent(PrintWriter writer) {
    writer.println("<html>");
    writer.println("<head>");
    writer.println("</head>");
    writer.print("</html>");
  }

  private CssWriter createBlock(CssWriter parent) {
    return (exporter.namedRulesMode == 0) ?
             new RuleBuilder(this, parent) : new CssWriter(this, parent);
  }

  String attributeValue(TypedValueScope attributes) {
    return null;
  }

  /**
   * Expects at least one link. The target attribute appears only for a frame template (kind 1) or
   * a forced target; every further link in those cases becomes a loadFrame_ call in onClick and
   * its frame name is recorded in anchors.
   */
  String linkAttributes(Hyperlink links[]) {
    StringBuffer buffer = new StringBuffer();
    Hyperlink first = links[0];

    //  first hyperlink is the primary one.
    //  it may open the link itself as well as it may load more frames.

    buffer.append("href=\"");
    buffer.append(exporter.escapeHtml(linkHref(first), 1));
    buffer.append('"');

    if (first.title != null) {
      buffer.append(" title=\"");
      buffer.append(exporter.escapeHtml(first.title, 1));
      buffer.append('"');
    }

    boolean outputFrames = (currentElement.getMaster().getTemplateKind() == 1);

    if (first.targetFrame != null &&
          (outputFrames || first.forceTarget))
    {
      buffer.append(" target=\"");
      buffer.append(first.targetFrame);
      buffer.append('"');
    }

    if (links.length > 1) {
      StringBuffer otherFrames = new StringBuffer();
      for (int i = 1; i < links.length; i ++) {
        Hyperlink link = links[i];
    
        if (outputFrames || link.forceTarget) {
          Messages.appendFormat(
            otherFrames, "loadFrame_%1%(%2%);", link.targetFrame,
            exporter.escapeHtml(Messages.quote(linkHref(link), '\''), 1));
          anchors.put(link.targetFrame, link.targetFrame);
        }
      }
      if (otherFrames.length() > 0)
        buffer.append(" onClick=\"")
              .append(otherFrames.toString()).append('"');
    }
    return buffer.toString();
  }

  /**
   * Internal links become a relative path with '/' separators plus either a file name, when the
   * path is empty and the target has elements, or a '#' fragment named by anchorName or 'a' plus
   * rank; external links use their url. Any other kind yields an empty string.
   */
  private String linkHref(Hyperlink link) {
    StringBuffer buffer = new StringBuffer();

    switch(link.getKind()) {
      case 0: // internal link
      {
        HyperTarget target = ((HyperlinkResult)link).target;

        String path = getRelativePath(target.resourceRegistry);
        buffer.append(path.replace(File.separatorChar, '/'));

        if (target.hasElements) {

          if (path.length() == 0) {
            //  it may be file name and anchor is ignored
            buffer.append(target.resourceRegistry.file.getName());
          }
        } else {
          buffer.append('#');
          if (target.anchorName != null)
            buffer.append(target.anchorName);
          else
            buffer.append('a').append(String.valueOf(target.rank));
        }
      } break;

      case 1: // external link
        buffer.append(((ExternalLinkAction)link).url);
        break;    
    }
    return buffer.toString();
  }

  /**
   * Anchors already deferred are extended rather than replaced. Targets without a name that have
   * elements get no anchor, matching linkHref, which then points to the file instead.
   */
  public void renderDefault(BlockProcessor parent, HyperTarget targets[]) {

    StringBuffer anchors;
    if (pendingAnchors != null) {
      anchors = pendingAnchors;
      pendingAnchors = null;
    } else anchors = new StringBuffer();

    for (int i = 0; i < targets.length; i ++) {
      HyperTarget target = targets[i];

      String name = target.anchorName;
      if (name == null) {
        if (target.hasElements) continue;
        name = new StringBuffer().append('a').append(String.valueOf(target.rank)).toString();
      }
      anchors.append("<a name=\"").append(name).append("\"></a>");
    }
    switch(parent.getBlockKind()) {
      case 2:
        // A BlockRenderer outside a block defers its anchors until its next open() or rule writes
        // them.
        if (((BlockRenderer)parent).inBlock) 
          parent.getSession().writeString(anchors.toString());
        else pendingAnchors = anchors;
        break;

      case 4:
      case 5:
        pendingAnchors = anchors;
        break;

      case 8:
        ((HtmlElementWriter)parent).writeRaw(anchors.toString());
        break;

      default:
        parent.getSession().writeString(anchors.toString());
    }
  }

  boolean flushPending(GenContext session) {
    if (pendingAnchors == null) return false;
    session.writeString(pendingAnchors.toString());
    pendingAnchors = null;
    return true;
  }

  boolean appendPending(StringBuffer buffer) {
    if (pendingAnchors == null) return false;
    buffer.append(pendingAnchors.toString());
    pendingAnchors = null;
    return true;
  }

  String takePending() {
    String fr = null;
    if (pendingAnchors != null) {
      fr = pendingAnchors.toString();
      pendingAnchors = null;
    }
    return fr;
  }

  /**
   * The chosen string is formatted with product name and version; unless transparent, string 2
   * with the version is appended after a space.
   */
  private String lookupString(int key) {
    if (strings == null) decodeStrings();

    StringBuffer buffer = new StringBuffer();
    Messages.appendFormat(buffer, strings[key], ArrayUtil.getProductName(), ArrayUtil.getVersion());

    if (!transparent) {
      buffer.append(' ');
      Messages.appendFormat(buffer, strings[2], ArrayUtil.getVersion());
    }
    return buffer.toString();
  }

  String getStartTag() {
    return HtmlExporter.htmlComment(lookupString(0));
  }

  String getEndTag() {
    return HtmlExporter.cssComment(lookupString(1));
  }

  private void decodeStrings() {
    strings = Messages.split(
      ArrayUtil.decode(encodedStrings, 1976803090), '$');
  }
}
