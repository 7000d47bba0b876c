/*
 * Image element that, in resolve, compiles the query for the image source chosen by getColumns()
 * plus optional queries for output directory, output file name, title and alternative text. At
 * generation time these are evaluated through the GenContext, and the results go to the
 * ElementImageBuilder from context.getSettings(), which yields a FileAttachment (createNode) or a
 * temporary ImageSource (resolveSection). Source codes are 0 local file, 1 URL, 2 resource, 3
 * binary object, 4 the current element's own image, and 5 and 6 icons named "icon_s" and "icon_b".
 * Each evaluation failure is wrapped with a fixed context string naming the setting that failed.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.util.Binary;
import com.syrenix.element.ImageControl;
import com.syrenix.element.Size;

import java.io.File;
import java.net.URL;

/**
  * Stock Image Element
  */

public final class ImageElement extends ImageControl
    implements ContentProvider,ConditionEvaluator,TemplateElement
{
    /**
     * Passed both when compiling an expression and when wrapping its evaluation failure, so both
     * kinds of message point at the same setting.
     */
    private static final String urlErrorContext = "at Image URL Expression";
    private static final String resourceErrorContext = "at Image Resource Expression";
    private static final String binaryErrorContext = "at Image Binary Object Expression";
    private static final String outputDirErrorContext = "at Expression for Image Output Directory";
    private static final String outputFileErrorContext = "at Expression for Image Output File Name";
    private static final String titleErrorContext = "at Image Title Expression";
    private static final String altTextErrorContext = "at Image Alternative Text Expression";


    public ImageElement( XmlGeneratorBase generator )  {
	// The helper is given this element; it compiles the expressions in resolve and, through
	// styleRefs, supplies the hyperlink regions.
	expressionHelper = new ContentRunner(generator, this );
    }


    private ContentRunner expressionHelper;

    public AbstractElementExpression getContent()  {
	return expressionHelper;
    }



    /**
     * Assigned only by resolve; each stays null when its source type is not selected or its
     * expression is empty.
     */
    private FlexQuery urlQuery = null;
    private FlexQuery resourceQuery = null;
    private FlexQuery binaryQuery = null;
    private FlexQuery outputDirQuery = null;
    private FlexQuery outputFileNameQuery = null;
    private FlexQuery titleQuery = null;
    private FlexQuery altTextQuery = null;


    public void resolve( ) throws  SyreNixException {
	// Returns before the base class resolves or anything is compiled, so every query field stays
	// null.
	if (isSplittable())  return;

	super.resolve();
	expressionHelper.initialize();

	// Only the expression for the selected source type is compiled, and the binary one uses
	// compileCheck instead of compileFinish; types 0 and 4 to 6 need no source expression.
	switch (getColumns()) {
	case 1: // URL
	    urlQuery = expressionHelper.compileFinish(getUrlExpr(), 
						      urlErrorContext);
	    break;

	case 2: // resource
	    resourceQuery = expressionHelper.compileFinish(getResExpr(), 
							   resourceErrorContext);
	    break;

	case 3: // binary object
	    binaryQuery = expressionHelper.compileCheck(getObjExpr(), 
							binaryErrorContext);
	    break;
	}

	// Each optional expression is compiled only when non-empty, leaving its query null otherwise.
	String expr = getOutputDirExpr();
	if (com.syrenix.util.Messages.isNotEmpty(expr))
	    outputDirQuery = expressionHelper.compileFinish(expr, 
						    outputDirErrorContext);
	expr = getOutputFileNameExpr();
	if (com.syrenix.util.Messages.isNotEmpty(expr))
	    outputFileNameQuery = expressionHelper.compileFinish(expr, 
						    outputFileErrorContext);
	expr = getTitleExpr();
	if (com.syrenix.util.Messages.isNotEmpty(expr))
	    titleQuery = expressionHelper.compileFinish(expr, 
						    titleErrorContext);
	expr = getAltTextExpr();
	if (com.syrenix.util.Messages.isNotEmpty(expr))
	    altTextQuery = expressionHelper.compileFinish(expr, 
						    altTextErrorContext);
    }

    private URL getUrl( GenContext context )
	throws GeneratorException
    {
	try {
	    // The evaluated string is turned into a URL by FileUtils.toUrlOrFile; a null result makes
	    // getLabel fall back to "???".
	    return com.syrenix.util.FileUtils.toUrlOrFile
		(context.evaluateAsString(urlQuery));
	}
	catch (FlexQueryException ex) {
	    throw FlexQueryUtils.wrapException(ex, this, urlErrorContext);
	}
    }

    private String getResourcePath( GenContext context )
	throws GeneratorException
    {
	try {
	    return context.evaluateAsString(resourceQuery);
	}
	catch (FlexQueryException ex) {
	    throw FlexQueryUtils.wrapException(ex, this, resourceErrorContext);
	}
    }

    private Binary getBinary( GenContext context )
	throws GeneratorException
    {
	try {
	    return (Binary) context.evaluateObject(binaryQuery);
	}
	catch (FlexQueryException ex) {
	    throw FlexQueryUtils.wrapException(ex, this, binaryErrorContext);
	}
    }

    /**
     * Derives a short display name from the source, e.g. a local file path "pics/logo.png" gives
     * "logo.png" through File.getName(). A URL gives its file name, a resource path is cut after
     * the '/' or '\\' position that indexOfAny reports, and other types use a fixed title. The
     * result is trimmed, and a null or blank label becomes "???".
     */
    public String getLabel( GenContext context )
	throws GeneratorException
    {
	String label = null;
	int sourceType = getColumns();
	switch (sourceType)   {
	case 1: // URL
	    {
	    URL url = getUrl(context);
	    if (url != null)
		label = com.syrenix.util.FileUtils.urlFileName(url);
	    }
	    break;

	case 2: // resource
	    label = getResourcePath(context);
	    int index = com.syrenix.util.Messages.indexOfAny(label, "/\\");
	    if (index >= 0)    label = label.substring(index + 1);
	    break;

	case 0: // local file
	    label = new File(getFilePath()).getName();
	    break;

	default:
	    // Indexes the title table by source type, so a type outside the table's bounds throws
	    // ArrayIndexOutOfBoundsException.
	    label = com.syrenix.element.ParamConstants.IMAGE_SOURCE_TITLES[sourceType];
	}
	if (label != null)  label = label.trim();
	return (label != null && label.length() > 0)? label : "???";
    }


    /**
      * Note: returns an empty FileAttachment if image is not defined
      */

    public FileAttachment createNode( GenContext context, Size size )
	throws GeneratorException
    {
	FileAttachment target = null;
	ElementImageBuilder ext = context.getSettings();
	String outDir = null;
	String outFileName = null;
	// A blank evaluated directory is ignored; otherwise each '/' becomes the platform separator
	// before the path is resolved against the builder's output directory, and a trailing separator
	// is appended if missing, so "img/x" becomes "img\x\" on Windows before resolving.
	if (outputDirQuery != null)  { // get Output Directory
	    try {
		String dir = context.evaluateAsString(outputDirQuery).trim();
		if (dir.length() > 0)  {
		    dir = com.syrenix.util.FileUtils.resolvePath(ext.getOutputDir(),
			       dir.replace('/',File.separatorChar));
		    outDir = (dir.endsWith(File.separator))? dir :
					    dir + File.separator;
		}
	    }
	    catch (FlexQueryException ex) {
		throw new GeneratorException(ex, this, outputDirErrorContext);
	    }
	}

	// The evaluated name is trimmed and passed through sanitizeFileName; an empty result leaves
	// outFileName null so the builder gets no name.
	if (outputFileNameQuery != null)  { // get Output File Name
	    try {
		outFileName = com.syrenix.util.FileUtils.sanitizeFileName(context.evaluateAsString
						(outputFileNameQuery).trim());
		if (outFileName.length() == 0)
		    outFileName = null;
	    }
	    catch (FlexQueryException ex) {
		throw new GeneratorException(ex, this, outputFileErrorContext);
	    }
	}

	try {
	    // The flag given to createUrlImageElement is false for a local file and true for a URL. A
	    // source type outside 0 to 6 matches no case and leaves target null.
	    switch (getColumns()) {
	    case 0: // local file
		target = ext.createUrlImageElement(
			this.getFileUrl(), false, outDir, outFileName);
		break;
	    case 1: // URL
		target = ext.createUrlImageElement(
			getUrl(context), true, outDir, outFileName);
		break;
	    case 2: // resource
		target = ext.createFileImageElement(
		    getResourcePath(context), this, outDir, outFileName);
		break;
	    case 3: // binary object
		target = ext.createBinaryImageElement(
		    getBinary(context), this, outDir, outFileName);
		break;
	    case 4:
		target = ext.createImageElement(context.currentElement(), 
				   size, this, outDir, outFileName);
		break;
	    case 5:
		target = ext.createIconElement(context, 
				   "icon_s", this, outDir, outFileName);
		break;
	    case 6:
		target = ext.createIconElement(context, 
				   "icon_b", this, outDir, outFileName);
		break;
	    }
	}
	catch (SyreNixException ex) {
	    // Builder failures are wrapped with no extra context string, since no single expression is
	    // at fault.
	    throw FlexQueryUtils.wrapException(ex, this, null);
	}
	return  (target != null)? target : new FileAttachment();
    }

    /**
      * Note: will return EMPTY InputSource if image is not defined
      */

    public ImageSource resolveSection(GenContext context, Size size) 
	throws GeneratorException
    {
	ImageSource source = null;
	ElementImageBuilder ext = context.getSettings();

	try {
	    switch (getColumns()) {
	    case 0: // local file
		source = ext.createUrlTempImage(
			    this.getFileUrl(), false);
		break;
	    case 1: // URL
		source = ext.createUrlTempImage(
			    getUrl(context), true);
		break;
	    case 2: // resource
		// Resource and binary sources are built only when their query was compiled; otherwise
		// source stays null.
		if (resourceQuery != null)
		    source = ext.createTempFileImage(
			   getResourcePath(context), this);
		break;
	    case 3: // binary object
		if (binaryQuery != null)
		    source = ext.createBinaryImage(getBinary(context));
		break;
	    case 4:
		source = ext.createTempImageElement(
			context.currentElement(), size, this);
		break;
	    case 5:
		source = ext.createTempIconElement(
			context, "icon_s", this);
		break;
	    case 6:
		source = ext.createTempIconElement(
			context, "icon_b", this);
		break;
	    }
	}
	catch (SyreNixException ex) {
	    throw FlexQueryUtils.wrapException(ex, this, null);
	}
	// Callers always get an ImageSource, empty when nothing was produced.
	return (source != null)? source : new ImageSource();
    }

    
    /**
     * Trimmed; a blank title is returned as null, as it is when no title expression was compiled.
     */
    public String getTitle( GenContext context )
	throws GeneratorException
    {
	String title = null;
	if (titleQuery != null)  {
	    try {
		title = context.evaluateAsString(titleQuery).trim();
		if (title.length() == 0)
		    title = null;
	    }
	    catch (FlexQueryException ex) {
		throw FlexQueryUtils.wrapException(ex, 
							this, titleErrorContext);
	    }
	}
	return title;
    }

    /**
     * Unlike getTitle, the alternative text is returned untrimmed and may be empty; it is null
     * only when no expression was compiled.
     */
    public String getDescription( GenContext context )
	throws GeneratorException
    {
	String alt = null;
	if (altTextQuery != null)  {
	    try {
		alt = context.evaluateAsString(altTextQuery);
	    }
	    catch (FlexQueryException ex) {
		throw FlexQueryUtils.wrapException(ex, 
							this, altTextErrorContext);
	    }
	}
	return alt;
    }

    public boolean isEmpty( )  {
	// True exactly when the content helper holds style references, the same test getChildren uses
	// before computing regions.
	return expressionHelper.styleRefs != null;
    }

    /**
     * Returns null, not an empty array, when there are no style references.
     */
    public Hyperlink[] getChildren( GenContext context ) 
	throws GeneratorException
    {
	return  (expressionHelper.styleRefs != null)?
			expressionHelper.computeRegions(context) : null;
    }

    // checks whether the image source actually yields an image

    public boolean evaluateSingle( GenContext context )
	throws GeneratorException
    {
	// A resource counts as present when its path is non-empty, a binary object when it has at
	// least one byte, and type 4 when the current element has an image. Every other type is
	// treated as present without evaluating anything.
	boolean visible;
	switch (getColumns()) {
	case 2: // resource
	    visible = com.syrenix.util.Messages.isNotEmpty(getResourcePath(context));
	    break;
	case 3: // binary object
	    Binary bin = getBinary(context);
	    visible = (bin != null && bin.size() > 0);
	    break;
	case 4:
	    visible = context.currentElement().hasImage();
	    break;
	default:
	    visible = true;
	}
	return visible;
    }

    public boolean evaluate( GenContext context, boolean visibility )
	throws GeneratorException
    {
	boolean  isValid;
	if (visibility)  {
	    // The check runs with context.level at 0 and leaves it at 1 afterwards, not at its earlier
	    // value; if evaluateSingle throws, level stays 0.
	    context.level = 0;
	    isValid = evaluateSingle(context);
	    context.level = 1;
	}
	else isValid = false;
	return isValid;
    }

    /**
     * Delegates to the current block's render, passing this element, and returns its count; a
     * SyreNixException is wrapped without a context string.
     */
    public int count(GenContext context)
	throws GeneratorException
    { try {
	// currentBlock must be an AbstractBlockRenderer; otherwise the cast throws ClassCastException, which
	// this catch does not wrap.
	return  ((AbstractBlockRenderer)context.currentBlock).render(this);
    } 
    catch (SyreNixException ex)  {
	throw FlexQueryUtils.wrapException(ex, this, null);
    }
    }
}
