/*
 * Checks the small helpers in com.fenvolia.j and PathUtils with worked inputs: running a shell
 * command, building keys, folders and file names from VFS paths, finding, adding and removing
 * locales in URIs, replacing macros, parsing key-value strings into maps and sets, joining lists,
 * making random strings and numbering levels. Each assert is one input and its expected output.
 */
package com.fenvolia.j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvolia.oc.PathUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class HelpersTest {

	/**
	 * The timeout fails the test instead of hanging if a command blocks.
	 */
	@Test(timeout = 20000)
	public void runsACommand() throws Exception {
		StringBuffer out = new StringBuffer();
		// printf gives one and two with no trailing newline, so the final \n is added by
		// runCommand for each line read.
		assertEquals(0, CLI.runCommand("printf one\\ntwo", out));
		assertEquals("one\ntwo\n", out.toString());
		// The exit code is returned; out may be null.
		assertEquals(1, CLI.runCommand("false", null));
		// much on the error stream does not stall the command
		assertEquals(0, CLI.runCommand("dd if=/dev/zero of=/dev/stderr bs=1024 count=256", null));
	}

	@Test
	public void pathKeys() {
		// Parts 0 to 5 of a/b/c.html; true keeps the file name without extension, giving a/b/c.
		assertEquals("a/b/c", PathUtils.keyFromPath("/a/b/c.html", 0, 5, true));
		assertEquals("a/b", PathUtils.keyFromPath("/a/b/c.html", 0, 5, false));
		// Starting at 1 skips a, and the parts are joined with an underscore.
		assertEquals("b_c", PathUtils.keyFromPath("/a/b/c/", 1, 5, false, "_"));
		// With both bounds 0 only part a is kept.
		assertEquals("a", PathUtils.keyFromPath("/a/b/c.html", 0, 0, true));
		assertEquals("", PathUtils.keyFromPath("/", 0, 5, true));
		assertEquals("/a/", PathUtils.folderFromPath("/a/b.txt"));
		assertEquals("b.txt", PathUtils.filenameFromPath("/a/b.txt"));
		// A path ending in a slash has no file name.
		assertNull(PathUtils.filenameFromPath("/a/"));
		assertEquals("b", PathUtils.lastPathPart("/a/b/"));
		// Only the last extension is stripped, and a dot in a folder name does not count as one.
		assertEquals("x.tar", PathUtils.stripExtension("x.tar.gz", "."));
		assertEquals("/a.b/c", PathUtils.stripExtension("/a.b/c", "."));
		assertEquals("/a/", PathUtils.patchDir("/a"));
	}

	@Test
	public void localesInUris() {
		assertEquals("en", PathUtils.getLocaleFromUri("/en/a.html", "en,de", "folder"));
		// fr is not in the allowed list, so there is no locale.
		assertNull(PathUtils.getLocaleFromUri("/fr/a.html", "en,de", "folder"));
		assertEquals("en", PathUtils.getLocaleFromUri("/x/page_en.html", null, "file"));
		// With the null list the underscore in the folder name is not taken as a locale.
		assertNull(PathUtils.getLocaleFromUri("/a_b/page.html", null, "file"));
		assertTrue(PathUtils.isLocalizedUri("/x/page_de.html", "de", "file"));
		// In file mode only a suffix counts, not a locale folder.
		assertFalse(PathUtils.isLocalizedUri("/de/page.html", "de", "file"));
		assertEquals("/en/a.html", PathUtils.getLocalizedUri("/a.html", "en", "folder"));
		assertEquals("/a/page_en.html", PathUtils.getLocalizedUri("/a/page.html", "en", "file"));
		// With no extension the suffix goes at the end.
		assertEquals("/a.b/page_en", PathUtils.getLocalizedUri("/a.b/page", "en", "file"));
		assertEquals("/a/page.html", PathUtils.removeLocaleFromUriByFile("/a/page_en.html", null));
		// fr is not in the list, so it stays in the name.
		assertEquals("/a/page_fr.html", PathUtils.removeLocaleFromUriByFile("/a/page_fr.html", "en,de"));
		// a dot in a folder, and a file name without extension
		assertEquals("en", PathUtils.getLocaleFromUri("/a.b/page_en", null, "file"));
		assertEquals("/a.b/page", PathUtils.removeLocaleFromUriByFile("/a.b/page_en", null));
	}

	@Test
	public void stringsMapsAndLists() {
		Map params = new LinkedHashMap();
		params.put("name", "Ann");
		params.put("n", "${name}");
		params.put("none", null);
		// Both ${name} become Ann, ${none} with its null value becomes empty, and ${x} has no
		// entry so it stays.
		assertEquals("Hi Ann, Ann!${x}", StringUtils.replaceMacroStrings("Hi ${name}, ${name}!${none}${x}", params));
		// Only @a@ is in the map; @bb@ and @cc@ stay as they are.
		assertEquals("@bb@ SSS @cc@", StringUtils.replaceStrings("@bb@ @a@ @cc@", java.util.Collections.singletonMap("a", "SSS"), "@", "@"));

		// Pairs are split at semicolons and keys at colons; flag has no colon but is still added
		// as a key.
		Map m = MapUtils.populateMapFromString(new HashMap(), "type:ftl;mime:text/html;flag");
		assertEquals("ftl", m.get("type"));
		assertEquals("text/html", m.get("mime"));
		assertTrue(m.containsKey("flag"));
		// The third separator splits a value into a String array, so to gives a and b.
		Map multi = MapUtils.populateMapFromString(new LinkedHashMap(), "to:a,b;cc:c", ";", ":", ",");
		assertTrue(Arrays.equals(new String[] {"a", "b"}, (String[])multi.get("to")));
		// Each key is padded with dots, and further array items go on their own lines after
		// spaces.
		assertEquals("to.: a\n   : b\ncc.: c\n", MapUtils.prettyPrint(multi));

		// The last separator is only used between the final two items.
		assertEquals("a, b and c", ListUtils.concat(Arrays.asList(new String[] {"a", "b", "c"}), ", ", " and "));
		assertEquals("a", ListUtils.concat(new String[] {"a"}, ", ", " and "));
		// With trimming on the duplicate b collapses in the set, and the TreeSet sorts a before b.
		assertEquals("a, b", SetUtils.concat(SetUtils.populateSetFromString(new java.util.TreeSet(), "b , a,b", ",", true), ", ", null));
		// A length of 18 gives 36 lowercase hex digits.
		assertTrue(StringUtils.randomString(18).matches("[0-9a-f]{36}"));
	}

	@Test
	public void levelNumbering() {
		LevelNumbering n = new LevelNumbering(".");
		// One level at start: .1.
		n.incrementNumber();
		assertEquals(".1", n.toString());
		// A new level starts at zero, so two increments give .1.2.
		n.incrementLevel();
		n.incrementNumber();
		n.incrementNumber();
		assertEquals(".1.2", n.toString());
		n.decrementLevel();
		// Going back up continues the outer count from 1 to 2.
		n.incrementNumber();
		assertEquals(".2", n.toString());
	}
}
