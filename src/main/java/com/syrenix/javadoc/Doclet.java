/*
 * Implements the classic javadoc doclet entry points on one shared static DocletOptions. javadoc
 * calls optionLength and validOptions first, which record the options. start then runs the
 * generator. In dialog mode start opens a GeneratorDialog and blocks until the dialog's monitor is
 * notified. Otherwise it builds a session, resolves the output format and the template, applies
 * parameters, generates the documentation and reports the results as javadoc notices.
 */
package com.syrenix.javadoc;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.ConsoleProgressIndicator;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.template.Template;
import com.syrenix.util.ErrorReporter;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.DocumentEngine;
import com.syrenix.util.Application;
import com.syrenix.javadoc.element.DsmRegistry;
import com.sun.javadoc.DocErrorReporter;
import com.sun.javadoc.LanguageVersion;
import com.sun.javadoc.RootDoc;

import java.io.File;
import java.io.IOException;

public class Doclet {

	/**
	 * Shared by all entry points: validOptions fills it and start reads it, so its state lasts
	 * across the javadoc calls.
	 */
	static DocletOptions options = new DocletOptions();

	public static LanguageVersion languageVersion() {
		return LanguageVersion.JAVA_1_5;
	}

	/**
	 * The length counts the option name itself, so a plain switch gives 1, an option with one
	 * value gives 2, and 0 marks the name as unrecognized.
	 */
	public static int optionLength(String name) {
		return options.getOptionLength(name);
	}

	public static boolean validOptions(String[][] docletOptions, DocErrorReporter reporter) {
		return options.parseOptions(docletOptions, reporter);
	}

	/**
	 * The order matters: loadSettings fills in outputDir and other unset fields, and only after
	 * that can resolveLinks resolve -link paths against the output directory.
	 */
	private static DocumentEngine createSession(final RootDoc root,
			ErrorReporter dialogs) throws DSMException, IOException {
		DocumentEngine session = new DocumentEngine(dialogs, options.syrenixConfigFile);
		session.loadLicenses(options.licenseFiles);
		new DsmRegistry(true).registerTypes(session.getDataSource());

		// In verbose mode the default config path is resolved early only so it can be printed;
		// loadSettings would otherwise apply the same default.
		if(Doclet.options.verbose) {
			if(options.configFile == null)
				options.configFile = session.getDefaultConfigFile();
			printMessage(root, "Loading defaults from: " + options.configFile);
		}
		options.loadSettings(session);
		options.resolveLinks(root);
		return session;
	}

