/*
 * Holds one template document in memory and loads, saves, relocates and diagnoses it. loadFile,
 * loadUrl and loadStream fill the naming fields and hand off to parseStream. parseStream feeds the
 * input through DigestingReader into parseTokens, requires the stored signature to match, then
 * resolves the data-model registry, the layout and the match mode. Saving runs writeTemplate,
 * which writes the same tokens and ends with a fresh signature made by ChecksumDigest. The root
 * section, optional page header and footer and the trailer are the top-level parts that
 * broadcastEvent and validateAll visit, and initFactories wires the factories those parts use to
 * create child elements.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.Project;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.FlexQueryCompiler;
import com.syrenix.api.generator.DefaultGOMContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.ParameterRegistry;
import com.syrenix.api.template.TemplateLocation;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateException;
import com.syrenix.api.template.TemplateOptions;
import com.syrenix.data.DSMTypeRegistry;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.DocumentEngine;
import com.syrenix.util.ElementList;
import com.syrenix.util.FileUtils;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.Messages;
import com.syrenix.model.ValueScope;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

/**
 * Serves as its own element factory unless another ModelFactory is passed in, and as the top of
 * the context chain, so getParentElement is null and value lookups that no branch claims fall back
 * to defaultAttributes.
 */
public final class TemplateImpl implements Template, TemplateElement, TemplateContext, ModelFactory {
	/**
	 * setTemplateType keeps these two fields in step: type 0 gives category 2 and any other type
	 * gives 1. getLevel reports the category.
	 */
	private int templateType = 0;
	private int typeCategory = 2;
	/**
	 * Unlike the page header and footer, this section exists from construction on, and
	 * writeTemplate writes it on every save.
	 */
	private ContainerElement rootSection = new ContainerElement(this, 0, "<ROOT>", "</ROOT>", -1160623095);

	/**
	 * writeTemplate writes this list only when it holds at least one entry, but its token is read
	 * whenever it appears.
	 */
	private StockSectionList trailer = new StockSectionList(this);
	DocumentEngine environment = null;
	private DSMTypeRegistry dsmFactory = null;
	private TypeRegistry dsm = null;
	/**
	 * parseStream rebuilds this from the context's orientation and break mode after each load.
	 * setLayout replaces the object instead of changing it, so event 0 can carry both the old and
	 * the new value.
	 */
	LengthUnit layout = new LengthUnit(0);

	RootElement templateContext;
	private FormulaControl defaultAttributes;
	/**
	 * fromDsm is set only by the registry-taking constructor and is cleared after a successful
	 * parse or save. readingStream is true only while parseStream runs. isDsmBacked combines the
	 * two.
	 */
	private boolean fromDsm = false;
	private boolean parsing = false;
	private boolean readingStream = false;
	private URL templateUrl = null;
	private File templateFile = null;
	String templateName;
	String fileName;
	String fullPath;
	String directory;
	private String sourceLocation;
	private String relativePath;
	boolean fromUrl = false;
	/**
	 * A stashed header or footer sits in its pending field while the active field is null.
	 * hasPageHeader then reports false, yet getPageHeader brings back the same object rather than
	 * a new one.
	 */
	private ContainerElement pageHeader = null;
	private ContainerElement pendingHeader = null;
	private ContainerElement pageFooter = null;
	private ContainerElement pendingFooter = null;
	private FlexQueryCompiler queryEngine = null;
	private TemplateContext parent = null;
	private ModelFactory factory;
	private NodeFactory[] nodeFactories;
	private Date createdDate = null;
	private Date modifiedDate = null;
	private String elementName = null;
	private String elementCaption = null;
	private String productName = null;
	private String productVersion = null;
	private String productBuild = null;
	/**
	 * requirements and the product name, version and build exclude each other: addRequirements
	 * clears the product fields, and the product setters do nothing while requirements is set.
	 * requirementIds caches the ids resolved for requirements.
	 */
	private String[] requirements = null;
	private int[] requirementIds = null;
	/**
	 * Set to 1 only by the parse token whose string equals messages[54]; otherwise it stays 0.
	 */
	private int hiddenFlag = 0;
	private int variant;
	int kind;
	private int minLevel;
	private int zeroCount;
	private int matchMode;
	private boolean isMulti;
	private boolean isOptional;
	/**
	 * At most one digest mode is on at a time. verifySignature, finishDigest and resetDigests each
	 * turn the active mode off again.
	 */
	private ChecksumDigest singleDigest = null;
	private ChecksumDigest headDigest = null;
	private ChecksumDigest bodyDigest = null;
	private boolean singleDigestMode = false;
	private boolean dualDigestMode = false;
	private boolean signatureValid = false;
	private boolean signatureMatched = false;
	/**
	 * ArrayUtil.decode turns this table into text with the key below, and the result fills the
	 * messages table.
	 */
	private static final byte[] encodedBytes = {0, -33, -53, 35, 87, -52, 126, 69, 55, -77, -20, 48, 94, 102, 117, 109, -45, -91,
			-97, 45, 103, -65, 33, 38, 14, 107, 89, 66, 36, -49, 79, 53, -20, -79, -20, -118, -47, 117, 68, -38, -107,
			-75, 36, 12, -77, 4, 110, 33, 114, 14, -106, 115, 53, -20, -54, -1, 89, -103, 41, -70, 68, 121, -42, 127,
			-72, 64, 99, 110, 99, -121, 23, 89, -126, 112, 22, 29, 94, -95, 22, -15, -93, -72, -78, 119, 75, 77, 91,
			-28, 100, -83, 93, -72, -80, -21, 57, -55, -80, 63, -72, 124, 79, 52, 73, -90, -77, -1, 47, -81, 120, -23,
			39, -56, 83, -104, -23, -50, -30, 72, -31, 108, -13, -105, 88, 90, -40, 126, 41, 81, -58, 105, 112, 107,
			-13, 85, 57, -41, -113, 95, -118, -90, -111, 89, 81, -6, -7, -123, 53, 69, 120, -104, -116, 82, -90, 0, 9,
			-61, 77, -63, -30, 69, -60, 106, 56, 56, -103, 58, 95, -7, -26, -40, 77, -45, -34, 120, -33, 49, -82, -120,
			-89, 121, 22, 64, 54, 77, -86, 126, -27, -24, -1, 78, -105, 105, 76, -55, 127, -16, -50, -24, -54, 95, -44,
			67, -93, -59, -6, -105, 108, 65, -113, -127, -102, 103, -40, -110, 94, -48, -49, 1, 54, 113, 103, 44, 90,
			-112, -26, 83, 70, 98, -97, -52, 92, -23, 73, 103, 66, -64, 107, 78, 120, 18, -76, -34, -73, -62, -66, -121,
			35, 119, -59, 53, -71, -114, -80, -126, -35, -115, 96, 11, -103, -45, -32, -13, 83, -56, 47, -46, 60, 124,
			77, -79, 102, -58, 94, -11, 124, 20, 69, 95, -99, -38, -28, -17, -119, -86, 13, 64, -116, 3, 82, -43, -5,
			48, 33, -100, -101, -72, 68, -118, 91, -11, 99, -43, 31, 46, -16, -31, 70, 91, 88, 72, -64, -105, -71, -16,
			104, -9, -15, -34, 24, -50, -106, -77, 90, -88, -23, -108, -8, -37, 47, -52, -80, -41, -61, 42, 0, -75, 100,
			-45, -87, -68, -58, -111, 93, -5, -124, -15, 32, -117, -64, -49, 120, -82, -81, -32, -64, -98, 22, 28, 32,
			114, 51, -12, 120, 16, -75, -20, -9, 22, 19, 98, 40, -53, -32, 119, -78, 111, 15, 98, 43, -51, 9, -88, 80,
			91, 103, -30, -121, -83, -84, 62, 61, 51, 54, -67, 84, 81, 63, 62, 91, 90, -77, -73, -121, 96, -85, 111,
			104, -65, -124, 16, 93, 21, 13, 124, -42, -100, -99, -35, 15, -77, 11, 71, -60, 122, -47, 57, 10, -108, -28,
			126, -69, 74, -49, -121, 12, -109, 57, -98, 5, -70, -105, 60, 85, 59, -12, -15, -51, 39, 45, -115, -72, -21,
			60, -77, -120, -57, -46, 13, 34, 26, -62, -3, -12, 52, 60, 98, -64, 57, 71, -52, -94, -40, 47, 68, 57, -92,
			69, -119, -26, 110, 39, 48, -75, -125, 103, -56, 36, 67, -2, -2, -128, 51, 4, 122, -122, 8, -64, -96, 99,
			-58, 70, 5, -96, -53, -92, -56, -74, -55, 51, 0, 17, 54, -14, -127, -17, -30, -23, -113, 127, -66, -105, 31,
			-54, 74, -39, -5, 107, 81, 89, -98, 78, -11, 11, -63, 4, 112, -87, 51, 47, -75, -69, 36, 32, -36, 68, -17,
			-65, -60, -9, -66, 85, 79, 120, -115, 123, -40, 40, 55, 20, 88, 107, 56, -96, -121, -123, -95, 49, -90, -11,
			57, 97, -11, -92, -110, 78, 36, -56, -26, 53, 126, 101, -16, -47, -107, 77, 4, -84, -10, 103, 33, -23, 28,
			41, -17, -31, 91, -80, 38, -49, 76, 7, -124, -25, 77, -33, 83, 118, 60, 51, -1, 70, -101, -73, 68, 87, -4,
			82, 113, 12, -85, 58, 40, -78, -80, -71, -21, -65, -36, 105, -123, -51, -68, 102, -102, 5, -69, -39, -95,
			-29, -89, 67, 93, 36, -19, -115, -43, -72, -50, 46, -63, -99, -102, -54, 117, 73, 97, 122, -59, -13, -118,
			-39, 41, 1, -81, -85, 64, 68, -12, 11, -88, 46, 68, -39, 112, -22, -2, -54, 89, 10, -18, -15, 114, 0, 49,
			-77, 23, -19, 106, -62, -56, -42, 89, 62, 24, -43, -60, 25, 26, 105, 23, -76, -38, -35, 104, -8, -49, -76,
			5, -52, 95, -34, -51, -84, 61, 56, 96, 98, 93, 29, 125, -26, -21, 45, 18, 22, 34, -67, 14, 67, 70, 48, -44,
			28, -60, -88, -20, 2, 76, -89, -120, 123, 66, -53, -60, 90, -77, 60, -97, -110, -86, -56, -71, 100, 46, -44,
			-48, -18, 25, -93, 29, -60, 75, 45, -39, 4, 48, 49, 124, 68, 20, -30, 15, 36, 121, -57, -127, -34, 13, 102,
			-110, 50, 18, 117, 72, -17, -58, -42, -21, 0, -82, -8, -58, 13, 69, 114, -11, 90, 95, 106, -63, 73, 118, 11,
			-52, 21, -51, 82, -49, -94, -108, 75, 60, -39, 27, -37, 119, -38, 98, -10, 63, 76, -81, -100, 56, 29, -17,
			-109, 127, -93, -105, -44, -1, 107, -82, 100, -102, 116, 15, 125, -15, 38, 121, 57, 35, 50, 14, 78, -43,
			125, -59, 116, -41, 81, 44, 11, -89, 6, -18, 81, -65, -87, -100, 26, 69, 30, 42, -20, 114, 71, 40, 87, -111,
			12, -9, 58, -14, 78, 10, -40, -127, 91, 73, 38, 84, 12, 115, -18, 17, 22, 80, -20, -16, 89, 16, 65, 107,
			-41, 88, -10, -114, 116, -54, -9, 71, -30, -112, -20, -126, -5, 71, -94, -2, 123, -86, 50, -46, -87, -115,
			89, 117, -113, -123, -110, 19, -1, -114, -85, -30, -102, 42, 8, 41, 36, 30, 24, -111, 19, -8, 9, 81, -20,
			36, -1, -73, -81, -37, -54, -108, 95, -85, -119, 52, -84, 33, -67, 11, -54, -1, -100, -13, 84, 103, -10,
			-48, 115, 75, 34, -78, -96, -91, -125, -76, -9, 26, -87, -34, -115, -2, 104, 78, 15, -11, 116, 3, -114, 57,
			-7, -40, 14, -91, -121, 69, -71, -56, 84, -96, 110, -91, 97, 37, 8, -85, 32, -48, 42, 15, 58, -60, 121, 116,
			-79, 68, 34, -117, -3, -97, 15, -93, -42, -93, 77, -26, -90, 0, 51, 20, -62, -12, 59, -124, 113, 26, -92,
			89, 41, -95, 37, -127, 94, -27, 98, -88, -114, -58, 83, 68, -37, -60, 85, -57, -103, 62, -38, 116, -83, -97,
			-125, 7, -3, -29, 100, 120, -28, 37, -33, -11, 83, 55, -83, 83, -1, -112, -9, -79, 113, 65, -81, -116, -40,
			95, 58, 105, -65, 126, 21, -89, -84, -1, 32, -11, -44, 16, 23, 18, 85, 84, 72, 5, 87, -36, -54, -46, -51,
			11, -5, -116, 84, -97, -95, 78, 104, 44, 76, 73, -104, -20, -35, 0, -63, 100, -115, -89, -26, 28, 68, -25,
			-76, -88, 112, 86, -70, -116, 65, 86, 74, -1, 24, 51, 27, -82, 114, -82, 29, -101, -92, -114, 102, -60, 21,
			-84, 43, -58, -119, 102, 36, 99, 71, -119, 64, -86, -65, -63, 95, 47, -77, 98, 117, 35, 69, 63, -68, -36,
			-16, 4, -75, 110, -41, 35, -97, 37, 101, -48, -41, -13, -58, 114, -49, -4, 84, -49, 37, -19, -49, 29, 46,
			102, 92, -61, -55, 101, -74, -89, 38, -54, -1, -96, 105, 25, 80, 84, -91, 60, -6, -1, 70, -41, -63, -30, -6,
			110, -71, 127, 108, -111, 7, -70, -70, -123, 7, 71, 68, 12, 62, -119, 115, -67, 79, -109, -87, -109, -48,
			-37, 52, 33, -30, -120, -29, 101, -119, -39, 59, 42, -112, -18, 2, 95, 115, 92, 88, -126, -65, -54, -77, 69,
			-8, 113, 83, 28, 16, 79, -37, 33, 13, 89, -71, 27, 120, -7, -122, 74, -82, 18, 42, -95, 49, -82, 87, -77,
			17, -88, 46, 16, 87, -88, -81, -104, -42, 60, -25, -89, 103, 79, -106, 124, 2, 73, 39, 106, -122, 68, -48,
			65, 78, -50, 72, 12};
	/**
	 * Split on '$' and read by position throughout the class, so every messages[n] reference
	 * depends on where that entry sits in the decoded text.
	 */
	static String[] messages = Messages
			.split(ArrayUtil.decode(encodedBytes, 27726238), '$');
	/**
	 * Both formats are static and shared by every instance. parseDate chooses one of them, while
	 * writeTemplate always formats with isoDateFormat.
	 */
	private static DateFormat isoDateFormat = new SimpleDateFormat(
			messages[4]);
	private static DateFormat plainDateFormat = new SimpleDateFormat(
			messages[4]);

