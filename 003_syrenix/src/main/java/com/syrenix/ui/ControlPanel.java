/*
 * Shows an option group element as one editor row whose children are one CellPanel per control of
 * the group, kept in the same order as the model's control list. bind fills the panel and stacks
 * its borders; setSelected re-reads the element mode and chooses either a wrapping grid layout or,
 * for mode 13, a proportional stacking layout, then recolours the background and the hatch. The
 * insert, remove, move, duplicate, paste and add operations change the Swing children and the
 * OptionGroup together and report each model change through notifyChanged. Paragraph padding is
 * loaded into a Bounds by reloadPadding, changed through the aid-indexed handle methods and
 * written back by savePadding.
 */
package com.syrenix.ui;

import com.syrenix.util.ArrayUtil;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.g.component.ComponentPanel;
import com.syrenix.gui.components.EdgeStyleBorder;
import com.syrenix.gui.components.SwingPainter;
import com.syrenix.gui.components.TabbedDialog;
import com.syrenix.formatting.FormattingGroup;
import com.syrenix.entryeditor.HypertextPage;
import com.syrenix.element.StyledElement;
import com.syrenix.element.BorderFormat;
import com.syrenix.element.FormulaControl;
import com.syrenix.section.ElementFlags;
import com.syrenix.element.ContainerElement;
import com.syrenix.element.Picture;
import com.syrenix.element.BaseElement;
import com.syrenix.element.Bounds;
import com.syrenix.element.OptionGroup;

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

/**
 * Child component index i and model control index i must refer to the same control, because
 * getControl, moveControl and removeControl use one index for both lists.
 */
class ControlPanel extends AreaRowView2
{
	/**
	 * The same object as the bound area, cast so control-list operations are available.
	 */
	private OptionGroup source;
	private Container container;
	/**
	 * Mode seen at the last bind or setSelected, compared against the current one to detect a
	 * switch into or out of mode 13.
	 */
	private int mode;
	private EdgeStyleBorder sideBorder;
	private Border paddingBorder;
	private Border insetBorder;
	/**
	 * Null until reloadPadding or switchToStackLayout runs; the inset border reads it on every
	 * call and treats null as zero.
	 */
	private Insets paragraphInsets = null;
	private Color background;
	/**
	 * True when the element's attributes carry their own background colour, which turns off the
	 * diagonal hatch.
	 */
	private boolean customBackground;
	private Color borderColor;
	
	/**
	 * Both layouts are created on first use and then reused across selection changes.
	 */
	private WrapLayout gridLayout = null;
	private ProportionalLayout stackLayout = null;
	
	@Override
	protected void bind(RowsPanel rows, StyledElement area)
	{
		// The base binding runs first because the mode is read from the same area right after it.
		super.bind(rows, area);
		
		source = (OptionGroup) area;
		mode = area.getMode();
		// Controls are added directly to this panel, so container is this component.
		container = this;
		
		//Fill container with controls
		Enumeration it = source.getControls().elements();
		
		// Adds one panel per model control in model order, which sets up the index match between
		// children and model.
		while (it.hasMoreElements()) {
			CellPanel ctl =
				createControl((BorderFormat) it.nextElement());
			container.add(ctl);
		}
		
		sideBorder = new EdgeStyleBorder();
		paddingBorder = new PaddingBorder();
		insetBorder = createInsetBorder();
		Border defBorder = createDefaultBorder();
		// Outermost to innermost in the order passed: side styles, the 1 or 2 pixel frame,
		// paragraph padding, then the default border.
		setBorder(SwingUtils.compoundBorder(sideBorder, paddingBorder, insetBorder, defBorder));
		
		// paintComponent fills only the area inside the side and frame borders, so the panel is
		// left non-opaque.
		setOpaque(false);
	}
	
	@Override
	public Dimension getPreferredSize()
	{
		Dimension r = super.getPreferredSize();
		
		if(r != null) {
			Insets m = getInsets();
			// Keeps the panel at least 23 pixels taller than its insets, for example insets of 3
			// and 4 give a minimum height of 30.
			int h = m.top + m.bottom + 23;
			r = new Dimension(r.width, Math.max(r.height, h));
		}
		
		return r;
	}
	
	LayoutManager getContainerLayout()
	{
		return container.getLayout();
	}
	
