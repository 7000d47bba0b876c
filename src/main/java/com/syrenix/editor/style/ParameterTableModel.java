package com.syrenix.editor.style;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.element.ParamList;
import com.syrenix.element.TemplateParameter;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the parameter table: one {@link ParameterNode} per parameter, nested by the
 * dotted parameter names; only the rows whose ancestors are all open are visible. Every cell
 * holds the node of its row.
 */
final class ParameterTableModel extends AbstractTableModel {

    private static final String[] COLUMN_NAMES = {"Name", "Type", "Description", "?"};

    private ParamList parameters;

    /** All nodes in list order */
    private ParameterNode[] nodes = new ParameterNode[0];

    /** The visible nodes in table order */
    private Vector visibleRows = new Vector();

    ParameterTableModel(ParamList parameters) {
        this.parameters = parameters;
        rebuild();
    }

    /**
     * Builds the nodes again from the parameter list. A parameter keeps the folding state of
     * its previous node.
     */
    void rebuild() {
        int size = parameters.size();
        nodes = new ParameterNode[size];
        ParameterNode[] chain = new ParameterNode[size + 1];
        int top = 0;
        for (int i = 0; i < size; i++) {
            TemplateParameter p = parameters.get(i);
            String name = p.getDisplayName();
            // The chain holds the enclosing nodes of the previous parameter; those not enclosing
            // this one are dropped.
            while (top > 0 && !name.startsWith(chain[top - 1].getName() + '.'))
                top--;
            ParameterNode parent = top > 0 ? chain[top - 1] : null;
            Object old = p.getUserData();
            int state = old instanceof ParameterNode ? ((ParameterNode) old).getState() : 0;
            ParameterNode node = new ParameterNode(p, parent, i, state);
            if (parent != null)
                parent.childCount++;
            p.setUserData(node);
            nodes[i] = node;
            chain[top++] = node;
        }
        computeVisibleRows();
    }

    /**
     * Recomputes which nodes are visible and their row indexes.
     */
    void computeVisibleRows() {
        visibleRows.clear();
        for (int i = 0; i < nodes.length; i++) {
            ParameterNode node = nodes[i];
            ParameterNode p = node.parentNode;
            while (p != null && p.getState() == 0)
                p = p.parentNode;
            if (p == null) {
                node.visibleIndex = visibleRows.size();
                visibleRows.add(node);
            } else
                node.visibleIndex = -1;
        }
    }

    /**
     * The node shown in the given table row.
     */
    ParameterNode getRow(int index) {
        return (ParameterNode) visibleRows.get(index);
    }

    public int getRowCount() {
        return visibleRows.size();
    }

    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    public Class getColumnClass(int column) {
        return FlexQueryTypes.OBJECT_CLASS;
    }

    public Object getValueAt(int row, int column) {
        return visibleRows.get(row);
    }
}
