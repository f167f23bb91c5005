/*
 * Checks CSVWriter and CSVReader against each other. One test writes maps with labels to a UTF-8
 * file and reads them back as maps, including quotes, separators and a null. Another writes lists
 * to a string with a custom quote and null marker and checks the exact text before reading it
 * back. A third reads a short record padded with the null marker and a long one refused.
 */
package com.fenvolia.j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSVTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Both keys are always put, even with a null note, so maps compare equal to what the reader
	 * returns.
	 */
	private static Map row(String name, Object note) {
		Map m = new HashMap();
		m.put("name", name);
		m.put("note", note);
		return m;
	}

	@Test
	public void writtenMapsReadBackAsMaps() throws Exception {
		File file = tmp.newFile("people.csv");
		CSVWriter w = new CSVWriter(null, ";", null, "UTF-8", true, null);
		w.setLabels(Arrays.asList(new String[] {"name", "note"}));
		w.open(file.getPath());
		// The note holds both quotes and the separator, so it must be quoted and escaped to come
		// back intact.
		w.addRecordMap(row("S\u00f8ren", "says \"hi\"; bye"));
		w.addRecordMap(row("Ann", null));
		w.close();

		CSVReader r = new CSVReader(null, ";", "\"", "UTF-8", true, null);
		r.open(file.getPath());
		assertTrue(r.hasNext());
		assertEquals(row("S\u00f8ren", "says \"hi\"; bye"), r.next());
		// a null went out as an empty field and comes back as the null marker
		assertEquals(row("Ann", CSVReader.NullValue), r.next());
		assertFalse(r.hasNext());
		assertEquals(Arrays.asList(new String[] {"name", "note"}), r.getLabels());
	}

	@Test
	public void listsWithoutLabels() throws Exception {
		StringWriter out = new StringWriter();
		CSVWriter w = new CSVWriter("\n", ",", "'", null, false, "NULL");
		w.open(out);
		w.addRecordList(Arrays.asList(new Object[] {"a,b", new Integer(7), "it's", "", w.nullValue()}));
		w.addRecordList(Arrays.asList(new Object[] {"x"}));
		w.close();
		// a,b is quoted for its comma, it's doubles its quote, the empty string becomes '', the
		// null marker is written as an empty unquoted field, and the shorter second record has one
		// field.
		assertEquals("'a,b',7,'it''s','',\nx\n", out.toString());

		CSVReader r = new CSVReader("\n", ",", "'", false, "NULL");
		// Read from bytes with the encoding given.
		r.open(out.toString().getBytes("UTF-8"), "UTF-8");
		assertEquals(Arrays.asList(new Object[] {"a,b", "7", "it's", "", "NULL"}), r.next());
		assertEquals(Arrays.asList(new Object[] {"x"}), r.nextRecordList());
		try {
			r.nextRecord();
			throw new AssertionError("no more records");
		} catch (NoSuchElementException e) {
		}
	}

	@Test
	public void shortRecordsArePaddedAndLongOnesRefused() throws Exception {
		// With the default reader the first line is taken as labels, a, b and c.
		CSVReader r = new CSVReader();
		r.open(new java.io.ByteArrayInputStream("a,b,c\n1,2\n1,2,3,4\n".getBytes("UTF-8")), "UTF-8");
		Map m = r.nextRecordMap();
		assertEquals("2", m.get("b"));
		// The missing third value is filled with the null marker.
		assertEquals(CSVReader.NullValue, m.get("c"));
		try {
			r.nextRecordMap();
			// Four values against three labels is refused with NoSuchElementException.
			throw new AssertionError("more values than labels");
		} catch (NoSuchElementException e) {
		}
	}
}
