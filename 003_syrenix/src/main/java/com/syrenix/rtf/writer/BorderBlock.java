package com.syrenix.rtf.writer;

import com.syrenix.model.AttributeSet2;

import java.awt.Color;

/**
	A block that emits a paragraph spacing and a border around that
	paragraph.
 */
class	BorderBlock extends RtfBlock
	{
	BorderBlock( RtfDocumentContext table)	
		{ 
		super( table); 
		blockStyle = table.borderStyle;
		}

	void	applyBorder( RtfGroup g, AttributeSet2 src)
		{
		start( g);
			
		spacing.top += src.getFloat( 70254593);
		spacing.right += src.getFloat( 70254594);
		// spanMin moves into this block's bottom spacing and is cleared so it is not applied
		// twice.
		spacing.bottom = group.spanMin;
		group.spanMin = 0;	// We have written this value
		
		// The top and right values add to what start set, while left replaces it.
		spacing.left = src.getFloat( 70254596);
		
		if (src.getBoolean( 73400323))
			props.append( "\\keepn");
		
		int b = src.getInt( 268435457);
		
		// The style value indexes BORDER_STYLES, so it must be within that array.
		props.append( "\\brdrt").append( RtfConstants.BORDER_STYLES[ b]);
				
		if (src.isVisibleId( 268435458))
			b = src.getInt( 268435458);
		else
			b = 30;
			
		props.append( "\\brdrw").append( String.valueOf( b));
		Color	acolor = src.getColor( 268435459);
			
		props.append( "\\brdrcf").append( docContext.getColorIndex( acolor));
		props.append( "\\sl14\\slmult1\\fs1");
		}
	}
