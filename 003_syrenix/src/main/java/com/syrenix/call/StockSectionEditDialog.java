/*
 * Modal dialog for entering a stock-section name when a section is created, renamed or pasted. The
 * low four bits of the flags pick the mode and the title, and higher bits control the Open check
 * box and carry a replace request. canFinish rejects an empty name or one held by another section,
 * offering replace or keep in paste mode. hasValidInput writes the trimmed name into the section,
 * and updateOpenFlag hands the final flags back to the caller.
 */
package com.syrenix.call;

import com.syrenix.util.ColumnLayout;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.BaseDialog;
import com.syrenix.element.StockSectionList;
import com.syrenix.element.Section;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

//----------------------------
// Stock-Section edit dialog
//----------------------------

public class StockSectionEditDialog extends BaseDialog {
    public static final int MODE_NEW = 0;

    public static final int MODE_RENAME = 1;

    public static final int MODE_PASTE = 2;

    /**
     * Set by canFinish when the user chooses to replace a same-named section while pasting;
     * returned to callers through updateOpenFlag.
     */
    public static final int FLAG_REPLACE = 0x4;

    /**
     * When absent, the Open check box is shown but disabled.
     */
    public static final int FLAG_OPEN_ENABLED = 0x10;

    /**
     * Initial state of the Open check box; updateOpenFlag rewrites this bit from the box.
     */
    public static final int FLAG_OPEN_CHECKED = 0x20;

    private StockSectionList sectionList;

    private Section section;

    private int flags;

    private JTextField nameField;

    private JCheckBox openCheckBox;

    // ====================================================================
    // MethodGroup: Initialization
    // ====================================================================

    public StockSectionEditDialog(AppContext ps, Section sect, int flags) {
	super(ps, true, true);
	initialize(sect, flags);
    }

    public StockSectionEditDialog(BaseDialog d, Section sect, int flags) {
	super(d, true, true);
	initialize(sect, flags);
    }

    private void initialize(Section sect, int flags) {
	sectionList = context.getSectionList();
	section = sect;
	this.flags = flags;

	// Only the low nibble holds the mode, so the option bits (0x4 and up) do not affect the title;
	// a mode outside 0..2 leaves the title unset.
	switch (flags & 0xF) {
	case MODE_NEW:
	    setTitle(Messages.format("New Stock-Section (%1%)", sect.toString()));
	    break;
	case MODE_RENAME:
	    setTitle("Rename Stock-Section");
	    break;
	case MODE_PASTE:
	    setTitle(Messages
		    .format("Paste Stock-Section (%1%)", sect.toString()));
	    break;
	}

	nameField = new JTextField(sect.getName(), 27);
	openCheckBox = new JCheckBox("Open", (flags & FLAG_OPEN_CHECKED) != 0);
	openCheckBox.setMnemonic('o');
	openCheckBox.setEnabled((flags & FLAG_OPEN_ENABLED) != 0);

	JPanel p1 = new JPanel(new BorderLayout());
	p1.setBorder(SwingUtils.titledBorder("Enter a new stock-section name",
		0, 3, 3, 3));
	p1.add(nameField, BorderLayout.CENTER);

	JPanel p2 = new JPanel(new ColumnLayout(5, 4));
	p2.setBorder(BorderFactory.createEmptyBorder(3, 3, 2, 3));
	p2.add(p1);

	JPanel bp2 = new JPanel(new BorderLayout());
	bp2.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
	bp2.add(openCheckBox, BorderLayout.WEST);
	bp2.add(addButtons(OK_CANCEL_BUTTONS), BorderLayout.EAST);

	Container c = getContentPane();
	c.setLayout(new BorderLayout());

	c.add(p2, BorderLayout.CENTER);
	c.add(bp2, BorderLayout.SOUTH);

	pack();
	centerOnOwner();
    }

    // ====================================================================
    // MethodGroup: BaseDialog
    // ====================================================================

    @Override
    public boolean canFinish() {
	String name = nameField.getText().trim();
	Section sect;

	if (name.length() == 0) {
	    showError(nameField, "No Stock-Section Name specified !");
	    return false;
	}

	sect = sectionList.findByName(name);

	// A match that is the edited section itself is no conflict, so keeping the current name
	// passes.
	if (sect != null && sect != section) {
	    // The mode value is tested as a bit: among modes 0, 1 and 2 only the paste mode has the
	    // value-2 bit set.
	    if ((flags & MODE_PASTE) == 0) {
		showError(nameField, Messages
			.format("The name '%1%' is already used by another Stock-Section.\nPlease, choose a different name !",
				name));
		return false;
	    } else {
		StringBuffer buf = new StringBuffer();

		buf
			.append("A stock-section with such a name already exists:\n\n");
		buf.append('\'').append(name).append('\'');
		buf.append("\n\nWould you like to replace the existing stock-section?");
		buf.append("\n(Yes - replace, No - paste under a modified name)");

		int v = JOptionPane.showConfirmDialog(this, buf.toString(),
			"Confirmation", JOptionPane.YES_NO_CANCEL_OPTION,
			JOptionPane.QUESTION_MESSAGE);

		// Yes adds FLAG_REPLACE and accepts; No accepts the name unchanged; Cancel or closing the
		// prompt keeps the dialog open.
		if (v == JOptionPane.YES_OPTION)
		    flags |= FLAG_REPLACE;
		else if (v == JOptionPane.NO_OPTION)
		    ;
		else
		    return false;
	    }
	}
	return true;
    }

    @Override
    public boolean hasValidInput() {
	String name = nameField.getText().trim();

	// The section is only renamed and committed when the trimmed name differs, so an unchanged
	// name triggers no commit.
	if (!name.equals(section.getName())) {
	    section.setName(name);
	    context.commitChanges();
	}
	return true;
    }

    /**
     * Mirrors the check box into the open-checked bit and returns all flags, including the mode
     * and any FLAG_REPLACE set during canFinish.
     */
    public int updateOpenFlag() {
	if (openCheckBox.isSelected())
	    flags |= FLAG_OPEN_CHECKED;
	else
	    flags &= ~FLAG_OPEN_CHECKED;

	return flags;
    }
}
