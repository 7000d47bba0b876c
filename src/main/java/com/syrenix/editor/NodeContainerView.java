/*
 * Renderer whose footer is a vertical Box holding the views of the node's children. It keeps that
 * box in step with child insertions, removals and moves, and passes activation and refresh calls
 * down to each child's renderer. Children added through addChild are activated at once, while
 * moveChild only re-inserts an existing view.
 */
package com.syrenix.editor;

import com.syrenix.element.TemplateElement;

import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.BoxLayout;

// ----------------------------- NodeContainerView --------------------------------
/**
 * Renderer whose footer holds the views of the child nodes.
 */
final class NodeContainerView extends NodeHeaderBox
{
    NodeContainerView(DocNode n) {
        super(n);
    }

    /**
     * Builds one view per child, in the order children() enumerates them.
     */
    protected Component createFooter()
    {
        // Initialize the container
        Box box =  new Box(BoxLayout.Y_AXIS);
        // Add the treeItems
        for(Enumeration children = node.children(); children.hasMoreElements();)
            box.add(((DocNode)children.nextElement()).createDefaultView());
        return box;
    }
    protected void onStateChanged(boolean expanded) {
        // Footer visibility is the inverse of the flag: hidden when expanded is true, shown when
        // it is false.
        footer.setVisible(!expanded);
    }
    /**
     * The cast is valid because createFooter returns a Box. The index follows Container.add rules.
     */
    void addChild(NodeHeaderBox node, int index) {
        ((Container)footer).add(node,index);
        node.activate();
    }
    void addChild(NodeHeaderBox node) { 
        ((Container)footer).add(node);
        node.activate();
    }
    void removeChild(NodeHeaderBox node) { 
        ((Container)footer).remove(node);
    }
    /**
     * The index counts after removal. Moving A to 2 in [A,B,C] gives [B,C] and then [B,C,A].
     */
    void moveChild(NodeHeaderBox node, int index) {
        ((Container)footer).remove(node);
        ((Container)footer).add(node,index);
    }
    /**
     * Depends only on the element type being TEMPLATE, not on the number of children.
     */
    boolean isEmpty() { return getElement().getType()==TemplateElement.TEMPLATE; }
 
    void activate() {
        super.activate();
        for(Enumeration children = node.children(); children.hasMoreElements();)
            ((DocNode)children.nextElement()).getRenderer().activate();
    }
    void refreshState(boolean expand) {
        super.refreshState(expand);
        // Children are always refreshed with true, whatever expand is.
        for(Enumeration children = node.children(); children.hasMoreElements();)
            ((DocNode)children.nextElement()).getRenderer().refreshState(true);
    }
    void refreshIfSection() {
        for(Enumeration children = node.children(); children.hasMoreElements();)
            ((DocNode)children.nextElement()).getRenderer().refreshIfSection();
    }
    void refreshIfTemplateCall() {
        for(Enumeration children = node.children(); children.hasMoreElements();)
            ((DocNode)children.nextElement()).getRenderer().refreshIfTemplateCall();
    }
}
