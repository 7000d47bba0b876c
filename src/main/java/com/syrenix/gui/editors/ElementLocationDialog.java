/*
 * Modal dialog that edits one location step: an axis chosen from seven radio buttons, the matching
 * element types with an 'Any' option, and a boolean filter expression. The constructor builds the
 * axis, match and filter panels and only then calls selectAxis, because setAxis works on the match
 * list, the link panel, the formula field and the split pane. Button, combo, check-box and
 * match-list events all arrive in actionPerformed, which keeps the match list, the 'Any' box and
 * the filter's context in step through updateMatchState. canConfirm validates the input, and
 * canApply turns the widgets into a new LocationRule.
 */
package com.syrenix.gui.editors;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.gui.typeexplorer.ElementTypeSelectPanel;
import com.syrenix.gui.typeexplorer.ElementTypeSelector;
import com.syrenix.path.AxisType;
import com.syrenix.path.LocationRule;
import com.syrenix.ui.BaseDialog;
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
 * Modal editor for one element location step (a LocationRule). The step passed in is returned by
 * getRule until canApply builds a replacement.
 */
public class ElementLocationDialog extends BaseDialog
	implements ActionListener
{
    public ElementLocationDialog(
	    BaseDialog dialogbox, LocationRule step, ElementType etype)
    {
	super(dialogbox, true, false);

	// Without an element type, the registry's root type is the context for the attribute
	// list, the matching list and the expressions.
	this.elementType = (etype != null ? etype : context.getTypeRegistry().getRootType());
	this.resultStep = step;

	setTitle("Element Location Step");

	JPanel rootPanel = new JPanel(new BorderLayout());
	rootPanel.setBorder(new CompoundBorder(SwingUtils.createPanelBorder(),new EmptyBorder(0,2,4,2)));

	JPanel bottomPanel = new JPanel(new BorderLayout());
	// The match panel must exist before the filter panel, because createFilterPanel reads the
	// 'Any' box and the match list to choose the filter's context type.
	bottomPanel.add(createMatchPanel(step),"North");
	bottomPanel.add(createFilterPanel(step),"Center");
	bottomPanel.setMinimumSize(
		new Dimension(0,bottomPanel.getMinimumSize().height+11));

	// The divider stays fixed until the formula axis enables it.
	splitPane = SwingUtils.createSplitPane(createAxisPanel(step),bottomPanel,0.0);
	splitPane.setEnabled(false);

	// For a null step this selects the child button, and the match list shows the child types.
	selectAxis(step);

	rootPanel.add(splitPane,"Center");

	JPanel buttonPanel = createButtonPanel(OK_CANCEL_HELP);
	buttonPanel.setBorder(BorderFactory.createEmptyBorder(4,2,2,2));

	Container contentPane = getContentPane();
	contentPane.setLayout(new BorderLayout());
	contentPane.add(rootPanel,"Center");
	contentPane.add(buttonPanel,"South");

	// The two struts set a floor on the content size: 450 pixels wide through the North slot and
	// 360 high through the East slot.
	contentPane.add(Box.createHorizontalStrut(450),"North");
	contentPane.add(Box.createVerticalStrut(360),"East");

	pack();
	restoreSize(460,440);
	centerOnScreen();
    }
    
    private JPanel createAxisPanel(LocationRule fst) {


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
	    JRadioButton rb = new JRadioButton(axisNames[i]);
	    rb.addActionListener(this);
	    axisButtons[i] = rb;

	    group.add(rb);

	    // Each button takes one cell with no extra width; only the glue cells get weightx 1.0, so
	    // spare width collects at the end of each row.
	    c.weightx = 0.0;
	    c.gridwidth = 1;
	    gridbag.setConstraints(rb,c);
	    panel.add(rb,c);

	    // The glue after the buttons at indices 2 and 6 ends each grid row: child, child-or-self and
	    // self go on the first row, and descendant, descendant-or-self, link and formula on the
	    // second.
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
	Enumeration attEnu = elementType.enumerateAttributes();
	while (attEnu.hasMoreElements()) {

	    AttributeEntry attdef = (AttributeEntry)attEnu.nextElement();
	    // Only attributes with value type code 11 are offered as link attributes; the names are
	    // sorted before they fill the combo.
	    if (attdef.getValueType() == 11)
		attNames.add(attdef.getAttributeName());
	}
	ArrayUtil.sort(attNames,true);
	
	linkCombo = new JComboBox(attNames);
	SwingUtils.setComboText(linkCombo,
		(fst != null && fst.getName() != null ? fst.getName() : Messages.EMPTY));
	linkCombo.setPreferredSize(new Dimension(0,24));
	// Picking a link attribute can replace the match list with that attribute's reference target;
	// see actionPerformed.
	linkCombo.addActionListener(this);

	linkPanel = new JPanel(new BorderLayout(9,0));
	linkPanel.setBorder(BorderFactory.createEmptyBorder(5,4,1,3));
	// The link panel and the formula field stay hidden until the link or formula axis is selected.
	linkPanel.setVisible(false);

	linkPanel.add(new JLabel("Link Attribute:"),"West");
	linkPanel.add(linkCombo,"Center");

	c.weightx = 0.0;
	// The link panel spans four cells of the third row, and the glue after it takes the remaining
	// width.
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
	formulaField = new ExpressionEditorPanel(
		context,
		(fst != null && fst.getAxisText() != null ? fst.getAxisText() : Messages.EMPTY));
	// The formula must yield an enumeration, unlike the filter, which must be boolean.
	formulaField.setExpressionClass(FlexQueryTypes.ENUMERATION_CLASS);
	formulaField.setInvalidMessage("Invalid formula-axis Expression");
	formulaField.setKnownErrorMessage("No formula-axis Expression specified !");
	formulaField.setCaption("Expression for Element Enumeration:",false);
	formulaField.setMargins(3,2,1,2);
	formulaField.setContextType(elementType);
	formulaField.setVisible(false);

	JPanel formulaPanel = new JPanel(new BorderLayout());
	formulaPanel.setBorder(SwingUtils.createTitledBorder("Axis",0,0,2,0));
	formulaPanel.add(panel,"North");
	formulaPanel.add(formulaField,"Center");

	return formulaPanel;
    }

    private void selectAxis(LocationRule fst) {

	// A new step defaults to the child axis. An axis that is not in axisCodes selects no button,
	// and currentAxis stays -1.
	int axis = (fst != null ? fst.getFlags() : AxisType.CHILDREN);

	for (int i = axisCodes.length; --i >= 0; )
	    if (axisCodes[i] == axis) {

		axisButtons[i].setSelected(true);
		setAxis(axis);
		break;
	    }
    }

    private void setAxis(int axis) {

	// Returning early keeps a click on the already selected button from resetting the divider or
	// the match-list views.
	if (currentAxis == axis)
	    return;

	// Deactivate current axis
	//
	switch (currentAxis) {

	case AxisType.REFERENCE:

	    linkPanel.setVisible(false);
	    splitPane.setResizeWeight(0.0);
	    splitPane.resetToPreferredSizes();
	    break;

	case AxisType.FORMULA:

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

	case AxisType.SELF:

	    matchList.setTypeIndices(new int[] {ElementTypeSelector.VIEW_COMPATIBLE_TYPES});
	    break;

	case AxisType.CHILDREN:

	    matchList.setTypeIndices(new int[] {ElementTypeSelector.VIEW_CHILDREN});
	    break;

	case AxisType.SELF | AxisType.CHILDREN:

	    matchList.setTypeIndices(new int[] {ElementTypeSelector.VIEW_COMPATIBLE_TYPES,
		    ElementTypeSelector.VIEW_CHILDREN});
	    break;

	case AxisType.DESCENDANTS:

	    matchList.setTypeIndices(new int[] {ElementTypeSelector.VIEW_DESCENDANTS,
		    ElementTypeSelector.VIEW_DESCENDANT_TREE});
	    break;

	case AxisType.SELF | AxisType.DESCENDANTS:

	    matchList.setTypeIndices(new int[] {ElementTypeSelector.VIEW_COMPATIBLE_TYPES,
		    ElementTypeSelector.VIEW_DESCENDANTS, ElementTypeSelector.VIEW_DESCENDANT_TREE});
	    break;

	case AxisType.REFERENCE:

	    // Link and formula offer no type views. For link, the type comes from the chosen attribute
	    // in actionPerformed.
	    linkPanel.setVisible(true);
	    splitPane.resetToPreferredSizes();

	    // Switch matching list mode
	    //
	    matchList.setTypeIndices(ElementTypeSelector.NO_VIEWS);
	    break;

	case AxisType.FORMULA:

	    formulaField.setVisible(true);
	    // A weight of 0.5 shares extra height evenly between the axis panel, which now holds the
	    // formula field, and the lower panels. The divider also becomes draggable.
	    splitPane.setResizeWeight(0.5);
	    splitPane.resetToPreferredSizes();
	    splitPane.setEnabled(true);

	    // Switch matching list mode
	    //
	    matchList.setTypeIndices(ElementTypeSelector.NO_VIEWS);
	    break;

	default:

	    break;
	}

	// Update member
	//
	currentAxis = axis;
    }

    private JPanel createMatchPanel(LocationRule fst) {

	// The list starts with no views; setAxis picks them once the axis is known.
	matchList = new ElementTypeSelectPanel(context,ElementTypeSelector.NO_VIEWS,false);
	matchList.setActionListener(this);
	matchList.setBorder(SwingUtils.createTitledBorder("Matching Element Type(s)",0,1,3,2));
	matchList.setSelectedType(elementType);

	if (fst != null)
	    matchList.setTypes(fst.getNodeTests());

	// Add 'any' check box
	//
	anyCheck = new JCheckBox("Any",(fst != null && matchList.isEmpty()));
	anyCheck.addActionListener(this);
	matchList.add(SwingUtils.wrapInPanel(anyCheck,"North"),"West");

	// filterField is still null here, so this call only sets the list's state; createFilterPanel
	// then sets the filter's context itself.
	updateMatchState();


	return matchList;
    }

    private void updateMatchState() {

	// With 'Any' checked, the list is disabled and its type cleared, and the filter is evaluated
	// against the dialog's element type. Otherwise the list is re-enabled with its saved types,
	// and the filter's context is a snapshot of those types.
	if (anyCheck.isSelected()) {

	    matchList.setEnabled(false);
	    matchList.setType(null);

	    if (filterField != null)
		filterField.setContextType(elementType);

	} else {

	    matchList.setEnabled(true);
	    matchList.restoreSavedTypes();

	    if (filterField != null)
		filterField.setContextType(matchList.snapshotTypes());
	}
    }

    private boolean validateMatch() {

	// Passes when 'Any' is checked or at least one type is listed.
	if (!anyCheck.isSelected() && matchList.isEmpty()) {
	    showError(matchList,"No Matching Element Type(s) specified !");
	    return false;
	}

	return true;
    }

    private JPanel createFilterPanel(LocationRule fst) {

	filterField = new ExpressionEditorPanel(
		context,
		(fst != null && fst.getFilterText() != null ? fst.getFilterText() : Messages.EMPTY));
	filterField.setCaptionTitled("Filter Expression");
	filterField.setRows(2);
	filterField.setExpressionClass(FlexQueryTypes.BOOLEAN_CLASS);
	filterField.setInvalidMessage("Invalid Filter Expression");
	// Follows the same rule for the context as updateMatchState.
	filterField.setContextType(anyCheck.isSelected() ? elementType : matchList.snapshotTypes());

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

	    // The trimmed combo text is looked up as an attribute of the dialog's element type. Only
	    // an attribute with a reference target changes anything: the list is set to that type, its
	    // saved types are cleared and 'Any' is unchecked. Unknown names leave the match as it is.
	    String attName = SwingUtils.getComboText(linkCombo).trim();
	    AttributeEntry attDef
		    = elementType.getAttribute(attName);

	    if (attDef != null) {

		ElementType etype = attDef.getReferenceTarget();
		if (etype != null) {
		    matchList.setType(etype);
		    matchList.clearSavedTypes();
		    anyCheck.setSelected(false);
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
	    // Any edit of the match list unchecks 'Any', so the listed types become the filter's
	    // context.
	    anyCheck.setSelected(false);
	    updateMatchState();
	    return;
	}

	// Default handling
	//
	super.actionPerformed(e);
    }

    public boolean canConfirm() {

	// Checks run in a fixed order: the input for the chosen axis (a non-blank link name, or a
	// formula that saveExpression accepts), then the match, then the filter. The first failure
	// stops confirmation.
	switch(currentAxis) {

	case AxisType.REFERENCE:

	    if (Messages.isBlank(SwingUtils.getComboText(linkCombo))) {
		showError(linkCombo,"No Link Attribute specified !");
		return false;
	    }
	    break;

	case AxisType.FORMULA:

	    if (!formulaField.saveExpression())
		return false;
	    break;

	default:
	    break;
	}

	if (!validateMatch())
	    return false;

	if (!filterField.saveExpression())
	    return false;

	return true;
    }

    public boolean canApply() {
	// Never refuses; all checks live in canConfirm.
	buildResult();
	return true;
    }

    private void buildResult() {

	// Element types
	//
	ElementType[] etypes
		= matchList.getTypesArray();

	// Filter
	//
	String filter = filterField.getText();

	// Link and formula steps are built by factory methods that take the link name or the formula
	// text. Every other axis builds a plain rule from the bits in currentAxis; for example,
	// child-or-self gives new LocationRule(registry, SELF | CHILDREN, etypes).
	switch (currentAxis) {

	case AxisType.REFERENCE:

	    resultStep = LocationRule.reference(
		    context.getTypeRegistry(),
		    SwingUtils.getComboText(linkCombo).trim(), etypes);
	    break;

	case AxisType.FORMULA:

	    resultStep = LocationRule.formulaAxis(
		    context.getTypeRegistry(),
		    formulaField.getText(), etypes);
	    break;

	default:
	    resultStep = new LocationRule(
		    context.getTypeRegistry(),
		    currentAxis, etypes);
	    break;
	}

	// The filter text is set after construction, so all three kinds of step get it.
	resultStep.setFilterText(filter);
    }

    public LocationRule getRule() {
	return resultStep;
    }




//-- Data
    private ElementType		elementType;
    private LocationRule	resultStep;

//-- Attributes
    private JSplitPane	splitPane;

    private int[]	axisCodes
    	= { AxisType.CHILDREN, AxisType.SELF | AxisType.CHILDREN, AxisType.SELF,
	    AxisType.DESCENDANTS, AxisType.SELF | AxisType.DESCENDANTS, AxisType.REFERENCE,
	    AxisType.FORMULA };
    private String[]	axisNames
    	= { "child", "child-or-self", "self",
	    "descendant", "descendant-or-self", "link", "formula" };
    private JRadioButton[]	axisButtons;
    private int			currentAxis = -1;
	// forces setAxis

    private JPanel		linkPanel;
    private JComboBox		linkCombo;
    
    private ExpressionEditorPanel	formulaField;

    private ElementTypeSelectPanel		matchList;
    private JCheckBox		anyCheck;
    /**
     * Stays null until createFilterPanel runs, which is why updateMatchState checks it before use.
     */
    private ExpressionEditorPanel	filterField = null;
}
