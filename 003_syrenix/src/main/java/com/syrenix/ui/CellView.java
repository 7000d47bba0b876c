/*
 * Exposes a cell's row layout, Swing component, selection setter and nesting level.
 */
package com.syrenix.ui;

import javax.swing.JComponent;

public interface CellView extends TemplateOwner {

	static final int DEFAULT_ROW_HEIGHT = 24;
	
	AreaRowView2 getLayout();

	JComponent getComponent();

	void setSelected(boolean on);

	int getLevel();

}
