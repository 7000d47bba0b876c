/*
 * Generates output from a loaded template: the template is compiled, a data source model and root
 * element are attached, and one of three writers (document, included or index, chosen by template
 * type) renders through an OutputHandler and a per-generator GeneratorContext. The public generate
 * methods work out the output file and associated-files directory, then runGeneration dispatches
 * on the template type and clears the data source in a finally block. Generators form a tree. A
 * generator built without an EngineServices creates its own context and two shared hash maps;
 * children attached with setParent reuse the parent's maps and, for included output, the parent's
 * output handler. Data-source scanning and the release of shared output happen only in a generator
 * with no parent. The render context's filterMode records the phase (0 checking, 1 estimating, 2
 * generating), and registerFlexQueries exposes it to template expressions.
 */
package com.syrenix.expression;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMTypeProvider;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.PropertyGetter;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.generator.GOMOutputInfo;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.generator.ProgressListener;
import com.syrenix.api.template.Parameter;
import com.syrenix.api.template.Template;
import com.syrenix.data.TypeRegistry;
import com.syrenix.data.ElementType;
import com.syrenix.element.AreaContainer;
import com.syrenix.element.Area;
import com.syrenix.template.BlockWriterOwner;
import com.syrenix.element.Frame2;
import com.syrenix.template.CodeElement;
import com.syrenix.element.ColoredSection;
import com.syrenix.element.SortSettings;
import com.syrenix.element.DelimiterControl;
import com.syrenix.element.FieldElement;
import com.syrenix.element.TemplateImpl;
import com.syrenix.element.ParagraphBorder;
import com.syrenix.element.FormulaControl;
import com.syrenix.template.ElementIterator;
import com.syrenix.element.HyperKey;
import com.syrenix.element.ElementGroup;
import com.syrenix.element.Style;
import com.syrenix.element.ContainerElement;
import com.syrenix.element.Picture;
import com.syrenix.element.DocHyperlink;
import com.syrenix.element.ImageControl;
import com.syrenix.element.IncludeTextControl;
import com.syrenix.element.TemplateContext;
import com.syrenix.template.LayoutElement;
import com.syrenix.element.AnchorTarget;
import com.syrenix.element.ParamList;
import com.syrenix.element.StyleName;
import com.syrenix.element.RootElement;
import com.syrenix.element.PictureElement;
import com.syrenix.element.StockSectionControl;
import com.syrenix.section.StyleSet;
import com.syrenix.element.OptionGroup;
import com.syrenix.element.TemplateParameter;
import com.syrenix.element.TextElement;
import com.syrenix.element.NamedStyle;
import com.syrenix.element.UrlHyperlink;
import com.syrenix.element.ValueModel;
import com.syrenix.util.Application;
import com.syrenix.util.FileUtils;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;

public abstract class JavadocGenerator implements Generator, GOMOutputInfo, BlockWriterOwner {
    /**
     * Location labels passed when an expression is compiled and reused when its evaluation error
     * is wrapped, so a failure message names the template expression involved.
     */
    private static final String AT_INIT_EXPR = "at Template Init Expression";
    private static final String AT_FINISH_EXPR = "at Template Finish Expression";
    private static final String AT_TITLE_EXPR = "at Title Expression";
    private static final String AT_HTML_HEAD_EXPR = "at HTML Head Expression";
    protected Application application;
    protected ElementFactory outputFormat;
    protected EngineServices generatorContext;
    protected GeneratorContext renderContext;
    /**
     * Set only by setParent and cleared by reset. Null marks a top-level generator, and only that
     * kind scans the data source and closes and releases the shared output in the writers.
     */
    protected JavadocGenerator parentGenerator  = null;
    /**
     * Created by this generator in initTemplate or, for output type 1, taken from the parent in
     * setParent; reset releases it only when this generator is its owner.
     */
    OutputHandler outputHandler;
    TypeRegistry dsmModel = null;
    DSMType dsmType = null;
    DocumentModel dataSource = null;
    private ElementContext rootElement = null;
    private String defaultInputPath;
    String inputFilesPath;
    URL inputUrl;
    private SectionScanner sectionScanner = null;
    /**
     * Index into OUTPUT_TYPE_NAMES, so 0 reports "document" and 1 reports "included" through the
     * type property; initTemplate can turn 0 into 1.
     */
    int outputType;
    /**
     * Incremented once after each successful document or included write; writeIndex does not
     * count.
     */
    int generatedCount = 0;
    /**
     * Set by abort and checked last in finishAll, after pendingError and the context's own error
     * check.
     */
    private boolean aborted;
    private String abortMessage;
    /**
     * Stored by setError instead of being thrown at once; finishAll rethrows it once a writer has
     * completed its output.
     */
    private GeneratorException pendingError = null;
    /**
     * Cleared at the start of runGeneration; if it is set when a GeneratorException escapes, that
     * exception is replaced by a cancel message.
     */
    boolean canceled;
    /**
     * Copied from isDocumentType in initTemplate. It enables the page header and footer filter
     * setup, and in resolveOutputFiles it forces a "_files" directory even for an "index" base
     * name.
     */
    boolean frameset;
    protected TemplateImpl templateInstance = null;
    RootElement templateDefinition = null;
    protected FormulaControl templateHeader;
    LengthUnit settings  = null;
    LayoutStyleSet layoutStyle = null;
    ParamList variables = null;
    HashMap variableCache = null;
    private ElementType rootElementType;
    private FlexQuery initQuery = null;
    private FlexQuery finishQuery = null;
    private FlexQuery titleQuery = null;
    private FlexQuery htmlHeadQuery = null;
    private FlexQuery onloadQuery = null;
    /**
     * True only when the active page header (input) or footer (output) exists and is not required;
     * the matching query may still be null, and the filter then counts as switched on without
     * evaluation.
     */
    private boolean hasInputFilter = false;
    private boolean hasOutputFilter = false;
    private FlexQuery inputFilter = null;
    private FlexQuery outputFilter = null;
    /**
     * Recomputed before writing from the has-filter flags and their conditions, and cleared by
     * reset.
     */
    protected boolean inputFiltered, outputFiltered;
    /**
     * Two maps created in the constructor of a context-owning generator and handed to children by
     * setParent. The layout style set attaches to them, and reset clears them at top level or
     * detaches them in a child.
     */
    HashMap[] sharedMaps;
    int templateKind;

    /**
     * Indexed by outputType for the type query property.
     */
    private static final String[] OUTPUT_TYPE_NAMES = {
        "document", "included"
    };
    
    /**
     * Indexed by the render context's filterMode: 0 gives "checking", 1 "estimating" and 2
     * "generating".
     */
    private static final String[] STATUS_NAMES = {
        "checking", "estimating", "generating"
    };
    
    /**
     * With no EngineServices supplied, this instance builds its own through createContext and also
     * creates the shared maps; with one supplied, sharedMaps stays null until setParent fills it.
     * The GeneratorContext is built last, after the fields it may read from this generator are
     * set.
     */
    protected JavadocGenerator(EngineServices generatorContext, ElementFactory outputFormat, int outputType) {
        this.aborted = false;
        abortMessage = Messages.EMPTY;
        canceled = false;
        application = outputFormat.application;
        this.outputFormat = outputFormat;
        if (generatorContext == null) {
           this.generatorContext = createContext();
           this.sharedMaps = new HashMap[] { new HashMap(), new HashMap() };
        } else {
           this.generatorContext = generatorContext;
        }
        this.outputType = outputType;
        this.renderContext = new GeneratorContext(this);
    }

