/*
 * Row view for a section node that stacks one panel per child node in a vertical box below its own
 * row. The child panels are created in child order when the extra component is built, and later
 * inserts, removals and moves edit that box directly. Activation, edits and refresh requests are
 * passed down to every child view.
 */
package com.syrenix.ui;

import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.BoxLayout;

final class ChildContainerView extends ItemRowBox {

	ChildContainerView(SectionNode item) {
		super(item);
	}

	protected Component createExtraComponent() {
		Box box = new Box(BoxLayout.Y_AXIS);

		for (Enumeration en = node.children(); en.hasMoreElements();) {
			SectionNode item = (SectionNode)en.nextElement();
			box.add(item.createPanel());
		}

		return box;
	}

	protected void applyOption(boolean hide) {
		// Hiding removes the whole child column from view in one step.
		extraComponent.setVisible(!hide);
	}

	void insertChild(ItemRowBox panel, int pos) {
		((Container)extraComponent).add(panel, pos);
		// A panel is activated only after it has been placed in the box.
		panel.activate();
	}

	void addChild(ItemRowBox panel) {
		((Container)extraComponent).add(panel);
		panel.activate();
	}

	void removeChild(ItemRowBox panel) {
		((Container)extraComponent).remove(panel);
	}

	void replaceChild(ItemRowBox panel, int index) {
		((Container)extraComponent).remove(panel);
		((Container)extraComponent).add(panel, index);
	}

	boolean isEmpty() {
		return getDataItem().getKind() == 0;
	}

	void activate() {
		super.activate();

		for (Enumeration en = node.children(); en.hasMoreElements();) {
			SectionNode item = (SectionNode)en.nextElement();
			// Children are activated after this row, in child order.
			item.getView().activate();
		}
	}

	void applyEdit(boolean logicChanged) {
		super.applyEdit(logicChanged);

		for (Enumeration en = node.children(); en.hasMoreElements();) {
			SectionNode item = (SectionNode)en.nextElement();
			// Children always receive true, whatever logicChanged this row was given.
			item.getView().applyEdit(true);
		}
	}

	void refreshIfElement() {
		// The container itself shows nothing to refresh; it only forwards the request to each
		// child view.
		for (Enumeration en = node.children(); en.hasMoreElements();) {
			SectionNode item = (SectionNode)en.nextElement();
			item.getView().refreshIfElement();
		}
	}

	void refreshIfBlock() {
		for (Enumeration en = node.children(); en.hasMoreElements();) {
			SectionNode item = (SectionNode)en.nextElement();
			item.getView().refreshIfBlock();
		}
	}
}
