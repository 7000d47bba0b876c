/*
 * A dialog that shows one element type in an ElementTypePanel with the standard views, above a row
 * that holds only a close button. Both constructors differ only in their owner, and both share
 * initContent. initContent lays out the window, packs it, then places and centers it. saveSize is
 * overridden so that it only sets ok.
 */
package com.syrenix.attributes;

import com.syrenix.util.SwingUtils;
import com.syrenix.data.ElementType;
import com.syrenix.gui.components.BaseDialog;
import com.syrenix.ui.AppContext;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class ElementTypeExplorer extends BaseDialog 
{
/**
 * Constructor.
 */

public ElementTypeExplorer(AppContext top, ElementType el)
{
	super(top, true, true);
    initContent(el);
}

public ElementTypeExplorer(BaseDialog dlg, ElementType el)
{
	super(dlg, true, true);
    initContent(el);
}

private void initContent(ElementType el)
{
	// A null argument is replaced by the document model's default type before the panel is built.
	if (el == null)
		el = context.getDocModel().getDefaultType();
	
    setTitle("Element Type Explorer");
    
    // init components
    
    ElementTypePanel typeTab = new ElementTypePanel(context, null, el,
										ElementTypePanel.STANDARD_VIEWS,
										-1, true);
    // The border is the same as in the DSM type explorer: the shared panel border outside a small
    // margin.
    typeTab.setBorder(new CompoundBorder(SwingUtils.createPanelBorder(),
										new EmptyBorder(2, 2, 4, 2)));
	
    Container cpane = getContentPane();
    cpane.setLayout(new BorderLayout(3, 3));
    cpane.add(typeTab, BorderLayout.CENTER);
    cpane.add(addButtons(CLOSE_ONLY_BUTTONS), BorderLayout.SOUTH);
    
    installEscapeKey();
    pack();
    
    resetDialogId();
    placeWindowAtDefaults();
    centerOnOwner();
}

/**
 * The override does nothing but set the ok flag.
 */
@Override
public void saveSize() { ok = true; }
}
