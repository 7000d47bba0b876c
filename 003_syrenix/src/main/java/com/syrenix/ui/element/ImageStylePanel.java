/*
 * Style tab for image settings: a BaseStylePanel property editor with an ImagePreviewPanel as its
 * side panel. The editor is handed to the preview as its PropertyReader. Each refresh, and each
 * change of the "image" property, calls updateView so the preview follows the editor's values.
 * handleEvent also notifies listeners under "image_formatting" after every event.
 */
package com.syrenix.ui.element;

import com.syrenix.ui.style.BaseStylePanel;
import com.syrenix.inspector.ChangeEvent2;
import com.syrenix.inspector.Property;
import com.syrenix.model.PropertyProvider;

import java.awt.Image;

import javax.swing.JComponent;

public class ImageStylePanel extends BaseStylePanel implements PropertyProvider {
	public static final String helpId = "03101539";

	private ImagePreviewPanel previewPanel;


	public ImageStylePanel(FormattingPanel owner) {
		super(owner.getApp());

		initEditor(owner.formatSettings.getFormatContext(), this, new int[] {184549376}, null);
		editor.setColumnWidths(new int[] {
			260,
			370,
			60
		});

		setHelpTopic("Image");
	}

	@Override
	public String getTabId() {
		return helpId;
	}


	@Override
	protected JComponent createSidePanel() {
		previewPanel = new ImagePreviewPanel(getApp());
		// The editor itself is the preview's settings source, so updateView always reads the
		// current editor values.
		previewPanel.setImageSource(editor);
		return previewPanel;
	}

	@Override
	protected void onRefresh() {
		previewPanel.updateView();
	}

	@Override
	protected void onPropertyChanged(String pid, Object value, Object data) {
		// An Image value is shown directly. Any other value is passed on as its string form and
		// treated as a path.
		if (pid == "image") {
			if (value instanceof Image) {
				previewPanel.setImage((Image)value);
			}
			else {
				previewPanel.setImagePath(value.toString());
			}
			previewPanel.updateView();
		}
	}

	/**
	 * Answers only ids in the 186646528 group whose 0xf00 bits are set. Those bits are cleared to
	 * find the linked editor property. For example, 186646784 (186646528 plus 0x100) looks up
	 * 186646528. All other ids give null.
	 */
	public Object getValue(int elementType) {

		if ((elementType & 0x7ff00000) == 186646528) {
			if ((elementType & 0xf00) != 0) {
				Property linkedProperty = editor.getProperty(elementType & ~0xf00);
				return (linkedProperty != null)? linkedProperty.getValue(): null;
			}
		}

		return null;
	}

	@Override
	public void handleEvent(ChangeEvent2 e) {
		super.handleEvent(e);

		int id = e.getId();
		// Base ids of the group, with no 0xf00 bits, trigger refreshEditor. Every event, matching
		// or not, then refreshes the preview and notifies listeners.
		if ((id & 0x7ff00000) == 186646528) {
			if ((id & 0xf00) == 0) {
				refreshEditor();
			}
		}

		onRefresh();
		notifyPropertyChanged("image_formatting", editor);
	}
}
