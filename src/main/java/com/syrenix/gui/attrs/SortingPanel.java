package com.syrenix.gui.attrs;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.ElementType;
import com.syrenix.element.ParamConstants;
import com.syrenix.element.SortSettings;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** JPanel for Sorting step of SortingTabPanel */
class SortingPanel extends JPanel implements ActionListener {

    /**
     * The same settings object as the parent's; applyChanges writes into it directly.
     */
    private SortSettings settings;

    /** Available sort mode constants */
    private int[] sortModes;
    
    /** The sorting mode combo box */
    private JComboBox modeCombo;

    /** The card layout to manage sorting mode dependent UIs */
    private CardLayout cardLayout;

    /** The panel to store card components */
    private JPanel cardPanel;

    /** The index key expression editor */
    private ExpressionEditorPanel keyEditor = null;

    /** Whether sort order is forward or reverse */
    private JCheckBox reverseCheckBox;
    
    /** Modes of the panel */
    private static final int MODE_NONE = 0,
    						 MODE_KEY = 1,
    						 MODE_OTHER = 2;

    //////////////////////////////////////////////////////////////////////////////////
    // Construction
    //////////////////////////////////////////////////////////////////////////////////

    /** Standard constructor of the panel */
    public SortingPanel(SortingTabPanel parent, int mode) {
        settings = parent.step;

        // Available sorting modes
        switch (mode) {
        // Only modes 0 and 3 are handled; any other value leaves sortModes null, and the loop
        // below then fails on it.
        case MODE_NONE:
            // Combo index i always corresponds to sortModes[i]; every lookup from the combo goes
            // through this array.
            sortModes = new int[]
            	{ 0,
            	  5,
                  6,
                  4 };
            break;
        
        case 3 :
            sortModes = new int[] 
            	{ 0, 
            	  6,
            	  4 };
        	break;
        }

        setLayout(new BorderLayout());

        // Construct a panel to store the sorting modes combo
        JPanel modePanel = new JPanel(new BorderLayout(8, 0));
        modePanel.setBorder(
            BorderFactory.createEmptyBorder(6, 3, 1, 2));
        add(modePanel, BorderLayout.NORTH);

        modeCombo = new JComboBox();
        modeCombo.addActionListener(this);

        modePanel.add(new JLabel("Sorting Mode:"), BorderLayout.WEST);
        modePanel.add(modeCombo, BorderLayout.CENTER);

        // Populate the combo and create appropriate
        // component for each mode type
        cardPanel = new JPanel();
        add(cardPanel, BorderLayout.CENTER);
        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);

        String title;
        int mdIndex, initialIndex = 0;
        int sortMode;
        JPanel modeUI;
        
        // Each combo item and each card are created in the same order as sortModes.
        for (int index = 0; index < sortModes.length; ++index) {
            mdIndex = index;
            sortMode = sortModes[mdIndex];
            
            // Create an item for the sort mode
            title = new StringBuffer().append(' ').append(
                Messages.format(
                    ParamConstants.SORT_MODE_TITLES[sortMode], "")).append(' ').toString();
            // The title is padded with a space on each side.
            modeCombo.addItem(title);
            // Create the UI for the sort mode
            switch (sortMode) {
            // Only the key-expression mode gets a real editor; every other mode shows an empty
            // panel.
            case 4:
                // Sorting by a key expression
                keyEditor = new ExpressionEditorPanel(parent.getApplication(), settings.getSortExpression());
                keyEditor.setCaptionTitled("Key Expression");
                keyEditor.setExpressionClass(FlexQueryTypes.STRING_CLASS);
                keyEditor.setInvalidMessage("Invalid Key Expression");
                keyEditor.setKnownErrorMessage("No Expression specified !");
                keyEditor.setContextType(parent.getContext());
                modeUI = keyEditor;
                break;
            default:
                modeUI = new JPanel();
            }

            // The card name is the mode code as a string; actionPerformed, loadState and
            // resetToDefaults show cards by the same key.
            cardPanel.add(modeUI, String.valueOf(sortMode));

            // Find index of initial key to select
            if (sortMode == settings.getSortMode())
                initialIndex = index;
        }

        // Construct and add sort order checkbox
        JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.setBorder(
            BorderFactory.createEmptyBorder(1, 2, 2, 2));
        add(southPanel, BorderLayout.SOUTH);

        reverseCheckBox =
            new JCheckBox("Reverse order", settings.isReverseOrder());
        southPanel.add(reverseCheckBox, BorderLayout.NORTH);

