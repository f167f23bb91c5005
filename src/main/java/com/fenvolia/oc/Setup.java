package com.fenvolia.oc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.opencms.file.CmsFile;
import org.opencms.file.CmsObject;
import org.opencms.file.CmsResource;
import org.opencms.i18n.CmsMessageException;
import org.opencms.i18n.CmsMessages;
import org.opencms.jsp.CmsJspActionElement;
import org.opencms.main.CmsException;

/**
 * Utility class for resource bundle lookups using a prioritized list of bundles.
 * This collection is used whenever calling getString or key on this object.<br>
 * <br>
 * The class can hold a collection of {@code ResourceBundle} and <code>CmsMessages</code> - objects.
 * Bundles read from the VFS are properties files with the extension {@value #SETUP_EXT}.
 */
public class Setup {
	
	/** a collection to hold all bundles in required lookup (priority) order. */
	private LinkedList bundles = new LinkedList();
	
	/** priority constant for addWithPriority (the bundle is looked up before those already added). */
	public static final int HIGHEST_PRIORITY = 0;
	
	/** priority constant for addWithPriority (the bundle is looked up after those already added). */
	public static final int LOWEST_PRIORITY = 1;

	/** the extension of files containing/supporting a {@code Setup} object. */
	public static final String SETUP_EXT = ".setup";

	/**
	 * This map is shared by all callers and keyed by setup file path. Each entry holds the bundle
	 * and the time it was loaded, and nothing here removes entries. Only getPRBInstance touches
	 * it, under the class lock, because HashMap is not synchronized.
	 */
	private static Map bundleCache = new HashMap();
	
	private static String CACHE_TIMESTAMP = "timestamp";
	private static String CACHE_INSTANCE = "instance";

	/**
	 * Returns an instance of {@code PropertyResourceBundle} for the given key.
	 * Will perform check on resource date to optimize performance.
	 * @param cmso the CmsObject.
	 * @param setupfile the setup file (resource path) to load the bundle from.
	 * @return a PropertyResourceBundle instance, or null if the file could not be read.
	 */
	public static synchronized PropertyResourceBundle getPRBInstance(CmsObject cmso, String setupfile) {
		// The whole method holds the class lock, so VFS reads for every setup file run one at a
		// time.
		Map cached = (Map) bundleCache.get(setupfile);
		PropertyResourceBundle prb = null;
		
		// The resource's last-modified date is compared with the time of the cached load, not with
		// an earlier resource date. Any edit made after the load therefore forces a reload.
		if(cached != null) {
			long timestamp = ((Date) cached.get(CACHE_TIMESTAMP)).getTime();
			try {
				CmsResource resource = cmso.readResource(setupfile);
				if(resource == null || resource.getDateLastModified() > timestamp)
					prb = null; // reloaded below
				else
					prb = (PropertyResourceBundle) cached.get(CACHE_INSTANCE);
			} catch (CmsException e) {
				// An unreadable resource yields null even when a bundle is cached, and the cached
				// entry stays in the map.
				return null;
			}
		}
		
		if(prb == null) {
			prb = getPRBFromVFS(cmso, setupfile);
			// A failed load is not cached, so the file is read again on the next call.
			if(prb == null) return null;
			cached = new HashMap();
			cached.put(CACHE_INSTANCE, prb);
			cached.put(CACHE_TIMESTAMP, new Date());
			bundleCache.put(setupfile, cached);
		}

		return prb;
	}
	
	/**
	 * Instantiates a new PropertyResourceBundle object by reading the 
	 * properites in the file specified through the <code>file</code> parameter.
	 * @param cmso the CmsObject on which to executing this method.
	 * @param file the full resource path to a properties file.
	 * @return a PropertyResourceBundle instance or <code>null</code> if
	 * 			the file could not be read or was not a valid properties file.
	 */
	public static PropertyResourceBundle getPRBFromVFS(CmsObject cmso, String file) {
		try {
			CmsFile cmsFile = cmso.readFile(file);
			// I/O and CMS failures both give null, so callers cannot tell a missing file from a
			// malformed one.
			ByteArrayInputStream input = new ByteArrayInputStream(cmsFile.getContents());
			return new PropertyResourceBundle(input);
		} catch (IOException e) {
			return null;
		} catch (CmsException e) {
			return null;
		}
	}