	@Override
	protected void paintComponent(Graphics g)
	{
		Dimension size = getSize();
		// Only the side and frame borders are subtracted, so the fill also covers the paragraph
		// padding.
		Insets margins = SwingUtils.getInsets(this, new Border[] {sideBorder, paddingBorder});
		
		// The fill grows by one pixel on each side; with left and right margins of 2 and a width
		// of 100, x is 1 and w is 98.
		int x = margins.left - 1;
		int y = margins.top - 1;
		int w = size.width - margins.left - margins.right + 2;
		int h = size.height - margins.top - margins.bottom + 2;

		g.setColor(background);
		g.fillRect(x, y, w, h);
		
		// The hatch is drawn only over the default background, never over a custom colour.
		if(!customBackground) {
			g.setColor(borderColor);
			SwingPainter.paintDiagonalHatch(g, x, y, w, h);
		}

		// The panel is not opaque and the super painter is not called, so the border is painted
		// here after the fill.
		getBorder().paintBorder(this, g, 0, 0, size.width, size.height);
	}
	
	int getAvailableWidth()
	{
		Insets m = getInsets();
		return list.getWidth() -
			(renderer.getIndentWidth() + m.left + m.right);
	}
	
	Color getBackgroundColor()
	{
		return background;
	}
	
	@Override
	void setSelected(boolean selected)
	{
		int oldMode = mode;
		mode = source.getMode();
		// Entering or leaving mode 13 resets the whole holder and returns early, so neither the
		// updates below nor super.setSelected run in that case.
		if(mode != oldMode && (mode == 13 || oldMode == 13)) {
			list.getHolder().reset();
			return;
		}
		
		if(mode == 13) {
			switchToStackLayout();
		} else {
			updateBackground();
			updateLayout();
		}
		
		updateBorderColor();
		
		//Notify controls about state change.
		for(int i = container.getComponentCount(); --i >= 0;) {
			((CellPanel) container.getComponent(i)).applyState(true);
		}
		
		super.setSelected(selected);
	}
	
	//Pick a hatch color that depends on the background brightness.
	private void updateBorderColor()
	{
		// Brightness is sorted into six grey levels; for example a brightness of 100 falls in the
		// 71 to 121 band and gives 0x99, while anything above 238 gives 0xDD.
		int v = SwingUtils.getBrightness(background);
		if(v <= 19) v = 0x33;
		else if(v <= 70) v= 0x66;
		else if(v <= 121) v = 0x99;
		else if(v <= 172) v = 0xCC;
		else if(v <= 238) v = 0xFF;
		else v = 0xDD;
		borderColor = new Color(v, v, v);		
	}
	
	private void updateBackground()
	{
		FormulaControl attr = null;
		// At depth 8 the attributes come from the enclosing node's document, and only when this
		// row is not data backed or has the special type; otherwise attr stays null and the
		// defaults below apply.
		if(getDepth() == 8) {
			if(!isDataBacked() || isSpecialType())
				attr = (SwingPainter.findEnclosingNode((ModelHolder) this)
					.getDocument().getAttributes());
		} else {
			attr = area.getAttributes();
		}
		
		// Padding is reloaded on every background update, so the insets follow the same attribute
		// source.
		reloadPadding();

		// The colour is read only when its flag key is present; without it the editor background
		// is used, then the theme default if that is null.
		if(attr != null && attr.hasValue(68157441)) {
			customBackground = true;
			background = attr.getColor(68157442);
		} else {
			customBackground = false;
			background = list.getEditor().getBackgroundColor();
			if(background == null)
				background = getContext().theme.defaultBackground;
		}
		
		// With no attributes every side style is cleared, and PaddingBorder then draws its 2 pixel
		// frame on all sides.
		if(attr != null) sideBorder.setAllSides(ElementFlags.R, attr);
		else sideBorder.reset();
	}
	
	private void updateLayout()
	{
		if(gridLayout == null)
			gridLayout = new WrapLayout(this, 1, 1);
		
		// setLayout is called only when the grid layout is not already installed.
		if(container.getLayout() != gridLayout)
			container.setLayout(gridLayout);
		
		applyGridAlignment();
	}
	
	private void applyGridAlignment()
	{
		// Maps alignment 0 to 2 one to one; any other value from getAlignment would go past the
		// end of the array.
		final int[] aligns = new int[] {
			0,
			1,
			2
		};
		
		gridLayout.setAlignment(aligns[area.getAlignment()]);
		// Validating at once lays the controls out again with the new alignment.
		container.validate();
	}
	
