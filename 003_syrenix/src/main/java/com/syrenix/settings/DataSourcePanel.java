/*
 * Tab that edits where a called template gets its data. One mode passes the current model, with a
 * root element expression or the current context element. The other inits a new model from an
 * init-parameters array expression and a root element id expression. Two radio buttons set mode
 * and flip a CardLayout whose cards are named by the mode number. rootExprText holds the root
 * expression while the "pass current context" box blanks and disables the editor, so unticking
 * restores it; validateInput and the StateStore methods handle only the active mode's fields.
 */
package com.syrenix.settings;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.data.ElementType;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.element.OutputSettings;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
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

/**
 * <p>
 * Component settings panel with the settings related to the data source
 * for the called template.
 * </p>
 * 
 */
public class DataSourcePanel extends SettingsPanel implements ActionListener {

	public static final String ID = "03101508";
	
	private OutputSettings settings;
	
	private CardLayout cardLayout;
	private JPanel cardPanel;

	/**
	 * Always MODE_PASS_CURRENT or MODE_INIT_NEW, and the name of the visible card; first read from
	 * settings in createModePanel.
	 */
	private int mode;
	private JRadioButton passCurrentRadio;
	private JRadioButton initNewRadio;
	
	/**
	 * Root expression kept aside while the editor is blanked by the context checkbox.
	 */
	private String rootExprText;
	private ExpressionEditorPanel rootElementExpr;
	private JCheckBox currentContextCheck;
	
	private ExpressionEditorPanel initParamsExpr;
	private ExpressionEditorPanel rootIdExpr;

	private static final int MODE_PASS_CURRENT = 0;
	private static final int MODE_INIT_NEW = 1;
	
	/**
	 * StateStore slots: 0 holds mode, 1 the context checkbox, 2 the root expression, and 3 and 4
	 * the init-new expressions.
	 */
	private static final int INDEX_ROOT_EXPR = 2;
	
	private static final int INDEX_INIT_PARAMS = 3;
	private static final int INDEX_ROOT_ID = 4;
	
	
	public DataSourcePanel(CallTemplatePanel parentPanel) {
		super(parentPanel.getApp());
		
		this.settings = parentPanel.settings;
		
		setHelpTopic("Data Source");
		
		cardLayout = new CardLayout();
		cardPanel = new JPanel();
		cardPanel.setLayout(cardLayout);
		cardPanel.add(createPassCurrentPanel(),
				String.valueOf(MODE_PASS_CURRENT));
		cardPanel.add(createInitNewPanel(), String.valueOf(MODE_INIT_NEW));
		
		setLayout(new BorderLayout(0, 3));
		add(createModePanel(), BorderLayout.NORTH);
		add(cardPanel, BorderLayout.CENTER);
		// mode was read from settings inside createModePanel, which ran just above, so the first
		// card shown matches the stored mode.
		cardLayout.show(cardPanel, String.valueOf(mode));
	}
	
	@Override
	public String getTabId() {
		return ID;
	}

	private JPanel createModePanel() {
		mode = settings.getDataSourceMode();
		
		JPanel radioPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
		ButtonGroup g = new ButtonGroup();
		
		passCurrentRadio = new JRadioButton("Pass Current Model",
				mode == MODE_PASS_CURRENT);
		passCurrentRadio.addActionListener(this);
		g.add(passCurrentRadio);
		radioPanel.add(passCurrentRadio);
		
		initNewRadio = new JRadioButton("Init New Model",
				mode == MODE_INIT_NEW);
		initNewRadio.addActionListener(this);
		g.add(initNewRadio);
		radioPanel.add(initNewRadio);
		
		JPanel panel = new JPanel(new BorderLayout(6, 0));
		panel.setBorder(new EmptyBorder(8, 3, 2, 2));
		panel.add(new JLabel("Data Source:"), BorderLayout.WEST);
		panel.add(radioPanel, BorderLayout.CENTER);
		
		return panel;
	}
	
