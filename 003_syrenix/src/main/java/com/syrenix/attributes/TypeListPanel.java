/*
 * A panel that shows a list of selected element types as read-only, wrapped text, with a browse
 * button beside it. The button opens an ElementTypeDialog seeded with the current types, indexes
 * and DSM setting. On OK the list is replaced and the change listener fires. A popup on the text
 * area copies the types to the application clipboard and the system clipboard, or pastes items the
 * clipboard accepts for this panel. Setting new types saves the prior list, composed into one
 * type, so restoreSavedSelection can bring it back.
 */
package com.syrenix.attributes;

import com.syrenix.util.Selectable;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.SwingUtils;
import com.syrenix.data.UnionElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.data.ElementType;
import com.syrenix.gui.components.BaseDialog;
import com.syrenix.ui.AppContext;
import com.syrenix.ui.Clipboard;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A panel to select one or more element types.
 */

public class TypeListPanel extends JPanel
	implements ActionListener, MouseListener, Selectable
{
    
private AppContext owner;
/**
 * Passed unchanged to the selection dialog. setIndexes also resets selectedIndex to -1.
 */
private int[] selectedIndexes = null;
private int selectedIndex = -1;
private boolean allowDsmTypes = true, editable = false;

private ElementType currentType;
/**
 * A list of ElementType values shown in order. The dialog result replaces this object rather than
 * filling it.
 */
private Vector types = new Vector();
/**
 * The previous list composed into one type by the document model. Null means there is nothing to
 * restore.
 */
private ElementType savedSelection = null;

private JTextArea textArea;
private JButton selectButton;

/**
 * Only one listener is held; setting a new one replaces the old one.
 */
private ActionListener changeListener = null;

public TypeListPanel(AppContext top, int[] indexes, boolean allow_dsm)
{
    owner = top;
    
    selectedIndexes = indexes;
    allowDsmTypes = allow_dsm;
    
    // initialize components
    
    textArea = new JTextArea();
    textArea.setMargin(new Insets(0, 1, 0, 1));
    textArea.setRows(2);
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    // The text is only a display. Changes come from the dialog or from paste.
    textArea.setEditable(false);
    textArea.addMouseListener(this);

    selectButton = owner.getButtonFactory().createBrowseButton();
    selectButton.setToolTipText("Select Element Type");
    selectButton.addActionListener(this);
    
    setLayout(new BorderLayout(4, 0));
    add(new JScrollPane(textArea), BorderLayout.CENTER);

    add(SwingUtils.placeInPanel(selectButton, BorderLayout.NORTH),
            BorderLayout.EAST);
}
    
public void setToolTipText(String s)
{
    selectButton.setToolTipText(s);
}

public void setIndexes(int[] indexes)
{
	selectedIndexes = indexes;
	selectedIndex = -1;
}

public void setSelectedIndex(int idx) { selectedIndex = idx; }

public void setEditable(boolean b) { editable = b; }

/**
 * Changes the selected type.  The current (i.e. saved) selection becomes the
 * previous one, which can be restored via <code>restoreSavedSelection()</code>.
 */

public void setSelectedType(ElementType el)
{
    // The composed old list is saved before clearing, so a restore brings it back.
    savedSelection = buildSelection();
    
    types.clear();
    
    if (el != null)
    {
        // A union is split into its members, so the list shows each member separately. Restoring a
        // saved union therefore lists its members again.
        if (el.isUnion())
            ArrayUtil.addAll(types, ((UnionElementType) el).getMembers());
        else
            types.add(el);
    }
    
    updateText();
}

public void setSelectedTypes(ElementType[] type)
{
    savedSelection = buildSelection();
    
    types.clear();
    
    // Null clears the list without adding anything.
    if (type != null) ArrayUtil.addAll(types, type);
    
    updateText();
}

public void clearSavedSelection() { savedSelection = null; }

public void restoreSavedSelection()
{
    // Restoring counts as a new selection, so the current list becomes the saved one in turn.
    if (savedSelection != null)
        setSelectedType(savedSelection);
}

/**
 * Composes a single element type from the selected types.
 */

public ElementType buildSelection()
{
    return owner.getDocModel().composeType(types);
}

/**
 * Returns the selected element types as an array.
 */

public ElementType[] getSelectedTypes()
{
    return TypeRegistry.toTypeArray(types, false);
}

/**
 * Returns true if the current selection is empty.
 */

public boolean isSelectionEmpty() { return types.isEmpty(); }

private void updateText()
{
    StringBuffer buf = new StringBuffer();
    if (!types.isEmpty())
        for (int j = 0; j < types.size(); j++)
        {
            // The types are joined by a padded bar; types A and B show as "A  |  B".
            if (j > 0) buf.append("  |  ");
            buf.append(types.get(j).toString());
        }
    textArea.setText(buf.toString());
    // The caret is reset so the view scrolls back to the first type.
    textArea.setCaretPosition(0);
}

public void setCurrentType(ElementType el) { currentType = el; }
public ElementType getCurrentType() { return currentType; }

public void setEnabled(boolean enabled)
{
    // Only the text area and the button are switched. The superclass method is not called, so the
    // panel's own enabled state is unchanged.
    textArea.setEnabled(enabled);
    selectButton.setEnabled(enabled);
}

public void requestFocus() { selectButton.requestFocus(); }

/**
 * Sets the callback object, notification of which occurrs when the
 * element type selection changes.
 */

public void setChangeListener(ActionListener handler)
{
    changeListener = handler;
}

private void fireChange()
{
    // The event carries no command. Listeners can only tell that the selection changed.
    if (changeListener != null)
        changeListener.actionPerformed(
	        new ActionEvent(this, ActionEvent.ACTION_FIRST, null));
}

/**
 * Implementation of ActionListener.
 */

public void actionPerformed(ActionEvent evt)
{
    // Only an OK result replaces the list. After that, savedSelection is set to the new selection,
    // so a later restore returns to the dialog's choice rather than the list from before the
    // dialog.
    if (evt.getSource() == selectButton)
    {
        // bring up the element type selection dialog
    
        ElementTypeDialog tdlg = new ElementTypeDialog(
        								(BaseDialog) SwingUtils.findParentWindow(this),
        								getCurrentType(), types, selectedIndexes,
                                        selectedIndex, allowDsmTypes);
        tdlg.show();
    
        if (tdlg.isOk())
        {
            types = tdlg.getSelectedTypes();
            savedSelection = buildSelection();
            updateText();
		    fireChange();
        }
    }
    else
    {
        String command = evt.getActionCommand();
        
        // Copy puts every type on the application clipboard with the owner as source. It also
        // places text on the system clipboard with global names joined by " | ", so A and B give
        // "A | B".
        if (command.equals("Copy"))	// copy selection
        {
        	Clipboard cb = owner.getClipboard();
        	cb.clear();
        	cb.setSource(owner);
        	
        	StringBuffer buf  = new StringBuffer();
        	for (int j = 0; j < types.size(); j++)
        	{
        		ElementType el = (ElementType) types.get(j);
        		cb.addItem(el);
        		if (j > 0) buf.append(" | ");
        		buf.append(el.getGlobalName());
        	}
    		SwingUtils.copyToClipboard(buf.toString());
        }
        else if (command.equals("Paste"))
        {
        	// Paste discards the saved selection, so restoreSavedSelection does nothing until the
        	// next set.
        	savedSelection = null;
        	types.clear();
        	// Only clipboard items that pass accepts for this panel are returned and pasted.
        	Vector pasted = owner.getClipboard().getAcceptedItems(this);
        	for (int j = 0; j < pasted.size(); j++)
        		types.add(pasted.get(j));
        	
            updateText();
	        fireChange();
        }
    }
}

private void showPopup(MouseEvent e)
{
	// Popup triggers come on press on some platforms and on release on others. Both events are
	// routed here, and isPopupTrigger picks the right one.
	if (e.isPopupTrigger())
	{
		JPopupMenu pop = new JPopupMenu();
		
		JMenuItem item = new JMenuItem("Copy");
		pop.add(item);
		item.setActionCommand("Copy");
		item.addActionListener(this);
		// Copy is offered only when at least one type is listed.
		item.setEnabled(! types.isEmpty());
		
		item = new JMenuItem("Paste");
		pop.add(item);
		item.setActionCommand("Paste");
		item.addActionListener(this);
		// Paste needs the text area to be enabled or the panel to be editable, and the clipboard
		// to hold items this panel accepts.
		item.setEnabled((textArea.isEnabled() || editable) &&
									owner.getClipboard().hasAcceptedItems(this));
		
		SwingUtils.showPopupMenu(pop, textArea, e.getX(), e.getY());
	}
}

public void mousePressed(MouseEvent e) { showPopup(e); }
public void mouseReleased(MouseEvent e) { showPopup(e); }

public void mouseClicked(MouseEvent e) { }
public void mouseEntered(MouseEvent e) { }
public void mouseExited(MouseEvent e) { }

/**
 * Returns true if the object is an element type this panel accepts.
 */

public boolean accepts(Object obj)
{
    // Used by the clipboard for paste. Anything other than an ElementType is refused.
    if (!(obj instanceof ElementType))
        return false;
    
    ElementType el = (ElementType) obj;
    
    // element type must belong to the current model
    
    if (el.getOwner() != owner.getDocModel())
        return false;
    
    // builtin element types are rejected unless allowed
    
    if (!allowDsmTypes && el.isWildcard())
        return false;
    
    // An element type is accepted when it belongs to the current document model and, if DSM types
    // are not allowed, is not a wildcard.
    return true;
}
}
