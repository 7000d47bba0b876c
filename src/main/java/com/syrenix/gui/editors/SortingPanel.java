/*
 * Settings page that selects a sorting mode for an iteration instruction and edits that mode's
 * key. A combo box lists the modes in sortModes, and a card layout holds one key panel per mode
 * under the mode number as a string; actionPerformed, loadSettingsFrom and resetSettings keep the
 * combo and the visible card in step. isDataValid writes the chosen mode and the visible panel's
 * key back to the iterator and reports whether anything changed. A "target_et" event replaces the
 * target type and resets every key panel.
 */
package com.syrenix.gui.editors;

import com.syrenix.data.ElementType;
import com.syrenix.element.ElementIterator;
import com.syrenix.element.ParamConstants;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Implements the Sorting page.
 */
public class SortingPanel extends SettingsPanel 
                                  implements ActionListener {

    /** page ID */
    public final static String PAGE_ID  =  "03101514";

    /** target iteration instruction */
    ElementIterator  settings;

    /** target type */
    ElementType  rule;

    /**
     * sort modes (their titles are in ParamConstants.SORT_MODE_TITLES)
     */
    private int[] sortModes = { 0, 1, 2, 3, 4, 5, 6, 7 };

    /** Panels for key definition according to selected sorting mode */
    private KeyPanelBase[] sortPanels;

    /** combo-box for selection of the mode */
    private JComboBox modeCombo;

    /** panel layout */
    private CardLayout cardLayout;

    /** panel for cards */
    private JPanel cardPanel;

    /**
     * Serves both as the combo index of the default mode (mode 0) and as the StateStore key for
     * the saved mode.
     */
    private final static int DEFAULT_INDEX =  0;

    //=========================================================

    /**
     * Constructor.
     *
     * @param mainWindow  parent window
     *
     * @param iterator    target iteration instruction
     */
    public SortingPanel (MainWindow mainWindow, ElementIterator iterator) {
        super(mainWindow);
        this.settings = iterator;
        this.rule = iterator.getTarget();
        setTabName("Sorting");

        setLayout(new BorderLayout());
        add(createUi(), BorderLayout.CENTER);
    }

    //=========================================================

    public String getDisplayName() {
        return PAGE_ID;
    }

    //=========================================================

    private JPanel createUi() {
        // The iterator's current mode decides the initial combo entry and card.
        int selectedMode = settings.getSorting();

        //-------------------------------------------
        // create combo-box to select a mode
        //-------------------------------------------
        modeCombo = new JComboBox();
        // Stays -1 if the iterator's mode is not in sortModes.
        int selectedIndex = -1;
        for (int i=0; i<sortModes.length; i++) {
            int mode = sortModes[i];
            // Each entry is the mode title passed through Messages.format with "element " as its
            // argument, padded with one space on each side.
            String modeName = new StringBuffer()
                     .append(' ')
                     .append(
                        Messages.format(
                          ParamConstants.SORT_MODE_TITLES[mode], "element ")
                     )
                     .append(' ').toString();
            modeCombo.addItem(modeName);
            if (mode == selectedMode) {
                selectedIndex = i;
            }
        }
        modeCombo.setSelectedIndex(selectedIndex);
        // The listener is added after the initial selection because actionPerformed uses
        // cardLayout, which does not exist yet at this point.
        modeCombo.addActionListener(this);

        //------------------------------
        // create sort panels
        //------------------------------
        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        sortPanels = new KeyPanelBase[sortModes.length];
        for (int i=0; i<sortModes.length; i++) {
            int mode = sortModes[i];
            KeyPanelBase panel = null;
            // Modes 2 to 7 each get a dedicated key panel; modes 0 and 1 share the plain
            // KeyPanelBase.
            switch (mode) {
                case 2: panel = new AttributePanel(this);
                        break;
                case 3: panel = new LocationPathPanel(this);
                        break;
                case 4: panel = new KeyExpressionPanel(this);
                        break;
                case 5: panel = new ContextPanel(this);
                        break;
                case 6: panel = new FieldPathPanel(this);
                        break;
                case 7: panel = new NodeState(this);
                        break;
                default: panel = new KeyPanelBase(this);
                         break;
            }
            sortPanels[i] = panel;
            // The card name is the mode number as a string, which every cardLayout.show call uses.
            cardPanel.add(panel, String.valueOf(mode));
        }
        cardLayout.show(cardPanel, String.valueOf(selectedMode));

        JPanel container = new JPanel(new BorderLayout());
        container.setBorder(new EmptyBorder(0,0,6,0));

        JPanel modePanel = new JPanel(new BorderLayout(8, 0));
        modePanel.setBorder(new EmptyBorder(6, 4, 4, 2));
        modePanel.add(new JLabel("Sorting mode:"), BorderLayout.WEST);
        modePanel.add(modeCombo, BorderLayout.CENTER);
        container.add(modePanel, BorderLayout.NORTH);
        container.add(cardPanel, BorderLayout.CENTER);
        return container; 
    }

    //=========================================================

    private int selectedMode() {
        // Combo entries were added in sortModes order, so a combo index is also a sortModes index.
        return sortModes[modeCombo.getSelectedIndex()];
    }

    //=========================================================

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == modeCombo) {
            cardLayout.show(cardPanel, String.valueOf(selectedMode()));
        }
        else
            super.actionPerformed(event);
    }

    //=========================================================

    protected void onEvent(String eventCode, Object info, Object triggerId) {
        // The event code is compared with ==, relying on both sides being the same interned
        // literal.
        if (eventCode == "target_et") {
            rule = (ElementType)info;
            for (int i=0; i<sortModes.length; i++) {
                sortPanels[i].reset();
            }
        }
    }

    //=========================================================

    public boolean isAvailable() {
        // Only the selected mode's key panel decides availability.
        KeyPanelBase panel = sortPanels[modeCombo.getSelectedIndex()];
        if (!panel.isKeyValid())
            return false;
        return true;
    }

    //=========================================================

    public boolean isDataValid() {
        // Only the selected panel's key is applied; the other panels' edits are not written back.
        boolean wasChanged = false;
        int selectedIndex = modeCombo.getSelectedIndex();
        int mode = sortModes[selectedIndex];
        if (mode != settings.getSorting()) {
            settings.setSorting(mode);
            wasChanged = true;
        }
        if (sortPanels[selectedIndex].applyKey())
            wasChanged = true;
        return wasChanged;
    }

    //=========================================================

    protected void saveSettingsTo(StateStore store) {
        int selectedIndex = modeCombo.getSelectedIndex();
        // The mode value is stored under DEFAULT_INDEX, and the selected panel adds its own
        // entries to the same store.
        store.put(DEFAULT_INDEX, sortModes[selectedIndex]);
        sortPanels[selectedIndex].onItemAdded(store);
    }

    //=========================================================

    protected void loadSettingsFrom(StateStore store) {
        int mode = store.getInt(DEFAULT_INDEX);
        // An unknown stored mode leaves the page unchanged; otherwise combo, card and that mode's
        // panel are restored.
        int index = ArrayUtil.indexOf(sortModes, mode);
        if (index < 0)
            return;
        modeCombo.setSelectedIndex(index);
        cardLayout.show(cardPanel, String.valueOf(mode));
        sortPanels[index].onItemChanged(store);
    }

    //=========================================================

    public void resetSettings() {
        // Returns to the first entry, mode 0, and resets every key panel, not just the visible
        // one.
        modeCombo.setSelectedIndex(DEFAULT_INDEX);
        cardLayout.show(cardPanel, String.valueOf(sortModes[DEFAULT_INDEX]));
        for (int i=0; i<sortPanels.length; i++) {
            sortPanels[i].onReset();
        }	
    }

    //=========================================================

    public boolean canCopy() {
        // There is something to copy when a non-default mode is chosen or any key panel reports a
        // non-default setting.
        if (modeCombo.getSelectedIndex() != DEFAULT_INDEX)
            return true;
        for (int i=0; i<sortPanels.length; i++) {
            if (sortPanels[i].isNonDefault())
                return true;
        }
        return false;
    }

}

//=========================================================
