/*
 * Edits how a StockSectionSelector element gets its passed context element. Either the current
 * context element is passed (the checkbox is ticked, and the element is written back with an empty
 * expression and null types), or an expression is given together with the element types it must
 * match. The constructor loads the element's expression and types, builds the editor, type panel
 * and checkbox, then calls updateMatching, which keeps matchingType in step with the checkbox and
 * type panel. While the box is ticked, the expression field is empty and the `expression` field
 * holds the stashed text. isAvailable validates, isDataValid copies the panel state back into the
 * element, and the save, load and paste methods move it through StateStore slots.
 */
package com.syrenix.g.stocksection;

import com.syrenix.api.generator.GOMElement;
import com.syrenix.data.ElementType;
import com.syrenix.editor.MainWindow;
import com.syrenix.editor.SelectionState;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.gui.typeexplorer.ElementTypeSelectPanel;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.element.StockSectionSelector;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class PassedContextPanel extends SettingsPanel implements ActionListener
{
	//--------------------------------------------------------------------------

	public static final String TYPE_ID = "03101509";

	//--------------------------------------------------------------------------

	private StockSectionSelector element;

	/**
	 * Types last taken from the type panel; null whenever the current context element is passed.
	 * updateMatching compares against it to decide whether to fire "matching_et".
	 */
	private ElementType matchingType;

	//--------------------------------------------------------------------------

	private JCheckBox passCheckBox;

	//--------------------------------------------------------------------------

	private String expression;
	/**
	 * Holds the user's text only while the checkbox is unticked; otherwise it is cleared and
	 * disabled.
	 */
	private ExpressionEditorPanel expressionField;

	//--------------------------------------------------------------------------

	private ElementTypeSelectPanel typePanel;

	//--------------------------------------------------------------------------

	public static final int SETTING_PASS_CURRENT	= 0;
	/**
	 * These match the slot numbers saveSettingsTo and loadSettingsFrom use: 0 for the checkbox
	 * state, 1 for the expression and 2 for the matching types. The methods write the literals,
	 * not these constants.
	 */
	public static final int SETTING_EXPRESSION		= 1;
	public static final int SETTING_MATCHING_ET		= 2;

	//--------------------------------------------------------------------------

	PassedContextPanel ( MainWindow app, StockSectionSelector element )
	{
		super(app);

		setTabName("Passed Context Element");

		this.element = element;
		// Must be set before the panels are built, because createExpressionPanel and
		// createTypePanel both read `context`.
		this.context = element.getOwner().getRootRule();

		// The trimmed text decides the initial mode: an empty expression ticks the checkbox below
		// and disables the expression field.
		expression = element.getPassedExpr().trim();
		matchingType = element.getEts();

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(0,1,1,1));

		JPanel p = new JPanel(new BorderLayout());

		p.add(createExpressionPanel(),BorderLayout.CENTER);
		p.add(createTypePanel(),BorderLayout.SOUTH);

		add(p,BorderLayout.CENTER);

		// Created after the panels, but before updateMatching, which reads both the checkbox and
		// typePanel.
		passCheckBox = new JCheckBox ( "Pass current context element",
									   expression.length() == 0 );

		passCheckBox.addActionListener(this);

		p = SwingUtils.wrapInPanel(passCheckBox,BorderLayout.WEST);
		p.setBorder(BorderFactory.createEmptyBorder(4,3,4,2));

		add(p,BorderLayout.SOUTH);

		// Brings matchingType into line with the initial checkbox state. For example, if the
		// element has types but an empty expression, the box starts ticked, matchingType becomes
		// null and "matching_et" fires.
		updateMatching();
	}

	//--------------------------------------------------------------------------

	private PassedContextPanel() { super(null); }

	//--------------------------------------------------------------------------

	@Override public String getDisplayName() { return TYPE_ID; }

	//--------------------------------------------------------------------------

	protected JPanel createExpressionPanel()
	{
		expressionField = new ExpressionEditorPanel (application,expression);

		expressionField.setCaptionTitled("Expression for Passed Context Element");
		expressionField.setRows(2);
		expressionField.setExpressionClass(GOMElement.CLASS);
		expressionField.setInvalidMessage("Wrong Passed Context Element Expression");
		expressionField.setKnownErrorMessage("No Passed Context Element specified !");

		// Enabled only when an expression was loaded, which matches the checkbox being unticked.
		expressionField.setEnabled(expression.length() > 0);
		expressionField.setContextType(context);

		return expressionField;
	}

	//--------------------------------------------------------------------------

	private JPanel createTypePanel()
	{
		typePanel = new ElementTypeSelectPanel ( application, null, true );
		typePanel.setActionListener(this);

		typePanel.setBorder ( SwingUtils.createTitledBorder(
			"Matching Element Type(s)",0,2,3,2 ));

		// The context type is given first, and then the element's stored types are shown.
		typePanel.setSelectedType(context);
		typePanel.setType(matchingType);

		return typePanel;
	}

	//--------------------------------------------------------------------------

	private void updateMatching()
	{
		// Stays null while the current context element is passed, so no types are recorded in that
		// mode.
		ElementType t = null;

		if (passCheckBox.isSelected())
		{
			typePanel.setEnabled(false);
			// Only displays the context type in the disabled panel; matchingType still becomes
			// null.
			typePanel.setType(context);
		}
		else
		{
			// Brings back the panel's saved types before taking a snapshot. loadSettingsFrom and
			// pasteSettings clear that saved state after setting new types.
			typePanel.restoreSavedTypes();
			typePanel.setEnabled(true);
			t = typePanel.snapshotTypes();
		}

		// A reference comparison: the event fires with the new value and then the old one whenever
		// the snapshot is a different object or the mode switches to or from null.
		if (matchingType != t)
		{
			fireEvent ( "matching_et", t, matchingType );
			matchingType = t;
		}
	}

	//--------------------------------------------------------------------------

	private boolean checkMatching()
	{
		// Only the expression mode needs types; an empty type panel there blocks confirmation and
		// shows the message beside the panel.
		if (!passCheckBox.isSelected())
		if (typePanel.isEmpty())
		{
			showMessage (	typePanel, "No Matching Element Type(s) for Passed "
							+ "Context Element specified !" );

			return false;
		}

		return true;
	}

	//--------------------------------------------------------------------------

	public void actionPerformed ( ActionEvent ev )
	{
		Object src = ev.getSource();

		if (src == passCheckBox)
		{
			if (passCheckBox.isSelected())
			{
				// Stashes the typed text, so that unticking the box later puts it back at the else
				// branch.
				expression = expressionField.getText();
				expressionField.setText(null);
				expressionField.setEnabled(false);
			}
			else
			{
				expressionField.setText(expression);
				expressionField.setEnabled(true);
			}

			updateMatching();
			return;
		}

		// A change of types in the panel is picked up by taking a new snapshot.
		if (src == typePanel) { updateMatching(); return; }

		// Every other source is handled by SettingsPanel.
		super.actionPerformed(ev);
	}

	//--------------------------------------------------------------------------

	@Override protected void onContextLoaded()
	{
		expressionField.setContextType(context);
		typePanel.setSelectedType(context);

		// Only the passing mode shows the context type in the type panel, so only that mode needs
		// a refresh when the context changes.
		if (passCheckBox.isSelected()) updateMatching();
	}

	//--------------------------------------------------------------------------

	@Override public boolean isAvailable()
	{
		// Passing the current element needs no checks. Otherwise the expression must save before
		// the types are checked, so expression errors are reported first.
		if (!passCheckBox.isSelected())
		{
			if (!expressionField.saveExpression()) return false;
			if (!checkMatching()) return false;
		}

		return true;
	}

	//--------------------------------------------------------------------------

	@Override public boolean isDataValid()
	{
		// Set when any value on the element changes. The method returns whether the element was
		// modified.
		boolean b = false;

		if (passCheckBox.isSelected())
		{
			// The passing mode is written back as an empty expression and null types.
			if (!Messages.EMPTY.equals(element.getPassedExpr()))
			{ element.setPassedExpr(Messages.EMPTY); b = true; }

			if (element.getEts() != null)
			{ element.setEts(null); b = true; }
		}
		else
		{
			String expr = expressionField.getText();

			if (!expr.equals(element.getPassedExpr()))
			{ element.setPassedExpr(expr); b = true; }

			// ArrayUtil.equal compares contents, so an equal but separate type set does not count
			// as a change.
			if (!ArrayUtil.equal(matchingType,element.getEts()))
			{ element.setEts(matchingType); b = true; }
		}

		return b;
	}

	//--------------------------------------------------------------------------

	@Override protected void saveSettingsTo ( StateStore state )
	{
		// When the box is ticked, the stashed `expression` is saved in place of the empty field
		// text, so loading restores it for a later untick.
		if (passCheckBox.isSelected())
		{
			state.put ( 0, true );
			state.put ( 1, expression );
		}
		else
		{
			state.put ( 0, false );
			state.put ( 1, expressionField.getText() );
		}

		state.put ( 2, matchingType );
	}

	//--------------------------------------------------------------------------

	public boolean canPaste()
	{
		// Pasting is offered if the clipboard holds this panel's own format under TYPE_ID, or the
		// other format handled in pasteSettings.
		SelectionState ss = application.getClipboard();

		return	( ss.hasAttribute(TYPE_ID) ) ||
				( ss.hasAttribute("10122004") );
	}

	//--------------------------------------------------------------------------

	public void pasteSettings()
	{
		// Does nothing unless the application's stock-change check passes.
		if (!application.checkStockChanges(this)) return;

		SelectionState ss = application.getClipboard();

		StateStore store = (StateStore)ss.getAttribute(TYPE_ID);

		if (store != null) { loadSettingsFrom(store); }
		else
		{
			// settings stored in another format
			store = (StateStore)ss.getAttribute("10122004");

			if (store != null)
			{
				boolean autoVar = false;
				// In this format, slot 1 is the expression, slot 2 a flag and slot 3 the types.
				String expr = store.getString(1);

				// A blank expression is treated as null.
				if (Messages.isBlank(expr)) { autoVar = true; expr = null; }

				// The passing mode is chosen only when the expression is blank and the slot 2 flag
				// is set. A blank expression with the flag unset enables an empty expression
				// field.
				if (autoVar && store.getBoolean(2))
				{
					passCheckBox.setSelected(true);
					expression = expr;

					expressionField.setText(null);
					expressionField.setEnabled(false);
				}
				else
				{
					passCheckBox.setSelected(false);

					expressionField.setText(expr);
					expressionField.setEnabled(true);
				}

				ElementType t = (ElementType)store.get(3);

				// Types are accepted only if they are null or belong to this application's type
				// registry; otherwise the panel keeps its current types.
				if ( t == null ||
					 t.getOwner() == application.getTypeRegistry() )
				{
					typePanel.setType(t);
					typePanel.clearSavedTypes();
				}
			}
		}

		// Needed for both formats, because loadSettingsFrom does not recompute matchingType.
		updateMatching();
	}

	//--------------------------------------------------------------------------

	@Override protected void loadSettingsFrom ( StateStore state )
	{
		String expr = state.getString(1);

		// The same handling as the other paste format: ticked means the text is only stashed,
		// unticked means it goes into the enabled field.
		if (state.getBoolean(0))
		{
			passCheckBox.setSelected(true);
			expression = expr;

			expressionField.setText(null);
			expressionField.setEnabled(false);
		}
		else
		{
			passCheckBox.setSelected(false);

			expressionField.setText(expr);
			expressionField.setEnabled(true);
		}

		ElementType t = (ElementType)state.get(2);

		// A foreign type is ignored, and the panel's types stay as they were.
		if ( t == null || t.getOwner() == application.getTypeRegistry() )
		{
			typePanel.setType(t);
			typePanel.clearSavedTypes();
		}
	}

	//--------------------------------------------------------------------------

	@Override public void resetSettings()
	{
		// The field holds the user's text only when the box is unticked. When it is already
		// ticked, `expression` already holds the stash and must not be overwritten by the empty
		// field.
		if (!passCheckBox.isSelected()) expression = expressionField.getText();
		passCheckBox.setSelected(true);

		expressionField.setText(null);
		expressionField.setEnabled(false);

		updateMatching();
	}

	//--------------------------------------------------------------------------

	@Override public boolean canCopy()
	{
		// Copying is offered in the passing mode, or when there is expression text to copy.
		return	( passCheckBox.isSelected() ) ||
				( expressionField.isTextNonEmpty() );
	}

	//--------------------------------------------------------------------------
}
