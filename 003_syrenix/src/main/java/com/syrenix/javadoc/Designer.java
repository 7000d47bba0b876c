package com.syrenix.javadoc;

import com.syrenix.core.Application;
import com.syrenix.core.CommandLineTool;
import com.syrenix.core.Dialogs;
import com.syrenix.core.ListUtils;
import com.syrenix.core.Messages;
import com.syrenix.javadoc.element.DsmRegistry;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Launches the template designer. With -updatetemplates it only updates the templates in that
 * directory and exits. Otherwise every non-option argument is a file to open.
 */
public class Designer extends CommandLineTool {

	public static void main(String[] args) {

		setUp();
		if(!ListUtils.initialize(false))
			System.exit(0);

		String syrenixConfigFile = null;
		Vector licenseFiles = null;
		String configFile = null;
		String updateDir = null;
		boolean recursive = false;

		Vector otherArgs = new Vector();

		ArgumentReader argReader = new ArgumentReader(args);
		while(argReader.hasMoreArgs()) {
			String s = argReader.nextArg();
			if(isOption(s, "-docflexconfig"))
				syrenixConfigFile = argReader.nextValue();
			else if(isOption(s, "-license")) {
				// -license may repeat, and each occurrence adds one more file.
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
			else if(isOneOf(s, helpOptions)) {
				printResource("/com/syrenix/resources/designer_help.txt");
				System.exit(0);
			}
			else {
				// Anything not recognized as an option name is kept as a file to open.
				if(isOptionName(s))
					error("Unknown option name '%1%'", s);
				otherArgs.add(s);
			}
		}
		Dialogs dialogs = new Dialogs();
		dialogs.setAppName(new Designer().getClass().getName());
		dialogs.setArgs(args);


		try {
			Application session = new Application(dialogs, syrenixConfigFile, null);
			session.setLicenseFiles(licenseFiles);
			new DsmRegistry(false).registerAll(session.getDsmManager());

			// Update mode exits here, before any configuration is loaded or the session is
			// started.
			if(updateDir != null) {
				System.out.println("Updating templates:");
				int n = session.updateTemplates(new File(updateDir), recursive);
				System.out.println(Messages.format("%1% template(s) updated", String.valueOf(n)));
				System.exit(0);
			}

			session.loadConfig(configFile);
			session.start(true);

			int count = 0;
			for(Enumeration e = otherArgs.elements(); e.hasMoreElements();) {
				String file = (String) e.nextElement();
				// A file that fails to open is reported and skipped, so the remaining files are
				// still tried.
				try {
					session.openFile(file);
					count++;
				}
				catch(Throwable ex) {
					dialogs.showFileError(ex, file);
				}
			}
			// The default document opens only when none of the given files opened.
			if(count == 0)
				session.openDefault();
		}
		catch(Throwable ex) {
			dialogs.showFatalError(ex);
			System.exit(1);
		}
	}
}
