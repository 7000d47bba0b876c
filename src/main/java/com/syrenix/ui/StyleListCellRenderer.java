package com.syrenix.ui;

import com.syrenix.element.NamedStyle;
import com.syrenix.editor.MainWindow;
import com.syrenix.util.ToggleLabelUI;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;

public class StyleListCellRenderer extends DefaultListCellRenderer {

    private JComponent owner;
    private ToggleLabelUI styleUi= null;
    private Icon[]       enabledIcons;
    private Icon[]       disabledIcons;
/**
 * Constructor.
 * Load icons, create disabled icons and a special ui.
 * @param    owner    a component whose enabled state selects the icons
 */
    public StyleListCellRenderer(MainWindow mainWindow, JComponent owner) {
        this.owner = owner;
        styleUi = new ToggleLabelUI();
        setUI(styleUi);
        
        // Index 0 holds the paragraph icon and index 1 the character icon. NamedStyle.getKind()
        // indexes these arrays directly, so it must return 0 or 1.
        enabledIcons = new Icon[2];
        enabledIcons[0] = mainWindow.getResourceLoader().loadIcon("com/syrenix/icons/dialogs/par-style.gif");  
        enabledIcons[1] = mainWindow.getResourceLoader().loadIcon("com/syrenix/icons/dialogs/char-style.gif");
        disabledIcons= new Icon[2];
        disabledIcons[0]= SwingUtils.createDisabledIcon(enabledIcons[0]);
        disabledIcons[1]= SwingUtils.createDisabledIcon(enabledIcons[1]);
    }

/**
 * Select an icon by the style kind and set the 'check' state for the style.
 */
    public Component getListCellRendererComponent(JList list, Object value,
                          int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass sets text, colors and border before the icon and check state are set
        // here.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    
        if (value instanceof NamedStyle) {
            NamedStyle style= (NamedStyle) value;
            // The icon follows the owner's enabled state, not the list's.
            setIcon((owner.isEnabled()) ? enabledIcons[style.getKind()] : disabledIcons[style.getKind()]); 
            styleUi.setChecked(style.hasExplicitFormat());
        }
        // The same instance is returned for every cell.
        return this;
    }

}

// end of file