	private JPanel createPassCurrentPanel() {
		// An empty stored root expression means "pass current context element": the box starts
		// ticked and the editor disabled.
		rootExprText = settings.getRootExpr().trim();
		rootElementExpr = new ExpressionEditorPanel(app, rootExprText);
		rootElementExpr.setTitledBorder("Expression for Passed Root Element");
		rootElementExpr.setRows(5);
		// The root expression must yield a GOMElement.
		rootElementExpr.setExpressionClass(GOMElement.CLASS);
		rootElementExpr.setInvalidText("Wrong Passed Root Element Expression");
		rootElementExpr.setTemplateMessage("No Passed Root Element specified !");
		rootElementExpr.setEnabled(rootExprText.length() > 0);
		// The stored context type is only a start; onContextLoaded replaces it.
		rootElementExpr.setExpectedType(settings.getContextType());
		
		currentContextCheck = new JCheckBox("Pass current context element", 
				rootExprText.length() == 0);
		currentContextCheck.addActionListener(this);
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(rootElementExpr, BorderLayout.CENTER);
		
		JPanel p = SwingUtils.wrapWith(currentContextCheck, BorderLayout.WEST);
		p.setBorder(
				BorderFactory.createEmptyBorder(3, 3, 3, 2));
		panel.add(p, BorderLayout.SOUTH);
		
		return panel;
	}
	
	private JComponent createInitNewPanel() {
		ElementType contextType = settings.getContextType();
		
		initParamsExpr = new ExpressionEditorPanel(
				app, settings.getInitParamsExpr());
		
		initParamsExpr.setTitledBorder(
				"Expression for Model Init Parameters Array");
		// The init parameters expression must yield an Object array, and the root id expression
		// any Object.
		initParamsExpr.setExpressionClass(FlexQueryTypes.OBJECT_ARRAY_CLASS);
		initParamsExpr.setInvalidText(
				"Wrong Expression for Model Init Parameters");
		initParamsExpr.setExpectedType(contextType);
		
		rootIdExpr = new ExpressionEditorPanel(
				app, settings.getRootIdExpr());
		
		rootIdExpr.setTitledBorder("Expression for Root Element ID");
		rootIdExpr.setExpressionClass(FlexQueryTypes.OBJECT_CLASS);
		rootIdExpr.setInvalidText("Wrong Expression for Root Element ID");
		rootIdExpr.setExpectedType(contextType);
		
		JComponent panel = SwingUtils.stackVertically(initParamsExpr, rootIdExpr);
		
		return panel;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		
		if(source == passCurrentRadio) {
			mode = MODE_PASS_CURRENT;
			cardLayout.show(cardPanel, String.valueOf(mode));
		}
		else
		if(source == initNewRadio) {
			mode = MODE_INIT_NEW;
			cardLayout.show(cardPanel, String.valueOf(mode));
		}
		else
		if(source == currentContextCheck) {
			// Ticking saves the editor text before blanking it; unticking puts that text back.
			if(currentContextCheck.isSelected()) {
				rootExprText = rootElementExpr.getText();
				rootElementExpr.setText(null);
				rootElementExpr.setEnabled(false);
			}
			else {
				rootElementExpr.setText(rootExprText);
				rootElementExpr.setEnabled(true);
			}
		}
		else {
			super.actionPerformed(event);
		}
	}

	@Override
	protected void onContextLoaded() {
		// Once a context is loaded, all three editors check against the loaded element type.
		rootElementExpr.setExpectedType(document);
		initParamsExpr.setExpectedType(document);
		rootIdExpr.setExpectedType(document);
	}

	/**
	 * Checks only the editors of the active mode, and returns false at the first failing check;
	 * pass-current mode with the box ticked checks nothing.
	 */
	@Override
	public boolean isEnabledInTab() {
		switch(mode) {
		case MODE_PASS_CURRENT:
			if(!currentContextCheck.isSelected()) {
				if(!rootElementExpr.checkExpression())
					return false;
			}
			break;
			
		case MODE_INIT_NEW:
			if(!initParamsExpr.checkExpression())
				return false;
			if(!rootIdExpr.checkExpression())
				return false;
			break;
		}

		return true;
	}
	
