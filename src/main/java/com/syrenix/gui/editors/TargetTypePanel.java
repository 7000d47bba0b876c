/*
 * Shared base for the IterationScopePanel pages that choose the iterator's target element type in
 * an ElementTypeSelector tree. Subclasses call buildTargetPanel to create the tree, which loads
 * the iterator's current target; after that, tree selections reach setTargetType through
 * actionPerformed. validateTarget asks the user before accepting a missing target, and
 * applyChanges writes the target back only when it differs. The state methods keep it under key
 * 1000.
 */
package com.syrenix.gui.editors;

import com.syrenix.data.ElementType;
import com.syrenix.editor.MainWindow;
import com.syrenix.element.ElementIterator;
import com.syrenix.gui.typeexplorer.ElementTypeSelector;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.ArrayUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Base for the element collecting method pages of IterationScopePanel; each picks the iterator's
 * target element type. Every change goes through setTargetType, which fires "target_et" so that
 * the other pages can update their expression contexts.
 */
abstract class TargetTypePanel extends JPanel
	implements ActionListener
{
//-- Ctors
    TargetTypePanel(IterationScopePanel parentPanel) {

	this.parentPanel = parentPanel;
	this.projectContext = parentPanel.getApplication();
	// The iterator being edited; targetType is not read from it until buildTargetPanel runs.
	this.template = parentPanel.element;
    }

    ElementType getParentTargetType() {return parentPanel.getContext();}

    protected void refreshTree(ElementType etype) {targetTypeTree.setRootType(etype);}

    protected JPanel buildTargetPanel() {

	targetType = template.getTarget();
	
	targetTypeTree = new ElementTypeSelector(projectContext,null,getParentTargetType(),null,true,false);
	targetTypeTree.setBorder(SwingUtils.createTitledBorder("Target Element Type(s)",0,2,4,2));
	
	// The tree is rooted at the parent's context type before the iterator's current target is
	// selected in it.
	targetTypeTree.setRootType(getParentTargetType());
	targetTypeTree.setSelectedType(targetType);
	targetTypeTree.addSelectionListener(this);
	return targetTypeTree;
    }

    protected void setTargetType(ElementType type) {
	targetType = type;
	parentPanel.fireEventValue("target_et",targetType);
    }

    protected boolean validateTarget() {

	if (targetType == null) {

	    // A missing target is not rejected outright: the user is asked, and the answer decides
	    // whether the page counts as valid.
	    String text = Messages.format("%1%\n\nThe template with such a setting may not work properly!\nWould you like to save it anyway?","No Target Element Type(s) specified !");

	    return com.syrenix.ui.SwingUtils.queryAncestor(targetTypeTree,text);
	}

	return true;
    }

//-- ActionListener
    @Override
    public void actionPerformed(ActionEvent e) {

	// Only selections in the target tree are handled here; subclasses call this first and then add
	// their own handling.
	if (e.getSource() == targetTypeTree) {setTargetType(targetTypeTree.getSelectedType());return;}
    }

//-- Callbacks provided for deriving classes
    protected void onInit() {}

    boolean isSettingsValid() {return validateTarget();}

    boolean applyChanges() {

	boolean changed = false;

	// Check any target type compatibility
	//
	if (!ArrayUtil.equal(targetType,template.getTarget())) {

	    if (targetType != null && !template.acceptsTarget(targetType))
		SwingUtils.showWarning(this,"SyreNix",
Messages.format("This section contains objects incompatible with the target Element Type '%1%'",targetType.toString()));

	    template.setTarget(targetType);

	    changed = true;
	}

	return changed;
    }

//-- State
    protected void saveState(StateStore ss) { ss.put(TYPE_KEY,targetType); }

    protected void restoreState(StateStore ss) {

	ElementType savedType = (ElementType)ss.get(TYPE_KEY);

	// A saved type is restored only when it belongs to the current project's type registry;
	// otherwise the selection and the target are left unchanged.
	if (savedType != null && savedType.getOwner() == projectContext.getTypeRegistry()) {

	    targetTypeTree.setSelectedType(savedType);
	    setTargetType(savedType);
	}
    }

    protected void clearValues() {
	// Clearing goes through setTargetType as well, so the other pages are told about the null
	// target.
	targetTypeTree.setSelectedType(null);
	setTargetType(null);
    }

    protected boolean hasValue() {return targetType != null;}

//-- Attributes
    protected IterationScopePanel	parentPanel;
    protected MainWindow	projectContext;
    protected ElementIterator	template;
    protected ElementTypeSelector	targetTypeTree;
    /**
     * The pending target: it may be null, and it can differ from the template's target until
     * applyChanges writes it.
     */
    protected ElementType		targetType;

//-- State keys
    private final static int	TYPE_KEY = 1000;
}
