/*
 * Routes error, warning and plain-message reports either to modal Swing dialogs or to console
 * lines, with a log file alongside the console, depending on the guiMode flag set through
 * setInteractive. In console mode each report goes to standard output, and when setLogFile has
 * given a path, a fuller version is appended to that file. If the file write succeeds, the console
 * shows only a short summary. If it fails, the full text goes to the console instead. Log writes
 * share the headerWritten, entriesWritten and lastWriteError state, which resetState clears
 * between runs, and finish or showErrors print where the log went. Dialog reports put a short text
 * on screen and copy a fuller report with the environment header to the clipboard.
 */
package com.syrenix.util;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.Formatter;
import com.syrenix.api.template.TemplateLocation;
import com.syrenix.element.TemplateImpl;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Reports errors and warnings (at least, messages associated with them)
 * to the console, to an error log file (if one is specified)
 * or in dialog windows.
 */
public class ErrorReporter implements Formatter {
	
	/**
	 * Used as the "[SyreNix] " prefix of every console log line and as the dialog title when none
	 * is set.
	 */
	private static final String productName = "SyreNix";

	private static final String stackTraceHeader = "Exception Stack Trace:";
	/**
	 * Out-of-memory failures are detected by searching report text for this class name, which then
	 * triggers the memoryNote hint.
	 */
	private static final String outOfMemoryClassName = OutOfMemoryError.class.getName();
	
	/**
	 * Log file and clipboard reports use 80-column separators and formatting, while console blocks
	 * use the narrower 40 columns.
	 */
	private static final int lineWidth = 80;
	private static final int shortLineWidth = 40;
	/**
	 * Filled through Messages.appendFormat with TemplateLocation.describeLocation() as the single
	 * argument.
	 */
	private static final String templateLocationFormat = "at Template: %1%";
	private static final String pasteHint =
			"(Paste clipboard contents to see more details...)";

	private static final String memoryNote = 
			"NOTE: When processing heavy template applications, SyreNix may require lots of memory!\n" +
			"Please, use '-Xmx' option on Java command line to specify more memory available for JVM.\n" +
			"For example, setting '-Xmx512m' will allow 512 MB that may be just enough.";
	
	private static final String openTemplateFailedFormat = "Cannot open template:\n%1%";

	/**
	 * Clears per-session log counters and dialog settings but keeps logFilePath, logFile,
	 * mainClassName and arguments, so the next write to the same file starts a fresh header after
	 * a blank line.
	 */
	public void resetState() {
		headerWritten = false;
		entriesWritten = 0;
		lastWriteError = null;
		warningCount = 0;
		
		guiMode = false;
		dialogTitle = null;
		parentComponent = null;
	}
	
	private String mainClassName = null;
	public void setApplicationName(String mainClassName) { this.mainClassName = mainClassName; }
	
	private String[] arguments = null;
	public void setArguments(String[] arguments) { this.arguments = arguments; }
	
	private static final String[] systemPropertyKeys = {
		"java.version",
		"java.vendor",
		"os.name",
		"os.arch",
		"os.version"
	};

	/**
	 * Builds the banner shared by the log file header and by the clipboard reports: a timestamp,
	 * product and version, main class, arguments, selected system properties and the default
	 * locale, closed by a dashed line.
	 */
	private StringBuffer appendHeader(StringBuffer b) {
		Messages.appendRepeated(b, '=', lineWidth);
		b.append('\n');
		b.append("SYRENIX ERROR REPORT, ").append(ArrayUtil.formatDate("yyyy-MM-dd HH:mm:ss"));
		b.append('\n');
		Messages.appendRepeated(b, '=', lineWidth);
		
		Messages.appendFormat(b, "\n%1%, Version %2%", 
				ArrayUtil.getProductName(), ArrayUtil.getVersion());
		
		if (mainClassName!= null)
			b.append("\nMain class: " + mainClassName);
		
		if (arguments != null && arguments.length > 0) {
			b.append("\nArguments:");
			for (int i = 0; i < arguments.length; i++) {
				b.append(' ');
				String a = arguments[i];
				// Arguments containing a space are quoted so the line reads like a command line:
				// {"-o", "my file.txt"} becomes "Arguments: -o \"my file.txt\"".
				if (a.indexOf(' ') >= 0) 
					b.append('\"').append(a).append('\"');
				else 
					b.append(a);
			}
		}
		
		for (int i = 0; i < systemPropertyKeys.length; i++) {
			String key = systemPropertyKeys[i];
			// A property the JVM does not define is appended as the text "null" by
			// StringBuffer.append.
			b.append('\n').append(key).append('=').append(System.getProperty(key));
		}
		b.append("\nlocale=").append(Locale.getDefault().toString());
		
		b.append('\n');
		Messages.appendRepeated(b, '-', lineWidth);
		b.append('\n');

		return b;
	}

