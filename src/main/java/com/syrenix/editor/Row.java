/*
 * Base panel for one row of an AreaPanel, showing a StyledElement through an ElementView built at
 * init. A row derives its position from the element's index in its parent, and that index decides
 * both the border and how the move commands wrap. A popup menu and a left double-click drive
 * editing: menu items and the properties dialog both report to actionPerformed, which dispatches
 * on the action command to the container's row operations, the clipboard or the element.
 * Subclasses supply the view and the properties dialog through createView and
 * createPropertiesDialog.
 */
package com.syrenix.editor;

import com.syrenix.ui.SwingUtils;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.element.BaseElement;
import com.syrenix.element.StyledElement;
import com.syrenix.util.Messages;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

abstract class Row extends BasePanel implements NodeOwner, ActionListener
{
	protected StyledElement	element;
	protected AreaPanel	container;

	protected boolean isNew = false;

	protected ElementView view;

	/**
	 * Must run before the row is used; createView runs last, after container and element are set.
	 */
	protected void init(AreaPanel container, StyledElement element)
	{
		super.initListeners();
		
		this.container = container;
		this.element = element;

		this.view = createView();
	}
	
	/**
	 * Empty hook for subclasses.
	 */
	protected void onInitialized()
	{}

	ElementView createView()
	{
		return new BlockMarginPanel(this);
	}

	ElementView getView()
	{
		return view;
	}
	
	/**
	 * Insets are computed on each call, so they follow the row's current index. Non-first rows get
	 * a 2-pixel top inset holding a dashed separator; the first row gets 1 pixel and no line.
	 */
	Border createBorder()
	{
		return new AbstractBorder()
		{
			public Insets getBorderInsets(Component c)
			{
				return new Insets(isFirst() ? 1 : 2, 1, 1, 1);
			}

			public Insets getBorderInsets(Component c, Insets insets)
			{
				insets.top = isFirst() ? 1 : 2;
				insets.left = insets.right = insets.bottom = 1;
				return insets;
			}

			public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
			{
				if (!isFirst()) {
					g.setColor(container.borderColor);
					SwingUtils.paintHorizontalDashedLine(g, x, y, width, 1);
				}
			}
		};
	}

	/**
	 * Builds the label "element -- type" when the type name is non-empty; otherwise, for required
	 * elements, the element text plus its context expression; otherwise the element text alone.
	 */
	public final String toString()
	{
		String text;
		String type = element.getTypeName();
		if (type.length() > 0) {
			text = Messages.format("%1% -- %2%", element.toString(), type);
		} else if (element.isRequired()) {
			text = Messages.format("%1%,  elem={ %2% }",
			    element.toString(), SwingUtils.toDisplayText(element.getContextElementExpr())
			);
		} else {
			text = element.toString();
		}
		return text;
	}

	public void onHover()
	{
		getContext().showStatus((NodeOwner) this);
	}

	StyledElement getElement()
	{
		return element;
	}

	int getIndex()
	{
		return element.indexInParent();
	}

	boolean isFirst()
	{
		return element.indexInParent() == 0;
	    }

	boolean isLast() {
		// Compares the element's index with the container's row count.
		return element.indexInParent() == container.getRowCount() - 1;
	}

	AreaPanel getContainer() {
		return container;
	}

	public MainWindow getContext()
	{
		return container.getDesign();
	}

	public ToolBar getEditor()
	{
		return container.getSelection();
	}

	int getDepth()
	{
		return element.getFormatType();
	}

	boolean isTextElement() {
		return container.getHost() instanceof AreaView;
	}

	boolean isTypedText()
	{
		return (container.getHost() instanceof AreaView)
			&& ((AreaView) container.getHost()).getElementType() == 14;
	}

	/**
	 * Revalidates and repaints the row's view panel, then relays out the whole container.
	 */
	void refreshRow() {
		revalidate();
		view.getPanel().revalidate();
		view.getPanel().repaint();

		container.relayout();
	}

