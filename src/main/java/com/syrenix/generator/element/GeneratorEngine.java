/*
 * Holds the state of one generation pass: interned symbols, reserved output paths, a registry of
 * output files indexed by file and by template name, an index of functions keyed by argument
 * value, cached file-lookup results and progress reporting. Setup indexes functions with
 * indexFunctionArgs and then runs sortFunctionIndex. Only after that can findFunction and
 * findFunctionWithDefaults pick the best match for a call. Progress runs as startProgress,
 * addProgressWork, initProgressScale, then advanceProgress and finishProgress. reset deletes
 * temporary files, disposes call handlers and empties the maps and variables, including the static
 * object stacks that every instance shares.
 */
package com.syrenix.generator.element;

import com.syrenix.api.generator.FlexCallHandler;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.api.generator.TextOutputFormat;
import com.syrenix.api.util.Binary;
import com.syrenix.element.TemplateImpl;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.FileUtils;
import com.syrenix.util.ImageUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.ObjectIntMap;
import com.syrenix.util.ObjectStack;
import com.syrenix.util.ResourceLoader;
import com.syrenix.util.XMLModel;

import java.awt.Image;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Extends VariableStore, so the same object also holds the named variables that reset clears.
 */
public class GeneratorEngine extends VariableStore {
	/**
	 * The generator this engine serves. It supplies the primary output format, the output file,
	 * the associated-files directory and the canceled flag that cancelGeneration sets.
	 */
	XmlGeneratorBase context;

	/**
	 * When true, findFunction returns null for every lookup.
	 */
	boolean disabled = false;

	ResourceLoader stringPool = new ResourceLoader();

	// -------------------------------------------------------------------------

	private BaseOutputFormat primaryOutput;

	// secondary output format used when generating text from other output
	private BaseOutputFormat textOutput = null;

	// char buffer
	char[] charBuffer = null;

	// name interning
	private ObjectIntMap symbolTable = new ObjectIntMap();

	// -------------------------------------------------------------------------

	// output file paths already used, mapped to the next number to be
	// suffixed to a duplicate name
	private HashMap usedFileNames = new HashMap();

	HashMap typeMap = new HashMap();

	HashMap nameMap = new HashMap();

	HashMap outputs = new HashMap();

	HashMap templates = new HashMap();

	HashMap compiledCache = new HashMap();

	HashMap subScopes = new HashMap();

	/**
	 * Values are ImageSource objects whose temporary files reset deletes; sinks and resources are
	 * handled the same way.
	 */
	HashMap disposables = new HashMap();

	HashMap filters = new HashMap();

	HashMap sinks = new HashMap();

	HashMap lookups = new HashMap();

	HashMap lists = new HashMap();

	HashMap resources = new HashMap();

	HashMap counters = new HashMap();

	XMLModel tracker = new XMLModel();

	/**
	 * Created on first use by getDigest and then reused, so hashImage and hashBinary share one
	 * instance.
	 */
	private MessageDigest md5Digest = null;

	// -------------------------------------------------------------------------

	private static int progressTotal = 200;

	/**
	 * The last value sent to the listener, in the same units as progressTotal. advanceProgress
	 * only ever raises it.
	 */
	private int progressReported;

	/**
	 * Listener units per unit of work, set by initProgressScale from totalWork.
	 */
	private float progressScale;

	/**
	 * Work units added by addProgressWork; they are counted only while progress is active.
	 */
	int totalWork;

	private int workDone;

	/**
	 * Gates addProgressWork and advanceProgress. startProgress sets it only when a listener
	 * exists.
	 */
	private boolean progressActive;

	private ProgressIndicator progressListener = null;

	// -------------------------------------------------------------------------

	// lower-case template name -> Vector of DestinationRegistry
	private HashMap filesByType = new HashMap();

	// file -> DestinationRegistry
	private HashMap filesByFile = new HashMap();

	// arg -> HyperTarget, Vector or HyperTarget[]
	private HashMap functionsByArg = new HashMap();

	// call handlers
	HashMap callHandlers = new HashMap();

	HashMap locales = new HashMap();

	// result cache
	private HashMap resultCache = null;

	// -------------------------------------------------------------------------

	static final ObjectStack directiveCache = new ObjectStack();

	static final ObjectStack variableCache = new ObjectStack();

	static final ObjectStack scopeCache = new ObjectStack();

