/*
 * Loads a template, binds it to a data source model (DSM) and drives rendering of one of three
 * template types: a document written to its own stream, an output laid out through a frameset, or
 * an inline fragment with no stream of its own. Every load path builds a new TemplateImpl and then
 * runs prepareTemplate, which compiles the template's queries and filters. A generate call
 * resolves output paths, binds a DsmContext and a root ElementNode, and then runGeneration
 * dispatches on template type and always clears the DSM binding afterwards. The renderer, the
 * session and the output-files builder are shared state across these steps, and the session is
 * also shared with sub-generators. Subclasses hook in through beforeGeneration, beforeBody,
 * generateBody, afterBody, afterLayout and afterGeneration. The class also acts as the factory for
 * template model elements and registers the FlexQuery properties that expose generator, output and
 * template data.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DataSource;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.PropertyGetter;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.api.generator.GOMOutputInfo;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateOptions;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.element.AreaContainer;
import com.syrenix.element.ContainerElement;
import com.syrenix.element.FormulaControl;
import com.syrenix.element.ModelFactory;
import com.syrenix.element.ParamList;
import com.syrenix.element.ParamSettings;
import com.syrenix.element.Picture;
import com.syrenix.element.RootElement;
import com.syrenix.element.TemplateContext;
import com.syrenix.element.TemplateImpl;
import com.syrenix.element.TemplateParameter;
import com.syrenix.util.DocumentEngine;
import com.syrenix.util.FileUtils;
import com.syrenix.util.LengthUnit;
import com.syrenix.model.ValueScope;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;

import static com.syrenix.generator.element.FlexQueryUtils.wrapException;
import static com.syrenix.util.Messages.EMPTY;
import static com.syrenix.util.Messages.format;
import static com.syrenix.util.Messages.hasText;
import static com.syrenix.util.Messages.isBlank;
import static com.syrenix.util.Messages.nullIfBlank;

/**
 * A single instance plays three roles: it is the Generator that callers drive, the GOMOutputInfo
 * that template expressions query for output paths and status, and the ModelFactory that builds
 * template elements. Its fields hold a mix of load-time and per-run state, so it can be reused
 * only after reset.
 */
public abstract class XmlGeneratorBase implements Generator, GOMOutputInfo, ModelFactory {

    /**
     * These labels are passed both when the queries are compiled and when their failures are
     * wrapped, so an error message names the expression it came from. The onload expression uses
     * an inline literal instead of a constant.
     */
    private static final String
        initExpressionContext = "at Template Init Expression", 
        finishExpressionContext = "at Template Finish Expression", 
        titleExpressionContext = "at Title Expression", 
        htmlHeadExpressionContext = "at HTML Head Expression";
    
    /**
     * Taken from format.document in the constructor, so it always belongs to the same document as
     * the output format.
     */
    protected DocumentEngine context;
    protected BaseOutputFormat format;             // the output format engine    
    protected GeneratorEngine session;             // the session engine
    protected GenContext renderer;                  // the rendering engine
    /**
     * Stays null for a top-level generator. Several steps test parent == null to decide whether to
     * scan the data source first and whether to reset the session afterwards.
     */
    protected XmlGeneratorBase parent = null;      // Parent generator in subgeneration mode
    /**
     * For an included generator (outputType 1) this is the parent's builder, assigned in
     * setParent. reset clears it only when this generator is the builder's current element.
     */
    ElementImageBuilder outputFiles;           // Output files engine    

    /**
     * Set from the template in prepareTemplate. setDsmBinding compares it by identity with the
     * registry of the DSM that is passed in.
     */
    TypeRegistry dsmModel = null;                   // TypeRegistry

    // the requirement entry texts handed to a sub-generator (SubGeneratorTargets)
    int targetCount = 0;
    String[][] targetValues = null;
    DSMType dsmType = null;                           // DSMType 
    /**
     * Set by setDsmBinding and cleared by clearDsm or reset. Outside a run it is null, and getDsm
     * then fails.
     */
    DsmContext dsmBinding = null;                  // the entry DSM Context
    /**
     * When this is null, generateSection, generatePart, generateSegment and the
     * generateFromRenderer methods do nothing and return false or 0.
     */
    private ElementNode rootElement = null;     // the entry ElementNode
    
    /**
     * The value that setInputFilesPath restores when it is given a blank path outside a stock
     * section call.
     */
    private String defaultInputPath;                // The default path for reading extra files    
    String inputPath;                               
    URL inputUrl;
    
    /**
     * Created in prepareTemplate from the template definition, but initialized only for
     * multi-document templates. Its attributes decide whether target lists are evaluated during
     * rendering.
     */
    private ChildrenHolder dataScanner = null;
    
    /**
     * Starts as the constructor argument. prepareTemplate switches it from 0 to 1 for an inline
     * template loaded by a generator that is not the master. It is also used as an index into
     * typeNames for the "type" property.
     */
    int outputType;                                 // 0: document, 1: included
    /**
     * Incremented once per completed document or included output, and increased by each
     * sub-generator's count. getMaxPages returns it.
     */
    int generatedCount = 0;                         // the number of generated documents
    /**
     * Holds a stored error until throwPendingErrors runs. That method checks it first, before the
     * cancellation check and before the abort message.
     */
    private GeneratorException error = null;
    private boolean hasErrorMessage = false;
    private String errorMessage = EMPTY;
    /**
     * Cleared at the start of each runGeneration. While it is set, any GeneratorException from the
     * run is replaced by a cancellation message.
     */
    boolean canceled = false;

    /**
     * Taken from template.isRegularTemplate(). It controls whether the page header and footer
     * filters are set up, and whether the default name of the associated-files folder is used even
     * for a file called "index".
     */
    boolean multiDocument = false;
    protected TemplateImpl template = null;         // the loaded Template
    RootElement templateDefinition = null;         // RootElement of this template
    protected FormulaControl elementModel;
    LengthUnit lengthUnit = null;
    StyleMap templateBody = null;
    ParamList templateBlocks = null;
    HashMap parameters = null;
    private ElementType rootType;              // the root Element Type expected by this template

    private FlexQuery initQuery = null;
    private FlexQuery finishQuery = null;
    private FlexQuery titleQuery = null;
    private FlexQuery htmlHeadQuery = null;
    private FlexQuery onloadQuery = null;

    /**
     * Filter flags are computed per template in prepareTemplate. The filtered and indexFiltered
     * results are then recomputed for each document or page.
     */
    private boolean hasFilter = false;
    private boolean hasIndexFilter = false;
    private FlexQuery filterQuery = null;
    private FlexQuery indexFilterQuery = null;
    protected boolean filtered = false, indexFiltered = false;

    /**
     * Holds the template's match mode. A value of 0 makes prepareTemplate reject the template.
     * getTemplateKind does not return this field; it returns the template type.
     */
    int templateKind;

    // internal constants
    private static final String[]
        typeNames = {"document", "included"}, statusNames = {"checking", "estimating", "generating"};
                                  

    // FRAMEWORK LEVEL ==========================================

    protected XmlGeneratorBase(GeneratorEngine session, BaseOutputFormat format, int outputType) {
        // Reads format.document before anything else, so format must not be null.
        this.context = format.document;
        this.format = format;
        // createSession is called from inside the constructor. An override therefore runs before
        // any subclass field initializers have run.
        this.session = session != null ? session : createSession(); 
        this.outputType = outputType;
        // Created last, after session and format are set, and given this generator as its owner.
        this.renderer = new GenContext(this);
    }
    
    protected void setOutputFiles(ElementImageBuilder img) {
        this.outputFiles = img;
    }
    
    /**
     * An included generator takes the parent's output-files builder instead of creating its own. A
     * document generator keeps its own builder.
     */
    void setParent(XmlGeneratorBase parent) {
        this.parent = parent;
        if (outputType == 1)
            setOutputFiles(parent.outputFiles);
    }
    
    /**
     * Clears the state of a run so the generator can run again; it is called on each sub-generator
     * after it finishes. The loaded template, compiled queries and filters are kept. Parameter
     * blocks are reset, and the renderer is ended.
     */
    public void reset() {
        this.dsmBinding = null;     
        this.rootElement = null;    
        this.generatedCount = 0;
        this.hasErrorMessage = false;
        this.errorMessage = EMPTY;
        this.error = null;
        this.filtered = this.indexFiltered = false;
        
        templateBlocks.resetAll();        
        
        // The builder may be shared with a parent, so it is reset only by the generator it
        // currently belongs to.
        if (this.outputFiles.element == this)
            this.outputFiles.reset(); 
        
        this.renderer.end();
        // Cleared last so that the shared-builder check above still sees the full state.
        this.parent = null;        
    }


