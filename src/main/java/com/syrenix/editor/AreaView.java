/*
 * Shows an area element as a bordered panel whose content is an AreaContent inside a scroll pane,
 * with a SyncScrollBar and both scroll bars initially hidden. The panel's size comes from the
 * model's width and height scaled to pixels. When those are not positive, it falls back to a fixed
 * width or to the content's preferred height. Viewport changes and panel resizes are handled later
 * through EventQueue.invokeLater, and the vertical bar is shown only when the content overflows.
 * The view also acts as the AreaHost for its content, supplying listeners, width limits and a
 * border color, and it adds a Paste Into command that inserts area rows.
 */
package com.syrenix.editor;

import com.syrenix.element.BorderFormat;
import com.syrenix.element.ParagraphBorder;
import com.syrenix.expression.ComponentPanel;
import com.syrenix.gui.datasource.FormattingPanel;
import com.syrenix.hypertext.HypertextElementPanel;
import com.syrenix.ui.AccentBorder;
import com.syrenix.ui.SwingUtils;
import com.syrenix.ui.TabbedDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

class AreaView extends ElementPanel
implements ChangeListener, AreaHost {

	private ParagraphBorder model;
	private AreaContent content;
	private JScrollPane scrollPane;
	private JViewport viewport = null;

	/**
	 * The overridden create methods read model, so model is set before delegating to the
	 * superclass.
	 */
	protected void initialize(ParagraphPanel panel, BorderFormat view) {
		model = (ParagraphBorder)view;
		super.initialize(panel, view);
	}

	protected Border createBorder() {
		ColorUIResource lightShadow = MetalLookAndFeel.getControlShadow();
		ColorUIResource darkShadow = MetalLookAndFeel.getControlDarkShadow();
		ColorUIResource highlight = MetalLookAndFeel.getControlHighlight();
		ColorUIResource bkgr = MetalLookAndFeel.getControl();
		
		// The painted frame is 6 pixels on every side. On the left it is a shadow line, a
		// highlight line, a 3-pixel control-colored band and a dark line (1+1+3+1). On the right,
		// the band and two inner lines use up the space the highlight skipped.
		com.syrenix.util.SwingUtils.BorderWrapper third = new com.syrenix.util.SwingUtils.BorderWrapper(com.syrenix.util.SwingUtils.uniformInsets(6)) {
			public void paintBorder(Component c, Graphics g, int x, int y,
					int width, int height) {
				g.translate(x, y);

				g.setColor(lightShadow);
				g.drawLine(0, 0, width - 1, 0);
				g.drawLine(0, 0, 0, height - 1);
				g.setColor(darkShadow);
				g.drawLine(1, height - 1, width - 1, height - 1);
				g.drawLine(width - 1, 1, width - 1, height - 1);

				g.translate(1, 1);
				width -= 2;
				height -= 2;
				
				g.setColor(highlight);
				g.drawLine(0, 0, width - 1, 0);
				g.drawLine(0, 0, 0, height - 1);

				g.translate(1, 1);
				width -= 1;
				height -= 1;
				
				g.setColor(bkgr);
				SwingUtils.paintSolidFrame(g, 0, 0, width, height, 3);

				g.translate(3, 3);
				width -= 6;
				height -= 6;
				
				g.setColor(darkShadow);
				g.drawLine(0, 0,  width - 2, 0);
				g.drawLine(0, 0,  0, height - 2);
				g.setColor(highlight);
				g.drawLine(0, height - 1, width - 1, height - 1);
				g.drawLine(width - 1, 0, width - 1, height - 1);
				g.setColor(lightShadow);
				g.drawLine(0, height - 2, width - 2, height - 2);
				g.drawLine(width - 2, 0, width - 2, height - 2);
				
				// The origin was moved by x+1+1+3 and y+1+1+3, so this restores the caller's
				// translation.
				g.translate(-x-3-2, -y-3-2);
			}
		};
        
		// Keeping the accent border in borderState lets updateBorderState recolor it later.
		borderState = new AccentBorder(1);

		return com.syrenix.util.SwingUtils.combineBorders(
				createBorderWithMargins(0, 1),
		        borderState,
		        third);
	}

	protected JComponent createContentComponent() {
		content = new AreaContent(this, model.getBorderSides());
		scrollPane = new JScrollPane(content);
		
		/**
		 * removes the default mouse wheel listeners
		 */
		MouseWheelListener listeners[] = scrollPane.getMouseWheelListeners();
		// With the pane's wheel listeners removed, AWT sends wheel events on to the nearest
		// ancestor that has wheel listeners, so this pane does not scroll by itself. The loop
		// walks the array backwards.
		int n = listeners.length;
		while(--n >= 0) {
			scrollPane.removeMouseWheelListener(listeners[n]);
		}
		
		scrollPane.setBorder(com.syrenix.util.SwingUtils.emptyBorder());
		// Both scroll bars start with the NEVER policy. Only stateChanged switches the vertical
		// bar to AS_NEEDED, and each resize resets it to NEVER.
		scrollPane.setVerticalScrollBar(new SyncScrollBar(this,scrollPane));
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		viewport = scrollPane.getViewport();
		viewport.setBackground(getContext().toolIcons.background);
		// With this view as the viewport's mouse listener, clicks on empty viewport space reach
		// the panel's own handling. The change listener drives stateChanged.
		viewport.addMouseListener(this);
		viewport.addChangeListener(this);
		
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				/**
				 * lays out the content again once the resize has been processed
				 */
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						// After each resize, the vertical bar is hidden again and the content is
						// laid out anew. When the model height does not scale to a positive pixel
						// count, the height is automatic, so the containing row is refreshed to
						// take the new measure.
						scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
						content.revalidate();
						if(getContext().scaleToPixels(model.getHeight()) <= 0) {
							sheet.refreshRow();
						}
					}
				});
			}
		});
		
		return scrollPane;
	}
	
	protected void afterInit() {
		content.revalidate();
	}
	
	public void stateChanged(ChangeEvent e) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// This runs after the pending events, so the viewport sizes read below already
				// reflect the relayout.
				content.relayout();
				int viewSize = viewport.getViewSize().height;
				int extentSize = viewport.getExtentSize().height;
				// For example, a view 300 high in an extent of 200 shows the scroll bar. An extent
				// of 0 means the viewport is not laid out yet, so nothing changes.
				if(extentSize > 0 && extentSize < viewSize) {
					scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
					scrollPane.validate();
				}
			}
		});
	}

	public Dimension getPreferredSize() {
		int horizontalSize = getContext().scaleToPixels(model.getWidth());
		int verticalSize = getContext().scaleToPixels(model.getHeight());
		
		// For example, with width unset and 6-pixel side insets, the width becomes 52+6+6 = 64. An
		// unset height becomes the content's preferred height plus the top and bottom insets.
		// Either result is then raised to at least the minimum size.
		if(horizontalSize <= 0 || verticalSize <= 0) {
			Insets insets = getInsets();
			if(horizontalSize <= 0) {
				horizontalSize = 52 + insets.left + insets.right;
			}

			if(verticalSize <= 0) {
				int height = (int)content.getPreferredSize().getHeight();
				verticalSize = height + insets.top + insets.bottom;
			}
		}
		
		Dimension min = getMinimumSize();
		if(horizontalSize < min.width) horizontalSize = min.width;
		if(verticalSize < min.height) verticalSize = min.height;

		return new Dimension(horizontalSize, verticalSize);
	}
	
	void reload(boolean ui) {
		// fillColor is cleared before updateBackground, and content rows are refreshed before the
		// superclass reload runs.
		fillColor = null;
		updateBackground();
		content.refreshRows();
		super.reload(ui);
	}

	protected void updateBorderState() {
		int typ = model.getFormatType();
		// For format type 8, the accent border is colored from the model's format with a fixed
		// constant. Every other type uses the superclass rule.
		if(typ == 8) {
			borderState.setColor(model.getFormat(), 37748736);
		} else {
			super.updateBorderState();
		}
	}

    private void addPasteIntoItem(JPopupMenu popup) {
		JMenuItem item = new JMenuItem("Paste Into");
		popup.add(item);
		item.setActionCommand("Paste Into");
		item.addActionListener(this);
		// The item is enabled only while the clipboard holds an instance of the area-row kind.
		item.setEnabled(getContext().getClipboard().hasAnyInstance(EditFlags.AREA_ROW));
    }

	protected JPopupMenu createPopupMenu() {
		JPopupMenu popup = new JPopupMenu();
		
		popup.add(content.buildAddMenu("New Area Row"));
		addNewSiblingItem(popup);

		popup.addSeparator();
		addStateItems(popup);

		popup.addSeparator();
		addMoveItems(popup);
		
		popup.addSeparator();
		addResizeItem(popup);

		popup.addSeparator();
		addCutItem(popup);
		addCopyItem(popup);
		addCloneItem(popup);
		addPasteIntoItem(popup);
		addPasteItem(popup);

		popup.addSeparator();
		addDeleteItem(popup);
		
		return popup;
	}
	
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		// Paste Into inserts into the content after its current selection. All other commands go
		// to the superclass.
		if (cmd.equals("Paste Into")) {
			content.insertRowAfterSelection();
		} else {
			super.actionPerformed(evt);
		}
	}
	
	protected TabbedDialog createPropertiesDialog(String title) {
		MainWindow context = getContext();
		TabbedDialog dialog = new TabbedDialog(context, title);
		dialog.addPage(new ComponentPanel(context, model, isNew));
		dialog.addPageWithFlag(new FormattingPanel(context, model, isNew), isNew);
		dialog.addPage(new HypertextElementPanel(context, model, isNew));
		return dialog;
	}
	
	void refreshContents() {
		content.collapseRows();
	}
	
	void refreshItems() {
		content.expandRows();
	}
	
	JScrollPane getScrollPane() {
		return scrollPane;
	}

    public NodeOwner getNodeOwner() {
		return this;
	}

	public MouseListener getMouseListener() {
		return this;
	}

	public MouseMotionListener getMouseMotionListener() {
		return this;
	}

	public int getMinWidth() {
		// When the height is automatic and a width is set, the limit is that width minus the side
		// insets. For example, 200 - (6+6) = 188. Otherwise the viewport width is used, and 0 is
		// returned before the content component exists.
		if(getContext().scaleToPixels(model.getHeight()) <= 0) {
			int horizontalSize = getContext().scaleToPixels(model.getWidth());
			Insets insets = getInsets();
			horizontalSize -= insets.left + insets.right;
			if(horizontalSize > 0) return horizontalSize;
		}            
		
		if(viewport != null) {
			/**
			 * border width of AreaView has been subtracted
			 */
			return viewport.getWidth();
		} else {
			return 0;
		}
	}

	public int getMaxWidth() {
		Insets insets = getInsets();
		// The limit comes from the model height minus the top and bottom insets. For example, 100
		// - (6+6) = 88. Zero or negative results are returned as 0.
		int verticalSize = getContext().scaleToPixels(model.getHeight());
		verticalSize -= insets.top + insets.bottom;
		return verticalSize > 0 ? verticalSize : 0;
	}

	public Color getBorderColor() {
		Color color = null;
		// fillColor wins when set. Otherwise the sheet background is used, but null is returned
		// when it is the very same object as the default tool color (a reference comparison).
		if(fillColor != null) {
			color = fillColor;
		} else {
			color = sheet.getBackgroundColor();
			if(color == getContext().toolIcons.defaultColor) {
				color = null;
			}
		}
		return color;
	}

	/**
	 * Both this and isNodeVisible always answer false for this view.
	 */
	public boolean isEditable() {
		return false;
	}

	public boolean isNodeVisible() {
		return false;
	}

	public void setMargins(Insets insets) {}
	
	public void refreshLayout() {
	    content.revalidate();
	}

	/**
	 * empty method
	 */
	public void applyBounds(Rectangle bounds) {
	}
	
	/**
	 * The AreaContent created in createContentComponent serves as the value editor, so this
	 * returns null if called before then.
	 */
	public Outline getValueEditor() {
		return content;
	}

}
