package com.syrenix.generator.element;

import com.syrenix.element.BorderFormat;
import com.syrenix.model.ValueScope;
import com.syrenix.model.ContextHolder;

import java.util.Vector;

/**
 * A row of a table layout: its cells, one for each control of the row, side by side.
 */
public final class ElementCollection extends ContextHolder
{
	TableLayout owner;

	/** the template row, or null for a row a format built */
	LeafNode element;

	LayoutCell[] cells;

	/**
	 * The row of a template: one cell for each control that is not splittable, each starting where
	 * the one before ends.
	 */
	ElementCollection(TableLayout owner, LeafNode element)
	{
		super(element);
		this.owner = owner;
		this.element = element;

		Object[] items = element.getControls().toArray();
		int n = element.getControls().size();

		Vector v = new Vector(n);
		float x = 0;
		for (int i = 0; i < n; i++)
		{
			BorderFormat control = (BorderFormat) items[i];
			if (control.isSplittable())
				continue;

			LayoutCell cell = new LayoutCell(control, x);
			x += cell.minWidth;
			v.add(cell);
		}
		setCells(v);
	}

	/**
	 * A row whose cells are already laid out (see TableLayout(ValueScope, Column[], ElementList)).
	 */
	public ElementCollection(ValueScope row, Vector cells)
	{
		super(row);
		setCells(cells);
	}

	private void setCells(Vector v)
	{
		cells = (LayoutCell[]) v.toArray(new LayoutCell[v.size()]);
		for (int i = 0; i < cells.length; i++)
			cells[i].group = this;
	}

	public LayoutCell[] getCells()
	{
		return cells;
	}

	public LayoutCell getFirstCell()
	{
		return cells[0];
	}

	public LayoutCell getLastCell()
	{
		return cells[cells.length - 1];
	}

	/**
	 * The element the row applies to, or null.
	 */
	ElementNode resolveBinding(GenContext gc) throws com.syrenix.api.generator.GeneratorException
	{
		return element.getContent().matchElement(gc);
	}
}
