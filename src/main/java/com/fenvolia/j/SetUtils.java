/*
 * Set counterparts of the list helpers: fills a set from a split string or from strided array
 * elements, and joins its members with a distinct final separator.
 */
package com.fenvolia.j;

import java.util.Iterator;
import java.util.Set;

public class SetUtils {

    /**
     * sep is a regular expression; with trim set, " a" and "a" become one member.
     */
    public static Set populateSetFromString(Set set, String source, String sep, boolean trim) {

	String[] a = source.split(sep);
	for (int i = 0; i < a.length; ++i) {
	    if (trim)
		set.add(a[i].trim());
	    else set.add(a[i]);
	}
	return set;
    }

    public static Set fill(Set set, Object[] array, int offset, int step) {

	for (int i = offset; i < array.length; i += step)
	    set.add(array[i]);
	return set;
    }

    /**
     * Which member gets lastSeparator follows the set's iteration order.
     */
    public static String concat(Set list, String separator, String lastSeparator) {
	
	if (list == null) return null;
	
	StringBuffer b = new StringBuffer();
	if (separator == null) separator = "";
	if (lastSeparator == null) lastSeparator = separator; 
	int counter = 0, last = list.size() - 1;

	Iterator i = list.iterator();	
	while (i.hasNext()) {
	    if (counter > 0)
		if (counter == last)
		    b.append(lastSeparator);
		else b.append(separator);
	    b.append(i.next().toString());
	    counter++;
	}

	return b.toString();
    }
}
