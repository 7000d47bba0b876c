/*
 * Lets the user pick and order the attributes the model sorts by, using an available list, a
 * selected list and a transfer button between them. Selected entries are resolved by name against
 * the attribute source taken from the context. After each change of membership the available list
 * is rebuilt as the source minus the selected list, so an entry appears in only one of them. The
 * selected list can be reordered by dragging or through a popup menu. The model changes only in
 * save, while saveTo and collectSettings carry the choice as attribute names through a StateStore.
 */
package com.syrenix.g.iteration;

import com.syrenix.data.AttributeEntry;
import com.syrenix.data.ElementMap;
import com.syrenix.gui.components.PaddedLayout;
import com.syrenix.gui.components.SwingPainter;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AttributeListPanel extends ScopePanelBase implements ActionListener, ListSelectionListener, MouseListener, MouseMotionListener
{
	private JList availableList;
	private JList selectedList;
	private DefaultListModel availableModel = new DefaultListModel();
	private DefaultListModel selectedModel = new DefaultListModel();
	private ElementMap attributeSource;
	private JButton moveButton;

	/**
	 * Entry under the left button when a press started on the selected list; it stays null when no
	 * drag is in progress.
	 */
	private AttributeEntry dragSource = null;
	private Cursor dropCursor;

	private static final int KEY_ATTRIBUTES = 200;

	AttributeListPanel(IterationScopePanel host)
	{
		super(host);

		Image dropImage = this.host.getResources().getImage("com/syrenix/icons/dialogs/drop-cursor.gif");
		if(dropImage != null)
		{
			dropCursor = getToolkit().createCustomCursor(
							dropImage, new Point(), "com/syrenix/icons/dialogs/drop-cursor.gif");
		}
		else
			dropCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);

		attributeSource = getContext().getAttributes();

		// load selected attributes
		HashMap acceptedNameMap = new HashMap();

		// Duplicate names in the model's sort list are added once, and names the source cannot
		// resolve are dropped.
		for(Enumeration e = model.getSortAttributes().elements(); e.hasMoreElements(); )
		{
			String attrName = ((AttributeEntry) e.nextElement()).getAttributeName();

			if(!acceptedNameMap.containsKey(attrName))
			{
				AttributeEntry attribute = attributeSource.findByName(attrName);
				if(attribute != null)
				{
					selectedModel.addElement(attribute);
					acceptedNameMap.put(attrName, attribute);
				}
			}
		}

		// load available attributes
		refreshAvailable();

		availableList = new JList(availableModel);
		SwingUtils.setupComponent((JComponent) availableList);
		availableList.setVisibleRowCount(3);
		availableList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		availableList.addListSelectionListener(this);

		selectedList = new JList(selectedModel);
		SwingUtils.setupComponent((JComponent) selectedList);
		selectedList.setVisibleRowCount(3);
		selectedList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		selectedList.addListSelectionListener(this);
		selectedList.addMouseListener(this);
		selectedList.addMouseMotionListener(this);

		moveButton = new JButton(">>");
		moveButton.setMargin(new Insets(1, 7, 1, 7));
		moveButton.setEnabled(false);
		moveButton.addActionListener(this);

		setLayout(new PaddedLayout(0, 4, new int[] { 1, 0, 1 }));

		JPanel available = new JPanel(new BorderLayout(0, 2));
		available.add(new JLabel("Available attributes:"), BorderLayout.NORTH);
		available.add(new JScrollPane(availableList), BorderLayout.CENTER);
		add(available);

		JPanel transfer = new JPanel(new ColumnLayout());
		transfer.add(moveButton);
		add(transfer);

		JPanel selected = new JPanel(new BorderLayout(0, 2));
		selected.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
		selected.add(new JLabel("Selected attributes:"), BorderLayout.NORTH);
		selected.add(new JScrollPane(selectedList), BorderLayout.CENTER);
		add(selected);
	}

	/**
	 * Rebuilds the available list from scratch in the source's order, skipping entries that the
	 * selected model contains, as judged by its contains check.
	 */
	private void refreshAvailable()
	{
		availableModel.clear();

		for(Enumeration e = attributeSource.getAll(); e.hasMoreElements(); )
		{
			AttributeEntry attribute = (AttributeEntry) e.nextElement();

			if(!selectedModel.contains(attribute))
				availableModel.addElement(attribute);
		}
	}

	@Override
	protected void refresh()
	{
		// The context may now supply different entry objects, so each selected entry is looked up
		// again by name. Order is kept and names missing from the new source are dropped.
		attributeSource = getContext().getAttributes();

		Object[] selectedAttrs = new Object[selectedModel.size()];
		selectedModel.copyInto(selectedAttrs);
		selectedModel.clear();

		for(int i = 0; i < selectedAttrs.length; i++)
		{
			AttributeEntry attribute = (AttributeEntry) selectedAttrs[i];
			AttributeEntry sourceAttr = attributeSource.findByName(attribute.getAttributeName());
			if(sourceAttr != null)
				selectedModel.addElement(sourceAttr);
		}

		refreshAvailable();
		// Both lists have just been rebuilt, so nothing is selected and the transfer button has no
		// direction.
		moveButton.setEnabled(false);
	}

	// ListSelectionListener for available and selected lists
	public void valueChanged(ListSelectionEvent e)
	{
		Object source = e.getSource();

		// Selecting in one list clears the other, so the button's arrow always points away from
		// the list that holds the selection. That clearSelection call fires this listener again
		// with index -1, and the index check below ignores it.
		if(source == availableList)
		{
			if(availableList.getSelectedIndex() >= 0)
			{
				moveButton.setEnabled(true);
				moveButton.setText(">>");
				selectedList.clearSelection();
			}
		}
		else if(source == selectedList)
		{
			if(selectedList.getSelectedIndex() >= 0)
			{
				moveButton.setEnabled(true);
				moveButton.setText("<<");
				availableList.clearSelection();
			}
		}
	}

	// MouseListener for selected list
	public void mousePressed(MouseEvent e)
	{
		if(e.getSource() == selectedList)
		{
			// Popup triggers are checked on both press and release because Swing platforms differ
			// in which of the two events carries the trigger.
			if(e.isPopupTrigger())
				showPopup(e);
			else if(SwingUtilities.isLeftMouseButton(e))
				dragSource = (AttributeEntry) selectedList.getSelectedValue();
		}
	}

	public void mouseReleased(MouseEvent e)
	{
		if(e.getSource() == selectedList)
		{
			// Ends any drag and restores the list's default cursor.
			dragSource = null;
			selectedList.setCursor(null);

			if(e.isPopupTrigger())
				showPopup(e);
		}
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	/**
	 * While dragging, each time the list selection moves onto another entry, the dragged entry
	 * swaps places with it. Because dragSource keeps pointing to the same object, it travels
	 * along. For example, in [A, B, C], dragging A onto B gives srcIndex 0 and dstIndex 1, and the
	 * list becomes [B, A, C].
	 */
	public void mouseDragged(MouseEvent e)
	{
		if(e.getSource() == selectedList && selectedModel.size() > 1)
		{
			selectedList.setCursor(dropCursor);

			AttributeEntry currSelectedValue = (AttributeEntry) selectedList.getSelectedValue();
			if(currSelectedValue != null && dragSource != null && currSelectedValue != dragSource)
			{
				int dstIndex = selectedList.getSelectedIndex();
				int srcIndex = selectedModel.indexOf(dragSource);
				selectedModel.set(dstIndex, dragSource);
				selectedModel.set(srcIndex, currSelectedValue);
			}
		}
	}

	// MouseMotionListener for selected list
	public void mouseMoved(MouseEvent e)
	{
	}

	/**
	 * Selects the row under the pointer before showing the menu, so the Move commands act on that
	 * row. Move Up is disabled on the first row and Move Down on the last, which keeps the
	 * neighbour index in actionPerformed within range.
	 */
	private void showPopup(MouseEvent e)
	{
		Point pos = e.getPoint();
		int selIndex = selectedList.locationToIndex(pos);

		if(selIndex >= 0)
		{
			selectedList.setSelectedIndex(selIndex);
			selectedList.ensureIndexIsVisible(selIndex);
			selectedList.requestFocus();

			JPopupMenu popupMenu = new JPopupMenu();

			JMenuItem mi = new JMenuItem("Move Up", host.icons.moveUpIcon);
			mi.setActionCommand("Move Up");
			mi.addActionListener(this);
			mi.setEnabled(selIndex > 0);
			popupMenu.add(mi);

			mi = new JMenuItem("Move Down", host.icons.moveDownIcon);
			mi.setActionCommand("Move Down");
			mi.addActionListener(this);
			mi.setEnabled(selIndex < selectedModel.size() - 1);
			popupMenu.add(mi);

			SwingUtils.showPopupMenu(popupMenu, selectedList, pos.x, pos.y);
		}
	}

	// ActionListener for available/selected attribute lists
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == moveButton)
		{
			// Moving right appends the chosen entries to the end of the selected list and then
			// selects them there. Each step looks up indexes after refreshAvailable, because that
			// call has already rebuilt the other list.
			if(availableList.getSelectedIndex() >= 0)
			{
				Object[] values = availableList.getSelectedValues();
				for(int i = 0; i < values.length; i++)
					selectedModel.addElement(values[i]);

				refreshAvailable();

				int[] selIndices = new int[values.length];
				for(int i = 0; i < values.length; i++)
					selIndices[i] = selectedModel.indexOf(values[i]);

				selectedList.setSelectedIndices(selIndices);
				int firstIndex = selIndices[0];
				selectedList.ensureIndexIsVisible(firstIndex);
				selectedList.requestFocus();
				return;
			}

			// Moving left removes the entries and selects them again in the rebuilt available
			// list, where they appear at their position in source order.
			if(selectedList.getSelectedIndex() >= 0)
			{
				Object[] values = selectedList.getSelectedValues();
				for(int i = 0; i < values.length; i++)
					selectedModel.removeElement(values[i]);

				refreshAvailable();

				int[] selIndices = new int[values.length];
				for(int i = 0; i < values.length; i++)
					selIndices[i] = availableModel.indexOf(values[i]);

				availableList.setSelectedIndices(selIndices);
				int firstIndex = selIndices[0];
				availableList.ensureIndexIsVisible(firstIndex);
				availableList.requestFocus();
				return;
			}
		}

		// The transfer button's command is its arrow text, so a click with neither list selected
		// falls through and returns below. The popup items set the Move Up and Move Down commands.
		// A move swaps the selected entry with its neighbour and keeps the selection on it.
		String cmd = e.getActionCommand();
		int selIndex = selectedList.getSelectedIndex();
		int newIndex = selIndex;

		if(cmd == "Move Up")
			--newIndex;
		else if(cmd == "Move Down")
			++newIndex;
		else
			return;

		AttributeEntry selValue = (AttributeEntry) selectedList.getSelectedValue();
		selectedModel.set(selIndex, selectedModel.getElementAt(newIndex));
		selectedModel.set(newIndex, selValue);

		selectedList.setSelectedIndex(newIndex);
		selectedList.ensureIndexIsVisible(newIndex);
		selectedList.requestFocus();
	}

	@Override
	public boolean checkInput()
	{
		// An empty selection is not rejected outright. The user is asked whether to keep it, and
		// the query's answer becomes the result.
		if(selectedModel.isEmpty())
		{
			String msg = Messages.format("%1%\n\nThe template with such a setting may not work properly!\nWould you like to save it anyway?",
						"No attributes selected !");
			return SwingPainter.dispatchQuery(selectedList, msg);
		}
		return true;
	}

	@Override
	public boolean save()
	{
		// Hands the model a new Vector holding the selected entries in display order. The result
		// is whatever the model's setter returns.
		int size = selectedModel.getSize();
		Vector selected = new Vector(size);
		for(int i = 0; i < size; i++)
			selected.add(selectedModel.elementAt(i));

		return model.setSortAttributes(selected);
	}

	@Override
	protected void saveTo(StateStore params)
	{
		// Stores names only, not entry objects, so collectSettings can resolve them against
		// whatever source is current at that time.
		int size = selectedModel.getSize();
		Vector selected = new Vector(size);
		for(int i = 0; i < size; i++)
			selected.add(((AttributeEntry) selectedModel.elementAt(i)).getAttributeName());

		params.put(KEY_ATTRIBUTES, selected);
	}

	@Override
	protected void collectSettings(StateStore params)
	{
		// Replaces the selection with the stored names in their stored order, skipping names the
		// current source does not know.
		Vector selected = (Vector) params.get(KEY_ATTRIBUTES);
		selectedModel.clear();
		for(int i = 0; i < selected.size(); i++)
		{
			String attrName = (String) selected.get(i);
			AttributeEntry attribute = attributeSource.findByName(attrName);
			if(attribute != null)
				selectedModel.addElement(attribute);
		}
		refreshAvailable();
	}

	@Override
	protected void reset()
	{
		// Clearing the selection moves every source attribute back to the available list.
		selectedModel.clear();
		refreshAvailable();
	}

}
