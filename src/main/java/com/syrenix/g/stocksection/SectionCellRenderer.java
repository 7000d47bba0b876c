/*
 * Renders each Section in a list as its name with an icon chosen by the section's kind. The icons
 * are looked up once in the constructor and kept in an array indexed by kind.
 */
package com.syrenix.g.stocksection;

import com.syrenix.editor.EditFlags;
import com.syrenix.editor.MainWindow;
import com.syrenix.element.Section;
import com.syrenix.element.BaseElement;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

class SectionCellRenderer extends DefaultListCellRenderer
{
	//--------------------------------------------------------------------------

	private Icon[] icons;

	//--------------------------------------------------------------------------

	SectionCellRenderer(MainWindow w)
	{
		super();

		// The array is sized for every kind, but only the document kinds get an icon, so a section
		// of another kind is drawn with no icon.
		icons = new Icon[BaseElement.ALL_KINDS.length];

		for (int j=0; j < BaseElement.DOCUMENT_KINDS.length; j++)
		{
			int type = BaseElement.DOCUMENT_KINDS[j];
			// STOCK_ICONS is read in the same order as DOCUMENT_KINDS, by position j, while the
			// icon is stored at the kind's own index.
			icons[type] = w.getButtonFactory().getIcon(EditFlags.STOCK_ICONS[j]);
		}
	}

	//--------------------------------------------------------------------------

	public Component getListCellRendererComponent (
		JList list, Object value, int index,
		boolean isSelected, boolean cellHasFocus )
	{
		Section s = (Section)value;

		// The section's name is passed as the value, so the label text is the name, not the
		// Section's toString.
		JLabel label = (JLabel)super.getListCellRendererComponent ( list,
																	s.getName(),
																	index, isSelected,
																	cellHasFocus );

		label.setIcon(icons[s.getKind()]);
		return label;
	}

	//--------------------------------------------------------------------------
}
