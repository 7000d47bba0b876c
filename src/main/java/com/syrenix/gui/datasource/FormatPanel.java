/*
 * Lets the user pick or type a formatting pattern in an editable combo box whose suggestion list
 * depends on a data type number. setType swaps the list and stores the text entered for the old
 * type in one of seven per-type fields, so switching back to a type restores its text. One
 * constructor builds a titled block with a read-only data type name above the combo; the other
 * builds the combo alone. validatePattern checks the text by building a matching formatter and
 * reports failures through the owning SettingsPanel.
 */
package com.syrenix.gui.datasource;

import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.SimplePatternFormat;
import com.syrenix.util.QuoteScanner;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.MessageFormat;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 *  Selector of a formatting pattern/style for a value data type
 */
public class FormatPanel extends JPanel {
	private SettingsPanel owner;

	/**
	 * Stays null in the pattern-only constructor, so setType checks for null before writing the
	 * type name.
	 */
	private JTextField dataTypeField  = null;
	private JComboBox patternCombo;


	/**
	 * Suggestions for type 3. validatePattern checks them with DecimalFormat, or with
	 * MessageFormat when they contain a brace.
	 */
	private static final String numberPatterns[] = {
		"0",
		"0.00",
		"#.##",
		"#,##0.00",
		"0%",
		"0.###E0"
	};
	/**
	 * Suggestions for type 4, checked the same way as type 3. The entries with braces are
	 * MessageFormat patterns using choice formats; the rest go to DecimalFormat.
	 */
	private static final String countPatterns[] = {
		"000",
		"#,###",
		"{0} item(s)",
		"{0} {0,choice,0#items|1#item|2#items}",
		"{0,number,#} {0,choice,0#items|1#item|2#items}",
		"There {0,choice,0#are no items|1#is one item|2#are {0,number,integer} items}."
	};
	/**
	 * Suggestions for type 6, checked through ArrayUtil.createFormat, as are the time and
	 * date-time lists.
	 */
	private static final String datePatterns[] = {
		"SHORT",
		"MEDIUM",
		"LONG",
		"FULL",
		"MM/dd/yy",
		"dd.MM.yyyy",
		"EE MMM d",
		"EEEE, MMMM d, yyyy G",
		"'one''s birth date is' dd.MM.yyyy"
	};
	private static final String timePatterns[] = {
		"SHORT",
		"MEDIUM",
		"LONG",
		"FULL",
		"hh:mm:ss",
		"h:mm a",
		"hh:mm:ss",
		"hh:mm:ss zzzz",
		"hh 'o''clock' a, zzzz"
	};
	private static final String dateTimePatterns[] = {
		"SHORT",
		"MEDIUM",
		"LONG",
		"FULL",
		"LONG;SHORT",
		"SHORT;LONG",
		"MM/dd/yy",
		"dd.MM.yyyy",
		"hh:mm:ss",
		"h:mm a",
		"hh 'o''clock' a, zzzz",
		"EE MMM d 'at' hh:mm:ss",
		"EEEE, MMMM d, hh:mm:ss zzzz, yyyy G"
	};
	/**
	 * Suggestions for type 5, checked by constructing a SimplePatternFormat.
	 */
	private static final String booleanPatterns[] = {
		"{true|false}",
		"{yes|no}",
		"{on|off}",
		"this is{| not} true",
		"this is{ not|} false",
		"this is {true|false}; this isn''t {false|true}"
	};
	/**
	 * Suggestions for every type without a list of its own, checked as MessageFormat patterns.
	 */
	private static final String textPatterns[] = {
		"{0}",
		"text1 {0} text2"
	};

	/**
	 *  Last selected pattern for each data type
	 */
	private String
		numberSelection = null,
		countSelection = null,
		dateSelection = null,
		timeSelection = null,
		dateTimeSelection = null,
		booleanSelection = null,
		textSelection = null;

	/**
	 * Type whose list is currently loaded; setType saves the combo text under this type before
	 * it changes.
	 */
	private int type;


