/*
 * Edits the description text of a ParamSettings in a word-wrapped text area inside a scroll pane.
 * The constructor loads the current description. validateInput writes the trimmed text back only
 * when it differs. collectSettings and applySettings move the raw text through one StateStore slot
 * so the panel's state can be saved and restored.
 */
package com.syrenix.ui.context;

import com.syrenix.util.StateStore;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.element.ParamSettings;
import com.syrenix.ui.AppContext;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DescriptionPanel extends SettingsPanel {
public static final String panelId = "10122002";

private ParamSettings element;
private JTextArea textArea;
/**
 * Slot shared by collectSettings and applySettings; both must use the same index for a saved state
 * to round-trip.
 */
private static final int TEXT_INDEX = 0;

public DescriptionPanel(AppContext app, ParamSettings element) {
	super(app);
	this.element = element;
	setHelpTopic("Description");

	textArea = new JTextArea(element.getDescription());
	textArea.setLineWrap(true);
	textArea.setWrapStyleWord(true);
	textArea.setFont(app.fontSettings.textFont);
	textArea.setMargin(new Insets(0,1,0,1));
	setLayout(new BorderLayout());
	setBorder(BorderFactory.createEmptyBorder(3,3,2,2));
	add(new JScrollPane(textArea), "Center");
}

@Override
public String getTabId() {
	return panelId;
}

@Override
public boolean validateInput() {
	boolean changed = false;
	// Trimming means "abc  " is compared and stored as "abc", while collectSettings keeps the
	// untrimmed text.
	String text = textArea.getText().trim();
	if (!text.equals(element.getDescription())) {
		element.setDescription(text);
		changed = true;
	}		
	return changed;
}

@Override
protected void collectSettings(StateStore target) {
	target.put(TEXT_INDEX, textArea.getText());
}
	
@Override
protected void applySettings(StateStore source) {
	textArea.setText(source.getString(TEXT_INDEX));
}

@Override
public void resetSettings() {
	// Clears only the editor; the element keeps its description until validateInput runs.
	textArea.setText(null);
}


}
