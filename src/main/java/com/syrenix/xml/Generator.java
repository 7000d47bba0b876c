/*
 * Command-line entry for document generation: arguments from the command line and from '@'
 * argument files fill this object's fields and those inherited from XmlConfig, then start either
 * opens a GeneratorWindow and blocks until it is notified, or generates headless. Both paths build
 * the engine through createFlexKit, which applies licenses, catalog and library settings, installs
 * the XML catalog resolver and loads defaults from the config file. The headless path loads the
 * template, builds the data model from the XML files and generates output, printing prefixed
 * status lines; main turns a false result from start into exit code 1.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.generator.ConsoleProgressIndicator;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.util.Settings;
import com.syrenix.data.DSMTypeRegistry;
import com.syrenix.util.Application;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.DocumentEngine;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

public class Generator extends XmlConfig {

	/**
	 * Engine settings collected from the options; verbose and showDialog default to true, so
	 * without -quiet or -nodialog the dialog is used and progress is printed.
	 */
	private String configFile=null;
	private Vector licenses=null;
	private Vector resourceFiles=null;
	private String encoding=null;
	private boolean verbose=true;
	private boolean showDialog=true;
	private Settings macros=null;

	/**
	 * firstPass is true for the command line and false inside an argument file, which decides
	 * whether '@' entries are expanded and whether an unknown option warns or throws. Any invalid
	 * value throws and ends parsing.
	 */
	private void parseArguments(Application.ArgumentReader argHandler,boolean firstPass)
			throws Exception {
		while (argHandler.hasNext()) {
			String arg=argHandler.next();
			String suffix;
			if (isOption(arg,"-errlog")) {
				errors.setLogFile(argHandler.nextRequiredValue());
			}
			else if (isOption(arg,"-docflexconfig")) {
				configFile=argHandler.nextRequiredValue();
			}
			else if (isOption(arg,"-license")) {
				if (licenses==null)
					licenses=new Vector();
				licenses.add(argHandler.nextRequiredValue());
			}
			else if (isOneOf(arg,XML_CONFIG_ARGS)) {
				if (resourceFiles==null)
					resourceFiles=new Vector();
				resourceFiles.add(argHandler.nextRequiredValue());
			}
			else if (isOneOf(arg,DEFAULT_CATALOG_ARGS)) {
				encoding=argHandler.nextRequiredValue();
			}
			else if (isOneOf(arg,CATALOG_ARGS)) {
				catalogs.add(argHandler.nextRequiredValue());
			}
			else if (isOption(arg,"-config")) {
				projectDir=FileUtils.normalizeSeparators(argHandler.nextRequiredValue());
			}
			else if (isOption(arg,"-format")) {
				// The format name is uppercased here, so "html" and "HTML" reach getOutputFormat
				// alike.
				outputFormat=argHandler.nextRequiredValue().toUpperCase();
			}
			else if (isOption(arg,"-template")) {
				template=argHandler.nextRequiredValue();
				// Only a value that isFilePath accepts gets its separators normalized; other
				// template names are kept as given.
				if (FileUtils.isFilePath(template)) {
					template=FileUtils.normalizeSeparators(template);
				}
			}
			else if (isOption(arg,"-d")) {
				outputDir=FileUtils.normalizeSeparators(argHandler.nextRequiredValue());
			}
			else if (isOption(arg,"-f")) {
				outputFile=argHandler.nextRequiredValue();
			}
			else if (isSwitch(arg,"-launchviewer")) {
				launchViewer=getSwitchValue(arg,"-launchviewer");
				markOptionUsed("-launchviewer");
			}
			else if (isSwitch(arg,"-quiet")) {
				verbose=!getSwitchValue(arg,"-quiet");
			}
			else if (isSwitch(arg,"-nodialog")) {
				// Choice 0 hides the dialog, 1 shows it, and 2 hides it and also silences
				// progress; any other result changes nothing. The reporter's interactive mode then
				// follows showDialog.
				switch (getChoice(arg,"-nodialog",NODIALOG_ARGS)) {
				case 0:
					showDialog=false;
					break;
				case 1:
					showDialog=true;
					break;
				case 2:
					showDialog=false;
					verbose=false;
					break;
				default:
					break;
				}
				errors.setInteractive(showDialog);
			}
			else if ((suffix=Messages.matchPrefix(arg,PARAM_ARGS))!=null) {
				// Parameters are stored into params with the "param." and ".value" affixes; a
				// malformed one aborts parsing with an exception.
				if (!parsePrefixedOption(arg,suffix,(arg.indexOf('=')<0?argHandler.nextRequiredValue():null),
						params,"param.",".value")) {
					throw new Exception("Invalid parameter option: " + arg);
				}
			}
			else if ((suffix=Messages.matchPrefix(arg,OUTPUT_ARGS))!=null) {
				if (!parseOption(arg,suffix,(arg.indexOf('=')<0?argHandler.nextRequiredValue():null),
						options)) {
					throw new Exception("Invalid output option: " + arg);
				}
			}
			else if ((suffix=Messages.matchPrefix(arg,MACRO_ARGS))!=null) {
				if (macros==null)
					macros=new Settings();
				if (!parseOption(arg,suffix,(arg.indexOf('=')<0?argHandler.nextRequiredValue():null),
						macros)) {
					throw new Exception("Invalid macro option: " + arg);
				}
			}
			else if (isOption(arg,"-time")) {
				// -time reads the next two arguments and hands them to setTimeOption in reverse
				// order; any failure becomes an exception naming the option.
				String[] s=argHandler.nextValues(2);
				try {
					ArrayUtil.setTimeOption(s[1],s[0]);
				}
				catch (Exception e) {
					throw new Exception(Messages.format(
							"Invalid '%1%' option: ",arg)+e.getMessage());
				}
			}
			else if (arg.startsWith("@")) {
				// Argument files are expanded only on the first pass, so an '@' entry inside an
				// argument file is skipped rather than read recursively. An empty name after '@'
				// is replaced by a placeholder so the error message still names a file.
				if (firstPass) {
					String s=arg.substring(1);
					if (s.length()==0)
						s="???";
					try {
						parseArguments(new Application.ArgumentReader(s),false);
					}
					catch (FileNotFoundException ex) {
						throw new Exception(Messages.format(
								"Can't find argument file \"%1%\".",s));
					}
					catch (IOException ex) {
						throw new Exception(Messages.format(
								"Can't read argument file \"%1%\": %2%",s,
								ex.getMessage()));
					}
				}
			}
			else {
				// On the command line an unknown option only warns and parsing goes on, while
				// inside an argument file it throws; anything not option-like is an XML input
				// file.
				if (looksLikeOption(arg)) {
					String s=Messages.format("Unknown option name '%1%'",arg);
					if (firstPass)
						printWarning(s);
					else
						throw new Exception(s);
				}
				else
					xmlFiles.add(arg);
			}
		}
	}

	private void printInfo(String msg) {
		// An empty message prints a bare blank line without the tag prefix.
		if (msg.length()==0)
			System.out.println();
		else
			System.out.println(Messages.format("[SyreNix] %1%",msg));
	}

	private void printStatus(final String msg) {
		// Used for status and error text that may hold line breaks, such as the viewer failure
		// message, passing the same prefix pattern as printInfo.
		FileUtils.printLinesFiltered(System.out,msg,"[SyreNix] %1%",false);
	}

	private void printWarning(String msg) {
		System.out.println(
				Messages.format("[SyreNix] %1%","[WARNING] "+msg));
	}

	private DocumentEngine createFlexKit() throws IOException {
		final DocumentEngine flexKit=new DocumentEngine(errors,configFile,macros,"SyreNix/XML Generator",-175534847,1);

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
		// Without -config, defaults come from the engine's default config file; in verbose mode
		// the path is made absolute and a missing file only warns before load reads it.
		if (projectDir==null)
			projectDir=flexKit.getDefaultConfigFile();
		if (verbose) {
			projectDir=(new File(projectDir)).getAbsolutePath();
			printInfo("Loading defaults from: "+projectDir);
			if (!FileUtils.fileExists(projectDir))
				printWarning("File does not exist: "+projectDir);
		}
		load(flexKit);
		return flexKit;
	}

	private boolean runWithDialog() {
		errors.setInteractive(true);
		try {
			// wait must run while holding the window's monitor, and it blocks start until
			// something notifies the window.
			GeneratorWindow gr=new GeneratorWindow(createFlexKit(),this);
			gr.display();
			synchronized (gr) {
				gr.wait();
			}
			return true;
		}
		catch (IOException ex) {
			printStatus(ex.toString());
			return false;
		}
		catch (Throwable ex) {
			errors.reportException(ex);
			return false;
		}
	}

	private boolean runHeadless() {
		// stays true until the template has been loaded
		boolean hopeless=true;
		SwingUtils.initHeadless();
		try {
			DocumentEngine de=createFlexKit();
			// A missing template or an unknown format returns false at once, without the failure
			// banner printed at the end.
			if (Messages.isBlank(template)) {
				printStatus("No template file specified");
				return false;
			}
			OutputFormat format=de.getOutputFormat(outputFormat);
			if (format==null) {
				printStatus(Messages.format("Unknown format name '%1%'",
						outputFormat));
				return false;
			}
			applyOptions(format);
			com.syrenix.api.generator.Generator gen=format.getGenerator();
			long beginTime=System.currentTimeMillis();
			// The indicator reads verbose on each call instead of copying it, and prefixes its
			// lines with the same tag as printInfo.
			gen.setProgressIndicator(new ConsoleProgressIndicator() {
				public boolean isVerbose() {
					return Generator.this.verbose;
				}

				protected void printMessage(String txt) {
					System.out.println(Messages.format("[SyreNix] %1%",txt));
				}
			}
			);
			gen.load(template,getClass());
			hopeless=false;
			// Parameters are read only after the template has loaded, since their list comes from
			// it.
			readParams(gen.getTemplate().getParamList());
			if (verbose) {
				printInfo("Template file: "+gen.getTemplate().getFileName());
				Vector types=((DSMTypeRegistry)de.getDataSource()).getLoadedUrls();
				if (!types.isEmpty()) {
					ArrayUtil.sort(types,true);
					printInfo("Using XML type(s) from: "+Messages.join(types,';'));
				}
				printInfo("Output format: "+format.getName());
				// In verbose mode generateFiles supplies the output and associated-files locations
				// before generation; a null first entry is skipped.
				File[] output=gen.generateFiles(outputDir,outputFile,null,null);
				if (output[0]!=null)
					printInfo("Output file: "+output[0].getAbsoluteFile());
				printInfo("Associated files directory: "+output[1].getAbsoluteFile());
			}
			DSM dsm=null;
			DSMType dsmType=gen.getTemplate().getDsmType();
			// Only an XML data-model type needs input files and catalogs; without files it reports
			// and leaves dsm null, so the run returns false. Other types build their model with no
			// sources.
			if (dsmType instanceof XmlDsmType) {
				if (xmlFiles.isEmpty()) {
					printStatus("No XML file(s) specified");
				}
				else {
					XmlDsmType xdt=(XmlDsmType) dsmType;
					xdt.getContext().setCatalogs(catalogs);
					dsm=xdt.createDsm(xmlFiles.toArray(),gen.getProgressIndicator());
				}
			}
			else {
				dsm=dsmType.createDsm(null,gen.getProgressIndicator());
			}
			if (dsm==null)
				return false;
			File outFile=gen.generate(dsm,null,outputDir,outputFile);
			int nErr=errors.getErrorCount();
			// Recorded errors do not fail the run: it prints COMPLETE, shows them, and still
			// returns true.
			if (nErr>0) {
				printInfo("GENERATION COMPLETE");
				errors.showErrors();
			}
			else
				printInfo("GENERATION SUCCESSFUL");
			printInfo(Messages.format("%1% document(s) generated",
					String.valueOf(gen.getMaxPages())));
			// Milliseconds become seconds rounded to one decimal, e.g. 2345 ms gives 2.345 and
			// then 2.3.
			double time=(System.currentTimeMillis()-beginTime)/1000.0;
			time=ArrayUtil.round(time,1);
			printInfo(Messages.format("Elapsed time: %1% seconds",
					Messages.formatNumber(time)));
			if (outFile!=null) {
				// The result path is printed only when quiet, since verbose mode already printed
				// the output file.
				if (!verbose)
					printInfo("Result file: "+(outFile.getAbsolutePath()));
				if (launchViewer) {
					// A viewer launch failure is printed but leaves the result true.
					try {
						de.getListener().openUrl(
								outFile.toURL(),
								format.getFileExtension());
					}
					catch (Exception ex) {
						printStatus("Cannot launch document viewer:\n"+
								ex.getMessage());
					}
				}
			}
			return true;
		}
		catch (Throwable ex) {
			// Before the template has loaded, any failure is reported against the name given by
			// -template, when there is one.
			if (hopeless&&template!=null) {
				errors.reportException(ex,template.toString());
			}
			else {
				// Once the template has loaded, an IOException is reported by its message only.
				if (!hopeless&&ex instanceof IOException) {
					errors.reportMessage(ex.getMessage());
				}
				else {
					errors.reportException(ex);
				}
			}
		}
		// Reached only after an exception; the reporter's finish runs before returning false.
		printInfo("GENERATION FAILED");
		errors.finish();
		return false;
	}

	public boolean start(String[] args,String[] args2) {
		System.out.println(getVersionInfo());
		System.out.println(
				"(C) Copyright 2002-2014 Sample Vendor Ltd,\n"+
				"Example Software GmbH. All rights reserved.");

		errors.setApplicationName(getClass().getName());
		errors.setArguments(args);
		try {
			// The second list is parsed after the first, so its single-valued options override,
			// while list options and input files accumulate.
			parseArguments(new Application.ArgumentReader(args),true);
			if (args2!=null)
				parseArguments(new Application.ArgumentReader(args2),true);
		}
		catch (Exception ex) {
			printStatus(ex.toString());
			return false;
		}
		// The mode is chosen only after both lists are parsed, so the last -nodialog given decides
		// it.
		return showDialog ? runWithDialog() : runHeadless();
	}

	public static void main(String[] args) {
		System.exit((new Generator().start(args,null))
				? 0 : 1);
	}
}
