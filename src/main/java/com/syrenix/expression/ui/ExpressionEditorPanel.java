/*
 * Provides a text area for a query expression, with Check and Assistant buttons stacked on its
 * right. saveExpression, checkExpression and validateOrThrow all evaluate the text through
 * context.evaluateTypeChecked with the configured result class, invalid text and known-error
 * message. All three highlight the error location on failure but report it differently:
 * saveExpression asks the user, checkExpression forwards the error, and validateOrThrow rethrows
 * it. A successful check stores a message in pendingMessage, and showCheckResult displays and
 * clears it later. The Assistant button opens ExpressionAssistantDialog and inserts the chosen
 * text in place of the current selection.
 */
package com.syrenix.expression.ui;

import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.ElementType;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.BaseDialog;
import com.syrenix.category.QueryChecker;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;

public class ExpressionEditorPanel extends JPanel implements ActionListener
{
    private MainWindow context;

    private JTextArea textArea= null;
    private JButton checkButton= null;
    private JButton assistantButton= null;
    private Border titledBorder= null;
    private Border emptyBorder= null;
    private ActionListener actionListener= null;

    /**
     * This is the required result class passed to every evaluation; it can be replaced through
     * setExpressionClass.
     */
    private Class expressionClass= FlexQueryTypes.OBJECT_CLASS;
    private String invalidText= "Invalid Expression";
    /**
     * saveExpression compares this string by reference against the exception message to choose the
     * template-specific wording.
     */
    private String templateMessage= null;
    private ElementType expectedType= null;

    /**
     * checkExpression sets this message, and showCheckResult shows it once and resets it to null.
     */
    private String pendingMessage= null;
    
    public ExpressionEditorPanel(MainWindow context) 
    {
        buildUi(context);
    }

    public ExpressionEditorPanel(MainWindow context, String expression) 
    {
        buildUi(context);
        setText(expression);
    }

    /**
     * Rows and columns set the text area's preferred size, which pack() in the enclosing dialog
     * uses.
     */
    public ExpressionEditorPanel(MainWindow context, 
        String expression, int rows, int columns)
    {
        buildUi(context);
        setText(expression);        
        textArea.setColumns(columns);
        textArea.setRows(rows);
    }

    private void buildUi(MainWindow context)
    {
        this.context= context;

        textArea= new JTextArea();
        textArea.setFont(context.toolIcons.textFont);
        textArea.setMargin(new Insets(0, 1, 0, 1));
        
        checkButton= context.getButtonFactory().createCheckButton();
        checkButton.setToolTipText("Check Expression");            
        checkButton.addActionListener(this);

        assistantButton= context.getButtonFactory().createAssistantButton();
        assistantButton.setToolTipText("Expression Assistant");            
        assistantButton.addActionListener(this);

        Box buttonPanel= Box.createVerticalBox();
        buttonPanel.add(checkButton);
        buttonPanel.add(Box.createVerticalStrut(4));
        buttonPanel.add(assistantButton);
        buttonPanel.add(Box.createVerticalGlue());
                                    
        setLayout(new BorderLayout(4, 1));        
        add(new JScrollPane(textArea), BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.EAST);
    }

    /**
     * With a titled border, any margin set earlier by setMargins is kept as the outer part of a
     * compound border; without one, a plain label is placed above the text area.
     */
    public void setCaption(String title, boolean titledBorder)
    {
        if(titledBorder) {
            this.titledBorder= SwingUtils.createTitledBorder(title, 
                0, 2, 3, 2);
            setBorder((emptyBorder != null) ? 
                BorderFactory.createCompoundBorder(emptyBorder, 
                this.titledBorder) : this.titledBorder);
        }
        else {
            add(new JLabel(title), BorderLayout.NORTH);
        }
    }

    public void setCaptionTitled(String title)
    {
        setCaption(title, true);
    }

    /**
     * The margin becomes the outer border around any existing titled border, so setMargins and
     * setCaption work in either order.
     */
    public void setMargins(int top, int left, int bottom, int right)
    {
        emptyBorder= BorderFactory.createEmptyBorder(top, left, bottom, right);
        setBorder((titledBorder != null) ? 
            BorderFactory.createCompoundBorder(emptyBorder, titledBorder) : 
                emptyBorder);
    }
    
    public void setColumns(int columns)
    {
        textArea.setColumns(columns);
    }

    public void setRows(int rows)
    {
        textArea.setRows(rows);
    }

    public void setExpressionClass(Class typeClass)
    {
        this.expressionClass= typeClass;
    }

    public void setInvalidMessage(String invalidText)
    {
        this.invalidText= invalidText;
    }

    public void setKnownErrorMessage(String message)
    {
        this.templateMessage= message;
    }
    
    public void setContextType(ElementType et)
    {
        this.expectedType= et;
    }

    public void setText(String expression)
    {
        textArea.setText(expression);
        // The caret goes back to the start so a long expression is shown from its beginning.
        textArea.setCaretPosition(0);
    }

    public String getText()
    {
        return textArea.getText();
    }

    public boolean isTextNonEmpty()
    {
        return Messages.hasText(getText());
    }
    
    @Override
    public void requestFocus()
    {
        textArea.requestFocus();
    }

    /**
     * Only the child controls are switched, so every way of editing or triggering a check is
     * blocked together.
     */
    @Override
    public void setEnabled(boolean isEnabled) 
    {
        textArea.setEnabled(isEnabled);
        checkButton.setEnabled(isEnabled);
        assistantButton.setEnabled(isEnabled);
    }
    
