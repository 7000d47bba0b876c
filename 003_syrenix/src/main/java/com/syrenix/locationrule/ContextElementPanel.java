package com.syrenix.locationrule;

import com.syrenix.api.SyreNixException;
import com.syrenix.expression.AbstractSorter;
import com.syrenix.expression.AttributeKey;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Sorting-key editor for the context element; the key is always named "contextElement.name".
 */
public class ContextElementPanel extends AttributeEditorPanel {


	ContextElementPanel(SortingPanel ownerPanel) {
		super(ownerPanel);

		final AttributeKey axis;
		AbstractSorter aSorter = valueHolder.getSortingKey();
		// Starts from the owner's existing sorting key when there is one, otherwise from an empty
		// key.
		if (aSorter != null) axis = aSorter.createSorter();
		else axis = new AttributeKey();

		JPanel p1 = new JPanel(new BorderLayout());
		p1.add(buildKeyPanel(8, 4, 6, 3), BorderLayout.NORTH);

		listener = new OrderingPanel(this, axis);
		p1.add(listener, BorderLayout.SOUTH);
		add(p1, BorderLayout.NORTH);

		add(new JPanel(), BorderLayout.CENTER);
		// Runs after listener is assigned so the first key built already carries the ordering
		// settings.
		refreshKey();
	}

	@Override
	AbstractSorter readValue() {
		AttributeKey axis = new AttributeKey("contextElement.name");

		// listener is null until the constructor assigns it; the key then keeps its default
		// ordering.
		if (listener != null) listener.applyTo(axis);

		//  the key is returned even when it cannot be prepared
		try {
			axis.prepare(context.getModel(), getType(), null, false);
		}
		catch (SyreNixException x) {}

		return axis;
	}
}
