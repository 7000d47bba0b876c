package com.syrenix.gui.editors;

import com.syrenix.api.SyreNixException;
import com.syrenix.generator.element.AbstractRenderable;
import com.syrenix.generator.element.SortKey;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Sorting-key editor for the context element; the key is always named "contextElement.name".
 */
public class ContextPanel extends KeyPanelBase {


	ContextPanel(SortingPanel ownerPanel) {
		super(ownerPanel);

		final SortKey sortKey;
		AbstractRenderable oldKey = keyBinding.getSortingKey();
		// Starts from the owner's existing sorting key when there is one, otherwise from an empty
		// key.
		if (oldKey != null) sortKey = oldKey.getState();
		else sortKey = new SortKey();

		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(createKeyTypePanel(8, 4, 6, 3), BorderLayout.NORTH);

		optionsPanel = new SortingOptionsPanel(this, sortKey);
		topPanel.add(optionsPanel, BorderLayout.SOUTH);
		add(topPanel, BorderLayout.NORTH);

		add(new JPanel(), BorderLayout.CENTER);
		// Runs after optionsPanel is assigned so the first key built already carries the ordering
		// settings.
		refreshKeyValue();
	}

	@Override
	AbstractRenderable getKeyValue() {
		SortKey sortKey = new SortKey("contextElement.name");

		// optionsPanel is null until the constructor assigns it; the key then keeps its default
		// ordering.
		if (optionsPanel != null) optionsPanel.applyTo(sortKey);

		//  the key is returned even when it cannot be prepared
		try {
			sortKey.render(context.getTemplate(), getDefaultType(), null, false);
		}
		catch (SyreNixException x) {}

		return sortKey;
	}
}
