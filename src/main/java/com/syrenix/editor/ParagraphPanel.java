/*
 * Shows an OptionGroup as a row of child control panels, laid out by a wrapping WrapLayout or, for
 * format type 13, by a ProportionalLayout stack, and paints its background, hatching and padding
 * borders. init builds one child per control and stacks four borders; applyState then reads the
 * model's format to choose layout, colors and padding and reloads the children, unless a switch
 * into or out of type 13 unlinks the row instead. The remove, move, duplicate, paste and
 * new-control actions edit both the model's control list and the child components and mark the
 * document unsaved. Padding is cached in paddingValues, shown by a MarginBorder, changed through
 * the drag handle methods and stored by commitPadding.
 */
package com.syrenix.editor;

import com.syrenix.expression.ComponentPanel;
import com.syrenix.ui.format.FormattingPanel;
import com.syrenix.hypertext.HypertextElementPanel;
import com.syrenix.ui.AccentBorder;
import com.syrenix.ui.MarginBorder;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.element.BaseElement;
import com.syrenix.element.BorderFormat;
import com.syrenix.element.Bounds;
import com.syrenix.element.ContainerElement;
import com.syrenix.element.FormulaControl;
import com.syrenix.element.OptionGroup;
import com.syrenix.element.Picture;
import com.syrenix.element.StyleConstants;
import com.syrenix.element.StyledElement;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;

// Lays out a group of controls (OptionGroup) either as a wrapping flow or as a stack, and manages its children and padding.
class ParagraphPanel extends Row {
    /**
     * The model's item list and the child components of childContainer are kept at the same indexes;
     * every insert, remove and move below changes both.
     */
    private OptionGroup model;
    /**
     * Set to this panel in init; every child is an ElementPanel, which getChildAt and the loops
     * below rely on when they cast.
     */
    private Container childContainer; //the container holding child components

    /**
     * Set in init and compared in applyState to detect a switch to or from format type 13.
     */
    private int blockType; //cached node format type
    /**
     * Draws the paragraph border from the format; PaddingBorder reads its side widths, and it is
     * cleared in stack mode or when there is no format.
     */
    private AccentBorder paddingBorder;
    private Border innerBorder;
    /**
     * Its side values are added to the inner size in getPreferredSizeAt; stack mode resets it.
     */
    private MarginBorder paddingValuesBorder; //the border that displays the padding values

    /**
     * Filled behind the children in paintComponent and used by updateBorderColor to pick the
     * hatching gray.
     */
    private Color backgroundColor;
    private boolean useCustomColor; //true if backgroundColor comes from the format rather than from the host
    /**
     * Hatching color from updateBorderColor, painted only while useCustomColor is false.
     */
    private Color borderColor;

    /**
     * Both layouts are created on first use and kept, so switching back reuses the same instance.
     */
    private WrapLayout gridLayout = null;
    private ProportionalLayout stackLayout = null;

    /**
     * Rebuilt by refreshPadding; setSizeFor changes one side of it and commitPadding writes it
     * back.
     */
    private Bounds paddingValues; //caches the padding for this paragraph

    protected void init(AreaPanel parent, StyledElement element) {
        // The superclass is initialized first; one child panel is then made per control, in order,
        // so component indexes match control indexes.
        super.init(parent, element);
        model = (OptionGroup) element;
        blockType = element.getFormatType();
        childContainer = this; //child components are added directly to this panel

        Enumeration enumeration = model.getControls().elements();
        while (enumeration.hasMoreElements()) {
            ElementPanel child = createChild((BorderFormat) enumeration.nextElement());
            childContainer.add(child);
        }

        paddingBorder = new AccentBorder();
        innerBorder = new PaddingBorder();
        paddingValuesBorder = new MarginBorder();
        // paintComponent, getInnerLocation and the handle methods compute insets from these same
        // border instances, so they must stay part of this border.
        setBorder(SwingUtils.combineBorders(paddingBorder, innerBorder, paddingValuesBorder, createDefaultBorder()));
        // Not opaque, because paintComponent fills only the area inside paddingBorder and
        // innerBorder, widened by one pixel on each side.
        setOpaque(false);
    }


