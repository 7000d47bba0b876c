/*
 * Tree node for an area container element. It owns a proxy child item, which it folds into its own
 * bounds and revalidation. It also owns a lazily created ParagraphHolder renderer, whose area
 * panel supplies the add-row submenu, the resize item and the paste-into action. The node's
 * element is cast to AreaContainer in init, so init must complete before createDialog runs,
 * because every page of that dialog receives areaNode. Popup commands other than "Paste Into" are
 * passed on to the superclass handler.
 */
package com.syrenix.editor;

import com.syrenix.element.AreaContainer;
import com.syrenix.element.TemplateElement;
import com.syrenix.ui.formatting.FormattingSection;
import com.syrenix.hypertext.HypertextElementPanel;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.ui.TabContainer;
import com.syrenix.expression.FinishExpressionPanel;
import com.syrenix.expression.InitExpressionPanel;
import com.syrenix.expression.ComponentPanel;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

// ------------------------ AreaNodeView -------------------
final class AreaNodeView extends DocNode implements NodeActions, NodeOwner
{
    /**
     * Added as a child in the constructor. getBounds and revalidate treat it as part of this node.
     */
    private ProxyItem areaBody = new ProxyItem(this);
    private AreaContainer areaNode;

    AreaNodeView() {
        add(areaBody);
    }
    
    protected void init(DocTree view, TemplateElement item)
    {
        super.init(view,item);
        // Reads the item field that super.init has just set. Calling super.init first is what
        // makes the cast see the current element.
        areaNode = (AreaContainer)super.item;
    }

    /**
     * Creates one ParagraphHolder and caches it in view. Later calls return that same instance.
     */
    protected NodeHeaderBox createDefaultView()
    {
        // Create the view on first use
        if (view==null)
           view = new ParagraphHolder(this);
        return view;
    }
    /**
     * The cast only holds while the renderer is a ParagraphHolder. The menu builders and the Paste
     * Into action all depend on it.
     */
    private AreaPanel getAreaView() { 
        return ((ParagraphHolder)getRenderer()).getPanel(); 
    }
    /**
     * Depth is reported as the view height, not as a nesting level.
     */
    public int getDepth() { return getViewHeight(); }
    public int getPreferredHeight()
    {
        // The preferred height comes only from the renderer's footer component.
        return getRenderer().getFooter().getPreferredSize().height;
    }

    Rectangle getBounds() 
    { 
        Rectangle rect = super.getBounds();
        // A null rectangle from super is returned unchanged. Otherwise, a node that is not
        // expandable absorbs the proxy child: owner (0,0,100,20) united with child (0,20,100,40)
        // gives (0,0,100,60).
        if (rect!=null && !isExpandable())
            // Include the bounds of the proxied child
            rect = rect.union(areaBody.getBounds()); 
        return rect;
    }
    
    void revalidate() {
        // Revalidate the owner first
        super.revalidate();
        // Then the proxied child
        areaBody.revalidate();
    }
    /**
     * Adds the "add new area" menu item to the popup menu.
     */
    private void addNewAreaRowItem( JPopupMenu menu) {
        // The area panel builds the submenu; this node only supplies the label.
        menu.add(getAreaView().buildAddMenu("New Area Row"));
    }
        
    private void addPasteItem( JPopupMenu menu) 
    {
        JMenuItem paste = new JMenuItem("Paste Into");
        menu.add(paste);
        paste.setActionCommand("Paste Into");
        paste.addActionListener(this);
        // The item is enabled only when the clipboard holds an AREA_ROW instance. The action
        // command must match the string tested in actionPerformed.
        paste.setEnabled(getContext().getClipboard().hasAnyInstance(EditFlags.AREA_ROW));
    }

    public JPopupMenu createPopupMenu()
    {
        JPopupMenu menu = new JPopupMenu();  
        addNewAreaRowItem(menu);
        // The sibling-section item is offered only to a node that has a parent.
        if (getParent()!=null)
            addNewSiblingSectionItem(menu);
        // Properties
        menu.addSeparator();
        addPropertiesItems(menu);
        // Move
        menu.addSeparator();
        addMoveItems(menu);
        // Resize
        getAreaView().addResizeItem(menu);
        // Cut copy paste
        menu.addSeparator();
        addCutItem(menu);
        addCopyItem(menu);
        addCopyToStockItem(menu);
        addCloneItem(menu);
        addPasteItem(menu);
        addPasteSiblingItem(menu);
        addDeleteItem(menu);
        return menu;
     }

    public void actionPerformed(ActionEvent event) 
    {
        String command = event.getActionCommand();
        // This string must equal the command set in addPasteItem. The new row goes after the
        // current selection in the area panel.
        if (command.equals("Paste Into")) 
        {
            getAreaView().insertRowAfterSelection();
        }
        else {
            // Process the global menu actions
            super.actionPerformed(event);
        }
    }

    protected TabbedDialog createDialog(final String title) {
        MainWindow mainWindow = getContext();
        // Initialize the panel
        TabbedDialog dialog;
        // Create the tabbed panel
        dialog = new TabbedDialog(mainWindow,title);
        // The component page receives newItem, propsPending and mainPending, and the three are
        // also OR-ed together as the page flag.
        dialog.addPageWithFlag(new ComponentPanel(mainWindow, areaNode, newItem,propsPending,mainPending),
                               newItem | propsPending | mainPending);
        // The init and finish expression panels share one "Processing" tab page.
        TabContainer tab = new TabContainer(mainWindow, "Processing");
        tab.addTab(new InitExpressionPanel(mainWindow,areaNode));
        tab.addTab(new FinishExpressionPanel(mainWindow,areaNode));
        dialog.addPage(tab);
        dialog.addPage(new FormattingSection(mainWindow,areaNode,newItem));
        dialog.addPage(new HypertextElementPanel(mainWindow,areaNode,newItem));
        return dialog;
    }   
}
