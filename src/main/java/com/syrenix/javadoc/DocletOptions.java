/*
 * Holds the doclet's option state and serves it to the javadoc entry points. The constructor loads
 * extra option lengths from a bundled properties resource, and getOptionLength answers javadoc's
 * length queries. parseOptions then records the command-line values. loadSettings fills any value
 * still unset from a settings file, so the command line wins. resolveLinks reads package-list
 * files for the -link and -linkoffline options into a map from package name to document path.
 * getDocletState bundles the root, that map and the access filter for the generator.
 */
package com.syrenix.javadoc;

import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.template.ParameterRegistry;
import com.syrenix.api.util.Settings;
import com.syrenix.util.FileUtils;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.DocumentEngine;
import com.syrenix.util.Application;
import com.syrenix.util.model.SettingsFile;
import com.sun.javadoc.DocErrorReporter;
import com.sun.javadoc.RootDoc;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class DocletOptions extends Application implements OptionSource {

	/**
	 * Switches take no value, so their length is 1.
	 */
	private static final String[] launchOptions = { "-launchviewer", "-quiet", "-nodialog" };
	/**
	 * Each of these takes one value, so its length is 2.
	 */
	private static final String[] argOptions = { "-docflexconfig", "-license", "-errlog",
		"-config", "-template", "-format",
		"-d", "-f", "-link" };

	/**
	 * Takes a link and a package-list location, so its length is 3.
	 */
	private static final String[] offlineLinkOptions = { "-linkoffline" };

	/**
	 * Holds every token of every option array, including recognized ones; it is null when javadoc
	 * passed no options.
	 */
	String[] remainingArgs = null;

	String templateFile = null;
	String formatName = null;
	String outputDir = null;
	String outputFile = null;
	String sourcePath = null;

	// 3 = public, 2 = protected, 1 = package, 0 = private
	private int accessFilter = 2;

	boolean verbose = true;
	boolean launchViewer = false;
	/**
	 * The dialog is shown unless -nodialog chooses otherwise.
	 */
	boolean showDialog = true;

	String syrenixConfigFile = null;
	Vector licenseFiles = null;
	String errorLogFile = null;

	String configFile = null;
	SettingsFile settings = null;

	private Settings paramSettings = new Settings();
	private Settings optionSettings = new Settings();

	/**
	 * Maps each package name read from a package-list file to its link path; it stays null until
	 * at least one line has been read.
	 */
	private HashMap links = null;
	/**
	 * Holds a String for each -link and a two-element String array for each -linkoffline, in
	 * command-line order.
	 */
	private Vector runtimeLinks = null;

	private HashMap optionLengths = new HashMap();

	public DocletOptions() {
		loadRecognizedOptions();
	}

	/**
	 * Checks run in order: switches, single-value options, offline links, prefixed parameter and
	 * output options, then lengths from the resource. A prefixed name with '=' after its first
	 * character carries its value inline, so it counts as 1; otherwise the next argument is its
	 * value and it counts as 2.
	 */
	int getOptionLength(String name) {
		if(isSwitch(name, launchOptions)) return 1;
		if(Arrays.asList(argOptions).contains(name)) return 2;
		if(Arrays.asList(offlineLinkOptions).contains(name)) return 3;

		if(Messages.matchPrefix(name, PARAM_ARGS) != null || Messages.matchPrefix(name, OUTPUT_ARGS) != null)
			return name.indexOf('=') > 0 ? 1 : 2;

		OptionInfo info = (OptionInfo) optionLengths.get(name);
		if(info != null)
			return info.length;
		return 0;
	}

	/**
	 * Options that match no branch are ignored without notice. An invalid prefixed option prints
	 * an error and returns false immediately, leaving the remaining arrays unparsed.
	 */
	boolean parseOptions(String[][] options, DocErrorReporter reporter) {

		Vector otherArgs = new Vector();

		remainingArgs = null;
		for(int i = 0; i < options.length; i++) {
			ArrayUtil.addAll(otherArgs, options[i]);

			String[] a = options[i];
			String name = a[0];
			if(isOption(name, "-docflexconfig")) syrenixConfigFile = a[1];
			else if(isOption(name, "-license")) {
				if(licenseFiles == null)
					licenseFiles = new Vector();
				licenseFiles.add(a[1]);
			}
			else if(isOption(name, "-errlog")) errorLogFile = a[1];
			else if(isOption(name, "-config")) configFile = a[1];
			else if(isOption(name, "-template")) templateFile = a[1];
			else if(isOption(name, "-format")) formatName = a[1];
			else if(isOption(name, "-d")) outputDir = a[1];
			else if(isOption(name, "-f")) outputFile = a[1];
			else if(isSwitch(name, "-launchviewer")) {
				launchViewer = getSwitchValue(name, "-launchviewer");
				markOptionUsed("-launchviewer");
			}
			else if(isSwitch(name, "-quiet")) // No generation progress info
				verbose = !getSwitchValue(name, "-quiet");
			else if(isSwitch(name, "-nodialog")) {
				// Choice 0 hides the dialog, 1 shows it, and 2 hides it and also turns off
				// progress output; any other index leaves showDialog unchanged.
				switch(getChoice(name, "-nodialog", NODIALOG_ARGS)) {
				case 0:
					showDialog = false;
					break;
				case 1:
					showDialog = true;
					break;
				case 2:
					showDialog = false;
					verbose = false;
					break;
				}
			}
			else if(isOption(name, "-link")) {
				if(runtimeLinks == null)
					runtimeLinks = new Vector();
				runtimeLinks.add(a[1]);
			}
			else if(isOption(name, "-linkoffline")) {
				if(runtimeLinks == null)
					runtimeLinks = new Vector();
				runtimeLinks.add(new String[] { a[1], a[2] });
			}
			else {
				String s = Messages.matchPrefix(name, PARAM_ARGS);
				if(s != null) {
					// The value is taken inline when the name has '=', otherwise from a[1]; the
					// entry is stored under the "param." prefix with the ".value" suffix.
					if(!parsePrefixedOption(name, s, name.indexOf('=') < 0 ? a[1] : null, paramSettings, "param.", ".value")) {
						Doclet.printError(reporter,
								"Invalid parameter option: " + name);
						return false;
					}
				}
				else if((s = Messages.matchPrefix(name, OUTPUT_ARGS)) != null) {
					if(!parseOption(name, s, name.indexOf('=') < 0 ? a[1] : null, optionSettings)) {
						Doclet.printError(reporter, "Invalid output option: " + name);
						return false;
					}
				}
				else if(isOption(name, "-sourcepath"))
					sourcePath = a[1];
				else if(isOption(name, "-public"))
					accessFilter = 3;
				else if(isOption(name, "-protected"))
					accessFilter = 2;
				else if(isOption(name, "-package"))
					accessFilter = 1;
				else if(isOption(name, "-private"))
					accessFilter = 0;
			}
		}

		// remainingArgs stays null when there were no tokens.
		if(!otherArgs.isEmpty())
			remainingArgs = (String[])
				otherArgs.toArray(new String[otherArgs.size()]);

		return true;
	}

	/**
	 * Each field is taken from the settings file only while it is still null, so command-line
	 * values take priority; a missing settings file is allowed.
	 */
	void loadSettings(DocumentEngine session) {

		if(configFile == null)
			configFile = session.getDefaultConfigFile();
		settings = new SettingsFile(homePath, configFile);
		settings.setAllowMissing(true);
		settings.load();

		if(templateFile == null)
			this.templateFile = settings.getPath("template");
		if(this.formatName == null)
			this.formatName = settings.getProperty("output.format");
		if(this.outputDir == null)
			this.outputDir = settings.getPath("output.dir");
		// An empty output directory, whether from the settings or from the command line, falls
		// back to the session's output directory.
		if(this.outputDir.length() == 0)
			this.outputDir = session.getOutputDir();
		if(this.outputFile == null) {
			this.outputFile = settings.getValue("output.file", true);
			// A stored output file name is kept only when the settings' template equals the
			// current template; when -template names another template, outputFile becomes empty.
			String t = settings.getPath("template");
			if(!t.equals(this.templateFile))
				this.outputFile = Messages.EMPTY;
		}
		// parseOptions marks -launchviewer as used, so a switch given on the command line is not
		// overridden here.
		if(!hasOption("-launchviewer"))
			this.launchViewer = settings.getBoolean("output.launchViewer");

		// Load options and params:

		Settings props = settings.getSettings();
		// Parameter keys keep their "param." prefix, while option keys lose "option."; keys
		// already set from the command line are not overwritten.
		for(Enumeration en = props.propertyNames(); en.hasMoreElements();) {
			String name = (String) en.nextElement();
			if(name.startsWith("param.")) {
				if(!paramSettings.containsKey(name))
					paramSettings.setProperty(name, props.getProperty(name));
			}
			else if(name.startsWith("option.")) {
				String optionName = name.substring("option.".length());
				if(!optionSettings.containsKey(optionName))
					optionSettings.setProperty(optionName, props.getProperty(name));
			}
		}
	}

	/**
	 * Requires loadSettings to have run, since it writes to that settings object; a template given
	 * as a file path is stored in absolute form.
	 */
	void storeSettings() {
		if(Messages.isNotEmpty(templateFile))
			settings.set("template",
				FileUtils.isFilePath(templateFile) ? new File(templateFile).getAbsolutePath()
						: templateFile, 25);
		settings.set("output.dir", new File(outputDir).getAbsolutePath(), 25);
		settings.set("output.file", outputFile, 25);

		settings.setProperty("output.format", formatName);
		settings.set("output.launchViewer", launchViewer);
		settings.save();
	}

	void applyOutputOptions(OutputFormat format) {
		format.write(optionSettings, null, settings.getBaseName());
	}

	/**
	 * Writes the command-line option values and then the settings file's "option." entries through
	 * the format, then saves the settings.
	 */
	void applyFormatOptions(OutputFormat format) {
		format.writePaginated(optionSettings, null, settings.getBaseName());
		format.writePaginated(settings.getSettings(), "option.", settings.getBaseName());
		settings.save();
	}

	void applyParams(ParameterRegistry params) {
		params.readSettings(paramSettings, "param.");
	}

	/**
	 * Works the other way from applyParams: it copies the registry's values into paramSettings and
	 * into the settings file, then saves.
	 */
	void applyParamsAndSettings(ParameterRegistry params) {
		params.writeSettings(paramSettings, "param.");
		params.writeSettings(settings.getSettings(), "param.");
		settings.save();
	}

	/**
	 * Does nothing without link options. A -link location is resolved against the output
	 * directory, while a -linkoffline package-list location is resolved against the current
	 * directory.
	 */
	void resolveLinks(DocErrorReporter reporter) {

		if(runtimeLinks == null)
			return;

		URL baseUrl;
		URL currUrl;

		try {
			String s = outputDir != null && outputDir.length() > 0 ? outputDir : ".";
			baseUrl = new File(s).toURL();
			currUrl = new File(".").toURL();
		}
		catch(MalformedURLException ex) {
			reporter.printWarning("[SyreNix] " + ex.getMessage());
			return;
		}

		for(int i = 0; i < runtimeLinks.size(); i++) {
			Object o = runtimeLinks.get(i);
			String packageLink;
			String pkgListDir;
			URL url;

			if(o instanceof String) {
				packageLink = ((String)o).replace('\\', '/');
				pkgListDir = packageLink;
				url = baseUrl;
			}
			else {
				packageLink = ((String[]) o)[0];
				pkgListDir = ((String[]) o)[1];
				url = currUrl;
			}

			// For example, "api" becomes "api/package-list", and an empty directory gives just
			// "package-list".
			StringBuffer buf = new StringBuffer();
			if(pkgListDir.length() > 0) {
				pkgListDir = pkgListDir.replace('\\', '/');
				buf.append(pkgListDir);
				if(!pkgListDir.endsWith("/"))
					buf.append('/');
			}
			buf.append("package-list");
			String fileUrl = buf.toString();

			InputStream is = null;

			try {
				URL fu;

				// If the text cannot be parsed as a URL, it is accepted only when it is an
				// absolute file path; otherwise the exception goes on to the warning below.
				try {
					fu = new URL(url, fileUrl);
				}
				catch(MalformedURLException ex) {
					// Not a URL: accept it only as an absolute file path
					File f = new File(fileUrl.replace('/', File.separatorChar));
					if(!f.isAbsolute())
						throw ex;
					fu = f.toURL();
				}
				is = fu.openStream();
				BufferedReader in =
					new BufferedReader(new InputStreamReader(is));
				String line;
				StringBuffer linkBuf = new StringBuffer();
				// Each package-list line is turned into link plus package path; for example, link
				// "../api" and line "java.util" give "../api/java/util/", and an empty line maps
				// to "../api/".
				if(packageLink.length() > 0) {
					packageLink = packageLink.replace('\\', '/');
					linkBuf.append(packageLink);
					if(!packageLink.endsWith("/"))
						linkBuf.append('/');
				}
				int len = linkBuf.length();
				while((line = in.readLine()) != null) {
					linkBuf.setLength(len);
					if(line.length() > 0)
						linkBuf.append(line.replace('.', '/')).append('/');
					if(links == null) links = new HashMap();
					links.put(line, linkBuf.toString());
				}
				in.close();
			}
			catch(IOException ex) {
				buf = new StringBuffer();
				Messages.appendFormat(buf, "%1%Error reading file: %2%", "[SyreNix] ", fileUrl);
				String m = ex.getMessage();
				if(Messages.isNotEmpty(m))
					Messages.appendFormat(buf, " (%1%)", m);
				reporter.printWarning(buf.toString());
				if(is != null) try {
					is.close();
				}
				catch(IOException ex2) {
				}
			}
		}
	}

	/**
	 * The order is root, link map (null when nothing was resolved), then the access filter as an
	 * Integer.
	 */
	Object[] getDocletState(RootDoc root) {
		return new Object[] { root, links, ArrayUtil.toInteger(this.accessFilter) };
	}

	/**
	 * For each property name whose "<name>.length" entry exists, it registers "-<name>" with that
	 * length. An entry whose length does not parse is skipped, and a missing resource leaves the
	 * map empty.
	 */
	private void loadRecognizedOptions() {
		Settings recognizedOptions = new Settings();
		try {
			recognizedOptions.load(FileUtils.openResource(this.getClass(),
					"/com/syrenix/javadoc/resources/recognized-options.properties"));
		}
		catch(IOException ex) {
			return;
		}

		Enumeration all = recognizedOptions.propertyNames();
		while (all.hasMoreElements()) {
			String optionName = (String) all.nextElement();
			String optionLengthString = recognizedOptions.getProperty(optionName + ".length");
			if(optionLengthString != null) {
				optionName = '-' + optionName;
				int i;
				try {
					i = Integer.parseInt(optionLengthString);
				}
				catch(NumberFormatException ex) {
					continue;
				}
				optionLengths.put(optionName, new OptionInfo(optionName, i));
			}
		}
	}

	/**
	 * Only length is read by getOptionLength; name is stored alongside it.
	 */
	private static class OptionInfo {
		String name;
		int length;
		public OptionInfo(String name, int length) {
			this.name = name;
			this.length = length;
		}
	}
}
