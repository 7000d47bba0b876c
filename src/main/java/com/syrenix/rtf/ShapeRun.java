package com.syrenix.rtf;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.util.FileUtils;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.Messages;
import com.syrenix.element.Size;
import com.syrenix.element.StyleConstants;
import com.syrenix.generator.element.AbstractBlockRenderer;
import com.syrenix.generator.element.BlockProcessor;
import com.syrenix.generator.element.Hyperlink;
import com.syrenix.generator.element.FileAttachment;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.ImageSource;

import java.io.File;
import java.io.InputStream;

/**
 * Renders an &lt;image&gt; element in the RTF document.
 */
public class ShapeRun extends AbstractBlockRenderer {
    /**
     * The same object as the one passed to the super constructor, kept here under its concrete
     * type.
     */
    private RtfText settings; // just an alias for fast access
    private RtfGenerator document; // just an alias for fast access
    private RtfState pageState;

    public ShapeRun(RtfText settings) {
        super(settings);
        this.settings = settings;
    }

    @Override
    protected void attach(GenContext context, BlockProcessor parent) {
        super.attach(context, parent);
        // The write methods read document and pageState, so attach must run before any of them.
        // The cast requires the inherited config to be an RtfGenerator.
        document = (RtfGenerator)config;
        pageState = document.output;
    }

    // Writeable operations

    /**
     * Appends text to the current block.
     *
     * @param text the substring to write
     * @param flags passed on to the block
     * @return 0 for empty text, otherwise 1
     */
    @Override
    public int addTextInternal(String text, int flags) {
        // Empty text returns before the flush, so it does not change the block.
        if (text.length() == 0) {
            return 0;
        }
        ((TextBlockWriter)parentBlock).ensureBlock();

        // The parent's pending output is flushed first, so this text is added after it in order.
        pageState.currentBlock.appendText(this, text, flags);
        return 1;
    }

    /**
     * Appends a LINE separator to the current block.
     *
     * @return 1
     */
    @Override
    public int addTextFlags() {
        ((TextBlockWriter)parentBlock).ensureBlock();
        pageState.currentBlock.appendLineBreak(this);
        return 1;
    }

    /**
     * Passes the given values to the current block, if enabled by the settings.
     *
     * @param barcodes the values to write
     * @param render not used here
     */
    @Override
    public void applyRegions(Hyperlink[] barcodes, boolean render) {
        // Three checks run in order: suppressed document, hyperlinks off, then a kind-0 first
        // value while bookmarks are off. Each one drops the values without flushing. When
        // bookmarks are off, barcodes must hold at least one element.
        if (document.inHeaderFooter) {
            return;
        }
        if (!settings.hlinks) {
            return;
        }
        if (!settings.bookmarks && barcodes[0].getKind() == 0) {
            return;
        }
        ((TextBlockWriter)parentBlock).ensureBlock();
        pageState.currentBlock.beginTable(this, barcodes);
    }

    /**
     * Passes the given values to the current block, if enabled by the settings.
     *
     * @param barcodes the values to write
     */
    @Override
    public void applyRegionsOnly(Hyperlink[] barcodes) {
        // Same checks as applyRegions, but endTable is not given this writer.
        if (document.inHeaderFooter) {
            return;
        }
        if (!settings.hlinks) {
            return;
        }
        if (!settings.bookmarks && barcodes[0].getKind() == 0) {
            return;
        }
        ((TextBlockWriter)parentBlock).ensureBlock();
        pageState.currentBlock.endTable(barcodes);
    }

    // Imaging

    // determine the image size as container size for the image
    private Size computeImageSize() {
        // calculate available width
        float width = super.getSize();
        width -= pageState.totalWidth;
        width -= pageState.totalHeight;
        width -= parentBlock.getFloat(70254593) + NodeState.getWidth(69206272, parentBlock) + parentBlock.getFloat(71303169)
                + parentBlock.getFloat(70254594) + NodeState.getWidth(69206528, parentBlock) + parentBlock.getFloat(71303170);
        // Clamped so the container width is never negative.
        if (width < 0) {
            width = 0;
        }
            // calculate available height
        float height = super.getPadding();
        // Height loses the border width and one parent float property on each of two edges.
        height -= NodeState.getWidth(69206784, parentBlock) + parentBlock.getFloat(71303171)
                + NodeState.getWidth(69207040, parentBlock) + parentBlock.getFloat(71303172);

        // Clamped so the container height is never negative.
        if (height < 0) {
            height = 0;
        }
        return new Size(width, height);
    }

