/*
 * Shows an HTML string in a scrolling editor pane above a close button. Each of the three
 * constructors hands its owner to BaseDialog and then calls buildContent. The JComponent variant
 * first looks up that component's window and casts it to BaseDialog.
 */
package com.syrenix.ui;

import com.syrenix.editor.MainWindow;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

public class HtmlDialog extends BaseDialog {

/**
 * Constructor.
 */
    public HtmlDialog(MainWindow owner, String html) {
        super(owner, true, true);
        buildContent(html);
    }

/**
 * Constructor.
 */
    public HtmlDialog(BaseDialog owner, String html) {
        super(owner, true, true);
        buildContent(html);
    }

/**
 * Constructor.
 */
    public HtmlDialog(JComponent owner, String html) {
        // The component passed in must be inside a BaseDialog, because the window found for it is
        // cast to that type.
        super((BaseDialog) SwingUtils.findWindow(owner), true, true);
        buildContent(html);
    }
/**
 * Create, initialize and lay out the dialog ui.
 */
    private void buildContent(String text) {
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        
        JPanel buttonPanel = createButtonPanel(CLOSE_ONLY);
        content.add(buttonPanel, BorderLayout.SOUTH);
    
        // The caret is moved to position 0 so the text opens scrolled to the top. The pane's
        // background is copied from the button panel so the text blends into the dialog.
        JEditorPane ep = new JEditorPane("text/html", text);
        ep.setCaretPosition(0);
        ep.setEditable(false);
        ep.setBackground(buttonPanel.getBackground());
        
        ep.setMargin(new Insets(2, 4, 2, 4));
        JScrollPane sp = new JScrollPane(ep);

        Border b = BorderFactory.createEmptyBorder(5, 4, 3, 3);
        // The 5/4/3/3 pixel empty border is combined with the scroll pane's existing border rather
        // than replacing it.
        b = SwingUtils.combineBorders(b, sp.getBorder());
        sp.setBorder(b);
        
        content.add(sp, BorderLayout.CENTER);
        
        // pack sizes the dialog to its content before the layout key is reset and restoreSize is
        // called with 460 by 430. Centering runs last, so it uses the final size.
        pack();
        resetLayoutKey();
        restoreSize(460, 430);
        centerOnScreen();
    }
}