	private void switchToStackLayout()
	{
		// Stacked mode ignores custom colours and padding: the background is the default one, the
		// insets are zero and the side styles are cleared.
		customBackground = false;
		background = list.getEditor().getBackgroundColor();
		if(background == null)
			background = getContext().theme.defaultBackground;
		
		if(stackLayout == null)
			stackLayout = new ProportionalLayout(this, 0);
		
		if(container.getLayout() != stackLayout)
			container.setLayout(stackLayout);
		

		paragraphInsets = new Insets(0, 0, 0, 0);
		sideBorder.reset();
	}
	
	boolean canMoveUp()
	{
		// Returns false when any range entry lies before this row's index.
		if(list.getRange().hasAnyIn(0, getIndex() - 1))
			return false;
		
		BaseElement owner = list.getEditor().getPalette().getDocument();
		
		// Walks up from the palette's document until depth 4; at each level a formula among
		// earlier siblings blocks the move, and a parent that is not a container, or whose owner
		// is not a Picture, ends the walk with true.
		while(owner.getDepth() != 4) {
			if(!(owner.getParent() instanceof ContainerElement)) return true;

			ContainerElement ge = (ContainerElement) owner.getParent();
			if(ge.hasFormulaInRange(0, ge.indexOf(owner) - 1))
				return false;
			if(!(ge.getOwner() instanceof Picture)) return true;

			Picture gs = (Picture) ge.getOwner();
			switch(ge.getKind()) {
			// Kind 5 has no break, so after the body check it also runs the header check that kind
			// 3 uses.
			case 5: 
				if(gs.getBody().hasFormula())
					return false;
			case 3:
				if(gs.hasHeader()
					&& gs.getHeaderRaw().hasFormula()) 
				{
					return false;
				}
			}
			
			owner = gs;
		}
		
		return true;
	}
	
	boolean canMoveDown()
	{
		// Mirror of canMoveUp: looks at later range entries and later siblings, and checks body
		// then footer for kind 4 or only the footer for kind 3.
		if(list.getRange().hasAnyIn(getIndex() + 1, Integer.MAX_VALUE))
			return false;

		BaseElement owner = list.getEditor().getPalette().getDocument();

		while(owner.getDepth() != 4) {
			if(!(owner.getParent() instanceof ContainerElement)) return true;

			ContainerElement ge = (ContainerElement) owner.getParent();
			if(ge.hasFormulaInRange(ge.indexOf(owner) + 1, Integer.MAX_VALUE))
				return false;
			if(!(ge.getOwner() instanceof Picture)) return true;

			Picture gs = (Picture) ge.getOwner();
			switch(ge.getKind()) {
			case 4: 
				if(gs.getBody().hasFormula())
					return false;
			case 3:
				if(gs.hasFooter()
					&& gs.getFooterRaw().hasFormula()) 
				{
					return false;
				}
			}
			
			owner = gs;
		}

		return true;
	}
	
	CellPanel createControl(BorderFormat model)
	{
		CellPanel ctl;
		// Only type indexes 10 to 17 produce a panel; initialize then ties the new panel to this
		// row and its model.
		switch(model.getTypeIndex()) {
		case 10:
			ctl = new TextLinesView(); break;
		case 11:
			ctl = new FormatRuleDescriptor(); break;
		case 12:
			ctl = new DelimiterRuleDescriptor(); break;
		case 13:
			ctl = new ImageSectionView(); break;
		case 14:
			ctl = new AreaContainer(); break;
		case 15:
			ctl = new StockSectionMenu(); break;
		case 16:
			ctl = new CallTemplateView(); break;
		case 17:
			ctl = new TemplateEditorPanel(); break;
		default:
			ctl = null; break;
		}
		
		ctl.initialize(this, model);
		return ctl;
	}
	
	CellPanel createControlFlagged(BorderFormat model, boolean flag)
	{
		CellPanel r = createControl(model);
		// The flag is set after initialize, so it is not yet set while initialize runs.
		r.isNew = flag;
		return r;
	}
	
	void insertControl(CellPanel role, int index)
	{
		// Callers insert the model at the same index first, so the child list stays in step with
		// the control list.
		container.add(role, index);
		role.applyState(false);
		
		if(getDepth() == 13) {
			// At depth 13 the new control becomes the pinned one in the stacking layout and the
			// section is marked for update.
			stackLayout.setPinned(role); //Pin selected control.
			reset(); //Mark this section for update
		}
		
		refreshView();
	}

