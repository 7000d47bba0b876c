package com.syrenix.ui.element;

import com.syrenix.ui.style.BaseStylePanel;
import com.syrenix.util.StateStore;
import com.syrenix.inspector.ChangeEvent2;
import com.syrenix.inspector.Property;
import com.syrenix.model.PropertyProvider;

public class CellFormatPanel extends BaseStylePanel implements PropertyProvider {
	public static final String helpId = "03101540";

	private FormattingPanel owner;

	public CellFormatPanel(FormattingPanel owner) {
		super(owner.getApp());

		int[] groupIds = null;
		// Nine fixed ids followed by five zero slots; at most five ids are added below (one, plus
		// up to four), so the array never overflows.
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

		// Index of the first free slot, just past the nine fixed ids.
		int propertyIx = 9;

		if (owner.formatSettings.getFormatKind() != 14) {
			propertyIds[propertyIx++] = 1912602624;
		}

		switch (owner.formatSettings.getTypeIndex()) {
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
			case 12: {
				// Type 12 also gets property groups and then falls through to add the same id as
				// the default case.
				groupIds = new int[] {303038464, 1895825408};
				//	falls through
			}
			default: {
				propertyIds[propertyIx++] = 304152576;
				break;
			}
		}

		initEditor(owner.formatContext, this, groupIds, propertyIds);

		// Type 12 keeps the editor's default column widths.
		if (owner.formatSettings.getTypeIndex() != 12) {
			editor.setColumnWidths(new int[] {210, 370, 60});
		}

		setHelpTopic("General");

		// owner is assigned only after the editor is built.
		this.owner = owner;
	}

	@Override
	public String getTabId() {
		return helpId;
	}

	@Override
	protected void onCreated() {
		updateLinkedControl();
	}

	public Object getValueById(int id) {
		// While 304152579 is checked the dependent value reads as true, matching the disabled
		// control set by updateLinkedControl.
		if (id == 304152580 && editor.getBoolean(304152579)) {
			return Boolean.TRUE;
		}
		return owner.formatSettings.getStyleProperties().getValue(id);
	}

	@Override
	public void handleEvent(ChangeEvent2 e) {
		super.handleEvent(e);
		switch (e.getId()) {	
			case 304152579: {
				updateLinkedControl();
				break;
			}
			case 1912602624: {
				// Changing this property makes the owner reselect its panel, as do applying and
				// resetting settings.
				owner.selectPanel();
				break;
			}
		}
	}

	//  The dependent property is enabled only while 304152579 is unchecked
	protected void updateLinkedControl() {
		Property p = editor.getProperty(304152580);
		if (p != null) {
			p.setEnabled(!editor.getBoolean(304152579));
			p.update();
		}
	}

	@Override
	protected void applySettings(StateStore settings) {
		super.applySettings(settings);
		owner.selectPanel();
	}

	@Override
	public void resetSettings() {
		super.resetSettings();
		owner.selectPanel();
	}
}
