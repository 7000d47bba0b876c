package com.syrenix.util;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Static message dialogs. The message types are those of JOptionPane (0 error, 1 information,
 * 2 warning).
 */
public class MessageDialogs {

	/** Option: the message is HTML with <br> line breaks. */
	private static final int HTML_TEXT = 1;
	/** Option: the message is a long plain text shown in a scrolled area. */
	private static final int SCROLLED_TEXT = 2;

	private MessageDialogs() {
	}

	public static void showMessage(Component parent, String message, String title) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showError(Component parent, String message, String title) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}

	public static void showErrorDialog(Component parent, String message, String title) {
		showError(parent, message, title);
	}

	/**
	 * Shows a message of the type. options: HTML_TEXT shows the message as HTML, SCROLLED_TEXT
	 * puts a long text in a scrolled area, 0 shows it as it is. The application the message
	 * comes from is passed along by the callers; the dialog does not need it.
	 */
	public static void show(Component parent, int type, String message, String title, int options, Object application) {
		Object content = message;
		if ((options & HTML_TEXT) != 0)
			content = "<html>" + message + "</html>";
		else if ((options & SCROLLED_TEXT) != 0) {
			JTextArea ta = new JTextArea(message);
			ta.setEditable(false);
			ta.setOpaque(false);
			ta.setCaretPosition(0);
			JScrollPane sp = new JScrollPane(ta);
			Dimension d = ta.getPreferredSize();
			sp.setPreferredSize(new Dimension(Math.min(d.width + 24, 600), Math.min(d.height + 8, 400)));
			content = sp;
		}
		JOptionPane.showMessageDialog(parent, content, title, type);
	}

	public static void showMessage(Component parent, int type, String message, String title, int options, Object application) {
		show(parent, type, message, title, options, application);
	}

	/**
	 * As show; the callers decide when it is needed.
	 */
	public static void showConditional(Component parent, int type, String message, String title, int options, Object application) {
		show(parent, type, message, title, options, application);
	}
}
