/*
 * Builds a modal dialog that shows a registry's type hierarchy in a browsing tree with a single
 * close button. The two constructors differ only in the owner window they hand to the base dialog,
 * and both then lay out the content through the shared layout method.
 */
package com.syrenix.gui.typeexplorer;

import com.syrenix.util.SwingUtils;
import com.syrenix.editor.MainWindow;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 *    Dialog used for exploring DSM types.
 */

public class DsmTypeExplorerDialog extends com.syrenix.ui.BaseDialog {

	public DsmTypeExplorerDialog(MainWindow owner, com.syrenix.data.TypeRegistry typeRegistry)
	{
		super(owner, true, true);
		buildLayout(typeRegistry);
	}

	public DsmTypeExplorerDialog(com.syrenix.ui.BaseDialog owner, com.syrenix.data.TypeRegistry typeRegistry)
	{
		super(owner, true, true);
		buildLayout(typeRegistry);
	}

	private void buildLayout(com.syrenix.data.TypeRegistry typeRegistry)
	{
		setTitle("DSM Type Explorer");
		// The tree starts at the registry's any-type, has no view filter and gets a null selection
		// store, since this dialog only browses and collects no choice.
		ElementTypeSelector tree =
			new ElementTypeSelector(context, null, typeRegistry.getAnyType(), ElementTypeSelector.NO_VIEWS, true, true);

		tree.setBorder(new CompoundBorder(
			SwingUtils.createPanelBorder(),
			new EmptyBorder(2, 2, 4, 2) ));

		Container pane = getContentPane();
		pane.setLayout(new BorderLayout(3,3));
		getContentPane().add(tree, "Center");
		pane.add(createButtonPanel(CLOSE_ONLY), "South");
		installEscapeKey();
		// The order matters here: pack sets the preferred size first, then the stored bounds are
		// restored and the window is centered last.
		pack();
		resetLayoutKey();
		restoreBounds();
		centerOnScreen();
	}
}
