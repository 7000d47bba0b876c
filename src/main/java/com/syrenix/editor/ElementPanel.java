/*
 * Shows one element of a paragraph panel as a Swing panel, with a content component in the center,
 * a layered border, an optional fill colour and a popup menu of editing commands. Sizing reads the
 * element's stored width and height, converts them to pixels through the main window, and keeps
 * them at or above a minimum derived from the insets. Drag resizing through the inherited handler
 * ends in setSizeFor, which writes rounded lengths back to the element and then refreshes the row
 * later on the event queue. For elements of format type 14, a resize trades width with an adjacent
 * sibling and gives every sibling the same height. Menu commands and the properties dialog both
 * report to actionPerformed, which dispatches on the action command or on a TabbedDialog source;
 * initialize must run first, since most methods use the sheet, element, content view or border
 * state it sets.
 */
package com.syrenix.editor;

import com.syrenix.ui.AccentBorder;
import com.syrenix.ui.SwingUtils;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.element.BaseElement;
import com.syrenix.element.BorderFormat;
import com.syrenix.element.FormulaControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Base panel for an element shown in a paragraph panel, with sizing, borders and a context menu.
 */
abstract class ElementPanel extends BasePanel implements NodeOwner, ActionListener
{
    /**
     * getMinimumSize never returns less than this width and MIN_HEIGHT, even when the border
     * insets sum to less.
     */
    static final int MIN_WIDTH = 13;
    static final int MIN_HEIGHT = 23;

    /**
     * Paragraph panel holding this panel; it supplies the context, editor, sibling lookup and row
     * refresh, so nearly every method needs it set.
     */
    protected ParagraphPanel sheet;
    /**
     * Element whose width, height, format and flags this panel shows; size and flag changes are
     * written to it directly.
     */
    protected BorderFormat element;
    /**
     * Chooses the "(New)" dialog title and is passed to displayDialog; it is cleared once the
     * properties dialog is applied.
     */
    protected boolean isNew = false;

    /**
     * Created by createContentComponent; it forwards its mouse events to this panel and is
     * revalidated on every reload.
     */
    private JComponent contentView;
    /**
     * Set by createBorder and read by CellBorder for its side widths and by updateBorderState; it
     * is null until initialize has run.
     */
    protected AccentBorder borderState = null;
    /**
     * Background painted inside the insets; null means no fill, and updateBackground resets it on
     * each call.
     */
    protected Color fillColor = null;

    //////////////////////////////////////////////////
    //
    //      Construction and Initialization
    //
    //////////////////////////////////////////////////

    protected void initialize(ParagraphPanel sheet, BorderFormat element)
    {
        // Registers this panel as its own mouse listener and creates the resize drag handler that
        // the mouse methods, discardChanges and getTextFor rely on.
        super.initListeners();

        this.sheet = sheet;
        this.element = element;

        setLayout(new BorderLayout());

        // create and add the content component
        contentView = createContentComponent();
        // Forwarding the content component's mouse events keeps selection, hover and dragging
        // working while the pointer is over it; BasePanel converts their coordinates to this
        // panel.
        contentView.addMouseListener(this);
        contentView.addMouseMotionListener(this);
        add(contentView, BorderLayout.CENTER);

        // Not opaque, so the parent shows through wherever paintComponent draws no fill.
        setOpaque(false);
        // createBorder also assigns borderState, which CellBorder and updateBorderState need.
        setBorder(createBorder());

        // Runs last so subclasses see the sheet, element, content component and border already in
        // place.
        afterInit();
    }


    /**
     * Joins, through combineBorders, a selection border with no margin and 1 pixel of padding, the
     * dashed CellBorder, and a fresh AccentBorder kept in borderState.
     */
    protected Border createBorder()
    {
        borderState = new AccentBorder();
        return com.syrenix.util.SwingUtils.combineBorders(createBorderWithMargins(0, 1),
                                           new CellBorder(), borderState);
    }

    /**
     * Creates the component shown inside this panel; by default a label with the panel text.
     */
    protected JComponent createContentComponent()
    {
        // The label text is taken once from toString, so later element changes do not reach it
        // unless a subclass updates it.
        JLabel child = new JLabel(toString());
        child.setVerticalAlignment(JLabel.TOP);
        // Three empty pixels left and right keep the text off the cell edges.
        child.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        return child;
    }