    /**
     * The session keeps one generator as its context. A generator sharing that session counts as
     * master only if the session points at it.
     */
    public final boolean isMaster() {
        return this.session.context == this;
    }

    public final XmlGeneratorBase getMaster() {
        return session.context;
    }
    
    /**
     * Loads and compiles a template given by the specified file path.
     *
     * @param path a file path for the template
     *
     * @throws SyreNixException
     * @throws IOException
     */
    public void load(String path) throws SyreNixException, IOException {
        // No type registry is passed, so the registry comes from whatever loadFromPath does with
        // null.
        generateFile(path, null);
    }


    /**
     * Only loads and prepares the template from a file path; no output is produced. Each load
     * replaces the previous TemplateImpl and compiled state.
     */
    public void generateFile(String path, TypeRegistry dsm) throws SyreNixException, IOException {
        this.template = new TemplateImpl(context, this);
        template.loadFromPath(path, dsm);

        prepareTemplate();
    }

    /**
     * Loads and compiles a template given by the specified URL.
     *
     * @param url an URL of the template
     *
     * @throws SyreNixException
     * @throws IOException
     */
    public void load(URL url) throws SyreNixException, IOException {
        // Same as the path variant, but the template is read from a URL.
        generateFromUrl(url, null);
    }

    public void generateFromUrl(URL url, TypeRegistry dsmDef) throws SyreNixException, IOException {
        this.template = new TemplateImpl(context, this);
        template.loadUrl(url, dsmDef);

        prepareTemplate();
    }

    public void load(String path, Class clientClass) throws SyreNixException, IOException {
        // The path is first resolved as a resource relative to clientClass. If no URL is found, it
        // is treated as a plain file path.
        URL url = FileUtils.resolveResource(null, path, clientClass, false);
        if (url != null)
            generateFromUrl(url, null);
        else
            generateFile(path, null);
    }
    

    /**
     * Loads from an open stream; docPath is handed to the template along with it.
     */
    void loadFromStream(InputStream is, String docPath, TypeRegistry dsm) throws SyreNixException, IOException {
        this.template = new TemplateImpl(context, this);
        template.loadStream(is, docPath, dsm);

        prepareTemplate();
    }

    /**
     * Must run after every template load and before any generation. It rejects unsupported
     * templates, picks the output-file model, copies the definition's parts into fields, compiles
     * queries and expressions, and sets up filters. The order matters: prepareQueries needs
     * templateDefinition and templateBlocks, which are assigned just above it.
     */
    private void prepareTemplate() throws SyreNixException {      

        // A fragment template can only be produced by an HTML output format. Any other format
        // fails here, and the error message includes the template's full path.
        if (template.isFragment() &&
            ! (format.html)) {
            String text = format("Frameset Templates are not supported by %1% output format.\nPlease use HTML format with this template:\n%2%",
                                 format.getName(), template.getFullPath());
            throw new GeneratorException(text);
        }
        
        // Now, have a closer look at the loaded template

        multiDocument = template.isRegularTemplate();

        // Pending messages are flushed before the match mode check, which may throw with a
        // description of the template.
        context.flushMessages();
        
        templateKind = template.getMatchMode();
        // A match mode of 0 makes the template unusable. The exception text is the template's own
        // description, built for GUI or console according to the formatter.
        if (templateKind == 0) {
            String text = template.describe((TemplateImpl) null, context.getFormatter().isGuiMode());
            throw new SyreNixException(text, true);
        }

        // determine output file management model

        if (this.outputType == 0) {
            // An inline template (type 2, per dispatchGeneration) run by a non-master generator
            // becomes an included generator. It then gets the parent's builder through setParent
            // instead of a new one. A generator constructed with outputType 1 gets no builder here
            // either.
            if ((template.getTemplateType() == 2) && ! isMaster())
                outputType = 1;
            else {
                this.setOutputFiles(createOutputFiles());
            }
        }
        
        // The template's layout is set from the output format's depth before the definition is
        // read.
        this.template.setLayout(format.depth);

         
        // Get the DSM Type .....................................................................................
        
        this.dsmModel = template.getDsm(); 
        // The DSM type is used later by bindData to create DSM instances for this template.
        this.dsmType = dsmModel.getDsmType();
        
        this.templateDefinition = template.getContext();
        this.elementModel = templateDefinition.format;

        this.lengthUnit = template.getLayout();
        // The template's data binding is cast to StyleMap, so it must be of that class.
        this.templateBody = (StyleMap) templateDefinition.getDataBinding();
        this.templateBlocks = templateDefinition.getBodyBlock();
        this.parameters = template.getTrailer().getSectionMap();

        // The declared root element type. setRootElement rejects any root element that does not
        // match it.
        this.rootType = templateDefinition.getDataModel();
                
        // The scanner is built for every template, but initialize is called below only for
        // multi-document templates.
        this.dataScanner = new ChildrenHolder(this, templateDefinition);        
        
        // Compile queries .....................................................................................

        this.prepareQueries();
        
        // Compile all expressions, check structure ............................................................
        
        template.validateAll();
        
        // Only the master generator indexes the template body, so sub-generators sharing a session
        // do not index again.
        if (this.isMaster())
            templateBody.indexAll();
        
        // The flags are reset first, so reloading a template starts without filters. They become
        // true only when the format supports conditions and the header or footer has an enabling
        // condition.
        if (multiDocument) {
            this.hasFilter = false;
            this.hasIndexFilter = false;

            if (format.supportsConditions) {
                // Check if we have an enabling condition set on the page header:
                ContainerElement paragraph = template.getPageHeaderIfSet();
                // A header counts as a filter only if it exists and is not splittable. If
                // evaluateEnablingCondition returns null, the filter still exists and passes
                // unconditionally (see the null checks in generateDocument).
                if (paragraph != null && ! paragraph.isSplittable()) {  
                    hasFilter = true;
                    this.filterQuery = template.evaluateEnablingCondition((ParamSettings)paragraph);
                }

                // Check if we have an enabling condition set on the page footer:
                paragraph = template.getPageFooterIfSet();
                if (paragraph != null && ! paragraph.isSplittable()) {  
                    hasIndexFilter = true;
                    this.indexFilterQuery = template.evaluateEnablingCondition((ParamSettings)paragraph);
                }  
            }
            
            // initialize the childscanner
            dataScanner.initialize();
        }
    }

    /**
     * Compiles the default expression and enable condition of each typed parameter, then the
     * template-level init, finish, title, HTML head and onload expressions. Untyped parameters are
     * skipped. A compile failure in a parameter is wrapped with no context label.
     */
    private void prepareQueries() throws GeneratorException {
        // compile params defaults and enable condition
        Object[] a = templateBlocks.getParams().toArray();
        // The loop visits the first size() entries of the parameter array.
        int n = templateBlocks.size();
        for (int i = 0; i < n; i++) {
            TemplateParameter parameter = (TemplateParameter) a[i];
            if (parameter.isTyped()) {
                if (parameter.hasDefaultExpression()) try {
                    parameter.compileDefaultExpression(template.getQueryEngine());
                } catch (FlexQueryException ex) {
                    throw wrapException(ex, template, null);
                }
                if (parameter.hasEnableCondition()) try {
                    parameter.compileEnableCondition(template.getQueryEngine());
                } catch (FlexQueryException ex) {
                    throw wrapException(ex, template, null);
                }
            }
        }

        // init statement
        initQuery = null;
        // A blank expression leaves its query null, and the run methods test for that before
        // evaluating.
        String text = templateDefinition.initExpr;
        if (hasText(text))
            initQuery = template.createQueryForTemplate(text, template, initExpressionContext);
        
        // finally statement
        finishQuery = null;
        text = templateDefinition.finishExpr;
        if (hasText(text))
            finishQuery = template.createQueryForTemplate(text, template, finishExpressionContext);

        // document title statement
        titleQuery = null;
        text = templateDefinition.titleExpr;
        // The title, HTML head and onload expressions are compiled with a STRING result type. The
        // init and finish expressions are compiled without a declared result type.
        if (hasText(text))
            titleQuery = template.createQuery(
                text, FlexQueryTypes.STRING_CLASS, template, titleExpressionContext); 
        
        // The HTML head and onload queries are compiled only for HTML formats. For other formats
        // they keep their initial null.
        if (format.html) {
            // document htmlHead statement          
            htmlHeadQuery = null;
            text = templateDefinition.htmlHeadExpr;
            if (hasText(text))
                htmlHeadQuery = template.createQuery(
                    text, FlexQueryTypes.STRING_CLASS, template, htmlHeadExpressionContext); 

            // document onload statement          
            onloadQuery = null;
            text = templateDefinition.onloadExpr;
            if (hasText(text))
                onloadQuery = template.createQuery(
                    text, FlexQueryTypes.STRING_CLASS, template, "at Onload Expression"); 
        }
    }

