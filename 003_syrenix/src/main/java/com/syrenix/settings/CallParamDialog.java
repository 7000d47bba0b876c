/*
 * Modal dialog that edits one passed parameter of a Call Template component: a receiving name,
 * picked from or typed over the called template's non-fixed parameters, and an expression for the
 * value. Each edit of the name text clears its error mark and refreshes an HTML info pane from the
 * matching template parameter. The expression panel's own action runs a check that only warns.
 * canFinish requires a non-empty, unique name and an expression the user accepts, and
 * hasValidInput writes changed values into the edited StyleName and notifies the owning
 * PassedParametersPanel.
 */
package com.syrenix.settings;

import com.syrenix.api.template.Template;
import com.syrenix.gui.components.BaseDialog;
import com.syrenix.gui.components.PaneBorder;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.category.QueryChecker;
import com.syrenix.element.StyleName;
import com.syrenix.element.TemplateParameter;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Dialog for editing a single PassedParameter
 */
class CallParamDialog extends BaseDialog implements UndoableEditListener {

	/**
	 * Supplies the page, called template and data context, and is used for the duplicate-name
	 * lookup and the change notification.
	 */
	private PassedParametersPanel owner;
	/**
	 * May be null; then the combo has no suggestions, the info pane stays empty and the fixed and
	 * type checks in validateExpression are skipped.
	 */
	private Template template;
	/**
	 * Edited in place: hasValidInput calls its setters directly.
	 */
	private StyleName param;
	