	void removeControl(CellPanel role)
	{
		container.remove(role);
		if(getDepth() == 13) {
			//Pin the previous control, or the first one.
			int index = source.indexOf(role.getModel());
			source.remove(role.getModel());
			getContext().notifyChanged();
			if(container.getComponentCount() > 0)
				stackLayout.setPinned(container.getComponent(index > 0 ? index - 1 : 0));
			reset(); //Mark this section for update
		} else {
			source.remove(role.getModel());
			getContext().notifyChanged();
		}
		
		refreshView();
	}
	
	void moveControl(CellPanel role, int newIndex)
	{
		// Removing before adding means newIndex counts positions in the list without this control,
		// and the model is changed the same way so both lists agree.
		container.remove(role);
		container.add(role, newIndex);
		
		source.remove(role.getModel());
		source.insert(newIndex, role.getModel());
		getContext().notifyChanged();
		
		if(getDepth() == 13)
			reset(); //Mark this section for update

		refreshView();
		role.paintFrame();
	}
	
	void duplicateControl(CellPanel role)
	{
		BorderFormat copy = (BorderFormat) role.getModel().copy();
		// The copy gets a new id so it does not share one with the original, and it is placed just
		// after it.
		copy.regenerateId();
		
		int index = role.getIndex() + 1;
		source.insert(index, copy);
		getContext().notifyChanged();

		CellPanel ctl = createControl(copy);
		insertControl(ctl, index);
		ctl.refresh();
		ctl.paintFrame();
	}
	
	void pasteControl()
	{
		// Does nothing when the context does not allow inserting.
		if(!getContext().canInsert()) return;

		int index = 0;
		TemplateOwner selected = getRootView().getSelectedOwner();
		// Pastes after the selected control, or at the start when the selection is not a control.
		if(selected instanceof CellPanel) {
			index = ((CellPanel) selected).getIndex() + 1;
		}
		
		// The clipboard selection is expected to be a BorderFormat; it is copied again so repeated
		// pastes each get their own model.
		BorderFormat copy = (BorderFormat)
			((BorderFormat) getContext().getSelection().getSelectedItem()).copy();
		copy.regenerateId();
		
		source.insert(index, copy);
		getContext().notifyChanged();

		CellPanel ctl = createControl(copy);
		insertControl(ctl, index);
		ctl.refresh();
		ctl.paintFrame();
	}
	
	private void addControl(int type, String cmd)
	{
		int index = 0;
		TemplateOwner selected = getRootView().getSelectedOwner();
		// Only the sibling command inserts after the selected control, which must then be a
		// CellPanel; New Control inserts at index 0.
		if(cmd.equals("New Sibling Control")) {
			index = ((CellPanel) selected).getIndex() + 1;
		}
		
		BorderFormat model = getContext().newControl(type);
		source.insert(index, model);
		getContext().notifyChanged();
		
		CellPanel control = createControlFlagged(model, true);
		insertControl(control, index);
		control.refresh();
		control.paintFrame();
		// Both tables are indexed by type code; isNew stays true while the properties dialog opens
		// and is cleared afterwards unless the type keeps it.
		if(DesignerConstants.openOnAdd[type]) control.openProperties();
		if(!DesignerConstants.keepNewFlag[type]) control.isNew = false;
	}
	
	CellPanel getControl(int index)
	{
		return (CellPanel) container.getComponent(index);
	}
	
	int getControlCount()
	{
		return container.getComponentCount();
	}
	
	void resizeControls()
	{
		boolean f = false;
		// Reports a change and refreshes the view once, and only if at least one control needed
		// refreshing.
		for(int i = container.getComponentCount(); --i >= 0;) {
			CellPanel ctl = (CellPanel) container.getComponent(i);
			BorderFormat model = ctl.getModel();
			if(model.needsRefresh()) {
				ctl.refreshContent();
				f = true;
			}
		}
		
		if(f) {
			getContext().notifyChanged();
			refreshView();
		}
	}
	
	@Override
	void onActivate()
	{
		for(int i = container.getComponentCount(); --i >= 0;)
			((CellPanel) container.getComponent(i)).beforeLayout();
	}
	
