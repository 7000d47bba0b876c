package com.syrenix.rtf.writer;

import com.syrenix.expression.GeneratorContext;

/*
	A block that emits vertical spacing.
*/
class	SpacingBlock extends RtfBlock
	{
	SpacingBlock( RtfDocumentContext table)	
		{ 
		super( table);
		blockStyle = table.spacingStyle; 
		}

	void	setSpacing( RtfGroup g, int size, boolean newBlock)
		{
		start( g);
		
		// A tiny line spacing and a 1 half-point font keep the paragraph minimal, so
		// spacing.bottom sets the height.
		props.append( "\\sl14\\slmult1\\fs1");
		spacing.bottom = size;
		this.newBlock = newBlock;
		}
		
	@Override
	protected int	write( GeneratorContext g)
		{
		if (cell != null)
			{
			// Inside a cell, the group's pending nestLevel is folded into this block and cleared
			// so it is applied once.
			spacing.bottom += group.nestLevel;
			group.nestLevel = 0;
			
			if (hasIndent)
				spacing.bottom += group.indent;
				
			cell.addBlock( this);
			}
		else
			{
			g.writeString( toString());
			// Outside a cell the block is written at once and reset.
			reset();
			}
		
		return 0;
		}
	}
