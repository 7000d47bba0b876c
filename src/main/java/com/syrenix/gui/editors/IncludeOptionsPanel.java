package com.syrenix.gui.editors;

import com.syrenix.path.AxisType;
import com.syrenix.path.LocationPath;
import com.syrenix.path.LocationRule;
import com.syrenix.path.IteratorLocationRule;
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
 * The "Simple Location Rules" collecting method: builds the iterator's single location rule
 * holding one element location step from the target type plus the 'self' and 'descendants'
 * options. The rule text is previewed in a read-only area.
 */
public class IncludeOptionsPanel extends TargetTypePanel
{
//-- Ctors
    IncludeOptionsPanel(IterationScopePanel parentPanel) {
	super(parentPanel);

	Box box = Box.createVerticalBox();

	JPanel panel = buildTargetPanel();
	box.add(panel);

	box.add(createOptionsPanel());

	setLayout(new BorderLayout());
	add(box,"North");

	add(createResultPanel(),"Center");

	loadRule();
    }

    private void loadRule() {

	// Only the first rule's first step is read back. The axis bits invert RULE_CODES: the SELF bit
	// sets 'self', the DESCENDANTS bit sets 'descendants'; CHILDREN alone sets neither.
	Vector rules = template.getElements();

	AxisType[] steps
		= (rules.isEmpty() ? null : ((IteratorLocationRule)rules.firstElement()).getPath().getSteps());

	AxisType lastStep
		= (steps != null && steps.length > 0 ? steps[0] : null);

	if (lastStep != null) {

	    int flags = lastStep.getFlags();
	    if ((flags & AxisType.SELF) != 0)
		selfBox.setSelected(true);
	    if ((flags & AxisType.DESCENDANTS) != 0)
		descendantsBox.setSelected(true);
	}

	updateResult();
    }

    // Axis codes indexed by: (self ? 1 : 0) + (descendants ? 2 : 0)
    private static int[] RULE_CODES = new int[] {
	    AxisType.CHILDREN, AxisType.SELF | AxisType.CHILDREN,
	    AxisType.DESCENDANTS, AxisType.SELF | AxisType.DESCENDANTS };

    private IteratorLocationRule buildRule() {

	int index = 0;

	if (selfBox.isSelected()) index++;
	if (descendantsBox.isSelected()) index+=2;

	int axis = RULE_CODES[index];

	// Select element type(s)
	//
	ElementType[] etypes = ElementType.EMPTY_ARRAY;

	// A null target leaves etypes empty, so the step matches no specific types. A composite
	// target is expanded into its component types.
	if (targetType != null) {

	    if (targetType.isUnion())
		etypes
			= ((UnionElementType)targetType).getMembers();
	    else
		etypes = targetType.self;
	}

	// Create rule
	//
	TypeRegistry rvt
		= projectContext.getTypeRegistry();

	return new IteratorLocationRule(rvt,null,
		new LocationPath(new AxisType[] {new LocationRule(rvt,axis,etypes)},false));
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
	resultArea.setFont(projectContext.toolIcons.textFont);

	JPanel panel = new JPanel(new BorderLayout());
	panel.setBorder(SwingUtils.createTitledBorder("Result Rule",0,2,3,2));
	panel.add(new JScrollPane(resultArea),"Center");

	return panel;
    }

    private void updateResult() {

	IteratorLocationRule rule = buildRule();

	LocationRule step = (LocationRule)rule.getPath().getSteps()[0];

	StringBuffer text = new StringBuffer();

	text.append("* -> ");

	// Shows "???" when the step has no element types (its own text is then "*").
	if (step.getNodeTests().length == 0)
	    text.append("???");
	else
	    text.append(step.toString());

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
    boolean isSettingsValid() {return validateTarget();}

    @Override
    boolean applyChanges() {

	boolean changed = false;

	// Set target type
	//
	if (super.applyChanges())
	    changed = true;

	// Set rule
	//
	Vector rules = new Vector();
	rules.addElement(buildRule());

	// The iterator's rules are replaced only when the built rule differs from the current rules.
	if (!rules.equals(template.getElements())) {

	    template.setElements(rules);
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
    protected void clearValues() {

	super.clearValues();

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