	@Override
	void onDeactivate()
	{
		for(int i = container.getComponentCount(); --i >= 0;)
			((CellPanel) container.getComponent(i)).afterLayout();
	}
	
	///////////////
	//Context Menu
	private void addResizeItem(JPopupMenu menu)
	{
		JMenuItem item = new JMenuItem("Resize Controls");
		menu.add(item);
		item.setActionCommand("Resize Controls");
		item.addActionListener(this);
		// Disabled when the group has no controls.
		item.setEnabled(source.getCount() > 0);
	}
	
	private void addPasteItem3(JPopupMenu menu)
	{
		JMenuItem item = new JMenuItem("Paste Into");
		menu.add(item);
		item.setActionCommand("Paste Into");
		item.addActionListener(this);
		item.setEnabled(getContext().getSelection()
			.canPaste(DesignerConstants.pasteAllowed));
	}
	
	@Override
	JPopupMenu createPopupMenu()
	{
		JPopupMenu menu = new JPopupMenu();
		addNewControlMenu(menu);
		addNewSiblingItem(menu);
		menu.addSeparator();
		addDisabledItem(menu);
		menu.addSeparator();
		addMoveItems(menu);
		menu.addSeparator();
		addResizeItem(menu);
		menu.addSeparator();
		addCutItem(menu);
		addCopyItem(menu);
		addCloneItem(menu);
		addPasteItem3(menu);
		addPasteItem(menu);
		menu.addSeparator();
		addDeleteItem(menu);
		return menu;
	}

	JMenu createNewControlMenu(String name) {
		JMenu menu = new JMenu(name);
		// Labels and icons are looked up by type code, not by loop position; the code is stored on
		// the item and the menu name becomes the action command.
		for(int i = 0; i < BaseElement.typeCodes.length; i++) {
			int type = BaseElement.typeCodes[i];
			String name2 = BaseElement.typeLabels[type];
			JMenuItem item = new JMenuItem(name2,
				getContext().theme.iconFor(type));
			menu.add(item);
			item.putClientProperty("compType",
				ArrayUtil.toInteger(type));
			item.setActionCommand(name);
			item.addActionListener(this);
		}

		return menu;
	}
	
	private void addNewControlMenu(JPopupMenu menu) {
		JMenu menu2 = createNewControlMenu("New Control");
		menu.add(menu2);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if(cmd.equals("New Control")
			|| cmd.equals("New Sibling Control"))
		{
			// The source must be a menu item carrying a compType Integer, which
			// createNewControlMenu sets.
			JMenuItem item = (JMenuItem) e.getSource();
			// This requires ArrayUtil.toInteger to store an Integer.
			Integer type = (Integer) item.getClientProperty(
				"compType");
			addControl(type.intValue(), cmd);
		} else if(cmd.equals("Resize Controls")) {
			resizeControls();
		} else if(cmd.equals("Paste Into")) {
			pasteControl();
		} else {
			// Commands not handled here, such as the shared cut, copy and delete items, go to the
			// base row.
			super.actionPerformed(e);
		}
	}
	
	@Override
	protected TabbedDialog createPropertiesDialog(String name)
	{
		AppContext ctx = getContext();
		TabbedDialog r = new TabbedDialog(ctx, name);
		r.addPage(new ComponentPanel(ctx, source, newMode));
		r.setPageEnabled(new FormattingGroup(ctx, source, newMode),
			newMode);
		r.addPage(new HypertextPage(ctx, source, newMode));
		return r;
	}
	
	private class PaddingBorder extends SwingUtils.BaseBorder {
		private int left, right;
		private int top, bottom;
		
		public PaddingBorder() {}
		
		//Sides without a border style get a 2 pixel frame line.
		@Override
		public Insets getBorderInsets(Component in_c) {
			// Style indexes 0 to 3 are left, right, top and bottom here; a side with style 0 gets
			// a 2 pixel inset, a styled side gets 1.
			left = sideBorder.getStyle(0)
				== 0 ? 2 : 1;
			right = sideBorder.getStyle(1)
					== 0 ? 2 : 1;
			top = sideBorder.getStyle(2)
					== 0 ? 2 : 1;
			bottom = sideBorder.getStyle(3)
					== 0 ? 2 : 1;
			return new Insets(top, left, bottom, right);
		}
			