    /**
     * Run the initQuery
     */
    final void runInitQuery() throws GeneratorException {
        // reset resolved values of parameters with an enable condition
        Object[] a = templateBlocks.getParams().toArray();
        // Only parameters that have a value set and a compiled enable condition are cleared. Other
        // parameters keep their resolved values across runs.
        int n = templateBlocks.size();
        for (int i = 0; i < n; i++) {
            TemplateParameter parameter = (TemplateParameter) a[i];
            if (parameter.isValueSet() && parameter.isEnableConditionCompiled())
                parameter.clearResolved();
        }

        // execute template 'Init Expression'
        if (initQuery != null) try {
            // The init expression is evaluated only for its effects; its result is discarded.
            renderer.evaluateObject(initQuery);
        } catch (FlexQueryException ex) {
            throw wrapException(ex, template, initExpressionContext);
        }
    }
    
    /**
     * Evaluates finishQuery unconditionally. Every caller in this class checks that finishQuery is
     * not null before calling.
     */
    private void runFinishQuery() throws GeneratorException {
        // execute template 'Finish Expression'

        try {
            renderer.evaluateObject(finishQuery);
        } catch (FlexQueryException ex) {
            throw wrapException(ex, template, finishExpressionContext);
        }
    }


    // ===============================================================================

    final TemplateOptions getBlock(String name) {
        // Looks up a template parameter block by name.
        return templateBlocks.getParam(name);
    }

    public final Enumeration getBlocks() {
        // Returns only the blocks that templateBlocks reports as visible.
        return templateBlocks.visibleElements();
    }

    // Full access to template this generator is currently working on... 
    public final Template getTemplate() {
        return template;
    }

    public final TemplateImpl getTemplateObject() {
        return template;
    }

    public final RootElement getTemplateDefinition() {
        return templateDefinition;
    }

    public final FormulaControl getElementModel() {
        return elementModel;
    }

    public final int getTemplateKind() {
        // Returns the template type (0 document, 1 included, 2 inline, as used by
        // dispatchGeneration), not the match mode held in templateKind.
        return template.getTemplateType();
    }

    /**
     * Returns lengthUnit, which prepareTemplate takes from template.getLayout().
     */
    public final LengthUnit getDataSourceMeta() {
        return this.lengthUnit;
    }

    public final GeneratorEngine getSession() {
        return session;
    }
    
    public final XmlGeneratorBase getParent() {
        return parent;
    }


    public final DataSource getDsmRegistry() {
        return this.context.getDataSource();
    }


    /**
     * Creates a DSM from the given objects, passing the session's progress indicator along. When
     * the DSM type yields null, the result is null rather than a context.
     */
    final DsmContext bindData(Object[] objects) throws DSMException {
        DSM dsm = dsmType.createDsm(objects, getProgressIndicator());
        return dsm != null ? new DsmContext(dsm, this): null;
    }
    
    final void setDsmBinding(DsmContext binding) throws GeneratorException {
        // Registries are compared by identity, so the DSM must come from the same TypeRegistry
        // instance the template was loaded with; an equal but separate registry is rejected.
        if (this.dsmModel == binding.context) {
            this.dsmBinding = binding;
        } else {
            String text = format(
"Cannot execute template: %1%.\nIncompatible Data Source Model (DSM) Type:\nThe called template has been designed for '%2%' DSM Type.\nThe passed DSM has '%3%' type, which cannot be processed by this template.",
                template.getFullPath(), dsmModel.getTypeName(), binding.context.getTypeName());
            throw new GeneratorException(text);
        }
    }
    
    /**
     * Does nothing when no binding is set. Otherwise the renderer is detached before the binding
     * is disposed, and the root element is dropped with it, because it was created from that
     * binding.
     */
    final void clearDsm() throws GeneratorException {
        if (this.dsmBinding != null) {
            renderer.setDsmSource(null);
            dsmBinding.dispose();
            dsmBinding = null;
            rootElement = null;
        }
    }
    
    public final DSM getDsm() {
        // Needs a current binding; between runs dsmBinding is null.
        return this.dsmBinding.dsm;
    }
    
    /**
     * Requires a non-null element whose type matches rootType; only then does it become the root
     * for the run.
     */
    final void setRootElement(ElementNode elementNode) throws GeneratorException, DSMException {       
        if (elementNode == null)
            throw new GeneratorException(format(
"Cannot execute template:\n%1%\nNull root element passed !", template.getFullPath()));

        // The renderer is started on the element before the type check, so it has begun even when
        // the check then throws.
        renderer.begin(elementNode);
        
        if (!elementNode.matchesType(rootType)) {
            String name = elementNode.getName();
            // An element with an empty name is identified by its type's global name in the error
            // text.
            if (name.length() == 0)
                name = elementNode.getType().getGlobalName(); 
            throw new GeneratorException(
format("Cannot execute template:\n%1%\nThe passed root element '%2%' does not match the root Element Type '%3%' declared in this template !",
                        template.getFullPath(), name, rootType.getGlobalName()));
        }

        this.rootElement = elementNode;
    }

    final ElementNode getRootElement() {
        return this.rootElement;
    }

    /**
     * Sets the status level to 2 ("generating" in statusNames) and then runs the routine for the
     * template type. A type other than 0, 1 or 2 produces nothing.
     */
    private void dispatchGeneration() throws GeneratorException {
        renderer.level = 2;
        
        switch (template.getTemplateType()) {
            case 0:
                generateDocument();
                break;
                
            case 1:
                generateIncluded();
                break;
                
            case 2:
                generateInline();
                break;
        }
    }
    
    /**
     * Writes one complete document. It opens the output stream, scans the data first when this
     * generator is top-level, evaluates the header and footer filters, then writes the head, body
     * and footer through the subclass hooks. It then runs the finish expression, throws pending
     * errors and counts the document. The finally block releases the writers, the reader and the
     * temporary file on every path.
     */
    private void generateDocument() throws GeneratorException {
        PrintWriter output = null;
        File bufferFile = null;
        PrintWriter bufferOutput = null;
        Reader input = null;

        try {
            
            // The element is registered with the builder before the stream is opened.
            outputFiles.processElement(this);
            // -----------------------------------------------------------------------------------------
            
            OutputStream outputStream = outputFiles.openOutputStream();
            // .........................................................................................
            output = new PrintWriter(new OutputStreamWriter(outputStream, format.getCharset()));
            
            BlockProcessor block = renderer.currentBlock;
                
            // Only a top-level generator scans the data source. The scan leaves the level at 1, so
            // it is put back to 2 here.
            if (this.parent == null) {                
                this.scanData(block);
                renderer.level = 2;
            }

            // filtered is true only when a header filter exists and either it has no query or the
            // query enables it. For example, hasFilter true with a query that evaluates to false
            // gives false. hasFilter false gives false whatever the query.
            this.filtered  = hasFilter && (filterQuery == null || this.renderer.checkEnabled(
                        filterQuery, template.getPageHeaderIfSet()));

            this.indexFiltered = hasIndexFilter && 
                    (indexFilterQuery == null || this.renderer.checkEnabled(
                        indexFilterQuery, template.getPageFooterIfSet()));
                    
            
            // Progress indicator: initialize ..........................................................................
            session.reportFileProgress("Generating ", this.outputFiles.getOutputFile(), false);
            
            // main render process ........................................................................
            beforeGeneration();

            // In buffered mode the body is rendered into a temporary file before beforeBody runs.
            // The head is then written to the real output, followed by a copy of the buffered
            // body, so the head code runs after the body has been rendered.
            if (format.bufferOutput) {

                bufferFile = File.createTempFile("SyreNix", null);
                bufferOutput = new PrintWriter(new OutputStreamWriter(
                        new FileOutputStream(bufferFile), format.getCharset()));
                
                    // get the content to the temp file
                    renderer.setWriter(bufferOutput);
                    generateBody();

                    // Now put the content (head + body) to the output 
                    bufferOutput.close(); bufferOutput = null;

                    // The line state after the body is saved because switching the writer and
                    // writing the head disturbs it.
                    LineWriter currentLine = renderer.getOutput();
                    long lineOffset = currentLine.length;
                    boolean atLineStart = currentLine.atLineStart;

                    currentLine.setWriter(output);
                    beforeBody();
                    input = new InputStreamReader(new FileInputStream(bufferFile), 
                            format.getCharset());
                    // A 32K char buffer is kept on the session, created on first use and reused by
                    // later documents in the same session.
                    final int ARRAY_SIZE = 32*1024;
                    if (this.session.charBuffer == null) 
                        this.session.charBuffer = new char[ARRAY_SIZE];
                    for (int size; (size = input.read(this.session.charBuffer, 
                            0, ARRAY_SIZE)) >= 0; )
                        output.write(this.session.charBuffer, 0, size);
                    input.close(); input = null;
                    // The restored length is the head's length plus the body's. For example, if
                    // the body left 40 and the head left 10, the length becomes 50. The flag for
                    // being at line start is the one the body left.
                    currentLine.length += lineOffset;
                    currentLine.atLineStart = atLineStart;
            } else {
                renderer.setWriter(output);
                beforeBody();
                generateBody();
            }
            afterBody();

            // The output is closed before afterGeneration, the finish expression and the error
            // check. A pending error therefore still leaves a complete file and does not increase
            // generatedCount.
            output.close(); output = null;

            afterGeneration();
            
            if (this.parent == null)
                session.finishProgress();
            
            // execute template 'Finish Expression' if present
            if (finishQuery != null)
                this.runFinishQuery();
            
            this.throwPendingErrors();
            
            this.generatedCount++;
            
        } catch (IOException ex) {
            // I/O failures are turned into a GeneratorException that carries the template and the
            // exception's string form.
            throw new GeneratorException(ex.toString(), template);

        } finally {
            if (output != null)
                output.close();

            if (bufferOutput != null)
                bufferOutput.close();

            // The reader is closed before the temporary file is deleted. A failure while closing
            // is ignored.
            if (input != null) {
                // The file should be closed before deleting it
                try {
                    input.close();
                } catch (IOException ex) {
                    //-ignored
                }
            }

            if (bufferFile != null) {
                bufferFile.delete();
            }

            // A top-level generator resets the session and clears progress even when generation
            // fails.
            if (this.parent == null) {
                session.reset();
                session.clearProgress();
            }
        }
    }
    

