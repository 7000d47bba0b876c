package com.syrenix.gui.components;

import com.syrenix.ui.AppContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Dialog that holds settings pages in a {@link TabPane}.
 *
 * <p>Forwards page operations and property values to the pane and enables
 * the OK button only when every page can close.
 */
public class TabbedDialog extends BaseDialog
{
    /** Tabbed pane holding one {@link SettingsPanel} per wizard page. */
    private TabPane tabs;

    private String heading = null;

    /**
     * Window offsets stored by placeWindow and applied in display; each is zero until set.
     */
    private int padTop = 0;
    private int padLeft = 0;
    private int padBottom = 0;
    private int padRight = 0;

    /**
     * Sets up the dialog with an empty {@link TabPane} and the button row.
     */
    public TabbedDialog(AppContext cont)
    {
        super(cont, true, false);
        initLayout();
    }


    /**
     * Constructor that also sets the dialog's title.
     */
    public TabbedDialog(AppContext cont, String title)
    {
        super(cont, true, false);
        this.initLayout();
        setTitle(title);
    }


    /**
     * Constructor for use when the parent is a {@link BaseDialog}.
     */
    public TabbedDialog(BaseDialog parent)
    {
        super(parent, true, false);
        this.initLayout();
    }


    /**
     * Configures the content pane layout and adds the {@link TabPane} and
     * button row.
     */
    private void initLayout()
    {
        Container cp = getContentPane();
        cp.setLayout(new BorderLayout());
        // The pane is given this dialog. Every constructor calls initLayout, and all other methods
        // assume tabs is set.
        this.tabs = new TabPane(this);
        cp.add(tabs, BorderLayout.CENTER);
        JPanel bPane = addButtons(OK_CANCEL_APPLY_HELP_BUTTONS);
        // Puts 5 px above and 2 px below the button row.
        bPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 2, 0));
        cp.add(bPane, BorderLayout.SOUTH);
    }


    /**
     * Returns the dialog's {@link TabPane}; callers may add pages directly
     * when not using the convenience methods on this class.
     */
    public TabPane getTabs()
    {
        return tabs;
    }


    /**
     * Sets the heading.
     */
    public void setHeading(String label)
    {
        this.heading = label;
    }


    public String getHeading()
    {
        return heading;
    }


    /**
     * Checks whether the dialog may finish.
     *
     * @return true if all pages are complete.
     */
    @Override
    public boolean canFinish()
    {
        return tabs.allPagesComplete();
    }


    /**
     * Return true if any page has been modified.
     *
     * @return true if a page has been modified.
     */
    @Override
    public boolean hasValidInput()
    {
        // Reports whether any page was modified.
        return tabs.anyPageModified();
    }


    /**
     * Refreshes all pages.
     */
    @Override
    public void onFinish()
    {
        tabs.refreshPages();
    }


    /**
     * Add a wizard page to the dialog's tabbed pane.
     *
     * @param page panel to add as a top-level page.
     */
    public void addPage(SettingsPanel page)
    {
        tabs.addPage(page);
    }


    /**
     * Add a page to the tabbed pane; the flag is passed on to the pane.
     *
     * @param page page to add.
     * @param enabled flag passed to the pane.
     */
    public void setPageEnabled(SettingsPanel page, boolean enabled)
    {
        tabs.addPageSelected(page, enabled);
    }


    /**
     * Insert a wizard page at the 'index' position.
     *
     * @param page page to insert.
     * @param index destination index.
     */
    public void movePage(SettingsPanel page, int index)
    {
        tabs.insertPage(page, index);
    }


    /**
     * Insert page relative to another page of the pane.
     * @param page page to insert.
     * @param oldPage page already in the pane.
     */
    public void replacePage(SettingsPanel page, SettingsPanel oldPage)
    {
        // Places page relative to oldPage through insertPageAfter; oldPage is not removed here.
        tabs.insertPageAfter(oldPage, page);
    }


    /**
     * Remove a wizard page from the pane.
     *
     * @param page page to remove.
     */
    public void removePage(SettingsPanel page)
    {
        tabs.removePage(page);
    }


    /**
     * Select a page for display.
     *
     * @param page page to select.
     */
    public void selectPage(SettingsPanel page)
    {
        tabs.selectPage(page);
    }


    /**
     * Find a wizard page with the supplied 'name'.
     *
     * @param name name of page to find.
     * @return wizard page with supplied name.
     */
    public SettingsPanel findPage(String name)
    {
        return tabs.findPage(name);
    }


    /**
     * Select page with supplied name.
     *
     * @param title title of page to select.
     */
    public void selectPageByName(String title)
    {
        tabs.selectPageByTitle(title);
    }


    /**
     * Select a sequence of nested tab pages.
     *
     * @param pathNames titles of pages defining pane elements to select.
     */
    public void addPages(String[] pathNames)
    {
        // Only selects pages along pathNames, starting at index 0; no page is added.
        tabs.selectPath(pathNames, 0);
    }


    /**
     * Return the index of the page.
     *
     * @return index of the page in the tabbed pane.
     */
    public int indexOfPage(SettingsPanel page)
    {
        return tabs.indexOfPage(page);
    }


    /**
     * Remember the window offsets top, left, bottom and right; they are
     * applied when the dialog is displayed.
     *
     * @param top offset from top of screen.
     * @param left offset from left of screen.
     * @param bottom offset from bottom of screen.
     * @param right offset from right of screen.
     */
    @Override
    public void placeWindow(int top, int left, int bottom, int right)
    {
        // This method is just a 'remember' for the 'display' method below.
        this.padTop = top;
        this.padLeft = left;
        this.padBottom = bottom;
        this.padRight = right;
    }


    /**
     * Run as modal dialog; opens to nearest enabled page.
     *
     * @return true if OK has been pushed.
     */
    public boolean showModal()
    {
        // Delegate to 'display' with argument true
        return display(true);
    }


    /**
     * Run as modal dialog.
     *
     * @param center flag passed to the tab pane's page selection.
     * @return true if OK has been pushed.
     */
    public boolean display(boolean center)
    {
        // Raises the pane's preferred size to at least 300 x 200 before layout; 250 x 400 becomes
        // 300 x 400.
        Dimension dm = this.tabs.getPreferredSize();

        if (dm != null)
        {
            // Set minimum size
            int wide = (dm.width > 300 ? dm.width : 300);
            int high = (dm.height > 200 ? dm.height : 200);
            this.tabs.setPreferredSize(new Dimension(wide, high));
        }

        // Set minumum sizes
        SwingPainter.setMinimumSizes(getContentPane());

        // Minimum sizes are fixed from preferred sizes before pack, so the layout sees them. The
        // pane's own minimum comes from getSize only after pack, once it has a laid-out size.
        this.pack();  // Layout the tree

        // Keep the packed size as the minimum size
        dm = this.tabs.getSize();
        tabs.setMinimumSize(dm);

        // placeWindow in this class only stores the offsets, so the base version is called here
        // with them. centerOnOwner runs afterwards.
        super.placeWindow(padTop, padLeft, padBottom, padRight);
        centerOnOwner();
        tabs.selectNearestEnabled(center);
        // The OK state is set before show, so it is correct when the dialog first appears.
        updateOkState();
        this.show();
        // For a modal dialog, show() returns only after the dialog closes, so finishAll and
        // finished reflect how the user left it.
        tabs.finishAll();
        return this.finished;
    }


    /**
     * Set state of OK button depending on 'can close' of the dialog tabs. 
     */
    public void updateOkState()
    {
        // Stops at the first SettingsPanel whose canClose is false. Other tab components are
        // ignored, and a pane with no pages leaves OK enabled.
        int ix = this.tabs.getTabCount();
        boolean mod = true;

        while (--ix >= 0)
        {
            Component comp = tabs.getComponentAt(ix);
            if (comp instanceof SettingsPanel)
            {
                SettingsPanel panel = (SettingsPanel) comp;
                if (panel.canClose() == false)
                {
                    mod = false;
                    break;
                }
            }
        }

        this.okButton.setEnabled(mod);
    }


    /**
     * Set dialog property value.  Tell value to dialog tab panes.
     *
     * @param prop name of property.
     * @param newValue value of 'prop'
     * @param oldValue old value of 'prop'
     */
    public void setValue(String prop, Object newValue, Object oldValue)
    {
        tabs.firePropertyToPages(prop, newValue, oldValue);
    }


    /**
     * Set dialog property value; just fire new value.
     *
     * @param prop name of property.
     * @param newValue value of 'prop'
     */
    public void setValueWithoutExtra(String prop, Object newValue)
    {
        // Passes null as the old value.
        tabs.firePropertyToPages(prop, newValue, null);
    }
}