	/**
	 *  Constructor for field based formatting
	 */
	public FormatPanel(SettingsPanel owner, int theType, String pattern) {

		this.owner = owner;
		// Set before setType so the initial pattern is saved under its own type (under every
		// type when 0) and then selected.
		this.type = theType;

		//  Combine blocks for result value data type and its format
		setBorder(SwingUtils.createTitledBorder("Result Value"));

		GridBagLayout tGbl = new GridBagLayout();
		setLayout(tGbl);

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;

		//  Build the block for data type name
		dataTypeField = new JTextField();
		dataTypeField.setEditable(false);
		dataTypeField.setFont(owner.getApplication().toolIcons.textFont);
		dataTypeField.setForeground(Color.blue);
		dataTypeField.setMargin(new Insets(0, 2, 0, 2));

		JLabel typeL = new JLabel("Data Type:", SwingConstants.LEFT);

		constraints.weightx = 0;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(1, 3, 2, 6);
		tGbl.setConstraints(typeL, constraints);
		add(typeL);

		constraints.weightx = 1.0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = new Insets(1, 2, 2, 3);
		tGbl.setConstraints(dataTypeField, constraints);
		add(dataTypeField);

		//  Build the block for format pattern/style
		patternCombo = new JComboBox();
		SwingUtils.setComboText(patternCombo, pattern);
		SwingUtils.makeEditable(patternCombo);
		SwingUtils.setComboHeight(patternCombo, 22);

		JLabel patternL = new JLabel("Pattern/Style:", SwingConstants.LEFT);
		constraints.weightx = 0;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(4, 3, 3, 6);
		tGbl.setConstraints(patternL, constraints);
		add(patternL);

		constraints.weightx = 1.0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = new Insets(4, 2, 3, 2);
		tGbl.setConstraints(patternCombo, constraints);
		add(patternCombo);

		// Example: theType 3 with pattern "0.00". The type is already 3, so setType stores "0.00"
		// as numberSelection, loads numberPatterns and selects "0.00" again.
		setType(theType);
	}

	/**
	 *  Build pattern selection block
	 */
	public FormatPanel(SettingsPanel owner, String pattern, int type) {
		this.owner = owner;
		this.type = type;

		setLayout(new BorderLayout());
		setBorder(SwingUtils.createTitledBorder("Pattern/Style", 0, 2, 3, 2));

		patternCombo = new JComboBox();
		SwingUtils.setComboText(patternCombo, pattern);
		SwingUtils.makeEditable(patternCombo);
		SwingUtils.setComboHeight(patternCombo, 22);

		add(patternCombo, BorderLayout.CENTER);

		setType(type);
	}

