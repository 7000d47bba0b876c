/*
 * Generates an HTML page or a frameset page within JavadocGenerator's generation flow. writeHeader
 * and writeFooter wrap the body either in the sections of a loaded HTML pattern file or in
 * built-in HTML 4.01 markup, while writeIncludedBody writes a whole frameset document around a
 * container. setOutputHandler must run before these, since it fills rootElement2 and styleBuilder
 * from the LayoutMetrics that createOutputHandler builds. The root generator also loads and writes
 * the separate CSS file and clears both pattern files when done.
 */
package com.syrenix.html;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.util.Messages;
import com.syrenix.element.Style;
import com.syrenix.element.NamedStyle;
import com.syrenix.output.base.ContainerWriter;
import com.syrenix.expression.EngineServices;
import com.syrenix.expression.JavadocGenerator;
import com.syrenix.expression.PageStyle;

import java.util.Iterator;

/**
 * Operation for writing HTML document.
 */
public final class HtmlDocument extends JavadocGenerator
{
	/**
	 * The constructor's settings kept as an HtmlGenerator, for the pattern files, charset and
	 * flags read below.
	 */
	private HtmlGenerator settings2;
	/**
	 * Set in setOutputHandler and null until then, as is styleBuilder.
	 */
	private LayoutMetrics rootElement2;
	private StylesheetWriter styleBuilder;

	HtmlDocument( EngineServices solver, HtmlGenerator settings, int flags )
	{
		super(solver, settings, flags);
		this.settings2 = settings;
	}

	@Override
	protected void setOutputHandler( PageStyle context )
	{
		super.setOutputHandler(context);

		// Throws ClassCastException for any PageStyle other than a LayoutMetrics.
		rootElement2 = (LayoutMetrics)context;
		styleBuilder = rootElement2.styles;
	}

	@Override
	protected void writeHeader() throws GeneratorException {
		TemplateFile htmlTemplate = settings2.documentPattern;
		String head = htmlTemplate.section(TemplateFile.HEAD_SLOT);
		String body = htmlTemplate.section(TemplateFile.BODY_SLOT);

		// A section is null when no HTML pattern is loaded or it was cleared. A loaded HTML
		// pattern has all three sections, because load fails on a missing marker.
		if ( head != null )
			renderContext.writeString(htmlTemplate.resolveDocRoot(head, rootElement2));
		else {
			renderContext.writeRaw("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" "
			+ "\"http://www.w3.org/TR/REC-html4/loose.dtd\">");

			if (settings2.addMarkOfTheWeb)
				renderContext.writeRaw("<!-- saved from url=(0014)about:internet -->");

			renderContext.writeRaw("<HTML>");
			renderContext.writeRaw("<HEAD>");
		}

		// Written in both branches, so it lands inside HEAD whether the pattern or the built-in
		// markup opened it.
		renderContext.writeRaw( rootElement2.getHeadContent() );

		if ( settings2.addCharset )
			renderContext.writeRawMessage2("<META http-equiv=\"Content-Type\" content=\"text/html; charset=%1%\">", settings2.getCharset());

		String str = evaluateTitle();
		if ( str.length() > 0 )
			renderContext.writeRawMessage2("<TITLE>%1%</TITLE>", settings2.escapeText(str, true, false, false));

		str = evaluateHtmlHead();
		if ( str.length() > 0 )
			renderContext.writeRaw(str);

		// Emits one loadFrame_<name> JavaScript function per stored frame name, each setting that
		// frame's location from docHRef.
		if ( !rootElement2.frameNames.isEmpty() ) {
			renderContext.writeRaw("<SCRIPT LANGUAGE=\"JavaScript\">");

			Iterator iter = rootElement2.frameNames.values().iterator();
			String name;
			while ( iter.hasNext() ) {
				name = (String)iter.next();
				renderContext.writeRawMessage2("function loadFrame_%1%(docHRef) {", name);

				// falls back to the parent window when the named frame is missing
				if ( name.length() > 0 ) {
					renderContext.writeRawMessage2("\tif (parent.%1% != null)", name);
					renderContext.writeRawMessage2("\t\tparent.%1%.location.href = docHRef;", name);
					renderContext.writeRaw("\telse");
					renderContext.writeRaw("\t\tparent.location.href = docHRef;");
				}
				else
					renderContext.writeRaw("\tparent.location.href = docHRef;");
				
				renderContext.writeRaw("}");
			}
		
			renderContext.writeRaw("</SCRIPT>");
		}

		// The style block is written before the body section or </HEAD>, which keeps it inside the
		// head.
		styleBuilder.writeStyleBlock(renderContext, rootElement2, templateHeader);

		if ( body != null )
		 	renderContext.writeString(htmlTemplate.resolveDocRoot(body, rootElement2));
		else {
			renderContext.flushOutput();
			renderContext.writeRaw("</HEAD>");

			StringBuffer bodyTag = new StringBuffer();
			bodyTag.append("<BODY");

			if ( rootElement2.body != null )
				HtmlGenerator.appendClassAttribute(bodyTag, rootElement2.body.attributes);

			str = evaluateOnload();
			if ( str.length() > 0 )
				Messages.appendFormat(bodyTag, " onload=\"%1%\"", str);

			bodyTag.append('>');
			renderContext.writeRaw(bodyTag.toString());
		}

		// The base header runs only after BODY is open, so its output lands in the body.
		super.writeHeader();
   }