	static final ObjectStack sortCache = new ObjectStack();

	static final ObjectStack stringCache = new ObjectStack();

	static final ObjectStack pathCache = new ObjectStack();

	static final ObjectStack numberCache = new ObjectStack();

	static final ObjectStack flagCache = new ObjectStack();

	static final ObjectStack arrayCache = new ObjectStack();

	static final ObjectStack tokenCache = new ObjectStack();

	static final ObjectStack markerCache = new ObjectStack();

	static final ObjectStack listCache = new ObjectStack();

	// -------------------------------------------------------------------------

	public GeneratorEngine(XmlGeneratorBase generator) {
		// The primary format is captured once here; getTextOutput may reuse it as the text format.
		context = generator;
		primaryOutput = context.format;
	}

	// -------------------------------------------------------------------------

	protected void reset() {
		// Each output format is reset first. Nothing else is released at this point, so the order
		// of the later steps matters only for the maps below.
		primaryOutput.reset();

		if (textOutput != null)
			textOutput.reset();

		charBuffer = null; // allow to be gc'd

		ImageSource input;

		// Temporary files are deleted before the maps are cleared further down, because clearing
		// drops the only references held here.
		for (Iterator e = disposables.values().iterator(); e.hasNext();) {
			input = (ImageSource) e.next();
			input.deleteTempFile();
		}

		for (Iterator e = sinks.values().iterator(); e.hasNext();) {
			input = (ImageSource) e.next();
			input.deleteTempFile();
		}

		for (Iterator e = resources.values().iterator(); e.hasNext();) {
			input = (ImageSource) e.next();
			input.deleteTempFile();
		}

		FlexCallHandler handler;

		// Each handler is disposed before callHandlers is emptied.
		for (Iterator e = callHandlers.values().iterator(); e.hasNext();) {
			handler = (FlexCallHandler) e.next();
			handler.disposeCallHandler();
		}

		symbolTable.clear();
		usedFileNames.clear();
		typeMap.clear();
		nameMap.clear();
		outputs.clear();
		templates.clear();
		compiledCache.clear();
		subScopes.clear();
		disposables.clear();
		filters.clear();
		sinks.clear();
		lookups.clear();
		lists.clear();
		resources.clear();
		counters.clear();
		filesByType.clear();
		filesByFile.clear();
		functionsByArg.clear();
		clearVariables();
		callHandlers.clear();
		locales.clear();

		if (resultCache != null)
			resultCache.clear();

		// These stacks are static, so this empties them for every engine, not just this one.
		directiveCache.clear();
		variableCache.clear();
		scopeCache.clear();
		sortCache.clear();
		stringCache.clear();
		pathCache.clear();
		numberCache.clear();
		flagCache.clear();
		arrayCache.clear();
		tokenCache.clear();
		markerCache.clear();
		listCache.clear();
	}

	// -------------------------------------------------------------------------

	final int internSymbol(String working) {
		// Gives each distinct string a stable int id. A missing string reads as a negative value
		// and gets the table's current size as its id, so ids are handed out in order of first
		// sight.
		int item = symbolTable.get(working);

		if (item < 0) {
			item = symbolTable.getSize();
			symbolTable.put(working, item);
		}

		return item;
	}

	// -------------------------------------------------------------------------

	final BaseOutputFormat getTextOutput() {
		// Resolved lazily and kept. A primary format that is already a TextOutputFormat is reused;
		// otherwise the generator's "TXT" format is fetched.
		if (textOutput == null) {
			if (primaryOutput instanceof TextOutputFormat)
				textOutput = primaryOutput;
			else
				textOutput = (BaseOutputFormat) context.context.getOutputFormat("TXT");
		}

		return textOutput;
	}

	// -------------------------------------------------------------------------

	void resetOutputPaths() {
		// Starts a fresh set of reserved names and marks the main output file and the
		// associated-files directory as used, so generated names are numbered away from them.
		usedFileNames.clear();

		usedFileNames.put(
									context.getOutputFile(),
									ArrayUtil.ZERO	);

		usedFileNames.put(
									context.getAssociatedFilesDirectory(),
									ArrayUtil.ZERO	);
	}

	// -------------------------------------------------------------------------