	/**
	 * initFactories runs before the RootElement is built. defaultAttributes is the root context's
	 * own format object, so value lookups on this template go to that same object. setContext runs
	 * last and requires a non-null engine.
	 */
	public TemplateImpl(DocumentEngine engine) {
		initFactories((ModelFactory) this);
		templateContext = new RootElement(this);
		defaultAttributes = templateContext.format;
		setContext(engine);
	}

	/**
	 * Same as the first constructor, except that every NodeFactory delegates its create call to
	 * the given factory, which getModelFactory then returns.
	 */
	public TemplateImpl(DocumentEngine engine, ModelFactory factory) {
		initFactories(factory);
		templateContext = new RootElement(this);
		defaultAttributes = templateContext.format;
		setContext(engine);
	}

	/**
	 * Marks the template as registry-backed, so style sheets built before any parse get
	 * initDefaults. The registry's type name becomes the context's dsmType, and a null registry
	 * throws on the last line.
	 */
	public TemplateImpl(DocumentEngine engine, TypeRegistry dsm) {
		fromDsm = true;
		initFactories((ModelFactory) this);
		templateContext = new RootElement(this);
		defaultAttributes = templateContext.format;
		setContext(engine);
		this.dsm = dsm;
		templateContext.dsmType = this.dsm.getTypeName();
	}

	/**
	 * The engine's data source is cast to DSMTypeRegistry, so an engine whose source has another
	 * type fails here with a ClassCastException.
	 */
	private void setContext(DocumentEngine environment) {
		this.environment = environment;
		dsmFactory = (DSMTypeRegistry) environment.getDataSource();
	}

