/*
 * Opens a modal explorer on an element type tree, falling back to the registry's root type when
 * the given type is null, with only a Close button below the tree. Escape is installed, then the
 * window is packed, given its restored bounds and centered.
 */
package com.syrenix.gui.typeexplorer;

import com.syrenix.util.SwingUtils;
import com.syrenix.editor.MainWindow;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 *    Dialog used for exploring element types.
 */

public class ElementTypeExplorerDialog extends com.syrenix.ui.BaseDialog {

	public ElementTypeExplorerDialog(MainWindow owner, com.syrenix.data.ElementType type)
	{
		super(owner, true, true);
		buildLayout(type);
	}

	public ElementTypeExplorerDialog(com.syrenix.ui.BaseDialog owner, com.syrenix.data.ElementType type)
	{
		super(owner, true, true);
		buildLayout(type);
	}

	private void buildLayout(com.syrenix.data.ElementType type)
	{
		// A null type falls back to the registry's root type.
		if (type == null) type = context.getTypeRegistry().getRootType();
		setTitle("Element Type Explorer");
		// The selector gets no selection store, shows all views and uses -1 for the element index,
		// so the tree is for browsing only.
		ElementTypeSelector tree =
			new ElementTypeSelector(context, null, type, ElementTypeSelector.ALL_VIEWS, -1, true);

		tree.setBorder(new CompoundBorder(
			SwingUtils.createPanelBorder(),
			new EmptyBorder(2, 2, 4, 2) ));

		Container pane = getContentPane();
		pane.setLayout(new BorderLayout(3,3));
		pane.add(tree, "Center");
		pane.add(createButtonPanel(CLOSE_ONLY), "South");
		installEscapeKey();
		// pack sets the default size first, so any bounds restored afterwards take its place.
		pack();
		resetLayoutKey();
		restoreBounds();
		centerOnScreen();
	}

	/**
	 * Overrides the base saveLayout. Here it only sets result to true.
	 */
	public void saveLayout()
	{
		result = true;
	}
}
