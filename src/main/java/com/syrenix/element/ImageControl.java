/*
 * Models an image element of a template: an integer source type picks where the image comes from,
 * with one path or expression field per source, plus optional output-directory, output-file-name,
 * title and alternate-text expressions. Loading a template feeds values in through readProperty,
 * which is keyed by integer property ids. Saving goes through writeProperties, which writes only
 * the source field that matches the current type. The file path is turned on demand into a cached
 * template-relative path or into a URL. A private accessor subclass, created by createState,
 * redirects a group of ids that carry extra bits to the plain id when parent visibility and values
 * are looked up.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * 画像要素を表す
 */
public class ImageControl extends BorderFormat {
    /**
     * Image source selector. writeProperties writes FILE for 0, URL_EXPR for 1, RES_EXPR for 2 and
     * OBJ_EXPR for 3, and any other value writes no source field.
     */
    private int imageType;
    private String filePath;
    private String urlExpr;
    private String resExpr;
    private String objExpr;
    /**
     * Cache for getResolvedPath, where null means not yet computed. setFilePath resets it, and the
     * copy constructor leaves it null, so a copy recomputes it against its own template.
     */
    private String resolvedPath = null;
    private String outputDirExpr;
    private String outputFileNameExpr;
    private String titleExpr;
    private String altTextExpr;

    /**
     * Starts with source type 0 and every string set to the shared empty value, so writeProperties
     * skips the optional expressions until they are given.
     */
    public ImageControl() {
        this.imageType = 0;
        this.filePath = Messages.EMPTY;
        this.urlExpr = Messages.EMPTY;
        this.resExpr = Messages.EMPTY;
        this.objExpr = Messages.EMPTY;
        this.outputDirExpr = Messages.EMPTY;
        this.outputFileNameExpr = Messages.EMPTY;
        this.titleExpr = Messages.EMPTY;
        this.altTextExpr = Messages.EMPTY;
    }

    // Copy constructor
    private ImageControl(ImageControl source) {
        // Copies each setting field by reference, which is harmless because strings are immutable.
        // resolvedPath is not copied and stays null until it is first asked for.
        super(source);
        this.imageType = source.imageType;
        this.filePath = source.filePath;
        this.urlExpr = source.urlExpr;
        this.resExpr = source.resExpr;
        this.objExpr = source.objExpr;
        this.outputDirExpr = source.outputDirExpr;
        this.outputFileNameExpr = source.outputFileNameExpr;
        this.titleExpr = source.titleExpr;
        this.altTextExpr = source.altTextExpr;
    }

    /**
     * Each element gets its own accessor that wraps this instance, and its bit-mask overrides
     * decide parent visibility and values.
     */
    @Override
    protected FormulaControl createState() {
        return new ImageControlAccessor(this);
    }

    protected String getTypeName2() {
        return "at Image Control";
    }

    /**
     * Returns the image source type held in imageType.
     */
    public final int getColumns() {
        return imageType;
    }

    public final void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public final String getFilePath() {
        return filePath;
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
        // Clearing the cache forces getResolvedPath to recompute from the new path on its next
        // call.
        resolvedPath = null;
    }

    /**
     * Computes once and then caches. A null or empty path yields "???", an absolute path is made
     * relative to the template directory, and a relative path such as "img/a.png" is returned
     * unchanged.
     */
    public final String getResolvedPath() {
        if (resolvedPath == null) {
            if (filePath == null || filePath.length() <= 0) {
                resolvedPath = "???";
            } else if (new File(filePath).isAbsolute()) {
                resolvedPath = FileUtils.relativePath(getTemplate().directory, filePath);
            } else {
                resolvedPath = filePath;
            }
        }
        return resolvedPath;
    }

    /**
     * When the template was loaded from a URL, filePath is resolved against that URL; otherwise
     * filePath is converted on its own into a URL.
     */
    public final URL getFileUrl() {
        TemplateImpl impl = getTemplate();
        return impl.fromUrl
                ? FileUtils.resolveUrl(impl.getUrl(), filePath, true)
                : FileUtils.toUrl(filePath, true);
    }

    public final String getUrlExpr() {
        return urlExpr;
    }

    public final void setUrlExpr(String urlExpr) {
        this.urlExpr = urlExpr;
    }

    public final String getResExpr() {
        return resExpr;
    }

    public final void setResExpr(String resExpr) {
        this.resExpr = resExpr;
    }

    public final String getObjExpr() {
        return objExpr;
    }

    public final void setObjExpr(String objExpr) {
        this.objExpr = objExpr;
    }

    public String getOutputDirExpr() {
        return outputDirExpr;
    }

    public void setOutputDirExpr(String outputDirExpr) {
        this.outputDirExpr = outputDirExpr;
    }

    public String getOutputFileNameExpr() {
        return outputFileNameExpr;
    }

    public void setOutputFileNameExpr(String outputFileNameExpr) {
        this.outputFileNameExpr = outputFileNameExpr;
    }

    public String getTitleExpr() {
        return titleExpr;
    }

    public void setTitleExpr(String titleExpr) {
        this.titleExpr = titleExpr;
    }

    public String getAltTextExpr() {
        return altTextExpr;
    }

    public void setAltTextExpr(String altTextExpr) {
        this.altTextExpr = altTextExpr;
    }

    public final int getClassId() {
        return getInt(184549377);
    }

    @Override
    public final int getKind() {
        return KIND_IMAGE_CONTROL;
    }

    @Override
    public BaseElement copy() {
        return new ImageControl(this);
    }

    /**
     * Returns the allowed type table for the given parameter set. setId must lie in 0..20, the 21
     * entries of paramTypes, or an ArrayIndexOutOfBoundsException is thrown; entries 3 and 8 are
     * FULL_RANGE and entry 13 is TYPE_SPECIAL.
     */
    @Override
    public int[] allowedTypes(int setId) {
        return paramTypes[setId];
    }