    /**
     * The root section is processed before any stream is opened. Then the output stream is opened
     * and the template's frameset, or a default one when none is defined, is laid out into it.
     * After the output closes, a blank file is written, and the finish expression and error check
     * follow as for a document.
     */
    private void generateIncluded() throws GeneratorException {
        PrintWriter output = null;
        try {
            outputFiles.processElement(this);
            outputFiles.setOutputStream(null);
            
            BlockProcessor block = renderer.currentBlock;
            if (this.parent == null) {
                this.scanData(block);
                renderer.level = 2;
            }
            
            beforeGeneration();
            block.accumulateFlags(template.getRootSection());
            afterGeneration();

            session.reportFileProgress("Generating ", outputFiles.getOutputFile(), false);
            output = new PrintWriter(new OutputStreamWriter(
                    outputFiles.openOutputStream(), format.getCharset()));
            renderer.setWriter(output);

            // process the frameset; if not defined, use a default one
            ConditionalElement frameset = (ConditionalElement) templateDefinition.getFrameset();
            // With no frameset in the template, a fresh element from createStyle is used, cast to
            // ConditionalElement.
            if (frameset == null)
                 frameset = (ConditionalElement) createStyle();
            frameset.layout(renderer);
            
            afterLayout(frameset);
            
            output.close(); output = null;

            this.outputFiles.writeBlankFile();
            // .....................................................................................
            
            if (this.parent == null)
                session.finishProgress();
            
            // execute template 'Finish Expression' if present
            if (finishQuery != null)
                this.runFinishQuery();

            this.throwPendingErrors();

            this.generatedCount++;

        } catch (IOException ex) {
            throw new GeneratorException(ex.toString(), template);

        } finally {
            if (output != null)
                output.close();

            if (this.parent == null) {
                session.reset();
                session.clearProgress();
            }
        }
    }
    
    // Inline generation: no output stream of its own.
    
    private void generateInline() throws GeneratorException {
        // Renders straight into the current block with no stream of its own and does not increase
        // generatedCount.
        try {            
            outputFiles.processElement(this);
            outputFiles.setOutputStream(null);
            BlockProcessor block = renderer.currentBlock;

            // the block is marked dirty during this generation and restored afterwards
            boolean dirty = block.dirty;
            // The block's previous dirty flag is saved and put back after the error check.
            // generateFromRendererCount skips target evaluation while a block is dirty.
            block.dirty = true; 
               
                if (this.parent == null) {
                    this.scanData(block);
                    renderer.level = 2;
                }
                
                beforeGeneration();
                block.accumulateFlags(template.getRootSection());
                afterGeneration();
            
            if (this.parent == null)
                session.finishProgress();
            
            // execute template 'Finish Expression' if present
            if (finishQuery != null)
                this.runFinishQuery();

            this.throwPendingErrors();
            block.dirty = dirty;
            
        } finally {
            if (this.parent == null) {
                session.reset();
                session.clearProgress();
            }
        }
    }
    
    /**
     * A first pass over the data with the session disabled (which isEstimationPhase reports) and
     * the level at 1 ("estimating"). Total work starts at zero and the progress scale is set once
     * the pass is done. Output paths are reset both before and after the pass.
     */
    private void scanData(BlockProcessor block) throws GeneratorException {
        // Initial scanning of datasource
        
        session.resetOutputPaths();  
        session.disabled = true;

        // resets progress engine for an estimation run
        session.totalWork = 0;
        session.startProgress();
        
        // While the progress listener is enabled, the longer scanning message is shown and the
        // final "Generating ..." message is not reported.
        boolean quiet = session.getProgressListener().isEnabled();
        
        session.reportProgress(quiet
                ? "Scanning data source, please wait ..."
                    : "Scanning data source ...", true);
        
        renderer.level = 1;
        if (dataScanner.hasAttributes())
            dataScanner.evaluateAttributes(renderer, true);
        // The root section is processed with false as the model flag during scanning.
        block.processSelected(template.getRootSection(), false);
       
        session.initProgressScale();
        
        session.sortFunctionIndex();
        
        session.disabled = false;
        session.resetOutputPaths();

        if (! quiet)
            session.reportProgress("Generating ...", true);
    }
    
    // ========================================================
  
       
    protected void renderInto(StringBuffer buffer, ContainerElement element) 
            throws GeneratorException {
        
        // Renders one element into a string buffer inside its own renderer scope, using a
        // temporary iterator block. Progress reporting is switched off for the duration. The
        // previous state is restored, the block released and the scope left in finally, even on
        // failure.
        renderer.enterScope();
        renderer.setBuffer(buffer);
        AbstractLayoutElement block = renderer.createIteratorBlock(null);
        renderer.setBlock(block);
        
        boolean flag = session.swapProgressActive(false); 
        try {
            block.onBegin();
            block.accumulateFlags(element);
            block.onEnd();
        } finally {
            session.swapProgressActive(flag);
            
            block.release();
            renderer.leaveScope();
        }
    }
    
    // ========================================================
  
    public File[] generateFiles(String baseDirPath, String filePath, String filesDir, DSMElement rootElement) {
        // Builds the output file from optional parts. A blank directory falls back to the
        // document's output directory. A blank file name becomes "index" for fragment templates,
        // and otherwise the template name plus '$' and the trimmed root element name. For example,
        // a template named "report" with root element "Main" gives "report$Main".
        String dir = baseDirPath != null ? FileUtils.sanitizeFileName(baseDirPath.trim()) : EMPTY;
        if (dir.length() == 0)
            dir = this.context.getOutputDir();

        String fileName = filePath != null ? FileUtils.sanitizeFileName(filePath.trim()) : EMPTY;
        if (fileName.length() == 0) {
            StringBuffer sb = new StringBuffer();  
            if (template.isFragment()) {
                sb.append("index");
            } else {
                sb.append(this.template.getTemplateName()); 
                // append the root element's type key, if any
                String typeKey = rootElement != null ? rootElement.getName() : null;
                typeKey = typeKey != null ? typeKey.trim() : EMPTY; 
                if (typeKey.length() > 0)
                    sb.append('$').append(typeKey);
            }
            fileName = sb.toString();
        }
        String path = FileUtils.resolvePath(dir, fileName);
        File file = new File(path);

        String ext = outputFiles.extension;
        // The file name is lowercased before the extension test. If the extension were ".html",
        // "out" would become "out.html", while "OUT.HTML" would be kept as it is.
        if (! file.getName().toLowerCase().endsWith(ext))
            file = new File(path + ext);

        return generateFiles(file, filesDir);
    }


