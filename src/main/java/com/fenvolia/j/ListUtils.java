/*
 * Treats lists as association lists of Map.Entry pairs: it parses them from "k:v;k" strings and
 * finds entries by key, where a null key matches only null. It also joins items with a distinct
 * final separator and copies strided array elements into a list.
 */
package com.fenvolia.j;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ListUtils {

    /**
     * Immutable pair: setValue stores nothing and returns the current value.
     */
    private static class LUEntry implements Map.Entry {
	private Object key, value;
	public LUEntry(Object key, Object value) {
	    this.key = key;
	    this.value = value;
	}
	public Object getKey() { return key; }
	public Object getValue() { return value; }
	public Object setValue(Object ignored) { return value; }
    }

    /**
     * Splits on ";" then ":"; a part without a value gets null, and text after a second colon is
     * dropped, so "a:1;b;c:2:3" gives (a,1), (b,null), (c,2).
     */
    public static List populateListWithMapEntriesFromString(List list, String source) {

	String[] entries = source.split(";");
	for (int i = 0; i < entries.length; ++i) {
	    String[] pair = entries[i].split(":");
	    String key = pair[0];
	    String value = (pair.length == 1) ? null : pair[1];
	    list.add(new LUEntry(key, value));
	}
	return list;
    }

    /**
     * Entries must have String or null keys or the cast throws; every match is returned in list
     * order in a new list.
     */
    public static List listOfMapEntriesWithKey(List list, String key) {
	
	ArrayList retval = new ArrayList();
	for (int i = 0; i < list.size(); ++i) {
	    String s = (String)((Map.Entry)list.get(i)).getKey();
	    if ((s == null && key == null) || (s != null && s.equals(key)))
		retval.add(list.get(i));
	}
	return retval;
    }

    public static boolean listOfMapEntriesContainsKey(List list, String key) {
	for (int i = 0; i < list.size(); ++i) {
	    String s = (String)((Map.Entry)list.get(i)).getKey();
	    if ((s == null && key == null) || (s != null && s.equals(key)))
		return true;
	}
	return false;
    }

    public static Map.Entry findMapEntryWithKey(List list, String key) {
	for (int i = 0; i < list.size(); ++i) {
	    String s = (String)((Map.Entry)list.get(i)).getKey();
	    if ((s == null && key == null) || (s != null && s.equals(key)))
		return (Map.Entry)list.get(i);
	}
	return null;
    }

    /**
     * Elements must be Maps; a map without the key matches a null value, just as one mapping it to
     * null does.
     */
    public static Map findMapWithKeyValue(List list, Object key, Object value) {
	for (int i = 0; i < list.size(); ++i) {
	    Map m = (Map)list.get(i);
	    Object v = m.get(key);
	    if ((v == null && value == null) || (v != null && v.equals(value)))
		return m;
	}
	return null;
    }

    /**
     * With [a, b, c], ", " and " and " this gives "a, b and c": counter 1 gets separator, and
     * counter 2 equals last so it gets lastSeparator.
     */
    public static String concat(List list, String separator, String lastSeparator) {
	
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

    /**
     * Unlike the List form, a null element appends "null" instead of failing in toString.
     */
    public static String concat(String[] list, String separator, String lastSeparator) {
	
	if (list == null) return null;
	
	StringBuffer b = new StringBuffer();
	if (separator == null) separator = "";
	if (lastSeparator == null) lastSeparator = separator; 
	int counter = 0, last = list.length - 1;
	
	for (int i = 0; i <= last; i++) {
	    if (counter > 0)
		if (counter == last)
		    b.append(lastSeparator);
		else b.append(separator);
	    b.append(list[i]);
	    counter++;
	}

	return b.toString();
    }    

    /**
     * Takes array[offset], array[offset+step] and so on, so step must be positive; offset 1 with
     * step 2 over [a,b,c,d] adds b and d.
     */
    public static List fill(List list, Object[] array, int offset, int step) {

	for (int i = offset; i < array.length; i += step) list.add(array[i]);
	return list;
    }    
}
