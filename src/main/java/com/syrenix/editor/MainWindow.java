/*
 * Hosts one template editing window: a tabbed area whose first tab shows the template itself and
 * whose later tabs show opened stock sections, a status bar below it, and a menu bar whose
 * commands all come back through actionPerformed. The window registers with its TemplateManager,
 * which performs saving, opening, closing and window bookkeeping; this class forwards those
 * requests and then refreshes its own menus, tab titles and title bar. setTemplate and
 * closeTemplate swap a template in and out while the tabbed pane and menus stay alive, and
 * updateMenuState enables or hides menus by whether a template is loaded. Stock-section edits go
 * through name dialogs, write into the template's stock list, then call refreshStockTabs and
 * markUnsaved. Query expressions are type-checked by a FlexQueryCompiler that is reset before each
 * use.
 */
package com.syrenix.editor;

import com.syrenix.api.Formatter;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.FlexQueryCompiler;
import com.syrenix.api.generator.TemplateRunner;
import com.syrenix.data.DSMTypeRegistry;
import com.syrenix.data.TypeRegistry;
import com.syrenix.expression.ui.ExpressionAssistantDialog;
import com.syrenix.expression.ui.ReferenceTreePanel;
import com.syrenix.g.stocksection.StockSectionNameDialog;
import com.syrenix.g.stocksection.StockSectionsDialog;
import com.syrenix.editor.style.FormattingStylesDialog;
import com.syrenix.ui.BaseDialog;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.element.AreaContainer;
import com.syrenix.element.BaseElement;
import com.syrenix.element.BorderFormat;
import com.syrenix.element.Constants;
import com.syrenix.element.ContainerElement;
import com.syrenix.element.FormulaControl;
import com.syrenix.element.OptionGroup;
import com.syrenix.element.ParagraphBorder;
import com.syrenix.element.RootElement;
import com.syrenix.element.Section;
import com.syrenix.element.StockSectionList;
import com.syrenix.element.StyleSheet;
import com.syrenix.element.StyledElement;
import com.syrenix.element.TemplateElement;
import com.syrenix.element.TemplateImpl;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ButtonFactory;
import com.syrenix.util.DocumentEngine;
import com.syrenix.util.DocumentInfoDialog;
import com.syrenix.util.FileUtils;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.Messages;
import com.syrenix.util.ResourceLoader;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Acts as ActionListener for its own menu items and tab popup, and as MenuListener so the File and
 * Stock menus can refresh their contents just before they open.
 */
public final class MainWindow extends JFrame implements ActionListener, MenuListener
{
    /**
     * Manager shared by all windows; supplies icons, engine, selection state and the recent list,
     * and performs save, open and close on behalf of this window.
     */
    private TemplateManager controller;
    /**
     * Icon set taken from the controller at construction; showStatus picks the keep-together icons
     * from it.
     */
    public Resources toolIcons;

    /**
     * Template shown in this window, or null when none is loaded; most getters below dereference
     * it without a check, so they need a loaded template.
     */
    private TemplateImpl template = null;
    /**
     * Created once by buildTabs and reused: closeTemplate detaches and empties it, and setTemplate
     * adds it back to the content pane.
     */
    JTabbedPane tabbedPane = null;
    private SectionSplitPane statusBar;
    /**
     * Optional panel that refreshStockTabs tells to reload its stock-section list; closeTemplate
     * clears it.
     */
    public ReferenceTreePanel stockListener = null;
    /**
     * Reset to -1 whenever the template is closed.
     */
    public int tabIndex = -1;