	public String resolveOutputPath(
												String dir,
												String name,
												String suffix,
												boolean checkUnique	) {
		// Both parts are trimmed and sanitized, then joined. A path ending in a separator names a
		// directory, so it gets neither the suffix nor numbering.
		dir = FileUtils.sanitizeFileName(dir.trim());
		name = FileUtils.sanitizeFileName(name.trim());

		String working = FileUtils.joinPath(dir, name);

		// add suffix if necessary
		if (working.endsWith(File.separator) == false) {
			// Only the name is lower-cased for this test. For example, "Page.HTML" with suffix
			// ".html" gets no second suffix.
			if (name.toLowerCase().endsWith(suffix) == false)
				working += suffix;

			if (checkUnique) {
				// make unique if necessary

				String normalized = working.toLowerCase();
				// The key is lower-cased, so "Page.html" and "page.html" count as the same file.
				Integer sequence, num = (Integer) usedFileNames.get(normalized);

				if (num != null) {
					// The number goes just before the last suffix.length() characters. Example:
					// "out/page.html" seen once before (stored 1) becomes "out/page_1.html", and 2
					// is stored for the next duplicate.
					int split = working.length() - suffix.length();
					working = new StringBuffer(working.substring(0, split)).append('_').append(num.toString())
							.append(working.substring(split)).toString();
					sequence = ArrayUtil.toInteger(num.intValue() + 1);
				} else
					sequence = ArrayUtil.ONE;

				// The original, un-numbered name is the key, so later collisions keep counting on
				// the same entry.
				usedFileNames.put(normalized, sequence);
			}
		}

		return working;
	}

	// -------------------------------------------------------------------------

	private MessageDigest getDigest() {
		// Returns null when the MD5 algorithm is unavailable. A reused instance is reset so that
		// each hash starts from empty state.
		if (md5Digest == null) {
			try {
				md5Digest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				return null;
			}
		} else
			md5Digest.reset();

		return md5Digest;
	}

	// -------------------------------------------------------------------------

	final String hashImage(Image image) {
		// Returns null when no digest is available; otherwise the hashing is delegated to
		// ImageUtils with the shared digest.
		MessageDigest digest = getDigest();

		if (digest == null)
			return null;

		return ImageUtils.hashImage(digest, image);
	}

	// -------------------------------------------------------------------------

	final String hashBinary(Binary binary) {
		MessageDigest digest = getDigest();

		if (digest == null)
			return null;

		// The whole byte content is hashed in one update, and the digest is returned as hex.
		digest.update(binary.getBytes());

		return ArrayUtil.toHex(digest.digest());
	}

	// -------------------------------------------------------------------------

	final void setProgressListener(ProgressIndicator listener) {
		progressListener = listener;
	}

	// -------------------------------------------------------------------------

	final ProgressIndicator getProgressListener() {
		return progressListener;
	}

	// -------------------------------------------------------------------------

	final void startProgress() {
		// Without a listener nothing happens and progress stays inactive, so later work and
		// advance calls are ignored.
		if (progressListener != null) {
			progressListener.setTotal(progressTotal);
			progressReported = 0;
			progressActive = true;
		}
	}

	// -------------------------------------------------------------------------

	final void finishProgress() {
		if (progressListener != null) {
			// If the bar has not reached the end, it jumps to progressTotal so that it always
			// finishes full.
			if (progressListener.isEnabled())
				progressListener.setMessage("Finishing generation ...");

			if (progressReported < progressTotal)
				progressListener.setProgress(progressTotal);
		}
	}

	// -------------------------------------------------------------------------

	final void clearProgress() {
		// Only calls the listener's start. It sets neither the total nor the active flag;
		// startProgress does that.
		if (progressListener != null)
			progressListener.start();
	}

	// -------------------------------------------------------------------------

	final void addProgressWork(int units) {
		// Work added while progress is inactive is dropped and does not count toward the scale.
		if (progressActive)
			totalWork += units;
	}

	// -------------------------------------------------------------------------

	final void initProgressScale() {
		// The extra 1 keeps the divisor non-zero. Example: with progressTotal 200 and 99 work
		// units, the scale is 200 / 100 = 2.0.
		progressScale = progressTotal / ((float) totalWork + 1f); // avoid /0 error
		workDone = 0;
	}

	// -------------------------------------------------------------------------

	public final boolean swapProgressActive(boolean active) {
		// Returns the previous state, so a caller can turn progress off for nested work and
		// restore it afterwards.
		boolean old = progressActive;
		progressActive = active;
		return old;
	}

	// -------------------------------------------------------------------------

