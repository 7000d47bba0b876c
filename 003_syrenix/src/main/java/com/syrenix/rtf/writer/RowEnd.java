package com.syrenix.rtf.writer;

import com.syrenix.expression.ConditionStep;
import com.syrenix.expression.GeneratorContext;
import com.syrenix.expression.LayoutNode;

/**
	Step that opens and closes a group in the grouping layer and
	passes the minimum width and break values to it.
*/
public final class RowEnd extends ConditionStep
	{
  	private RtfDocumentContext	layout;
  	private RtfGroup	painter;

	public	RowEnd( RtfGenerator gen)	{ super( gen); }

	@Override
	protected void	attach( GeneratorContext g, LayoutNode parent)
		{
		super.attach( g, parent);
		layout = (RtfDocumentContext)style;
		painter = layout.painter;
		}

	@Override
	public void	onStart()	{  painter.pushGroup( context, this); }
	@Override
	public void	onEnd()
		{
		painter.popGroup( context);
		layout.syncOutput( context);
		}
		
//	Pass-throughs to grouping layer
	@Override
  	public void onMarkPending()
		{
		// The group is marked pending before its minimum width is updated.
		painter.markGroupPending( context);
		painter.updateMinWidth( 
			getAttribute( 168820737));
		}
	@Override
	public void onBreak()
		{
		painter.updateBreak( getAttribute( 168820738));
		}
	}
