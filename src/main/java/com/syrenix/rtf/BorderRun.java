package com.syrenix.rtf;

import com.syrenix.model.TypedValueScope;

import java.awt.Color;

/**
	A block that emits a paragraph spacing and a border around that
	paragraph.
 */
class	BorderRun extends ParagraphWriter
	{
	BorderRun( RtfGenerator table)	
		{ 
		super( table); 
		sink = table.charCache;
		}

	void	writeBorders( RtfState g, TypedValueScope src)
		{
		startParagraph( g);
			
		indent.left += src.getFloat( 70254593);
		indent.right += src.getFloat( 70254594);
		// spanMin moves into this block's bottom spacing and is cleared so it is not applied
		// twice.
		indent.top = state.lineHeight;
		state.lineHeight = 0;	// We have written this value
		
		// The top and right values add to what start set, while left replaces it.
		indent.bottom = src.getFloat( 70254596);
		
		if (src.getBoolean( 73400323))
			tailText.append( "\\keepn");
		
		int b = src.getInt( 268435457);
		
		// The style value indexes BORDER_STYLES, so it must be within that array.
		tailText.append( "\\brdrt").append( RtfConstants.BORDER_STYLES[ b]);
				
		if (src.isVisibleId( 268435458))
			b = src.getInt( 268435458);
		else
			b = 30;
			
		tailText.append( "\\brdrw").append( String.valueOf( b));
		Color	acolor = src.getColor( 268435459);
			
		tailText.append( "\\brdrcf").append( generator.getColorIndex( acolor));
		tailText.append( "\\sl14\\slmult1\\fs1");
		}
	}