	private JComboBox nameCombo;
	/**
	 * Editor component of the editable combo; its trimmed text is the name used everywhere, since
	 * a typed name need not match any combo item.
	 */
	private JTextField nameField;
	private JEditorPane infoEditor;
	private ExpressionEditorPanel expressionPanel;
	
	
	CallParamDialog(PassedParametersPanel owner, StyleName param) {
		super(owner.getPage(), true, false);
		setTitle("Call Template Parameter");
		
		this.owner = owner;
		template = owner.getTemplate();
		this.param = param;
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(
				BorderFactory.createCompoundBorder(
						SwingUtils.createSeparatorBorder(),
						BorderFactory.createEmptyBorder(0, 4, 4, 4)));
		
		JPanel formPanel = new JPanel(new BorderLayout());
		formPanel.setBorder(
				BorderFactory.createEmptyBorder(0, -2, 0, -2));
		formPanel.setPreferredSize(new Dimension(450, 250));
		
		formPanel.add(createNamePanel(), BorderLayout.NORTH);
		formPanel.add(createExpressionPanel(), BorderLayout.CENTER);
		
		// The info pane takes the surrounding panel's background.
		JComponent paramInfoPanel = createInfoPane(panel.getBackground());
		// A zero width leaves the horizontal size to the layout; 120 sets the initial height of
		// the info pane.
		paramInfoPanel.setPreferredSize(new Dimension(0, 120));
		
		panel.add(SwingUtils.splitPane(
						formPanel,
						paramInfoPanel, -1.0,
						SwingUtils.createBevelBorder(null, null,
								MetalLookAndFeel.getControlDarkShadow(),
								null)),
				BorderLayout.CENTER);
		
		JPanel buttonPanel = addButtons(OK_CANCEL_APPLY_HELP_BUTTONS);
		buttonPanel.setBorder(
				BorderFactory.createEmptyBorder(4, 2, 2, 2));
		
		Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
		contentPane.add(panel, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        
        pack();
        
        // Filled once here for the initial name; later refreshes come from undoableEditHappened.
        updateInfo();
        
		centerOnOwner();
	}

	private JPanel createNamePanel() {
		
		nameCombo = new JComboBox();
		SwingUtils.applyDefaultStyle(nameCombo);
		nameCombo.setEditable(true);
		nameCombo.setPreferredSize(new Dimension(0, 22));
		
		if(template != null) {
			Enumeration iter = template.getParamList().elements();
			while(iter.hasMoreElements()) {
				TemplateParameter tp = (TemplateParameter) iter.nextElement();
				// Fixed parameters are left out because their value cannot be passed from outside,
				// as validateExpression also warns.
				if(!tp.isFixed()) {
					nameCombo.addItem(tp);
				}
			}
		}
		
		// Selecting the plain name string puts the stored name into the editable field even when
		// no combo item matches it.
		nameCombo.setSelectedItem(param.getName());
		nameField =	(JTextField) 
			nameCombo.getEditor().getEditorComponent();
		// Registered only after the initial selection, because infoEditor is created later in the
		// constructor and an earlier event would reach updateInfo before the pane exists.
		nameField.getDocument().addUndoableEditListener(this);
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(
				SwingUtils.createTitledBorder(
						"Name of Receiving Parameter", 
						0, 2, 3, 2));
		panel.add(nameCombo, BorderLayout.CENTER);
		return panel;
	}
	
	private JComponent createInfoPane(Color background) {
		
		infoEditor = new JEditorPane();
		infoEditor.setContentType("text/html");
		infoEditor.setEditable(false);
		infoEditor.setBackground(background);
		infoEditor.setMargin(new Insets(3, 3, 3, 3));
		
		ColorUIResource shadow = MetalLookAndFeel.getControlDarkShadow(); 
		ColorUIResource highlight = MetalLookAndFeel.getControlHighlight();
		
		JLabel columnHeader = 
			new JLabel("Receiving Parameter Info", SwingConstants.CENTER);
		
		columnHeader.setBorder(
			SwingUtils.createBevelBorder(highlight, highlight, shadow, null));
		
		JScrollPane panel = new JScrollPane(infoEditor);
		panel.setColumnHeaderView(columnHeader);
		panel.setBorder(new PaneBorder());
		
		JPanel corner = new JPanel();
		corner.setBorder(
				SwingUtils.createBevelBorder(null, shadow, null, null));
		panel.setCorner(JScrollPane.UPPER_RIGHT_CORNER, corner);
		
		return panel;
	}
	
	/**
	 * Looks up the trimmed name in the template's parameter list; when nothing matches, the
	 * previous text stays in the pane.
	 */
	private void updateInfo() {
		if(template != null) {
			String name = nameField.getText().trim();
			TemplateParameter tp = (TemplateParameter)
				template.getParamList().lookup(name);
			if(tp != null) {
				infoEditor.setText(tp.buildHtmlDoc());
				// Scrolls the new HTML back to its top.
				infoEditor.setCaretPosition(0);
			}
		}
	}
	
	private JPanel createExpressionPanel() {
		
		expressionPanel = new ExpressionEditorPanel(
				context, param.getExpression());
		
		expressionPanel.setRows(2);
		expressionPanel.setTitledBorder("Expression for Passed Value");
		
		expressionPanel.setInvalidText(
				"Invalid Expression for Passed Value");
		
		expressionPanel.setTemplateMessage(
				"No Expression for Passed Value specified !");
		
		expressionPanel.buildUi(owner.getDataContext());
		// Actions of the expression panel come back to actionPerformed, which runs the
		// warning-only check.
		expressionPanel.setActionListener(this);
		
		return expressionPanel;
	}
	
	/**
	 * verifyType true is the finish path: checkExpression, then a yes/no confirmation for any
	 * problem. false is the interactive path: verifyExpression, then a warning or the panel's
	 * pending message. The result is false when the expression fails or the user declines, and
	 * focus then returns to the expression.
	 */
	private boolean validateExpression(boolean verifyType) {
		
		boolean expressionOk = verifyType ? 
				expressionPanel.checkExpression() : 
				expressionPanel.verifyExpression();
		
		if(expressionOk) {
			
			String problem = null;
			
			if(template != null) {
				String name = nameField.getText().trim();
				TemplateParameter tp = 
					(TemplateParameter) template.getParamList().lookup(name);
				
				if(tp != null) {
					if(tp.isFixed()) {
						problem = Messages.format(
								"The parameter '%1%' of the called template is " +
								"fixed, so its value cannot be passed from the " +
								"outside.\nSuch a setting will cause an error " +
								"when processing the Call Template component!",
								tp.getNameText());
					}
					else {
						// A null expression class skips the type test.
						Class expr = expressionPanel.getExpressionClass();
						
						// The receiving class must accept the expression's class: a String
						// expression passes for an Object parameter but fails for an Integer one.
						if(expr != null && !tp.getValueClass().isAssignableFrom(expr)) {
							problem = Messages.format(
									"The Expression for Passed Value returns " +
									"'%1%' type that does not match\nto '%2%' " +
									"type expected by the receiving parameter " +
									"in the called template.\nThis will cause " +
									"an error when processing the Call Template " +
									"component!",
									QueryChecker.getTypeName(expr),
									QueryChecker.getTypeName(tp.getValueClass()));
						}
					}	
				}
			}

			if(verifyType) {
				if(problem != null) {
					if(JOptionPane.showConfirmDialog(this,
							problem + "\n\n" +
								"Would you like to save it anyway?",
								"SyreNix",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE
							) != JOptionPane.YES_OPTION) {
						// Declining makes canFinish return false, so nothing is saved.
						expressionOk = false;
					}
				}
			}
			else {
				if(problem != null) {
					SwingUtils.showWarning(
							this, "SyreNix", problem);
				}
				else {
					expressionPanel.showPendingMessage();
				}
			}
		}
		if(!expressionOk) {
			expressionPanel.requestFocus();
		}
		return expressionOk;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// Only the expression panel's events are handled here; the buttons go to BaseDialog.
		if(event.getSource() == expressionPanel) {
			validateExpression(false);
		}
		else {
			super.actionPerformed(event);
		}
	}

	public void undoableEditHappened(UndoableEditEvent e) {
		SwingUtils.clearErrorMark(nameCombo);
		updateInfo();
	}

	@Override
	public boolean canFinish() {
		// Checks stop at the first failure, so the confirmation dialog in validateExpression only
		// appears for a non-empty, unique name.
		String name = nameField.getText().trim();
		if(name.length() == 0) {
			showError(nameCombo,
					"No Name of Receiving Parameter specified !");
			return false;
		}
		StyleName conflictParam = owner.findParameter(name);
		// Identity comparison: finding the edited parameter itself is not a conflict, so keeping
		// the same name passes.
		if(conflictParam != null && conflictParam != param) {
			showError(nameCombo,
					Messages.format(
							"Passed parameter with name '%1%' already exists.\n" +
							"Please, use a different name !", name));
			return false;
		}
		if(!validateExpression(true)) return false; 
		
		return true;
	}

	@Override
	public boolean hasValidInput() {
		// Taken before any setter runs, so onParameterChanged receives the state from before the
		// edit.
		String prevName = param.toString();
		boolean changed = false;
		
		String name = nameField.getText().trim();
		if(!name.equals(param.getName())) {
			param.setName(name);
			changed = true;
		}
		String expression = expressionPanel.getText().trim();
		if(!expression.equals(param.getExpression())) {
			param.setExpression(expression);
			changed = true;
		}
		
		// The owner hears only of real changes, and the return value tells the caller whether
		// anything was written.
		if(changed) {
			owner.onParameterChanged(param, prevName);
		}
		
		return changed;
	}

}