    // Validates the expression; on a plain error asks whether to keep it anyway
    public boolean saveExpression()
    {
        try {
            // The evaluated value is discarded; only whether the call throws matters here.
            context.evaluateTypeChecked(getText(), expressionClass, invalidText, templateMessage);
            return true;
        }
        catch(FlexQueryException ces) {
            // The end offset is treated as inclusive: an error spanning offsets 4 to 6 selects the
            // range 4 to 7, covering three characters.
            if(ces.location != null) {
                textArea.setSelectionStart(ces.location.start.offset);
                textArea.setSelectionEnd(ces.location.end.offset+1);
            }
            // Errors that carry detail are forwarded without a question, and the method then falls
            // through to return false.
            if(ces.getDetail() != null) {
                com.syrenix.ui.SwingUtils.forwardError(this, ces);
            }
            else {
                String msg= ces.getMessage();
                String question;
                // The reference comparison holds only when the exception carries the exact string
                // set by setKnownErrorMessage, or when both are null.
                if(msg == templateMessage) {
                    question= Messages.format(
                        "%1%\n\nThe template with such a setting may not work properly!\nWould you like to save it anyway?", 
                        msg
                    );
                }
                else {
                    question= Messages.format(
                        "%1%\n\nThe template with this expression may not work!\nWould you like to save it anyway?",
                        msg
                    );
                }
                // The user's answer becomes the result, so a yes keeps an expression that failed
                // validation.
                return com.syrenix.ui.SwingUtils.queryAncestor(this, question);
            }
        }    
        return false;
    }
    
    // Check Expression button handler method
    public boolean checkExpression()
    {
        try {
            Object expr= context.evaluateTypeChecked(
                getText(), 
                expressionClass, 
                invalidText, 
                templateMessage
            );
            // A null result is reported as an empty expression; otherwise the text is evaluated
            // again through getReturnType to name the result type.
            if(expr == null)
                pendingMessage= "Expression is empty";
            else
                pendingMessage= Messages.format(
                    "Expression is correct.\nReturned type:  %1%", 
                    QueryChecker.getTypeName(getReturnType())
                );
            return true;
        }
        catch(FlexQueryException ee) {
            if(ee.location != null) {
                textArea.setSelectionStart(ee.location.start.offset);
                textArea.setSelectionEnd(ee.location.end.offset+1);
            }
            if(ee.getDetail() != null) {
                com.syrenix.ui.SwingUtils.forwardError(this, ee);
            }
            else {
                com.syrenix.ui.SwingUtils.forwardAction(this, ee.getMessage());
            }
            // On failure pendingMessage is left as it was, so a message from an earlier successful
            // check can still be shown.
            return false;
        }    
    }
    
    public void showCheckResult() {
        // A second call shows nothing until another successful check sets a new message.
        if(pendingMessage != null) {
            SwingUtils.showMessage(SwingUtils.findWindow(this), pendingMessage, "SyreNix");
            pendingMessage= null;
        }
    }
    
    public void validateOrThrow() throws FlexQueryException
    {
        try {
            context.evaluateTypeChecked(getText(), expressionClass, invalidText, templateMessage);
        }
        catch(FlexQueryException ee) {
            if(ee.location != null) {
                textArea.setSelectionStart(ee.location.start.offset);
                textArea.setSelectionEnd(ee.location.end.offset+1);
            }
            // The selection is updated before rethrowing, so the caller only has to report the
            // error.
            throw ee;
        }    
    }

    public Class getReturnType() {
        return context.tryEvaluateType(getText());
    }

    public void setActionHandler(ActionListener l) 
    {
        actionListener= l;
    }

    public void addUndoListener(UndoableEditListener l) 
    {
        textArea.getDocument().addUndoableEditListener(l);
    }

    public Document getDocument() 
    {
        return textArea.getDocument();
    }

    public void actionPerformed(ActionEvent e) 
    {
        Object src= e.getSource();
        // When an external handler is set, the check is left to it; the handler gets an event
        // whose source is this panel, with id 0 and a null command.
        if(src == checkButton) {
            if(actionListener != null) 
                actionListener.actionPerformed(new ActionEvent(this, 0, null));
            else if(checkExpression()) 
                showCheckResult();
        }
        else if(src == assistantButton) {
            openAssistant();
        }
    }
        
    private void openAssistant()
    {
        // This assumes the panel sits inside a BaseDialog; any other window type makes the cast
        // throw ClassCastException.
        ExpressionAssistantDialog dlg= new ExpressionAssistantDialog(
            (BaseDialog)SwingUtils.findWindow(this), expectedType);
        dlg.show();
        // The result is read as soon as show() returns, which requires show() to block until the
        // dialog closes.
        if(dlg.isOkPressed()) {
            // replaceSelection leaves the caret after the inserted text, so p0 and p1 bound it:
            // replacing offsets 5 to 8 with "abc" gives p1 = 8, and the final selection 5 to 8
            // highlights the insert.
            int p0= textArea.getSelectionStart();
            textArea.replaceSelection(dlg.getSelectedExpression());
            int p1= textArea.getCaretPosition();
            textArea.setCaretPosition(p0);
            textArea.moveCaretPosition(p1);
        }
        // Focus returns to the text area whether the assistant was confirmed or cancelled.
        textArea.requestFocus();
    }
}
