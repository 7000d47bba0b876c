package com.syrenix.html;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;
import com.syrenix.expression.GeneratorContext;
import com.syrenix.element.FormulaControl;
import com.syrenix.element.Bounds;
import com.syrenix.element.NamedStyle;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Generates the stylesheet for the current page.
 */
final class StylesheetWriter {

    /* ------------------------------------------------------------- */

    /** Attribute ids of the link styles. */
    private static final int[] linkColorIds = {
        220266497,
        220266498,
        220266499,
    };

    /** Cascading stylesheet definitions for link styles. */
    private static final String[] linkRules = {
        "A:link { %1% }",
        "A:visited { %1% }",
        "A:active { %1% }",
    };
    
    /** Cascading stylesheet definition for background color. */
    private static final String bodyRule = "body { background: %1% }";

    /** HTML document that is using this stylesheet. */
    LayoutMetrics page;
    
    /** Generator context. */
    HtmlGenerator context;

    /** Cache for font styles. */
    CssCache fontCache = new CssCache(this, "f");

    /** Cache for paragraph styles. */
    CssCache tagCache = new CssCache(this, "p");

    /** Cache for table styles. */
    CssCache tableCache = null;

    /** Cache for table-cell styles. */
    CssCache tableCellCache = null;

    /** Cache for block-list styles. */
    CssCache listCache = null;

    /** Cache for list-item styles. */
    CssCache listItemCache = null;

    /** Cache for horizontal-rule styles. */
    CssCache ruleCache = null;

    /** Cache for image styles. */
    CssCache imageCache = null;

    /** Cache for block-level bold style. */
    CssCache boldCache = null;

    /** Placeable to generate font styles. */
    FontStyle styleKeys;

    /** Placeable to generate table-cell styles. */
    CellStyle cellStyle;

    /** Placeable to generate table styles. */
    TableStyle tableStyle;

    /* ------------------------------------------------------------- */

    /** Default name of the stylesheet file. */
    private static final String stylesheetName = "stylesheet.css";
    
    /** Where to look for the stylesheet, or <code>null</code> if the 
     * stylesheet is merged with the containing HTML file. */
    private File stylesheetFile = null;
    
    /** Background color or <code>null</code> if there is no background 
     * color assigned to the body. */
    private Color bodyColor = null;
    
    /** Values of link styles. */
    private NamedStyle[] linkStyleValues = 
        new NamedStyle[linkColorIds.length];

    /* ------------------------------------------------------------- */
    /* Constructor                                                   */
    /* ------------------------------------------------------------- */

    /** Constructs a stylesheet producer for the given page. */
    StylesheetWriter(LayoutMetrics page) {
        this.page = page;
        this.context = page.generator;
        this.styleKeys = new FontStyle(context);
        this.cellStyle = new CellStyle(context);
        this.tableStyle = new TableStyle(context);
    }

    /* ------------------------------------------------------------- */
    /* Accessor                                                      */
    /* ------------------------------------------------------------- */
    
    /** Removes all cached style definitions. */
    void clearCaches() {
        fontCache.clear();
        tagCache.clear();
        // The optional caches are created on first use, so null means nothing of that kind was
        // cached.
        if (tableCache != null) tableCache.clear();
        if (tableCellCache != null) tableCellCache.clear();
        if (listCache != null) listCache.clear();
        if (listItemCache != null) listItemCache.clear();
        if (ruleCache != null) ruleCache.clear();
        if (imageCache != null) imageCache.clear();
        if (boldCache != null) boldCache.clear();
    }
    
    /* ------------------------------------------------------------- */

    /** Returns the class of the cached table style for the given 
     * spacing. */
    String cssFor(Bounds spacing) {
        // The shared table style is re-keyed from the spacing and then looked up in tagCache.
        tableStyle.updateKey(spacing);
        return tagCache.classFor(tableStyle);
    }
    
    /* ------------------------------------------------------------- */

    /** Caches a table style. */
    String cacheTable(String css) {
        if (tableCache == null) {
            // Each cache gets its own class-name prefix when it is created.
            tableCache = new CssCache(this, "t");
        }
        return tableCache.classFor(css);
    }
    
