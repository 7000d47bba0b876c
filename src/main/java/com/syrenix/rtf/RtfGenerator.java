package com.syrenix.rtf;

import com.syrenix.element.Bounds;
import com.syrenix.element.FormulaControl;
import com.syrenix.element.StyleConstants;
import com.syrenix.generator.element.BlockProcessor;
import com.syrenix.generator.element.Hyperlink;
import com.syrenix.generator.element.ElementImageBuilder;
import com.syrenix.generator.element.ExternalLinkAction;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorEngine;
import com.syrenix.generator.element.HyperTarget;
import com.syrenix.generator.element.HyperlinkResult;
import com.syrenix.generator.element.XmlGeneratorBase;
import com.syrenix.model.TypedValueScope;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.Messages;
import com.syrenix.util.ObjectStack;

import java.awt.Color;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Main engine for generating RTF documents.
 *
 * Handles RTF output state, style management, font/color tables, list tables,
 * bookmarks, hyperlinks and paragraph formatting.
 */

public final class RtfGenerator extends ElementImageBuilder {
    
    // ===== Core State & Configuration =====
    RtfText rtfOptions; // RTF-specific options (cast from base outputFormat)
    FontTable fontTable = new FontTable(); // Registered fonts in document
    ColorTable colorTable = new ColorTable(); // Registered colors in document
    Vector listTables = new Vector(); // List definitions for \listtable
    RtfState output = new RtfState(this); // Current output state
    boolean inHeaderFooter = false; // Flag: currently generating header/footer content
    
    
    // ===== Helpers & Cache =====
    CharFormat styleWriter = new CharFormat(this);
    HashMap nameMap = new HashMap();
    
    
    // ===== Format/Style Caches =====
    ObjectStack paraCache = new ObjectStack();
    ObjectStack charCache = new ObjectStack();
    ObjectStack borderCache = new ObjectStack();
    ObjectStack shadingCache = new ObjectStack();
    ObjectStack tabCache = new ObjectStack();
    ObjectStack frameCache = new ObjectStack();
    
    
    // ===== Document Structure =====
    SortableBlock rootStyle = null; // Style of the current element's template
    private int nestingDepth = 0; // Nesting depth outside headers/footers
    boolean inSection = false;
    SectionBreak tableWriter = null;
    SectionBreak activeWriter = null; // Section written by writeOutput
    
    
    // ===== Style Numbering & Caching State =====
    private int nextStyleId = 1; // Counter for paragraph style IDs
    /**
     * Starts at 11 because character style ID 10 is reserved in registerStyle.
     */
    private int nextListId = 11; // Counter for character style IDs
    private Vector styles = new Vector(); // Registered styles
    private HashMap unusedMap = new HashMap();
    private HashMap stylesByName = new HashMap(); // Named lookup for styles
    private static FontRegistry fontRegistry = null; // Font families of this system
    
    /**
     * Constructor: initialize RTF generator with output format.
     */
    public RtfGenerator(RtfDocumentWriter engine) {
        super(engine);
        // rtfOptions is outputFormat viewed as RtfText.
        this.rtfOptions = (RtfText) super.outputFormat;
    }
    
    /**
     * Reset all caches and state for next render cycle.
     * Clears the font, color and list tables, caches, output state and styles.
     */
    protected void reset() {
        super.reset();
        fontTable.clear();
        colorTable.clear();
        listTables.clear();
        output.reset();
        nameMap.clear();
        paraCache.clear();
        charCache.clear();
        borderCache.clear();
        shadingCache.clear();
        tabCache.clear();
        frameCache.clear();
        // Also drops the labels and chains set on the style objects, so they can be registered
        // afresh.
        clearStyles();
    }
    
    /**
     * Get the background color of the current block.
     */
    protected Color getBackgroundColor() {
        // Returns null when there is no output state or no open block.
        return (output == null || output.currentBlock == null) ? null : output.currentBlock.color;
    }
    
    // ===== Hyperlink & Bookmark Generation =====
    
