/*
 * Style tab for a DelimiterControl's format, showing property group 84934656. The enabled state of
 * row 84934658 follows the value of row 84934657. It is set after layout and again each time that
 * row changes.
 */
package com.syrenix.gui.datasource;

import com.syrenix.element.DelimiterControl;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.style.StylePanel;
import com.syrenix.util.Messages;
import com.syrenix.c.inspector.RowChangeEvent;
import com.syrenix.c.inspector.PropertyRow;

public class DelimiterPanel extends StylePanel {
	public static final String helpId = "03101541";

	public DelimiterPanel(MainWindow app, DelimiterControl source) {
		super(app, source.getFormat(), null, new int[] {
			84934656
		}, null);

		editor.setColumnWidths(
			new int[] {
				240,
				360,
				60
			}
		);

		setTabName("Delimiter");
	}

	@Override
	public String getDisplayName() {
		return helpId;
	}

	@Override
	protected void afterLayout() {
		updateDelimiterState();
	}

	@Override
	public void onChanged(RowChangeEvent e) {
		super.onChanged(e);
		// super.onChanged runs for every event. Only changes to row 84934657 re-evaluate the
		// dependent row.
		if (e.getIndex() == 84934657) {
			updateDelimiterState();
		}
	}

	private void updateDelimiterState() {
		// For values 0, 1 and 3 the dependent row is emptied and disabled. Any other value enables
		// it and keeps its current text. Both branches call notifyChanged after changing the row.
		int groupMarkIx = editor.getInt(84934657);

		PropertyRow customDelimiterField = editor.getVisiblePropertyAt(84934658);

		switch (groupMarkIx) {
			case 0: case 1: case 3: {
				customDelimiterField.setRawValue(Messages.EMPTY);
				customDelimiterField.setEnabled(false);
				customDelimiterField.notifyChanged();
				break;
			}
			default: {
				customDelimiterField.setEnabled(true);
				customDelimiterField.notifyChanged();
				break;
			}
		}
	}
}
