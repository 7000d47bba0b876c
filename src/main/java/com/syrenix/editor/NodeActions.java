/*
 * Contract a tree node exposes to its views: its tree, style, model element and renderer, depth
 * and height, expansion state, refresh, selection and popup menu.
 */
package com.syrenix.editor;

import com.syrenix.element.TemplateElement;

import javax.swing.JPopupMenu;

// Operations a tree node offers to its views
interface NodeActions
{
    DocTree getTree();
    NodeAppearance getStyle();
    TemplateElement getModel();
    NodeHeaderBox getRenderer();
    int  getDepth();
    int  getViewHeight();
    boolean isExpanded();    
    void refresh();
    boolean isSelectable();
    JPopupMenu createPopupMenu();
    void select();
    
}
