/*
 * Constants for the XML generator: parameter names and key prefixes, the Option declarations that
 * tie each parameter to a value kind, flags and an "xml.*" setting key, command-line switch
 * spellings, and fixed message texts. Every member is a static constant, so the interface holds no
 * state.
 */
package com.syrenix.xml;

import com.syrenix.model.AttributeDef;
import com.syrenix.model.Option;

public interface XmlOptions {
	
	public static final int DEFAULT_LIMIT = 700;
	
	public static final String PARAM_PREFIX = "param.";
	public static final String OPTION_PREFIX = "option.";
	
	public static final String TEMPLATE_PARAM = "template";
	public static final String XML_FILES_PARAM = "xml.files";
	public static final String XML_CATALOGS_PARAM = "xml.catalogs";
	public static final String OUTPUT_FORMAT_PARAM = "output.format";
	
	public static final String OUTPUT_DIR_PARAM = "output.dir";
	public static final String OUTPUT_FILE_PARAM = "output.file";
	public static final String LAUNCH_VIEWER_PARAM = "output.launchViewer";	
	public static final String CLOSE_ON_FINISH_PARAM = "gui.closeOnFinish";
	
	/**
	 * Each declaration names one of the parameter constants above and carries an AttributeDef with
	 * code 8 and an "xml.*" key; output.format also carries an AttributeDef with code 3 and the
	 * value "HTML". Four of the eight declarations pass true after the numeric kind.
	 */
	public static final Option[] OPTION_DECLARATIONS = new Option[] {
		new Option(
				TEMPLATE_PARAM, 9, true,
				Option.FLAG_RELATIVE_PATH,
				new AttributeDef(8, "xml.template")), 
		new Option(
				XML_FILES_PARAM, 10, true,
				Option.FLAG_RELATIVE_PATH,
				new AttributeDef(8, "xml.files")),
		new Option(
				XML_CATALOGS_PARAM, 10, 
				Option.FLAG_RELATIVE_PATH,
				new AttributeDef(8, "xml.catalogs")),
		new Option(
				OUTPUT_FORMAT_PARAM, 1, 
				Option.FLAG_ABSOLUTE_PATH, 
				new AttributeDef(3, "HTML"),
				new AttributeDef(8, "xml.outputFormat")),
		new Option(
				OUTPUT_DIR_PARAM, 11, true,
				Option.FLAG_RELATIVE_PATH,
				new AttributeDef(8, "xml.outputDir")),
		new Option(
				OUTPUT_FILE_PARAM, 1, true,
				Option.FLAG_NULL_IF_EMPTY,
				new AttributeDef(8, "xml.outputFile")),
		new Option(
				LAUNCH_VIEWER_PARAM, 5, 
				Option.FLAG_ABSOLUTE_PATH,
				new AttributeDef(8, "xml.launchViewer")), 
		new Option(
				CLOSE_ON_FINISH_PARAM, 5, 
				new AttributeDef(8, "xml.closeOnFinish")),
	};
	
	public static final String TEMPLATE_LIST_RESOURCE = "/com/syrenix/xml/template.list";

	/**
	 * Each array groups alternative spellings of one command-line switch.
	 */
	public static final String[] XML_CONFIG_ARGS = new String[] { "-xmlconfig", "-xmltype" };
	public static final String[] CATALOG_ARGS = new String[] { "-catalog", "-xmlcatalog" };
	public static final String[] DEFAULT_CATALOG_ARGS = new String[] { "-defaultcatalog" };
	
	public static final int NO_FLAGS = 0;
	
	public static final String PRODUCT_NAME = "SyreNix/XML Generator";
	
	/**
	 * The concatenation yields "[SyreNix] %1%", using the same %1% placeholder style that
	 * Messages.format fills.
	 */
	public static final String TITLE_FORMAT = "[SyreNix]" + " %1%";
	
	public static final String USING_TYPES_MESSAGE = "Using XML type(s) from: ";
	public static final String NO_FILES_MESSAGE = "No XML file(s) specified";
}
