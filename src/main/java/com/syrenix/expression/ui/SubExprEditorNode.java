/*
 * A node of the expression assistant that holds an expression editor, with its icon set and the
 * editor placed in the centre. Each undoable edit in the editor makes the shared context update
 * its parent window, and the editor's current text decides whether the node is selectable and what
 * its title shows.
 */
package com.syrenix.expression.ui;

import com.syrenix.util.Messages;

import java.awt.BorderLayout;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
* The node to edit a sub-expression in the Expression Assistant.
*/    
public class SubExprEditorNode extends BasePanel 
    implements UndoableEditListener
{
    private ExpressionEditorPanel editor;
    
    public SubExprEditorNode(ReferenceTreePanel expressionAssistant) 
    {
        super(expressionAssistant, 6, 6, 5, 5);        

        icon= application.getResourceLoader().loadIcon(
            "com/syrenix/icons/ExprAssistant/subexpr-editor-node.gif"
        );
        
        editor= new ExpressionEditorPanel(application);
        // Registering this node as the undo listener is what routes each undoable edit to
        // undoableEditHappened.
        editor.addUndoListener(this);
        
        add(editor, BorderLayout.CENTER);
    }

    public void undoableEditHappened(UndoableEditEvent evt) 
    {
        context.updateParentWindow();
    }        

    @Override
    protected boolean isSelectable()
    {
        // Selectable only while the text is not blank.
        return !Messages.isBlank(editor.getText());
    }
        
    @Override
    protected String getTitle() 
    {
        // The text is trimmed before quoting, so leading or trailing spaces never appear in the
        // title.
        return Messages.quote(editor.getText().trim(), '\'');
    }    
}
