package com.syrenix.section;

import com.syrenix.api.template.TemplateException;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Section element control displaying an image.
 */
public class ImageControl extends ControlBase {
    
    /**
     * Selects which one of fileName, urlExpr, resExpr and objExpr writeProperties saves: 0 to 3 in
     * that order. Any other value saves none of them.
     */
    private int imageType = 0;
    private String fileName = Messages.EMPTY;
    private String urlExpr = Messages.EMPTY;
    private String resExpr = Messages.EMPTY;
    private String objExpr = Messages.EMPTY;
    
    /**
     * Cache for getResolvedPath, null while not yet computed. setFileName clears it, and the copy
     * constructor leaves it null, so a copy computes its own on first use.
     */
    private String resolvedPath = null;

	private String outputDirExpr = Messages.EMPTY;
	private String outputFileNameExpr = Messages.EMPTY;
	private String titleExpr = Messages.EMPTY;
	private String altTextExpr = Messages.EMPTY;

    /**
     * One row per index passed to getKindRow: 21 rows, so valid indexes are 0 to 20. It matches
     * the ControlBase table except rows 3 and 8, which hold IMAGE_KINDS instead of CONTROL_KINDS.
     */
    private static final int[][] kinds = new int[][] {
        NodeKinds.DEFAULT_KINDS,
        NodeKinds.DEFAULT_KINDS,
        NodeKinds.DEFAULT_KINDS,
        NodeKinds.IMAGE_KINDS,
        NodeKinds.DEFAULT_KINDS,
        NodeKinds.DEFAULT_KINDS,
        NodeKinds.DEFAULT_KINDS,
        NodeKinds.DEFAULT_KINDS,
        NodeKinds.IMAGE_KINDS,
        NodeKinds.DEFAULT_KINDS,
        NodeKinds.DEFAULT_KINDS,
        NodeKinds.DEFAULT_KINDS,
        NodeKinds.DEFAULT_KINDS,
        NodeKinds.SPECIAL_KINDS,

        NodeKinds.DEFAULT_KINDS,
		NodeKinds.DEFAULT_KINDS,
		NodeKinds.DEFAULT_KINDS,
		NodeKinds.DEFAULT_KINDS,
		NodeKinds.DEFAULT_KINDS,
		NodeKinds.DEFAULT_KINDS,
		NodeKinds.DEFAULT_KINDS
    };
    
    /**
     * Constructs a new image control with default attributes.
     */
    public ImageControl() {
    }
    
    /**
     * Copy constructor.
     * 
     * @param src the control to copy
     */
    private ImageControl(ImageControl src) {
        super(src);
        
        // The expression fields are immutable strings, so sharing them with the source is enough.
        imageType = src.imageType;
        fileName = src.fileName;
        urlExpr = src.urlExpr;
        resExpr = src.resExpr;
        objExpr = src.objExpr;
		outputDirExpr = src.outputDirExpr;
		outputFileNameExpr = src.outputFileNameExpr;
		titleExpr = src.titleExpr;
		altTextExpr = src.altTextExpr;
    }
    
    @Override
    protected ElementAttributes createAccessor() {
        return new ImageAccessor(this);
    }

    protected String getLocationText() {
        return "at Image Control";
    }
    
    /**
     * Returns the source type of the image displayed by this control.
     * 
     * @return the image source type (0 file, 1 URL, 2 resource, 3 object)
     */
    public final int getImageType() { return imageType; }
    
    /**
     * Sets the source type of the image displayed by this control.
     * 
     * @param imageType the image source type (0 file, 1 URL, 2 resource, 3 object)
     */
    public final void setImageType(int imageType) {
        this.imageType = imageType;
    }
    
    /**
     * Returns the file name (possibly relative) of the image
     * displayed by this control.
     * <p>
     * The filename is written only if the image source type is 0 (file).
     * 
     * @return file name of the image
     */
    public final String getFileName() { return fileName; }
    
    /**
     * Sets the file name of the image.
     * 
     * @param fileName file name (possibly relative) of the image
     */
    public final void setFileName(String fileName) {
        this.fileName = fileName;
        // Drop the cached path so the next getResolvedPath uses the new name.
        resolvedPath = null;
    }
    