	/**
	 * Adds nothing unless the location, its template and that template's version string are all
	 * non-null. When it does add something, it closes the description with a dashed line.
	 */
	private void appendTemplateDescription(StringBuffer b, TemplateLocation template) {
		if (template != null) {
			TemplateImpl t = (TemplateImpl)template.getTemplate();
			String s = t != null ? t.getFullVersionString() : null;
			if (s != null) {
				b.append(s);
				b.append('\n');
				Messages.appendRepeated(b, '-', lineWidth);
				b.append('\n');
			}
		}
	}

	private String logFilePath = null; 
	public void setLogFile(String path) {
		// Separators are normalized before the directory test so that a path given with foreign
		// separators is still recognised as a directory.
		path = FileUtils.normalizeSeparators(path);
		File f = new File(path);
		// A directory gets a default file name: "logs" becomes "logs/syrenix_error.log". Any other
		// path is used as the file itself.
		if (f.isDirectory()) {
			StringBuffer b = new StringBuffer(); 
			b.append(path);
			if (!path.endsWith(File.separator)) b.append(File.separatorChar);
			b.append("syrenix_error.log");
			
			f = new File(b.toString());
		}
		// logFile is cleared so that the next writeToLog builds a File for the new path and
		// creates its parent directories then, not now.
		path = FileUtils.normalizedPath(f);
		logFilePath = path;
		logFile = null;
	}
	
	private File logFile = null;
	public File getLogFile() { return logFile; }
	
	/**
	 * headerWritten records whether the banner has gone into the file during this session.
	 * entriesWritten counts entries since that banner and decides whether an entry starts with a
	 * template description or a dashed separator.
	 */
	private boolean headerWritten = false; 
	private int entriesWritten = 0;
	
	/**
	 * Holds the first failure of a log write. Once it is set, writeToLog stops trying and returns
	 * false, so every later report falls back to the console.
	 */
	private IOException lastWriteError = null; 
	public IOException getWriteError() { return lastWriteError; }
	
	/**
	 * Prints nothing if no log write was ever attempted, because logFile stays null until
	 * writeToLog first runs.
	 */
	public void finish() {
		if (logFile != null) {
			if (lastWriteError == null) {
				printLogLine("See error log file:");
				printLogLine(logFile.getAbsolutePath());
			} else {
				printLogLine("Cannot write error log file:");
				printLogLine(lastWriteError.toString());
			}
		}
	}
	
	private int warningCount = 0;
	/**
	 * Returns the count of warnings raised through warnAndAskContinue; errors are not counted
	 * here.
	 */
	public int getErrorCount() { return warningCount; }
	/**
	 * Prints a summary only when at least one warning occurred, followed by the log file location
	 * or the write error from finish.
	 */
	public void showErrors() {
		if (warningCount > 0) {
			printLogLine(Messages.format("%1% warning(s)", String.valueOf(warningCount)));
			finish();
		}
	}
	
	/**
	 * Resets entriesWritten to zero so that the first entry after a new banner gets the template
	 * description, not a separator.
	 */
	private void writeHeader(PrintStream out) {
		StringBuffer b = appendHeader(new StringBuffer());
		FileUtils.printLines(out, b.toString());
		headerWritten = true;
		entriesWritten = 0;
	}
	
