package com.syrenix.ui.element;

import com.syrenix.element.TextElement;
import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Settings tab for the literal text of a TextElement; the element is updated only in
 * validateInput.
 */
public class TextPanel extends SettingsPanel {
	public static final String helpId = "03101517";

	private TextElement source;
	private JTextArea textArea;

	private static final int
		defaultIndex = 0;


	public TextPanel(AppContext app, TextElement text) {
		super(app);
		source = text;

		setHelpTopic("Text");

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(3, 3, 2, 2));
		textArea = new JTextArea(text.getText());
		textArea.setMargin(new Insets(1, 1, 1, 1));
		add(new JScrollPane(textArea), BorderLayout.CENTER);
	}

	@Override
	public String getTabId() {
		return helpId;
	}

	@Override
	public boolean validateInput() {
		String text = textArea.getText();
		// Returns true only when the text actually changed.
		if (!text.equals(source.getText())) {
			source.setText(text);
			return true;
		}
		return false;
	}

	@Override
	protected void collectSettings(StateStore settings) {
		// Stored and restored through slot 0.
		settings.put(defaultIndex, textArea.getText());
	}

	@Override
	protected void applySettings(StateStore settings) {
		textArea.setText(settings.getString(defaultIndex));
	}

	@Override
	public void resetSettings() {
		// Empties the area; the element keeps its text until validateInput.
		textArea.setText(null);
	}
}