    /**
     * Returns the file name of the image for display. Absolute file names
     * are converted against the template directory. The result is cached
     * until the file name changes.
     * 
     * @return file name of the image for display, "???" if none is set
     */
    public final String getResolvedPath() {
        if (resolvedPath == null) {
            // A null or empty name caches "???" as well; it stays until setFileName is called.
            if (fileName == null || fileName.length() <= 0)
                resolvedPath = "???";
            else {
                File imgFile = new File(fileName);
                // Absolute names are shown relative to the template directory; relative names are
                // shown unchanged.
                if (imgFile.isAbsolute())
                    resolvedPath = FileUtils.relativize(getTemplate().directory, fileName);
                else
                    resolvedPath = fileName;
            }
        }
        
        return resolvedPath;
    }
    
    /**
     * Returns the absolute URL of the image.
     * 
     * @return absolute URL of the image
     */
    public final URL getUrl() {
        DocTemplate t = getTemplate();
        // A template loaded from a URL resolves the file name against that URL; otherwise the name
        // is turned into a URL on its own.
        return t.fromUrl ? FileUtils.resolveUrl(t.getUrl(), fileName, true)
                : FileUtils.toUrl(fileName, true);
    }
    
    /**
     * Returns the URL expression specifying the location of the image.
     * This property is written only if the image source type is 1 (URL).
     * 
     * @return URL expression specifying the location of the image
     */
    public final String getUrlExpr() { return urlExpr; }

    /**
     * Sets the URL expression specifying the location of the image.
     * 
     * @param urlExpr URL expression to set
     */
    public final void setUrlExpr(String urlExpr) {
        this.urlExpr = urlExpr;
    }
    
    /**
     * Returns the resource expression specifying the location of
     * the image. This property is written only if the image source
     * type is 2 (resource).
     * 
     * @return resource expression specifying the location of the image
     */
    public final String getResExpr() { return resExpr; }
    
    /**
     * Sets the resource expression specifying the location of the image.
     * 
     * @param resExpr expression to set
     */
    public final void setResExpr(String resExpr) {
        this.resExpr = resExpr;
    }    

    /**
     * Returns the object expression specifying the image.
     * This property is written only if the image source
     * type is 3 (object).
     * 
     * @return object expression specifying the image
     */
    public final String getObjExpr() { return objExpr; }
    
    /**
     * Sets the object expression specifying the image.
     * 
     * @param objExpr expression to set
     */
    public final void setObjExpr(String objExpr) {
        this.objExpr = objExpr;
    }

	/**
	 * @return the outputDirExpr
	 */
	public String getOutputDirExpr() {
		return outputDirExpr;
	}

	/**
	 * @param outputDirExpr the outputDirExpr to set
	 */
	public void setOutputDirExpr(String outputDirExpr) {
		this.outputDirExpr = outputDirExpr;
	}

	/**
	 * @return the outputFileNameExpr
	 */
	public String getOutputFileNameExpr() {
		return outputFileNameExpr;
	}

	/**
	 * @param outputFileNameExpr the outputFileNameExpr to set
	 */
	public void setOutputFileNameExpr(String outputFileNameExpr) {
		this.outputFileNameExpr = outputFileNameExpr;
	}

	/**
	 * @return the titleExpr
	 */
	public String getTitleExpr() {
		return titleExpr;
	}

	/**
	 * @param titleExpr the titleExpr to set
	 */
	public void setTitleExpr(String titleExpr) {
		this.titleExpr = titleExpr;
	}

	/**
	 * @return the altTextExpr
	 */
	public String getAltTextExpr() {
		return altTextExpr;
	}

	/**
	 * @param altTextExpr the altTextExpr to set
	 */
	public void setAltTextExpr(String altTextExpr) {
		this.altTextExpr = altTextExpr;
	}

	/**
     * Returns the image kind.
     * 
     * @return the image kind
     */
    public final int getImageKind() {
        return getIntAt(184549377);
    }

    @Override
    public final int getTypeIndex() { return 13; }

    @Override
    public SectionElement copy() {
        return new ImageControl(this);
    }

    @Override
    public int[] getKindRow(int kindVal) {
        // kindVal must be 0 to 20; anything else throws ArrayIndexOutOfBoundsException.
        return kinds[kindVal];
    }

    @Override
    public int[] getAllowedKinds() { return NodeKinds.IMAGE_KINDS; }

    @Override
    public int getDepth() {
        // Fixed depth, whatever the format kind, unlike the ControlBase rule.
        return 20;
    }
    
