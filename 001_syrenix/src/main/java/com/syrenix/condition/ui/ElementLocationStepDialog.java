package com.syrenix.condition.ui;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.condition.dialogs.BaseDialog;
import com.syrenix.condition.fields.ExpressionField;
import com.syrenix.condition.types.ElementTypeList;
import com.syrenix.condition.types.TypeListMode;
import com.syrenix.location.ElementLocationStep;
import com.syrenix.location.LocationStep;
import com.syrenix.data.AttributeEntry;
import com.syrenix.data.ElementType;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.ArrayUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Modal editor for one ElementLocationStep. The step passed in is returned by getResult until
 * saveResult builds a replacement.
 */
public class ElementLocationStepDialog extends BaseDialog
	implements ActionListener
{
    public ElementLocationStepDialog(
	    BaseDialog dialogbox, ElementLocationStep step, ElementType etype)
    {
	super(dialogbox, true, false);

	// Without an element type, the model's default element type is the context for the attribute
	// list, the matching list and the expressions.
	this.elementType = (etype != null ? etype : context.getTypeModel().getDefaultElementType());
	this.resultStep = step;

	setTitle("Element Location Step");

	JPanel rootPanel = new JPanel(new BorderLayout());
	rootPanel.setBorder(new CompoundBorder(SwingUtils.createPanelBorder(),new EmptyBorder(0,2,4,2)));

	JPanel bottomPanel = new JPanel(new BorderLayout());
	// The match panel must be created before the filter panel, because the filter's context
	// depends on anyCheck and matchList.
	bottomPanel.add(createMatchPanel(step),"North");
	bottomPanel.add(createFilterPanel(step),"Center");
	bottomPanel.setMinimumSize(
		new Dimension(0,bottomPanel.getMinimumSize().height+11));

	// The divider stays fixed until the formula axis (16) enables it.
	splitPane = SwingUtils.createSplitPane(createAxisPanel(step),bottomPanel,0.0);
	splitPane.setEnabled(false);

	// Runs after the split pane and the matching list exist, because setAxis changes both.
	selectAxis(step);

	rootPanel.add(splitPane,"Center");

	JPanel buttonPanel = createButtonPanel(buttonTypes);
	buttonPanel.setBorder(BorderFactory.createEmptyBorder(4,2,2,2));

	Container contentPane = getContentPane();
	contentPane.setLayout(new BorderLayout());
	contentPane.add(rootPanel,"Center");
	contentPane.add(buttonPanel,"South");

	// The struts enforce a minimum content size of about 450 by 360 pixels.
	contentPane.add(Box.createHorizontalStrut(450),"North");
	contentPane.add(Box.createVerticalStrut(360),"East");

	pack();
	centerOnOwner();
	setDefaultSize(460,440);
	restoreBounds();
    }
    
    private JPanel createAxisPanel(ElementLocationStep fst) {


	// Create location axes button panel
	//
	axisButtons = new JRadioButton[axisCodes.length];

	ButtonGroup group = new ButtonGroup();

	JPanel panel = new JPanel();
	panel.setBorder(BorderFactory.createEmptyBorder(0,-3,2,0));
	GridBagLayout gridbag = new GridBagLayout();
	panel.setLayout(gridbag);

	// Add location axes buttons
	//
	GridBagConstraints c = new GridBagConstraints();
	c.fill = GridBagConstraints.HORIZONTAL;
	c.insets = new Insets(0,5,0,4);
	c.weighty = 1.0;

	for (int i=0; i < axisCodes.length; i++) {
	    int axis = axisCodes[i];
	    JRadioButton rb = new JRadioButton(LocationStep.getAxisName(axis));
	    rb.addActionListener(this);
	    axisButtons[i] = rb;

	    group.add(rb);

	    c.weightx = 0.0;
	    c.gridwidth = 1;
	    gridbag.setConstraints(rb,c);
	    panel.add(rb,c);

	    // The glue after the buttons at indices 2 and 6 ends each grid row: axes 2, 3 and 1 go on
	    // the first row, and axes 4, 5, 8 and 16 on the second.
	    if (i == 2 || i == 6) {

		Component glue = Box.createHorizontalGlue();

		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(glue,c);
		panel.add(glue);
	    }
	}

	// Add Link Attribute panel
	//
	Vector attNames = new Vector();
	Enumeration attEnu = elementType.getAttributes();
	while (attEnu.hasMoreElements()) {

	    AttributeEntry attdef = (AttributeEntry)attEnu.nextElement();
	    // Only attributes with type code 11 are offered as link attributes, sorted by name.
	    if (attdef.getValueType() == 11)
		attNames.add(attdef.getAttributeName());
	}
	ArrayUtil.sort(attNames,true);
	
	linkCombo = new JComboBox(attNames);
	SwingUtils.setComboText(linkCombo,
		(fst != null ? (Object)fst.getLinkAttribute() : (Object)Messages.EMPTY));
	linkCombo.setPreferredSize(new Dimension(0,24));
	linkCombo.addActionListener(this);

	linkPanel = new JPanel(new BorderLayout(9,0));
	linkPanel.setBorder(BorderFactory.createEmptyBorder(5,4,1,3));
	// The link panel and the formula field stay hidden until axis 8 or 16 is selected.
	linkPanel.setVisible(false);

	linkPanel.add(new JLabel("Link Attribute:"),"West");
	linkPanel.add(linkCombo,"Center");

	c.weightx = 0.0;
	c.gridwidth = 4;
	gridbag.setConstraints(linkPanel,c);
	panel.add(linkPanel,c);

	Component glue = Box.createHorizontalGlue();
	c.weightx = 1.0;
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(glue,c);
	panel.add(glue);

	// Create formula field
	//
	formulaField = new ExpressionField(
		context,
		(fst != null ? fst.getAxisExpression() : Messages.EMPTY));
	formulaField.setResultType(FlexQueryTypes.ENUMERATION_CLASS);
	formulaField.setErrorMessage("Invalid formula-axis Expression");
	formulaField.setMissingMessage("No formula-axis Expression specified !");
	formulaField.setLabel("Expression for Element Enumeration:",false);
	formulaField.setMargins(3,2,1,2);
	formulaField.setContextType(elementType);
	formulaField.setVisible(false);

	JPanel formulaPanel = new JPanel(new BorderLayout());
	formulaPanel.setBorder(SwingUtils.createTitledBorder("Axis",0,0,2,0));
	formulaPanel.add(panel,"North");
	formulaPanel.add(formulaField,"Center");

	return formulaPanel;
    }

    private void selectAxis(ElementLocationStep fst) {

	// A new step defaults to axis 2. An axis that is not in axisCodes selects no button, and
	// currentAxis stays -1.
	int axis = (fst != null ? fst.getAxis() : 2);

	for (int i = axisCodes.length; --i >= 0; )
	    if (axisCodes[i] == axis) {

		axisButtons[i].setSelected(true);
		setAxis(axis);
		break;
	    }
    }

    private void setAxis(int axis) {

	// The current axis is torn down before the new one is set up, so the split pane never keeps
	// layout left over from the previous axis.
	if (currentAxis == axis)
	    return;

	// Deactivate current axis
	//
	switch (currentAxis) {

	case 8:

	    linkPanel.setVisible(false);
	    splitPane.setResizeWeight(0.0);
	    splitPane.resetToPreferredSizes();
	    break;

	case 16:

	    formulaField.setVisible(false);
	    splitPane.setResizeWeight(0.0);
	    splitPane.resetToPreferredSizes();
	    splitPane.setEnabled(false);
	    break;

	default:

	    break;
	}

	// Activate new axis
	//
	switch (axis) {

	case 1:

	    matchList.setMode(TypeListMode.SELF);
	    break;

	case 2:

	    matchList.setMode(TypeListMode.CHILDREN);
	    break;

	case 3:

	    matchList.setMode(TypeListMode.SELF_AND_CHILDREN);
	    break;

	case 4:

	    matchList.setMode(TypeListMode.CHILDREN);
	    matchList.setNestingLevel(1);
	    break;

	case 5:

	    matchList.setMode(TypeListMode.SELF_AND_CHILDREN);
	    matchList.setNestingLevel(1);
	    break;

	case 8:

	    linkPanel.setVisible(true);
	    splitPane.resetToPreferredSizes();

	    // Switch matching list mode
	    //
	    matchList.setMode(TypeListMode.ALL);
	    break;

	case 16:

	    formulaField.setVisible(true);
	    // The formula axis gives half of any extra height to the bottom panel and lets the user
	    // move the divider.
	    splitPane.setResizeWeight(0.5);
	    splitPane.resetToPreferredSizes();
	    splitPane.setEnabled(true);

	    // Switch matching list mode
	    //
	    matchList.setMode(TypeListMode.ALL);
	    break;

	default:

	    break;
	}

	// Update member
	//
	currentAxis = axis;
    }

    private JPanel createMatchPanel(ElementLocationStep fst) {

	matchList = new ElementTypeList(context,null,false);
	matchList.addSelectionListener(this);
	matchList.setMultiSelection(true);
	matchList.setBorder(SwingUtils.createTitledBorder("Matching Element Type(s)",0,1,3,2));
	matchList.setRootType(elementType);

	if (fst != null)
	    matchList.setSelectedTypes(fst.getElementTypes());

	// Add 'any' check box
	//
	anyCheck = new JCheckBox("Any",(fst != null && matchList.isEmptySelection()));
	anyCheck.addActionListener(this);
	matchList.add(SwingUtils.wrapInPanel(anyCheck,"North"),"West");

	updateMatchState();


	return matchList;
    }

    private void updateMatchState() {

	// 'Any' clears and disables the list, and the filter then falls back to the dialog's element
	// type. filterField is still null during construction.
	if (anyCheck.isSelected()) {

	    matchList.setEnabled(false);
	    matchList.setSelectedType(null);

	    if (filterField != null)
		filterField.setContextType(elementType);

	} else {

	    matchList.setEnabled(true);
	    matchList.restoreSelection();

	    if (filterField != null)
		filterField.setContextType(matchList.getSelectedType());
	}
    }

    private boolean validateMatch() {

	if (!anyCheck.isSelected() && matchList.isEmptySelection()) {
	    showError(matchList,"No Matching Element Type(s) specified !");
	    return false;
	}

	return true;
    }

    private JPanel createFilterPanel(ElementLocationStep fst) {

	filterField = new ExpressionField(
		context,
		(fst != null ? fst.getFilter() : Messages.EMPTY));
	filterField.setTitle("Filter Expression");
	filterField.setRows(2);
	filterField.setResultType(FlexQueryTypes.BOOLEAN_CLASS);
	filterField.setErrorMessage("Invalid Filter Expression");
	filterField.setContextType(anyCheck.isSelected() ? elementType : matchList.getSelectedType());

	return filterField;
    }

//-- ActionListener
    @Override
    public void actionPerformed(ActionEvent e) {

	Object source = e.getSource();

	// Update axis type
	//
	for (int i=axisButtons.length; --i >= 0; )
	    if (source == axisButtons[i]) {

		setAxis(axisCodes[i]);
		return;
	    }

	// Update Link Attribute
	//
	if (source == linkCombo) {

	    // An unknown attribute name, or one without a target type, leaves the matching selection
	    // unchanged.
	    String attName = SwingUtils.getComboText(linkCombo).trim();
	    AttributeEntry attDef
		    = elementType.getAttribute(attName);

	    if (attDef != null) {

		ElementType etype = attDef.getReferenceTarget();
		if (etype != null) {
		    matchList.setSelectedType(etype);
		    updateMatchState();
		}
	    }
	    return;
	}

	// Update 'any' state
	//
	if (source == anyCheck) {
	    updateMatchState();
	    return;
	}

	// Update matching type list
	//
	if (source == matchList) {
	    // Picking a type in the list implies specific types, so 'Any' is cleared.
	    anyCheck.setSelected(false);
	    updateMatchState();
	    return;
	}

	// Default handling
	//
	super.actionPerformed(e);
    }

    public boolean validateInput() {

	// Checks run in order: axis-specific input, then matching types, then the filter. The first
	// failure stops validation and reports its own error.
	switch(currentAxis) {

	case 8:

	    if (Messages.isBlank(SwingUtils.getComboText(linkCombo))) {
		showError(linkCombo,"No Link Attribute specified !");
		return false;
	    }
	    break;

	case 16:

	    if (!formulaField.validateExpression())
		return false;
	    break;

	default:
	    break;
	}

	if (!validateMatch())
	    return false;

	if (!filterField.validateExpression())
	    return false;

	return true;
    }

    public boolean saveResult() {
	buildResult();
	return true;
    }

    private void buildResult() {

	// Element types
	//
	ElementType[] etypes
		= matchList.getSelectedTypes();

	// Filter
	//
	String filter = filterField.getExpression();

	resultStep = new ElementLocationStep(
		context.getTypeModel(),
		currentAxis, etypes, filter);

	switch (currentAxis) {

	case 8:

	    // The link attribute is stored trimmed, matching the name used for the lookup in
	    // actionPerformed.
	    resultStep.setLinkAttribute(
		    SwingUtils.getComboText(linkCombo).trim());
	    break;

	case 16:

	    resultStep.setAxisExpression(
		    formulaField.getExpression());
	    break;

	default:
	    break;
	}
    }

    public ElementLocationStep getResult() {
	return resultStep;
    }




//-- Data
    private ElementType		elementType;
    private ElementLocationStep	resultStep;

//-- Attributes
    private JSplitPane	splitPane;

    private int[]	axisCodes
    	= { 2, 3, 1,
	    4, 5, 8, 16 };
    private JRadioButton[]	axisButtons;
    private int			currentAxis = -1;
	// forces setAxis

    private JPanel		linkPanel;
    private JComboBox		linkCombo;
    
    private ExpressionField	formulaField;

    private ElementTypeList		matchList;
    private JCheckBox		anyCheck;
    private ExpressionField	filterField = null;
}
