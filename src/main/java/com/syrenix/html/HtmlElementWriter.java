/*
 * Writes text, line breaks, links and images as HTML through the session. Styled runs are wrapped
 * in span elements, or in div elements while deferred block mode is on. currentStyle tracks the
 * open styled element and spanActive tracks an extra font-size span. writeRaw opens a wrapping div
 * on the first write when the parent left none open. applyRegions and applyRegionsOnly must be
 * called in pairs: the first saves the surrounding style state in the link fields and the second
 * restores it. attach supplies the configuration, onBegin reads the parent's state, and onEnd
 * closes every element this writer opened, innermost first.
 */
package com.syrenix.html;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.DelimiterConstants;
import com.syrenix.element.Size;
import com.syrenix.element.StyleConstants;
import com.syrenix.generator.element.AbstractBlockRenderer;
import com.syrenix.generator.element.BlockProcessor;
import com.syrenix.generator.element.Hyperlink;
import com.syrenix.generator.element.FileAttachment;
import com.syrenix.generator.element.GenContext;
import com.syrenix.util.Messages;
import com.syrenix.model.ValueScope;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.File;

/**
 * Writes document elements as HTML to the output.
 */
public class HtmlElementWriter extends AbstractBlockRenderer {
    /**
     * Supplies HTML escaping, the line-break tag and the empty-tag terminator.
     */
    private HtmlExporter exporter;

    /**
     * Renderer configuration, set when this writer is attached.
     */
    private HtmlRenderer resources;

    /**
     * Creates styles and CSS classes.
     */
    private CssWriter styleFactory;

    /**
     * Style taken from the parent block renderer.
     */
    RenderPair parentStyle;

    /**
     * Style being used currently.
     */
    private RenderNode currentStyle;

    /**
     * {@code true} if no wrapping {@code <div>} has to be opened before writing.
     */
    private boolean blockOpen;

    /**
     * {@code true} if this writer opened its own {@code <div>} tag.
     */
    private boolean divOpened;

    /**
     * Opening tag, without its closing bracket, of the element wrapping styled content:
     * {@code "<span"}, or {@code "<div"} in block mode.
     */
    private String openTag;

    /**
     * <code>closeTag</code> matching openTag.
     */
    private String closeTag;

    /**
     * Style flags passed when building the CSS class of the wrapping element.
     */
    private int tagFlag;

    /**
     * Whether custom <code>span</code> element is opened.
     */
    private boolean spanActive;

    /**
     * Whether custom <code>span</code> element is opened before a link.
     */
    private boolean savedSpanActive;

    /**
     * <code>true</code> if block styleChain is used instead of inline styleChain,
     * <code>false</code> otherwise.
     */
    private boolean blockMode;

    /**
     * <code>true</code> if <code>blockMode = true</code> and <code>&lt;div&gt;</code> element is opened.
     */
    private boolean blockActive;

    /**
     * Read from an int property when a link opens outside block mode. applyRegionsOnly switches on
     * the same value to choose whether the saved style is restored or recycled. It is set to 0
     * when kind 2 finds no entry or an unmatched sub-kind.
     */
    private int linkKind;

    /**
     * Cached to avoid lookup operations.
     */
    ClassElement linkInfo;

    /**
     * Sub-kind of the current link, read when the link kind is 2.
     */
    private int linkSubKind;

    /*
     * Whether style switching is skipped for text written inside the current link.
     */
    private boolean linkTextSuppressed;

    /**
     * The style that was open before the current link. It is passed to inlineStyle for text inside
     * the link. When the link closes it becomes currentStyle again or is recycled, depending on
     * linkKind.
     */
    private RenderNode linkSavedStyle;
    /**
     * renderRegions appends area elements here, so it must be non-null. That holds only while the
     * image-map branch of doRender runs endRender.
     */
    private StringBuffer mapBuffer;

    /**
     * Creates a new instance of this generator.
     */
    public HtmlElementWriter(HtmlExporter exporter) {
        super(exporter);
        this.exporter = exporter;
    }

