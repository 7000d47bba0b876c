package com.syrenix.javadoc;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.GeneratorLogger;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.template.Template;
import com.syrenix.core.Dialogs;
import com.syrenix.core.ListUtils;
import com.syrenix.core.Messages;
import com.syrenix.core.SwingUtils;
import com.syrenix.core.Application;
import com.syrenix.core.CommandLineTool;
import com.syrenix.javadoc.element.DsmRegistry;
import com.sun.javadoc.DocErrorReporter;
import com.sun.javadoc.LanguageVersion;
import com.sun.javadoc.RootDoc;

import java.io.File;
import java.io.IOException;

/**
 * Javadoc doclet entry point. Javadoc calls the static methods, so all parsed options live in one
 * static instance shared by optionLength, validOptions and start.
 */
public class Doclet {

	static DocletOptions options = new DocletOptions();

	public static LanguageVersion languageVersion() {
		return LanguageVersion.JAVA_1_5;
	}

	public static int optionLength(String name) {
		return options.getOptionLength(name);
	}

	public static boolean validOptions(String[][] docletOptions, DocErrorReporter reporter) {
		return options.parseOptions(docletOptions, reporter);
	}

	private static Application createSession(final RootDoc root,
			Dialogs dialogs) throws DSMException, IOException {
		Application session = new Application(dialogs, options.syrenixConfigFile);
		session.setLicenseFiles(options.licenseFiles);
		new DsmRegistry(true).registerAll(session.getDsmManager());

		// The config file is resolved here only so it can be printed; loadSettings falls back to
		// the same default when it is still null.
		if(Doclet.options.verbose) {
			if(options.configFile == null)
				options.configFile = session.getDefaultConfigFile();
			printMessage(root, "Loading defaults from: " + options.configFile);
		}
		// Must run before resolveLinks, which relies on outputDir, and loadSettings may take
		// outputDir from the saved settings.
		options.loadSettings(session);
		options.resolveLinks(root);
		return session;
	}

	public static boolean start(final RootDoc root) {

		if(options.verbose || options.showDialog) {
			root.printNotice(Messages.EMPTY);
			root.printNotice(CommandLineTool.getVersionInfo());
			root.printNotice("(C) Copyright 2002-2012 Example Labs,\nSample Vendor GmbH. All rights reserved.");
		}

		if(!ListUtils.initialize(false))
			return false;

		// Routes dialog messages to javadoc notices, so they appear in the javadoc console output.
		Dialogs dialogs = new Dialogs() {
			@Override
			protected void showMessage(String msg) {
				root.printNotice("[SyreNix] " + msg);
			}
			@Override
			protected void printText(String text) {
				root.printNotice(text);
			}
		};
		dialogs.setAppName(new Doclet().getClass().getName());
		dialogs.setArgs(options.remainingArgs);

		if(options.showDialog) {
			try {
				GeneratorDialog dlg = new GeneratorDialog(
						createSession(root, dialogs), root);
				dlg.show();
				// start blocks until something notifies on the dialog object. Returning earlier
				// would end the javadoc run while the dialog is still open.
				synchronized(dlg) {
					dlg.wait();
				}
				return true;
			}
			catch(IOException ex) {
				printError(root, ex.toString());
			}
			catch(Throwable t) {
				dialogs.showFatalError(t);
			}
			return false;
		}
		else { // No dialog

			boolean generationStarted = false;

			SwingUtils.init();
			dialogs.setInteractive(false);
			if(options.errorLogFile != null) {
				dialogs.setErrorLog(options.errorLogFile);
			}

			try {
				// Initialize task:

				Application session = createSession(root, dialogs);

				// Checked only after createSession, because loadSettings may take the template
				// from saved settings.
				if(options.templateFile == null || options.templateFile.length() == 0) {
					printError(root, "No template file specified");
					return false;
				}
				OutputFormat format = session.getOutputFormat(options.formatName);
				if(format == null) {
					printError(root, Messages.format("Unknown format name '%1%'", options.formatName));
					return false;
				}
				options.applyOutputOptions(format);

				Generator gen = format.createGenerator();
				long startTime = System.currentTimeMillis();

				// Report progress as javadoc notices:

				gen.setLogger(new GeneratorLogger() {

					@Override
					public boolean isEnabled() {
						return options.verbose;
					}

					@Override
					protected void log(String message) {
						printMessage(root, message);
					}
				});

				gen.loadTemplate(options.templateFile, options.getClass
						());
				// Failures before this point are reported as template load errors; later ones are
				// reported as generation errors.
				generationStarted = true;

				Template tpl = gen.getTemplate();
				options.applyParams(tpl.getParams());

				// Associated files go to "doc-files" only for HTML output with a template of kind
				// 0.
				String assocDir = format.getName() == "HTML" && tpl.getKind() == 0
						? "doc-files" : null;

				if(options.verbose) {
					printMessage(root, "Template file: " + tpl.getPath());
					printMessage(root, "Output format: " + format.getName());

					// files[0] may be null; only files[1] is always printed.
					File[] files = gen.getOutputFiles(options.outputDir, options.outputFile, assocDir, null);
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
					// Errors that did not stop generation are listed, and the run still returns
					// true.
					printMessage(root, "GENERATION COMPLETE");
					dialogs.reportErrors();
				}
				else
					printMessage(root, "GENERATION SUCCESSFUL");
				printMessage(root, Messages.format("%1% document(s) generated", String.valueOf(gen.getDocumentCount())));
				// Milliseconds become seconds rounded to one decimal, e.g. 1234 ms gives 1.234,
				// shown as 1.2.
				double timeInSec = (System.currentTimeMillis()-startTime)/1000.0;
				printMessage(root, Messages.format("Elapsed time: %1% seconds",
						Messages.formatNumber(ListUtils.round(timeInSec, 1))));

				if(result != null) {
					if(!options.verbose)
						printMessage(root, "Result file: " + result.getAbsolutePath());
					if(options.launchViewer) {
						try {
							session.getViewerLauncher().launch(result.toURL(), format.getContentType());
						}
						catch(Exception ex) {
							printError(root, "Cannot launch document viewer:\n" + ex.getMessage());
						}
					}
				}
				return true;
			}
			catch(Throwable t) {
				// A template that failed to load gets a load error naming the file; an IOException
				// shows only its message.
				if(!generationStarted)
					dialogs.showLoadError(t, options.templateFile.toString());
				else if(t instanceof IOException)
					dialogs.showErrorMessage(t.getMessage());
				else
					dialogs.showError(t);
				printMessage(root, "GENERATION FAILED");
				dialogs.reportFailure();
				return false;
			}
		}
	}

	private static void printMessage(RootDoc root, String msg) {
		root.printNotice("[SyreNix] " + msg);
	}

	/**
	 * Newlines become spaces, so each error stays on one javadoc line.
	 */
	static void printError(DocErrorReporter reporter, String msg) {
		reporter.printError("[SyreNix] " + msg.replace('\n', ' '));
	}
 }
