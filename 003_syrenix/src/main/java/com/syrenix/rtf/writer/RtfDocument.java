/*
 * Generates an RTF document within JavadocGenerator's generation flow, sharing one
 * RtfDocumentContext with nested generators through state. writeHeader opens the {\rtf1 group and
 * writes the font, color and style tables, the info group and the page setup. writeBody renders
 * the page header and footer into a SectionBreak before the base body, and writeFooter closes the
 * group. In generateWithSections, a filtered nested generator gets its own SectionBreak from its
 * parent's. Header and footer rendering runs with inHeaderFooter set, so no nested section break
 * starts inside them.
 */
package com.syrenix.rtf.writer;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.util.Messages;
import com.syrenix.element.FieldElement;
import com.syrenix.element.FormulaControl;
import com.syrenix.expression.PageStyle;
import com.syrenix.expression.Action;
import com.syrenix.output.base.ElementSpec;
import com.syrenix.expression.EngineServices;
import com.syrenix.expression.JavadocGenerator;

import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * The Generator for writing RTF document.
 */
public final class RtfDocument extends JavadocGenerator
{
	RtfDocumentContext state;
	/**
	 * This generator's header and footer. Child generators read it through parentGenerator as the
	 * break to inherit from and to restore.
	 */
	private SectionBreak headerFooter;

	RtfDocument( EngineServices genService, RtfGenerator output, int rowsGroup )
	{
		super(genService, output, rowsGroup);
	}
	
	@Override
	protected void setOutputHandler( PageStyle context )
	{
		super.setOutputHandler(context);
		state = (RtfDocumentContext) context;
	}

	@Override
	protected void writeHeader() throws GeneratorException {
		writeStylesheet();
		writeInfo();
		writePageSetup();
	}

	@Override
	protected void writeBody() throws GeneratorException {
		state.fontTable.load(templateHeader);

		headerFooter = new SectionBreak(state);
		// buildHeader and buildFooter each swap in a fresh RtfGroup, so the current group is saved
		// here and put back afterwards.
		RtfGroup savedGroup = state.activeGroup;
		// Without the input or output filter, the header or footer is an empty string.
		headerFooter.header = inputFiltered ? buildHeader() : Messages.EMPTY;
		headerFooter.footer = outputFiltered ? buildFooter() : Messages.EMPTY;

		state.activeGroup = savedGroup;
		state.activeSectionBreak = headerFooter;

		super.writeBody();
	}

	@Override
	protected void writeFooter() throws GeneratorException {
		// Closes the group opened with {\rtf1 in writeStylesheet.
		renderContext.writeString("}");
	}

	@Override
	protected int generateWithSections( Action[] insertOperation )
		throws GeneratorException, IOException
	{
		RtfDocument owner = (RtfDocument)parentGenerator;
		SectionBreak parentHF = owner.headerFooter;
		RtfGroup savedGroup = state.activeGroup;
		int rc;

		// A new section break is made only under a filter, in the root group and outside header or
		// footer rendering. Otherwise this generator shares its parent's break.
		if ( (inputFiltered || outputFiltered) && savedGroup.isRoot() && !state.inHeaderFooter ) {
			headerFooter = new SectionBreak(parentHF);
			if ( inputFiltered )
				headerFooter.header = buildHeader();
			if ( outputFiltered )
				headerFooter.footer = buildFooter();
			state.activeGroup = savedGroup;
			state.activeSectionBreak = headerFooter;
			rc = super.generateWithSections(insertOperation);
			// Restores the parent's break so that the output that follows uses its header and
			// footer again.
			state.activeSectionBreak = parentHF;
		}
		else {
			headerFooter = parentHF;
			rc = super.generateWithSections(insertOperation);
		}

		return rc;
	}

	private void writeStylesheet() throws GeneratorException {
		renderContext.writeRaw("{\\rtf1\\ansi\\deflang1033\\deff0");

		Vector defsList = new Vector();
		Enumeration iter = state.getStyles();
		String defn;
		while ( iter.hasMoreElements() ) {
			ElementSpec spec = (ElementSpec) iter.nextElement();
			switch (spec.getKind()) {
				// Paragraph styles are kept only when includeParStyles is set or the style is the
				// default, and character styles only when includeCharStyles is set. Other kinds
				// are skipped.
				case 0: // paragraph style
					if ( !state.generator.includeParStyles && !spec.isDefault() )
						continue;
					defn = state.styleDefinition(spec);
					defsList.add(defn);
					break;
				case 1: // character style
					if ( !state.generator.includeCharStyles )
						continue;
					defn = state.styleDefinition(spec);
					defsList.add(defn);
					break;
			}
		}

		// Definitions are collected first because RTF needs the font and color tables before the
		// stylesheet group.
		state.fontTable.write(renderContext);
		state.colorTable.write(renderContext);

		renderContext.writeRaw("{\\stylesheet");
		iter = defsList.elements();
		while ( iter.hasMoreElements() ) {
			defn = (String) iter.nextElement();
			renderContext.writeRaw(defn);
		}
		renderContext.writeRaw("}");

		state.writeTables(renderContext);
	}