    /**
     * Returns a pair: the output file, and the folder for associated files. The extension is
     * removed to get the base name. For example, "/out/report.html" with no folder given yields
     * "/out/report_files". A file with no parent directory uses the document's output directory.
     */
    public File[] generateFiles(File outputFile, String associatedFilesDir) {
        File dir = outputFile.getParentFile();
        String baseDir = dir != null ? dir.getAbsolutePath() : context.getOutputDir();
        
        String fileName = outputFile.getName(); 
        String ext = outputFiles.extension;
        if (fileName.toLowerCase().endsWith(ext))
            fileName = fileName.substring(0, fileName.length() - ext.length());

        String subDir = associatedFilesDir != null ? FileUtils.sanitizeFileName(associatedFilesDir.trim()) : EMPTY;
        // Inline templates (type 2) get no output file. A single-document template named "index"
        // gets no "_files" subfolder unless a folder is given.
        if (template.getTemplateType() == 2)
            outputFile = null;
        else if (subDir.length() == 0 && (this.multiDocument || ! fileName.equals("index")))
            subDir = fileName + "_files";

        String outdir = FileUtils.resolvePath(baseDir, subDir);
        
        return new File[] {outputFile, new File(outdir)};
    }

    /**
     * Resolves the paths, binds the DSM and root element, sets the input base and runs. It returns
     * the output file only when the builder owns the stream it wrote to; otherwise it returns
     * null.
     */
    public File generate(DSM dsm, DSMElement rootElement, String dirPath, String filePath, String assocFileDir, String inputPath) throws GeneratorException, DSMException {
        File[] paths = generateFiles(dirPath, filePath, assocFileDir, rootElement);

        outputFiles.setFile(paths[0]);
        outputFiles.setOutputDir(paths[1].getAbsolutePath());
        
        // With no root element given, the DSM's own root element is used.
        if (rootElement == null)
            rootElement = dsm.getRootElement();
        this.setDsmBinding(new DsmContext(dsm, this));
        this.setRootElement(ElementNode.create(this.dsmBinding, rootElement));
        this.setInputBase(inputPath);
        
        this.runGeneration();

        return outputFiles.streamOwned
                    ? outputFiles.getOutputFile()
                    : null;
    }
    
    /**
     * Same as the string-path variant, but the returned value is the file argument, not the path
     * the builder resolved.
     */
    public File generate(DSM dsm, DSMElement rootElement, File file, String associatedFilesDirPath, String inputPath) throws GeneratorException, DSMException {
        File[] paths = generateFiles(file, associatedFilesDirPath);

        outputFiles.setFile(paths[0]);
        outputFiles.setOutputDir(paths[1].getAbsolutePath());
        
        if (rootElement == null)
            rootElement = dsm.getRootElement();
        this.setDsmBinding(new DsmContext(dsm, this));
        this.setRootElement(ElementNode.create(this.dsmBinding, rootElement));
        this.setInputBase(inputPath);
        
        this.runGeneration();

        return outputFiles.streamOwned
                    ? file
                    : null;
    }

    public File generate(DSM dsm, DSMElement rootElement, String dirPath, String filePath) throws GeneratorException, DSMException {
        return generate(dsm, rootElement, dirPath, filePath, null, null);
    }
    
    public File generate(DSM dsm, DSMElement rootElement, String dirPath) throws GeneratorException, DSMException {
        return generate(dsm, rootElement, dirPath, null, null, null);
    }

    public File generate(DSM dsm, DSMElement rootElement, File file) throws GeneratorException, DSMException {
        return generate(dsm, rootElement, file, null, null);
    }

    /**
     * Generates output from the passed dsm with the entry root element
     *
     */
    private void runGeneration() throws GeneratorException {
        // Cancellation is cleared before the run. The main entry is refreshed and the generation
        // is dispatched. The DSM binding is cleared in finally, so a DSM passed to generate is
        // disposed after every run, whether it succeeds or fails.
        this.canceled = false; 
        try {

            // refresh entry
            context.refreshMainEntry(); 

            // Dispatch the generation process .........................................
        
            dispatchGeneration();

        } catch (GeneratorException ex) {
            // While canceled is set, any GeneratorException is replaced by a plain cancellation
            // message, and the original exception is not kept.
            if (this.canceled)
                throw new GeneratorException("Generation canceled by user !");
            else
                throw ex;

        } finally {
            this.clearDsm();
        }
    }
    
    /**
     * Returns the number of documents generated, including those added by sub-generators.
     */
    public int getMaxPages() {
        return this.generatedCount;
    }
    
    public boolean isCanceled() {
        return this.canceled;
    }
    
    // ----------------------------------

    boolean generateSection(String dirPath, String filePath, String associatedFilesDir, String inputPath) throws GeneratorException {

        // Runs the checking pass at level 0 for one output section. It resolves the output file
        // and associated folder through the session, runs the init expression and processes the
        // root section's elements. The return value is that processing result, and false when
        // there is no root element.
        boolean result = false;

        if (rootElement != null) {
            // set the output file
            outputFiles.setFile(new File(session.resolveOutputPath(
                                            dirPath, filePath, outputFiles.suffix, false)));
            
            outputFiles.setOutputDir(session.resolveOutputPath(outputFiles.getBaseDir(),
                                                                associatedFilesDir, 
                                                                File.separator, 
                                                                false));
            
            this.setInputBase(inputPath);
            
            renderer.level = 0;
            
            this.runInitQuery();
            
            outputFiles.setCurrentElement(this);
            
            result = renderer.currentBlock.processElements(
                        this.template.getRootSection());

            // execute template 'Finish Expression' if present
            if (finishQuery != null)
                this.runFinishQuery();
            
        }
        
        return result;
    }

    /**
     * Runs the estimating pass at level 1. When the scanner has attributes, the model is treated
     * as applied, and the attributes are evaluated again only if the selected section processing
     * returned true.
     */
    boolean generatePart(String dirPath, String filePath, String associatedFilesDir, String inputPath, boolean modelApplied) throws GeneratorException {

        boolean result = false;

        if (rootElement != null) {
            // set the output file
            outputFiles.setFile(new File(session.resolveOutputPath(
                                            dirPath, filePath, outputFiles.suffix, true)));
            
            outputFiles.setOutputDir(session.resolveOutputPath(outputFiles.getBaseDir(),
                                                                associatedFilesDir, 
                                                                File.separator, 
                                                                false));
            
            this.setInputBase(inputPath);
            
            renderer.level = 1;
            
            outputFiles.processElement(this);
            
            if (this.dataScanner.hasAttributes())
                modelApplied = true;
            result = renderer.currentBlock.processSelected(
                        this.template.getRootSection(), modelApplied);
            
            if (result && this.dataScanner.hasAttributes())
                dataScanner.evaluateAttributes(renderer, true);

            // execute template 'Finish Expression' if present
            if (finishQuery != null)
                this.runFinishQuery();
            
        }
        
        return result;
    }
    
  
    /**
     * Resolves the paths and input base and then does a full generation by template type. Unlike
     * generateSection, it does not run the init expression first.
     */
    void generateSegment(String dirPath, String filePath, String associatedFilesDir, String inputPath) throws GeneratorException, IOException {

        if (rootElement != null) {
            // set the output file
            outputFiles.setFile(new File(session.resolveOutputPath(
                                            dirPath, filePath, outputFiles.suffix, true)));
            
            outputFiles.setOutputDir(session.resolveOutputPath(outputFiles.getBaseDir(),
                                                                associatedFilesDir, 
                                                                File.separator, 
                                                                false));
            
            this.setInputBase(inputPath);
            
            dispatchGeneration();
            
        }
    }
    
    /**
     * Runs a checking pass from another generator's renderer. The renderer state is copied from
     * source before processing. Afterwards the builder's current element is reset and source
     * rebinds its block, so the caller keeps its own block after this returns.
     */
    boolean generateFromRenderer(GenContext source, String inputPath) throws GeneratorException {
        
        boolean result = false;

        if (rootElement != null) {
            this.setInputBase(inputPath);
            
            this.runInitQuery();
            
            outputFiles.setCurrentElement(this);
            
            renderer.copyFrom(source);
            
            result = renderer.currentBlock.processElements(
                        this.template.getRootSection());

            // execute template 'Finish Expression' if present
            if (finishQuery != null)
                this.runFinishQuery();
            
            outputFiles.resetCurrentElement();
            
            source.bindBlock();
            
        }
        return result;
    }