	public final boolean isProgressActive() {
		return progressActive;
	}

	// -------------------------------------------------------------------------

	final void advanceProgress(int units) {
		// Work is converted with the scale. Example: scale 2.0 and 30 units done give 60.
		if (progressListener != null && progressActive) {
			workDone += units;

			int past = ArrayUtil.round(workDone * progressScale);

			// Clamped, because rounding or extra work beyond the estimate could overshoot the
			// total.
			if (past > progressTotal)
				past = progressTotal;

			// The listener is called only when the value rises, which avoids repeated or backward
			// updates.
			if (progressReported < past) {
				progressReported = past;
				progressListener.setProgress(past);
			}
		}
	}

	// -------------------------------------------------------------------------

	final void reportProgress(String message, boolean important) {
		// An important message is shown even when the listener reports that it is not enabled.
		if (progressListener != null &&	(important || progressListener.isEnabled()))
			progressListener.setMessage(message);
	}

	// -------------------------------------------------------------------------

	public final void reportFileProgress(
														String message,
														File file,
														boolean important	) {
		if (progressListener != null && (important || progressListener.isEnabled())) {
			// Builds "message + shortened path + ' ...'". How far the path is shortened depends on
			// the listener's finished state.
			StringBuffer b = new StringBuffer();
			b.append(message);
			b.append(FileUtils.shortenPath(file, progressListener.isFinished()));
			b.append(" ...");

			progressListener.setMessage(b.toString());
		}
	}

	// -------------------------------------------------------------------------

	final String getProgressUnit() {
		// Returns the listener's current message, or the empty string when there is no listener.
		return (progressListener != null) ? progressListener.getMessage() : Messages.EMPTY;
	}

	// -------------------------------------------------------------------------

	final void checkCancelled() throws GeneratorException {
		// Polled during generation. A cancel request turns into the exception thrown by
		// cancelGeneration.
		if (progressListener != null && progressListener.isCancelled())
			cancelGeneration();
	}

	// -------------------------------------------------------------------------

	final void cancelGeneration() throws GeneratorException {
		// The flag is set before throwing, so code that catches the exception can tell
		// cancellation apart from other failures.
		context.canceled = true;
		throw new GeneratorException("Generation canceled by user !");
	}

	// -------------------------------------------------------------------------

	final DestinationRegistry lookupFileEntry(
			File file,
			TemplateImpl template	) {
		// Keeps one registry per file, created with the first template's name.
		DestinationRegistry spec = (DestinationRegistry)	filesByFile.get(file);

		if (spec == null) {
			spec = new DestinationRegistry(file, template.getTemplateName());
			filesByFile.put(file, spec);
		}

		// Runs even for an existing entry, so a file used by several templates is listed under
		// each template name.
		addToTypeIndex(spec, template);

		return spec;
	}

	// -------------------------------------------------------------------------

	final void addToTypeIndex(
			DestinationRegistry spec,
			TemplateImpl template	) {
		String type = template.getTemplateName().toLowerCase();
		Vector specs;

		// Template names are indexed in lower case, matching the lower-cased lookup in
		// findTemplate.
		if ((specs = (Vector) filesByType.get(type)) == null) {
			specs = new Vector();
			filesByType.put(type, specs);
		}

		// Duplicates are skipped, so repeated lookups for the same file and template do not grow
		// the list.
		if (specs.contains(spec) == false)
			specs.add(spec);
	}

	// -------------------------------------------------------------------------

	final void removeFileEntry(File file) {
		// Removes the file's registry from every template list.
		DestinationRegistry spec = (DestinationRegistry) filesByFile.get(file);

		if (spec != null) {
			filesByFile.remove(file);

			for (Iterator e = filesByType.values().iterator(); e.hasNext();) {
				Vector specs = (Vector) e.next();
				specs.remove(spec);

				// Empty lists are dropped through the iterator, so findTemplate never calls
				// firstElement on an empty Vector.
				if (specs.isEmpty())
					e.remove();
			}
		}
	}

	// -------------------------------------------------------------------------

	public final DestinationRegistry findTemplate(String fsType) {
		// if a '.tpl' suffix is specified, strip it
		//
		String lower = fsType.toLowerCase();

		// The match ignores case. For example, "Report.TPL" and "report" find the same list.
		if (lower.endsWith(".tpl"))
			lower = lower.substring(0, lower.length() - ".tpl".length());

		Vector type = (Vector) filesByType.get(lower);

		// resolves to the first entry in the list
		return (type != null) ? (DestinationRegistry) type.firstElement() : null;
	}