    public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        if (preferredSize != null) {
            //keep at least 23 pixels of height inside the insets
            Insets insets = getInsets();
            // For example, insets of 5 at top and bottom give a minimum of 33, so a preferred
            // height of 20 becomes 33 while the width is kept.
            int minHeight = insets.top + insets.bottom + 23;
            preferredSize = new Dimension(preferredSize.width, Math.max(preferredSize.height, minHeight));
        }
        return preferredSize;
    }

    LayoutManager getLayoutManager() {
        return childContainer.getLayout();
    }

    protected void paintComponent(Graphics graphics) {
        /* paint the background */
        Dimension size = getSize();
        Insets insets = SwingUtils.combinedInsets(this, new Border[]{paddingBorder, innerBorder});
        // The fill reaches one pixel into the two padding borders on every side; for example, left
        // and right insets of 3 on a 100-pixel panel give x 2 and width 96.
        int x = insets.left - 1;
        int y = insets.top - 1;
        int width = size.width - insets.left - insets.right + 2;
        int height = size.height - insets.top - insets.bottom + 2;
        graphics.setColor(backgroundColor);
        graphics.fillRect(x, y, width, height);
        // Hatching is drawn only over a background taken from the host or the default, not over a
        // color set in the format.
        if (!useCustomColor) {
            graphics.setColor(borderColor);
            com.syrenix.ui.SwingUtils.paintHatching(graphics, x, y, width, height);
        }

        // The full border is painted after the fill so it stays on top.
        getBorder().paintBorder(this, graphics, 0, 0, size.width, size.height);
    }

    int getAvailableWidth() {
        Insets myInsets = getInsets();
        // For example, a content width of 500, view insets of 10 and own insets of 3 and 3 leave
        // 484.
        return container.getContentWidth() - (view.getHorizontalInsets() + myInsets.left + myInsets.right);
    }

    Color getBackgroundColor() {
        return backgroundColor;
    }

    void applyState(boolean state) {
        int previousType = blockType;
        blockType = model.getFormatType();
        if (blockType != previousType && (blockType == 13 || previousType == 13)) { //switching to or from stack mode rebuilds the row
            // The return skips reloading the children and the superclass call, because the row is
            // unlinked.
            container.getRowActions().unlink();
            return;
        }

        // Stack mode takes host colors and clears the borders; the other modes read colors, border
        // and padding from the format before switching to the wrapping layout.
        if (blockType == 13)
            applyStackLayout();
        else {
            updateBorderAndBackground();
            applyGridLayout();
        }
        // Runs after either branch has settled backgroundColor, which it depends on.
        updateBorderColor();

        //Update the children
        int i = childContainer.getComponentCount();
        while (--i >= 0) {
            ((ElementPanel) childContainer.getComponent(i)).reload(true);
        }
        super.applyState(state);
    }

    private void updateBorderColor() {
        //pick a gray for the hatching that depends on the background brightness
        int luminance = SwingUtils.getBrightness(backgroundColor);
        int lineValue;
        // For example, a brightness of 100 falls in the third band and gives a 0x99 gray; only
        // values above 238 step back down to 0xdd.
        if (luminance <= 19)
            lineValue = 0x33;
        else if (luminance <= 70)
            lineValue = 0x66;
        else if (luminance <= 121)
            lineValue = 0x99;
        else if (luminance <= 172)
            lineValue = 0xcc;
        else if (luminance <= 238)
            lineValue = 0xff;
        else
            lineValue = 0xdd;
        borderColor = new Color(lineValue, lineValue, lineValue);
    }

    private void updateBorderAndBackground() {
        /* determine and apply border + color attributes */
        FormulaControl formula = null;
        // At depth 8 the format belongs to the property of the ancestor node found by
        // findAncestorNode and is used only for non-text or typed-text elements; otherwise it
        // stays null, giving the host background and a cleared border. Other depths use the
        // element's own format.
        if (getDepth() == 8) {
            if (!isTextElement() || isTypedText())
                formula = com.syrenix.ui.SwingUtils.findAncestorNode((NodeOwner) this).getProperty().getFormat();
        } else
            formula = element.getFormat();

        // Padding is refreshed whether or not a format was found.
        refreshPadding();

        //Apply background color
        if (formula != null && formula.getBoolean(68157441)) {
            useCustomColor = true;
            backgroundColor = formula.getColor(68157442);
        } else {
            //Use the host's background color
            useCustomColor = false;
            backgroundColor = container.getHost().getBorderColor();
            if (backgroundColor == null)
                backgroundColor = getContext().toolIcons.defaultBackground;
        }

        //Apply border
        if (formula != null)
            paddingBorder.update(formula, StyleConstants.paragraphBorderKeys);
        else
            paddingBorder.clear();
    }

    private void applyGridLayout() {
        if (gridLayout == null)
            gridLayout = new WrapLayout(this, 1, 1);
        if (childContainer.getLayout() != gridLayout)
            childContainer.setLayout(gridLayout);
        // Alignment is set every time, even when the layout was already installed.
        updateGridColumns();
    }

    private void updateGridColumns() {
        int[] alignments = new int[]{0, 1, 2};

        // getContentFlag must be 0, 1 or 2; each value maps to the same alignment index.
        gridLayout.setAlignment(alignments[element.getContentFlag()]);
        // validate lays out the children again at once with the new alignment.
        childContainer.validate();
    }

    private void applyStackLayout() {
        //Reset colors to defaults
        useCustomColor = false;
        backgroundColor = container.getHost().getBorderColor();
        if (backgroundColor == null)
            backgroundColor = getContext().toolIcons.defaultBackground;

        if (stackLayout == null)
            stackLayout = new ProportionalLayout(this, 0);
        if (childContainer.getLayout() != stackLayout)
            childContainer.setLayout(stackLayout);
        paddingBorder.clear();
        paddingValuesBorder.reset();
    }

    //region Actions

    boolean canMoveUp() {
        // A break anywhere before this row in the area, from index 0 to one before it, blocks
        // moving up.
        if (container.getArea().hasBreakInRange(0, getIndex() - 1))
            return false;

        //Check the enclosing containers up the hierarchy
        BaseElement node = container.getHost().getNodeOwner().getProperty();
        // Each step up stops at level 4 or when the binding is not a ContainerElement; a checkbox
        // before the current node in its container blocks the move.
        while (node.getLevel() != 4 && node.createBinding() instanceof ContainerElement) {
            ContainerElement parent = (ContainerElement) node.createBinding();
            if (parent.hasCheckboxInRange(0, parent.indexOf(node) - 1))
                return false;
            // The climb continues only through containers held by a Picture.
            if (!(parent.getParentContext() instanceof Picture))
                break;
            Picture image = (Picture) parent.getParentContext();
            // Container type 5 checks the picture's body and then, by falling through, its header;
            // type 3 checks only the header.
            switch (parent.getType()) {
                case 5:
                    if (image.getBody().hasCheckbox())
                        return false;
                    //falls through
                case 3:
                    if (image.hasHeader() && image.getHeader().hasCheckbox())
                        return false;
                    break;
                default:
                    break;
            }
            // The picture becomes the node checked at the next level up.
            node = image;
        }

        return true;
    }

    boolean canMoveDown() {
        // Mirrors canMoveUp for everything after this row: breaks after the index, checkboxes
        // after the node, and for type 4 the body then the footer, for type 3 only the footer.
        if (container.getArea().hasBreakInRange(getIndex() + 1, Integer.MAX_VALUE))
            return false;

        //Check the enclosing containers up the hierarchy
        BaseElement node = container.getHost().getNodeOwner().getProperty();
        while (node.getLevel() != 4 && node.createBinding() instanceof ContainerElement) {
            ContainerElement parent = (ContainerElement) node.createBinding();
            if (parent.hasCheckboxInRange(parent.indexOf(node) + 1, Integer.MAX_VALUE))
                return false;
            if (!(parent.getParentContext() instanceof Picture))
                break;
            Picture image = (Picture) parent.getParentContext();
            switch (parent.getType()) {
                case 4:
                    if (image.getBody().hasCheckbox())
                        return false;
                    //falls through
                case 3:
                    if (image.hasFooter() && image.getFooter().hasCheckbox())
                        return false;
                    break;
                default:
                    break;
            }
            node = image;
        }

        return true;
    }

    //endregion

    //region Children

    ElementPanel createChild(BorderFormat format) {
        ElementPanel child;
        // Kinds 10 to 17 each map to one view class; the child is then initialized with this panel
        // as its parent and the given format.
        switch (format.getKind()) {
            case 10:
                child = new TextBlockView();
                break;
            case 11:
                child = new CharacterPropertyView();
                break;
            case 12:
                child = new DelimiterPropertyView();
                break;
            case 13:
                child = new ImageNode();
                break;
            case 14:
                child = new AreaView();
                break;
            case 15:
                child = new StockSectionNode();
                break;
            case 16:
                child = new CallNodeView();
                break;
            case 17:
                child = new SimplePropertyView();
                break;
            default:
                child = null;
        }
        child.initialize(this, format);
        return child;
    }

    ElementPanel createChildPreserving(BorderFormat format, boolean isTransient) {
        ElementPanel child = createChild(format);
        // isNew is set after creation; newChild passes true and may clear it again.
        child.isNew = isTransient;
        return child;
    }

    void insertChildAt(ElementPanel child, int index) {
        // The model must already hold the control at the same index; insertChildAt changes only
        // the view, so every caller here inserts into the model first.
        childContainer.add(child, index);
        child.reload(false);

        // At depth 13 the stack layout focuses the new child and the row is unlinked.
        if (getDepth() == 13) {
            stackLayout.setFocusIndex(index);
            unlink();
        }

        refreshRow();
    }

    void removeChild(ElementPanel child) {
        childContainer.remove(child);
        if (getDepth() == 13) {
            //Update the model, then the stack view
            int index = model.getControls().indexOf(child.getElement());
            model.getOwner().remove(child.getElement());
            getContext().markUnsaved();

            int numChild = childContainer.getComponentCount();
            // With no children left, no focus is set.
            if (numChild > 0) {
                // Example: removing index 2 of 3 children leaves numChild 2, so index becomes 1
                // and focus goes to 1.
                if (index == numChild)
                    index--;
                stackLayout.setFocusIndex(index);
            }
            unlink();
        } else {
            model.getOwner().remove(child.getElement());
            getContext().markUnsaved();
        }

        refreshRow();
    }

    void moveChild(ElementPanel child, int index) {
        //Keep the component order and the model in sync
        childContainer.remove(child);
        childContainer.add(child, index);
        model.getOwner().remove(child.getElement());
        model.insertControl(index, child.getElement());
        getContext().markUnsaved();

        if (getDepth() == 13) {
            unlink();
        }

        refreshRow();

        child.markRepaint();
    }

    void duplicateChild(ElementPanel child) {
        // The copy's dimensions are cleared, and it goes into the model right after the original
        // before insertChildAt adds its view at that same index.
        BorderFormat formatNode = (BorderFormat) child.getElement().copy();
        formatNode.clearDimensions();
        int index = child.getIndex() + 1;
        model.insertControl(index, formatNode);
        getContext().markUnsaved();
        ElementPanel duplicate = createChild(formatNode);
        insertChildAt(duplicate, index);

        duplicate.refresh();
        duplicate.markRepaint();

    }

    void pasteChild() {
        // Nothing is pasted when canClose returns false.
        if (!getContext().canClose())
            return;

        //Insert after the selected child, or at the start
        TemplateNodeListener selected = getEditor().getSelectedItem();
        int index = 0;
        if (selected instanceof ElementPanel)
            index = ((ElementPanel) selected).getIndex() + 1;

        // Only the first clipboard entry is used, and a copy of it is inserted, so the clipboard
        // content itself never enters the model.
        BorderFormat copy = (BorderFormat) ((BorderFormat) getContext().getClipboard().first()).copy();
        copy.clearDimensions();

        //Model
        model.insertControl(index, copy);
        getContext().markUnsaved();

        //View
        ElementPanel child = createChild(copy);
        insertChildAt(child, index);

        //Display
        child.refresh();
        child.markRepaint();
    }

    private void newChild(int controlType, String menuText) {
        //A sibling is placed after the selected child, otherwise the new control goes first
        TemplateNodeListener selectedChild = getEditor().getSelectedItem();
        int index = 0;
        // The action command tells a sibling insert from a plain New Control, which always goes to
        // index 0.
        if (menuText.equals("New Sibling Control"))
            index = ((ElementPanel) selectedChild).getIndex() + 1;

        BorderFormat newNode = getContext().borderAt(controlType);

        model.insertControl(index, newNode);
        getContext().markUnsaved();

        ElementPanel child = createChildPreserving(newNode, true);
        insertChildAt(child, index);
        child.refresh();
        child.markRepaint();

        // isNew stays true through showProperties and is cleared afterwards unless the control
        // type is flagged to keep it.
        if (EditFlags.OPEN_PROPERTIES[controlType]) {
            child.showProperties();
        }

        if (!EditFlags.KEEP_NEW[controlType]) {
            child.isNew = false;
        }
    }

    ElementPanel getChildAt(int index) {
        return (ElementPanel) childContainer.getComponent(index);
    }

    int getChildCount() {
        return childContainer.getComponentCount();
    }

    //endregion

    //region Actions

    void resizeChildren() {
        // Each child whose dimensions were reset is reinitialized; the document is marked unsaved
        // and the row refreshed once, only if at least one changed.
        int anyUpdated = 0;
        for (int i = childContainer.getComponentCount(); --i >= 0; ) {
            ElementPanel child = (ElementPanel) childContainer.getComponent(i);
            if (child.getElement().resetDimensions()) {
                child.afterInit();
                anyUpdated = 1;
            }
        }
        if (anyUpdated != 0) {
            getContext().markUnsaved();
            refreshRow();
        }
    }

    void onSelected() {
        int count = childContainer.getComponentCount();
        while (--count >= 0)
            ((ElementPanel) childContainer.getComponent(count)).beforeRefresh();
    }

    void onDeselected() {
        int count = childContainer.getComponentCount();
        while (--count >= 0)
            ((ElementPanel) childContainer.getComponent(count)).afterRefresh();
    }

    //endregion

    //region Context Menu

    private void addResizeItem(JPopupMenu menu) {
        JMenuItem menuItem = new JMenuItem("Resize Controls");
        menu.add(menuItem);
        menuItem.setActionCommand("Resize Controls");
        menuItem.addActionListener(this);
        // Enabled only when the group has at least one control.
        menuItem.setEnabled(model.getControls().size() > 0);
    }

    private void addPasteIntoItem(JPopupMenu menu) {
        JMenuItem menuItem = new JMenuItem("Paste Into");
        menu.add(menuItem);
        menuItem.setActionCommand("Paste Into");
        menuItem.addActionListener(this);
        // Enabled only when the clipboard holds a control.
        menuItem.setEnabled(getContext().getClipboard().hasAnyInstance(EditFlags.CONTROL));
    }

    JPopupMenu createPopupMenu() {
        JPopupMenu menu = new JPopupMenu();
        addNewControlMenu(menu);
        addNewSiblingItem(menu);
        menu.addSeparator();
        addPropertyItems(menu);
        menu.addSeparator();
        addMoveItems(menu);
        menu.addSeparator();
        addResizeItem(menu);
        menu.addSeparator();
        addCutItem(menu);
        addCopyItem(menu);
        addCloneItem(menu);
        addPasteIntoItem(menu);
        addPasteItem(menu);
        menu.addSeparator();
        addDeleteItem(menu);
        return menu;
    }

    JMenu createNewControlMenu(String menuName) {
        JMenu menu = new JMenu(menuName);
        // Each item stores its kind in the compType client property and uses the menu name as its
        // action command, so actionPerformed can serve both New Control and New Sibling Control
        // menus from this one builder.
        for (int i = 0; i < BaseElement.CONTROL_KINDS.length; i++) {
            int type = BaseElement.CONTROL_KINDS[i];
            String typeText = BaseElement.KIND_NAMES[type];
            JMenuItem menuItem = new JMenuItem(typeText, getContext().toolIcons.getIcon(type));
            menu.add(menuItem);
            menuItem.putClientProperty("compType", ArrayUtil.toInteger(type));
            menuItem.setActionCommand(menuName);
            menuItem.addActionListener(this);
        }
        return menu;
    }

    private void addNewControlMenu(JPopupMenu menu) {
        menu.add(createNewControlMenu("New Control"));
    }

    public void actionPerformed(ActionEvent event) {
        String commandText = event.getActionCommand();
        // New-control commands read the kind back from the clicked item's compType property;
        // commands not handled here go to the superclass.
        if (commandText.equals("New Control") || commandText.equals("New Sibling Control"))
            newChild(((Integer) ((JMenuItem) event.getSource()).getClientProperty("compType")).intValue(), commandText);
        else if (commandText.equals("Resize Controls"))
            resizeChildren();
        else if (commandText.equals("Paste Into"))
            pasteChild();
        else
            super.actionPerformed(event);
    }

    //endregion

    //region Dialog

    protected TabbedDialog createPropertiesDialog(String title) {
        MainWindow window = getContext();
        TabbedDialog dialog = new TabbedDialog(window, title);
        // Three pages edit the same model; the formatting page is also given the isNew flag when
        // added.
        dialog.addPage(new ComponentPanel(window, model, isNew));
        dialog.addPageWithFlag(new FormattingPanel(window, model, isNew), isNew);
        dialog.addPage(new HypertextElementPanel(window, model, isNew));
        return dialog;
    }

    //endregion

    //region Padding

    private class PaddingBorder extends SwingUtils.BorderWrapper {

        //side widths computed in getBorderInsets and used when painting
        private int leftWidth, rightWidth, topWidth, bottomWidth;

        public PaddingBorder() {
        }

        /**
         * Computed on each inset query and stored, because paintBorder uses the stored widths;
         * until the first query all are 0 and nothing is painted.
         */
        public Insets getBorderInsets(Component component) {
            //a side without a formatted border gets 2 pixels for a guide line, otherwise 1
            leftWidth = paddingBorder.getSideWidth(0) == 0 ? 2 : 1;
            rightWidth = paddingBorder.getSideWidth(1) == 0 ? 2 : 1;
            topWidth = paddingBorder.getSideWidth(2) == 0 ? 2 : 1;
            bottomWidth = paddingBorder.getSideWidth(3) == 0 ? 2 : 1;
            return new Insets(topWidth, leftWidth, bottomWidth, rightWidth);
        }

        public void paintBorder(Component component, Graphics g, int x, int y, int width, int height) {
            //paint guide lines on the sides that have no formatted border
            g.setColor(getContext().toolIcons.guideColor);
            // For example, a top side with no formatted border gets width 2 and a 1-pixel guide
            // line at its outer edge; the second pixel is left unpainted.
            if (topWidth > 1)
                g.fillRect(x, y, width, 1); //top
            if (bottomWidth > 1)
                g.fillRect(x, y + height - 1, width, 1); //bottom
            if (leftWidth > 1)
                g.fillRect(x, y, 1, height); //left
            if (rightWidth > 1)
                g.fillRect(x + width - 1, y, 1, height); //right
        }
    }

    private Bounds createPaddingValues() {
        Bounds bounds;
        // At depth 8, non-text or typed-text elements take left and right from the ancestor's
        // format with top and bottom 0; other text elements get an empty Bounds; other depths use
        // the element's own values.
        if (getDepth() == 8) {
            if (!isTextElement() || isTypedText()) {
                FormulaControl formula = com.syrenix.ui.SwingUtils.findAncestorNode((NodeOwner) this).getProperty().getFormat();
                bounds = new Bounds(formula.getFloat(71303169), formula.getFloat(71303170), 0, 0);
            } else
                bounds = new Bounds();
        } else
            bounds = element.getEnumAttributes();
        return bounds;
    }

    private void refreshPadding() {
        //cache the padding
        paddingValues = createPaddingValues();

        //update the display
        paddingValuesBorder.readInsets(paddingValues, getContext().getLengthUnit());
        // Revalidates so the layout picks up the new padding display.
        revalidate();
    }

    private void commitPadding() {
        // At depth 8 only the left and right sides are written back, each only when it differs
        // from the stored value; a change unlinks the ancestor node.
        if (getDepth() == 8) {
            NodeOwner owner = com.syrenix.ui.SwingUtils.findAncestorNode((NodeOwner) this);
            FormulaControl formula = owner.getProperty().getFormat();
            boolean modified = false;
            if (paddingValues.left != formula.getFloat(71303169)) {
                formula.setFloatValueById(71303169, paddingValues.left);
                modified = true;
            }
            if (paddingValues.right != formula.getFloat(71303170)) {
                formula.setFloatValueById(71303170, paddingValues.right);
                modified = true;
            }
            if (modified) {
                getContext().markUnsaved(); //notify that the document has been modified
                owner.unlink();
            }
        } else {
            // At other depths the element applies the padding itself, and a true result marks the
            // document unsaved, rereads the padding and refreshes the row.
            if (element.applyPadding(paddingValues)) { //only when the padding changed
                getContext().markUnsaved(); //notify that the document has been modified
                refreshPadding();
                refreshRow();
            }
        }
    }

    //endregion

    //region Handles

    public void refresh() {
        //in stack mode the row view is selected instead of this panel
        switch (element.getFormatType()) {
            case 13:
                getEditor().setSelectedItem(view);
                break;
            default:
                super.refresh();
        }
    }

    public Point getInnerLocation() {
        // The inner area lies inside all three padding borders; getInnerSize subtracts the same
        // insets from the full size.
        Insets paddedsets = SwingUtils.combinedInsets(this, new Border[]{paddingBorder, innerBorder, paddingValuesBorder});
        return new Point(paddedsets.left, paddedsets.top);
    }

    public Dimension getInnerSize() {
        Dimension size = new Dimension(getSize());
        Insets paddedsets = SwingUtils.combinedInsets(this, new Border[]{paddingBorder, innerBorder, paddingValuesBorder});
        size.width -= paddedsets.left + paddedsets.right;
        size.height -= paddedsets.top + paddedsets.bottom;
        return size;
    }

    public boolean isEnabledAt(int position) {
        boolean isEnabled;
        // At depth 8 only side handles work, and only for non-text or typed-text elements;
        // elsewhere only edge handles are enabled.
        if (getDepth() == 8)
            isEnabled = ResizeDragHandler.isSideHandle(position) && (!isTextElement() || isTypedText());
        else
            isEnabled = ResizeDragHandler.isEdgeHandle(position);
        return isEnabled;
    }

    public Dimension getSizeAt(int position) {
        return new Dimension(20, -getOwnerComponent().getSize().height);
    }

    public Dimension getPreferredSizeAt(int position) {
        Dimension size = new Dimension(getInnerSize());
        // Each handle adds its side's padding to the inner size: 0 top, 1 bottom, 2 right, 3 left;
        // for example, an inner size of 100 by 40 with a top padding of 8 gives 100 by 48 for
        // handle 0.
        switch (position) {
            case 0:
                size.height += paddingValuesBorder.getTop();
                break;
            case 1:
                size.height += paddingValuesBorder.getBottom();
                break;
            case 2:
                size.width += paddingValuesBorder.getRight();
                break;
            case 3:
                size.width += paddingValuesBorder.getLeft();
                break;
        }
        return size;
    }

    public boolean isExpandableAt(int position) {
        return true;
    }

    public Point getLocationAt(int position) {
        Insets paddedsets = SwingUtils.combinedInsets(this, new Border[]{paddingBorder, innerBorder});
        // One pixel outside the area inside paddingBorder and innerBorder, the same origin
        // paintComponent fills from.
        return new Point(paddedsets.left - 1, paddedsets.top - 1);
    }

    public int getIndentAt(int position) {
        int indent = 0;
        Insets paddedsets = SwingUtils.combinedInsets(this, new Border[]{paddingBorder, innerBorder});
        // Top and bottom handles span the fill's width, left and right ones its height, both with
        // the same 2 extra pixels paintComponent uses.
        switch (position) {
            case 0:
            case 1:
                indent = getWidth() - paddedsets.left - paddedsets.right + 2;
                break;
            case 2:
            case 3:
                indent = getHeight() - paddedsets.top - paddedsets.bottom + 2;
                break;
        }
        return indent;
    }

    public String getTextFor(int position, Dimension bounds) {
        LengthUnit unit = getContext().getLengthUnit();
        Dimension size = getPreferredSizeAt(position);
        // The dragged value is the handle's preferred size minus the given bounds, converted from
        // screen pixels into the unit and rounded; for example, a preferred height of 48 against a
        // bounds height of 40 converts 8 pixels for the top.
        float width = unit.roundValue(unit.fromScreenPixels(size.width - bounds.width));
        float height = unit.roundValue(unit.fromScreenPixels(size.height - bounds.height));
        StringBuffer message = new StringBuffer("Paragraph ");
        float value = 0;
        //when the dragged value rounds to the stored one, the stored value is shown
        switch (position) {
            case 0:
                message.append("Top Padding");
                value = height;
                if (!mouseHandler.isDragging() && unit.toInchesInt(value) == unit.toInchesInt(paddingValues.top))
                    value = paddingValues.top;
                break;
            case 1:
                message.append("Bottom Padding");
                value = height;
                if (!mouseHandler.isDragging() && unit.toInchesInt(value) == unit.toInchesInt(paddingValues.bottom))
                    value = paddingValues.bottom;
                break;
            case 2:
                message.append("Right Padding");
                value = width;
                if (!mouseHandler.isDragging() && unit.toInchesInt(value) == unit.toInchesInt(paddingValues.right))
                    value = paddingValues.right;
                break;
            case 3:
                message.append("Left Padding");
                value = width;
                if (!mouseHandler.isDragging() && unit.toInchesInt(value) == unit.toInchesInt(paddingValues.left))
                    value = paddingValues.left;
                break;
        }
        return Messages.format("%1%:  %2% %3%", message.toString(), Messages.formatNumber(value), unit.toString());
    }

    public void setSizeFor(int position, Dimension bounds) {
        LengthUnit unit = getContext().getLengthUnit();
        Dimension size = getPreferredSizeAt(position);
        float width = unit.roundValue(unit.fromScreenPixels(size.width - bounds.width));
        float height = unit.roundValue(unit.fromScreenPixels(size.height - bounds.height));
        // Stores the dragged side in the cached padding; commitPadding then decides what reaches
        // the model.
        switch (position) {
            case 0:
                paddingValues.top = height;
                break;
            case 1:
                paddingValues.bottom = height;
                break;
            case 2:
                paddingValues.right = width;
                break;
            case 3:
                paddingValues.left = width;
                break;
        }
        commitPadding();
    }

    //endregion

    //region Interaction

    public void mousePressed(MouseEvent event) {
        int x = event.getX();
        int y = event.getY();
        Dimension size = getSize();
        Insets paddedsets = SwingUtils.combinedInsets(this, new Border[]{paddingBorder, innerBorder});

        // The padded area is widened by 2 pixels on each side; for example, a left inset of 3
        // makes clicks from x 1 select this panel, and clicks outside select the row view.
        if (x >= paddedsets.left - 2 && x < (size.width - paddedsets.right + 2) && y >= paddedsets.top - 2 && y < (size.height - paddedsets.bottom + 2))
            //clicked inside the padded area
            refresh();
        else
            //clicked on the padding
            view.refresh();

        // The popup trigger is checked after the selection has changed.
        showPopupIfTrigger(event);
    }

    //endregion

}
