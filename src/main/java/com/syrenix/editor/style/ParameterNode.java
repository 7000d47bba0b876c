package com.syrenix.editor.style;

import com.syrenix.element.TemplateParameter;

/**
 * Row node of the parameter table. Parameters whose dotted name extends the name of
 * another parameter are shown as its children; a node with children can be folded.
 */
final class ParameterNode {

    /** The parameter shown by the node */
    final TemplateParameter parameter;

    /** The node of the enclosing parameter, null at the top level */
    final ParameterNode parentNode;

    /** Nesting level, 0 at the top */
    final int depth;

    /** Ordinal of the parameter in the parameter list */
    final int row;

    /** Index of the row in the table, -1 while hidden under a folded ancestor */
    int visibleIndex = -1;

    /** Number of child nodes */
    int childCount;

    /** 0 = open, 1 = folded */
    private int state;

    ParameterNode(TemplateParameter parameter, ParameterNode parentNode, int row, int state) {
        this.parameter = parameter;
        this.parentNode = parentNode;
        this.depth = parentNode != null ? parentNode.depth + 1 : 0;
        this.row = row;
        this.state = state;
    }

    /**
     * The full (dotted) name of the parameter.
     */
    String getName() {
        return parameter.getDisplayName();
    }

    /**
     * The name shown in the table: the part after the name of the parent.
     */
    String getDisplayName() {
        String name = getName();
        return parentNode != null ? name.substring(parentNode.getName().length() + 1) : name;
    }

    /**
     * Whether the node has children that can be folded.
     */
    boolean isEnabled() {
        return childCount > 0;
    }

    /**
     * Whether the folder is folded (state 1). The table takes a folded folder with its whole
     * subtree, and the renderer draws it with the folded icon.
     */
    boolean isExpanded() {
        return state != 0;
    }

    /**
     * Whether the folder is open (state 0); the table reveals its rows after a toggle.
     */
    boolean isCollapsed() {
        return state == 0;
    }

    int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    int toggleState() {
        return state ^= 1;
    }
}
