package com.syrenix.ui.element;

import com.syrenix.element.DelimiterControl;
import com.syrenix.ui.AppContext;
import com.syrenix.ui.style.BaseStylePanel;
import com.syrenix.util.Messages;
import com.syrenix.inspector.ChangeEvent2;
import com.syrenix.inspector.Property;

public class DelimiterPanel extends BaseStylePanel {
	public static final String helpId = "03101541";

	public DelimiterPanel(AppContext app, DelimiterControl source) {
		super(app, source.getFormatContext(), null, new int[] {
			84934656
		}, null);

		editor.setColumnWidths(
			new int[] {
				240,
				360,
				60
			}
		);

		setHelpTopic("Delimiter");
	}

	@Override
	public String getTabId() {
		return helpId;
	}

	@Override
	protected void onCreated() {
		updateDelimiterState();
	}

	@Override
	public void handleEvent(ChangeEvent2 e) {
		super.handleEvent(e);
		if (e.getId() == 84934657) {
			updateDelimiterState();
		}
	}

	/**
	 * Values 0, 1 and 3 of 84934657 take no custom delimiter: its text is cleared and the field
	 * disabled. Any other value enables it and keeps the text.
	 */
	private void updateDelimiterState() {
		int groupMarkIx = editor.getInt(84934657);

		Property customDelimiterField = editor.getProperty(84934658);

		switch (groupMarkIx) {
			case 0: case 1: case 3: {
				// Clearing here means switching back to a custom value starts from an empty field.
				customDelimiterField.setValue(Messages.EMPTY);
				customDelimiterField.setEnabled(false);
				customDelimiterField.update();
				break;
			}
			default: {
				customDelimiterField.setEnabled(true);
				customDelimiterField.update();
				break;
			}
		}
	}
}