	/**
	 * Opens the file in append mode for each entry and closes it afterwards, so nothing stays open
	 * between reports. Returns true only when the whole text reached the file. It returns false
	 * when there is no path, when an earlier write failed, or when this write fails, and callers
	 * then print the details to the console.
	 */
	private boolean writeToLog(String text) {
		if (logFilePath != null && lastWriteError == null) {
			if (logFile == null) {
				logFile = new File(logFilePath);
				if (!logFile.exists()) FileUtils.ensureParentDirs(logFile);
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(logFile.getAbsolutePath(), true);
				PrintStream out = new PrintStream(fos);
				if (!headerWritten) {
					// A non-empty file already holds earlier sessions, so a blank line separates
					// their content from the new banner.
					if (logFile.length() > 0) out.println();
					writeHeader(out);
				}
				FileUtils.printLines(out, text);
				out.println();
				// PrintStream swallows IOExceptions and only sets an error flag, so the flag is
				// converted into an exception here so that the failure gets recorded in
				// lastWriteError.
				if (out.checkError()) throw new IOException("Cannot write " + logFile.getAbsolutePath());
				entriesWritten++;
				fos.close();
				return true;
			} catch (IOException e) {
				this.lastWriteError = e;
				if (fos != null) try { fos.close(); } catch (IOException x) {}
			} 
		}
		return false;
	}
	
	/**
	 * Composes a full error entry in this order: the template description for the first entry or a
	 * dashed line for later ones, then the prefix message, the header, the detail, the message
	 * wrapped at 80 columns and the nested exception's stack trace. It returns the result of
	 * writeToLog.
	 */
	private boolean logError(String message, SyreNixException e) {
		StringBuffer b = new StringBuffer();
		if (entriesWritten == 0)
			appendTemplateDescription(b, e.getSourceTemplate());
		else {
			Messages.appendRepeated(b, '-', lineWidth);
			b.append('\n');
		}
		if (message != null)
			b.append(message).append('\n');
		if (e.getHeader() != null)
			b.append(e.getHeader()).append('\n');
		String s = e.getDetail();
		if (s != null)
			b.append(s).append('\n');
		b.append(e.getFormattedMessage(lineWidth));
		
		Throwable cause = e.getNestedThrowable();
		if (cause != null) {
			// Yields the dashes surrounded by newlines, so the stack trace header sits on its own
			// line between two separators.
			String sep = buildSeparator('-', lineWidth);
			if (b.length() > 0) b.append(sep);
			b.append(stackTraceHeader);
			b.append(sep);
			StringWriter sw = new StringWriter();
			cause.printStackTrace(new PrintWriter(sw, true));
			s = sw.toString().trim();
			s = Messages.removeChar(s, '\r');
			b.append(s);
		}
		
		return writeToLog(b.toString());
	}

