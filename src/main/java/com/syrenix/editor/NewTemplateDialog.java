/*
 * Modal dialog for creating a template: the user picks a DSM type from a list filled from the
 * registry, and a template kind from a row of radio buttons. Info, View and Add buttons beside the
 * list show the selected type's HTML description, open a type explorer, or load more types from a
 * config file chosen in a file chooser. On confirmation canConfirm resolves the selected type's
 * definition into selectedDsm, and canApply stores the chosen kind id in templateType; these two
 * public fields carry the dialog's result. The selection listener keeps the Info and View buttons
 * enabled only while a type is selected.
 */
package com.syrenix.editor;

import com.syrenix.api.dsm.DataSource;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.data.DSMTypeEntry;
import com.syrenix.data.DSMTypeRegistry;
import com.syrenix.data.TypeRegistry;
import com.syrenix.element.ParamConstants;
import com.syrenix.element.TemplateImpl;
import com.syrenix.gui.typeexplorer.DsmTypeExplorerDialog;
import com.syrenix.ui.BaseDialog;
import com.syrenix.ui.HtmlDialog;
import com.syrenix.ui.StyledRadioButton;
import com.syrenix.util.BlankIcon;
import com.syrenix.util.ButtonFactory;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.ErrorReporter;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//==============================================================
class NewTemplateDialog extends BaseDialog implements ListSelectionListener
{
	//----------------- Fields ------------------

	private DSMTypeRegistry dsmManager;
	/**
	 * Kind id of the new template, written only by canApply from the selected radio button.
	 */
	public  int templateType;

	/**
	 * Definition of the chosen DSM type; stays null until canConfirm succeeds.
	 */
	public TypeRegistry selectedDsm = null;

	private JList typeList;
	private DefaultListModel typeModel;

	private JButton infoButton, viewButton, addButton;

	/**
	 * Directory the file chooser was last left in; it is reused as the start directory for later
	 * choosers in this dialog.
	 */
	private String lastDirectory = null;

	/**
	 * Radio buttons in the same order as ParamConstants.KIND_IDS, so index i stands for
	 * KIND_IDS[i].
	 */
	private JRadioButton[] typeButtons;


	//----------------- Constructors ------------------

	NewTemplateDialog(MainWindow context)
	{
		super(context, true, true);

		dsmManager = context.getDsmRegistry();

		setTitle("New Template");

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createCompoundBorder(SwingUtils.createPanelBorder(),
		                                                       BorderFactory.createEmptyBorder(0, 2, 4, 2)));
		mainPanel.add(buildTypeSelectPanel(), BorderLayout.CENTER);
		mainPanel.add(createTemplateTypePanel(), BorderLayout.SOUTH);

