/*
 * General style tab whose property rows depend on the owner's settings. It shows a fixed list of
 * nine ids, plus 1912602624 unless the format type is 14, plus ids chosen by the settings kind.
 * Row 304152580 stays enabled only while 304152579 is off. The owner is asked to update its active
 * panel after 1912602624 changes, after settings load and after reset.
 */
package com.syrenix.gui.datasource;

import com.syrenix.ui.style.StylePanel;
import com.syrenix.util.StateStore;
import com.syrenix.c.inspector.RowChangeEvent;
import com.syrenix.c.inspector.PropertyRow;
import com.syrenix.model.PropertyProvider;

public class GeneralPanel extends StylePanel implements PropertyProvider {
	public static final String helpId = "03101540";

	private FormattingPanel owner;

	public GeneralPanel(FormattingPanel owner) {
		super(owner.getApplication());

		int[] groupIds = null;
		// Nine fixed ids followed by five zero slots. The optional ids use at most five of them
		// (one, plus four for kind 10), so the array cannot overflow; unfilled slots stay 0.
		int[] propertyIds = {
			134217728,
			184549376,
			33554432,
			16777216,
			67108864,
			50331648,
			83886080,
			100663296,
			150994944,
			0, 0, 0, 0, 0		//	free slots for the ids added below
		};

		// Index of the first free slot, advanced after each id is written.
		int propertyIx = 9;

		if (owner.settings.getFormatType() != 14) {
			propertyIds[propertyIx++] = 1912602624;
		}

		switch (owner.settings.getKind()) {
			case 10: {
				propertyIds[propertyIx++] = 304152578;
				propertyIds[propertyIx++] = 304152577;
				propertyIds[propertyIx++] = 304152579;
				propertyIds[propertyIx++] = 304152580;
				break;
			}
			case 11: {
				break;
			}
			// Kind 12 sets two group ids and then falls through, so it also gets 304152576, like
			// every kind except 10 and 11. For example, kind 12 with format type 14 places
			// 304152576 at index 9 and leaves the rest 0.
			case 12: {
				groupIds = new int[] {303038464, 1895825408};
				//	falls through
			}
			default: {
				propertyIds[propertyIx++] = 304152576;
				break;
			}
		}

		buildUi(owner.formatSettings, this, groupIds, propertyIds);

		// Kind 12 keeps whatever column widths buildUi chose.
		if (owner.settings.getKind() != 12) {
			editor.setColumnWidths(new int[] {210, 370, 60});
		}

		setTabName("General");

		this.owner = owner;
	}

	@Override
	public String getDisplayName() {
		return helpId;
	}

	@Override
	protected void afterLayout() {
		updateLinkedControl();
	}

	public Object getValueById(int id) {
		// While row 304152579 is checked, id 304152580 reports TRUE whatever its stored value.
		// Every other case is answered by the owner's settings.
		if (id == 304152580 && editor.getBoolean(304152579)) {
			return Boolean.TRUE;
		}
		return owner.settings.getValueById(id);
	}

	@Override
	public void onChanged(RowChangeEvent e) {
		super.onChanged(e);
		switch (e.getIndex()) {	
			case 304152579: {
				updateLinkedControl();
				break;
			}
			// The owner's active panel is updated only for this id; other rows just get the
			// inherited handling.
			case 1912602624: {
				owner.updateActivePanel();
				break;
			}
		}
	}

	//  The dependent property is enabled only while 304152579 is unchecked
	protected void updateLinkedControl() {
		PropertyRow p = editor.getVisiblePropertyAt(304152580);
		if (p != null) {
			p.setEnabled(!editor.getBoolean(304152579));
			p.notifyChanged();
		}
	}

	@Override
	protected void loadSettingsFrom(StateStore settings) {
		// The owner is told after the inherited load, so it acts on the loaded values.
		super.loadSettingsFrom(settings);
		owner.updateActivePanel();
	}

	@Override
	public void resetSettings() {
		super.resetSettings();
		owner.updateActivePanel();
	}
}
