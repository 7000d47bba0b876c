/*
 * Draws a colored section as a horizontal rule whose style is picked by the section's column count
 * (1 to 4; other counts draw nothing), centered in a height of the thickness plus 2. applyState
 * sets the thickness before delegating to the superclass, so painting and the preferred size use
 * the new value.
 */
package com.syrenix.editor;

import com.syrenix.expression.ComponentPanel;
import com.syrenix.ui.format.OptionsPage;
import com.syrenix.ui.SwingUtils;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.element.ColoredSection;
import com.syrenix.element.StyledElement;
import com.syrenix.util.Messages;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

class SingleRow extends Row
{
	private ColoredSection section;
	private int lineThickness;

	@Override
	protected void init(AreaPanel area, StyledElement elem)
	{
		super.init(area, elem);
		this.section = (ColoredSection) element;
		setOpaque(false);
	}

	@Override
	protected void onInitialized()
	{
	}

	@Override
	public Dimension getPreferredSize()
	{
		return new Dimension(0, lineThickness + 2);
	}

	@Override
	protected void paintComponent(Graphics graph)
	{
		Dimension thisSize = getSize();
		Insets border = getInsets();
		int width = thisSize.width - border.left - border.right;
		int x0 = border.left;
		// Centers the rule vertically; e.g. height 8, no insets and thickness 6 give y0 = 1.
		int y0 = border.top + (thisSize.height - border.top - border.bottom - lineThickness) / 2;

		graph.setColor(section.getColor());
		switch (section.getColumns())
		{
		case 1:
			graph.fillRect(x0, y0, width, lineThickness);
			break;
		case 2:
			// two thin lines separated by a gap of the same thickness
			int delta = lineThickness / 3;
			// When two pixels are left over (e.g. thickness 8 uses only 6), shifting down one
			// keeps the pair centered.
			if (lineThickness % 3 == 2)
				y0++;
			graph.fillRect(x0, y0, width, delta);
			graph.fillRect(x0, y0 + delta + delta, width, delta);
			break;
		case 3:
			SwingUtils.paintHorizontalBar(graph, x0, y0, width, lineThickness);
			break;
		case 4:
			SwingUtils.paintHorizontalDotLine(graph, x0, y0, width, lineThickness);
			break;
		}
	}

	@Override
	public void applyState(boolean isExpandable)
	{
		// An explicit format value scales the section's ratio to pixels, with a floor of 3 for the
		// double line so each part is at least 1 pixel; otherwise the defaults are 6 or 2.
		if (section.getFormat().hasValueOf(268435458))
			this.lineThickness = Math.max(getContext().scaleToPixels(section.getRatio()), (section.getColumns() == 2 ? 3 : 1));
		else
			this.lineThickness = (section.getColumns() == 2 ? 6 : 2);
		super.applyState(isExpandable);
	}

	/** Called from super class to build the Properties dialog. */
	@Override
	protected TabbedDialog createPropertiesDialog(String title)
	{
		MainWindow f = getContext();
		TabbedDialog dialog = new TabbedDialog(f, title);
		dialog.addPage(new ComponentPanel(f, section, isNew));
		dialog.addPageWithFlag(new OptionsPage(f, section), isNew);
		return dialog;
	}

	@Override
	public void refresh()
	{
		getEditor().setSelectedItem(view);
	}

	@Override
	public Dimension getPreferredSizeAt(int lineNo)
	{
		return null;
	}

	@Override
	public String getTextFor(int lineNo, Dimension size)
	{
		return Messages.EMPTY;
	}

	@Override
	public void setSizeFor(int lineNo, Dimension size)
	{
	}
}
