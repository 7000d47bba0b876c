/*
 * Pairs a color with its table index; entries compare by index, so sorting puts lower indexes
 * first.
 */
package com.syrenix.rtf;

import java.awt.Color;

final class ColorEntry implements Comparable
	{
	Color	color;
	int	index;

	ColorEntry( Color color, int idx) 
		{
		this.color = color;
		index = idx;
		}
		
	public int	compareTo( Object o) { return index - ((ColorEntry)o).index; }
	@Override
	public String	toString() { return ColorTable.colorKey( color); }
	}