    @Override
    public boolean readProperty(int propId, ParamLoader loader)
    throws TemplateException, IOException {
        // Every source field is read whatever imageType says, so a loaded control can hold
        // several. Only the one matching imageType is written back.
        switch (propId) {
        case -928113730:
            imageType = loader.readEnum(TemplateConstants.IMAGE_SOURCE_KINDS);
            break;
        case 2157948:
            fileName = loader.readFileName();
            break;
        case -158426395:
            urlExpr = loader.readExpression();
            break;
        case 455867988:
            resExpr = loader.readExpression();
            break;
        case 897198173:
            objExpr = loader.readExpression();
            break;
        case 1074320389:
        	outputDirExpr = loader.readExpression();
        	break;
        case -1558007004:
        	outputFileNameExpr = loader.readExpression();
        	break;
        case -1259150436:
        	titleExpr = loader.readExpression();
        	break;
        case -1001799023:
        	altTextExpr = loader.readExpression();
        	break;
        default:
            // Ids not handled here go to the superclass, whose result is returned as is.
            return super.readProperty(propId, loader);
        }
        
        return true;
    }
    
    @Override
    protected void writeProperties(AttrWriter writer) {
        super.writeProperties(writer);
        
        // The type is written before the one source field it selects.
        writer.writeEnum(imageType, TemplateConstants.IMAGE_SOURCE_KINDS,
                "IMAGE_TYPE");
        switch (imageType) {
        case 0:
            writer.writeFileName(fileName, "FILE");
            break;
        case 1:
            writer.writeExpression(urlExpr, "URL_EXPR");
            break;
        case 2:
            writer.writeExpression(resExpr, "RES_EXPR");
            break;
        case 3:
            writer.writeExpression(objExpr, "OBJ_EXPR");
            break;
        default:
            break;
        }
        
		// Empty optional expressions are left out, so on reading they keep their Messages.EMPTY
		// defaults.
		if (Messages.isNotEmpty(outputDirExpr)) {
			writer.writeExpression(outputDirExpr, "OUTPUT_DIR_EXPR");
		}
            
		if (Messages.isNotEmpty(outputFileNameExpr)) {
			writer.writeExpression(outputFileNameExpr, "OUTPUT_FILE_NAME_EXPR");
		}

		if (Messages.isNotEmpty(titleExpr)) {
			writer.writeExpression(titleExpr, "TITLE_EXPR");
		}
            
		if (Messages.isNotEmpty(altTextExpr)) {
			writer.writeExpression(altTextExpr, "ALT_TEXT_EXPR");
		}
    }

    /**
     * Adds scope rules for one id group and leaves every other id to ControlAccessor.
     */
    private static final class ImageAccessor extends ControlAccessor {
        public ImageAccessor(ControlBase control) {
            super(control);
        }
        
        protected ImageAccessor(ControlBase control, ImageAccessor src) {
            super(control, src);
        }
        
        @Override
        public Object copyFor(ItemIterator iterator) {
            return new ImageAccessor((ControlBase)iterator, this);
        }
        
        @Override
        public boolean hasScopeDefault(int fullId) {
            // Bits 20 to 30 select the group, and bit 31 is ignored. 186646528 is 0xB200000, so
            // 0xB200301 falls in it and 0xC200301 goes to the superclass.
            if ((fullId & 0x7ff00000) != 186646528) {
                return super.hasScopeDefault(fullId);
            }
            
            // a partitioned id refers to the plain item when that is enabled
            if ((fullId & 0xf00) != 0
                    && isEnabled(fullId & ~0xf00)) {
                return true;
            }
            // Plain ids of this group, and partitioned ids whose plain item is disabled, have no
            // scope default here.
            return false;
        }
        
        @Override
        public Object getScopeValue(int fullId) {
            if ((fullId & 0x7ff00000) != 186646528) {
                return super.getScopeValue(fullId);
            }
            
            if ((fullId & 0xf00) != 0) {
                // Clearing bits 8 to 11 gives the plain id; for example, 0xB200301 becomes
                // 0xB200001.
                int simpleId = fullId & ~0xf00;
                return isEnabled(simpleId) ? getValue(simpleId) : null;
            }
            
            // Plain ids in this group yield null instead of the superclass value.
            return null;
        }
        
    }
}
