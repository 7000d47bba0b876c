/*
 * Connects document generation to an external spy tool. It registers the spy FlexQuery functions,
 * launches a connector chosen by API id, and has the tool write HTML documentation with diagrams.
 * It then matches the components described in that output to the generator's elements. quitSpy and
 * processComponents act only on the connector a prior generate set up. matchComponents fills
 * entries, keyed by element id, and the image-provider methods serve diagram names, files and
 * links from that map. The version, paths, class loader and connector cache are static and shared
 * by all instances, while entries and the per-run options belong to one instance.
 */
package com.syrenix.xml.xmlspy;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.Formatter;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.LinkCollector;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.api.util.Settings;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ConfigSource;
import com.syrenix.util.DocumentEngine;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;
import com.syrenix.xml.XmlDocumentSet;
import com.syrenix.xml.XmlFlexHandler;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.SAXException;

public class SpyKit implements XmlFlexHandler, ConfigSource {

    public void init(Settings config, DocumentEngine gen) {
        this.engine = gen;

        // Registers the four spy functions with the engine's registry before loading the extra
        // definitions from the bundled properties resource.
        FunctionRegistry fr = gen.getFunctionRegistry();

        SpyVersionFunction.register(fr);
        SpyStart.register(fr);
        SpyFinishFunction.register(fr);
        SpyProcessXsdFunction.register(fr);

        URL u = getClass().getResource(
                               "/com/syrenix/xml/xmlspy/resources/flexquery.properties");

        try {
            // Definitions are loaded only when the resource exists; an IOException while reading
            // them is dropped, so init still goes on to read the settings.
            if (u != null) fr.loadDefinitions(u, XmlDocumentSet.CLASS);
        }
        catch(IOException ex) {}

        version = config.getProperty("XMLSpy.version");

        // The lower-case key is read only when XMLSpy.version is absent.
        if (version == null) version = config.getProperty("xmlspy.version");

        classPath = config.getProperty("XMLSpy.classPath");
        libPath = config.getProperty("XMLSpy.libPath");
    }

    Formatter getSpyApi() {
        return engine.getFormatter();
    }

    String getXmlSpyVersion() {
        return version;
    }

    public void onOpen(XmlDocumentSet xdset) {
        // Opening a document set clears diagram entries left from a previous run, so lookups
        // cannot return diagrams of another set.
        entries.clear();
    }

    public void onUpdate(XmlDocumentSet xdset) {
        // An update clears the entries for the same reason as onOpen.
        entries.clear();
    }