	// -------------------------------------------------------------------------

	private void indexFunction(HyperTarget node, Object arg) {
		// A group starts as a single HyperTarget and becomes a Vector when a second function
		// shares the argument. sortFunctionIndex later turns that Vector into an array.
		Object group = functionsByArg.get(arg);

		if (group == null)
			functionsByArg.put(arg, node);
		else if (group instanceof HyperTarget) {
			Vector combined = new Vector(2);
			combined.add(group);
			combined.add(node);

			functionsByArg.put(arg, combined);
		} else
			((Vector) group).add(node);
	}

	// -------------------------------------------------------------------------

	final void indexFunctionArgs(HyperTarget node) {
		// Indexes the function under every parameter value. Parameters are walked from last to
		// first, which affects the order inside each Vector before sorting.
		FunctionArgument parameters[] = node.paramsList;
		Object data[], arg; // array of data
		FunctionArgument param;
		int p = parameters.length;
		int i;

		while (--p >= 0) {
			param = parameters[p];

			// For a multi-valued parameter, each element is indexed. Null entries and
			// FunctionArgument.IMPLICIT are skipped, so they never become keys.
			if (param.multiple) {
				data = (Object[]) param.value;
				i = data.length;

				while (--i >= 0) {
					if (((arg = data[i]) != null) && (arg != FunctionArgument.IMPLICIT))
						indexFunction(node, arg);
				}
			} else
				indexFunction(node, param.value);
		}
	}

	// -------------------------------------------------------------------------

	final void sortFunctionIndex() {
		// Must run after indexing and before lookups, because findFunction casts every group that
		// is not a single HyperTarget to HyperTarget[].
		for (Iterator e = functionsByArg.entrySet().iterator(); e.hasNext();) {
			Map.Entry entry = (Map.Entry) e.next();
			Vector v;
			HyperTarget functions[];

			if (entry.getValue() instanceof Vector) {
				v = (Vector) entry.getValue();
				functions = new HyperTarget[v.size()];
				functions = (HyperTarget[]) v.toArray(functions);
				// Uses HyperTarget's natural ordering, which fixes the scan order used by
				// findFunction.
				Arrays.sort(functions);
				entry.setValue(functions);
			}
		}
	}

	// -------------------------------------------------------------------------

	public final HyperTarget findFunction(
																GenContext context,
																Object args[],
                                int argc,
												        int dir,
		                            int minArgs ) {
		// return the function that most closely matches the given arguments
		//

		if (disabled)
			return null;

		// The renderer from the context is used to prefer functions whose resourceRegistry matches
		// it.
		DsmContext dsm = context.getDsmContext();
		DestinationRegistry spec = context.getRenderer();
		HyperTarget node;
		Object group;

		HyperTarget nodes[], best[] = null;
		int i, j, p;

		// Each of the first minArgs arguments must be an index key; a missing key means no
		// function can match.
		for (i = 0; i < minArgs; i++) {
			if ((group = functionsByArg.get(args[i])) == null)
				return null;

			// A single indexed function settles the lookup at once, without looking at the
			// remaining arguments.
			if (group instanceof HyperTarget) // single HyperTarget
			{
				node = (HyperTarget) group;
				p = node.paramsList.length;

				// The dir value chooses the count rule. For 1 the parameter count must equal argc,
				// for 2 it must lie between minArgs and argc, and for 0 it must be at least argc.
				switch (dir) {
				case 1:
					return (p == argc) &&
																node.matchesResults(
																														dsm,
																														args,
																														argc )
							? node
							: null;

				case 2:
					return (p <= argc) && (p >= minArgs) &&
																node.matchesParams(
																																		dsm,
																																		args,
																																		argc,
																																		minArgs	)
							? node
							: null;

				case 0:
					return (p >= argc) &&
																node.matchesResults(
																														dsm,
																														args,
																														argc )
							? node
							: null;

				default:
					break;
				}
			}

			// array of HyperTarget's
			nodes = (HyperTarget[]) group;

			// Keeps the smallest candidate array among the required arguments, so the scan below
			// checks the fewest functions.
			if ((best == null) || (best.length > nodes.length))
				best = nodes;
		}

		// now go through 'best' array
		//

		if (best != null) {
			int count = best.length;
			HyperTarget result = null;

			switch (dir) {
			// Takes the first match in array order, but a match in the renderer's registry wins
			// and stops the scan.
			case 1:
				for (i = 0; i < count; i++) {
					node = best[i];

					if (node.paramsList.length == argc) {
						if (node.matchesResults(dsm, args, argc)) {
							if (node.resourceRegistry == spec) {
								result = node;
								break;
							}

							if (result == null)
								result = node;
						}
					}
				}

				break;

			// Scans from the end. A match in the renderer's registry replaces one outside it. Once
			// the kept match is in the registry, a registry match with at least as many parameters
			// replaces it, and any candidate with fewer parameters ends the scan. Outside the
			// registry, a match with fewer parameters is skipped.
			case 2:
				p = count;

				while (--p >= 0) {
					node = best[p];
					j = node.paramsList.length;

					if ((j <= argc) && (j >= minArgs)) {
						if (node.matchesParams(dsm, args, argc, minArgs)) {
							if (result != null) {
								if (result.resourceRegistry == spec) {
									if (j < result.paramsList.length)
										break;

									if (node.resourceRegistry != spec)
										continue;
								} else if ((node.resourceRegistry != spec) && (j < result.paramsList.length))
									continue;
							}

							result = node;
						}
					}
				}

				break;

			// Same rule as case 1, except that the parameter count only has to be at least argc.
			case 0:
				for (i = 0; i < count; i++) {
					node = best[i];

					if (node.paramsList.length >= argc) {
						if (node.matchesResults(dsm, args, argc)) {
							if (node.resourceRegistry == spec) {
								result = node;
								break;
							}

							if (result == null)
								result = node;
						}
					}
				}

				break;

			default:
				break;
			}

			return result;
		}

		// no candidate functions were found

		return null;
	}

