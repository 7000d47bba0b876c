/*
 * Writes block-level HTML for a layout element. It wraps content runs in DIVs that carry a cached
 * cell class, emits horizontal rules as HR tags whose inline CSS becomes a cached class, writes
 * vertical gaps as spacers and nests DL/DD pairs for indentation. Spacing is deferred: applyBreak
 * and the raise methods only record pendingBreak or pendingSpace, and flushSpace or applyLayout
 * later turn them into output and reset both. Nested instances share their counters through the
 * parent, copying them down in inheritFromPrevious and back up in finish, so attach,
 * inheritFromPrevious, the writes and finish must run in that order.
 */
package com.syrenix.html;

import com.syrenix.section.ElementFlags;
import com.syrenix.element.Bounds;
import com.syrenix.expression.BlockWriter;
import com.syrenix.expression.GeneratorContext;
import com.syrenix.expression.LayoutNode;
import com.syrenix.util.Messages;
import com.syrenix.util.ArrayUtil;

public final class HorizontalRuleBox extends BlockWriter {

    /**
     * Layout metrics of the owning style, taken from this.style in attach; line counts and block
     * notifications go to it as output is written.
     */
    private LayoutMetrics host;
    private StylesheetWriter styles;
    boolean open;
    /**
     * CSS class of the open DIV block: null when no block is open, Messages.EMPTY when a block is
     * open without a class; openBlock compares it by identity.
     */
    private String alignment;
    /**
     * Output offset right after the last block was opened; if output has moved past it, openBlock
     * starts a new block even for the same class.
     */
    private long lastPosition;
    private float indentX;
    private float indentY;
    /**
     * Count of closed blocks, rules and spacers written so far; zero means nothing has been
     * written yet, which suppresses soft spacing and the bare DIV wrapper.
     */
    int blockDepth;
    /**
     * Gap most recently covered, raised by spacers and set by applyLayout; pending space no larger
     * than it is not written again.
     */
    float lastBottom;
    float spacing;
    /**
     * Deferred gap from ordinary spacing; it is honoured only after something has been written and
     * only when it exceeds lastBottom.
     */
    private float pendingSpace;
    /**
     * Deferred gap from hard breaks; it is honoured whenever spacing is flushed, even before the
     * first block.
     */
    private float pendingBreak;
    int lineHeight;
    private String listStyle;
    /**
     * Indent levels requested by indent() but not yet written; openIndents counts the DL/DD pairs
     * already open in the output.
     */
    private int pendingIndent;
    private int openIndents;

    public HorizontalRuleBox(HtmlGenerator writer) {
        super(writer);
    }

    @Override
    protected void attach(GeneratorContext ownerWriter, LayoutNode element) {
        super.attach(ownerWriter, element);
        // The style must be a LayoutMetrics; any other style type fails here with a
        // ClassCastException.
        this.host = (LayoutMetrics) this.style;
        this.styles = this.host.stylesheet;
        this.open = false;
        this.alignment = null;
        this.lastPosition = 0L;
        this.listStyle = null;
        this.pendingIndent = 0;
        this.openIndents = 0;
    }

    @Override
    public void inheritFromPrevious() {
        // A nested rule box continues from the parent's indentation, depth and pending spacing, so
        // gaps carry across element boundaries; a root box starts from zero.
        if (this.parent instanceof HorizontalRuleBox) {
            HorizontalRuleBox ci = (HorizontalRuleBox) this.parent;
            this.indentX = ci.indentX;
            this.indentY = ci.indentY;
            this.blockDepth = ci.blockDepth;
            this.lastBottom = ci.lastBottom;
            this.pendingSpace = ci.pendingSpace;
            this.pendingBreak = ci.pendingBreak;
            this.pendingIndent = ci.pendingIndent;
            this.openIndents = ci.openIndents;
        } else {
            this.indentX = 0.0F;
            this.indentY = 0.0F;
            this.blockDepth = 0;
            this.lastBottom = 0.0F;
            this.pendingSpace = 0.0F;
            this.pendingBreak = 0.0F;
            this.pendingIndent = 0;
            this.openIndents = 0;
        }

        // Line height is read from the host in both cases rather than inherited.
        this.lineHeight = this.host.getLineHeight();
    }