    /**
     * Hook for subclasses, called after initialization and when the layout is reloaded.
     */
    protected void afterInit() { }

    /////////////////////////////////////////
    //
    //  Attribute accessors
    //
    /////////////////////////////////////////

    /**
     * Returns the element with its type name when one is set, otherwise the label text.
     */
    public String toString()
    {
        // A type name that trims to empty falls back to buildLabelText; otherwise the element text
        // and the quoted type name are joined by " -- ".
        String defname = element.getTypeName().trim();
        if (defname.length() > 0)
            return com.syrenix.util.Messages.format(
                    "%1% -- %2%", element.toString(), com.syrenix.util.Messages.quote(defname));
        return buildLabelText();
    }

    /**
     * Returns the label text for this panel. Subclass should override this to build its label.
     */
    protected String buildLabelText()
    {
        // Required elements also show their context element expression as given by describe.
        if (element.isRequired())
            return com.syrenix.util.Messages.format("%1%,  elem={ %2% }", element.toString(), com.syrenix.util.SwingUtils.describe(element.getContextElementExpr()));

        return element.toString();
    }

    /////////////////////////////////////////////
    //
    //  Sizing
    //
    //////////////////////////////////////////////

    /**
     * Shows this node in the status of the main window.
     */
    public void onHover()
    {
        // Replaces BasePanel's status text; the cast picks the NodeOwner form of showStatus.
        getContext().showStatus((NodeOwner)this);
    }

    /**
     * Returns the preferred size taken from the element's stored width and height, falling back to
     * the default preferred size and never below the minimum size.
     */
    public Dimension getPreferredSize()
    {
        // A stored length of zero or less in either dimension means no explicit size for that
        // dimension.
        int width = getContext().scaleToPixels(element.getWidth());
        int height = getContext().scaleToPixels(element.getHeight());

        // Example: a stored width of 120 px and height 0 keeps width 120 and takes the height from
        // the layout's preferred size.
        if (width <= 0 || height <= 0) {
            Dimension size = super.getPreferredSize();
            if (width <= 0)  width = size.width;
            if (height <= 0) height = size.height;
        }
        // Example: a stored 5 by 10 px size is raised to 13 by 23 when the insets sum to less than
        // those.
        Dimension limit = getMinimumSize();
        if (width < limit.width) width = limit.width;
        if (height < limit.height) height = limit.height;

        return new Dimension(width, height);
    }

    /**
     * Returns the size of the insets, but at least <code>MIN_WIDTH</code> by
     * <code>MIN_HEIGHT</code>.
     */
    public Dimension getMinimumSize()
    {
        // The insets sum all the layered borders; with the selection border's 2 px a side and
        // CellBorder's 1 px, and if AccentBorder adds nothing, left plus right is 6, so MIN_WIDTH
        // wins.
        Insets in = getInsets();
        int width = Math.max(in.left + in.right, MIN_WIDTH);
        int height = Math.max(in.top + in.bottom, MIN_HEIGHT);
        return new Dimension(width, height);
    }

    /////////////////////////////////////////////
    //
    //  Rendering and Editing
    //
    //////////////////////////////////////////////

    /**
     * Paints the fill color inside the insets and then the border.
     */
    protected void paintComponent(Graphics g)
    {
        // The fill area is the panel less its insets, so the fill never covers the border strips.
        Dimension size = getSize();
        Insets in = getInsets();

        int x = in.left;
        int y = in.top;
        int width = size.width - in.left - in.right;
        int height = size.height - in.top - in.bottom;

        // paint background
        if (fillColor != null) {
            g.setColor(fillColor);
            g.fillRect(x, y, width, height);
        }

        // The border is drawn after the fill so its lines stay on top of it.
        getBorder().paintBorder(this, g, 0, 0, size.width, size.height); 
    }

