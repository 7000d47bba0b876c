/*
 * Writes HTML parser callbacks back out as text into the document, or in plain mode collapses
 * block and line-breaking tags into single spaces. Tags are serialized through HtmlTextExtractor
 * and passed to document.onText. An unknown tag that matches a stored command runs that command
 * instead; the command may switch text flags or hand regions and blocks to the document and
 * context.
 */
package com.syrenix.html2;

import com.syrenix.generator.element.BlockProcessor;
import com.syrenix.generator.element.Hyperlink;
import com.syrenix.generator.element.HyperTarget;
import com.syrenix.util.HtmlTextExtractor;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class HtmlTextHandler extends AsyncHtmlWriter
{
	private boolean preformatted;
	/**
	 * Set when a block tag was dropped in plain mode. The next text then gets one separating
	 * space, unless it already starts with whitespace.
	 */
	private boolean pendingSpace;
	private int textFlags;

	public HtmlTextHandler(boolean preformatted)
	{this.preformatted = preformatted;}

	protected void onStart()
	{
		pendingSpace = false;
		// Each start resets the pending space and sets the text flags to 1; commands 1 and 2 later
		// add and remove the 2 bit.
		textFlags = 1;
	}

	public void handleText(char[] text, int pos)
	{
		StringBuffer textBuf = new StringBuffer();
		if(pendingSpace)
		{
			if(!Character.isWhitespace(text[0]))
			textBuf.append(' ');
			pendingSpace = false;
		}
		textBuf.append(text);
		tagCount |= document.addTextInternal(textBuf.toString(), textFlags);
	}

	public void handleStartTag(HTML.Tag tag,MutableAttributeSet attributes, int pos)
	{
		if(tag.isBlock() || tag.breaksFlow())
		{
			if(plain)
			{
				// No space is queued before anything has been written, so leading block tags add
				// nothing.
				if(tagCount != 0) pendingSpace = true;
				return;
			}

			// Outside plain mode, the html, head and body wrapper tags are not written out, but
			// other block tags are.
			if(tag == HTML.Tag.HTML || tag == HTML.Tag.HEAD || tag == HTML.Tag.BODY)
			return;
		}
		String startTag = HtmlTextExtractor.startTagString(tag, attributes);
		document.onText(startTag, false);
		tagCount |= 1;
	}

	public void handleEndTag(HTML.Tag tag, int pos)
	{
		if(tag.isBlock() || tag.breaksFlow())
		{
			if(plain)
			{
				if(tagCount != 0) pendingSpace = true;
				return;
			}

			if(tag == HTML.Tag.HTML || tag == HTML.Tag.HEAD || tag == HTML.Tag.BODY)
			return;
		}
		document.onText(HtmlTextExtractor.endTagString(tag), true);
		tagCount |= 1;
	}

	/**
	Unknown tags registered as commands are executed instead of being written out.
	*/

	public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int p)
	{
		Command command;
		if(plain && (tag.isBlock() || tag.breaksFlow()))
		{
			if(tagCount != 0) pendingSpace = true;
			return;
		}
		else if(tag instanceof HTML.UnknownTag)
		{
			// An unknown tag named "f" is dropped with no output and no command lookup.
			if(tag.toString().equals("f")) return;

			command = removeEntry(tag);
			if(command != null)
			{applyAction(command); return;}
		}

		if(tag == HTML.Tag.IMG && !attributes.isDefined(HTML.Attribute.ALT))
		{attributes.addAttribute(HTML.Attribute.ALT,"");} // ensure an ALT attribute

		document.onText
		(HtmlTextExtractor.tagString(tag,attributes, preformatted),false);
		tagCount |= 1;
	}

	private void applyAction(Command command)
	{
		switch(command.type)
		{
		case 0:
			tagCount |= document.addTextFlags();
			break; 

		case 1: textFlags |= 2; break;

		case 2: textFlags &= ~2; break;

		case 3:
			document.applyRegions
			((Hyperlink[])command.args[0], (Boolean)command.args[1]);
			break;

		case 4:
			document.applyRegionsOnly((Hyperlink[])command.args[0]);
			break;

		case 5:
			context.renderDefault
			((BlockProcessor)command.args[0], (HyperTarget[])command.args[1]);
			break;

		case 6:
			context.renderFallback
			((BlockProcessor)command.args[0], (HyperTarget[])command.args[1]);
			break;
		}
	}
}
