/*
 * Lets the user pick one of two data source modes, passing the current model or initialising a new
 * one, with a radio pair that switches a CardLayout between matching editor cards. selectedMode
 * tracks the active mode and, through String.valueOf, also names the card to show. In pass mode a
 * checkbox swaps the root expression for the current context element, and passedRootExpression
 * keeps the typed text so unchecking can restore it. isAvailable validates only the active mode's
 * editors, isDataValid copies them into the shared OutputSettings, and the StateStore methods save
 * and restore mode, checkbox and texts under integer keys.
 */
package com.syrenix.callparam;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.data.ElementType;
import com.syrenix.element.OutputSettings;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

public class ModelSourcePage extends SettingsPanel
									implements ActionListener {
	public static final String PAGE_ID = "03101508";
	
	private OutputSettings settings;
	
	private CardLayout cardLayout;
	private JPanel cardPanel;
	
	/**
	 * Holds MODE_PASS_CURRENT or MODE_INIT_NEW; its string form is also the card name in
	 * cardPanel.
	 */
	private int selectedMode;
	
	private JRadioButton passCurrentRadio;
	private JRadioButton initNewRadio;
	
	/**
	 * Keeps the root expression text while the context checkbox has cleared the editor, so
	 * unchecking can put it back.
	 */
	private String passedRootExpression;
	private ExpressionEditorPanel rootExpressionEditor;
	private JCheckBox passContextCheckBox;
	
	private ExpressionEditorPanel initParamsEditor;
	private ExpressionEditorPanel rootIdEditor;
	
	private static final int MODE_PASS_CURRENT = 0;
	private static final int MODE_INIT_NEW = 1;
	
	/**
	 * Keys 0 and 1 are used directly for the mode and the checkbox flag, so these start at 2.
	 */
	private static final int ROOT_EXPR_KEY = 2;
	private static final int INIT_PARAMS_KEY = 3;
	private static final int ROOT_ID_KEY = 4;

	
	public ModelSourcePage(CallSettingsDialog dialog) {
		super(dialog.getApplication());
		settings = dialog.template;
		setTabName("Data Source");
		
		cardLayout = new CardLayout();
		cardPanel = new JPanel();
		cardPanel.setLayout(cardLayout);
		// Cards are named "0" and "1" after the mode constants, so String.valueOf(selectedMode)
		// always picks the matching panel.
		cardPanel.add(createPassRootPanel(), String.valueOf(MODE_PASS_CURRENT));
		cardPanel.add(createInitPanel(), String.valueOf(MODE_INIT_NEW));
		
		setLayout(new BorderLayout(0, 3));
		add(createModeSelector(), BorderLayout.NORTH);
		add(cardPanel, BorderLayout.CENTER);
		// selectedMode is first set inside createModeSelector, which runs in the add call above,
		// so this show must stay after it.
		cardLayout.show(cardPanel, String.valueOf(selectedMode));
	}
	
	public String getDisplayName() {
		return PAGE_ID;
	}
	
	private JPanel createModeSelector() {
		selectedMode = settings.getDsmMode();
		
		JPanel modePane = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
		ButtonGroup typeGroup = new ButtonGroup();
		
		passCurrentRadio = new JRadioButton("Pass Current Model", selectedMode == MODE_PASS_CURRENT);
		passCurrentRadio.addActionListener(this);
		typeGroup.add(passCurrentRadio);
		modePane.add(passCurrentRadio);
		
		initNewRadio = new JRadioButton("Init New Model", selectedMode == MODE_INIT_NEW);
		initNewRadio.addActionListener(this);
		typeGroup.add(initNewRadio);
		modePane.add(initNewRadio);
		
		JPanel panel = new JPanel(new BorderLayout(6, 0));
		panel.setBorder(new EmptyBorder(8, 3, 2, 2));
		panel.add(new JLabel("Data Source:"), BorderLayout.WEST);
		panel.add(modePane, BorderLayout.CENTER);
		
		return panel;
	}
	
	private JPanel createPassRootPanel() {
		// An empty trimmed root expression means the context element is passed: for example, "  "
		// trims to "", so the checkbox starts checked and the editor starts disabled.
		passedRootExpression = settings.getRootElement().trim();
		
		rootExpressionEditor = new ExpressionEditorPanel(application, passedRootExpression);
		rootExpressionEditor.setCaptionTitled("Expression for Passed Root Element");
		rootExpressionEditor.setRows(5);
		rootExpressionEditor.setExpressionClass(GOMElement.CLASS);
		rootExpressionEditor.setInvalidMessage("Wrong Passed Root Element Expression");
		rootExpressionEditor.setKnownErrorMessage("No Passed Root Element specified !");
		rootExpressionEditor.setEnabled(passedRootExpression.length() > 0);
		rootExpressionEditor.setContextType(settings.getDocument());
		
		passContextCheckBox = new JCheckBox("Pass current context element", 
												passedRootExpression.length() == 0);
		passContextCheckBox.addActionListener(this);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(rootExpressionEditor, BorderLayout.CENTER);
		
		JPanel savePane = SwingUtils.wrapInPanel(passContextCheckBox, BorderLayout.WEST);
		savePane.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 2));
		panel.add(savePane, BorderLayout.SOUTH);
		
		return panel;
	}
	
	private JComponent createInitPanel() {
		ElementType root = settings.getDocument();

		initParamsEditor = new ExpressionEditorPanel(application,
															settings.getDsmInitParams());
		initParamsEditor.setCaptionTitled("Expression for Model Init Parameters Array");
		initParamsEditor.setExpressionClass(FlexQueryTypes.OBJECT_ARRAY_CLASS);
		initParamsEditor.setInvalidMessage("Wrong Expression for Model Init Parameters");
		initParamsEditor.setContextType(root);
		
		rootIdEditor = new ExpressionEditorPanel(application, settings.getDsmRootId());
		rootIdEditor.setCaptionTitled("Expression for Root Element ID");
		rootIdEditor.setExpressionClass(FlexQueryTypes.OBJECT_CLASS);
		rootIdEditor.setInvalidMessage("Wrong Expression for Root Element ID");
		rootIdEditor.setContextType(root);
		
		return SwingUtils.pair((Component) initParamsEditor, (Component) rootIdEditor);
	}
	
	/**
	 * Radios switch the visible card and the checkbox toggles the root editor; events from any
	 * other source go to the superclass handler.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		
		if (source == passCurrentRadio) {
			selectedMode = MODE_PASS_CURRENT;
			cardLayout.show(cardPanel, String.valueOf(selectedMode));
			return;
		}
		
		if (source == initNewRadio) {
			selectedMode = MODE_INIT_NEW;
			cardLayout.show(cardPanel, String.valueOf(selectedMode));
			return;
		}
		
		if (source == passContextCheckBox) {
			if (passContextCheckBox.isSelected()) {
				// Checking stashes the typed text before clearing the editor, and unchecking
				// restores it, so "a/b" survives a check and uncheck round trip.
				passedRootExpression = rootExpressionEditor.getText();
				rootExpressionEditor.setText(null);
				rootExpressionEditor.setEnabled(false);
			} else {
				rootExpressionEditor.setText(passedRootExpression);
				rootExpressionEditor.setEnabled(true);
			}
			return;
		}
		
		super.actionPerformed(e);
	}
	
	protected void onContextLoaded() { 
		rootExpressionEditor.setContextType(context);
		initParamsEditor.setContextType(context);
		rootIdEditor.setContextType(context);
	}
	
	/**
	 * Pass mode with the checkbox set needs no validation; init mode requires both editors to
	 * save, and the first failure returns false.
	 */
	public boolean isAvailable() {
		switch (selectedMode) {
			case MODE_PASS_CURRENT:
				if (passContextCheckBox.isSelected()) return true;
				return rootExpressionEditor.saveExpression();
			
			case MODE_INIT_NEW:
				if (!initParamsEditor.saveExpression()) return false;
				if (!rootIdEditor.saveExpression()) return false;
				break;
		}
		
		return true;
	}
	
	/**
	 * The mode change is recorded first, then only the active mode's fields are written, so the
	 * other mode's stored values keep what they had.
	 */
	public boolean isDataValid() {
		String s;
		boolean changed = false;
		
		if (selectedMode != settings.getDsmMode()) {
			settings.setDsmMode(selectedMode);
			changed = true;
		}
		
		switch (selectedMode) {
			case MODE_PASS_CURRENT:
				// passing the context element is stored as an empty root expression
				s = passContextCheckBox.isSelected() ? Messages.EMPTY : rootExpressionEditor.getText();
				if (!s.equals(settings.getRootElement())) {
					settings.setRootElement(s);
					changed = true;
				}
				break;
			
			case MODE_INIT_NEW:
				s = initParamsEditor.getText();
				if (!s.equals(settings.getDsmInitParams())) {
					settings.setDsmInitParams(s);
					changed = true;
				}
				s = rootIdEditor.getText();
				if (!s.equals(settings.getDsmRootId())) {
					settings.setDsmRootId(s);
					changed = true;
				}
				break;
		}
		
		return changed;
	}
	
	/**
	 * Key 0 holds the mode and key 1 the checkbox flag. With the checkbox set, the stashed
	 * expression is saved instead of the cleared editor text, so it can be restored after a
	 * reload.
	 */
	protected void saveSettingsTo(StateStore store) {
		store.put(0, selectedMode);
		
		switch (selectedMode) {
			case MODE_PASS_CURRENT:
				if (passContextCheckBox.isSelected()) {
					store.put(1, true);
					store.put(ROOT_EXPR_KEY, passedRootExpression); 
				} else {
					store.put(1, false);
					store.putString(ROOT_EXPR_KEY, rootExpressionEditor.getText());
				}
				break;
			
			case MODE_INIT_NEW:
				store.putString(INIT_PARAMS_KEY, initParamsEditor.getText());
				store.putString(ROOT_ID_KEY, rootIdEditor.getText());
				break;
		}
	}
	
	/**
	 * Mirrors saveSettingsTo. Radios are selected explicitly because changing selectedMode and the
	 * card alone does not update the buttons.
	 */
	protected void loadSettingsFrom(StateStore store) {
		selectedMode = store.getInt(0);
		cardLayout.show(cardPanel, String.valueOf(selectedMode));
		
		String s;
		switch (selectedMode) {
			case MODE_PASS_CURRENT:
				passCurrentRadio.setSelected(true);
				s = store.getString(2);
				// With the flag set, the saved text goes back into the stash and the editor stays
				// empty and disabled, as after checking the box by hand.
				if (store.getBoolean(1)) {
					passContextCheckBox.setSelected(true);
					passedRootExpression = s;
					rootExpressionEditor.setText(null);
					rootExpressionEditor.setEnabled(false);
				} else {
					passContextCheckBox.setSelected(false);
					rootExpressionEditor.setText(s);
					rootExpressionEditor.setEnabled(true);
				}
				break;
			
			case MODE_INIT_NEW:
				initNewRadio.setSelected(true);
				initParamsEditor.setText(store.getString(INIT_PARAMS_KEY));
				rootIdEditor.setText(store.getString(ROOT_ID_KEY));
				break;
		}
	}
	
	/**
	 * Resets to pass mode with the context checkbox on and all editor texts cleared.
	 */
	public void resetSettings() {
		if (!passCurrentRadio.isSelected()) {
			cardLayout.show(cardPanel, String.valueOf(MODE_PASS_CURRENT));
			passCurrentRadio.setSelected(true);
			selectedMode = MODE_PASS_CURRENT;
		}
		
		// Stashes only when unchecked; otherwise the already cleared editor text would overwrite
		// the kept expression.
		if (!passContextCheckBox.isSelected())
			passedRootExpression = rootExpressionEditor.getText();
		passContextCheckBox.setSelected(true);
		rootExpressionEditor.setText(null);
		rootExpressionEditor.setEnabled(false);
		initParamsEditor.setText(null);
		rootIdEditor.setText(null);
	}
	
	/**
	 * Returns false only in pass mode with the checkbox set, an empty root editor and both init
	 * editors empty; every other state allows copying.
	 */
	public boolean canCopy() {
		if (!passCurrentRadio.isSelected()) return true;
		if (passContextCheckBox.isSelected() && 
				!rootExpressionEditor.isTextNonEmpty()) {
			if (!initParamsEditor.isTextNonEmpty() && !rootIdEditor.isTextNonEmpty()) return false;
			return true;
		}
		
		return true;
	}
}
