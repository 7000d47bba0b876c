/*
 * Turns XML text values into typed objects: strings, Doubles, Integers, Booleans, Dates, Binary
 * values, XMLWrapper references and QNames, with one nested subclass per target type supplying
 * convert. Callers convert a single value with convertCached or a whitespace-separated list with
 * convertTokens. Both remember one result per converter instance, keyed by the identity of a DOM
 * node, in the shared lastNode and cachedValue fields. A later call with the same node returns
 * that result without reading the text again, until reset or a different node ends the match. The
 * caught parse exceptions yield a fallback such as ArrayUtil.DEFAULT_NUMBER, ArrayUtil.ZERO or
 * null.
 */
package com.syrenix.xml;

import com.syrenix.api.util.Binary;
import com.syrenix.util.ArrayUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Converts string values into typed objects.
 */

abstract class Converter
{
    /**
     * One shared instance; StringConverter returns the text itself from both convert and
     * convertCached, so those two calls leave no cached state behind.
     */
    final static StringConverter stringConverter = new StringConverter();
    
	/*------------------------------------------------------------------*\
	|*                  Package Interface			                    *|
	\*------------------------------------------------------------------*/

    protected Object lastNode = ArrayUtil.NO_VALUE;
    /**
     * Result remembered for the node in lastNode, which starts as ArrayUtil.NO_VALUE so the first
     * call with any key, null included, misses; a null result from a failed parse or an empty
     * token list still counts as a hit for that key.
     */
    protected Object cachedValue;
    
    /**
     * Converts the text to a typed object.
     */
    abstract Object convert(String text, DSMNodeSource source);
    
    /**
     * Converts all tokens in a string into typed objects. Returns null if 
     * the text does not contain any token. The result is cached for the
     * given key node.
     */
    final Object[] convertTokens(String text, 
                                 DSMNodeSource node, 
                                 Node key)
    {
        // Keys match by reference, not equals, and the text is never compared, so a second call
        // with the same node but different text returns the earlier array.
        if (key != lastNode) {
            lastNode = key;
            Vector arr = new Vector();
            // The default StringTokenizer delimiters are space, tab, newline, carriage return and
            // form feed, so runs of whitespace separate tokens and no empty tokens reach convert.
            StringTokenizer st = new StringTokenizer(text);
            while (st.hasMoreTokens()) {
                arr.add(convert(st.nextToken(), node));
            }
            // newArray picks the runtime array type: IntegerConverter with "1 2  3" yields an
            // Object[] holding 1, 2 and 3, while QNameConverter yields a QName[]. Text with no
            // tokens, such as "" or "   ", caches and returns null instead of an empty array.
            cachedValue = arr.isEmpty() 
                          ? null 
                          : arr.toArray(newArray(arr.size()));
        }
        
        // The cast relies on cachedValue being null or an array from newArray, which holds as long
        // as convertCached has not filled the slot for this same key.
        return (Object[]) cachedValue;
    }

    /**
     * Array factory method, used by token converter.
     */
    Object[] newArray(int size)
    {
        // The array is sized exactly, so toArray fills it rather than allocating another;
        // subclasses override this to get a narrower element type from convertTokens.
        return new Object[size];
    }
    
    /**
     * Resets the cached state.
     */
    void reset()
    {
        // cachedValue stays referenced but is no longer matched, so the next call for a real node
        // recomputes.
        lastNode = ArrayUtil.NO_VALUE;
    }
    
    /**
     * Converts the text to a typed object. The result is cached for the
     * given key node.
     */
    Object convertCached(String text, 
                         DSMNodeSource node, 
                         Node key)
    {
        // Default for subclasses without an override; each subclass here overrides it with an
        // inline copy of its convert logic.
        if (key != lastNode) {
            lastNode = key;
            cachedValue = convert(text, node);
        }
        return cachedValue;
    }
    
	/*------------------------------------------------------------------*\
	|*                  Inner types(1st sublevel)			                *|
	\*------------------------------------------------------------------*/