    /**
     * Resets the tag state to inline span mode, so a reused writer starts with no span open and no
     * link suppression. resources is cast from config, so config must be an HtmlRenderer.
     */
    @Override
    protected final void attach(GenContext ctx, BlockProcessor handler) {
        super.attach(ctx, handler);
        resources = (HtmlRenderer) config;
        styleFactory = resources.currentBlock;
        openTag = "<span";
        closeTag = "</span>";
        tagFlag = 512;
        spanActive = false;
        linkTextSuppressed = false;
        blockMode = false;
    }

    /**
     * Drops references to styles and configuration. The boolean state is reset by attach and
     * onBegin instead.
     */
    @Override
    protected void release() {
        resources = null;
        styleFactory = null;
        parentStyle = null;
        currentStyle = null;
        linkInfo = null;
        linkSavedStyle = null;
        super.release();
    }

    /**
     * Takes the parent's pending fragment as the base style for every inline style. When the
     * parent still has an element open (needsClose), blockOpen is true and writeRaw adds no div of
     * its own. The parent must be a BlockRenderer.
     */
    @Override
    public void onBegin() {
        super.onBegin();
        BlockRenderer parent = (BlockRenderer) this.parentBlock;
        parentStyle = parent.pendingFragment;
        blockOpen = parent.needsClose;
        divOpened = false;
    }

    /**
     * Closes elements in the reverse of their nesting: the styled element, then the font-size
     * span, then this writer's own div.
     */
    @Override
    public final void onEnd() {
        closeSpan();
        if (spanActive)
            toggleSpan();
        if (divOpened)
            session.writeString(HtmlConstants.DIV_CLOSE_TAG);
        super.onEnd();
    }

    /**
     * Writes specified string to the output.
     *
     * @param content the string to write
     */
    void writeRaw(String content) {
        // The wrapper div is opened lazily, before the first output. Pending resource output is
        // flushed right after it, so that output lands inside the div.
        if (!blockOpen) {
            session.writeString("<div>");
            divOpened = blockOpen = true;
            resources.flushPending(session);
        }
        session.writeString(content);
    }

    /**
     * The tag comes from openTag, so in block mode the same call builds a div. For example, css
     * "x" gives <span class="x">.
     */
    private String buildSpanTag(String css) {
        StringBuffer sb = new StringBuffer();
        sb.append(openTag).append(" class=\"");
        sb.append(css).append("\">");
        return sb.toString();
    }

    /**
     * Switches the output to the given style. A {@code null} style closes the current style
     * and the custom span element.
     *
     * @param style styleChain to write
     */
    private void switchStyle(RenderNode style) {
        // The new style is detached first. When it equals the open style, the new one is recycled
        // and the existing element stays open, so consecutive runs with the same style share one
        // element. Otherwise the old element is closed before anything new is written.
        if (style != null) {
            style.detach();
            if (currentStyle != null) {
                // If current styleChain is same as previous
                if (style.equals(currentStyle)) {
                    style.recycle();
                    return;
                } else {
                    writeRaw(closeTag);
                    currentStyle.recycle();
                }
            }
            // The extra span follows style.dirty. It is toggled only after the old element has
            // closed, which keeps the nesting valid.
            if (spanActive != style.dirty)
                toggleSpan();
            writeRaw(buildSpanTag(style.toHtml(tagFlag)));
            currentStyle = style;
        } else {
            closeSpan();
            if (spanActive)
                toggleSpan();
        }
    }

    /**
     * Writes closing tag if styleChain is already there.
     */
    private void closeSpan() {
        if (currentStyle != null) {
            writeRaw(closeTag);
            currentStyle.recycle();
            currentStyle = null;
        }
    }

    /**
     * Toggles {@code spanActive} flag and opens or closes custom span element accordingly.
     */
    private void toggleSpan() {
        // Closing uses closeTag, so in block mode the extra element is closed with a div end tag.
        if (spanActive) {
            writeRaw(closeTag);
            spanActive = false;
        } else {
            writeRaw(buildSpanTag(styleFactory.fontSizeCss(tagFlag)));
            spanActive = true;
        }
    }

