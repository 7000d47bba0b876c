package com.syrenix.rtf.writer;

import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.model.AttributeSet2;
import com.syrenix.section.DelimiterNames;
import com.syrenix.section.ElementFlags;
import com.syrenix.section.Spacing2;

/*
	A single-level RTF list definition for a list paragraph. A list
	style of 3 produces no definition.
*/
final class ListLevel
	{
	private int listId;	// unique list id
	private int levelType;
	private int numberStyle;
	private int bulletFormat;
	private int indent;

	private String	levelText;
	private Spacing2	paragraphFormat = new Spacing2();
	private Spacing2	textFormat = new Spacing2();
	
	private String	listDefinition = null;

	ListLevel( RtfGroup g, int level, AttributeSet2 src)
		{
		RtfDocumentContext writer = g.writer;
		
		indent = 720;	// a constant indent between number and text.
		paragraphFormat.loadFrom( src, ElementFlags.PARAGRAPH_SPACING);
		// The text indent includes the fixed 720 gap between number and text.
		paragraphFormat.top += indent;
	
		int	styleIndex = -1;
		
		if (src.isVisibleId( 152043521))
			styleIndex = src.getInt( 152043521);
			
		// Style 3 returns before registration, so listDefinition stays null and appendTo writes
		// nothing.
		if (styleIndex == 3)
			return;
			
		// Ids start at 1 and match the list's position after the add.
		listId = writer.lists.size() + 1;
		writer.lists.add( this);	// append the list
  		levelType = src.getInt( 150994945);
		
		switch ( levelType)
			{
			case 0:
				numberStyle = 
					ArrayUtil.indexOf( DelimiterNames.SYMBOL_STYLES, styleIndex);
					
				// An unknown symbol style cycles by level, e.g. level 4 uses style 1.
				if (numberStyle < 0)
					numberStyle = level % 3;
					// cycle among styles for default
				break;
				
			case 1:
				bulletFormat = 
					ArrayUtil.indexOf( DelimiterNames.FORMAT_STYLES, styleIndex);
					
				// An unknown number format falls back to format 0.
				if (bulletFormat < 0)
					bulletFormat = 0;
				break;
			}			

	//	Building the level may register a font in the font table.
		levelText = buildLevel( writer, src);
		
		textFormat.copyFrom( paragraphFormat);
		
	// add the indents accumulated by the group
		textFormat.top += g.accumWidth;
		// Example: paragraph spacing 0 plus the indent 720 and an accumWidth of 360 gives a text
		// indent of 1080.
		textFormat.right += g.accumHeight;
			
		listDefinition =Messages.format( "%1%\\ls%2%", buildTabs(), String.valueOf( listId));
		}

	Spacing2	getParagraphFormat() 	{ return paragraphFormat; }
	
	void	appendTo( StringBuffer b)
		{
		if (listDefinition != null)
			b.append( listDefinition);
		}

	private String	buildLevel( RtfDocumentContext writer, AttributeSet2 src)
		{
		StringBuffer	b = new StringBuffer();
		
		switch (levelType)
			{
			case 0:
				int numberIndex = writer.fontTable.getFont( RtfConstants.LEVEL_FONTS[ numberStyle]).order;
				Messages.appendFormat( b,
					"\\levelnfc23\\levelnfcn23\\leveljc0\\leveljcn0\\levelfollow0" +
					"\\levelstartat1\\levelspace360\\levelindent0" +
					"{\\leveltext\\'01%1%;}{\\levelnumbers;}\\f%2%",
					RtfConstants.LEVEL_TEXTS[ numberStyle], String.valueOf( numberIndex));
				break;
				
			case 1:
				Messages.appendFormat( b,
					"\\levelnfc%1%\\levelnfcn%1%\\leveljc0\\leveljcn0\\levelfollow0" +
					"\\levelstartat1\\levelspace360\\levelindent0" +
					"{\\leveltext\\'02\\'00.;}{\\levelnumbers\\'01;}",
					String.valueOf( bulletFormat));
				break;
			}
			
		RtfCharFormat.appendCharPropsWithStyle( 
			b, writer, src, levelType);
			
		return b.toString();
		}

	// Defined according to \li of text and \fi of number
	private String	buildTabs()
		{
		// The number hangs by half the indent, e.g. 720 gives \fi-360, with a tab at the text's
		// left edge.
		return Messages.format( "\\fi-%1%\\jclisttab\\tx%2%", 
			String.valueOf( indent/2),
			String.valueOf( (int)textFormat.top));
		}
	
	String	buildListTemplate()
		{
		// %1% appears twice, so the template id and the list id are both listId.
		return Messages.format(
			"{\\list\\listtemplateid%1%\\listsimple1{\\listlevel%2%\\li%3%%4%}" +
			"{\\listname ;}\\listid%1%}",
			new String[]{ 
				String.valueOf( listId), 
				levelText,
				String.valueOf( (int)textFormat.top),
				buildTabs()
			}); 
		}
	
	String	buildOverride()
		{
		// The \ls number equals the list id, matching the \ls written by appendTo.
		return Messages.format( "{\\listoverride\\listid%1%\\listoverridecount0\\ls%1%}",
			String.valueOf( listId));
		}

	}