	/**
	 * Returns a Setup instance constructed from the bundle files named <code>filename</code>
	 * in <code>subdir</code> of each of the folders in <code>dirs</code>. The bundles are
	 * added with LOWEST_PRIORITY, so bundles from folders listed earlier take precedence
	 * if they contain the same key.
	 * @param cmso the CmsObject.
	 * @param dirs a comma separated list of folder from which bundle files are loaded.
	 * @param subdir the subdirectory(ies) if any to look for a file in, can be null,
	 * 				subdir can contain several folders, separated with "/".
	 * @param filename read bundle files with this filename.
	 * @return an Setup instance.
	 */
	public static Setup getSetup(CmsObject cmso, String dirs, String subdir, String filename) {
		// Commas with surrounding whitespace separate the folders, but whitespace before the first
		// or after the last entry is kept.
		String[] paths = dirs.split("\\s*,\\s*");

		if(subdir == null)
			subdir = "";
		
		// The cast picks the ResourceBundle constructor, since a bare null would be ambiguous
		// among the three overloads.
		Setup retval = new Setup((ResourceBundle)null);

		for(int i=0; i<paths.length; i++) {
			String path = paths[i] + "/" + subdir + "/" + filename;
			// This collapses the "//" the joins produce: dirs "/a/, /b" with subdir "forms" and
			// filename "f.setup" give "/a/forms/f.setup" and "/b/forms/f.setup".
			path = path.replaceAll("/+", "/");
			PropertyResourceBundle tmp = getPRBInstance(cmso, path);
			if(tmp == null)	continue;
			// Bundles are appended, so a key in an earlier folder wins. Missing files are skipped,
			// so the result may hold no bundle at all.
			retval.addWithPriority(tmp, LOWEST_PRIORITY);
		}
		
		return retval;
	}
	
	/**
	 * <p>
	 * Returns a Setup instance constructed from the file <code>file</code> if it exists, either with locale
	 * appended to the filename or without (locale-appended file override file without locale). If
	 * the file name contains {@code SETUP_EXT}, everything from its last occurrence on is stripped
	 * before the locale and {@code SETUP_EXT} are appended.
	 * </p>
	 * @param cmso the CmsObject.
	 * @param file the full name of the setup resource to read.
	 * @param locale if null, no locale override is attempted to load.
	 * @return an Setup instance.
	 */
	public static Setup getSetupFile(CmsObject cmso, String file, String locale) {
		String[] tryFiles = new String[2];
		
		int ndx;
		// Everything from the last ".setup" on is cut. With "de", "/f/form.setup" tries
		// "/f/form.setup" and then "/f/form_de.setup".
		if((ndx = file.lastIndexOf(SETUP_EXT)) >= 0)
			file = file.substring(0, ndx);
		tryFiles[0] = file + SETUP_EXT;
		if(locale != null)
			tryFiles[1] = file + "_" + locale + SETUP_EXT;
		
		// With HIGHEST_PRIORITY each file goes in front of those before it, so the locale file is
		// looked up first.
		return getSetup(cmso, tryFiles, HIGHEST_PRIORITY);
	}

	/**
	 * Returns a Setup instance constructed from all files.
	 * @param cmso the CmsObject.
	 * @param paths the (full) paths to files
	 * @param priority the priority each found bundle is added with.
	 * @return an Setup instance.
	 */
	public static Setup getSetup(CmsObject cmso, String[] paths, int priority) {
		Setup retval = new Setup((ResourceBundle)null);

		for(int i=0; i<paths.length; i++) {
			PropertyResourceBundle tmp = getPRBInstance(cmso, paths[i]);
			if(tmp == null)	continue;
			// HIGHEST_PRIORITY reverses the array, so the last readable file wins, while
			// LOWEST_PRIORITY keeps array order.
			retval.addWithPriority(tmp, priority);
		}
		
		return retval;
	}

