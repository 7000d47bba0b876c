package com.syrenix.gui.components;

import com.syrenix.util.SwingUtils;
import com.syrenix.ui.AppContext;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * MessageDialog displays an HTML text message with a close button.
**/
public class MessageDialog extends BaseDialog
{
    /** Creates a MessageDialog with the specified HTML text. */
    public MessageDialog(AppContext app, String message)
    {
        super(app, true, true);
        initContent(message);
    }

    /** Creates a MessageDialog with the specified HTML text. */
    public MessageDialog(BaseDialog parent, String message)
    {
        super(parent, true, true);
        initContent(message);
    }

    /** Creates a MessageDialog over the specified component. */
    public MessageDialog(JComponent base, String message)
    {
        // The dialog that holds base must be a BaseDialog, or the cast fails.
        super((BaseDialog)SwingUtils.findDialog(base), true, true);
        initContent(message);
    }

    /**
     * Sets the content of the dialog - a scrollable view of the HTML,
     * and a Close button - and prepares the dialog in other ways.
    **/
    private void initContent(String message)
    {
        Container contentArea = getContentPane();
        contentArea.setLayout(new BorderLayout());
        // The buttons are created before the text so the text can take their background colour.
        JPanel buttons = addButtons(CLOSE_ONLY_BUTTONS);
        contentArea.add(buttons, BorderLayout.SOUTH);

        JEditorPane text = new JEditorPane("text/html", message);
        // Putting the caret at the start keeps the first line of the message in view when the
        // dialog opens.
        text.setCaretPosition(0);
        text.setEditable(false);
        text.setBackground(buttons.getBackground());
        text.setMargin(new Insets(2, 4, 2, 4));
        JScrollPane scrollpane = new JScrollPane(text);
        // Gap between scrollable text and border
        scrollpane.setBorder(SwingUtils.mergeBorders(
            BorderFactory.createEmptyBorder(5, 4, 3, 3),
            scrollpane.getBorder()
        ));
        contentArea.add(scrollpane, BorderLayout.CENTER);

        // pack() lays out the components before the window is sized, placed and centred on its
        // owner.
        pack();
        resetDialogId();
        placeWindow(460, 430);
        centerOnOwner();
    }
}
