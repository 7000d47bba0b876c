/*
 * Shows a scaled preview of an image inside a scroll pane, with a tooltip giving the original
 * size, scaled size and scale factor. The image view sits in a wrapper panel laid out by a
 * ColumnLayout, and the wrapper's preferred size comes from fitting the image into the viewport's
 * visible area. Callers pass an image or a path text with setImage or setImagePath, and a
 * PropertyReader with setImageSource. updateView then loads settings from that reader into the
 * view, applies its width and height fractions to the layout and scroll bars, and lays the panel
 * out again.
 */
package com.syrenix.ui.element;

import com.syrenix.ui.AppContext;
import com.syrenix.ui.components.ImagePanel;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.model.PropertyReader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

class ImagePreviewPanel extends JPanel {
	private Image image = null;
	private PropertyReader source;

	private ImagePanel imageView;
	private JPanel wrapper;
	private ColumnLayout layout;

	private JScrollPane scrollPane;


	ImagePreviewPanel(AppContext app) {
		super(new BorderLayout());

		// A zero preferred size keeps the preview from requesting space for its own content, so
		// its container decides its size.
		setPreferredSize(new Dimension(0, 0));
		scrollPane = new JScrollPane();
		scrollPane.setBorder(SwingUtils.createScrollBorder());
		add(scrollPane, BorderLayout.CENTER);

		imageView = new ImagePanel(app);
		// The tooltip shows the scaled size, so it is rebuilt each time the image view is resized.
		imageView.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				updateTooltip();
			}
		});

		// While an image is present, the wrapper asks for the image's size fitted to the
		// viewport's current visible extent, so the view follows the viewport's size. Without an
		// image it falls back to the normal layout size.
		wrapper = new JPanel() {
			@Override
			public Dimension getPreferredSize() {
				if (imageView.hasImage()) {
					return imageView.fitToBounds(scrollPane.getViewport().getExtentSize());
				}
				return super.getPreferredSize();
			}
		};

		layout = new ColumnLayout();
		layout.setFillWidth(true);
		wrapper.setLayout(layout);
		wrapper.add(imageView);

		scrollPane.setViewportView(wrapper);
	}

	void setImage(Image img) {
		// This is a reference comparison. Passing the same Image object again does nothing, so the
		// view is not reloaded.
		if (img != image) {
			imageView.setImage(img);
			image = img;
		}
	}

	public boolean hasImage() {
		return imageView.hasImage();
	}

	/**
	 * Shows the path as text and drops any image. Clearing the cached field as well lets a later
	 * setImage with the previously shown image take effect again.
	 */
	void setImagePath(String path) {
		imageView.setText(path);
		imageView.setImage((Image)null);
		image = null;
	}

	void setImageSource(PropertyReader pr) {
		this.source = pr;
	}

	/**
	 * setImageSource must have been called first, because load reads from the stored source. When
	 * a fraction is positive, the scroll bar for that axis is never shown; at zero or below, it
	 * appears as needed.
	 */
	void updateView() {
		imageView.load(source);

		layout.setWidthPercent(imageView.getWidthFraction());
		layout.setHeightPercent(imageView.getHeightFraction());
		scrollPane.setHorizontalScrollBarPolicy((imageView.getWidthFraction() > 0)? JScrollPane.HORIZONTAL_SCROLLBAR_NEVER: JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy((imageView.getHeightFraction() > 0)? JScrollPane.VERTICAL_SCROLLBAR_NEVER: JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		revalidate();
		repaint();
	}

	private void updateTooltip() {

		String tooltip = null;
		// With no image the tooltip stays null, which in Swing turns the tooltip off.
		if (imageView.hasImage()) {
			tooltip = Messages.format(
				"Image Size: %1% x %2% px, Scaled Size: %3% x %4% px, Scale Factor: %5%%",
				new String[]{
					String.valueOf(imageView.getImageSize().width),
					String.valueOf(imageView.getImageSize().height),
					String.valueOf(imageView.getAvailableWidth()),
					String.valueOf(imageView.getAvailableHeight()),
					String.valueOf(imageView.getFitPercent())
				}
			);
		}

		imageView.setToolTipText(tooltip);
	}
}
