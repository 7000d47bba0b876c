/*
 * Parses the command line into engine settings, license and library lists, macros and input file
 * names, then builds a DocumentEngine, loads licenses, catalog and library settings and installs
 * the XML catalog resolver. In update mode it reprocesses the templates under one path and exits.
 * Otherwise it loads the config, registers a runner that opens a GeneratorWindow for a template,
 * and passes each input file to the engine's generate call.
 */
package com.syrenix.xml;

import com.syrenix.api.generator.TemplateRunner;
import com.syrenix.api.template.Template;
import com.syrenix.api.util.Settings;
import com.syrenix.util.Application;
import com.syrenix.util.DocumentEngine;
import com.syrenix.util.ErrorReporter;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Interactive template designer. It reads command-line options, then opens each given template or,
 * if none opens, the most recent template or else an empty window.
 */
public class Designer extends Application {

	public static void main(String[] args) {
		initialize();
		ErrorReporter errors=new ErrorReporter();
		// The reporter gets this class's name, the raw arguments and interactive mode before any
		// engine work, so every error path below sees them.
		errors.setApplicationName(new Designer().getClass().getName());
		errors.setArguments(args);
		errors.setInteractive(true);
		String configFile=null;
		Vector licenses=null;
		Vector resourceFiles=null;
		String encoding=null;
		String config=null;
		String update=null;
		boolean recursive=false;
		Vector inputFiles=new Vector();
		Settings macros=null;
		Application.ArgumentReader argHandler=new Application.ArgumentReader(args);
		while (argHandler.hasNext()) {
			String arg=argHandler.next();
			String macroName;
			if (isOption(arg,"-docflexconfig")) {
				configFile=argHandler.nextValue();
			}
			else if (isOption(arg,"-license")) {
				// Licenses and resource files accumulate in lists created on first use, so each
				// repeated option adds one entry and a list stays null when its option is never
				// given.
				if (licenses==null)
					licenses=new Vector();
				licenses.add(argHandler.nextValue());
			}
			else if (isOneOf(arg,XmlOptions.XML_CONFIG_ARGS)) {
				if (resourceFiles==null)
					resourceFiles=new Vector();
				resourceFiles.add(argHandler.nextValue());
			}
			else if (isOneOf(arg,XmlOptions.DEFAULT_CATALOG_ARGS)) {
				encoding=argHandler.nextValue();
			}
			else if (isOption(arg,"-config")) {
				config=FileUtils.normalizeSeparators(argHandler.nextValue());
			}
			else if (isOption(arg,"-updatetemplates")) {
				update=FileUtils.normalizeSeparators(argHandler.nextValue());
			}
			else if (isOption(arg,"-r")) {
				recursive=true;
			}
			else if ((macroName=Messages.matchPrefix(arg,MACRO_ARGS))!=null) {
				if (macros==null)
					macros=new Settings();
				// When the argument already contains '=', the value is inline and no further
				// argument is consumed; otherwise the next argument supplies it. A rejected macro
				// is reported and parsing continues.
				if (!parseOption(arg,macroName,(arg.indexOf('=')<0?argHandler.nextValue():null),
						macros))
					printError("Invalid macro option: ",arg);
			}
			else if (isOneOf(arg,HELP_ARGS)) {
				printHelp("/com/syrenix/resources/designer_help.txt");
				System.exit(0);
			}
			else {
				// An argument that looks like an option but matched no branch is reported, then
				// still added to the input files like any other name.
				if (looksLikeOption(arg))
					printError("Unknown option name '%1%'",arg);
				inputFiles.add(arg);
			}
		}
		try {
			final DocumentEngine flexKit=new DocumentEngine(errors,
					configFile,macros);
			flexKit.addEdition(68881393,2);
			flexKit.addEdition(-818394110,0);
			flexKit.addEdition(-1942729001,0);
			flexKit.addEdition(-1778361179,0);
			flexKit.addEdition(870793097,0);

			flexKit.loadLicenses(licenses);
			if (encoding!=null)
				flexKit.setDefaultCatalogFile(encoding);
			flexKit.setLibraries(resourceFiles);
			XmlCatalogSupport.installResolver(flexKit);
			// Update mode runs before the config is loaded and the runner registered, prints the
			// count, e.g. "3 template(s) updated", and exits with status 0.
			if (update!=null) {
				System.out.println("Updating templates:");
				int updated=flexKit.processTemplates(new File(update),recursive);
				System.out.println(Messages.format("%1% template(s) updated",
						String.valueOf(updated)));
				System.exit(0);
			}
			flexKit.loadConfig(config);
			flexKit.setDebug(true);
			// Each run of the registered runner opens a new GeneratorWindow over the shared
			// engine, which is why flexKit is final for capture by the anonymous class.
			flexKit.registerGenerator(null,new TemplateRunner() {
				public void run(Window frame,Template template) {
					new GeneratorWindow(frame,flexKit,template).display();
				}
			}
			);
			// n counts only templates that opened; a failing file is shown through showOpenError
			// and the loop moves on to the next.
			int n=0;
			for (Enumeration e=inputFiles.elements(); e.hasMoreElements();) {
				String f=(String) e.nextElement();
				try {
					flexKit.generate(f);
					++n;
				}
				catch (Throwable ex) {
					errors.showOpenError(ex,f);
				}
			}
			// If no template opened, including when every given file failed, the most recent
			// template is reopened, or an empty window is shown when there is none.
			if (n==0)
				flexKit.clearCache();
		}
		catch (Throwable ex) {
			// An IOException is printed as plain text rather than reported; any setup failure
			// exits with status 1.
			if (ex instanceof IOException)
				System.out.println(ex.toString());
			else
				errors.reportException(ex);
			System.exit(1);
		}
	}
}
