package com.fenvolia.oc;

/**
 * Utilities for doing common tasks with paths.
 *
 */
public class PathUtils {

	/**
	 * Adds a "/" to the end of a path, if none is already added.
	 * @param dir
	 * @return dir + "/"
	 */
	public static String patchDir(String dir) {
		if(dir == null)
			return null;
		if(dir.lastIndexOf("/") == dir.length()-1)
			return dir;
		return dir + "/";
	}

	/**
	 * Removes a trailing string from a resource path
	 * 
	 * @param path the path
	 * @param ending the trailing string to remove
	 * @return the processed path
	 */
	public static String removeTrailing(String path, String ending) {
		if(path == null || ending == null)
			return path;
		// Only one trailing occurrence is cut: "/a/b.html" with ".html" gives "/a/b".
		if(path.endsWith(ending))
			return path.substring(0, path.length()-ending.length());
		return path; 
	}

	/**
	 * Get "/" separated folder*s* name from path.
	 * 
	 * @param path the resource path
	 * @return the folder portion of the path
	 */
	public static String folderFromPath(String path) {
		if(path == null) return null;
		int ndx = path.lastIndexOf("/");
		if(ndx == -1) return null; 
		// A path ending in "/" is already a folder and is returned whole. Otherwise the result
		// keeps its trailing "/": "/a/b.txt" gives "/a/".
		if(ndx == path.length()-1) return path;
		return path.substring(0, ndx+1);
	}

	/**
	 * Turns a path into a filename. If
	 * the path just contains a folder, then null is returned.
	 * @param path
	 * @return the filename
	 */
	public static String filenameFromPath(String path) {
		if(path == null) return null;
		int ndx = path.lastIndexOf("/");
		// With no "/" the whole path counts as a filename, while a trailing "/" means there is
		// none.
		if(ndx == -1) return path;
		if(ndx == path.length()-1) return null;
		return path.substring(ndx+1);
	}
	
	/**
	 * Strips all path and returns the filename.
	 * If the path contains no filepart, the last folder in the path is returned.
	 * If the argument is null, then null is returned. If the path is "/", a 
	 * zero-length String is returned.
	 * @param path
	 * @return the last folder or filename from path
	 */
	public static String lastPathPart(String path) {
		if(path == null) return null;
		int ndx = path.lastIndexOf("/");
		// Only one trailing "/" is removed, so "/a/b/" gives "b" and "/" gives "".
		if(ndx == path.length()-1) path = path.substring(0, ndx);
		ndx = path.lastIndexOf("/");
		if(ndx == -1) return path;
		return path.substring(ndx+1);
	}	
	
	/**
	 * Creates a key from a path
	 * @param path the resource path 
	 * @param startLevel the start level to include in Requested resource
	 * @param endLevel the end level to include in Requested resource
	 * @param inclFilename if resource includes a filename
	 * @return the modified path, in "/" separated format, filename without extension.
	 */
	public static String keyFromPath(String path, int startLevel, int endLevel, boolean inclFilename) {
		return keyFromPath(path, startLevel, endLevel, inclFilename, null);
	}

