/*
 * Builds one list level from style values. The constructor loads margins and registers the level
 * in the generator's list table to get its id. It then builds the level text, shifts the text
 * format by the group's accumulated indents and precomputes the paragraph's list reference.
 * buildListDefinition and buildListOverride give the entries for the list and override tables, and
 * appendTo adds the reference to a paragraph.
 */
package com.syrenix.rtf;

import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.model.TypedValueScope;
import com.syrenix.element.Bounds;
import com.syrenix.element.DelimiterConstants;
import com.syrenix.element.StyleConstants;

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
	private Bounds	paragraphFormat = new Bounds();
	private Bounds	textFormat = new Bounds();
	
	private String	listDefinition = null;

	ListLevel( RtfState g, int level, TypedValueScope src)
		{
		RtfGenerator writer = g.document;
		
		indent = 720;	// a constant indent between number and text.
		paragraphFormat.loadFrom( src, StyleConstants.listMarginKeys);
		// For example, a left margin of 360 becomes 1080.
		paragraphFormat.left += indent;
	
		int	styleIndex = -1;
		
		if (src.isVisibleId( 152043521))
			styleIndex = src.getInt( 152043521);
			
		// Returning here leaves listDefinition null, so appendTo adds nothing, while
		// paragraphFormat stays loaded.
		if (styleIndex == 3)
			return;
			
		// The id is one more than the number of levels already registered, so the first level gets
		// 1.
		listId = writer.listTables.size() + 1;
		writer.listTables.add( this);	// append the list
  		levelType = src.getInt( 150994945);
		
		switch ( levelType)
			{
			case 0:
				numberStyle = 
					ArrayUtil.indexOf( DelimiterConstants.BULLET_TYPES, styleIndex);
					
				// For example, level 4 falls back to style 1.
				if (numberStyle < 0)
					numberStyle = level % 3;
					// cycle among styles for default
				break;
				
			case 1:
				bulletFormat = 
					ArrayUtil.indexOf( DelimiterConstants.NUMBERING_TYPES, styleIndex);
					
				if (bulletFormat < 0)
					bulletFormat = 0;
				break;
			}			

	//	Building the level may register a font in the font table.
		levelText = buildLevel( writer, src);
		
		textFormat.set( paragraphFormat);
		
	// add the indents accumulated by the group
		textFormat.left += g.totalWidth;
		textFormat.right += g.totalHeight;
			
		// Built last because buildTabs reads textFormat.left.
		listDefinition =Messages.format( "%1%\\ls%2%", buildTabs(), String.valueOf( listId));
		}

	Bounds	getParagraphProps() 	{ return paragraphFormat; }
	
	void	appendTo( StringBuffer b)
		{
		if (listDefinition != null)
			b.append( listDefinition);
		}

	private String	buildLevel( RtfGenerator writer, TypedValueScope src)
		{
		StringBuffer	b = new StringBuffer();
		
		switch (levelType)
			{
			case 0:
				// \levelnfc23 makes a bullet level; its glyph comes from LEVEL_TEXTS and its font
				// from the font table.
				int numberIndex = writer.fontTable.getFont( RtfConstants.LEVEL_FONTS[ numberStyle]).index;
				Messages.appendFormat( b,
					"\\levelnfc23\\levelnfcn23\\leveljc0\\leveljcn0\\levelfollow0" +
					"\\levelstartat1\\levelspace360\\levelindent0" +
					"{\\leveltext\\'01%1%;}{\\levelnumbers;}\\f%2%",
					RtfConstants.LEVEL_TEXTS[ numberStyle], String.valueOf( numberIndex));
				break;
				
			case 1:
				// The position found in NUMBERING_TYPES is written as the \levelnfc code, and the
				// level text is the level number followed by a period.
				Messages.appendFormat( b,
					"\\levelnfc%1%\\levelnfcn%1%\\leveljc0\\leveljcn0\\levelfollow0" +
					"\\levelstartat1\\levelspace360\\levelindent0" +
					"{\\leveltext\\'02\\'00.;}{\\levelnumbers\\'01;}",
					String.valueOf( bulletFormat));
				break;
			}
			
		CharFormat.appendStyleFlags( 
			b, writer, src, levelType);
			
		return b.toString();
		}

	// Defined according to \li of text and \fi of number
	private String	buildTabs()
		{
		// For example, an indent of 720 and a text left of 1080 give \fi-360\jclisttab\tx1080.
		return Messages.format( "\\fi-%1%\\jclisttab\\tx%2%", 
			String.valueOf( indent/2),
			String.valueOf( (int)textFormat.left));
		}
	
	String	buildListDefinition()
		{
		// %1% serves as both the template id and the list id.
		return Messages.format(
			"{\\list\\listtemplateid%1%\\listsimple1{\\listlevel%2%\\li%3%%4%}" +
			"{\\listname ;}\\listid%1%}",
			new String[]{ 
				String.valueOf( listId), 
				levelText,
				String.valueOf( (int)textFormat.left),
				buildTabs()
			}); 
		}
	
	String	buildListOverride()
		{
		return Messages.format( "{\\listoverride\\listid%1%\\listoverridecount0\\ls%1%}",
			String.valueOf( listId));
		}

	}
