/*
 * Renders each stock-section in a list as a label with the section's name and an icon picked by
 * its type index. The constructor builds an icon table indexed by element type, and each cell
 * render looks the section's type up in that table.
 */
package com.syrenix.call;

import com.syrenix.ui.AppContext;
import com.syrenix.ui.Flags;
import com.syrenix.element.BaseElement;
import com.syrenix.element.Section;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

//----------------------------
// List cell renderer for stock-sections
//----------------------------

class SectionListCellRenderer extends DefaultListCellRenderer {
    private Icon[] icons;

    SectionListCellRenderer(AppContext ps) {
	// Sized to the full type table so any type index is in range; only types listed in MENU_TYPES
	// get an icon, so other types render without one.
	icons = new Icon[BaseElement.TYPE_TABLE.length];

	int typeIndex;
	for (int i = 0; i < BaseElement.MENU_TYPES.length; i++) {
	    typeIndex = BaseElement.MENU_TYPES[i];
	    // MENU_TYPES and MENU_ICON_NAMES are read in parallel: the i-th icon name belongs to the
	    // i-th menu type.
	    icons[typeIndex] = ps.getComponentFactory().getIcon(
		    Flags.MENU_ICON_NAMES[i]);
	}
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value,
	    int index, boolean isSelected, boolean cellHasFocus) {
	Section sect = (Section) value;
	// The name, not the section, goes to the default renderer, so the label text is the name while
	// selection colors still apply.
	JLabel lb = (JLabel) super.getListCellRendererComponent(list, sect
		.getName(), index, isSelected, cellHasFocus);
	lb.setIcon(icons[sect.getTypeIndex()]);
	return lb;
    }
}