    protected void setOutputHandler(OutputHandler outputHandler) {
        this.outputHandler = outputHandler;
    }

    /**
     * Needs a loaded template, because layoutStyle is assigned in initTemplate. A child with
     * output type 1 writes through the parent's handler, which is why initTemplate does not create
     * one for it.
     */
    void setParent(JavadocGenerator parent) {
        this.parentGenerator = parent;
        if (this.outputType == 1) {
            setOutputHandler(parent.outputHandler);
        }
        this.sharedMaps = parent.sharedMaps;
        this.layoutStyle.attachMaps(this.sharedMaps);
    }

    /**
     * Returns the generator to a state ready for a new run: data source, root element, count and
     * error state are dropped and the variables list is emptied. The handler check keeps a child
     * from releasing a handler it shares with its parent.
     */
    public void reset() {
        this.dataSource = null;
        this.rootElement = null;
        this.generatedCount = 0;
        this.aborted = false;
        this.abortMessage = Messages.EMPTY;
        this.pendingError = null;
        this.inputFiltered = this.outputFiltered = false;
        this.variables.clear();
        if (this.outputHandler.owner == this) {
           this.outputHandler.release();
        }
        this.renderContext.release();
        // A child drops its parent link and detaches its style set from the parent's maps; a
        // top-level generator keeps its maps but empties both of them.
        if (this.parentGenerator != null) {
           this.parentGenerator = null;
           this.layoutStyle.releaseMaps(this.sharedMaps);
           this.sharedMaps = null;
        } else {
           this.sharedMaps[0].clear();
           this.sharedMaps[1].clear();
        }
    }

    public final boolean isRootGenerator() {
        return this.generatorContext.rootGenerator == this;
    }

    public final JavadocGenerator getRootGenerator() {
        return this.generatorContext.rootGenerator;
    }

    /**
     * Each load replaces templateInstance with a new TemplateImpl and then recompiles all
     * generator state in initTemplate.
     */
    public void loadTemplateText(String text) throws SyreNixException, IOException {
        this.templateInstance = new TemplateImpl(this.application, this);
        this.templateInstance.loadPath(text);
        initTemplate();
    }

    public void loadTemplateUrl(URL url) throws SyreNixException, IOException {
        this.templateInstance = new TemplateImpl(this.application, this);
        this.templateInstance.loadUrl(url);
        initTemplate();
    }

    /**
     * The name is first looked up as a resource relative to loadFrom; when no URL is found, it is
     * passed on unchanged to loadTemplateText.
     */
    public void loadTemplateResource(String name, Class loadFrom) throws SyreNixException, IOException {
        URL url = FileUtils.findResource(null, name, loadFrom, false);
        if (url != null) {
            loadTemplateUrl(url);
        } else {
            loadTemplateText(name);
        }
    }

    private void initTemplate() throws SyreNixException {
        // Page-type templates need an output format with frame support; the check runs before any
        // generator state is changed.
        if (this.templateInstance.isPageType() && !this.outputFormat.framesSupported) {
            throw new GeneratorException(Messages.format("Frameset Templates are not supported by %1% output format.\nPlease use HTML format with this template:\n%2%", this.outputFormat.getName(), this.templateInstance.getAbsolutePath()));
        }
        this.frameset = this.templateInstance.isDocumentType();
        this.application.reset();
        this.templateKind = this.templateInstance.getResultCode();
        // A result code of 0 is rejected, with the template's description as the exception
        // message.
        if (this.templateKind == 0) {
            throw new SyreNixException(this.templateInstance.getDescription(null));
        }
        // Example: a type-2 template in a non-root generator built with output type 0 gets no
        // handler of its own and switches to type 1, so setParent later gives it the parent's
        // handler.
        if (this.outputType == 0) {
            if (this.templateInstance.getTemplateType() != 2 || isRootGenerator()) {
                setOutputHandler(createOutputHandler());
            } else {
                this.outputType = 1;
            }
        }
        this.templateInstance.setStyleSet(this.outputFormat.styleSet);
        this.dsmModel = this.templateInstance.getDsm();
        this.dsmType = this.dsmModel.getDsmType();
        this.templateDefinition = this.templateInstance.getContext();
        this.templateHeader = this.templateDefinition.properties;
        this.settings = this.templateInstance.getStyleSet();
        this.layoutStyle = (LayoutStyleSet) this.templateDefinition.getLayout();
        // Only a generator that created its own maps in the constructor has them at this point;
        // children attach to maps later in setParent.
        if (this.sharedMaps != null) {
            this.layoutStyle.applyMaps(this.sharedMaps);
        }
        this.variables = this.templateDefinition.getHeaders();
        this.variableCache = this.templateInstance.getSections().getSectionMap();
        this.rootElementType = this.templateDefinition.resolveModel();
        this.sectionScanner = new SectionScanner(this, this.templateDefinition);
        // Must follow the assignments above, since compiling the expressions reads variables and
        // templateDefinition.
        prepareQueries();
        this.templateInstance.finishAll();
        // Only document-type templates set up the page header and footer filters and initialise
        // the section scanner.
        if (this.frameset) {
            this.hasInputFilter = this.hasOutputFilter = false;
            // Without filter support in the output format, both has-filter flags stay false and
            // the filters are never evaluated.
            if (this.outputFormat.hasFilters) {
                ContainerElement pageHeader = this.templateInstance.getActivePageHeader();
                if (pageHeader != null && !pageHeader.isRequired()) {
                    this.hasInputFilter = true;
                    this.inputFilter = this.templateInstance.queryEnablingCondition((LayoutElement) pageHeader);
                }
                ContainerElement pageFooter = this.templateInstance.getActivePageFooter();
                if (pageFooter != null && !pageFooter.isRequired()) {
                    this.hasOutputFilter = true;
                    this.outputFilter = this.templateInstance.queryEnablingCondition((LayoutElement) pageFooter);
                }
            }
            this.sectionScanner.init();
        }
    }

    /**
     * Compiles every expression the generator evaluates later. A blank expression leaves its query
     * null, and the callers of the init and finish queries test for null. The title, HTML head and
     * onload expressions are compiled with a string result class, and the last two only when the
     * format supports frames.
     */
    private void prepareQueries() throws GeneratorException {
        // The items are copied to an array first and the loop bound comes from size.
        Object[] vars = this.variables.getItems().toArray();
        int varsCount = this.variables.size();
        for (int i = 0; i < varsCount; i++) {
            TemplateParameter var = (TemplateParameter) vars[i];
            // Parameters without a type are skipped, so their default and enable expressions are
            // never compiled here.
            if (var.hasType()) {
                if (var.hasDefaultExpr()) {
                    try {
                        var.compileDefaultExpr(this.templateInstance.getQueryHandler());
                    } catch (FlexQueryException e) {
                        throw GeneratorErrors.wrap(e, this.templateInstance, null);
                    }
                }
                if (var.hasEnableExpr()) {
                    try {
                        var.compileEnableExpr(this.templateInstance.getQueryHandler());
                    } catch (FlexQueryException e2) {
                        throw GeneratorErrors.wrap(e2, this.templateInstance, null);
                    }
                }
            }
        }
        this.initQuery = null;
        String expression = this.templateDefinition.initExpr;
        if (Messages.hasText(expression)) {
            this.initQuery = this.templateInstance.queryAt(expression, this.templateInstance, AT_INIT_EXPR);
        }
        this.finishQuery = null;
        expression = this.templateDefinition.finishExpr;
        if (Messages.hasText(expression)) {
            this.finishQuery = this.templateInstance.queryAt(expression, this.templateInstance, AT_FINISH_EXPR);
        }
        this.titleQuery = null;
        expression = this.templateDefinition.titleExpr;
        if (Messages.hasText(expression)) {
            this.titleQuery = this.templateInstance.queryClassAt(expression, FlexQueryTypes.STRING_CLASS, this.templateInstance, AT_TITLE_EXPR);
        }
        if (this.outputFormat.framesSupported) {
            this.htmlHeadQuery = null;
            expression = this.templateDefinition.htmlHeadExpr;
            if (Messages.hasText(expression)) {
                this.htmlHeadQuery = this.templateInstance.queryClassAt(expression, FlexQueryTypes.STRING_CLASS, this.templateInstance, AT_HTML_HEAD_EXPR);
            }
            this.onloadQuery = null;
            expression = this.templateDefinition.onloadExpr;
            if (Messages.hasText(expression)) {
                this.onloadQuery = this.templateInstance.queryClassAt(expression, FlexQueryTypes.STRING_CLASS, this.templateInstance, "at Onload Expression");
            }
        }
    }