    @Override
    public int addTextInternal(String content, int flags) {
        // Returns 0 for empty text, 3 for a line break and 1 otherwise. Escaping runs first, so
        // the length and first-character tests apply to the escaped text.
        int flg = 0;
        content = exporter.escapeHtml(content, flags);
        int len = content.length();
        if (len > 0) {
            if (blockMode) {
                if (!blockActive)
                    openBlock();
            } else {
                if (!linkTextSuppressed) {
                    RenderNode newStyle = styleFactory.inlineStyle(this, parentStyle, linkSavedStyle, true);
                    // Text starting with whitespace keeps the open element when its style matches,
                    // which avoids splitting a run around spaces. For example, " " under a
                    // matching style is written into the existing span and newStyle is recycled. A
                    // multi-character line break always switches.
                    if ((currentStyle == null) || !Character.isWhitespace(content.charAt(0)) ||
                            ((len > 1) && Messages.isLineBreak(content)) ||
                            !currentStyle.matches(newStyle)) {
                        switchStyle(newStyle);
                    } else {
                        if (newStyle != null)
                            newStyle.recycle();
                    }
                }
            }
            writeRaw(content);
            if (Messages.isLineBreak(content))
                flg = 3;
            else {
                flg = 1;
            }
        }
        return flg;
    }

    /**
     * Outside block mode the styled element is closed before the break, so the break is not inside
     * a span. Always returns 3.
     */
    public final int addTextFlags() {
        if (blockMode) {
            if (!blockActive)
                openBlock();
        } else
            closeSpan();
        writeRaw(exporter.lineBreakTag);
        return 3;
    }

    /**
     * Only entering block mode is handled here. The div itself is opened by openBlock on the next
     * write.
     */
    @Override
    protected void onDeferredChange(boolean isOn) {
        if (isOn) {
            blockMode = true;
            blockActive = false;
        }
    }

    /**
     * Opens custom <code>&lt;div&gt;</code> element carrying the style of the current block.
     */
    private void openBlock() {
        closeSpan();
        if (spanActive)
            toggleSpan();
        openTag = "<div";
        closeTag = "</div>";
        tagFlag = 2;
        blockOpen = true;
        switchStyle(styleFactory.inlineStyle(this, parentStyle, null, false));
        blockActive = true;
        resources.flushPending(session);
    }

    /**
     * closeSpan runs while the tags are still div, so the block element is closed correctly before
     * the span tags are restored. blockOpen is recomputed because openBlock forced it to true.
     */
    protected void onFinishDeferred() {
        if (blockActive) {
            closeSpan();
            blockOpen = divOpened || ((BlockRenderer) parentBlock).needsClose;
            if (spanActive)
                toggleSpan();
            openTag = "<span";
            closeTag = "</span>";
            tagFlag = 512;
            blockActive = false;
        }
        blockMode = false;
    }

    @Override
    public void onText(String text, boolean curlyFlag) {
        if (blockMode) {
            if (!blockActive)
                openBlock();
        } else {
            if (!linkTextSuppressed) {
                switchStyle(styleFactory.inlineStyle(this, parentStyle, linkSavedStyle, true));
            }
        }
        writeRaw(text);
    }

