package com.syrenix.editor;

import com.syrenix.util.ArrayUtil;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalScrollBarUI;

/**
 * A vertical scroll bar that takes its increments from the viewport's view until they are set
 * explicitly. It forwards mouse events from the bar and from its arrow buttons to the ElementPanel
 * handler.
 */
class SyncScrollBar extends JScrollBar
{
    private JScrollPane	scrollPane;
    private boolean		unitIncrementSet;
    private	boolean		blockIncrementSet;

	///////////////////
	//
	//
	SyncScrollBar(ElementPanel handler, JScrollPane scrollPane) {
	    super(JScrollBar.VERTICAL);
	    this.scrollPane = scrollPane;
	    setUI(new ForwardingScrollBarUI(handler));
	    addMouseListener(handler);
	    addMouseMotionListener(handler);
	}

    /**
     * Records that the unit increment has been set explicitly.
     */
    @Override
    public void setUnitIncrement(int unitIncrement) {
        // Once this is set, the viewport is no longer consulted, and the flag is never cleared.
        unitIncrementSet = true;
	    super.setUnitIncrement(unitIncrement);
	}


    @Override
    public int getUnitIncrement(int direction) {
        JViewport vport = scrollPane.getViewport();
        // If there is no viewport or the view is not Scrollable, the stored increment is returned
        // instead.
        if (!unitIncrementSet && vport != null) {
	        Component view = vport.getView();
	        if (view instanceof Scrollable) {
		        int        	unit = ((Scrollable)view).
									getScrollableUnitIncrement(
										vport.getViewRect(),
			                        	this.getOrientation(), 
			                        	direction);
	            return unit;
	        }
        }
	    return super.getUnitIncrement(direction);
    }

	/**
	 * Sets a flag indicating <code>setBlockIncrement</code>
	 * was invoked
	 */
	@Override
	public void setBlockIncrement(int blockIncrement) {
		blockIncrementSet = true;
		super.setBlockIncrement(blockIncrement);
    }
    
	/**
	 * If a <code>setBlockIncrement</code> has not been invoked
	 * and the <code>JScrollPane</code> has a viewport,
	 * the viewport is queried for the block increment through the
	 * <code>Scrollable</code> interface if the viewport's view is
	 * a <code>Scrollable</code> or by the size of the viewport.
	 * Otherwise it invokes the superclasses behavior, which is to
	 * return the current block increment.
	 */
	@Override
	public int getBlockIncrement(int direction) {
	    JViewport vport = scrollPane.getViewport();

	    if (!blockIncrementSet && vport != null) {
	        Component view = vport.getView();
	    	if (view instanceof Scrollable) {
		        return ((Scrollable)view).getScrollableBlockIncrement(
				     					vport.getViewRect(), 
				     					this.getOrientation(), 
				     					direction
				       					);
	    	} else if (this.getOrientation() == VERTICAL) {
	    		// Without a Scrollable view, one block is one visible page, which is the extent
	    		// height for a vertical bar.
	    		return vport.getExtentSize().height;
	    	} else {
	    		return vport.getExtentSize().width;
	    	}
	    }
	    return super.getBlockIncrement(direction);
    }

	/**
	 * A special <code>ScrollBarUI</code> that forwards the
	 * mouse events of its arrow buttons to the associated mouse listener.
	 */
	private static class ForwardingScrollBarUI extends MetalScrollBarUI 
	{
    	private static final int SCROLL_WIDTH = 13;
    	private static final String SCROLL_WIDTH_KEY 
    							= "ScrollBar.width";
    	
    
	
	    private ElementPanel mouseHandler;


	    ForwardingScrollBarUI(ElementPanel handler) {
	        this.mouseHandler = handler;
	    }


	    @Override
	    protected void installDefaults() {

	        // installDefaults reads the bar width from UIManager, so the key is set to 13 only for
	        // that call and then restored. If the key was unset before, putting back null removes
	        // it again.
	        Object width = UIManager.get(SCROLL_WIDTH_KEY);
	        UIManager.put(SCROLL_WIDTH_KEY, 
	        				ArrayUtil.toInteger(SCROLL_WIDTH) );
	        super.installDefaults();
	        UIManager.put(SCROLL_WIDTH_KEY, width);
	        
	    }

		@Override
		protected JButton createDecreaseButton(int or) {
			// The arrow buttons are separate components, so they need their own listeners for
			// their presses to reach the handler.
			JButton b = super.createDecreaseButton(or);
			b.addMouseListener(mouseHandler);
			b.addMouseMotionListener(mouseHandler);
			return b;
		}

	
		@Override
		protected JButton createIncreaseButton(int or) {
			JButton b = super.createIncreaseButton(or);
			b.addMouseListener(mouseHandler);
			b.addMouseMotionListener(mouseHandler);
			return b;
		}

	} // endof inner class ForwardingScrollBarUI

}