    @Override
    public void finish() {
        // The open block is closed before the counters are handed back, because closeBlock itself
        // bumps blockDepth.
        this.closeBlock();
        if (this.parent instanceof HorizontalRuleBox) {
            HorizontalRuleBox pb = (HorizontalRuleBox) this.parent;
            pb.blockDepth = this.blockDepth;
            pb.lastBottom = this.lastBottom;
            pb.pendingSpace = this.pendingSpace;
            pb.pendingBreak = this.pendingBreak;
            pb.pendingIndent = this.pendingIndent;
            pb.openIndents = this.openIndents;
            this.blockDepth = 0;
            this.lastBottom = 0.0F;
            this.pendingSpace = 0.0F;
            this.pendingBreak = 0.0F;
            this.pendingIndent = 0;
            this.openIndents = 0;
        } else if (this.pendingBreak > this.lastBottom) {
            this.context.writeString(HtmlGenerator.createSpacer(this.pendingBreak));
        }

    }

    @Override
    public void openBlock() {
        CellStyle cellStyle = this.styles.cellStyle;
        // The shared CellStyle on the stylesheet is recomputed for this element; an empty key
        // yields Messages.EMPTY, so no class is needed.
        cellStyle.computeKey(this.host, this, this.metrics);
        String cssClass = !cellStyle.isEmpty() ? this.styles.tagCache.getCellClass(cellStyle) : Messages.EMPTY;
        // A new block starts when a different class instance comes back, when other output has
        // been written since the last open, or when indentation is waiting; otherwise the current
        // DIV is reused.
        if (this.alignment != cssClass || this.lastPosition != this.context.getOutputOffset() || this.pendingIndent > 0) {
            this.closeBlock();
            this.flushIndent(this.context);
            String prefix = this.host.getPrefix();
            // The host prefix goes before the DIV, except for the first block directly inside a
            // ListWriter, where it is written after the opening tag.
            if (prefix != null && (this.blockDepth > 0 || !(this.parent instanceof ListWriter))) {
                this.context.writeString(prefix);
                prefix = null;
            }

            if (cssClass != Messages.EMPTY) {
                this.context.writeString(HtmlGenerator.openDivTag(cssClass));
            } else if (this.blockDepth > 0) {
                this.context.writeString("<DIV>");
            }

            if (prefix != null) {
                this.context.writeString(prefix);
            }

            this.open = true;
            this.alignment = cssClass;
            this.lastPosition = this.context.getOutputOffset();
        }

    }

    @Override
    public void closeBlock() {
        // A null alignment means no block is open, so repeated calls write nothing.
        if (this.alignment != null) {
            if (this.alignment != Messages.EMPTY || this.blockDepth > 0) {
                this.context.writeString("</DIV>");
            }

            this.open = false;
            this.alignment = null;
            ++this.host.lineCount;
            this.host.blockClosed(this);
            // Each closed block counts toward blockDepth, which later lets pendingSpace and plain
            // DIV wrappers take effect.
            ++this.blockDepth;
        }

    }

