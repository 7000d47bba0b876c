package com.syrenix.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 *  Lays out components into multiple rows (like FlowLayout),
 *  wrapping them at the host's available width.
 */
final class WrapLayout implements LayoutManager {
	public static final int ALIGN_LEFT = 0;

	public static final int ALIGN_CENTER = 1;

	public static final int ALIGN_RIGHT = 2;

	/**
	 * The host supplies the wrap width; the container's own width is not used.
	 */
	private ControlPanel host;

	private int alignment = ALIGN_LEFT;

	private int hgap, vgap;

	/**
	 * hgap is the pixel gap between components in a row, and vgap the gap between rows.
	 */
	WrapLayout( ControlPanel host, int hgap, int vgap ) {
		this.host = host;
		this.hgap = hgap;
		this.vgap = vgap;
	}

	int getAlignment( ) {
		return alignment;
	}

	/**
	 *  Sets the alignment.
	 *
	 *@param  alignment  the alignment value.
	 *@see  WrapLayout.ALIGN_LEFT
	 *@see  WrapLayout.ALIGN_CENTER
	 *@see  WrapLayout.ALIGN_RIGHT
	 */

	void setAlignment( int alignment ) {
		this.alignment = alignment;
	}

	/**
	 *  Computes the dimensions of this layout manager.
	 *
	 *@param  container    the container to lay out.
	 *@param  preferred    if <code>true</code>, the component's preferred size
	 *      is used as the dimension of the component; if <code>false</code>,
	 *      the component's minimum size is used as the dimension of the
	 *      component.
	 *@return  the dimension of the container.
	 */
	private Dimension computeSize( Container container, boolean preferred ) {

		// The width is always the host's available width plus insets. The height adds up the rows.
		// Example: with maxWidth 100, hgap 5 and widths 60 and 50, 60+5+50=115 exceeds 100, so the
		// height is h1 + vgap + h2. An empty container has height 0 plus insets.
		synchronized( container.getTreeLock( ) ) {

			int maxWidth = host.getAvailableWidth( );

			int totalHeight = 0;
			int rowWidth = 0;
			int rowHeight = 0;

			int n = container.getComponentCount( );

			for( int i = 0; i < n; i++ ) {

				if( i > 0 )
					rowWidth += hgap;

				Component c = container.getComponent( i );
				Dimension size = ( preferred
						? c.getPreferredSize( )
						: c.getMinimumSize( ) );
				rowWidth += size.width;

				if( rowWidth > maxWidth ) {
					if( totalHeight > 0 )
						totalHeight += vgap;

					totalHeight += rowHeight;

					rowWidth = size.width;
					rowHeight = size.height;
				} else {
					if( rowHeight < size.height )
						rowHeight = size.height;
				}
			}

			if( totalHeight > 0 )
				totalHeight += vgap;

			totalHeight += rowHeight;

			// the width is always the host's available width

			Insets insets = container.getInsets( );

			Dimension layoutSize = new Dimension( maxWidth
					+ insets.left + insets.right,
					totalHeight + insets.top + insets.bottom );

			return layoutSize;
		}
	}

	/**
	 *  Returns the preferred dimensions for this layout given the
	 *  components in the specified target container.
	 *
	 *@param  container  the runtime component to be laid out.
	 *@see  #minimumLayoutSize(Container)
	 */
	public Dimension preferredLayoutSize( Container container ) {
		return computeSize( container, true );
	}

	/**
	 *  Returns the minimum dimensions needed to lay out the components
	 *  contained in the specified target container.
	 *
	 *@param  container  the runtime component to be laid out.
	 *@see  #preferredLayoutSize(Container)
	 */
	public Dimension minimumLayoutSize( Container container ) {
		return computeSize( container, false );
	}

	/**
	 * extraSpace is the row's unused width. Center adds half of it, rounded down; right adds all
	 * of it; left ignores it. Every component is placed at the row's top, and rowHeight is not
	 * used.
	 */
	private void placeRow( Container container, int left, int top,
										   int extraSpace, int rowHeight, int rowStart, int rowEnd ) {

		synchronized( container.getTreeLock( ) ) {

			// fill in the slack space

			int x = left;

			switch( alignment ) {
				case ALIGN_CENTER:
					x += extraSpace / 2;
					break;
				case ALIGN_RIGHT:
					x += extraSpace;
					break;
			}

			// position the components

			for( int i = rowStart; i < rowEnd; i++ ) {
				Component c = container.getComponent( i );
				c.setLocation( x, top );
				x += c.getWidth( ) + hgap;
			}
		}
	}

	/**
	 *  Lays out the specified container.
	 *
	 *@param  container    the runtime component to be laid out.
	 */
	public void layoutContainer( Container container ) {

		// Components are shrunk to at most the available width. A row breaks only when it already
		// holds something, so an over-wide component gets a row of its own.
		synchronized( container.getTreeLock( ) ) {

			int maxWidth = host.getAvailableWidth( );

			Insets insets = container.getInsets( );
			int rowWidth = 0;
			int top = insets.top;
			int rowHeight = 0;
			int rowStart = 0;

			int n = container.getComponentCount( );

			for( int i = 0; i < n; i++ ) {

				Component c = container.getComponent( i );
				Dimension size = c.getPreferredSize( );
				int width = Math.min( size.width, maxWidth );
				c.setSize( width, size.height );

				if( rowWidth != 0 && rowWidth + hgap + width > maxWidth ) {
					placeRow( container, insets.left, top, maxWidth - rowWidth, rowHeight, rowStart, i );

					rowWidth = width;
					top += ( rowHeight + vgap );
					rowHeight = size.height;
					rowStart = i;
				} else {
					if( rowWidth > 0 )
						rowWidth += hgap;

					rowWidth += width;

					if( rowHeight < size.height )
						rowHeight = size.height;
				}
			}

			placeRow( container, insets.left, top, maxWidth - rowWidth, rowHeight, rowStart, n );
		}
	}

	/**
	 *  Not used.
	 *
	 *@param  name  ignored.
	 *@param  comp  ignored.
	 */
	public void addLayoutComponent( String name, Component comp ) {
	}

	/**
	 *  Not used.
	 *
	 *@param  comp  ignored.
	 */
	public void removeLayoutComponent( Component comp ) {
	}
}
