/*
 * Modal dialog that lists the current session's stock-sections, with buttons to open, create,
 * rename, copy, clone, paste and delete them. Each action hands the model change to the app
 * context, then reloads the list from the section list and reselects the affected items. Every
 * selection change reruns updateButtons, which enables actions by the number of selected rows and
 * by whether the clipboard holds pastable sections. The New button opens a popup with one item per
 * menu element type, and each item routes back through actionPerformed with its type.
 */
package com.syrenix.call;

import com.syrenix.util.ColumnLayout;
import com.syrenix.util.ButtonFactory;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.ui.AppContext;
import com.syrenix.ui.Clipboard;
import com.syrenix.ui.Flags;
import com.syrenix.ui.SyncSplitPane;
import com.syrenix.gui.components.BaseDialog;
import com.syrenix.element.StockSectionList;
import com.syrenix.element.BaseElement;
import com.syrenix.element.Section;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//----------------------------
// Stock-Section manager dialog
//----------------------------

public class StockSectionManagerDialog extends BaseDialog implements
	ListSelectionListener {

    private StockSectionList sectionList;
    private JList sectionListView;

    private JPanel mainPanel;

    private JButton openButton, newButton, renameButton, copyButton2,
	    cloneButton, pasteButton, deleteButton;

    /**
     * Popup offering one creation item per menu element type; shown centered over mainPanel when
     * New is pressed.
     */
    private SwingUtils.ContextPopup newMenu;

    public StockSectionManagerDialog(AppContext ps) {
	super(ps, true, true);
	setTitle(Messages.format("Stock-Sections of %1%", ps.getSession()
		.getFileName()));
	sectionList = ps.getSectionList();
	// Built before the buttons so newMenu already exists when the New button forwards key events
	// to it.
	buildNewMenu();

	mainPanel = new JPanel(new BorderLayout(6, 0));
	mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
		.createEmptyBorder(3, 3, 3, 3), BorderFactory
		.createCompoundBorder(BorderFactory.createEtchedBorder(),
			BorderFactory.createEmptyBorder(5, 5, 5, 5))));

	mainPanel.add(createButtonPanel(), BorderLayout.EAST);
	mainPanel.add(new JScrollPane(createSectionList()), BorderLayout.CENTER);

	Container c = getContentPane();
	c.setLayout(new BorderLayout(0, 2));
	c.add(mainPanel, BorderLayout.CENTER);
	c.add(addButtons(CLOSE_ONLY_BUTTONS), BorderLayout.SOUTH);

	// Needs sectionListView, which createSectionList assigned while the center panel was built
	// above.
	updateButtons();
	pack();
	centerOnOwner();
    }

    @Override
    public Dimension getPreferredSize() {
	Dimension d = super.getPreferredSize();
	if (d != null) {
	    // Width is raised to at least 400 pixels: a preferred width of 320 becomes 400, while 520
	    // stays 520.
	    int w = d.width > 400 ? d.width : 400;
	    d = new Dimension(w, d.height);
	}
	return d;
    }

    private JList createSectionList() {
	sectionListView = new JList();
	SwingUtils.initList(sectionListView);

	// Visible rows are the section count plus one, clamped to 17..30: 5 sections give 17 rows, 40
	// sections give 30.
	int rows = sectionList.getCount() + 1;
	if (rows < 17)
	    rows = 17;

	if (rows > 30)
	    rows = 30;
	sectionListView.setVisibleRowCount(rows);

	sectionListView.addListSelectionListener(this);
	sectionListView.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	sectionListView.addMouseListener(new MouseAdapter() {
	    @Override
	    public void mouseClicked(MouseEvent e) {
		// A left double click opens every selected section and then closes the dialog.
		if (SwingUtilities.isLeftMouseButton(e)) {
		    int clickCount = e.getClickCount();

		    if (clickCount > 1) {
			openSelected();
			return;
		    }
		}
	    }
	});
	sectionListView.setCellRenderer(new SectionListCellRenderer(context));
	sectionListView.setListData(sectionList.getItems());

	SyncSplitPane sp = context.getSplitPane();
	// When the split pane shows a section, that section starts selected and scrolled into view.
	if (sp.isSection()) {
	    Section ss = (Section) sp.getNode();
	    int n = sectionList.indexOf(ss);
	    sectionListView.setSelectedIndex(n);
	    SwingUtils.scrollToIndex(sectionListView, n);
	}
	return sectionListView;
    }

    private void buildNewMenu() {
	newMenu = new SwingUtils.ContextPopup();
	ButtonFactory cf = context.getComponentFactory();

	for (int i = 0; i < BaseElement.MENU_TYPES.length; i++) {
	    int type = BaseElement.MENU_TYPES[i];
	    // Labels are indexed by type, while icon names are indexed by menu position i.
	    String label = BaseElement.MENU_LABELS[type] + "...";
	    Icon ic = cf.getIcon(Flags.MENU_ICON_NAMES[i]);

	    JMenuItem item = new JMenuItem(label, ic);
	    newMenu.add(item);
	    // The type is stored on the item so actionPerformed can recover it and pass it to
	    // createSection.
	    item.putClientProperty("compType", ArrayUtil.toInteger(type));
	    item.setActionCommand("New Stock-Section");
	    item.addActionListener(this);

	    // The type-0 item is disabled when the context reports that sections cannot be created.
	    if (type == 0) {
		if (!context.canCreateSections())
		    item.setEnabled(false);
	    }
	}
    }

    private JPanel createButtonPanel() {
	openButton = new JButton("Open");
	openButton.addActionListener(this);

	newButton = new JButton("New...") {
	    @Override
	    protected void processKeyEvent(KeyEvent e) {
		// While the popup is visible, key events on the focused New button go to the menu instead
		// of the button.
		if (newMenu.isVisible())
		    newMenu.processKeyEvent(e);
		else
		    super.processKeyEvent(e);
	    }
	};
	newButton.addActionListener(this);

	renameButton = new JButton("Rename...");
	renameButton.addActionListener(this);

	copyButton2 = new JButton("Copy");
	copyButton2.addActionListener(this);

	cloneButton = new JButton("Clone");
	cloneButton.addActionListener(this);

	pasteButton = new JButton("Paste");
	pasteButton.addActionListener(this);

	deleteButton = new JButton("Delete");
	deleteButton.addActionListener(this);

	JButton[] buttons = new JButton[] { openButton, newButton,
		renameButton, copyButton2, cloneButton, pasteButton,
		deleteButton };
	Insets in = new Insets(2, 6, 2, 6);
	Box bp = Box.createVerticalBox();

	for (int i = 0; i < buttons.length; i++) {
	    JButton b = buttons[i];
	    b.setMargin(in);
	    // Puts a 5-pixel gap between buttons but none above the first.
	    if (i > 0)
		bp.add(Box.createVerticalStrut(5));
	    bp.add(b);
	}
	SwingUtils.equalizeWidths(buttons);

	JPanel p = new JPanel(new ColumnLayout());
	p.add(bp);
	return p;
    }

    private void updateButtons() {
	int n = sectionListView.getSelectedIndices().length;
	boolean atLeastOne = n > 0;

	// Open, Copy and Delete accept any non-empty selection; Rename and Clone below need exactly
	// one row.
	JButton[] buttons1 = new JButton[] { openButton, copyButton2,
		deleteButton };
	for (int i = 0; i < buttons1.length; i++) {
	    buttons1[i].setEnabled(atLeastOne);
	}

	boolean exactlyOne = n == 1;
	renameButton.setEnabled(exactlyOne);
	cloneButton.setEnabled(exactlyOne);

	// Paste depends only on the clipboard contents, not on the list selection.
	pasteButton.setEnabled(context.getClipboard().canPaste(sectionList));
    }

    private void createSection(int type) {
	Section sect = context.promptNewSection(type, this);

	// A null result from the prompt leaves the list as it was.
	if (sect != null) {
	    sectionListView.setListData(sectionList.getItems());
	    int n = sectionList.indexOf(sect);
	    sectionListView.setSelectedIndex(n);
	    sectionListView.ensureIndexIsVisible(n);
	    sectionListView.requestFocus();
	}
    }

    private void openSelected() {
	Object[] sections = sectionListView.getSelectedValues();

	// With nothing selected the dialog stays open; otherwise every selected section is opened
	// before closing.
	if (sections.length > 0) {
	    for (int i = 0; i < sections.length; i++) {
		Section sect = (Section) sections[i];
		context.openSection(sect);
	    }
	    close();
	}
    }

    private void deleteSelected() {
	Object[] sections = sectionListView.getSelectedValues();

	StringBuffer buf = new StringBuffer();
	Messages.appendFormat(buf, "%1% stock-section(s) will be deleted:\n",
		String.valueOf(sections.length));

	for (int i = 0; i < sections.length; i++) {
	    Section sect = (Section) sections[i];
	    buf.append('\n');

	    // At most 20 names are listed: with 25 selected, names 1 to 20 appear and then ". . .".
	    if (i < 20)
		buf.append('\'').append(sect.getName()).append('\'');
	    else {
		buf.append(". . .");
		break;
	    }
	}
	buf.append('\n').append('\n');
	buf.append("Would you like to continue?");

	int v = JOptionPane.showConfirmDialog(this, buf.toString(),
		"Confirmation", JOptionPane.YES_NO_OPTION,
		JOptionPane.QUESTION_MESSAGE);

	if (v == JOptionPane.YES_OPTION)
	    ; // OK
	else
	    return;

	// Selected values come in increasing index order, so firstPos is the topmost selected row,
	// used to place the selection after deletion.
	int firstPos = sectionList.indexOf((Section) sections[0]);

	// Each section is detached through the context and then removed from the list; a single commit
	// and refresh follow the whole batch.
	for (int i = 0; i < sections.length; i++) {
	    Section sect = (Section) sections[i];

	    context.detachSection(sect);

	    sectionList.removeSection(sect);
	}

	context.commitChanges();
	context.refreshViews();
	sectionListView.setListData(sectionList.getItems());

	int n = firstPos;
	// The selection is clamped to the new last row: deleting rows 8 and 9 of 10 gives firstPos 8
	// and count 8, so row 7 is selected. An emptied list gives -1 and selects nothing.
	if (n >= sectionList.getCount())
	    n = sectionList.getCount() - 1;

	if (n >= 0) {
	    sectionListView.setSelectedIndex(n);
	    sectionListView.ensureIndexIsVisible(n);
	    sectionListView.requestFocus();
	}
    }

    private void renameSelected() {
	Section sect = (Section) sectionListView.getSelectedValue();
	boolean ok = context.renameSection(sect, this);

	// The list is reloaded and the section reselected only when the context reports the rename
	// succeeded.
	if (ok) {
	    sectionListView.setListData(sectionList.getItems());
	    int n = sectionList.indexOf(sect);
	    sectionListView.setSelectedIndex(n);
	    sectionListView.ensureIndexIsVisible(n);
	    sectionListView.requestFocus();
	}
    }

    private void cloneSelected() {
	Section sect = (Section) sectionListView.getSelectedValue();
	// The clone's position in the reloaded list becomes the single selection.
	Section clone = context.cloneSection(sect);

	sectionListView.setListData(sectionList.getItems());
	int n = sectionList.indexOf(clone);
	sectionListView.setSelectedIndex(n);
	sectionListView.ensureIndexIsVisible(n);
	sectionListView.requestFocus();
    }

    private void copySelected() {
	Object[] sections = sectionListView.getSelectedValues();

	Clipboard cb = context.getClipboard();
	// Clipboard contents are replaced, not extended, and this context is recorded as their owner.
	cb.clear();
	cb.setOwner(context);

	for (int i = 0; i < sections.length; i++) {
	    Section sect = (Section) sections[i];
	    cb.add(sect.copy());
	}

	// Enabled directly because copying changes no selection, so valueChanged would not refresh the
	// button.
	pasteButton.setEnabled(true);
    }

    private void pasteSections() {
	if (!context.canPasteInto(this))
	    return;

	Clipboard cb = context.getClipboard();
	// Only clipboard entries that filterPastable accepts for this section list are considered.
	Vector pasted = cb.filterPastable(sectionList);

	int n = pasted.size();
	int nr = 0;
	StringBuffer buf = new StringBuffer();

	// Counts pasted sections whose names already exist and lists up to 20 of them. Past the 20th,
	// only the remaining conflicts are counted: with 25 conflicts, 20 names and ". . ." are listed
	// and nr ends at 25.
	for (int i = 0; i < n; i++) {
	    Section sect = (Section) pasted.get(i);
	    Section sect2 = sectionList.findByName(sect.getName());

	    if (sect2 != null) {
		buf.append('\n');

		if (++nr <= 20) {
		    buf.append('\'').append(sect2.getName()).append('\'');
		} else {
		    buf.append(". . .");
		    for (++i; i < n; i++) {
			if (sectionList.isNameTaken(((Section) pasted
				.get(i)).getName()))
			    nr++;
		    }
		    break;
		}
	    }
	}

	boolean replace = false;

	if (nr > 0) {
	    String names = buf.toString();
	    buf.setLength(0);

	    // The wording is singular for one conflict and plural otherwise.
	    if (nr == 1) {
		buf.append("1 stock-section to be pasted already exists:\n");
		buf.append(names);
		buf.append("\n\nWould you like to replace the existing stock-section?");
		buf.append("\n(Yes - replace, No - paste under a modified name)");
	    } else {
		Messages.appendFormat(buf,
			"%1% stock-sections to be pasted already exist:\n",
			String.valueOf(nr));
		buf.append(names);
		buf
			.append("\n\nWould you like to replace the existing stock-sections?");
		buf
			.append("\n(Yes - replace, No - paste under modified names)");
	    }

	    int v = JOptionPane.showConfirmDialog(this, buf.toString(),
		    "Confirmation", JOptionPane.YES_NO_CANCEL_OPTION,
		    JOptionPane.QUESTION_MESSAGE);

	    // Yes pastes with replace, No pastes without replace (the message promises modified
	    // names), and Cancel or closing aborts before anything is pasted.
	    if (v == JOptionPane.YES_OPTION)
		replace = true;
	    else if (v == JOptionPane.NO_OPTION)
		;
	    else
		return;
	}

	// Copies of the filtered clipboard entries are pasted, and these same objects are then looked
	// up in the list to select the result.
	Section[] sections = new Section[n];

	for (int i = 0; i < n; i++) {
	    sections[i] = (Section) ((Section) pasted.get(i)).copy();
	}

	context.pasteSections(sections, replace);

	sectionListView.setListData(sectionList.getItems());

	int[] ii = new int[n];

	// Each pasted section's index in the reloaded list is collected so all of them end up
	// selected.
	for (int j = ii.length; --j >= 0;) {
	    ii[j] = sectionList.indexOf(sections[j]);
	}
	sectionListView.setSelectedIndices(ii);

	int j1 = sectionListView.getMinSelectionIndex();
	int j2 = sectionListView.getMaxSelectionIndex();
	// Re-adding the first selected row makes it the anchor and lead of the selection.
	sectionListView.addSelectionInterval(j1, j1);

	// Scrolls the span from the first to the last pasted row into view.
	sectionListView.scrollRectToVisible(sectionListView.getCellBounds(j1,
		j2));
	sectionListView.requestFocus();
    }

    // ====================================================================
    // MethodGroup: ListSelectionListener
    // ====================================================================

    public void valueChanged(ListSelectionEvent e) {
	updateButtons();
    }

    // ====================================================================
    // MethodGroup: ActionListener
    // ====================================================================

    @Override
    public void actionPerformed(ActionEvent e) {
	Object source = e.getSource();
	if (source == openButton)
	    openSelected();
	else if (source == newButton) {
	    // The popup is centered over mainPanel: a 400-wide panel and a 180-wide menu give x = (400
	    // - 180) / 2 = 110.
	    Dimension d = mainPanel.getSize();
	    Dimension d2 = newMenu.getPreferredSize();
	    SwingUtils.showPopupAt(newMenu, mainPanel, (d.width - d2.width) / 2,
		    (d.height - d2.height) / 2);

	} else if (source == renameButton)
	    renameSelected();
	else if (source == copyButton2)
	    copySelected();
	else if (source == cloneButton)
	    cloneSelected();
	else if (source == pasteButton)
	    pasteSections();
	else if (source == deleteButton)
	    deleteSelected();
	else if (e.getActionCommand().equals("New Stock-Section"))
	    createSection(((Integer) ((JMenuItem) e.getSource())
		    .getClientProperty("compType")).intValue());
	else
	    super.actionPerformed(e);
    }
}
