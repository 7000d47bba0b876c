/*
 * A dialog that shows the type tree of a TypeRegistry in an ElementTypePanel, rooted at the
 * registry's root type with no extra views, above a row that holds only a close button. Both
 * constructors differ only in their owner, and both share init. init builds the content, packs,
 * then resets the dialog id, places the window and centers it on the owner.
 */
package com.syrenix.attributes;

import com.syrenix.util.SwingUtils;
import com.syrenix.data.TypeRegistry;
import com.syrenix.gui.components.BaseDialog;
import com.syrenix.ui.AppContext;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class DsmTypeExplorer extends BaseDialog 
{
	/**
	 * Constructor.
	 */
	
	public DsmTypeExplorer(AppContext top, TypeRegistry dsm)
	{
		super(top, true, true);
		init(dsm);
	}
	
	public DsmTypeExplorer(BaseDialog dlg, TypeRegistry dsm)
	{
		super(dlg, true, true);
		init(dsm);
	}
	
	private void init(TypeRegistry dsm)
	{
		setTitle("DSM Type Explorer");
		
	    // init components
	    
	    ElementTypePanel typeTab = new ElementTypePanel(context, null,
					    					dsm.getRootType(),
											ElementTypePanel.NO_VIEWS,
											true, true);
	    // A compound border: the shared panel border on the outside, with a small inner margin
	    // that is a little larger at the bottom.
	    typeTab.setBorder(new CompoundBorder(SwingUtils.createPanelBorder(),
											new EmptyBorder(2, 2, 4, 2)));
    	
	    Container cpane = getContentPane();
	    cpane.setLayout(new BorderLayout(3, 3));
	    // This is the same container as cpane, so the panel goes into the center of the
	    // BorderLayout set just above.
	    getContentPane().add(typeTab, BorderLayout.CENTER);
	    cpane.add(addButtons(CLOSE_ONLY_BUTTONS), BorderLayout.SOUTH);
	    
	    installEscapeKey();
	    // Packing comes before the id reset and the placement calls, so those calls see the
	    // laid-out size of the dialog.
	    pack();
	    
	    resetDialogId();
	    placeWindowAtDefaults();
	    centerOnOwner();
	}
	
}
