/*
 * Shows an image element in the editor as a scaled picture, or as a bracketed placeholder label
 * when no image could be loaded. loadImage fetches the picture from the source chosen by
 * imageItem.getColumns(), and afterInit puts either the image panel or the placeholder into
 * contentPanel and sets the ColumnLayout to match. reload reloads icon sources when the root rule
 * object changes, or re-runs afterInit when the length-unit version changes, then sets layout
 * specs. getPreferredSize measures the result against the sheet width. The panels and borders are
 * assigned only in createContentComponent, so every other method here depends on it having run
 * first.
 */
package com.syrenix.editor;

import com.syrenix.data.ElementType;
import com.syrenix.element.BorderFormat;
import com.syrenix.element.FormulaControl;
import com.syrenix.element.ImageControl;
import com.syrenix.element.ParamConstants;
import com.syrenix.element.StyleConstants;
import com.syrenix.expression.ComponentPanel;
import com.syrenix.gui.datasource.FormattingPanel;
import com.syrenix.gui.datasource.ImageSourceEditor;
import com.syrenix.gui.datasource.OutputFilePanel;
import com.syrenix.hypertext.HypertextElementPanel;
import com.syrenix.ui.AccentBorder;
import com.syrenix.ui.ImagePanel;
import com.syrenix.ui.TabContainer;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.FileUtils;
import com.syrenix.util.ImageUtils;
import com.syrenix.util.Messages;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

//===============================================================

class ImageNode extends ElementPanel
{
	//----------------- Fields ------------------

	private ImageControl imageItem;
	/**
	 * Cached picture: afterInit calls loadImage only while this is null, so once set it is reused
	 * by later layouts until onPropertiesClosed or an icon reload in reload replaces it.
	 */
	private Image image = null;

	/**
	 * Holds and scales the loaded image; hasImage() on it is the test every method here uses to
	 * choose between image and placeholder handling.
	 */
	private ImagePanel scalePanel;

	private JLabel placeholderLabel;
	/**
	 * bevelBorderPlain is this same object and bevelBorderPadded wraps it, so one update call on
	 * it restyles both label borders.
	 */
	private AccentBorder bevelBorder;
	private Border bevelBorderPlain, bevelBorderPadded, paddedBorder, thinBorder;

	private JPanel contentPanel;
	private ColumnLayout imageLayout;

	/**
	 * Root rule the icon was last loaded from (sources 5 and 6); reload compares it by identity to
	 * notice a changed icon reference.
	 */
	private ElementType iconRef;

	{
		// Starting at null makes the first reload of an icon source with a non-null root rule load
		// the icon.
		iconRef = null;
	}


	//=============== Overridden Methods ================