    /**
     * Opens a link element with the given targets.
     *
     * @param urls     the url links
     * @param suppress <code>true</code> if style switching is to be skipped for text written
     *                 before <code>applyRegionsOnly()</code> is called.
     */
    public final void applyRegions(Hyperlink[] urls, boolean suppress) {
        // Open the link
        String tag = resources.linkAttributes(urls);
        if (blockMode) {
            if (!blockActive)
                openBlock();
            writeRaw(HtmlExporter.anchorOpen(tag));
            return;
        } else
            linkKind = getInt(38797313);
        LinkRuleSet rule;
        // The link kind and sub-kind select how the link element gets its style
        switch (linkKind) {
            // Kind 0 leaves the surrounding style open around the anchor.
            case 0:
                openLinkText(tag);
                break;
            // Kind 1 closes the surrounding style and puts the link's class on the anchor. Unless
            // suppressed, it saves a fresh inline style for the link text, which applyRegionsOnly
            // later recycles.
            case 1:
                closeSpan();
                rule = styleFactory.ruleSetFor(this, null, null);
                if (rule.dirty != spanActive)
                    toggleSpan();
                writeRaw(HtmlExporter.anchorWithClass(tag, rule.toCss()));
                rule.reset();
                if (!suppress) {
                    linkSavedStyle = styleFactory.inlineStyle(this, parentStyle, null, true);
                }
                break;
            // Kind 2 needs a link entry. The entry and the sub-kind decide whether it styles the
            // anchor (0, 3), both the outer span and the anchor (1), or only serves lookups (2).
            case 2:
                ClassElement entry;
                if ((entry = (ClassElement) getValueById(38797568)) != null) {
                    linkSubKind = getInt(38797569);
                    switch (linkSubKind) {
                        case 0:
                            closeSpan();
                            rule = styleFactory.ruleSetFor(this, entry, null);
                            if (rule.dirty != spanActive)
                                toggleSpan();
                            writeRaw(HtmlExporter.anchorWithClass(tag, rule.toCss()));
                            rule.reset();
                            if (!suppress) {
                                linkInfo = entry;
                                linkSavedStyle = styleFactory.inlineStyle(this, parentStyle, null, true);
                            }
                            // The extra span state is saved and cleared, so spans inside the link
                            // start fresh; applyRegionsOnly restores it.
                            savedSpanActive = spanActive;
                            spanActive = false;
                            linkTextSuppressed = suppress;
                            return;
                        case 1:
                            // The surrounding style is opened before the anchor and moved to
                            // linkSavedStyle, so text inside the link opens its own span while the
                            // outer one stays open until the link closes.
                            switchStyle(styleFactory.inlineStyle(this, parentStyle, null, true));
                            if (currentStyle != null) {
                                linkSavedStyle = currentStyle;
                                currentStyle = null;
                            }
                            // The rule receives both the parent style and the outer style that is
                            // left open, so the anchor class is computed relative to them.
                            rule = styleFactory.ruleSetFor(this, entry, parentStyle, linkSavedStyle);
                            if (rule.dirty != spanActive)
                                toggleSpan();
                            writeRaw(HtmlExporter.anchorWithClass(tag, rule.toCss()));
                            rule.reset();
                            savedSpanActive = spanActive;
                            spanActive = false;
                            linkTextSuppressed = suppress;
                            return;
                        // The anchor has no class. linkInfo makes getValueById resolve through the
                        // entry while the link is open. suppress is forced to false, so link text
                        // always gets style switching.
                        case 2:
                            switchStyle(styleFactory.inlineStyle(this, parentStyle, null, true));
                            if (currentStyle != null) {
                                linkSavedStyle = currentStyle;
                                currentStyle = null;
                            }
                            writeRaw(HtmlExporter.anchorOpen(resources.linkAttributes(urls)));
                            linkInfo = entry;
                            suppress = false;
                            savedSpanActive = spanActive;
                            spanActive = false;
                            linkTextSuppressed = suppress;
                            return;
                        // Like sub-kind 0, but the entry is passed as the third argument to
                        // ruleSetFor and linkInfo is not set.
                        case 3:
                            closeSpan();
                            rule = styleFactory.ruleSetFor(this, null, entry);
                            if (rule.dirty != spanActive)
                                toggleSpan();
                            writeRaw(HtmlExporter.anchorWithClass(tag, rule.toCss()));
                            rule.reset();
                            if (!suppress) {
                                linkSavedStyle = styleFactory.inlineStyle(this, parentStyle, null, true);
                            }
                            savedSpanActive = spanActive;
                            spanActive = false;
                            linkTextSuppressed = suppress;
                            return;
                    }
                }
                // Reached when no entry exists or the sub-kind is unmatched. The link is then
                // handled as kind 0, so applyRegionsOnly restores the outer style.
                openLinkText(tag);
                linkKind = 0;
                break;
        }
        // Common tail for kinds 0 and 1 and for the fallback.
        savedSpanActive = spanActive;
        spanActive = false;
        linkTextSuppressed = suppress;
    }

