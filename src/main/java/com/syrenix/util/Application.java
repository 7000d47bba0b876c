package com.syrenix.util;

import com.syrenix.api.util.Settings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.UIManager;

/**
 * Base of the command-line programs: option matching, option values, help and error printing,
 * and the reader of the arguments (with "@file" argument files).
 * <p>
 * A switch is given bare ("-quiet") or with a value after ':' ("-quiet:false"). A prefixed option
 * carries its name after the prefix and its value after '=' or in the next argument
 * ("-p:name=value" or "-p:name value").
 */
public class Application {

	public static final String[] HELP_ARGS = new String[] { "-help", "-h", "-?" };
	public static final String[] PARAM_ARGS = new String[] { "-p:" };
	public static final String[] OUTPUT_ARGS = new String[] { "-o:" };
	public static final String[] MACRO_ARGS = new String[] { "-m:" };
	/** Values of "-nodialog": bare or "true" hides the dialog, "false" shows it, "quiet" also stops progress output */
	public static final String[] NODIALOG_ARGS = new String[] { "true", "false", "quiet" };

	/** Directory against which a relative settings file given on the command line is taken */
	protected String homePath = System.getProperty("user.dir");

	protected ErrorReporter errors;

	private HashSet usedOptions = new HashSet();

	public static void initialize() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception e) {
		}
	}

	public static boolean isOption(String s, String name) {
		return s.equalsIgnoreCase(name);
	}

	public static boolean isOneOf(String s, String[] names) {
		for(int i = 0; i < names.length; i++) {
			if(isOption(s, names[i])) return true;
		}
		return false;
	}

	public static boolean looksLikeOption(String s) {
		return s.length() > 1 && s.charAt(0) == '-';
	}

	public static boolean isSwitch(String s, String name) {
		return isOption(s, name)
			|| (s.length() > name.length() + 1 && s.charAt(name.length()) == ':'
				&& s.regionMatches(true, 0, name, 0, name.length()));
	}

	public static boolean isSwitch(String s, String[] names) {
		for(int i = 0; i < names.length; i++) {
			if(isSwitch(s, names[i])) return true;
		}
		return false;
	}

	/**
	 * A bare switch is on; "false", "no" and "off" after ':' turn it off.
	 */
	public static boolean getSwitchValue(String s, String name) {
		if(isOption(s, name)) return true;
		String value = s.substring(name.length() + 1);
		return !(value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no") || value.equalsIgnoreCase("off"));
	}

	/**
	 * Returns 0 for a bare switch, else the index of its value in choices, or -1.
	 */
	public static int getChoice(String s, String name, String[] choices) {
		if(isOption(s, name)) return 0;
		String value = s.substring(name.length() + 1);
		for(int i = 0; i < choices.length; i++) {
			if(value.equalsIgnoreCase(choices[i])) return i;
		}
		return -1;
	}

	/**
	 * Stores a prefixed option: name is the text after the prefix, either "key=value" (value is
	 * null then) or "key" with the value given. Returns false when the key is empty.
	 */
	public static boolean parseOption(String arg, String name, String value, Settings target) {
		return parsePrefixedOption(arg, name, value, target, Messages.EMPTY, Messages.EMPTY);
	}

	/**
	 * As parseOption, but the key is stored as keyPrefix + key + keySuffix.
	 */
	public static boolean parsePrefixedOption(String arg, String name, String value, Settings target,
			String keyPrefix, String keySuffix) {
		String key = name;
		if(value == null) {
			int pos = name.indexOf('=');
			if(pos < 0) return false;
			key = name.substring(0, pos);
			value = name.substring(pos + 1);
		}
		key = key.trim();
		if(key.length() == 0) return false;
		target.setProperty(keyPrefix + key + keySuffix, value);
		return true;
	}

	public void markOptionUsed(String name) {
		usedOptions.add(name);
	}

	public boolean hasOption(String name) {
		return usedOptions.contains(name);
	}

	public static void printError(String message, String arg) {
		String s = (message.indexOf("%1%") >= 0 ? Messages.format(message, arg) : message + arg);
		System.err.println(s);
	}

	/**
	 * Prints a text resource to the console.
	 */
	public static void printHelp(String resourcePath) {
		InputStream is = Application.class.getResourceAsStream(resourcePath);
		if(is == null) {
			printError("Help text not found: ", resourcePath);
			return;
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while((line = in.readLine()) != null) {
				System.out.println(line);
			}
			in.close();
		}
		catch(IOException e) {
			printError("Cannot read help text: ", e.toString());
		}
	}

	public static String getVersionInfo() {
		return ArrayUtil.getProductName() + ", Version " + ArrayUtil.getVersion();
	}

	/**
	 * Reads the arguments one by one, from an array or from an argument file. An argument file
	 * holds arguments separated by white space; double quotes keep white space inside one.
	 */
	public static class ArgumentReader {
		private Vector args = new Vector();
		private int pos = 0;
		private String current = null;

		public ArgumentReader(String[] args) {
			for(int i = 0; i < args.length; i++) {
				this.args.add(args[i]);
			}
		}

		public ArgumentReader(String argFile) throws IOException {
			BufferedReader in = new BufferedReader(new FileReader(argFile));
			try {
				StringBuffer sb = new StringBuffer();
				boolean quoted = false, inArg = false;
				int c;
				while((c = in.read()) >= 0) {
					if(c == '"') {
						quoted = !quoted;
						inArg = true;
					}
					else if(!quoted && Character.isWhitespace((char)c)) {
						if(inArg) args.add(sb.toString());
						sb.setLength(0);
						inArg = false;
					}
					else {
						sb.append((char)c);
						inArg = true;
					}
				}
				if(inArg) args.add(sb.toString());
			}
			finally {
				in.close();
			}
		}

		public boolean hasNext() {
			return pos < args.size();
		}

		public String next() {
			current = (String)args.get(pos++);
			return current;
		}

		/**
		 * Returns null when no argument is left.
		 */
		public String nextValue() {
			return (hasNext() ? (String)args.get(pos++) : null);
		}

		public String nextRequiredValue() throws Exception {
			if(!hasNext()) {
				throw new Exception(Messages.format("No value for option '%1%'", current));
			}
			return nextValue();
		}

		public String[] nextValues(int n) throws Exception {
			String[] values = new String[n];
			for(int i = 0; i < n; i++) {
				values[i] = nextRequiredValue();
			}
			return values;
		}
	}
}
