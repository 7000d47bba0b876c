/*
 * Header strip for one node: an indent panel on the left, sized by nesting depth, and a label
 * panel holding the element's name and its type name. All three subcomponents send mouse events
 * here. A press focuses the gutter and refreshes the node; a popup trigger shows the node's menu;
 * a left double-click selects the node; hovering updates the node's label. Two inner borders paint
 * the bevel and the frame from design colors and the node style.
 */
package com.syrenix.editor;

import com.syrenix.element.TemplateElement;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/*package*/ final class RowHeaderPanel extends JPanel implements MouseListener,MouseMotionListener{
	private MainWindow design;
	private NodeHeaderBox node;
	/**
	 * Captured once in the constructor; the frame border and the label background use it, while
	 * the mouse handlers fetch node.getNode() again.
	 */
	private DocNode state;

	private JPanel indentPanel;
	private JLabel nameLabel;
	private JLabel detailLabel;

	RowHeaderPanel(final NodeHeaderBox node){
		super(new BorderLayout());

		this.node=node;
		state=node.getNode();
		design=node.getContext();
		indentPanel=new JPanel();
		add(indentPanel,BorderLayout.WEST);
		indentPanel.setBackground(design.toolIcons.indentBackground);
		indentPanel.setBorder(new BevelBorder());
		nameLabel=new JLabel();
		nameLabel.setFont(design.toolIcons.nameFont);
		detailLabel=new JLabel();
		detailLabel.setFont(design.toolIcons.detailFont);
		// A width of 0 means the detail label only gets width that the name leaves over.
		detailLabel.setPreferredSize(new Dimension(0,8));

		updateLabels();

		// When the name does not fit, it takes the whole width and the detail label is squeezed out
		final JPanel labelPanel=new JPanel(new BorderLayout(1,0){
			@Override
			public void layoutContainer(final Container target){
				synchronized(target.getTreeLock()){
					final Insets insets=target.getInsets();
					final int targetWidth=target.getWidth()-(insets.left+insets.right);
					final Dimension nameSize=nameLabel.getPreferredSize();
					if(nameSize.width<=targetWidth){
						super.layoutContainer(target);
					}else{
						nameLabel.setSize(targetWidth,nameSize.height);
						nameLabel.setLocation(insets.left,insets.top);
						detailLabel.setSize(0,nameSize.height);
						detailLabel.setLocation(insets.left+targetWidth,insets.top);
					}
				}
			}
		});
		labelPanel.setBorder(new FrameBorder());
		labelPanel.setBackground(state.getStyle().textColor);
		labelPanel.add(nameLabel,BorderLayout.WEST);
		labelPanel.add(detailLabel,BorderLayout.CENTER);
		add(labelPanel,BorderLayout.CENTER);
		final Dimension pd=labelPanel.getPreferredSize();
		// Keeps the computed width but fixes the height at 19.
		if(pd!=null) labelPanel.setPreferredSize(new Dimension(pd.width,19));

		// Listeners go on the subcomponents; the panel itself gets none.
		indentPanel.addMouseListener(this);
		indentPanel.addMouseMotionListener(this);
		nameLabel.addMouseListener(this);
		nameLabel.addMouseMotionListener(this);
		detailLabel.addMouseListener(this);
		detailLabel.addMouseMotionListener(this);
	}

	/*package*/ void updateLabels(){
		// The detail reads " -- " plus the escaped type name only when the trimmed type name is
		// not empty; otherwise its text is null and its color is left unchanged.
		final TemplateElement el=node.getElement();
		final boolean selectable=node.getNode().isSelectable();
		final String tn=el.getTypeName().trim();
		nameLabel.setText(el.toString());
		nameLabel.setForeground(selectable?
				design.toolIcons.selectedTextColor:
				design.toolIcons.textColor);
		detailLabel.setText(tn.length()>0?
				Messages.format(" -- %1%",
						Messages.escape(tn)):null);
		if(tn.length()>0)
			detailLabel.setForeground(selectable?
					design.toolIcons.selectedTextColor:
					design.toolIcons.detailColor);
	}

	/*package*/ void updateIndent(){
		// 20 px per level, so depth 2 gives 40 px; depth 0 hides the indent.
		final int width=node.getNestingDepth()*20;
		if(width>0){
			indentPanel.setPreferredSize(new Dimension(width,0));
			indentPanel.setVisible(true);
		}else{
			indentPanel.setVisible(false);
		}
	}

	public void mousePressed(final MouseEvent e){
		node.getHost().getGutter().requestFocus();
		final DocNode state=node.getNode();
		state.refresh();
		// The popup trigger is checked on both press and release because Swing reports it on
		// different events on different platforms; refresh comes first so the menu reflects
		// current state.
		if(e.isPopupTrigger()){
			final JPopupMenu popup=state.createPopupMenu();
			if(popup!=null)
				SwingUtils.showPopup(popup,e.getComponent(),e.getX(),e.getY());
		}
	}

	public void mouseReleased(final MouseEvent e){
		if(e.isPopupTrigger()){
			final DocNode state=node.getNode();
			state.refresh();
			final JPopupMenu popup=state.createPopupMenu();
			if(popup!=null)
				SwingUtils.showPopup(popup,e.getComponent(),e.getX(),e.getY());
		}
	}

	public void mouseClicked(final MouseEvent e){
		if(SwingUtilities.isLeftMouseButton(e)&&e.getClickCount()==2)
			node.getNode().select();
	}

	public void mouseEntered(final MouseEvent e){
		node.updateLabel();
	}

	public void mouseExited(final MouseEvent e){
		design.getStatusBar().clearBothTexts();
	}

	public void mouseMoved(final MouseEvent e){
		// Resets the design's cursor while over the header.
		design.setCursor(null);
		node.updateLabel();
	}

	public void mouseDragged(final MouseEvent e){}

	private final class BevelBorder extends SwingUtils.BorderWrapper{
		BevelBorder(){
			// Insets are 1 top, 0 left, 1 bottom, 1 right: the top line uses the first separator
			// color, the right and bottom lines the second.
			super(new Insets(1,0,1,1));
		}

		@Override
		public void paintBorder(final Component c,final Graphics g,int x,int y,int w,int h){
			g.translate(x,y);
			g.setColor(design.toolIcons.separatorColor1);
			g.drawLine(0,0,w-1,0);
			g.setColor(design.toolIcons.separatorColor2);
			g.drawLine(w-1,0,w-1,h-1);
			g.drawLine(0,h-1,w-1,h-1);
			g.translate(-x,-y);
		}
	}

	private final class FrameBorder extends SwingUtils.BorderWrapper{
		FrameBorder(){
			// Left and top edges use the style's background color, right and bottom its border
			// color; an expanded node also gets an inner rectangle in the focus color.
			super(new Insets(2,4,3,3));
		}

		@Override
		public void paintBorder(final Component c,final Graphics g,int x,int y,int w,int h){
			g.translate(x,y);
			final NodeAppearance appr=state.getStyle();
			g.setColor(appr.backgroundColor);
			g.drawLine(0,0,0,h-1);
			g.drawLine(0,0,w-1,0);
			g.setColor(appr.borderColor);
			g.drawLine(w-1,0,w-1,h-1);
			g.drawLine(0,h-1,w-1,h-1);
			if(state.isExpanded()){
				g.setColor(design.toolIcons.focusColor);
				g.drawRect(2,2,w-6,h-6);
			}
			g.translate(-x,-y);
		}
	}
}
