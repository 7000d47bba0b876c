/*
 * Writes inline HTML for text runs, line breaks, links and images. Up to three wrappers stay open
 * between calls, outermost first: a weight span (spanClass), a font-style span (spanStyle) and a
 * SUB or SUP (scriptLevel); closeSpan, closeStyle and resetScript close them innermost first, so
 * the tags nest. A link either opens inside the current wrappers (implicit) or closes them and
 * carries its own style, which is pushed on the host and popped in closeLink. While an image-map
 * link is open, its NamedStyle shadows values looked up through getValue and hasDefault.
 */
package com.syrenix.html;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.section.DelimiterNames;
import com.syrenix.element.Size;
import com.syrenix.section.ElementFlags;
import com.syrenix.element.NamedStyle;
import com.syrenix.expression.ChoiceRenderer;
import com.syrenix.expression.GeneratorContext;
import com.syrenix.output.expression.ImageInfo;
import com.syrenix.expression.LayoutNode;
import com.syrenix.expression.ValueBase;
import com.syrenix.util.Messages;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.File;

public final class InlineElement extends ChoiceRenderer {

    private HtmlGenerator generator;
    private LayoutMetrics host;
    private StylesheetWriter styles;
    /**
     * Style of the open font span, or null when there is none; the host's default style is never
     * stored here.
     */
    private FontStyle spanStyle;
    /**
     * Cached class of the open weight span, or null when there is none; compared by identity.
     */
    private String spanClass;
    private int scriptLevel;
    /**
     * True while an implicit link's anchor sits inside the current spans; text then goes straight
     * into it without span changes.
     */
    private boolean anchorOpen;
    /**
     * Values of the image-map link being written; set in openLink mode 2 and cleared in closeLink.
     */
    private NamedStyle imageMap;
    /**
     * Link style pushed on the host by writeLinkSpan; a non-null value means closeLink must pop
     * it.
     */
    private FontStyle anchorStyle;
    /**
     * True when the link style was written as a SPAN around the anchor, so closeLink must close
     * that SPAN too.
     */
    private boolean anchorSpan;
    /**
     * Collects AREA tags, and is non-null only while writeImage builds an image map.
     */
    private StringBuffer mapBuffer;

    public InlineElement(HtmlGenerator ownerWriter) {
        super(ownerWriter);
        this.generator = ownerWriter;
    }

    @Override
    protected void attach(GeneratorContext ownerWriter, LayoutNode element) {
        super.attach(ownerWriter, element);
        this.host = (LayoutMetrics) this.style;
        this.styles = this.host.stylesheet;
        this.spanStyle = null;
        this.spanClass = null;
        this.scriptLevel = 0;
        this.anchorOpen = false;
        this.imageMap = null;
        this.anchorStyle = null;
        this.anchorSpan = false;
    }

    private void emitSpanFor() {
        int weight = this.getIntAt(37748737);
        // A zero value leaves any open weight span in place; a nonzero value loads the shared
        // CssProperties group and reopens the span only when the cached class instance differs.
        if (weight != 0) {
            CssProperties.SHARED.load(37748736, this);
            String cls = this.styles.cacheBold(CssProperties.SHARED.toString());
            if (cls != this.spanClass) {
                this.closeSpan();
                this.context.writeString(HtmlGenerator.openSpanTag(cls));
                this.spanClass = cls;
            }

        }
    }

    private void closeSpan() {
        // The inner style span and script tag are closed first, so the tags stay nested.
        this.closeStyle();
        if (this.spanClass != null) {
            this.context.writeString("</SPAN>");
            this.spanClass = null;
        }

    }

    private void openStyle(FontStyle style) {
        // The resolved default style counts as no style, so default text needs no span.
        style = this.host.resolveFontStyle(style);
        if (style == this.host.defaultFontStyle) {
            style = null;
        }

        // The span is left alone when the style is unchanged, or when no span is open and the
        // request equals the active link style, which the link already supplies.
        if (style != this.spanStyle && (this.spanStyle != null || style != this.anchorStyle)) {
            this.closeStyle();
            if (style != null) {
                this.context.writeString(HtmlGenerator.openSpanTag(style.cssClass));
            }

            this.spanStyle = style;
        }

    }