    /**
     * Order matters: the window joins the controller's list before buildTabs, which consults the
     * window count, and the menu bar comes last because updateMenuState touches items from every
     * menu.
     */
    MainWindow(TemplateManager controller)
    {
        this.controller = controller;
        this.toolIcons = controller.getIcons();

        controller.windows.add(this);
        // Swing does not close the frame by itself; windowClosing below hands the request to the
        // controller's closeWindow instead.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent e) {
                // Activating this frame makes it the controller's active window.
                MainWindow.this.controller.setActive(MainWindow.this);
            }
            public void windowClosing(WindowEvent e) {
                MainWindow.this.controller.closeWindow(MainWindow.this);
            }
        });

        buildTabs();
        // The tab listeners added in buildTabs read statusBar only when events arrive, so creating
        // it after buildTabs is fine.
        statusBar = new SectionSplitPane();
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        buildMenuBar();
        updateTitle();
    }


    /**
     * With a template the title reads "SyreNix -- <relative path>". With none it is just
     * "SyreNix".
     */
    private void updateTitle()
    {
        String title = template != null ?
          Messages.format("%1% -- %2%", "SyreNix", template.getRelativePath()) : "SyreNix";
        setTitle(title);
    }


    public SectionSplitPane getStatusBar() {
        return statusBar;
    }
    /**
     * Puts the target's text on the left of the status bar and a summary of its property on the
     * right. The summary is chosen in priority order: the property label when keep-together and
     * not splittable, "DISABLED" when splittable, otherwise a formatting description unless the
     * format type is 1.
     */
    void showStatus(NodeOwner target)
    {
        BaseElement prop = target.getProperty();
        String statusStr = null;
        Icon statusIcon = null;

        // A splittable property gets the DISABLED text; the keep-together branch below replaces it
        // only when the property is not splittable.
        if (prop.isSplittable())
            statusStr = "DISABLED";

        // Keep-together picks the icon: the disabled one when the property is also splittable,
        // otherwise the enabled one together with the label as display text.
        if (prop.isKeepTogether()) {
            if (prop.isSplittable())
                statusIcon = toolIcons.disabledIcon;
            else {
                statusIcon = toolIcons.enabledIcon;
                statusStr = com.syrenix.ui.SwingUtils.toDisplayText(prop.getLabel());
            }
        }

        int type = prop.getFormatType();
        // Reached only when no text was chosen above; with format type 1 and neither flag the
        // right side receives null text.
        if (statusStr == null && type != 1)
        {
            // Formatting status
            int level = prop.getLevel();
            StringBuffer buf = new StringBuffer();
            // The format type is used directly as an index into TYPE_NAMES, so it must be a valid
            // index there.
            buf.append(Constants.TYPE_NAMES[type]);
            // A level differing from the type adds " / " and the level's name, except levels 0, 8
            // and 13; e.g. type 2 with level 5 joins both names, while level 8 adds nothing here.
            if (level != type)
            {
                switch (level) {
                case 0:
                case 8:
                case 13:
                    break;
                default:
                    buf.append(" / ").append(Constants.TYPE_NAMES[level]);
                    break;
                }
            }
            // Levels 3 and 8 append one more setting through SectionSplitPane unless the kind is
            // 10.
            switch (level) {
            case 3:
            case 8:
                if (prop.getKind() != 10)
                    SectionSplitPane.appendSetting(buf, prop, 8);
                break;
            }
            // Kinds 6 and 7 with type 3 or 7 look up a Boolean property by id and add ", Block
            // Left" when it is true; the cast assumes that lookup returns a Boolean.
            switch (prop.getKind()) {
            case 6:
            case 7:
                if (type != 3 && type != 7)
                    break;
                if (((Boolean)prop.getValueById(253755395)).
                    booleanValue())
                    buf.append(",  Block Left");
                break;
            }
            // The built text is wrapped as "Output: ..." before display.
            statusStr = Messages.format("Output:  %1%", buf.toString());
        }
        statusBar.setLeftText(target.toString(), target);
        statusBar.setRightText(statusStr, statusIcon, target);
    }


    // -------- Saving --------------------------------------------------------


    boolean saveWindow(boolean saveAs)
    {
        // Returns false, leaving menus and titles unchanged, when the controller's save does not
        // succeed; saveAs asks for a new location. After a save, Save is disabled and the root tab
        // label, its body and the window title are refreshed, since the path may have changed.
        if (!controller.saveTemplate(this, saveAs))
            return false;

        disableFileActions();

        // Update marker of root section
        SyncSplitPane tab = (SyncSplitPane) tabbedPane.getComponentAt(0);
        tabbedPane.setTitleAt(0, tab.getLabel());
        tab.getBody().refreshIfTemplateCall();
        updateTitle();
        return true;
    }
    /**
     * Refreshes the root tab, the title and the Window menu without writing anything; the Window
     * menu lists each window by relative path, so it must be rebuilt to stay in step.
     */
    void saveTemplate()
    {
        SyncSplitPane tab = (SyncSplitPane) tabbedPane.getComponentAt(0);
        tab.getBody().refreshIfTemplateCall();
        tabbedPane.setTitleAt(0, tab.getLabel());
        updateTitle();
        rebuildWindowList();
    }


    /**
     * Calls refreshIfTemplateCall on every tab, from last to first.
     */
    public void stopTemplates()
    {
        int n = tabbedPane.getTabCount();
        while (--n >= 0) {
            SyncSplitPane tab = (SyncSplitPane) tabbedPane.getComponentAt(n);
            tab.getBody().refreshIfTemplateCall();
        }
    }
    /**
     * The template's parsing flag is the unsaved marker here: hasUnsavedChanges and confirmDiscard
     * read it. Returning early when it is already set means Save is enabled and the controller
     * notified only on the first change.
     */
    public void markUnsaved()
    {
        if (template == null || template.isParsing())
            return;
        template.setParsing(true);
        enableSave();
    }


    /**
     * Enables this window's Save item and lets the controller refresh its save menus as well.
     */
    void enableSave()
    {
        saveItem.setEnabled(true);
        controller.updateSaveMenus();
    }
    private void disableFileActions()
    {
        saveItem.setEnabled(false);
    }
    /**
     * True only with a template whose parsing flag, set by markUnsaved, is on.
     */
    boolean hasUnsavedChanges()
    {
        return template != null && template.isParsing();
    }


    /**
     * Returns true when the caller may go on discarding the template and false to abort. Without
     * unsaved changes it returns at once; otherwise the window is restored and shown so the
     * Yes/No/Cancel question appears over it.
     */
    boolean confirmDiscard()
    {
        if (template == null || !template.isParsing())
            return true;

        show();
        int ret = JOptionPane.showConfirmDialog
            (this,
             Messages.format("The template '%1%' has changed.\nWould you like to save changes?",
                                   template.getFullPath()),
             "Unsaved template", JOptionPane.YES_NO_CANCEL_OPTION,
             JOptionPane.WARNING_MESSAGE);

        switch (ret) {
        case JOptionPane.YES_OPTION:
            if (!controller.checkRegistration())
                return true;
            // Saving in place; a failed save returns false so the discard is abandoned.
            if (saveWindow(false)) {
                controller.updateSaveMenus();
                return true;
            }
            return false;
        case JOptionPane.NO_OPTION:
            return true;
        // Cancel, or closing the dialog, aborts the discard.
        default:
            return false;
        }
    }


    // -------- Lifetime Management --------------------------------------------


    void closeTemplate()
    {
        // Does nothing without a template. The tabbed pane is detached and emptied but kept, so
        // setTemplate can reattach the same instance; menus and title then switch to the
        // no-template state.
        if (template != null) {
            getContentPane().remove(tabbedPane);
            getContentPane().repaint();
            tabbedPane.removeAll();
            template = null;
            stockListener = null;
            tabIndex = -1;

            disableFileActions();
            updateMenuState();
            updateTitle();
        }
    }
    void setTemplate(TemplateImpl template)
    {
        // Closing first empties the tabs and resets state left by any earlier template.
        closeTemplate();

        // Must be assigned before loadWindowWidth, which reads the root element and length unit
        // through this field.
        this.template = template;
        loadWindowWidth();

        getContentPane().add(tabbedPane, BorderLayout.CENTER);
        // The template's own tab is added first and so sits at index 0, which firstTab, saveWindow
        // and the File actions rely on.
        addTab(template);
        updateMenuState();
        updateTitle();
    }


    // -------- Tabs -----------------------------------------------------------


    public void show()
    {
        // Restores a minimized frame before showing it, so confirmDiscard and the Window menu
        // bring it into view.
        setState(Frame.NORMAL);
        super.show();
    }


    private void closeCurrentTab()
    {
        // With more than one window the whole window closes through the controller; with the last
        // one only the template is closed, after confirmDiscard, and the window stays open.
        if (controller.getWindowCount() > 1)
            controller.closeWindow(this);
        else if (confirmDiscard())
            closeTemplate();
    }
    /**
     * Creates the tabbed pane and its listeners, then runs an engine refresh and shows the
     * engine's messages over this window.
     */
    private void buildTabs()
    {
        tabbedPane = new JTabbedPane();
        tabbedPane.setBorder(new EmptyBorder(0, 0, 3, 1));

        // Popup triggers come on press on some platforms and on release on others, so both events
        // are checked.
        tabbedPane.addMouseListener(new MouseAdapter() {
            private void showPopupIfTrigger(MouseEvent evt) {
                if (evt.isPopupTrigger()) {
                    setCursor(null);
                    SwingUtils.showPopup(buildTabPopupMenu(), tabbedPane,
                                         evt.getX(), evt.getY());
                }
            }
            public void mousePressed(MouseEvent evt) {
                showPopupIfTrigger(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                showPopupIfTrigger(evt);
            }
            // Leaving the tab strip clears the hover text set by the motion listener below.
            public void mouseExited(MouseEvent evt) {
                statusBar.clearBothTexts();
            }
        });
        // Hovering over a tab shows its description; hovering over empty strip space clears both
        // texts.
        tabbedPane.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent event) {
                SyncSplitPane tab = tabAt(event.getX(), event.getY());
                if (tab != null)
                    statusBar.setLeftTextUnowned(tab.getDescription());
                else
                    statusBar.clearBothTexts();
            }
        });
        // Gaining focus and switching tabs both clear the selected item of the tab that is now
        // selected.
        tabbedPane.addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent e) {
                SyncSplitPane tab = (SyncSplitPane) tabbedPane.getSelectedComponent();
                if (tab != null)
                    tab.setSelectedItem(null);
            }
        });
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                SyncSplitPane tab = (SyncSplitPane) tabbedPane.getSelectedComponent();
                if (tab != null)
                    tab.setSelectedItem(null);
            }
        });

        DocumentEngine engine = getEngine();
        // With a single window only the main entry is refreshed; with more windows all entries are
        // processed.
        if (controller.getWindowCount() == 1)
            engine.refreshMainEntry();
        else
            engine.processAllEntries();
        engine.showMessages(this, false, true);
    }
    private SyncSplitPane addTab(TemplateElement section)
    {
        SyncSplitPane tab = new SyncSplitPane(this, section);
        tabbedPane.addTab(tab.getLabel(), tab.getIcon(), tab);
        tabbedPane.setSelectedComponent(tab);
        return tab;
    }
    /**
     * Swaps the tab at index for a fresh one on the given section, updating title and icon.
     * Returns null for an index out of range, such as the -1 that indexOfTab gives for a section
     * without an open tab.
     */
    private SyncSplitPane replaceTab(int index, TemplateElement section)
    {
        if (index < 0 || index >= tabbedPane.getTabCount())
            return null; // invalid index

        SyncSplitPane oldTab = (SyncSplitPane) tabbedPane.getComponentAt(index);
        // The old divider position is carried over so the replaced tab keeps its layout; only a
        // positive value is applied.
        int location = oldTab.getDividerLocation();
        SyncSplitPane tab = new SyncSplitPane(this, section);
        tabbedPane.setTitleAt(index, tab.getLabel());
        tabbedPane.setIconAt(index, tab.getIcon());
        tabbedPane.setComponentAt(index, tab);
        if (location > 0)
            tab.setDividerLocation(location);
        return tab;
    }


    /**
     * Built anew for each popup from the selected tab: Rename is disabled only on the template tab
     * of a DSM-backed template, and Copy and Delete appear only for stock-section tabs. Properties
     * is sent to the tab's view rather than to this window.
     */
    private JPopupMenu buildTabPopupMenu()
    {
        SyncSplitPane tab = (SyncSplitPane) tabbedPane.getSelectedComponent();
        TemplateElement section = tab.getSection();
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item;

        item = new JMenuItem("Close");
        menu.add(item);
        // Close and Rename are shared commands: handleFileAction serves them for non-stock tabs
        // and returns false for stock-section tabs, which handleEditAction then takes.
        item.setActionCommand("Close");
        item.addActionListener(this);

        menu.addSeparator();

        item = new JMenuItem("Rename...");
        menu.add(item);
        item.setEnabled(section != template || !template.isDsmBacked());
        item.setActionCommand("Rename...");
        item.addActionListener(this);

        if (tab.isStockSection()) {
            item = new JMenuItem("Copy");
            menu.add(item);
            item.setActionCommand("Copy");
            item.addActionListener(this);

            item = new JMenuItem("Delete");
            menu.add(item);
            item.setActionCommand("Delete");
            item.addActionListener(this);

            menu.addSeparator();
        }

        item = new JMenuItem("Properties...");
        menu.add(item);
        item.setActionCommand("Properties...");
        item.addActionListener(tab.getView());

        return menu;
    }
    /**
     * Matches sections by identity, not equality; null when the section has no open tab.
     */
    SyncSplitPane findTab(TemplateElement section)
    {
        int n = tabbedPane.getTabCount();
        while (--n >= 0) {
            SyncSplitPane tab = (SyncSplitPane) tabbedPane.getComponentAt(n);
            if (tab.getSection() == section)
                return tab;
        }
        return null;
    }

    /**
     * Same search as findTab but yields the tab index, or -1 when absent.
     */
    private int indexOfTab(TemplateElement section)
    {
        int n = tabbedPane.getTabCount();
        while (--n >= 0) {
            SyncSplitPane tab = (SyncSplitPane) tabbedPane.getComponentAt(n);
            if (tab.getSection() == section)
                return n;
        }
        return -1;
    }



    /**
     * Hit-tests each tab's bounds with half-open ranges, so a point on a right or bottom edge is
     * outside that tab; null when no tab contains the point.
     */
    private SyncSplitPane tabAt(int x, int y)
    {
        int n = tabbedPane.getTabCount();
        while (--n >= 0) {
            Rectangle bounds = tabbedPane.getBoundsAt(n);
            if (x >= bounds.x && x < bounds.x + bounds.width
                && y >= bounds.y && y < bounds.y + bounds.height)
                return (SyncSplitPane) tabbedPane.getComponentAt(n);
        }
        return null;
    }

    /**
     * Copies the current tabs into a Vector, so the enumeration is not affected by tabs added or
     * removed afterwards.
     */
    Enumeration tabsEnumeration()
    {
        int n = tabbedPane.getTabCount();
        Vector tabs = new Vector(n);
        for (int i = 0; i < n; i++)
            tabs.add(tabbedPane.getComponentAt(i));
        return tabs.elements();
    }
    public SyncSplitPane selectedTab()
    {
        return (SyncSplitPane) tabbedPane.getSelectedComponent();
    }
    void selectTab(SyncSplitPane tab)
    {
        if (tab != null)
            tabbedPane.setSelectedComponent(tab);
    }
    /**
     * Index 0 holds the template's own tab; fails when no tab exists.
     */
    public SyncSplitPane firstTab()
    {
        return (SyncSplitPane) tabbedPane.getComponentAt(0);
    }


    // -------- Menus ----------------------------------------------------------


    private void buildMenuBar()
    {
        // Menus are added in display order; updateMenuState runs only after all are built because
        // it touches items from the File, Stock, Tools, Window and Help menus.
        JMenuBar menubar = new JMenuBar();
        setJMenuBar(menubar);

        menubar.add(buildFileMenu());
        menubar.add(buildStockMenu());
        menubar.add(buildToolsMenu());
        menubar.add(buildWindowMenu());
        menubar.add(buildHelpMenu());

        updateMenuState();
    }
    /**
     * Each template-dependent item follows whether a template is loaded; Save follows
     * hasUnsavedChanges instead, and the generator item also needs a generator for the template's
     * DSM type.
     */
    private void updateMenuState()
    {
        boolean enabled = template != null;
        setFileItemsEnabled(enabled);
        updateStockMenuVisible(enabled);
        setGeneratorEnabled(enabled);
        windowMenu.setVisible(enabled);
        rebuildWindowList();
        setAssistantEnabled(enabled);
    }


    /**
     * Dispatches menu and popup commands. The styles command and events from the styles dialog are
     * handled first; otherwise the status bar is cleared and each handler is tried in turn until
     * one returns true, so their order decides who takes shared commands such as Close and Rename.
     */
    public void actionPerformed(ActionEvent event)
    {
        final String cmd = event.getActionCommand();

        // Opens the template view's properties dialog limited to two named pages and fills it from
        // that view; FILE_STYLES is caught here and never reaches handleFileAction.
        if (cmd.equals("file-styles") || cmd.equals("Styles...")) {
            DocNode docView =
                ((SyncSplitPane) tabbedPane.getComponentAt(0)).getView();
            TabbedDialog dialog = docView.createPropertiesDialog();
            dialog.setPageNames(new String[] {
                "03101503", "11051701"
            });
            docView.fillProperties(dialog, true);
            return;
        }
        // When the styles dialog reports applied changes every tab is re-laid out; other events
        // from it are ignored.
        if (event.getSource() instanceof FormattingStylesDialog)
        {
            // Apply changes from Styles Dialog
            if (((FormattingStylesDialog) event.getSource()).isApplied()) {
                SwingUtils.prepareForDialog(this);
                refreshAllTabs();
            }
            return;
        }

        statusBar.clearBothTexts();
        if (handleFileAction(cmd, event))
            return;
        if (handleEditAction(cmd, event))
            return;
        if (handleToolsAction(cmd, event))
            return;
        if (handleWindowAction(cmd, event))
            return;
        if (handleHelpAction(cmd, event))
            return;
    }
    /**
     * Refreshes contents as a menu opens: File rebuilds Reopen, and Stock enables Paste only when
     * exactly one selected element matches the stock list, which pasteFromStock relies on when it
     * takes the first match.
     */
    public void menuSelected(MenuEvent event)
    {
        Object menu = event.getSource();
        if (menu == fileMenu)
            rebuildReopenMenu();
        else if (menu == stockMenu)
            pasteItem.setEnabled(getSelection().countMatching
                                 (getStockSections()) == 1);
    }
    public void menuDeselected(MenuEvent event) {}
    public void menuCanceled(MenuEvent event) {}


    // -------- File Menu ------------------------------------------------------


    private static final String FILE_NEW_TEMPLATE = "file-new-template";
    /**
     * handleFileAction compares commands by reference, so a menu item must carry the constant
     * itself for its command to match.
     */
    private static final String FILE_OPEN         = "file-open";
    private static final String FILE_REOPEN       = "file-reopen";
    private static final String FILE_CLOSE        = "file-close";
    private static final String FILE_SAVE         = "file-save";
    private static final String FILE_SAVE_AS      = "file-save-as";
    private static final String FILE_SAVE_ALL     = "file-save-all";
    private static final String FILE_RENAME       = "file-rename";
    private static final String FILE_PROPERTIES   = "file-properties";
    private static final String FILE_PARAMETERS   = "file-parameters";
    private static final String FILE_STYLES       = "file-styles";
    private static final String FILE_EXIT         = "file-exit";

    private JMenu fileMenu;
    private JMenu reopenMenu;
    private JMenuItem closeItem;
    private JMenuItem saveItem;
    private JMenuItem saveAsItem;
    /**
     * Package-visible; its first enabled state comes from whether the controller has any modified
     * window.
     */
    JMenuItem saveAllItem;
    private JMenuItem renameItem;
    private JMenuItem propertiesItem;
    private JMenuItem parametersItem;
    private JMenuItem stylesItem;


    /**
     * Registers this window as menu listener so rebuildReopenMenu runs each time File opens.
     */
    private JMenu buildFileMenu()
    {
        JMenu menu = new JMenu("File");
        fileMenu = menu;
        menu.setMnemonic(KeyEvent.VK_F);
        menu.addMenuListener(this);
        JMenuItem item;

        item = new JMenuItem("New Template...");
        item.setActionCommand(FILE_NEW_TEMPLATE);
        item.addActionListener(this);
        menu.add(item);
        menu.addSeparator();

        item = new JMenuItem("Open...");
        item.setActionCommand(FILE_OPEN);
        item.setAccelerator(KeyStroke.getKeyStroke
                            (KeyEvent.VK_O, InputEvent.CTRL_MASK));
        item.addActionListener(this);
        menu.add(item);

        // Left empty here and filled on demand by rebuildReopenMenu.
        reopenMenu = new JMenu("Reopen");
        menu.add(reopenMenu);

        item = new JMenuItem("Close");
        item.setActionCommand(FILE_CLOSE);
        item.addActionListener(this);
        menu.add(item);
        closeItem = item;
        menu.addSeparator();

        item = new JMenuItem("Save");
        item.setActionCommand(FILE_SAVE);
        item.setAccelerator(KeyStroke.getKeyStroke
                            (KeyEvent.VK_S, InputEvent.CTRL_MASK));
        item.addActionListener(this);
        menu.add(item);
        this.saveItem = item;

        item = new JMenuItem("Save As...");
        item.setActionCommand(FILE_SAVE_AS);
        item.addActionListener(this);
        menu.add(item);
        saveAsItem = item;

        item = new JMenuItem("Save All");
        item.setActionCommand(FILE_SAVE_ALL);
        item.setAccelerator(KeyStroke.getKeyStroke
                            (KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
        item.addActionListener(this);
        item.setEnabled(controller.hasModifiedWindows());
        menu.add(item);
        this.saveAllItem = item;
        menu.addSeparator();

        item = new JMenuItem("Rename...");
        item.setActionCommand(FILE_RENAME);
        item.addActionListener(this);
        menu.add(item);
        renameItem = item;

        item = new JMenuItem("Properties...");
        item.setActionCommand(FILE_PROPERTIES);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
        item.addActionListener(this);
        menu.add(item);
        propertiesItem = item;

        item = new JMenuItem("Parameters...");
        item.setActionCommand(FILE_PARAMETERS);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        item.addActionListener(this);
        menu.add(item);
        parametersItem = item;

        item = new JMenuItem("Styles...");
        item.setActionCommand(FILE_STYLES);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
        item.addActionListener(this);
        menu.add(item);
        stylesItem = item;
        menu.addSeparator();

        item = new JMenuItem("Exit");
        item.setActionCommand(FILE_EXIT);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.ALT_MASK));
        item.addActionListener(this);
        menu.add(item);

        return menu;
    }
    /**
     * Save follows unsaved changes instead of the argument; closeAllItem belongs to the Window
     * menu, so that menu must already exist.
     */
    private void setFileItemsEnabled(boolean enabled)
    {
        saveItem.setEnabled(hasUnsavedChanges());
        saveAsItem.setEnabled(enabled);
        closeItem.setEnabled(enabled);
        closeAllItem.setEnabled(enabled);

        renameItem.setEnabled(enabled);
        propertiesItem.setEnabled(enabled);
        parametersItem.setEnabled(enabled);
        stylesItem.setEnabled(enabled);
    }
    /**
     * Lists the controller's recent paths except the one open here, each item labelled with the
     * path itself, which FILE_REOPEN reads back. The menu is disabled when nothing remains, e.g.
     * when the only recent entry is the current template.
     */
    private void rebuildReopenMenu()
    {
        String curTemplate = getTemplateName();
        reopenMenu.removeAll();
        Vector entries = controller.getRecentEntries();

        for (int n = 0; n < entries.size(); n++)
        {
            String path = (String) entries.get(n);
            if (path.equals(curTemplate))
                continue;
            JMenuItem item = new JMenuItem(path);
            item.setActionCommand(FILE_REOPEN);
            item.addActionListener(this);
            reopenMenu.add(item);
        }
        reopenMenu.setEnabled(reopenMenu.getItemCount() > 0);
    }
    /**
     * Returns true when it handled the command. Save and Save As run only after the controller's
     * registration check, and save menus are refreshed whenever that check passes.
     */
    private boolean handleFileAction(String cmd, ActionEvent event)
    {
        if (cmd == FILE_NEW_TEMPLATE) {
            controller.newTemplate();
        }
        else if (cmd == FILE_OPEN) {
            File[] files = controller.chooseTemplatesToOpen(this);
            controller.openFiles(this, files);
        }
        else if (cmd == FILE_REOPEN) {
            // The clicked item's label is the path to reopen.
            String path = ((JMenuItem) event.getSource()).getText();
            controller.openPath(path);
        }
        else if (cmd == FILE_CLOSE) {
            closeCurrentTab();
        }
        else if (cmd == FILE_SAVE) {
            if (controller.checkRegistration()) {
                saveWindow(false);
                controller.updateSaveMenus();
            }
        }
        else if (cmd == FILE_SAVE_AS) {
            if (controller.checkRegistration()) {
                saveWindow(true);
                controller.updateSaveMenus();
            }
        }
        else if (cmd == FILE_SAVE_ALL) {
            controller.saveChangedWindows();
            controller.updateSaveMenus();
        }
        else if (cmd == FILE_PROPERTIES)
        {
            // Properties selects the view of tab 0, the template itself.
            SyncSplitPane tab = (SyncSplitPane) tabbedPane.getComponentAt(0);
            DocNode docView = tab.getView();
            docView.select();
        }
        else if (cmd == FILE_RENAME) {
            controller.renameTemplate(this);
        }
        else if (cmd == FILE_EXIT) {
            controller.closeAllWindows();
        }
        else if (cmd == FILE_PARAMETERS)
        {
            SyncSplitPane tab = (SyncSplitPane) tabbedPane.getComponentAt(0);
            DocNode docView = tab.getView();
            TabbedDialog dialog = docView.createPropertiesDialog();
            // Parameters shows the same properties dialog as Styles, with one page removed by
            // title before it is filled.
            dialog.removePageByTitle("03101501");
            docView.fillProperties(dialog, true);
        }
        else if (cmd == "Rename...") // Tab menu
        {
            SyncSplitPane tab = (SyncSplitPane) tabbedPane.getSelectedComponent();
            // Stock-section tabs return false so handleEditAction can treat the same command.
            if (tab.isStockSection())
                return false;
            controller.renameTemplate(this);
        }
        else if (cmd == "Close") // Tab menu
        {
            SyncSplitPane tab = (SyncSplitPane) tabbedPane.getSelectedComponent();
            if (tab.isStockSection())
                return false;
            closeCurrentTab();
        }
        else
            return false;
        return true;
    }


    // -------- Stock Menu -----------------------------------------------------


    private static final String STOCK_EDIT = "stock-edit";

    /**
     * menuSelected compares against this field and then enables pasteItem.
     */
    private JMenu stockMenu;
    private JMenuItem pasteItem;

    /**
     * Hidden rather than disabled when no template is loaded, through updateStockMenuVisible.
     */
    private JMenu buildStockMenu()
    {
        JMenu menu = new JMenu("Stock");
        menu.setMnemonic(KeyEvent.VK_S);
        menu.addMenuListener(this);

        menu.add(buildNewStockMenu());
        JMenuItem item = new JMenuItem("Paste to Stock...");
        item.setActionCommand("Paste to Stock...");
        item.addActionListener(this);
        menu.add(item);
        pasteItem = item;
        menu.addSeparator();

        item = new JMenuItem("Edit...");
        item.setActionCommand(STOCK_EDIT);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
        item.addActionListener(this);
        menu.add(item);

        stockMenu = menu;
        return menu;
    }
    private void updateStockMenuVisible(boolean enabled) {
        stockMenu.setVisible(enabled);
    }
    /**
     * One item per document kind; DOCUMENT_KINDS and SECTION_ICON_KEYS are read at the same index
     * n while the kind indexes KIND_NAMES, so the arrays must line up. Each item stores its kind
     * as the compType client property for handleEditAction.
     */
    private JMenu buildNewStockMenu()
    {
        JMenu menu = new JMenu("New");

        for (int n = 0; n < BaseElement.DOCUMENT_KINDS.length; n++) {
            int type = BaseElement.DOCUMENT_KINDS[n];
            String label = new StringBuffer().
                   append(BaseElement.KIND_NAMES[type]).append("...").toString();
            Icon icon = getButtonFactory().getIcon
                                  (EditFlags.SECTION_ICON_KEYS[n]);
            JMenuItem item = new JMenuItem(label, icon);
            menu.add(item);
            item.putClientProperty("compType", ArrayUtil.toInteger(type));
            item.setActionCommand("New Stock-Section");
            item.addActionListener(this);
        }
        return menu;
    }


    /**
     * Handles stock-section commands; tab-popup commands return false when the selected tab is not
     * a stock section, leaving them unhandled.
     */
    private boolean handleEditAction(String cmd, ActionEvent event)
    {
        if (cmd.equals(STOCK_EDIT)) {
            SwingUtils.prepareForDialog(this);
            new StockSectionsDialog(this).show();
        }
        else if (cmd.equals("New Stock-Section"))
        {
            // Reads back the kind stored by buildNewStockMenu; the created section is not used
            // further here.
            int type = ((Integer) ((JMenuItem) event.getSource()).
                        getClientProperty("compType")).intValue();
            Section section = createSection(type, null);
        }
        else if (cmd.equals("Paste to Stock..."))
            pasteFromStock();

        else if (cmd.equals("Rename..."))
        {
            SyncSplitPane tab = (SyncSplitPane) tabbedPane.getSelectedComponent();
            if (!tab.isStockSection())
                return false;
            renameSection((Section) tab.getSection(), null);
        }
        else if (cmd.equals("Copy"))
        {
            SyncSplitPane tab = (SyncSplitPane) tabbedPane.getSelectedComponent();
            if (!tab.isStockSection())
                return false;
            Section section = (Section) tab.getSection();
            // Copy makes a copy of the section the single selection, the state the Stock menu's
            // Paste item checks for.
            getSelection().setSingle(section.copy(), this);
        }
        else if (cmd.equals("Close"))
        {
            SyncSplitPane tab = (SyncSplitPane) tabbedPane.getSelectedComponent();
            if (!tab.isStockSection())
                return false;
            closeSection((Section) tab.getSection());
        }
        else if (cmd.equals("Delete"))
        {
            SyncSplitPane tab = (SyncSplitPane) tabbedPane.getSelectedComponent();
            if (!tab.isStockSection())
                return false;
            deleteSection((Section) tab.getSection());
        }
        else
            return false;
        return true;
    }
    /**
     * Creates a section of the given kind and asks for its name in a dialog owned by owner or by
     * this window; on OK it is written to the stock list, otherwise null is returned. With flag
     * 0x20 set, the section is opened in a tab and an owning dialog is closed.
     */
    public Section createSection(int type, BaseDialog owner)
    {
        // sectionAt also attaches the template's option group when the kind is 0.
        Section section = sectionAt(type);

        StockSectionNameDialog dialog;
        // The dialog receives a different flag value depending on whether an owning dialog exists.
        if (owner != null) {
            SwingUtils.prepareForDialog(owner);
            dialog = new StockSectionNameDialog(owner, section, 16);
        } else {
            SwingUtils.prepareForDialog(this);
            dialog = new StockSectionNameDialog(this, section, 32);
        }
        dialog.show();
        if (!dialog.isOkPressed())
            return null;

        StockSectionList stock = getStockSections();
        stock.writeAttributes(section);
        refreshStockTabs();

        int flags = dialog.getFlags();
        // 0x20: open the section in a tab
        if ((flags & 0x20) != 0) {
            openSection(section);
            if (owner != null)
                owner.close();
        }
        return section;
    }
    /**
     * Copies the first selected element that matches the stock list, so at least one must exist;
     * menuSelected enables the item only for exactly one. Nothing changes when the dialog is
     * cancelled or checkStockChanges is refused.
     */
    private void pasteFromStock()
    {
        SwingUtils.prepareForDialog(this);
        StockSectionList stock = getStockSections();
        Section section = (Section) ((Section) getSelection().
                       filter(stock).firstElement()).copy();

        StockSectionNameDialog dialog = new StockSectionNameDialog
              (this, section, 50);
        dialog.show();
        if (!dialog.isOkPressed() || !checkStockChanges(this))
            return;

        int flags = dialog.getFlags();
        // Dialog flag 4 selects replace mode in insertSections; flag 0x20 opens the section
        // afterwards.
        insertSections(new Section[] { section },
                       (flags & 4) != 0);
        if ((flags & 0x20) != 0)
            openSection(section);
    }
    /**
     * Puts a copy of the section into the stock list under the name given in the dialog.
     */
    public void copyToStock(Section section)
    {
        SwingUtils.prepareForDialog(this);
        // Works on a copy, so the caller's section is left unchanged whatever the dialog edits.
        section = (Section) section.copy();
        StockSectionNameDialog dialog = new StockSectionNameDialog
              (this, section, 32);
        dialog.show();
        if (!dialog.isOkPressed())
            return;

        StockSectionList stock = getStockSections();
        stock.writeAttributes(section);
        refreshStockTabs();

        int flags = dialog.getFlags();
        if ((flags & 0x20) != 0)
            openSection(section);
    }
    /**
     * Same flow as copyToStock with a different dialog flag value: the edited copy is written to
     * the stock list, while the passed section object stays untouched.
     */
    public void editSection(Section section)
    {
        SwingUtils.prepareForDialog(this);
        section = (Section) section.copy();
        StockSectionNameDialog dialog = new StockSectionNameDialog
              (this, section, 48);
        dialog.show();
        if (!dialog.isOkPressed())
            return;

        StockSectionList stock = getStockSections();
        stock.writeAttributes(section);
        refreshStockTabs();

        int flags = dialog.getFlags();
        if ((flags & 0x20) != 0)
            openSection(section);
    }


    /**
     * Adds sections to the stock list. In replace mode a section whose trimmed name matches an
     * existing one overwrites it through writeIfSupported and its open tab, if any, is rebuilt on
     * the new section. Otherwise names are made unique, e.g. an empty name becomes Noname and then
     * whatever makeUniqueName returns for it.
     */
    public void insertSections(Section[] sections, boolean replace)
    {
        int len = sections.length;
        StockSectionList stock = getStockSections();
        for (int i = 0; i < len; i++) {
            Section sect = sections[i];
            // The trimmed name is used for lookup and renaming; in replace mode the section itself
            // keeps its untrimmed name.
            String name = sect.getName().trim();
            // An empty name cannot match, so it takes the non-replace path even in replace mode.
            if (replace && name.length() > 0) {
                Section oldSect = stock.getSection(name);
                if (oldSect != null) {
                    stock.writeIfSupported(oldSect, sect);
                    // indexOfTab gives -1 when the old section has no tab, and replaceTab then
                    // changes nothing.
                    replaceTab(indexOfTab(oldSect), sect);
                } else
                    stock.writeAttributes(sect);
            } else {
                // Do not replace: substitute empty/duplicate name
                if (name.length() == 0)
                    name = "Noname";
                sect.setName(stock.makeUniqueName(name));
                stock.writeAttributes(sect);
            }
        }
        refreshStockTabs();
        // One refresh and one unsaved mark cover the whole batch.
        markUnsaved();
    }


    /**
     * Looks the name up in the stock list and opens the section; returns null when the lookup
     * yields null.
     */
    public SyncSplitPane findTabForSection(String name)
    {
        return openSection(getStockSections().getSection(name));
    }
    /**
     * Selects an existing tab for the section or adds a new one; a null section yields null and no
     * change.
     */
    public SyncSplitPane openSection(Section section)
    {
        SyncSplitPane tab = null;
        if (section != null)
        {
            tab = findTab(section);
            if (tab != null)
                tabbedPane.setSelectedComponent(tab);
            else
                tab = addTab(section);
        }
        return tab;
    }
    /**
     * Only removes the tab; the section stays in the stock list.
     */
    public void closeSection(Section section)
    {
        if (section != null)
        {
            SyncSplitPane tab = findTab(section);
            if (tab != null)
                tabbedPane.remove(tab);
        }
    }
    /**
     * After confirmation the tab is closed before the section leaves the stock list, then the
     * template is marked unsaved and the remaining tabs refreshed.
     */
    public void deleteSection(Section section)
    {
        if (section == null)
            return;
        int ret = JOptionPane.showConfirmDialog
            (this, Messages.format
             ("Would you like to delete Stock-Section '%1%' ?",
              section.getName()),
             "Confirmation",
             JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (ret == JOptionPane.YES_OPTION)
        {
            closeSection(section);
            getStockSections().remove(section);
            markUnsaved();
            refreshStockTabs();
        }
    }
    /**
     * Returns true when the dialog was confirmed. An open tab's title is refreshed from the
     * renamed section, and flag 0x20 opens the section and closes an owning dialog, as in
     * createSection.
     */
    public boolean renameSection(Section section, BaseDialog owner)
    {
        boolean renamed = false;
        if (section != null)
        {
            StockSectionNameDialog dialog;
            if (owner != null) {
                SwingUtils.prepareForDialog(owner);
                dialog = new StockSectionNameDialog
                    (owner, section, 17);
            } else {
                SwingUtils.prepareForDialog(this);
                dialog = new StockSectionNameDialog
                    (this, section, 1);
            }
            dialog.show();
            if (dialog.isOkPressed()) {
                SyncSplitPane tab = findTab(section);
                if (tab != null)
                    tabbedPane.setTitleAt(tabbedPane.indexOfComponent(tab), tab.getLabel());
                refreshStockTabs();
                renamed = true;

                int flags = dialog.getFlags();
                if ((flags & 0x20) != 0) {
                    openSection(section);
                    if (owner != null)
                        owner.close();
                }
            }
        }
        return renamed;
    }
    /**
     * Adds a copy under makeUniqueName of the original name, leaving the original in place, and
     * returns the copy.
     */
    public Section cloneSection(Section section)
    {
        StockSectionList stock = getStockSections();
        Section copy = (Section) section.copy();
        copy.setName(stock.makeUniqueName(section.getName()));
        stock.writeAttributes(copy);
        refreshStockTabs();
        markUnsaved();
        return copy;
    }


    /**
     * Notifies the template through fireCompletion, asks each tab's body to refresh if it shows a
     * section, then refreshes the optional stock listener; requires a loaded template.
     */
    public void refreshStockTabs()
    {
        template.fireCompletion();

        int n = tabbedPane.getTabCount();
        while (--n >= 0) {
            SyncSplitPane tab = (SyncSplitPane) tabbedPane.getComponentAt(n);
            tab.getBody().refreshIfSection();
        }
        if (stockListener != null)
            stockListener.refreshStockSections();
    }


    // -------- Tools ----------------------------------------------------------


    private static final String TOOLS_GENERATOR = "tools-generator";
    private static final String TOOLS_UNICODE_CHAR = "tools-unicode-char";

    private JMenuItem generatorItem;

    private JMenu buildToolsMenu()
    {
        JMenu menu = new JMenu("Tools");
        menu.setMnemonic(KeyEvent.VK_T);
        JMenuItem item;

        item = new JMenuItem("Generator...");
        item.setActionCommand(TOOLS_GENERATOR);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
        item.addActionListener(this);
        menu.add(item);
        generatorItem = item;
        menu.addSeparator();

        item = new JMenuItem("Unicode Character...");
        item.setActionCommand(TOOLS_UNICODE_CHAR);
        item.addActionListener(this);
        menu.add(item);
        return menu;
    }
    /**
     * Enabled only when the engine has a generator for the class of the template's DSM type
     * object; without a template the lookup uses a null class.
     */
    private void setGeneratorEnabled(boolean enabled)
    {
        Class dsmType = enabled ? template.getDsmType().getClass() : null;
        TemplateRunner generator = getEngine().getGenerator(dsmType);
        generatorItem.setEnabled(generator != null);
    }
    private boolean handleToolsAction(String cmd, ActionEvent event)
    {
        if (cmd.equals(TOOLS_GENERATOR)) {
            runGenerator();
            return true;
        }
        if (cmd.equals(TOOLS_UNICODE_CHAR)) {
            // The status bar is owned by this window while the dialog runs and released once show
            // returns.
            statusBar.setOwner(this);
            SwingUtils.prepareForDialog(this);
            new UnicodeCharDialog(this).show();
            statusBar.releaseOwner(this);
            return true;
        }
        return false;
    }
    /**
     * Nothing runs unless the controller's confirmSaveAll agrees. The status bar is owned by this
     * window for the run, engine messages are flushed after the generator finishes, and a missing
     * generator only releases the status bar.
     */
    private void runGenerator()
    {
        if (!controller.confirmSaveAll())
            return;
        statusBar.setOwner(this);
        SwingUtils.prepareForDialog(this);
        Class dsmType = template != null ? template.getDsmType().getClass() : null;
        TemplateRunner generator = getEngine().getGenerator(dsmType);
        if (generator != null) {
            generator.run(this, template);
            getEngine().flushMessages();
        }
        statusBar.releaseOwner(this);
    }


    // -------- Window ---------------------------------------------------------


    private static final String WINDOW_MINIMIZE_ALL = "window-minimize-all";
    private static final String WINDOW_CLOSE_ALL    = "window-close-all";
    private static final String WINDOW_SHOW_DESIGNER = "window-show-designer";

    private JMenu windowMenu;
    private JMenuItem minimizeAllItem;
    private JMenuItem closeAllItem;

    /**
     * Minimize All and Close All are created here but added by rebuildWindowList, which clears and
     * refills the menu.
     */
    private JMenu buildWindowMenu()
    {
        JMenuItem item;
        JMenu menu = new JMenu("Window");
        windowMenu = menu;
        menu.setMnemonic(KeyEvent.VK_W);
        item = new JMenuItem("Minimize All");
        item.setActionCommand(WINDOW_MINIMIZE_ALL);
        item.addActionListener(this);
        minimizeAllItem = item;

        item = new JMenuItem("Close All");
        item.setActionCommand(WINDOW_CLOSE_ALL);
        item.addActionListener(this);
        closeAllItem = item;

        return menu;
    }
    /**
     * Lists each controller window that has a template, checking the item for this one. Alt+1 to
     * Alt+9 go to controller indexes 0 to 8 and a separator precedes index 9; numbering follows
     * controller indexes, so windows without a template leave gaps.
     */
    void rebuildWindowList()
    {
        windowMenu.removeAll();
        windowMenu.add(minimizeAllItem);
        windowMenu.add(closeAllItem);
        windowMenu.addSeparator();

        int wcount = controller.getWindowCount();
        for (int i = 0; i < wcount; i++)
        {
            MainWindow win = controller.getWindow(i);
            TemplateImpl template = win.getTemplate();
            if (template == null)
                continue;

            JMenuItem item = new JCheckBoxMenuItem
                (template.getRelativePath(), win == this);
            if (i < 9) {
                int n = KeyEvent.VK_1 + i;
                item.setAccelerator(KeyStroke.getKeyStroke(n, InputEvent.ALT_MASK));
            }
            else if (i == 9)
                windowMenu.addSeparator();
            // handleWindowAction reads this index back, keyed by this class, to find the window.
            item.putClientProperty(getClass(), ArrayUtil.toInteger(i));
            item.setActionCommand(WINDOW_SHOW_DESIGNER);
            item.addActionListener(this);
            windowMenu.add(item);
        }
    }
    private boolean handleWindowAction(String cmd, ActionEvent event)
    {
        if (cmd.equals(WINDOW_MINIMIZE_ALL))
            controller.setAllStates();
        else if (cmd.equals(WINDOW_CLOSE_ALL))
            controller.closeOtherWindows();
        else if (cmd.equals(WINDOW_SHOW_DESIGNER))
        {
            JCheckBoxMenuItem item = (JCheckBoxMenuItem) event.getSource();
            int i = ((Integer) item.getClientProperty(getClass())).intValue();
            MainWindow win = controller.getWindow(i);
            win.show();
            // Clicking a check-box item toggles it; resetting it keeps the check only on the item
            // for this window.
            item.setSelected(win == this);
        }
        else
            return false;
        return true;
    }


    // -------- Help -----------------------------------------------------------


    private static final String HELP_ASSISTANT      = "help-assistant";
    private static final String HELP_ABOUT          = "help-about";

    private JMenuItem assistantItem;

    private JMenu buildHelpMenu()
    {
        JMenu menu = new JMenu("Help");
        menu.setMnemonic(KeyEvent.VK_H);
        JMenuItem item;

        item = new JMenuItem("Assistant...");
        item.setActionCommand(HELP_ASSISTANT);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        item.addActionListener(this);
        menu.add(item);
        assistantItem = item;
        menu.addSeparator();

        item = new JMenuItem("About...");
        item.setActionCommand(HELP_ABOUT);
        item.addActionListener(this);
        menu.add(item);
        return menu;
    }
    private void setAssistantEnabled(boolean enabled) {
        assistantItem.setEnabled(enabled);
    }
    /**
     * The About dialog owns the status bar while it is shown.
     */
    private boolean handleHelpAction(String cmd, ActionEvent event)
    {
        if (cmd.equals(HELP_ASSISTANT)) {
            SwingUtils.prepareForDialog(this);
            new ExpressionAssistantDialog(this).show();
        }
        else if (cmd.equals(HELP_ABOUT))
        {
            SwingUtils.prepareForDialog(this);
            DocumentInfoDialog dlg = new DocumentInfoDialog(this, getEngine());
            statusBar.setOwner(dlg);
            dlg.showDialog();
            statusBar.releaseOwner(dlg);
        }
        else
            return false;
        return true;
    }


    // =========================== Utilities ==========================


    // -------- Sizing ---------------------------------------------------------

    public int scaleToPixels(float size) {
        // Both conversions go through the template's length unit, so they need a loaded template
        // and follow the unit value set by applyLayout.
        return getLengthUnit().toInchesInt(size);
    }
    public float pixelsToScale(int pixels) {
        return getLengthUnit().fromScreenPixels(pixels);
    }


    /**
     * Copies orientation from the root element into the template layout and sets the length unit's
     * value from the root's break mode; refreshAllTabs runs it before loadWindowWidth so the width
     * is scaled with the updated unit.
     */
    private void applyLayout()
    {
        RootElement root = getRootElement();

        template.setLayout(root.getOrientation());
        LengthUnit lenUnit = getLengthUnit();
        lenUnit.setValue(root.getBreakMode());
    }
    /**
     * Subtracts two settings from a third on the root format, converts the result to pixels and
     * keeps at least 300; e.g. 250 pixels becomes 300, while 640 stays 640.
     */
    private void loadWindowWidth()
    {
        RootElement root = getRootElement();
        FormulaControl format = root.format;
        int width = format.getInt(221249538) - format.getInt(222363649)
                    - format.getInt(222363650);
        windowWidth = scaleToPixels(width);
        if (windowWidth < 300)
            windowWidth = 300;
    }
    /**
     * Set by loadWindowWidth during setTemplate and refreshAllTabs.
     */
    private int windowWidth;

    int getWindowWidth() {
        return windowWidth;
    }

    /**
     * Called after the styles dialog applies changes; every tab, template and stock sections
     * alike, rebuilds its section view.
     */
    public void refreshAllTabs()
    {
        applyLayout();
        loadWindowWidth();

        int n = tabbedPane.getTabCount();
        for (int i = 0; i < n; i++) {
            SyncSplitPane tab = (SyncSplitPane) tabbedPane.getComponentAt(i);
            tab.refreshSection();
        }
    }
    /**
     * The index must name a node that is a StyledElement, or the cast fails.
     */
    StyledElement styledAt(int index) {
        return (StyledElement) template.createNode(index);
    }


    /**
     * Creates a section node; kind 0 also gets the template's option group attached to its area,
     * which requires that node to be an AreaContainer.
     */
    Section sectionAt(int index)
    {
        Section section = (Section) template.createNode(index);
        if (index == 0) {
            // Attach the template's option group (entry 6)
            ((AreaContainer) section).getArea().setOptionGroup
                ((OptionGroup) getTemplate().createNode(6));
        }
        return section;
    }
    /**
     * Gives an empty parent one default kind-0 section unless the new section's level is 1; a
     * parent that already has children is left alone.
     */
    void addDefaultSection(ContainerElement parent, TemplateElement section)
    {
        int type = section.getLevel();
        if (type != 1 && parent.childCount() == 0) {
            Section defSection = sectionAt(0);
            parent.writeAttributes(defSection);
        }
    }

    /**
     * Index 14 must produce a ParagraphBorder; its border sides receive the same option group as
     * kind-0 sections.
     */
    BorderFormat borderAt(int index)
    {
        BorderFormat border = (BorderFormat) template.createNode(index);
        if (index == 14)
        {
            // Attach the template's option group (entry 6)
            ((ParagraphBorder) border).getBorderSides().setOptionGroup
                ((OptionGroup) getTemplate().createNode(6));
        }
        return border;
    }


    // -------- Basics ---------------------------------------------------------


    public TemplateManager getController() {
        return controller;
    }


    public String getRootPath()
    {
        return getEngine().getRootPath();
    }
    public ButtonFactory getButtonFactory() {
        return controller.getProperties();
    }
    /**
     * Selection, clipboard and selection state all come from the same controller object.
     */
    public SelectionState getSelection() {
        return controller.getRecentFiles();
    }
    public SelectionState getClipboard() {
        return controller.getRecentFiles();
    }
    public SelectionState getSelectionState() {
        return controller.getRecentFiles();
    }
    public ResourceLoader getResourceLoader() {
        return controller.getResourceLoader();
    }


    /**
     * Returns false only when the user declines new requirements. Selected paths missing from the
     * template's requirements are collected and asked about once; on Yes they are added. Example:
     * selected {a, b} with required {a} gives new paths {b} and a single-path message quoting 'b'.
     */
    public boolean checkStockChanges(Component owner)
    {
        String[] selectedPaths = getSelection().getPathNames();
        String[] requiredPaths = template.getRequirements();

        // No selection paths, or the very same array as the requirements, needs no question.
        if (selectedPaths == null || selectedPaths == requiredPaths)
            return true;

        String[] newPaths = null;
        // With no requirements every selected path counts as new; otherwise vec stays null when
        // all are present, newPaths stays null and no question is asked.
        if (requiredPaths != null)
        {
            Vector vec = null;
            for (int i = 0; i < selectedPaths.length; i++)
                if (ArrayUtil.indexOf
                    (requiredPaths, selectedPaths[i]) < 0)
                {
                    if (vec == null)
                        vec = new Vector();
                    vec.add(selectedPaths[i]);
                }
            if (vec != null)
                newPaths = (String[]) vec.toArray(new String[vec.size()]);
        }
        else
            newPaths = selectedPaths;

        if (newPaths != null)
        {
            StringBuffer buf = new StringBuffer();
            String message;

            // One path and several paths use different controller message strings; several paths
            // are quoted one per line.
            if (newPaths.length == 1) {
                buf.append('\'').append(newPaths[0]).append('\'');
                message = Messages.format
                    (controller.strings[2], buf.toString());
            } else {
                for (int i = 0; i < newPaths.length; i++) {
                    if (i > 0)
                        buf.append('\n');
                    buf.append('\'').append(newPaths[i]).append('\'');
                }
                message = Messages.format
                    (controller.strings[3], buf.toString());
            }
            int ret = JOptionPane.showConfirmDialog
                (this, message,
                 controller.strings[0],
                 JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (ret != JOptionPane.YES_OPTION)
                return false;

            template.addRequirements(newPaths);
        }
        return true;
    }
    /**
     * Same check as checkStockChanges with this window as dialog owner.
     */
    public boolean canClose() { // Alias
        return checkStockChanges(this);
    }


    public DocumentEngine getEngine() {
        return controller.getApp();
    }
    public Formatter getFormatter() {
        return controller.getApp().getFormatter();
    }
    public int getTemplateType() {
        return template.getTemplateType();
    }
    public boolean isModified() {
        return template.isRegularTemplate();
    }
    public boolean hasTemplate() {
        return template != null;
    }
    public TemplateImpl getTemplate() {
        return template;
    }
    public RootElement getRootElement() {
        return template.getContext();
    }
    public StyleSheet getStyles() {
        return template.getSymbolTable();
    }
    public StockSectionList getStockSections() {
        return template.getTrailer();
    }
    /**
     * Null when no template is loaded, like getTemplateName below.
     */
    public File getTemplateFile() {
        return template != null ? template.getFile() : null;
    }
    public String getTemplateName() {
        return template != null ? template.getFullPath() : null;
    }


    /**
     * Resolves against the engine root path for DSM-backed templates, otherwise against the
     * template's directory. The foreign separator is first replaced, e.g. on Windows a/b.png
     * becomes a\b.png and on UNIX a\b.png becomes a/b.png.
     */
    public String resolveFilePath(String path)
    {
        String dir = template.isDsmBacked() ?
               getEngine().getRootPath() :
                    template.getDirectory();
        // Force path separator according to client (Windows or UNIX)
        path = path.replace(File.separatorChar == '/' ? '\\' : '/',
                            File.separatorChar);
        return FileUtils.resolvePath(dir, path);
    }


    public TypeRegistry getTypeRegistry() {
        return template.getDsm();
    }
    public DSMTypeRegistry getDsmRegistry() {
        return controller.getDesigner();
    }
    public LengthUnit getLengthUnit() {
        return template.getLayout();
    }


    // -------- FlexQuery ------------------------------------------------------


    private FlexQueryCompiler queryContext = null;

    /**
     * A non-null context overrides the template's query engine until null is set again.
     */
    public void setQueryContext(FlexQueryCompiler context) {
        queryContext = context;
    }
    /**
     * Reset on every call, so each caller starts from a fresh compiler state, even though the same
     * instance may be returned repeatedly.
     */
    public FlexQueryCompiler getQueryContext()
    {
        FlexQueryCompiler engine = queryContext != null ?
                             queryContext : template.getQueryEngine();
        engine.reset();
        return engine;
    }
    public Class evaluateType(String expr, Class type) throws FlexQueryException
    {
        FlexQueryCompiler context = getQueryContext();
        // The message fills %1% with the expected type and %2% with the type found; a null compile
        // result yields null.
        FlexQuery fq = context.compile
              (expr, type, "Expression must return '%1%' type!\nFound returned type:  %2%");
        return fq != null ? fq.getResultClass() : null;
    }
    /**
     * Tags a compile failure with phase before rethrowing, and turns a null result into an
     * exception only when a message is given; with a null message, null is returned.
     */
    public Class evaluateTypeChecked(String expr, Class type, String phase, String message)
        throws FlexQueryException
    {
        Class result;
        try {
            result = evaluateType(expr, type);
        } catch (FlexQueryException e) {
            e.context = phase;
            throw e;
        }
        if (result == null && message != null)
            throw new FlexQueryException(message);
        return result;
    }


    /**
     * Returns null when Messages.hasText rejects the expression or compiling fails; otherwise
     * checks it against the general object type.
     */
    public Class tryEvaluateType(String expr)
    {
        Class type = null;
        if (Messages.hasText(expr))
            try {
                type = evaluateType(expr, FlexQueryTypes.OBJECT_CLASS);
            } catch (FlexQueryException e) {
                // ignore error
            }
        return type;
    }
    public FunctionRegistry getFunctions() {
        return controller.getApp().getFunctionRegistry();
    }
}
