/*
 * A tree node that forwards each query and action shown here to a ContextMenuProvider, letting
 * that provider take a place in the section tree. Its label is an empty string.
 */
package com.syrenix.ui;

import com.syrenix.element.TemplateElement;
import com.syrenix.util.Messages;

import javax.swing.JPopupMenu;

final class ForwardingNode extends SectionNode {
	private ContextMenuProvider delegate;

	ForwardingNode(ContextMenuProvider delegate) {
		this.delegate = delegate;
	}

	ContextMenuProvider getDelegate() {
		return delegate;
	}

	public DocTree getContext() {
		return delegate.getContext();
	}

	public SectionEditor getEditor() {
		return delegate.getEditor();
	}

	public TemplateElement getSourceNode() {
		return delegate.getSourceNode();
	}

	public ItemRowBox getView() {
		return delegate.getView();
	}

	public JPopupMenu createPopupMenu() {
		return delegate.createPopupMenu();
	}

	public void removeSelf2() {
		delegate.removeSelf2();
	}

	public boolean isEditable() {
		return delegate.isEditable();
	}

	public void refresh() {
		delegate.refresh();
	}

	public boolean isVisibleDefault() {
		return delegate.isVisibleDefault();
	}

	/**
	 * Example: a preferred height of 40 with 3 rows gives 37, and any result below 1 becomes 0.
	 */
	int getPreferredHeight2() {
		int h = delegate.getPreferredHeight() - delegate.getRowCount();

		return(h > 0) ? h : 0;
	}

	public String toString() {
		return Messages.EMPTY;
	}
}