	/**
	 * Writes the raw stack trace of a non-SyreNix throwable, preceded by a separator when it is
	 * not the first entry.
	 */
	private boolean logThrowable(Throwable t) {
		StringBuffer b = new StringBuffer();
		if (entriesWritten > 0) {
			Messages.appendRepeated(b, '-', lineWidth);
			b.append('\n');
		}
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw, true));
		String s = sw.toString().trim();
		s = Messages.removeChar(s, '\r');
		b.append(s);
		return writeToLog(b.toString());
	}
	
	/**
	 * Runs after warnAndAskContinue has incremented warningCount, so the first warning is labelled
	 * "Warning 1". The exception argument may be null, in which case only the label and the
	 * message are written.
	 */
	private boolean logWarning(String message, SyreNixException e) {
		StringBuffer b = new StringBuffer();
		if (entriesWritten == 0) {
			if (e != null) {
				appendTemplateDescription(b, e.getSourceTemplate());
			}
		} else {
			Messages.appendRepeated(b, '-', lineWidth);
			b.append('\n');
		}
		b.append("Warning ").append(String.valueOf(warningCount));
		b.append('\n');
		Messages.appendRepeated(b, '-', lineWidth);
		if (message != null)
			b.append('\n').append(message);
		if (e != null) {
			b.append('\n');
			
			String s = e.getDetail();
			if (s != null)
				b.append(s).append('\n');
			b.append(e.getFormattedMessage(lineWidth));
			
			Throwable cause = e.getNestedThrowable();
			if (cause != null) {
				String sep = buildSeparator('-', lineWidth);
				if (b.length() > 0) b.append(sep);
				b.append(stackTraceHeader);
				b.append(sep);
				StringWriter sw = new StringWriter();
				cause.printStackTrace(new PrintWriter(sw, true));
				s = sw.toString().trim();
				s = Messages.removeChar(s, '\r');
				b.append(s);
			}
		}
		
		return writeToLog(b.toString());		
	}

	/**
	 * Joins the strings with dashed separators and writes them as one entry. With entriesWritten
	 * at 0, the list {"a","b"} becomes "a\n----…\nb", and after earlier entries a separator also
	 * precedes "a".
	 */
	public boolean logLines(Vector lines) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			if (i > 0 || entriesWritten > 0) {
				b.append('\n');
				Messages.appendRepeated(b, '-', lineWidth);
				b.append('\n');
			}
			b.append((String)lines.get(i));
		}
		return writeToLog(b.toString());
	}

	/**
	 * In GUI mode the message is only shown in a dialog. In console mode it is both appended to
	 * the log and echoed line by line.
	 */
	public void reportMessage(String message) {
		if (guiMode) 
			showParentMessage(message);
		else {
			writeToLog(message);
			logMessage(message);
		}
	}
	
	/**
	 * The header line, with any prefix, is always echoed first. If the full entry reaches the log
	 * file, the console only gets a summary: the template location, the detail and the message.
	 * Otherwise a 40-column block with the formatted message and the nested stack trace is
	 * printed. Either way, the memory hint is added when the text shows an OutOfMemoryError.
	 */
	private void reportError(final String prefix, SyreNixException e) {
		StringBuffer b = new StringBuffer();
		String msg, header = e.getHeader() != null ? e.getHeader() : Messages.EMPTY;
		if (prefix != null) {
			msg = prefix + '\n' + header;
		} else
			msg = header;
		logMessage(msg);
		
		if (logFilePath != null && logError(prefix, e)) {
			TemplateLocation tmpl = e.getSourceTemplate();
			if (tmpl != null) {
				Messages.appendFormat(
					b, templateLocationFormat, tmpl.describeLocation()
				);
				b.append('\n');
			}
			String s = e.getDetail();
			if (s != null)
				b.append(s).append('\n');
			b.append(e.getMessage());
			String txt = b.toString();
			logMessage(txt);
			// The test runs on the summary text, so the hint appears only if the exception message
			// itself names the error class.
			if (txt.indexOf(outOfMemoryClassName) >= 0) 
				printBlock(memoryNote.replace('\n', ' '));
		} else {
			b.append(e.getFormattedMessage(shortLineWidth));
			
			Throwable cause = e.getNestedThrowable();
			if (cause != null) {
				String sep = buildSeparator('-', shortLineWidth);
				if (b.length() > 0) b.append(sep);
				b.append(stackTraceHeader);
				b.append(sep);
				StringWriter sw = new StringWriter();
				cause.printStackTrace(new PrintWriter(sw, true));
				String txt = sw.toString().trim();
				b.append(Messages.removeChar(txt, '\r'));
				if (txt.indexOf(outOfMemoryClassName) >= 0) {
					b.append(sep);
					b.append(memoryNote.replace('\n', ' '));
				}
			}
			
			printBlock(b.toString());
		}
	}

	/**
	 * Non-SyreNix throwables are echoed by their toString(). The stack trace goes to the log file
	 * when possible and is printed in a console block only when that write fails.
	 */
	public void reportException(Throwable t) {
		if (guiMode) {
			showThrowable(t);
		} else {
			if (t instanceof SyreNixException) 
				reportError(null, (SyreNixException)t);
			else {
				logMessage(t.toString());
				
				if (logFilePath != null && logThrowable(t)) {
					if (t instanceof OutOfMemoryError)
						printBlock(memoryNote.replace('\n', ' '));
					return;
				}
				
				StringBuffer b = new StringBuffer();
				String separator = buildSeparator('-', shortLineWidth);
				StringWriter sw = new StringWriter();
				t.printStackTrace(new PrintWriter(sw, true));
				String txt = sw.toString().trim();

				b.append(stackTraceHeader);
				b.append(separator);
				b.append(Messages.removeChar(sw.toString(), '\r'));
				if (txt.indexOf(outOfMemoryClassName) >= 0) {
					b.append(separator);
					b.append(memoryNote.replace('\n', ' '));
				}
				
				printBlock(b.toString());
			}
		}
	}

	/**
	 * Returns true when processing should stop. In GUI mode that happens for any answer other than
	 * Yes, including closing the dialog. In console mode the warning is echoed with a "[WARNING] "
	 * prefix, logged, and processing continues.
	 */
	public boolean warnAndAskContinue(String message, SyreNixException e) {
		warningCount++;
		StringBuffer b = new StringBuffer();
		if (guiMode) {
			if (e != null) {
				b.append(buildReport(message, e));
			} else
				b.append(message);

			b.append("\n\n"); b.append("Would you like to continue?");
			int r = JOptionPane.showConfirmDialog(
				parentComponent, Messages.wrapText(b.toString(), 120), 
				getDialogTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE
			);
			return (r != JOptionPane.YES_OPTION);
		} else {
			if (e != null) {
				if (message != null) b.append(message);
				if (b.length() > 0) b.append('\n');
				if (e.getHeader() != null) b.append(e.getHeader()).append('\n');
				TemplateLocation tmpl = e.getSourceTemplate();
				if (tmpl != null) {
					Messages.appendFormat(
						b, templateLocationFormat, tmpl.describeLocation()
					);
					b.append('\n');
				}
				String s = e.getDetail();
				if (s != null)
					b.append(s).append('\n');
				b.append(e.getMessage());
				logWarningMessage(b.toString());

				// Thanks to short-circuit evaluation, logWarning runs only when a log path is
				// configured. Without a path the console gets the details directly.
				boolean writtenToLog = (logFilePath != null && logWarning(message, e));
				if (!writtenToLog) {
					StringBuffer consoleText = new StringBuffer();
					// The wrapped message is added only when a template location exists, because
					// without one the summary above already printed the message.
					if (tmpl != null) consoleText.append(e.getFormattedMessage(shortLineWidth));
					Throwable cause = e.getNestedThrowable();
					if (cause != null) {
						if (consoleText.length() > 0) {
							Messages.appendRepeated(consoleText, '-', shortLineWidth);
							consoleText.append('\n');
						}
						consoleText.append("Exception Stack Trace:").append('\n');
						Messages.appendRepeated(consoleText, '-', shortLineWidth);
						consoleText.append('\n');
						StringWriter sw = new StringWriter();
						cause.printStackTrace(new PrintWriter(sw, true));
						String txt = sw.toString().trim();
						consoleText.append(Messages.removeChar(txt, '\r'));
					}
					if (consoleText.length() > 0)
						printBlock(consoleText.toString());
				}
			} else {
				logWarningMessage(message);
				if (logFilePath != null)
					logWarning(message, null);
			}
			return false; // console mode: always continue
		}
	}
	
	public void logMessage(String m) { logTextLines(m); }	
	public void logWarningMessage(String m) { logTextLines("[WARNING] " + m); }	
	
	/**
	 * Splits on '\n' and prints each piece with the product prefix. Lines that Messages.hasText
	 * rejects are dropped, and a trailing piece without a newline is still printed.
	 */
	private void logTextLines(String s) {
		// Example: "a\n\nb" prints "a" and "b" as two prefixed lines, and the empty middle piece
		// is passed to Messages.hasText like any other.
		int lineStart, lineEnd;
		lineStart = 0;
		while ((lineEnd = s.indexOf('\n', lineStart)) >= 0) {
			String line = s.substring(lineStart, lineEnd);
			if (Messages.hasText(line))
				printLogLine(line);
			lineStart = lineEnd + 1;
		}
		if (lineStart < s.length()) {
			String line = s.substring(lineStart);
			if (Messages.hasText(line))
				printLogLine(line);
		}
	}
	
	/**
	 * Protected so that a subclass can redirect the prefixed console output; for example, finish
	 * produces "[SyreNix] See error log file:".
	 */
	protected void printLogLine(String line) {
		System.out.println("[" + productName + "] " + line);
	}

	/**
	 * Frames the text between two 40-dash lines and prints every piece between newlines, empty
	 * ones included, unlike logTextLines. A final piece without a trailing newline is printed too.
	 */
	private void printBlock(String s) {
		int sepLen = shortLineWidth;
		String separator = Messages.repeat('-', sepLen);
		printRaw(separator);
		
		int lineStart, lineEnd;
		lineStart = 0;
		while ((lineEnd = s.indexOf('\n', lineStart)) >= 0) {
			printRaw(s.substring(lineStart, lineEnd));
			lineStart = lineEnd + 1;
		}
		if (lineStart < s.length())
			printRaw(s.substring(lineStart));

		printRaw(separator);
	}

	/**
	 * Prints a separator before the first item and after each item, so an empty vector prints a
	 * single separator line.
	 */
	public void printLines(Vector lines) {
		int sepLen = shortLineWidth;
		String separator = Messages.repeat('-', sepLen);
		printRaw(separator);
		
		int lineStart, lineEnd;
		for (int i= 0; i < lines.size(); i++) {
			String s = (String)lines.get(i);
			lineStart = 0;
			while ((lineEnd = s.indexOf('\n', lineStart)) >= 0) {
				printRaw(s.substring(lineStart, lineEnd));
				lineStart = lineEnd + 1;
			}
			if (lineStart < s.length()) 
				printRaw(s.substring(lineStart));
			printRaw(separator);
		}
	}

	protected void printRaw(String s) {
		System.out.println(s);
	}
	
	/* Dialogs */
	
	private boolean guiMode = false;
	/**
	 * Switches every report method between dialogs (true) and console plus log file (false).
	 * resetState turns it back off.
	 */
	public void setInteractive(boolean b) { guiMode = b; }
	public boolean isGuiMode() { return guiMode; }
	
	private String dialogTitle = null;
	public void setDialogTitle(String title) { dialogTitle = title; }
	public String getDialogTitle() { 
		return dialogTitle != null ? dialogTitle : productName;
	}
	
	private Component parentComponent = null;
	public void setParentComponent(Component c) { parentComponent = c; }
	public Component getParentComponent() { return parentComponent; }
	
	/**
	 * When asHTML is set, newlines become "<br>" and the message goes through MessageDialogs with
	 * the engine field, using the root frame when no parent is given. Otherwise a plain error
	 * dialog is shown.
	 */
	private void showDialog(Component parentComponent, String message, String title, boolean asHTML) {
		if (asHTML) {
			message = Messages.replaceChars(message, '\n', "<br>");
			MessageDialogs.show(parentComponent != null ? parentComponent : JOptionPane.getRootFrame(),
					1, message, title != null ? title : getDialogTitle(),
					1, engine);
		} else {
			showInfoDialog(parentComponent, message, title);
		}
	}
	
	public void showMessage(Component parentComponent, String message, String title) {
		showInfoDialog(parentComponent, message, title);
	}
	
	public void showComponentMessage(Component parentComponent, String message) {
		showMessage(parentComponent, message, getDialogTitle());
	}
	
	public void showParentMessage(String message) {
		showMessage(parentComponent, message, getDialogTitle());
	}
	
	/**
	 * SyreNix exceptions show their own message, while others show toString(), which includes the
	 * class name. A title that Messages.hasText rejects is replaced by the default title.
	 */
	public void showException(Component parentComponent, Exception e, String title) {
		String msg;
		if ((e instanceof SyreNixException)) {
			msg = e.getMessage();
		} else {
			msg = e.toString();
		}
		showMessage(parentComponent, msg, Messages.hasText(title) ? title : getDialogTitle());
	}
	
	public void showThrowable(Throwable t) {
		showThrowableIn(parentComponent, t);
	}
	
	/**
	 * SyreNix exceptions get the template-aware report. Any other throwable gets the short text
	 * from buildThrowableReport, which also fills the clipboard.
	 */
	public void showThrowableIn(Component parentComponent, Throwable t) {
		if (t instanceof SyreNixException) {
			showTemplateError(parentComponent, (SyreNixException)t, getDialogTitle());
		} else {
			String txt = buildThrowableReport(t);
			showComponentMessage(parentComponent, txt);
		}
	}
	
	/**
	 * The exception's isHeaderless flag selects the HTML dialog path over the plain error dialog.
	 */
	public void showTemplateError(Component parentComponent, SyreNixException e, String title) {
		String s = buildReport(null, e);
		showDialog(parentComponent, s, title, e.isHeaderless());
	}
	
	public void showTemplateErrorDefault(Component parentComponent, SyreNixException e) {
		showTemplateError(parentComponent, e, getDialogTitle());
	}
	
	/**
	 * IOException messages that begin with the file name are trimmed so that the name is not shown
	 * twice. For fileName "a.tpl" and the message "a.tpl (No such file or directory)", the dialog
	 * reads "Cannot open template:\na.tpl\n(No such file or directory)".
	 */
	public void showTemplateOpenError(Component parentComponent, Throwable t, 
			String fileName, String title) 
	{
		if (t instanceof IOException) {
			StringBuffer b = new StringBuffer();
			Messages.appendFormat(b, openTemplateFailedFormat, fileName);
			String msg = t.getMessage() != null ? t.getMessage() : "";
			if (msg.startsWith(fileName + ' ')) msg = msg.substring(fileName.length() + 1).trim();
			if (msg.length() > 0) b.append('\n').append(msg);
			showMessage(parentComponent, b.toString(), title);
		} else if (t instanceof SyreNixException) {
			String s = buildReport(null, (SyreNixException)t);
			// The "Cannot open template" line is added only when the report does not already
			// mention the file name.
			if (s.indexOf(fileName) < 0) {
				StringBuffer b = new StringBuffer();
				Messages.appendFormat(b, openTemplateFailedFormat, fileName);
				b.append('\n').append(s);
				s = b.toString();
			}
			showDialog(parentComponent, s, title, ((SyreNixException)t).isHeaderless());
		} else {
			showThrowableIn(parentComponent, t);
		}
	}
	
	public void showOpenError(Throwable t, String fileName) {
		showTemplateOpenError(parentComponent, t, fileName, getDialogTitle());
	}
	
	/**
	 * The console-side counterpart of showTemplateOpenError: the same trimming of IOException
	 * text, then reportMessage, reportError or reportException, each of which respects guiMode.
	 */
	public void reportException(Throwable t, String fileName) {
		if (t instanceof IOException) {
			StringBuffer b = new StringBuffer();
			Messages.appendFormat(b, openTemplateFailedFormat, fileName);
			String msg = t.getMessage() != null ? t.getMessage() : "";
			if (msg.startsWith(fileName + ' ')) msg = msg.substring(fileName.length() + 1).trim();
			if (msg.length() > 0) b.append('\n').append(msg);
			reportMessage(b.toString());
		} else if (t instanceof SyreNixException) {
			reportError(Messages.format(openTemplateFailedFormat, fileName), (SyreNixException)t);
		} else {
			reportException(t);
		}
	}
	
	/** Shows a message in an error dialog modal to the specified parent component */
	public static void showInfoDialog(Component parentComponent, 
			String message, String title) {
		// A null parent falls back to the shared root frame, a null title falls back to the
		// product name, and text is wrapped at 120 columns before display.
		if (parentComponent == null) parentComponent = JOptionPane.getRootFrame();
		if (title == null) title = productName;
		JOptionPane.showMessageDialog(
			parentComponent, Messages.wrapText(message, 120), title, 
			JOptionPane.ERROR_MESSAGE
		);
	}
	
	/** 
	 * Shows a message in an error dialog with the default title,
	 * modal to the specified component or to the root frame if there is none.
	 */
	public static void showSimpleInfo(Component parentComponent, String message) {
		showInfoDialog(parentComponent, message, null);
	}

	/**
	 * The result is the run framed by newlines, for example ('-', 3) gives "\n---\n". A length of
	 * zero or less gives just "\n\n".
	 */
	private static String buildSeparator(char c, int len) {
		StringBuffer b = new StringBuffer(len + 2);
		b.append('\n');
		while (--len >= 0) {
			b.append(c);
		}
		b.append('\n');
		return b.toString();
	}

	/**
	 * Shows a message in an "Ignore/Ignore All/Cancel" dialog modal to the specified parent component
	 */
	public int askIgnoreOrCancel(Component parentComponent, 
			String message, String title) {
		// Defaults mirror showInfoDialog, so a null parent or title is still accepted.
		if (parentComponent == null) parentComponent = JOptionPane.getRootFrame();
		if (title == null) title = productName;
		message = Messages.wrapText(message, 120);
		
		// results for "Ignore", "Ignore All" and "Cancel"
		int[] values = new int[] {1, 2, 0};
		String[] options = new String[] {"Ignore", "Ignore All", "Cancel"};
		int i = JOptionPane.showOptionDialog(
			parentComponent, message, title, JOptionPane.YES_NO_OPTION, 
			JOptionPane.ERROR_MESSAGE, null, options, options[0]
		);
		
		// Maps the chosen button index through values, so "Ignore All" at index 1 returns 2.
		// Closing the dialog gives -1, which returns 0, the same as Cancel.
		return i >= 0 ? values[i] : 0;
	}
	
	public int askIgnoreForError(Component parentComponent, SyreNixException e, String title) {
		String s = buildReport(null, e);
		return askIgnoreOrCancel(parentComponent, s, title);
	}
	
	/**
	 * Returns the short dialog text built from the origin exception's message, detail and
	 * location, plus the header of e itself. When a location or a nested cause exists, it also
	 * copies a full report to the clipboard as a side effect and appends the paste hint to the
	 * short text.
	 */
	public String buildReport(String prefix, SyreNixException e) {
		StringBuffer b = new StringBuffer();
		if (prefix != null)
			b.append(prefix).append('\n');
		
		String s = e.getHeader();
		if (s != null)
			b.append(s).append('\n');
		
		SyreNixException origin = e.getOrigin();
		// Message, detail and template come from getOrigin(), while the header and the nested
		// cause below are still read from e itself.
		b.append(origin.getFullMessage());
		String detail = origin.getDetail();
		TemplateLocation tmpl = origin.getSourceTemplate();
		if (detail != null || tmpl != null) {
			b.append('\n');
			if (detail != null) {
				b.append('\n').append(detail);
			}
			if (tmpl != null) {
				b.append('\n');
				Messages.appendFormat(b, templateLocationFormat, 
						tmpl.describeLocation());
			}
		}
		Throwable cause = e.getNestedThrowable();
		if (tmpl != null || cause != null) {
			// full report copied to the clipboard
			StringBuffer fullReport = appendHeader(new StringBuffer());
			appendTemplateDescription(fullReport, tmpl);
			if (prefix != null) fullReport.append(prefix).append('\n');
			if (e.getHeader() != null)
				fullReport.append(e.getHeader()).append('\n');
			fullReport.append(e.getFormattedMessage(lineWidth));
			b.append('\n').append('\n'); b.append(pasteHint);
			if (cause != null) {
				String sep = buildSeparator('-', lineWidth);
				if (fullReport.length() > 0) fullReport.append(sep);
				fullReport.append(stackTraceHeader);
				fullReport.append(sep);
				StringWriter sw = new StringWriter();
				cause.printStackTrace(new PrintWriter(sw, true));
				s = sw.toString().trim();
				s = Messages.removeChar(s, '\r');
				fullReport.append(s);
			}
			SwingUtils.copyToClipboard(fullReport.toString());
		}
		String result = b.toString();
		// The memory hint is added with its line breaks kept, because dialogs show it on several
		// lines, unlike the console versions that flatten it.
		if (result.indexOf(outOfMemoryClassName) >= 0) {
			b.append('\n').append('\n'); b.append(memoryNote);
			result = b.toString();
		}
		return result;
	}
	
	/**
	 * Non-SyreNix throwables always put the banner and the full stack trace on the clipboard and
	 * return only toString() with the paste hint. Here, out-of-memory is detected by type rather
	 * than by searching the text.
	 */
	public String buildThrowableReport(Throwable t) {
		if (t instanceof SyreNixException)
			return buildReport(null, (SyreNixException)t);
		
		StringBuffer b = appendHeader(new StringBuffer());
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw, true));
		String s = sw.toString().trim();
		s = Messages.removeChar(s, '\r');
		b.append(s);
		SwingUtils.copyToClipboard(b.toString());
		
		b = new StringBuffer();
		b.append(t.toString());
		b.append('\n').append('\n'); b.append(pasteHint);
		if (t instanceof OutOfMemoryError) {
			b.append('\n').append('\n'); b.append(memoryNote);
		}
		return b.toString();
	}
	
	/**
	 * Passed to MessageDialogs.show when an HTML dialog is displayed.
	 */
	DocumentEngine engine;
	
	/**
	 * Creates a new instance of <code>ErrorReporter</code>.
	 */
	public ErrorReporter() {}
	
}
