/*
 * Lets the user pick one or more element types of a type model, starting from an existing list of
 * chosen types. The constructor first fills the StateStore and the parent type. It then builds an
 * ElementTypePanel around that same store, so every add or remove made in the panel shows up in
 * this dialog's getters. Finishing is refused while the store is empty.
 */
package com.syrenix.attributes;

import com.syrenix.util.MessageDialogs;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;
import com.syrenix.data.UnionElementType;
import com.syrenix.data.ElementType;
import com.syrenix.gui.components.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class ElementTypeDialog extends BaseDialog {

	private ElementType parentType;

	/**
	 * Chosen types keyed by their index, so a type added twice is held once; the panel edits this
	 * same store.
	 */
	private StateStore selection = new StateStore();

	public ElementTypeDialog(BaseDialog owner, ElementType elementType,
			Vector currentTypes, int[] viewTypes, int view,
			boolean showHidden) {

		super(owner, true, false);

		// Must run before initView, because the panel reads selection and parentType when it is
		// built.
		initFromList(elementType, currentTypes, viewTypes, showHidden);
		initView(viewTypes, view, showHidden);
	}

	/**
	 * Seeds the selection from one type, taking each member of a union instead of the union
	 * itself; a null type leaves the selection empty and only sets the parent type.
	 */
	private void initFromType(ElementType parentElementType,
			ElementType currentType, int[] viewTypes, boolean showHidden) {

		this.parentType = parentElementType != null ? parentElementType
				: context.getTypeModel().getRootType();

		if (currentType == null)
			return;

		if (viewTypes == null)
			viewTypes = ElementTypePanel.DEFAULT_VIEWS;

		if (currentType.isUnion()) {

			ElementType[] mtypes = ((UnionElementType) currentType)
					.getMembers();

			for (int i = mtypes.length; --i >= 0;)
				addIfMatching(mtypes[i], showHidden);
		} else
			addIfMatching(currentType, showHidden);
	}

	private void initFromList(ElementType parentElementType, Vector ctypes,
			int[] viewTypes, boolean showHidden) {

		// A null parent falls back to the model's root type.
		this.parentType = parentElementType != null ? parentElementType
				: context.getTypeModel().getRootType();

		if (ctypes == null)
			return;

		if (viewTypes == null)
			viewTypes = ElementTypePanel.DEFAULT_VIEWS;

		for (Enumeration e = ctypes.elements(); e.hasMoreElements();)
			addIfMatching((ElementType) e.nextElement(), showHidden);
	}

	private void addIfMatching(ElementType type, boolean showHidden) {

		// Types owned by another type model are dropped, and wildcard types are kept only when
		// hidden types are shown.
		if (type.getOwner() != context.getTypeModel())
			return;

		if (type.isWildcard()) {
			if (showHidden)
				selection.put(type.getIndex(), type);
		} else
			selection.put(type.getIndex(), type);
	}

	private void initView(int[] viewTypes, int view, boolean showHidden) {

		setTitle("Select Element Type(s)");

		ElementTypePanel panel = new ElementTypePanel(context, selection,
				parentType, viewTypes, view, showHidden);
		panel
				.setBorder(new CompoundBorder(SwingUtils.createPanelBorder(),
						new EmptyBorder(2, 2, 2, 2)));

		Container pane = getContentPane();
		pane.setLayout(new BorderLayout(4, 4));
		pane.add(panel, BorderLayout.CENTER);
		pane.add(addButtons(OK_CANCEL_HELP_BUTTONS), BorderLayout.SOUTH);

		installEscapeKey();
		pack();
		centerOnOwner();
	}

	/*********************************************************************/
	/* BaseDialog hooks */
	/*********************************************************************/

	@Override
	public boolean canFinish() {

		// Keeps the dialog open and shows an error until at least one type is selected.
		if (!selection.isEmpty())
			return true;

		MessageDialogs.showError(this, "At least one Element Type must "
				+ "be selected !", "SyreNix");

		return false;
	}

	/*********************************************************************/
	/* Public interface */
	/*********************************************************************/

	public ElementType getSelectedType() {

		// Merges all chosen types into one type through the model; the order is that of the
		// store's values.
		return context.getTypeModel().getCompositeType(
				new Vector(selection.values()));
	}

	public int getSelectedCount() {
		return selection.size();
	}

	public Vector getSelectedTypes() {

		Vector v = new Vector(selection.values());
		// Returned in name order, matching the panel's list.
		Collections.sort(v, ElementType.BY_NAME_COMPARATOR);

		return v;
	}
}
