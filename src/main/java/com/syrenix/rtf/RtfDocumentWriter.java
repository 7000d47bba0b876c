/*
 * Writes an RTF document around the base generator's body. beforeBody opens the RTF group and
 * emits the font, color, style and list tables, the info group and the page setup, and afterBody
 * closes that group. Header and footer text is rendered into SectionBreak objects, which the
 * shared RtfGenerator then uses as its active writer. Nested record rendering either reuses the
 * parent writer's SectionBreak or makes its own when it defines a header or footer at root level.
 * buildHeader and buildFooter replace generator.output, so each caller saves the body state first
 * and restores it afterwards.
 */
package com.syrenix.rtf;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.FieldElement;
import com.syrenix.element.FormulaControl;
import com.syrenix.element.NamedStyle;
import com.syrenix.generator.element.ElementImageBuilder;
import com.syrenix.generator.element.GeneratorEngine;
import com.syrenix.generator.element.HyperTarget;
import com.syrenix.generator.element.XmlGeneratorBase;
import com.syrenix.util.Messages;

import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

final public class RtfDocumentWriter extends XmlGeneratorBase {
    
    RtfGenerator generator; // output data for the engine
    /**
     * The SectionBreak in effect for this writer. Child writers read it from their parent in
     * renderRecords, so generateBody or renderRecords must set it before any children render.
     */
    private SectionBreak headerFooterState;
    
    RtfDocumentWriter(GeneratorEngine engine, RtfText converter, int paged) {
        super(engine, converter, paged);
    }
    
    protected void setOutputFiles(ElementImageBuilder outputFiles) {
        super.setOutputFiles(outputFiles);
        // Keeps a typed view of the output builder; createOutputFiles supplies an RtfGenerator,
        // which makes this cast hold.
        generator = (RtfGenerator)outputFiles;
    }
    
    protected void beforeBody() throws GeneratorException {
        writeStylesheet();
        writeInfo();
        writePageSetup();
    }
    
    protected void generateBody() throws GeneratorException {
        generator.fontTable.initFonts(elementModel);
        
        SectionBreak rwh = headerFooterState = new SectionBreak(generator); // header-footer writer
        // buildHeader and buildFooter each install a fresh RtfState, so the body state is saved
        // here and put back below; without that, body content would go into the last header or
        // footer state.
        RtfState output = generator.output;
        
        // The header is built only when filtered is set, and the footer only when indexFiltered is
        // set; otherwise the text is Messages.EMPTY.
        rwh.headerText = filtered? buildHeader() :Messages.EMPTY;
        rwh.footerText = indexFiltered? buildFooter() :Messages.EMPTY;
        
        generator.output = output;
        generator.activeWriter = rwh;
        
        super.generateBody();
    }
    
    protected void afterBody() throws GeneratorException {
        // Closes the group that writeStylesheet opened with "{\rtf1".
        renderer.writeString("}");
    }
    
    protected int renderRecords(HyperTarget[] targetsAtSelectStart) throws GeneratorException, IOException {
        // The parent writer must also be an RtfDocumentWriter.
        SectionBreak parentState = ((RtfDocumentWriter) parent).headerFooterState;
        RtfState output = generator.output;
        int count;
        
        // The parent's SectionBreak is reused if this writer has neither a header nor a footer, if
        // output is not the root state, or while a header or footer is itself rendering. Only a
        // root-level writer that has its own header or footer gets a new one.
        if (filtered == false && indexFiltered == false || !output.isRoot() || generator.inHeaderFooter) {
            headerFooterState = parentState;
            count = super.renderRecords(targetsAtSelectStart);
        }
        else {
            // Own header/footer, based on the parent's
            headerFooterState = new SectionBreak(parentState);
            
            // Only the part this writer defines is rebuilt; the other part keeps whatever the
            // SectionBreak constructor takes from parentState.
            if (filtered) headerFooterState.headerText = buildHeader();
            if (indexFiltered) headerFooterState.footerText = buildFooter();
            
            generator.output = output;
            generator.activeWriter = headerFooterState;
            
            count = super.renderRecords(targetsAtSelectStart);
            // Makes the parent's section active again, so later parent output uses the parent's
            // header and footer.
            generator.activeWriter = parentState;
        }
        
        return count;
    }
    
    // ---------------------------------------- writing general information about the document ---------------------------------------
    
    private void writeStylesheet() throws GeneratorException {
        renderer.writeRaw("{\\rtf1\\ansi\\deflang1033\\deff0");
        
        // Styles
        Vector styleDefs = new Vector();
        RtfGenerator generator = this.generator;
        
        for (Enumeration e = generator.enumerateStyles(); e.hasMoreElements(); ) {
            SortableBlock style = (SortableBlock) e.nextElement();
            
            switch (style.getKind()) {
                case 0:
                    // Kind 0 styles without explicit format are written only when paragraph styles
                    // are enabled. Kind 1 styles are written only when character styles are
                    // enabled. Any other kind is dropped.
                    if (!generator.rtfOptions.includeParStyles && !style.hasExplicitFormat()) {
                        continue;
                    }
                    styleDefs.add(generator.buildStyleDefinition(style));
                    break;
                    
                case 1:
                    if (!generator.rtfOptions.includeCharStyles) {
                        continue;
                    }
                    styleDefs.add(generator.buildStyleDefinition(style));
                    break;
            }
        }
        
        // Style definitions are built before the font and color tables are written, because
        // building them looks up indexes such as \cbpat in those tables.
        generator.fontTable.writeFontTable(renderer);
        generator.colorTable.writeColorTable(renderer);
        
        renderer.writeRaw("{\\stylesheet");
        for (Enumeration e = styleDefs.elements(); e.hasMoreElements();)
            renderer.writeRaw((String)e.nextElement());
        
        renderer.writeRaw("}");
        
        // Lists
        generator.writeListTables(renderer);
    }
    
