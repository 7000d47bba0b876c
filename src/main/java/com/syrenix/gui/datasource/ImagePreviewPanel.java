/*
 * Shows an image scaled to the visible area inside a scroll pane, with a caption when no image is
 * present. A plain panel wraps the ImagePanel, and its preferred size comes from the ImagePanel's
 * computed size for the current viewport extent. setImage or setImageName change the content,
 * setFormatting stores the scaling settings, and refresh applies them. Callers call refresh after
 * either kind of change so that layout and scroll bars follow. Each resize of the image view
 * rebuilds the tooltip.
 */
package com.syrenix.gui.datasource;

import com.syrenix.editor.MainWindow;
import com.syrenix.model.TypedValueScope;
import com.syrenix.ui.ImagePanel;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

class ImagePreviewPanel extends JPanel {
	private Image image;
	private TypedValueScope formatting;
	private ImagePanel imageView;
	private JPanel viewport;
	private ColumnLayout layout;
	private JScrollPane scrollPane;

	ImagePreviewPanel(MainWindow env) {
		super(new BorderLayout());
		image = null;
		// A zero preferred size keeps the image size from enlarging the enclosing layout, which
		// sizes this panel from the space it has.
		setPreferredSize(new Dimension(0, 0));
		scrollPane = new JScrollPane();
		scrollPane.setBorder(SwingUtils.createPanelBorder());
		add(scrollPane, BorderLayout.CENTER);
		imageView = new ImagePanel(env);
		imageView.addComponentListener(new ComponentAdapter() {
			// The scaled size depends on the component size, so the tooltip is rebuilt on every
			// resize.
			public void componentResized(ComponentEvent e) {
				updateToolTip();
			}
		});
		viewport = new JPanel() {
			// With an image present, the size is computed from the visible viewport extent, so the
			// image scales to what is currently shown rather than to its own pixel size.
			public Dimension getPreferredSize() {
				return (imageView.hasImage()) ? imageView
						.computeSize(scrollPane.getViewport().getExtentSize())
						: super.getPreferredSize();
			}
		};
		layout = new ColumnLayout();
		layout.setFillWidth(true);
		viewport.setLayout(layout);
		viewport.add(imageView);
		scrollPane.setViewportView(viewport);
	}

	void setImage(Image image) {
		// The identity check skips resetting the view when the same image is passed again.
		if (image != this.image) {
			imageView.setImage(image);
			this.image = image;
		}
	}

	public boolean isScaled() {
		return imageView.hasImage();
	}

	/**
	 * Drops the current image and shows only the name as a caption. The cached field is cleared
	 * too, so a later setImage with the former image is not skipped.
	 */
	void setImageName(String imageName) {
		imageView.setCaption(imageName);
		imageView.setImage((Image) null);
		this.image = null;
	}

	void setFormatting(TypedValueScope settings) {
		formatting = settings;
	}

	/**
	 * Copies the formatting into the view and mirrors its percentages into the column layout. On
	 * each axis with a percentage above 0, the image follows the viewport size, so that axis gets
	 * no scroll bar; otherwise a bar appears as needed.
	 */
	void refresh() {
		imageView.loadState(formatting);
		layout.setWidthPercent(imageView.getWidthPercent());
		layout.setHeightPercent(imageView.getHeightPercent());
		scrollPane
				.setHorizontalScrollBarPolicy((imageView.getWidthPercent() > 0F) ? JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
						: JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane
				.setVerticalScrollBarPolicy((imageView.getHeightPercent() > 0F) ? JScrollPane.VERTICAL_SCROLLBAR_NEVER
						: JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		revalidate();
		repaint();
	}

	private void updateToolTip() {
		String toolTip = null;
		// With no image the tooltip is set to null, which removes it.
		if (imageView.hasImage()) {
			String msg = Messages.format(
					"Image Size: %1% x %2% px, Scaled Size: %3% x %4% px, Scale Factor: %5%%",
					new String[] {
							String.valueOf(imageView.getImageSize().width), String
									.valueOf(imageView.getImageSize().height), String
									.valueOf(imageView.getInnerWidth()), String
									.valueOf(imageView.getInnerHeight()), String
									.valueOf(imageView.getZoomPercent()) });

			toolTip = msg;
		}

		imageView.setToolTipText(toolTip);
	}
}
