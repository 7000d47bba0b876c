package com.syrenix.condition.ui;

import com.syrenix.location.ElementLocationStep;
import com.syrenix.location.LocationPath;
import com.syrenix.location.LocationRule;
import com.syrenix.location.LocationStep;
import com.syrenix.data.UnionElementType;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Builds a section rule holding one element location step from the target type plus the 'self' and
 * 'descendants' options. The rule text is previewed in a read-only area.
 */
public class RuleOptionsPanel extends TargetTypePanel
{
//-- Ctors
    RuleOptionsPanel(ConditionOptions options) {
	super(options);

	Box box = Box.createVerticalBox();

	JPanel panel = createTargetPanel();
	box.add(panel);

	box.add(createOptionsPanel());

	setLayout(new BorderLayout());
	add(box,"North");

	add(createResultPanel(),"Center");

	loadRule();
    }

    private void loadRule() {

	// Only the first rule's first step is read back. The axis bits invert RULE_CODES: axis 3 (bit
	// 1) sets 'self', axis 4 (bit 4) sets 'descendants', axis 5 sets both and axis 2 sets neither.
	Vector rules = condition.getRules();

	LocationStep[] steps
		= (rules.isEmpty() ? null : ((LocationRule)rules.firstElement()).getPath().getSteps());

	LocationStep lastStep
		= (steps != null && steps.length > 0 ? steps[0] : null);

	if (lastStep != null) {

	    int flags = lastStep.getAxis();
	    if ((flags & 1) != 0)
		selfBox.setSelected(true);
	    if ((flags & 4) != 0)
		descendantsBox.setSelected(true);
	}

	updateResult();
    }

    // Axis codes indexed by: (self ? 1 : 0) + (descendants ? 2 : 0)
    private static int[] RULE_CODES = new int[] {
	    2,3,4,5 };

    private LocationRule buildRule() {

	int index = 0;

	if (selfBox.isSelected()) index++;
	if (descendantsBox.isSelected()) index+=2;

	int axis = RULE_CODES[index];

	// Select element type(s)
	//
	ElementType[] etypes = null;

	// A null or 'any' target leaves etypes null, so the step matches no specific types. A
	// composite target is expanded into its component types.
	if (targetType != null && !targetType.isAny()) {

	    if (targetType.isComposite())
		etypes
			= ((UnionElementType)targetType).getMembers();
	    else
		etypes = targetType.types;
	}

	// Create rule
	//
	TypeRegistry rvt
		= owner.getContext().getTypeModel();

	return new LocationRule(rvt,
		new LocationPath(new ElementLocationStep(rvt,axis,etypes)));
    }

    private JPanel createOptionsPanel() {

	// Create 'descendants' box
	// 
	descendantsBox = new JCheckBox("Include Descendants");
	descendantsBox.addActionListener(this);

	// Create 'self' box
	// 
	selfBox = new JCheckBox("Include Self");
	selfBox.addActionListener(this);

	// Layout options panel
	//
	JPanel panel = new JPanel(new BorderLayout(8,0));
	panel.setBorder(SwingUtils.createTitledBorder("Options",0,3,3,2));
	panel.add(descendantsBox,"West");
	panel.add(selfBox,"Center");

	return panel;
    }

    private JPanel createResultPanel() {

	resultArea = new JTextArea();
	resultArea.setRows(3);
	resultArea.setLineWrap(true);
	resultArea.setWrapStyleWord(true);
	resultArea.setEditable(false);
	resultArea.setFont(context.appearance.codeFont);

	JPanel panel = new JPanel(new BorderLayout());
	panel.setBorder(SwingUtils.createTitledBorder("Result Rule",0,2,3,2));
	panel.add(new JScrollPane(resultArea),"Center");

	return panel;
    }

    private void updateResult() {

	LocationRule rule = buildRule();

	ElementLocationStep step = (ElementLocationStep)rule.getPath().getSteps()[0];

	StringBuffer text = new StringBuffer();

	text.append("* -> ");
	text.append(LocationStep.getAxisName(step.getAxis()))
		.append("::");

	// Shows "???" when the step has no element types, unless the target is 'any'.
	if (step.getElementTypes().length > 0
		|| (targetType != null && targetType.isAny()))
	    text.append(LocationPath.formatTypes(step.getElementTypes(),6));
	else
	    text.append("???");

	resultArea.setText(text.toString());
	resultArea.setCaretPosition(0);
    }

//-- ActionListener
    @Override
    public void actionPerformed(final ActionEvent e) {

	// The superclass updates targetType first, so the preview reflects the newly selected target.
	super.actionPerformed(e);

	updateResult();
    }

    @Override
    boolean canClose() {return validateTarget();}

    @Override
    boolean applyTarget() {

	boolean changed = false;

	// Set target type
	//
	if (super.applyTarget())
	    changed = true;

	// Set rule
	//
	Vector rules = new Vector();
	rules.addElement(buildRule());

	// The condition is replaced, and the context marked modified, only when the built rule differs
	// from the current rules.
	if (!rules.equals(condition.getRules())) {

	    condition.setRules(rules);
	    context.markModified();
	    changed = true;
	}

	return changed;
    }

    @Override
    protected void saveState(StateStore ss) {

	super.saveState(ss);

	ss.put(SELF_KEY,selfBox.isSelected());
	ss.put(DESCENDANTS_KEY,descendantsBox.isSelected());
    }

    @Override
    protected void restoreState(StateStore ss) {

	// The target is restored before the check boxes, so the preview is rebuilt from both.
	super.restoreState(ss);

	selfBox.setSelected(ss.getBoolean(SELF_KEY));
	descendantsBox.setSelected(ss.getBoolean(DESCENDANTS_KEY));

	updateResult();
    }

    @Override
    protected void clearTarget() {

	super.clearTarget();

	selfBox.setSelected(false);
	descendantsBox.setSelected(false);

	updateResult();
    }

//-- Attributes
    private JCheckBox	descendantsBox, selfBox;
    private JTextArea	resultArea;

//-- State keys
    private final static int	SELF_KEY = 100;
    /**
     * Kept apart from TYPE_KEY (1000) in the superclass, which is written to the same buffer.
     */
    private final static int	DESCENDANTS_KEY = 101;
}