    private void writeInfo() throws GeneratorException {
        StringBuffer buf = new StringBuffer();
        buf.append("{\\info");
        
        String s = getTitle();
        // The title group is left out when the title is empty.
        if (s.length() > 0) {
            Messages.appendFormat(buf, "{\\title %1%}", RtfText.encodeRtfText(s));
        }
        
        Messages.appendFormat(buf, "{\\comment %1%}", RtfText.encodeRtfText(generator.getInfoComment()));
        
        // Uses the current local time. Calendar.MONTH is 0-based, hence the +1: January gives
        // MONTH 0 and writes \mo1.
        Calendar calendar = new GregorianCalendar();
        
        Messages.appendFormat(buf, "{\\creatim\\yr%1%\\mo%2%\\dy%3%\\hr%4%\\min%5%\\sec%6%}",
                                 new String[]{String.valueOf(calendar.get(Calendar.YEAR)),
                                     String.valueOf(calendar.get(Calendar.MONTH) + 1),
                                     String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)),
                                     String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)),
                                     String.valueOf(calendar.get(Calendar.MINUTE)),
                                     String.valueOf(calendar.get(Calendar.SECOND))});
        
        buf.append('}');
        
        renderer.writeRaw(buf.toString());
    }
    
    private void writePageSetup() {
        FormulaControl setup = elementModel;
        StringBuffer buf = new StringBuffer();
        
        buf.append("\\psz");
        // The stored value is used directly as an index, so it must lie within PAPER_SIZE_CODES.
        buf.append(RtfConstants.PAPER_SIZE_CODES[setup.getInt(221249537)]);
        
        buf.append("\\paperw");
        buf.append(String.valueOf(setup.getInt(221249538)));
        buf.append("\\paperh");
        buf.append(String.valueOf(setup.getInt(221249539)));
        
        // Only the value 1 adds \landscape; any other value leaves the page in portrait.
        if (setup.getInt(221249540) == 1)
            buf.append("\\landscape");
        
        buf.append("\\margl");
        buf.append(String.valueOf(setup.getInt(222363649)));
        buf.append("\\margr");
        buf.append(String.valueOf(setup.getInt(222363650)));
        buf.append("\\margt");
        buf.append(String.valueOf(setup.getInt(222363651)));
        buf.append("\\margb");
        buf.append(String.valueOf(setup.getInt(222363652)));
        
        if (setup.getBoolean(222363656))
            buf.append("\\margmirror");
        
        RtfText format = (RtfText) this.format;
        if (format.attachedTemplate != null) {
            // Backslashes in the template path are doubled so that RTF keeps them literally; for
            // example, a\b becomes a\\b.
            Messages.appendFormat(buf, "{\\*\\template %1%}\\linkstyles",
                                     Messages.replaceChars(format.attachedTemplate, '\\', "\\\\"));
        }
        
        renderer.writeRaw(buf.toString());
    }
    
    // ---------------------------------------- writing header and footer contents ---------------------------------------
    
    private String buildHeader() throws GeneratorException {
        StringBuffer buf = new StringBuffer();
        Messages.appendFormat(buf, "\\headery%1%{\\header", String.valueOf(elementModel.getInt(222363654)));
        // Renders into a fresh RtfState and does not restore the previous one; generateBody and
        // renderRecords put generator.output back.
        generator.output = new RtfState(generator);
        
        // While this flag is set, RtfGenerator skips hyperlinks, bookmarks and nesting-depth
        // counting for the header content.
        generator.inHeaderFooter = true;
        renderInto(buf, template.getPageHeader());
        generator.inHeaderFooter = false;
        
        buf.append('}');
        return buf.toString();
    }
    
    private String buildFooter() throws GeneratorException {
        StringBuffer buf = new StringBuffer();
        // Same sequence as buildHeader, but using the page footer and the footer distance.
        Messages.appendFormat(buf, "\\footery%1%{\\footer", String.valueOf(elementModel.getInt(222363655)));
        generator.output = new RtfState(generator);
        
        generator.inHeaderFooter = true;
        renderInto(buf, template.getPageFooter());
        generator.inHeaderFooter = false;
        
        buf.append('}');
        return buf.toString();
    }
    
    /**
     * Factory hooks through which the base generator obtains the RTF output builder and the RTF
     * field and style types.
     */
    protected ElementImageBuilder createOutputFiles() {
        return new RtfGenerator(this);
    }
    
    public FieldElement createFieldElement() {
        return new AreaView(this);
    }
    
    public NamedStyle createNamedStyle() {
        return new SortableBlock(this);
    }
}
