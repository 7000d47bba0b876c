/*
 * Offers a sort key that needs no typed input: the key is the location path "." taken relative to
 * the current element type, and only the ordering panel is shown. readValue builds the paths,
 * wraps them in a new AttributeKey, applies the chosen order and resolves it, ignoring resolve
 * failures.
 */
package com.syrenix.locationrule;

import com.syrenix.api.SyreNixException;
import com.syrenix.expression.AbstractSorter;
import com.syrenix.expression.AttributeKey;
import com.syrenix.path.LocationPath;
import com.syrenix.path.LocationPathException;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class PathPanel
    extends AttributeEditorPanel
{
    PathPanel(SortingPanel owner)
    {
        super(owner);
        
        //-- get key data
        AbstractSorter s = valueHolder.getSortingKey();
        AttributeKey keyData = (s != null) ? s.createSorter() : new AttributeKey();
        
        //-- build header
        JPanel panel = new JPanel(new BorderLayout());
        
        panel.add(buildKeyPanel(8, 4, 6, 3), BorderLayout.NORTH);              
        listener = new OrderingPanel(this, keyData);
        panel.add(listener, BorderLayout.SOUTH);        
        // The header goes north and an empty panel fills the center so the header keeps its
        // natural height.
        add(panel, BorderLayout.NORTH);
                
        //-- the rest is empty
        add(new JPanel(), BorderLayout.CENTER); 
        
        refreshKey();
    }    
        
        
    @Override
    AbstractSorter readValue()   
    {
        LocationPath[] paths = null;
        // If creating the "." path fails, paths stays null and the key is built from that null.
        try { paths = typeFactory.createPaths(getType(), "."); } catch (LocationPathException ex) {}    
        
        AttributeKey keyData = new AttributeKey(paths);
        if (listener != null) listener.applyTo(keyData);                
        
        try 
        { 
            keyData.resolve(context.getDataStore(), getType(), null, false); 
        } 
        catch (SyreNixException ae) {}
        
        return keyData;
    }   
    
    
    @Override
    void refresh()
    {
        // No editor depends on the element type, so refreshing the key display is all that is
        // needed.
        refreshKey();
    }
}