	// -------------------------------------------------------------------------

	public final HyperTarget findFunctionWithDefaults(
																						GenContext context,
																						Object[] args,
																						int argc,
																						Object defaults[][],
																						int maxImplicit,
																						int dir,
																						int minArgs	) {
		// returns the function that most closely matches the given arguments,
		// trying each set of default values in turn
		//

		HyperTarget result = null;

		Object[] subarg;
		Object value;
		// Sized argc because IMPLICIT only removes arguments, so a never exceeds argc.
		Object[] actualArgs = new Object[argc];
		int i, j, k, a;
		boolean complete;

		// Tries default set i for each argument, using the last entry when a set is shorter. A
		// null default rules out set i. IMPLICIT drops the argument; in the leading minArgs it
		// also lowers the required count, and a count of 0 rules out the set. Example: argc 3,
		// minArgs 2, defaults[1] = {IMPLICIT} gives actualArgs = [args[0], args[2]], a = 2, j = 1.
		for (i = 0; i < maxImplicit; i++) {
			j = minArgs;
			complete = true;

			for (k = 0, a = 0; k < argc; k++) {
				if ((subarg = defaults[k]) != null) {
					value = subarg[i < subarg.length ? i : subarg.length - 1];

					if (value == null) {
						complete = false;
						break;
					}

					if (value == FunctionArgument.IMPLICIT) {
						if ((k < minArgs) && (--j <= 0)) {
							complete = false;
							break;
						}
					} else
						actualArgs[a++] = value;
				} else
					actualArgs[a++] = args[k];
			}

			// actualArgs is reused for every set, so only its first a entries are valid.
			if (complete && (result = findFunction(context, actualArgs, a, dir, j)) != null)
				return result;
		}

		// Reached only when no default set produced a match, so this is null.
		return result;
	}

	// -------------------------------------------------------------------------

	public String resolveFilePath(String baseFile, String relFile) {
		// An empty base or relative path gives the empty string without any lookup.
		if (Messages.isEmpty(baseFile))
			return Messages.EMPTY;

		if (Messages.isEmpty(relFile))
			return Messages.EMPTY;

		relFile = FileUtils.normalizeSeparators(relFile);

		// see if we have this in the cache
		StringBuffer b = new StringBuffer();
		// The leading '1' keeps these keys apart from compareFiles keys, which start with '*', in
		// the shared resultCache.
		b.append('1').append(baseFile).append(';').append(relFile);
		String key = b.toString(), located;

		if (resultCache != null) {
			if ((located = (String) resultCache.get(key)) != null)
				return located;
		} else
			resultCache = new HashMap();

		// check for the file
		File file = FileUtils.resolveFile(
																	FileUtils.parentPath(baseFile),
																	new File(relFile),
																	true );

		// Separators become '/', so the result looks the same on every platform.
		if (file != null)
			located = file.getPath().replace(File.separatorChar, '/');
		else
			located = Messages.EMPTY;

		// A failed lookup is cached as the empty string, so it is not retried until reset clears
		// the cache.
		resultCache.put(key, located);

		return located;
	}