	/**
	 * 
	 * @param bundle the bundle to initialize this object with.
	 */
	public Setup(ResourceBundle bundle) {
		if(bundle != null) bundles.add(bundle);
	}
	
	/**
	 * 
	 * @param bundle the bundle to initialize this object with.
	 */
	public Setup(CmsMessages bundle) {
		if(bundle != null) bundles.add(bundle);
	}
	
	/**
	 * Creates a new Setup object with {@code ResourceBundle} objects from the supplied collection.
	 * @param list a {@code Collection} containing the {@code ResourceBundle} objects that
	 * 				this object is to be made up of.
	 */
	public Setup(Collection list) {
		// Elements must be ResourceBundle or CmsMessages, because getString casts anything that is
		// not CmsMessages to ResourceBundle.
		bundles.addAll(list);
	}
	
	/**
	 * Add a new bundle to lookup priority chain.
	 * @param bundle
	 * @param priority Setup.HIGHEST_PRIORITY override allready added bundles, Setup.LOWEST_PRIORITY don't.
	 */
	public void addWithPriority(ResourceBundle bundle, int priority) {
		if(bundle != null) {
			// Any value other than HIGHEST_PRIORITY appends, not only LOWEST_PRIORITY.
			if(priority == HIGHEST_PRIORITY)
				bundles.addFirst(bundle);
			else
				bundles.addLast(bundle);
		}
	}
	
	/**
	 * Add a new bundle to lookup priority chain.
	 * @param bundle
	 * @param priority Setup.HIGHEST_PRIORITY override allready added bundles, Setup.LOWEST_PRIORITY don't.
	 */
	public void addWithPriority(CmsMessages bundle, int priority) {
		if(bundle != null) {
			if(priority == HIGHEST_PRIORITY)
				bundles.addFirst(bundle);
			else
				bundles.addLast(bundle);
		}
	}
	
	/**
	 * Returns true unless the Setup object contains no bundle to do key loopups on.
	 * @return true if this {@code Setup} contains any ResourceBundle objects
	 * 			thru which key values can be accessed.
	 */
	public boolean isInitialized() {
		return bundles != null && !bundles.isEmpty();
	}
	
	/**
	 * Get value for key. If no such key exists or no bundle is initialized,
	 * "??? " + keyName + " ???" is returned.
	 * @param keyName the name of the key who's value is looked for.
	 * @return the value linked to <code>keyName</code>.
	 */
	public String key(String keyName) {
		try {
			return getString(keyName);
		} catch (Exception e) {
			// Every exception is caught, so an empty Setup and a missing key both give the marker
			// text.
			return "??? " + keyName + " ???";
		}
	}
	
	/**
	 * Get value for key. null is returned if no such key
	 * exists or if this object is not yet initialized.
	 * @param keyName the name of the key who's value is looked for.
	 * @return the value linked to <code>keyName</code> or null.
	 */
	public String valueForKey(String keyName) {
		return valueForKey(keyName, null);
	}
	
	/**
	 * Get value for key. <code>def</code> is returned if no such key
	 * exists or if this object is not yet initialized.
	 * @param keyName the name of the key who's value is looked for.
	 * @param def the value returned if no such key exists or if this
	 * 				object is not yet initialized.
	 * @return the value linked to <code>keyName</code> or <code>def</code>.
	 */
	public String valueForKey(String keyName, String def) {
		try {
			return getString(keyName);
		} catch (Exception e) {
			return def;
		}
	}
	
