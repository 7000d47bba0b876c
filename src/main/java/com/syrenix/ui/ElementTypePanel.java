/*
 * Shows a titled panel with a text field holding the display name of a context element type and a
 * browse button beside it. The panel listens to its own button and, on a click, opens an element
 * type explorer dialog for the stored type.
 */
package com.syrenix.ui;

import com.syrenix.data.ElementType;
import com.syrenix.editor.MainWindow;
import com.syrenix.gui.typeexplorer.ElementTypeExplorerDialog;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ElementTypePanel extends JPanel implements ActionListener {

    private ElementType elementType;

    private JButton browseButton;

/**
 * Set up owner and contents of the panel.
 */
    public ElementTypePanel(MainWindow owner, ElementType elementType) {

        // When no type is given, the registry's root type is used instead, so the field text and
        // the explorer both work from that type.
        this.elementType = elementType != null ? elementType : owner.getTypeRegistry().getRootType();

        setLayout(new BorderLayout(4, 0));
        setBorder(SwingUtils.createTitledBorder("Context Element Type", 0, 2, 3, 2));

        JTextField tf = new JTextField(this.elementType.getDisplayName());
        SwingUtils.styleTextField(tf);
        
        add(tf, BorderLayout.CENTER);

        browseButton = owner.getButtonFactory().createBrowseButton();
        browseButton.addActionListener(this);
        browseButton.setToolTipText("Explore Element Type");
        
        SwingUtils.linkToField(browseButton, tf);
        
        add(browseButton, BorderLayout.EAST);
    }

    public void actionPerformed(ActionEvent e) {
        // The explorer's owner is the window that SwingUtils.findWindow returns for this panel,
        // cast to BaseDialog, so the panel must sit inside a BaseDialog.
        if (e.getSource() == browseButton) {
            (new ElementTypeExplorerDialog(
                (BaseDialog) SwingUtils.findWindow(this), elementType)).show();
        }
    }
}

// end of file