    boolean generate(GOMContext context, Map props) throws SyreNixException {
        // Per-run options come from props. diagramFormat is EMF only when the value equals EMF
        // ignoring case: "emf" gives EMF, while a missing value becomes the string null and gives
        // PNG.
        quit = ArrayUtil.toBoolean(props.get("quit"));
        diagramFormat = "EMF".equalsIgnoreCase(String.valueOf(
                                               props.get("diagramFormat")))
                        ? "EMF" : "PNG";
        fixCoords = ArrayUtil.toBoolean(props.get("fixCoords"));

        int id = Messages.parseInt(String.valueOf(props.get("api")),
                                   SpyApi.DEFAULT);

        // A cached connector built for another API id is dropped, so the requested one is selected
        // or built below.
        if (kit != null && kit.apiVersion() != id) kit = null;

        if (kit == null) {
            // The class loader is static, so this branch and its version and library-path checks
            // run only while none has been created.
            if (classLoader == null) {
                try {
                    // A missing version is raised as an exception so that it goes through the same
                    // warning dialog as a library-path failure.
                    if (Messages.isEmpty(version))
                        throw new Exception(
                                "No XMLSpy version specified!");

                    ArrayUtil.prepareLibPath(libPath);
                }
                catch(Exception ex) {
                    StringBuffer sb = new StringBuffer();

                    sb.append("XMLSpy Integration Warning:\n")
                      .append(ex.getMessage());

                    // When warnAndAskContinue returns true the run is aborted with the warning
                    // text; otherwise generation continues despite the problem.
                    if (getSpyApi().warnAndAskContinue(sb.toString(), null)) {
                        sb.append("\n\nGeneration canceled by user!\n");

                        throw new SyreNixException(sb.toString());
                    }
                }

                // The tool's classes are loaded from the configured class path, with the engine's
                // class loader as parent.
                classLoader = FileUtils.createClassLoader(classPath,
                                                   engine.getClassLoader2());

                // close all opened connectors when the JVM exits
                Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                    // At JVM exit the hook closes every cached connector, walking kits from the
                    // last slot to the first and skipping empty slots.
                    public void run() {
                        int len = kits.length;

                        while(--len >= 0) {
                            SpyConnector k = kits[len];

                            if (k != null) k.close();
                        }
                    }
                }));
            }
            else
                kit = kits[id];

            // Connectors are cached in kits by API id: id 0 builds SpyInterfaceConnector, id 1 the
            // second connector class. The new one is stored so that later runs with the same id
            // reuse it.
            if (kit == null) {
                switch(id) {
                case 0:
                    kit = new SpyInterfaceConnector(classLoader);

                    break;

                case 1:
                    kit = new AltovaSpyConnector(classLoader);

                    break;
                }

                kits[id] = kit;
            }
        }

        // The show option is handed to launch, and launch's result becomes generate's return
        // value.
        return kit.launch(this, context, ArrayUtil.toBoolean(props.get("show")));
    }

    boolean quitSpy(GOMContext context) throws SyreNixException {
        // The tool is quit only when the last generate requested it through the quit option and
        // the connector is still active; the return value tells whether it was quit.
        if (quit && kit != null && kit.isActive()) {
            ProgressIndicator pi = context.getProgressIndicator();

            if (pi != null) pi.setMessage("Quitting XMLSpy ...");

            kit.quit();

            return true;
        }

        return false;
    }

    boolean processComponents(GOMContext context, String source, String dirPath,
                              Vector components) throws SyreNixException {
        // Without an active connector nothing is produced and false is returned.
        if (kit != null && kit.isActive()) {
            ProgressIndicator pi = context.getProgressIndicator();

            // The directory is created before the tool writes into it; docFile is that path
            // followed by index.html, e.g. out/ gives out/index.html.
            dirPath = FileUtils.directoryPath(dirPath);
            (new File(dirPath)).mkdirs();

            String docFile = new StringBuffer().append(dirPath)
                                               .append("index.html")
                                               .toString();

            if (pi != null)
                pi.setMessage(Messages.format("XMLSpy is processing %1% ...",
                                              source));

            kit.generateDocumentation(source, docFile);

            // Matching runs only when components were supplied; otherwise only the HTML
            // documentation is generated.
            if (components != null && !components.isEmpty()) {
                String s = null;

                if (pi != null) {
                    s = Messages.format("Processing %1% ...", docFile);
                    pi.setMessage(s);
                }

                try {
                    matchComponents(docFile, dirPath, components);
                }
                catch(SyreNixException ex) {
                    // On a matching failure the tool is quit before the exception is rethrown; the
                    // progress message switches to the quitting notice and then back to the
                    // processing message.
                    if (pi != null) {
                        pi.setMessage("Quitting XMLSpy ...");
                        kit.quit();
                        pi.setMessage(s);
                    }
                    else
                        kit.quit();

                    throw ex;
                }
            }

            return true;
        }
        else
            return false;
    }

    private void matchComponents(String docFile, String dirPath,
                                 Vector components) throws SyreNixException {
        // The parser gets the fixCoords option from the last generate.
        SpyOutputParser parser = new SpyOutputParser(fixCoords);

        try {
            parser.parse(docFile);
        }
        catch(IOException ex) {
            throw new SyreNixException(ex);
        }
        catch(SAXException ex) {
            // A SAX failure is rewrapped with its text and any nested exception it carries.
            throw new SyreNixException(ex.toString(), ex.getException());
        }

        Vector defs = parser.components;
        int defCount = defs.size();
        int cnt = 0;
        HashMap index = new HashMap();

        // Only matchable definitions are indexed, and cnt counts those still without a match; each
        // match below decrements it.
        for(int i = 0;i < defCount;i++) {
            SpyComponent c = (SpyComponent)defs.get(i);

            if (c.matchable) {
                SpyComponent.addComponent(index, c);
                ++cnt;
            }
        }

        HashMap componentIds = new HashMap();
        int componentCount = components.size();
        Vector errors = null;

        for(int i = 0;i < componentCount;i++) {
            Object o = components.get(i);

            if (!(o instanceof GOMElement))
                throw new SyreNixException(
                        "Non-GOMElement instance element in 'components' vector parameter");

            DSMElement c = ((GOMElement)o).getDSMElement();
            StringBuffer sb = new StringBuffer();
            SpyComponent match = null;
            // The label is an optional "redefinition of ", then the type, a space, the namespace
            // prefix and the path; e.g. type element, prefix xs: and path item give "element
            // xs:item".
            Object redefinition = c.getAttributeValue("redefinition", null);

            if (redefinition instanceof Boolean
                    && ((Boolean)redefinition).booleanValue())
                sb.append("redefinition of ");

            sb.append((String)c.getAttributeValue("type", null));
            sb.append(' ');

            String nsPrefix = (String)c.getAttributeValue("path_prefix", null);

            sb.append(nsPrefix);

            String path = (String)c.getAttributeValue("path", null);

            sb.append(path);

            String label = sb.toString();

            match = SpyComponent.findComponent(index, label);

            // also try the label without the namespace prefix
            if (nsPrefix.length() > 0) {
                // Cutting prefix and path off the end and re-appending the path gives the same
                // label without the prefix, e.g. "element item". That match is taken when the
                // prefixed lookup found nothing, or when its priority value is lower.
                sb.setLength(sb.length() - nsPrefix.length() - path.length());
                sb.append(path);

                SpyComponent unprefixedMatch = SpyComponent.findComponent(index,
                                                             sb.toString());

                if (match == null || (unprefixedMatch != null && unprefixedMatch.priority < match.priority))
                    match = unprefixedMatch;
            }

            // A matched definition is removed from the index so that no later element can claim
            // it. Its key is mapped to the element id, which is used to resolve diagram links.
            if (match != null) {
                match.element = c;
                componentIds.put(match.key, c.getAttributeValue("id", null));
                SpyComponent.removeComponent(index, match);
                --cnt;
            }
            else {
                // Labels of elements with no match are collected for the warning below.
                if (errors == null) errors = new Vector();

                errors.add(label);
            }
        }

        // A warning is shown when any indexed definition or any passed element stayed unmatched;
        // each list shows at most ten entries, followed by an ellipsis once that limit is reached.
        if (cnt > 0 || errors != null) {
            StringBuffer msg = new StringBuffer();

            msg.append(Messages.format(
                               "XMLSpy Integration Warning:\nCannot fully match %1% components passed in 'components' parameter\nwith %2% components described in XMLSpy output file:\n%3%\n",
                               String.valueOf(componentCount), String.valueOf(defCount),
                               docFile));

            if (errors != null) {
                int errorCount = errors.size();

                msg.append(Messages.format(
                                   "\n%1% component(s) in 'components' parameter cannot be matched:\n\n",
                                   String.valueOf(errorCount)));

                for(int i = 0;i < errorCount;i++) {
                    if (i >= 10) {
                        msg.append(". . .\n");

                        break;
                    }

                    msg.append((String)errors.get(i)).append('\n');
                }
            }

            if (cnt > 0) {
                int rem = 0;

                msg.append(Messages.format(
                                   "\n%1% component(s) in XMLSpy output file cannot be matched:\n\n",
                                   String.valueOf(cnt)));

                for(int i = 0;i < defCount;i++) {
                    SpyComponent c = (SpyComponent)defs.get(i);

                    // Unmatched definitions are found by scanning defs again for matchable entries
                    // whose element was never set.
                    if (c.matchable && c.element == null) {
                        msg.append(c.describe()).append('\n');
                        ++rem;

                        if (rem >= 10) {
                            msg.append(". . .\n");

                            break;
                        }
                    }
                }
            }

            msg.append(
                    "\nThis problem is not fatal, however, it may cause some diagrams\nor their hyperlinks to be missing in the result documentation.");

            // As in generate, a true answer cancels the run by throwing with the full message;
            // otherwise the partial matches are kept.
            if (getSpyApi().warnAndAskContinue(msg.toString(), null)) {
                msg.append("\n\nGeneration canceled by user!\n");

                throw new SyreNixException(msg.toString());
            }
        }

        for(int i = 0;i < defCount;i++) {
            SpyComponent c = (SpyComponent)defs.get(i);

            // Only definitions that received an element and name an image file become entries.
            if (c.element == null || c.fileName == null) continue;

            DSMElement elem = c.element;
            File f = new File(dirPath, c.fileName);
            StringBuffer sb = new StringBuffer();

            // The diagram name is type_name, e.g. element_item, and the image file is resolved
            // inside dirPath.
            sb.append((String)elem.getAttributeValue("type", null));
            sb.append('_');
            sb.append((String)elem.getAttributeValue("name", null));

            DiagramInfo.DiagramLink[] links = null;

            if (c.groupKey != null) {
                SpyOutputParser.ParsedGroup grp = (SpyOutputParser.ParsedGroup)parser.groups
                                                                                    .get(c.groupKey);

                if (grp != null) {
                    Vector v = new Vector();
                    SpyOutputParser.ParsedLink[] pls = grp.links;

                    // A link from the definition's group is kept only when its target key matched
                    // an element, and it is stored with that element's id; links stays null when
                    // none remain.
                    for(int j = 0;j < pls.length;j++) {
                        SpyOutputParser.ParsedLink pl = pls[j];
                        Object id = componentIds.get(pl.targetKey);

                        if (id != null)
                            v.add(new DiagramInfo.DiagramLink(pl.label, id));
                    }

                    if (!v.isEmpty())
                        links = (DiagramInfo.DiagramLink[])v.toArray(
                                      new DiagramInfo.DiagramLink[v.size()]);
                }
            }

            // Entries are keyed by the element's id attribute, the same key getId reads for the
            // lookups below.
            entries.put(elem.getAttributeValue("id", null),
                        new DiagramInfo(sb.toString(), f, links));
        }
    }

    /**
     * The entries are keyed by the "id" attribute of the elements; an element whose id cannot be
     * read has none.
     */
    private static Object getId(DSMElement dsme) {
        try {
            return dsme.getAttributeValue("id", null);
        }
        catch(DSMException ex) {
            return null;
        }
    }

    public boolean hasImage(DSMElement dsme) {
        return entries.containsKey(getId(dsme));
    }

    public String getImagePath(DSMElement element, String mime) {
        // Returns the format chosen by the last generate, EMF or PNG, whatever the element or mime
        // type.
        return diagramFormat;
    }

    public String getImageName(DSMElement dsme) {
        DiagramInfo dr = (DiagramInfo)entries.get(getId(dsme));

        return dr != null ? dr.name : null;
    }

    public int getImageCount() {
        return 0;
    }

    public File getImageFile(DSMElement dsme) {
        DiagramInfo dr = (DiagramInfo)entries.get(getId(dsme));

        return dr != null ? dr.imageFile : null;
    }

    public void writeImage(DSMElement dsme, OutputStream os, String mime) {}

    /**
     * Each stored target id is looked up in the element's DSM; targets that are not found are
     * skipped, and any failure during lookup or collection is rethrown as a DSMException.
     */
    public void render(DSMElement dsme, LinkCollector coll)
                  throws DSMException {
        DiagramInfo dr = (DiagramInfo)entries.get(getId(dsme));

        if (dr != null) {
            DiagramInfo.DiagramLink[] dls = dr.links;

            if (dls != null) {
                DSM dsm = dsme.getDSM();
                int len = dls.length;

                try {
                    for(int i = 0;i < len;i++) {
                        DSMElement de = dsm.findElement(dls[i].targetId, null);

                        if (de != null)
                            coll.addLink(dls[i].label, de);
                    }
                }
                catch(Exception ex) {
                    throw new DSMException(ex);
                }
            }
        }
    }

    public Image loadImage(DSMElement element) {
        return null;
    }

    public Image getImage(DSMElement element) {
        return null;
    }

    public String getProductName() {
        return "SyreNix/XML XMLSpy Integration";
    }

    public String getVendorName() {
        return "1.5.0";
    }

    public String getDisplayName() {
        return "syrenix-xml-xmlspy";
    }

    public int getProductId() {
        return -1942729001 ;
    }

    private DocumentEngine engine;
    /**
     * Settings read by init; they are static, so every SpyKit instance sees the values from the
     * latest init.
     */
    private static String version = null;
    private static String classPath = null;
    private static String libPath = null;
    /**
     * Created by the first generate that reaches that branch and reused afterwards; creating it
     * also registers the shutdown hook.
     */
    private static ClassLoader classLoader = null;
    /**
     * One cached connector per API id, at index 0 or 1.
     */
    private static SpyConnector[] kits = new SpyConnector[2];
    /**
     * The connector this instance last launched; quitSpy and processComponents act only on it.
     */
    private SpyConnector kit = null;
    private boolean quit;
    String diagramFormat;
    private boolean fixCoords;
    /**
     * Diagram data keyed by element id, filled by matchComponents and cleared when a document set
     * is opened or updated.
     */
    private HashMap entries = new HashMap();
}
