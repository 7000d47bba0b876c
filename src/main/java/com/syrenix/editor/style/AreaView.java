/*
 * Builds the Swing editor panel for one frame or frameset node of a layout tree that the
 * FramesetPanel controller owns. The constructor picks the top panel: Columns/Rows buttons plus
 * size for a frameset, or name plus size for a plain frame. Every non-root node also gets tabbed
 * expression editors, a Disabled checkbox and Delete, while the root gets only its two add
 * buttons. Radio buttons, the checkbox and text edits only call controller.notifyChanged;
 * expressions reach the frame when a tab's isDataValid runs, and size only when applySize is
 * called. setTreeNode must run before any add, delete or failed-validation action, because those
 * pass treeNode to the controller.
 */
package com.syrenix.editor.style;

import com.syrenix.element.ElementGroup;
import com.syrenix.element.Style;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.editor.MainWindow;
import com.syrenix.expression.ui.ExpressionPanel;
import com.syrenix.ui.ShadowBorder;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.ui.TabbedContainer;
import com.syrenix.util.Messages;
import com.syrenix.util.NumericDocument;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Listens to its own buttons, menu items and checkbox, and to undoable edits from the name field
 * and the enabling-condition editor.
 */
class AreaView extends JPanel implements ActionListener, UndoableEditListener {
	private FramesetPanel controller;
	private ElementGroup frame;
	/**
	 * Stays null until setTreeNode is called; add, delete and validation failures all pass it to
	 * the controller.
	 */
	private DefaultMutableTreeNode treeNode = null;
	private MainWindow icons;
	/**
	 * Null for the root frameset, and isChildrenValid and applySize read null as having no tabs to
	 * check.
	 */
	private TabbedContainer childPanel; // for the root, no tabs
	private JRadioButton columnsButton ;
	private JRadioButton rowsButton;
	private JTextField nameField = null;
	private ExpressionPanel sourceExpression = null;
	/**
	 * Both panel builders create this field, even for the root where it is never shown, so
	 * applySize can always read it.
	 */
	private JTextField sizeField;
	private ExpressionPanel enablingCondition = null;
	/**
	 * Created inside createEnablingEditor, so it stays null for the root; isDisabled checks for
	 * that.
	 */
	private JCheckBox disabledBox = null;
	/**
	 * Only the buttons that buildButtonPanel creates are non-null, and the others stay null and
	 * are skipped there.
	 */
	private JButton addButton = null;
	private JButton addFrameButton = null;
	private JButton addFramesetButton = null;
	private JButton deleteButton = null;
	private SwingUtils.PopupMenu addMenu;
	
	AreaView(FramesetPanel controller, ElementGroup frame) {
		this.controller = controller;
		this.frame = frame;
		icons = controller.getApplication();
		
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createCompoundBorder(
				  new ShadowBorder(), BorderFactory.createEmptyBorder(0, 2, 0, 0)));
		
		// A node that reports isFrameSet is assumed to be a Style, and the cast relies on that.
		if(frame.isFrameSet())
			add(buildLayoutPanel((Style)frame), BorderLayout.NORTH);
		else add(buildNamePanel(frame), BorderLayout.NORTH);
		
