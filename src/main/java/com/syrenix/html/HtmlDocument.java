/*
 * Writes an HTML page around the generated body content. beforeBody emits everything up to the
 * opening body tag, either from the exporter's template sections up to the body marker or from a
 * built-in doctype, head and body sequence. afterBody then writes the template sections after the
 * marker, or closes body and html. writeHeader supplies the head content for both paths.
 * renderElement instead writes a frameset page with no body. setOutputFiles must run before any
 * head is written, because it binds htmlRenderer and cssWriter.
 */
package com.syrenix.html;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.ElementGroup;
import com.syrenix.element.NamedStyle;
import com.syrenix.element.Style;
import com.syrenix.generator.element.ConditionalElement;
import com.syrenix.generator.element.ElementImageBuilder;
import com.syrenix.generator.element.GeneratorEngine;
import com.syrenix.generator.element.XmlGeneratorBase;
import com.syrenix.util.Messages;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * HTML document generator
 */
public final class HtmlDocument extends XmlGeneratorBase {
	/**
	 * The generator's HtmlExporter instance
	 */
	HtmlExporter exporter;

	HtmlRenderer htmlRenderer;
	private CssWriter cssWriter;
	/**
	 * Written right after the doctype whenever addMarkOfTheWeb is set, on both normal and frameset
	 * pages.
	 */
	private static final String SAVED_FROM_COMMENT = "<!-- saved from url=(0014)about:internet -->";

	/**
	 * @param aContext
	 * @param aFormat The output format of this document
	 * @param aSection The document section number of this document
	 */
	HtmlDocument(GeneratorEngine aContext, HtmlExporter aFormat, int aSection) {
		super(aContext, aFormat, aSection);
		exporter = aFormat;
	}

	/**
	 * Caches the renderer and its current CSS writer; writeHeader, beforeGeneration and
	 * afterGeneration use both.
	 */
	protected void setOutputFiles(ElementImageBuilder anImage) {
		super.setOutputFiles(anImage);
		htmlRenderer = (HtmlRenderer) anImage;
		cssWriter = htmlRenderer.currentBlock;
	}

	protected void beforeBody() throws GeneratorException {
		TemplateFile headScanner = exporter.documentPatternMatcher;
		// Template sections are walked in order. A head section triggers writeHeader, the body
		// section ends the walk so afterBody can resume after it, and every other section is
		// expanded against htmlRenderer and written.
		if (!headScanner.isEmpty()) {
			Enumeration iter = headScanner.getSections();
			scan: while (iter.hasMoreElements()) {
				TemplateFile.Section node = (TemplateFile.Section) iter.nextElement();
				switch (node.type) {
					case TemplateFile.HEAD_SECTION:
						writeHeader();
						break;
					case TemplateFile.BODY_SECTION:
						/* Stop at the body marker */
						break scan;
					default:
						String text = node.expandVariables(htmlRenderer);
						renderer.writeString(text);
						break;
				}
			}
		} else {
			if (exporter.xhtml)
				renderer.writeRaw(exporter.xmlDeclaration);
			renderer.writeRaw(exporter.doctypeTransitional);
			if (exporter.addMarkOfTheWeb)
				renderer.writeRaw(SAVED_FROM_COMMENT);
			renderer.writeRaw(exporter.htmlOpenTag);
			renderer.writeRaw("<head>"); //$NON-NLS-1$
			writeHeader();
			renderer.flushOutput();
			renderer.writeRaw("</head>"); //$NON-NLS-1$
			StringBuffer sb = new StringBuffer();
			sb.append("<body"); //$NON-NLS-1$
			// The onload attribute appears only when non-empty; for example, "init()" gives <body
			// onload="init()">.
			String onload = getOnload();
			if (onload.length() > 0)
				Messages.appendFormat(sb, " onload=\"%1%\"", onload); //$NON-NLS-1$
			sb.append('>');
			renderer.writeRaw(sb.toString());
		}
		// The superclass runs only after the opening body markup has been queued.
		super.beforeBody();
	}