	/**
	 * Creates a key from a path
	 * @param path the resource path 
	 * @param startLevel the start level to include in Requested resource
	 * @param endLevel the end level to include in Requested resource
	 * @param inclFilename if resource includes a filename
	 * @param replace string to replace "/" with (default "/")
	 * @return the modified path, in "/" separated format, filename without extension.
	 */
	public static String keyFromPath(String path, int startLevel, int endLevel, boolean inclFilename, String replace) {
		
		if(path == null) return null;
		if(path.equals("/")) return "";
		
		boolean isPath = path.endsWith("/");

		// split drops trailing empty strings and, for a leading "/", yields an empty element 0.
		// The loop reads parts[i+1], so level i is segment i+1, and a path without a leading "/"
		// loses its first segment.
		String[] parts = path.split("/");

		StringBuffer result = new StringBuffer();
		for(int i=0; i<parts.length-1; i++) {
			// Levels below startLevel are skipped, and a negative endLevel removes the upper bound
			// here.
			if(i < startLevel || (endLevel >= 0 && i > endLevel))
				continue;
			String tmp = parts[i+1];
			// Empty segments from "//" are skipped but still use up a level number.
			if(tmp.length() <= 0)
				continue;
			// Segments before endLevel that are not the last are folders and are kept whole. The
			// segment at endLevel, or the last one, is kept whole only for a folder path; with
			// inclFilename it is cut at its last "." instead. Example: "/a/b/c.html" with levels 0
			// to 5 and inclFilename true gives "a/b/c"; with false it gives "a/b".
			if(i < endLevel  &&  i < parts.length-2)
				result.append("/" + tmp);
			else if(isPath)
				result.append("/" + tmp);
			else if(inclFilename)
				result.append("/" + (tmp.lastIndexOf(".") >= 0 ? tmp.substring(0, tmp.lastIndexOf(".")) : tmp));
		}

		// Every append starts with "/", so substring(1) drops only that first one. replace is a
		// regex replacement string, so replaceAll treats "$" and "\" in it specially.
		if(result.length() <= 0)
			return "";
		else if(replace == null)
			return result.toString().substring(1);
		else
			return result.toString().substring(1).replaceAll("/", replace);
	}

	/**
	 * Strips all extensions from the last portion of a path, 
	 * returning a representation of the resources filename, or as much of it as is possible to determine.
	 * @param path the path to read the filename from.
	 * @param marker the string to look for when separating names for extensions
	 * @return the stripped filename of the resource
	 */
	public static String stripExtension(String path, String marker) {
		if(path == null || marker == null)
			return path;
		int ndx = path.lastIndexOf(marker);
		if(ndx == -1) return path;
		// Only the text from the last marker on is removed, so "x.tar.gz" with "." gives "x.tar".
		// A marker followed by a "/" is in a folder name and leaves the path unchanged.
		if(path.lastIndexOf("/") > ndx) return path; // extension was in a folder name
		return path.substring(0, ndx);
	}

	/**
	 * @param path the path to read the filename from.
	 * @param marker the string to look for when separating names for extensions
	 * @return the extension of the resource, or null
	 */
	public static String getExtension(String path, String marker) {
		if(path == null || marker == null)
			return path;
		int ndx = path.lastIndexOf(marker);
		if(ndx == -1) return null;
		// A trailing marker yields "" rather than null.
		if(ndx == path.length()-1) return "";
		if(path.lastIndexOf("/") > ndx) return null; // extension was in a folder name
		return path.substring(ndx+1);
	}

	/**
	 * Determines if the passed URI is relative. A URI that neither starts with
	 * {@code "/"} nor (optionally) {@code "#"} and does not contain {@code "://"}
	 * is relative.
	 * @param uri the URI.
	 * @param ignoreAnchors ignore URIs starting with {@code '#'}.
	 * @return true if the URI is relative, false otherwise.
	 */
	public static boolean isRelativeUri(String uri, boolean ignoreAnchors) {
		return !uri.startsWith("/") 
		&&
		(
			!ignoreAnchors || !uri.startsWith("#")
		)
		&&
		!uriHasProtocol(uri);
	}
	
	/**
	 * Determines if a URI has a protocol, i.e. contains "://".
	 * @param uri the URI
	 * @return <CODE>true</CODE> if the URI has a protocol.
	 */
	public static boolean uriHasProtocol(String uri) {
		return uri.indexOf("://") != -1;
	}
	
	/**
	 * Appends a file (by default "index.html") to a URI, if the URI references a folder.
	 * @param uri
	 * @param file the file to append, or null for "index.html"
	 * @return an URI that does not end with "/".
	 */
	public static String appendFileIfUriIsPath(String uri, String file) {
			if(uri.endsWith("/"))
				uri += file != null ? file : "index.html";
		return uri;
	}
	
