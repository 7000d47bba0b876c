/*
 * Defines the abstract API for controlling document processing, with two static factories that
 * open a project from a file name, optionally with extra properties, by building a DocumentEngine.
 * The declared methods cover configuration such as properties, locale config, encoding, output
 * directory and class loader, plus the data source, function registry and formatter. Templates can
 * be loaded from a file name, URL or name with class, registered, listed and run by name through
 * generate, and node types map to TemplateRunner generators. Implementations supply all behaviour,
 * including any caching cleared by clearCache.
 */
package com.syrenix.api;

import com.syrenix.api.dsm.DataSource;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.TemplateRunner;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.template.Template;
import com.syrenix.api.util.LinkOpener;
import com.syrenix.util.DocumentEngine;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/** Methods for controlling processing of documents */
public abstract class Project {
	/**
	 * Returns a DocumentEngine, the concrete subtype, built with a null first argument and the
	 * given file name; any IOException from its constructor reaches the caller.
	 */
	public static Project open(String fileName) throws IOException {
		return new DocumentEngine(null, fileName);
	}
	
	/**
	 * Same as the one-argument open, but hands the supplied Properties to the DocumentEngine
	 * constructor.
	 */
	public static Project open(String fileName, Properties properties) throws IOException {
		return new DocumentEngine(null, fileName, properties);
	}
	
	public abstract Properties getProperties();
	public abstract String getName();
	public abstract String getRootPath();
	public abstract String getOutputDir();
	public abstract void setOutputDir(String dir);
	public abstract void setLibraries(Vector libraries);
	public abstract Enumeration getKeys();
	/**
	 * The locale string is passed straight to the implementation, which picks the configuration to
	 * load from it.
	 */
	public abstract void loadConfig(String locale);
	public abstract String getEncoding();
	public abstract void setEncoding(String encoding);
	public abstract String getDefaultConfigFile();
	public abstract void setClassLoader(ClassLoader cl);
	public abstract ClassLoader getClassLoader2();
	public abstract DataSource getDataSource();
	public abstract FunctionRegistry getFunctionRegistry();
	public abstract void setFormatter(Formatter formatter);
	public abstract Formatter getFormatter();
	/**
	 * Templates load by file name, by URL, or by name together with a class; either an I/O error
	 * or a SyreNixException may be thrown.
	 */
	public abstract Template loadTemplate(String fileName) throws SyreNixException, IOException;
	public abstract Template loadTemplate(URL url) throws SyreNixException, IOException;
	public abstract Template loadTemplate(String fileName, Class cl) throws SyreNixException, IOException;
	public abstract void clearCache();
	public abstract void registerTemplate(Template template);
	public abstract void generate(String templateName) throws SyreNixException, IOException;
	public abstract void setDebug(boolean debug);
	public abstract boolean isDebug();
	/**
	 * Generators are keyed by node Class, so getGenerator with the same Class retrieves what was
	 * registered here.
	 */
	public abstract void registerGenerator(Class nodeType, TemplateRunner generator);
	public abstract TemplateRunner getGenerator(Class nodeType);
	public abstract void setListener(LinkOpener listener);
	public abstract LinkOpener getListener();
	public abstract OutputFormat getOutputFormat(String name);
	public abstract String[] listTemplates();
}