    /**
     * The estimating counterpart: no init expression, attributes evaluated with false, and the
     * model treated as applied when the scanner has attributes.
     */
    boolean generateFromRenderer(GenContext source, String inputPath, boolean modelApplied) throws GeneratorException {
        
        boolean result = false;

        if (rootElement != null) {
            this.setInputBase(inputPath);
            outputFiles.processElement(this);
            
            renderer.copyFrom(source);
            
            if (this.dataScanner.hasAttributes())
                modelApplied = true;
            result = renderer.currentBlock.processSelected(
                        this.template.getRootSection(), modelApplied);
            
            if (result && this.dataScanner.hasAttributes())
                dataScanner.evaluateAttributes(renderer, false);

            // execute template 'Finish Expression' if present
            if (finishQuery != null)
                this.runFinishQuery();
            
            outputFiles.resetCurrentElement();
            
            source.bindBlock();
            
        }
        return result;
    }
    
    /**
     * Renders this generator's records starting from source's renderer state and returns the count
     * from renderRecords. A checking pass at level 0 runs first only when there are targets or
     * filters. If that pass returns false, the result is 0 after the finish expression and
     * cleanup. The header and footer filters are recomputed only for a block of kind 2.
     */
    int generateFromRendererCount(GenContext source, String inputPath) throws GeneratorException, IOException {
        
        int result = 0;

        if (rootElement != null) {
            this.setInputBase(inputPath);
            outputFiles.processElement(this);
            renderer.copyFrom(source);

            BlockProcessor block = renderer.currentBlock;
            
            HyperTarget[] list = null;
            // Targets are evaluated only when the block is not dirty; generateInline marks its
            // block dirty while it runs.
            if (block.dirty == false && this.dataScanner.hasAttributes())            
                list = dataScanner.evaluateAttributes(renderer, false);
            
            if (list != null || hasFilter || hasIndexFilter) { 
                renderer.level = 0;
                if (block.processElements(this.template.getRootSection())) {
                    renderer.level = 2;
                    // Evaluate the filters
                    if (block.getBlockKind() == 2) {
                        this.filtered  = hasFilter && (filterQuery == null || this.renderer.checkEnabled(
                                    filterQuery, template.getPageHeaderIfSet()));

                        this.indexFiltered = hasIndexFilter && 
                                (indexFilterQuery == null || this.renderer.checkEnabled(
                                    indexFilterQuery, template.getPageFooterIfSet()));
                    }
                } else {
                    renderer.level = 2;
                    // execute template 'Finish Expression' if present
                    if (finishQuery != null)
                        this.runFinishQuery();

                    outputFiles.resetCurrentElement();
                    source.bindBlock();
                    return result;
                }
            }                
            result = this.renderRecords(list);
            
            // execute template 'Finish Expression' if present
            if (finishQuery != null)
                this.runFinishQuery();
            
            outputFiles.resetCurrentElement();
            source.bindBlock();
            
        }
        return result;
    }
    
    /**
     * With targets, the content entries are rendered before the root section and the nested
     * entries after it. Either way, the result is the root section's accumulated value.
     */
    protected int renderRecords(HyperTarget[] scope) throws GeneratorException, IOException {
        BlockProcessor block = renderer.currentBlock;
        if (scope != null) {
            this.outputFiles.renderContent(block, scope);
            int result = block.accumulateFlags(template.getRootSection());
            this.outputFiles.renderNested(block, scope);
            return result;
        } else {
            return block.accumulateFlags(template.getRootSection());
        }
    }
    
    // ==========================================================================
    
    public void setError(GeneratorException error) {
        // The error is not thrown here; it is held until the next throwPendingErrors.
        this.error = error;
    }

    /**
     * The generation does not stop here. The message is raised as a GeneratorException at the next
     * throwPendingErrors, after any stored error and after the cancellation check.
     */
    public void abort(String message) {
        this.hasErrorMessage = true;
        errorMessage = message;
    }

    /**
     * Checks in a fixed order: the stored error first, then the session's cancellation check, then
     * the abort message.
     */
    final void throwPendingErrors() throws GeneratorException {
        if (error != null)
            throw error;

        session.checkCancelled();

        if (hasErrorMessage)
            throw new GeneratorException(errorMessage);
    }

    public void setProgressIndicator(ProgressIndicator progress) {
        session.setProgressListener(progress);
    }

    public ProgressIndicator getProgressIndicator() {
        return session.getProgressListener();
    }
    
    
    // ==========================================================================

    protected String getTitle() throws GeneratorException {
        try {
            // The title is trimmed; the HTML head and onload strings are returned as evaluated.
            return renderer.evaluateAsString(titleQuery).trim();
        } catch (FlexQueryException ex) {
            throw wrapException(ex, template, titleExpressionContext);
        }
    }


    protected String getHtmlHead() throws GeneratorException {
        try {
            return renderer.evaluateAsString(htmlHeadQuery);
        } catch (FlexQueryException ex) {
            throw wrapException(
                ex, template, htmlHeadExpressionContext);
        }
    }

    protected String getOnload() throws GeneratorException {
        try {
            return renderer.evaluateAsString(onloadQuery);
        } catch (FlexQueryException ex) {
            throw wrapException(ex, template, "at Onload Expression");
        }
    }

    // ==============================================================
    
    public final String getName() {
        // A fixed identifier that is also exposed to expressions as the generator's "name"
        // property.
        return "SyreNix/XML";
    }

    public final String getVersion() {
        return "1.9.5";
    }
    
    // Input files path --------------------------------------------
    
    private void setInputBase(String inputBase) {
        // Sets both the current and the default input path. A blank argument falls back to the
        // output base directory; otherwise the absolute form of the path is passed through
        // FileUtils.directoryPath. Any input URL is dropped.
        String path;

        inputBase = nullIfBlank(inputBase);

        if (inputBase != null) {
            path = FileUtils.directoryPath(new File(inputBase).getAbsolutePath()); 
        } else {
            path = outputFiles.getBaseDir();
        }               

        this.defaultInputPath = path;
        
        this.inputPath = path;
        this.inputUrl = null;
    }    

    public final Generator getGenerator() {
        return this;
    }
    
    public final OutputFormat getOutputFormat() {
        return format;
    }

    public final int getOutputType() {  // 0: document, 1: included
        return this.outputType;
    }

    // Base directory where output files are generated
    public final String getOutputDirectory() {
        return this.outputFiles.getBaseDir();
    }

    /**
     * Returns the path of the file currently being generated.
     * <p>
     * @return the path of the file currently being generated.
     */
    public final String getOutputFile() {
        return outputFiles.getOutputPath();
    }

    public final String getFileName() {
        return this.outputFiles.getOutputFileName();
    }

    public final String getDocumentName() {
        return this.outputFiles.getBaseName();
    }

    public final String getAssociatedFilesDirectory() {
        return this.outputFiles.getOutputDir();
    }
    
    // getInputFilesPath (Path against which external resources are located)
    
    public final String getInputFilesPath() {
        // Inside a stock section call, that section's label takes priority over the generator's
        // input path.
        return renderer.stockSectionCall != null 
                ? renderer.stockSectionCall.label
                : this.inputPath;
    }

    // setInputFilesPath (Changes the path against which external resources are located)
    
    public final void setInputFilesPath(String path) {
        // Changes the stock section's label when inside a stock section call, and the generator's
        // own path otherwise. A blank path restores a default: the next pooled section's label, or
        // the generator's path, inside a section; defaultInputPath outside. Non-blank paths go
        // through FileUtils.directoryPath.
        StockSection section = this.renderer.stockSectionCall;
        if (isBlank(path)) {
            if (section != null) {
                section.label = section.poolNext != null
                        ? section.poolNext.label : this.inputPath;
                section.sourceUrl = null;
            } else {
                this.inputPath = this.defaultInputPath;
                this.inputUrl = null;
            }
        } else {
            path = FileUtils.directoryPath(path);
            if (section != null) {
                section.label = path;
                section.sourceUrl = null;
            } else {
                this.inputPath = path;
                this.inputUrl = null;
            }
        }
    }
    
    /**
     * Returns the renderer level: 0 checking, 1 estimating, 2 generating, matching the order of
     * statusNames.
     */
    public final int getOutputStatus() {
        return renderer.level;
    }

    public final boolean isEstimationPhase() {
        return session.disabled;
    }

    /**
     * The ModelFactory methods below each build a new element on every call. Most take this
     * generator, createArea takes the owner it is given, and the rest use no-argument
     * constructors.
     */
    public AreaContainer createAreaContainer() {
        return new ConditionalSection(this);
    }

    public Picture createPicture() {
        return new TextSection(this);
    }
    