	/**
	 * Names a template that has no file. For example, 'report' gives 'report.tpl' as fileName,
	 * fullPath and sourceLocation. The directory and the cached relative path are cleared, so a
	 * later ensureDsm that is not URL-based searches with a null directory.
	 */
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
		fileName = new StringBuffer().append(templateName).append(
				".tpl").toString();
		fullPath = fileName;
		sourceLocation = fileName;
		directory = null;
		relativePath = null;
	}

	public ContainerElement getRootSection() {
		return rootSection;
	}

	public StockSectionList getTrailer() {
		return trailer;
	}

	/**
	 * Creates the header on first use, unless a stashed header is waiting, in which case that same
	 * object is restored. The pending field is cleared either way, so a header is never both
	 * active and pending.
	 */
	public ContainerElement getPageHeader() {
		if (pageHeader == null) {
			if (pendingHeader != null) {
				pageHeader = pendingHeader;
				pendingHeader = null;
			} else {
				pageHeader = new ContainerElement(this, 1,
						"<PAGE_HEADER>", "</PAGE_HEADER>", -1926139756);
			}
		}
		return pageHeader;
	}

	/**
	 * Detaches the header without discarding it, so writeTemplate, getChildren and broadcastEvent
	 * skip it until getPageHeader brings it back.
	 */
	public void stashPageHeader() {
		if (pageHeader != null) {
			pendingHeader = pageHeader;
			pageHeader = null;
		}
	}

	public boolean hasPageHeader() {
		return pageHeader != null;
	}

	public ContainerElement getPageHeaderIfSet() {
		return pageHeader;
	}

	/**
	 * Adopts a header built elsewhere: it is reparented to this template, any stashed header is
	 * dropped for good, and the header refreshes its context links. A null argument throws on the
	 * first line.
	 */
	public void setPageHeader(ContainerElement pageHeader) {
		pageHeader.setParent(this);
		this.pageHeader = pageHeader;
		pendingHeader = null;
		pageHeader.updateContext();
	}

	/**
	 * Footer counterpart of getPageHeader, with the same lazy creation and restore-from-stash
	 * rule.
	 */
	public ContainerElement getPageFooter() {
		if (pageFooter == null) {
			if (pendingFooter != null) {
				pageFooter = pendingFooter;
				pendingFooter = null;
			} else {
				pageFooter = new ContainerElement(this, 2,
						"<PAGE_FOOTER>", "</PAGE_FOOTER>", 893517638);
			}
		}
		return pageFooter;
	}

	/**
	 * Footer counterpart of stashPageHeader.
	 */
	public void stashPageFooter() {
		if (pageFooter != null) {
			pendingFooter = pageFooter;
			pageFooter = null;
		}
	}

	public boolean hasPageFooter() {
		return pageFooter != null;
	}

	public ContainerElement getPageFooterIfSet() {
		return pageFooter;
	}

	/**
	 * Footer counterpart of setPageHeader; a stashed footer is discarded.
	 */
	public void setPageFooter(ContainerElement pageFooter) {
		pageFooter.setParent(this);
		this.pageFooter = pageFooter;
		pendingFooter = null;
		pageFooter.updateContext();
	}

	public void setTemplateType(int templateType) {
		this.templateType = templateType;
		typeCategory = templateType == 0 ? 2 : 1;
	}

	public boolean isRegularTemplate() {
		return templateType == 0;
	}

	public boolean isFragment() {
		return templateType == 1;
	}

	/**
	 * True only for a template built with a registry that is not in the middle of reading a
	 * stream, so createStyleSheet skips initDefaults for style sheets created while a file is
	 * parsed.
	 */
	public boolean isDsmBacked() {
		return fromDsm && !readingStream;
	}

	public void setParsing(boolean z) {
		parsing = z;
	}

	public boolean isParsing() {
		return parsing;
	}

	public String getTemplateName() {
		return templateName;
	}

	/**
	 * Computed once and cached until a load, rename or setTemplateName clears it. For example,
	 * root 'R' becomes 'R' plus the separator, and full path 'R/sub/a.tpl' becomes 'sub/a.tpl'. A
	 * path outside the root, or an empty root, keeps the full path.
	 */
	public String getRelativePath() {
		if (relativePath == null) {
			relativePath = fullPath;
			String root = environment.getRootPath();
			if (Messages.isNotEmpty(root)) {
				if (!root.endsWith(File.separator)) {
					root = new StringBuffer().append(root).append(
							File.separator).toString();
				}
				if (relativePath.startsWith(root)) {
					relativePath = relativePath.substring(root.length());
				}
			}
		}
		return relativePath;
	}

	public RootElement getContext() {
		return templateContext;
	}

	public TypeRegistry getDsm() {
		return dsm;
	}

	public DSMTypeRegistry getDsmFactory() {
		return dsmFactory;
	}

	/**
	 * Looks up the registry only when none is set. URL-loaded templates search next to
	 * templateUrl; all others search in directory, which is null after loadStream or
	 * setTemplateName.
	 */
	void ensureDsm() throws DSMException {
		if (dsm == null) {
			dsm = fromUrl ? dsmFactory.findTypeInUrl(templateContext.dsmType,
					templateUrl) : dsmFactory.findTypeInFile(
					templateContext.dsmType, directory);
		}
	}

	/**
	 * 'Doc.TPL' gives templateName 'Doc', because the suffix is compared case-insensitively. A
	 * MalformedURLException keeps the previous templateUrl. A file without a parent gets an empty
	 * directory, and fromUrl is reset because the source is now a file.
	 */
	private void setFile(File file) {
		templateFile = file;
		try {
			templateUrl = file.toURL();
		} catch (MalformedURLException exc) {
		}
		fileName = file.getName();
		fullPath = file.getAbsolutePath();
		sourceLocation = FileUtils.normalizedPath(file);
		if (fileName.toUpperCase().endsWith(".tpl".toUpperCase())) {
			templateName = fileName.substring(0, fileName.length()
					- ".tpl".length());
		} else {
			templateName = fileName;
		}
		File parentFile = file.getParentFile();
		directory = parentFile != null ? FileUtils.normalizedPath(parentFile)
				: Messages.EMPTY;
		relativePath = null;
		fromUrl = false;
	}

	/**
	 * The new path is resolved against templateUrl, so a relative name lands next to the current
	 * file. A path that contains ':' but does not start with '/' gets a leading '/' and is treated
	 * as absolute: 'C:/t/a.tpl' becomes '/C:/t/a.tpl'. On success the naming fields follow the new
	 * file, and event 6 announces any change of directory.
	 */
	public void renameTo(String rawPath) throws IOException {
		String portablePath = rawPath.trim().replace(File.separatorChar, '/');
		if (portablePath.indexOf(':') >= 0 && !portablePath.startsWith("/")) {
			portablePath = new StringBuffer().append('/').append(portablePath)
					.toString();
		}
		URL targetUrl = new URL(templateUrl, portablePath);
		File targetFile = new File(targetUrl.getFile().replace('/',
				File.separatorChar));
		File oldFile = new File(fullPath);
		// File.renameTo reports failure by returning false rather than by throwing, so the
		// IOException is built here; the message names both paths and notes when the target
		// already exists.
		if (!oldFile.renameTo(targetFile)) {
			String text = "Cannot rename the template file '%1%'\nto '%2%'.";
			if (targetFile.exists()) {
				text = new StringBuffer().append(text).append(
						"\nThe file with such a name already exists!").toString();
			}
			throw new IOException(Messages.format(text, oldFile
					.getAbsolutePath(), targetFile.getAbsolutePath()));
		}
		setFile(targetFile);
		File srcDir = oldFile.getParentFile();
		File destDir = targetFile.getParentFile();
		if (!srcDir.equals(destDir)) {
			broadcastEvent(6, new Object[] { srcDir, destDir });
		}
	}

	/**
	 * A path that resolves as a resource is loaded through loadUrl; only when resolution yields
	 * null is it opened as a plain file.
	 */
	public void loadFromPath(String path, TypeRegistry dsm)
			throws DSMException, TemplateException, IOException {
		URL url = FileUtils.resolveResource(null, path, getClass(), false);
		if (url != null) {
			loadUrl(url, dsm);
			return;
		}
		loadFile(new File(path), dsm);
	}

	/**
	 * The stream is closed by parseStream when its reader closes, whether or not the parse
	 * succeeds.
	 */
	public void loadFile(File file, TypeRegistry dsm) throws DSMException,
			TemplateException, IOException {
		setFile(file);
		InputStream stream = new FileInputStream(file);
		parseStream(stream, dsm);
	}

	/**
	 * A null URL returns without changing anything. The URL's file part is mapped to platform
	 * separators only to derive the names; the content itself is read from the URL. directory is
	 * cleared because ensureDsm searches by URL in this case.
	 */
	public void loadUrl(URL url, TypeRegistry dsm) throws DSMException,
			TemplateException, IOException {
		if (url == null) {
			return;
		}
		templateUrl = url;
		templateFile = new File(url.getFile().replace('/', File.separatorChar));
		fullPath = templateFile.getAbsolutePath();
		fileName = templateFile.getName();
		sourceLocation = templateUrl.toString();
		if (fileName.toUpperCase().endsWith(".tpl".toUpperCase())) {
			templateName = fileName.substring(0, fileName.length()
					- ".tpl".length());
		} else {
			templateName = fileName;
		}
		directory = null;
		relativePath = null;
		fromUrl = true;
		InputStream stream = url.openStream();
		parseStream(stream, dsm);
	}

	/**
	 * templatePath serves as the full path, the file name and the source location. A '.tpl'
	 * suffix, in any case, is stripped for templateName. No file or URL is recorded.
	 */
	public void loadStream(InputStream inputStream, String templatePath,
			TypeRegistry dsm) throws DSMException, TemplateException,
			IOException {
		fullPath = templatePath;
		fileName = templatePath;
		sourceLocation = templatePath;
		if (templatePath.toUpperCase().endsWith(".tpl".toUpperCase())) {
			templateName = templatePath.substring(0, templatePath.length()
					- ".tpl".length());
		} else {
			templateName = templatePath;
		}
		directory = null;
		relativePath = null;
		fromUrl = false;
		parseStream(inputStream, dsm);
	}

	/**
	 * Shared by all loaders. dsm is assigned first, so ensureDsm performs a lookup only when null
	 * was passed. The flags at the end are reset only after a successful parse; when an exception
	 * propagates, parsing and fromDsm keep their values and readingStream stays true.
	 */
	private void parseStream(InputStream stream, TypeRegistry dsm)
			throws DSMException, TemplateException, IOException {
		// readingStream stays true for the whole parse, so isDsmBacked() is false and
		// createStyleSheet skips initDefaults while loading.
		this.dsm = dsm;
		readingStream = true;
		Reader reader = new DigestingReader(new BufferedInputStream(stream,
				8192));
		int version;
		try {
			version = parseTokens(new TemplateReader(this, reader));
		} finally {
			reader.close();
		}
		// 275 is the version writeTemplate produces. Any other version is reported through event 9
		// with its formatted code, but loading still goes on.
		if (version != 275) {
			broadcastEvent(9, new Object[] { ArrayUtil.formatCode(version), this });
		}
		// This order is needed: the registry must be resolved before the completion event (3) and
		// event 2 reach the parts, and the layout is rebuilt from attributes that were only just
		// read.
		ensureDsm();
		layout.setUnit(templateContext.getOrientation());
		layout.setValue(templateContext.getBreakMode());
		fireCompletion();
		broadcastSingleEvent(2, this);
		parsing = false;
		fromDsm = false;
		readingStream = false;
	}

	/**
	 * Text is always written with the UTF-8 charset; isUtf8 is passed on to TemplateWriter
	 * unchanged. The writer is closed even when writing fails, which also closes the caller's
	 * stream.
	 */
	public void writeTo(OutputStream stream, boolean isUtf8) throws IOException {
		TemplateWriter currentWriter = new TemplateWriter(this, stream,
				FileUtils.getCharset("utf-8"), isUtf8);
		try {
			writeTemplate(currentWriter);
		} finally {
			currentWriter.close();
		}
	}

	/**
	 * Saving under a different file clears createdDate, so writeTemplate stamps a new creation
	 * time. Saving over the current file keeps the original date.
	 */
	public void saveAs(File file) throws IOException {
		if (!file.equals(templateFile)) {
			createdDate = null;
		}
		setFile(file);
		writeTo(new FileOutputStream(file), true);
		parsing = false;
		fromDsm = false;
	}

	public void saveToPath(String path) throws IOException {
		saveAs(new File(path));
	}

	/**
	 * Reads tokens until one of the two end tokens arrives, dispatching each on its integer id. It
	 * returns the version read from the header, and it throws unless a signature token matched.
	 */
	private int parseTokens(TemplateReader reader)
			throws DSMException, TemplateException, IOException {
		int fileVersion = reader.readVersion();
		// Files older than version 266 use a single digest fed by DigestingReader with raw lines.
		// Newer files feed a head and a body digest, which start with 'VER' and the version text,
		// just as writeTemplate does.
		startDigest(fileVersion);
		if (dualDigestMode) {
			digestLine("VER");
			digestLine(formatVersion(fileVersion));
		}
		while (true) {
			int id = reader.readWordToken();
			if (id == 1446596022 || id == 1104599166) {
				break;
			}
			// Both signature flags are cleared before every token, so a match survives only when
			// the signature is the last token before the end.
			signatureValid = false;
			signatureMatched = false;
			switch (id) {
			case -1975432125:
				// When no digest mode is on, for example after startDigest failed, the signature
				// string is read and ignored, so signatureMatched stays false and the parse fails
				// below.
				if (singleDigestMode || dualDigestMode) {
					verifySignature(reader);
					break;
				}
				reader.readString();
				break;
			case -1717523822:
				modifiedDate = parseDate(reader);
				break;
			case -1670179476:
				elementCaption = reader.readString();
				break;
			case -1527663527:
				// The caption here comes from the hash of the string that was read. Only two
				// hashes are recognized; any other value leaves the caption unchanged.
				switch (ArrayUtil.hashOf(reader.readString())) {
				case 858523452:
					elementCaption = messages[1];
					break;
				case 2089925895:
					elementCaption = messages[2];
					break;
				}
				break;
			case -1329184801:
				setTemplateType(reader
						.readEnumValue(ParamConstants.KIND_NAMES));
				break;
			case -1176665123:
				// Sections are read only after the registry is resolved, because their content is
				// read against it.
				ensureDsm();
				getPageHeader().read(reader);
				break;
			case -738914557:
				if (reader.readString().equals(messages[54])) {
					hiddenFlag = 1;
				}
				break;
			case -409566839:
				productBuild = Messages.nullIfEmpty(reader.readString());
				break;
			case -172331412:
				elementName = reader.readString();
				break;
			case -74674107:
				productVersion = Messages.nullIfEmpty(reader.readString());
				break;
			case 1642992271:
				ensureDsm();
				getPageFooter().read(reader);
				break;
			case 1746537160:
				createdDate = parseDate(reader);
				break;
			case 1795909856:
				ensureDsm();
				rootSection.read(reader);
				break;
			case 1937253401:
				// An empty list is stored as null, so hasRequirements and the version labels treat
				// it as having no requirements.
				requirements = Messages.split(reader.readString(), ';');
				if (requirements.length == 0) {
					requirements = null;
				}
				break;
			case 1979827721:
				productName = Messages.nullIfEmpty(reader.readString());
				break;
			case 2129376779:
				ensureDsm();
				trailer.read(reader);
				break;
			default:
				// Any other id goes to the root context, and an id the context does not accept is
				// a syntax error.
				if (!templateContext.readAttribute(id, reader)) {
					reader.failSyntax();
				}
				break;
			}
		}

		// The digests are still active only when no signature token was checked. resetDigests then
		// clears the flags, which makes the check below fail.
		if (singleDigestMode || dualDigestMode) {
			resetDigests();
		}
		// Without a matching head digest the load is refused with a TemplateException. Its text
		// combines the source location with host, runtime and working-directory details, and the
		// verbose form is used when the formatter is in GUI mode.
		if (!signatureMatched) {
			boolean verbose = environment.getFormatter().isGuiMode();
			StringBuffer buffer = new StringBuffer();
			buffer.append(messages[16]);
			buffer.append('\n');
			buffer.append(getSourceLocation());
			buffer.append('\n');
			buffer.append(prefixIfVerbose(messages[31], verbose));
			buffer.append('\n');
			Messages.appendFormat(buffer, messages[17], new String[] {
					ArrayUtil.getHostInfo(),
					decorate(ArrayUtil.getRuntimeInfo(), verbose),
					environment.formatMessage(ArrayUtil.getWorkingDir(),
							verbose) });
			throw new TemplateException(buffer.toString(), true);
		}
		// Default values are applied before resolveMatchMode, which hashes elementCaption.
		if (elementName == null) {
			elementName = "???";
		}
		if (elementCaption == null) {
			elementCaption = messages[3];
		}
		resolveMatchMode();
		return fileVersion;
	}

	/**
	 * A value with a hyphen after its first character goes to isoDateFormat and any other value to
	 * plainDateFormat. An unparsable value yields null rather than an error, so writeTemplate
	 * later stamps the current time.
	 */
	private Date parseDate(TemplateReader reader)
			throws TemplateException, IOException {
		try {
			String value = reader.readString();
			return value.indexOf('-') > 0 ? isoDateFormat.parse(value)
					: plainDateFormat.parse(value);
		} catch (ParseException exc) {
			return null;
		}
	}

	/**
	 * Always writes version 275, which is at least 266, so the head and body digests are used.
	 * 'VER' and the version text are digested here in the same order parseTokens uses when it
	 * reads them back.
	 */
	private void writeTemplate(TemplateWriter writer) {
		startDigest(275);
		String version = formatVersion(275);
		writer.println(Messages.format(messages[0],
				"<SYRENIX_TEMPLATE", "VER", version));
		digestLine("VER");
		digestLine(version);
		// createdDate is set only when missing. modifiedDate is moved to the current time on every
		// write, in place when it already exists.
		if (createdDate == null) {
			createdDate = new Date();
		}
		writer.writeAttr(isoDateFormat.format(createdDate), messages[6]);
		if (modifiedDate == null) {
			modifiedDate = new Date();
		} else {
			modifiedDate.setTime(System.currentTimeMillis());
		}
		writer.writeAttr(isoDateFormat.format(modifiedDate), messages[7]);
		StringBuffer buffer = new StringBuffer();
		buffer.append(ArrayUtil.getProductName()).append(' ').append(
				ArrayUtil.getVersion());
		writer.writeAttr(buffer.toString(), messages[8]);
		writer.writeAttr(environment.getStringValue(1567343815), messages[9]);
		if (requirements != null) {
			writer.writeAttr(getRequirementsText(), messages[10]);
		}
		if (productName != null) {
			writer.writeAttr(productName, messages[11]);
		}
		if (productVersion != null) {
			writer.writeAttr(productVersion, messages[12]);
		}
		if (productBuild != null) {
			writer.writeAttr(productBuild, messages[13]);
		}
		writer.writeEnum(templateType, ParamConstants.KIND_NAMES,
				"TEMPLATE_TYPE");
		// The registry type id is written only when it is non-empty.
		if (templateContext.dsmType.length() > 0) {
			writer.writeString(templateContext.dsmType, "DSM_TYPE_ID");
		}
		templateContext.writeTo(writer);
		if (pageHeader != null) {
			pageHeader.writeTo(writer);
		}
		if (pageFooter != null) {
			pageFooter.writeTo(writer);
		}
		rootSection.writeTo(writer);
		if (trailer.count() > 0) {
			trailer.writeTo(writer);
		}
		// The signature's own name is digested before finishDigest, and the hex result is written
		// as the final attribute, the position parseTokens requires.
		if (singleDigestMode || dualDigestMode) {
			String signatureName = messages[14];
			digestLine(signatureName);
			writer.writeAttr(finishDigest(), signatureName);
		}
		writer.print("</SYRENIX_TEMPLATE>");
	}

	/**
	 * Splits the version into its high bits and its low byte. For example, 275 is 1*256 + 19,
	 * which gives '1.19', and 266 gives '1.10'.
	 */
	private static String formatVersion(int fileVersion) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(Integer.toString(fileVersion >> 8));
		buffer.append('.');
		buffer.append(Integer.toString(fileVersion & 255));
		return buffer.toString();
	}

	/**
	 * Every event reaches the root context first, then the trailer, then the header and footer
	 * when they are active, and finally the root section. Stashed parts receive nothing.
	 */
	public void broadcastEvent(int event, Object[] args) {
		templateContext.dispatchEvent(event, args);
		trailer.onEvent(event, args);
		if (pageHeader != null) {
			pageHeader.onEvent(event, args);
		}
		if (pageFooter != null) {
			pageFooter.onEvent(event, args);
		}
		rootSection.onEvent(event, args);
	}

	public void broadcastSingleEvent(int event, Object arg) {
		broadcastEvent(event, new Object[] { arg });
	}

	public void fireEvent(int event) {
		broadcastEvent(event, ArrayUtil.EMPTY_ARRAY);
	}

	public void fireCompletion() {
		fireEvent(3);
	}

	/**
	 * The parts are resolved in the same order broadcastEvent uses. The first SyreNixException
	 * stops the remaining parts.
	 */
	public void validateAll() throws SyreNixException {
		templateContext.finish();
		trailer.resolve();
		if (pageHeader != null) {
			pageHeader.resolve();
		}
		if (pageFooter != null) {
			pageFooter.resolve();
		}
		rootSection.resolve();
	}

	public LengthUnit getLayout() {
		return layout;
	}

	/**
	 * Does nothing when the unit is unchanged. Otherwise the context's orientation is updated
	 * first, listeners get event 0 with the old and the new value, and only then is the field
	 * replaced.
	 */
	public void setLayout(int unit) {
		if (layout.getUnit() != unit) {
			templateContext.setOrientation(unit);
			LengthUnit newValue = new LengthUnit(unit);
			newValue.setValue(templateContext.getBreakMode());
			broadcastEvent(0, new Object[] { layout, newValue });
			layout = newValue;
		}
	}

	/**
	 * The value under that id must be a Number; null or another type throws.
	 */
	public float getFloatAttribute() {
		return ((Number) rootSection.getValueById(34668545)).floatValue();
	}

	public StyleSheet getSymbolTable() {
		return templateContext.getDataBinding();
	}

	public NamedStyle getLocalScope() {
		return templateContext.getStartBound();
	}

	public NamedStyle getGlobalScope() {
		return templateContext.getEndBound();
	}

	/**
	 * Built once, from the current registry, so the registry must already be set. The attached
	 * context answers parameter lookups from the root context's body block, always reports that it
	 * is evaluating, and returns null for any formula value.
	 */
	public FlexQueryCompiler getQueryEngine() {
		if (queryEngine == null) {
			DefaultGOMContext sc = new DefaultGOMContext() {
				public Template getTemplate() {
					return TemplateImpl.this;
				}

				public DSMType getDsmType() {
					return TemplateImpl.this.getDsmType();
				}

				public TemplateOptions getParameter(String identifier) {
					return TemplateImpl.this.templateContext.bodyBlock.lookup(identifier);
				}

				public boolean isEvaluating() {
					return true;
				}

				public Object getValue(String formulaName) {
					return null;
				}
			};
			queryEngine = dsm.createCompiler(GOMContext.CLASS);
			queryEngine.attachContext(sc);
			queryEngine.attachParamContext(sc);
		}
		return queryEngine;
	}

	/**
	 * Compile errors are wrapped in a GeneratorException carrying the location and description.
	 * compileQuery instead stores the description in the exception and rethrows it.
	 */
	public FlexQuery createQuery(String dqlString, Class expectedType,
			TemplateLocation paramContext, String description)
			throws GeneratorException {
		try {
			return getQueryEngine().compile(dqlString, expectedType);
		} catch (FlexQueryException exc) {
			throw new GeneratorException(exc, paramContext, description);
		}
	}

	public FlexQuery createQueryForTemplate(String dqlString,
			TemplateLocation paramContext, String description)
			throws GeneratorException {
		try {
			return getQueryEngine().compile(dqlString);
		} catch (FlexQueryException exc) {
			throw new GeneratorException(exc, paramContext, description);
		}
	}

	public FlexQuery compileQuery(String dqlString, Class expectedType,
			String description) throws FlexQueryException {
		try {
			return getQueryEngine().compile(dqlString, expectedType);
		} catch (FlexQueryException exc) {
			exc.context = description;
			throw exc;
		}
	}

	public FlexQuery findQuery(String dqlString, Class expectedType)
			throws FlexQueryException {
		return getQueryEngine().compile(dqlString, expectedType);
	}

	public FlexQuery compileQueryNamed(String dqlString, String description)
			throws FlexQueryException {
		try {
			return getQueryEngine().compile(dqlString);
		} catch (FlexQueryException exc) {
			exc.context = description;
			throw exc;
		}
	}

	public FlexQuery compileSimpleQuery(String dqlString)
			throws FlexQueryException {
		return getQueryEngine().compile(dqlString);
	}

	/**
	 * Returns null for a splittable element or an empty label. Otherwise the label is compiled as
	 * a boolean expression, and a failure is reported at that element.
	 */
	public FlexQuery evaluateEnablingCondition(ParamSettings paramSettings)
			throws GeneratorException {
		if (!paramSettings.isSplittable() && paramSettings.getLabel().length() > 0) {
			return createQuery(paramSettings.getLabel(),
					FlexQueryTypes.BOOLEAN_CLASS, (TemplateLocation) paramSettings,
					"at Enabling Condition");
		}
		return null;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * The message for a call of the template found at path, whose type this template's type does
	 * not allow to call.
	 */
	public String getIncompatibilityMessage(Template called, String path) {
		return Messages.format("The template '%1%' cannot be called from the template '%2%'.",
				path, getFullPath());
	}

	public String getFullPath() {
		return fullPath;
	}

	public String getSourceLocation() {
		return sourceLocation;
	}

	public String getDirectory() {
		return directory;
	}

	public File getFile() {
		return templateFile;
	}

	public boolean isFromUrl() {
		return fromUrl;
	}

	public URL getUrl() {
		return templateUrl;
	}

	public int getTemplateType() {
		return templateType;
	}

	/**
	 * Each path is resolved against the template URL and appended to the description. A malformed
	 * path switches to an error text: '<p>' is added when the buffer is non-empty, followed by the
	 * escaped exception text. An empty array returns the description as it is.
	 */
	public String expandReferences(String description, String[] paths) {
		String result;
		if (paths.length > 0) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(description);
			try {
				URL url = getUrl();
				URL[] urls = new URL[paths.length];
				for (int i = 0; i < paths.length; i++) {
					urls[i] = new URL(url, paths[i]);
				}
				result = FileUtils.appendUrlsWithSeparator(buffer, urls, null)
						.toString();
			} catch (MalformedURLException e) {
				if (buffer.length() > 0) {
					buffer.append("<p>");
				}
				buffer.append(Messages.escapeHtml(e.toString()));
				result = buffer.toString();
			}
		} else {
			result = description;
		}
		return result;
	}

	public String getTypeName() {
		return FileUtils.expandTemplate(templateContext.description,
				getUrl());
	}

	public String getDsmTypeId() {
		return dsm.getTypeName();
	}

	public DSMType getDsmType() {
		return dsm.getDsmType();
	}

	public ParameterRegistry getParamList() {
		return templateContext.bodyBlock;
	}

	public Project getEnvironment() {
		return environment;
	}

	public int getType() {
		return TEMPLATE;
	}

	public String toString() {
		return Messages.format("%1%:  [%2%]",
				ParamConstants.KIND_TITLES[templateType], fullPath);
	}

	public boolean isSplittable() {
		return false;
	}

	public void setSplittable(boolean splittable) {
	}

	public boolean isKeepTogether() {
		return false;
	}

	public String getLabel() {
		return null;
	}

	public boolean isRepeating() {
		return false;
	}

	public void setKeepTogether(boolean keepTogether) {
	}

	public TemplateElement getParentElement() {
		return null;
	}

	/**
	 * Lists the active header first, then the root section's children, then the active footer;
	 * stashed parts are left out.
	 */
	public Enumeration getChildren() {
		ElementList result = new ElementList();
		if (pageHeader != null) {
			result.add(pageHeader);
		}
		result.addAll(rootSection.getChildList());
		if (pageFooter != null) {
			result.add(pageFooter);
		}
		return result.elements();
	}

	/**
	 * Matching the active header or footer also stashes it, so a positive answer for those two
	 * detaches the part as a side effect. Any other element is looked up in the root section.
	 */
	public boolean contains(TemplateElement component) {
		if (component == null) {
			return false;
		}
		if (pageHeader == component) {
			stashPageHeader();
			return true;
		}
		if (pageFooter == component) {
			stashPageFooter();
			return true;
		}
		return rootSection.contains(component);
	}

	public Object clone() {
		return null;
	}

	public TemplateContext getParentContext() {
		return parent;
	}

	public void setParentContext(TemplateContext parentContext) {
		parent = parentContext;
	}

	public TemplateImpl getTemplate() {
		return this;
	}

	public ElementType getRootRule() {
		return templateContext.getDataModel();
	}

	/**
	 * Each level adds a line and then the parent's description, so the text runs from this
	 * template out to the outermost caller.
	 */
	public String describeLocation() {
		StringBuffer buffer = new StringBuffer();
		Messages.appendFormat(buffer, "at %1%: %2%", TYPE_NAMES[getType()],
				getSourceLocation());
		if (parent != null) {
			buffer.append('\n');
			buffer.append(parent.describeLocation());
		}
		return buffer.toString();
	}

	public Template getTemplate2() {
		return this;
	}

	/**
	 * Follows the parent chain until it reaches a template without a parent.
	 */
	public Template getRootTemplate() {
		return parent != null ? parent.getTemplate().getRootTemplate() : this;
	}

	public int getLevel() {
		return typeCategory;
	}

	/**
	 * The id's top group, id & 0x7f000000, chooses the source. For example, 34603009 masks to
	 * 33554432, so it is looked up in the start bound; when that lookup is null, it falls back to
	 * 219152385, which masks to 218103808. Id 219152385 itself is read from the owning template's
	 * defaults when the start bound has an owner.
	 */
	public Object getValueById(int id) {
		switch (id & 0x7f000000) {
		case 16777216:
			return templateContext.getEndBound();
		case 33554432: {
			Object result = templateContext.getStartBound().getValueById(id);
			if (result == null && id == 34603009) {
				return getValueById(219152385);
			}
			return result;
		}
		case 50331648:
			return templateContext.getStartBound();
		case 67108864:
			return templateContext.getStartBound().getValueById(id);
		case 218103808:
			switch (id) {
			case 219152385: {
				// inherited from the template that owns the start bound, if any
				TemplateImpl owner = templateContext.getStartBound().getOwner();
				if (owner != null) {
					return owner.defaultAttributes.getValueById(219152385);
				}
				return defaultAttributes.getValueById(id);
			}
			case 219152386:
				return templateContext.getStartBound().getValueById(34668545);
			default:
				return defaultAttributes.getValueById(id);
			}
		default:
			break;
		}
		return defaultAttributes.getValueById(id);
	}

	/**
	 * Follows the same routing as getValueById, except that the two groups that return whole
	 * objects in getValueById fall through to defaultAttributes here.
	 */
	public boolean isVisibleInChain(int id) {
		switch (id & 0x7f000000) {
		case 33554432:
		case 67108864:
			return templateContext.getStartBound().isVisibleInChain(id);
		case 218103808:
			if (id == 219152385) {
				TemplateImpl owner = templateContext.getStartBound().getOwner();
				if (owner != null) {
					return owner.defaultAttributes.isVisibleInChain(219152385);
				}
			}
			break;
		default:
			break;
		}
		return defaultAttributes.isVisibleInChain(id);
	}

	public boolean isVisibleId(int id) {
		return isVisibleInChain(id);
	}

	public boolean isVisibleWithParent(int id) {
		return isVisibleInChain(id);
	}

	/**
	 * Returns the scope that holds the entry: the start bound's answer, the owning template, or
	 * this template. It returns null when the chosen scope does not have the entry visible.
	 */
	public ValueScope getEntryOwner(int id) {
		switch (id & 0x7f000000) {
		case 33554432:
		case 67108864:
			return templateContext.getStartBound().getEntryOwner(id);
		case 218103808:
			if (id == 219152385) {
				TemplateImpl owner = templateContext.getStartBound().getOwner();
				if (owner != null) {
					return owner.defaultAttributes.isVisibleInChain(219152385) ? owner
							: null;
				}
			}
			break;
		default:
			break;
		}
		return defaultAttributes.isVisibleInChain(id) ? this : null;
	}

	public ValueScope getParentContainer() {
		return defaultAttributes.getParentContainer();
	}

	public void setParentContainer(ValueScope parent) {
		defaultAttributes.setParentContainer(parent);
	}

	public ModelFactory getModelFactory() {
		return factory;
	}

	/**
	 * Each slot captures the factory field rather than the argument, so it always uses the factory
	 * that was set first in this method.
	 */
	private void initFactories(ModelFactory dataBuilder) {
		factory = dataBuilder;
		// Slot i creates the element for kind i, and slots 9 and 10 share createTextElement.
		// ELEMENT_KINDS must have at least 18 entries.
		nodeFactories = new NodeFactory[BaseElement.ALL_KINDS.length];
		nodeFactories[0] = new NodeFactory() {
			public BaseElement create() {
				return factory.createAreaContainer();
			}

			public int getIndex() {
				return 0;
			}
		};
		nodeFactories[1] = new NodeFactory() {
			public BaseElement create() {
				return factory.createPicture();
			}

			public int getIndex() {
				return 1;
			}
		};
		nodeFactories[2] = new NodeFactory() {
			public BaseElement create() {
				return factory.createElementIterator();
			}

			public int getIndex() {
				return 2;
			}
		};
		nodeFactories[3] = new NodeFactory() {
			public BaseElement create() {
				return factory.createSortSettings();
			}

			public int getIndex() {
				return 3;
			}
		};
		nodeFactories[4] = new NodeFactory() {
			public BaseElement create() {
				return factory.createPictureElement();
			}

			public int getIndex() {
				return 4;
			}
		};
		nodeFactories[5] = new NodeFactory() {
			public BaseElement create() {
				return factory.createCallTemplateSection();
			}

			public int getIndex() {
				return 5;
			}
		};
		nodeFactories[6] = new NodeFactory() {
			public BaseElement create() {
				return factory.createOptionGroup();
			}

			public int getIndex() {
				return 6;
			}
		};
		nodeFactories[7] = new NodeFactory() {
			public BaseElement create() {
				return factory.createColoredSection();
			}

			public int getIndex() {
				return 7;
			}
		};
		nodeFactories[8] = new NodeFactory() {
			public BaseElement create() {
				return factory.createValueModel();
			}

			public int getIndex() {
				return 8;
			}
		};
		nodeFactories[9] = new NodeFactory() {
			public BaseElement create() {
				return factory.createTextElement();
			}

			public int getIndex() {
				return 9;
			}
		};
		nodeFactories[10] = new NodeFactory() {
			public BaseElement create() {
				return factory.createTextElement();
			}

			public int getIndex() {
				return 10;
			}
		};
		nodeFactories[11] = new NodeFactory() {
			public BaseElement create() {
				return factory.createFieldElement();
			}

			public int getIndex() {
				return 11;
			}
		};
		nodeFactories[12] = new NodeFactory() {
			public BaseElement create() {
				return factory.createDelimiterControl();
			}

			public int getIndex() {
				return 12;
			}
		};
		nodeFactories[13] = new NodeFactory() {
			public BaseElement create() {
				return factory.createImageControl();
			}

			public int getIndex() {
				return 13;
			}
		};
		nodeFactories[14] = new NodeFactory() {
			public BaseElement create() {
				return factory.createParagraphBorder();
			}

			public int getIndex() {
				return 14;
			}
		};
		nodeFactories[15] = new NodeFactory() {
			public BaseElement create() {
				return factory.createStockSectionControl();
			}

			public int getIndex() {
				return 15;
			}
		};
		nodeFactories[16] = new NodeFactory() {
			public BaseElement create() {
				return factory.createCallTemplateControl();
			}

			public int getIndex() {
				return 16;
			}
		};
		nodeFactories[17] = new NodeFactory() {
			public BaseElement create() {
				return factory.createIncludeTextControl();
			}

			public int getIndex() {
				return 17;
			}
		};
	}

	NodeFactory nodeFactoryAt(int index) {
		return nodeFactories[index];
	}

	/**
	 * The index must lie within ALL_KINDS. An index past 17 hits a slot this method never filled
	 * and throws a NullPointerException.
	 */
	public BaseElement createNode(int index) {
		return nodeFactories[index].create();
	}

	public AreaContainer createAreaContainer() {
		return new AreaContainer(this);
	}

	public Picture createPicture() {
		return new Picture();
	}

	public ElementIterator createElementIterator() {
		return new ElementIterator();
	}

	public SortSettings createSortSettings() {
		return new SortSettings();
	}

	public PictureElement createPictureElement() {
		return new PictureElement();
	}

	public CallTemplateSection createCallTemplateSection() {
		return new CallTemplateSection();
	}

	public Area createArea(TemplateContext parent) {
		return new Area(parent);
	}

	public OptionGroup createOptionGroup() {
		return new OptionGroup();
	}

	public ColoredSection createColoredSection() {
		return new ColoredSection();
	}

	public ValueModel createValueModel() {
		return new ValueModel();
	}

	public TextElement createTextElement() {
		return new TextElement();
	}

	public FieldElement createFieldElement() {
		return new FieldElement();
	}

	public DelimiterControl createDelimiterControl() {
		return new DelimiterControl();
	}

	public ImageControl createImageControl() {
		return new ImageControl();
	}

	public ParagraphBorder createParagraphBorder() {
		return new ParagraphBorder(this);
	}

	public StockSectionControl createStockSectionControl() {
		return new StockSectionControl();
	}

	public CallTemplateControl createCallTemplateControl() {
		return new CallTemplateControl();
	}

	public IncludeTextControl createIncludeTextControl() {
		return new IncludeTextControl();
	}

	public TemplateParameter createTemplateParameter() {
		return new TemplateParameter();
	}

	public StyleName createStyleName() {
		return new StyleName();
	}

	public AnchorTarget createAnchorTarget() {
		return new AnchorTarget();
	}

	public HyperKey createHyperKey() {
		return new HyperKey();
	}

	public DocHyperlink createDocHyperlink() {
		return new DocHyperlink();
	}

	public UrlHyperlink createUrlHyperlink() {
		return new UrlHyperlink();
	}

	public Style createStyle() {
		return new Style();
	}

	public ElementGroup createElementGroup() {
		return new ElementGroup();
	}

	public NamedStyle createNamedStyle() {
		return new NamedStyle();
	}

	public NamedBinding createNamedBinding() {
		return new NamedBinding();
	}

	/**
	 * initDefaults runs only when isDsmBacked is true, which excludes any style sheet created
	 * while a stream is being parsed.
	 */
	public StyleSheet createStyleSheet() {
		StyleSheet symbolTable = new StyleSheet();
		if (isDsmBacked()) {
			symbolTable.initDefaults((ModelFactory) this);
		}
		return symbolTable;
	}

	/**
	 * Updates an existing date in place. When no date is set yet, nothing happens, and
	 * writeTemplate stamps one later.
	 */
	public void touchCreatedDate() {
		if (createdDate != null) {
			createdDate.setTime(System.currentTimeMillis());
		}
	}

	/**
	 * Ignored while requirements are set. An empty name is stored as null, so getProductName then
	 * returns the empty string.
	 */
	public void setProductName(String name) {
		if (requirements == null) {
			productName = Messages.nullIfEmpty(name);
		}
	}

	public String getProductName() {
		return productName != null ? productName : Messages.EMPTY;
	}

	public void setProductVersion(String version) {
		if (requirements == null) {
			productVersion = Messages.nullIfEmpty(version);
		}
	}

	public String getProductVersion() {
		return productVersion != null ? productVersion : Messages.EMPTY;
	}

	public void setProductBuild(String buildNumber) {
		if (requirements == null) {
			productBuild = Messages.nullIfEmpty(buildNumber);
		}
	}

	public String getProductBuild() {
		return productBuild != null ? productBuild : Messages.EMPTY;
	}

	/**
	 * For example, product 'P' with version '2.1' gives 'P v2.1'. Without a product name, the
	 * first requirement is used; with neither, the result is empty.
	 */
	String getVersionLabel() {
		StringBuffer buffer = new StringBuffer();
		if (productName != null) {
			buffer.append(productName);
			if (productVersion != null) {
				buffer.append(' ').append('v');
				buffer.append(productVersion);
			}
		} else if (requirements != null) {
			buffer.append(requirements[0]);
		}
		return buffer.toString();
	}

	/**
	 * Only the major part of the version is shown: '2.1.3' gives 'P 2.x'. A version without a dot,
	 * or one that starts with a dot, leaves just the name.
	 */
	String getShortVersionLabel() {
		StringBuffer buffer = new StringBuffer();
		if (productName != null) {
			buffer.append(productName);
			if (productVersion != null) {
				int index = productVersion.indexOf('.');
				if (index > 0) {
					buffer.append(' ');
					buffer.append(productVersion.substring(0, index + 1));
					buffer.append('x');
				}
			}
		} else if (requirements != null) {
			buffer.append(requirements[0]);
		}
		return buffer.toString();
	}

	/**
	 * Null unless both the name and the version are set.
	 */
	public String getFullVersionString() {
		return productName != null && productVersion != null ? Messages.format(
				messages[58], productName, productVersion) : null;
	}

	/**
	 * URL-loaded templates have no local directory, so the result is null for them.
	 */
	public String getGeneratorDirectory() {
		return fromUrl ? null : directory;
	}

	public boolean hasRequirements() {
		return requirements != null;
	}

	public String getRequirementsText() {
		return requirements != null ? Messages.join(requirements, ';')
				: Messages.EMPTY;
	}

	public String[] getRequirements() {
		return requirements;
	}

	/**
	 * The new entries are appended. For example, ['A'] plus ['B','C'] gives ['A','B','C']. The
	 * product fields are cleared because the requirements replace them. requirementIds keeps any
	 * value it has already cached.
	 */
	public void addRequirements(String[] newRequirements) {
		if (requirements == null) {
			requirements = newRequirements;
		} else {
			int count = requirements.length;
			requirements = (String[]) ArrayUtil.copyOf(requirements, count
					+ newRequirements.length);
			System.arraycopy(newRequirements, 0, requirements, count,
					newRequirements.length);
		}
		productName = null;
		productVersion = null;
		productBuild = null;
	}

	/**
	 * Requires requirements to be non-null. The ids are resolved once and cached, and each one is
	 * looked up through the environment with this template as the context.
	 */
	public int[] getRequirementIds() {
		if (requirementIds == null) {
			if (requirements.length == 1) {
				requirementIds = new int[] { environment
						.resolveEntryIdFor(requirements[0], this) };
			} else {
				requirementIds = new int[requirements.length];
				for (int i = 0; i < requirements.length; i++) {
					requirementIds[i] = environment.resolveEntryIdFor(
							requirements[i], this);
				}
			}
		}
		return requirementIds;
	}

	public int getMinLevel() {
		return minLevel;
	}

	/**
	 * True only for kind 5 without the hidden flag; kind is set by resolveMatchMode.
	 */
	public boolean isMultiKind() {
		return kind == 5 && hiddenFlag != 1;
	}

	/**
	 * Derives kind, minLevel, zeroCount and matchMode, then pushes matchMode to the body block.
	 * When neither a valid signature nor a non-zero main status is present, everything stays 0,
	 * and mode 0 is still pushed.
	 */
	void resolveMatchMode() {
		zeroCount = 0;
		matchMode = 0;
		variant = environment.getMainStatus();
		if (signatureValid || variant != 0) {
			kind = ArrayUtil.toKind(ArrayUtil.hashOf(elementCaption));
			isMulti = false;
			isOptional = false;
			switch (kind) {
			case 1:
			case 2:
				isOptional = true;
				break;
			case 3:
				isMulti = true;
				break;
			default:
				break;
			}
			// With no requirements, minLevel is 4. matchMode is 0 only when the kind is not 5 and
			// the main status is 0; otherwise it is 2.
			if (requirements == null) {
				minLevel = 4;
				matchMode = kind != 5 && variant == 0 ? 0 : 2;
			} else {
				int[] ids = getRequirementIds();
				if (ids.length == 1) {
					minLevel = environment.getEntryStatus(ids[0]);
					if (minLevel <= 0) {
						zeroCount++;
					}
				} else {
					// Because the minimum starts at 0, several requirements can only give 0 or a
					// negative value. For example, statuses 3 and 2 give minLevel 0 and zeroCount
					// 0, while statuses 3 and 0 give minLevel 0 and zeroCount 1.
					minLevel = 0;
					for (int i = 0; i < ids.length; i++) {
						int level = environment.getEntryStatus(ids[i]);
						if (level < minLevel) {
							minLevel = level;
						}
						if (level <= 0) {
							zeroCount++;
						}
					}
				}
				// For the listed kinds, minLevel 0 gives mode 0, 1 gives mode 3 and 2 through 5
				// give mode 2. Kinds 1 and 2 are forced to 0 when the main status is 0. Any other
				// minLevel or kind leaves mode 0.
				switch (kind) {
				case 1:
				case 2:
					if (variant == 0) {
						matchMode = 0;
						break;
					}
					switch (minLevel) {
					case 0:
						matchMode = 0;
						break;
					case 1:
						matchMode = 3;
						break;
					case 2:
					case 3:
					case 4:
					case 5:
						matchMode = 2;
						break;
					default:
						break;
					}
					break;
				case 3:
				case 4:
					switch (minLevel) {
					case 0:
						matchMode = 0;
						break;
					case 1:
						matchMode = 3;
						break;
					case 2:
					case 3:
					case 4:
					case 5:
						matchMode = 2;
						break;
					default:
						break;
					}
					break;
				case 5:
					switch (minLevel) {
					case 0:
						// For kind 5, the hidden flag turns what would be mode 1 into mode 0.
						matchMode = hiddenFlag == 1 ? 0 : 1;
						break;
					case 1:
						matchMode = 3;
						break;
					case 2:
					case 3:
					case 4:
					case 5:
						matchMode = 2;
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
			}
		}
		templateContext.bodyBlock.setMatchMode(matchMode);
	}

	public int getMatchMode() {
		return matchMode;
	}

	/**
	 * Chooses the heading for describe. An invalid signature gets its own text; otherwise the text
	 * depends on how many requirements had status 0 or lower. An optional kind that resolved to
	 * mode 0 with requirements, an unhidden flag and main status 0 overrides that choice.
	 */
	String getDiagnosticHeader() {
		String header;
		if (!signatureValid) {
			header = messages[24];
		} else {
			switch (zeroCount) {
			case 0:
				header = messages[29];
				break;
			case 1:
				header = messages[27];
				break;
			default:
				header = messages[28];
				break;
			}
			if (matchMode == 0 && hiddenFlag != 1 && requirements != null
					&& zeroCount > 0 && isOptional && variant == 0) {
				header = messages[30];
			}
		}
		return header;
	}

	/**
	 * Mode 1 is reported with the mode-0 text when a partner template is in a different mode.
	 * Modes 2 and 3 give an empty line, which is prefixed when verbose.
	 */
	String describeSingle(TemplateImpl partner, boolean verbose) {
		StringBuffer buffer = new StringBuffer();
		switch (matchMode) {
		case 0:
			buffer.append(messages[31]);
			break;
		case 1:
			if (partner != null && partner.matchMode != 1) {
				buffer.append(messages[31]);
				break;
			}
			buffer.append(messages[32]);
			break;
		default:
			break;
		}
		return prefixIfVerbose(buffer.toString(), verbose);
	}

	/**
	 * Builds the explanation that follows the heading. Mode 0 explains, in turn, an invalid
	 * signature, missing requirements, a single required entry, or a numbered list of
	 * requirements. Mode 1 explains one entry and adds different advice when a partner template is
	 * in another mode. Other modes give an empty string.
	 */
	String describeDetails(TemplateImpl partner, boolean verbose) {
		StringBuffer buffer = new StringBuffer();
		switch (matchMode) {
		case 0: {
			if (!signatureValid) {
				buffer.append(messages[33]);
				buffer.append('\n');
				Messages.appendFormat(buffer, messages[42],
						decorate(ArrayUtil.getRuntimeInfo(), verbose));
				buffer.append('\n');
				environment.appendMessage(buffer, ArrayUtil.getWorkingDir(),
						verbose);
				break;
			}
			if (requirements == null) {
				Messages.appendFormat(buffer, messages[38],
						decorate(elementName, verbose),
						decorate(elementCaption, verbose));
				buffer.append('\n');
				Messages.appendFormat(buffer, messages[42],
						decorate(ArrayUtil.getRuntimeInfo(), verbose));
				buffer.append('\n');
				environment.appendMessage(buffer, ArrayUtil.getWorkingDir(),
						verbose);
				break;
			}
			// Reaching this point needs a valid signature, and resolveMatchMode then filled
			// requirementIds, so index 0 is present. An id of 0 skips the line about the entry's
			// version.
			if (requirements.length == 1 && !isOptional) {
				if (hiddenFlag == 1) {
					Messages.appendFormat(buffer, messages[34],
							decorate(requirements[0], verbose));
					buffer.append('\n');
				} else {
					Messages.appendFormat(buffer, messages[35],
							decorate(requirements[0], verbose));
					buffer.append('\n');
					Messages.appendFormat(buffer, messages[39],
							decorate(elementName, verbose),
							decorate(elementCaption, verbose));
					buffer.append('\n');
				}
				Messages.appendFormat(buffer, messages[42],
						decorate(getShortVersionLabel(), verbose));
				buffer.append('\n');
				if (requirementIds[0] != 0) {
					buffer.append(prefixIfVerbose(Messages.format(
							messages[45], decorate(environment.getEntryString(
									requirementIds[0], 1567343815), verbose)),
							verbose));
					buffer.append('\n');
				}
				environment.appendMessage(buffer, requirements[0], verbose);
				break;
			}
			if (hiddenFlag == 1) {
				Messages.appendFormat(buffer, messages[34],
						decorate(getRequirementsText(), verbose));
				buffer.append('\n');
			} else {
				String format;
				if (requirements.length == 1) {
					format = messages[35];
				} else {
					format = messages[36];
				}
				Messages.appendFormat(buffer, format,
						decorate(getRequirementsText(), verbose));
				buffer.append('\n');
				Messages.appendFormat(buffer, messages[39],
						decorate(elementName, verbose),
						decorate(elementCaption, verbose));
				buffer.append('\n');
			}
			buffer.append(messages[43]);
			StringBuffer listBuffer = new StringBuffer();
			int idx = 0;
			// Optional kinds put one extra item, describing the running product, ahead of the
			// requirements, so the numbering of the requirements starts at 2.
			if (isOptional) {
				StringBuffer itemBuilder = new StringBuffer();
				Messages.appendFormat(itemBuilder, messages[44],
						ArrayUtil.getRuntimeInfo());
				itemBuilder.append(' ');
				String versionText = decorate(
						environment.getStringValue(1567343815), verbose);
				if (environment.getCurrentStatus() == 0) {
					itemBuilder.append(prefixIfVerbose(
							Messages.format(messages[45], versionText),
							verbose));
					itemBuilder.append('\n');
					environment.appendMessage(itemBuilder,
							ArrayUtil.getWorkingDir(), verbose);
				} else {
					Messages.appendFormat(itemBuilder, messages[46],
							versionText);
				}
				idx++;
				// The verbose form wraps each item in messages[22] and the whole list in
				// messages[21]. The plain form starts each item on a new line with its 1-based
				// number.
				if (verbose) {
					Messages.appendFormat(listBuffer, messages[22],
							itemBuilder.toString());
				} else {
					listBuffer.append('\n');
					Messages.appendFormat(listBuffer, messages[23],
							String.valueOf(idx), itemBuilder.toString());
				}
			}
			for (int i = 0; i < requirements.length; i++) {
				StringBuffer itemBuilder = new StringBuffer();
				Messages.appendFormat(itemBuilder, messages[44],
						decorate(requirements[i], verbose));
				int id = requirementIds[i];
				// A requirement whose id is 0 is listed by name only, without status or version
				// text.
				if (id != 0) {
					itemBuilder.append(' ');
					String versionText = decorate(
							environment.getEntryString(id, 1567343815),
							verbose);
					if (environment.getEntryStatus(id) == 0) {
						itemBuilder.append(prefixIfVerbose(
								Messages.format(messages[45], versionText),
								verbose));
						itemBuilder.append('\n');
						environment.appendMessage(itemBuilder,
								requirements[i], verbose);
					} else {
						Messages.appendFormat(itemBuilder, messages[46],
								versionText);
					}
				}
				idx++;
				if (verbose) {
					Messages.appendFormat(listBuffer, messages[22],
							itemBuilder.toString());
				} else {
					listBuffer.append('\n');
					Messages.appendFormat(listBuffer, messages[23],
							String.valueOf(idx), itemBuilder.toString());
				}
			}
			if (verbose) {
				Messages.appendFormat(buffer, messages[21],
						listBuffer.toString());
				break;
			}
			buffer.append(listBuffer.toString());
			break;
		}
		// Mode 1 is set only in the requirements branch of resolveMatchMode, so requirementIds[0]
		// exists here.
		case 1: {
			Messages.appendFormat(buffer, messages[37],
					decorate(getVersionLabel(), verbose));
			buffer.append('\n');
			String engineRef = decorate(environment.getEntryString(
					requirementIds[0], 1567343815), verbose);
			if (partner != null && partner.matchMode != 1) {
				Messages.appendFormat(buffer, messages[50], engineRef,
						decorate(getShortVersionLabel(), verbose));
				buffer.append('\n');
			} else {
				Messages.appendFormat(buffer, messages[47], engineRef);
				buffer.append('\n');
				buffer.append(messages[48]);
				buffer.append('\n');
				buffer.append(prefixIfVerbose(Messages.format(
						messages[49], decorate(getShortVersionLabel(),
								verbose)), verbose));
				buffer.append('\n');
			}
			environment.appendMessage(buffer, requirements[0], verbose);
			break;
		}
		default:
			break;
		}
		return buffer.toString();
	}

	/**
	 * Assembles the heading, the source location, the short line and the details in that order;
	 * each part comes from the methods above.
	 */
	public String describe(TemplateImpl partner, boolean verbose) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getDiagnosticHeader());
		buffer.append(':').append('\n');
		buffer.append(getSourceLocation());
		buffer.append('\n');
		buffer.append(describeSingle(partner, verbose));
		buffer.append('\n');
		buffer.append(describeDetails(partner, verbose));
		return buffer.toString();
	}

	/**
	 * In verbose mode the text is wrapped in messages[18]; otherwise it is returned unchanged.
	 */
	private static String prefixIfVerbose(String text, boolean verbose) {
		return verbose ? Messages.format(messages[18], text) : text;
	}

	/**
	 * Formats the value with messages[19] in verbose mode and messages[20] otherwise, so both
	 * modes pass through a template.
	 */
	static String decorate(String value, boolean verbose) {
		return Messages.format(messages[verbose ? 19 : 20], value);
	}

	// older files use one digest over raw lines, newer ones a head and a body digest
	private void startDigest(int fileVersion) {
		// When the digest algorithm is not available, neither mode is turned on. parseTokens then
		// cannot match a signature and throws, and writeTemplate writes no signature.
		try {
			if (fileVersion < 266) {
				singleDigest = new ChecksumDigest();
				singleDigestMode = true;
			} else {
				headDigest = new ChecksumDigest();
				bodyDigest = new ChecksumDigest();
				dualDigestMode = true;
			}
		} catch (NoSuchAlgorithmException exc) {
		}
	}

	/**
	 * Drops both digests and clears every signature flag, which makes the check in parseTokens
	 * fail.
	 */
	private void resetDigests() {
		singleDigest = null;
		headDigest = null;
		bodyDigest = null;
		singleDigestMode = false;
		dualDigestMode = false;
		signatureMatched = false;
		signatureValid = false;
	}

	/**
	 * A single digest becomes the signature directly. A dual signature is the head bytes followed
	 * by the body bytes, the layout verifySignature checks, and it is returned as hex. Whichever
	 * mode was active is turned off.
	 */
	private String finishDigest() {
		byte[] signature;
		int i;
		if (singleDigestMode) {
			signature = singleDigest.finish();
			singleDigest = null;
			singleDigestMode = false;
		} else {
			byte[] headBytes = headDigest.finish();
			byte[] bodyBytes = bodyDigest.finish();
			headDigest = null;
			bodyDigest = null;
			i = headBytes.length;
			int bodyLen = bodyBytes.length;
			signature = new byte[i + bodyLen];
			System.arraycopy(headBytes, 0, signature, 0, i);
			System.arraycopy(bodyBytes, 0, signature, i, bodyLen);
			dualDigestMode = false;
		}
		return ArrayUtil.toHex(signature);
	}

	/**
	 * Has an effect only in dual mode; single-mode files are digested from raw lines by
	 * DigestingReader instead.
	 */
	void digestLine(String line) {
		if (dualDigestMode) {
			headDigest.addString(line);
		}
	}

	void digestBodyLine(String line) {
		if (dualDigestMode) {
			bodyDigest.addString(line);
		}
	}

	public boolean isSignatureValid() {
		return signatureValid;
	}

	/**
	 * In single mode the stored string must equal the hex digest, and both flags take that result.
	 * In dual mode, signatureMatched needs only the leading head bytes to agree. signatureValid
	 * also needs the total length to be exactly head plus body and the trailing bytes to equal the
	 * body digest. Stored text that is not valid hex leaves both flags false.
	 */
	private void verifySignature(TemplateReader reader) throws TemplateException, IOException {
		signatureValid = false;
		signatureMatched = false;
		if (singleDigestMode) {
			String computedHex = ArrayUtil.toHex(singleDigest.finish());
			singleDigest = null;
			singleDigestMode = false;
			signatureValid = signatureMatched = computedHex.equals(reader.readString());
		} else {
			dualDigestMode = false;
			byte[] headBytes = headDigest.finish();
			byte[] bodyBytes = bodyDigest.finish();
			headDigest = null;
			bodyDigest = null;
			int headLen = headBytes.length;
			int bodyLen = bodyBytes.length;
			try {
				byte[] storedBytes = ArrayUtil.fromHex(reader.readString());
				int storedLen = storedBytes.length;
				// the stored signature starts with the head digest...
				if (storedLen >= headLen) {
					signatureMatched = true;
					for (int i = headLen; --i >= 0;) {
						if (storedBytes[i] != headBytes[i]) {
							signatureMatched = false;
							break;
						}
					}
				}
				// ...and ends with the body digest
				if (signatureMatched && storedLen == headLen + bodyLen) {
					signatureValid = true;
					int storedIndex = storedLen;
					for (int i = bodyLen; --i >= 0;) {
						--storedIndex;
						if (storedBytes[storedIndex] != bodyBytes[i]) {
							signatureValid = false;
							break;
						}
					}
				}
			} catch (NumberFormatException ignored) {
			}
		}
	}

	/**
	 * Wraps a MessageDigest with a 2048-byte staging buffer. After every line or string it appends
	 * four extra bytes, chosen from mixTable by a running counter, so the result depends on where
	 * each line ends as well as on its content.
	 */
	private static final class ChecksumDigest {
		private static final int[] mixTable = { 41190009, 45576613,
				243875664, 21851330, 99632547, 3045041, 119591344, 39642384,
				57504761, 172950081, 39094051 };
		private MessageDigest digest;
		private byte[] buffer = new byte[2048];
		private int bufferLength = 0;
		private int counter;

		ChecksumDigest() throws NoSuchAlgorithmException {
			digest = MessageDigest.getInstance(messages[15]);
		}

		/**
		 * When the line and its four extra bytes would overflow the buffer, the buffered bytes are
		 * flushed first. A line too long for the buffer goes straight to the digest; a shorter one
		 * is copied to the start. Either way, the four extra bytes are then staged.
		 */
		void addBytes(byte[] lineBytes, int lineLength) {
			if (bufferLength + lineLength + 4 > buffer.length) {
				digest.update(buffer, 0, bufferLength);
				if (lineLength + 4 > buffer.length) {
					digest.update(lineBytes, 0, lineLength);
					bufferLength = 0;
				} else {
					System.arraycopy(lineBytes, 0, buffer, 0, lineLength);
					bufferLength = lineLength;
				}
			} else {
				System.arraycopy(lineBytes, 0, buffer, bufferLength, lineLength);
				bufferLength += lineLength;
			}
			// each line is followed by four bytes picked from the mix table
			counter++;
			if (lineLength > 0) {
				counter += lineBytes[(counter & Integer.MAX_VALUE)
						% lineLength];
			}
			int mixValue = mixTable[(counter & Integer.MAX_VALUE)
					% mixTable.length];
			buffer[bufferLength++] = (byte) (mixValue >> 24 & 255);
			buffer[bufferLength++] = (byte) (mixValue >> 16 & 255);
			buffer[bufferLength++] = (byte) (mixValue >> 8 & 255);
			buffer[bufferLength++] = (byte) (mixValue & 255);
		}

		/**
		 * Each char is staged as two bytes, high byte first. When it does not fit, as many whole
		 * chars as fit are written and flushed, and the loop repeats. For example, 10 chars at
		 * position 2040 first write 4 chars (8 bytes), flush, and then the remaining 12 bytes fit.
		 * The counter then advances by a char of the text.
		 */
		void addString(String text) {
			int length = text.length();
			int bytesNeeded = length * 2;
			int i = 0;
			while (true) {
				if (bufferLength + bytesNeeded + 4 < buffer.length) {
					while (i < length) {
						char ch = text.charAt(i++);
						buffer[bufferLength++] = (byte) (ch >> 8 & 255);
						buffer[bufferLength++] = (byte) (ch & 255);
					}
					counter++;
					if (length > 0) {
						counter += text.charAt((counter & Integer.MAX_VALUE)
								% length);
					}
					int mixValue = mixTable[(counter & Integer.MAX_VALUE)
							% mixTable.length];
					buffer[bufferLength++] = (byte) (mixValue >> 24 & 255);
					buffer[bufferLength++] = (byte) (mixValue >> 16 & 255);
					buffer[bufferLength++] = (byte) (mixValue >> 8 & 255);
					buffer[bufferLength++] = (byte) (mixValue & 255);
					return;
				}
				int chunkCount = Math.min(buffer.length - bufferLength,
						bytesNeeded) / 2;
				while (--chunkCount >= 0) {
					char ch = text.charAt(i++);
					buffer[bufferLength++] = (byte) (ch >> 8 & 255);
					buffer[bufferLength++] = (byte) (ch & 255);
					bytesNeeded -= 2;
				}
				digest.update(buffer, 0, bufferLength);
				bufferLength = 0;
			}
		}

		/**
		 * Flushes any staged bytes and finishes the digest.
		 */
		byte[] finish() {
			if (bufferLength > 0) {
				digest.update(buffer, 0, bufferLength);
			}
			return digest.digest();
		}
	}

	// feeds each raw line to the single digest and escapes line breaks inside quotes
	private final class DigestingReader extends InputStreamReader {
		/**
		 * buffer holds the current raw line and doubles when full; charBuffer queues up to six
		 * chars already read but not yet returned.
		 */
		private byte[] buffer = new byte[2048];
		private int bufferLength = 0;
		private char[] charBuffer = new char[8];
		private int charCount = 0;
		private int charIndex = 0;
		private boolean inQuote = false;

		public DigestingReader(InputStream stream) throws IOException {
			// The stream passes through FileUtils.expectBytes with the UTF-8 byte-order mark
			// before it is decoded as UTF-8.
			super(FileUtils.expectBytes(stream, FileUtils.UTF8_BOM), "utf-8");
		}

		/**
		 * A line feed hands the collected line to the single digest when that mode is on and then
		 * empties the buffer. Carriage returns are never collected. Every other value is stored as
		 * its low eight bits.
		 */
		private int readRawByte() throws IOException {
			int b = super.read();
			switch (b) {
			case 10:
				if (singleDigestMode) {
					singleDigest.addBytes(buffer, bufferLength);
				}
				bufferLength = 0;
				break;
			case 13:
				break;
			default:
				if (buffer.length == bufferLength) {
					buffer = ArrayUtil.copyOf(buffer, bufferLength * 2);
				}
				buffer[bufferLength++] = (byte) b;
				break;
			}
			return b;
		}

		/**
		 * Returns queued chars in order and resets the queue once its last char is taken.
		 */
		private int nextChar() {
			char ch = charBuffer[charIndex++];
			if (charIndex == charCount) {
				charCount = 0;
				charIndex = 0;
			}
			return ch;
		}

		/**
		 * Queued chars always come first. Otherwise one char is read and rewritten: a line break
		 * inside quotes becomes a backslash followed by a newline, and a quote toggles the quoting
		 * state.
		 */
		public int read() throws IOException {
			if (charCount > 0) {
				return nextChar();
			}
			int b = readRawByte();
			switch (b) {
			case 10:
				if (inQuote) {
					b = 92;
					charBuffer[charCount++] = '\n';
				}
				break;
			// Inside quotes a carriage return is treated like a line feed. A line feed right after
			// it is consumed, so CR LF gives one escaped break; any other next char is queued
			// after the newline.
			case 13:
				if (inQuote) {
					b = 92;
					charBuffer[charCount++] = '\n';
					int next;
					if ((next = readRawByte()) >= 0 && next != 10) {
						charBuffer[charCount++] = (char) next;
					}
				}
				break;
			case 39:
				inQuote = !inQuote;
				break;
			// An escape is passed through as a backslash plus its next char. An escaped quote sets
			// the quoting state to true instead of toggling it, so it does not end a quoted run.
			case 92: {
				charBuffer[charCount++] = (char) b;
				int next;
				if ((next = readRawByte()) >= 0) {
					charBuffer[charCount++] = (char) next;
					switch (next) {
					case 39:
						inQuote = true;
						break;
					case 117: {
						int code = 0;
						int n = 4;
						while (--n >= 0) {
							int hexChar = readRawByte();
							if (hexChar < 0) {
								return nextChar();
							}
							charBuffer[charCount++] = (char) hexChar;
							int digit = Character.digit((char) hexChar, 16);
							if (digit < 0) {
								return nextChar();
							}
							code = code << 4 | digit;
						}
						charCount = 0;
						return code;
					}
					default:
						break;
					}
				}
				b = nextChar();
				break;
			}
			default:
				break;
			}
			return b;
		}
	}
}
