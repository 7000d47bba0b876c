/*
 * Renders style list entries with an icon chosen by the style's type, and passes the style's
 * display format to a custom cell UI. The icon is dimmed whenever the owning component is
 * disabled. Disabled copies of the icons are made once, in the constructor, instead of for each
 * cell.
 */
package com.syrenix.ui.style;

import com.syrenix.gui.CellRendererUI;
import com.syrenix.element.NamedStyle;
import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.SwingPainter;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;

public class StyleItemRenderer extends DefaultListCellRenderer 
{
	private JComponent owner;
	private CellRendererUI cellUI = null;
	private Icon[] enabledIcons;
	private Icon[] disabledIcons;
	
	public StyleItemRenderer(AppContext appContext, JComponent owner)
	{
		this.owner = owner;
		cellUI = new CellRendererUI();
		setUI(cellUI);
		
		enabledIcons = new Icon[2];
		enabledIcons[0] = appContext.getResources().getIcon("com/syrenix/icons/dialogs/par-style.gif");
		enabledIcons[1] = appContext.getResources().getIcon("com/syrenix/icons/dialogs/char-style.gif");
		disabledIcons = new Icon[2];
		disabledIcons[0] = SwingPainter.createDisabledIcon(enabledIcons[0]);
		disabledIcons[1] = SwingPainter.createDisabledIcon(enabledIcons[1]);
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value, 
				int index, boolean isSelected, boolean cellHasFocus)
	{
		// The inherited call sets the text, colours and selection state before the icon is
		// replaced.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		if (value instanceof NamedStyle)
		{
			NamedStyle textStyle = (NamedStyle)value;
			// The style type indexes both arrays, so it must be 0 or 1: 0 selects the par-style
			// icon and 1 the char-style icon.
			setIcon(owner.isEnabled() ? enabledIcons[textStyle.getStyleType()] 
										: disabledIcons[textStyle.getStyleType()]);
			cellUI.setDisplayFormat(textStyle.getDisplayFormat());
		}
		
		return this;
	}
}