    public com.syrenix.element.ElementIterator createElementIterator() {
        return new ElementCollector(this);
    }

    public com.syrenix.element.SortSettings createSortSettings() {
        return new SortingExpression(this);
    }
    
    public com.syrenix.element.PictureElement createPictureElement() {
        return new ComposedElement(this);
    }
    
    public com.syrenix.element.CallTemplateSection createCallTemplateSection() {
        return new GenFrame(this);
    }
    
    public com.syrenix.element.Area createArea(TemplateContext owner) {
        return new SortElement(owner);
    }
    
    public com.syrenix.element.OptionGroup createOptionGroup() {
        return new LeafNode(this);
    }
    
    public com.syrenix.element.ColoredSection createColoredSection() {
        return new GroupNode(this);
    }
    
    public com.syrenix.element.ValueModel createValueModel() {
        return new SimpleElement(this);
    }
    
    public com.syrenix.element.TextElement createTextElement() {
        return new ProcessedTemplate(this);
    }
    
    public com.syrenix.element.FieldElement createFieldElement() {
        return new FormattedField(this);
    }
    
    public com.syrenix.element.DelimiterControl createDelimiterControl() {
        return new PlainSection(this);
    }
    
    public com.syrenix.element.ImageControl createImageControl() {
        return new ImageElement(this);
    }
    
    public com.syrenix.element.ParagraphBorder createParagraphBorder() {
        return new GenParagraphBorder(this);
    }
    
    public com.syrenix.element.StockSectionControl createStockSectionControl() {
        return new ImageListElement(this);
    }
    
    public com.syrenix.element.CallTemplateControl createCallTemplateControl() {
        return new GenCallTemplateControl(this);
    }
    
    public com.syrenix.element.IncludeTextControl createIncludeTextControl() {
        return new com.syrenix.element.IncludeTextControl();
    }
    
    public com.syrenix.element.TemplateParameter createTemplateParameter() {
        return new com.syrenix.element.TemplateParameter();
    }
    
    public com.syrenix.element.StyleName createStyleName() {
        return new OutputGenerationTask.ParamSpec();
    }

    public com.syrenix.element.AnchorTarget createAnchorTarget() {
        return new HyperTargetTemplate();
    }

    public com.syrenix.element.HyperKey createHyperKey() {
        return new QueryValue();
    }

    public com.syrenix.element.DocHyperlink createDocHyperlink() {
        return new GenDocHyperlink();
    }

    public com.syrenix.element.UrlHyperlink createUrlHyperlink() {
        return new HyperlinkUrlElement();
    }

    /**
     * Also supplies the default frameset in generateIncluded, which casts the result to
     * ConditionalElement.
     */
    public com.syrenix.element.Style createStyle() {
        return new com.syrenix.element.Style();
    }
    
    public com.syrenix.element.ElementGroup createElementGroup() {
        return new com.syrenix.element.ElementGroup();
    }
 
    public com.syrenix.element.StyleSheet createStyleSheet() {
        return new StyleMap(this);
    }
    
    public com.syrenix.element.NamedStyle createNamedStyle() {
        return new SiblingElement(this);
    }

    public com.syrenix.element.NamedBinding createNamedBinding() {
        return new OutputGenerationTask.InputFileSpec();
    }

    // ===================================================================================
    
    // Methods to be overriden by subclasses
        
    // Initialize
    protected void beforeGeneration() throws GeneratorException {
    }

    // generate the part preceding the body
    protected void beforeBody() throws GeneratorException {
    }
    
    // generate the body
    protected void generateBody() throws GeneratorException {
        // The body is bracketed by onBegin and onEnd on the current block. Target entries, when
        // present, are rendered and marked before the root section and get their fallback
        // rendering after it. A multi-page builder also runs a sub-generator between those two
        // steps.
        BlockProcessor block = renderer.currentBlock;
        block.onBegin();
                
        HyperTarget[] list = null;
        if (this.dataScanner.hasAttributes())
            list = dataScanner.evaluateAttributes(renderer, true);

        if (list != null) {
            this.outputFiles.renderDefault(block, list);
            HyperTarget.markAll(list);
        }
        block.accumulateFlags(template.getRootSection());

        if (this.outputFiles.multiPage)
            this.generateInSubGenerator();
        
        if (list != null)
            this.outputFiles.renderFallback(block, list);

        block.onEnd();
    }
    
    /**
     * Runs a sub-generator obtained from the output format, starting at the current element. It
     * shares this generator's template context, element model, DSM binding and targets. If no
     * instance is returned, nothing happens apart from restoring progress reporting. Progress
     * stays off while the sub-generator runs.
     */
    private void generateInSubGenerator() throws GeneratorException {
        XmlGeneratorBase pager = null;
        boolean flag = session.swapProgressActive(false); 
        try {
            pager = format.getInstance(this);
            if (pager == null) return;
            
            pager.template.setParentContext(this.template);
            pager.template.getRootSection().setParent(template);
            // The sub-generator's element model takes its values from this one, so both render
            // with the same model settings.
            pager.elementModel.applyFrom((ValueScope) elementModel);
            pager.setParent(this);
            // The shared binding's info is pointed at the sub-generator while it runs, and pointed
            // back to this generator in finally.
            dsmBinding.setInfo(pager);
            pager.setDsmBinding(dsmBinding);
            pager.setRootElement(renderer.currentElement());
            
            // propagate the targets
            DestinationRegistry targets = outputFiles.imageResult;
            // For each target id, three entry strings are read from the document context using
            // fixed keys and passed to the sub-generator as parallel arrays of equal length.
            int count = targets.count;
            String[] values1 = new String[count]; 
            String[] values2 = new String[count]; 
            String[] values3 = new String[count]; 
            for (int i = 0; i < count; i++) {
                int uid = targets.ids[i];
                values1[i] = context.getEntryString(uid, 1567343815);
                values2[i] = context.getEntryString(uid, 969122858);
                values3[i] = context.getEntryString(uid, 1752961658);
            }
            SubGeneratorTargets.setTargets(pager, count, values1, values2, values3);

            // Input files resolve against this generator's current input path, including any stock
            // section override.
            pager.generateFromRendererCount(renderer, this.getInputFilesPath());
            
        } catch (SyreNixException e) {
            // SyreNixException is passed on as the cause. Any other exception, including runtime
            // ones, is reduced to its string form.
            throw new GeneratorException(e, template);
        } catch (Exception e) {
            // SyreNixException is kept as the cause; any other exception is reduced to its string
            // form.
            throw new GeneratorException(e.toString(), template);
        } finally {
            if (pager != null) {
                // The sub-generator's count is added even when it failed. The sub-generator is
                // then reset, which drops its parent, root element and binding reference.
                this.generatedCount += pager.generatedCount;
                
                dsmBinding.setInfo(this);
                pager.reset();
            }
            session.swapProgressActive(flag);
        }
    }
    
    // generate the footer
    protected void afterBody() throws GeneratorException {
    }
         
    // frameset processing
    protected void afterLayout(ConditionalElement layout) throws GeneratorException {
    }
          
    // finalize
    protected void afterGeneration() throws GeneratorException {
    }

    // Extending instance creation =========================================================
    
    protected GeneratorEngine createSession() {
        // Called from the constructor when no session is supplied, so a subclass can provide its
        // own engine here.
        return new GeneratorEngine(this);
    }
    
    /**
     * Called from prepareTemplate for document generators; included generators use the parent's
     * builder instead.
     */
    protected ElementImageBuilder createOutputFiles() {
        return new ElementImageBuilder(this);
    }
 

    // ===============================================================================
    
