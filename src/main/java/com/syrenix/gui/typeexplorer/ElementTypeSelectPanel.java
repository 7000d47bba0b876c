/*
 * Compact field that shows the chosen element types as text, with a browse button beside it. The
 * browse button opens ElementTypeSelectDialog seeded with the current list. On OK the sorted
 * result replaces the list, the text is rebuilt and the optional action listener is notified. A
 * right-click popup copies the list into the editor's shared selection and the clipboard, or
 * pastes types back from that selection through accepts. setType and setTypes keep a snapshot of
 * the previous list as one type, so restoreSavedTypes can undo a change.
 */
package com.syrenix.gui.typeexplorer;

import com.syrenix.util.ArrayUtil;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.Selectable;
import com.syrenix.editor.MainWindow;
import com.syrenix.editor.SelectionState;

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
 *    UI component that allows user to select one or several element types.
 */

public class ElementTypeSelectPanel extends JPanel
	implements ActionListener, MouseListener, Selectable
{
	private MainWindow owner;
	/**
	 * Type filter passed on to the dialog; when it is null the dialog uses its default views.
	 */
	private int[] typeIndices = null;
	/**
	 * -1 means no element index; setTypeIndices resets it to -1 whenever the filter changes.
	 */
	private int elementIndex = -1;
	private boolean includeNested = true;
	private boolean pasteAllowed = false;
	private com.syrenix.data.ElementType selectedType;
	/**
	 * Current types in display order; a dialog OK replaces this with a new Vector.
	 */
	private Vector types = new Vector();
	/**
	 * Previous list folded into one type for restoreSavedTypes; null means there is nothing to
	 * restore.
	 */
	private com.syrenix.data.ElementType savedTypes = null;

	private JTextArea textArea;
	private JButton selectButton;
	private ActionListener actionListener = null;

	public ElementTypeSelectPanel(MainWindow owner, int[] typeIndices, boolean withNested)
	{
		this.owner = owner;
		this.typeIndices = typeIndices;
		this.includeNested = withNested;

		textArea = new JTextArea();
		textArea.setMargin(new Insets(0,1,0,1));
		textArea.setRows(2);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setEditable(false);
		textArea.addMouseListener(this);
		selectButton = owner.getButtonFactory().createBrowseButton();
		selectButton.setToolTipText("Select Element Type");
		selectButton.addActionListener(this);

		setLayout(new BorderLayout(4,0));
		add(new JScrollPane(textArea), "Center");
		add(SwingUtils.wrapInPanel(selectButton, "North"), "East");
	}

	public void setToolTipText(String text)
	{
		selectButton.setToolTipText(text);
	}

	public void setTypeIndices(int[] value)
	{
		typeIndices = value;
		elementIndex = -1;
	}

	public void setElementIndex(int value)
	{
		elementIndex = value;
	}

	public void setPasteAllowed(boolean paste)
	{
		pasteAllowed = paste;
	}

	public void setType(com.syrenix.data.ElementType type)
	{
		// The snapshot is taken before clearing, so the prior list can still be restored.
		savedTypes = snapshotTypes();
		types.clear();
		if (type != null) {
			// A union is split into its members in sorted order, so each member is shown and
			// edited separately.
			if (type.isUnion()) {
				ArrayUtil.addAll(types,
					((com.syrenix.data.UnionElementType)type).enumerateSorted());
			}
			else types.add(type);
		}
		updateText();
	}

	public void setTypes(com.syrenix.data.ElementType[] newTypes)
	{
		savedTypes = snapshotTypes();
		types.clear();
		if (newTypes!=null) ArrayUtil.addAll(types, newTypes);
		updateText();
	}

	public void clearSavedTypes()
	{
		savedTypes = null;
	}

	public void restoreSavedTypes()
	{
		// setType snapshots the current list again, so two calls in a row swap the last two lists:
		// with saved A and current B, the first call shows A and saves B, and the second shows B
		// again.
		if(savedTypes!=null) setType(savedTypes);
	}

	public com.syrenix.data.ElementType snapshotTypes()
	{
		return owner.getTypeRegistry().makeUnionFromList(types);
	}

	public com.syrenix.data.ElementType[] getTypesArray()
	{
		return com.syrenix.data.TypeRegistry.collectTypes(types, false);
	}

	public boolean isEmpty()
	{
		return types.isEmpty();
	}

	private void updateText()
	{
		StringBuffer sb = new StringBuffer();
		if (!types.isEmpty()) {
			for(int i=0; i < types.size(); i++) {
				// Types are joined with a spaced bar, so A, B and C show as "A  |  B  |  C".
				if(i>0) sb.append("  |  ");
				sb.append(types.get(i).toString());
			}
		}
		textArea.setText(sb.toString());
		// The caret returns to the start so the first type stays visible in the two-row area.
		textArea.setCaretPosition(0);
	}

	public void setSelectedType(com.syrenix.data.ElementType type)
	{
		this.selectedType = type;
	}

	public com.syrenix.data.ElementType getSelectedType()
	{
		return selectedType;
	}

	public void setEnabled(boolean b)
	{
		textArea.setEnabled(b);
		selectButton.setEnabled(b);
	}

	public void requestFocus()
	{
		selectButton.requestFocus();
	}

	public void setActionListener(ActionListener listener)
	{
		this.actionListener = listener;
	}

	private void fireAction()
	{
		if (actionListener!=null)
			actionListener.actionPerformed(
				new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == selectButton) {
			// The dialog copies the entries of types into its own store, so this list stays
			// unchanged unless the user presses OK.
			ElementTypeSelectDialog dialog = new ElementTypeSelectDialog(
				(com.syrenix.ui.BaseDialog)SwingUtils.findWindow(this), getSelectedType(), types, typeIndices, elementIndex,
				includeNested
			);
			dialog.show();
			if (dialog.isOkPressed()) {
				types = dialog.getSortedSelection();
				// The new list also becomes the saved snapshot, so restoreSavedTypes after an OK
				// gives back this same list.
				savedTypes = snapshotTypes();
				updateText();
				fireAction();
			}
		}
		else {
			String cmd = e.getActionCommand();
			if (cmd.equals("Copy")) {
				SelectionState state = owner.getSelection();
				// Copy replaces the editor-wide selection with these types and also puts their
				// global names on the clipboard, joined by " | ".
				state.reset();
				state.setContext(owner);
				StringBuffer sb = new StringBuffer();
				for(int i=0; i < types.size(); i++) {
					com.syrenix.data.ElementType type = (com.syrenix.data.ElementType)types.get(i);
					state.add(type);
					if (i > 0) sb.append(" | ");
					sb.append(type.getGlobalName());
				}
				SwingUtils.copyToClipboard(sb.toString());
			}
			else if(cmd.equals("Paste")) {
				// Paste clears the snapshot, leaving nothing to restore, and takes only the
				// selection entries that filter lets through for this panel.
				savedTypes = null;
				types.clear();
				Vector list = owner.getSelection().filter(this);
				for(int i=0; i < list.size(); i++) {
					types.add(list.get(i));
				}
				updateText();
				fireAction();
			}
		}
	}

	private void showPopup(MouseEvent e)
	{
		// Both press and release route here because platforms differ in which event is the popup
		// trigger.
		if (!e.isPopupTrigger()) return;

		JPopupMenu popup = new JPopupMenu();

		JMenuItem item = new JMenuItem("Copy");
		popup.add(item);
		item.setActionCommand("Copy");
		item.addActionListener(this);
		item.setEnabled(!types.isEmpty());

		item = new JMenuItem("Paste");
		popup.add(item);
		item.setActionCommand("Paste");
		item.addActionListener(this);
		// Paste is offered when the field is enabled or paste was allowed, and only if the shared
		// selection holds something this panel accepts.
		item.setEnabled((textArea.isEnabled() || pasteAllowed) && owner.getSelection().anyMatch(this));

		SwingUtils.showPopup(popup, textArea, e.getX(), e.getY());
	}

	public void mousePressed(MouseEvent e) { showPopup(e); }
	public void mouseReleased(MouseEvent e) { showPopup(e); }
	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}

	/**
	 * Filter used by Paste: only element types of this editor's registry, and wildcard types only
	 * when nested types are included.
	 */
	public boolean accepts(Object type)
	{
		if (!(type instanceof com.syrenix.data.ElementType)) return false;
		com.syrenix.data.ElementType et = (com.syrenix.data.ElementType)type;
		if (et.getOwner() != owner.getTypeRegistry()) return false;
		if (!includeNested && et.isWildcard()) return false;
		return true;
	}
}