    /* ------------------------------------------------------------- */

    /** Caches a table-cell style. */
    String cacheTableCell(String css) {
        if (tableCellCache == null) {
            tableCellCache = new CssCache(this, "tc");
        }
        return tableCellCache.classFor(css);
    }
    
    /* ------------------------------------------------------------- */

    /** Caches a list style. */
    String cacheList(String css) {
        if (listCache == null) {
            listCache = new CssCache(this, "l");
        }
        return listCache.classFor(css);
    }
    
    /* ------------------------------------------------------------- */

    /** Caches a list item style. */
    String cacheListItem(String css) {
        if (listItemCache == null) {
            listItemCache = new CssCache(this, "li");
        }
        return listItemCache.classFor(css);
    }
    
    /* ------------------------------------------------------------- */

    /** Caches a rule style. */
    String cacheRule(String css) {
        if (ruleCache == null) {
            ruleCache = new CssCache(this, "hr");
        }
        return ruleCache.classFor(css);
    }
    
    /* ------------------------------------------------------------- */

    /** Caches a block image style. */
    String cacheImage(String css) {
        if (imageCache == null) {
            imageCache = new CssCache(this, "img");
        }
        return imageCache.classFor(css);
    }

    /* ------------------------------------------------------------- */

    /** Caches a block style for bold text. */
    String cacheBold(String css) {
        if (boldCache == null) {
            boldCache = new CssCache(this, "b");
        }
        return boldCache.classFor(css);
    }

    /* ------------------------------------------------------------- */

    /** Writes all cached style definitions to the given target. */
    private void writeCaches(GeneratorContext target) {
        // The order here is the order of the rule groups in the output.
        fontCache.writeTo(target);
        tagCache.writeTo(target);
        if (tableCache != null) tableCache.writeTo(target);
        if (tableCellCache != null) tableCellCache.writeTo(target);
        if (listCache != null) listCache.writeTo(target);
        if (listItemCache != null) listItemCache.writeTo(target);
        if (ruleCache != null) ruleCache.writeTo(target);
        if (imageCache != null) imageCache.writeTo(target);
        if (boldCache != null) boldCache.writeTo(target);
    }
    
    /* ------------------------------------------------------------- */

    /** Writes the stylesheet link and/or STYLE element to the HEAD 
     * of the document.
     * @param target destination to which stylesheet instructions are 
     * written
     * @param page document for which the styles are written
     * @param elements attributes that are used to compute stylesheet 
     * options */
    void writeStyleBlock(GeneratorContext target, LayoutMetrics page, 
        FormulaControl elements) {
        StringBuffer buf = new StringBuffer();

        // Document background if it differs from the stylesheet's
        if (elements.hasValue(219152387)) {
            Color color = elements.getColor(219152387);
            if (!color.equals(bodyColor)) {
                Messages.appendFormat(buf, bodyRule,
                    HtmlGenerator.colorToHtml(color));
                buf.append('\n');
            }
        }
        
        // Link styles if they differ from the stylesheet's
        for (int i = 0; i < linkColorIds.length; ++i) {
            NamedStyle attrs = 
                elements.findRef(linkColorIds[i]);
            // Styles are compared by reference. The style object already written to the stylesheet
            // file is skipped, but a different object with equal content is written again.
            if (attrs != null && attrs != linkStyleValues[i]) {
                String cssDef = page.styleFor(attrs).toString();
                if (cssDef.length() > 0) {
                    Messages.appendFormat(buf, linkRules[i], cssDef);
                    buf.append('\n');
                }
            }
        }
        
        // stylesheetFile is only ever set, always to a non-null value, by loadStyleSettings. The
        // embedded branch therefore runs only if that method was never called.
        if (stylesheetFile != null) {
            // Styles are in the linked stylesheet
            target.writeRawMessage2(
                "<LINK REL=\"stylesheet\" TYPE=\"text/css\" " +
                "HREF=\"%1%\" TITLE=\"Style\">", 
                page.relativePath(stylesheetFile).
                    replace(File.separatorChar, '/'));
            // The extra STYLE block carries only the overrides gathered above and is left out when
            // there are none.
            if (buf.length() > 0) {
                target.writeRaw("<STYLE TYPE=\"text/css\">");
                target.writeString(buf.toString());
                target.writeString("</STYLE>");
            }
        }
        else {
            // No linked stylesheet, embed style commands in HTML header
            target.writeRaw("<STYLE TYPE=\"text/css\">");
            target.writeString(buf.toString());
            // Without a separate file, the cached styles are embedded as well.
            writeCaches(target);
            target.writeString("</STYLE>");                
        }
    }

