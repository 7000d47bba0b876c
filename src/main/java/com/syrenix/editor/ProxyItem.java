/*
 * Forwards tree, style, model, renderer, popup menu, selection, expansion and refresh calls to a
 * wrapped NodeActions object, so that object can sit where a DocNode is expected. The view height
 * is derived from the delegate's values.
 */
package com.syrenix.editor;

import com.syrenix.element.TemplateElement;
import com.syrenix.util.Messages;

import javax.swing.JPopupMenu;

/**
 * A proxy adapter for {@link NodeActions}.  
 */
final class ProxyItem extends DocNode {
	/**
	 * Set only by the constructor and read by every forwarding method without a null check, so the
	 * delegate must not be null.
	 */
	private NodeActions delegate;
	
	ProxyItem(NodeActions delegate) {
		this.delegate = delegate;
	}
	
	NodeActions getDelegate() {
		return delegate;
	}

	public DocTree getTree() {
		return delegate.getTree();
	}

	public NodeAppearance getStyle() {
		return delegate.getStyle();
	}

	public TemplateElement getModel() {
		return delegate.getModel();
	}
	
	public NodeHeaderBox getRenderer() {
		return delegate.getRenderer();
	}

	public JPopupMenu createPopupMenu() {
		return delegate.createPopupMenu();
	}
	
	public void select() {
		delegate.select();
	}

	public boolean isExpanded() {
		return delegate.isExpanded();
	}
	
	public void refresh() {
		delegate.refresh();
	}

	public boolean isSelectable() {
		return delegate.isSelectable();
	}
	
	public int getViewHeight() {
		// The delegate's preferred height minus its depth, never below 0. For example, 10 - 12
		// gives 0.
		int h = delegate.getViewHeight() - delegate.getDepth();
		return h > 0 ? h : 0;
	}
	
	/**
	 * Unlike the other members, this is not forwarded to the delegate.
	 */
	public String toString() {
		return Messages.EMPTY;
	}
}
