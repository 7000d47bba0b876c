/*
 * Image formatting tab: a StylePanel whose side component is an ImagePreviewPanel that uses the
 * tab's property editor as its formatting. "image" events swap the preview's image or caption.
 * Each row change refreshes the preview and fires "image_formatting" with the editor, the event
 * type that ImageSourceEditor.onEvent applies to its own preview.
 */
package com.syrenix.gui.datasource;

import com.syrenix.c.inspector.PropertyRow;
import com.syrenix.c.inspector.RowChangeEvent;
import com.syrenix.model.PropertyProvider;
import com.syrenix.ui.style.StylePanel;

import java.awt.Image;

import javax.swing.JComponent;

/** The Image Tab
 */
public class ImageTab extends StylePanel implements PropertyProvider {
	public static final String TYPE_ID = "03101539";

	private ImagePreviewPanel preview;

	public ImageTab(FormattingPanel panel) {
		super(panel.getApplication());
		buildUi(panel.settings.getFormat(), this, new int[] { 184549376 }, null);
		editor.setColumnWidths(new int[] { 260, 370, 60 });
		setTabName("Image");
	}

	public String getDisplayName() {
		return TYPE_ID;
	}

	protected JComponent createSideComponent() {
		preview = new ImagePreviewPanel(getApplication());
		// The property editor itself is the formatting scope, so the preview always reads the
		// current editor values.
		preview.setFormatting(editor);
		return preview;
	}

	protected void onRefreshed() {
		preview.refresh();
	}

	protected void onEvent(String type, Object src, Object event) {
		if (type == "image") {
			if (src instanceof Image)
				preview.setImage((Image) src);
			else
				preview.setImageName(src.toString());

			preview.refresh();
		}
	}

	public Object getValueById(int propId) {
		// Only ids in the matching group with some bits set under 0x00000F00 are answered. Those
		// bits are cleared before the lookup, so an id with 0x300 there reads the row at propId &
		// 0xFFFFF0FF; anything else returns null.
		if ((propId & 0x7ff00000) == 186646528
				&& (propId & 0x00000F00) != 0) {
			PropertyRow row = editor.getVisiblePropertyAt(propId & 0xFFFFF0FF);
			if (row != null)
				return row.getEffectiveValue();
		}

		return null;
	}

	public void onChanged(RowChangeEvent event) {
		super.onChanged(event);
		int propId = event.getIndex();
		// For the same group with those bits clear, the whole view is rebuilt before the preview
		// refresh and the broadcast that follow on every change.
		if ((propId & 0x7ff00000) == 186646528
				&& (propId & 0x00000F00) == 0) {
			refreshView();
		}

		onRefreshed();
		fireEventValue("image_formatting", editor);
	}
}
