package com.syrenix.generator.element;

/**
 * A column of a table layout (TableLayout).
 */
public final class Column
{
	/** left and right edge of the column in the template */
	float start, end;

	/** end - start: the share of the table width */
	public float size;

	/** the column width as a percentage of the table width */
	float percent;

	/** the computed width */
	public float width;

	/** the alignment of the cells (LayoutCell.alignment) the column takes */
	int alignType;

	public Column()
	{
	}
}
