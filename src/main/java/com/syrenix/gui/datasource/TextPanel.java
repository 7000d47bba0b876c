/*
 * A scrollable text area that starts with a TextElement's text. isDataValid returns whether the
 * area's text differed from the element's and was copied over. The text can also be saved to and
 * loaded from a StateStore at index 0, and reset empties the area.
 */
package com.syrenix.gui.datasource;

import com.syrenix.element.TextElement;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Settings tab for the literal text of a TextElement; the element is updated only in
 * isDataValid.
 */
public class TextPanel extends SettingsPanel {
	public static final String helpId = "03101517";

	private TextElement source;
	private JTextArea textArea;

	private static final int
		defaultIndex = 0;


	public TextPanel(MainWindow app, TextElement text) {
		super(app);
		source = text;

		setTabName("Text");

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(3, 3, 2, 2));
		textArea = new JTextArea(text.getText());
		textArea.setMargin(new Insets(1, 1, 1, 1));
		add(new JScrollPane(textArea), BorderLayout.CENTER);
	}

	@Override
	public String getDisplayName() {
		return helpId;
	}

	@Override
	public boolean isDataValid() {
		String text = textArea.getText();
		// equals is called on the area's text. An unchanged text returns false and leaves the
		// element as it is.
		if (!text.equals(source.getText())) {
			source.setText(text);
			return true;
		}
		return false;
	}

	@Override
	protected void saveSettingsTo(StateStore settings) {
		// loadSettingsFrom reads back the same index 0.
		settings.put(defaultIndex, textArea.getText());
	}

	@Override
	protected void loadSettingsFrom(StateStore settings) {
		textArea.setText(settings.getString(defaultIndex));
	}

	@Override
	public void resetSettings() {
		// Empties the area; the element keeps its text until isDataValid.
		textArea.setText(null);
	}
}