    /**
     * Converts a pixel width to the current length unit, rounds it and stores it only when it
     * differs from the element's width; returns 1 on change and 0 otherwise, so callers can add
     * the results into a change count.
     */
    int updateWidth(int width)
    {
        com.syrenix.util.LengthUnit settings = getContext().getLengthUnit();

        // Rounding before the comparison means a small pixel change that rounds to the stored
        // value leaves the element untouched.
        float spacing = settings.fromScreenPixels(width);
        spacing = settings.roundValue(spacing);
        boolean changed = false;

        if (spacing != element.getWidth()) {    
            element.setWidth(spacing);
            changed = true;
        }
        return (changed ? 1 : 0);
    }

    /**
     * Same as updateWidth, applied to the element's height.
     */
    int updateHeight(int height)
    {
        com.syrenix.util.LengthUnit settings = getContext().getLengthUnit();

        float spacing = settings.fromScreenPixels(height);
        spacing = settings.roundValue(spacing);
        boolean changed = false;

        if (spacing != element.getHeight()) {
            element.setHeight(spacing);
            changed = true;
        }
        return (changed ? 1 : 0);
    }

    /**
     * Returns 0, 1 or 2, the number of dimensions that changed; both updates run even when the
     * first one changes.
     */
    int updateSize(int width, int height)
    {
        int widthChanged = updateWidth(width);
        int heightChanged = updateHeight(height);
        return widthChanged + heightChanged;
    }

    /**
     * For format type 14 the value is read from the element's format; any other type takes the
     * content flag of the sheet's element.
     */
    int getCellWidth()
    {
        int val = 0;

        switch (element.getFormatType()) {
        case 14:
            val = element.getFormat().getInt(135270401);
            break; 
        default:
            val = sheet.getElement().getContentFlag();
            break; 
        }
        return val;
    }

    /**
     * Only format type 14 reads a value from the format; every other type yields 0.
     */
    int getCellHeight()
    {
        int val = 0;

        switch (element.getFormatType()) {
        case 14:
            val = element.getFormat().getInt(135270402);
            break; 
        default:
            break;
        }
        return val;
    }

    ///////////////////////////////////////////////
    //
    //  Data Access
    //
    ///////////////////////////////////////////////

    BorderFormat getElement()
    {
        return element;
    }

    int getElementType()
    {
        return element.getFormatType();
    }

    int getIndex()
    {
        // Position among the parent's children, also used as the index for sheet.getChildAt and
        // the layout focus index.
        return element.getIndexInParent();
    }

    boolean isFirst()
    {
        return element.getIndexInParent() == 0;
    }

    boolean isLast()
    {
        // The element's parent index is compared with the sheet's child count, so both must count
        // the same children.
        return element.getIndexInParent() == sheet.getChildCount() - 1;
    }

    public MainWindow getContext()
    {
        return sheet.getContext();
    }

    public ToolBar getEditor()
    {
        return sheet.getEditor();
    }

    /////////////////////////////////////////
    //
    //  Operation
    //
    /////////////////////////////////////////

    void reloadLayout()
    {
        // afterInit runs again so subclasses can rebuild, and revalidation is queued before the
        // sheet refreshes its row.
        afterInit();
        revalidate();

        sheet.refreshRow();
    }
    
    void reload(boolean load)
    {
        // The format is clamped before background and border state are derived from it.
        element.clampFormat();

        updateBackground();
        updateBorderState();

        // Layout is reloaded only on request and for bindable elements; the content component and
        // this panel are revalidated either way.
        if (load && element.isBindable()) {
            reloadLayout();
        }

        contentView.revalidate();
        revalidate();
    }

    protected void updateBackground()
    {
        // Reset first so an element that loses its colour stops being filled.
        fillColor = null;

        // Only format type 14 gets a fill; at levels 3 and 20 a set boolean format value picks a
        // colour and skips the general one, otherwise the colour is used only when its id is
        // visible.
        if (element.getFormatType() == 14) { 
            FormulaControl fc = element.getFormat();

            switch (element.getLevel()) {
            case 3:
            case 20:
                if (fc.getBoolean(68157441)) {
                    fillColor = fc.getColor(68157442);
                    return;
                }
                break;
            default:
                break;
            }
            if (fc.isVisibleId(137363457)) {
                fillColor =  fc.getColor(137363457);
            }
        }
    }