	/**
	 * Wrapper for more explicit calling, see {@code getLocaleFromUriByFile(uri, locales)} 
	 * and {@code getLocaleFromUriByFolder(uri, locales)}.
	 * 
	 * @param uri the Requested resource to parse.
	 * @param validLocales list of available locales on site, can be null.
	 * @param method either "file" for getLocaleFromUriByFile or "folder" for 
	 * getLocaleFromUriByFolder. 
	 * @return the locale part of the URI or null.
	 * @see #getLocaleFromUriByFile(String, String)
	 * @see #getLocaleFromUriByFolder(String, String)
	 */
	public static String getLocaleFromUri(String uri, String validLocales, String method) {
		// method is matched case-sensitively, and any other value gives null here, false in
		// isLocalizedUri and the unchanged uri in getLocalizedUri.
		if("file".equals(method))
			return getLocaleFromUriByFile(uri, validLocales);
		else if("folder".equals(method))
			return getLocaleFromUriByFolder(uri, validLocales);
		else
			return null;
	}
	
	/**
	 * Wrapper for more explicit calling, see {@code isLocalizedUriByFile(uri, locale)} 
	 * and {@code isLocalizedUriByFolder(uri, locale)}.
	 * 
	 * @param uri the Requested resource to parse.
	 * @param locale the locale to check for.
	 * @param method either "file" for isLocalizedUriByFile or "folder" for 
	 * isLocalizedUriByFolder. 
	 * @return true if the URI contains the locale in correct place, false otherwise.
	 */
	public static boolean isLocalizedUri(String uri, String locale, String method) {
		if("file".equals(method))
			return isLocalizedUriByFile(uri, locale);
		else if("folder".equals(method))
			return isLocalizedUriByFolder(uri, locale);
		else
			return false;
	}

	/**
	 * Wrapper for more explicit calling, see {@code getLocalizedUriByFile(uri, locale)} 
	 * and {@code getLocalizedUriByFolder(uri, locale)}.
	 * 
	 * @param uri the Requested resource to parse.
	 * @param locale the locale to insert.
	 * @param method either "file" for getLocalizedUriByFile or "folder" for 
	 * getLocalizedUriByFolder. 
	 * @return the uri with locale inserted in correct place.
	 * {@link #isLocalizedUri(String,String,String)}
	 * {@link #getLocaleFromUri(String,String,String)} 
	 * {@link #getLocalizedUriByFolder(String, String)}
	 * {@link #getLocalizedUriByFile(String, String)}
	 */
	public static String getLocalizedUri(String uri, String locale, String method) {
		if("file".equals(method))
			return getLocalizedUriByFile(uri, locale);
		else if("folder".equals(method))
			return getLocalizedUriByFolder(uri, locale);
		else
			return uri;
	}
	
	/**
	 * Get the locale from the URI where the locale is encoded as /[a-z]{2}* in the path.
	 * Current policy is that the locale, if found, is returned as it appears in the path
	 * and it is not checked if the locale is valid (according to {@code Locale}). 
	 * 
	 * If the locales parameter is set, however, that string is searched for the found locale
	 * and if it is not found null is returned in stead.
	 * 
	 * @param uri the Requested resource to parse.
	 * @param locales list of available locales on site, can be null.
	 * @return the locale part of the URI or null
	 */
	public static String getLocaleFromUriByFolder(String uri, String locales) {
		String locale;
		// The search starts at 1 to skip a leading "/", and substring(1) drops the first character
		// whatever it is. "/en/a.html" and "/en" both give "en".
		int slash = uri.indexOf('/', 1);
		if(slash == -1)
			locale = uri.substring(1);
		else
			locale = uri.substring(1, slash);

		// indexOf is a substring test on the whole list, so "en" is accepted by "gen,de".
		if(locales != null && locales.indexOf(locale) == -1)
			locale = null;
		
		return locale;
	}
	
	/**
	 * Checks if the URI is prefixed with /[a-z]{2}*.
	 * @param uri the Requested resource to parse.
	 * @param locale the locale to check for.
	 * @return true if the URI is prefixed with the locale, false otherwise.
	 */
	public static boolean isLocalizedUriByFolder(String uri, String locale) {
		// null locales accepts any first segment, so only equality with locale decides.
		return locale != null && locale.equals(getLocaleFromUriByFolder(uri, null));
	}
	
