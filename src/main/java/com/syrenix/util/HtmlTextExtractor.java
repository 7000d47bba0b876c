/*
 * Turns HTML into a token list with Swing's parser and then cuts it at the end of the first
 * sentence. The parser callbacks append text, start, end and simple tag tokens to one list,
 * skipping html, head, body and unknown simple tags; extractText clears the list, parses, and
 * makes two passes over it. The first pass builds plain text up to the first flow-breaking tag and
 * finds the sentence end in it; the second either truncates that text or replays the tokens,
 * escaping text and copying inline tags, until the same character count is reached. The list and
 * the sentence iterator belong to the one instance, so calls must not overlap.
 */
package com.syrenix.util;

import java.io.IOException;
import java.io.StringReader;
import java.text.BreakIterator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Tag;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/** 
 *  Singleton that extracts the first sentence of an HTML text.
 *  Either returns the plain text of that sentence or, on request, the sentence
 *  together with its inline markup, closing any inline tags left open.
 *  Example:
 *      String text = HtmlTextExtractor.getInstance().extractText(htmlString, true);
 */
public class HtmlTextExtractor extends HTMLEditorKit.ParserCallback
{
	private static HtmlTextExtractor instance = null;

	private ParserDelegator parser;
	/**
	 * Filled by the callback methods during parse and emptied at the start and end of each
	 * extractText call.
	 */
	private Vector tokens = new Vector();
	private BreakIterator sentenceBreaker = null;
	
	public static HtmlTextExtractor getInstance() 
	{
		if (instance == null)
			instance = new HtmlTextExtractor();
		return instance;
	}  
	
	private HtmlTextExtractor()
	{
	    parser = new ParserDelegator();
	    sentenceBreaker = BreakIterator.getSentenceInstance();
	}
	
	// ---------- main entry ----------
	