	/**
	 * Returns the value of {@code keyName} from the first bundle in
	 * lookup order that holds a value for this key.
	 * @param keyName the name of the key who's value we seek to retrieve.
	 * @return the value of {@code keyName}
	 * @throws Exception if this object is not initialized or {@code keyName}
	 * 					can not be found in any bundle.
	 */
	public String getString(String keyName) throws Exception {
		if(!isInitialized()) 
			throw new Exception("ResourceBundle not initialized: " +  this.getClass().getName() + " - " + keyName);
		
		Iterator iterator = bundles.iterator();
		while(iterator.hasNext()) {
			Object bundle = iterator.next();
			// A key missing from one bundle falls through to the next. Any other exception, such
			// as a null key passed to a ResourceBundle, leaves the loop at once.
			try {
				if(bundle instanceof CmsMessages)
					return ((CmsMessages)bundle).getString(keyName);
				else
					return ((ResourceBundle)bundle).getString(keyName);
			} catch (CmsMessageException e) {
				continue;
			} catch (MissingResourceException e) {
				continue;
			}
		}
		throw new Exception("Key not found in any bundle in Setup: " + this.getClass().getName() + " - " + keyName);

	}
	
	/**
	 * Same as {@link CmsJspActionElement#property(String, String, String, boolean)}, except that if
	 * no property is found, this object is checked for the key named as {@code name}.
	 * Finally, if that fails too, null is returned.<br>
	 * this calls property(cms, name, null, null, false)
	 * @param cms the current CmsActionElement
	 * @param name the name of the property.
	 * @return the property value, or null if none found.
	 */
	public String property(CmsJspActionElement cms, String name) {
		return property(cms, name, null, null, false);
	}
	
	/**
	 * Same as {@link CmsJspActionElement#property(String, String, String, boolean)}, except that if
	 * no property is found, this object is checked for the key named as {@code name}.
	 * Finally, if that fails too, null is returned.<br>
	 * this calls property(cms, name, file, null, false)
	 * @param cms the current CmsActionElement
	 * @param name the name of the property.
	 * @param file the file path of the resource from which properties are
	 * 				read, or null for same resource as current resource
	 * 				is used.
	 * @return the property value, or null if none found.
	 */
	public String property(CmsJspActionElement cms, String name, String file) {
		return property(cms, name, file, null, false);
	}
	
	/**
	 * Same as {@link CmsJspActionElement#property(String, String, String, boolean)}, except that if
	 * no property is found, this object is checked for the key named as {@code name}.
	 * Finally, if that fails too, {@code defaultValue} is returned.<br>
	 * this calls property(cms, name, file, defaultValue, false)
	 * @param cms the current CmsActionElement
	 * @param name the name of the property.
	 * @param file the file path of the resource from which properties are
	 * 				read, or null for same resource as current resource
	 * 				is used.
	 * @param defaultValue the default value to return if no property is assigned
	 * 			and the value does not exist in this object.
	 * @return the property value.
	 * @see #property(CmsJspActionElement, String, String, String, boolean)
	 */
	public String property(CmsJspActionElement cms, String name, String file, String defaultValue) {
		return property(cms, name, file, defaultValue, false);
	}
	
	/**
	 * Same as {@link CmsJspActionElement#property(String, String, String, boolean)}, except that if
	 * no property is found, this object is checked for the key named as {@code name}.
	 * Finally, if that fails too, {@code defaultValue} is returned.
	 * @param cms the current CmsActionElement
	 * @param name the name of the property.
	 * @param file the file path of the resource from which properties are
	 * 				read, or null for same resource as current resource
	 * 				is used.
	 * @param defaultValue the default value to return if no property is assigned
	 * 			and the value does not exist in this object.
	 * @param escapeHtml whether the property value read from the resource is html escaped.
	 * @return the property value.
	 */
	public String property(CmsJspActionElement cms, String name, String file, String defaultValue, boolean escapeHtml) {
		String res;
		// The cast selects the overload that takes a String default value.
		res = cms.property(name, file, (String)null, escapeHtml);
		// Only a null property falls back, first to this object's keys and then to defaultValue;
		// any non-null property value is returned as is.
		if(res == null) res = valueForKey(name);
		if(res == null) res = defaultValue;
		return res;
	}


}
