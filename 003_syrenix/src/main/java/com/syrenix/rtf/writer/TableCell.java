/*
 * Holds one RTF table cell. setup derives the cell's width, borders and definition from an Item.
 * begin and finish bracket its painting in an RtfGroup taken from a pool, and release resets
 * nested content and returns the cell to its pool. Contents collect blocks, nested rows and text
 * in order. The definition keeps four placeholders that buildBorders fills, so buildBorders needs
 * setup before it and release after it.
 */
package com.syrenix.rtf.writer;

import com.syrenix.util.ElementList;
import com.syrenix.util.Messages;
import com.syrenix.expression.Item;
import com.syrenix.section.ElementFlags;
import com.syrenix.element.Bounds;

import java.awt.Color;

final class TableCell
	{
	RtfDocumentContext table;
	private RtfRow document;
	private TableRowWriter	row;
	private RtfGroup	painter;
	private ElementList	contents = new ElementList();
	Bounds	padding = new Bounds();
	float	width;
	private BorderWriter[]	borders = null;
	private StringBuffer	cellDef;
	
	int	vertAlign;
	Color	background;
	boolean	noWrap;
	float	fixedHeight;

	void	setup( TableRowWriter r, Item item)
		{
		document = r.rowProps;
		row = r;
		table = document.docContext;
		
		padding.loadFrom( item, ElementFlags.CELL_PADDING);
		
		// For example, a cell width of 2000, a row left indent of 100, top padding of 50 and right
		// padding of 50 give 2000 - 200 - 50 - 50 = 1700.
		width = item.getCellWidth()
			- document.leftIndent * 2
			- padding.top
			- padding.right;
			
		// A pooled cell passes in the borders array from its previous use.
		borders = table.loadBorders( borders, ElementFlags.CELL_BORDERS, item);
		// Must follow the padding load and table lookup, since the definition reads padding, the
		// row indent and the color table; it also sets background and noWrap.
		cellDef = buildCellDef( item);
		vertAlign = item.getInt( 135270401);
		fixedHeight = item.getFloat( 139460610);
		}
		
	void	release()
		{
		document = null;
		Object[]	objects = contents.getArray();
		
		for (int i = contents.size(); --i >= 0; )
			{
			Object	o = objects[i];
			
			// Nested rows are finished and field writers reset; blocks and text are simply
			// dropped.
			if (o instanceof TableRowWriter)
				((TableRowWriter)o).finish();
				
			else if (o instanceof RtfFieldWriterBase)
				((RtfFieldWriterBase)o).reset();
			}
				
		contents.clear();
		cellDef = null;
		// After this the cell belongs to the pool and must not be used.
		table.cellPool.recycle( this);
		}
		
	void	begin()
		{
		painter = (RtfGroup)table.groupPool.take();
		
		if (painter == null)
			painter = new RtfGroup( table);
			
		painter.enterElement( this, 
			(int)padding.bottom + document.rightIndent,
			(int)padding.left + document.rightIndent);
		}
		
	void	finish()
		{
		painter.closeElement();
		painter = null;
		}
		
	RtfRow	getDocument()	{ return document; }

/*------------------------------------------------------------------------
	Sums the widths of all cells of the row and adds, for an enclosing
	cell of an outer table, its computed width minus its own width.
------------------------------------------------------------------------*/
	float	computeWidth()
		{
		float	width = 0;
		TableCell[]	cells = row.cells;
		
		for (int i = cells.length; --i >= 0; )
			width += cells[ i].width;
		
		// For example, cells of 1700 and 1300 give 3000; inside an outer cell whose row sums to
		// 5000 against its own 2000, the result is 6000. The recursion stops at a cell whose group
		// has no parent.
		TableCell	parent = document.group.parent;
		
		if (parent != null)
			width += parent.computeWidth() - parent.width;
			
		return width;
		}

	void	applyFlag( boolean flag)
		{
		Object[]	objects = contents.getArray();

		// Scanning from the end, only the last field writer in contents is switched.
		for (int i = contents.size(); --i >= 0; )
			{
			Object	o = objects[i];
				
			if (o instanceof RtfFieldWriterBase)
				{
				((RtfFieldWriterBase)o).setActive( flag);
				break;
				}
			}
		}
		
	private StringBuffer	buildCellDef( Item emit)
		{
		StringBuffer	b = new StringBuffer();
		int	merge = emit.getVerticalMerge();
		
		// A merge value of 1 writes no merge word, 0 writes \clvmrg and any other value writes
		// \clvmgf.
		if (merge != 1)
			{
			if (merge == 0)
				b.append( "\\clvmrg");
			else
				b.append( "\\clvmgf");
			}
			
		int	align = emit.getInt( 135270402);
		
		// The alignment value must be a valid index into CELL_VALIGN.
		b.append( RtfConstants.CELL_VALIGN[ align]);
		b.append( "%1%%2%%3%%4%");
		
		if (emit.isDefined( 137363457))
			{
			background = emit.getColor( 137363457);
			b.append( "\\clcbpat").append( table.getColorIndex( background));
			}
		else
			background = null;
			
		if (emit.getBoolean( 139460609))
			{
			b.append( "\\clNoWrap");
			noWrap = true;
			}
		else
			noWrap = false;
		
		int	size = (int)emit.getCellWidth();
			// we write the size even if flexible.
			
		switch ( emit.getWidthType())
			{
			case 2:
				b.append( "\\clftsWidth3\\clwWidth").append( String.valueOf( size));
				break;
				
			case 1:
				// Percent widths are written in fiftieths, so 40 becomes 2000.
				b.append( "\\clftsWidth2\\clwWidth").append( String.valueOf(
					(int)( emit.getPercentWidth() * 50)));
				break;
				
			case 0:
				// An automatic width writes no \clwWidth, and any other width type writes nothing.
				b.append( "\\clftsWidth1");
				break;
			}
			
	//	The row's left indent is added to each padding.
		if (padding.top > 0)
			{
			// For example, top padding of 60 and a row left indent of 100 give \clpadt160.
			int pBottom = (int)padding.top + document.leftIndent;
			b.append( "\\clpadt").append( String.valueOf( pBottom)).append( "\\clpadft3");
			}
			
		if (padding.right > 0)
			{
			int	pRight = (int)padding.right + document.leftIndent;
			b.append( "\\clpadr").append( String.valueOf( pRight)).append( "\\clpadfr3");
			}
			
	//	cellx is the right boundary of the cell
		int right = (int)document.size.left + (int)emit.getLeftOffset() + size;
			
		// For example, a row left of 0, a left offset of 1000 and a width of 2000 give \cellx3000.
		b.append( "\\cellx").append( String.valueOf( right));
		return b;
		}
	
	String	buildBorders( boolean pad1, boolean pad2, 
		boolean pad3, boolean pad4)
		{
		String[]	pads = new String[ 4];
		int[]	indexes = new int[ 4];
		
		// Each flag picks border i when true or border i+4 when false, so borders needs eight
		// entries; pad2 set to false takes borders[5].
		indexes[0] = pad1 ? 0 : 4;
		indexes[1] = pad2 ? 1 : 5;
		indexes[2] = pad3 ? 2 : 6;
		indexes[3] = pad4 ? 3 : 7;
		
		for (int i = 4; --i >= 0; )
			pads[i] = borders[ indexes[i]].withPrefix( RtfConstants.BORDER_SIDES[i]);
			
		return Messages.format( cellDef.toString(), pads);
		}

	void	addBlock( RtfBlock block)	{ contents.add( block); }
	void	addRow( TableRowWriter row)	{ contents.add( row); }
	void	addText( String text)
		{
		if (text.length() > 0)
			contents.add( (Object)text);	
		}
		
	String	joinContents( String delim)
		{
		StringBuffer	b = new StringBuffer();
		
		Object[]	objects = contents.getArray();
		
		for (int i = 0, n = contents.size(); i < n; i++)
			{
			Object	o = objects[i];
			b.append( o.toString());
			
		// nested rows are followed by the delimiter
			if (o instanceof TableRowWriter)
				b.append( delim);
			}
		
		return b.toString();
		}
	}