	private void writeHeader() throws GeneratorException {
		renderer.flushOutput();
		renderer.writeString(htmlRenderer.getStartTag());
		// flushOutput comes before each separately written head item.
		if (exporter.addCharset) {
			renderer.flushOutput();
			renderer.writeString(exporter.metaTag);
		}
		String title = getTitle();
		if (title.length() > 0) {
			renderer.flushOutput();
			renderer.writeTemplate("<title>%1%</title>", //$NON-NLS-1$
				exporter.escapeHtml(title, 1));
		}
		// CSS head output comes after the title and before the custom head text.
		cssWriter.writeHead(renderer, htmlRenderer, elementModel);
		String customHead = getHtmlHead();
		if (customHead.length() > 0) {
			renderer.flushOutput();
			if (exporter.xhtml)
				customHead = HtmlExporter.wrapScriptsInCdata(customHead);
			renderer.writeString(customHead);
		}
		// Each anchor target gets a loadFrame_<target> function. A non-empty target such as "main"
		// loads into parent.main when that exists and otherwise into the parent. An empty target
		// always loads into the parent.
		if (!htmlRenderer.anchors.isEmpty()) {
			renderer.flushOutput();
			renderer.writeRaw("<script language=\"JavaScript\">");
			if (exporter.xhtml)
				renderer.writeRaw("//<![CDATA["); //$NON-NLS-1$ - CDATA section
			// The targets are taken from the map's values, not its keys.
			Iterator iter = htmlRenderer.anchors.values().iterator();
			while (iter.hasNext()) {
				String target = (String) iter.next();
				renderer.writeTemplate("function loadFrame_%1%(docHRef) {", //$NON-NLS-1$
					target);
				if (target.length() > 0) {
					renderer.writeTemplate("\tif (parent.%1% != null)", //$NON-NLS-1$
						target);
					renderer.writeTemplate("\t\tparent.%1%.location.href = docHRef;", //$NON-NLS-1$
						target);
					renderer.writeRaw("\telse"); //$NON-NLS-1$
					renderer.writeRaw("\t\tparent.location.href = docHRef;"); //$NON-NLS-1$
				} else {
					renderer.writeRaw("\tparent.location.href = docHRef;"); //$NON-NLS-1$
				}
				renderer.writeRaw("}");
			}
			if (exporter.xhtml)
				renderer.writeRaw("//]]>"); //$NON-NLS-1$ - End of CDATA section
			renderer.writeString("</script>");
		}
	}

	protected void afterBody() throws GeneratorException {
		super.afterBody();
		TemplateFile scanner = exporter.documentPatternMatcher;
		if (!scanner.isEmpty()) {
			// Flips on the body marker; the marker itself is never written, and every section
			// after it is.
			boolean postBody = false;
			Enumeration iter = scanner.getSections();
			while (iter.hasMoreElements()) {
				TemplateFile.Section node = (TemplateFile.Section) iter.nextElement();
				if (postBody) {
					String text = node.expandVariables(htmlRenderer);
					renderer.writeString(text);
				} else if (node.type == TemplateFile.BODY_SECTION)
					postBody = true;
			}
		} else {
			renderer.flushOutput();
			renderer.writeRaw("</body>");
			renderer.writeString("</html>");
		}
	}

	/**
	 * Frameset page: frameset doctype and a head without writeHeader's CSS and script parts. The
	 * element then writes its content at position 0, followed by a closing html tag and no body.
	 */
	protected void renderElement(ConditionalElement anElement) throws GeneratorException {
		if (exporter.xhtml)
			renderer.writeRaw(exporter.xmlDeclaration);
		renderer.writeRaw(exporter.doctypeFrameset);
		if (exporter.addMarkOfTheWeb)
			renderer.writeRaw(SAVED_FROM_COMMENT);
		renderer.writeRaw(exporter.htmlOpenTag);
		renderer.writeRaw("<head>");
		renderer.writeRaw(htmlRenderer.getStartTag());
		if (exporter.addCharset)
			renderer.writeRaw(exporter.metaTag);
		String title = getTitle();
		if (title.length() > 0)
			renderer.writeTemplate("<title>%1%</title>", exporter.escapeHtml(title, 1)); //$NON-NLS-1$
		String customHead = getHtmlHead();
		if (customHead.length() > 0) {
			if (exporter.xhtml)
				customHead = HtmlExporter.wrapScriptsInCdata(customHead);
			renderer.writeRaw(customHead);
		}
		renderer.writeRaw("</head>"); //$NON-NLS-1$
		anElement.setPosition(renderer, 0);
		renderer.writeString("</html>");
	}

	protected void beforeGeneration() throws GeneratorException {
		// Initialised only when the CSS writer's document is this renderer.
		if (cssWriter.document == htmlRenderer)
			cssWriter.init(this);
	}

	protected void afterGeneration() throws GeneratorException {
		// Only the master writes the external stylesheet and clears both template matchers, so
		// templates stay loaded for documents generated before it finishes.
		if (isMaster()) {
			if (exporter.cssFile)
				cssWriter.writeStylesheet(renderer);
			exporter.documentPatternMatcher.clear();
			exporter.cssPatternMatcher.clear();
		}
	}

	protected GeneratorEngine createSession() {
		return new NameContext(this);
	}

	protected ElementImageBuilder createOutputFiles() {
		return new HtmlRenderer(this);
	}

	public Style createStyle() {
		return new FrameSet(this);
	}

	public ElementGroup createElementGroup() {
		return new FrameElement(this);
	}

	public NamedStyle createNamedStyle() {
		return new ClassElement(this);
	}
}