	void applyState(boolean link)
	{
		// The element is invalidated before the view applies its state.
		element.invalidate();
		view.applyState(link);
		view.getPanel().revalidate();
	}


	void onSelected()
	{}

	void onDeselected()
	{}


	void scrollToView() {
		JComponent c = view.getPanel();
		SwingUtils.scrollRectIntoView(c, new Rectangle(c.getSize()));
	}

	public BaseElement getProperty()
	{
		return element;
	}

	public NodeOwner getOwner() {
		return container.getHost().getNodeOwner();
	}

	public void unlink()
	{
		// Applies the state with link false, then refreshes the layout.
		applyState(false);
		refreshRow();
	}

	/**
	 * The popup check runs on both press and release because platforms differ on which event is
	 * the popup trigger.
	 */
	public void mousePressed(MouseEvent ev)
	{
		super.mousePressed(ev);
		showPopupIfTrigger(ev);
	}

	public void mouseReleased(MouseEvent ev)
	{
		super.mouseReleased(ev);
		showPopupIfTrigger(ev);
	}

	public void mouseClicked(MouseEvent ev) {
		if (SwingUtilities.isLeftMouseButton(ev) && ev.getClickCount() == 2) {
			openProperties();
		}
	}

	void showPopupIfTrigger(MouseEvent ev)
	{
		if (ev.isPopupTrigger()) {
			JPopupMenu menu = createPopupMenu();
			if (menu != null) {
				// The cursor is reset to its default before the menu appears.
				getContext().setCursor(null);
				com.syrenix.util.SwingUtils.showPopup(menu, ev.getComponent(), ev.getX(), ev.getY());
			}
		}
	}


	JPopupMenu createPopupMenu()
	{
		JPopupMenu menu = new JPopupMenu();

		addNewSiblingItem(menu);
		menu.addSeparator();
		addPropertyItems(menu);
		menu.addSeparator();
		addMoveItems(menu);
		menu.addSeparator();
		addCutItem(menu);
		addCopyItem(menu);
		addCloneItem(menu);
		addPasteItem(menu);
		menu.addSeparator();
		addDeleteItem(menu);

		return menu;
	}


	void addPropertyItems(JPopupMenu menu)
	{
		// The "Disabled" check box shows and toggles the element's isSplittable flag.
		JMenuItem mi = new JCheckBoxMenuItem("Disabled", element.isSplittable());
		menu.add(mi);
		mi.setActionCommand("Disabled");
		mi.addActionListener(this);

		mi = new JMenuItem("Properties...");
		menu.add(mi);
		mi.setActionCommand("Properties...");
		mi.addActionListener(this);
	}


	void addNewSiblingItem(JPopupMenu menu)
	{
		menu.add(container.buildAddMenu("New Sibling Area Row"));
	}


	void addCutItem(JPopupMenu menu)
	{
		JMenuItem mi = new JMenuItem("Cut");
		menu.add(mi);
		mi.setActionCommand("Cut");
		mi.addActionListener(this);
	}


	void addCopyItem(JPopupMenu menu)
	{
		JMenuItem mi = new JMenuItem("Copy");
		menu.add(mi);
		mi.setActionCommand("Copy");
		mi.addActionListener(this);
	}


	void addCloneItem(JPopupMenu menu)
	{
		JMenuItem mi = new JMenuItem("Clone");
		menu.add(mi);
		mi.setActionCommand("Clone");
		mi.addActionListener(this);
	}


	void addPasteItem(JPopupMenu menu)
	{
		JMenuItem mi = new JMenuItem("Paste Sibling");
		menu.add(mi);
		mi.setActionCommand("Paste Sibling");
		mi.addActionListener(this);
		// Paste is enabled only when the clipboard holds an area row.
		mi.setEnabled(getContext().getClipboard().hasAnyInstance(EditFlags.AREA_ROW));
	}


