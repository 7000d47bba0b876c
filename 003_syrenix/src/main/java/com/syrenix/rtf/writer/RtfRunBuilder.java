/*
 * Forwards BlockWriter layout callbacks to the RtfGroup shared through the RTF document context,
 * truncating float sizes to int. attach must run first, since it caches that context and group.
 * beginRun marks the builder dirty. flush opens a new block when the builder is dirty or when the
 * group has no current block. Field, spacer and run-end steps resync the context's output after
 * they change the group.
 */
package com.syrenix.rtf.writer;

import com.syrenix.expression.BlockWriter;
import com.syrenix.expression.GeneratorContext;
import com.syrenix.expression.LayoutNode;

public final class RtfRunBuilder extends BlockWriter
	{
	private RtfDocumentContext layout;
	private RtfGroup painter;
	private boolean	dirty;

	public	RtfRunBuilder( RtfGenerator gen)	{ super( gen); }

	@Override
	protected void attach( GeneratorContext g, LayoutNode parent)
		{
		super.attach( g, parent);
		layout = (RtfDocumentContext)style;
		painter = layout.painter;
		dirty = false;
		}

	@Override
	public void	onEndCount()
		{
		// Only the outermost builder flushes the group's pending output.
		if (parent == null)
			painter.flushPending( context);
		}
	
	void	flush()
		{
		if (dirty || painter.currentBlock == null)
			{
			painter.beginBlock( context, this);
			dirty = false;
			}
		}

	@Override
	public void beginRun()
		{
		painter.updateMinWidth( getAttribute( 70254595));
		dirty = true;
		}

	@Override
	public void endRun()
		{
		painter.updateBreak( getAttribute( 70254596));
		layout.syncOutput( context);
		}
	
	@Override
	public int	onElement()
		{
		painter.beginField( context, this);
		layout.syncOutput( context);
		return 1;
		}

	@Override
	protected int	addSpacer( float width)
		{
		// The cast truncates, so a width of 12.9 is passed as 12.
		painter.addSpacer( context, (int)width);
		layout.syncOutput( context);
		return 1;
		}

	@Override
	protected float	getPendingMax()		{ return painter.pendingMax; }
	/**
	 * pendingMax is an int, so setPendingMax(3.7f) reads back as 3.0.
	 */
	@Override
	protected void setPendingMax( float f)	{ painter.pendingMax = (int)f; }

//	Pass-throughs to grouping layer
	@Override
  	public void updateMaxLeft( float width)
		{
		painter.updateMaxLeft( (int)width);
		}

	@Override
	public void updateWidth( float width, boolean fixed)
		{
		painter.updateWidth( (int)width, fixed);
		}
		
	@Override
	public void updateMinWidth( float width)
		{
		painter.updateMinWidth( (int)width);
		}

	@Override
	public void updateBreak( float height)
		{
		painter.updateBreak( (int)height);
		}

	@Override
	public void	accumulate( float spanMin, float breakMin1)
		{
		painter.accumulate( (int)spanMin, (int)breakMin1);
		}

	@Override
	public void pushIndent()
		{
		// pushIndent and popIndent shift by equal and opposite amounts, so calls must pair up to
		// restore the indent.
		painter.shiftIndent( 720.0F, 0.0F);
		}
		
	@Override
	public void	popIndent()
		{
		painter.shiftIndent( -720.0F, 0.0F);
		}
	}