    static final class StringConverter
        extends Converter
    {
        Object convert(String text, DSMNodeSource node)
        {
            // Text comes back unchanged, surrounding whitespace included.
            return text;
        }
        
        Object convertCached(String text, DSMNodeSource node, Node key)
        {
            // Skips the cache, so this method never reads or writes lastNode or cachedValue.
            return text;
        }
    }
    
    static final class DoubleConverter
	    extends Converter
	{
	    Object convert(String text, DSMNodeSource node)
	    {
	    	Number value;
	        try {
	            // Double.valueOf ignores leading and trailing whitespace and also accepts forms
	            // such as "1e3", "NaN" and "Infinity"; anything else falls back to
	            // ArrayUtil.DEFAULT_NUMBER.
	            value = Double.valueOf(text);
	        } catch (NumberFormatException ex) {
	            value = ArrayUtil.DEFAULT_NUMBER;
	        }
	        return value;
	    }

        Object convertCached(String text, DSMNodeSource node, Node key)
        {
            // Same parse and fallback as convert, run only when the key differs from lastNode.
            if (key != lastNode) {
                lastNode = key;
                try {
                    cachedValue = Double.valueOf(text);
                } catch (NumberFormatException ex) {
                    cachedValue = ArrayUtil.DEFAULT_NUMBER;
                }
            }
            return cachedValue;
        }
    }

    static final class IntegerConverter
	    extends Converter
	{
	    Object convert(String text, DSMNodeSource node)
	    {
	    	Integer value;
	        try {
	            // Integer.valueOf does not trim, so " 5" falls back to ArrayUtil.ZERO.
	            // So do "5.0" and values beyond the int range such as 3000000000.
	            value = Integer.valueOf(text);
	        } catch (NumberFormatException ex) {
	            // Every unparsable value, the empty string included, yields the same
	            // ArrayUtil.ZERO object.
	            value = ArrayUtil.ZERO;
	        }
	        return value;
	    }

        Object convertCached(String text, DSMNodeSource node, Node key)
        {
            if (key != lastNode) {
                lastNode = key;
                try {
                    cachedValue = Integer.valueOf(text);
                } catch (NumberFormatException ex) {
                    cachedValue = ArrayUtil.ZERO;
                }
            }
            return cachedValue;
        }
    }

    static final class BooleanConverter
	    extends Converter
	{
	    Object convert(String text, DSMNodeSource node)
	    {
	        // Only "true" in any letter case, after trimming, gives TRUE; "1", "yes" and empty
	        // text all give FALSE.
	        return (text.trim().equalsIgnoreCase("true") 
	                ? Boolean.TRUE : Boolean.FALSE);
	    }

        Object convertCached(String text, DSMNodeSource node, Node key)
        {
            if (key != lastNode) {
                lastNode = key;
                cachedValue =  (text.trim().equalsIgnoreCase("true") 
    	                ? Boolean.TRUE : Boolean.FALSE);
            }
            return cachedValue;
        }
    }

    static final class DateConverter
	    extends Converter
	{
        /**
         * SimpleDateFormat is lenient by default, so an out-of-range field such as month 13 rolls
         * over instead of failing, and parse(String) ignores characters after the matched pattern;
         * parsing uses the JVM default time zone.
         */
        private final static SimpleDateFormat dateFormat = 
                        new SimpleDateFormat("yyyy-MM-dd");
                        
	    Object convert(String text, DSMNodeSource node)
	    {
	        Date value;
	        try {
	            value = dateFormat.parse(text);
	        } catch (ParseException ex) {
	            // A ParseException yields null rather than a fallback date, unlike the numeric
	            // converters.
	            value = null;
	        }
	        return value;
	    }

        Object convertCached(String text, DSMNodeSource node, Node key)
        {
            if (key != lastNode) {
                lastNode = key;
                try {
                    cachedValue = dateFormat.parse(text);
                } catch (ParseException ex) {
                    cachedValue = null;
                }
            }
            return cachedValue;
        }
    }

