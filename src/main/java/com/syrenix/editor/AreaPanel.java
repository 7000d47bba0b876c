/*
 * Shows an Area's items as a vertical stack of editable rows. Each StyledElement becomes a Row
 * through createRow, and the row's ElementView panel goes into rowContainer. Edits keep the Area's
 * item list and rowContainer at the same indexes, mark the design unsaved and finish with
 * relayout. relayout recomputes totalHeight, which the footer reads, and asks the host to lay out
 * again. For areas at level 4 or 12, structural edits also call unlink on the ancestor node found
 * from the host's node owner. Popup menu items built here send their action commands back to
 * actionPerformed.
 */
package com.syrenix.editor;

import com.syrenix.element.Area;
import com.syrenix.element.BaseElement;
import com.syrenix.element.StyledElement;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.StackLayout;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/*package*/ class AreaPanel extends JPanel implements ActionListener{
	
	/**
	 * Supplies sizes, colors, mouse listeners and editor context; the anonymous footer and border
	 * below read it on every layout and paint.
	 */
	private AreaHost host;

	private Area area;

	/**
	 * Sum of the row panels' preferred heights, set in the constructor and in relayout; the footer
	 * uses it to decide whether it is shown.
	 */
	private int totalHeight;
	/*package*/ Color borderColor;

	private JPanel rowContainer;

	AreaPanel(final AreaHost host,final Area area){
		super(new BorderLayout());
		this.host=host;
		this.area=area;

		updateColors();

		// Rows sit in NORTH so BorderLayout gives them their preferred height, and the footer in
		// CENTER gets whatever space is left.
		rowContainer=new JPanel(new StackLayout(0,3));
		rowContainer.setOpaque(false);
		add(rowContainer,BorderLayout.NORTH);
		totalHeight=0;
		for(final Enumeration<?> e=area.getItems().elements();e.hasMoreElements();){
			final Row row=createRow((StyledElement)e.nextElement());
			final ElementView view=row.getView();
			rowContainer.add(view.getPanel());
			// Rows built for existing items get applyState(false); refreshRows later passes true.
			row.applyState(false);
			totalHeight+=view.getPanel().getPreferredSize().height;
		}
		// The host's listeners are added here and on the footer so clicks on empty parts of the
		// area reach the host too.
		addMouseListener(host.getMouseListener());
		addMouseMotionListener(host.getMouseMotionListener());

		// Thin dashed separator below the rows, shown only while the rows leave room for it
		final JComponent footer=new JComponent(){
			// Set during getPreferredSize so painting follows the last sizing decision; e.g.
			// totalHeight 40 and max width 100 give 43 < 100, so the footer is 2 px tall and
			// drawn.
			private boolean visible=false;

			@Override
			public Dimension getPreferredSize(){
				final Dimension d=new Dimension();
				if(totalHeight>0&&(totalHeight+3)<host.getMaxWidth()){
					visible=true;
					d.height=2;
				}else{
					visible=false;
					d.height=0;
				}
				return d;
			}

			@Override
			protected void paintComponent(final Graphics g){
				if(visible){
					g.setColor(borderColor);
					com.syrenix.ui.SwingUtils.paintHorizontalDashedLine(g,0,0,getSize().width,1);
				}
			}
		};
		// Non-editable areas get no border and therefore no insets.
		if(host.isEditable()){
			// Highlight frame around the area
			setBorder(new SwingUtils.BorderWrapper(new Insets(1,1,1,1)){

				@Override
				public void paintBorder(final Component c,final Graphics g,int x,int y,int w,int h){

					if(host.isNodeVisible()){
						g.setColor(host.getContext().toolIcons.focusColor);
						g.drawRect(x,y,x+w-1,y+h-1);
					}
				}
			});
		}
		footer.addMouseListener(host.getMouseListener());
		footer.addMouseMotionListener(host.getMouseMotionListener());
		add(footer,BorderLayout.CENTER);
	}

	/**
	 * Width is always the host's minimum width; height is the larger of the layout's height and
	 * the host's max width.
	 */
	@Override
	public Dimension getPreferredSize(){
		Dimension d=super.getPreferredSize();
		if(d!=null){
			final int maxWidth=host.getMaxWidth();
			d=new Dimension(host.getMinWidth(),Math.max(d.height,maxWidth));
		}
		return d;
	}

	/*package*/ AreaHost getHost(){ return host; }

	/**
	 * For example, a minimum width of 200 with the 1 px editable border gives 198.
	 */
	int getContentWidth(){
		final Insets i=getInsets();
		int w=host.getMinWidth()-(i.left+i.right);
		return w;
	}

	/**
	 * Falls back to the context's panel background when the host has no border color. A brightness
	 * of 250 (> 238) gives separator gray 204, and 200 gives white.
	 */
	private void updateColors(){
		Color bc=host.getBorderColor();
		if(bc==null) bc=host.getContext().toolIcons.panelBackground;
		setBackground(bc);
		final int hb=SwingUtils.getBrightness(bc);
		// light gray separator on very bright backgrounds, white otherwise
		final int pv=hb>238?204:255;
		borderColor=new Color(pv,pv,pv);
	}

	/*package*/ NodeOwner getRowActions(){
		return com.syrenix.ui.SwingUtils.findAncestorNode(getHost().getNodeOwner());
	}

	/*package*/ void relayout(){
		totalHeight=0;
		for(int i=rowContainer.getComponentCount();--i>=0;){
			final ElementView v=(ElementView)rowContainer.getComponent(i);
			v.getPanel().revalidate();
			totalHeight+=v.getPanel().getPreferredSize().height;
		}
		revalidate();
		host.refreshLayout();
	}

	/*package*/ void refreshRows(){
		// Colors go first so the rows and footer repaint with the new separator color.
		updateColors();
		for(int i=rowContainer.getComponentCount();--i>=0;){
			final Row row=((ElementView)rowContainer.getComponent(i)).getRow();
			row.applyState(true);
		}
		relayout();
	}

	public void refresh(){
		refreshRows();
	}

	/*package*/ void collapseRows(){
		for(int i=rowContainer.getComponentCount();--i>=0;){
			final Row row=((ElementView)rowContainer.getComponent(i)).getRow();
			row.onSelected();
		}
	}

	/*package*/ void expandRows(){
		for(int i=rowContainer.getComponentCount();--i>=0;){
			final Row row=((ElementView)rowContainer.getComponent(i)).getRow();
			row.onDeselected();
		}
	}

	/*package*/ MainWindow getDesign(){ return host.getContext(); }

	public ToolBar getSelection(){ return host.getEditor(); }

	/*package*/ Outline getOutline(){ return host.getValueEditor(); }

	/*package*/ Area getArea(){ return area; }

	/*package*/ int getRowCount(){ return rowContainer.getComponentCount(); }

	/*package*/ Row createRow(final StyledElement prop){
		Row row;
		switch(prop.getKind()){
			case 6:
				row=new ParagraphPanel();
				break;
			case 7:
				row=new SingleRow();
				break;
			case 8:
				row=new ResizableRow();
				break;
			default:
				row=null;
				break;
		}
		row.init(this,prop);
		return row;
	}

	/*package*/ Row createRow(final StyledElement prop,final boolean isNew){
		final Row row=createRow(prop);
		row.isNew=isNew;
		return row;
	}

	/*package*/ void removeRow(final Row row){
		rowContainer.remove(row.getView().getPanel());
		row.getElement().removeFromParent();
		getDesign().markUnsaved();
		switch(area.getLevel()){
			case 4:
			case 12:
				getRowActions().unlink();
				break;
		}
		relayout();
	}

	/*package*/ void insertRow(final Row row,final int targetIndex){
		rowContainer.add(row.getView().getPanel(),targetIndex);
		switch(area.getLevel()){
			case 4:
			case 12:
				if(row.getProperty().getKind()==6){
					getRowActions().unlink();
					break;
				}
			default:
				row.applyState(false);
				break;
		}
		relayout();
	}

	/*package*/ void moveRow(final Row row,final int targetIndex){
		rowContainer.remove(row.getView().getPanel());
		rowContainer.add(row.getView().getPanel(),targetIndex);
		row.getElement().removeFromParent();
		area.insertItem(targetIndex,(BaseElement)row.getElement());
		getDesign().markUnsaved();
		switch(area.getLevel()){
			case 4:
			case 12:
				getRowActions().unlink();
				break;
		}
		relayout();
		row.scrollToView();
	}

	/*package*/ void duplicateRow(final Row row){
		// The copy goes directly below the original in both the Area and the view.
		final int targetIndex=row.getIndex()+1;
		final StyledElement property=(StyledElement)row.getElement().copy();
		area.insertItem(targetIndex,(BaseElement)property);
		getDesign().markUnsaved();
		final Row newRow=createRow(property);
		insertRow(newRow,targetIndex);
		newRow.getView().refresh();
		newRow.scrollToView();
	}

	/*package*/ void insertRowAfterSelection(){
		// Nothing happens when the design reports it cannot close.
		if(!getDesign().canClose()) return;
		final TemplateNodeListener selection=getSelection().getSelectedItem();
		// Inserts below the selected row, or at the top when the selection is neither an
		// ElementView nor a Row.
		final int targetIndex=selection instanceof ElementView?
				((ElementView)selection).getRow().getIndex()+1:selection instanceof Row?((Row)selection).getIndex()+1:0;

		// Insert a copy of the design's selected element after the current selection
		final StyledElement property=(StyledElement)((StyledElement)getDesign().getClipboard().first()).copy();
		area.insertItem(targetIndex,(BaseElement)property);
		getDesign().markUnsaved();
		final Row row=createRow(property);
		insertRow(row,targetIndex);
		row.getView().refresh();
		row.scrollToView();
	}

	/*package*/ JMenu buildAddMenu(final String command){
		final JMenu menu=new JMenu(command);
		for(int i=0;i<BaseElement.LAYOUT_KINDS.length;i++){
			final int cmd=BaseElement.LAYOUT_KINDS[i];
			final String label=BaseElement.KIND_NAMES[cmd];

			final JMenuItem mi=new JMenuItem(label,getDesign().toolIcons.getIcon(cmd));
			menu.add(mi);
			mi.putClientProperty("compType",ArrayUtil.toInteger(cmd));
			mi.setActionCommand(command);
			mi.addActionListener(this);
		}
		return menu;
	}

	public void actionPerformed(final ActionEvent e){
		final String cmd=e.getActionCommand();
		if(cmd.equals("New Area Row")||
				cmd.equals("New Sibling Area Row")){
			addRowFromMenu(((Integer)((JMenuItem)e.getSource()).getClientProperty("compType")).intValue(),cmd);
		}else
		if(cmd.equals("Resize Controls")){
			resizeControls();
		}
	}

	/**
	 * The new row is flagged isNew. Per-kind EditFlags decide whether its properties open right
	 * away and whether it keeps the flag afterwards.
	 */
	private void addRowFromMenu(final int cmd,final String command){
		final TemplateNodeListener selection=getSelection().getSelectedItem();
		final int targetIndex=selection instanceof ElementView?
				((ElementView)selection).getRow().getIndex()+1:selection instanceof Row?((Row)selection).getIndex()+1:0;

		final StyledElement property=getDesign().styledAt(cmd);
		area.insertItem(targetIndex,(BaseElement)property);
		getDesign().markUnsaved();
		final Row row=createRow(property,true);
		row.onInitialized();
		row.applyState(false);
		insertRow(row,targetIndex);
		row.getView().refresh();
		row.scrollToView();
		if(EditFlags.OPEN_PROPERTIES[cmd])
			row.openProperties();
		if(!EditFlags.KEEP_NEW[cmd]){
			row.isNew=false;
		}
	}

	/*package*/ void addResizeItem(final JPopupMenu menu){
		final String command="Resize Controls";
		final JMenuItem mi=new JMenuItem(command);
		menu.add(mi);
		mi.setActionCommand(command);
		mi.addActionListener(this);

		boolean enabled=false;
		// Stops at the first ParagraphPanel that has children.
		for(int i=rowContainer.getComponentCount();--i>=0;){
			final Row row=((ElementView)rowContainer.getComponent(i)).getRow();
			// Enabled only when some ParagraphPanel has children to resize.
			if(row instanceof ParagraphPanel&&((ParagraphPanel)row).getChildCount()>0){
				enabled=true;
				break;
			}
		}
		mi.setEnabled(enabled);
	}

	private void resizeControls(){
		for(int i=0,z=rowContainer.getComponentCount();i<z;i++){
			final Row row=((ElementView)rowContainer.getComponent(i)).getRow();
			if(row instanceof ParagraphPanel)
				((ParagraphPanel)row).resizeChildren();
		}
	}
}
