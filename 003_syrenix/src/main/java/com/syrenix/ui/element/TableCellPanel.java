package com.syrenix.ui.element;

import com.syrenix.ui.style.BaseStylePanel;
import com.syrenix.inspector.ChangeEvent2;
import com.syrenix.inspector.Property;
import com.syrenix.model.PropertyProvider;

/**
 * Table cell style tab whose linked properties fall back to the formatting settings when left
 * empty.
 */
public class TableCellPanel extends BaseStylePanel implements PropertyProvider {
	public static final String helpId = "03101538";

	private FormattingPanel owner;

	public TableCellPanel(FormattingPanel owner) {
		super(owner.getApp());

		this.owner = owner;

		initEditor(owner.formatContext, this, new int[] {
			134217728
		}, null);

		setHelpTopic("Table Cell");

		getEditor().setColumnWidths(
			new int[] {
				260,
				330,
				60
			}
		);
	}

	@Override
	public String getTabId() {
		return helpId;
	}


	@Override
	protected void onCreated() {
		updateLinkedControl();
	}

	public Object getValueById(int elementType) {

		// Ids whose bits 20–30 equal 138412032 belong to this group; a nonzero digit in bits 8–11
		// marks a linked id, and clearing that digit gives the id it links to.
		if ((elementType & 0x7ff00000) == 138412032) {
			if ((elementType & 0xf00) != 0) {
				//  linked property of the editor, else the formatting settings' value
				Property linkedProperty = editor.getProperty(elementType & ~0xf00);
				if (linkedProperty == null || linkedProperty.isEmpty()) {
					// Keeps the sign bit and low 20 bits and sets bits 20–30 to 0x7400000; & binds
					// tighter than |, so no extra parentheses are needed.
					return owner.formatSettings.getStyleProperties().getValue(elementType & 0x800fffff | 0x7400000);
				}
				return linkedProperty.getValue();
			}
		}

		return null;
	}

	@Override
	public void handleEvent(ChangeEvent2 e) {
		super.handleEvent(e);

		int id = e.getId();
		if ((id & 0x7ff00000) == 138412032) {
			// A change to a non-linked id in the group rebuilds the editor and skips the switch
			// below.
			if ((id & 0xf00) == 0) {
				refreshEditor();
				return;
			}
		}

		switch (id) {
			case 135270401: {
				owner.refreshPreview();
				break;
			}
			case 139460609: {
				updateLinkedControl();
				break;
			}
		}
	}


	private void updateLinkedControl() {
		Property p = editor.getProperty(139460610);
		if (p != null) {
			p.setEnabled(!editor.getBoolean(139460609));
			p.update();
		}
	}

}
