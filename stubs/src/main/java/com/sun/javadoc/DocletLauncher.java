/*
 * Stand-in for the old doclet API (com.sun.javadoc), which no registry serves: the entry that the
 * JDK's own javadoc loads ("-doclet com.sun.javadoc.DocletLauncher"). It runs a doclet written
 * against the old API over the JDK's javadoc (jdk.javadoc.doclet), through com.sun.javadoc.impl.
 */
package com.sun.javadoc;

import com.sun.javadoc.impl.DocEnv;
import com.sun.javadoc.impl.RootDocImpl;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.lang.model.SourceVersion;
import javax.tools.Diagnostic;
import javax.tools.JavaFileManager;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;

import jdk.javadoc.doclet.Doclet;
import jdk.javadoc.doclet.DocletEnvironment;
import jdk.javadoc.doclet.Reporter;

/**
 * Hands the javadoc run to the project's doclet, which has the old static entry points:
 * optionLength(String), validOptions(String[][], DocErrorReporter) and start(RootDoc).
 * <p>
 * The doclet is called by reflection, by class name: stubs/ must compile on its own, before and
 * apart from the project's classes, and the doclet's class comes from the same -docletpath at run
 * time.
 * <p>
 * The JDK's javadoc wants the doclet's options declared before it reads the command line. The
 * names are those its options class declares (the entries starting with '-' of the static String[]
 * fields of DocletOptions and its superclasses) and those of its recognized-options resource; each
 * is declared with the length the doclet's optionLength gives it (0 drops it). A switch that also
 * takes ":value" ("-quiet:false") is declared again as the prefix "-quiet:", and a prefixed option
 * ("-p:name=value") by its prefix; javadoc matches such an argument up to its first ':'. A prefixed
 * option is taken in its one-argument form only ("-p:name=value"): javadoc fixes an option's
 * argument count in advance, so "-p:name value" cannot be told from it. An option reaches the
 * doclet with as many entries as its optionLength gives; one javadoc could not fill stays null.
 * <p>
 * The options javadoc keeps to itself are given back to the doclet as the old javadoc did:
 * -sourcepath with the source path, and -public, -protected, -package or -private as read from
 * what javadoc included.
 */
public class DocletLauncher implements Doclet {

	static final String DOCLET = "com.syrenix.javadoc.Doclet";

	static final String OPTIONS = "com.syrenix.javadoc.DocletOptions";

	static final String RECOGNIZED_OPTIONS = "/com/syrenix/javadoc/resources/recognized-options.properties";

	private static final String[] ACCESS = { "-private", "-package", "-protected", "-public" };

	private Reporter reporter;
	private Class<?> doclet;
	private final List<String[]> given = new ArrayList<>();

	public void init(Locale locale, Reporter reporter) {
		this.reporter = reporter;
	}

	public String getName() {
		return "DocletLauncher";
	}

	public SourceVersion getSupportedSourceVersion() {
		return SourceVersion.latest();
	}

	private Class<?> doclet() throws ClassNotFoundException {
		if(doclet == null)
			doclet = Class.forName(DOCLET, true, DocletLauncher.class.getClassLoader());
		return doclet;
	}

	private Object call(String name, Class<?>[] types, Object... args) throws Exception {
		Method m = doclet().getMethod(name, types);
		try {
			return m.invoke(null, args);
		}
		catch(InvocationTargetException ex) {
			Throwable t = ex.getCause();
			if(t instanceof Exception) throw (Exception) t;
			if(t instanceof Error) throw (Error) t;
			throw ex;
		}
	}

	private int optionLength(String name) throws Exception {
		return ((Integer) call("optionLength", new Class<?>[] { String.class }, name)).intValue();
	}

	public Set<? extends Option> getSupportedOptions() {
		Set<Option> options = new LinkedHashSet<>();
		try {
			Set<String> names = declaredOptions();
			names.addAll(recognizedOptions());
			for(String name : names) {
				if(name.endsWith(":")) {
					if(optionLength(name + "name=value") == 1)
						options.add(new LauncherOption(name, 0));
					continue;
				}
				int n = optionLength(name);
				if(n <= 0) continue;
				options.add(new LauncherOption(name, n - 1));
				if(n == 1 && optionLength(name + ":x") == 1)
					options.add(new LauncherOption(name + ":", 0));
			}
		}
		catch(Exception ex) {
			reporter.print(Diagnostic.Kind.ERROR, "Cannot read the options of " + DOCLET + ": " + ex);
		}
		return options;
	}

