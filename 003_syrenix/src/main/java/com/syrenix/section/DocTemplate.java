/*
 * Holds one template: a root group, a section list, an optional page header and footer, and a
 * RootElement context whose properties double as the base flag set. Loading runs loadPath,
 * loadFile or loadUrl into readStream and readTokens, which handle each tag from a ParamLoader
 * reading through QuoteAwareReader, while ChecksumDigest instances build a checksum that the
 * file's checksum tag is checked against. After reading, computeResult turns the checksum outcome,
 * the content type and the registered source levels into a result code, and describeMode,
 * describeParent and buildDescription turn that code into text. Saving through writeFile and
 * writeContent writes the same parts plus a fresh checksum. dispatchEvent passes each event to the
 * context, sections, active header and footer, and root.
 */
package com.syrenix.section;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
 * One instance fills several roles at once: the template handed to the generator API, the top
 * ElementType of its element tree, an ItemIterator that may have a parent template, and the
 * StyleProvider that creates node objects for its content.
 */
public final class DocTemplate
    implements Template, ElementType, ItemIterator, StyleProvider
    {
    /**
     * Makes the template its own owner, so every node factory built in setOwner calls back into
     * this instance's create methods. The context is created before baseFlags is taken from it, so
     * baseFlags and context.properties are the same object from the start.
     */
    public DocTemplate (com.syrenix.util.Application source)
        {
        setOwner(this);
        context = new RootElement(this);
        baseFlags = context.properties;
        bindSource(source);
        }

    /**
     * Same setup as the single-argument constructor, except that node creation is delegated to the
     * given owner, which can hand out its own node instances for this template.
     */
    public DocTemplate (com.syrenix.util.Application source, StyleProvider owner)
        {
        setOwner(owner);
        context = new RootElement(this);
        baseFlags = context.properties;
        bindSource(source);
        }

    /**
     * Used when the template starts from an already known type registry. Because dsm is set here,
     * ensureDsm loads no model later, and the context's model type is copied from the registry's
     * type id so that writeContent emits it. fromDsm stays true only until the first readStream or
     * writeFile, which is the only window in which isDsmReady can return true.
     */
    public DocTemplate (com.syrenix.util.Application source, com.syrenix.data.TypeRegistry dsm)
        {
        fromDsm = true;
        setOwner(this);
        context = new RootElement(this);
        baseFlags = context.properties;
        bindSource(source);
        this.dsm = dsm;
        context.modelType = this.dsm.getTypeId();
        }

//------------------------------------

    private void bindSource (com.syrenix.util.Application source)
        {
        this.source = source;
        // The designer from the source is cast to the concrete Designer type, so a source
        // returning another implementation fails here with a ClassCastException; ensureDsm later
        // loads models through it.
        dsmFactory = (com.syrenix.elementtype.Designer) source.getDesigner();
        }

    /**
     * Names a template that has no file yet: the name "report" gives a file name, absolute path
     * and display path that all equal "report.tpl". The directory and the cached relative path are
     * cleared, so getRelativePath recomputes from the new absolute path on its next call.
     */
    public void setName (String name)
        {
        this.name = name;
        this.fileName = name + ".tpl";
        this.absolutePath = this.fileName;
        this.displayPath = this.fileName;
        this.directory = null;
        this.relativePath = null;
        }


    public GroupElement getRoot ()
        {
        return root;
        }

    public RootIterator getSections ()
        {
        return sections;
        }

    /**
     * Lazily supplies the page header. A header removed by detachPageHeader is restored, content
     * included, before a new empty group of kind 1 is built, so a detach followed by this call
     * returns the same object. Calling this also makes hasPageHeader return true.
     */
    public GroupElement getPageHeader ()
        {
        if (pageHeader == null)
            {
//          Restore just detached.
            if (savedPageHeader != null)
                {
                pageHeader = savedPageHeader;
                savedPageHeader = null;
                }
//          Create brand new one.
            else pageHeader = new GroupElement(this, 1, "<PAGE_HEADER>", "</PAGE_HEADER>", -1926139756);
            }
        return pageHeader;
        }

    /**
     * Moves the active header into the saved slot instead of dropping it. Afterwards hasPageHeader
     * and getActivePageHeader see no header, getChildren and writeContent skip it, and
     * dispatchEvent no longer reaches it. When no header is active, the saved one is left as it
     * was.
     */
    public void detachPageHeader ()
        {
        if (pageHeader != null)
            {
//          Saving for reuse.
            savedPageHeader = pageHeader;
            pageHeader = null;
            }
        }

    /**
     * Unlike getPageHeader, this only inspects the field and never creates a header.
     */
    public boolean hasPageHeader ()
        {
        return (pageHeader != null);
        }

    /**
     * Returns the header without the lazy creation done by getPageHeader, so the result can be
     * null.
     */
    public GroupElement getActivePageHeader ()
        {
        return pageHeader;
        }

    /**
     * Installs an external group as the header. The group is bound to this template first, and any
     * detached header is discarded so getPageHeader cannot bring it back. The group is activated
     * last. A null argument fails on the first call.
     */
    public void setPageHeader (GroupElement pageHeader)
        {
        pageHeader.setTemplate(this);
        this.pageHeader = pageHeader;
        savedPageHeader = null;
        pageHeader.activate();
        }

    /**
     * Same lazy pattern as getPageHeader, for the footer and with group kind 2: a detached footer
     * is restored before a new one is built.
     */
    public GroupElement getPageFooter ()
        {
        if (pageFooter == null)
            {
//          Restore just detached.
            if (savedPageFooter != null)
                {
                pageFooter = savedPageFooter;
                savedPageFooter = null;
                }
//          Create brand new one.
            else pageFooter = new GroupElement(this, 2, "<PAGE_FOOTER>", "</PAGE_FOOTER>", 893517638);
            }
        return pageFooter;
        }

    /**
     * Keeps the footer for reuse by getPageFooter, as detachPageHeader does for the header.
     */
    public void detachPageFooter ()
        {
        if (pageFooter != null)
            {
//          Saving for reuse.
            savedPageFooter = pageFooter;
            pageFooter = null;
            }
        }

    public boolean hasPageFooter ()
        {
        return (pageFooter != null);
        }

    public GroupElement getActivePageFooter ()
        {
        return pageFooter;
        }

    /**
     * Same sequence as setPageHeader: bind the group, forget any saved footer, then activate.
     */
    public void setPageFooter (GroupElement pageFooter)
        {
        pageFooter.setTemplate(this);
        this.pageFooter = pageFooter;
        savedPageFooter = null;
        pageFooter.activate();
        }

    /**
     * Keeps depth in step with the type: type 0 gets depth 2 and any other value gets 1, so a page
     * template (type 1) looks at one level of the parent chain.
     */
    public void setTemplateType (int templateType)
        {
        this.templateType = templateType;
        this.depth = (templateType == 0)? 2: 1;
        }

    public boolean isDocumentType ()
        {
        return templateType == 0;
        }

    public boolean isPageType ()
        {
        return templateType == 1;
        }

    /**
     * True only for a registry-built template that is not in the middle of reading. readStream and
     * writeFile both clear fromDsm, so after the first load or save this returns false.
     * createPropertySheet uses it to decide whether to attach this template as provider.
     */
    public boolean isDsmReady ()
        {
        return (fromDsm && !loading);
        }

    public void setBusy (boolean busy)
        {
        this.busy = busy;
        }

    public boolean getBusy ()
        {
        return busy;
        }


    public String getName ()
        {
        return name;
        }

    /**
     * Computed once and cached until setName, setFile or loadUrl clears it. The base directory
     * gets a trailing separator before the prefix test. So base "/work/tpl" and absolute path
     * "/work/tpl/a/b.tpl" give "a/b.tpl", while "/work/tplx/c.tpl" does not match and keeps its
     * absolute path. An empty base directory also leaves the absolute path unchanged.
     */
    public String getRelativePath ()
        {
        if (relativePath == null)
            {
            relativePath = absolutePath;
//          Strip the base directory, if any.
            String s = source.getBaseDir();
            if (com.syrenix.util.Messages.isNotEmpty(s))
                {
                if (!s.endsWith(File.separator))
                    s += File.separator;
                if (relativePath.startsWith(s))
                    relativePath = relativePath.substring(s.length());
                }
            }
        return relativePath;
        }

    public RootElement getContext ()
        {
        return context;
        }

    public com.syrenix.data.TypeRegistry getDsm ()
        {
        return dsm;
        }

    public com.syrenix.elementtype.Designer getDsmFactory ()
        {
        return dsmFactory;
        }

//------------------------------------

    void ensureDsm ()
        throws DSMException
        {
        // Loads the registry at most once per template. Once dsm is set, including by the registry
        // constructor, this does nothing. readTokens calls it before reading the header, footer,
        // root and sections, and readStream calls it again after reading, so those parts and the
        // later query handler find a registry.
        if (dsm == null)
            {
            // Templates loaded from a URL load their model relative to that URL, and all others
            // use the directory string set by setFile. The model type comes from the context,
            // which tags read earlier may have set.
            dsm = fromUrl? dsmFactory.loadModel(context.modelType, url): dsmFactory.loadModel(context.modelType, directory);
            }
        }

//------------------------------------

    private void setFile (File f)
        {
        // Keeps every path field consistent with one local file and marks the template as not
        // URL-based, which switches ensureDsm and getDirectoryOrNull to the directory.
        file = f;
        // If the file cannot be expressed as a URL, url keeps its previous value.
        try { url = f.toURL(); } catch (MalformedURLException ex) {}
        fileName = f.getName();
        absolutePath = f.getAbsolutePath();
        displayPath = com.syrenix.util.FileUtils.toDisplayPath(f);
        // The suffix test upper-cases both sides. So "Main.TPL" and "Main.tpl" both give the name
        // "Main", while "Main.txt" keeps its full file name.
        if (fileName.toUpperCase().endsWith(".tpl".toUpperCase()))
            name = fileName.substring(0, fileName.length() - ".tpl".length());
        else name = fileName;
        f = f.getParentFile();
        // A file with no parent gets the empty string rather than null as its directory.
        directory = (f != null)? com.syrenix.util.FileUtils.toDisplayPath(f): com.syrenix.util.Messages.EMPTY;
        relativePath = null;
        fromUrl = false;
        }

    /**
     * Renames the file on disk, then rebinds the template to the new file. The new name is
     * resolved against the current URL, so a bare name such as "b.tpl" lands next to the current
     * file.
     */
    public void rename (String name)
        throws IOException
        {
        // The platform separator becomes '/' so the name can be resolved as a URL path.
        name = name.trim().replace(File.separatorChar, '/');
        // A name that contains ':' but does not start with '/' gets a leading '/'. So "C:/x/b.tpl"
        // becomes "/C:/x/b.tpl", and URL resolution reads it as a path instead of a protocol
        // prefix.
        if (name.indexOf(':') >= 0 && !name.startsWith("/"))
            name = '/' + name;
        URL url = new URL(this.url, name);
        // Turns the resolved URL path back into a platform file path.
        File newFile = new File(url.getFile().replace('/', File.separatorChar));
        File file = new File(absolutePath);
        // File.renameTo reports failure only by returning false. The message is built with
        // placeholders and gets an extra line when the target already exists.
        if (!file.renameTo(newFile))
            {
            String msg = "Cannot rename the template file '%1%'\nto '%2%'.";
            if (newFile.exists())
                msg += "\nThe file with such a name already exists!";
            throw new IOException(com.syrenix.util.Messages.format(msg, file.getAbsolutePath(), newFile.getAbsolutePath()));
            }
        // The path fields change only after a successful rename, so a failed rename leaves the
        // template pointing at the old file.
        setFile(newFile);
        File oldDir = file.getParentFile();
        File newDir = newFile.getParentFile();
        // Event 6 carries the old and new parent directories. It is sent only when the move
        // crossed directories, not for a rename in place.
        if (!oldDir.equals(newDir))
            {
            dispatchEvent(6, new Object []{oldDir, newDir});
            }
        }

    /**
     * First tries the path as a resource through FileUtils.findResource; only when that finds
     * nothing is the path opened as a plain file.
     */
    public void loadPath (String path)
        throws DSMException, TemplateException, IOException
        {
//      The path may also denote a resource URL.
        URL url = com.syrenix.util.FileUtils.findResource(null, path, getClass(), false);
        if (url != null)
            loadUrl(url);
        else loadFile(new File(path));
        }

    /**
     * setFile runs before reading, so the name, paths and directory are already current while tags
     * are read and while ensureDsm loads from the directory. readStream closes the stream.
     */
    public void loadFile (File file)
        throws DSMException, TemplateException, IOException
        {
        setFile(file);
        readStream(new FileInputStream(file));
        }

    /**
     * A null URL returns without touching any state. Otherwise the path fields come from the URL's
     * path part, and the display path is the full URL string. The directory is null and fromUrl is
     * set, so ensureDsm and getDirectoryOrNull treat the template as URL-based.
     */
    public void loadUrl (URL url)
        throws DSMException, TemplateException, IOException
        {
        if (url == null) return;
        this.url = url;
        file = new File(url.getFile().replace('/', File.separatorChar));
        absolutePath = file.getAbsolutePath();
        fileName = file.getName();
        displayPath = this.url.toString();
        if (fileName.toUpperCase().endsWith(".tpl".toUpperCase()))
            name = fileName.substring(0, fileName.length() - ".tpl".length());
        else name = fileName;
        directory = null;
        relativePath = null;
        fromUrl = true;
        readStream(url.openStream());
        }

    private void readStream (InputStream in)
        throws DSMException, TemplateException, IOException
        {

        // loading stays set for the whole read, which keeps isDsmReady false while nested elements
        // are being read.
        loading = true;
        int rc;
        // The quote-aware reader sits between the buffered bytes and the tag parser. This way
        // quoted line breaks reach the parser escaped, and each raw line can feed the single-mode
        // digest. The finally block closes the reader, and with it the input stream, even when
        // reading throws.
        Reader r = new QuoteAwareReader(new BufferedInputStream(in, 8192));
        try { rc = readTokens(new ParamLoader(this, r)); }
        finally { r.close(); }

        // readTokens returns the format version from the file header. 273 is the version
        // writeContent writes ("1.17" by versionString). Any other version sends event 9 with the
        // formatted code, and version 256 also moves a context of type 0 to type 2 before that
        // event.
        if (rc != 273)
            {
            if (rc == 256)
                if (context.getType() == 0)
                    context.setType(2);
            dispatchSingleEvent(9, com.syrenix.util.ArrayUtil.formatCode(rc));
            }
        // Called even if no tag triggered it, so a template without header, footer, root or
        // section tags still has a registry afterwards.
        ensureDsm();
//---------------------------------------------------------------------------
//      After file has been loaded:
        styleSet.setUnit(context.getType());
        styleSet.setValue(context.getTypeVariant());
        // Finish event 3 goes out before event 2, which carries this template.
        dispatchFinish();
        dispatchSingleEvent(2, this);

        // A completed load leaves the template not busy, no longer registry-ready, and out of
        // loading mode.
        busy = false;
        fromDsm = false;
        loading = false;
        }

    public void writeFile (File file)
        throws IOException
        {
        // Writing to a file other than the current one clears modifiedDate, so writeContent stamps
        // the current time. Saving over the same file keeps the existing date object, which
        // touchModified may have advanced. setFile runs before writing, so the template is bound
        // to the target even if the write then fails.
        if (!file.equals(this.file)) modifiedDate = null;
        setFile(file);
        // Output is UTF-8, and the writer is closed in the finally block.
        AttrWriter ah = new AttrWriter(this, new FileOutputStream(file), com.syrenix.util.FileUtils.resolveEncoding("utf-8"));
        try { writeContent(ah); }
        finally { ah.close(); }
        // As after a load, a completed save clears busy and fromDsm.
        busy = false;
        fromDsm = false;
        }

    public void save (String path)
        throws IOException
        {
        writeFile(new File(path));
        }

//------------------------------------
// Reading template.

    private int readTokens (ParamLoader in)
        throws DSMException, TemplateException, IOException
        {
        // The version comes first in the stream and decides the digest mode. Below 266 there is
        // one digest, fed raw lines by QuoteAwareReader. At 266 and above there are two digests,
        // fed strings through updateDigest and updateSecondDigest.
        int version = in.readVersion();
        startDigest(version);
        // Mirrors writeContent, which feeds the same "VER" and version text into the first digest
        // before anything else, so the read and write digests start from the same input.
        if (dualDigest)
            {
            updateDigest("VER");
            updateDigest(versionString(version));
            }
        // Runs until one of the two end tags. Every other tag reads or skips exactly one value,
        // which keeps the stream aligned.
        while (true)
            {
            int tag = in.nextTag();
//          End of template.
            if (tag == 1858637379 || tag == 1104599166)
                break;
            // Reset before each tag, so a checksum result survives only if the checksum tag is the
            // last tag before the end; any later tag clears it.
            matched = false;
            verified = false;
            switch (tag)
                {
                case -1975432125:
                    // When no digest is active, the stored value is read and dropped. That happens
                    // when the algorithm was unavailable or an earlier checksum tag already
                    // finished the digests.
                    if (!singleDigest && !dualDigest)
                        {
                        in.readValue();
                        continue;
                        }
                    // verifyChecksum also turns digest mode off, so the stopDigest call after the
                    // loop is skipped and the result stays.
                    verifyChecksum(in);
                    continue;
                case -1717523822:
                    createdDate = readDate(in);
                    continue;
                case -1670179476:
                    contentType = in.readValue();
                    continue;
                case -1527663527:
                    // The value is mapped by its hash to one of two content-type entries of the
                    // strings table. Any other value is ignored and leaves contentType as it was.
                    switch (com.syrenix.util.ArrayUtil.hashOf(in.readValue()))
                        {
                        case 858523452:
                            contentType = strings[1];
                            continue;
                        case 2089925895:
                            contentType = strings[2];
                            continue;
                        default:
                            continue;
                        }
                case -1329184801:
                    setTemplateType(in.readChoice(TemplateConstants.TEMPLATE_CLASS_NAMES));
                    continue;
                // The registry must exist before the header reads its content; getPageHeader
                // creates or restores the header that is read into.
                case -1176665123:
                    ensureDsm();
                    getPageHeader().read(in);
                    continue;
                // Only the one matching value sets compact mode 1. Other values leave it
                // unchanged, so compactMode never goes back to 0 while reading.
                case -738914557:
                    if (in.readValue().equals(strings[55]))
                        compactMode = 1;
                    continue;
                case -409566839:
                    // Product fields are stored normalized, as the setters store them, but here
                    // without the dsmIds check.
                    productEdition = com.syrenix.util.Messages.normalize(in.readValue());
                    continue;
                case -172331412:
                    title = in.readValue();
                    continue;
                case -74674107:
                    productVersion = com.syrenix.util.Messages.normalize(in.readValue());
                    continue;
                case 1642992271:
                    ensureDsm();
                    getPageFooter().read(in);
                    continue;
                case 1746537160:
                    modifiedDate = readDate(in);
                    continue;
                case 1795909856:
                    ensureDsm();
                    root.read(in);
                    continue;
                case 1937253401:
                    // Ids are split at ';', the inverse of getDsmIdsString. An empty result is
                    // stored as null, so hasDsmIds and computeResult treat the template as having
                    // no ids.
                    dsmIds = com.syrenix.util.Messages.split(in.readValue(), ';');
                    if (dsmIds.length == 0)
                        dsmIds = null;
                    continue;
                case 1979827721:
                    productName = com.syrenix.util.Messages.normalize(in.readValue());
                    continue;
                case 2129376779:
                    ensureDsm();
                    sections.read(in);
                    continue;
                default:
                    // Tags the template does not know are first offered to the context; if the
                    // context does not take one, its value is skipped.
                    if (context.readTag(tag, in))
                        continue;
                    in.skipValue();
                    continue;
                }
            }
        // Still true only when no checksum tag was consumed. stopDigest then drops the digests and
        // clears matched, so such a file counts as not matched.
        if (singleDigest || dualDigest)
            stopDigest();
        // The defaults keep the later formatting code from seeing a null title or content type.
        if (title == null)
            title = "???";
        if (contentType == null)
            contentType = strings[3];
        // computeResult runs last because it needs contentType, dsmIds, compactMode and matched as
        // read above.
        computeResult();
        return version;
        }

    private Date readDate (ParamLoader in)
        throws TemplateException, IOException
        {
        try
            {
            String s = in.readValue();
            // A value with '-' after its first character is parsed with dateTimeFormat, and any
            // other value with dateFormat; both are built from the same pattern entry.
            return s.indexOf('-') > 0? dateTimeFormat.parse(s): dateFormat.parse(s);
            }
        catch (ParseException ex)
            {
            // An unparsable date becomes null. For modifiedDate this makes the next writeContent
            // stamp the current time.
            return null;
            }
        }


//================================================================
// template constants.

    private int templateType = 0;
//  Max. level to find an element in parent chain.
    private int depth = 2;

    /**
     * The main content group (kind 0). readTokens reads it from its own tag, writeContent writes
     * it on every save, and getChildren lists its elements between header and footer.
     */
    private GroupElement root = new GroupElement(this, 0, "<ROOT>", "</ROOT>", -1160623095);

    /**
     * writeContent writes the sections only when there is at least one child.
     */
    private RootIterator sections = new RootIterator(this);

    /**
     * Supplies the base directory, the registered sources with their levels and settings, and the
     * info text used by the description methods.
     */
    com.syrenix.util.Application source = null;

    private com.syrenix.elementtype.Designer dsmFactory = null;
    /**
     * Loaded lazily by ensureDsm unless the registry constructor supplied it. getQueryHandler,
     * getDsmId and getDsmType need it set.
     */
    private com.syrenix.data.TypeRegistry dsm = null;

    /**
     * setStyleSet replaces this object instead of changing it, so event listeners receive the old
     * and new style sets side by side.
     */
    com.syrenix.util.LengthUnit styleSet = new com.syrenix.util.LengthUnit(0);
    RootElement context;
    /**
     * The same object as context.properties; getValue and hasValue fall back to it for ids not
     * routed elsewhere.
     */
    private ElementAttributes baseFlags;

//================================================================
// reading/writing stuff

    private boolean fromDsm = false;
    private boolean busy = false;
//  We are in reading procedure.
    private boolean loading = false;
    /**
     * The base for rename and resolveLinks, set by setFile from the file or by loadUrl.
     */
    private URL url = null;
    private File file = null;

    String name; // file name w/o ".tpl"
    String fileName;
    String absolutePath;
    /**
     * Display form of the parent directory for file-based templates; null after setName or
     * loadUrl.
     */
    String directory;
    private String displayPath;

    /**
     * Cache for getRelativePath; null means recompute.
     */
    private String relativePath;
//  True for templates loaded from URL.
    boolean fromUrl = false;

//  Detached header/footer kept for reuse.
    private GroupElement pageHeader = null;
    /**
     * Holds a detached header until getPageHeader restores it or setPageHeader discards it; the
     * footer pair works the same way.
     */
    private GroupElement savedPageHeader = null;
    private GroupElement pageFooter = null;
    private GroupElement savedPageFooter = null;

    /**
     * Created by the first getQueryHandler call and reused afterwards.
     */
    private com.syrenix.api.flexquery.FlexQueryEvaluator queryHandler = null;

    /**
     * Set by setParentTemplate; describe and getRootTemplate follow this chain upward.
     */
    private ItemIterator parent = null;

    private StyleProvider owner;

    /**
     * Indexed by node kind; built by setOwner and read by getFactory and createNode.
     */
    private NodeFactory [] factories;

    /**
     * Null means the next save stamps the current time; touchModified only advances an existing
     * date.
     */
    private Date modifiedDate = null;
    private Date createdDate = null;

    /**
     * readTokens replaces a missing title with "???".
     */
    private String title = null;
    private String contentType = null;

//---------------------------------------------------------
// Version

    private String productName = null;
    private String productVersion = null;
    private String productEdition = null;

    /**
     * Null rather than empty when no ids are set. The product setters store values only while this
     * is null.
     */
    private String [] dsmIds = null;
    /**
     * Filled lazily by getDsmIndexes with one source index per id; buildDescription reads it
     * directly.
     */
    private int [] dsmIndexes = null;

    /**
     * Set to 1 by one tag value while reading. It changes the result for category 5 and the
     * wording in the description methods.
     */
    private int compactMode = 0;

//  Initialized in computeResult()
    private int sourceCount;
    /**
     * Set by computeResult, which recomputes the category only when the checksum matched or
     * sources exist.
     */
    private int category;
    private int minLevel;
    private int zeroCount;
    private int resultCode;
    private boolean exclusive, multiple;
//---------------------------------------------------------

    private ChecksumDigest simpleDigest = null;
    /**
     * Digest A receives updateDigest strings and digest B receives updateSecondDigest strings;
     * both exist only in dual mode.
     */
    private ChecksumDigest digestA = null;
    private ChecksumDigest digestB = null;
    // whether one/two digests are used (depending on file version).
    private boolean singleDigest = false;
    /**
     * Both are false when no digest is running, for example after verifyChecksum or stopDigest.
     */
    private boolean dualDigest = false;
    // true only if the checksum tag has been found and fully verified.
    private boolean matched = false;
    // true if the first part of the checksum has been verified.
    private boolean verified = false;

//------------------------------------------------------

    private final class QuoteAwareReader extends InputStreamReader
        {
        /**
         * Decodes the input as UTF-8 after FileUtils.wrapInput wraps it with the UTF-8
         * byte-order-mark constant. The reader also collects each raw line for the single-mode
         * digest and rewrites line breaks found inside single quotes.
         */
        public QuoteAwareReader (InputStream in)
            throws IOException
            {
            super(com.syrenix.util.FileUtils.wrapInput(in, com.syrenix.util.FileUtils.UTF8_BOM), "utf-8");
            }

//---------------------------------------------------------------------
// Buffer for reading a physical line only (cleared each new line)
// to compute hash for checking file integrity (\r is skipped).

        private byte [] rawBytes = new byte [2048];
        /**
         * rawBytes doubles in size when a line outgrows it.
         */
        private int rawLength = 0;

//---------------------------------------------------------------------
// Buffer for chars to be pushed back after reading.

        private char [] pendingChars = new char [8];
        /**
         * Holds chars already read but not yet returned. The longest case, a backslash, 'u' and
         * four hex digits, needs six slots, so eight are enough.
         */
        private int pendingCount = 0;
        private int pendingIndex = 0;

//---------------------------------------------------------------------
// Current reading mode.

        private boolean inQuotes = false;

//---------------------------------------------------------------------

        private int readRaw ()
            throws IOException
            {
            // Reads one decoded char and records it for the line digest. A '\n' ends a line: in
            // single mode that line's bytes go to the simple digest, then the buffer restarts.
            // '\r' is not recorded, so CRLF and LF line ends hash alike. Each char is stored as
            // one byte, keeping only its low eight bits.
            int c = super.read();
            switch (c)
                {
                case '\n':
                    if (singleDigest)
                        simpleDigest.update(rawBytes, rawLength);
                    rawLength = 0;
                    break;

                case '\r':
                    break;

                default:
                    if (rawBytes.length == rawLength)
                        rawBytes = com.syrenix.util.ArrayUtil.copyOf(rawBytes, rawLength * 2);
                    rawBytes[rawLength++] = (byte) c;
                }
            return c;
            }

//---------------------------------------------------------------------

        private int nextPending ()
            {
            // Returns pending chars first in, first out. Once the last one is taken, both counters
            // reset to zero so the buffer is reused from its start.
            char c = pendingChars[pendingIndex++];
//          Reuse buffer from the very beginning when all chars are fetched.
            if (pendingIndex == pendingCount)
                pendingCount = pendingIndex = 0;
            return c;
            }

//---------------------------------------------------------------------
// Line breaks inside quotes are returned as escaped '\n'.

        public int read ()
            throws IOException
            {
//-----------------------------------------------------------
// Consume pending chars.

            if (pendingCount > 0)
                return nextPending();

//-----------------------------------------------------------
// Read a raw char.

            int c = readRaw();

//-----------------------------------------------------------
// Process special chars.

            switch (c)
                {
                // Chars pending from an earlier call are returned before any new char is read.
                // Inside quotes, a line feed is returned as a backslash with the line feed queued
                // behind it, so the parser sees an escaped newline; outside quotes it passes
                // unchanged.
                case '\n':
                    if (inQuotes)
                        {
                        c = '\\';
                        pendingChars[pendingCount++] = '\n';
                        }
                    break;

                // Inside quotes, a carriage return becomes the same backslash plus line feed pair.
                // The next raw char is read at once: a '\n' is dropped so "\r\n" yields one pair,
                // any other char is queued behind the pair, and end of input queues nothing.
                // Example: quoted "a\r\nb" reaches the parser as 'a', '\\', '\n', 'b'.
                case '\r':
                    if (inQuotes)
                        {
                        c = '\\';
                        pendingChars[pendingCount++] = '\n';
                        // \r\n - skip the following \n
                        int next;
                        if ((next = readRaw()) >= 0 && next != '\n')
                            pendingChars[pendingCount++] = (char) next;
                        }
                    break;

                // A bare single quote switches quoted mode on or off.
                case '\'':
                    inQuotes = !inQuotes;
                    break;

//-----------------------------------------------------------
// Process escapes.

                case '\\':
                    {
                    // The backslash and the char after it are queued and returned one at a time,
                    // so ordinary escapes pass through unchanged for the parser to interpret.
                    pendingChars[pendingCount++] = (char) c;
                    int next;
                    if ((next = readRaw()) >= 0)
                        {
                        pendingChars[pendingCount++] = (char) next;
                        switch (next)
                            {
                            // An escaped quote turns quoted mode on instead of toggling it.
                            case '\'':
                                inQuotes = true;
                                break;

//---------------------------------------------------------
// Read Unicode escape.

                            case 'u':
                                {
                                int uv = 0;
                                int n = 4;
                                while (--n >= 0)
                                    {
                                    int h = readRaw();
//                                  Stop at unexpected char, returning what was read as it is.
                                    if (h < 0)
                                        return nextPending();
                                    pendingChars[pendingCount++] = (char) h;
                                    int digit = Character.digit((char) h, 16);
                                    if (digit < 0)
                                        return nextPending();
                                    uv = uv << 4 | digit;
                                    }
                                // Resetting only the count is enough: the queue was empty when
                                // this call began, so the index is already zero.
                                pendingCount = 0;
                                return uv;
                                }

                            default:
                                break;
                            }
                        }
                    // With nothing after the backslash, only the backslash was queued, and it is
                    // returned here.
                    c = nextPending();
                    break;
                    }

                default:
                    break;
                }

            return c;
            }

        }


//------------------------------------------------------------------------

    private static final class ChecksumDigest
        {
        /**
         * After each chunk a marker is picked by counter modulo 11. So the same data split into
         * different chunks hashes differently.
         */
        private static final int [] markers =
            {
            41190009, 45576613, 243875664, 21851330, 99632547,
            3045041, 119591344, 39642384, 57504761, 172950081, 39094051
            };

        private MessageDigest digest;
        /**
         * Chunks are gathered here and handed to the digest in batches. A MessageDigest result
         * depends only on the byte sequence, so where the buffer gets flushed does not change the
         * result.
         */
        private byte [] buffer = new byte [2048];
// buffer used length
        private int bufferLength = 0;
//  For generating different markers.
        private int counter;

//-----------------------------------------------------------------------

        ChecksumDigest ()
            throws NoSuchAlgorithmException
            {
            // The algorithm name is taken from the strings table. A NoSuchAlgorithmException
            // reaches startDigest, which leaves the digest mode off.
            digest = MessageDigest.getInstance(strings[15]);
            }

        void update (byte [] b, int len)
            {
            // Room is needed for the chunk plus its four marker bytes. If they do not fit, the
            // buffer is flushed first. A chunk longer than 2044 bytes then goes straight to the
            // digest and leaves the buffer empty; a shorter one is copied to the buffer's start.
            // Either way, the four marker bytes fit afterwards.
            if (bufferLength + len + 4 > buffer.length)
                {
                digest.update(buffer, 0, bufferLength);
//              Larger than the buffer - direct updating.
                if (len + 4 > buffer.length)
                    {
                    digest.update(b, 0, len);
                    bufferLength = 0;
                    }
                else
                    {
                    System.arraycopy(b, 0, buffer, 0, len);
                    bufferLength = len;
                    }
                }
//          Buffer is enough to hold len bytes plus 4 extra bytes.
            else
                {
                System.arraycopy(b, 0, buffer, bufferLength, len);
                bufferLength += len;
                }
//  Append marker depending on the data.
            counter++;
            // The counter advances by one and then by a data byte chosen with it. Bytes are
            // signed, so the counter can fall below zero, and the mask keeps both indexes
            // non-negative. Example: counter 0 becomes 1; with len 5 and b[1] equal to 65 it
            // becomes 66, and 66 % 11 picks markers[0].
            if (len > 0)
                counter += b[(counter & 0x7fffffff) % len];
            final int marker;
            // The marker is stored big-endian, high byte first.
            buffer[bufferLength++] = (byte) ((marker = markers[(counter & 0x7fffffff) % markers.length]) >> 24 & 0xff);
            buffer[bufferLength++] = (byte) (marker >> 16 & 0xff);
            buffer[bufferLength++] = (byte) (marker >> 8 & 0xff);
            buffer[bufferLength++] = (byte) (marker & 0xff);
            }

        void updateString (String s)
            {
            final int strLength = s.length();
            int strPos = 0;

            // strTail counts the string bytes still to write, two per char. While the rest plus
            // the marker does not fit strictly below the buffer size, as many whole chars as fit
            // are written and the buffer is flushed. Example, empty buffer and 1500 chars: 3000 +
            // 4 does not fit, so 1024 chars fill the 2048 bytes and are flushed; the remaining 952
            // bytes plus the marker then fit, which ends the loop.
            for (int strTail = strLength * 2;;
                 )
                {
                if (bufferLength + strTail + 4 < buffer.length)
                    {
//                  Saving as two-byte entries.
                    while (strPos < strLength)
                        {
                        // Each char is written as two bytes, high byte first, so all 16 bits
                        // count, unlike the one-byte line data from QuoteAwareReader.
                        final char c = s.charAt(strPos++);
                        buffer[bufferLength++] = (byte) (c >> 8 & 0xff);
                        buffer[bufferLength++] = (byte) (c & 0xff);
                        }

//                  Append marker depending on the data.
                    counter++;
                    // The marker is chosen as in update, except that a char from the string moves
                    // the counter; an empty string gets a marker from the counter alone.
                    if (strLength > 0)
                        counter += s.charAt((counter & 0x7fffffff) % strLength);

                    final int marker;
                    buffer[bufferLength++] = (byte) ((marker = markers[(counter & 0x7fffffff) % markers.length]) >> 24 & 0xff);
                    buffer[bufferLength++] = (byte) (marker >> 16 & 0xff);
                    buffer[bufferLength++] = (byte) (marker >> 8 & 0xff);
                    buffer[bufferLength++] = (byte) (marker & 0xff);

                    break;
                    }

                // An odd free count rounds down, so a char is never split across a flush.
                int n = Math.min(buffer.length - bufferLength, strTail) / 2;
//              Fill the buffer.
                while (--n >= 0)
                    {
                    final char c = s.charAt(strPos++);
                    buffer[bufferLength++] = (byte) (c >> 8 & 0xff);
                    buffer[bufferLength++] = (byte) (c & 0xff);
                    strTail -= 2;
                    }
//              Update.
                digest.update(buffer, 0, bufferLength);
                bufferLength = 0;
                }
            }

        byte [] finish ()
            {
            // Flushes whatever is still buffered and returns the digest. MessageDigest resets
            // itself, and the callers here drop the object afterwards.
            if (bufferLength > 0)
                digest.update(buffer, 0, bufferLength);
            return digest.digest();
            }
        }



//------------------------------------------------------------------------

    public void finishAll ()
        throws com.syrenix.api.SyreNixException
        {
        // Layout is applied to the context first. Then the sections, active header, active footer
        // and root are finished in that order; a detached header or footer is not finished.
        context.applyLayout();
        sections.finish();
        if (pageHeader != null)
            pageHeader.finish();
        if (pageFooter != null)
            pageFooter.finish();
        root.finish();
        }

//------------------------------------------------------------------------

    public com.syrenix.util.LengthUnit getStyleSet ()
        {
        return styleSet;
        }

    public void setStyleSet (int newType)
        {
        // Nothing happens when the unit is unchanged. The context type is switched first, so the
        // new style set takes the variant of the new type. Event 0 carries the old and new style
        // sets before the field is replaced, so getStyleSet still returns the old one while
        // listeners run.
        if (styleSet.getUnit() != newType)
            {
            context.setType(newType);

            com.syrenix.util.LengthUnit newStyleSet = new com.syrenix.util.LengthUnit(newType);
            newStyleSet.setValue(context.getTypeVariant());
            dispatchEvent(0, new Object []{styleSet, newStyleSet});

            styleSet = newStyleSet;
            }
        }

//======================================================================

    public float getPageScale ()
        {
        // Reads a root property that must hold a Number and converts it to float.
        return ((Number) root.getProperty(34668545)).floatValue();
        }

//------------------------------------------------------------

    public com.syrenix.api.flexquery.FlexQueryEvaluator getQueryHandler ()
        {
        // Built once from the registry, so dsm must be loaded first. The attached context reports
        // design time, resolves parameter names through the context's headers, reports the
        // template's model type and has no variables. It serves as both the parameter context and
        // the main context.
        if (queryHandler == null)
            {
            com.syrenix.api.generator.QueryContext gc = new com.syrenix.api.generator.QueryContext()
                {
                public Template getTemplate ()
                    {
                    return DocTemplate.this;
                    }

                public DSMType getModelType ()
                    {
                    return DocTemplate.this.getDsmType();
                    }

                public com.syrenix.api.template.ParameterInfo findParameter (String name)
                    {
                    return DocTemplate.this.context.headers.find(name);
                    }

                public boolean isDesignTime ()
                    {
                    return true;
                    }

                public Object getVariable (String name)
                    {
                    return null;
                    }
                };
            queryHandler = dsm.createQueryHandler(GOMContext.CLASS);
            queryHandler.attachParamContext(gc);
            queryHandler.attachContext(gc);
            }
        return queryHandler;
        }

    public FlexQuery queryClassAt (String expr, Class clazz, com.syrenix.api.template.TemplateComponent item, String kind)
        throws GeneratorException
        {
        // Compile errors are rewrapped as a GeneratorException that carries the component and a
        // phrase saying where the error happened; queryAt does the same without a result type.
        try { return getQueryHandler().compile(expr, clazz); }
        catch (FlexQueryException ex)
            { throw new GeneratorException(ex, item, kind); }
        }


    public FlexQuery queryAt (String expr, com.syrenix.api.template.TemplateComponent item, String kind)
        throws GeneratorException
        {
        try { return getQueryHandler().compile(expr); }
        catch (FlexQueryException ex)
            { throw new GeneratorException(ex, item, kind); }
        }

//------------------------------------------------------------

    public FlexQuery queryClassNamed (String expr, Class clazz, String prefix)
        throws FlexQueryException
        {
        // On failure the given prefix is stored in the exception's context field, and the same
        // exception is rethrown; queryNamed does the same without a result type.
        try { return getQueryHandler().compile(expr, clazz); }
        catch (FlexQueryException ex) { ex.context = prefix; throw ex; }
        }

    /**
     * Compiles with a required result class and lets a FlexQueryException through unchanged.
     */
    public FlexQuery queryClass (String expr, Class clazz)
        throws FlexQueryException
        { return getQueryHandler().compile(expr, clazz); }

    public FlexQuery queryNamed (String expr, String prefix)
        throws FlexQueryException
        {
        try { return getQueryHandler().compile(expr); }
        catch (FlexQueryException ex) { ex.context = prefix; throw ex; }
        }

    public FlexQuery queryPlain (String expr)
        throws FlexQueryException
        { return getQueryHandler().compile(expr); }

//-----------------------------------------------------------------

    public FlexQuery queryEnablingCondition (ConditionalElement ci)
        throws GeneratorException
        {
        // The element's description is compiled as a boolean condition only when the element is
        // not required and the description is non-empty; otherwise the result is null. Example: a
        // required element with the description "x" gives null.
        return (!ci.isRequired() && ci.getDescription().length() > 0)?
            queryClassAt(ci.getDescription(), com.syrenix.api.flexquery.FlexQueryTypes.BOOLEAN_CLASS,
                         (com.syrenix.api.template.TemplateComponent) ci, "at Enabling Condition"): null;
        }


//======================================================================

    public String getFileName ()
        {
        return fileName;
        }

//======================================================================

    public String getAbsolutePath ()
        {
        return absolutePath;
        }

    public String getDisplayPath ()
        {
        return displayPath;
        }

    public String getDirectory ()
        {
        return directory;
        }

    public File getFile ()
        {
        return file;
        }


//======================================================================

    public boolean isFromUrl ()
        {
        return fromUrl;
        }

    public URL getUrl ()
        {
        return url;
        }

//======================================================================

    public int getTemplateType ()
        {
        return templateType;
        }

//======================================================================

    public String resolveLinks (String s, String [] dsmIdList)
        {
        // An empty id list returns the text unchanged. Otherwise each id is resolved as a URL
        // relative to the template URL, and FileUtils.appendLinks adds the links to a buffer that
        // already holds the text.
        if (dsmIdList.length > 0)
            {
            StringBuffer buffer = new StringBuffer();
            buffer.append(s);

            try
                {
//              Links are resolved against the template URL.
                URL url = getUrl();

                URL [] links = new URL[dsmIdList.length];
                for (int i = 0; i < dsmIdList.length; i++)
                    links[i] = new URL(url, dsmIdList[i]);

                s = com.syrenix.util.FileUtils.appendLinks(buffer, links, null).toString();

                }
            catch (MalformedURLException ex)
                {
                // If an id cannot form a URL, no links are appended. The buffer keeps the original
                // text, gets "<p>" when it is not empty, and then the HTML-escaped exception text.
                // Example: "Info" with a bad id gives "Info<p>" followed by the escaped message.
                if (buffer.length() > 0) buffer.append("<p>");
                buffer.append(com.syrenix.util.Messages.escapeHtml(ex.toString()));

                s = buffer.toString();
                }
            }

        return s;
        }


    public String getTypeName ()
        {
        // The context description is resolved relative to the template URL.
        return com.syrenix.util.FileUtils.resolveText(context.description, getUrl());
        }

    /**
     * This method and getDsmType need the registry already loaded; neither calls ensureDsm.
     */
    public String getDsmId ()
        {
        return dsm.getTypeId();
        }

    public DSMType getDsmType ()
        {
        return dsm.getType();
        }

    public com.syrenix.api.template.ParameterRegistry getRegistry ()
        {
        // The same parameter registry that the query handler searches and that computeResult
        // reports its status to.
        return context.headers;
        }

    public com.syrenix.api.TemplateSource getSource ()
        {
        return source;
        }

//======================================================================

    public int getKind ()
        {
        // Kind 0 is also the index that describe uses into TYPE_NAMES.
        return 0;
        }

//======================================================================

    public String toString ()
        {
        return com.syrenix.util.Messages.format("%1%:  [%2%]", TemplateConstants.TEMPLATE_LABELS[templateType], absolutePath);
        }

//======================================================================
// ElementType

    public boolean isRequired ()
        {
        // As the root of its tree, the template is never required, hidden or optional, and it has
        // neither a description nor a parent; the matching setters ignore their arguments.
        return false;
        }

    public void setHidden (boolean value) {}

    public boolean isHidden ()
        {
        return false;
        }

    public String getDescription ()
        {
        return null;
        }

    public boolean isOptional ()
        {
        return false;
        }

    public void setOptional (boolean value) {}

    public ElementType getParent ()
        {
        return null;
        }

    public Enumeration getChildren ()
        {
        // Builds a fresh list on each call: the active header, then root's elements, then the
        // active footer. A detached header or footer and the sections are not included.
        com.syrenix.util.ElementList ls = new com.syrenix.util.ElementList();
        if (pageHeader != null) ls.add(pageHeader);
        ls.addAll(root.getElements());
        if (pageFooter != null) ls.add(pageFooter);
        return ls.elements();
        }

    public boolean accepts (ElementType el)
        {
        // A null element is refused.
        if (el == null)
            return false;

        // The active header or footer, matched by identity, is accepted by detaching it, so
        // getPageHeader or getPageFooter can restore it later. The root group decides for
        // everything else.
        if (pageHeader == el)
            { detachPageHeader(); return true; }

        if (pageFooter == el)
            { detachPageFooter(); return true; }

        return root.accepts(el);
        }

    public Object clone ()
        {
        // Returns null instead of a copy.
        return null;
        }

//======================================================================

    public ItemIterator getParentTemplate ()
        {
        return parent;
        }

    public void setParentTemplate (ItemIterator parent)
        {
        this.parent = parent;
        }

    public DocTemplate getTemplate ()
        {
        return this;
        }

    public com.syrenix.elementtype.ElementDef getContextInfo ()
        {
        return context.getModelDef();
        }

    public String describe ()
        {
        // The first line names the kind and the display path. Each parent adds its own describe
        // text on a new line, so a template called from another gives two or more lines, innermost
        // first.
        StringBuffer sb = new StringBuffer();
        com.syrenix.util.Messages.appendFormat(sb, "at %1%: %2%", TYPE_NAMES[getKind()], getDisplayPath());
        if (parent != null)
            {
            sb.append('\n');
            sb.append(parent.describe());
            }
        return sb.toString();
        }

//======================================================================

    public Template asTemplate ()
        {
        return this;
        }

    public Template getRootTemplate ()
        {
        // Follows parents through asTemplate until one has no parent; a template without a parent
        // is its own root.
        return (parent != null)? parent.asTemplate().getRootTemplate(): this;
        }

//======================================================================

    public int getDepth ()
        {
        return depth;
        }

//======================================================================
// The high byte of a property id selects where its value is taken from.

    public Object getValue (int propId)
        {
        // The bits selected by 0x7f000000 choose the source. Example: 34603009 is 0x02100001, so
        // it falls into the 0x02000000 (33554432) group and is read from the first page box. The
        // 0x01000000 group returns the context settings object whatever the rest of the id, and
        // 0x03000000 returns the first page box itself.
        switch (propId & 0x7f000000)
            {
            case 16777216: return context.getSettings();

            case 33554432:
                {
                Object v = context.getFirstPageBox().getValue(propId);
                // If the page box has no value for 34603009, the lookup is retried as 219152385,
                // which falls into the 0x0D000000 group below.
                if (v == null && propId == 34603009)
                    return getValue(219152385);
                return v;
                }

            case 50331648: return context.getFirstPageBox();

            case 67108864: return context.getFirstPageBox().getValue(propId);

            case 218103808:
                switch (propId)
                    {
                    case 219152385:
                        {
                        // For 219152385, the template that owns the first page box, when there is
                        // one, answers from its own base flags; otherwise this template's base
                        // flags answer.
                        DocTemplate pageTemplate = context.getFirstPageBox().getOwnerTemplate();
                        if (pageTemplate != null)
                            return pageTemplate.baseFlags.getValue(219152385);
                        return baseFlags.getValue(propId);
                        }

                    // 219152386 is answered with the page box's value for 34668545.
                    case 219152386:
                        return context.getFirstPageBox().getValue(34668545);

                    default: return baseFlags.getValue(propId);
                    }

            default: break;
            }
        // Ids outside these groups fall through to the base flags.
        return baseFlags.getValue(propId);
        }

    public boolean hasValue (int propId)
        {
        // Only the 0x02000000 and 0x04000000 groups, plus 219152385 when the first page box has an
        // owner template, are answered elsewhere. Everything else is checked in the base flags,
        // including the 0x01000000 and 0x03000000 groups that getValue routes to the context.
        // Unlike getValue, there is no retry with 219152385.
        switch (propId & 0x7f000000)
            {
            case 33554432:
            case 67108864:
                return context.getFirstPageBox().hasValue(propId);

            case 218103808:
                if (propId == 219152385)
                    {
                    DocTemplate pageTemplate = context.getFirstPageBox().getOwnerTemplate();
                    if (pageTemplate != null)
                        return pageTemplate.baseFlags.hasValue(219152385);
                    }
                break;

            default: break;
            }
        return baseFlags.hasValue(propId);
        }

    public boolean isSet (int propId)
        {
        return hasValue(propId);
        }

    public boolean hasOption (int propCode)
        {
        return hasValue(propCode);
        }

    public com.syrenix.model.ValueScope getFlagSet ()
        {
        return baseFlags.getFlagSet();
        }

    public void setFlagSet (com.syrenix.model.ValueScope valueSet)
        {
        baseFlags.setFlagSet(valueSet);
        }

//======================================================================
// Interface StyleProvider.

    public StyleProvider getOwner ()
        {
        return owner;
        }

    private void setOwner (StyleProvider owner)
        {
        // Each factory looks up owner through the enclosing instance at the time create is called,
        // and each reports its own index. Indexes 9 and 10 both create TextElement. The array is
        // sized by TemplateNode.NODE_KINDS, which needs at least 18 entries for these assignments
        // to succeed.
        this.owner = owner;

        factories = new NodeFactory[TemplateNode.NODE_KINDS.length];

        factories[0] = new NodeFactory() { public TemplateNode create () { return DocTemplate.this.owner.createAreaElement(); } public int index () { return 0; } };
        factories[1] = new NodeFactory() { public TemplateNode create () { return DocTemplate.this.owner.createGroupSection(); } public int index () { return 1; } };
        factories[2] = new NodeFactory() { public TemplateNode create () { return DocTemplate.this.owner.createElementIterator(); } public int index () { return 2; } };
        factories[3] = new NodeFactory() { public TemplateNode create () { return DocTemplate.this.owner.createComponentModel(); } public int index () { return 3; } };
        factories[4] = new NodeFactory() { public TemplateNode create () { return DocTemplate.this.owner.createSection(); } public int index () { return 4; } };
        factories[5] = new NodeFactory() { public TemplateNode create () { return DocTemplate.this.owner.createCallTemplate(); } public int index () { return 5; } };
        factories[6] = new NodeFactory() { public TemplateNode create () { return DocTemplate.this.owner.createStyleSet2(); } public int index () { return 6; } };
        factories[7] = new NodeFactory() { public TemplateNode create () { return DocTemplate.this.owner.createColorBlock(); } public int index () { return 7; } };
        factories[8] = new NodeFactory() { public TemplateNode create () { return DocTemplate.this.owner.createVerticalSpacer(); } public int index () { return 8; } };
        factories[9] = new NodeFactory() { public TemplateNode create () { return DocTemplate.this.owner.createTextElement(); } public int index () { return 9; } };
        factories[10] = new NodeFactory() { public TemplateNode create () { return DocTemplate.this.owner.createTextElement(); } public int index () { return 10; } };
        factories[11] = new NodeFactory() { public TemplateNode create () { return DocTemplate.this.owner.createDataSourceElement(); } public int index () { return 11; } };
        factories[12] = new NodeFactory() { public TemplateNode create () { return DocTemplate.this.owner.createDataControl(); } public int index () { return 12; } };
        factories[13] = new NodeFactory() { public TemplateNode create () { return DocTemplate.this.owner.createImageControl(); } public int index () { return 13; } };
        factories[14] = new NodeFactory() { public TemplateNode create () { return DocTemplate.this.owner.createDocumentTemplate(); } public int index () { return 14; } };
        factories[15] = new NodeFactory() { public TemplateNode create () { return DocTemplate.this.owner.createStockSectionCall(); } public int index () { return 15; } };
        factories[16] = new NodeFactory() { public TemplateNode create () { return DocTemplate.this.owner.createGeneratorElement(); } public int index () { return 16; } };
        factories[17] = new NodeFactory() { public TemplateNode create () { return DocTemplate.this.owner.createIncludeTextControl(); } public int index () { return 17; } };
        }

    NodeFactory getFactory (int id)
        {
        // There is no range check: an id outside the array throws ArrayIndexOutOfBoundsException,
        // in createNode as well.
        return factories[id];
        }

//======================================================================

    public TemplateNode createNode (int id)
        {
        return factories[id].create();
        }

    public AreaElement createAreaElement ()
        {
        // Of these create methods, only area elements and document templates receive this template
        // when built, and area lists receive the given parent; the rest are built without
        // arguments.
        return new AreaElement(this);
        }

    public GroupSection createGroupSection ()
        {
        return new GroupSection();
        }

    public ElementIterator createElementIterator ()
        {
        return new ElementIterator();
        }

    public ComponentModel createComponentModel ()
        {
        return new ComponentModel();
        }

    public Section createSection ()
        {
        return new Section();
        }

    public CallTemplate createCallTemplate ()
        {
        return new CallTemplate();
        }

//======================================================================

    public AreaList createAreaList (ItemIterator parent)
        {
        return new AreaList(parent);
        }

    public StyleSet2 createStyleSet2 ()
        {
        return new StyleSet2();
        }

    public ColorBlock createColorBlock ()
        {
        return new ColorBlock();
        }

    public VerticalSpacer createVerticalSpacer ()
        {
        return new VerticalSpacer();
        }

    public TextElement createTextElement ()
        {
        return new TextElement();
        }

    public DataSourceElement createDataSourceElement ()
        {
        return new DataSourceElement();
        }

    public DataControl createDataControl ()
        {
        return new DataControl();
        }

    public com.syrenix.section.ImageControl createImageControl ()
        {
        return new com.syrenix.section.ImageControl();
        }

    public DocumentTemplate createDocumentTemplate ()
        {
        return new DocumentTemplate(this);
        }

    public StockSectionCall createStockSectionCall ()
        {
        return new StockSectionCall();
        }

    public GeneratorElement createGeneratorElement ()
        {
        return new GeneratorElement();
        }

    public IncludeTextControl createIncludeTextControl ()
        {
        return new IncludeTextControl();
        }

    public TemplateParam createTemplateParam ()
        {
        return new TemplateParam();
        }

    public PassedParameter createPassedParameter ()
        {
        return new PassedParameter();
        }


    public LinkTarget createLinkTarget ()
        {
        return new LinkTarget();
        }


    public FlaggedName createFlaggedName ()
        {
        return new FlaggedName();
        }

    public HyperTargetLink createHyperTargetLink ()
        {
        return new HyperTargetLink();
        }

    public UrlLink createUrlLink ()
        {
        return new UrlLink();
        }


//------------------------------------------------------------------

    public FrameSet createFrameSet ()
        {
        return new FrameSet();
        }

    public FrameDef createFrameDef ()
        {
        return new FrameDef();
        }

//------------------------------------------------------------------

    public TextStyle createTextStyle ()
        {
        return new TextStyle();
        }

    public PropertySheet createPropertySheet ()
        {
        PropertySheet ss = new PropertySheet();
        // The sheet gets this template as provider only while isDsmReady holds, that is, for a
        // registry-built template before its first load or save.
        if (isDsmReady())
            ss.setProvider((StyleProvider) this);
        return ss;
        }


//======================================================================

    public void touchModified ()
        {
        // Changes the existing Date object in place. With no date yet nothing happens, and the
        // next save stamps one anyway.
        if (modifiedDate != null)
            modifiedDate.setTime(System.currentTimeMillis());
        }


//------------------------------------------------------------------------
// Product info is kept only while no DSM ids are assigned.

    public void setProductName (String v)
        {
        // Ignored once DSM ids exist. addDsmIds clears all three product fields, while readTokens
        // stores them without this check.
        if (dsmIds == null)
            productName = com.syrenix.util.Messages.normalize(v);
        }

    public String getProductName ()
        {
        // The getters return the empty string for an unset field, while getVersionLabel and
        // writeContent test the raw fields for null.
        return (productName != null)? productName: com.syrenix.util.Messages.EMPTY;
        }

    public void setProductVersion (String v)
        {
        if (dsmIds == null)
            productVersion = com.syrenix.util.Messages.normalize(v);
        }

    public String getProductVersion ()
        {
        return (productVersion != null)? productVersion: com.syrenix.util.Messages.EMPTY;
        }

    public void setProductEdition (String v)
        {
        if (dsmIds == null)
            productEdition = com.syrenix.util.Messages.normalize(v);
        }

    public String getProductEdition ()
        {
        return (productEdition != null)? productEdition: com.syrenix.util.Messages.EMPTY;
        }


    String getVersionLabel ()
        {
        // Gives the product name plus " v" and the version when both are set, so "Tool" and "3.1"
        // give "Tool v3.1". Without a name it gives the first DSM id, and otherwise an empty
        // string. A version without a name is not shown.
        StringBuffer sb = new StringBuffer();
        if (productName != null)
            {
            sb.append(productName);
            if (productVersion != null)
                { sb.append(' ').append('v'); sb.append(productVersion); }
            }
        else if (dsmIds != null)
            sb.append(dsmIds[0]);

        return sb.toString();
        }


//  Major version only, e.g. "Name 2.x".
    String getShortVersion ()
        {
        StringBuffer sb = new StringBuffer();
        if (productName != null)
            {
            sb.append(productName);

            if (productVersion != null)
                {
                // Keeps the version up to and including its first dot, then adds "x": "3.14" gives
                // "Tool 3.x". A version with no dot, or one that starts with a dot, leaves just
                // the name.
                int i = productVersion.indexOf('.');
                if (i > 0)
                    {
                    sb.append(' ');
                    sb.append(productVersion.substring(0, i + 1));
                    sb.append('x');
                    }
                }
            }
        else if (dsmIds != null)
            sb.append(dsmIds[0]);
        return sb.toString();
        }

    public String getFullVersion ()
        {
        // Formatted with strings entry 59 only when both name and version are set; otherwise null.
        return (productName != null && productVersion != null)?
            com.syrenix.util.Messages.format(strings[59], productName, productVersion): null;
        }


//------------------------------------------------------------------------

    public String getDirectoryOrNull ()
        {
        // A URL-based template reports no directory even when the field is set.
        return fromUrl? null: directory;
        }

//------------------------------------------------------------------------

    public boolean hasDsmIds ()
        {
        return dsmIds != null;
        }

    public String getDsmIdsString ()
        {
        // Joined with ';', the same separator that readTokens splits on.
        return dsmIds != null?
            com.syrenix.util.Messages.join(dsmIds, ';'): com.syrenix.util.Messages.EMPTY;
        }


    public String [] getDsmIds ()
        {
        return dsmIds;
        }

    public void addDsmIds (String [] ids)
        {
        // The first call adopts the given array itself, and later calls append to a copy, so ["a"]
        // plus ["b","c"] gives ["a","b","c"]. Product name, version and edition are cleared, and
        // the product setters then ignore new values.
        if (this.dsmIds == null)
            this.dsmIds = ids;
        else
            {
            int n = this.dsmIds.length;
            this.dsmIds = (String[]) com.syrenix.util.ArrayUtil.copyOf(this.dsmIds, n + ids.length);
            System.arraycopy(ids, 0, this.dsmIds, n, ids.length);
            }
        productName = null;
        productVersion = null;
        productEdition = null;
        }


    public int [] getDsmIndexes ()
        {
        // Requires dsmIds to be set. Each id is mapped to a source index through source.indexOf
        // and the result is cached; a single id gives the same result the loop would.
        if (dsmIndexes == null)
            {
            if (dsmIds.length == 1)
                dsmIndexes = new int [] {source.indexOf(dsmIds[0], this)};
            else
                {
                dsmIndexes = new int [dsmIds.length];
                for (int i = 0; i < dsmIds.length; i++)
                    dsmIndexes[i] = source.indexOf(dsmIds[i], this);
                }
            }
        return dsmIndexes;
        }

    public int getMinLevel ()
        {
        return minLevel;
        }

//------------------------------------------------------------------------

    void computeResult ()
        {
        // The counters start at zero on each run. When the checksum did not match and no sources
        // are registered, the result stays 0, and category, minLevel and the flags keep their
        // earlier values.
        zeroCount = resultCode = 0;
        sourceCount = source.getSourceCount();
        if (matched || sourceCount != 0)
            {
            // The content type's hash is mapped to a category; categories 1 and 2 count as
            // multiple and 3 as exclusive.
            category = com.syrenix.util.ArrayUtil.toKind(com.syrenix.util.ArrayUtil.hashOf(contentType));

            exclusive = multiple = false;
            switch (category)
                {
                case 1:
                case 2:
                    multiple = true;
                    break;
                case 3:
                    exclusive = true;
                    break;
                default:
                    break;
                }

            if (dsmIds == null)
                {
                // Without ids, the result is 0 only when the category is not 5 and no sources
                // exist; otherwise it is 2.
                minLevel = 4;
                resultCode = (category != 5 && sourceCount == 0)? 0: 2;
                }
            else
                {
                final int [] indexes = getDsmIndexes();
                if (indexes.length == 1)
                    {
                    // With one id, its source level is the minimum; a level of 0 or below counts
                    // as a zero.
                    minLevel = source.getLevel(indexes[0]);
                    if (minLevel <= 0) zeroCount++;
                    }

                else
                    {
                    // With several ids the minimum starts at 0 and only negative levels lower it,
                    // so minLevel ends at 0 or below. Example: levels 2 and 3 give minLevel 0 and
                    // zeroCount 0, while levels 0 and -1 give minLevel -1 and zeroCount 2.
                    minLevel = 0;
                    for (int i = 0; i < indexes.length; i++)
                        {
                        int lev = source.getLevel(indexes[i]);
                        if (lev < minLevel) minLevel = lev;
                        if (lev <= 0) zeroCount++;
                        }
                    }

                // Levels map alike in categories 1 to 5: level 1 gives 3, levels 2 to 5 give 2,
                // level 0 and all other levels leave 0. Exceptions: categories 1 and 2 give 0 when
                // no sources exist, and category 5 gives 1 at level 0 unless compact mode is 1.
                // Other categories keep 0. Example: category 3 with one id at level 1 gives 3.
                switch (category)
                    {
                    case 1:
                    case 2:
                        if (sourceCount == 0)
                            { resultCode = 0; break; }
                        switch (minLevel)
                            {
                            case 0: resultCode = 0; break;
                            case 1: resultCode = 3; break;
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                resultCode = 2;
                                break;
                            default: break;
                            }
                        break;
                    case 3:
                    case 4:
                        switch (minLevel)
                            {
                            case 0: resultCode = 0; break;
                            case 1: resultCode = 3; break;
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                resultCode = 2;
                                break;
                            default: break;
                            }
                        break;
                    case 5:
                        switch (minLevel)
                            {
                            case 0:
                                resultCode = compactMode == 1? 0: 1;
                                break;
                            case 1: resultCode = 3; break;
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                resultCode = 2;
                                break;
                            default: break;
                            }
                        break;
                    default:
                        break;
                    }
                }
            }
        // The result goes to the context's parameter registry even when the branch above was
        // skipped.
        context.headers.setStatus(resultCode);
        }

    public int getResultCode ()
        {
        return resultCode;
        }

    String describeMode ()
        {
        String s;
        // Picks a strings entry: one for an unmatched checksum, otherwise one by how many ids are
        // at level 0 or below (none, one, several). For result 0, compact mode prefixes entry 29
        // and a space. Otherwise entry 31 replaces the text when ids exist, at least one is at
        // level 0 or below, the category is multiple and no sources are registered.
        if (!matched)
            s = strings[24];
        else
            {
            switch (zeroCount)
                {
                case 0:
                    s = strings[30];
                    break;

                case 1:
                    s = strings[27];
                    break;

                default:
                    s = strings[28];
                }

            if (resultCode == 0)
                {
                if (compactMode == 1)
                    {
                    StringBuffer sb = new StringBuffer();
                    sb.append(strings[29]);
                    sb.append(' ');
                    sb.append(s);
                    s = sb.toString();
                    }

                else if (dsmIds != null && zeroCount > 0 && multiple && sourceCount == 0)
                    s = strings[31];
                }
            }
        return s;
        }

    String describeParent (DocTemplate parent, boolean quote)
        {
        StringBuffer sb = new StringBuffer();
        // Text exists only for results 0 and 1; for result 1 it depends on whether the parent is
        // absent or also has result 1. Results 2 and 3 give an empty base, which still gets '!' in
        // quote mode.
        switch (resultCode)
            {
            case 0:
                sb.append(strings[32]);
                break;

            case 1:
                if (parent == null || parent.resultCode == 1)
                    sb.append(strings[33]);
                else
                    sb.append(strings[32]);
                break;
            }

        if (quote)
            sb.append('!');
        return maybeQuote(sb.toString(), quote);
        }

    String buildDescription (DocTemplate parent, boolean quote)
        {
        StringBuffer sb = new StringBuffer();
        // Results 2 and 3 give an empty string. Result 0 has four cases: the checksum did not
        // match, there are no ids, there is one id with a non-multiple category, or else a list of
        // the product and each id. The id branches read dsmIndexes directly, which computeResult
        // filled through getDsmIndexes when ids were present.
        switch (resultCode)
            {
            case 0:
                if (!matched)
                    {
                    sb.append(strings[34]);
                    sb.append('\n');
                    com.syrenix.util.Messages.appendFormat(sb, strings[43], com.syrenix.util.ArrayUtil.getProductName());
                    sb.append('\n');
                    sb.append(maybeQuote(com.syrenix.util.Messages.format(strings[46], quoteIf(source.getSetting(1567343815), quote)), quote));
                    sb.append('\n');
                    source.appendInfo(sb, quote);
                    }

//              No version specified.
                else if (dsmIds == null)
                    {
                    com.syrenix.util.Messages.appendFormat(sb, strings[39], quoteIf(title, quote), quoteIf(contentType, quote));
                    sb.append('\n');
                    com.syrenix.util.Messages.appendFormat(sb, strings[43], com.syrenix.util.ArrayUtil.getProductName());
                    sb.append('\n');
                    sb.append(maybeQuote(com.syrenix.util.Messages.format(strings[46], quoteIf(source.getSetting(1567343815), quote)), quote));
                    sb.append('\n');
                    source.appendInfo(sb, quote);
                    }

//              Only one version specified with non-generic content.
                else if (dsmIds.length == 1 && !multiple)
                    {
                    // Compact mode shows only the id line; otherwise the id line is followed by
                    // the title and content type.
                    if (compactMode == 1)
                        {
                        com.syrenix.util.Messages.appendFormat(sb, strings[35], quoteIf(dsmIds[0], quote));
                        sb.append('\n');
                        }
                    else
                        {
                        com.syrenix.util.Messages.appendFormat(sb, strings[36], quoteIf(dsmIds[0], quote));
                        sb.append('\n');
                        com.syrenix.util.Messages.appendFormat(sb, strings[40], quoteIf(title, quote), quoteIf(contentType, quote));
                        sb.append('\n');
                        }
                    com.syrenix.util.Messages.appendFormat(sb, strings[43], quoteIf(getShortVersion(), quote));
                    sb.append('\n');
                    sb.append(maybeQuote(com.syrenix.util.Messages.format(strings[46], quoteIf(source.getSourceSetting(dsmIndexes[0], 1567343815), quote)), quote));
                    sb.append('\n');
                    source.appendSourceInfo(sb, dsmIds[0], quote);
                    }

//              Generic or multiple versions specified.
                else
                    {
                    String s;
                    if (compactMode == 1)
                        {
                        com.syrenix.util.Messages.appendFormat(sb, strings[35], quoteIf(getDsmIdsString(), quote));
                        sb.append('\n');
                        }
                    else
                        {
                        s = dsmIds.length == 1? strings[36]: strings[37];

                        com.syrenix.util.Messages.appendFormat(sb, s, quoteIf(getDsmIdsString(), quote));
                        sb.append('\n');
                        com.syrenix.util.Messages.appendFormat(sb, strings[40], quoteIf(title, quote), quoteIf(contentType, quote));
                        sb.append('\n');
                        }
                    // In multiple categories the product entry comes first, then one entry per id.
                    // An entry gets full source info when no sources exist (product) or the id's
                    // level is 0, and a short form otherwise. With quoting, entry 22 wraps each
                    // item and entry 21 the list; without it, items are numbered from 1 on new
                    // lines, so a multiple category with two ids gives items 1, 2 and 3.
                    sb.append(strings[44]);

                    StringBuffer ls = new StringBuffer();
                    int n = 0;

                    if (multiple)
                        {
                        StringBuffer sb2 = new StringBuffer();
                        com.syrenix.util.Messages.appendFormat(sb2, strings[45], com.syrenix.util.ArrayUtil.getProductName());
                        sb2.append(' ');
                        final String v = quoteIf(source.getSetting(1567343815), quote);
                        if (source.getSourceCount() == 0)
                            {
                            sb2.append(maybeQuote(com.syrenix.util.Messages.format(strings[46], v), quote));
                            sb2.append('\n');
                            source.appendInfo(sb2, quote);
                            }
                        else
                            com.syrenix.util.Messages.appendFormat(sb2, strings[47], v);
                        n++;
                        if (quote)
                            com.syrenix.util.Messages.appendFormat(ls, strings[22], sb2.toString());
                        else
                            {
                            ls.append('\n');
                            com.syrenix.util.Messages.appendFormat(ls, strings[23], String.valueOf(n), sb2.toString());
                            }
                        }

                    for (int i = 0; i < dsmIds.length; i++)
                        {
                        StringBuffer sb2 = new StringBuffer();
                        com.syrenix.util.Messages.appendFormat(sb2, strings[45], quoteIf(dsmIds[i], quote));
                        sb2.append(' ');
                        final String v = quoteIf(source.getSourceSetting(dsmIndexes[i], 1567343815), quote);
                        if (source.getLevel(dsmIndexes[i]) == 0)
                            {
                            sb2.append(maybeQuote(com.syrenix.util.Messages.format(strings[46], v), quote));
                            sb2.append('\n');
                            source.appendSourceInfo(sb2, dsmIds[i], quote);
                            }
                        else
                            com.syrenix.util.Messages.appendFormat(sb2, strings[47], v);
                        n++;
                        if (quote)
                            com.syrenix.util.Messages.appendFormat(ls, strings[22], sb2.toString());
                        else
                            {
                            ls.append('\n');
                            com.syrenix.util.Messages.appendFormat(ls, strings[23], String.valueOf(n), sb2.toString());
                            }
                        }

                    if (quote)
                        com.syrenix.util.Messages.appendFormat(sb, strings[21], ls.toString());
                    else sb.append(ls.toString());
                    }
                break;

            case 1:
                com.syrenix.util.Messages.appendFormat(sb, strings[38], quoteIf(getVersionLabel(), quote));
                sb.append('\n');
                // Uses the first id's source index, so result 1 relies on dsmIndexes having been
                // filled.
                String v = quoteIf(source.getSourceSetting(dsmIndexes[0], 1567343815), quote);
                if (parent == null || parent.resultCode == 1)
                    {
                    com.syrenix.util.Messages.appendFormat(sb, strings[48], v);
                    sb.append('\n');
                    sb.append(strings[49]);
                    sb.append('\n');
                    sb.append(maybeQuote(com.syrenix.util.Messages.format(strings[50], quoteIf(getShortVersion(), quote)), quote));
                    sb.append('\n');
                    }
                else
                    {
                    com.syrenix.util.Messages.appendFormat(sb, strings[51], v, quoteIf(getShortVersion(), quote));
                    sb.append('\n');
                    }
                source.appendSourceInfo(sb, dsmIds[0], quote);
                break;
            }
        return sb.toString();
        }

    public String describeAll (DocTemplate parent)
        {
        // Combines the mode, parent text, display path and full description in unquoted form
        // through format entry 17.
        return com.syrenix.util.Messages.format(strings[17], new String []
            {
            describeMode(),
            describeParent(parent, false),
            getDisplayPath(),
            buildDescription(parent, false)
            });
        }

    private static String maybeQuote (String s, boolean quote)
        {
        // Wraps the text with entry 18 only in quote mode.
        return quote? com.syrenix.util.Messages.format(strings[18], s): s;
        }

    static String quoteIf (String s, boolean quote)
        {
        // Formats with entry 19 when quoting and entry 20 otherwise, so the plain form still
        // passes through a format.
        return com.syrenix.util.Messages.format(strings[quote? 19: 20], s);
        }

//---------------------------------------------
// Start digest computing.

    private void startDigest (int rc)
        {
        // Version 265 selects one digest, while 266 and 273 select two. If the algorithm is
        // missing, the mode flag stays false, so no checksum is verified on read and none is
        // written on save.
        try {
// Single digest for older format versions.
            if (rc < 266)
                {
                simpleDigest = new ChecksumDigest();
                singleDigest = true;
                }
// Dual digest for newer ones.
            else
                {
                digestA = new ChecksumDigest();
                digestB = new ChecksumDigest();
                dualDigest = true;
                }
            }
        catch (NoSuchAlgorithmException ex) {}
        }

//--------------------------------------------
// Releases digest data, so match cannot be computed later.

    private void stopDigest ()
        {
        // Afterwards matched stays false until another verifyChecksum, so a file whose checksum
        // tag was missing reports no match.
        simpleDigest = null;
        digestA = null;
        digestB = null;
        singleDigest = false;
        dualDigest = false;
        verified = false;
        matched = false;
        }

//--------------------------------------------
// Completes computing and returns encoded value.

    private String finishDigest ()
        {
        byte [] data;
        // In single mode the one digest is returned. In dual mode digest A's bytes are followed by
        // digest B's, the layout verifyChecksum expects. Both paths switch digest mode off.
        if (singleDigest)
            {
            data = simpleDigest.finish();
            simpleDigest = null;
            singleDigest = false;
            }
        else
            {
            byte [] a = digestA.finish();
            byte [] b = digestB.finish();
            digestA = digestB = null;

            int lenA = a.length;
            int lenB = b.length;
            data = new byte [lenA + lenB];
            System.arraycopy(a, 0, data, 0, lenA);
            System.arraycopy(b, 0, data, lenA, lenB);
            dualDigest = false;
            }
        return com.syrenix.util.ArrayUtil.toHex(data);
        }

//--------------------------------------------
// Completes computing and verifies against the stored value.

    private void verifyChecksum (ParamLoader in)
        throws TemplateException, IOException
        {
        // Single mode compares the digest's hex text with the stored value exactly. In dual mode,
        // verified means the stored bytes start with digest A. matched also needs a total length
        // of exactly A plus B, with B at the tail, so a value holding only A's bytes is verified
        // but not matched. A NumberFormatException while decoding leaves both false.
        matched = verified = false;
        if (singleDigest)
            {
            String actual = com.syrenix.util.ArrayUtil.toHex(simpleDigest.finish());
            simpleDigest = null;
            singleDigest = false;
            matched = verified = (actual.equals(in.readValue()));
            }
        else
            {
            dualDigest = false;
            byte [] a = digestA.finish();
            byte [] b = digestB.finish();
            digestA = digestB = null;

            int lenA = a.length;
            int lenB = b.length;

            try {
                byte [] expected = com.syrenix.util.ArrayUtil.fromHex(in.readValue());
                int len = expected.length;
//              First part.
                if (len >= lenA)
                    {
                    verified = true;
                    for (int i = lenA; --i >= 0; )
                        if (expected[i] !=  a[i]) { verified = false; break; }
                    }
//              Second part at the tail.
                if (verified && len == lenA + lenB)
                    {
                    matched = true;
                    for (int i = lenB, j = len; --i >= 0; )
                        if (expected[--j] != b[i]) { matched = false; break; }
                    }
                }
            catch (NumberFormatException ex) {}
            }
        }

//--------------------------------------------
    void updateDigest (String v)
        {
        // Only dual mode takes strings; in single mode the reader feeds the digest line by line,
        // so this call does nothing. Calls made after the digests finish are ignored as well.
        if (dualDigest)
            digestA.updateString(v);
        }

//--------------------------------------------
    void updateSecondDigest (String v)
        {
        if (dualDigest)
            digestB.updateString(v);
        }

    public boolean isChecksumMatched ()
        {
        return matched;
        }

//------------------------------------------------------------------------
// Writing template.

    private void writeContent (AttrWriter out)
        {
        // Saving uses format version 273 and therefore two digests. The header line and the "VER"
        // and "1.17" strings fed to digest A match what readTokens feeds when it reads such a
        // file.
        startDigest(273);

        String rc = versionString(273);

        out.println(com.syrenix.util.Messages.format(strings[0], "<SYRENIX_TEMPLATE", "VER", rc));
        updateDigest("VER");
        updateDigest(rc);

//----------------------------------------------------------------

        if (modifiedDate == null)
            modifiedDate = new Date();
        // An existing modification date is written as it is; only a missing one is stamped with
        // the current time.
        out.writeValue(dateTimeFormat.format(modifiedDate), strings[6]);

        // The creation date is set to the current time on every save, in place when it already
        // exists.
        if (createdDate == null)
            createdDate = new Date();
        else
            createdDate.setTime(System.currentTimeMillis());

        out.writeValue(dateTimeFormat.format(createdDate), strings[7]);

        StringBuffer sb = new StringBuffer();
        sb.append(com.syrenix.util.ArrayUtil.getProductName());
        sb.append(' ');
        sb.append(com.syrenix.util.ArrayUtil.getVersion());
        out.writeValue(sb.toString(), strings[8]);

        out.writeValue(source.getSetting(1567343815), strings[9]);

        // Optional values are written only when set, so reading the file back leaves the missing
        // ones null.
        if (dsmIds != null)
            out.writeValue(getDsmIdsString(), strings[10]);
        if (productName != null)
            out.writeValue(productName, strings[11]);
        if (productVersion != null)
            out.writeValue(productVersion, strings[12]);
        if (productEdition != null)
            out.writeValue(productEdition, strings[13]);

        out.writeChoice(templateType, TemplateConstants.TEMPLATE_CLASS_NAMES, "TEMPLATE_TYPE");

        // The model type is written only when it is non-empty.
        if (context.modelType.length() > 0)
            out.writeValue(context.modelType, "DSM_TYPE_ID");

//----------------------------------------------------------------

        context.writeTo(out);

        if (pageHeader != null)
            pageHeader.write(out);

        if (pageFooter != null)
            pageFooter.write(out);

//----------------------------------------------------------------

        root.write(out);

        if (sections.childCount() > 0)
            sections.write(out);


        // The checksum tag's name itself goes into digest A before finishing. The combined digest
        // is then written under that tag as the last value before the closing tag, which is where
        // readTokens needs it to keep the match.
        if (singleDigest || dualDigest)
            {
            final String tag = strings[14];
//          Checksum covers the tag itself.
            updateDigest(tag);
            out.writeValue(finishDigest(), tag);
            }

        out.print("</SYRENIX_TEMPLATE>");
        }

//  Format version as "major.minor".
    private static String versionString (int version)
        {
        // The major number comes from the bits above the low byte and the minor number from the
        // low byte: 273 gives "1.17", 266 gives "1.10" and 256 gives "1.0".
        StringBuffer buff = new StringBuffer();
        buff.append(Integer.toString(version >> 8));
        buff.append('.');
        buff.append(Integer.toString(version & 0x000000ff));
        return buff.toString();
        }

//======================================================================

    public void dispatchEvent (int id, Object [] params)
        {
        // The order is context, sections, active header, active footer, root; detached parts
        // receive no events.
        context.notifyChange(id, params);
        sections.applyParams(id, params);
        if (pageHeader != null)
            pageHeader.applyParams(id, params);
        if (pageFooter != null)
            pageFooter.applyParams(id, params);
        root.applyParams(id, params);
        }

    public void dispatchSingleEvent (int id, Object param)
        {
        dispatchEvent(id, new Object []{param});
        }
//======================================================================

    public void dispatchEmpty (int id)
        {
        dispatchEvent(id, com.syrenix.util.ArrayUtil.EMPTY_ARRAY);
        }

    public void dispatchFinish ()
        {
        // The finish event has id 3 and no parameters.
        dispatchEmpty(3);
        }

//======================================================================

private static final byte [] encodedBytes =
    {
    0x00, 0x69, 0x44, (byte) 0xBC, (byte) 0xF1, 0x7C, (byte) 0xF1, (byte) 0xDA,
    (byte) 0x91, 0x01, 0x60, (byte) 0xEF, (byte) 0xF8, (byte) 0xD0, (byte) 0xFA, (byte) 0xD2,
    0x35, 0x11, 0x10, (byte) 0xB2, 0x03, 0x0A, (byte) 0xAE, (byte) 0xB9,
    (byte) 0x88, (byte) 0x89, (byte) 0x8F, (byte) 0xBA, (byte) 0xCC, (byte) 0xC1, (byte) 0xA6, 0x08,
    (byte) 0xC5, 0x2A, (byte) 0xDF, 0x3E, (byte) 0xA2, 0x25, (byte) 0xDB, 0x58,
    (byte) 0xE3, 0x38, (byte) 0xCC, 0x24, (byte) 0x8E, 0x2A, 0x40, (byte) 0xAE,
    0x78, 0x62, 0x0C, 0x2D, 0x18, 0x35, (byte) 0xF3, (byte) 0xDB,
    (byte) 0xC6, (byte) 0x89, (byte) 0xA1, 0x59, 0x60, (byte) 0xF2, 0x77, 0x5F,
    0x39, 0x6A, (byte) 0xE6, 0x55, (byte) 0xD3, 0x0B, 0x2F, (byte) 0xE9,
    (byte) 0x8B, 0x6B, (byte) 0xE5, 0x11, 0x1A, (byte) 0x9B, (byte) 0x90, (byte) 0xDF,
    0x12, 0x6F, (byte) 0xF0, 0x0C, 0x41, 0x4D, (byte) 0x89, 0x3D,
    (byte) 0x8F, 0x7A, 0x2E, (byte) 0xE9, (byte) 0xAE, 0x0F, 0x55, 0x4D,
    (byte) 0xAE, 0x27, (byte) 0xCC, 0x67, 0x01, 0x34, 0x05, 0x79,
    0x4E, (byte) 0xB1, (byte) 0xA0, (byte) 0xB6, (byte) 0xFE, 0x37, 0x03, 0x51,
    (byte) 0xFB, (byte) 0xFE, (byte) 0xF2, 0x2D, 0x56, 0x2A, (byte) 0x80, 0x0F,
    0x28, (byte) 0xF2, 0x06, (byte) 0xA4, (byte) 0xCE, 0x26, 0x55, (byte) 0xBB,
    0x79, 0x52, (byte) 0xA5, 0x1D, 0x39, (byte) 0xD5, 0x6F, 0x08,
    0x4A, (byte) 0xA0, (byte) 0x9D, 0x1F, (byte) 0xA9, 0x09, 0x73, 0x31,
    (byte) 0xE9, 0x6F, (byte) 0xF0, 0x06, 0x1A, (byte) 0xE0, 0x3E, 0x0E,
    0x4E, (byte) 0xA3, (byte) 0xA9, 0x1B, (byte) 0x98, 0x5D, (byte) 0xF0, (byte) 0xFB,
    (byte) 0xFF, 0x73, 0x4B, 0x1E, 0x2B, 0x3F, 0x60, (byte) 0xBB,
    (byte) 0xBD, (byte) 0xCD, (byte) 0xA0, (byte) 0x8D, 0x08, (byte) 0xBE, (byte) 0xB1, 0x36,
    0x70, (byte) 0x86, (byte) 0x89, (byte) 0xE6, 0x24, (byte) 0xBA, 0x4F, (byte) 0xE1,
    (byte) 0xC6, (byte) 0xED, 0x77, (byte) 0x87, 0x4B, 0x6B, (byte) 0xA9, 0x36,
    (byte) 0xA8, 0x06, 0x63, 0x5B, 0x1F, (byte) 0xFB, (byte) 0x93, 0x56,
    0x1D, (byte) 0xAA, 0x5F, 0x6C, (byte) 0x8A, (byte) 0xE4, (byte) 0xB8, (byte) 0xE2,
    (byte) 0xA8, (byte) 0xC6, 0x2A, 0x39, 0x58, 0x21, (byte) 0xA6, (byte) 0xFE,
    (byte) 0x9F, (byte) 0x8B, (byte) 0x92, 0x28, 0x3A, (byte) 0xEF, 0x71, (byte) 0xF9,
    0x18, (byte) 0xC1, (byte) 0xC4, (byte) 0xCF, (byte) 0xF7, 0x51, 0x0E, 0x58,
    0x09, 0x68, 0x0E, (byte) 0xDC, (byte) 0xF1, 0x65, (byte) 0x84, (byte) 0xB4,
    0x61, (byte) 0xB8, (byte) 0xF2, 0x35, (byte) 0xCB, (byte) 0xD0, (byte) 0xA3, 0x12,
    (byte) 0xE9, 0x53, 0x12, (byte) 0x98, (byte) 0xD2, (byte) 0xFD, (byte) 0xCE, 0x04,
    0x68, 0x6D, (byte) 0xEE, (byte) 0x84, (byte) 0xAF, (byte) 0x94, 0x0D, 0x46,
    0x6B, 0x06, (byte) 0xCD, 0x1E, 0x1F, 0x18, 0x1E, 0x40,
    (byte) 0x88, (byte) 0x88, (byte) 0xD6, (byte) 0xB8, 0x3E, (byte) 0xD0, (byte) 0xEE, 0x2B,
    0x30, (byte) 0xC7, 0x5A, 0x2D, 0x67, 0x40, 0x7F, 0x24,
    0x14, 0x58, (byte) 0xB7, (byte) 0x8F, (byte) 0xF0, 0x2F, 0x65, (byte) 0xD3,
    0x0C, (byte) 0x88, 0x0F, (byte) 0xAF, 0x74, (byte) 0xAB, (byte) 0xEF, 0x57,
    (byte) 0xEF, (byte) 0xFE, 0x1F, 0x1E, (byte) 0xBE, (byte) 0xE8, (byte) 0xDC, (byte) 0xA5,
    (byte) 0xEA, 0x75, 0x51, (byte) 0x95, (byte) 0xC0, (byte) 0xA8, 0x2D, (byte) 0xA8,
    0x3D, (byte) 0xBB, (byte) 0xCE, (byte) 0xFB, (byte) 0xB3, (byte) 0x8D, 0x02, (byte) 0x84,
    (byte) 0xB3, (byte) 0xEB, 0x12, 0x2E, 0x3E, (byte) 0x87, (byte) 0x82, 0x20,
    (byte) 0x8B, (byte) 0x8A, (byte) 0xB5, (byte) 0xAA, 0x6C, 0x4F, (byte) 0xE7, (byte) 0xF3,
    (byte) 0xC6, 0x1A, 0x59, (byte) 0xB5, (byte) 0xB5, (byte) 0xC3, 0x0A, 0x4F,
    (byte) 0xD4, 0x1A, (byte) 0xE7, (byte) 0xD8, (byte) 0xCE, (byte) 0xCC, (byte) 0xD5, (byte) 0xC7,
    (byte) 0x86, (byte) 0xCA, 0x07, (byte) 0xFB, (byte) 0xFC, (byte) 0xA3, (byte) 0x9A, 0x74,
    (byte) 0x8F, 0x32, 0x32, (byte) 0x98, (byte) 0xEC, (byte) 0xB2, 0x3A, 0x10,
    0x15, (byte) 0xDC, 0x40, 0x2A, 0x0A, 0x77, (byte) 0x90, (byte) 0x8F,
    0x48, (byte) 0xBC, 0x65, (byte) 0xED, (byte) 0x9C, (byte) 0xBC, (byte) 0x95, (byte) 0xC2,
    (byte) 0xA3, (byte) 0xBE, (byte) 0xAC, (byte) 0xFE, (byte) 0xF5, 0x59, (byte) 0xC1, 0x7B,
    (byte) 0xC8, (byte) 0xA2, (byte) 0x82, 0x20, 0x06, (byte) 0xE5, (byte) 0x8C, (byte) 0xB4,
    (byte) 0xD6, (byte) 0xD2, (byte) 0xFA, (byte) 0xC7, (byte) 0xB2, (byte) 0xA1, 0x2D, 0x5C,
    (byte) 0x83, (byte) 0x8F, 0x79, (byte) 0xD7, 0x22, 0x2E, (byte) 0xFD, 0x2A,
    (byte) 0xB5, 0x3C, (byte) 0x81, 0x3A, 0x65, 0x77, (byte) 0xDE, 0x16,
    (byte) 0xFF, 0x67, 0x16, 0x56, (byte) 0xE7, (byte) 0xE4, (byte) 0xCB, (byte) 0xD5,
    0x2D, 0x6F, 0x15, (byte) 0xA1, (byte) 0xDC, (byte) 0x82, (byte) 0xC6, 0x12,
    0x3F, 0x51, (byte) 0xB4, (byte) 0xEF, 0x4A, (byte) 0xAF, 0x0D, (byte) 0xF0,
    0x59, 0x2A, (byte) 0xC6, (byte) 0xBC, (byte) 0x9E, 0x30, (byte) 0xB3, 0x10,
    0x48, (byte) 0x86, 0x01, (byte) 0xFF, (byte) 0x9F, 0x2A, 0x65, (byte) 0xF4,
    (byte) 0x92, 0x65, 0x3B, 0x75, 0x5D, 0x0B, 0x24, 0x7C,
    0x0B, (byte) 0xE7, 0x77, (byte) 0xD4, (byte) 0xE5, 0x46, 0x58, 0x79,
    0x75, 0x43, 0x35, 0x6B, 0x2E, 0x36, 0x08, (byte) 0x86,
    0x37, (byte) 0x9E, (byte) 0xB6, 0x1B, 0x43, (byte) 0x98, 0x7F, 0x04,
    (byte) 0xA7, 0x56, (byte) 0xC9, 0x45, (byte) 0xA4, 0x2B, 0x4A, 0x62,
    (byte) 0xE0, 0x75, 0x43, 0x51, (byte) 0x93, (byte) 0xDD, 0x40, (byte) 0xD1,
    (byte) 0xEA, 0x5D, 0x1B, 0x1F, (byte) 0xB7, 0x7E, 0x64, (byte) 0xD4,
    0x6C, 0x62, (byte) 0xB6, 0x56, 0x40, (byte) 0xF0, (byte) 0x9B, 0x0A,
    0x18, 0x6C, (byte) 0xA8, (byte) 0xDF, 0x24, 0x2B, (byte) 0xFE, 0x4B,
    (byte) 0xC4, (byte) 0xCB, (byte) 0xBF, (byte) 0xDB, (byte) 0xC2, (byte) 0xF9, (byte) 0xF5, 0x2F,
    (byte) 0xBA, (byte) 0xAA, 0x32, 0x1D, (byte) 0x9A, (byte) 0xB2, (byte) 0xBC, 0x2E,
    0x2A, (byte) 0xE6, (byte) 0xE2, (byte) 0xCC, 0x35, 0x24, (byte) 0xBF, 0x61,
    (byte) 0xD7, 0x7C, 0x5E, 0x38, 0x0A, (byte) 0xA3, 0x0C, 0x1E,
    0x3E, (byte) 0x9C, (byte) 0xFF, 0x68, (byte) 0xC6, 0x27, 0x4B, 0x64,
    0x12, (byte) 0xD5, 0x0D, 0x2C, (byte) 0xBD, (byte) 0xD2, (byte) 0xDC, 0x24,
    (byte) 0xAD, (byte) 0xB7, 0x04, (byte) 0xFA, 0x67, (byte) 0x93, 0x54, (byte) 0xE5,
    0x50, 0x02, (byte) 0xEB, (byte) 0xD6, 0x38, (byte) 0xD3, (byte) 0xCD, 0x67,
    0x27, (byte) 0xC9, (byte) 0xAD, (byte) 0xCF, 0x2B, 0x24, 0x59, (byte) 0x88,
    0x34, 0x71, (byte) 0xC8, 0x5C, (byte) 0xCB, (byte) 0xFC, (byte) 0xD9, (byte) 0xAD,
    (byte) 0xC6, (byte) 0xE1, (byte) 0xA8, 0x08, (byte) 0xAC, (byte) 0x9F, (byte) 0xB3, (byte) 0xB5,
    0x2E, (byte) 0xD4, (byte) 0xEC, 0x2F, (byte) 0x92, (byte) 0xBB, (byte) 0x9B, (byte) 0xA8,
    0x30, 0x5E, 0x36, (byte) 0xF6, (byte) 0xFB, (byte) 0xF7, 0x2F, 0x75,
    (byte) 0xCD, 0x1F, 0x6D, (byte) 0xC5, 0x7E, 0x7D, 0x49, 0x72,
    (byte) 0xC4, (byte) 0xD9, 0x49, 0x3C, 0x5F, 0x6E, 0x3C, (byte) 0xF9,
    (byte) 0xB8, 0x1E, 0x3D, 0x09, 0x09, (byte) 0x8D, 0x25, (byte) 0xF1,
    0x38, 0x52, 0x2A, (byte) 0x9B, (byte) 0xF6, (byte) 0x96, (byte) 0xD1, (byte) 0xBA,
    (byte) 0xDB, (byte) 0xD5, (byte) 0x88, 0x2B, 0x03, (byte) 0xB4, 0x45, 0x04,
    (byte) 0xBB, 0x01, 0x13, 0x0B, 0x24, 0x73, 0x77, (byte) 0xB5,
    0x73, (byte) 0xA2, 0x3C, (byte) 0xA3, (byte) 0xC2, (byte) 0xE9, (byte) 0x84, 0x4C,
    0x19, (byte) 0xFE, 0x63, 0x10, 0x2A, 0x3E, 0x20, 0x4F,
    (byte) 0xEC, 0x61, (byte) 0xFD, 0x6D, (byte) 0xA7, (byte) 0xD6, 0x06, 0x7D,
    0x33, (byte) 0xB3, (byte) 0x96, 0x54, (byte) 0x96, 0x61, 0x2D, 0x46,
    0x66, 0x03, 0x28, (byte) 0xB5, (byte) 0xA2, 0x2D, 0x65, (byte) 0x95,
    0x21, (byte) 0x89, (byte) 0xB5, 0x4D, (byte) 0x92, (byte) 0xC8, 0x48, 0x44,
    (byte) 0xF6, (byte) 0xDD, (byte) 0xCC, 0x04, 0x69, (byte) 0xD6, 0x06, (byte) 0xB6,
    0x6A, (byte) 0xED, (byte) 0xEF, (byte) 0xD3, 0x54, 0x28, 0x2E, 0x0D,
    (byte) 0x8B, 0x40, 0x50, (byte) 0x86, (byte) 0xF1, 0x40, 0x00, (byte) 0x8D,
    (byte) 0xC0, (byte) 0x98, 0x25, (byte) 0x92, (byte) 0x97, (byte) 0xCE, 0x5A, 0x7A,
    (byte) 0x84, (byte) 0xE2, (byte) 0xEF, (byte) 0x94, 0x27, (byte) 0xCE, (byte) 0xB0, (byte) 0xA1,
    (byte) 0xAA, 0x28, (byte) 0xB7, (byte) 0xB5, 0x01, (byte) 0xA8, (byte) 0x81, (byte) 0xDD,
    0x61, 0x3A, 0x7B, 0x05, (byte) 0x82, 0x29, 0x0E, (byte) 0x9D,
    0x34, 0x4E, (byte) 0x94, (byte) 0x84, (byte) 0xE6, (byte) 0xE7, (byte) 0xB3, 0x36,
    0x33, 0x4B, (byte) 0xFC, (byte) 0xB4, 0x11, 0x1A, (byte) 0xD4, 0x44,
    (byte) 0x8C, 0x4E, 0x00, 0x71, (byte) 0xE1, (byte) 0xAC, (byte) 0xC0, (byte) 0xBC,
    0x79, (byte) 0xB4, (byte) 0xEF, (byte) 0xF5, 0x4A, 0x79, (byte) 0x8A, (byte) 0xE0,
    (byte) 0xB4, (byte) 0x9C, (byte) 0xE9, 0x50, (byte) 0x9F, (byte) 0x96, 0x0D, 0x56,
    (byte) 0xC1, (byte) 0xA1, 0x2C, 0x40, (byte) 0x81, (byte) 0xBB, (byte) 0x80, 0x20,
    (byte) 0xDC, 0x3E, 0x46, 0x5C, (byte) 0xD8, 0x7D, (byte) 0xA2, (byte) 0xC4,
    (byte) 0x95, (byte) 0xF0, 0x1B, (byte) 0xDF, 0x11, (byte) 0xB1, (byte) 0xF6, 0x24,
    0x4B, (byte) 0x8A, 0x79, (byte) 0x88, (byte) 0xF4, (byte) 0xE3, 0x00, (byte) 0xAB,
    (byte) 0x94, 0x45, (byte) 0x9C, (byte) 0xA1, 0x10, 0x25, (byte) 0xE5, (byte) 0x95,
    0x7E, 0x0B, (byte) 0xA1, 0x34, 0x2E, 0x23, 0x57, 0x70,
    (byte) 0x91, 0x53, 0x54, 0x02, (byte) 0x9F, (byte) 0x8C, (byte) 0xF3, (byte) 0xDD,
    0x02, 0x31, (byte) 0xA0, (byte) 0xCE, (byte) 0xC3, (byte) 0x81, 0x30, (byte) 0xAB,
    (byte) 0x9A, 0x47, 0x00, 0x62, (byte) 0xF1, (byte) 0xD4, 0x2E, 0x63,
    0x47, 0x4C, 0x77, 0x10, (byte) 0xF7, (byte) 0xB8, (byte) 0xEB, 0x5F,
    0x53, 0x08, (byte) 0x9C, (byte) 0xA1, (byte) 0xE7, 0x35, (byte) 0xFC, 0x10,
    (byte) 0x81, 0x05, (byte) 0xFE, 0x27, 0x4D, (byte) 0xA6, 0x07, 0x4D,
    (byte) 0xB5, 0x38, (byte) 0x9C, (byte) 0x8F, 0x0C, 0x4F, 0x28, (byte) 0xAA,
    (byte) 0xBB, 0x2D, 0x6F, 0x08, (byte) 0x8A, (byte) 0x8F, 0x7C, (byte) 0xB1,
    0x23, 0x34, (byte) 0xEF, (byte) 0x8B, (byte) 0x81, (byte) 0x8B, 0x0E, 0x2F,
    (byte) 0xD7, (byte) 0xB5, (byte) 0xC7, 0x4E, (byte) 0x81, (byte) 0xE9, 0x5C, 0x4C,
    0x44, (byte) 0xC1, 0x15, (byte) 0x8B, 0x2B, 0x30, 0x2B, 0x7F,
    (byte) 0x94, (byte) 0xBE, 0x24, (byte) 0x8A, 0x22, (byte) 0xC0, (byte) 0xC8, 0x7D,
    0x01, (byte) 0xBB, 0x05, 0x16, (byte) 0xD8, (byte) 0x99, (byte) 0x92, 0x7A,
    0x58, 0x07, 0x7E, (byte) 0x8B, 0x6D, 0x4E, 0x1F, (byte) 0xB6,
    0x7A, 0x4B, 0x3A, 0x0B, 0x73, (byte) 0x83, 0x11, 0x43,
    (byte) 0xB0, 0x60, 0x17, (byte) 0x8A, 0x71, 0x75, 0x21, (byte) 0xF2,
    0x7A, 0x41, 0x50, (byte) 0xAE, (byte) 0xC2, (byte) 0xD4, (byte) 0x9E, 0x1E,
    (byte) 0xCF, (byte) 0x87, (byte) 0xA3, 0x36, 0x1B, 0x2B, (byte) 0xCA, 0x69,
    (byte) 0xBE, (byte) 0xA7, 0x52, (byte) 0xE7, 0x22, (byte) 0xEB, 0x50, (byte) 0x9F,
    0x73, 0x26, (byte) 0xEE, 0x0F, (byte) 0xBC, 0x1A, (byte) 0xC2, (byte) 0xB2,
    (byte) 0xEB, 0x4A, (byte) 0x80, 0x56, (byte) 0xDE, 0x5D, 0x29, (byte) 0xBE,
    0x03, (byte) 0xA7, 0x32, (byte) 0xD7, 0x7E, 0x2F, 0x2F, (byte) 0xAB,
    (byte) 0xC6, (byte) 0x93, (byte) 0x9A, 0x0B, 0x74, 0x2E, (byte) 0xAB, (byte) 0xA5,
    (byte) 0xF4, 0x52, (byte) 0xA1, 0x5F, 0x41, (byte) 0xA3, 0x4F, (byte) 0xD4,
    0x31, 0x66, (byte) 0xDA, (byte) 0x8D, (byte) 0xE9, 0x1C, 0x50, (byte) 0xEF,
    (byte) 0xC1, 0x76, 0x20, (byte) 0xB2, (byte) 0xDC, 0x5E, 0x7F, (byte) 0xD6,
    0x30, 0x79, 0x09, (byte) 0xDB, 0x76, 0x77, (byte) 0xE9, (byte) 0xE9,
    (byte) 0xD0, 0x68, (byte) 0xC9, (byte) 0x9D, (byte) 0xE2, (byte) 0xEE,
    (byte) 0x9E, 0x60, 0x1C, (byte) 0xA7, (byte) 0xCB
    };
/**
 * Decoded once when the class is initialized, then split at '$'. Entries are looked up by index
 * across this class for message formats, the digest algorithm name and the date pattern. This
 * field must stay after the byte table and before the two date formats, because static fields
 * initialize in text order.
 */
static String [] strings = com.syrenix.util.Messages.split(com.syrenix.util.ArrayUtil.decode(encodedBytes, 27726238), '$');

    /**
     * Both date formats use pattern entry 4. readDate picks between them, and writeContent formats
     * with dateTimeFormat.
     */
    private static DateFormat dateTimeFormat = new SimpleDateFormat(strings[4]);
    private static DateFormat dateFormat = new SimpleDateFormat(strings[4]);

    }
