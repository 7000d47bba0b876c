package com.syrenix.condition.ui;

import com.syrenix.condition.EditorContext;
import com.syrenix.condition.dialogs.MessageBoxes;
import com.syrenix.condition.types.ElementTypeList;
import com.syrenix.data.ElementType;
import com.syrenix.template.Section;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.ArrayUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Base for panels that pick a section's target element type. Every change goes through
 * setTargetType, which fires "target_et" so that the other condition pages can update their
 * expression contexts.
 */
abstract class TargetTypePanel extends JPanel
	implements ActionListener
{
//-- Ctors
    TargetTypePanel(ConditionOptions options) {

	this.owner = options;
	this.context = options.getContext();
	this.condition = options.section;
    }

    ElementType getDefaultType() {return owner.getDefaultType();}

    protected void selectType(ElementType etype) {targetList.setRootType(etype);}

    protected JPanel createTargetPanel() {

	targetType = condition.getTargetType();
	
	targetList = new ElementTypeList(context,null,true);
	targetList.addSelectionListener(this);
	targetList.setBorder(SwingUtils.createTitledBorder("Target Element Type(s)",0,2,4,2));
	
	// The list is rooted at the owner's default type before the section's current target is
	// selected in it.
	targetList.setRootType(getDefaultType());
	targetList.setSelectedType(targetType);
	return targetList;
    }

    protected void setTargetType(ElementType type) {
	ElementType old = targetType;
	targetType = type;
	owner.firePropertyChanged("target_et",targetType,old);
    }

    protected boolean validateTarget() {

	// A missing target is allowed if the user confirms. Returning true lets the dialog close.
	if (targetType == null) {

	    String text = Messages.format("%1%\n\nThe template with such a setting may not work properly!\nWould you like to save it anyway?","No Target Element Type(s) specified !");

	    return MessageBoxes.confirmWarning(targetList,text);
	}

	return true;
    }

//-- ActionListener
    @Override
    public void actionPerformed(ActionEvent e) {

	if (e.getSource() == targetList) {setTargetType(targetList.getSelectedType());return;}
    }

//-- Callbacks provided for deriving classes
    protected void onLoadDefaults() {}

    boolean canClose() {return true;}

    boolean applyTarget() {

	boolean changed = false;

	// Check any target type compatibility
	//
	if (!ArrayUtil.equal(targetType,condition.getTargetType())) {

	    // Incompatibility only produces a warning. The new target type is applied regardless.
	    if (!condition.isCompatibleWith(targetType))
		SwingUtils.showWarning(this,"SyreNix",
Messages.format("This section contains objects incompatible with the target Element Type '%1%'",targetType.toString()));

	    condition.setTargetType(targetType);

	    changed = true;
	}

	return changed;
    }

    protected void addLabeled(Component item, String label) {
	owner.addLabeled(item,label);
    }

//-- State
    protected void saveState(StateStore ss) { ss.put(TYPE_KEY,targetType); }

    protected void restoreState(StateStore ss) {

	ElementType savedType = (ElementType)ss.get(TYPE_KEY);

	// A type saved under another type model is ignored and leaves the current selection unchanged.
	if (savedType != null && savedType.getTypeModel() == context.getTypeModel()) {

	    // The list is updated first, and setTargetType then fires the change, so the list and the
	    // field agree.
	    targetList.setSelectedType(savedType);
	    setTargetType(savedType);
	}
    }

    protected void clearTarget() {
	targetList.setSelectedType(null);
	setTargetType(null);
    }

//-- Attributes
    protected ConditionOptions	owner;
    protected EditorContext	context;
    protected Section	condition;
    protected ElementTypeList	targetList;
    protected ElementType		targetType;

//-- State keys
    private final static int	TYPE_KEY = 1000;
}