	// -------------------------------------------------------------------------

	/**
	 * Copies the file at srcUri (a URL or a file path) into dstDir and returns the copy's path,
	 * or the empty string when it cannot be copied.
	 */
	public String copyFile(String srcUri, String dstDir) {
		if (Messages.isEmpty(srcUri) || Messages.isEmpty(dstDir))
			return Messages.EMPTY;

		URL url;
		try {
			// A string that is not a valid URL is tried as a local file path instead.
			url = new URL(srcUri);
		} catch (MalformedURLException e) {
			try {
				url = new File(srcUri).toURI().toURL();
			} catch (MalformedURLException e2) {
				return Messages.EMPTY;
			}
		}
		File copy = FileUtils.downloadTo(url, new File(dstDir), true);
		// The copy's path is returned with '/' separators, or the empty string when
		// FileUtils.downloadTo returns null.
		return copy != null ? copy.getPath().replace(File.separatorChar, '/') : Messages.EMPTY;
	}

	/**
	 * Empty paths return ArrayUtil.ZERO. Otherwise the Integer from FileUtils.copyDirectory over
	 * the two paths is cached under a key built from every argument.
	 */
	public Integer compareFiles(
											String path1,
											String path2,
											boolean subdirs,
											String exclusions[]	) {
		if (Messages.isEmpty(path1))
			return ArrayUtil.ZERO;

		if (Messages.isEmpty(path2))
			return ArrayUtil.ZERO;

		path1 = FileUtils.normalizeSeparators(path1);
		path2 = FileUtils.normalizeSeparators(path2);

		StringBuffer b = new StringBuffer();
		// The subdirs flag is part of the key, so the same pair of paths with a different flag is
		// computed separately.
		b.append('*').append(path1).append(';').append(path2).append(';')
				.append(String.valueOf(subdirs));

		// Exclusions are joined with ':' after a ';'. A null array adds nothing, while an empty
		// array adds a bare ';', so the two give different keys.
		if (exclusions != null) {
			b.append(';');

			for (int i = 0; i < exclusions.length; i++) {
				if (i > 0)
					b.append(':');

				b.append(exclusions[i]);
			}
		}

		String key = b.toString();
		Integer result;

		if (resultCache != null) {
			if ((result = (Integer) resultCache.get(key)) != null)
				return result;
		} else
			resultCache = new HashMap();

		// compare the files
		result = ArrayUtil.toInteger(
																FileUtils.copyDirectory(
																						new File(path1),
						                        new File(path2),
						                        subdirs,
						                        exclusions,
						                        null ) );

		// Cached until reset clears resultCache, so a repeated call with the same arguments
		// returns the stored Integer.
		resultCache.put(key, result);

		return result;
	}

	// -------------------------------------------------------------------------
	// static management of utility HashMap pool

	private static HashMap mapPoolHead = null;

	/**
	 * Together with mapPoolHead, the pool holds at most two idle maps, shared by all instances.
	 */
	private static HashMap mapPoolSpare = null;

	/**
	 * Hands out the head map first, then the spare, and creates a new map only when both slots are
	 * empty.
	 */
	public static HashMap takeMapFromPool() {
		HashMap map;

		if (mapPoolHead != null) {
			map = mapPoolHead;
			mapPoolHead = null;
		} else if (mapPoolSpare != null) {
			map = mapPoolSpare;
			mapPoolSpare = null;
		} else
			map = new HashMap();

		return map;
	}

	// -------------------------------------------------------------------------

	public static void returnMapToPool(HashMap map) {
		// The map is cleared before pooling, so taken maps start empty. When the head is occupied,
		// the map goes into the spare slot and replaces any map already there.
		map.clear();

		if (mapPoolHead == null)
			mapPoolHead = map;
		else
			mapPoolSpare = map;
	}

	// -------------------------------------------------------------------------

}