		// The root is recognised by identity with the controller's rootFrameset, not by type.
		if(this.frame != this.controller.rootFrameset) {
			childPanel = new TabbedContainer(controller);
			childPanel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 1));
			add(childPanel, BorderLayout.CENTER);
			
			if(!frame.isFrameSet())
				childPanel.appendTab(createSourceExpressionEditor());
			
			// createEnablingEditor creates disabledBox as a side effect, so it has to run before
			// the box is added on the next lines.
			childPanel.appendTab(createEnablingEditor());
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(disabledBox, BorderLayout.WEST);
			panel.add(buildButtonPanel(), BorderLayout.EAST);
			add(panel, BorderLayout.SOUTH);
		}
		else add(buildButtonPanel(), BorderLayout.SOUTH);
	}

	public void setTreeNode(DefaultMutableTreeNode treeNode) {
		this.treeNode = treeNode;
	}

	public ElementGroup getFrame() {
		return frame;
	}

	/**
	 * Gives the node-type label that getToolTipText puts in front of the description.
	 */
	public String toString() {
		String type;
		if(frame.isFrameSet()) 
			type = (frame == controller.rootFrameset)? "ROOT FRAMESET" : "FRAMESET";
		else type = "Frame";
		return type;
	}
	
	/**
	 * Mode 0 reads as columns and any other mode as rows; a frame whose name trims to empty shows
	 * as "???" in quotes.
	 */
	String getDescription() {
		String text;
		if(frame.isFrameSet()) {
			text = (((Style)frame).mode == 0)? "[columns]" : "[rows]";
		}
		else {
			String name = frame.name.trim();
			StringBuffer buffer = new StringBuffer();
			buffer.append('"');
			buffer.append((name.length() > 0)? name : "???");
			buffer.append('"');
			text = buffer.toString();
		}
		return text;
	}
	
	/**
	 * Returns an icon only when the enabling condition has text, so for the root it is always
	 * null.
	 */
	Icon getIcon() {
		Icon icon = null;
		if(enablingCondition != null && Messages.hasText(enablingCondition.getTextValue())) {
			icon = disabledBox.isSelected()? icons.toolIcons.disabledIcon : icons.toolIcons.enabledIcon;
		}
		return icon;
	}
	
	/**
	 * For example a frame named main with a condition gives: Frame "main" (?).
	 */
	public String getToolTipText() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(toString());
		buffer.append(' ');
		buffer.append(getDescription());
		if(enablingCondition != null && Messages.hasText(enablingCondition.getTextValue())) {
			buffer.append(" (?)");
		}
		return buffer.toString();
	}
	
	/**
	 * The first row holds the label and the two radio buttons, and a weighted filler with
	 * REMAINDER ends it; the size row is added only for a non-root frameset.
	 */
	private JPanel buildLayoutPanel(Style frameset) {
		JPanel panel = new JPanel();
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		panel.setLayout(gridBag);
		c.fill = GridBagConstraints.HORIZONTAL;
		
		// Mode 0 selects Columns and mode 1 selects Rows; any other value leaves both buttons
		// unselected.
		columnsButton = new JRadioButton("Columns", frameset.mode == 0);
		columnsButton.addActionListener(this);
		rowsButton = new JRadioButton("Rows", frameset.mode == 1);
		rowsButton.addActionListener(this);
		ButtonGroup layoutGroup = new ButtonGroup();
		layoutGroup.add(columnsButton);
		layoutGroup.add(rowsButton);
		
		c.gridwidth = 1;
		c.weightx = 0.0;
		c.insets = new Insets(6, 4, 2, 4);
		JLabel layoutLabel = new JLabel("Layout: ");
		gridBag.setConstraints(layoutLabel, c);
		panel.add(layoutLabel);
		gridBag.setConstraints(columnsButton, c);
		panel.add(columnsButton);
		gridBag.setConstraints(rowsButton, c);
		panel.add(rowsButton);
		
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		JLabel filler = new JLabel("");
		gridBag.setConstraints(filler, c);
		panel.add(filler);

		sizeField = new JTextField(new NumericDocument(true), 
								   String.valueOf(frameset.getSize()), 4);
		
		if(frame != controller.rootFrameset) {
			JLabel label = new JLabel("Size: ");
			c.insets = new Insets(2, 4, 2, 2);
			c.weightx = 0.0;
			c.gridwidth = 1;
			gridBag.setConstraints(label, c);
			panel.add(label);
			
			JPanel sizePanel = new JPanel(new BorderLayout(2, 0));
			sizePanel.add(sizeField, BorderLayout.WEST);
			JLabel suffix = new JLabel("%");
			sizePanel.add(suffix, BorderLayout.CENTER);
			c.weightx = 1.0;
			c.gridwidth = GridBagConstraints.REMAINDER;
			gridBag.setConstraints(sizePanel, c);
			panel.add(sizePanel);
		}
		return panel;
	}
	
	/**
	 * Lays out a full-width name row, then a size field followed by a weighted percent label that
	 * takes up the rest of the row.
	 */
	private JPanel buildNamePanel(ElementGroup frame) {
		JPanel panel = new JPanel();
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		panel.setLayout(gridBag);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0.0;
		
		nameField = new JTextField(frame.name);
		// Each edit goes to undoableEditHappened, which copies the trimmed name into the frame at
		// once.
		nameField.getDocument().addUndoableEditListener(this);
		
		JLabel nameLabel = new JLabel("Name:");
		c.insets = new Insets(8, 4, 4, 4);
		c.weightx = 0.0;
		c.gridwidth = 1;
		gridBag.setConstraints(nameLabel, c);
		panel.add(nameLabel);
		
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridBag.setConstraints(nameField, c);
		panel.add(nameField);
		
		sizeField = new JTextField(new NumericDocument(true), 
				                   String.valueOf(frame.getSize()), 4);
		JLabel sizeLabel = new JLabel("Size: ");
		c.insets = new Insets(2, 4, 2, 2);
		c.weightx = 0.0;
		c.gridwidth = 1;
		gridBag.setConstraints(sizeLabel, c);
		panel.add(sizeLabel);
		
		c.weightx = 0.0;
		c.gridwidth = 1;
		gridBag.setConstraints(sizeField, c);
		panel.add(sizeField);
		
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		JLabel percentLabel = new JLabel("%");
		c.insets = new Insets(2, 0, 2, 2);
		gridBag.setConstraints(percentLabel, c);
		panel.add(percentLabel);
		
		return panel;
	}
	
	private SettingsPanel createSourceExpressionEditor() {
		sourceExpression = new ExpressionPanel(controller.getApplication(), 
				                               "Source Expression") {
			public String getDisplayName() {
				return new StringBuffer().append("03101504")
				                         .append(getTabName()).toString();
			}
			
			// When validation throws, this selects the node in the tree so the user can see which
			// one failed, then returns their answer to the save-anyway prompt.
			public boolean isAvailable() {
			    try {
			        editor.validateOrThrow();
			        return true;
			    }
                catch(Exception exc) {
                    controller.selectNode(treeNode);
                	String msg = Messages.format("%1%\n\nThe template with this expression may not work!\nWould you like to save it anyway?", exc.getMessage());
                	return confirm(editor, msg);
                }
			}
			
			// Writes the trimmed text into the frame and returns true only when it changed; for
			// example, stored "a" with editor text " a " gives false and writes nothing.
			public boolean isDataValid() {
				boolean changed = false;
				String expression = editor.getText().trim();
				if(!expression.equals(AreaView.this.frame.sourceExpression)) {
					AreaView.this.frame.sourceExpression = expression;
					changed = true;
				}
				return changed;
			}
		};
		sourceExpression.setTextValue(frame.sourceExpression);
		sourceExpression.setTargetClass(FlexQueryTypes.STRING_CLASS);
		sourceExpression.setExpression("Invalid Source Expression");
		sourceExpression.setRootElement(controller.getContext());
		return sourceExpression;
	}
	
	private SettingsPanel createEnablingEditor() {
		enablingCondition = new ExpressionPanel(controller.getApplication(),
											    "Enabling Condition") {
				public String getDisplayName() {
					return new StringBuffer().append("03101504")
				                             .append(getTabName()).toString();
				}
				
				// Validation is skipped while the Disabled box is ticked, so an invalid condition
				// on a disabled node saves without a prompt.
				public boolean isAvailable() {
				    try {
				        if(!AreaView.this.disabledBox.isSelected())
				            editor.validateOrThrow();
				        return true;
				    }
	                catch(Exception exc) {
	                    controller.selectNode(treeNode);
	                	String msg = Messages.format("%1%\n\nThe template with this expression may not work!\nWould you like to save it anyway?", exc.getMessage());
	                	return confirm(editor, msg);
	                }
				}
				
				// Copies the checkbox into the frame through setHidden when it differs from
				// isRequired, then stores the condition text untrimmed, unlike the source
				// expression.
				public boolean isDataValid() {
					boolean changed = false;
					if(AreaView.this.disabledBox.isSelected()
						                        != AreaView.this.frame.isRequired()) {
						AreaView.this.frame.setHidden(AreaView.this.disabledBox.isSelected());
						changed = true;
					}
					String expression = editor.getText();
					if(!expression.equals(AreaView.this.frame.getDescription())) {
						AreaView.this.frame.setCondition(expression);
						changed = true;
					}
					
					return changed;
				}
		};
		enablingCondition.setTextValue(frame.getDescription());
		enablingCondition.setTargetClass(FlexQueryTypes.BOOLEAN_CLASS);
		enablingCondition.setExpression("Invalid Expression for Enabling Condition");
		enablingCondition.setRootElement(controller.getContext());
		// Condition edits also reach undoableEditHappened, where the name-field check fails and
		// only notifyChanged runs.
		enablingCondition.getEditor().addUndoListener(this);
		
		disabledBox = new JCheckBox("Disabled", frame.isRequired());
		disabledBox.addActionListener(this);

		return enablingCondition;
	}

	/**
	 * actionPerformed tells these items apart by comparing the command with == against the same
	 * string literals set here.
	 */
	private void buildAddMenu() {
		addMenu = new SwingUtils.PopupMenu();
		JMenuItem item = new JMenuItem("Add Frame");
		item.setActionCommand("Add Frame");
		item.addActionListener(this);
		addMenu.add(item);
		item = new JMenuItem("Add Frameset");
		item.setActionCommand("Add Frameset");
		item.addActionListener(this);
		addMenu.add(item);
	}
	
	/**
	 * The root gets separate Add Frame and Add Frameset buttons, a non-root frameset gets an Add
	 * popup plus Delete, and a plain frame gets only Delete.
	 */
	private JPanel buildButtonPanel() {
		if(this.frame == controller.rootFrameset) {
			addFrameButton = new JButton("Add Frame");
			addFramesetButton = new JButton("Add Frameset");
		}
		else {
			if(this.frame.isFrameSet()) {
				buildAddMenu();
				addButton = new JButton("Add") {
					// While the popup is open, key events go to the menu so it can be driven from
					// the keyboard.
					protected void processKeyEvent(KeyEvent event) {
						if(addMenu.isVisible()) addMenu.processKeyEvent(event);
						else super.processKeyEvent(event);
					}
				};
			}
			deleteButton = new JButton("Delete");
		}
		
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton[] buttons = { addButton, addFrameButton, addFramesetButton, deleteButton };
		Insets insets = new Insets(1, 8, 1, 8);
		for(int i = 0; i < buttons.length; i++) {
			JButton button = buttons[i];
			if(button == null) continue;
			button.setMargin(insets);
			button.addActionListener(this);
			panel.add(button);
		}
		
		return panel;
	}
	
	/**
	 * Points both expression editors at the controller's current context, for use after that
	 * context changes.
	 */
	void refreshEditors() {
	    if(sourceExpression != null)
	        sourceExpression.setRootElement(controller.getContext());
	    if(enablingCondition != null)
	        enablingCondition.setRootElement(controller.getContext());
	}
	
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if(source == columnsButton) {
			((Style)frame).mode = 0;
			controller.notifyChanged();
		}
		else if(source == rowsButton) {
			((Style)frame).mode = 1;
			controller.notifyChanged();
		}
		else if(source == addButton) {
			// Opens the add menu at the Add button, moved up by the menu's preferred height.
			SwingUtils.showPopup(addMenu, addButton, 0, -addMenu.getPreferredSize().height);	
		}
		else if(source == deleteButton) {
			// Removal is left to the controller and passes true as its second argument.
			controller.removeNode(treeNode, true);
		}
		else if(source == disabledBox) {
			// Only marks the document changed; the frame itself is updated later, when the
			// enabling tab's isDataValid runs.
			controller.notifyChanged();
		}
		else {
			String command = event.getActionCommand();
			// Handles the root's direct buttons and the two popup items, each inserting a new,
			// empty frame or frameset under this node.
			if(source == addFrameButton || command == "Add Frame") {
				ElementGroup newFrame = new ElementGroup();
				controller.insertFrame(treeNode, newFrame);
			}
			else if(source == addFramesetButton || command == "Add Frameset") {
				Style newStyle = new Style();
				controller.insertFrame(treeNode, newStyle);
			}
		}
	}
	
	/**
	 * Only name edits are written into the frame here; every edit, including condition edits, just
	 * notifies the controller.
	 */
	public void undoableEditHappened(UndoableEditEvent event) {
		if(nameField != null && event.getSource() == nameField.getDocument()) 
			frame.name = nameField.getText().trim();
		controller.notifyChanged();
	}
	
	/**
	 * Always false for the root, which has no checkbox.
	 */
	boolean isDisabled() {
		return disabledBox != null && disabledBox.isSelected();
	}
	
	public boolean isChildrenValid() {
		return (childPanel == null) || childPanel.allTabsValid();
	}
	
	/**
	 * For example, size 50 and field text "30" sets 30 and returns true, while empty or
	 * non-numeric text throws and is ignored, leaving the size as it was.
	 */
	public boolean applySize() {
		boolean changed = false;
		
		String text = sizeField.getText();
		try {
			int size = Integer.parseInt(text);
			if(frame.getSize() != size) {
				frame.setSize(size);
				changed = true;
			}
		}
		catch(NumberFormatException ex) { }
		
		// The result also counts edits that any child tab reports, so callers learn of a change
		// even when the size itself stays the same.
		if(childPanel != null && childPanel.anyTabModified()) changed = true;
		return changed;
	}
	
}
