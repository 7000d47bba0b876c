package com.syrenix.expression.ui;

import com.syrenix.gui.editors.ElementLocationDialog;
import com.syrenix.gui.typeexplorer.ElementTypeSelectDialog;
import com.syrenix.gui.typeexplorer.ElementTypeSelector;
import com.syrenix.path.AxisType;
import com.syrenix.path.LocationPath;
import com.syrenix.path.LocationPathException;
import com.syrenix.path.LocationRule;
import com.syrenix.path.PathLabel;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Helper panel to assist in editing LocationPath parameter by building it 
 * from visual components interactively.
 */
public class LocationPathPanel extends BasePanel 
    implements ActionListener, ListSelectionListener
{
    /**
     * Used only while "Any" is unchecked. The selection dialog replaces it as a whole, and
     * checking "Any" leaves it intact, so unchecking restores the previous list.
     */
    private Vector contextTypes = new Vector(); // context(s) of the location path - types
    private JCheckBox anyCheck;
    private JTextArea contextTypeArea;
    private JButton contextTypeButton;
    
    private DefaultListModel stepListModel; 
    /**
     * Appears in the list only while a new-step dialog is open, to mark where the step will be
     * inserted.
     */
    private String placeholderText = "???";
    private JList stepList;
    private JButton elementStepButton;
    private JButton attributeStepButton;
    private JButton editButton;
    private JButton deleteButton;
    private JButton upButton;
    private JButton downButton;
    
    /**
     * These strings serve both as menu labels and as action commands. actionPerformed compares
     * commands with ==, which works only because the very same constant or identical literal is
     * set as the command; command strings built at run time would never match.
     */
    private static final String
        NEW_ELEMENT_LABEL = "New Element Step...",
        NEW_ATTRIBUTE_LABEL = "New Attribute Step...";
    
    private JTextArea resultArea;
    
    public LocationPathPanel(ReferenceTreePanel holder)
    {
        super(holder, 2, 3, 4, 3);
        
        // set icon of this panel
        icon = application.getResourceLoader().loadIcon("com/syrenix/icons/ExprAssistant/lpath-builder-node.gif");
        
        
        add(createContextPanel(), BorderLayout.NORTH);
        
        add(SwingUtils.createSplitPane(
            createStepsPanel()  // steps list
            ,createResultPanel() // result LocationPath
          , 0.0
        ), BorderLayout.CENTER);
    }

    
    // ------------- context types panel ------------------------

    private JPanel createContextPanel() 
    {
        // create Root Type check box
        anyCheck = new JCheckBox("Any", true);
        anyCheck.addActionListener(this);

        // create context type(s) display area
        contextTypeArea = new JTextArea();
        contextTypeArea.setRows(2);
        contextTypeArea.setLineWrap(true);
        contextTypeArea.setWrapStyleWord(true);
        contextTypeArea.setEditable(false);
        
        // create context type Browse button
        contextTypeButton = application.getButtonFactory().createBrowseButton();
        contextTypeButton.setToolTipText("Select Element Type");
        contextTypeButton.addActionListener(this);
        
        JPanel ret = new JPanel(new BorderLayout(4, 0));
        ret.setBorder(SwingUtils.createTitledBorder("Context Element Type(s)", 0, 2, 3, 2));
        ret.add(SwingUtils.wrapInPanel(anyCheck, BorderLayout.NORTH), BorderLayout.WEST);
        ret.add(new JScrollPane(contextTypeArea), BorderLayout.CENTER);
        ret.add(SwingUtils.wrapInPanel(contextTypeButton, BorderLayout.NORTH), BorderLayout.EAST);
        
        // display initial value (default)
        updateContextArea();
        
        return ret;
    }

    /**
     * Should be called to update state of UI controls after their related values are changed 
     * programmatically.
     */
    private void updateContextArea()
    {
        // Checking "Any" hides the chosen types but does not clear contextTypes.
        if(anyCheck.isSelected()) {
            contextTypeButton.setEnabled(false);
            contextTypeArea.setText(Messages.EMPTY);
        } else 
        {
            contextTypeButton.setEnabled(true);
            StringBuffer buf = new StringBuffer();
            if(!contextTypes.isEmpty()) 
            {
                int count = 0;
                for(Enumeration en = contextTypes.elements(); en.hasMoreElements(); count++) 
                {
                    if(count > 0) {
                        // insert type separator
                        buf.append("  |  ");
                    } 
                    buf.append(en.nextElement().toString());
                }
            }
            contextTypeArea.setText(buf.toString());
            contextTypeArea.setCaretPosition(0); // to scroll to top
        }
    }
    
    /**
     * Check whether context type(s) are set. Show error and return False if not set; 
     * otherwise return True.
     */
    private boolean validateContext() 
    {
        // A fixed context needs at least one type; with "Any" the root type is used instead.
        if(!anyCheck.isSelected() && contextTypes.isEmpty()) {
            getHolder().showError(contextTypeButton, "No Context Element Type(s) specified !");
            return false;
        }
        return true;
    }
    
    
    // ------------- steps panel ------------------------
    
    private JPanel createStepsPanel()
    {
        stepListModel = new DefaultListModel();
        stepList = new JList(stepListModel);
        stepList.setFont(application.toolIcons.textFont);
        stepList.setVisibleRowCount(6);

        stepList.addListSelectionListener(this);
        stepList.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent ev) 
            {
                // A right-click first moves the selection to the row under the pointer, unless
                // that row is already selected. A multi-selection therefore survives, and the
                // popup acts on what was clicked.
                if(SwingUtilities.isRightMouseButton(ev) || ev.isPopupTrigger()) 
                {
                    int index = stepList.locationToIndex(ev.getPoint());
                    if(index >= 0 && !stepList.isSelectedIndex(index)) {
                        // select the item under the right-click
                        stepList.setSelectedIndex(index);
                    }
                }
                // The popup trigger is tested on both press and release because platforms differ
                // in which of the two events carries it.
                showMenuIfTrigger(ev);
            }
            public void mouseReleased(MouseEvent ev) 
            {
                showMenuIfTrigger(ev);
            } 
            private void showMenuIfTrigger(MouseEvent ev) 
            {
                // The menu reads the first selected index, so it is never shown with an empty
                // selection.
                if(ev.isPopupTrigger() && stepList.getSelectedIndex() >= 0) 
                {
                    stepList.requestFocus();
            
                    JPopupMenu menu = createStepMenu();
                    
                    SwingUtils.showPopup(menu, ev.getComponent(), ev.getX(), ev.getY());
                }
            }
            public void mouseClicked(MouseEvent ev)
            {
                if(SwingUtilities.isLeftMouseButton(ev) && ev.getClickCount() > 1) 
                {
                    editStep();
                }
            }
        });
        
        // create step list buttons
        elementStepButton = new JButton("Element Step");
        elementStepButton.setToolTipText("Insert Element Location step");
        attributeStepButton = new JButton("Attribute Step");
        attributeStepButton.setToolTipText("Add Attribute Location step");
        
        editButton = new JButton("Edit");
        editButton.setToolTipText("Change step");
        
        deleteButton = new JButton("Del");
        deleteButton.setToolTipText("Delete step(s)");
        
        upButton = new JButton("Up");
        upButton.setToolTipText("Swap with previous step");
        
        downButton = new JButton("Down");
        downButton.setToolTipText("Swap with next step");
                
        JButton[] buttons = { elementStepButton, attributeStepButton
                             ,editButton, deleteButton, upButton, downButton };
        Insets insets = new Insets(0, 7, 0, 7);
        
        Box buttonsBox = Box.createHorizontalBox();
        for(int i = 0; i < buttons.length; i++) 
        {
            JButton button = buttons[i];
            button.setMargin(insets);
            button.addActionListener(this);
            if(i > 0) {
                buttonsBox.add(Box.createHorizontalStrut(5));
            }
            buttonsBox.add(button);
        }
        
        // Must run after the list and all the buttons exist.
        updateButtonStates(); // sets initial state 

        JPanel buttonsPanel = new JPanel(new ColumnLayout(1, 4));
        buttonsPanel.add(buttonsBox);
        
        JPanel ret = new JPanel(new BorderLayout(0, 5));
        ret.setBorder(SwingUtils.createTitledBorder("Location Steps", 0, 2, 3, 2));
        ret.add(new JScrollPane(stepList), BorderLayout.CENTER);
        ret.add(buttonsPanel, BorderLayout.SOUTH);
        
        // select first item initially if any
        if(!stepListModel.isEmpty()) {
            stepList.setSelectedIndex(0);
        }
        // Freezes the preferred size at its initial value, so later list contents do not change
        // the split layout.
        ret.setPreferredSize(ret.getPreferredSize());
        return ret;
    }
    
    /**
     * Should be called to update state of UI controls after their related values are 
     * changed programmatically or by selection change.
     */
    private void updateButtonStates()
    {
        // These rules keep an attribute step only at the end of the path, after an element step.
        // With several steps selected, only the first one decides the state, and Edit and moving
        // need a single selection.
        int[] indices = stepList.getSelectedIndices();
        if(indices.length == 0) 
        {
            attributeStepButton.setEnabled(stepListModel.isEmpty());
            
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
            
            upButton.setEnabled(false);
            downButton.setEnabled(false);
            
        } else {
            
            boolean single = indices.length == 1;
            int index = indices[0];
           
            // Attribute steps never move. Anything that is not a PathLabel, including the
            // placeholder text, is treated as an element step.
            if(stepListModel.get(index) instanceof PathLabel) {
                // attribute path step
                attributeStepButton.setEnabled(false);
                upButton.setEnabled(false);
                downButton.setEnabled(false);
            } else {
                // location rule step
                upButton.setEnabled(single && index > 0);
                
                // A new attribute step may follow only the last step, and only when that step is
                // an element step.
                if(index == stepListModel.size() - 1) {
                	// last element step
                    attributeStepButton.setEnabled(true);
                    downButton.setEnabled(false);
                } else {
                    attributeStepButton.setEnabled(false);
                    // Moving down is refused when the next step is the attribute step, so that it
                    // stays last.
                    downButton.setEnabled(single && (stepListModel.get(index + 1) instanceof LocationRule));
                }
            }
            
            editButton.setEnabled(single);
            deleteButton.setEnabled(true);
        }
    }
    
    /**
     * Create popup menu for Location Path Step List.
     */
    private JPopupMenu createStepMenu()
    {
        int[] indices = stepList.getSelectedIndices();
        int index = indices[0];
        
        boolean single = indices.length == 1;
        // canMoveUp is true at the first step and canMoveDown at the last. The attribute item uses
        // canMoveDown as is, while the move items use both values negated.
        boolean canMoveUp = index == 0;
        boolean canMoveDown = index == stepListModel.size() - 1;
        boolean isAttribute = stepListModel.get(index) instanceof PathLabel;
        
        JPopupMenu menu = new JPopupMenu();
        JMenuItem menuItem;

        menuItem = new JMenuItem(NEW_ELEMENT_LABEL);
        menuItem.setActionCommand(NEW_ELEMENT_LABEL);
        menuItem.addActionListener(this);
        menuItem.setEnabled(single); // can insert element step only for single selection
        menu.add(menuItem);

        menuItem = new JMenuItem(NEW_ATTRIBUTE_LABEL);
        menuItem.setActionCommand(NEW_ATTRIBUTE_LABEL);
        menuItem.addActionListener(this);
        menuItem.setEnabled(single && canMoveDown && !isAttribute); // can append attribute 
                                                             // step only to element step
        menu.add(menuItem);
        
        menu.addSeparator();

        menuItem = new JMenuItem("Edit...");
        menuItem.setActionCommand("Edit...");
        menuItem.addActionListener(this);
        menuItem.setEnabled(single);
        menu.add(menuItem);
        
        menu.addSeparator();

        menuItem = new JMenuItem("Move Up", application.toolIcons.moveUpIcon);
        menuItem.setActionCommand("Move Up");
        menuItem.addActionListener(this);
        menuItem.setEnabled(single && !canMoveUp && !isAttribute);
        menu.add(menuItem);
        
        menuItem = new JMenuItem("Move Down", application.toolIcons.moveDownIcon);
        menuItem.setActionCommand("Move Down");
        menuItem.addActionListener(this);
        menuItem.setEnabled(single && !canMoveDown && !isAttribute
            && stepListModel.get(index + 1) instanceof LocationRule);
        menu.add(menuItem);
        
        menu.addSeparator();

        // Delete stays enabled for any selection.
        menuItem = new JMenuItem("Delete");
        menuItem.setActionCommand("Delete");
        menuItem.addActionListener(this);
        menu.add(menuItem);
        
        return menu;
    }

    /**
     * Find context type for the specified location step.
     * This is the type looked up by the element names of the nearest preceding
     * step that has any. If there is no such step, the type determined by the
     * context settings is returned (which is Root Type for "Any" context, or a
     * Union of context types for a fixed context).
     * 
     * @param index index of the step whose context type is to be determined
     * @return element type used as the context for this step
     */
    private ElementType findContextType(int index)
    {
        ElementType contextType = null;
        
        // find nearest preceding step with element names
        int i = index;
        while(--i >= 0) 
        {
            // The cast relies on every step before index being an element step, since an attribute
            // step can only be last. The step at index itself, possibly the placeholder, is never
            // read. Steps without element names are skipped, so the search walks further back.
            LocationRule rule = (LocationRule)stepListModel.get(i);
            if(rule.getNodeTests().length > 0) {
                contextType = TypeRegistry.makeUnion(rule.getNodeTests());
                break;
            }
        }
    
        if(contextType == null) {
            // Same context rule as in validatePath and updateResult.
            contextType = anyCheck.isSelected() ? document.getRootType()
               : document.makeUnionFromList(contextTypes);
        }
        return contextType;
    }
    

    /**
     * Helper function called to insert new element step into LocationPath
     * 
     * @param selected index of the currently selected step
     * @param index insertion location index 
     */
    private void insertElementStep(int selected, int index)
    {
        if(!validateContext()) return;
        
        // first, insert placeholder item to find v-position of insertion
        if(index < stepListModel.size()) {
            // The placeholder goes in before the dialog opens, so the list shows the insertion
            // point and findContextType sees only the preceding steps. On OK it is replaced; on
            // Cancel it is removed and the previous selection is restored.
            stepListModel.add(index, placeholderText);
        } else {
            stepListModel.addElement(placeholderText);
        }
        stepList.setSelectedIndex(index);
        
        ElementLocationDialog dlg = new ElementLocationDialog(getHolder(), null
            ,findContextType(index));
        dlg.show();
        
        if(dlg.isOkPressed()) {
            // replace placeholder with now created element step
            stepListModel.set(index, dlg.getRule());
            // Replacing an item fires no selection event, and the button states were last computed
            // with the placeholder selected, so they are refreshed here.
            updateButtonStates();
            updateResult();
        } else {
            // remove placeholder item
            stepListModel.remove(index); 
            stepList.setSelectedIndex(selected);
        }
    }
    
    /**
     * Helper function called to insert new attribute step into LocationPath
     * 
     * @param selected index of the currently selected step
     * @param index insertion location index 
     */
    private void insertAttributeStep(int selected, int index)
    {
        if(!validateContext()) return;
        
        // first, insert placeholder item to find v-position of insertion
        if(index < stepListModel.size()) {
            // Same placeholder handling as for a new element step.
            stepListModel.add(index, placeholderText);
        } else {
            stepListModel.addElement(placeholderText);
        }
        stepList.setSelectedIndex(index);

        AttributeStepDialog dlg = new AttributeStepDialog(getHolder(), null
            ,findContextType(index));
        dlg.show();
        
        if(dlg.isOkPressed()) {
            // replace placeholder with now created attribute step
            stepListModel.set(index, dlg.getAttributeLocation());
            updateButtonStates();
            updateResult();
        } else {
            // remove placeholder item
            stepListModel.remove(index); 
            stepList.setSelectedIndex(selected);
        }
    }
    
    /**
     * Helper function to open editing Location Step dialog.
     */
    private void editStep()
    {
        if(!validateContext()) return;
        
        int index = stepList.getSelectedIndex();
        if(index < 0) return;
        
        // Every list item here is a LocationRule or a PathLabel, because the placeholder exists
        // only while a modal dialog is open.
        AxisType step = (AxisType)stepListModel.get(index);
        
        if(step instanceof LocationRule)
        { 
            // element step
            ElementLocationDialog dlg = new ElementLocationDialog(getHolder()
                ,(LocationRule)step, findContextType(index));
            
            dlg.show();
            if(dlg.isOkPressed()) 
            {
                stepListModel.set(index, dlg.getRule());
                updateResult();
            }
        } else 
        {   // attribute step
            AttributeStepDialog dlg = new AttributeStepDialog(getHolder()
                ,(PathLabel)step, findContextType(index));
            
            dlg.show();
            if(dlg.isOkPressed()) 
            {
                stepListModel.set(index, dlg.getAttributeLocation());
                updateResult();
            }
        }
    }

    /**
     * Helper function called to delete the selected step(s).
     */
    private void deleteSteps()
    {
        int[] indices = stepList.getSelectedIndices();
        String message;
        
        if(indices.length == 1) {
            message = "Delete Step?";
        } else {
            message = Messages.format(
                "%1% Steps will be deleted !\n\n"
              + "Would you like to continue?", String.valueOf(indices.length));
        }
        if(JOptionPane.showConfirmDialog(this, message, "Confirmation"
            ,JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) 
               != JOptionPane.YES_OPTION) 
        {
            return;
        }
        
        // delete step(s)
        for(int i = indices.length; --i >= 0;) 
        {
            // Removing from the highest index down keeps the lower selected indices valid; this
            // relies on getSelectedIndices returning them in ascending order.
            stepListModel.removeElementAt(indices[i]);
        }
        
        // select one item nearest to deleted ones
        int last = indices.length - 1;
        // Selects the step that followed the last deleted one. Example: deleting {2, 5, 7} from 8
        // steps leaves 5 steps; next = 7 - 2 = 5, which equals the size, so step 4 is selected. An
        // emptied list gives -1, and nothing is selected.
        int next = indices[last] - last;
        if(next == stepListModel.size()) next--;
        if(next >= 0) {
            stepList.setSelectedIndex(next);
        }

        updateResult();
        stepList.requestFocus();
    }
    
    /**
     * Helper function to swap steps at specified indices.
     */
    private void swapSteps(int index1, int index2)
    {
        Object step1 = stepListModel.get(index1);
        // DefaultListModel.set returns the element it replaces, so two calls are enough to swap
        // the steps.
        Object step2 = stepListModel.set(index2, step1);
        stepListModel.set(index1, step2);
        
        // The selection follows the moved step.
        stepList.setSelectedIndex(index2);
        stepList.ensureIndexIsVisible(index2);
        updateResult();
        stepList.requestFocus();
    }
    
    /**
     * Validates current location path against current contexts. Returns 
     * true if there's no problem, otherwise shows error (confirmation) 
     * dialog and returns Boolean value according to user reply. 
     * 
     * @return Boolean whether validation was successful or confirmed
     */
    private boolean validatePath() 
    {
        ElementType contextType = anyCheck.isSelected() ? document.getRootType()
           : document.makeUnionFromList(contextTypes);
            
        LocationPath path = new LocationPath(stepListModel.elements());

        // validate path against current context types
        try {
            // A failed validation is only a warning, and the user may still accept the path.
            path.validate(contextType);
            
        } catch(LocationPathException ex) {
            
            String message =
                Messages.format(
                  "The generator may be unable to correctly evaluate the specified Location Path:"
                + "\n\n%1%\n\n%2%\n\nWould you like to use it anyway ?", 
                        path.toText(contextType), ex.getMessage());

            // Declining keeps the panel open, with focus back on the steps.
            if(JOptionPane.showConfirmDialog(getHolder(), message, "SyreNix", 
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) 
            {
                stepList.requestFocus();
                return false;
            }
        }
        return true;
    }
    
    
    // ------------- result panel ------------------------
    
    private JPanel createResultPanel()
    {
        resultArea = new JTextArea(Messages.EMPTY, 4, 60);
        resultArea.setLineWrap(true);
        resultArea.setWrapStyleWord(true);
        resultArea.setEditable(false);
        resultArea.setFont(application.toolIcons.textFont);
        
        JPanel ret = new JPanel(new BorderLayout(4, 4));
        ret.setBorder(SwingUtils.createTitledBorder("Result Location Path", 0, 2, 3, 2));
        ret.add(new JScrollPane(resultArea), BorderLayout.CENTER);
        
        return ret;
    }

    /**
     * Should be called to update generated result text, as well as to notify 
     * the context about the change after changes in values of related UI controls. 
     */
    private void updateResult()
    {
        ElementType contextType = anyCheck.isSelected() ? document.getRootType()
           : document.makeUnionFromList(contextTypes);
            
        String text;
        
        if(stepListModel.isEmpty()) {
            text = Messages.EMPTY;
        } else {
            text = LocationPath.formatSteps(contextType, stepListModel.elements(), 2);
        }
        resultArea.setText(text);
        resultArea.setCaretPosition(0); // to scroll initially to start

        // Every change to the steps ends here, telling the host that the result has changed.
        context.updateParentWindow();
    }

    
    // ------------- Helper Panel Overrides ------------------------
    
    /**
     * Indicates if this helper panel can be applied: true when at least one
     * step is specified.
     */
    protected boolean isSelectable() {
        return !stepListModel.isEmpty();
    }

    /**
     * Get preview title for the content of this helper panel.
     */
    protected String getTitle() {
        return Messages.quote(resultArea.getText(), '\'');
    }
    
    /**
     * Check if final result of this UI is valid/consistent (as far as can be checked).
     * 
     * @return whether result is filled (valid). On error should show appropriate
     * error message dialog and return False.
     */
    protected boolean isFilled()
    {
        return validatePath();
    }


    // ----------------- Event Handlers ------------------------
    
    public void actionPerformed(ActionEvent ev)
    {
        Object source = ev.getSource();
        
        if(source == anyCheck) { // update related UI parts
            updateContextArea();
            return;
        } 
        
        if(source == contextTypeButton) { // request to edit contextTypes
            ElementTypeSelectDialog dlg = new ElementTypeSelectDialog(this.getHolder()
              ,null, contextTypes, ElementTypeSelector.NO_VIEWS, -1, false);
            
            dlg.show();
            if(dlg.isOkPressed()) {
                // The dialog's sorted selection replaces the whole list.
                contextTypes = dlg.getSortedSelection();
                updateContextArea();
            }
            return;
        } 
        
        String cmd = ev.getActionCommand();
        
        if(source == elementStepButton || cmd == NEW_ELEMENT_LABEL) {
            // add new element step
            int selected = stepList.getSelectedIndex();
            // A new element step goes after a selected element step, but before a selected
            // attribute step so that the attribute stays last. With nothing selected it goes
            // first.
            insertElementStep(selected, selected >= 0 
                ? (stepListModel.get(selected) instanceof LocationRule 
                   ? selected + 1 : selected) : 0);
        } else
            
        if(source == attributeStepButton || cmd == NEW_ATTRIBUTE_LABEL) {
            // add new attribute step after currently selected step
            int selected = stepList.getSelectedIndex();
            // The attribute step is inserted right after the selected step.
            insertAttributeStep(selected, selected >= 0 
                ? selected + 1 : 0);
        } else 
            
        if(source == editButton || cmd == "Edit...") {
            editStep();
        } else 
            
        if(source == deleteButton || cmd == "Delete") {
            deleteSteps();
        } else
            
        if(source == upButton || cmd == "Move Up") {
            int index = stepList.getSelectedIndex();
            // Up and Down are enabled only for a single selection with a neighbouring element
            // step, so both indices are in range.
            swapSteps(index, index - 1);
        } else
            
        if(source == downButton || cmd == "Move Down") {
            int index = stepList.getSelectedIndex();
            swapSteps(index, index + 1);
        }
    }
    
    public void valueChanged(ListSelectionEvent ev)
    {
        if(ev.getSource() == stepList) {
            updateButtonStates();
        }
    }
    
}