    static final class TimeConverter
	    extends Converter
	{
        /**
         * Only time fields are parsed, so the returned Date carries the formatter's default values
         * for its date fields.
         */
        private final static SimpleDateFormat timeFormat = 
                        new SimpleDateFormat("HH:mm:ss");

	    Object convert(String text, DSMNodeSource node)
	    {
	        Date value;
	        try {
	            value = timeFormat.parse(text);
	        } catch (ParseException ex) {
	            value = null;
	        }
	        return value;
	    }

        Object convertCached(String text, DSMNodeSource node, Node key)
        {
            if (key != lastNode) {
                lastNode = key;
                try {
                    cachedValue = timeFormat.parse(text);
                } catch (ParseException ex) {
                    cachedValue = null;
                }
            }
            return cachedValue;
        }
    }

    static final class DateTimeConverter
	    extends Converter
	{
        /**
         * The literal 'T' must appear between date and time; a space there makes parse throw and
         * the converter return null.
         */
        private final static SimpleDateFormat dateTimeFormat = 
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	    Object convert(String text, DSMNodeSource node)
	    {
	        Date value;
	        try {
	            value = dateTimeFormat.parse(text);
	        } catch (ParseException ex) {
	            value = null;
	        }
	        return value;
	    }

        Object convertCached(String text, DSMNodeSource node, Node key)
        {
            if (key != lastNode) {
                lastNode = key;
                try {
                    cachedValue = dateTimeFormat.parse(text);
                } catch (ParseException ex) {
                    cachedValue = null;
                }
            }
            return cachedValue;
        }
    }

    static final class Base64Converter
        extends Converter
    {
        Object convert(String text, DSMNodeSource node)
        {
        	Binary value;
            try {
                // A ParseException from Binary.parseBase64 yields null; unchecked exceptions pass
                // through to the caller.
                value = Binary.parseBase64(text);
            } catch (ParseException ex) {
                value = null;
            }
            return value;
        }

        Object convertCached(String text, DSMNodeSource node, Node key)
        {
            if (key != lastNode) {
                lastNode = key;
                try {
                    cachedValue = Binary.parseBase64(text);
                } catch (ParseException ex) {
                    cachedValue = null;
                }
            }
            return cachedValue;
        }
    }

    static final class HexBinaryConverter
    	extends Converter
    {
        Object convert(String text, DSMNodeSource node)
        {
            Binary value;
            try {
				// Failure handling matches Base64Converter: a ParseException yields null.
				value = Binary.parseHex(text);
			} catch (ParseException ex) {
				value = null;
			}
            return value;
        }
        
        Object convertCached(String text, DSMNodeSource node, Node key)
        {
            if (key != lastNode) {
                lastNode = key;
                try {
                    cachedValue = Binary.parseHex(text);
                } catch (ParseException ex) {
                    cachedValue = null;
                }
            }
            return cachedValue;
        }
    }

    static final class ElementRefConverter
    extends Converter
    {
        Object convert(String text, DSMNodeSource node)
        {
            // Each call builds a new XMLWrapper from the source's document and the text, so equal
            // text gives distinct objects here, while convertCached reuses one per key.
            return new XMLWrapper(node.getDocument(), text);
        }
        
        Object convertCached(String text, DSMNodeSource node, Node key)
        {
            if (key != lastNode) {
                lastNode = key;
                cachedValue = new XMLWrapper(node.getDocument(), text);
            }
            return cachedValue;
        }
    }

    static final class QNameConverter
    extends Converter
    {
        Object convert(String text, DSMNodeSource node)
        {
        	// The model's parseQName receives node.asModelElement() alongside the text, so the
        	// source node is part of the input, not only the string.
        	return node.getModel().parseQName(text, node.asModelElement());
        }

        Object convertCached(String text, DSMNodeSource node, Node key)
        {
            if (key != lastNode) {
                lastNode = key;
                cachedValue = node.getModel().parseQName(text, node.asModelElement());
            }
            return cachedValue;
        }

        Object[] newArray(int size)
        {
            // Makes convertTokens return a QName[], so callers can cast its result to that type.
            return new QName[size];
        }
    }

}