		JPanel buttonPanel = createButtonPanel(OK_CANCEL_HELP);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));

		// Add panels to content pane.

		Container pane = getContentPane();
		pane.setLayout(new BorderLayout());
		pane.add(mainPanel, BorderLayout.CENTER);
		pane.add(buttonPanel, BorderLayout.SOUTH);

		// After packing, the width is clamped to 330..500 px: a packed width of 280 becomes 330,
		// 620 becomes 500, and 400 stays.
		pack();
		setSize(Math.min(Math.max(getWidth(), 330), 500), getHeight());
		centerOnScreen();
	}


	//----------------- List UI Methods ------------------

	private JPanel buildTypeSelectPanel()
	{
		JPanel panel = new JPanel(new BorderLayout(5, 0));
		panel.setBorder(SwingUtils.createTitledBorder("Select DSM Type", 0, 2, 3, 4));

		// The list is built before the buttons, but the selection below happens only after both
		// exist, because a selection event calls updateButtons, which uses the buttons.
		panel.add(new JScrollPane(createTypeList()), BorderLayout.CENTER);
		panel.add(createListButtonPanel(), BorderLayout.EAST);

		// Select type for current template or default type.

		TemplateImpl template = getContext().getTemplate();
		// Preselects the current template's DSM source, or else the registry's current type.
		DSMTypeEntry selItem = template != null ? template.getDsm().getSource() : dsmManager.getCurrentType();

		if (selItem != null) {
			// If that entry is not in the list, nothing gets selected and both buttons stay
			// disabled.
			typeList.setSelectedValue(selItem, true);
			com.syrenix.ui.SwingUtils.scrollSelectedIntoView(typeList);
		}

		// Also sets the button state when no selection event fired.
		updateButtons();

		return panel;
	}

	//---------------------------------------------

	private JList createTypeList()
	{
		typeModel = new DefaultListModel();
		typeList  = new JList(typeModel);

		SwingUtils.configureList(typeList);

		// Every entry is rendered with a blank icon.

		typeList.setCellRenderer(new DefaultListCellRenderer()
		{
			// A single blank icon instance is shared by all rows.
			private Icon icon = new BlankIcon();

			public Component getListCellRendererComponent(JList list, Object value, int index,
			                                              boolean isSelected, boolean cellHasFocus)
			{
				// The superclass sets text, colours and selection look first; only the icon and a
				// 1 px gap are changed after that.
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

				setIcon(icon);
				setIconTextGap(1);

				return this;
			}
		});

		typeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		typeList.addListSelectionListener(this);

		typeList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				// A left double-click shows the same info as the Info button.
				if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 2) {
					showDsmInfo();
				}
			}
		});

		//-- Load DSM Types from configuration.

		reloadTypes();

		// Keep the visible row count between 7 and 20.

		int rowCount = typeModel.getSize();

		// For example, 3 types still show 7 rows, and 35 types show 20 rows with scrolling.
		if (rowCount < 7) {
			rowCount = 7;
		}
		if (rowCount > 20) {
			rowCount = 20;
		}
		typeList.setVisibleRowCount(rowCount);

		return typeList;
	}

	//---------------------------------------------

	private void reloadTypes()
	{
		// Clearing before refilling keeps repeated calls from adding duplicates.
		typeModel.clear();

		for (Enumeration en = dsmManager.getAllTypes(); en.hasMoreElements(); ) {
			typeModel.addElement(en.nextElement());
		}
	}

	//-------------------------------------------

	private JPanel createListButtonPanel()
	{
		infoButton = new JButton("Info...");
		infoButton.setToolTipText("Show DSM Type Info");

		viewButton = new JButton("View...");
		viewButton.setToolTipText("Explore DSM Type");

		addButton = new JButton("Add...");
		addButton.setToolTipText("Add more DSM Types from a config file");
		addButton.setEnabled(true);

		JButton[] buttons = { infoButton, viewButton, addButton };
		Insets insets     = new Insets(2, 8, 2, 8);

		Box box = Box.createVerticalBox();

		for (int i = 0; i < buttons.length; i++) {
			JButton button = buttons[i];
			button.setMargin(insets);
			// All three buttons report to this dialog's actionPerformed.
			button.addActionListener(this);

			// A 5 px gap goes between buttons, not before the first.
			if (i > 0) {
				box.add(Box.createVerticalStrut(5));
			}
			box.add(button);
		}
		// All three buttons get one common size so the column is even.
		SwingUtils.makeSameSize(buttons);

		JPanel panel = new JPanel(new ColumnLayout());
		panel.add(box);

		return panel;
	}

	//---------------------------------------------

	private void updateButtons()
	{
		// Info and View need a selected type; Add works without one.
		boolean selection = typeList.getSelectedIndex() >= 0;

		infoButton.setEnabled(selection);
		viewButton.setEnabled(selection);
	}


	//----------------- Actions ------------------

	private void showDsmInfo()
	{
		// May be null, e.g. after a double-click with nothing selected; then nothing happens.
		DSMTypeEntry dsm = (DSMTypeEntry) typeList.getSelectedValue();

		if (dsm != null) {
			SwingUtils.prepareForDialog(this);

			// Show HTML description and reset focus.

			HtmlDialog infoDialog = new HtmlDialog(this, dsm.getHtmlDescription());
			infoDialog.setTitle("DSM Type Info");
			infoDialog.show();
			// Focus goes back to the list after the info dialog closes.
			typeList.requestFocus();
		}
	}

	//---------------------------------------------

	private void openDsmExplorer()
	{
		DSMTypeEntry dsmId = (DSMTypeEntry) typeList.getSelectedValue();

		if (dsmId != null) {
			TypeRegistry dsm = null;

			SwingUtils.prepareForDialog(this);

			try {
				// The definition is looked up by title; on failure an error report is shown and no
				// explorer opens.
				dsm = dsmManager.getTypeDefinition(dsmId.getTitle());
			}
			catch (DSMException e) {
				String errorMsg = Messages.format("Cannot init DSM Type '%1%'", dsmId.getTitle());
				String extraMsg = new ErrorReporter().buildReport(errorMsg, e);
				ErrorReporter.showSimpleInfo(this, extraMsg);
				return;
			}

			new DsmTypeExplorerDialog(this, dsm).show();
			typeList.requestFocus();
		}
	}

	//------------------------------------------------

	// Show the FileChooser to select a DSM Type config.
	// Adds any new DSM Types from the selected file.

	private void addTypesFromFile()
	{
		String path = chooseConfigFile();

		// A cancelled chooser yields null and nothing changes.
		if (path == null) {
			return;
		}

		try {
			Vector newTypes = dsmManager.loadTypesForId(path);

			// A null result means no types to add, so the list is left as it is.
			if (newTypes != null) {
				// Reload types & select the first of the added types.

				reloadTypes();
				// Sorting puts the lowest of the added types first, and that one is selected after
				// the list is rebuilt.
				Collections.sort(newTypes);
				typeList.setSelectedValue(newTypes.firstElement(), true);
			}
		}
		catch (IOException e) {
			// The load error message is shown and focus is not moved back to the list.
			ErrorReporter.showSimpleInfo(this, e.getMessage());
			return;
		}

		typeList.requestFocus();
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	// Start in the last used directory, else in the directory of the current config.

	private String chooseConfigFile()
	{
		SwingUtils.prepareForDialog(this);

		// Starts in the last used directory, or else in the root path of the registry's config.
		String initialDir = lastDirectory != null ?
		                        lastDirectory : dsmManager.getConfig().getRootPath();

		JFileChooser fc = new JFileChooser(initialDir);
		fc.setDialogTitle("Choose DSM Type Configuration File");
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

		// Add a file filter for each config entry.

		for (Enumeration en = dsmManager.getConfigEntries(); en.hasMoreElements(); ) {
			// Each config entry gives the chooser one filter with that entry's description and
			// extension.
			DataSource.Entry ftrEntry = (DataSource.Entry) en.nextElement();

			fc.addChoosableFileFilter(FileUtils.createFilter(ftrEntry.getDescription(),
			                                                 ftrEntry.getExtension()));
		}

		int choice = fc.showOpenDialog(this);
		// The directory is remembered even when the chooser is cancelled.
		lastDirectory = fc.getCurrentDirectory().getPath();

		return choice == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile().getPath() : null;
	}

	//---------------------------------------------

	private JPanel createTemplateTypePanel()
	{
		JPanel panel = new JPanel();
		panel.setBorder(SwingUtils.createTitledBorder("Template Type", 0, 0, 3, 0));

		GridBagLayout layout = new GridBagLayout();
		panel.setLayout(layout);

		GridBagConstraints c = new GridBagConstraints();
		// Buttons stretch vertically with weighty 1; horizontal spacing comes from the glue cells.
		c.fill    = GridBagConstraints.VERTICAL;
		c.insets  = new Insets(0, 2, 0, 4);
		c.weighty = 1;

		ButtonFactory builder = getButtonFactory();
		int cnt = ParamConstants.KIND_IDS.length;
		typeButtons = new JRadioButton[cnt];
		ButtonGroup group = new ButtonGroup();

		for (int i = 0; i < cnt; i++) {
			// Titles and icons are indexed by the kind id, not by the button's position.
			int type = ParamConstants.KIND_IDS[i];
			StyledRadioButton button = new StyledRadioButton(ParamConstants.KIND_TITLES[type],
			                                                 builder.getIcon(EditFlags.TYPE_ICONS[type]));
			typeButtons[i] = button;
			group.add(button);

			c.weightx = 0;
			c.gridwidth = 1;
			layout.setConstraints(button, c);
			panel.add(button, c);

			// Glue with REMAINDER after the second and third buttons ends a row, e.g. four kinds
			// give rows of buttons 0-1, 2, and 3.
			if (i == 1 || i == 2) {
				Component glue = Box.createHorizontalGlue();
				c.weightx = 1;
				c.gridwidth = GridBagConstraints.REMAINDER;
				layout.setConstraints(glue, c);
				panel.add(glue);
			}
		}
		// The first kind is selected by default, so canApply always finds a selection.
		typeButtons[0].setSelected(true);

		return panel;
	}

	//=============== ActionListener Methods ================

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();

		if (source == infoButton) {
			showDsmInfo();
		}
		else if (source == viewButton) {
			openDsmExplorer();
		}
		else if (source == addButton) {
			addTypesFromFile();
		}
		else super.actionPerformed(e);
	}

	//=============== ListSelectionListener Methods ================

	public void valueChanged(ListSelectionEvent e)
	{
		// Every list selection change refreshes the Info and View button state.
		updateButtons();
	}


	//============= Dialog Confirmation Methods =============

	public boolean canConfirm()
	{
		DSMTypeEntry dsmId = (DSMTypeEntry) typeList.getSelectedValue();

		// Confirmation is refused, with an error at the list, while no type is selected.
		if (dsmId == null) {
			showError(typeList, "No DSM Type selected !");
			return false;
		}

		String dsmName = dsmId.getTitle();
		SwingUtils.prepareForDialog(this);

		try {
			// Confirmation succeeds only if the definition loads; selectedDsm is set only on that
			// path.
			selectedDsm = dsmManager.getTypeDefinition(dsmName);
			return true;
		}
		catch (DSMException e) {
			String errorMsg = Messages.format("Cannot init DSM Type '%1%'", dsmName);
			String extraMsg = new ErrorReporter().buildReport(errorMsg, e);
			ErrorReporter.showSimpleInfo(this, extraMsg);
			return false;
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public boolean canApply()
	{
		// Determine new template's type from user selection.

		templateType = ParamConstants.KIND_IDS[0];

		// The button group allows one selection, so scanning from the end finds the same button as
		// scanning from the start.
		for (int i = typeButtons.length; --i >= 0; ) {
			if (typeButtons[i].isSelected()) {
				templateType = ParamConstants.KIND_IDS[i];
				break;
			}
		}
		return true;
	}

}