    private void closeStyle() {
        // Any SUB or SUP sits inside the style span and is closed before it.
        this.resetScript();
        if (this.spanStyle != null) {
            this.context.writeString("</SPAN>");
            this.spanStyle = null;
        }

    }

    private void applyScript() {
        int script = this.getIntAt(35651587);
        // Script 1 opens SUB, 2 opens SUP and any other value opens nothing; the previous wrapper
        // is closed first.
        if (this.scriptLevel != script) {
            this.resetScript();
            switch (script) {
                case 1:
                    this.context.writeString("<SUB>");
                    break;
                case 2:
                    this.context.writeString("<SUP>");
                    break;
                default:
                    break;
            }

            this.scriptLevel = script;
        }

    }

    private void resetScript() {
        switch (this.scriptLevel) {
            case 1:
                this.context.writeString("</SUB>");
                break;
            case 2:
                this.context.writeString("</SUP>");
                break;
            default:
                break;
        }

        this.scriptLevel = 0;
    }

    @Override
    public void finish() {
        // All wrappers are closed before the base class finishes.
        this.closeSpan();
        super.finish();
    }

    @Override
    public int writeText(String text0, boolean collapse, boolean trim) {
        int result = 0;
        // Escaping happens first, and the escaped length is what is checked, written and added to
        // charCount.
        String text = this.generator.escapeText(text0, !this.host.preformatted, collapse, trim);
        int len = text.length();
        if (len > 0) {
            // Inside an implicit anchor the wrappers are left untouched, because changing them
            // would close spans opened before the anchor.
            if (!this.anchorOpen) {
                this.emitSpanFor();
                FontStyle style = this.host.getFontStyle(this);
                // plain whitespace may stay in the current span if its style is compatible
                if (this.spanStyle == null || !Character.isWhitespace(text.charAt(0))
                        || len > 1 && Messages.hasText(text) || !style.isCompatible(this.spanStyle)) {
                    // For example, a single space in a compatible style stays in the current span,
                    // while any run with visible text, or any run when no span is open, goes
                    // through openStyle.
                    this.openStyle(style);
                }

                this.applyScript();
            }

            this.context.writeString(text);
            // Returns 3 when Messages.hasText accepts the escaped text and 1 for other non-empty
            // text; empty text writes nothing and returns 0.
            result = Messages.hasText(text) ? 3 : 1;
            this.host.charCount += len;
        }

        return result;
    }

    @Override
    public int writeLineBreak() {
        // BR is written outside all spans and counted as a line on the host.
        this.closeSpan();
        this.context.writeString("<BR>");
        ++this.host.lineCount;
        return 3;
    }