	public String extractText(String html, boolean onSentence)
	{
		boolean hasText = false;
		
		tokens.clear();
		
		try
		{
			// Passing this as the callback routes every parsed tag and text chunk into tokens; the
			// third argument tells the parser to ignore any charset declaration.
			parser.parse(new StringReader(html), this, true);
		}
		catch (IOException e)
		{
			// parse whatever was read
		}
		
		int cc = tokens.size();
		
		StringBuffer sb = new StringBuffer();
        // In the first pass, flow-breaking tags are ignored until some non-blank text has been
        // seen, so leading blocks do not end the paragraph.
        for (int i=0; i < cc; i++)
        {
            HtmlToken token = (HtmlToken)tokens.get(i);
            switch (token.kind)
            {
                case HtmlToken.TEXT:
                    sb.append(token.text);
                    if (! hasText)
                        hasText = Messages.hasText(token.text);
                    break;

                case HtmlToken.SIMPLE_TAG:
                case HtmlToken.START_TAG:
                case HtmlToken.END_TAG:
                    if (token.tag.breaksFlow() && hasText)
                    {
                        // accept only first paragraph and stop there
                        if (token.tag == Tag.BR)
                        {
                            sb.append('\n');
                        }
                        else if (token.isHeading())
                        {
                            // hasText is true here, so sb already holds at least one character and
                            // charAt stays in range.
                            char ch = sb.charAt(sb.length() - 1);
                            if (! Character.isWhitespace(ch))
                            {
                                sb.append(' ');
                            }
                            hasText = false;
                        }
                        else
                            i = cc;
                    }
                    break;
            }
         }
                
        String text = sb.toString();
        sentenceBreaker.setText(text);
        // next() from the start gives the first sentence boundary, which includes trailing
        // whitespace, and the loop below backs up to the last non-whitespace character. For "Hello
        // world. Next", next() returns 13, the loop stops on '.' at 11, and sentenceEnd becomes
        // 12; empty or all-blank text ends at 0.
        int sentenceEnd = sentenceBreaker.next();
        if (sentenceEnd == BreakIterator.DONE)
            sentenceEnd = sb.length();
        for (; --sentenceEnd >= 0;)
        {
            if (! Character.isWhitespace(text.charAt(sentenceEnd)))
                break;
        }
        ++sentenceEnd;
		
		if (onSentence)
        {
            sb.setLength(0);
		    if (sentenceEnd > 0) // also removes end tag token if text already empty
		    {
    		    int httag=0, mxtag=0;
    		    boolean needSpace = false; // last text ended with a non-whitespace character
    		    int i = 0;
    		    // copy tokens until the text reaches the sentence end
    	        scan:
    	        for (int cl, pl=0; i < cc; i++)
    	        {
    	            HtmlToken token = (HtmlToken)tokens.get(i);
    	            switch (token.kind)
    	            {
    	                case HtmlToken.TEXT:
    	                    cl = token.text.length();
    	    		        // The text token that reaches sentenceEnd is cut, and the scan stops
    	    		        // with i still on it. Example: with sentenceEnd 12 and pl 6, "world.
    	    		        // Next" is cut to its first 6 characters, "world.".
    	    		        if (pl + cl >= sentenceEnd)
    	    		        {
    	    		            Messages.appendEscaped(sb, token.text.substring(0, sentenceEnd-pl), false);
    	    		            break scan; // sentence end
    	    		        }
    	    		        else if (cl > 0)
    	    		        {
        	                    // Remembers whether this text ended without whitespace, so that a
        	                    // following flow-breaking tag inserts one space instead of joining
        	                    // two words.
        	                    needSpace = ! Character.isWhitespace(token.text.charAt(cl-1));
    	    		        }
                            Messages.appendEscaped(sb, token.text, false);
                            pl += cl;
                            break;
    	                    
    	                case HtmlToken.START_TAG:
    	                    // Inline start tags are copied and counted in httag; flow-breaking
    	                    // ones are dropped, at most adding a space.
    	                    if (! token.tag.breaksFlow())
    	                    {
                                sb.append(token.text);
    	                        ++httag;
                            }
    	                    else if (needSpace)
    	                    {
    	                        sb.append(' ');
    	                        ++pl;
    	                        needSpace = false;
    	                    }
    	                    break;
    	                    
    	                case HtmlToken.SIMPLE_TAG:
	                        if (token.tag.breaksFlow()) 
	                        {
    	                        if (token.tag == Tag.BR) // keep linefeed
    	                        {
    	                            sb.append(token.text);
                                    ++pl;
                                    needSpace = false;
    	                            break;
    	                        }
	                            if (needSpace)
	                            {
	                                sb.append(' ');
	                                ++pl;
	                                needSpace = false;
	                            }
                            }
    	                    else
                            {
                                sb.append(token.text);
                            }
    	                    break;
    	                    
    	                case HtmlToken.END_TAG:
    	                    // Only inline end tags are copied, each one undoing one count in
    	                    // httag; flow-breaking end tags are dropped like their start tags.
    	                    if (! token.tag.breaksFlow())
    	                    {
                                sb.append(token.text);
    	                        --httag;
                            }
    	                    break;
    	            }
    	        }
                    
    	        // close inline tags still open, skipping nested pairs
    	        for (; httag > 0 && i < cc; i++)
    	        {
    	            HtmlToken token = (HtmlToken)tokens.get(i);
    	            switch (token.kind)
    	            {
    	                case HtmlToken.END_TAG:
    	                    if (! token.tag.isBlock())
    	                    {
        	                    if (mxtag <= 0)
            	                {
                                    sb.append(token.text);
            	                    --httag;
                                }
                                else
                                    --mxtag;
                            }
    	                    break;
    	                    
    	                case HtmlToken.START_TAG:
    	                    if (! token.tag.isBlock())
                                ++mxtag;
    	                    break;
    	            }
    	        }
		    }
        }
		else
			sb.setLength(sentenceEnd);
		
		tokens.clear();
		return sb.toString();
	}
	