    /**
     * Generate a bookmark name for the given hyper-target.
     * Used in RTF \\bkmkstart/\\bkmkend commands and HYPERLINK fields.
     *
     * Process:
     *   1. If target has a name made only of letters, digits and underscores, use it;
     *      otherwise use the rank
     *   2. Without a name, use bookmarkPrefix + rank
     *   3. Prefix with bookmarkPrefix unless the first character is a letter
     */
    String getBookmarkName(HyperTarget forTarget) {
        String name = forTarget.anchorName;
        
        if (name != null && name.length() > 0) {
            // Check if name is valid (alphanumeric+underscore only)
            int len = name.length();
            for (int i = 0; i < len; i++) {
                char ch = name.charAt(i);
                if (!Character.isLetterOrDigit(ch) && ch != '_') {
                    // Any character other than a letter, digit or underscore discards the whole
                    // name in favour of the rank. For example, "a-b" with rank 7 becomes "7".
                    name = String.valueOf(forTarget.rank);
                    break;
                }
            }
            // Bookmark names must start with a letter
            if (!Character.isLetter(name.charAt(0)))
                name = rtfOptions.bookmarkPrefix + name;
        } else {
            // Generate name from rank: bookmarkPrefix + rank
            name = (new StringBuffer()).append(rtfOptions.bookmarkPrefix).append(String.valueOf(forTarget.rank)).toString();
        }
        
        return name;
    }
    
    /**
     * Write the opening part of a hyperlink field to the output.
     * Produces RTF \\field{\\*\\fldinst HYPERLINK ...}{\\fldrslt .
     */
    void writeHyperlinkStart(StringBuffer out, Hyperlink[] segment) {
        // writeHyperlinkEnd skips its closing braces under the same flag, so the field groups stay
        // balanced.
        if (inHeaderFooter) return; // skip hyperlinks in headers/footers
        
        // Only the first element of the segment decides the target.
        Hyperlink link = segment[0]; // first element in segment
        out.append("{\\field{\\*\\fldinst HYPERLINK");
        
        switch (link.getKind()) {
            case 0: { // HyperlinkResult (link to target)
                HyperTarget target = ((HyperlinkResult) link).target;
                String targetFile = toRelativePath(target.resourceRegistry.file);
                
                // Path to the target's document
                if (targetFile.length() > 0)
                    out.append(" \"").append(targetFile.replace(File.separatorChar, '/')).append('"');
                
                // Bookmark within the document
                if (!target.hasElements || targetFile.length() == 0) {
                    // In RTF text a doubled backslash is a literal one, so the field instruction
                    // reads \l.
                    out.append(" \\\\l\"");
                    out.append(getBookmarkName(target));
                    out.append('"');
                }
            } break;
            
            case 1: { // ExternalLinkAction (direct URL)
                // Backslashes in the URL become '/' before it is quoted.
                String href = ((ExternalLinkAction) link).url.replace('\\', '/');
                out.append(" \"").append(href).append('"');
            } break;
        }
        
        out.append("}{\\fldrslt ");
    }
    
    /**
     * Write the closing part of a hyperlink field.
     * Matches writeHyperlinkStart; completes the \\field structure.
     */
    void writeHyperlinkEnd(StringBuffer out) {
        if (!inHeaderFooter)
            out.append("}}");
    }
    
    // ===== Element Processing & Rendering =====
    
    /**
     * Called when the current element changes.
     * Caches the style object of the element's template.
     */
    protected void setCurrentElement(XmlGeneratorBase element) {
        super.setCurrentElement(element);
        // With a null element the previous rootStyle stays in place.
        if (element != null) {
            rootStyle = (SortableBlock) element.getTemplateObject().getValueById(220266497);
        }
    }
    