	protected void initialize(ParagraphPanel parent, BorderFormat spec)
	{
		// A spec that is not an ImageControl throws ClassCastException here, before the superclass
		// sees it.
		this.imageItem = (ImageControl) spec;
		super.initialize(parent, spec);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public Dimension getPreferredSize()
	{
		// Compute width or height from fixed sizes.
		// If not provided by spec, width/height is determined by the content panel.

		int width  = getContext().scaleToPixels(imageItem.getWidth());
		int height = getContext().scaleToPixels(imageItem.getHeight());

		// Measuring is needed only when a fixed width or height is missing (zero or negative after
		// scaling); two fixed sizes skip straight to the minimum-size clamp.
		if (width <= 0 || height <= 0) {
			Insets nodeInsets   = getInsets();
			int nodeWidthInset  = nodeInsets.left + nodeInsets.right;
			int nodeHeightInset = nodeInsets.top + nodeInsets.bottom;
			Dimension imageSize;

			// With an image, limit its scaled size while measuring the content panel.

			if (scalePanel.hasImage()) {
				Insets innerInsets = contentPanel.getInsets();
				// The image may be no wider than the sheet, or than a smaller fixed width; e.g.
				// sheet 600, fixed width 200, node insets 2+2 and inner insets 1+1 give a maximum
				// of 200-4-2 = 194 px.
				int widthAvailable = sheet.getAvailableWidth();

				if (width > 0 && width < widthAvailable) {
					widthAvailable = width;
				}
				scalePanel.setMaxWidthPixels(widthAvailable - nodeWidthInset -
				                             innerInsets.left - innerInsets.right);

				// A fixed height likewise caps the scaled height, minus both sets of vertical
				// insets.
				if (height > 0) {
					scalePanel.setMaxHeightPixels(height - nodeHeightInset -
					                              innerInsets.top - innerInsets.bottom);
				}
				scalePanel.updateScaledSize();
				// The content panel's preferred size now reflects the capped scaled image.
				imageSize = contentPanel.getPreferredSize();

				// The caps are cleared right after measuring so they do not remain on the panel
				// for later painting or measuring.
				scalePanel.clearMaxWidth();
				scalePanel.clearMaxHeight();
			}
			else {
				imageSize = contentPanel.getPreferredSize();
			}

			// Node insets are added back so the measured size covers the whole node, not just its
			// content.
			imageSize.width  += nodeWidthInset;
			imageSize.height += nodeHeightInset;

			if (width <= 0) {
				width = imageSize.width;
			}
			if (height <= 0) {
				height = imageSize.height;
			}
		}

		// - - - - - - - - - - - - - - - - - - - - - - - - - -

		Dimension sizes = getMinimumSize();

		// The result never falls below getMinimumSize() in either direction.
		if (width < sizes.width) {
			width = sizes.width;
		}
		if (height < sizes.height) {
			height = sizes.height;
		}
		return new Dimension(width, height);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	void reloadLayout()
	{
		// afterInit runs first so the image-or-placeholder choice and layout percentages are
		// current before the superclass relays out.
		afterInit();

		super.reloadLayout();
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	protected String buildLabelText()
	{
		// The source kind indexes IMAGE_SOURCE_TITLES; kinds other than 0 to 3 leave attr null, so
		// only the title is shown.
		int type    = imageItem.getColumns();
		String attr = null;

		// Append (short) attributes of Image object.

		switch (type) {
			case 0:
				attr = imageItem.getResolvedPath();
				break;

			case 1:
				attr = imageItem.getUrlExpr();
				break;

			case 2:
				attr = imageItem.getResExpr();
				break;

			case 3:
				attr = imageItem.getObjExpr();
				break;
		}

		String imageDesc = ParamConstants.IMAGE_SOURCE_TITLES[type];

		if (attr != null) {
			// A blank attribute after trimming adds nothing; otherwise it is attached to the title
			// as title={ value }.
			attr = Messages.toDisplayText(attr).trim();
			if (attr.length() > 0) {
				imageDesc = Messages.format("%1%={ %2% }", imageDesc, attr);
			}
		}
		return Messages.format("%1%,  %2%", super.buildLabelText(), imageDesc);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	protected TabbedDialog createPropertiesDialog(String title)
	{
		MainWindow context = getContext();
		TabbedDialog dlg   = new TabbedDialog(context, title);

		TabContainer imageTab = new TabContainer(context, "Image");

		ImageSourceEditor source = new ImageSourceEditor(context, imageItem);
		// The source editor is added to the Image tab with the isNew flag.
		imageTab.setTabEnabled(source, isNew);

		// - - - - - - - - - - - - - - - - - - - - - - - - - -

		imageTab.removeTab(new OutputFilePanel(context, imageItem));
		imageTab.removeTab(new com.syrenix.ui.element.ImageTextPanel(context, imageItem));

		dlg.addPage(new ComponentPanel(context, imageItem, isNew));
		dlg.addPageWithFlag(imageTab, isNew);
		dlg.addPage(new FormattingPanel(context, imageItem, isNew));
		dlg.addPage(new HypertextElementPanel(context, imageItem, isNew));

		// The image is loaded in the source editor so it can be read back from that page once the
		// dialog closes.
		source.updateImage();

		return dlg;
	}

	//-------------------------------------------

	protected void onPropertiesClosed(TabbedDialog dlg)
	{
		// The source editor page is looked up by its id and cast; its image becomes the new cache,
		// and if that image is null the following afterInit loads again from the element's source.
		ImageSourceEditor panel = (ImageSourceEditor) dlg.findPage("03101518");

		image = panel.getImage();

		// reloadLayout re-runs afterInit so the new image or placeholder shows before the
		// superclass handles the close.
		reloadLayout();
		super.onPropertiesClosed(dlg);
	}

	//--------------------------------------------

	protected JComponent createContentComponent()
	{
		scalePanel = new ImagePanel(getContext());

		// Label shown in place of a missing image.

		placeholderLabel = new JLabel();
		// Three pixels of left and right padding around the placeholder text.
		placeholderLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
		// This node receives the label's mouse events, so hovering or clicking over the
		// placeholder reaches the node as well.
		placeholderLabel.addMouseListener(this);
		placeholderLabel.addMouseMotionListener(this);

		// Borders used around the placeholder label.

		paddedBorder = BorderFactory.createEmptyBorder(0, 3, 0, 3);
		thinBorder   = BorderFactory.createEmptyBorder(1, 1, 1, 1);

		bevelBorderPlain = bevelBorder = new AccentBorder();

		// The padded variant adds one pixel left and right inside the bevel.
		bevelBorderPadded = BorderFactory.createCompoundBorder(
		                        bevelBorder, BorderFactory.createEmptyBorder(0, 1, 0, 1));

		// - - - - - - - - - - - - - - - - - - - - - - - - - -

		imageLayout  = new ColumnLayout();
		contentPanel = new JPanel(imageLayout);
		// Non-opaque, so whatever is painted behind the content panel stays visible.
		contentPanel.setOpaque(false);
		// The image panel is the initial child; afterInit later swaps it for the placeholder label
		// when no image is present.
		contentPanel.add(scalePanel);

		return contentPanel;
	}

	//-------------------------------------------------

	protected void afterInit()
	{
		if (image == null) {
			// Loads only when nothing is cached; a non-null cached image is never reloaded here.
			image = loadImage();
		}
		scalePanel.setImage(image);

		if (scalePanel.hasImage()) {
			// Removing all children first keeps exactly one child, either the image panel or the
			// label.
			contentPanel.removeAll();
			contentPanel.add(scalePanel);

			// Apply the element's formatting to the image panel
			// and take its scaling into the layout.

			scalePanel.loadState(imageItem.getFormat());

			imageLayout.setWidthPercent(scalePanel.getWidthPercent());
			imageLayout.setHeightPercent(scalePanel.getHeightPercent());
			imageLayout.setFlexible(true);
		}
		else {
			// Without an image, show the image source title in angle brackets.

			StringBuffer sb = new StringBuffer();
			// The placeholder shows the source title in angle brackets, e.g. <title> for the title
			// of the current source kind.
			sb.append('<').append(ParamConstants.IMAGE_SOURCE_TITLES[imageItem.getColumns()]).append('>');
			placeholderLabel.setText(sb.toString());

			contentPanel.removeAll();
			contentPanel.add(placeholderLabel);

			// The layout is not flexible without an image, so the label keeps its natural size.
			imageLayout.setFlexible(false);
		}
	}

	//--------------------------------------------------

	protected void updateBorderState()
	{
		FormulaControl formulaItem = imageItem.getFormat();

		if (scalePanel.hasImage()) {
			// With an image the content panel has no border of its own and the superclass handles
			// the border.
			contentPanel.setBorder(null);
			super.updateBorderState();
		}
		else if (imageItem.getFormatType() == 8) {
			// Show bevel & padding border for label.

			contentPanel.setBorder(paddedBorder);
			placeholderLabel.setBorder(bevelBorderPlain);
			bevelBorder.update(formulaItem, StyleConstants.imageBorderKeys);
			borderState.clear();
		}
		else {
			// Show padded bevel border along with a thin base border.

			contentPanel.setBorder(thinBorder);
			placeholderLabel.setBorder(bevelBorderPadded);

			bevelBorder.update(formulaItem, StyleConstants.imageBorderKeys);
			super.updateBorderState();
		}
	}

	//-------------------------------------------------------------

	private Image loadImage()
	{
		// This local shadows the cached field; the caller decides whether to store the result.
		Image image = null;
		String resource = null;

		// Image source: 0 file, 1 URL, 2 resource, 5 small icon, 6 big icon.

		switch (imageItem.getColumns()) {
			case 0:
				String path = imageItem.getFilePath();
				// An empty file path leaves the image null, so afterInit falls back to the
				// placeholder.
				if (path.length() > 0) {
					image = ImageUtils.loadImage(path);
				}
				break;

			case 1:
				// A blank URL expression becomes null; if no URL or file can be made from it,
				// nothing is loaded.
				URL url = FileUtils.toUrlOrFile(Messages.nullIfBlank(imageItem.getUrlExpr()));
				if (url != null) {
					image = ImageUtils.loadImage(url);
				}
				break;

			case 2:
				// Resource-based sources only pick a name here; the common load after the switch
				// uses it.
				resource = Messages.nullIfBlank(imageItem.getResExpr());
				break;

			case 5:
				// The root rule is remembered so reload can notice when it is replaced.
				iconRef  = imageItem.getRootRule();
				resource = iconRef.getSmallIconName();
				break;

			case 6:
				iconRef  = imageItem.getRootRule();
				resource = iconRef.getBigIconName();
				break;
		}

		// Sources 2, 5 and 6 load through the context's resource loader; an empty name loads
		// nothing and null is returned.
		if (Messages.isNotEmpty(resource)) {
			image = getContext().getResourceLoader().loadImage(resource);
		}
		return image;
	}

	//-------------------------------------------------------------

	void reload(boolean applyFlag)
	{
		boolean loadFlag = false;

		// If icon reference changed, reload image.

		if (iconRef != imageItem.getRootRule()) {
			switch (imageItem.getColumns()) {
				case 5:
				case 6:
					image = loadImage();
					loadFlag = true;
					break;
			}
		}

		// A loaded image whose cached version differs from the current length-unit version also
		// forces afterInit, to rescale.
		if (scalePanel.hasImage() && scalePanel.getCachedVersion() != getContext().getLengthUnit().getVersion()) {
			loadFlag = true;
		}

		// afterInit runs at most once, and only when the icon or the length unit changed.
		if (loadFlag) {
			afterInit();
		}

		// Set layout specs.

		if (imageItem.getFormatType() == 14) {
			// Format type 14 takes both specs from the lookup tables, indexed by the node's cell
			// width and height.
			imageLayout.setWidthSpec(ColumnLayout.WIDTH_SPECS[getCellWidth()]);
			imageLayout.setHeightSpec(ColumnLayout.HEIGHT_SPECS[getCellHeight()]);
		}
		else {
			// Otherwise both specs start at 4 and selected class ids override one or both.
			imageLayout.setWidthSpec(4);
			imageLayout.setHeightSpec(4);

			// Adjust specs by the element's class id.

			switch (imageItem.getClassId()) {
				case 1:
					imageLayout.setHeightSpec(3);
					break;

				case 3:
					imageLayout.setHeightSpec(2);
					break;

				case 4:
					imageLayout.setWidthSpec(0);
					imageLayout.setHeightSpec(2);
					break;

				case 5:
					imageLayout.setWidthSpec(1);
					imageLayout.setHeightSpec(2);
					break;
			}
		}

		// The superclass reload runs last, after the layout specs are in place.
		super.reload(applyFlag);
	}


	//================= Event Handlers ==================

	public void onHover()
	{
		super.onHover();

		// Scale details are added to the status bar only when an image is shown.
		if (scalePanel.hasImage()) {
			SectionSplitPane statusBar = getContext().getStatusBar();
			String scaleText;

			// For example, an image drawn at 120 by 80 pixels at half size reads "Scaled Size:
			// 120 x 80 px,  Scale Factor:  50%".
			scaleText = Messages.format("Scaled Size:  %1% x %2% px,  Scale Factor:  %3%%", String.valueOf(scalePanel.getInnerWidth()),
			                                 String.valueOf(scalePanel.getInnerHeight()), String.valueOf(scalePanel.getZoomPercent()));

			// Append image scale size to existing status bar text & show it.

			String origText = statusBar.getTrimmedText();

			// Existing status text is kept in front, separated by a comma.
			if (origText.length() > 0) {
				scaleText = Messages.format("%1%,  %2%", origText, scaleText);
			}
			// This node is passed as the owner of the right-hand status text.
			getContext().getStatusBar().setRightTextOwned(scaleText, this);
		}
	}

}