	void addDeleteItem(JPopupMenu menu)
	{
		JMenuItem mi = new JMenuItem("Delete");
		menu.add(mi);
		mi.setActionCommand("Delete");
		mi.addActionListener(this);
	}


	void addMoveItems(JPopupMenu menu)
	{
		JMenuItem mi = new JMenuItem("Move Up", getContext().toolIcons.moveUpIcon);
		menu.add(mi);
		mi.setActionCommand("Move Up");
		mi.addActionListener(this);
		// Moving needs at least two items in the area.
		mi.setEnabled(container.getArea().getItemCount() > 1);

		mi = new JMenuItem("Move Down", getContext().toolIcons.moveDownIcon);
		menu.add(mi);
		mi.setActionCommand("Move Down");
		mi.addActionListener(this);
		mi.setEnabled(container.getArea().getItemCount() > 1);
	}


	public void actionPerformed(ActionEvent ev)
	{
		// For dialog events, an applied dialog makes the row reapply its state, refresh the status
		// and mark the design unsaved; the event then still passes through the command checks
		// below.
		if (ev.getSource() instanceof TabbedDialog) {
			TabbedDialog dlg = (TabbedDialog) ev.getSource();
			if (dlg.isApplied()) {
				unlink();
				onHover();
				getContext().markUnsaved();
			}
		}

		String s = ev.getActionCommand();
		if (s.equals("Properties...")) {
			openProperties();
		} else if (s.equals("Disabled")) {
			element.setSplittable(!element.isSplittable());
			onHover();
			getContext().markUnsaved();
		} else if (s.equals("Move Up")) {
			int index = element.indexInParent();
			int numRows = container.getArea().getItemCount();
			// Moves wrap around: with 3 rows, Move Up from index 0 goes to 2, and Move Down from
			// index 2 goes to 0.
			container.moveRow(this, index > 0 ? index - 1 : numRows - 1);
		} else if (s.equals("Move Down")) {
			int index = element.indexInParent();
			int numRows = container.getArea().getItemCount();
			container.moveRow(this, index < numRows - 1 ? index + 1 : 0);
		} else if (s.equals("Cut")) {
			// Cut puts a copy on the clipboard before removing the row.
			getContext().getClipboard().setSingle(element.copy(), getContext());
			container.removeRow(this);
		} else if (s.equals("Copy")) {
			getContext().getClipboard().setSingle(element.copy(), getContext());
		} else if (s.equals("Clone")) {
			container.duplicateRow(this);
		} else if (s.equals("Paste Sibling")) {
			container.insertRowAfterSelection();
		} else if (s.equals("Delete")) {
			container.removeRow(this);
		}
	}


	/**
	 * Display property dialog.
	 */
	public void openProperties()
	{
		// The "(New)" title marks rows whose isNew flag is set; the title also serves as the
		// dialog's layout key.
		String dlg_title = Messages.format((isNew) ?
		    "Properties of (New) %1%" : "Properties of %1%", toString()
		);
		com.syrenix.util.SwingUtils.prepareForDialog((java.awt.Component)getContext());
		TabbedDialog ed = createPropertiesDialog(dlg_title);
		// The default createPropertiesDialog returns null, so nothing opens unless a subclass
		// overrides it.
		if (ed != null) {
			ed.setLayoutKey(dlg_title);
			ed.addDialogListener(this);
			// The status bar is owned by this row around the displayDialog call and released after
			// it returns.
			getContext().getStatusBar().setOwner(this);
			ed.displayDialog(isNew);
			getContext().getStatusBar().releaseOwner(this);
		}
	}

	/*--------------------------------------------------
	 * template methods
	 --------------------------------------------------*/

	protected TabbedDialog createPropertiesDialog(String frameTitle)
	{
		return null;
	}

	public Outline getOwnerComponent()
	{
		return container.getOutline();
	}
}