    /**
     * Runs at the start of each run. A parameter that already has a value and a compiled enable
     * expression is invalidated so that its value is worked out again for this run. The init
     * expression is then evaluated in the render context.
     */
    final void runTemplateInit() throws GeneratorException {
        Object[] vars = this.variables.getItems().toArray();
        int varsCount = this.variables.size();
        for (int i = 0; i < varsCount; i++) {
            TemplateParameter var = (TemplateParameter) vars[i];
            if (var.isValueSet() && var.hasCompiledEnableExpr()) {
                var.invalidateValue();
            }
        }
        if (this.initQuery != null) {
            try {
                this.renderContext.evaluate(this.initQuery);
            } catch (FlexQueryException e) {
                throw GeneratorErrors.wrap(e, this.templateInstance, AT_INIT_EXPR);
            }
        }
    }

    /**
     * Every caller first checks that finishQuery is not null.
     */
    private void runTemplateFinish() throws GeneratorException {
        try {
            this.renderContext.evaluate(this.finishQuery);
        } catch (FlexQueryException e) {
            throw GeneratorErrors.wrap(e, this.templateInstance, AT_FINISH_EXPR);
        }
    }

    /**
     * Lookups go to the template's header list, which reset empties.
     */
    final Parameter lookupVariable(String varName) {
        return this.variables.find(varName);
    }

    public final Enumeration enumerateVariables() {
        return this.variables.keys();
    }

    public final Template getTemplate() {
        return this.templateInstance;
    }

    public final TemplateImpl getTemplateInstance() {
        return this.templateInstance;
    }

    public final RootElement getTemplateModel() {
        return this.templateDefinition;
    }

    public final int getTemplateType() {
        return this.templateInstance.getTemplateType();
    }

    public final LengthUnit getOptions() {
        return this.settings;
    }

    public final EngineServices getContext() {
        return this.generatorContext;
    }

    public final JavadocGenerator getParentGenerator() {
        return this.parentGenerator;
    }

    public final DSMTypeProvider getDsmSupport() {
        return this.application.getSupport();
    }

    /**
     * Returns null when the DSM type creates no DSM for the given source; progress goes to the
     * current listener.
     */
    final DocumentModel createDataSource(Object[] source) throws DSMException {
        DSM dsm = this.dsmType.createDsm(source, getProgressListener());
        if (dsm != null) {
            return new DocumentModel(dsm, this);
        }
        return null;
    }

    final void setDataSource(DocumentModel model) throws GeneratorException {
        // Reference comparison: a model built for any other registry is rejected, and both type
        // names go into the message.
        if (this.dsmModel != model.model) {
            throw new GeneratorException(Messages.format("Cannot execute template: %1%.\nIncompatible Data Source Model (DSM) Type:\nThe called template has been designed for '%2%' DSM Type.\nThe passed DSM has '%3%' type, which cannot be processed by this template.", this.templateInstance.getAbsolutePath(), this.dsmModel.getTypeName(), model.model.getTypeName()));
        }
        this.dataSource = model;
    }

    /**
     * Does nothing when no data source is attached. Otherwise the render context is detached from
     * the document before the model is released, and the root element is dropped with it.
     */
    final void clearDataSource() throws GeneratorException {
        if (this.dataSource != null) {
            this.renderContext.setDocument(null);
            this.dataSource.release();
            this.dataSource = null;
            this.rootElement = null;
        }
    }

    /**
     * Valid only while a data source is attached; between runs dataSource is null.
     */
    public final DSM getDsm() {
        return this.dataSource.dsm;
    }

    /**
     * A null root is rejected at once. For the type-mismatch message, an element with an empty
     * name is shown by its element type's global name instead, so an unnamed element of type T
     * appears as 'T'.
     */
    final void setRootElement(ElementContext root) throws GeneratorException, DSMException {
        if (root == null) {
            throw new GeneratorException(Messages.format("Cannot execute template:\n%1%\nNull root element passed !", this.templateInstance.getAbsolutePath()));
        }
        this.renderContext.begin(root);
        if (!root.matchesRootType(this.rootElementType)) {
            String name = root.getName();
            if (name.length() == 0) {
                name = root.getElementType().getGlobalName();
            }
            throw new GeneratorException(Messages.format("Cannot execute template:\n%1%\nThe passed root element '%2%' does not match the root Element Type '%3%' declared in this template !", this.templateInstance.getAbsolutePath(), name, this.rootElementType.getGlobalName()));
        }
        this.rootElement = root;
    }

    final ElementContext getRootElement() {
        return this.rootElement;
    }

    /**
     * Sets filterMode to 2 (generating) before dispatching on template type 0, 1 or 2; any other
     * type produces no output.
     */
    private void generateByType() throws GeneratorException {
        this.renderContext.filterMode = 2;
        switch (this.templateInstance.getTemplateType()) {
            case 0:
                writeDocument();
                return;
            case 1:
                writeIncluded();
                return;
            case 2:
                writeIndex();
                return;
            default:
                return;
        }
    }