    @Override
    public void openLink(ValueBase[] actions, boolean implicit) {
        // Mode 0 handles implicit links inside the current wrappers, or writes an anchor styled by
        // a SPAN when needed; mode 1 puts the link style on the anchor; mode 2 sets up an
        // image-map link; other values write nothing.
        switch (this.getIntAt(38797313)) {
            case 0:
                // An implicit link first brings the spans and script up to date, then opens the
                // anchor inside them and sets anchorOpen, so writeText and closeLink leave the
                // spans alone.
                if (implicit) {
                    this.emitSpanFor();
                    this.openStyle(this.host.getFontStyle(this));
                    this.applyScript();
                    this.context.writeString(HtmlGenerator.openAnchorTag(this.host.linkAttributes(actions)));
                    this.anchorOpen = true;
                } else {
                    this.closeSpan();
                    FontStyle tagStyle = this.host.getLinkStyle(this, false);
                    if (tagStyle == this.host.defaultFontStyle) {
                        this.context.writeString(HtmlGenerator.openAnchorTag(this.host.linkAttributes(actions)));
                    } else {
                        this.writeLinkSpan(actions, tagStyle, true);
                    }
                }
                break;
            case 1:
                this.closeSpan();
                this.writeLinkSpan(actions, this.host.getLinkStyle(this, true), false);
                break;
            case 2:
                this.closeSpan();
                // The map is fetched through the overridden getValue before it is stored; from
                // then on its entries shadow inherited values until closeLink.
                this.imageMap = (NamedStyle) this.getValue(38797568);
                // Sub-mode 2 writes a bare anchor without pushing a style, so closeLink pops
                // nothing for it.
                switch (this.getIntAt(38797569)) {
                    case 0:
                        this.writeLinkSpan(actions, this.host.getLinkStyle(this, true), false);
                        return;
                    case 1:
                        this.writeLinkSpan(actions, this.host.getLinkStyle(this, false), false);
                        return;
                    case 2:
                        this.context.writeString(HtmlGenerator.openAnchorTag(this.host.linkAttributes(actions)));
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    private void writeLinkSpan(ValueBase[] actions, FontStyle linkStyle, boolean firstChild) {
        // A null style writes a plain anchor and leaves anchorStyle unset; otherwise firstChild
        // true puts the class on a SPAN around the anchor, and false puts it on the anchor itself.
        if (linkStyle != null) {
            if (firstChild) {
                this.context.writeString(HtmlGenerator.openSpanTag(linkStyle.cssClass));
                this.context.writeString(HtmlGenerator.openAnchorTag(this.host.linkAttributes(actions)));
                this.anchorSpan = true;
            } else {
                this.context.writeString(HtmlGenerator.openAnchorTagWithClass(this.host.linkAttributes(actions), linkStyle.cssClass));
            }

            this.host.pushLinkStyle(linkStyle);
            this.anchorStyle = linkStyle;
        } else {
            this.context.writeString(HtmlGenerator.openAnchorTag(this.host.linkAttributes(actions)));
        }

    }

    @Override
    public void closeLink(ValueBase[] actions) {
        // An implicit anchor needs only its closing tag; the wrappers opened before it stay open
        // for the text that follows.
        if (this.anchorOpen) {
            this.anchorOpen = false;
            this.context.writeString("</A>");
        } else {
            // Spans opened inside the link are closed before </A>, then the link's own SPAN is
            // closed and the host style stack is popped.
            this.closeSpan();
            this.context.writeString("</A>");
            if (this.anchorStyle != null) {
                this.anchorStyle = null;
                if (this.anchorSpan) {
                    this.context.writeString("</SPAN>");
                    this.anchorSpan = false;
                }

                this.host.popLinkStyle();
            }

            // Only this path clears imageMap; an implicit link leaves it unchanged.
            this.imageMap = null;
        }

    }

    @Override
    public boolean hasDefault(int treeId) {
        // Image-map entries take precedence over inherited defaults for the same id.
        if (this.imageMap != null && this.imageMap.contains(treeId)) {
            return true;
        } else {
            return super.hasDefault(treeId);
        }
    }

    @Override
    public Object getValue(int treeId) {
        return this.imageMap != null && this.imageMap.contains(treeId) ? this.imageMap.get(treeId) : super.getValue(treeId);
    }

    @Override
    public void writeArea(Shape hotArea, ValueBase[] actions) {
        // Uses the shape's bounding box as a rectangle: x 10, y 5, width 20 and height 8 give
        // COORDS="10,5,30,13".
        Rectangle box = hotArea.getBounds();
        String[] args = new String[]{String.valueOf(box.x), String.valueOf(box.y), String.valueOf(box.x + box.width), String.valueOf(box.y + box.height), this.host.linkAttributes(actions)};
        // mapBuffer is set only in writeImage's image-map branch, which calls writeImageMapAreas.
        Messages.appendFormat(this.mapBuffer, "<AREA SHAPE=\"rect\" COORDS=\"%1%,%2%,%3%,%4%\" %5%>", args);
    }

    @Override
    public int writeImage() throws GeneratorException, DSMException {
        // Nothing is written when the context has stepping enabled or the image resolves to no
        // file; both cases return 0.
        if (this.context.isStepEnabled()) {
            return 0;
        } else {
            ImageInfo info = this.imageSource.resolve(this.context, null);
            if (info.file == null) {
                return 0;
            } else {
                // The host makes the path relative, and the platform separator is replaced by
                // forward slashes.
                String path = this.host.relativePath(info.file).replace(File.separatorChar, '/');
                StringBuffer sb = new StringBuffer();
                StringBuffer imgStyle = new StringBuffer();
                Messages.appendFormat(sb, "SRC=\"%1%\"", path);
                int width = 0;
                int height = 0;
                // Only kinds 3, 4 and 5 supply intrinsic pixel sizes; for other kinds both stay 0,
                // and no WIDTH or HEIGHT is written unless scaling sets them.
                switch (info.kind) {
                    case 3:
                    case 4:
                    case 5:
                        width = info.width;
                        height = info.height;
                        break;
                    default:
                        break;
                }

                if (this.getBooleanAt(187695106)) {
                    Size image = info.toDimensions();
                    // When fitting is enabled, the image is fitted into the fixed size if there is
                    // one; pixel dimensions replace the intrinsic ones only if the fitted size
                    // differs.
                    Size maxSize = this.fitSize(image, this.hasFixedWidth() ? this.getSize() : null);
                    if (!maxSize.equals(image)) {
                        Dimension d = this.metrics.toPixelDimension(null, maxSize.width, maxSize.height);
                        width = d.width;
                        height = d.height;
                    }
                }

                if (width > 0) {
                    Messages.appendFormat(sb, " WIDTH=\"%1%\"", String.valueOf(width));
                }

                if (height > 0) {
                    Messages.appendFormat(sb, " HEIGHT=\"%1%\"", String.valueOf(height));
                }

                // Title and alt text are escaped before being quoted into attributes, and a null
                // value omits the attribute.
                String _info = this.imageSource.getTitle(this.context);
                if (_info != null) {
                    Messages.appendFormat(sb, " TITLE=\"%1%\"", this.generator.escapeText(_info, true, false, false));
                }

                _info = this.imageSource.getAltText(this.context);
                if (_info != null) {
                    Messages.appendFormat(sb, " ALT=\"%1%\"", this.generator.escapeText(_info, true, false, false));
                }

                int align = this.getIntAt(184549377);
                if (align != 0) {
                    // Alignment values 4 and 5 float the image; any other nonzero value becomes
                    // vertical-align, with the keyword taken from DelimiterNames.ALIGNMENTS.
                    switch (align) {
                        case 4:
                        case 5:
                            imgStyle.append("float: ");
                            break;
                        default:
                            imgStyle.append("vertical-align: ");
                    }

                    imgStyle.append(DelimiterNames.ALIGNMENTS[align]).append("; ");
                }

                CssProperties.SHARED.load(ElementFlags.IMAGE_STYLE, this);
                if (!CssProperties.SHARED.isEmpty()) {
                    CssProperties.SHARED.appendTo(imgStyle);
                }

                int _len = imgStyle.length();
                if (_len > 0) {
                    // The last two characters are dropped, as emitRule does with its trailing
                    // separator, before the style becomes a cached class.
                    String _style = imgStyle.substring(0, _len - 2);
                    _style = this.styles.cacheImage(_style);
                    HtmlGenerator.appendClassAttribute(sb, _style);
                }

                String result = null;
                if (this.imageSource.isLinkEnabled() && this.hasLinkTarget()) {
                    // Linked images get BORDER="0" unless the attribute read here is set.
                    if (!this.getBooleanAt(187695107)) {
                        sb.append(" BORDER=\"0\"");
                    }

                    if (this.imageSource.getLinkMode() == 4) {
                        // collect the image map areas through writeArea
                        this.mapBuffer = new StringBuffer();
                        this.writeImageMapAreas();
                        // With no areas collected the map is dropped and the image falls back to a
                        // plain IMG; one generated name fills both USEMAP and the MAP NAME.
                        if (this.mapBuffer.length() > 0) {
                            result = Messages.format("<IMG %1% USEMAP=\"#%2%\"><MAP NAME=\"%2%\">%3%</MAP>", sb.toString(), this.host.nextMapName(), this.mapBuffer.toString());
                        }

                        // Cleared so the buffer does not outlive this image.
                        this.mapBuffer = null;
                    } else {
                        ValueBase[] actions = this.imageSource.getLinkActions(this.context);
                        // Without link actions the image is written unlinked.
                        if (actions != null) {
                            result = Messages.format("<A %1%><IMG %2%></A>", this.host.linkAttributes(actions), sb.toString());
                        }
                    }
                }

                // Any path that built no linked form ends with a plain IMG tag.
                if (result == null) {
                    result = Messages.format("<IMG %1%>", sb.toString());
                }

                this.context.writeString(result);
                return 3;
            }
        }
    }
}