    /**
     * Defines extension queries and methods to be used by FlexQuery Engine
     * accessing instances of XmlGeneratorBase.
     *
     * @param metaInfo the metadata to register the properties with
     */
    static void registerFlexQueryMetadata(FunctionRegistry metaInfo) {
        // Generator properties
        metaInfo.register(GeneratorConstants.GENERATOR_SCOPE, Generator.CLASS,
            new PropertyDescriptor[] {
                
                // ------- Static stuff ---------------------------------------

                new PropertyDescriptor("name", FlexQueryTypes.STRING_CLASS,
                        new PropertyGetter() {
                    public Object getValue(EvalContext context, 
                            Object obj) throws SyreNixException {
                        return ((XmlGeneratorBase) obj).getName();
                    }
                }),
                
                // ------- Main properties -------------------------------------
                
                new PropertyDescriptor("version", FlexQueryTypes.STRING_CLASS,
                        new PropertyGetter() {
                    public Object getValue(EvalContext context, 
                            Object obj) throws SyreNixException {
                        return ((XmlGeneratorBase) obj).getVersion();
                    }
                })
            }
        );

        
        // Files properties
        PropertyGetter getter =
            new PropertyGetter() {
                public Object getValue(EvalContext context, 
                        Object obj) throws SyreNixException {
                    // Shared by "docFilesDir" and "filesDir". The associated-files folder is
                    // returned with platform separators replaced by '/', so expressions see the
                    // same form on every platform.
                    return ((XmlGeneratorBase) obj).getAssociatedFilesDirectory().replace(File.separatorChar, '/');
                }
            }; 
        
        metaInfo.register(GeneratorConstants.GENERATOR_SCOPE, GOMOutputInfo.CLASS,
            new PropertyDescriptor[] {
                
                // ------- Static stuff ---------------------------------------

                new PropertyDescriptor("generator", Generator.CLASS,
                        new PropertyGetter() {
                    public Object getValue(EvalContext context, 
                            Object obj) throws SyreNixException {
                        // The generator property returns the object itself, so expressions can
                        // reach the Generator-scope properties from output info.
                        return (XmlGeneratorBase) obj;
                    }
                }),
                
                new PropertyDescriptor("format", OutputFormat.OUTPUT_FORMAT_CLASS,
                        new PropertyGetter() {
                    public Object getValue(EvalContext context, 
                            Object obj) throws SyreNixException {
                        return ((XmlGeneratorBase) obj).format;
                    }
                }),
                
                new PropertyDescriptor("type", FlexQueryTypes.STRING_CLASS,
                        new PropertyGetter() {
                    public Object getValue(EvalContext context, 
                            Object obj) throws SyreNixException {
                        // The output type indexes typeNames, so only the values 0 and 1 map to a
                        // name.
                        return XmlGeneratorBase.typeNames[((XmlGeneratorBase) obj).outputType];
                    }
                }),
                
                // ------- Main properties -------------------------------------
                
                new PropertyDescriptor("dir", FlexQueryTypes.STRING_CLASS,
                        new PropertyGetter() {
                    public Object getValue(EvalContext context, 
                            Object obj) throws SyreNixException {
                        // Directory and file paths are returned with '/' separators, like the
                        // folder getter above.
                        return ((XmlGeneratorBase) obj).getOutputDirectory().replace(File.separatorChar, '/');
                    }
                }),
                
                new PropertyDescriptor("file", FlexQueryTypes.STRING_CLASS,
                        new PropertyGetter() {
                    public Object getValue(EvalContext context, 
                            Object obj) throws SyreNixException {
                        return ((XmlGeneratorBase) obj).getOutputFile().replace(File.separatorChar, '/');
                    }
                }),
                
                new PropertyDescriptor("fileName", FlexQueryTypes.STRING_CLASS,
                        new PropertyGetter() {
                    public Object getValue(EvalContext context, 
                            Object obj) throws SyreNixException {
                        return ((XmlGeneratorBase) obj).getFileName();
                    }
                }),
                
                new PropertyDescriptor("docName", FlexQueryTypes.STRING_CLASS,
                        new PropertyGetter() {
                    public Object getValue(EvalContext context, 
                            Object obj) throws SyreNixException {
                        return ((XmlGeneratorBase) obj).getDocumentName();
                    }
                }),
                
                new PropertyDescriptor("docFilesDir", FlexQueryTypes.STRING_CLASS, getter),
                new PropertyDescriptor("filesDir", FlexQueryTypes.STRING_CLASS, 
                        3, getter),
                
                new PropertyDescriptor("inputFilesPath", FlexQueryTypes.STRING_CLASS, 16,
                        new PropertyGetter() {
                    public Object getValue(EvalContext context, 
                            Object obj) throws SyreNixException {
                        // The only property in this file with a setter; assigning it calls
                        // setInputFilesPath, so a blank value restores the default path.
                        return ((XmlGeneratorBase) obj).getInputFilesPath().replace(
                                File.separatorChar, '/');
                    }
                    public void setValue(EvalContext context, 
                            Object obj, 
                            Object value) throws SyreNixException {
                        ((XmlGeneratorBase) obj).setInputFilesPath((String) value);
                    }
                }),
                
                // ------- Status properties -------------------------------------
                
                new PropertyDescriptor("status", FlexQueryTypes.STRING_CLASS,
                        new PropertyGetter() {
                    public Object getValue(EvalContext context, 
                            Object obj) throws SyreNixException {
                        // The renderer level indexes statusNames. The three boolean properties
                        // below each test the same level against one value.
                        return XmlGeneratorBase.statusNames[((XmlGeneratorBase) obj).getOutputStatus()];
                    }
                }),
                
                new PropertyDescriptor("checking", FlexQueryTypes.BOOLEAN_CLASS,
                        new PropertyGetter() {
                    public Object getValue(EvalContext context, 
                            Object obj) throws SyreNixException {
                        return 
                        (((XmlGeneratorBase) obj).getOutputStatus() == 0)
                            ? Boolean.TRUE
                                    : Boolean.FALSE;
                    }
                }),
                
                new PropertyDescriptor("estimating", FlexQueryTypes.BOOLEAN_CLASS,
                        new PropertyGetter() {
                    public Object getValue(EvalContext context, 
                            Object obj) throws SyreNixException {
                        return 
                        (((XmlGeneratorBase) obj).getOutputStatus() == 1)
                            ? Boolean.TRUE
                                    : Boolean.FALSE;
                    }
                }),
                
                new PropertyDescriptor("generating", FlexQueryTypes.BOOLEAN_CLASS,
                        new PropertyGetter() {
                    public Object getValue(EvalContext context, 
                            Object obj) throws SyreNixException {                    
                        return 
                        (((XmlGeneratorBase) obj).getOutputStatus() == 2)
                            ? Boolean.TRUE
                                    : Boolean.FALSE;
                    }
                }),
                
                new PropertyDescriptor("estimationPhase", FlexQueryTypes.BOOLEAN_CLASS,
                        new PropertyGetter() {
                    public Object getValue(EvalContext context, 
                            Object obj) throws SyreNixException {
                        // True while the session is disabled for the data scan, which may differ
                        // from the "estimating" level test above.
                        return 
                        (((XmlGeneratorBase) obj).isEstimationPhase())
                            ? Boolean.TRUE
                                    : Boolean.FALSE;
                    }
                }),
                
                new PropertyDescriptor("noTimeStamp", FlexQueryTypes.BOOLEAN_CLASS,
                        new PropertyGetter() {
                    public Object getValue(EvalContext context, 
                            Object obj) throws SyreNixException {
                        // Exposes the output format's noTimeStamp flag directly.
                        return 
                        ((XmlGeneratorBase) obj).format.noTimeStamp
                            ? Boolean.TRUE
                                    : Boolean.FALSE;
                    }
                })
            }
        );
        
        // TEMPLATES ===============================================================
        
        // Defines the context information for currently active template
        
        metaInfo.register(GeneratorConstants.GENERATOR_SCOPE, Template.TEMPLATE_CLASS,
                new PropertyDescriptor[] {
            
            new PropertyDescriptor("name", FlexQueryTypes.STRING_CLASS,
                    new PropertyGetter() {
                        public Object getValue(EvalContext context, 
                                Object obj) throws SyreNixException {
                            // Template properties read from the Template object passed in, not
                            // from this generator's fields.
                            return ((Template) obj).getFileName();
                        }
            }),
                
            new PropertyDescriptor("file", FlexQueryTypes.STRING_CLASS,
                    new PropertyGetter() {
                        public Object getValue(EvalContext context, 
                                Object obj) throws SyreNixException {
                            return ((Template) obj).getFullPath();
                        }
            }),
                
            new PropertyDescriptor("appName", FlexQueryTypes.STRING_CLASS,
                    new PropertyGetter() {
                        public Object getValue(EvalContext context, 
                                Object obj) throws SyreNixException {
                            return ((Template) obj).getProductName();
                        }
            }),
                
            new PropertyDescriptor("appVersion", FlexQueryTypes.STRING_CLASS,
                    new PropertyGetter() {
                        public Object getValue(EvalContext context, 
                                Object obj) throws SyreNixException {
                            return ((Template) obj).getProductVersion();
                        }
            }),
            
            new PropertyDescriptor("appAuthor", FlexQueryTypes.STRING_CLASS,
                    new PropertyGetter() {
                        public Object getValue(EvalContext context, 
                                Object obj) throws SyreNixException {
                            // The appAuthor property returns the template's product build value.
                            return ((Template) obj).getProductBuild();
                        }
            })
        });
    }
}