	/**
	 *  Switch data type and reload combo list if required
	 */
	public void setType(int theType) {

		if (dataTypeField != null) {
			dataTypeField.setText((theType != 0)? DSMTypeConstants.TYPE_NAMES[theType]: Messages.EMPTY);
		}

		//  Save previous selection
		String sp = SwingUtils.getComboText(patternCombo);

		// Type 1 stores nothing. Any type without a case here, such as 2 or 9, shares
		// textSelection with the default list below.
		switch (this.type) {
			case 0: {
				//  No previous type: the current text is kept for every type
				numberSelection = sp;
				countSelection = sp;
				dateSelection = sp;
				timeSelection = sp;
				dateTimeSelection = sp;
				booleanSelection = sp;
				textSelection = sp;
				break;
			}
			case 1: break;
			case 3: {
				numberSelection = sp;
				break;
			}
			case 4: {
				countSelection = sp;
				break;
			}
			case 5: {
				booleanSelection = sp;
				break;
			}
			case 6: {
				dateSelection = sp;
				break;
			}
			case 7: {
				timeSelection = sp;
				break;
			}
			case 8: {
				dateTimeSelection = sp;
				break;
			}
			default: {
				textSelection = sp;
				break;
			}
		}

		//  Load list for new type
		patternCombo.setEnabled(true);

		switch (theType) {
			case 0: {
				// Type 0 empties and disables the combo and clears the selection. Type 1 differs
				// only in not clearing the selection.
				patternCombo.setModel(new DefaultComboBoxModel());
				patternCombo.setEnabled(false);
				patternCombo.setSelectedItem(null);
				break;
			}
			case 1: {
				patternCombo.setModel(new DefaultComboBoxModel());
				patternCombo.setEnabled(false);
				break;
			}
			case 3: {
				patternCombo.setModel(new DefaultComboBoxModel(numberPatterns));
				patternCombo.setSelectedItem(numberSelection);
				break;
			}
			case 4: {
				patternCombo.setModel(new DefaultComboBoxModel(countPatterns));
				patternCombo.setSelectedItem(countSelection);
				break;
			}
			case 5: {
				patternCombo.setModel(new DefaultComboBoxModel(booleanPatterns));
				patternCombo.setSelectedItem(booleanSelection);
				break;
			}
			case 6: {
				patternCombo.setModel(new DefaultComboBoxModel(datePatterns));
				patternCombo.setSelectedItem(dateSelection);
				break;
			}
			case 7: {
				patternCombo.setModel(new DefaultComboBoxModel(timePatterns));
				patternCombo.setSelectedItem(timeSelection);
				break;
			}
			case 8: {
				patternCombo.setModel(new DefaultComboBoxModel(dateTimePatterns));
				patternCombo.setSelectedItem(dateTimeSelection);
				break;
			}
			default: {
				patternCombo.setModel(new DefaultComboBoxModel(textPatterns));
				patternCombo.setSelectedItem(textSelection);
				break;
			}
		}
		// Assigned last, because the saving step above must see the old type.
		this.type = theType;
	}

	/**
	 *  Create formatter to alidate text patterns and styles
	 */
	public boolean validatePattern(int t) {
		String pattern = SwingUtils.getComboText(patternCombo);

		// Empty text, and types 0 and 1, always pass.
		if (Messages.hasText(pattern) 
			&& t != 0 
			&& t != 1) {

			try {
				// The text is normalized before parsing, and the normalized text is what the error
				// message shows.
				pattern = Messages.normalize(pattern, true);

				switch (t) {
					case 3:
					case 4: {
						//  select the format by the presence of braces
						if (QuoteScanner.containsChar(pattern, '{')) {
							// The formatter objects are built only so their constructors can
							// reject the text; an IllegalArgumentException from any of them is
							// caught below.
							MessageFormat mf = new MessageFormat(pattern);
						}
						else {
							DecimalFormat df = new DecimalFormat(pattern);
						}
						break;
					}
					case 5: {
						SimplePatternFormat cf = new SimplePatternFormat(pattern);
						break;
					}
					case 6:
					case 7:
					case 8: {
						ArrayUtil.createFormat(t, pattern);
						break;
					}
					default: {
						MessageFormat mf = new MessageFormat(pattern);
					}
				}
			}
			catch (IllegalArgumentException iaEx) {
				// Shows the message next to the combo and returns false. Exceptions of other types
				// are not caught here.
				owner.showMessage(patternCombo, Messages.format("Invalid pattern/style \"%1%\"\n%2%", pattern, iaEx.getMessage()));
				return false;
			}
		}
		return true;
	}

	/**
	 *  Return current pattern
	 */
	public String getPattern() {
		String pattern = SwingUtils.getComboText(patternCombo);
		// Falls back to Messages.EMPTY whenever hasText rejects the combo text.
		return Messages.hasText(pattern)? pattern: Messages.EMPTY;
	}

	public boolean hasPattern() {
		return Messages.hasText(SwingUtils.getComboText(patternCombo));
	}

	/**
	 *  Sets combo selection to given pattern 
	 */
	public void setPattern(String pattern) {
		// Only changes the selection. The text is stored under the current type on the next
		// setType.
		patternCombo.setSelectedItem(pattern);
	}

	/**
	 *  Reset all pattern/style selections
	 */
	public void reset() {
		// First stores the current text under the current type. The type then becomes 0, which
		// empties the combo, so the next setType copies that cleared text into all seven fields.
		setType(0);
	}
}