    /**
     * Writes each attribute as key="value" with the value escaped, skipping the parser's IMPLIED
     * marker; a null value gives empty quotes.
     */
    private static void appendAttributes(StringBuffer sb, MutableAttributeSet attributes)
    {
        Enumeration en = attributes.getAttributeNames();
        while (en.hasMoreElements())
        {
            Object key = en.nextElement();
            if (key != HTMLEditorKit.ParserCallback.IMPLIED)
            {
                sb.append(' ').append(key.toString()).append("=\"");
                Object value = attributes.getAttribute(key);
                if (value != null)
                    Messages.appendEscaped(sb, value.toString(), true);
                sb.append('\"');
            }
        }
    }
	
	public static String startTagString(HTML.Tag tag, MutableAttributeSet attributes)
	{
	    StringBuffer sb = new StringBuffer();
	    sb.append('<').append(tag.toString());
	    appendAttributes(sb, attributes);
	    sb.append('>');
        return sb.toString();
	}
     
    public static String endTagString(HTML.Tag tag)
    {
        return new StringBuffer().append("</").append(tag.toString()).append('>').toString();
    }
     
    /**
     * Like startTagString, except that with closing set it emits the self-closing form, e.g.
     * "<br/>".
     */
    public static String tagString(HTML.Tag tag, MutableAttributeSet attributes, boolean closing)
    {
        StringBuffer sb = new StringBuffer();
        sb.append('<').append(tag.toString());
        appendAttributes(sb, attributes);
        if (closing)
            sb.append('/');
        sb.append('>');
        return sb.toString();
    }

	// ---------- ParserCallback scanning ----------
	
	public void handleText(char[] data, int pos)
	{
		// Each text chunk becomes its own TEXT token; adjacent chunks are not merged.
		tokens.add(new HtmlToken(new String(data)));
	}

	public void handleStartTag(Tag tag, MutableAttributeSet attrSet, int pos)
	{
	    if (tag == Tag.HTML || tag == Tag.HEAD || tag == Tag.BODY)
	    	return; //skip html/head/body
		tokens.add(new HtmlToken(HtmlToken.START_TAG, tag, attrSet));
	}

	public void handleEndTag(Tag tag, int pos)
	{
	    if (tag == Tag.HTML || tag == Tag.HEAD || tag == Tag.BODY)
	    	return; //skip html/head/body
		tokens.add(new HtmlToken(tag));
	}

	public void handleSimpleTag(Tag tag, MutableAttributeSet attrSet, int pos)
	{
	    if (! (tag instanceof HTML.UnknownTag)) // skip unknown tags
	        tokens.add(new HtmlToken(HtmlToken.SIMPLE_TAG, tag, attrSet));
	}
    
    // ---------- internal types ----------
    
	private static class HtmlToken
	{
		static final int TEXT = 0;
		static final int START_TAG = 1;
		static final int END_TAG = 2;
		static final int SIMPLE_TAG = 3;
 
		/**
		 * kind selects the variant: for TEXT, text holds the characters and tag stays null; for
		 * the three tag kinds, text holds the markup rebuilt from the tag and its attributes.
		 */
		int kind;
		String text;
		Tag tag;
		
		HtmlToken(String text)
		{
			this.kind = TEXT;
			this.text = text;
		}

		/**
		 * Used for both START_TAG and SIMPLE_TAG, so a simple tag such as BR is written in
		 * start-tag form, e.g. "<br>".
		 */
		HtmlToken(int kind, Tag tag, MutableAttributeSet attrSet)
		{
			this.kind = kind;
			this.tag = tag;
			this.text = startTagString(tag, attrSet);
		}

		HtmlToken(Tag tag)
		{
			this.kind = END_TAG;
			this.tag = tag;
			this.text = endTagString(tag);
		}

		boolean isHeading()
		{
			return tag == Tag.H1 || tag == Tag.H2 
			  || tag == Tag.H3 || tag == Tag.H4
			  || tag == Tag.H5 || tag == Tag.H6;
		}
	}
}