    /**
     * Writes bookmarks for the given hyper-targets into the current block
     * or the output text.
     */
    public void renderDefault(BlockProcessor block, HyperTarget[] targets) {
        if (!inHeaderFooter && rtfOptions.bookmarks) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < targets.length; i++) {
                // Start and end are written together, so each bookmark marks a position rather
                // than a range.
                Messages.appendFormat(buf, "{\\*\\bkmkstart %1%}{\\*\\bkmkend %1%}", getBookmarkName(targets[i]));
            }
            if (buf.length() > 0) {
                // Blocks of kind 8 take the bookmarks as raw content of the open block; everything
                // else gets them in the text stream.
                if (block.getBlockKind() == 8 && output.currentBlock != null)
                    output.currentBlock.appendRaw(buf.toString());
                else
                    output.appendText(buf.toString());
            }
        }
    }
    
    /**
     * Enter a nesting level.
     */
    protected void beforeRender() {
        // Header and footer rendering does not count toward the depth, so supportsPaging reflects
        // only body content.
        if (!inHeaderFooter)
            nestingDepth++;
    }
    
    /**
     * Exit a nesting level.
     */
    protected void afterRender() {
        // The depth never drops below zero, so extra afterRender calls leave it at zero.
        if (!inHeaderFooter && nestingDepth > 0)
            nestingDepth--;
    }
    
    /**
     * Returns true if inside a nesting level outside headers/footers.
     */
    protected boolean supportsPaging() {
        return (!inHeaderFooter && nestingDepth > 0);
    }
    
    // ===== Paragraph State Management =====
    
    /**
     * Set hidden flag on the current element of the output.
     */
    protected void setHidden(boolean hidden) {
        if (!inHeaderFooter && output.currentElement != null)
            output.currentElement.setActive(hidden);
    }
    
    /**
     * Sets the section flag unless in header/footer.
     */
    protected void onFinish() {
        if (!inHeaderFooter)
            inSection = true;
    }
    
    /**
     * Clears the section flag unless in header/footer.
     */
    protected void onReset() {
        if (!inHeaderFooter)
            inSection = false;
    }
    
    /**
     * Returns true if the section flag is set outside headers/footers.
     */
    protected boolean isPaged() {
        return (!inHeaderFooter && inSection);
    }
    
    // ===== Output & Finalization =====
    
    /**
     * Write out the active section.
     */
    void writeOutput(GenContext out) {
        if (!inHeaderFooter && activeWriter != null)
            activeWriter.writeSection(out);
    }
    
    // ===== Font Management =====
    
    /**
     * Get the font table index for a named font.
     * RTF uses numeric indices in font table (e.g., \\f0, \\f1, etc.).
     */
    String getFontIndex(String fontName) {
        return String.valueOf(fontTable.getFont(fontName).index);
    }
    
    /**
     * Get the RTF font command for a named font.
     * Returns RTF \\fN command (e.g., "\\f0").
     */
    String getFontCommand(String fontName) {
        FontEntry font = fontTable.getFont(fontName);
        return (new StringBuffer()).append("\\f").append(String.valueOf(font.index)).toString();
    }
    
    /**
     * The font families installed on this system, looked up on first use.
     */
    FontRegistry getFontRegistry() {
        if (fontRegistry == null) fontRegistry = new FontRegistry();
        return fontRegistry;
    }
    
    /**
     * Get the RTF font command for the default font.
     */
    String getDefaultFontCommand() {
        FontEntry font = fontTable.getDefaultFont();
        return (new StringBuffer()).append("\\f").append(String.valueOf(font.index)).toString();
    }
    
    // ===== Color Management =====
    
    /**
     * Get the RTF color table index for a Java Color object.
     */
    String getColorIndex(Color color) {
        return String.valueOf(colorTable.getColorIndex(color).index);
    }
    
    // ===== List Table Output =====
    
    /**
     * Write the \\listtable{...} and \\listoverridetable{...} blocks to output.
     */
    void writeListTables(GenContext out) {
        // With no lists, neither table group is written.
        if (listTables.isEmpty()) return; // no lists to write
        
        // Write list table definitions
        out.writeRaw("{\\*\\listtable");
        for (Enumeration e = listTables.elements(); e.hasMoreElements(); ) {
            out.writeRaw(((ListLevel) e.nextElement()).buildListDefinition());
        }
        out.writeRaw("}");
        
        // Write list override entries
        out.writeRaw("{\\*\\listoverridetable");
        // Overrides come from the same list in the same order, so each one lines up with its
        // definition.
        for (Enumeration e = listTables.elements(); e.hasMoreElements(); ) {
            out.writeRaw(((ListLevel) e.nextElement()).buildListOverride());
        }
        out.writeRaw("}");
    }
    
    // ===== Border & Box Styling =====
    
    /**
     * Initialize border nodes from a style, one per key.
     */
    NodeState[] initBorders(NodeState[] nodes, TypedValueScope style, int[] keys) {
        // Allocate node state array if needed
        if (nodes == null) {
            // A passed-in array is reused and must hold at least keys.length states. A new one is
            // built only when null.
            nodes = new NodeState[keys.length];
            for (int i = nodes.length; --i >= 0;) nodes[i] = new NodeState();
        }
        
        // Initialize each border
        for (int i = keys.length; --i >= 0;)
            nodes[i].init(this, style, keys[i]);
        
        return nodes;
    }
    
    /**
     * Initialize border nodes with widths read from the given keys.
     */
    NodeState[] initBordersWithWidths(NodeState[] nodes, TypedValueScope style, int[] keys, int[] widthKeys) {
        // Allocate node state array if needed
        if (nodes == null) {
            nodes = new NodeState[keys.length];
            for (int i = nodes.length; --i >= 0;) nodes[i] = new NodeState();
        }
        
        // Extract border widths
        Bounds.SHARED.loadFrom(style, widthKeys);
        // The widths come from the shared Bounds.SHARED and are used right away, before any
        // later load.
        float[] widths = Bounds.SHARED.getValues();
        
        // Initialize each border with explicit width
        for (int i = keys.length; --i >= 0;)
            nodes[i].init(this, style, keys[i], (int) widths[i], null);
        
        return nodes;
    }
    
    /**
     * Initialize the four paragraph border sides from a style.
     * Combines padding and background color from style.
     */
    NodeState[] initBorderSides(NodeState[] nodes, TypedValueScope style) {
        // Extract paragraph padding
        Bounds.SHARED.loadFrom(style, StyleConstants.paragraphPaddingKeys);
        float[] paddings = Bounds.SHARED.getValues();
        
        // Check for background color
        Color bgColor = !style.getBoolean(68157441)
        ? null
        : style.getColor(68157442);
        
        // Allocate node states if needed
        if (nodes == null) {
            nodes = new NodeState[4];
            for (int i = 4; --i >= 0;) nodes[i] = new NodeState();
        }
        
        // Initialize each side with padding
        for (int i = 4; --i >= 0;)
            nodes[i].init(this, style, StyleConstants.paragraphBorderKeys[i], (int) paddings[i], bgColor);
        
        return nodes;
    }
    
    /**
     * Write paragraph-level formatting (keep, borders, alignment, etc.).
     * Outputs RTF control words for paragraph properties.
     */
    void writeParagraphProps(StringBuffer out, TypedValueScope style, NodeState[] borders) {
        // Keep together (keep) and keep with next (keepn)
        if (style.getBoolean(73400322)) out.append("\\keep");
        if (style.getBoolean(73400323)) out.append("\\keepn");
        
        // Widow/orphan control
        out.append(style.getBoolean(73400321)
                   ? "\\widctlpar"
                   : "\\nowidctlpar");
        
        // Page break before
        if (style.getBoolean(73400324)) out.append("\\pagebb");
        
        // Style-based numbering
        if (rtfOptions.includeParStyles) {
            SortableBlock blockTemplate = (SortableBlock)
            style.getValueById(50331648);
            if (blockTemplate != null) {
                int styleNum = getStyleNumber(blockTemplate);
                // ID 0 writes no \s word.
                if (styleNum != 0) out.append("\\s").append(String.valueOf(styleNum));
            }
        }
        
        // Outline level
        int outlineLevel = style.getInt(67108866);
        if (outlineLevel > 0) {
            // Stored 1-based with 0 meaning none. RTF counts from 0, so level 1 is written as
            // \outlinelevel0.
            out.append("\\outlinelevel").append(String.valueOf(outlineLevel - 1)); // 0-based in RTF
        }
        
        // Text alignment
        int alignment = style.getInt(67108867);
        // The alignment value indexes ALIGN_CODES directly, so it must lie within that array.
        out.append(RtfConstants.ALIGN_CODES[alignment]);
        
        // Line spacing
        float lineSpacing = style.getFloat(67108868);
        // A negative \sl value means exact line spacing in RTF, so a positive setting is written
        // with a minus sign.
        if (lineSpacing > 0) out.append("\\sl-").append(String.valueOf(LengthUnit.pointsToTwips(lineSpacing)));
        
        // First-line indent
        int firstIndent = style.getInt(72351745);
        // Only positive first-line indents are written, and the value goes out unconverted.
        if (firstIndent > 0) out.append("\\fi").append(String.valueOf(firstIndent));
        
        // Paragraph borders (box or per-side)
        NodeState topBorder = borders[0];
        // Four identical sides collapse into one \box border. Otherwise each side uses the code at
        // its own index, so borders must follow the order of BORDER_CODES.
        if (topBorder.allSame(borders)) {
            // All sides same -> single box border
            if (!topBorder.isNone()) out.append(topBorder.toRtf("\\box"));
        } else {
            // Sides differ -> individual borders
            for (int i = 0; i < borders.length; i++) {
                NodeState side = borders[i];
                if (!side.isNone()) out.append(side.toRtf(RtfConstants.BORDER_CODES[i]));
            }
        }
        
        // Paragraph background color
        if (style.getBoolean(68157441)) {
            Color bgColor = style.getColor(68157442);
            out.append("\\cbpat").append(getColorIndex(bgColor));
        }
    }
    
    /**
     * Write spacing values in twips, one control word per side.
     */
    void writeSpacing(StringBuffer out, Bounds spacing, NodeState[] borders, boolean headCompensation) {
        float[] spacingValues = spacing.getValues();
        for (int i = 0; i < spacingValues.length; i++) {
            // The cast truncates fractions.
            int twips = (int) spacingValues[i];
            
            // Compensate for border padding of the first two sides if enabled
            if (borders != null && i < 2 && ((RtfText) outputFormat).tuneForMsWord) {
                int padding = borders[i].getPadding();
                if (padding > 0) {
                    int compensation = padding;
                    // Extra twips depending on the border kind
                    if (headCompensation) compensation = compensation + (borders[i].kind == 10
                                                                         ? 24
                                                                         : 12);
                    twips += compensation;
                }
            }
            
            // Only emit code if value is positive
            if (twips > 0) out.append(RtfConstants.SPACING_CODES[i]).append(String.valueOf(twips));
        }
    }
    
    // ===== Style Management & Registration =====
    
    /**
     * Register a style and assign it a numeric ID.
     *
     * Algorithm:
     *   1. Look up styles registered under the same name
     *   2. If an equivalent one exists, adopt its ID
     *   3. Otherwise chain the style after the last one of that name
     *   4. Assign a new numeric ID if none was adopted
     *   5. Track in styles list for later reset
     */
    private void registerStyle(SortableBlock style) {
        // 1. Lookup or insert new style
        String name = style.getName();
        SortableBlock existing = (SortableBlock) stylesByName.get(name);
        if (existing != null) {
            while (true) {
                // 2. Adopt the ID of an equivalent style
                if (style.isEquivalentTo(existing)) {
                    style.sortIndex = existing.sortIndex;
                    break;
                }
                // 3. Chain after the last style of that name
                if (existing.parent == null) {
                    // Styles with one name form a chain through parent. enumerateStyles later
                    // gives each chained style its own label.
                    existing.parent = style;
                    break;
                }
                existing = existing.parent;
            }
        } else
            // Register new style by name
            stylesByName.put(name, style);
        
        // Styles of any other kind keep -1 and get no ID, but they are still tracked below.
        if (style.sortIndex < 0) {
            // 4. Assign numeric ID
            int id;
            switch (style.getKind()) {
                case 0: // \\sN

                    // An explicitly formatted style of the current template takes the reserved ID
                    // 0, which other paragraph styles name in \sbasedon0. Every other paragraph
                    // style takes the next counter value, starting from 1.
                    if (style.hasExplicitFormat() && style.layoutInfo == this.element.getTemplateObject()) {
                        id = 0;
                    } else {
                        id = nextStyleId; // Auto-assign ID
                        nextStyleId++;
                    }
                    style.sortIndex = id;
                    break;
                
                case 1: { // \\*\\csN

                    // ID 10 is likewise reserved for the current template's explicit character
                    // style, the base named by \sbasedon10. Other character styles count up from
                    // 11.
                    if (style.hasExplicitFormat() && style.layoutInfo == this.element.getTemplateObject()) {
                        id = 10;
                    } else {
                        id = nextListId;
                        nextListId++;
                    }
                    style.sortIndex = id;
                } break;
            }
        }
        // 5. Track for later reset
        styles.add(style);
    }
    
    /**
     * Get the numeric ID for a style, auto-registering if needed.
     */
    int getStyleNumber(SortableBlock style) {
        // Registration happens lazily on first use.
        if (style.sortIndex < 0) registerStyle(style);
        return style.sortIndex;
    }
    
    /**
     * Build the \\stylesheet entry for a style.
     *
     * Paragraph styles (\\sN): Include spacing, paragraph properties and character formatting
     * Character styles (\\*\\csN): Include only character formatting, marked \\additive
     *
     * Styles without explicit format are based on \\s0 or \\cs10 (\\sbasedon).
     */
    String buildStyleDefinition(SortableBlock style) {
        FormulaControl fm = style.getAttributes();
        StringBuffer buf = new StringBuffer();
        int id = getStyleNumber(style);
        switch (style.getKind()) {
            case 0: {
                buf.append('{');
                // ID 0 writes no \s word, leaving it as the default paragraph style.
                if (id > 0) buf.append("\\s").append(String.valueOf(id));
                
                NodeState[] borders = initBorderSides(null, fm);
                // initBorderSides must run before this load. Both use the shared Bounds.SHARED,
                // and writeSpacing reads the margins from it, so swapping the two calls would
                // write paddings as spacing.
                Bounds.SHARED.loadFrom(fm, StyleConstants.paragraphMarginKeys);
                writeSpacing(buf, Bounds.SHARED, borders, false);
                writeParagraphProps(buf, fm, borders);
                buf.append("\\itap0");
                
                CharFormat.appendFullStyle(buf, this, fm);
                
                // A style without explicit format is based on style 0.
                if (!style.hasExplicitFormat()) // allow inheritance!
                {
                    Messages.appendFormat(buf, "\\sbasedon%1%", String.valueOf(0));
                }
            } break;
            
            case 1: {
                Messages.appendFormat(buf, "{\\*\\cs%1%", String.valueOf(id));
                
                if (!style.hasExplicitFormat()) {
                    // allow inheritance!
                    CharFormat.appendFullStyle(buf, this, fm);
                    Messages.appendFormat(buf, "\\sbasedon%1%", String.valueOf(10));
                }
                
                buf.append("\\additive");
            } break;
        }
        
        // Always add style name
        buf.append(' ').append(style.label).append(";}");
        
        return buf.toString();
    }
    
    /**
     * Collect all styles for the \\stylesheet.
     *
     * Process:
     *   1. Register the template definition's first and default styles if needed
     *   2. Collect all registered styles, labelled with their names
     *   3. Give the further styles chained under the same name unused numbered labels
     *   4. Sort and return enumeration for output to \\stylesheet
     */
    Enumeration enumerateStyles() {;
        SortableBlock rootBlock = (SortableBlock)
        element.getTemplateDefinition().getStartBound();
        // The template's first and default styles are registered even if nothing used them, so
        // they always reach the stylesheet.
        if (rootBlock.sortIndex < 0) registerStyle(rootBlock);
        
        rootBlock = (SortableBlock)
        element.getTemplateDefinition().getEndBound();
        if (rootBlock.sortIndex < 0) registerStyle(rootBlock);
        
        Vector allStyles = new Vector();
        
        // Names already taken
        HashMap nameCopy = GeneratorEngine.takeMapFromPool();
        // New labels go into this copy, so the map being iterated is never changed inside the
        // loop.
        nameCopy.putAll(this.stylesByName);
        
        for (SortableBlock entry : (Collection<SortableBlock>) this.stylesByName.values()) {
            
            String name = entry.getName();
            entry.label = name;
            allStyles.add(entry);
            
            // Styles chained under the same name get the name's prefix with an unused number
            if ((entry.parent) != null) {
                String src = name;
                
                // Splits off trailing digits. "Heading2" gives prefix "Heading" and number 2;
                // "Body" gives "Body" and 0.
                int i = src.length();
                while (--i >= 0 && Character.isDigit(src.charAt(i))) ;
                String nprefix = src.substring(0, ++i);
                
                int num = 0;
                if (i < src.length()) {
                    try {
                        // A digit run too long for an int leaves num at 0, so numbering starts
                        // again from 1 after the prefix.
                        num = Integer.parseInt(src.substring(i));
                    } catch (NumberFormatException nfex) {
                    }
                }
                
                SortableBlock parent;
                String unused = null;
                
                while ((parent = entry.parent) != null) {
                    // Skips labels already taken. A style chained under "Heading2" becomes
                    // "Heading4" when "Heading3" exists.
                    do {
                        num++;
                        unused = nprefix + String.valueOf(num);
                    } while ((nameCopy.containsKey(unused)));
                    
                    parent.label = unused;
                    allStyles.add(parent);
                    // Recording the new label keeps later chains from reusing it.
                    nameCopy.put(unused, parent);
                    
                    entry = parent;
                }
            }
        }
        
        GeneratorEngine.returnMapToPool(nameCopy); // recycle after use
        // The order comes from SortableBlock's own comparison, not from registration order.
        Collections.sort(allStyles);
        return allStyles.elements();
    }
    
    // ===== Style Cleanup & Reset =====
    
    /**
     * Clear all style registrations.
     */
    private void clearStyles() {
        int count = styles.size();
        // Every style in stylesByName is also in styles, so skipping on an empty list leaves
        // nothing registered.
        if (count > 0) {
            for (int i = count; --i >= 0;) {
                SortableBlock style = (SortableBlock) styles.get(i);
                style.parent = null;
                style.label = null;
                // registerStyle and getStyleNumber test for -1 to find an unregistered style.
                style.sortIndex = -1; // -1 means not registered
            }
            this.unusedMap.clear();
            this.stylesByName.clear();
            styles.clear();
            // Counters go back to their starting values, keeping IDs 0 and 10 reserved.
            this.nextStyleId = 1;
            this.nextListId = 11;
        }
    }
    
    // ===== Metadata Generation =====
    private static String[] decodedStrings = null;
    private static final byte[] encodedStrings = { 0, 85, 75, 41, 55, -32, -38, 119, 50, 1, -40, 23, 41, 101, 59, 14, 40,
        24, -59, 15, 40, 24, -61, -65, 42, -52, 91, -107, 123, 92, -111, -39, 103, 42, -29 };
    
    /**
     * Generate the comment for the RTF info section.
     */
    String getInfoComment() {
        // The table is decoded once and shared by all instances.
        if (decodedStrings == null) decodeStrings();
        
        StringBuffer comment = new StringBuffer();
        Messages.appendFormat(comment, decodedStrings[0], ArrayUtil.getProductName(),
                                 ArrayUtil.getVersion());
        
        // The second part is appended only when transparent is false.
        if (transparent == false) {
            comment.append(' ');
            Messages.appendFormat(comment, decodedStrings[1], ArrayUtil.getBuildDate());
        }
        
        return comment.toString();
    }
    
    /**
     * Decode the string table.
     */
    private void decodeStrings() {
        String combined = ArrayUtil.decode(encodedStrings, 1517825425);
        // Entries are separated by '$'. Entry 0 takes two arguments and entry 1 takes one.
        decodedStrings = Messages.split(combined, '$');
    }
}