    protected void updateBorderState()
    {
        if (element.getFormatType() == 14) { 
            // Each entry picks one of two values from whether this is the first or last sibling
            // and whether the sheet can move up or down, and AccentBorder receives all four.
            int[] flags = {
                (isFirst()) ? 138412288 : 138416384,
                (isLast()) ? 138412544 : 138416640,
                (sheet.canMoveUp()) ? 138412800 : 138416896,
                (sheet.canMoveDown()) ? 138413056 : 138417152
            };
            // Any other format type clears the accent border instead.
            borderState.update(element.getFormat(), flags);
        }
        else
            borderState.clear();
    }

    void beforeRefresh()
    {
    }

    void afterRefresh()
    {
    }

    /**
     * Scrolls this panel into view.
     */
    void markRepaint()
    {
        // Scrolls the whole panel, as a rectangle in its own coordinates, into view.
        SwingUtils.scrollRectIntoView(this, new Rectangle(getSize()));
    }

    //////////////////////////////////////////////////
    //
    //  Node access
    //
    //////////////////////////////////////////////////

    public BaseElement getProperty()
    {
        return element;
    }

    public NodeOwner getOwner()
    {
        return sheet;
    }

    public void unlink()
    {
        // Reloads without relayout first, then relayouts unconditionally, so afterInit and a row
        // refresh always happen.
        reload(false);
        reloadLayout();
    }

    ////////////////////////////////////////////////////////////////////
    //
    //  MouseListener Interface Implementation: handle mouse event then
    //  dispatch to appropriate listeners.
    //
    /////////////////////////////////////////////////////////////////////

    public void mousePressed(MouseEvent e)
    {
        // BasePanel selects this panel before the popup check runs.
        super.mousePressed(e);
        handlePopupTrigger(e);
    }

    public void mouseReleased(MouseEvent e)
    {
        // The resize handler gets the release first, so a drag is finished before any menu
        // appears.
        super.mouseReleased(e);
        handlePopupTrigger(e);
    }

    public void mouseClicked(MouseEvent e)
    {
        Object src = e.getSource();

        // A double left click opens the properties, unless it comes from a JButton or
        // SyncScrollBar.
        if (SwingUtilities.isLeftMouseButton(e) &&
            e.getClickCount() == 2 &&
            !(src instanceof JButton) && !(src instanceof SyncScrollBar)) {
            showProperties();
        }
    }

