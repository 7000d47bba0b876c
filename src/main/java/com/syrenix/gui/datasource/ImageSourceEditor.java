/*
 * Edits where an image control takes its picture from. A combo of source types drives a card
 * layout that shows the matching editor, and every other code gets an empty card. updateImage
 * calls loadImage, which reuses the cached image while the type and the resolved file, URL or
 * resource name stay the same. It passes the result to an ImagePreviewPanel and fires an "image"
 * event with either the Image or the source title. isAvailable saves the current expression,
 * isDataValid writes changed values back into the control, and StateStore slots 0 to 4 hold the
 * type and the per-type text.
 */
package com.syrenix.gui.datasource;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.ElementType;
import com.syrenix.editor.MainWindow;
import com.syrenix.element.ImageControl;
import com.syrenix.element.ParamConstants;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.model.TypedValueScope;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.ui.ThinBorder;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.FileUtils;
import com.syrenix.util.ImageUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/** Source Editor for the Image Control
 */
public class ImageSourceEditor extends SettingsPanel implements ActionListener,
		UndoableEditListener {
	public static final String TYPE_ID = "03101518";

	private ImageControl control;
	/**
	 * Maps combo index to source code. Every lookup indexes this array with the combo's selected
	 * index, so a selection must exist.
	 */
	private int[] typeCodes = { 0, 1, 2, 3, 4, 5, 6 };

	private JComboBox typeCombo;
	private CardLayout cardLayout;
	private JPanel cardPanel;
	private JTextField fileField;
	private JButton browseButton;
	private JLabel fileLabel;
	/**
	 * Used both as the chooser's accepted extensions and, joined as "*.GIF;*.PNG;...;*.BMP", in
	 * the filter's description.
	 */
	private static final String[] FILE_EXTENSIONS = { "GIF", "PNG", "JPG",
			"JPEG", "WMF", "EMF", "BMP" };

	private ExpressionEditorPanel urlExpression;
	private ExpressionEditorPanel resourceExpression;
	private ExpressionEditorPanel binaryExpression;

	private ImagePreviewPanel preview;
	private Image image = null;

	/**
	 * The value -1 matches no source code, so the first loadImage call always loads instead of
	 * reusing the cache.
	 */
	private int lastType = -1;
	private String lastFile = null;
	private String lastUrl = null;
	private String lastResourceName = null;

	private static final int TYPE_FILE = 0;
	private static final int TYPE_URL = 1;
	private static final int TYPE_RESOURCE = 2;
	private static final int TYPE_BINARY = 3;
	private static final int TYPE_EXTRA = 4;

	public ImageSourceEditor(MainWindow env, ImageControl control) {
		super(env);
		this.control = control;
		context = this.control.getRootRule();
		setTabName("Source");

		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				createSourceSelector(), createPreview());

		split.setBorder(null);
		SwingUtils.setSplitRatio(split, 0.7, 1.0);
		setLayout(new BorderLayout());
		add(split, BorderLayout.CENTER);
		setBorder(BorderFactory.createEmptyBorder(0, 3, 2, 2));
	}

	public String getDisplayName() {
		return TYPE_ID;
	}

	/**
	 * Enforces a minimum of 400 by 300. For example, a super size of 350 by 500 becomes 400 by
	 * 500.
	 */
	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		if (dim != null) {
			int w = (dim.width > 400) ? dim.width : 400;
			int h = (dim.height > 300) ? dim.height : 300;
			dim = new Dimension(w, h);
		}

		return dim;
	}

	private JPanel createSourceSelector() {
		// The control's stored source type, as read through getColumns. sel stays -1 if no entry
		// in typeCodes matches it.
		int type = control.getColumns();
		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		typeCombo = new JComboBox();
		int sel = -1;

		for (int i = 0; i < typeCodes.length; i++) {
			int code = typeCodes[i];
			String label = new StringBuffer().append(' ').append(
					ParamConstants.IMAGE_SOURCE_TITLES[code]).append(' ').toString();

			typeCombo.addItem(label);
			if (code == type)
				sel = i;

			JPanel editPanel;
			switch (code) {
			case ParamConstants.SOURCE_FILE:
				editPanel = createFilePanel();
				break;

			case ParamConstants.SOURCE_URL:
				editPanel = createUrlPanel();
				break;

			case ParamConstants.SOURCE_RESOURCE:
				editPanel = createResourcePanel();
				break;

			case ParamConstants.SOURCE_DYNAMIC:
				editPanel = createBinaryPanel();
				break;

			default:
				editPanel = new JPanel();
				break;
			}

			// Cards are keyed by the code's string form, which is the same key that show and
			// actionPerformed use.
			cardPanel.add(editPanel, String.valueOf(code));
		}

		cardLayout.show(cardPanel, String.valueOf(type));
		// The selection is set before the listener is added, so building the panel does not start
		// an image load.
		typeCombo.setSelectedIndex(sel);
		typeCombo.addActionListener(this);
		JPanel topPanel = new JPanel(new BorderLayout(3, 0));
		JLabel typeLabel = new JLabel("Type:");
		typeLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
		// This runs after the loop, which is where createFilePanel creates fileLabel.
		SwingUtils.alignLabels(typeLabel, fileLabel);
		topPanel.add(typeLabel, BorderLayout.WEST);
		topPanel.add(typeCombo, BorderLayout.CENTER);
		JPanel selectPanel = new JPanel(new BorderLayout(0, 8));
		selectPanel.setBorder(BorderFactory.createEmptyBorder(6, 0, 8, 0));
		selectPanel.add(topPanel, BorderLayout.NORTH);
		selectPanel.add(cardPanel, BorderLayout.CENTER);
		return selectPanel;
	}

	private JPanel createFilePanel() {
		fileField = new JTextField(control.getFilePath(), 30);
		// Each text edit in the path field schedules a preview reload through
		// undoableEditHappened.
		fileField.getDocument().addUndoableEditListener(this);

		browseButton = application.getButtonFactory().createBrowseButton();
		browseButton.addActionListener(this);

		fileLabel = new JLabel("File:");
		fileLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));

		JPanel browsePanel = new JPanel(new BorderLayout(3, 0));
		browsePanel.add(fileLabel, BorderLayout.WEST);
		browsePanel.add(fileField, BorderLayout.CENTER);
		browsePanel.add(browseButton, BorderLayout.EAST);

		JPanel filePanel = new JPanel(new BorderLayout());
		filePanel.add(browsePanel, BorderLayout.NORTH);
		return filePanel;
	}

	private void chooseImageFile() {
		// The current text is resolved first so the chooser opens in the directory of the file
		// already entered, with the application root path also passed to FileUtils.findDirectory.
		String selected = application.resolveFilePath(fileField.getText().trim());
		String dir = FileUtils.findDirectory(selected, application
				.getRootPath());

		JFileChooser chooser = new JFileChooser(dir);
		chooser.setDialogTitle("Choose Image File");
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < FILE_EXTENSIONS.length; i++) {
			if (i > 0)
				buffer.append(';');

			buffer.append("*.").append(FILE_EXTENSIONS[i]);
		}

		FileUtils.ExtensionFilter filter = FileUtils.createFilterFromArray(
				FILE_EXTENSIONS, Messages.format("Image Files (%1%)", buffer
						.toString()));

		chooser.addChoosableFileFilter(filter);
		chooser.setFileFilter(filter);

		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			// Setting the text edits the field's document, which triggers the undo listener and so
			// refreshes the preview.
			fileField.setText(file.getPath());
		}
	}

	private JPanel createUrlPanel() {
		urlExpression = new ExpressionEditorPanel(application, control
				.getUrlExpr());

		urlExpression.setColumns(35);
		urlExpression.setExpressionClass(FlexQueryTypes.STRING_CLASS);
		urlExpression
				.setInvalidMessage("Invalid Expression for Image URL");
		urlExpression
				.setKnownErrorMessage("No Expression specified !");
		urlExpression.setContextType(context);
		// Registering this editor as handler routes the expression's actions to actionPerformed,
		// where a passing check reloads the preview. The resource and URL panels do this, but the
		// binary panel does not.
		urlExpression.setActionHandler(this);
		JPanel urlPanel = new JPanel(new BorderLayout(0, 2));
		urlPanel.add(new JLabel("Expression for URL:"), BorderLayout.NORTH);
		urlPanel.add(urlExpression, BorderLayout.CENTER);
		return urlPanel;
	}

	private JPanel createResourcePanel() {
		resourceExpression = new ExpressionEditorPanel(application, control
				.getResExpr());

		resourceExpression.setColumns(35);
		resourceExpression.setExpressionClass(FlexQueryTypes.STRING_CLASS);
		resourceExpression
				.setInvalidMessage("Invalid Expression for Image Resource Name");
		resourceExpression
				.setKnownErrorMessage("No Expression specified !");
		resourceExpression.setContextType(context);
		resourceExpression.setActionHandler(this);
		JPanel resourcePanel = new JPanel(new BorderLayout(0, 2));
		resourcePanel.add(new JLabel("Expression for Resource Name:"),
				BorderLayout.NORTH);
		resourcePanel.add(resourceExpression, BorderLayout.CENTER);
		return resourcePanel;
	}

	private JPanel createBinaryPanel() {
		binaryExpression = new ExpressionEditorPanel(application, control
				.getObjExpr());

		binaryExpression.setColumns(35);
		binaryExpression.setExpressionClass(FlexQueryTypes.BINARY_CLASS);
		binaryExpression
				.setInvalidMessage("Invalid Expression for Binary Object");
		binaryExpression
				.setKnownErrorMessage("No Expression specified !");
		binaryExpression.setContextType(context);
		JPanel binaryPanel = new JPanel(new BorderLayout(0, 2));
		binaryPanel.add(new JLabel("Expression for Binary Object:"),
				BorderLayout.NORTH);
		binaryPanel.add(binaryExpression, BorderLayout.CENTER);
		return binaryPanel;
	}

	private JComponent createPreview() {
		preview = new ImagePreviewPanel(getApplication());
		preview.setBorder(new ThinBorder());
		preview.setFormatting(control.getFormat());
		return preview;
	}

	/**
	 * The preview keeps only a changed image. When the preview ends up without one, for example
	 * because a URL failed to load, the title of the selected source type is fired and shown as
	 * caption in place of the image. The event type "image" is the one ImageTab.onEvent reacts to.
	 */
	public void updateImage() {
		SwingUtils.prepareForDialog((Component) getTabPage());
		Image img = loadImage();
		if (image != img) {
			preview.setImage(img);
			image = img;
		}

		if (preview.isScaled())
			fireEventValue("image", img);
		else {
			int code = typeCodes[typeCombo.getSelectedIndex()];
			String imageName = ParamConstants.IMAGE_SOURCE_TITLES[code];
			fireEventValue("image", imageName);
			preview.setImageName(imageName);
		}

		preview.refresh();
	}

	/**
	 * File and URL sources load directly and reuse the cached image when the type and the resolved
	 * text are unchanged. Resource and icon sources only pick a name that the block after the
	 * switch loads through the resource loader. The binary source and any other code yield null.
	 */
	private Image loadImage() {
		Image img = null;
		String name = null;
		int code = typeCodes[typeCombo.getSelectedIndex()];
		switch (code) {
		case ParamConstants.SOURCE_FILE:
			String file = fileField.getText().trim();
			if (file.length() > 0)
				file = application.resolveFilePath(file);

			// lastFile changes only in the reload branch, so switching to another type and back
			// with the same path still reloads, because lastType differs.
			if (code == lastType && file.equals(lastFile))
				img = image;
			else {
				lastFile = file;
				if (file.length() > 0)
					img = ImageUtils.loadImage(file);
			}
			break;

		case ParamConstants.SOURCE_URL:
			// literalValue may give null, which becomes the empty string so that equals and the
			// cache comparison work.
			String url = ArrayUtil.literalValue(urlExpression.getText());

			url = (url != null) ? url.trim() : Messages.EMPTY;
			if (code == lastType && url.equals(lastUrl))
				img = image;
			else {
				lastUrl = url;
				URL imageUrl = FileUtils.toUrlOrFile(url);
				if (imageUrl != null)
					img = ImageUtils.loadImage(imageUrl);
			}
			break;

		case ParamConstants.SOURCE_RESOURCE:
			name = ArrayUtil.literalValue(resourceExpression.getText());
			break;

		case ParamConstants.SOURCE_BIG_ICON:
			name = control.getRootRule().getBigIconName();
			break;

		case ParamConstants.SOURCE_SMALL_ICON:
			name = control.getRootRule().getSmallIconName();
			break;
		}

		if (name != null) {
			name = name.trim();
			if (name.length() > 0)
				img = (name.equals(lastResourceName)) ? image : application
						.getResourceLoader().loadImage(name);
		}

		lastType = code;
		// For file and URL sources name is null here, which clears lastResourceName so that a
		// later switch to a resource reloads.
		lastResourceName = name;
		return img;
	}

	/** Returns the image.
	 * @return The image or null
	 */
	public Image getImage() {
		return image;
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == typeCombo) {
			// The card is looked up by the selected code, not by the combo index, matching the
			// keys used when the cards were added.
			cardLayout.show(cardPanel, String.valueOf(typeCodes[typeCombo
					.getSelectedIndex()]));
			updateImage();
		} else if (src == browseButton)
			chooseImageFile();
		else if (src == urlExpression) {
			// The preview is reloaded only for an expression that passes the check; a failing one
			// leaves the previous image in place.
			if (urlExpression.checkExpression()) {
				urlExpression.showCheckResult();
				updateImage();
			}
		} else if (src == resourceExpression) {
			if (resourceExpression.checkExpression()) {
				resourceExpression.showCheckResult();
				updateImage();
			}
		} else
			super.actionPerformed(e);
	}

	public void undoableEditHappened(UndoableEditEvent event) {
		// Deferred with invokeLater so the reload runs after the current document change has
		// finished rather than inside it.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				updateImage();
			}
		});
	}

	protected void onEvent(String type, Object src, Object event) {
		// A formatting change from the image tab replaces the preview's settings and re-renders
		// it. A "context_et" event retargets all three expression editors at the new element type.
		if (type == "image_formatting") {
			preview.setFormatting((TypedValueScope) src);
			preview.refresh();
		} else if (type == "context_et") {
			context = (ElementType) src;
			urlExpression.setContextType(context);
			resourceExpression.setContextType(context);
			binaryExpression.setContextType(context);
		}
	}

	/**
	 * Only the expression of the selected source type is saved. A false result from that save is
	 * returned as is, while the file source and codes without an editor always give true.
	 */
	public boolean isAvailable() {
		boolean ok = true;
		switch (typeCodes[typeCombo.getSelectedIndex()]) {
		case ParamConstants.SOURCE_URL:
			ok = urlExpression.saveExpression();
			break;

		case ParamConstants.SOURCE_RESOURCE:
			ok = resourceExpression.saveExpression();
			break;

		case ParamConstants.SOURCE_DYNAMIC:
			ok = binaryExpression.saveExpression();
			break;
		}

		return ok;
	}

	/**
	 * Writes the selection back into the control and reloads the preview only if something
	 * differed. The file path is resolved exactly as loadImage does, so an unchanged entry
	 * compares equal to the stored path.
	 */
	public boolean isDataValid() {
		boolean changed = false;
		int type = typeCodes[typeCombo.getSelectedIndex()];
		if (type != control.getColumns()) {
			control.setImageType(type);
			changed = true;
		}

		switch (type) {
		case ParamConstants.SOURCE_FILE:
			String file = fileField.getText().trim();
			if (file.length() > 0)
				file = application.resolveFilePath(file);

			if (!file.equals(control.getFilePath())) {
				control.setFilePath(file);
				changed = true;
			}
			break;

		case ParamConstants.SOURCE_URL:
			String url = urlExpression.getText();
			if (!url.equals(control.getUrlExpr())) {
				control.setUrlExpr(url);
				changed = true;
			}
			break;

		case ParamConstants.SOURCE_RESOURCE:
			String res = resourceExpression.getText();
			if (!res.equals(control.getResExpr())) {
				control.setResExpr(res);
				changed = true;
			}
			break;

		case ParamConstants.SOURCE_DYNAMIC:
			String obj = binaryExpression.getText();
			if (!obj.equals(control.getObjExpr())) {
				control.setObjExpr(obj);
				changed = true;
			}
			break;
		}

		if (changed)
			updateImage();

		return changed;
	}

	/**
	 * Slot 0 holds the type code and slots 1 to 4 hold the file, URL, resource and binary text.
	 * Only the slot of the selected type is written.
	 */
	protected void saveSettingsTo(StateStore settings) {
		int type = typeCodes[typeCombo.getSelectedIndex()];
		settings.put(0, type);
		switch (type) {
		case ParamConstants.SOURCE_FILE:
			String file = fileField.getText().trim();
			if (file.length() > 0)
				file = application.resolveFilePath(file);

			settings.put(1, file);
			break;

		case ParamConstants.SOURCE_URL:
			settings.putString(2, urlExpression.getText());
			break;

		case ParamConstants.SOURCE_RESOURCE:
			settings.putString(3, resourceExpression.getText());
			break;

		case ParamConstants.SOURCE_DYNAMIC:
			settings.putString(4, binaryExpression.getText());
			break;
		}
	}

	protected void loadSettingsFrom(StateStore settings) {
		int type = settings.getInt(0);
		// A stored code outside typeCodes leaves the editor unchanged and loads nothing.
		int index = ArrayUtil.indexOf(typeCodes, type);
		if (index < 0)
			return;

		typeCombo.setSelectedIndex(index);
		switch (type) {
		case ParamConstants.SOURCE_FILE:
			fileField.setText(settings.getString(1));
			break;

		case ParamConstants.SOURCE_URL:
			urlExpression.setText(settings.getString(2));
			break;

		case ParamConstants.SOURCE_RESOURCE:
			resourceExpression.setText(settings.getString(3));
			break;

		case ParamConstants.SOURCE_DYNAMIC:
			binaryExpression.setText(settings.getString(4));
			break;
		}

		// The reload runs after the text is restored, so the preview reflects both the type and
		// the new text.
		updateImage();
	}

	/**
	 * Index 0 is the first code in typeCodes. All four inputs are cleared, not only the one for
	 * the selected type.
	 */
	public void resetSettings() {
		typeCombo.setSelectedIndex(0);
		fileField.setText(null);
		urlExpression.setText(null);
		resourceExpression.setText(null);
		binaryExpression.setText(null);
		updateImage();
	}

	/**
	 * Returns true as soon as any state differs from the reset state: a non-first type or text in
	 * any of the inputs.
	 */
	public boolean canCopy() {
		if (typeCombo.getSelectedIndex() != 0)
			return true;

		if (SwingUtils.hasContent(fileField))
			return true;

		if (urlExpression.isTextNonEmpty())
			return true;

		if (resourceExpression.isTextNonEmpty())
			return true;

		if (binaryExpression.isTextNonEmpty())
			return true;

		return false;
	}

}
