/*
 * Shows the line-style codes from a property's choice list in a combo box, drawing each entry as a
 * line pattern instead of text. setup installs the renderer, so it must run before loadValue,
 * which passes the same choice codes to both the renderer and the combo.
 */
package com.syrenix.ui.style;

import com.syrenix.inspector.ComboPropertyEditor;
import com.syrenix.inspector.Property;
import com.syrenix.inspector.PropertyInspector;
import com.syrenix.gui.components.SwingPainter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
	A combobox editor to display and edit line style.
**/

public final class LineStyleComboBox extends ComboPropertyEditor
{
	static final Class CLASS = (new LineStyleComboBox()).getClass();
	private LineStyleRenderer renderer;	

	public LineStyleComboBox()
	{
	}

	@Override
	public void setup(PropertyInspector inspector)
	{
		super.setup(inspector);
		comboBox.setRenderer(renderer = new LineStyleRenderer(comboBox));
	}

	@Override
	public void loadValue(Property property)
	{
		super.loadValue(property);
		
		int[] values = property.getChoices();
		renderer.setLineStyles(values);
		setChoices(values);
	}
	
	private static class LineStyleRenderer extends DefaultListCellRenderer
	{
		private JComboBox combo;
		/**
		 * Starts with one code so that the fallback in getListCellRendererComponent has an element
		 * before setLineStyles is called.
		 */
		private int[] lineSizes = {0};
		private int styleCode;
		
		LineStyleRenderer(JComboBox combo)
		{
			this.combo = combo;
		}
	
		void setLineStyles(int[] list)
		{
			lineSizes = list;
		}
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value, 
				int index, boolean isSelected, boolean cellHasFocus)
		{
			// Values that are not Integers, such as a null selection, draw the first choice. A
			// single space is passed as the text, so the label keeps its height but shows no
			// words.
			styleCode = (value instanceof Integer) ? ((Integer)value).intValue() : lineSizes[0];
			return super.getListCellRendererComponent(
					list, " ", index, isSelected, cellHasFocus);
		}
		
		@Override
		public void paint(Graphics g)
		{
			super.paint(g);
	
			// Constants to define the width of the padding and line
	
			Dimension rs = getSize();
			// Example: a cell 100 pixels wide gives a 90 pixel line that starts at x 5, centred.
			int barStubs = rs.width * 9 / 10;
			int barStart = (rs.width - barStubs) / 2;
			
			g.setColor(combo.isEnabled() ? MetalLookAndFeel.getControlTextColor()
										: MetalLookAndFeel.getControlDisabled());

			// Codes outside 1 to 4 draw no line. In a cell 20 pixels high, code 1 puts a 2 pixel
			// bar at y 9, and code 2 puts two bars at y 7 and y 11.
			switch (styleCode)
			{
			case 1:
				{
					final int thinness = 2;
					g.fillRect(barStart, (rs.height-thinness+1)/2, barStubs, thinness);
				}
				break;
			case 2:
				{
					final int thinness = 2;
					final int bottomGap = 4;
					g.fillRect(barStart, (rs.height-(bottomGap+thinness)+1)/2, barStubs, thinness);
					g.fillRect(barStart, (rs.height-(bottomGap+thinness)+1)/2+bottomGap, barStubs, thinness);
				}
				break;
			case 3:
				{
					final int thinness = 2;
					SwingPainter.paintHorizontal(
						g, barStart, (rs.height-thinness+1)/2, barStubs, thinness);
				}
				break;
			case 4:
				{
					final int thinness = 2;
					SwingPainter.paintHorizontalStyled(
						g, barStart, (rs.height-thinness+1)/2, barStubs, thinness);
				}
				break;
			}
		}
	}
}