    @Override
    public int[] getValueRange() {
        return Constants.FULL_RANGE;
    }

    @Override
    public int getLevel() {
        return 20;
    }

    /**
     * Maps each known property id to one field and returns true, while unknown ids go to
     * BorderFormat.readProperty. Every source field is accepted whatever imageType is, but only
     * the selected one survives the next writeProperties.
     */
    @Override
    public boolean readProperty(int id, TemplateReader reader) throws TemplateException, IOException {
        switch (id) {
        case -928113730:
            imageType = reader.readEnumValue(ParamConstants.IMAGE_SOURCE_NAMES);
            return true;

        case 2157948:
            filePath = reader.readFilePath();
            return true;

        case -158426395:
            urlExpr = reader.readPath();
            return true;

        case 897198173:
            objExpr = reader.readPath();
            return true;

        case 455867988:
            resExpr = reader.readPath();
            return true;

        case 1074320389:
            outputDirExpr = reader.readPath();
            return true;

        case -1558007004:
            outputFileNameExpr = reader.readPath();
            return true;

        case -1259150436:
            titleExpr = reader.readPath();
            return true;

        case -1001799023:
            altTextExpr = reader.readPath();
            return true;

        default:
            return super.readProperty(id, reader);
        }
    }

    /**
     * Writes the settings for properties of this template code.
     */
    @Override
    protected void writeProperties(TemplateWriter writer) {
        // Base class settings come first, then IMAGE_TYPE, which is written unconditionally.
        super.writeProperties(writer);
        writer.writeEnum(imageType, ParamConstants.IMAGE_SOURCE_NAMES, "IMAGE_TYPE");
        // Only the selected source is saved. With imageType 1, for example, only URL_EXPR is
        // written even when filePath is also set.
        switch (imageType) {
        case 0:
            writer.writeFilePath(filePath, "FILE");
            break;
        case 1:
            writer.writeString(urlExpr, "URL_EXPR");
            break;
        case 2:
            writer.writeString(resExpr, "RES_EXPR");
            break;
        case 3:
            writer.writeString(objExpr, "OBJ_EXPR");
            break;
        default:
            // NOP
        }
        // Optional expressions are emitted only when non-empty, so the empty defaults never appear
        // in the output.
        if (Messages.isNotEmpty(outputDirExpr)) {
            writer.writeString(outputDirExpr, "OUTPUT_DIR_EXPR");
        }
        if (Messages.isNotEmpty(outputFileNameExpr)) {
            writer.writeString(outputFileNameExpr, "OUTPUT_FILE_NAME_EXPR");
        }
        if (Messages.isNotEmpty(titleExpr)) {
            writer.writeString(titleExpr, "TITLE_EXPR");
        }
        if (Messages.isNotEmpty(altTextExpr)) {
            writer.writeString(altTextExpr, "ALT_TEXT_EXPR");
        }
    }

    // Static fields

    private final static int[][] paramTypes = {
    	Constants.DEFAULT_TYPES,
    	Constants.DEFAULT_TYPES,
    	Constants.DEFAULT_TYPES,
    	Constants.FULL_RANGE,
    	Constants.DEFAULT_TYPES,
    	Constants.DEFAULT_TYPES,
    	Constants.DEFAULT_TYPES,
    	Constants.DEFAULT_TYPES,
        Constants.FULL_RANGE,
        Constants.DEFAULT_TYPES,
        Constants.DEFAULT_TYPES,
        Constants.DEFAULT_TYPES,
        Constants.DEFAULT_TYPES,
        Constants.TYPE_SPECIAL,
        Constants.DEFAULT_TYPES,
        Constants.DEFAULT_TYPES,
        Constants.DEFAULT_TYPES,
        Constants.DEFAULT_TYPES,
        Constants.DEFAULT_TYPES,
        Constants.DEFAULT_TYPES,
        Constants.DEFAULT_TYPES,
        };

    /**
     * Per-element state that changes parent lookups only for ids whose bits under mask 0x7ff00000
     * equal 186646528; all other ids use the ControlAccessor behaviour.
     */
    private static final class ImageControlAccessor extends ControlAccessor {
        public ImageControlAccessor(BorderFormat element) {
            super(element);
        }

        // Copy constructor
        protected ImageControlAccessor(BorderFormat element, ImageControlAccessor state) {
            super(element, state);
        }

        /**
         * Copies this state for the element passed as context, which must be a BorderFormat or the
         * cast throws ClassCastException.
         */
        @Override
        public Object copy(TemplateContext context) {
            return new ImageControlAccessor((BorderFormat)context, this);
        }

        @Override
        public boolean isParentVisible(int id) {
            // For ids in that group, visibility depends on the 0xf00 bits. When any are set, the
            // same id with those bits cleared is checked, so an id ending in 0x300 is visible
            // exactly when the id ending in 0x000 is. When none are set, the answer is false.
            if ((id & 0x7ff00000) == 186646528) {
                if ((id & 0xf00) != 0 && isVisibleId(id & ~0xf00)) {
                    return true;
                } else {
                    return false;
                }
            }

            return super.isParentVisible(id);
        }

        @Override
        public Object parentValue(int id) {
            // Mirrors isParentVisible: returns the value of the id with its 0xf00 bits cleared
            // when that id is visible, and null otherwise, including when no 0xf00 bits were set.
            if ((id & 0x7ff00000) == 186646528) {
                if ((id & 0xf00) != 0) {
                    id &= ~0xf00;
                    if (isVisibleId(id)) {
                        return getValueById(id);
                    }
                }
                return null;
            }
            return super.parentValue(id);
        }
    }
}