    /**
     * Writes one complete document: header, body and footer go through the render context's writer
     * into the handler's stream in the format's encoding. A top-level generator first runs the
     * estimating scan. Once the output is written, the finish expression and finishAll run, and
     * the finally block closes every open stream and deletes the temp file.
     */
    private void writeDocument() throws GeneratorException {
        PrintWriter out = null;
        PrintWriter tempOut = null;
        File file = null;
        Reader in = null;
        try {
            this.outputHandler.begin(this);
            OutputStream outStream = this.outputHandler.openStream();
            out = new PrintWriter(new OutputStreamWriter(outStream, this.outputFormat.getEncoding()));
            LayoutNode node = this.renderContext.step;
            // Only a top-level generator scans the data source; the scan leaves filterMode at 1,
            // so it is set back to 2 afterwards.
            if (this.parentGenerator == null) {
                scanDataSource(node);
                this.renderContext.filterMode = 2;
            }
            // Example: a header filter with a null condition gives inputFiltered true without
            // evaluation; with a condition, the result of evaluating it within the page header
            // decides.
            this.inputFiltered = this.hasInputFilter && (this.inputFilter == null || this.renderContext.evaluateWithin(this.inputFilter, this.templateInstance.getActivePageHeader()));
            this.outputFiltered = this.hasOutputFilter && (this.outputFilter == null || this.renderContext.evaluateWithin(this.outputFilter, this.templateInstance.getActivePageFooter()));
            this.generatorContext.log("Generating ", this.outputHandler.getFile(), false);
            // Hook order for subclasses: beforeGenerate, then header and body (body first when a
            // temp file is used), then writeFooter, then afterGenerate once the stream is closed.
            beforeGenerate();
            if (this.outputFormat.useTempFile) {
                // The body goes to a temporary file first; the header is written after it
                // and the body is then copied behind the header.
                file = File.createTempFile("SyreNix", null);
                tempOut = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), this.outputFormat.getEncoding()));
                this.renderContext.setWriter(tempOut);
                writeBody();
                tempOut.close();
                tempOut = null;
                OutputBuffer buffer = this.renderContext.getOutput();
                // The buffer's length and flag are saved before its contents and the header are
                // written; once the body is copied, the saved length is added back and the flag
                // restored.
                long start = buffer.length;
                boolean flag = buffer.flag;
                buffer.writeTo(out);
                writeHeader();
                in = new InputStreamReader(new FileInputStream(file), this.outputFormat.getEncoding());
                // The 32768-character copy buffer is created once and kept on the shared context,
                // so later documents in the same context reuse it.
                int len = 32768;
                if (this.generatorContext.charBuffer == null) {
                    this.generatorContext.charBuffer = new char[len];
                }
                while (true) {
                    int i = in.read(this.generatorContext.charBuffer, 0, len);
                    if (i < 0) {
                        break;
                    }
                    out.write(this.generatorContext.charBuffer, 0, i);
                }
                in.close();
                in = null;
                buffer.length += start;
                buffer.flag = flag;
            } else {
                this.renderContext.setWriter(out);
                writeHeader();
                writeBody();
            }
            writeFooter();
            out.close();
            out = null;
            afterGenerate();
            // Only a top-level generator closes the shared output; children leave it to the
            // generator that owns it.
            if (this.parentGenerator == null) {
                this.generatorContext.closeOutput();
            }
            if (this.finishQuery != null) {
                runTemplateFinish();
            }
            // Any error stored by setError, reported by the context or raised by abort surfaces
            // here, before the document counts as generated.
            finishAll();
            this.generatedCount++;
        } catch (IOException e2) {
            throw new GeneratorException(e2.toString(), this.templateInstance);
        } finally {
            if (out != null) {
               out.close();
            }
            if (tempOut != null) {
               tempOut.close();
            }
            if (in != null) {
                try {
                   in.close();
                } catch (IOException exception) {
                }
            }
            if (file != null) {
               file.delete();
            }
            // The context's output and resources are released even when generation fails, but only
            // by a top-level generator.
            if (this.parentGenerator == null) {
               this.generatorContext.releaseOutput();
               this.generatorContext.releaseResources();
            }
        }
    }

    /**
     * Runs the content pass with no stream attached, and only then opens the handler's stream and
     * writes the collected result. The template's else block is used as the writer, or a new empty
     * Style when the template has none. This is the only writer that calls the handler's end
     * method.
     */
    private void writeIncluded() throws GeneratorException {
        PrintWriter out = null;
        try {
            this.outputHandler.begin(this);
            this.outputHandler.setStream((OutputStream) null);
            LayoutNode node = this.renderContext.step;
            if (this.parentGenerator == null) {
                scanDataSource(node);
                this.renderContext.filterMode = 2;
            }
            beforeGenerate();
            node.applyCollect(this.templateInstance.getRoot());
            afterGenerate();
            this.generatorContext.log("Generating ", this.outputHandler.getFile(), false);
            out = new PrintWriter(new OutputStreamWriter(this.outputHandler.openStream(), this.outputFormat.getEncoding()));
            this.renderContext.setWriter(out);
            IncludedBody writer = (IncludedBody) this.templateDefinition.getElseBlock();
            if (writer == null) {
                writer = (IncludedBody) createFrameSet();
            }
            writer.write(this.renderContext);
            writeIncludedBody(writer);
            out.close();
            out = null;
            this.outputHandler.end();
            if (this.parentGenerator == null) {
                this.generatorContext.closeOutput();
            }
            if (this.finishQuery != null) {
                runTemplateFinish();
            }
            finishAll();
            this.generatedCount++;
        } catch (IOException e) {
            throw new GeneratorException(e.toString(), this.templateInstance);
        } finally {
            if (out != null) {
               out.close();
            }
            if (this.parentGenerator == null) {
               this.generatorContext.releaseOutput();
               this.generatorContext.releaseResources();
            }
        }
    }

    /**
     * Writes no file of its own: the handler has no stream, and the content pass runs with the
     * step marked visited. The step's visited flag is restored only on normal completion. No count
     * is kept, and unlike the other writers no IOException is caught.
     */
    private void writeIndex() throws GeneratorException {
        try {
            this.outputHandler.begin(this);
            this.outputHandler.setStream((OutputStream) null);
            LayoutNode step = this.renderContext.step;
            boolean savedVisited = step.visited;
            step.visited = true;
            if (this.parentGenerator == null) {
                scanDataSource(step);
                this.renderContext.filterMode = 2;
            }
            beforeGenerate();
            step.applyCollect(this.templateInstance.getRoot());
            afterGenerate();
            if (this.parentGenerator == null) {
                this.generatorContext.closeOutput();
            }
            if (this.finishQuery != null) {
                runTemplateFinish();
            }
            finishAll();
            step.visited = savedVisited;
        } finally {
            if (this.parentGenerator == null) {
               this.generatorContext.releaseOutput();
               this.generatorContext.releaseResources();
            }
        }
    }

    /**
     * Runs the estimating pass (filterMode 1) before real output. Sections are scanned first, then
     * the whole template is applied with indexes off. With progress counting reset, the pass can
     * measure the work for the progress display. A new phase begins before and after the pass.
     */
    private void scanDataSource(LayoutNode step) throws GeneratorException {
        this.generatorContext.beginPhase();
        this.generatorContext.estimating = true;
        this.generatorContext.progressCount = 0;
        this.generatorContext.startProgress();
        // An enabled listener gets the longer scanning text and no "Generating ..." message
        // afterwards.
        boolean simple = this.generatorContext.getListener().isEnabled();
        this.generatorContext.showStatus(simple ? "Scanning data source, please wait ..." : "Scanning data source ...", true);
        this.renderContext.filterMode = 1;
        if (this.sectionScanner.hasSections()) {
            this.sectionScanner.scan(this.renderContext, true);
        }
        step.applyAll(this.templateInstance.getRoot(), false);
        this.generatorContext.endProgress();
        this.generatorContext.finishProgress();
        this.generatorContext.estimating = false;
        this.generatorContext.beginPhase();
        if (!simple) {
            this.generatorContext.showStatus("Generating ...", true);
        }
    }

    /**
     * Renders body into buf instead of the output stream. A scope is pushed, a temporary simple
     * step replaces the current one, and logging is off during the pass. The previous logging
     * state is then restored, the step released and the scope popped, in that order.
     */
    protected void renderFragment(StringBuffer buf, ContainerElement body) throws GeneratorException {
        boolean oldLogging;
        this.renderContext.enterScope();
        this.renderContext.setBuffer(buf);
        BlockWriter stringWriter = this.renderContext.obtainSimpleStep(null);
        this.renderContext.setStep(stringWriter);
        oldLogging = this.generatorContext.setLogging(false);
        stringWriter.onStartCount();
        stringWriter.applyCollect(body);
        stringWriter.onEndCount();
        this.generatorContext.setLogging(oldLogging);
        stringWriter.release();
        this.renderContext.popScope();
    }

    /**
     * Builds the output file from a directory and base name. A blank directory falls back to the
     * application's default. A blank base name becomes "index" for page-type templates, or else
     * the template name plus "$" and the trimmed root element name when that is not empty.
     * Example: template "Main" with root "Pkg" gives "Main$Pkg" plus the handler's extension. The
     * extension is added only when the lowercased file name does not already end with it.
     */
    public File[] computeOutputFiles(String dir, String baseName, String associatedDir, DSMElement rootElement) {
        if (dir != null) {
            dir = FileUtils.normalizePath(dir.trim());
        } else {
            dir = Messages.EMPTY;
        }
        if (dir.length() == 0) {
            dir = this.application.getDefaultDirectory();
        }
        if (baseName != null) {
            baseName = FileUtils.normalizePath(baseName.trim());
        } else {
            baseName = Messages.EMPTY;
        }
        if (baseName.length() == 0) {
            StringBuffer nameBuf = new StringBuffer();
            if (this.templateInstance.isPageType()) {
                nameBuf.append("index");
            } else {
                nameBuf.append(this.templateInstance.getName());
                String rootElementName = rootElement != null ? rootElement.getName() : null;
                if (rootElementName != null) {
                    rootElementName = rootElementName.trim();
                } else {
                    rootElementName = Messages.EMPTY;
                }
                if (rootElementName.length() > 0) {
                    nameBuf.append('$');
                    nameBuf.append(rootElementName);
                }
            }
            baseName = nameBuf.toString();
        }
        String file = FileUtils.joinPath(dir, baseName);
        File outputFile = new File(file);
        if (!outputFile.getName().toLowerCase().endsWith(this.outputHandler.extension)) {
            outputFile = new File(file + this.outputHandler.extension);
        }
        return resolveOutputFiles(outputFile, associatedDir);
    }

    /**
     * Returns the output file and the associated-files directory. Example: "/out/Main$Pkg" plus
     * the extension gives base name "Main$Pkg" and files directory "/out/Main$Pkg_files". For
     * "/out/index" plus the extension in a non-frameset template, the directory stays "/out". For
     * template type 2 the first element is null, and the associated directory is not defaulted.
     */
    public File[] resolveOutputFiles(File outputFile, String associatedDir) {
        File dir = outputFile.getParentFile();
        String dir2 = dir != null ? dir.getAbsolutePath() : this.application.getDefaultDirectory();
        String baseName = outputFile.getName();
        if (baseName.toLowerCase().endsWith(this.outputHandler.extension)) {
            baseName = baseName.substring(0, baseName.length() - this.outputHandler.extension.length());
        }
        if (associatedDir != null) {
            associatedDir = FileUtils.normalizePath(associatedDir.trim());
        } else {
            associatedDir = Messages.EMPTY;
        }
        if (this.templateInstance.getTemplateType() == 2) {
            outputFile = null;
        } else if (associatedDir.length() == 0 && (this.frameset || !baseName.equals("index"))) {
            associatedDir = baseName + "_files";
        }
        String filesDir = FileUtils.joinPath(dir2, associatedDir);
        return new File[] { outputFile, new File(filesDir)};
    }

    /**
     * The order matters: the handler's file and files path are set before setInputPathBase, which
     * falls back to the handler's directory when the input path is blank. A null root element
     * means the DSM's own root. The handler's file is returned only if something was written,
     * otherwise null.
     */
    public File generateFileNamed(DSM dsm, DSMElement rootElement, String dir, String baseName, String associatedDir, String inputFilesPath1) throws GeneratorException, DSMException {
        File[] files = computeOutputFiles(dir, baseName, associatedDir, rootElement);
        this.outputHandler.setFile(files[0]);
        this.outputHandler.setFilePath(files[1].getAbsolutePath());
        if (rootElement == null) {
            rootElement = dsm.getRootElement();
        }
        setDataSource(new DocumentModel(dsm, this));
        setRootElement(ElementContext.create(this.dataSource, rootElement));
        setInputPathBase(inputFilesPath1);
        runGeneration();
        if (this.outputHandler.written) {
            return this.outputHandler.getFile();
        }
        return null;
    }

    /**
     * Same sequence as generateFileNamed, but the file is given directly; the caller's File object
     * is returned when output was written.
     */
    public File generateToFile(DSM dsm, DSMElement rootElement, File outputFile, String associatedDir, String inputFilesPath1) throws GeneratorException, DSMException {
        File[] files = resolveOutputFiles(outputFile, associatedDir);
        this.outputHandler.setFile(files[0]);
        this.outputHandler.setFilePath(files[1].getAbsolutePath());
        if (rootElement == null) {
            rootElement = dsm.getRootElement();
        }
        setDataSource(new DocumentModel(dsm, this));
        setRootElement(ElementContext.create(this.dataSource, rootElement));
        setInputPathBase(inputFilesPath1);
        runGeneration();
        if (this.outputHandler.written) {
            return outputFile;
        }
        return null;
    }

    /**
     * Convenience forms that leave the associated directory and input path blank, so both take
     * their defaults.
     */
    public File generateWithName(DSM dsm, DSMElement rootElement, String dir, String baseName) throws GeneratorException, DSMException {
        return generateFileNamed(dsm, rootElement, dir, baseName, null, null);
    }

    public File generateWithBase(DSM dsm, DSMElement rootElement, String dir) throws GeneratorException, DSMException {
        return generateFileNamed(dsm, rootElement, dir, null, null, null);
    }

    public File generateIntoFile(DSM dsm, DSMElement rootElement, File outputFile) throws GeneratorException, DSMException {
        return generateToFile(dsm, rootElement, outputFile, null, null);
    }

    /**
     * The data source is cleared in finally, so a failed run still detaches it. A
     * GeneratorException raised while canceled is set is replaced by a plain cancel message.
     */
    private void runGeneration() throws GeneratorException {
        this.canceled = false;
        try {
            this.application.prepare();
            generateByType();
        } catch (GeneratorException e) {
            if (this.canceled) {
                throw new GeneratorException("Generation canceled by user !");
            }
            throw e;
        } finally {
            clearDataSource();
        }
    }

    public int getGeneratedCount() {
        return this.generatedCount;
    }

    public boolean isCanceled() {
        return this.canceled;
    }

    /**
     * Checking pass (filterMode 0) run for a child generator: it points the handler at the
     * resolved file, runs the init expression and reports whether applying the first step of the
     * template produced anything. With no root element it does nothing and returns false.
     */
    boolean generateIntoDirectory(String dir, String baseName, String associatedDir, String filesPath) throws GeneratorException {
        boolean written = false;
        if (this.rootElement != null) {
            this.outputHandler.setFile(new File(this.generatorContext.resolvePath(dir, baseName, this.outputHandler.defaultExtension, false)));
            this.outputHandler.setFilePath(this.generatorContext.resolvePath(this.outputHandler.getDirectory(), associatedDir, File.separator, false));
            setInputPathBase(filesPath);
            this.renderContext.filterMode = 0;
            runTemplateInit();
            this.outputHandler.setOwner(this);
            written = this.renderContext.step.applyFirst(this.templateInstance.getRoot());
            if (this.finishQuery != null) {
                runTemplateFinish();
            }
        }
        return written;
    }

    /**
     * Estimating pass (filterMode 1) for a child generator. If the template has sections, indexes
     * are always included, and the sections are scanned only when the pass wrote something.
     * Returns whether anything was written.
     */
    boolean generateUpdated(String dir, String baseName, String associatedDir, String filesPath, boolean includeIndexes) throws GeneratorException {
        boolean written = false;
        if (this.rootElement != null) {
            this.outputHandler.setFile(new File(this.generatorContext.resolvePath(dir, baseName, this.outputHandler.defaultExtension, true)));
            this.outputHandler.setFilePath(this.generatorContext.resolvePath(this.outputHandler.getDirectory(), associatedDir, File.separator, false));
            setInputPathBase(filesPath);
            this.renderContext.filterMode = 1;
            this.outputHandler.begin(this);
            if (this.sectionScanner.hasSections()) {
                includeIndexes = true;
            }
            written = this.renderContext.step.applyAll(this.templateInstance.getRoot(), includeIndexes);
            if (written && this.sectionScanner.hasSections()) {
                this.sectionScanner.scan(this.renderContext, true);
            }
            if (this.finishQuery != null) {
                runTemplateFinish();
            }
        }
        return written;
    }

    /**
     * Full generation for a child generator, through the same type dispatch as runGeneration but
     * without its cancel handling or data-source clearing.
     */
    void generateDirect(String dir, String baseName, String associatedDir, String filesPath) throws GeneratorException, IOException {
        if (this.rootElement != null) {
            this.outputHandler.setFile(new File(this.generatorContext.resolvePath(dir, baseName, this.outputHandler.defaultExtension, true)));
            this.outputHandler.setFilePath(this.generatorContext.resolvePath(this.outputHandler.getDirectory(), associatedDir, File.separator, false));
            setInputPathBase(filesPath);
            generateByType();
        }
    }

    /**
     * Checking pass for a subtemplate: the render state is copied from the caller's saved context,
     * and that context's step is relinked once the handler item is finished.
     */
    boolean generateSubtemplate(GeneratorContext saved, String filesPath) throws GeneratorException {
        boolean written = false;
        if (this.rootElement != null) {
            setInputPathBase(filesPath);
            runTemplateInit();
            this.outputHandler.setOwner(this);
            this.renderContext.copyFrom(saved);
            written = this.renderContext.step.applyFirst(this.templateInstance.getRoot());
            if (this.finishQuery != null) {
                runTemplateFinish();
            }
            this.outputHandler.finishItem();
            saved.relinkStep();
        }
        return written;
    }

    /**
     * Estimating pass for a subtemplate. The frameset argument becomes the include-indexes flag of
     * applyAll and is forced true when the template has sections.
     */
    boolean generateSubtemplateMaybe(GeneratorContext saved, String filesPath, boolean frameset) throws GeneratorException {
        boolean written = false;
        if (this.rootElement != null) {
            setInputPathBase(filesPath);
            this.outputHandler.begin(this);
            this.renderContext.copyFrom(saved);
            if (this.sectionScanner.hasSections()) {
                frameset = true;
            }
            written = this.renderContext.step.applyAll(this.templateInstance.getRoot(), frameset);
            if (written && this.sectionScanner.hasSections()) {
                this.sectionScanner.scan(this.renderContext, false);
            }
            if (this.finishQuery != null) {
                runTemplateFinish();
            }
            this.outputHandler.finishItem();
            saved.relinkStep();
        }
        return written;
    }

    /**
     * Generating pass for a subtemplate; returns the count from writeWithSections, or 0. Sections
     * are collected only when the step is unvisited and the template has them. When there are
     * sections or filters, a checking pass (filterMode 0) runs first; if it yields nothing, the
     * item is finished and 0 returned with filterMode set back to 2. For step type 2 the page
     * filters are evaluated again before writing.
     */
    int generateSubtemplateCounted(GeneratorContext saved, String inputPath) throws GeneratorException, IOException {
        int result = 0;
        if (this.rootElement != null) {
            setInputPathBase(inputPath);
            this.outputHandler.begin(this);
            this.renderContext.copyFrom(saved);
            LayoutNode step = this.renderContext.step;
            Action[] column = (step.visited || !this.sectionScanner.hasSections()) ? null : this.sectionScanner.collect(this.renderContext, false);
            if (column != null || this.hasInputFilter || this.hasOutputFilter) {
                this.renderContext.filterMode = 0;
                if (!step.applyFirst(this.templateInstance.getRoot())) {
                    this.renderContext.filterMode = 2;
                    if (this.finishQuery != null) {
                        runTemplateFinish();
                    }
                    this.outputHandler.finishItem();
                    saved.relinkStep();
                    return result;
                }
                this.renderContext.filterMode = 2;
                if (step.getType() == 2) {
                    this.inputFiltered = this.hasInputFilter && (this.inputFilter == null || this.renderContext.evaluateWithin(this.inputFilter, this.templateInstance.getActivePageHeader()));
                    this.outputFiltered = this.hasOutputFilter && (this.outputFilter == null || this.renderContext.evaluateWithin(this.outputFilter, this.templateInstance.getActivePageFooter()));
                }
            }
            result = writeWithSections(column);
            if (this.finishQuery != null) {
                runTemplateFinish();
            }
            this.outputHandler.finishItem();
            saved.relinkStep();
        }
        return result;
    }

    /**
     * With a column of section actions, the handler opens the sections before the content pass and
     * closes them after it; without one, the content pass runs alone.
     */
    protected int writeWithSections(Action[] column) throws GeneratorException, IOException {
        int applyCollect;
        LayoutNode step = this.renderContext.step;
        if (column != null) {
            this.outputHandler.prepareSections(step, column);
            applyCollect = step.applyCollect(this.templateInstance.getRoot());
            this.outputHandler.closeSections(step, column);
        } else {
            applyCollect = step.applyCollect(this.templateInstance.getRoot());
        }
        return applyCollect;
    }

    public void setError(GeneratorException error) {
        this.pendingError = error;
    }

    public void abort(String message) {
        this.aborted = true;
        this.abortMessage = message;
    }

    /**
     * Checked in a fixed order: a stored error first, then errors held by the context, then an
     * abort request.
     */
    final void finishAll() throws GeneratorException {
        if (this.pendingError != null) {
            throw this.pendingError;
        }
        this.generatorContext.checkErrors();
        if (this.aborted) {
            throw new GeneratorException(this.abortMessage);
        }
    }

    public void addProgressListener(ProgressListener l) {
        this.generatorContext.setProgressListener(l);
    }

    public ProgressListener getProgressListener() {
        return this.generatorContext.getListener();
    }

    /**
     * Only the title result is trimmed; the head and onload results are returned as evaluated.
     */
    protected String evaluateTitle() throws GeneratorException {
        try {
            return this.renderContext.evaluateToString(this.titleQuery).trim();
        } catch (FlexQueryException e) {
            throw GeneratorErrors.wrap(e, this.templateInstance, AT_TITLE_EXPR);
        }
    }

    protected String evaluateHtmlHead() throws GeneratorException {
        try {
            return this.renderContext.evaluateToString(this.htmlHeadQuery);
        } catch (FlexQueryException e) {
            throw GeneratorErrors.wrap(e, this.templateInstance, AT_HTML_HEAD_EXPR);
        }
    }

    protected String evaluateOnload() throws GeneratorException {
        try {
            return this.renderContext.evaluateToString(this.onloadQuery);
        } catch (FlexQueryException e) {
            throw GeneratorErrors.wrap(e, this.templateInstance, "at Onload Expression");
        }
    }

    public final String getName() {
        return "SyreNix/Javadoc";
    }

    public final String getVersion() {
        return "1.6.0";
    }

    /**
     * A blank input path falls back to the handler's output directory; any other value becomes a
     * canonical absolute path. Both the default and current input paths are set, and the input URL
     * is cleared.
     */
    private void setInputPathBase(String inputPath) {
        inputPath = Messages.nullIfBlank(inputPath);
        String path;
        if (inputPath != null) {
            path = FileUtils.canonicalPath(new File(inputPath).getAbsolutePath());
        } else {
            path = this.outputHandler.getDirectory();
        }
        this.defaultInputPath = path;
        this.inputFilesPath = path;
        this.inputUrl = null;
    }

    public final Generator getGenerator() {
        return this;
    }

    public final OutputFormat getOutputFormat() {
        return this.outputFormat;
    }

    public final int getOutputType() {
        return this.outputType;
    }

    public final String getOutputDirectory() {
        return this.outputHandler.getDirectory();
    }

    public final String getOutputFile() {
        return this.outputHandler.getFilePath();
    }

    public final String getFileName() {
        return this.outputHandler.getFileName();
    }

    public final String getDocumentName() {
        return this.outputHandler.getDocumentName();
    }

    public final String getAssociatedFilesDirectory() {
        return this.outputHandler.getAssociatedDirectory();
    }

    /**
     * Inside a stock section call, the section's label replaces the generator's input path.
     */
    public final String getInputFilesPath() {
        StockSection section = this.renderContext.stockSectionCall;
        return section != null ? section.label : this.inputFilesPath;
    }

    /**
     * A blank value restores the default: inside a stock section call, the parent section's label
     * (or the generator's path when there is no parent section); otherwise the path set by
     * setInputPathBase. A non-blank value is made canonical and applies only to the section when
     * one is active.
     */
    public final void setInputFilesPath(String inputFilesPath) {
        StockSection section = this.renderContext.stockSectionCall;
        if (Messages.isBlank(inputFilesPath)) {
            if (section != null) {
                section.label = section.parentSection != null ? section.parentSection.label : this.inputFilesPath;
                section.location = null;
                return;
            }
            this.inputFilesPath = this.defaultInputPath;
            this.inputUrl = null;
            return;
        }
        inputFilesPath = FileUtils.canonicalPath(inputFilesPath);
        if (section != null) {
            section.label = inputFilesPath;
            section.location = null;
            return;
        }
        this.inputFilesPath = inputFilesPath;
        this.inputUrl = null;
    }

    public final int getOutputStatus() {
        return this.renderContext.filterMode;
    }

    public final boolean isEstimationPhase() {
        return this.generatorContext.estimating;
    }

    /**
     * Factory methods for template elements; most pass this generator to the new element, while
     * createAreaList binds to the given owner and the last group takes no argument.
     */
    public AreaContainer createAreaElement() {
        return new AreaElementImpl(this);
    }

    public Picture createGroupSection() {
        return new GroupSectionImpl(this);
    }

    public ElementIterator createElementIterator() {
        return new ElementIteratorImpl(this);
    }

    public SortSettings createComponentModel() {
        return new ComponentModelImpl(this);
    }

    public PictureElement createSection() {
        return new SectionImpl(this);
    }

    public Frame2 createCallTemplate() {
        return new CallTemplateImpl(this);
    }

    public Area createAreaList(TemplateContext owner) {
        return new AreaListImpl(owner);
    }

    public OptionGroup createStyleSet2() {
        return new StyleSet2Impl(this);
    }

    public ColoredSection createColorBlock() {
        return new ColorBlockImpl(this);
    }

    public ValueModel createVerticalSpacer() {
        return new VerticalSpacerImpl(this);
    }

    public TextElement createTextElement() {
        return new TextElementImpl(this);
    }

    public FieldElement createDataSourceElement() {
        return new DataSourceElementImpl(this);
    }

    public DelimiterControl createDataControl() {
        return new DataControlImpl(this);
    }

    public ImageControl createImageControl() {
        return new ImageControlImpl(this);
    }

    public ParagraphBorder createDocumentTemplate() {
        return new DocumentTemplateImpl(this);
    }

    public StockSectionControl createStockSectionCall() {
        return new StockSectionCallImpl(this);
    }

    public CodeElement createCodeElement() {
        return new CodeElementImpl(this);
    }

    public IncludeTextControl createIncludeTextControl() {
        return new IncludeTextControl();
    }

    public TemplateParameter createTemplateParam() {
        return new TemplateParamImpl(this);
    }

    public StyleName createPassedParameter() {
        return new Parameters.PassedParameterImpl();
    }

    public AnchorTarget createLinkTarget() {
        return new LinkTargetImpl();
    }

    public HyperKey createFlaggedName() {
        return new FlaggedNameImpl();
    }

    public DocHyperlink createHyperTargetLink() {
        return new HyperTargetLinkImpl();
    }

    public UrlHyperlink createUrlLink() {
        return new UrlLinkImpl();
    }

    public Style createFrameSet() {
        return new Style();
    }

    public ElementGroup createFrameDef() {
        return new ElementGroup();
    }

    public StyleSet createStyleSet() {
        return new LayoutStyleSet();
    }

    public NamedStyle createTextStyle() {
        return new TextStyleImpl();
    }

    /**
     * Empty hooks for subclasses; writeDocument and writeIncluded call them at fixed points around
     * the content pass.
     */
    protected void beforeGenerate() throws GeneratorException {
    }

    protected void afterGenerate() throws GeneratorException {
    }

    protected void writeHeader() throws GeneratorException {
    }

    /**
     * Content counting is bracketed by onStartCount and onEndCount. When sections are collected,
     * the handler opens them before the content pass and finishes them after; with no sections, or
     * a null column, the body is applied directly.
     */
    protected void writeBody() throws GeneratorException {
        LayoutNode step = this.renderContext.step;
        step.onStartCount();
        if (this.sectionScanner.hasSections()) {
            Action[] column = this.sectionScanner.collect(this.renderContext, true);
            if (column != null) {
                this.outputHandler.openSections(step, column);
                Action.release(column);
                step.applyCollect(this.templateInstance.getRoot());
                this.outputHandler.finishSections(step, column);
                step.onEndCount();
                return;
            }
        }
        step.applyCollect(this.templateInstance.getRoot());
        step.onEndCount();
    }

    protected void writeFooter() throws GeneratorException {
    }

    protected void writeIncludedBody(IncludedBody items) throws GeneratorException {
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initializers.
     */
    protected EngineServices createContext() {
        return new EngineServices(this);
    }

    protected OutputHandler createOutputHandler() {
        return new OutputHandler(this);
    }

    /**
     * Registers query properties for generator objects, output info objects and templates. Each
     * getter casts its target, so the registry must pass instances of the registered class.
     */
    static void registerFlexQueries(FunctionRegistry registry) {
        registry.register(DefinitionSet.DEFAULT, Generator.CLASS, new PropertyDescriptor[]{new PropertyDescriptor("name", FlexQueryTypes.STRING_CLASS, new PropertyGetter() {
            @Override
            public Object getValue(EvalContext context, Object target) throws SyreNixException {
                return ((JavadocGenerator) target).getName();
            }
        }), new PropertyDescriptor("version", FlexQueryTypes.STRING_CLASS, new PropertyGetter() {
            @Override
            public Object getValue(EvalContext context, Object target) throws SyreNixException {
                return ((JavadocGenerator) target).getVersion();
            }
        })});
        // One getter serves both docFilesDir and filesDir; like the other path properties, it
        // turns platform separators into '/'.
        PropertyGetter docFilesDirGetter = new PropertyGetter() {
            @Override
            public Object getValue(EvalContext context, Object target) throws SyreNixException {
                return ((JavadocGenerator) target).getAssociatedFilesDirectory().replace(File.separatorChar, '/');
            }
        };
        registry.register(DefinitionSet.DEFAULT, GOMOutputInfo.CLASS, new PropertyDescriptor[]{new PropertyDescriptor("generator", Generator.CLASS, new PropertyGetter() {
            @Override
            public Object getValue(EvalContext context, Object target) throws SyreNixException {
                return (JavadocGenerator) target;
            }
        }), new PropertyDescriptor("format", OutputFormat.QUERY_CLASS, new PropertyGetter() {
            @Override
            public Object getValue(EvalContext context, Object target) throws SyreNixException {
                return ((JavadocGenerator) target).outputFormat;
            }
        }), new PropertyDescriptor("type", FlexQueryTypes.STRING_CLASS, new PropertyGetter() {
            @Override
            public Object getValue(EvalContext context, Object target) throws SyreNixException {
                // Maps output type 0 or 1 to its name through OUTPUT_TYPE_NAMES.
                return JavadocGenerator.OUTPUT_TYPE_NAMES[((JavadocGenerator) target).outputType];
            }
        }), new PropertyDescriptor("dir", FlexQueryTypes.STRING_CLASS, new PropertyGetter() {
            @Override
            public Object getValue(EvalContext context, Object target) throws SyreNixException {
                return ((JavadocGenerator) target).getOutputDirectory().replace(File.separatorChar, '/');
            }
        }), new PropertyDescriptor("file", FlexQueryTypes.STRING_CLASS, new PropertyGetter() {
            @Override
            public Object getValue(EvalContext context, Object target) throws SyreNixException {
                return ((JavadocGenerator) target).getOutputFile().replace(File.separatorChar, '/');
            }
        }), new PropertyDescriptor("fileName", FlexQueryTypes.STRING_CLASS, new PropertyGetter() {
            @Override
            public Object getValue(EvalContext context, Object target) throws SyreNixException {
                return ((JavadocGenerator) target).getFileName();
            }
        }), new PropertyDescriptor("docName", FlexQueryTypes.STRING_CLASS, new PropertyGetter() {
            @Override
            public Object getValue(EvalContext context, Object target) throws SyreNixException {
                return ((JavadocGenerator) target).getDocumentName();
            }
        }), new PropertyDescriptor("docFilesDir", FlexQueryTypes.STRING_CLASS, docFilesDirGetter), new PropertyDescriptor("filesDir", FlexQueryTypes.STRING_CLASS, 3, docFilesDirGetter), new PropertyDescriptor("inputFilesPath", FlexQueryTypes.STRING_CLASS, 16, new PropertyGetter() {
            @Override
            public Object getValue(EvalContext context, Object target) throws SyreNixException {
                return ((JavadocGenerator) target).getInputFilesPath().replace(File.separatorChar, '/');
            }

            @Override
            public void set(EvalContext context, Object target, Object value) throws SyreNixException {
                ((JavadocGenerator) target).setInputFilesPath((String) value);
            }
        }), new PropertyDescriptor("status", FlexQueryTypes.STRING_CLASS, new PropertyGetter() {
            @Override
            public Object getValue(EvalContext context, Object target) throws SyreNixException {
                // The status name and the three booleans below all come from filterMode; for
                // example filterMode 1 gives "estimating", and only estimating is true.
                return JavadocGenerator.STATUS_NAMES[((JavadocGenerator) target).getOutputStatus()];
            }
        }), new PropertyDescriptor("checking", FlexQueryTypes.BOOLEAN_CLASS, new PropertyGetter() {
            @Override
            public Object getValue(EvalContext context, Object target) throws SyreNixException {
                return ((JavadocGenerator) target).getOutputStatus() == 0 ? Boolean.TRUE : Boolean.FALSE;
            }
        }), new PropertyDescriptor("estimating", FlexQueryTypes.BOOLEAN_CLASS, new PropertyGetter() {
            @Override
            public Object getValue(EvalContext context, Object target) throws SyreNixException {
                return ((JavadocGenerator) target).getOutputStatus() == 1 ? Boolean.TRUE : Boolean.FALSE;
            }
        }), new PropertyDescriptor("generating", FlexQueryTypes.BOOLEAN_CLASS, new PropertyGetter() {
            @Override
            public Object getValue(EvalContext context, Object target) throws SyreNixException {
                return ((JavadocGenerator) target).getOutputStatus() == 2 ? Boolean.TRUE : Boolean.FALSE;
            }
        }), new PropertyDescriptor("estimationPhase", FlexQueryTypes.BOOLEAN_CLASS, new PropertyGetter() {
            @Override
            public Object getValue(EvalContext context, Object target) throws SyreNixException {
                return ((JavadocGenerator) target).isEstimationPhase() ? Boolean.TRUE : Boolean.FALSE;
            }
        }), new PropertyDescriptor("noTimeStamp", FlexQueryTypes.BOOLEAN_CLASS, new PropertyGetter() {
            @Override
            public Object getValue(EvalContext context, Object target) throws SyreNixException {
                // Reads the handler's options, so it needs an output handler to be set.
                return ((JavadocGenerator) target).outputHandler.options.noTimeStamp ? Boolean.TRUE : Boolean.FALSE;
            }
        })});
        // Template properties delegate to the Template interface and do not depend on this
        // generator.
        registry.register(DefinitionSet.DEFAULT, Template.QUERY_CLASS, new PropertyDescriptor[]{new PropertyDescriptor("name", FlexQueryTypes.STRING_CLASS, new PropertyGetter() {
            @Override
            public Object getValue(EvalContext context, Object target) throws SyreNixException {
                return ((Template) target).getTemplateName();
            }
        }), new PropertyDescriptor("file", FlexQueryTypes.STRING_CLASS, new PropertyGetter() {
            @Override
            public Object getValue(EvalContext context, Object target) throws SyreNixException {
                return ((Template) target).getAbsolutePath();
            }
        }), new PropertyDescriptor("appName", FlexQueryTypes.STRING_CLASS, new PropertyGetter() {
            @Override
            public Object getValue(EvalContext context, Object target) throws SyreNixException {
                return ((Template) target).getAppName();
            }
        }), new PropertyDescriptor("appVersion", FlexQueryTypes.STRING_CLASS, new PropertyGetter() {
            @Override
            public Object getValue(EvalContext context, Object target) throws SyreNixException {
                return ((Template) target).getAppVersion();
            }
        }), new PropertyDescriptor("appAuthor", FlexQueryTypes.STRING_CLASS, new PropertyGetter() {
            @Override
            public Object getValue(EvalContext context, Object target) throws SyreNixException {
                return ((Template) target).getAppAuthor();
            }
        })});
    }
}