		/**
		 * Draws a 1 pixel line only on sides whose inset is 2, using the sizes saved by the last
		 * getBorderInsets call.
		 */
		@Override
		public void paintBorder(Component c, Graphics g, int x, int y, int w,
			int h)
		{
			g.setColor(getContext().theme.lineColor);
			if(top > 1) g.fillRect(x, y, w, 1);
			if(bottom > 1) g.fillRect(x, y + h - 1, w, 1);
			if(left > 1) g.fillRect(x, y, 1, h);
			if(right > 1) g.fillRect(x + w - 1, y, 1, h);
		}
	}
	
	private Border createInsetBorder()
	{
		return new SwingUtils.BaseBorder() {
			@Override
			public Insets getBorderInsets(Component c) {
				// Insets are read from the field on every call, so replacing paragraphInsets and
				// revalidating changes the layout without a new border.
				return paragraphInsets != null ? paragraphInsets : new Insets(0, 0, 0, 0);
			}
		};
	}

	/**
	 * Loaded by reloadPadding, changed by setLabelSize and stored by savePadding.
	 */
	private Bounds padding;
	
	private Bounds buildPadding()
	{
		Bounds r;
		
		// At depth 8 an editable row takes two values from the document attributes and leaves the
		// other two at 0; a data-backed row gets an empty Bounds.
		if(getDepth() == 8) {
			if(!isDataBacked() || isSpecialType()) {
				FormulaControl attr = (SwingPainter.findEnclosingNode((ModelHolder) this)
					.getDocument().getAttributes());
				r = new Bounds(attr.getFloat(71303169),
					attr.getFloat(71303170),
					0f, 0f);
			} else r = new Bounds();
		} else {
			r = area.getSpacing();
		}
		
		return r;
	}

	private void reloadPadding()
	{
		LengthUnit u = getContext().getUnits();
		padding = buildPadding();
		// Each padding value is converted to whole screen units before it becomes an inset.
		paragraphInsets = new Insets(u.toInchesInt(padding.bottom),
			u.toInchesInt(padding.top), u.toInchesInt(padding.left),
			u.toInchesInt(padding.right));
		revalidate();
	}
	
	private void savePadding()
	{
		// At depth 8 only the top and right values are written back, and listeners hear of it only
		// when one of them actually changed.
		if(getDepth() == 8) {
			ModelHolder holder = SwingPainter.findEnclosingNode((ModelHolder) this);
			FormulaControl attr = holder.getDocument().getAttributes();
			
			boolean changed = false;
			
			if(padding.top != attr.getFloat(71303169)) {
				attr.setFloat(71303169, padding.top);
				changed = true;
			}
			
			if(padding.right != attr.getFloat(71303170)) {
				attr.setFloat(71303170, padding.right);
				changed = true;
			}
			
			if(changed) {
				getContext().notifyChanged();
				holder.reset();
			}
		} else {
			// applySpacing tells whether anything changed; only then is the change reported and
			// the padding reloaded and redrawn.
			if(area.applySpacing(padding)) {
				getContext().notifyChanged();
				reloadPadding();
				refreshView();
			}
		}
	}

	@Override
	public void refresh()
	{
		switch(area.getMode()) {
		// In mode 13 a refresh only selects this row's renderer.
		case 13: getRootView().selectRenderer(renderer); break;
		default: super.refresh(); break;
		}
	}
	
	@Override
	public java.awt.Point getOrigin() {
		// The content origin sits inside the side, frame and padding borders, but not the default
		// border.
		Insets m = SwingUtils.getInsets(this, new Border[] {sideBorder, paddingBorder, insetBorder});
		return new Point(m.left, m.top);
	}

	@Override
	public Dimension getAvailableSize() {
		Dimension size = new Dimension(getSize());
		Insets m = SwingUtils.getInsets(this, new Border[] {sideBorder, paddingBorder, insetBorder});
		size.width -= m.left + m.right;
		size.height -= m.top + m.bottom;
		return size;
	}
	
	@Override
	public boolean isEditableAt(int aid) {
		boolean r;
		if(getDepth() == 8 ) {
			// At depth 8 the section rules apply, and only rows that are not data backed or have
			// the special type can be edited.
			r = EditRules.isEditableInSection(aid) && (!isDataBacked() || isSpecialType());
		} else {
			r = EditRules.isEditable(aid);
		}
		return r;
	}
	
	@Override
	public Dimension getSizeFor(int aid) {
		return new Dimension(20, -getContainer().getSize().height);
	}
	
