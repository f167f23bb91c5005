package com.fenvolia.j;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;

/**
 * StringUtils - add to Java's already sweet String processing
 *
 */
public class StringUtils {

    /**
     * escape(source, escapeThese, withThis) - escape out certain characters
     * from a string
     *
     * @param source the string to process
     * @param escapeThese a string of characters to escape
     * @param withThis the string to put before the escaped character
     */
    public static String escape(String source, String escapeThese, String withThis) {

	// Prefixes each character found in escapeThese with withThis, e.g. escape("a'b", "'", "\\")
	// gives a\'b.
	int len = source.length(), i;
	StringBuffer buf = new StringBuffer(len + 10);

	for (i = 0; i < len; ++i) {
	    char ch = source.charAt(i);
	    if (escapeThese.indexOf(ch) != -1) buf.append(withThis);
	    buf.append(ch);
	}

	return buf.toString();
    }

    /**
     * s4n(obj) - string for null
     *
     * Helper method to return an empty string instead of null
     * if the string is null, otherwise the given string
     *
     * @param obj the string to check
     * @return empty string or the given string
     */
    public static String s4n(String obj) {
        return (obj == null) ? "" : obj;
    }

    /**
     * s4n(obj) - string for null with override if null
     *
     * Helper method to return default string instead of null
     * if the string is null, otherwise the given string
     *
     * @param obj the string to check
     * @param def override in place of null
     * @return def or the given string
     */
    public static String s4n(String obj, String def) {
        return (obj == null) ? def : obj;
    }

    /**
     * n4s(obj) - null for string
     *
     * Helper method to return null instead of an empty string
     * null if the string is null or empty otherwise the given String
     *
     * @param obj the string to turn in to null
     * @return null or string
     */
    public static String n4s(String obj) {
        // Whitespace-only strings also give null, but any other string is returned untrimmed.
        return (obj == null || obj.trim().equals("")) ? null : obj;
    }

    /**
     * padLeft(val, width, padding) - left-justify a string to some width,
     * filling the right-side with the given character
     *
     * padLeft("hello", 10, 'X') would return "helloXXXXX"
     *
     * @param val the string to pad
     * @param width the width to pad it out to
     * @param padding the character to pad with
     * @return the padded out string
     */
    public static String padLeft(String val, int width, char padding) {
	
	// A val longer than width is returned whole and never truncated; the same holds for padRight
	// and padCenter.
	StringBuffer b = new StringBuffer(width);
	b.append(val);
	for (int i = val.length(); i < width; ++i)
	    b.append(padding);
	return b.toString();
    }
    
    /**
     * padRight(val, width, padding) - right-justify a string to some width,
     * filling the left-side with the given character
     *
     * padRight("hello", 10, 'X') would return "XXXXXhello"
     *
     * @param val the string to pad
     * @param width the width to pad it out to
     * @param padding the character to pad with
     * @return the padded out string
     */
    public static String padRight(String val, int width, char padding) {
	
	StringBuffer b = new StringBuffer(width);
	for (int i = val.length(); i < width; ++i)
	    b.append(padding);
	b.append(val);
	return b.toString();
    }

    /**
     * padCenter(val, width, padding) - pad out a string to some width
     * using the given character on both sides centered
     *
     * padCenter("hello", 10, 'X') would return "XXhelloXXX"
     *
     * @param val the string to pad
     * @param width the width to pad it out to
     * @param padding the character to pad with
     * @return the padded out string
     */
    public static String padCenter(String val, int width, char padding) {
	
	StringBuffer b = new StringBuffer(width);
	// Odd leftover padding goes on the right: "hello" at width 10 gives l = 2 and r = 3. A val
	// longer than width makes both negative, so nothing is added.
	int l = (width - val.length()) / 2;
	int r = width - val.length() - l;
	for (int i = 0; i < l; ++i) b.append(padding);
	b.append(val);
	for (int i = 0; i < r; ++i) b.append(padding);
	return b.toString();
    }

    /**
     * pad(val, width, padding, dir) - pad out a string to some width
     * with the given justification
     *
     * pad("hello", 10, 'X', "L") would return "helloXXXXX"
     * pad("hello", 10, 'X', "C") would return "XXhelloXXX"
     * pad("hello", 10, 'X', "R") would return "XXXXXhello"
     *
     * @param val the string to pad
     * @param width the width to pad it out to
     * @param padding the character to pad with
     * @param dir justification ("L", "C", or "R"); anything else returns val unchanged
     * @return the padded out string
     */
    public static String pad(String val, int width, char padding, String dir) {
	
	if ("L".equals(dir)) return padLeft(val, width, padding);
	if ("R".equals(dir)) return padRight(val, width, padding);
	if ("C".equals(dir)) return padCenter(val, width, padding);
	return val;
    }    