	public static boolean start(final RootDoc root) {

		// The banner is printed only in verbose or dialog mode.
		if(options.verbose || options.showDialog) {
			root.printNotice(Messages.EMPTY);
			root.printNotice(Application.getVersionInfo());
			root.printNotice("(C) Copyright 2002-2012 Example Labs,\nSample Vendor GmbH. All rights reserved.");
		}

		if(!ArrayUtil.initialize(false))
			return false;

		// Routes the reporter's log lines and raw text to javadoc notices, so messages show up in
		// javadoc's own output.
		ErrorReporter dialogs = new ErrorReporter() {
			@Override
			protected void printLogLine(String msg) {
				root.printNotice("[SyreNix] " + msg);
			}
			@Override
			protected void printRaw(String text) {
				root.printNotice(text);
			}
		};
		dialogs.setApplicationName(new Doclet().getClass().getName());
		dialogs.setArguments(options.remainingArgs);

		// The dialog branch blocks on the dialog's monitor and returns true once the wait ends; an
		// IOException is printed as a javadoc error and any other failure goes to the reporter,
		// and both of these return false.
		if(options.showDialog) {
			try {
				GeneratorDialog dlg = new GeneratorDialog(
						createSession(root, dialogs), root);
				dlg.show();
				synchronized(dlg) {
					dlg.wait();
				}
				return true;
			}
			catch(IOException ex) {
				printError(root, ex.toString());
			}
			catch(Throwable t) {
				dialogs.reportException(t);
			}
			return false;
		}
		else { // No dialog

			// Lets the catch block tell a failure before the template was loaded from a failure
			// after it.
			boolean generationStarted = false;

			SwingUtils.init();
			dialogs.setInteractive(false);
			if(options.errorLogFile != null) {
				dialogs.setLogFile(options.errorLogFile);
			}

			try {
				// Initialize task:

				DocumentEngine session = createSession(root, dialogs);

				// The template may come from the command line or, through loadSettings, from the
				// settings file; an empty path counts as missing.
				if(options.templateFile == null || options.templateFile.length() == 0) {
					printError(root, "No template file specified");
					return false;
				}
				OutputFormat format = session.getOutputFormat(options.formatName);
				if(format == null) {
					printError(root, Messages.format("Unknown format name '%1%'", options.formatName));
					return false;
				}
				// Output options are written into the format before its generator is taken, so the
				// generator sees them.
				options.applyOutputOptions(format);

				Generator gen = format.getGenerator();
				long startTime = System.currentTimeMillis();

				// Report progress as javadoc notices:

				gen.setProgressIndicator(new ConsoleProgressIndicator() {

					@Override
					public boolean isEnabled() {
						return options.verbose;
					}

					@Override
					protected void printMessage(String message) {
						Doclet.printMessage(root, message);
					}
				});

				gen.load(options.templateFile, options.getClass
						());
				generationStarted = true;

				Template tpl = gen.getTemplate();
				// Parameter values from the command line and the settings file are applied to the
				// loaded template's parameter list.
				options.applyParams(tpl.getParamList());

				String assocDir = format.getName() == "HTML" && tpl.getTemplateType() == 0
						? "doc-files" : null;

				if(options.verbose) {
					printMessage(root, "Template file: " + tpl.getFullPath());
					printMessage(root, "Output format: " + format.getName());

					// This only computes target paths for printing: element 0 is the output file
					// and may be null, element 1 is the associated-files directory.
					File[] files = gen.generateFiles(options.outputDir, options.outputFile, assocDir, null);
					if(files[0] != null)
						printMessage(root, "Output file: " + files[0].getAbsoluteFile());
					printMessage(root, "Associated files directory: " + files[1].getAbsoluteFile());
				}

				// Generate documentation:

				File result = gen.generate(
						tpl.getDsmType().createDsm(options.getDocletState(root), null),
						null, options.outputDir, options.outputFile, assocDir, options.sourcePath);

				// Notify results:

				if(dialogs.getErrorCount() > 0) {
					printMessage(root, "GENERATION COMPLETE");
					dialogs.showErrors();
				}
				else
					printMessage(root, "GENERATION SUCCESSFUL");
				printMessage(root, Messages.format("%1% document(s) generated", String.valueOf(gen.getMaxPages())));
				// Milliseconds divided by 1000.0 give seconds; for example 2345 ms becomes 2.345
				// before it is rounded for display.
				double timeInSec = (System.currentTimeMillis()-startTime)/1000.0;
				printMessage(root, Messages.format("Elapsed time: %1% seconds",
						Messages.formatNumber(ArrayUtil.round(timeInSec, 1))));

				if(result != null) {
					// In verbose mode the output path was already printed above, so here it is
					// printed only when not verbose.
					if(!options.verbose)
						printMessage(root, "Result file: " + result.getAbsolutePath());
					if(options.launchViewer) {
						// A viewer failure is printed as an error but does not change the result
						// of the run.
						try {
							session.getListener().openUrl(result.toURL(), format.getMimeType());
						}
						catch(Exception ex) {
							printError(root, "Cannot launch document viewer:\n" + ex.getMessage());
						}
					}
				}
				return true;
			}
			catch(Throwable t) {
				// A failure before the template loaded is reported together with the template
				// path, an IOException during generation is reported by its message only, and
				// anything else is reported as a full exception.
				if(!generationStarted && options.templateFile != null)
					dialogs.reportException(t, options.templateFile.toString());
				else if(generationStarted && t instanceof IOException)
					dialogs.reportMessage(t.getMessage());
				else
					dialogs.reportException(t);
				printMessage(root, "GENERATION FAILED");
				dialogs.finish();
				return false;
			}
		}
	}

	private static void printMessage(RootDoc root, String msg) {
		root.printNotice("[SyreNix] " + msg);
	}

	static void printError(DocErrorReporter reporter, String msg) {
		// Newlines are replaced with spaces so that a message such as the viewer error stays on
		// one error line.
		reporter.printError("[SyreNix] " + msg.replace('\n', ' '));
	}
 }
