/*
 * A modal dialog that asks for a stock-section name in new, rename or paste mode. The caller
 * passes the mode in the low four bits of flags, along with option bits for the Open checkbox.
 * canConfirm rejects an empty or clashing name, or asks in paste mode whether to replace; canApply
 * then writes the trimmed name into the section. The caller reads getFlags afterwards to learn
 * about replace and open.
 */
package com.syrenix.g.stocksection;

import com.syrenix.editor.MainWindow;
import com.syrenix.ui.BaseDialog;
import com.syrenix.element.Section;
import com.syrenix.element.StockSectionList;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class StockSectionNameDialog extends BaseDialog
{
	//--------------------------------------------------------------------------

	public static final int MODE_NEW			= 0;
	/**
	 * The modes are values of the low four bits (flags & 0x0F), not separate bits.
	 */
	public static final int MODE_RENAME			= 1;
	public static final int MODE_PASTE			= 2;

	/**
	 * Set by canConfirm when the user chooses to replace an existing section of the same name
	 * while pasting.
	 */
	public static final int FLAG_REPLACE		= 0x04;

	/**
	 * One bit enables the Open checkbox, and the other ticks it initially and reports its final
	 * state through getFlags.
	 */
	public static final int FLAG_OPEN_ENABLED	= 0x10;
	public static final int FLAG_OPEN_CHECKED	= 0x20;

	//--------------------------------------------------------------------------

	private StockSectionList stockSections;

	//--------------------------------------------------------------------------

	private Section section;
	private int flags;

	private JTextField nameField;
	private JCheckBox openCheckBox;

	//--------------------------------------------------------------------------

	public StockSectionNameDialog ( MainWindow context, Section section,
									int flags )
	{
		super(context,true,true);
		initialize(section,flags);
	}

	//--------------------------------------------------------------------------

	public StockSectionNameDialog ( BaseDialog context, Section section,
									int flags )
	{
		super(context,true,true);
		initialize(section,flags);
	}

	//--------------------------------------------------------------------------

	private void initialize ( Section section, int flags )
	{
		// `context` is the window that BaseDialog's constructor received; both constructors funnel
		// into this method.
		stockSections = context.getStockSections();

		this.section = section;
		this.flags = flags;

		// Only the mode bits choose the title; a mode outside 0 to 2 leaves the title unset.
		switch (flags & 0x0F)
		{
			case MODE_NEW:
				setTitle (	Messages.format ( "New Stock-Section (%1%)",
											  section.toString() ));
				break;

			case MODE_RENAME:
				setTitle ( "Rename Stock-Section" );
				break;

			case MODE_PASTE:
				setTitle (	Messages.format ( "Paste Stock-Section (%1%)",
											  section.toString() ));
				break;
		}

		nameField = new JTextField ( section.getName(), 27 );

		openCheckBox = new JCheckBox ( "Open", (flags & FLAG_OPEN_CHECKED) != 0 );
		openCheckBox.setMnemonic('o');
		openCheckBox.setEnabled((flags & FLAG_OPEN_ENABLED) != 0);

		JPanel fp = new JPanel(new BorderLayout());

		fp.setBorder(SwingUtils.createTitledBorder("Enter a new stock-section name",
								  0,3,3,3));

		fp.add ( nameField, BorderLayout.CENTER );

		JPanel cfp = new JPanel(new ColumnLayout(5,4));

		cfp.setBorder(BorderFactory.createEmptyBorder(3,3,2,3));
		cfp.add(fp);

		JPanel bp = new JPanel(new BorderLayout());

		bp.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));
		bp.add(openCheckBox,BorderLayout.WEST);
		bp.add(createButtonPanel(OK_CANCEL),BorderLayout.EAST);

		Container cp = getContentPane();

		cp.setLayout(new BorderLayout());

		cp.add(cfp,BorderLayout.CENTER);
		cp.add(bp,BorderLayout.SOUTH);

		pack(); centerOnScreen();
	}

	//--------------------------------------------------------------------------

	@Override public boolean canConfirm()
	{
		// Trimmed, so a name of only spaces is rejected as empty.
		String name = nameField.getText().trim();

		if (name.length() == 0)
		{
			showError ( nameField, "No Stock-Section Name specified !" );
			return false;
		}

		Section t = stockSections.getSection(name);

		// Finding the dialog's own section, for example when a rename keeps the same name, is not
		// a clash.
		if ((t != null) && (t != this.section))
		{
			// Tests the mode value as a bit: MODE_NEW (0) and MODE_RENAME (1) give 0 and show the
			// error, while MODE_PASTE (2) asks whether to replace.
			if ((flags & MODE_PASTE) == 0)
			{
				showError ( nameField, Messages.format (
					"The name '%1%' is already used by another Stock-Section.\n" +
					"Please, choose a different name !",
					name ));

				return false;
			}
			else
			{
				StringBuffer sb = new StringBuffer();

				sb.append ( "A stock-section with such a name already exists:\n\n" );
				sb.append('\'').append(name).append('\'');
				sb.append("\n\nWould you like to replace the existing stock-section?");
				sb.append("\n(Yes - replace, No - paste under a modified name)");

				switch ( JOptionPane.showConfirmDialog (
							this, sb.toString(),
							"Confirmation", JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE ))
				{
					case JOptionPane.YES_OPTION:
						flags |= FLAG_REPLACE;
						break;

					// Confirms without FLAG_REPLACE.
					case JOptionPane.NO_OPTION:
						break;

					// Cancel or closing the question keeps the dialog open.
					default:
						return false;
				}
			}
		}

		return true;
	}

	//--------------------------------------------------------------------------

	@Override public boolean canApply()
	{
		String name = nameField.getText().trim();

		// The section is only renamed, and the window marked unsaved, when the trimmed name
		// differs from the current one.
		if (!name.equals(section.getName()))
		{
			section.setName(name);
			context.markUnsaved();
		}

		return true;
	}

	//--------------------------------------------------------------------------

	public int getFlags()
	{
		// Brings the open bit into line with the checkbox on every call, so the result reflects
		// the state when the dialog closed.
		if (openCheckBox.isSelected())
			flags |= FLAG_OPEN_CHECKED;
		else
			flags &= ~FLAG_OPEN_CHECKED;

		return flags;
	}

	//--------------------------------------------------------------------------
}