	@Override
	public boolean validateInput() {
		boolean changed = false;
		String s;
		
		// The mode is saved even when no expression changed.
		if(mode != settings.getDataSourceMode()) {
			settings.setDataSourceMode(mode);
			changed = true;
		}
		
		// Only the active mode's fields are written; the other mode's stored expressions keep
		// their old values.
		switch(mode) {
		case MODE_PASS_CURRENT:
			// A ticked box stores Messages.EMPTY instead of the editor text.
			s = currentContextCheck.isSelected() ?
					Messages.EMPTY : rootElementExpr.getText();
			if(!s.equals(settings.getRootExpr())) {
				settings.setRootExpr(s);
				changed = true;
			}
			break;
			
		case MODE_INIT_NEW:
			s = initParamsExpr.getText();
			if(!s.equals(settings.getInitParamsExpr())) {
				settings.setInitParamsExpr(s);
				changed = true;
			}
			
			s = rootIdExpr.getText();
			if(!s.equals(settings.getRootIdExpr())) {
				settings.setRootIdExpr(s);
				changed = true;
			}
			break;
		}
		
		return changed;
	}
	
	@Override
	protected void collectSettings(StateStore p) {
		p.put(0, mode);
		
		switch(mode) {
		case MODE_PASS_CURRENT:
			// When ticked, slot 2 holds the remembered text, not the blank editor, so a paste
			// restores both the tick and the hidden expression.
			if(currentContextCheck.isSelected()) {
				p.put(1, true);
				p.put(INDEX_ROOT_EXPR, rootExprText);
			}
			else {
				p.put(1, false);
				p.put(INDEX_ROOT_EXPR, rootElementExpr.getText());
			}
			break;
			
		case MODE_INIT_NEW:
			p.put(INDEX_INIT_PARAMS, initParamsExpr.getText());
			p.put(INDEX_ROOT_ID, rootIdExpr.getText());
			break;
		}
	}

	@Override
	protected void applySettings(StateStore p) {
		// Only the editors of the pasted mode are set; the other card keeps its current text.
		mode = p.getInt(0);
		
		cardLayout.show(cardPanel, String.valueOf(mode));
		
		switch(mode) {
		case MODE_PASS_CURRENT:
			passCurrentRadio.setSelected(true);
			
			String rootExpr = p.getString(INDEX_ROOT_EXPR);
			if(p.getBoolean(1)) {
				currentContextCheck.setSelected(true);
				
				rootExprText = rootExpr;
				rootElementExpr.setText(null);
				rootElementExpr.setEnabled(false);
			}
			else {
				currentContextCheck.setSelected(false);
				
				rootElementExpr.setText(rootExpr);
				rootElementExpr.setEnabled(true);
			}
			break;
			
		case MODE_INIT_NEW:
			initNewRadio.setSelected(true);
			initParamsExpr.setText(p.getString(INDEX_INIT_PARAMS));
			rootIdExpr.setText(p.getString(INDEX_ROOT_ID));
			break;
		}
	}
	
	@Override
	public void resetSettings() {
		
		// Resets to pass-current mode with the context box ticked and all editors cleared; nothing
		// is written to settings until validateInput.
		if(!passCurrentRadio.isSelected()) {
			mode = MODE_PASS_CURRENT;
			cardLayout.show(cardPanel, 
					String.valueOf(MODE_PASS_CURRENT));
			passCurrentRadio.setSelected(true);
		}
		// Only an unticked box has live text to remember; a ticked one already keeps it in
		// rootExprText.
		if(!currentContextCheck.isSelected())
			rootExprText = rootElementExpr.getText();
		currentContextCheck.setSelected(true);
		rootElementExpr.setText(null);
		rootElementExpr.setEnabled(false);
		initParamsExpr.setText(null);
		rootIdExpr.setText(null);
	}
}