	/**
	 * Get the locale from the URI where the locale is encoded as _[a-z]{2}* $with or without file extension in the path.
	 * The locale is taken characters after a "_" in the filename.
	 * Current policy is that the locale, if found, is returned and it is not checked 
	 * if the locale is valid (according to {@code Locale}). 
	 * 
	 * If the locales parameter is set, however, that string is searched for the found locale
	 * and null returned if it is not found.
	 * @param uri the Requested resource to parse.
	 * @param locales list of available locales on site, can be null.
	 * @return the locale, if found, returned as it appears in the uri, or null
	 */
	public static String getLocaleFromUriByFile(String uri, String locales) {
		String locale;
		int slash = uri.lastIndexOf('/');
		int underscore = uri.lastIndexOf('_');
		// underscore >= slash accepts only an "_" in the last segment, so "/a_b/page.html" gives
		// null and "/x/page_en.html" gives "en".
		if(underscore != -1 && underscore >= slash) {
			int dot = uri.lastIndexOf('.');
			// A dot before the underscore belongs to a folder or the name: "/a.b/page_en" gives "en".
			if(dot == -1 || dot < underscore)
				locale = uri.substring(underscore+1);
			else
				locale = uri.substring(underscore+1, dot);
			// locales is searched as plain text, so a locale that is only part of a longer entry
			// also passes.
			if(locales != null && locales.indexOf(locale) == -1)
				locale = null;
		}
		else
			locale = null;
		return locale;
	}
	
	/**
	 * Checks if the filename of the URI ends with _$locale (before an eventual file extension).
	 * @param uri the Requested resource to parse.
	 * @param locale the locale to check for.
	 * @return true if the URI references this resource in the given locale, false otherwise.
	 */
	public static boolean isLocalizedUriByFile(String uri, String locale) {
		return locale != null && locale.equals(getLocaleFromUriByFile(uri, null));
	}
	
	/**
	 * Inserts a /$locale in an URI preceeding the URI path.
	 * @param uri the Requested resource to parse.
	 * @param locale the locale to add.
	 * @return the uri with locale inserted in correct place.
	 */
	public static String getLocalizedUriByFolder(String uri, String locale) {
		if(locale == null || locale.length() == 0)
			return uri;
		// uri is expected to start with "/": "/a.html" with "en" gives "/en/a.html".
		return "/" + locale + uri;
	}

	/**
	 * Appends _$locale to a file path, before an eventual file extension.
	 * @param uri the Requested resource to parse.
	 * @param locale the locale to add.
	 * @return the uri with locale inserted in correct place.
	 */
	public static String getLocalizedUriByFile(String uri, String locale) {
		if(locale == null || locale.length() == 0)
			return uri;
		int slash = uri.lastIndexOf('/');
		int dot = uri.lastIndexOf('.');
		// A dot before the last slash belongs to a folder, so the locale goes at the end.
		// "/a.b/page" gives "/a.b/page_en", and "/a/page.html" gives "/a/page_en.html".
		if(dot == -1 || dot < slash)
			return uri + "_" + locale;
		else
			return uri.substring(0, dot) + "_" + locale + uri.substring(dot);
	}

	/**
	 * Strips _$locale from the URI
	 * @param uri the Requested resource to parse.
	 * @param locales list of valid locales the found locale is checked
	 * 					against, or null to accept any locale.
	 * @return the uri with locale removed from it, identical to uri if
	 * no localization info was stripped from it.
	 */
	public static String removeLocaleFromUriByFile(String uri, String locales) {
		String locale = getLocaleFromUriByFile(uri, locales);
		if(locale == null)
			return uri;
		
		int ndx = uri.lastIndexOf("_" + locale);
		// ndx is the last underscore, since no "_" follows the locale. Cutting 1+locale.length()
		// characters keeps the extension: "/a/page_en.html" gives "/a/page.html".
		return uri.substring(0, ndx) + uri.substring(ndx+1+locale.length());
	}

}