    @Override
    public int emitRule() {
        // Pending indentation is written first, so the rule lands inside the DL/DD nesting.
        this.flushIndent(this.context);
        StringBuffer style = new StringBuffer();
        boolean legacy = false;
        // When the attribute read as borderStyle is enabled, the rule is drawn as a top border
        // whose thickness also sets the height; otherwise height and color are set directly and
        // NOSHADE is added.
        if (this.isEnabled(268435457)) {
            int borderStyle = this.getIntAt(268435457);
            int metric;
            if (this.isEnabled(268435458)) {
                float t = this.getFloatAt(268435458);
                metric = this.metrics.toPixels(t);
                if (borderStyle == 2) {
                    // a double line needs a thickness divisible by three
                    if (metric < 3) {
                        metric = 3;
                    }

                    // Rounds to the nearest multiple of three: 4 px becomes 3, 5 px becomes 6, and
                    // values up to 3 end at 3.
                    switch (metric % 3) {
                        case 1:
                            --metric;
                            break;
                        case 2:
                            ++metric;
                            break;
                        default:
                            break;
                    }
                } else if (metric < 1) {
                    // Other border styles keep at least one pixel.
                    metric = 1;
                }
            } else {
                // Without an explicit thickness, a double rule defaults to 6 px and any other
                // style to 2 px.
                metric = borderStyle == 2 ? 6 : 2;
            }

            // %1% appears twice, so one pixel value fills both the border-top width and the
            // height; BORDER_STYLES is indexed by the raw style number.
            Messages.appendFormat(style, "border-width:0px; border-top: %1%px %2% %3%; height:%1%px; ", String.valueOf(metric), HtmlConstants.BORDER_STYLES[borderStyle], HtmlGenerator.colorToHtml(this.getColorAt(268435459)));
        } else {
            if (this.isEnabled(268435458)) {
                float _t = this.getFloatAt(268435458);
                Messages.appendFormat(style, "height:%1%px; ", String.valueOf(this.metrics.toPixels(_t)));
                legacy = true;
            }

            if (this.isEnabled(268435459)) {
                Messages.appendFormat(style, "color:%1%; background-color:%1%; ", HtmlGenerator.colorToHtml(this.getColorAt(268435459)));
                legacy = true;
            }
        }

        // Reuses the shared Bounds instance; loadFrom fills it from this element's rule margin
        // before applyLayout adds deferred spacing and indentation.
        Bounds barge = Bounds.SHARED;
        barge.loadFrom(this, ElementFlags.RULE_MARGIN);
        this.applyLayout(barge);
        int widthMode = this.getIntAt(268435460);
        // Width mode 0 leaves the width unset; mode 1 writes a percentage and mode 2 a point
        // width, both computed after subtracting the margins held in top and right.
        if (widthMode != 0) {
            float maxWidth = this.getWidth();
            float width = maxWidth - barge.top - barge.right;
            if (width < 0.0F) {
                width = 0.0F;
            }

            switch (widthMode) {
                case 1:
                    // For example, maxWidth 400 with margins of 20 and 20 gives width 360 and
                    // ratio 90, which writes width:90%; a ratio of 100 or more writes no width.
                    int ratio = ArrayUtil.round(width / maxWidth * 100.0F);
                    if (ratio < 100) {
                        Messages.appendFormat(style, "width:%1%%; ", String.valueOf(ratio));
                    }
                    break;
                case 2:
                    Messages.appendFormat(style, "width:%1%%2%; ", Messages.formatNumber(width), "pt");
                    break;
                default:
                    break;
            }

            // Alignment 0 writes margin-right:auto and 2 writes margin-left:auto, which in CSS
            // pushes the rule to the left or right edge; 1 zeroes both margins. With a percentage
            // width, case 0 also zeroes the right margin and case 2 the one held in top.
            switch (this.getIntAt(67108867)) {
                case 0:
                    if (widthMode == 1) {
                        barge.right = 0.0F;
                    }

                    style.append("margin-right:auto; ");
                    break;
                case 1:
                    barge.right = 0.0F;
                    barge.top = 0.0F;
                    break;
                case 2:
                    if (widthMode == 1) {
                        barge.top = 0.0F;
                    }

                    style.append("margin-left:auto; ");
                    break;
                default:
                    break;
            }
        }

        StringBuffer target = new StringBuffer();
        this.host.appendPrefix(target);
        boolean hasWrappers = false;
        // Non-empty margins are applied by a wrapping DIV with its own cached class rather than on
        // the HR itself.
        if (!barge.isEmpty()) {
            target.append(HtmlGenerator.openDivTag(this.styles.cssFor(barge)));
            hasWrappers = true;
        }

        target.append("<HR");
        int length = style.length();
        if (length > 0) {
            // drop the trailing "; " separator
            HtmlGenerator.appendClassAttribute(target, this.styles.cacheRule(style.substring(0, length - 2)));
            // NOSHADE is added only for the height/color form, never for the border form.
            if (legacy) {
                target.append(" NOSHADE");
            }
        }

        target.append('>');
        if (hasWrappers) {
            target.append("</DIV>");
        }

        // Written as one raw string, then counted like a closed block so later spacing and
        // wrappers treat the rule as prior content.
        this.context.writeRaw(target.toString());
        ++this.host.lineCount;
        this.host.blockClosed(this);
        ++this.blockDepth;
        return 3;
    }

