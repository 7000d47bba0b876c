/*
 * Joins accepted paragraphs into one string with a <p> separator between them, built lazily in a
 * StringBuffer; getText stays null until the first paragraph is accepted.
 */
package com.syrenix.xml;

import com.syrenix.util.Messages;

/**
 * Accumulates text paragraphs, separating them with <code>&lt;p&gt;</code>
 * tags.
 */

public class TextAccumulator
{
	/*------------------------------------------------------------------*\
	|*			    Attributes                                          *|
	\*------------------------------------------------------------------*/

    private StringBuffer buffer = null;
    
	/*------------------------------------------------------------------*\
	|*                  Public Interface                                *|
	\*------------------------------------------------------------------*/

    final boolean appendParagraph(String text)
    {
        // Rejected text leaves the buffer untouched and returns false, so the caller knows nothing
        // was added.
        if (Messages.isEmpty(text)) {
            return false;
        }
        
        if (buffer == null) {
            buffer = new StringBuffer();
        }
        // The separator goes in only once the buffer holds text: "a" then "b" gives "a<p>b", with
        // no leading or trailing tag.
        if (buffer.length() > 0) {
            buffer.append("<p>");
        }
        buffer.append(text);
        
        return true;
    }
    
    /**
	 * Returns the accumulated string, or null if nothing was appended.
	 */
    
    public String getText()
    {
        return buffer != null ? buffer.toString() : null;
    }

}
