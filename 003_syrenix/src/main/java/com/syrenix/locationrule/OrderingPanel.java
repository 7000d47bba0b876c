package com.syrenix.locationrule;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;
import com.syrenix.expression.AttributeKey;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

 /**
  * Sorting options for an AttributeKey: an ascending/descending pair, an optional Unique box and a
  * Case sensitive box that is enabled only for string-typed keys.
  */
 public class OrderingPanel extends JPanel {

	//GUI components
	private JRadioButton ascendingButton;
	private JRadioButton descendingButton;
	/**
	 * Stays null when the panel is built with forKey true, which is why applyTo checks it before
	 * writing the unique flag.
	 */
	private JCheckBox uniqueCheck = null;
	private JCheckBox caseSensitiveCheck;

	//keys used to save/load panel state
	private static final int ORDER_KEY = 1;
	private static final int UNIQUE_KEY = 2;
	private static final int CASE_KEY = 3;
	
	/**
	 * Constructor
	 * 
	 * @param aep		the containing panel
	 * @param ak		specifies ordering options and target type
	 * @param forKey	<code>true</code> to omit the Unique option
	 */
	public OrderingPanel(AttributeEditorPanel aep, AttributeKey ak, boolean forKey) {
		//create the orderings panel
		JPanel orderingPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
		// The group makes the two buttons mutually exclusive. An ordering other than 0 or 1 leaves
		// both buttons unselected.
		ButtonGroup orderGroup = new ButtonGroup();

		//add ascending radio button with its label (0 = ascending)
		ascendingButton = new JRadioButton("Ascending", ak.getOrdering() == 0);
		orderGroup.add(ascendingButton);
		JPanel comp = new JPanel(new BorderLayout(5, 0));
		comp.add(new JLabel(aep.ascendingIcon), BorderLayout.WEST);
		comp.add(ascendingButton, BorderLayout.CENTER);
		orderingPanel.add(comp);

		//add descending radio button with its label (1 = descending)
		descendingButton = new JRadioButton("Descending", ak.getOrdering() == 1);
		orderGroup.add(descendingButton);
		comp = new JPanel(new BorderLayout(5, 0));
		comp.add(new JLabel(aep.descendingIcon), BorderLayout.WEST);
		comp.add(descendingButton, BorderLayout.CENTER);
		orderingPanel.add(comp);
	
		//create the main panel
		comp = new JPanel(new BorderLayout(8, 0));
		comp.add(new JLabel("Ordering:"), BorderLayout.WEST);
		comp.add(orderingPanel, BorderLayout.CENTER);

		//create check box panel
		JPanel combosPanel = new JPanel(new BorderLayout());
		Box combos = Box.createHorizontalBox();
		combosPanel.add(combos, BorderLayout.WEST);

		//add unique option
		if(!forKey) {
			uniqueCheck = new JCheckBox("Unique", ak.isUnique());
			combos.add(uniqueCheck);
			combos.add(Box.createHorizontalStrut(3));
		}

		//add case sensitivity option
		caseSensitiveCheck = new JCheckBox("Case sensitive", ak.isCaseSensitive());
		combos.add(caseSensitiveCheck);

		//add subcomps to this panel
		setLayout(new BorderLayout(0, 1));
		setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(0, 1, 0, 0), 
			SwingUtils.createTitledBorder("Sorting Options", 0, 2, 1, 2))
		);
		add(comp, BorderLayout.NORTH);
		add(combosPanel, BorderLayout.SOUTH);

		//update component state
		updateCaseSensitiveEnabled(ak);
	}

   	public OrderingPanel(AttributeEditorPanel aep, AttributeKey ak) {
		this(aep, ak, false);
	}
	/**
	 * Sets the enabled state of the Case Sensitive checkbox
	 */
	void updateCaseSensitiveEnabled(AttributeKey ak) {
		// A null key, or an atomic type that is not exactly the string class, disables the box.
		// This includes an unresolved type.
		Class atomic = ak != null ? ak.getAtomicType() : null;
		caseSensitiveCheck.setEnabled(atomic == FlexQueryTypes.STRING_CLASS);
	}

	/**
	 * Sets the ordering fields of the specified descriptor
	 * 
	 * @param ak		the descriptor to be modified
	 */
	void applyTo(AttributeKey ak) {
		// Any state without Ascending selected, including neither button selected, is stored as 1
		// (descending).
		ak.setOrdering(ascendingButton.isSelected() ? 0 : 1);
		if(uniqueCheck != null)
			ak.setUnique(uniqueCheck.isSelected());
		ak.setCaseSensitive(caseSensitiveCheck.isSelected());
	}
	
	/**
	 * Saves the state of the panel to the given StateStore object.
	 *
	 * @param pb	the StateStore object
	 */
	void saveTo(StateStore pb) {
		// Uses the same 0/1 encoding as AttributeKey ordering.
		pb.put(ORDER_KEY, ascendingButton.isSelected() ? 0 : 1);
		pb.put(UNIQUE_KEY, uniqueCheck != null && uniqueCheck.isSelected());
		pb.put(CASE_KEY, caseSensitiveCheck.isSelected());
	}
	
	/**
	 * Sets the state of the panel from the given StateStore object.
	 *
	 * @param pb	the StateStore object
	 */
	void loadFrom(StateStore pb) {
		// Stored values other than 0 or 1 leave the current radio selection unchanged.
		switch(pb.getInt(ORDER_KEY)) {
		case 0:
			ascendingButton.setSelected(true);
			break;
		case 1:
			descendingButton.setSelected(true);
			break;
		}
		if(uniqueCheck != null)
			uniqueCheck.setSelected(pb.getBoolean(UNIQUE_KEY));
		caseSensitiveCheck.setSelected(pb.getBoolean(CASE_KEY));
	}
	
	/**
	 * Resets the state of the panel by removing existing value.	
	 */
	void reset() {
		// Defaults are ascending, not unique and case-insensitive.
		ascendingButton.setSelected(true);
		if(uniqueCheck != null)
			uniqueCheck.setSelected(false);
		caseSensitiveCheck.setSelected(false);
	}
}