    @Override
    protected int flushSpace(float height) {
        // Hard breaks are always honoured, so the gap is at least pendingBreak.
        if (height < this.pendingBreak) {
            height = this.pendingBreak;
        }

        this.pendingBreak = 0.0F;
        // Pending space applies only if it is larger, not already covered by lastBottom, and
        // something was written before; height 0, pendingBreak 6, pendingSpace 10, lastBottom 4
        // and blockDepth 2 give a 10 spacer.
        if (height < this.pendingSpace && this.lastBottom < this.pendingSpace && this.blockDepth > 0) {
            height = this.pendingSpace;
        }

        this.pendingSpace = 0.0F;
        if (height > 0.0F) {
            this.context.writeString(HtmlGenerator.createSpacer(height));
            ++this.blockDepth;
            ++this.host.lineCount;
            // A spacer only ever raises lastBottom.
            if (this.lastBottom < height) {
                this.lastBottom = height;
            }
        }

        return 1;
    }

    @Override
    protected float getPendingSpace() {
        return this.pendingSpace;
    }

    @Override
    protected void setPendingSpace(float height) {
        this.pendingSpace = height;
    }

    @Override
    public void raisePendingSpace(float height) {
        if (this.pendingSpace < height) {
            this.pendingSpace = height;
        }

    }

    /**
     * At the start of output only hard breaks are recorded, so no soft gap precedes the first
     * block; afterwards a break raises pendingBreak and other spacing raises pendingSpace, each
     * keeping the maximum.
     */
    @Override
    public void applyBreak(float spacing, boolean breakRule) {
        if (this.blockDepth == 0) {
            if (breakRule && this.pendingBreak < spacing) {
                this.pendingBreak = spacing;
            }
        } else if (breakRule) {
            if (this.pendingBreak < spacing) {
                this.pendingBreak = spacing;
            }
        } else if (this.pendingSpace < spacing) {
            this.pendingSpace = spacing;
        }

    }

    /**
     * Keeps the largest requested break; raiseBreakFloor does the same.
     */
    @Override
    public void raiseBreak(float spacing) {
        if (this.pendingBreak < spacing) {
            this.pendingBreak = spacing;
        }

    }

    @Override
    public void raiseBreakFloor(float spacing) {
        if (this.pendingBreak < spacing) {
            this.pendingBreak = spacing;
        }

    }

    @Override
    public void addIndent(float left, float right) {
        // Indents accumulate; applyLayout adds indentX to the top field and indentY to the right
        // field of each layout box.
        this.indentX += left;
        this.indentY += right;
    }

    /**
     * Merges deferred spacing into the box's bottom by the same rules as flushSpace, clamps left
     * at zero and stores it in lastBottom, then offsets top and right by the accumulated
     * indentation; both pending gaps are consumed.
     */
    void applyLayout(Bounds layout) {
        if (layout.bottom < this.pendingBreak) {
            layout.bottom = this.pendingBreak;
        }

        this.pendingBreak = 0.0F;
        if (layout.bottom < this.pendingSpace && this.lastBottom < this.pendingSpace && this.blockDepth > 0) {
            layout.bottom = this.pendingSpace;
        }

        this.pendingSpace = 0.0F;
        if (layout.left < 0.0F) {
            layout.left = 0.0F;
        }

        this.lastBottom = layout.left;
        layout.top += this.indentX;
        layout.right += this.indentY;
    }

    @Override
    public void indent() {
        // Only counts the request; the DL/DD pair is written by flushIndent before the next block
        // or rule.
        ++this.pendingIndent;
    }

    void flushIndent(GeneratorContext writer) {
        if (this.pendingIndent > 0) {
            if (this.listStyle == null) {
                // The margin:0pt class is looked up once per attach and then reused.
                this.listStyle = this.styles.tagCache.getStyleClass("margin:0pt; ");
            }

            // Writes one DL/DD pair per pending level: two pending levels produce two nested pairs
            // and raise openIndents by 2.
            writer.writeRaw(Messages.repeat(Messages.format("<DL CLASS=\"%1%\"><DD>", this.listStyle), this.pendingIndent));
            this.openIndents += this.pendingIndent;
            this.pendingIndent = 0;
        }

    }

    @Override
    public void outdent() {
        // Closes one written level if there is one; otherwise it cancels a requested level that
        // was never flushed, and it does nothing when neither exists.
        if (this.openIndents > 0) {
            this.context.writeRaw("</DD></DL>");
            --this.openIndents;
        } else if (this.pendingIndent > 0) {
            --this.pendingIndent;
        }

    }
}