    // Shows the context menu when the event is a popup trigger
    //
    void handlePopupTrigger(MouseEvent e)
    {
        // The popup trigger comes with mousePressed on some platforms and with mouseReleased on others
        if (e.isPopupTrigger()) {
            JPopupMenu popup = createPopupMenu();

            if (popup != null) {
                getContext().setCursor(null);
                com.syrenix.util.SwingUtils.showPopup(popup, e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    //
    //  Prepare and create the POPUP menu
    //
    //////////////////////////////////////////////////////////////////////////////////

    protected JPopupMenu createPopupMenu()
    {
        // Each item's action command must match a branch in actionPerformed, so a renamed command
        // needs both places changed.
        JPopupMenu pm = new JPopupMenu();

        addNewSiblingItem(pm);

        pm.addSeparator();
        addStateItems(pm);

        pm.addSeparator();
        addMoveItems(pm);

        pm.addSeparator();
        addResizeItem(pm);

        pm.addSeparator();
        addCutItem(pm);
        addCopyItem(pm);
        addCloneItem(pm);
        addPasteItem(pm);

        pm.addSeparator();
        addDeleteItem(pm);

        return pm;
    }

    void addStateItems(JPopupMenu pm)
    {
        // The check state mirrors the element's splittable flag, which the "Disabled" command
        // toggles.
        JMenuItem item = new JCheckBoxMenuItem("Disabled", element.isSplittable());
        pm.add(item);
        item.setActionCommand("Disabled");
        item.addActionListener(this);

        item = new JMenuItem("Properties...");
        pm.add(item);
        item.setActionCommand("Properties...");
        item.addActionListener(this);
    }

    void addNewSiblingItem(JPopupMenu pm)
    {
        pm.add(sheet.createNewControlMenu("New Sibling Control"));
    }

    void addCutItem(JPopupMenu pm)
    {
        JMenuItem item = new JMenuItem("Cut");
        pm.add(item);
        item.setActionCommand("Cut");
        item.addActionListener(this);
    }

    void addCopyItem(JPopupMenu pm)
    {
        JMenuItem item = new JMenuItem("Copy");
        pm.add(item);
        item.setActionCommand("Copy");
        item.addActionListener(this);
    }

    void addCloneItem(JPopupMenu pm)
    {
        JMenuItem item = new JMenuItem("Clone");
        pm.add(item);
        item.setActionCommand("Clone");
        item.addActionListener(this);
    }

    void addPasteItem(JPopupMenu pm)
    {
        JMenuItem item = new JMenuItem("Paste Sibling");
        pm.add(item);
        item.setActionCommand("Paste Sibling");
        item.addActionListener(this);
        // Paste is enabled only when the clipboard holds an instance of the CONTROL kind.
        item.setEnabled(getContext().getClipboard().hasAnyInstance(EditFlags.CONTROL));
    }

    void addDeleteItem(JPopupMenu pm)
    {
        JMenuItem item = new JMenuItem("Delete");
        pm.add(item);
        item.setActionCommand("Delete");
        item.addActionListener(this);
    }

    void addMoveItems(JPopupMenu pm)
    {
        JMenuItem item = new JMenuItem("Move Left", getContext().toolIcons.moveLeftIcon);
        pm.add(item);
        item.setActionCommand("Move Left");
        item.addActionListener(this);
        // Moving needs at least two children; with one, the move would land on the same place.
        item.setEnabled(sheet.getChildCount() > 1);

        item = new JMenuItem("Move Right", getContext().toolIcons.moveRightIcon);
        pm.add(item);
        item.setActionCommand("Move Right");
        item.addActionListener(this);
        item.setEnabled(sheet.getChildCount() > 1);;
    }

    void addResizeItem(JPopupMenu pm)
    {
        JMenuItem item = new JMenuItem("Resize");
        pm.add(item);
        item.setActionCommand("Resize");
        item.addActionListener(this);
    }

    ///////////////////////////////////////////////////
    //
    //  ActionListener
    //
    ///////////////////////////////////////////////////

    public void actionPerformed(ActionEvent e)
    {
        // Dialog events arrive here because showProperties registers this panel as the dialog
        // listener; only an applied dialog sets the focus index on a ProportionalLayout and then
        // runs onPropertiesClosed.
        if (e.getSource() instanceof TabbedDialog) {
            TabbedDialog dlg = (TabbedDialog)e.getSource();
            if (dlg.isApplied()) {
                LayoutManager lm = sheet.getLayoutManager();
                if (lm instanceof ProportionalLayout)
                    ((ProportionalLayout)lm).setFocusIndex(getIndex());
                onPropertiesClosed(dlg);
            }
            return;
        }

        String cmd = e.getActionCommand();

        if (cmd.equals("Properties...")) {
            showProperties();
            return;
        }

        if (cmd.equals("Disabled")) {
            // Flips the splittable flag, then refreshes the status text so it shows the new state.
            boolean val = element.isSplittable();
            element.setSplittable(!val);
            onHover();
            getContext().markUnsaved();
            return;
        }

        if (cmd.equals("Resize")) {
            // resetDimensions reports whether anything changed; the relayout and the unsaved mark
            // happen only then.
            if (element.resetDimensions()) {
                reloadLayout();
                getContext().markUnsaved();
            }
            return;
        }

        if (cmd.equals("Move Left")) {
            int index = element.getIndexInParent();
            int count = sheet.getChildCount();
            // Wraps around: index 0 among 4 children moves to 3.
            index = (index > 0) ? --index : count - 1;
            sheet.moveChild(this, index);
            return;
        }

        if (cmd.equals("Move Right")) {
            int index = element.getIndexInParent();
            int count = sheet.getChildCount();
            // Wraps around: the last index 3 among 4 children moves to 0.
            index = (index < count - 1) ? ++index : 0;
            sheet.moveChild(this, index);
            return;
        }

        if (cmd.equals("Cut")) {
            // A copy goes to the clipboard before this panel is removed from the sheet.
            getContext().getClipboard().setSingle(element.copy(), getContext());
            sheet.removeChild(this);
            return;
        }

        if (cmd.equals("Copy")) {
            getContext().getClipboard().setSingle(element.copy(), getContext());
            return;
        }

        if (cmd.equals("Clone")) {
            sheet.duplicateChild(this);
            return;
        }

        if (cmd.equals("Paste Sibling")) {
            sheet.pasteChild();
            return;
        }

        if (cmd.equals("Delete")) {
            sheet.removeChild(this);
            return;
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //
    //  Property Dialog
    //
    //////////////////////////////////////////////////////////////////////////

    public void showProperties()
    {
        // The title comes from the kind name table indexed by the element kind; it also serves as
        // the dialog's layout key, so new and existing elements of the same kind get separate
        // keys.
        String pattern = (isNew) ? "Properties of (New) %1%" : "Properties of %1%";
        String text = BaseElement.KIND_NAMES[element.getKind()];
        String title = com.syrenix.util.Messages.format(pattern, text);

        com.syrenix.util.SwingUtils.prepareForDialog((Component)getContext());
        TabbedDialog dlg = createPropertiesDialog(title);
        if (dlg != null) {
            dlg.setLayoutKey(title);
            dlg.addDialogListener(this);

            // The status bar is given to this panel around displayDialog and released after that
            // call returns.
            getContext().getStatusBar().setOwner(this);
            dlg.displayDialog(isNew);
            getContext().getStatusBar().releaseOwner(this);
        }
    }

    /**
     * Invoked when the properties dialog has been applied.
     */
    protected void onPropertiesClosed(TabbedDialog dialog)
    {
        // unlink reloads and relays out before the status is refreshed and the new mark is
        // cleared.
        unlink();
        onHover();

        isNew = false;
        getContext().markUnsaved();
    }

    /**
     * Creates the properties dialog of this element; returns <code>null</code> when there is none.
     * 
     * @param title The frame title
     */
    protected TabbedDialog createPropertiesDialog(String title)
    {
        // With null, showProperties shows nothing; subclasses override this to supply a dialog.
        return null;
    }

    //////////////////////////////////////////////
    //
    //  RenderableNode
    //
    //////////////////////////////////////////////

    public Outline getOwnerComponent()
    {
        return sheet.getOwnerComponent();
    }

    public Insets getMargin()
    {
        // No margin, unlike BasePanel's 2 pixels a side.
        return new Insets(0, 0, 0, 0);
    }

    public Insets getPadding()
    {
        return new Insets(4, 4, 4, 4);
    }

    /**
     * For format type 14, indexes 2, 4 and 6 trade width with the next sibling and are disabled on
     * the last cell; 3, 5 and 7 use the previous sibling and are disabled on the first; every
     * other case is enabled.
     */
    public boolean isEnabledAt(int index)
    {
        boolean val = true;

        if (element.getFormatType() == 14) {
            switch (index) {
            case 2:
            case 4:
            case 6:
                val = (!isLast());
                break;
            case 3:
            case 5:
            case 7:
                val = (!isFirst());
                break;
            }
        }
        return val;
    }

    public Dimension getSizeAt(int index)
    {
        // A drag can never make the panel smaller than its minimum size.
        return getMinimumSize();
    }

    public Dimension getPreferredSizeAt(int index)
    {
        // By default the maximum is a square whose side is the sheet's available width.
        int width = sheet.getAvailableWidth();
        Dimension result = new Dimension(width, width);

        if (element.getFormatType() == 14) {
            ElementPanel other = null;
            switch (index) {
            case 2:
            case 4:
            case 6:
                other = sheet.getChildAt(getIndex() + 1);
                break;

            case 3:
            case 5:
            case 7:
                other = sheet.getChildAt(getIndex() - 1);
                break;
            }
            if (other != null) {
                // Example: this cell 100 px, neighbour 80 px with minimum width 13 gives a maximum
                // of 167, leaving the neighbour at its minimum.
                width = getWidth() + other.getWidth() - other.getMinimumSize().width;
                result.width = width;
            }
        }
        return result;
    }

    public String getTextFor(int index, Dimension size)
    {
        com.syrenix.util.LengthUnit settings = getContext().getLengthUnit();
        float width, height;
        float spacing;

        // Pixel sizes are converted to the current unit and rounded for display.
        width = settings.roundValue(settings.fromScreenPixels(size.width));
        height = settings.roundValue(settings.fromScreenPixels(size.height));

        // while not dragging, show the stored value when it rounds to the same
        if (!mouseHandler.isDragging()) {
            spacing = element.getWidth();
            // The comparison uses toInchesInt, so the stored value is shown whenever both match at
            // that precision.
            if (settings.toInchesInt(width) == settings.toInchesInt(spacing)) width = spacing;

            spacing = element.getHeight();
            if (settings.toInchesInt(height) == settings.toInchesInt(spacing)) height = spacing;
        }

        String[] labels = new String[4];
        labels[0] = com.syrenix.util.Messages.formatNumber(width);
        labels[1] = com.syrenix.util.Messages.formatNumber(height);
        labels[2] = settings.toString();

        String text;
        if (element.getFormatType() == 14) {
            text = "Cell Width:  %1% %3%  (%4%%),  Cell Height:  %2% %3%";
            // The height variable is reused after its label is formatted; the fourth label is the
            // width as a percentage of the available width, e.g. 150 of 600 px gives 25.0.
            height = size.width / (float)sheet.getAvailableWidth() * 100;
            labels[3] = com.syrenix.util.Messages.formatNumber(com.syrenix.util.ArrayUtil.round(height, 1));
        }
        else
            text = "Width:  %1% %3%,  Height:  %2% %3%";
        return com.syrenix.util.Messages.format(text, labels);
    }

    public void setSizeFor(int index, Dimension size)
    {
        int result = 0;

        if (element.getFormatType() == 14) {
            ElementPanel other = null;

            switch (index) {
            case 2:
            case 4:
            case 6:
                other = sheet.getChildAt(getIndex() + 1);
                break;

            case 3:
            case 5:
            case 7:
                other = sheet.getChildAt(getIndex() - 1);
                break;
            }

            // the adjacent cell takes up the width this cell gives or takes
            if (other != null) {
                // Example: this cell 100 px, neighbour 80 px, new width 130 px sets the neighbour
                // to 50 and this cell to 130, keeping the sum at 180.
                result += other.updateWidth(other.getWidth() + getWidth() - size.width);
                result += updateWidth(size.width);
            }

            // give every cell the new height
            int count = sheet.getChildCount();
            // Counts down from the last child to 0, so every sibling, this one included, gets the
            // dragged height, and each change adds to the result.
            while (--count >= 0) { 
                result += sheet.getChildAt(count).updateHeight(size.height); 
            }
        }
        else
            result = updateSize(size.width, size.height);

        // Only stored changes mark the document unsaved and revalidate; the row refresh runs later
        // on the event queue, after the current event finishes.
        if (result > 0) {
            getContext().markUnsaved();
            revalidate();

            EventQueue.invokeLater(new Runnable() { public void run() { sheet.refreshRow(); } });
        }
    }

    /**
     * Draws gray dashed 1 pixel lines on each side where the accent border has zero width, so
     * every cell edge stays visible.
     */
    private class CellBorder extends com.syrenix.util.SwingUtils.BorderWrapper
    {
        private int left, right;
        private int top, bottom;

        public CellBorder() { }

        public Insets getBorderInsets(Component c)
        {
            // Sides 0 to 3 are read here as left, right, top and bottom; the results are kept in
            // fields that paintBorder reads, so paintBorder depends on getBorderInsets having run
            // first.
            left = (borderState.getSideWidth(0) == 0) ? 1 : 0;
            right = (borderState.getSideWidth(1) == 0) ? 1 : 0;
            top = (borderState.getSideWidth(2) == 0) ? 1 : 0;
            bottom = (borderState.getSideWidth(3) == 0) ? 1 : 0;

            return new Insets(top, left, bottom, right);
        }

        public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
        {
            g.setColor(Color.gray);
            if (top > 0) 
                SwingUtils.paintHorizontalDashedLine(g, x, y, w, 1); 
            // Bottom and right lines sit on the last pixel row and column, hence the minus one.
            if (bottom > 0) SwingUtils.paintHorizontalDashedLine(g, x, y + h - 1, w, 1); 
            if (left > 0) SwingUtils.paintVerticalDashedLine(g, x, y, h, 1); 
            if (right > 0) SwingUtils.paintVerticalDashedLine(g, x + w - 1, y, h, 1); 
        }
    }
}
