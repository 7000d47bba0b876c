/*
 * Table cell style tab showing property group 134217728 from the owner's format settings. For
 * linked ids in the 138412032 group it answers from the matching visible editor row, falling back
 * to the owner's settings. Row changes can refresh the view, refresh the owner's active panels or
 * update row 139460610, which is enabled only while 139460609 is off.
 */
package com.syrenix.gui.datasource;

import com.syrenix.ui.style.StylePanel;
import com.syrenix.c.inspector.RowChangeEvent;
import com.syrenix.c.inspector.PropertyRow;
import com.syrenix.model.PropertyProvider;

public class TableCellPanel extends StylePanel implements PropertyProvider {
	public static final String helpId = "03101538";

	private FormattingPanel owner;

	public TableCellPanel(FormattingPanel owner) {
		super(owner.getApplication());

		this.owner = owner;

		buildUi(owner.formatSettings, this, new int[] {
			134217728
		}, null);

		setTabName("Table Cell");

		getEditor().setColumnWidths(
			new int[] {
				260,
				330,
				60
			}
		);
	}

	@Override
	public String getDisplayName() {
		return helpId;
	}


	@Override
	protected void afterLayout() {
		updateLinkedControl();
	}

	public Object getValueById(int elementType) {

		// Example: 0x08400100 (138412032 plus 0x100) looks up row 0x08400000. If that row is
		// missing or has no value, the mask keeps the sign bit and the low 20 bits and swaps the
		// group bits, so the owner is asked for 0x07400100.
		if ((elementType & 0x7ff00000) == 138412032) {
			if ((elementType & 0xf00) != 0) {
				//  linked property of the editor, else the formatting settings' value
				PropertyRow linkedProperty = editor.getVisiblePropertyAt(elementType & ~0xf00);
				if (linkedProperty == null || !linkedProperty.hasValue()) {
					return owner.settings.getValueById(elementType & 0x800fffff | 0x7400000);
				}
				return linkedProperty.getEffectiveValue();
			}
		}

		return null;
	}

	@Override
	public void onChanged(RowChangeEvent e) {
		super.onChanged(e);

		int id = e.getIndex();
		if ((id & 0x7ff00000) == 138412032) {
			// Base ids of the group, with no 0xf00 bits, refresh the whole view and skip the
			// switch below.
			if ((id & 0xf00) == 0) {
				refreshView();
				return;
			}
		}

		switch (id) {
			case 135270401: {
				owner.refreshActivePanels();
				break;
			}
			case 139460609: {
				updateLinkedControl();
				break;
			}
		}
	}


	/**
	 * Disables row 139460610 while 139460609 is checked. It does nothing when the row is not
	 * visible.
	 */
	private void updateLinkedControl() {
		PropertyRow p = editor.getVisiblePropertyAt(139460610);
		if (p != null) {
			p.setEnabled(!editor.getBoolean(139460609));
			p.notifyChanged();
		}
	}

}