    /**
     * Opens the surrounding style and moves it into linkSavedStyle, leaving currentStyle null.
     * Text inside the anchor then opens a nested span instead of closing the outer one. The outer
     * element is closed later, once it is restored as currentStyle.
     */
    private void openLinkText(String tag) {
        switchStyle(styleFactory.inlineStyle(this, parentStyle, null, true));
        if (currentStyle != null) {
            linkSavedStyle = currentStyle;
            currentStyle = null;
        }
        writeRaw(HtmlExporter.anchorOpen(tag));
    }

    /**
     * Stops processing of a link and appends closing <code>&lt;/a&gt;</code> tag.
     */
    public final void applyRegionsOnly(Hyperlink[] url) {
        if (blockMode) {
            writeRaw(HtmlConstants.LINK_CLOSE_TAG);
            return;
        } else {
            closeSpan();
        }
        if (linkTextSuppressed) {
            linkTextSuppressed = false;
        } else {
            if (spanActive)
                toggleSpan();
        }
        writeRaw(HtmlConstants.LINK_CLOSE_TAG);
        spanActive = savedSpanActive;
        switch (linkKind) {
            case 0:
                if (linkSavedStyle != null) {
                    currentStyle = linkSavedStyle;
                    linkSavedStyle = null;
                }
                break;
            case 1:
                if (linkSavedStyle != null) {
                    linkSavedStyle.recycle();
                    linkSavedStyle = null;
                }
                break;
            case 2:
                switch (linkSubKind) {
                    case 0:
                    case 3:
                        if (linkSavedStyle != null) {
                            linkSavedStyle.recycle();
                            linkSavedStyle = null;
                        }
                        break;
                    case 1:
                    case 2:
                        if (linkSavedStyle != null) {
                            currentStyle = linkSavedStyle;
                            linkSavedStyle = null;
                        }
                        break;
                }
                linkInfo = null;
                break;
        }
    }

    /**
     * While a link entry is active, id 16777216 returns the entry itself. Ids the entry marks
     * visible with its parent are read from the entry; all other ids use the normal lookup.
     */
    public final Object getValueById(int id) {
        if (linkInfo != null) {
            if (id == 16777216)
                return linkInfo;
            if (linkInfo.isVisibleWithParent(id))
                return linkInfo.getValueById(id);
        }
        return super.getValueById(id);
    }

    /**
     * Mirrors getValueById, reporting which scope owns each id while a link entry is active.
     */
    public final ValueScope getEntryOwner(int id) {
        if (linkInfo != null) {
            if (id == 16777216)
                return this;
            if (linkInfo.isVisibleWithParent(id))
                return linkInfo;
        }
        return super.getEntryOwner(id);
    }

    /**
     * Renders given shape as a active rectangular area to the output stream.
     *
     * @param outline shape to render
     * @param url     url links to associate with the area
     */
    public final void renderRegions(Shape outline, Hyperlink[] url) {
        // The rectangle's corners become the coords; for example, x=10, y=20, width=30, height=40
        // gives "10,20,40,60".
        Rectangle bounds = outline.getBounds();
        mapBuffer.append("<area shape=\"rect\" coords=\"");
        mapBuffer.append(String.valueOf(bounds.x)).append(',');
        mapBuffer.append(String.valueOf(bounds.y)).append(',');
        mapBuffer.append(String.valueOf(bounds.x + bounds.width)).append(',');
        mapBuffer.append(String.valueOf(bounds.y + bounds.height));
        mapBuffer.append("\" ").append(resources.linkAttributes(url));
        mapBuffer.append(exporter.emptyTagEnd);
    }

