package com.syrenix.rtf;

import com.syrenix.generator.element.GenContext;

/*
	A block that emits vertical spacing.
*/
class	SpacerBlock extends ParagraphWriter
	{
	SpacerBlock( RtfGenerator table)	
		{ 
		super( table);
		sink = table.borderCache; 
		}

	void	writeSpacer( RtfState g, int size, boolean newBlock)
		{
		startParagraph( g);
		
		// A tiny line spacing and a 1 half-point font keep the paragraph minimal, so
		// indent.top sets the height.
		tailText.append( "\\sl14\\slmult1\\fs1");
		indent.top = size;
		}
		
	@Override
	protected int	close( GenContext g)
		{
		if (cellDef != null)
			{
			// Inside a cell, the state's pending breaks are folded into this block and cleared
			// so it is applied once.
			indent.top += state.pendingBreaks;
			state.pendingBreaks = 0;
			
			if (suppressParEnd)
				indent.top += state.level;
				
			cellDef.addParagraph( this);
			}
		else
			{
			g.writeString( toString());
			// Outside a cell the block is written at once and released.
			releaseBuffers();
			}
		
		return 0;
		}
	}