    // produce a RTF image specification string
    private String buildPictureRtf(ImageSource image, Size container) throws GeneratorException {
        // An empty result tells writeImage that loading failed, so it shows a placeholder.
        StringBuffer rtf = new StringBuffer();
        // res stays 0 when the stream is null or the size has no area. It is stored in
        // image.scale in every case.
        float res = 0;

        // load image and get its size
        InputStream in;
        // With a null stream, the image is neither closed nor disposed, and "" is returned.
        if ((in = image.openStream()) != null) {
            // For EMF the pixel size is scaled by 3/5 before toTwips; for example, 500 pixels
            // become 300.
            Size size; // original image size in twips
                // fetch size of the image
            if (image.kind == 2) {
                // for EMF use guessed size (forced)
                size = new Size(lengthUnit.fromScreenPixels((int)((float)image.pixelWidth * 3f / 5f)),
                        lengthUnit.fromScreenPixels((int)((float)image.pixelHeight * 3f / 5f)));
            } else {
                // use determined image size in twips
                size = image.toDimension();
            }
            // Output is built only for a size with area or for status 1. Otherwise the result
            // stays empty.
            if (size.isPositive() || image.sourceType == 1) {
                NodeState[] borders = document.initBorders(null, this, StyleConstants.imageBorderKeys); // L.R.T.B order
                // Indices 0 and 1 shrink the width and 2 and 3 the height. The caller's container
                // object is changed in place.
                container.width -= borders[0].getPadding() + borders[1].getPadding();
                container.height -= borders[2].getPadding() + borders[3].getPadding();

                Size fit = createStyle(size, container);
                // The fitted width becomes image.scale.
                res = fit.width;

                boolean isInFrame = false;
                if (settings.tuneForMsWord) {
                    int frameType = getInt(184549377);
                    if (frameType == 4 || frameType == 5) {
                        isInFrame = true; // use "shape" tag
                        // This opens four groups (\shp, \shpinst, \sp, \sv), which the "}}}}"
                        // below closes only when data was copied.
                        rtf.append("{\\shp{\\*\\shpinst");
                        int x = borders[0].getPadding(); // left border
                        rtf.append("\\shpleft").append(String.valueOf(x));
                        // Truncates the fitted size; for example, x=20 and fit.width=1440.7 give
                        // \shpright1460.
                        rtf.append("\\shpright").append(String.valueOf(x + (int)fit.width));
                        int y = borders[2].getPadding(); // top border
                        rtf.append("\\shptop").append(String.valueOf(y));
                        rtf.append("\\shpbottom").append(String.valueOf(y + (int)fit.height));
                        rtf.append("\\shpbxcolumn\\shpbxignore\\shpbypara\\shpbyignore");
                        rtf.append("\\shpfhdr0\\shpwr4\\shpwrk0\\shpfblwtxt0\\shpz0");
                        // posh is 1 for frame type 4 and 3 for frame type 5.
                        rtf.append("{\\sp{\\sn posh}{\\sv ").append(frameType == 4?'1':'3').append("}}");
                        rtf.append("{\\sp{\\sn posrelh}{\\sv 2}}");
                        rtf.append("{\\sp{\\sn posv}{\\sv 1}}{\\sp{\\sn posrelv}{\\sv 3}}");
                        rtf.append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}");

                        rtf.append("{\\sp{\\sn shapeType}{\\sv 75}}{\\sp{\\sn pib}{\\sv ");
                    }
                }
                // This group is closed after the stream copy.
                rtf.append("{\\pict");
                for (int i = 0, n = borders.length; i < n; ++i) {
                    NodeState brd = borders[i];
                    if (!brd.isNone()) {
                        // Only non-empty borders are written, each with the prefix for its index.
                        rtf.append(brd.toRtf(RtfConstants.BORDER_CODES[i]));
                    }
                }

                // n stays 0 for a format outside 1-5 or when copying throws, and either case
                // clears the buffer.
                int n = 0;
                try {
                    switch (image.kind) {
                    case 1:
                        int skipBytes = 0;
                        if (image.sourceType == 2) {
                            // add placeable WMF size specification
                            appendPictureSize(rtf, size, fit);
                            // Only status 2 gets size tokens and skips the first 22 bytes; other
                            // WMF data is copied whole.
                            skipBytes = 22; // skip placeable header
                        }
                        rtf.append("\\wmetafile8 ");
                        n = FileUtils.appendRange(rtf, in, skipBytes, -1);
                        break;
                    case 2:
                        appendPictureSize(rtf, size, fit);
                        rtf.append("\\emfblip ");
                        n = FileUtils.appendRange(rtf, in, 0, -1);
                        break;
                    case 3:
                        appendPictureSize(rtf, size, fit);
                        rtf.append("\\jpegblip ");
                        n = FileUtils.appendRange(rtf, in, 0, -1);
                        break;
                    case 4:
                    case 5:
                        appendPictureSize(rtf, size, fit);
                        rtf.append("\\pngblip ");
                        n = FileUtils.appendRange(rtf, in, 0, -1);
                        break;
                    }
                    rtf.append('}');
                } catch (Exception e) {
                    // Any exception here, including one from appendPictureSize, discards the
                    // partial output.
                    n = 0;
                }
                if (n > 0) {
                    if (isInFrame) {
                        rtf.append("}}}}");
                    }
                } else {
                    // Truncating yields "", which writeImage treats as a load failure.
                    rtf.setLength(0);
                }
            }
            // The image is closed whether or not the output is kept. It is disposed only in
            // image source 4 (an element image).
            image.close();
            if (templateElement.getColumns() == 4) {
                image.deleteTempFile();
            }
        }
        image.scale = res;
        return rtf.toString();
    }

    // Appends an image scaling specification
    private void appendPictureSize(StringBuffer buffer, Size original, Size fit) {
        // append original image size
        float size = LengthUnit.toUnits((int)original.width) * 100f;
        // \picw and \pich take the original size through LengthUnit.toUnits, times 100, rounded.
        buffer.append("\\picw").append(String.valueOf(ArrayUtil.round(size)));
        size = LengthUnit.toUnits((int)original.height) * 100f;
        buffer.append("\\pich").append(String.valueOf(ArrayUtil.round(size)));
        // determine aspect ratio for goal size
        float aspectRatio = fit.width / original.width;
        // determine magnification factor
        float max = Math.max(original.width, original.height);
        // 1440 twips per inch.
        float inches = max / 1440f; // convert to inches
        int magnification = 1; // magnification factor (power of two)
        // Doubles until the largest side divided by magnification is at most 22.75 inches. For
        // example, 50 inches gives 50, then 25, then 12.5, so magnification is 4.
        while (inches / magnification > 22.75) {
            magnification <<= 1; // multiply by 2
        }
        // determine scaling value
        float aspectValue = aspectRatio * 100f; // as a percentage
        // For example, fit 720 of original 1440 gives 50%; times a magnification of 4 gives 200.
        aspectValue = ArrayUtil.round(aspectValue * magnification);
        // add scaling specification
        buffer.append("\\picscalex").append(String.valueOf((int)aspectValue));
        buffer.append("\\picscaley").append(String.valueOf((int)aspectValue));
        // Goal times scale / 100 must equal the fitted size. For example, fit.width 720 and scale
        // 200 give a goal of 360. Without magnification, the original size scaled by the ratio
        // already gives fit.
        if (magnification > 1) {
            // use desired size * 100 / picscale
            appendPictureGoal(buffer, fit.width / aspectValue * 100f, fit.height / aspectValue * 100f);
        } else {
            appendPictureGoal(buffer, original.width, original.height);
        }
    }

    // Appends image size setup section
    private void appendPictureGoal(StringBuffer buffer, float width, float height) {
        // Rounded to an int.
        buffer.append("\\picwgoal").append(String.valueOf(ArrayUtil.round(width)));
        buffer.append("\\pichgoal").append(String.valueOf(ArrayUtil.round(height)));
    }

    @Override
    public int doRender() throws GeneratorException {
        // Returns 0 with no output while stepping is enabled.
        if (session.isBlockFlag()) {
            return 0;
        }
        String imageRtf;
        String source;
        float imageResolution;
        if (settings.storeGraphicsInRtf) {
            // buildPictureRtf shrinks this object by the border widths.
            Size size = computeImageSize(); // use as a hint only when direct rotation is allowed
            // renderImage gets a size hint only when rotation is allowed and the element flag is
            // set; otherwise it gets null.
            boolean direct = settings.allowRotation && getBoolean(187695105);
            ImageSource image = templateElement.resolveSection(session, direct? size: null);
            imageRtf = buildPictureRtf(image, size);
            source = image.source;
            imageResolution = image.scale;
        } else {
            FileAttachment image = templateElement.createNode(session, computeImageSize());
            if (image.filePath != null) {
                // add a field with file specification
                String path = document.toRelativePath(image.filePath).replace(File.separatorChar, '/');
                imageRtf = Messages.format("{\\field{\\*\\fldinst INCLUDEPICTURE \"%1%\" \\\\d}{\\fldrslt}}", path);
            } else {
                imageRtf = Messages.EMPTY;
            }
            source = image.source;
            // A referenced file reports resolution 0.
            imageResolution = 0;
        }
        // The size is computed again because the earlier container was reduced in place.
        if (imageRtf.length() == 0) {
            // failed to load the image, show a broken image instead
            ImageSource image = document.createTempFileImage("/com/syrenix/icons/no-image.png", null);
            imageRtf = buildPictureRtf(image, computeImageSize());
            imageResolution = image.scale;
            // add alt-text and image name
            StringBuffer alt = new StringBuffer();
            String altText = templateElement.getDescription(session);
            if (altText != null) {
                alt.append(altText);
            }
            // The source is shown only with showFailedPaths, and ": " is added only after a
            // caption.
            if (source != null && settings.showFailedPaths) {
                if (alt.length() > 0) {
                    alt.append(": ");
                }
                alt.append(source);
            }
            // With alt text, the bracketed superscript is written even if the icon produced no
            // RTF, and the resolution is reset to 0.
            if (alt.length() > 0) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("{\\plain\\fs24");
                if (imageRtf.length() > 0) {
                    buffer.append(imageRtf);
                    buffer.append(' ');
                }
                // emit as superscript
                buffer.append("\\super [");
                buffer.append(RtfText.encodeRtfText(alt.toString()));
                buffer.append("]}");
                imageRtf = buffer.toString();
                imageResolution = 0f;
            }
        }
        ((TextBlockWriter)parentBlock).ensureBlock();

        ParagraphWriter block = pageState.currentBlock;
        // The writer is attached before the image is added. The resolution is truncated to int.
        block.appendWithState(this, false);
        block.appendCellText(imageRtf, (int)imageResolution);
        return 1;
    }
}
