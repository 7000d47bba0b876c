/*
 * Turns HTML parser events into layout blocks. Block-level tags open and close blocks through the
 * writer, with pending top and bottom spacing and a pending break. Inline tags, anchors and images
 * go into the current text block. Lists and tables are passed to a nested handler until
 * endNestedHandler hands control back. Alignment and anchors are kept on stacks so that each end
 * tag undoes its own start tag. When an image is rendered, this object answers the render
 * callbacks from per-image fields that handleImage fills just beforehand.
 */
package com.syrenix.html2;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.DelimiterConstants;
import com.syrenix.element.Size;
import com.syrenix.generator.element.AbstractBlockRenderer;
import com.syrenix.generator.element.AbstractLayoutElement;
import com.syrenix.generator.element.BlockProcessor;
import com.syrenix.generator.element.DestinationRegistry;
import com.syrenix.generator.element.Hyperlink;
import com.syrenix.generator.element.ExternalLinkAction;
import com.syrenix.generator.element.FileAttachment;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.HyperTarget;
import com.syrenix.generator.element.HyperlinkResult;
import com.syrenix.generator.element.ImageSource;
import com.syrenix.generator.element.TemplateElement;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;

import java.awt.Color;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class HtmlFlowHandler extends BlockRenderer implements TemplateElement {

    /**
     * Pixel spacing used around paragraphs, headings, PRE, DL and BLOCKQUOTE, and as the left
     * indent of top-level lists; fromScreenPixels converts it to layout units when it is flushed.
     */
    private static final int BLOCK_SPACING = 12;

    private AbstractLayoutElement writer;

    /**
     * Text sink that text, breaks and inline elements are appended to; each constructor assigns it
     * before any parser events arrive.
     */
    AbstractBlockRenderer textBlock;

    /**
     * While non-null, endBlock forwards to this handler first, so an open list or table is
     * finished before this flow closes.
     */
    private BlockRenderer nestedHandler = null;

    /**
     * Set by block tags so the block is split lazily: the next text, image or anchor calls
     * flushPendingBreak and starts a new block first.
     */
    private boolean breakPending;

    private boolean blockOpen = false;

    /**
     * Pending vertical space before and after the current block; the reserve methods keep the
     * maximum request rather than a sum, so adjacent P and H2 tags give 12, not 24.
     */
    private int topSpace = 0;
    private int bottomSpace = 0;

    /**
     * Each P, DIV or CENTER start pushes the previous alignment; the matching end pops it, and -1
     * means none, which getValueById treats as unset.
     */
    private Stack alignStack = new Stack();
    private int alignment = -1;

    /**
     * Gets exactly one entry per A start tag, null when nothing was emitted, so endAnchor always
     * pops the entry that belongs to its own start tag.
     */
    private Stack anchorStack = new Stack();


    /**
     * Top-level form: it writes straight into the handler's document and counts as already inside
     * an open block.
     */
    HtmlFlowHandler(HtmlTagHandler tagHandler) {
        super(tagHandler);
        writer = (AbstractLayoutElement) container;

        textBlock = tagHandler.document;
        blockOpen = true;
    }

    /**
     * Nested form: it creates its own child text block under the container and shares the given
     * inline text state with it.
     */
    HtmlFlowHandler(BlockRenderer parent, InlineTextState textState) {
        super(parent, 2, textState);

        writer = (AbstractLayoutElement) container;
        textBlock = (AbstractBlockRenderer)
                writer.childBlock(8);
        textBlock.setContext(textState);
    }

    HtmlFlowHandler(HtmlTagHandler tagHandler,
                   AbstractLayoutElement writer, int alignment) {
        super(tagHandler, writer);
        this.writer = writer;

        textBlock = (AbstractBlockRenderer)
                writer.childBlock(8);
        textBlock.setContext(textState);

        this.alignment = alignment;
    }

    /**
     * Routes the converter's later parser events to this handler and clears any break or inline
     * state left over.
     */
    protected void beginBlock(boolean body) {
        super.beginBlock(body);
        breakPending = false;
        converter.setHandler(this);
        textState.reset();
    }

    /**
     * The nested handler is finished before this block is closed, so its output comes before the
     * closing of the enclosing block.
     */
    protected void endBlock(boolean body) {
        if (nestedHandler != null)
            nestedHandler.endBlock(body);

        if (body)
            openBlock();

        super.endBlock(body);
    }

    /**
     * Reports the larger of the two pending spacings, without consuming either.
     */
    int spaceNeeded() {
        return Math.max(topSpace, bottomSpace);
    }

    /**
     * Consumes the pending top space, merged with the caller's minimum; for example, topSpace 12
     * and reqSpace 4 apply 12 and reset topSpace to 0, while topSpace 0 and reqSpace 0 apply
     * nothing.
     */
    private void flushTopSpace(int reqSpace) {
        if (topSpace > 0) {
            if (reqSpace < topSpace)
                reqSpace = topSpace;
            topSpace = 0;
        }

        if (reqSpace > 0)
            writer.setHeightValue(layout.fromScreenPixels(reqSpace));
    }

    /**
     * Same merge as flushTopSpace, but for the bottom space, which is applied through setOffset.
     */
    private void flushBottomSpace(int reqSpace) {
        if (bottomSpace > 0) {
            if (reqSpace < bottomSpace)
                reqSpace = bottomSpace;
            bottomSpace = 0;
        }

        if (reqSpace > 0)
            writer.setOffset(layout.fromScreenPixels(reqSpace));
    }

    private void reserveBottomSpace(int space) {
        if (bottomSpace < space) bottomSpace = space;
    }

    private void requestBreak() {
        this.breakPending = true;
    }

    /**
     * Unlike reserveBottomSpace, this also forces a break, because space above can only be applied
     * when a new block opens.
     */
    void reserveTopSpace(int space) {
        if (topSpace < space) topSpace = space;
        breakPending = true;
    }

    private void flushPendingBreak() {
        if (breakPending) endBlock();
    }

    // closes the current block (if any) and starts a new one
    void endBlock() {
        // Closing comes first, so the previous block's bottom space is flushed before the new
        // block's top space.
        openBlock();
        flushTopSpace(0);
        writer.open();
        textBlock.onBegin();
        blockOpen = true;
        breakPending = false;
    }

    // closes the current block, if one is open
    void openBlock() {
        if (blockOpen) {
            flushBottomSpace(0);
            textBlock.onEnd();
            writer.close();
            blockOpen = false;
        }
    }

    /**
     * Called when a list or table finishes. It restores this handler as the converter's target and
     * requests a break, so the text that follows starts a fresh block.
     */
    void endNestedHandler() {
        nestedHandler.endBlock(true);
        nestedHandler = null;
        converter.setHandler(this);
        requestBreak();
    }

    /**
     * Any deferred break is applied before the text, so the text lands in the new block rather
     * than the old one.
     */
    protected void addText(char[] ch) {
        flushPendingBreak();
        textState.appendSpace(textBlock);
        textState.appendText(textBlock, ch);
    }

    protected void addStartTag(HTML.Tag tag, MutableAttributeSet set) {
        // In plain mode, block tags only mark a word boundary, and only after at least one tag has
        // been seen.
        if (tag.isBlock() || tag.breaksFlow()) {

            if (converter.plain) {
                if (converter.tagCount != 0)
                    textState.endsWithSpace = true;
                return;
            }

            textState.reset();

            if (tag == HTML.Tag.P) {
                // The alignment in force is saved before it is replaced, so that the matching end
                // tag can restore it.
                alignStack.push(ArrayUtil.toInteger(alignment));
                alignment = HtmlTagHandler.parseAlign(
                        (String) set.getAttribute(HTML.Attribute.ALIGN));
                reserveTopSpace(BLOCK_SPACING);

            } else if (tag == HTML.Tag.DIV) {
                alignStack.push(ArrayUtil.toInteger(alignment));
                alignment = HtmlTagHandler.parseAlign(
                        (String) set.getAttribute(HTML.Attribute.ALIGN));
                requestBreak();

            } else if (tag == HTML.Tag.CENTER) {
                alignStack.push(ArrayUtil.toInteger(alignment));
                alignment = 1;
                requestBreak();

            } else if (tag == HTML.Tag.PRE) {
                reserveTopSpace(BLOCK_SPACING);
                textState.inPre = true;
                textState.pendingText = null;

            } else if (tag == HTML.Tag.OL || tag == HTML.Tag.UL) {
                // The current block is closed before the list starts, and the list handler
                // receives parser events until endNestedHandler; OL gives style 1, UL style 0, and
                // only a top-level flow (parent null) indents it.
                openBlock();
                int style = tag == HTML.Tag.OL ? 1 : 0;
                int indent = (parent == null ? BLOCK_SPACING : 0);
                nestedHandler = new ListTagHandler(this,
                        style, set, indent);
                nestedHandler.beginBlock(true);

            } else if (tag == HTML.Tag.TABLE) {
                openBlock();
                nestedHandler = new TableStyle(this, set);
                nestedHandler.beginBlock(true);

            } else {
                if (tag == HTML.Tag.H1) {
                    reserveTopSpace(BLOCK_SPACING);
                    textState.headingLevel = 1;

                } else if (tag == HTML.Tag.H2) {
                    reserveTopSpace(BLOCK_SPACING);
                    textState.headingLevel = 2;

                } else if (tag == HTML.Tag.H3) {
                    reserveTopSpace(BLOCK_SPACING);
                    textState.headingLevel = 3;

                } else if (tag == HTML.Tag.H4) {
                    reserveTopSpace(BLOCK_SPACING);
                    textState.headingLevel = 4;

                } else if (tag == HTML.Tag.H5) {
                    reserveTopSpace(BLOCK_SPACING);
                    textState.headingLevel = 5;

                } else if (tag == HTML.Tag.H6) {
                    reserveTopSpace(BLOCK_SPACING);
                    textState.headingLevel = 6;

                } else if (tag == HTML.Tag.DL) {
                    reserveTopSpace(BLOCK_SPACING);

                } else if (tag == HTML.Tag.DT) {
                    requestBreak();

                } else if (tag == HTML.Tag.DD) {
                    // Paired with writer.close() at the DD end tag.
                    writer.open();
                    requestBreak();

                } else if (tag == HTML.Tag.BLOCKQUOTE) {
                    // Paired with writer.close() at the BLOCKQUOTE end tag.
                    writer.open();
                    reserveTopSpace(BLOCK_SPACING);

                } else {
                    super.addStartTag(tag, set);
                }
            }
            return;
        }

        // Inline tags are tried first as formatting changes on the text state; only tags that it
        // does not consume reach the anchor handling or the superclass.
        textState.appendSpace(textBlock);

        if (textState.openInlineTag(tag, set))
            return;

        if (tag == HTML.Tag.A)
            handleAnchor(set);

        else super.addStartTag(tag, set);
    }

    protected void addEndTag(HTML.Tag tag) {
        if (tag.isBlock() || tag.breaksFlow()) {
            if (converter.plain) {
                if (converter.tagCount != 0)
                    textState.endsWithSpace = true;
                return;
            }

            textState.reset();

            // End tags mirror their start tags: where the start tag reserved top space, the end
            // tag reserves bottom space and requests a break, and inline state is reset first.
            if (tag == HTML.Tag.PRE) {
                reserveBottomSpace(BLOCK_SPACING);
                requestBreak();
                textState.inPre = false;
                textState.pendingText = null;

            } else if (tag == HTML.Tag.H1 || tag == HTML.Tag.H2 ||
                       tag == HTML.Tag.H3 || tag == HTML.Tag.H4 ||
                       tag == HTML.Tag.H5 || tag == HTML.Tag.H6) {

                reserveBottomSpace(BLOCK_SPACING);
                requestBreak();
                textState.headingLevel = 0;

            } else if (tag == HTML.Tag.DL) {
                reserveBottomSpace(BLOCK_SPACING);
                requestBreak();

            } else if (tag == HTML.Tag.DT) {
                requestBreak();

            } else if (tag == HTML.Tag.DD) {
                writer.close();
                requestBreak();

            } else if (tag == HTML.Tag.BLOCKQUOTE) {
                writer.close();
                reserveBottomSpace(BLOCK_SPACING);
                requestBreak();

            } else if (tag == HTML.Tag.P) {
                // The emptiness check lets an unmatched end tag leave the current alignment as it
                // is, instead of failing.
                if (!alignStack.empty())
                    alignment = ((Integer) alignStack.pop()).intValue();
                reserveBottomSpace(BLOCK_SPACING);
                requestBreak();

            } else if (tag == HTML.Tag.DIV || tag == HTML.Tag.CENTER) {
                if (!alignStack.empty())
                    alignment = ((Integer) alignStack.pop()).intValue();
                requestBreak();

            } else {
                super.addEndTag(tag);
            }
            return;
        }

        textState.appendSpace(textBlock);

        if (textState.closeInlineTag(tag))
            return;

        if (tag == HTML.Tag.A)
            endAnchor();

        else super.addEndTag(tag);
    }

    protected void addEmptyTag(HTML.Tag tag, MutableAttributeSet set) {
        if (tag.isBlock() || tag.breaksFlow()) {
            if (converter.plain) {
                if (converter.tagCount != 0)
                    textState.endsWithSpace = true;
                return;
            }

            // BR only adds a line break inside the current text; it does not start a new block.
            if (tag == HTML.Tag.BR)
                textState.appendBreak(textBlock);

            else {
                textState.reset();

                if (tag == HTML.Tag.HR) {
                    // HR closes the current block and emits a rule with at least 4 pixels of space
                    // on each side, or the larger pending spacing if one is waiting.
                    openBlock();
                    flushTopSpace(4);
                    writer.flush();
                    flushBottomSpace(4);
                    requestBreak();

                } else {
                    super.addEmptyTag(tag, set);
                }
            }
            return;
        }

        // Unknown tags carry commands that the converter keeps per tag; the tag named "f" is
        // ignored, and a tag with no command does nothing.
        if (tag instanceof HTML.UnknownTag) {
            if (!tag.toString().equals("f")) {
                Command cmd = converter.removeEntry(tag);
                if (cmd != null)
                    applyDirective(cmd);
            }
            return;
        }

        textState.appendSpace(textBlock);

        if (tag == HTML.Tag.IMG)
            handleImage(set);

        else super.addEmptyTag(tag, set);
    }

    /**
     * Runs a converter command against the current text. Types 3 and 5 first apply any pending
     * break, while types 4 and 6 write into the current block without splitting it.
     */
    private void applyDirective(Command cmd) {
        switch (cmd.type) {

        case 0:
            textState.appendBreak(textBlock);
            return;

        case 1:
            textState.preserveSpace = true;
            return;

        case 2:
            textState.preserveSpace = false;
            return;

        case 3:
            flushPendingBreak();
            textState.appendSpace(textBlock);
            // enter/leave bracket the region call so that it sees the text state in effect at this
            // point.
            textState.enter(textBlock);
            textBlock.applyRegions(
                    (Hyperlink[]) cmd.args[0], ((Boolean) cmd.args[1]).booleanValue());
            textState.leave();
            return;

        case 4:
            textState.appendSpace(textBlock);
            textState.enter(textBlock);
            textBlock.applyRegionsOnly(
                    (Hyperlink[]) cmd.args[0]);
            textState.leave();
            return;

        case 5:
            flushPendingBreak();
            textState.appendSpace(textBlock);
            output.renderDefault(
                (BlockProcessor) cmd.args[0], (HyperTarget[]) cmd.args[1]);
            return;

        case 6:
            textState.appendSpace(textBlock);
            output.renderFallback(
                (BlockProcessor) cmd.args[0], (HyperTarget[]) cmd.args[1]);
            return;
        }
    }


    public Object getValueById(int attrId) {
        // The masked high bits pick an attribute group, and the inner switch matches the exact id;
        // ids not answered here fall through to the superclass.
        switch (attrId & 0x7f000000) {
        // block attributes
        case 67108864:
            switch (attrId) {
            case 67108867:
                // Alignment is reported only after a P, DIV or CENTER, or the constructor, has set
                // it; otherwise the superclass value is used.
                if (this.alignment >= 0)
                    return (ArrayUtil.toInteger(alignment));
                break;

            case 70254595:
            case 70254596:
                return ArrayUtil.ZERO;
            }
            break;

        // picture attributes
        case 184549376:
            switch (attrId) {
            case 184549377:
                // The alignment of the image currently being rendered, as set by handleImage.
                return ArrayUtil.toInteger(imageAlign);

            case 185597953:
            case 185729025:
            case 185729026:
                return ArrayUtil.ZERO_FLOAT;
            }
            break;

        // horizontal line attributes
        case 268435456:
            switch (attrId) {
            case 268435457:
                return ArrayUtil.toInteger(1);

            case 268435459:
                return Color.gray;
            }
            break;
        }

        return super.getValueById(attrId);
    }

    /**
     * Returns true for exactly the ids that getValueById answers itself, including alignment only
     * when it is set.
     */
    public boolean isVisibleWithParent(int attrId) {
        switch (attrId & 0x7f000000) {
        case 67108864:
            switch (attrId) {
            case 67108867:
                if (this.alignment >= 0)
                    return true;
                break;

            case 70254595:
            case 70254596:
                return true;
            }
            break;

        case 184549376:
            switch (attrId) {
            case 184549377:
            case 185597953:
            case 185729025:
            case 185729026:
                return true;
            }
            break;

        case 268435456:
            switch (attrId) {
            case 268435457:
            case 268435459:
                return true;
            }
            break;
        }

        return super.isVisibleWithParent(attrId);
    }

    /**
     * Named destination created by this handler; the referenced flag makes sure its destination is
     * emitted only once.
     */
    private static class AnchorTarget extends HyperTarget {

        public AnchorTarget(String name, DestinationRegistry registry) {
            super(name, registry);
        }

        boolean referenced = false;
    }

    /**
     * NAME takes precedence: if a non-blank name is present, HREF is ignored for this tag.
     */
    private void handleAnchor(MutableAttributeSet set) {
        DestinationRegistry registry = output.getImageResult();
        String name = (String) set.getAttribute(HTML.Attribute.NAME);

        if (Messages.hasText(name)) {
            name = name.trim();
            // A target created earlier for a "#name" link is reused here, so the link and the
            // destination share one object.
            HyperTarget target = registry.lookup(name);
            if (target == null) {
                target = new AnchorTarget(name, registry);
                registry.register(target);
            }
            // A repeated name, or a target registered as some other HyperTarget type, pushes null,
            // so the end tag emits nothing.
            if (target instanceof AnchorTarget && !((AnchorTarget) target).referenced) {
                HyperTarget[] result = new HyperTarget[] {target};
                flushPendingBreak();
                output.renderDefault(textBlock, result);
                ((AnchorTarget) target).referenced = true;
                anchorStack.push(result);
                return;
            }

            anchorStack.push(null);
            return;
        }

        String ref = (String) set.getAttribute(HTML.Attribute.HREF);
        if (ref != null) ref = ref.trim();

        Hyperlink action = null;

        // Links are built only while the document is rendering; otherwise null is pushed, and the
        // A start and end tags still stay paired.
        if (ref != null && ref.length() > 0 && converter.document.isRendering()) {
            if (ref.startsWith("#")) {
                try {
                    URL baseURL = output.getOutputUrl();
                    // The fragment is resolved against the output URL, so "#intro" yields the ref
                    // "intro"; a malformed result leaves the action null.
                    URL refURL = new URL(baseURL, ref);
                    name = refURL.getRef();

                    HyperTarget target = registry.lookup(name);
                    if (target == null) {
                        target = new AnchorTarget(name, registry);
                        registry.register(target);
                    }
                    action = new HyperlinkResult(target);
                } catch (MalformedURLException ex) {
                }
            } else {
                action = new ExternalLinkAction(ref);
            }
        }

        if (action != null) {
            Hyperlink[] result = new Hyperlink[] {action};
            flushPendingBreak();
            textState.appendElements(textBlock, result);
            anchorStack.push(result);

        } else anchorStack.push(null);
    }

    /**
     * An empty stack, from an end tag with no start tag, is ignored; a null entry pops without
     * output.
     */
    private void endAnchor() {
        if (!anchorStack.empty()) {
            Object obj = anchorStack.pop();

            if (obj instanceof Hyperlink[])
                textBlock.applyRegionsOnly((Hyperlink[]) obj);

            else if (obj instanceof HyperTarget[])
                output.renderFallback(
                    textBlock, (HyperTarget[]) obj);
        }
    }

    // Image rendering

    private String imageSrc;
    /**
     * Per-image state written by handleImage and read back by the render callbacks below; it is
     * valid only during textBlock.render(this).
     */
    private int imageKind;
    private URL imageUrl;
    private String imageAlt;
    private int imageAlign;

    /**
     * Resolves the source in order: first as an absolute URL (kind 1), then relative to the output
     * image URL (kind 0, with src replaced by the resolved string), and finally as a local file
     * path (kind 0).
     */
    private void handleImage(MutableAttributeSet set) {
        // Cleared first, so that a failed or blank source cannot reuse the previous image's URL.
        imageUrl = null;

        imageSrc = (String) set.getAttribute(HTML.Attribute.SRC);
        if (Messages.hasText(imageSrc)) {
            imageSrc = imageSrc.trim();
            try {
                imageUrl = new URL(imageSrc);
                imageKind = 1;
            } catch (MalformedURLException ex) {
                try {
                    imageUrl = new URL(output.getImageUrl(), imageSrc);
                    imageKind = 0;
                    imageSrc = imageUrl.toString();
                } catch (MalformedURLException ex2) {
                    try {
                        imageKind = 0;
                        imageSrc = FileUtils.absolutePath(imageSrc);
                        imageUrl = new File(imageSrc).toURL();
                    } catch (MalformedURLException ex3) { }
                }
            }
        }
        else imageSrc = null;

        String align = (String) set.getAttribute(HTML.Attribute.ALIGN);
        // A missing or unrecognised ALIGN value, matched case-insensitively against
        // DelimiterConstants.ALIGNMENTS, defaults to index 1.
        if (align != null) {
            imageAlign = ArrayUtil.indexOf(DelimiterConstants.ALIGNMENTS,
                    align.toLowerCase());
            if (imageAlign < 0)
                imageAlign = 1;
        }
        else imageAlign = 1;

        imageAlt = (String) set.getAttribute(HTML.Attribute.ALT);
        // An image is emitted only if it has a source or alt text; render calls back into this
        // object for its label, node and description.
        if (imageSrc != null || imageAlt != null) {
            flushPendingBreak();
            try {
                textBlock.render(this);
            } catch (SyreNixException ex) { }
        }
    }

    /**
     * Returns imageKind: 1 for an absolute source URL, 0 for a relative or file source.
     */
    public int getColumns() {
        return imageKind;
    }

    public String getLabel(GenContext gcon) {
        // Uses the URL's file name, or "???" if the source could not be resolved to a URL.
        return (imageUrl != null ? FileUtils.urlFileName(imageUrl) : "???");
    }

    public FileAttachment createNode(GenContext gcon, Size sz) {
        // The absolute flag comes from imageKind, and the node's path is the resolved source
        // string rather than the raw attribute.
        FileAttachment node = output.createUrlImageElement(imageUrl,
                (imageKind == 1), null, null);
        node.path = this.imageSrc;
        return node;
    }

    public ImageSource resolveSection(GenContext gcon, Size sz) {
        ImageSource is = output.createUrlTempImage(imageUrl,
                (imageKind == 1));
        is.path = this.imageSrc;
        return is;
    }

    public String getTitle(GenContext gcon) {
        return null;
    }

    /**
     * The image's ALT text, which may be null.
     */
    public String getDescription(GenContext gcon) {
        return imageAlt;
    }

    public boolean isEmpty() {
        return false;
    }

    public Hyperlink[] getChildren(GenContext gcon) {
        return null;
    }
}