    /**
     * see replaceStrings(val, params, "${", "}")
     */
    public static String replaceMacroStrings(String str, Map params) {
	return replaceStrings(str, params, "${", "}");
    }

    /**
     * see replaceStrings(val, params, "", "")
     */
    public static String replaceStrings(String str, Map params) {
	// With empty open and close, the key itself is the text searched for.
	return replaceStrings(str, params, "", "");
    }

    /**
     * Replace the given strings with the given substitutions in straight
     * ordering.
     *
     * replaceStrings("@bb@ @a@ @cc@ @cc@ @cc@", {{"a", "SSS"}}, "@", "@") 
     *     would result in "@bb@ SSS @cc@ @cc@ @cc@"
     *
     * @param str the string to process
     * @param params the name/values; a null value is replaced by an empty string
     * @param open the text expected before each name
     * @param close the text expected after each name
     * @return the processed string
     */
    public static String replaceStrings(String str, Map params, String open, String close) {

	if (str == null) return null;
	if ((params == null) || (params.size() == 0)) return str;

	int ndx, macroLen;
      	StringBuffer buffer = new StringBuffer(str);
	
	// Entries apply in the map's iteration order, so text inserted for one key can be matched by a
	// later key. Values must be Strings.
	for (Iterator it = params.entrySet().iterator(); it.hasNext();) {

	    Map.Entry entry = (Map.Entry)it.next();
	    String macro = open + entry.getKey() + close;
	    if ((ndx = buffer.indexOf(macro)) == -1) continue;
	    
	    macroLen = macro.length();
	    String sub = (String)entry.getValue();
	    if (sub == null) sub = "";

	    // continue searching after the inserted text so it is not rescanned
	    for (int subLen = sub.length(); ndx != -1;
		 ndx = buffer.indexOf(macro, ndx + subLen))
		buffer.replace(ndx, ndx + macroLen, sub);
	}
	
	return buffer.toString();
    }
    
    private final static char[] hexChars = {
	'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };
    
    /**
     * Created on the first call and reused by later calls.
     */
    private static SecureRandom random;

    public static String randomString(int hashLength) {
	
	try {
	    if (random == null) {

		random = SecureRandom.getInstance("SHA1PRNG");
	    }
	    
	    // A negative hashLength throws here and, like an unavailable algorithm, ends in a null
	    // return.
	    byte[] bytes = new byte[hashLength];
	    random.nextBytes(bytes);
	    StringBuffer buf = new StringBuffer(hashLength * 2);
	    
	    for (int i = 0; i < hashLength; ++i) {
		// Shifts the signed range -128..127 onto 0..255 for two hex digits, e.g. byte -1 gives
		// 127, "7f", and byte 0 gives 128, "80". The result has 2 * hashLength characters.
		int unsigned = 128 + bytes[i];
		buf.append(hexChars[unsigned / 16]);
		buf.append(hexChars[unsigned % 16]);
	    }
	    
	    return buf.toString();
	    
	} catch (Exception e) {
	    e.printStackTrace();
	}
	
	return null;
    }

    /**
     * Shortens src to at most |max| characters, putting the ellipses at the
     * end when max is positive or at the start when max is negative.
     */
    public static String abbreviate(String src, int max, String ellipses) {

	// The result is |max| characters long: "abcdefghij" with max 6 and "..." gives "abc...", and
	// with max -6 gives "...hij". |max| must be at least the ellipses length; a null src, or one
	// no longer than |max|, is returned as is.
	int elen;
 	if ((ellipses == null) || ((elen = ellipses.length()) == 0))
 	    throw new IllegalArgumentException("Ellipses string must be given (" + ellipses + ")");
	else if (Math.abs(max) < ellipses.length())
 	    throw new IllegalArgumentException("Max. absolute value (" + max + ") must be at least 3 characters");
 	else if ((src == null) || (src.length() <= Math.abs(max)))
 	    return src;
	else if (max > 0)
 	    return src.substring(0, max - elen) + ellipses;
 	else
 	    return ellipses + src.substring(src.length() + max + elen);
    }
}