	/** The entries starting with '-' of the static String[] fields of the options class and its superclasses. */
	private Set<String> declaredOptions() throws Exception {
		Set<String> names = new LinkedHashSet<>();
		for(Class<?> c = Class.forName(OPTIONS, true, doclet().getClassLoader()); c != null; c = c.getSuperclass()) {
			for(Field f : c.getDeclaredFields()) {
				if(!Modifier.isStatic(f.getModifiers()) || f.getType() != String[].class) continue;
				f.setAccessible(true);
				String[] values = (String[]) f.get(null);
				if(values != null)
					for(String v : values)
						if(v != null && v.startsWith("-")) names.add(v);
			}
		}
		return names;
	}

	/** "-name" for each "name.length" key of the doclet's recognized-options resource. */
	private List<String> recognizedOptions() throws Exception {
		List<String> names = new ArrayList<>();
		InputStream in = doclet().getResourceAsStream(RECOGNIZED_OPTIONS);
		if(in == null) return names;
		Properties p = new Properties();
		try {
			p.load(in);
		}
		finally {
			in.close();
		}
		for(String key : p.stringPropertyNames())
			if(key.endsWith(".length"))
				names.add("-" + key.substring(0, key.length() - ".length".length()));
		return names;
	}

	public boolean run(DocletEnvironment environment) {
		DocEnv env = new DocEnv(environment, reporter);
		List<String[]> options = new ArrayList<>();
		String sourcePath = sourcePath(environment.getJavaFileManager());
		if(sourcePath != null)
			options.add(new String[] { "-sourcepath", sourcePath });
		options.add(new String[] { ACCESS[env.access()] });
		options.addAll(given);
		String[][] all = options.toArray(new String[options.size()][]);
		RootDocImpl root = new RootDocImpl(env, all);
		try {
			if(!((Boolean) call("validOptions", new Class<?>[] { String[][].class, DocErrorReporter.class },
					all, root)).booleanValue())
				return false;
			return ((Boolean) call("start", new Class<?>[] { RootDoc.class }, root)).booleanValue();
		}
		catch(Exception ex) {
			reporter.print(Diagnostic.Kind.ERROR, "Cannot run " + DOCLET + ": " + ex);
			return false;
		}
	}

	private static String sourcePath(JavaFileManager fm) {
		if(!(fm instanceof StandardJavaFileManager)) return null;
		Iterable<? extends File> path = ((StandardJavaFileManager) fm).getLocation(StandardLocation.SOURCE_PATH);
		if(path == null) return null;
		StringBuilder b = new StringBuilder();
		for(File f : path) {
			if(b.length() > 0) b.append(File.pathSeparatorChar);
			b.append(f.getPath());
		}
		return b.length() > 0 ? b.toString() : null;
	}

	/** One option of the doclet; what javadoc reads for it is kept for validOptions. */
	private final class LauncherOption implements Option {

		private final String name;
		private final int count;

		LauncherOption(String name, int count) {
			this.name = name;
			this.count = count;
		}

		public int getArgumentCount() {
			return count;
		}

		public String getDescription() {
			return "option of " + DOCLET;
		}

		public Option.Kind getKind() {
			return Option.Kind.STANDARD;
		}

		public List<String> getNames() {
			return Arrays.asList(name);
		}

		public String getParameters() {
			return count == 0 ? "" : "<value>";
		}

		public boolean process(String option, List<String> arguments) {
			int n = arguments.size() + 1;
			try {
				n = Math.max(n, optionLength(option));
			}
			catch(Exception ex) {
			}
			String[] o = new String[n];
			o[0] = option;
			for(int i = 0; i < arguments.size(); i++)
				o[i + 1] = arguments.get(i);
			given.add(o);
			return true;
		}
	}
}
