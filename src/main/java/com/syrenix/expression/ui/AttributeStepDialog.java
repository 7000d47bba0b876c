package com.syrenix.expression.ui;

import com.syrenix.ui.AttributeTablePanel;
import com.syrenix.ui.BaseDialog;
import com.syrenix.ui.ElementTypePanel;
import com.syrenix.path.PathLabel;
import com.syrenix.data.AttributeEntry;
import com.syrenix.data.ElementType;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Helper dialog to specify Attribute location step of a LocationPath in an
 * interactive mode.
 */
public class AttributeStepDialog extends BaseDialog implements ActionListener
{   
	// element type for which attributes are browsed
    private ElementType contextType;
    private PathLabel location;
    
    private AttributeTablePanel attributePicker;

    /**
     * Create the dialog.
     * 
     * @param parent parent dialog
     * @param location attribute location if editing existing step, <b>null</b> otherwise
     * @param contextType element type for which attributes are browsed
     */ 
    public AttributeStepDialog(BaseDialog parent, PathLabel location, ElementType contextType)
    {   
        super(parent, true, false);

        // A null context type falls back to the registry's root type.
        this.contextType = contextType != null ? contextType : context.getTypeRegistry().getRootType();
        this.location = location;

        setTitle("Attribute Location Step");
        
        attributePicker = new AttributeTablePanel(this.contextType, 14); 
        
        attributePicker.setBorder(SwingUtils.createTitledBorder("Select Attribute", 
            0, 2, 3, 2));
        // When an existing step is edited, its attribute is preselected.
        if(location != null) {
            attributePicker.selectAttributeByName(location.getLabel());
        }
        
        // This local panel named 'context' shadows the inherited field, which is why the panel
        // constructor below reaches the field through this.context.
        JPanel context = new JPanel(new BorderLayout());
        context.setBorder(new CompoundBorder(SwingUtils.createPanelBorder(), new EmptyBorder(0, 2, 4, 2)));
        context.add(new ElementTypePanel(this.context, this.contextType), BorderLayout.NORTH);
        context.add(attributePicker, BorderLayout.CENTER);

        JPanel buttonPanel = createButtonPanel(OK_CANCEL_HELP);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2)); 

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(context, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        
        pack();
        
        // Runs after pack, so the saved layout is applied to the fully built dialog before it is
        // centered.
        resetLayoutKey();
        restoreBounds();
        centerOnScreen();
    }

    public boolean canConfirm()
    {
        // Blocks OK while nothing is selected, so canApply normally sees a selection.
        if(attributePicker.getSelectedAttribute() == null) {
			showError(attributePicker,  "No Attribute selected !");
			return false;
        }
        return true;
    }
    
    public boolean canApply()
    {
        // Always succeeds. If no attribute is selected, location keeps its initial value, which is
        // null for a new step.
        updateLocation();
        return true;
    }
    
    private void updateLocation()
    {
        AttributeEntry entry = attributePicker.getSelectedAttribute();
        if(entry != null) {
            // The new label is built from the attribute name alone, against the registry of this
            // dialog's context.
            location = new PathLabel(getContext().getTypeRegistry(), entry.getAttributeName());
        }
    }
    
    /**
     * Returns the Attribute location specified by the user, or the initial one
     * if no attribute was applied.
     */
    public PathLabel getAttributeLocation() {
        return location;
    }
}
