/*
 * Edits a sort key given as a free-text expression, with an ordering panel below it. The initial
 * expression and order come from the owner's current sorting key, or from an empty AttributeKey
 * when there is none. readValue builds a fresh AttributeKey from the editor text, applies the
 * ordering panel's settings, resolves it against the data store and returns it even when resolving
 * fails. save, restore and reset add the expression text to the state handled by the base class.
 */
package com.syrenix.locationrule;

import com.syrenix.api.SyreNixException;
import com.syrenix.expression.AbstractSorter;
import com.syrenix.expression.AttributeKey;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class KeyExpressionPanel 
    extends AttributeEditorPanel
    implements ActionListener
{
    private com.syrenix.help.browser.ExpressionEditorPanel keyEditor = null;     
    
    KeyExpressionPanel(SortingPanel owner)
    {
        super(owner);
        
        //-- get key data
        AbstractSorter s = valueHolder.getSortingKey();
        // The owner's existing sorter is turned into an AttributeKey to seed the editor and the
        // ordering panel; without one an empty key is used.
        AttributeKey keyData = (s != null) ? s.createSorter() : new AttributeKey();
        
        //-- build UI
        keyEditor = new com.syrenix.help.browser.ExpressionEditorPanel(context, keyData.getExpression());
        keyEditor.setTitledBorder("Key Expression");        
        keyEditor.setInvalidText("Invalid Key Expression");
        keyEditor.setTemplateMessage("No Expression specified !");
        // Expressions are checked against the element type from getType; refresh repeats this when
        // that type changes.
        keyEditor.setExpressionClass(getType());
        keyEditor.setActionListener(this);
        
        // Adds one pixel of empty space to the left, outside the editor's titled border.
        keyEditor.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0), keyEditor.getBorder()));
        add(keyEditor, BorderLayout.CENTER);
        
        
        JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.add(buildKeyPanel(8, 4, 5, 3), BorderLayout.NORTH);
        
        // listener keeps the OrderingPanel, which readValue later uses to copy the chosen order
        // onto each new key.
        listener = new OrderingPanel(this, keyData);
        southPanel.add(listener, BorderLayout.SOUTH); 
        
        add(southPanel, BorderLayout.SOUTH);
        
        refreshKey();
    }
    
    
    @Override
    AbstractSorter readValue()    
    {        
        // Surrounding whitespace is trimmed from the text here, though save stores the raw editor
        // text.
        AttributeKey keyData = new AttributeKey(keyEditor.getText().trim());
        if (listener != null) listener.applyTo(keyData);        
        try 
        { 
            // A resolve failure is swallowed, so an unresolvable expression still produces a key
            // rather than an exception.
            keyData.resolve(context.getDataStore(), getType(), null, false); 
        } 
        catch (SyreNixException ae) {}
        
        return keyData;
    }
    
    
    @Override
    void refresh()
    {
        // The element type may have changed, so the editor's expression class is updated before
        // the key display is refreshed.
        keyEditor.setExpressionClass(getType());
        refreshKey();
    }
    
    
    //-- ActionListener stuff
    public void actionPerformed(ActionEvent e) 
    { 
        // The key display is refreshed only when the edited expression verifies.
        if (keyEditor.verifyExpression()) 
        {
            refreshKey();
            keyEditor.showPendingMessage();
        }
    }    
       

    /****************************************************
     * 
     * VALIDATION
     */               
    @Override
    boolean isComplete()
    {        
        return keyEditor.checkExpression();                
    }            
    
    
    /*******************************************************
     *
     * STORING/RESTORING USER INPUT
     */    
    
     private static final int EXPRESSION_KEY = 400;
        
        
     @Override
     protected void save(StateStore p)
     {
         super.save(p);
         
         // Stored under 400 so it sits beside the base class entries in the same store.
         p.put(EXPRESSION_KEY, keyEditor.getText());
     }
        
        
     @Override
     protected void restore(StateStore p)
     {
         super.restore(p);
         
         keyEditor.setText(p.getString(EXPRESSION_KEY));
         refreshKey();
     }
        
        
     @Override
     protected void reset()
     {
         super.reset(); 
         
         // Setting null text clears the expression before the key display is refreshed.
         keyEditor.setText(null);
         refreshKey();
     }
}
