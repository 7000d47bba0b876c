package com.syrenix.c.inspector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

import com.syrenix.model.Registry;
import com.syrenix.util.ButtonFactory;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

/**
 * Base class for form dialog(s).
 */
public class DocDialog extends JDialog implements ActionListener,
		MouseListener, HyperlinkListener, Inspectable {
	/** OK button is clicked */
	public boolean okClicked = false;

	/**
	 * One or more properties changed while this dialog was shown.
	 */
	public boolean changed = false;

	/** Property model */
	protected PropertyInspector model;

	/** Refresh document command */
	private static final String REFRESH_COMMAND = "Refresh";

	/** Pane laid out on the bottom part of the split pane */
	protected JEditorPane descriptionPane;

	/** Header of the pane */
	private JLabel titleLabel;

	/** Name used for documentation lookup when no row is given. */
	private String className;

	/**
	 * OK button, also the default button of the root pane.
	 */
	protected JButton okButton;

	/** Cancel button instance */
	protected JButton cancelButton;

	/**
	 * Default constructor.
	 */
	public DocDialog() {
		super();
		// Only this constructor sets modality explicitly; the others pass true to the superclass.
		setModal(true);
	}

	/**
	 * Create modal inspector dialog hosted by a parent dialog.
	 * 
	 * @param parent
	 *            The parent dialog.
	 */
	public DocDialog(Dialog parent) {
		super(parent, true);
	}

	/**
	 * Create modal inspector dialog hosted by a parent frame.
	 * 
	 * @param parent
	 *            The parent frame.
	 */
	public DocDialog(Frame parent) {
		super(parent, true);
	}

	/**
	 * Initialize content from the given table.
	 */
	public void setupContent(Registry table, ButtonFactory localizer, String[] subFolders, String baseName) {
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(3, 1, 1, 1));

		// The model must be created before the split pane is built, since getCategoryCount is read
		// from it. onInit also runs here.
		JScrollPane propertyPane = new JScrollPane(createModel(table, localizer, subFolders));

		if (useSplitPane()) {
			// className is set only with a split pane. getDocumentHtml uses it when no row is
			// given.
			className = baseName;
			JComponent descriptionView = createDescriptionPane(content.getBackground());

			JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, propertyPane, descriptionView);
			split.setBorder(null);
			int count = model.getCategoryCount();
			// For example, 8 categories give a ratio of 0.68, and more than 15 give 0.80.
			SwingUtils.setSplitRatio(split,
					count <= 6 ? 0.58 : count <= 10 ? 0.68 : count <= 15 ? 0.75 : 0.80d, 1.0);
			content.add(split, BorderLayout.CENTER);

		} else
			content.add(propertyPane, BorderLayout.CENTER);

		Container container = getContentPane();
		container.setLayout(new BorderLayout());
		container.add(content, BorderLayout.CENTER);
		container.add(createButtonPanel(), BorderLayout.SOUTH);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		SwingUtils.installDefaultKeys(getContentPane());
		SwingUtils.prepareRootPane(this);
		// The dialog is sized before centering, so that centering uses the final size.
		pack();
		setSize(getPreferredSize());
		SwingUtils.centerOnScreen(this);
	}

	/**
	 * Initialize content from the given table.
	 */
	public void init(Registry table, ButtonFactory localizer) {
		setupContent(table, localizer, null, null);
	}

	/**
	 * Show this dialog with no busy cursor on owner.
	 */
	public void show() {
		Window owner = getOwner();
		// A null cursor makes the owner show its inherited cursor again.
		if (owner != null)
			owner.setCursor(null);
		super.show();
	}

	/**
	 * Create property model from the supplied registry
	 */
	private PropertyInspector createModel(Registry table, ButtonFactory localizer, String[] subFolders) {
		this.model = new DialogModel(this, table, localizer, subFolders);
		// The dialog listens to its own model to receive onUpdate and the other row events.
		this.model.addListener(this);
		onInit();
		return this.model;
	}

	/**
	 * Allow subclasses to react to the creation of the property model.
	 */
	protected void onInit() {
	}

	/**
	 * Hook asked by the model for the given property row; false by default.
	 */
	protected boolean isRowFiltered(PropertyRow row) {
		return false;
	}

	/**
	 * Return the popup menu for the given property row.
	 */
	protected JPopupMenu createRowPopup(PropertyRow row) {
		return null;
	}

	/**
	 * React to the change of selection.
	 */
	public void onSelected(RowChangeEvent event) {
	}

	/**
	 * React to the load up of a row.
	 */
	public void onModified(RowChangeEvent event) {
	}

	/**
	 * Update the UI after some row was updated.
	 */
	public void onChanged(RowChangeEvent event) {
		// titleLabel exists only when the description pane was created, so showRow must only run
		// with a split pane.
		if (useSplitPane())
			showRow(event.getRow(), false);
	}

	/**
	 * Accessor to model.
	 * 
	 * @return The used model.
	 */
	public PropertyInspector getModel() {
		return this.model;
	}

	/**
	 * Decide whether to layout a description pane below the property pane.
	 */
	protected boolean useSplitPane() {
		return false;
	}

	/**
	 * Create description pane and bind it to this instance.
	 * 
	 * @param color
	 *            Background color to be set to description pane.
	 */
	protected JComponent createDescriptionPane(Color color) {
		descriptionPane = new JEditorPane();
		descriptionPane.setContentType("text/html");
		descriptionPane.setEditable(false);
		descriptionPane.setBackground(color);
		descriptionPane.setMargin(new Insets(3, 3, 3, 3));
		descriptionPane.addHyperlinkListener(this);
		descriptionPane.addMouseListener(this);

		titleLabel = new JLabel(getTitle(null), SwingConstants.CENTER);
		SwingUtils.styleLabel(titleLabel);
		titleLabel.setForeground(SwingUtils.getLabelColor());
		JScrollPane contentPane = new JScrollPane(descriptionPane);
		SwingUtils.attachHeader(contentPane, titleLabel);

		ColorUIResource shadow = MetalLookAndFeel.getControlDarkShadow();
		ColorUIResource light = MetalLookAndFeel.getControlHighlight();
		titleLabel.setBorder(SwingUtils.createBorder(light, light, shadow, null));
		contentPane.setBorder(SwingUtils.combineBorders(SwingUtils.createBorder(null, null, light, light),
				SwingUtils.createBorder(null, shadow, shadow, shadow)));

		JPanel p = new JPanel();
		p.setBorder(SwingUtils.createBorder(null, shadow, null, null));
		contentPane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, p);
		return contentPane;
	}

	/**
	 * Update description pane upon selection update.
	 * 
	 * @param row
	 *            The option whose documentation should be loaded.
	 */
	private void showRow(PropertyRow row, final boolean keepPosition) {
		this.titleLabel.setText(getTitle(row));
		final PropertyRow prop = row;
		// The title changes at once, while the page loads later on the event queue. keepPosition
		// is true for a refresh.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				SwingUtils.showPage(descriptionPane, getDocumentHtml(prop), null, keepPosition);
			}
		});
	}

	/**
	 * Retrieve the title of the specified documented row.
	 * 
	 * @param row
	 *            The documented row, {@code null} for the pane title.
	 * @return The title to be displayed.
	 */
	protected String getTitle(PropertyRow row) {
		return "Property Description";
	}

	/**
	 * Retrieve the document text to be displayed in the description pane.
	 */
	protected String getDocumentHtml(PropertyRow row) {
		String text = null;

		String name;
		if (row != null)
			name = row.getName();
		else
			name = className;
		if (name != null) {
			// The value under name + ".doc.url" is split on ';'. For example, "a.html;b.html"
			// gives two URLs that are concatenated. With no URLs, the inline text under name +
			// ".doc" is used instead.
			String url = model.lookupLocalized(name + ".doc.url");
			Vector urls = Messages.splitList(url, ';');
			if (urls.isEmpty())
				text = model.lookupLocalized(name + ".doc");
			else
				try {
					URL[] list = new URL[urls.size()];
					for (int i = 0; i < list.length; i++)
						list[i] = new URL(getBaseUrl(), (String) urls.get(i));
					text = FileUtils.urlsToString(list);
				} catch (MalformedURLException e) {
					text = e.toString();
				}
		}
		return text != null ? text : Messages.EMPTY;
	}

	/**
	 * Retrieve the base URL to be used to load documentation.
	 * 
	 * @return Base url for resolving URL targets enclosed in links.
	 */
	protected URL getBaseUrl() {
		return null;
	}

	/**
	 * Reaction to the HyperLink-event generated by the user clicking one of
	 * the property documentation hyperlink (not implemented).
	 */
	public void hyperlinkUpdate(HyperlinkEvent event) {
	}

	/**
	 * Create documentation pane popup menu.
	 * 
	 * @return The popup menu.
	 */
	private JPopupMenu createPopupMenu() {
		JPopupMenu popup = new JPopupMenu();
		JMenuItem item = new JMenuItem(REFRESH_COMMAND);
		popup.add(item);
		item.setActionCommand(REFRESH_COMMAND);
		item.addActionListener(this);

		return popup;
	}

	/**
	 * React to a mouse pressed context-menu trigger by showing the refresh
	 * menu in the documentation pane.
	 * 
	 * @param e
	 *            The mouse pressed event.
	 */
	public void mousePressed(MouseEvent e) {
		// The popup trigger is checked on both press and release because platforms differ on which
		// event carries it.
		if (e.isPopupTrigger())
			SwingUtils.showPopup(createPopupMenu(), e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * React to a mouse released context-menu trigger by showing the refresh
	 * menu in the documentation pane.
	 * 
	 * @param e
	 *            The mouse released event.
	 */
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger())
			SwingUtils.showPopup(createPopupMenu(), e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * Not implemented.
	 */
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * Not implemented.
	 */
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * Not implemented.
	 */
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Construct the button panel.
	 */
	protected JPanel createButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));

		okButton = new JButton("OK");
		okButton.addActionListener(this);
		panel.add(okButton);

		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		panel.add(cancelButton);
		SwingUtils.alignButtons(okButton, cancelButton);

		// Enter activates OK.
		getRootPane().setDefaultButton(okButton);
		return panel;
	}

	/**
	 * Handle OK and Cancel buttons.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == okButton) {
			// OK commits the edits before disposing. Cancel commits nothing and clears the changed
			// flag.
			model.commitEdits();
			okClicked = true;
			dispose();

		} else if (source == cancelButton) {
			changed = false;
			dispose();

		} else if (e.getActionCommand() == REFRESH_COMMAND) {
			// The refresh command reloads the selected row while keeping the scroll position.
			PropertyRow row = model.getSelectedProperty();
			if (row != null)
				showRow(row, true);
		}
	}

	/**
	 * Custom property table model for this dialog.
	 */
	private final static class DialogModel extends PropertyInspector {
		/** Dialog reference */
		private DocDialog dialog;

		/** Localizer handed to the model. */
		private ButtonFactory columnSpec;

		/** Names handed to the model as bundle prefixes. */
		private String[] labels;

		/**
		 * Construct.
		 * 
		 * @param dialog
		 *            Parent dialog.
		 */
		public DialogModel(DocDialog dialog, Registry registry, ButtonFactory localizer, String[] subFolders) {
			this.dialog = dialog;
			this.columnSpec = localizer;
			this.labels = subFolders;
			// The fields are already set, so getLocalizer and getBundlePrefixes answer during
			// loadData.
			loadData(registry);
		}

		protected boolean isPopupAllowed(PropertyRow row) {
			// Popup permission comes from isRowFiltered, which is false by default, so no popup
			// appears unless a subclass overrides it.
			return this.dialog.isRowFiltered(row);
		}

		protected JPopupMenu createPopupMenu(PropertyRow row) {
			return this.dialog.createRowPopup(row);
		}

		/**
		 * Access to the localizer.
		 * 
		 * @return The localizer.
		 */
		public ButtonFactory getLocalizer() {
			return this.columnSpec;
		}

		public String[] getBundlePrefixes() {
			return this.labels;
		}

		/**
		 * Override to set modification flag on the owning dialog.
		 */
		protected void notifyChanged(PropertyRow row) {
			super.notifyChanged(row);
			// Once set, changed stays true until Cancel clears it.
			this.dialog.changed = true;
		}
	}
}