	private void writeInfo() throws GeneratorException {
		StringBuffer out = new StringBuffer();
		out.append("{\\info");

		String str = evaluateTitle();
		if ( str.length() > 0 ) Messages.appendFormat(out,"{\\title %1%}", RtfGenerator.escapeText(str));

		// Unlike the title, the comment is written even when it is empty.
		str = state.getComment();
		Messages.appendFormat(out,"{\\comment %1%}", RtfGenerator.escapeText(str));

		Calendar date = new GregorianCalendar();
		// Calendar months start at 0, hence the +1: March gives \mo3.
		Messages.appendFormat(out,"{\\creatim\\yr%1%\\mo%2%\\dy%3%\\hr%4%\\min%5%\\sec%6%}",
			new String[] {
				String.valueOf(date.get(Calendar.YEAR)),
				String.valueOf(date.get(Calendar.MONTH)+1),
				String.valueOf(date.get(Calendar.DATE)),
				String.valueOf(date.get(Calendar.HOUR_OF_DAY)),
				String.valueOf(date.get(Calendar.MINUTE)),
				String.valueOf(date.get(Calendar.SECOND))
			});

		out.append('}');
		renderContext.writeRaw(out.toString());
	}

	private void writePageSetup() {
		FormulaControl attributes = this.templateHeader;
		// The stored paper size indexes PAPER_SIZES, so an out-of-range value throws
		// ArrayIndexOutOfBoundsException.
		StringBuffer out = new StringBuffer();

		// paper size, width and height
		out.append("\\psz").append(RtfConstants.PAPER_SIZES[attributes.getIntAt(221249537)]);
		out.append("\\paperw").append(String.valueOf(attributes.getIntAt(221249538)));
		out.append("\\paperh").append(String.valueOf(attributes.getIntAt(221249539)));
	
		// orientation
		int val = attributes.getIntAt(221249540);
		// Only the value 1 adds \landscape; any other value adds nothing.
		if ( val == 1 )
			out.append("\\landscape");

		// left, right, top and bottom margins
		out.append("\\margl").append(String.valueOf(attributes.getIntAt(222363649)));
		out.append("\\margr").append(String.valueOf(attributes.getIntAt(222363650)));
		out.append("\\margt").append(String.valueOf(attributes.getIntAt(222363651)));
		out.append("\\margb").append(String.valueOf(attributes.getIntAt(222363652)));

		// mirrored margins
		if ( attributes.getBooleanAt(222363656) )
			out.append("\\margmirror");

		RtfGenerator settings = (RtfGenerator) outputFormat;
		// Backslashes in the path are doubled for RTF, so C:\t\x.dot becomes C:\\t\\x.dot.
		if ( settings.attachedTemplate != null )
			Messages.appendFormat(out,"{\\*\\template %1%}\\linkstyles",
				Messages.replaceChars(settings.attachedTemplate, '\\', "\\\\"));

		renderContext.writeRaw(out.toString());
	}

	private String buildHeader() throws GeneratorException {
		StringBuffer out = new StringBuffer();
		Messages.appendFormat(out,"\\headery%1%{\\header", String.valueOf(templateHeader.getIntAt(222363654)));

		state.activeGroup = new RtfGroup(state);
		// Set while the header renders, so nested generators inside it share the current break
		// instead of starting their own.
		state.inHeaderFooter = true;
		renderFragment(out, templateInstance.getActivePageHeader());
		state.inHeaderFooter = false;

		// Closes the {\header group opened above.
		out.append('}');
		return out.toString();
	}

	private String buildFooter() throws GeneratorException {
		StringBuffer out = new StringBuffer();
		Messages.appendFormat(out,"\\footery%1%{\\footer", String.valueOf(templateHeader.getIntAt(222363655)));

		state.activeGroup = new RtfGroup(state);
		state.inHeaderFooter = true;
		renderFragment(out, templateInstance.getActivePageFooter());
		state.inHeaderFooter = false;

		out.append('}');
		return out.toString();
	}

	@Override
	protected PageStyle createOutputHandler()
	{
		return new RtfDocumentContext(this);
	}
	
	@Override
	public FieldElement createStyleWriter()
	{
		return new RtfFieldRenderer(this);
	}

}
