/*
 * Runs the designer application from the command line. main reads the options, then builds an
 * ErrorReporter and a DocumentEngine, loads licenses and registers types on the engine's data
 * source. After that it either updates the templates in a directory and exits, or loads the
 * configuration and generates output for each argument that is not an option.
 */
package com.syrenix.javadoc;

import com.syrenix.util.DocumentEngine;
import com.syrenix.util.Application;
import com.syrenix.util.ErrorReporter;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.javadoc.element.DsmRegistry;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class Designer extends Application {

	public static void main(String[] args) {

		initialize();
		// If this initialization returns false, the program exits with status 0 before any
		// argument is read.
		if(!ArrayUtil.initialize(false))
			System.exit(0);

		String syrenixConfigFile = null;
		Vector licenseFiles = null;
		String configFile = null;
		String updateDir = null;
		boolean recursive = false;

		Vector otherArgs = new Vector();

		ArgumentReader argReader = new ArgumentReader(args);
		while(argReader.hasNext()) {
			String s = argReader.next();
			if(isOption(s, "-docflexconfig"))
				syrenixConfigFile = argReader.nextValue();
			else if(isOption(s, "-license")) {
				// The list is created on first use, so it stays null when no -license is given;
				// repeated -license options add up.
				if(licenseFiles == null)
					licenseFiles = new Vector();
				licenseFiles.add(argReader.nextValue());
			}
			else if(isOption(s, "-config"))
				configFile = argReader.nextValue();
			else if(isOption(s, "-updatetemplates"))
				updateDir = argReader.nextValue();
			else if(isOption(s, "-r"))
				recursive = true;
			else if(isOneOf(s, HELP_ARGS)) {
				printHelp("/com/syrenix/resources/designer_help.txt");
				System.exit(0);
			}
			else {
				// An unknown option is reported but still kept in otherArgs, so it is later passed
				// to generate like a file name.
				if(looksLikeOption(s))
					printError("Unknown option name '%1%'", s);
				otherArgs.add(s);
			}
		}
		ErrorReporter dialogs = new ErrorReporter();
		dialogs.setApplicationName(new Designer().getClass().getName());
		dialogs.setArguments(args);


		try {
			DocumentEngine session = new DocumentEngine(dialogs, syrenixConfigFile, null);
			session.loadLicenses(licenseFiles);
			new DsmRegistry(false).registerTypes(session.getDataSource());

			// -updatetemplates ends the run early with status 0: the configuration is never loaded
			// and no files are generated; -r only matters here.
			if(updateDir != null) {
				System.out.println("Updating templates:");
				int n = session.processTemplates(new File(updateDir), recursive);
				System.out.println(Messages.format("%1% template(s) updated", String.valueOf(n)));
				System.exit(0);
			}

			session.loadConfig(configFile);
			session.setDebug(true);

			// count includes only files whose generate call did not throw, because each failure is
			// reported and the loop goes on.
			int count = 0;
			for(Enumeration e = otherArgs.elements(); e.hasMoreElements();) {
				String file = (String) e.nextElement();
				try {
					session.generate(file);
					count++;
				}
				catch(Throwable ex) {
					dialogs.showOpenError(ex, file);
				}
			}
			// The cache is cleared only when nothing was generated, which includes the case of no
			// file arguments at all.
			if(count == 0)
				session.clearCache();
		}
		catch(Throwable ex) {
			// A failure outside the per-file loop, for example while building the engine or
			// loading licenses or configuration, ends the program with status 1.
			dialogs.reportException(ex);
			System.exit(1);
		}
	}
}
