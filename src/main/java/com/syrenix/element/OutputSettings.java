/*
 * Holds the output configuration of an owning element. It covers a template file path, a list of
 * passed parameters, an optional list of named links, an output type, directory and file-name
 * expressions, an input files path, two flags, and a data-model mode with its root element, init
 * parameters and root id. Values arrive through setters or through readField, which maps integer
 * property ids to fields, and leave through writeFields, which omits most defaults. applyAction
 * rebinds links against a symbol table or reacts to base-directory changes and template file
 * renames. The resolved template path is cached until the template file changes.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.data.ElementType;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

public class OutputSettings {
    /**
     * Element this configuration belongs to. Its root rule, its kind in setOutputType, and its
     * template's directory and parsing flag are all used here.
     */
    private BaseElement owner;
    private String templateFile;
    /**
     * Cache for getResolvedTemplatePath, null until computed; setTemplateFile and applyAction
     * action 6 reset it.
     */
    private String resolvedTemplatePath = null;
    /**
     * Parameter entries, cast to StyleName wherever they are read. Both constructors create this
     * vector and nothing reassigns it, so unlike links it is never null.
     */
    private Vector passedParams;
    /**
     * Link entries, cast to NamedBinding. The list is null until it is set, read or copied from a
     * non-null list, and every method here that uses it checks for null first.
     */
    private Vector links;
    /**
     * Defaults to 1, and writeFields writes it only when it differs from 1.
     */
    private int outputType;
    private String outputDir;
    private String fileName;
    private String associatedDir;
    private String inputFilesPath;
    private boolean suppressEmpty;
    private boolean plainText;

    /**
     * Data-model mode. writeFields handles 0 and 1, and any other value writes none of the mode
     * fields.
     */
    private int dsmMode;
    private String rootElement;
    private String dsmInitParams;
    private String dsmRootId;

    // Constructor

    public OutputSettings(BaseElement owner) {
        this.owner = owner;
        this.templateFile = Messages.EMPTY;
        this.passedParams = new Vector();
        this.links = null;
        this.outputType = 1;
        this.outputDir = Messages.EMPTY;
        this.fileName = Messages.EMPTY;
        this.associatedDir = Messages.EMPTY;
        this.inputFilesPath = Messages.EMPTY;
        this.suppressEmpty = false;
        this.plainText = false;
        this.dsmMode = 0;
        this.rootElement = Messages.EMPTY;
        this.dsmInitParams = Messages.EMPTY;
        this.dsmRootId = Messages.EMPTY;
    }

    // Copy constructor
    OutputSettings(BaseElement owner, OutputSettings from) {
        // Calls clone on each parameter and puts the results into a fresh vector. Links are cloned
        // the same way only when the source has a list, so a null list stays null.
        // resolvedTemplatePath is not copied and is recomputed on demand.
        this.owner = owner;
        this.templateFile = from.templateFile;

        Vector fromParams = from.passedParams;
        int count = fromParams.size();
        Vector toParams = this.passedParams = new Vector();
        for (int i = 0; i < count; i++) {
            StyleName param = (StyleName)fromParams.get(i);
            toParams.add(param.clone());
        }

        // fromParams and toParams are reused here to hold the source and target link lists.
        if ((fromParams = from.links) != null) {
            this.links = toParams = new Vector();
            count = fromParams.size();
            for (int i = 0; i < count; i++) {
                NamedBinding lookup = (NamedBinding)fromParams.get(i);
                toParams.add(lookup.clone());
            }
        }

        this.outputType = from.outputType;
        this.fileName = from.fileName;
        this.outputDir = from.outputDir;
        this.associatedDir = from.associatedDir;
        this.inputFilesPath = from.inputFilesPath;
        this.suppressEmpty = from.suppressEmpty;
        this.plainText = from.plainText;

        this.dsmMode = from.dsmMode;
        this.rootElement = from.rootElement;
        this.dsmInitParams = from.dsmInitParams;
        this.dsmRootId = from.dsmRootId;
    }

    // Properties

    public BaseElement getOwner() {
        return owner;
    }

    public ElementType getDocument() {
        return owner.getRootRule();
    }

    public String getTemplateFile() {
        return templateFile;
    }

    public void setTemplateFile(String templateFile) {
        // Null becomes empty and any other input is trimmed, so "  a.tpl " is stored as "a.tpl";
        // the cached resolved path is then dropped.
        this.templateFile = (templateFile)!= null ? templateFile.trim() : Messages.EMPTY;
        resolvedTemplatePath = null;
    }

    /**
     * Returns null while templateFile is empty, because nothing is computed in that case.
     * Otherwise an absolute path is made relative to the owner's template directory, a relative
     * path is kept as is, and the result is cached.
     */
    public String getResolvedTemplatePath() {
        if (resolvedTemplatePath == null && templateFile.length() > 0) {
            if (new File(templateFile).isAbsolute()) {
                resolvedTemplatePath = FileUtils.relativePath(owner.getTemplate().directory, templateFile);
            } else {
                resolvedTemplatePath = templateFile;
            }
        }
        return resolvedTemplatePath;
    }

    public String getTemplateName() {
        // Takes the last name component of the path, so "dir/a.tpl" gives "a.tpl" and an empty
        // path gives an empty name.
        return new File(templateFile).getName();
    }

    public int getParamCount() {
        return passedParams.size();
    }

    public Collection getParams() {
        // Returns the internal vector itself, so callers see later changes and their own changes
        // affect this object.
        return passedParams;
    }

    /**
     * Parameters of this output.
     * 
     * @param value
     *            parameters
     */
    public StyleName[] getItemArray(StyleName[] value) {
        // Behaves like Vector.toArray: if value has room, the entries are copied into it;
        // otherwise a new array of the same type is returned.
        return (StyleName[])passedParams.toArray(value);
    }

    public void setParams(Enumeration iter) {
        // Replaces all parameters with clones of the enumerated ones, and each enumerated element
        // must be a StyleName.
        this.passedParams.clear();
        while (iter.hasMoreElements()) {
            StyleName param = (StyleName)iter.nextElement();
            this.passedParams.add(param.clone());
        }
    }

    public int getLinkCount() {
        return links != null ? links.size() : 0;
    }

    public Collection getLinks() {
        // Returns the internal vector when there is one, otherwise a shared empty list.
        return links != null ? links : ArrayUtil.EMPTY_LIST;
    }

    public NamedBinding[] getLinkArray(NamedBinding[] value) {
        // When there are no links, an empty input array is returned as given. Any other input,
        // including null or a longer array, yields a new zero-length array; a value of length 3,
        // for example, gives a new empty array.
        if (links != null) {
            return (NamedBinding[])links.toArray(value);
        } else if (value != null && value.length == 0) {
            return value;
        } else {
            return new NamedBinding[0];
        }
    }

    public void setLinks(Enumeration iter) {
        // Creates the vector on first use, so after this call links is non-null even for an empty
        // enumeration, and getLinks then returns it instead of the shared empty list.
        if (links != null) {
            links.clear();
        } else {
            links = new Vector();
        }
        while (iter.hasMoreElements()) {
            NamedBinding link = (NamedBinding)iter.nextElement();
            links.add(link.clone());
        }
    }

    public int getOutputType() {
        return outputType;
    }

    public void setOutputType(int outputType) {
        // The value is stored only when the owner's kind is 5. For any other owner the call is
        // ignored and the type keeps its current value, and this also holds for values read
        // through readField.
        if (owner.getKind() == 5)
            this.outputType = outputType;
    }

    public String getOutputDir() {
        return outputDir;
    }

    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAssociatedDir() {
        return associatedDir;
    }

    public void setAssociatedDir(String associatedDir) {
        this.associatedDir = associatedDir;
    }

    public String getInputFilesPath() {
        return inputFilesPath;
    }

    public void setInputFilesPath(String inputFilesPath) {
        this.inputFilesPath = inputFilesPath;
    }

    public boolean isSuppressEmpty() {
        return suppressEmpty;
    }

    public void setSuppressEmpty(boolean suppressEmpty) {
        this.suppressEmpty = suppressEmpty;
    }

    public boolean isPlainText() {
        return plainText;
    }

    public void setPlainText(boolean plainText) {
        this.plainText = plainText;
    }

    public int getDsmMode() {
        return dsmMode;
    }

    public void setDsmMode(int dsmMode) {
        this.dsmMode = dsmMode;
    }

    public String getRootElement() {
        return rootElement;
    }

    public void setRootElement(String rootElement) {
        this.rootElement = rootElement;
    }

    public String getDsmInitParams() {
        return dsmInitParams;
    }

    public void setDsmInitParams(String dsmInitParams) {
        // Trims its argument, so it must not be null.
        this.dsmInitParams = dsmInitParams.trim();
    }

    public String getDsmRootId() {
        return dsmRootId;
    }

    public void setDsmRootId(String dsmRootId) {
        this.dsmRootId = dsmRootId;
    }

    /**
     * Updates the links or the template file reference according to the given action.
     */
    public void applyAction(int action, Object[] param) {
        // Actions 1, 2 and 4 rebind links against a symbol table, 6 handles a change of base
        // directory, 7 handles a renamed template file, and any other value does nothing. Each
        // link loop walks from the last entry down to index 0.
        switch (action) {
        case 1:
            if (links != null) {
                // param[0] must be a StyleSheet. A bound link is looked up again by name and kind,
                // then by its linked object and kind. If both lookups fail, the link is unbound
                // and its name is kept as the description so a later action 2 can rebind it. An
                // unbound link that has a description is rebound by name alone.
                StyleSheet symbolTable = (StyleSheet)param[0];
                NamedBinding lookup;
                int idx = links.size();
                while (--idx >= 0) {
                    lookup = (NamedBinding)links.get(idx);
                    NamedStyle namedLink = lookup.getBinding();
                    if (namedLink != null) {
                        String name = namedLink.getName();
                        int type = namedLink.getKind();
                        NamedStyle newLink = symbolTable.findByNameAndType(name, type);
                        if (newLink == null) {
                            newLink = symbolTable.getTyped(namedLink.getLinkedObject(), type);
                        }
                        if (newLink != null) {
                            lookup.setBinding(newLink);
                        } else {
                            lookup.setBinding(null);
                            lookup.setDescription(name);
                        }
                    } else {
                        String name = lookup.getDescription();
                        if (name != null) {
                            lookup.setBinding(symbolTable.findByName(name));
                        }
                    }
                }
            }
            break;

        case 2:
            if (links != null) {
                // param[0] must be a TemplateImpl. Each link with a description is rebound to the
                // symbol table entry stored under that name, without checking kind.
                TemplateImpl template = (TemplateImpl)param[0];
                StyleSheet symbolTable = template.getSymbolTable();
                NamedBinding lookup;
                int idx = links.size();
                while (--idx >= 0) {
                    lookup = (NamedBinding)links.get(idx);
                    String name = lookup.getDescription();
                    if (name != null) {
                        lookup.setBinding(symbolTable.get((Object)name));
                    }
                }
            }
            break;

        case 4:
            if (links != null) {
                // Works like action 1 but without the fallback by linked object, and links that
                // are already unbound are left untouched.
                TemplateImpl template = (TemplateImpl)param[0];
                StyleSheet symbolTable = template.getSymbolTable();
                NamedBinding lookup;
                int idx = links.size();
                while (--idx >= 0) {
                    lookup = (NamedBinding)links.get(idx);
                    NamedStyle namedLink = lookup.getBinding();
                    if (namedLink != null) {
                        String name = namedLink.getName();
                        NamedStyle newLink = symbolTable.findByNameAndType(name, namedLink.getKind());
                        if (newLink != null) {
                            lookup.setBinding(newLink);
                        } else {
                            lookup.setBinding(null);
                            lookup.setDescription(name);
                        }
                    }
                }
            }
            break;

        case 6:
            if (templateFile.length() > 0) {
                // param[0] and param[1] are the old and new base directories. If the template
                // file's path relative to each differs, the template is marked for parsing and the
                // cached resolved path is dropped.
                File template = new File(templateFile);
                File oldBase = (File)param[0];
                File newBase = (File)param[1];

                if (!FileUtils.relativize(oldBase, template).equals(FileUtils.relativize(newBase, template))) {
                    owner.getTemplate().setParsing(true);
                    resolvedTemplatePath = null;
                }
            }
            break;

        case 7:
            if (templateFile.length() > 0) {
                // param[0] is a File and param[1] the new path string. If the template file,
                // resolved against the template directory, equals param[0], it is replaced through
                // setTemplateFile, which trims it and clears the cache, and the template is marked
                // for parsing.
                TemplateImpl template = owner.getTemplate();
                if (new File(FileUtils.resolvePath(template.directory, templateFile)).equals((File)param[0])) {
                    setTemplateFile((String)param[1]);
                    template.setParsing(true);
                }
            }
            break;
        }
    }

    public boolean readField(int id, TemplateReader reader) throws TemplateException, IOException {
        // Returns true when the id names one of these fields, and false otherwise so the caller
        // can try other handlers. Parameters are read into the existing vector, links replace the
        // list, and the output type goes through setOutputType with its owner-kind check.
        switch (id) {
        case -1329617375:
            this.templateFile = reader.readFilePath();
            return true;

        case -1292736459:
            reader.readHandlerList(passedParams);
            return true;

        case -1250063143:
            links = reader.readLookups();
            return true;

        case 1358113720:
            setOutputType(reader.readEnumValue(ParamConstants.SCOPE_NAMES));
            return true;

        case 1074320389:
            this.outputDir = reader.readPath();
            return true;

        case -922479578:
            this.fileName = reader.readPath();
            return true;

        case -1866891320:
            this.associatedDir = reader.readPath();
            return true;

        case 1105148184:
            suppressEmpty = reader.readOptionalBoolean();
            return true;

        case 1380052217:
            plainText = reader.readOptionalBoolean();
            return true;

        case 1194931108:
            dsmMode = reader.readEnumValue(ParamConstants.MODEL_MODE_NAMES);
            return true;

        case -2109445210:
            this.rootElement = reader.readPath();
            return true;

        case 1714662624:
            this.dsmInitParams = reader.readPath();
            return true;

        case -761775398:
            this.dsmRootId = reader.readPath();
            return true;

        case 1010367314:
            this.inputFilesPath = reader.readPath();
            return true;

        default:
            return false;
        }
    }

    /**
     * Writes the settings for properties of this template code.
     */
    public void writeFields(TemplateWriter writer) {
        // TEMPLATE_FILE is written unconditionally, even when empty. Lists, strings, flags and the
        // output type are written only when they differ from their constructor defaults, so
        // readField leaves those defaults in place for anything omitted.
        writer.writeFilePath(templateFile, "TEMPLATE_FILE");
        if (!passedParams.isEmpty()) {
            writer.writeParams(passedParams.iterator());
        }
        if (links != null && !links.isEmpty()) {
            writer.writeLinks(links.iterator());
        }
        if (outputType != 1) {
            writer.writeEnum(outputType, ParamConstants.SCOPE_NAMES, "OUTPUT_TYPE");
        }
        if (Messages.isNotEmpty(outputDir)) {
            writer.writeString(outputDir, "OUTPUT_DIR_EXPR");
        }
        if (Messages.isNotEmpty(fileName)) {
            writer.writeString(fileName, "FILE_NAME_EXPR");
        }
        if (Messages.isNotEmpty(associatedDir)) {
            writer.writeString(associatedDir, "ASSOCIATED_FILES_DIR_EXPR");
        }
        if (suppressEmpty) {
            writer.writeBoolean(suppressEmpty, "SUPPRESS_EMPTY_FILE");
        }
        if (plainText) {
            writer.writeBoolean(plainText, "PLAIN_TEXT_FILE");
        }
        // Mode 0 is not written itself and carries only rootElement. Mode 1 writes DSM_MODE plus
        // its init parameters and root id, and rootElement is then not saved. Other modes write
        // nothing here.
        switch (dsmMode) {
        case 0:
            if (Messages.isNotEmpty(rootElement)) {
                writer.writeString(rootElement, "PASSED_ROOT_ELEMENT_EXPR");
            }
            break;
        case 1:
            writer.writeEnum(dsmMode, ParamConstants.MODEL_MODE_NAMES, "DSM_MODE");
            if (Messages.isNotEmpty(dsmInitParams)) {
                writer.writeString(dsmInitParams, "DSM_INIT_PARAMS_EXPR");
            }
            if (Messages.isNotEmpty(dsmRootId)) {
                writer.writeString(dsmRootId, "DSM_ROOT_ELEMENT_ID_EXPR");
            }
            break;
        }
        if (Messages.isNotEmpty(inputFilesPath)) {
            writer.writeString(inputFilesPath, "INPUT_FILES_PATH_EXPR");
        }
    }

    public String describeTemplate() {
        StringBuffer desc = new StringBuffer();
        // Builds message 51, a newline, then the raw template path.
        desc.append(TemplateImpl.messages[51]).append('\n').append(templateFile);
        return desc.toString();
    }

    public String describeOutput() {
        StringBuffer desc = new StringBuffer();
        // Uses the same layout as describeTemplate but with message 52, and also appends
        // templateFile.
        desc.append(TemplateImpl.messages[52]).append('\n').append(templateFile);
        return desc.toString();
    }
}