    /* ------------------------------------------------------------- */

    /** Loads the stylesheet file name, body color and link styles. */
    void loadStyleSettings(FormulaControl elements) {
        // Compute the name of the stylesheet that is to be generated
        String name = context.cssPattern.fileName();
        // Falls back to stylesheet.css when the pattern gives no file name.
        if (name == null) {
            name = stylesheetName;
        }
        stylesheetFile = new File(FileUtils.joinPath(
            page.getOutputDir(), name));
        
        // Load document background
        if (elements.hasValue(219152387)) {
            // The color is set only when present, so an absent value leaves the earlier color in
            // place.
            bodyColor = elements.getColor(219152387);
        }
        
        // Load link styles
        for (int i = 0; i < linkColorIds.length; ++i) {
            // Entries may be null, and writeStylesheet skips them.
            linkStyleValues[i] = 
                elements.findRef(linkColorIds[i]);
        }
    }
    
    /* ------------------------------------------------------------- */

    /** Writes the stylesheet file.
     * @param target destination to which stylesheet is written */
    void writeStylesheet(GeneratorContext target) 
        throws GeneratorException {
        page.getStatus().show("Generating ", 
            stylesheetFile, false);
        // Cancellation is checked before the file is created, so a cancelled run writes no file.
        page.checkCancel();
        
        PrintWriter out = null;
        TemplateFile cssPattern = context.cssPattern;
        String head = cssPattern.section(0);
        String footer = cssPattern.section(2);
        
        try {
            // Output to the appropriate writer
            out = new PrintWriter(new OutputStreamWriter(
                new FileOutputStream(stylesheetFile), 
                context.getEncoding()));

            // From here on the target writes into the stylesheet file, and it is not switched back
            // in this method.
            target.setWriter(out);
            
            if (head != null) {
                // Head and footer are trimmed, and blank ones write nothing.
                String trimmed = head.trim();
                if (trimmed.length() > 0) {
                    target.writeRaw(trimmed);
                    target.setSuppressNewline(true);
                }
            }
            
            target.writeRaw(page.getBaseStyles());

            // Background color
            if (bodyColor != null) {
                target.writeRawMessage2(bodyRule,
                    HtmlGenerator.colorToHtml(bodyColor));
            }

            // Link styles
            for (int i = 0; i < linkColorIds.length; ++i) {
                NamedStyle attrs = linkStyleValues[i];
                if (attrs == null) continue;
                String cssDef = page.styleFor(attrs).toString();
                if (cssDef.length() > 0) {
                    target.writeRawMessage2(
                        linkRules[i], cssDef);
                }
            }
            
            // Dump cached styles
            writeCaches(target);
            
            if (footer != null) {
                String trimmed = footer.trim();
                if (trimmed.length() > 0) {
                    target.setSuppressNewline(true);
                    target.writeString(trimmed);
                }
            }
            
            // The writer is closed and nulled here so the finally block does not close it a second
            // time, while on an exception the finally block closes it. PrintWriter records write
            // errors instead of throwing, so the catch is reached only by errors raised while
            // opening the file or its writer.
            out.close();
            out = null;
        }
        catch (IOException ex) {
            throw new GeneratorException(ex.toString());
        }
        finally {
            if (out != null) out.close();
        }
    }

    /* ------------------------------------------------------------- */
    
}