        // Select the initial key of the panel
        modeCombo.setSelectedIndex(initialIndex);
        // If the stored mode is not in sortModes, the combo stays at index 0, and showing an
        // unknown card name changes nothing.
        cardLayout.show(cardPanel, String.valueOf(settings.getSortMode()));
    }

    ////////////////////////////////////////////////////////////////////////////////
    // ActionListener: Implementation
    ////////////////////////////////////////////////////////////////////////////////

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent eve) {
        // Maps the combo position back to a mode code to pick the card.
        int keyIndex = sortModes[modeCombo.getSelectedIndex()];
        cardLayout.show(cardPanel, String.valueOf(keyIndex));
	}
    
	void setContext(ElementType contextType) {
		if (keyEditor != null)
			keyEditor.setContextType(contextType);
	}

	/////////////////////////////////////////////////////////////////////////////////
    // Public APIs
    ////////////////////////////////////////////////////////////////////////////////

    public boolean validateInput() {
        // With no selection (-1) there is nothing to check, and validation passes.
        int keyIndex = modeCombo.getSelectedIndex();
        int mode;
        if (keyIndex >= 0) {
            mode = sortModes[keyIndex];
            if (mode == 4) {
                // A rejected key expression stops validation; the other modes need no check.
                if (!keyEditor.saveExpression())
                    return false;
            }
        }
        return true;
    }

    /**
     * Applies any necessary user changes to the object. Returns whether 
     * or not we are modified
     */
    public boolean applyChanges() {
        boolean apply = false;

        // Check for sort mode change
        int keyIndex = modeCombo.getSelectedIndex(), mode;
        // mode is assigned inside the condition and written only when it differs.
        if (keyIndex >= 0 && settings.getSortMode() != (mode = sortModes[keyIndex])) {
            settings.setSortMode(mode);
            apply = true;
        }

        // Check for index key expression change
        if (keyIndex >= 0 && sortModes[keyIndex] == 4) {
            // The text is trimmed before comparing, so changes in surrounding whitespace alone are
            // not reported as a modification.
            String exprText = keyEditor.getText().trim();
            if (!exprText.equals(settings.getSortExpression())) {
                settings.setSortExpression(exprText);
                apply = true;
            }
        }

        // Check for sort order change
        if (reverseCheckBox.isSelected() != settings.isReverseOrder()) {
            settings.setReverseOrder(reverseCheckBox.isSelected());
            apply = true;
        }

        return apply;
    }

	/** Saves during tab transition */
	protected void saveState(StateStore store) {
        // With no selection nothing is written, and any earlier state in the store is left as it
        // was.
        int keyIndex = modeCombo.getSelectedIndex();
        if (keyIndex < 0)
        	return;
        
        int mode = sortModes[keyIndex];
        // Keys 0, 1 and 2 are local to this store: the mode, the key text and the reverse flag.
        store.put(0, mode);

        switch (mode) {
		case 4:
			// Key text is saved only for the key-expression mode and is not trimmed.
			store.putString(1, keyEditor.getText());
			break;
        }
		store.put(2, reverseCheckBox.isSelected());
	}

	/** Loads during tab transition */
	protected void loadState(StateStore store) {
		// Retrieve data
    	if (!store.contains(0))
    		return;  //Key missing
    	
    	// A stored mode that this panel does not offer is ignored, and the panel is left
    	// unchanged.
    	int mode = store.getInt(0);
		int modeIndex = ArrayUtil.indexOf(sortModes, mode);
    	
    	// Verify mode
    	if (modeIndex < 0)
    		return;
    	
    	modeCombo.setSelectedIndex(modeIndex);
    	cardLayout.show(cardPanel, String.valueOf(mode));
    	
    	// Mode specific processing
    	switch (mode) {
		case 4:
	    	// Load key expr
	    	keyEditor.setText(store.getString(1));
			break;
		}
		
		// Key 2 is present whenever key 0 is, because saveState writes both together.
		reverseCheckBox.setSelected(store.getBoolean(2));
	}

	protected void resetToDefaults() {
		// Reset settings
		modeCombo.setSelectedIndex(MODE_NONE);
		cardLayout.show(cardPanel, String.valueOf(sortModes[0]));
		keyEditor.setText(null);
		reverseCheckBox.setSelected(false);
	}

	protected boolean isModified() {
		// MODE_NONE again stands for combo index 0. Any other mode, a non-empty key text or
		// reverse order counts as modified.
		return modeCombo.getSelectedIndex() != MODE_NONE
			|| keyEditor.isTextNonEmpty()
			|| reverseCheckBox.isSelected();
	}
}