    @Override
    public final int doRender() throws GeneratorException, DSMException {
        // Returns 0 and writes nothing when the session's block flag is set or there is no file;
        // otherwise returns 3 after writing.
        if (session.isBlockFlag()) {
            return 0;
        }
        FileAttachment fileHandler = templateElement.createNode(session, null);
        if (fileHandler.filePath == null)
            return 0;

        String src = resources.toRelativePath(fileHandler.filePath);
        // Turns file-system separators into URL slashes, e.g. img\a.png becomes img/a.png.
        src = src.replace(File.separatorChar, '/');
        StringBuffer result = new StringBuffer(),
                css = new StringBuffer();
        result.append("src=\"").append(src).append('"');
        int width = 0, height = 0;
        // Only kinds 3 to 5 carry pixel dimensions. Other kinds start at 0 and get no size
        // attributes unless resized below.
        switch (fileHandler.kind) {
            case 3:
            case 4:
            case 5:
                width = fileHandler.pixelWidth;
                height = fileHandler.pixelHeight;
        }

        // Calculate the imageSize
        Dimension dim;
        // The size is overridden only when the computed size differs from the file's own size. The
        // new size is converted through lengthUnit.
        if (getBoolean(188743682)) {
            Size origSize = fileHandler.getSize();
            Size size = createStyle(origSize, hasExplicitSize() ? getBounds() : null);
            if (!size.equals(origSize)) {
                dim = new Dimension(lengthUnit.toInchesInt(size.width), lengthUnit.toInchesInt(size.height));
                width = dim.width;
                height = dim.height;
            }
        }

        // Zero dimensions are omitted, so the browser falls back to the image's natural size.
        if (width > 0)
            result.append(" width=\"").append(String.valueOf(width)).append('"');
        if (height > 0)
            result.append(" height=\"").append(String.valueOf(height)).append('"');

        String s;
        // Write title
        if ((s = templateElement.getTitle(session)) != null) {
            result.append(" title=\"");
            result.append(exporter.escapeHtml(s, 1));
            result.append('"');
        }
        // alt is always written, empty when there is no description.
        result.append(" alt=\"");
        // Write appendText for alternate text
        if ((s = templateElement.getDescription(session)) != null)
            result.append(exporter.escapeHtml(s, 1));
        result.append('"');

        int val = getInt(184549377);
        if (val != 0) {  // Alignment
            // Values 4 and 5 become a float; all others become vertical-align. In both cases the
            // value indexes VERTICAL_ALIGN_NAMES.
            switch (val) {
                case 4:
                case 5:
                    css.append("float: ");
                    break;
                default:
                    css.append("vertical-align: ");
            }
            css.append(DelimiterConstants.VERTICAL_ALIGN_NAMES[val]).append("; ");
        }
        // Borders.DEFAULT is a shared static instance, rebound to this writer's properties on each
        // call before use.
        Borders.DEFAULT.bind(this, StyleConstants.imageBorderKeys);
        if (Borders.DEFAULT.hasChanges())
            Borders.DEFAULT.writeCss(css);
        LengthValue padding = LengthValue.DEFAULT;
        padding.bind(this, StyleConstants.imagePaddingKeys);
        // The padding unit is set to 1 before the CSS is appended.
        padding.setUnit(1);
        padding.appendTo(css, styleFactory);
        // A class attribute is added only when some CSS was collected.
        if (css.length() > 0)
            HtmlExporter.appendClassAttribute(result, styleFactory.formatString(css.toString(), HtmlConstants.FLAG_FLOAT));

        /* Check page url associated with this image */
        s = null;
        // A link is written only for an empty element while rendering. border="0" is added unless
        // the boolean property asks otherwise.
        if (templateElement.isEmpty() && isRendering()) {
            if (!getBoolean(188743683))
                result.append(" border=\"0\"");

            // Link type 4 writes the links as an image map
            if (templateElement.getColumns() == 4) {
                mapBuffer = new StringBuffer();
                endRender();
                if (mapBuffer.length() > 0) {
                    s = Messages.format("<img %1% usemap=\"#%2%\"%3%<map name=\"%2%\">%4%</map>",
                            new String[]{result.toString(), resources.nextAnchorName(), exporter.emptyTagEnd, mapBuffer.toString()});
                }
                mapBuffer = null;
            } else {
                // Otherwise the image is wrapped in an anchor, but only when link targets exist.
                Hyperlink[] target = templateElement.getChildren(session);
                if (target != null) {
                    s = Messages.format("<a %1%><img %2%%3%</a>",
                            resources.linkAttributes(target),
                            result.toString(),
                            exporter.emptyTagEnd);
                }
            }
        }
        // Plain image when neither a map nor a link was produced.
        if (s == null)
            s = "<img " + result.toString() + exporter.emptyTagEnd;
        writeRaw(s);
        return 3;
    }
}
