/*
 * Declares the reporting operations the program calls for messages, warnings and exceptions, so
 * that a single implementation decides whether they go to the console, a log or dialogs. Dialog
 * methods either take a parent Component directly or use the one stored with setParentComponent.
 */
package com.syrenix.api;

import java.awt.Component;
import java.util.Vector;

/**
 * Where a program reports its messages, warnings and errors: the console, a log file or dialogs
 * (implemented by com.syrenix.util.ErrorReporter).
 */
public interface Formatter {
	public void setInteractive(boolean b);
	public boolean isGuiMode();
	public void setDialogTitle(String title);
	public void setParentComponent(Component c);
	public Component getParentComponent();

	/**
	 * printLines returns nothing, while logLines returns a boolean result for the caller to check.
	 */
	public void printLines(Vector lines);
	public boolean logLines(Vector lines);
	public void logWarningMessage(String m);
	public void reportMessage(String message);
	public void reportException(Throwable t);
	public void reportException(Throwable t, String fileName);
	public boolean warnAndAskContinue(String message, SyreNixException e);

	public void showException(Component parentComponent, Exception e, String title);
	public void showThrowableIn(Component parentComponent, Throwable t);
	public void showOpenError(Throwable t, String fileName);
	public void showTemplateOpenError(Component parentComponent, Throwable t, String fileName, String title);
	public String buildReport(String prefix, SyreNixException e);
	public int askIgnoreOrCancel(Component parentComponent, String message, String title);
	public int askIgnoreForError(Component parentComponent, SyreNixException e, String title);
}
