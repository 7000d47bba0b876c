/*
 * Offers a combo box of sort modes and a card for each mode, and keeps the choice in step with the
 * shared SortSettings. The constructor picks the list of modes from the iteration state. Each mode
 * gets a combo item and a card named by its number. Only mode 4 gets a real editor, for a key
 * expression; the other modes show an empty card. Selecting in the combo flips the card.
 * applyChanges writes differences back and reports whether any existed, while saveTo and
 * collectSettings carry the mode, key text and reverse flag through a StateStore.
 */
package com.syrenix.g.iteration;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.ElementType;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.element.SortSettings;
import com.syrenix.element.ParamConstants;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class SortModePanel extends JPanel implements ActionListener
{
	private SortSettings settings;
	/**
	 * Mode numbers in combo order; the combo index is the position in this array. Both lists
	 * chosen below contain 4, so keyPanel is built in either case.
	 */
	private int[] modes;

	private JComboBox modeCombo;

	private CardLayout cardLayout;
	private JPanel cardPanel;
	private ExpressionEditorPanel keyPanel = null;
	private JCheckBox reverseCheck;

	// keys of the values kept in a StateStore
	private static final int KEY_SORT_MODE = 0;
	private static final int KEY_KEY_EXPR = 1;
	private static final int KEY_REVERSED = 2;

	public SortModePanel(SortingPanel sortingPanel, int iterState)
	{
		settings = sortingPanel.model;

		switch(iterState)
		{
			case 0:

				modes = new int[] {0, 5, 6, 4};
				break;

			case 3:

				modes = new int[] {0, 6, 4};
				break;
		}

		setLayout(new BorderLayout());

		JPanel upper = new JPanel(new BorderLayout(8, 0));
		upper.setBorder(BorderFactory.createEmptyBorder(6, 3, 1, 2));
		add(upper, BorderLayout.NORTH);

		modeCombo = new JComboBox();
		modeCombo.addActionListener(this);

		upper.add(new JLabel("Sorting Mode:"), BorderLayout.WEST);
		upper.add(modeCombo, BorderLayout.CENTER);

		cardPanel = new JPanel();
		add(cardPanel, BorderLayout.CENTER);

		cardLayout = new CardLayout();
		cardPanel.setLayout(cardLayout);

		// Position of the settings' current mode in modes, or the first entry when that mode is
		// not offered.
		int initialIndex = 0;

		for(int i = 0; i < modes.length; i++)
		{
			int mode = modes[i];

			String label = ' ' + Messages.format(ParamConstants.SORT_LABELS[mode], "") + ' ';
			modeCombo.addItem(label);

			JPanel modePanel;

			switch(mode)
			{
				case 4:

					// Key Expression UI
					keyPanel = new ExpressionEditorPanel(
						sortingPanel.getApp(), settings.getSortKeyExpr());

					keyPanel.setTitledBorder("Key Expression");

					keyPanel.setExpressionClass(FlexQueryTypes.STRING_CLASS);
					keyPanel.setInvalidText("Invalid Key Expression");
					keyPanel.setTemplateMessage("No Expression specified !");

					// build UI
					keyPanel.buildUi(sortingPanel.getDataContext());

					modePanel = keyPanel;
					break;

				default:
					modePanel = new JPanel();
			}

			// Cards are named by the decimal form of the mode number, which is how actionPerformed
			// and collectSettings find them again.
			cardPanel.add(modePanel, String.valueOf(mode));

			if(mode == settings.getSortMode())
				initialIndex = i;
		}

		JPanel lower = new JPanel(new BorderLayout());
		lower.setBorder(BorderFactory.createEmptyBorder(1, 2, 2, 2));
		add(lower, BorderLayout.SOUTH);

		reverseCheck = new JCheckBox("Reverse order", settings.isSortReversed());
		lower.add(reverseCheck, BorderLayout.NORTH);

		// set selected mode
		modeCombo.setSelectedIndex(initialIndex);
		cardLayout.show(cardPanel, String.valueOf(settings.getSortMode()));
	}

	public void actionPerformed(ActionEvent e)
	{
		int mode = modes[modeCombo.getSelectedIndex()];
		cardLayout.show(cardPanel, String.valueOf(mode));
	}

	void bindContext(ElementType objetTypeContext)
	{
		if(keyPanel != null)
			keyPanel.setExpectedType(objetTypeContext);
	}

	/**
	 * Only a selected key-expression mode whose expression fails its check yields false; any other
	 * mode passes.
	 */
	public boolean reset()
	{
		int i = modeCombo.getSelectedIndex();
		if(i >= 0)
		{
			int mode = modes[i];
			if(mode == 4 && !keyPanel.checkExpression())
				return false;
		}
		return true;
	}

	public boolean applyChanges()
	{
		boolean dirty = false;

		int i = modeCombo.getSelectedIndex();
		if(i >= 0 && settings.getSortMode() != modes[i])
		{
			settings.setSortMode(modes[i]);
			dirty = true;
		}

		if(i >= 0 && modes[i] == 4)
		{
			// The text is trimmed before comparing, so an edit that only adds surrounding blanks
			// does not mark the settings dirty.
			String key = keyPanel.getText().trim();
			if(!key.equals(settings.getSortKeyExpr()))
			{
				settings.setSortKeyExpr(key);
				dirty = true;
			}
		}
		if(reverseCheck.isSelected() != settings.isSortReversed())
		{
			settings.setSortReversed(reverseCheck.isSelected());
			dirty = true;
		}

		return dirty;
	}

	protected void saveTo(StateStore params)
	{
		int i = modeCombo.getSelectedIndex();
		if(i < 0)
			return;

		int mode = modes[i];

		params.put(KEY_SORT_MODE, mode);

		// The key text is stored untrimmed and only for mode 4; other modes leave that key unset.
		if(mode == 4)
			params.put(KEY_KEY_EXPR, keyPanel.getText());

		params.put(KEY_REVERSED, reverseCheck.isSelected());
	}

	protected void collectSettings(StateStore params)
	{
		if(!params.contains(KEY_SORT_MODE))
			return;

		int mode = params.getInt(KEY_SORT_MODE);

		// A stored mode that this panel does not offer is ignored along with the rest of the
		// store. For example, mode 5 saved from a state-0 panel is not restored into a state-3
		// panel, whose modes are 0, 6 and 4.
		int i = ArrayUtil.indexOf(modes, mode);
		if(i < 0)
			return;

		modeCombo.setSelectedIndex(i);
		cardLayout.show(cardPanel, String.valueOf(mode));

		if(mode == 4)
			keyPanel.setText(params.getString(KEY_KEY_EXPR));

		reverseCheck.setSelected(params.getBoolean(KEY_REVERSED));
	}

	/**
	 * Puts the panel back to the first mode, an empty key expression and normal order.
	 */
	protected void getContext()
	{
		modeCombo.setSelectedIndex(0);
		cardLayout.show(cardPanel, String.valueOf(modes[0]));
		keyPanel.setText(null);
		reverseCheck.setSelected(false);
	}

}
