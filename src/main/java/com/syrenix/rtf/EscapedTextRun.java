package com.syrenix.rtf;

import com.syrenix.generator.element.AbstractSortFilter;
import com.syrenix.generator.element.BlockProcessor;
import com.syrenix.generator.element.GenContext;

/**
	Step that opens and closes a group in the grouping layer and
	passes the minimum width and break values to it.
*/
public final class EscapedTextRun extends AbstractSortFilter
	{
  	private RtfGenerator	layout;
  	private RtfState	painter;

	public	EscapedTextRun( RtfText gen)	{ super( gen); }

	@Override
	protected void	attach( GenContext g, BlockProcessor parent)
		{
		super.attach( g, parent);
		layout = (RtfGenerator)config;
		painter = layout.output;
		}

	@Override
	public void	openGroup()	{  painter.enterGroup( session, this); }
	@Override
	public void	closeGroup()
		{
		painter.exitGroup( session);
		layout.writeOutput( session);
		}
		
//	Pass-throughs to grouping layer
	@Override
  	public void startSection()
		{
		// The group is marked pending before its minimum width is updated.
		painter.markGroupPending( session);
		painter.raiseLineHeight( 
			getInt( 168820737));
		}
	@Override
	public void endSection()
		{
		painter.raisePendingSpace( getInt( 168820738));
		}
	}
