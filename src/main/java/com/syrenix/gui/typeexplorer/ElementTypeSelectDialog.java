/*
 * Modal dialog that lets the user pick one or more element types in a tree and gives them back as
 * a sorted list or as one combined type. The constructor first fills the selection store from the
 * caller's current types and then builds the tree selector around that same store. After the
 * dialog closes, callers read the result through getSortedSelection, getSelectedType or
 * getSelectedCount. canConfirm refuses confirmation while the store is empty.
 */
package com.syrenix.gui.typeexplorer;

import com.syrenix.util.SwingUtils;
import com.syrenix.util.StateStore;
import com.syrenix.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 *    Dialog for selecting element types.
 */

public class ElementTypeSelectDialog extends com.syrenix.ui.BaseDialog {

	/**
	 * Anchor type handed to the selector; it falls back to the registry root when the caller
	 * passes null.
	 */
	private com.syrenix.data.ElementType selectedType;
	/**
	 * Chosen types keyed by each type's index, shared with the selector and read back by the
	 * accessors.
	 */
	private StateStore selectedTypes = new StateStore();

	public ElementTypeSelectDialog(com.syrenix.ui.BaseDialog owner, com.syrenix.data.ElementType anchorType, Vector selected,
	int[] typeFilter, int elementIndex, boolean withNested)
	{
		super(owner, true, false);
		addTypesFromVector(anchorType, selected, typeFilter, withNested);
		buildUi(typeFilter, elementIndex, withNested);
	}

	private void addRootTypes(com.syrenix.data.ElementType anchorType, com.syrenix.data.ElementType root, int[] typeFilter, boolean withNested)
	{
		selectedType = anchorType != null ? anchorType : context.getTypeRegistry().getRootType();
		if (root!= null) {
			if (typeFilter==null) typeFilter = com.syrenix.gui.typeexplorer.ElementTypeSelector.DEFAULT_VIEWS;
			if (root.isUnion()) {
				com.syrenix.data.ElementType[] members = ((com.syrenix.data.UnionElementType)root).getMembers();
				for(int i=members.length; --i >= 0; ) addType(members[i], withNested);
			}
			else addType(root, withNested);
		}
	}

	private void addTypesFromVector(com.syrenix.data.ElementType anchorType, Vector selected, int[] typeFilter, boolean withNested)
	{
		selectedType = anchorType != null ? anchorType : context.getTypeRegistry().getRootType();
		if (selected!=null) {
			if (typeFilter==null) typeFilter = com.syrenix.gui.typeexplorer.ElementTypeSelector.DEFAULT_VIEWS;
			Enumeration en = selected.elements();
			while(en.hasMoreElements()) {
				// Every element must be an ElementType, or the cast throws ClassCastException.
				com.syrenix.data.ElementType type = (com.syrenix.data.ElementType)en.nextElement();
				addType(type, withNested);
			}
		}
	}

	private void addType(com.syrenix.data.ElementType type, boolean withNested)
	{
		// Types owned by another registry are dropped without notice, so the store only holds
		// types of the current registry.
		if (type.getOwner() != context.getTypeRegistry()) return;
		// Wildcard types are kept only when nested types are allowed; a non-wildcard type is kept
		// in either case.
		if (type.isWildcard()) {
			if (withNested) selectedTypes.put(type.getIndex(), type);
		}
		else {
			selectedTypes.put(type.getIndex(), type);
		}
	}

	private void buildUi(int[] typeFilter, int elementIndex, boolean withNested)
	{
		setTitle("Select Element Type(s)");

		com.syrenix.gui.typeexplorer.ElementTypeSelector selector =
			new com.syrenix.gui.typeexplorer.ElementTypeSelector(context, selectedTypes, selectedType, typeFilter, elementIndex, withNested);

		selector.setBorder(new CompoundBorder(
			SwingUtils.createPanelBorder(),
			new EmptyBorder(2, 2, 2, 2) ));

		Container pane = getContentPane();
		pane.setLayout(new BorderLayout(4,4));
		pane.add(selector, "Center");
		pane.add(createButtonPanel(OK_CANCEL_HELP), "South");
		installEscapeKey();
		pack();
		centerOnScreen();
	}

	public boolean canConfirm()
	{
		// Returning false refuses confirmation and shows an info message, so an empty selection
		// cannot be confirmed.
		if(selectedTypes.isEmpty()) {
			ErrorReporter.showInfoDialog(this,
				"At least one Element Type must be selected !", "SyreNix");
			return false;
		}
		return true;
	}

	public com.syrenix.data.ElementType getSelectedType()
	{
		// All chosen types are folded by the registry into one type, so two chosen types come back
		// as a single value.
		return context.getTypeRegistry().makeUnionFromList(
			new Vector(selectedTypes.values())
		);
	}

	public int getSelectedCount()
	{
		return selectedTypes.size();
	}

	/**
	 *    Returns Vector of com.syrenix.data.ElementType objects
	 */

	public Vector getSortedSelection()
	{
		Vector list = new Vector(selectedTypes.values());
		// Sorting by name gives callers a display order that does not depend on the store's key
		// order.
		Collections.sort(list, com.syrenix.data.ElementType.NAME_ORDER);
		return list;
	}
}
