package com.fenvolia.j;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * MapUtils - convenience methods for working with maps
 *
 */
public final class MapUtils {

    /**
     * populateMap(map, keyList, valueList) - populate map with keys and
     * values in parallel order
     *
     * @param map to populate
     * @param keys collection of keys
     * @param values collection of values
     * @return the given map
     */
    public static Map populateMap(Map map, Collection keys, Collection values) {
	// Pairs keys and values by iteration order. values must have at least as many elements as keys
	// or next() throws NoSuchElementException; extra values are ignored.
	Iterator keyIt = keys.iterator(), valueIt = values.iterator();
	while (keyIt.hasNext())
	    map.put(keyIt.next(), valueIt.next());
	return map;
    }

    public static Map populateMapFromString(Map map, String source) {
	return populateMapFromString(map, source, ";", ":");
    }

    public static Map populateMapFromString(Map map, String source, String majorSep, String minorSep) {
	
	// Both separators are regular expressions. A later duplicate key overwrites an earlier one,
	// and text after a second minorSep is dropped.
	String[] entries = source.split(majorSep);
	for (int i = 0; i < entries.length; ++i) {
	    String[] pair = entries[i].split(minorSep);
	    if (pair.length == 1)
		map.put(pair[0], null);
	    else map.put(pair[0], pair[1]);
	}
	return map;
    }

    public static Map populateMapFromString(Map map, String source, String majorSep, String minorSep, String valueSep) {
	
	String[] entries = source.split(majorSep);
	for (int i = 0; i < entries.length; ++i) {
	    // Values become String[] split on valueSep, so the map holds a mix of null and String[]
	    // values.
	    String[] pair = entries[i].split(minorSep);
	    if (pair.length == 1)
		map.put(pair[0], null);
	    else map.put(pair[0], pair[1].split(valueSep));
	}
	return map;
    }

    /**
     * getHashMap(keys, values) - helper function to return a HashMap
     * instance of the given keys and values
     *
     * @param keys collection of key objects
     * @param values collection of values
     * @return the new HashMap instance
     */
    public static HashMap getHashMap(Collection keys, Collection values) {
	HashMap map = new HashMap(keys.size());
	return (HashMap)populateMap(map, keys, values);
    }

    /**
     * getAsString(map, key, defaultThing) - get the object associated with
     * the key and perform a toString operation on it, or return the defaultThing
     * if its not available
     *
     * @param map to get the value
     * @param key the key to use
     * @param defaultThing the defaultThing to return
     * @return the toString() of the value or the defaultThing
     */
    public static String getAsString(Map map, Object key, String defaultThing) {

	Object o = map.get(key);
	if (o == null) return defaultThing;
	return o.toString();
    }

    /**
     * getString(map, key, defaultThing) - get the object associated with
     * the key and cast it to a String
     *
     * @param map to get the value
     * @param key the key to use
     * @param defaultThing the defaultThing to return
     * @return the String value or the defaultThing
     */
    public static String getString(Map map, Object key, String defaultThing) {

	// Throws ClassCastException when the value is not a String. A key mapped to null also gives
	// defaultThing.
	Object o = map.get(key);
	if (o == null) return defaultThing;
	return (String)o;
    }    

    /**
     * Every value of map must itself be a Map. Without skipNulls, a map lacking key contributes a
     * null, so the list keeps one slot per map.
     */
    public static List listFromMapOfMaps(Map map, String key, boolean skipNulls) {

	List list = new ArrayList(map.size());
	Iterator i = map.values().iterator();
	while (i.hasNext()) {
	    Map m = (Map)i.next();
	    Object o = m.get(key);
	    if ((o == null) && skipNulls) continue;
	    list.add(o);
	}
	return list;
    }

    public static String concat(Map map, String separator, String lastSeparator) {
	
	if (map == null) return null;
	
	StringBuffer b = new StringBuffer();
	if (separator == null) separator = "";
	if (lastSeparator == null) lastSeparator = separator; 
	int counter = 0, last = map.size() - 1;

	// Joins the values only, in the map's iteration order.
	Iterator i = map.values().iterator();	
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

    public static String prettyPrint(Map map) {
	return prettyPrint(map, null);
    }

    public static String prettyPrint(Map map, Set filter) {

	Set set = map.entrySet();
	return prettyPrint(set, filter);
    }

    public static String prettyPrint(Collection collection) {
	return prettyPrint(collection, null);
    }

    /**
     * Elements must be Map.Entry with String keys. The first pass finds the widest kept label so
     * every ": " lines up, e.g. keys "a" and "abc" print "a...: 1" and "abc.: 2".
     */
    public static String prettyPrint(Collection collection, Set filter) {
	
	StringBuffer buf = new StringBuffer();
	int maxWidth = 0;

	for (Iterator entries = collection.iterator(); entries.hasNext();) {

	    Map.Entry entry = (Map.Entry)entries.next();
	    if ((filter != null) && (! filter.contains(entry.getKey()))) continue;
	    int labelLen = ((String)entry.getKey()).length();
	    if (labelLen > maxWidth) maxWidth = labelLen;
	}

	for (Iterator entries = collection.iterator(); entries.hasNext();) {

	    Map.Entry entry = (Map.Entry)entries.next();
	    if ((filter != null) && (! filter.contains(entry.getKey()))) continue;
	    String label = (String)entry.getKey();
	    Object obj = entry.getValue();
	    // An array prints one line per element, with later lines padded with spaces instead of the
	    // label. An empty array prints nothing for that key.
	    if (obj instanceof Object[]) {
		Object[] list = (Object[])obj;
		for (int i = 0; i < list.length; ++i)
		    if (i == 0)
			buf.append(StringUtils.padLeft(label, maxWidth, '.') + ".: " + list[i] + "\n");
		    else
			buf.append(StringUtils.padLeft("", maxWidth, ' ') + " : " + list[i] + "\n");
	    } else
		buf.append(StringUtils.padLeft(label, maxWidth, '.') + ".: " + obj + "\n");
	}
	
	return buf.toString();
    }    
}
