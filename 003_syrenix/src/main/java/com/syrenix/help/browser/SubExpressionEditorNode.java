package com.syrenix.help.browser;

import com.syrenix.util.Messages;

import java.awt.BorderLayout;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
* The node to edit a sub-expression in the Expression Assistant.
*/    
public class SubExpressionEditorNode extends NodePanel 
    implements UndoableEditListener
{
    private ExpressionEditorPanel editor;
    
    public SubExpressionEditorNode(DocBrowserPanel expressionAssistant) 
    {
        super(expressionAssistant, 6, 6, 5, 5);        

        icon= appContext.getFactory().loadIcon(
            "com/syrenix/icons/ExprAssistant/subexpr-editor-node.gif"
        );
        
        editor= new ExpressionEditorPanel(appContext);
        // Every edit refreshes the title, so it follows the text as it is typed.
        editor.addUndoableEditListener2(this);
        
        add(editor, BorderLayout.CENTER);
    }

    public void undoableEditHappened(UndoableEditEvent evt) 
    {
        context.refreshTitle();
    }        

    @Override
    protected boolean isEditable()
    {
        // Editable only while the text is blank.
        return Messages.isBlank(editor.getText());
    }
        
    @Override
    protected String getTitle() 
    {
        // The title is the trimmed text, passed to quoteText with a single quote.
        return Messages.quote(editor.getText().trim(), '\'');
    }    
}