	@Override
	public Dimension getIconSize(int aid) {
		// Handles 0 to 3 stretch the available size by the padding on their side; with an
		// available size of 200 by 50 and a top padding of 6, handle 0 gives 200 by 56.
		Dimension r = new Dimension(getAvailableSize());
		
		switch(aid) {
		case 0: r.height += paragraphInsets.top; break;
		case 1: r.height += paragraphInsets.bottom; break;
		case 2: r.width += paragraphInsets.right; break;
		case 3: r.width += paragraphInsets.left; break;
		}
		
		return r;
	}
	
	@Override
	public boolean isVisibleAt(int aid) {
		return true;
	}
	
	@Override
	public Point getPointAt(int aid) {
		Insets m = SwingUtils.getInsets(this, new Border[] {sideBorder, paddingBorder});
		// One pixel outside the frame, the same origin paintComponent uses for its fill.
		return new Point(m.left - 1, m.top - 1);
	}
	
	@Override
	public int getIndent(int aid) {
		int r = 0;
		Insets m = SwingUtils.getInsets(this, new Border[] {sideBorder, paddingBorder});

		switch(aid) {
		case 0: 
		case 1:
			// Same extent as the painted fill: inner width for handles 0 and 1, inner height for 2
			// and 3, both plus 2.
			r = getWidth() - m.left - m.right + 2;
			break;
		case 2:
		case 3: 
			r = getHeight() - m.top - m.bottom + 2;
			break;
		}
		
		return r;
	}
	
	@Override
	public String getLabelText(int aid, Dimension size) {
		LengthUnit u = getContext().getUnits();
		Dimension isize = getIconSize(aid);
		// The handle's distance in pixels is turned into the current unit and rounded.
		float width = u.roundValue(u.fromScreenPixels(
			isize.width - size.width));
		float height = u.roundValue(u.fromScreenPixels(
			isize.height - size.height));
		
		StringBuffer sb = new StringBuffer("Paragraph ");
		float value = 0f;

		switch(aid) {
		case 0:
			sb.append("Top Padding");
			value = height;
			// When not dragging, and the rounded value matches the stored padding in whole screen
			// units, the stored value is shown instead, so the label does not show rounding drift.
			if(!dragHandler.isDragging() 
				&& u.toInchesInt(value) == u.toInchesInt(padding.bottom))
			{
				value = padding.bottom;
			}
			break;
		case 1:
			sb.append("Bottom Padding");
			value = height;
			if(!dragHandler.isDragging()
				&& u.toInchesInt(value) == u.toInchesInt(padding.left))
			{
				value = padding.left;
			}
			break;
		case 2: 
			sb.append("Right Padding");
			value = width;
			if(!dragHandler.isDragging() 
				&& u.toInchesInt(value) == u.toInchesInt(padding.right))
			{
				value = padding.right;
			}
			break;
		case 3:
			sb.append("Left Padding");
			value = width;
			if(!dragHandler.isDragging()
				&& u.toInchesInt(value) == u.toInchesInt(padding.top))
			{
				value = padding.top;
			}			
			break;
		}
		
		return Messages.format("%1%:  %2% %3%", sb.toString(),
			Messages.formatNumber(value), u.toString());
	}
	
	@Override
	public void setLabelSize(int aid, Dimension size) {
		LengthUnit u = getContext().getUnits();
		Dimension isize = getIconSize(aid);
		float width = u.roundValue(u.fromScreenPixels(
			isize.width - size.width));
		float height = u.roundValue(u.fromScreenPixels(
			isize.height - size.height));

		// Writes the new value into the padding field that matches the handle, then saves at once.
		switch(aid) {
		case 0:
			padding.bottom = height; break;
		case 1:
			padding.left= height; break;
		case 2: 
			padding.right = width; break;
		case 3:
			padding.top = width; break;
		}
		
		savePadding();
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();

		Dimension size = getSize();
		Insets m = SwingUtils.getInsets(this, new Border[] {sideBorder, paddingBorder});
		// A press within 2 pixels of the inner fill area refreshes this row; anywhere else
		// refreshes the renderer.
		if(x >= m.left - 2 && x < size.width - m.right + 2 
			&& y >= m.top - 2 && y < size.height - m.bottom + 2)
		{
			refresh();
		} else {
			renderer.refresh();
		}
		
		// The popup check runs after the refresh, whichever part was pressed.
		showPopupIfTrigger(e);
	}
}