	@Override
	protected void writeFooter() throws GeneratorException
	{
		// Base footer output comes first so it stays inside BODY, before the closing tags.
		super.writeFooter();

		TemplateFile htmlTemplate = settings2.documentPattern;
		String footer = htmlTemplate.section(TemplateFile.FOOTER_SLOT);

		if ( footer != null )
		 	renderContext.writeString(htmlTemplate.resolveDocRoot(footer, rootElement2));
		else {
			renderContext.flushOutput();
			renderContext.writeRaw("</BODY>");
			renderContext.writeString("</HTML>");
		}
	}

	@Override
	protected void writeIncludedBody( ContainerWriter container )
		throws GeneratorException
	{
		// Uses the Frameset doctype and writes no BODY. The container is written at level 0, so a
		// FrameSetWriter container emits a FRAMESET here even for one frame.
		renderContext.writeRaw("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Frameset//EN\" "
			+ "\"http://www.w3.org/TR/REC-html4/frameset.dtd\">");

		if (settings2.addMarkOfTheWeb)
			renderContext.writeRaw("<!-- saved from url=(0014)about:internet -->");

		renderContext.writeRaw("<HTML>");
		renderContext.writeRaw("<HEAD>");

		renderContext.writeRaw( rootElement2.getHeadContent() );

		if ( settings2.addCharset )
			renderContext.writeRawMessage2("<META http-equiv=\"Content-Type\" content=\"text/html; charset=%1%\">", settings2.getCharset());

		String str = evaluateTitle();
		if ( str.length() > 0 )
			renderContext.writeRawMessage2("<TITLE>%1%</TITLE>", settings2.escapeText(str, true, false, false));

		str = evaluateHtmlHead();
		if ( str.length() > 0 )
			renderContext.writeRaw(str);

		renderContext.writeRaw("</HEAD>");

		container.write(renderContext, 0);
		renderContext.writeString("</HTML>");
	}

	@Override
	protected void beforeGenerate() throws GeneratorException
	{
		// Only the root generator loads CSS settings, and only when a separate CSS file is
		// generated.
		if ( settings2.generateCssFile && isRootGenerator() )
			styleBuilder.loadStyleSettings( templateHeader );
		rootElement2.bindTemplate(templateInstance);
	}

	@Override
	protected void afterGenerate() throws GeneratorException
	{
		if ( isRootGenerator() ) {
			if ( settings2.generateCssFile )
				styleBuilder.writeStylesheet( renderContext );

			// After clearing, section returns null until the next load, so a later run without
			// patterns falls back to the built-in markup.
			settings2.documentPattern.clear();
			settings2.cssPattern.clear();
		}
	}

	@Override
	protected PageStyle createOutputHandler()
	{
		return new LayoutMetrics(this);
	}
	
	/* ----------------------------------------------------
	 * Output instructions
	 * ---------------------------------------------------- */

	@Override
	public Style createPlainWriter()
	{
		return new FrameSetWriter(this);
	}

	@Override
	public com.syrenix.section.FrameDef createGroupWriter()
	{
		return new FrameWriter(this);
	}
	
	@Override
	public NamedStyle createRefBuilder()
	{
		return new HiddenItemFilter();
	}

}
