/*
 * Tests record factories that are built from entity descriptors and stored in the rec_items table,
 * reached through a CmsObject whose VFS is a temporary local folder. createTable runs once to
 * register the pool and recreate the table, and every test then goes through factory() to write a
 * descriptor file and register a factory for it. The tests cover map records through insert,
 * fetch, update, clauses and delete, then type refusals, record subclasses with their own
 * accessors, copying between forms and records, and factory caching keyed on the file's
 * modification time. All tests share the one table, and only the map test clears it.
 */
package com.fenvolia.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvolia.Fixtures;
import com.fenvolia.example.ContactFormExample;
import com.fenvolia.forms.Form;
import com.fenvolia.oc.records.OCRecordFactory;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.opencms.file.CmsObject;

public class RecordsTest {

	/**
	 * JUnit gives each test a new empty folder, so descriptor files and the VFS over them do not
	 * carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The setter upper-cases the title, which lets genericAndBeanRecords see whether values pass
	 * through it on save and on fetch.
	 */
	public static class GenericItem extends GenericRecord {
		static final long serialVersionUID = 1L;
		private String title;
		public String getTitle() { return title; }
		public void setTitle(String title) { this.title = title == null ? null : title.toUpperCase(); }
	}

	/**
	 * Only id, title and qty exist here, so entity() emits just those three fields for this class,
	 * and qty is a primitive int.
	 */
	public static class BeanItem extends BeanRecord {
		private Integer id;
		private String title;
		private int qty;
		public Integer getId() { return id; }
		public void setId(Integer id) { this.id = id; }
		public String getTitle() { return title; }
		public void setTitle(String title) { this.title = title; }
		public int getQty() { return qty; }
		public void setQty(int qty) { this.qty = qty; }
	}

	/** An entity of the rec_items table; name is the entity name, type the qty field's type. */
	public static String entity(String name, Class cls, String qtyType) {
		StringBuffer b = new StringBuffer("<entity version=\"1\"><name>" + name + "</name><class>" + cls.getName()
				+ "</class><table>rec_items</table><ident>id</ident><fields>");
		String[][] fields = {{"id", "Integer"}, {"title", "String"}, {"qty", qtyType}, {"active", "Boolean"}, {"born", "Date"},
				{"seen", "Timestamp"}, {"price", "BigDecimal"}, {"note", "String"}};
		for (int i = 0; i < (cls == BeanItem.class ? 3 : fields.length); i++) {
			b.append("<field><name>" + fields[i][0] + "</name><column>c_" + fields[i][0] + "</column><type>" + fields[i][1] + "</type></field>");
		}
		return b.append("</fields></entity>").toString();
	}

	private CmsObject vfs;

	/**
	 * Dropping first means schema and rows from an earlier run never survive; the counter table
	 * that ids may come from is not touched.
	 */
	@BeforeClass
	public static void createTable() throws Exception {
		ContactFormExample.registerPool();
		ContactFormExample.execute("drop table if exists rec_items");
		ContactFormExample.execute("create table rec_items (c_id int primary key, c_title varchar(100), c_qty int, c_active boolean,"
				+ " c_born date, c_seen datetime, c_price decimal(10,2), c_note varchar(100))");
	}

	/**
	 * Stores the new CmsObject in vfs so that the caching test can register the same file again
	 * through it; the current time is passed along with the file.
	 */
	private RecordFactory factory(String file, String xml) throws Exception {
		File root = tmp.getRoot();
		Fixtures.write(root, file, xml, System.currentTimeMillis());
		vfs = new CmsObject(root, ContactFormExample.SITE_ROOT);
		return OCRecordFactory.registerFactory(vfs, file);
	}

	/**
	 * Sets every field but id and saves the record, after which callers read the id the save
	 * assigned.
	 */
	private static I_Record item(RecordFactory f, String title, int qty, String note) throws Exception {
		I_Record r = f.getNewInstance();
		r.takeValueForKey("title", title);
		r.takeValueForKey("qty", new Integer(qty));
		r.takeValueForKey("active", Boolean.TRUE);
		r.takeValueForKey("born", Date.valueOf("2000-02-29"));
		r.takeValueForKey("seen", Timestamp.valueOf("2026-12-17 10:30:00"));
		r.takeValueForKey("price", new BigDecimal("12.50"));
		r.takeValueForKey("note", note);
		f.saveRecord(r);
		return r;
	}

	/**
	 * Joins titles with single spaces and trims the trailing one, e.g. "Ink Pen".
	 */
	private static String titles(List records) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < records.size(); i++) b.append(((I_Record)records.get(i)).valueForKey("title")).append(" ");
		return b.toString().trim();
	}

	@Test
	public void mapRecordsInsertFetchUpdateDelete() throws Exception {
		RecordFactory f = factory("/map.rec.xml", entity("mapItems", MapRecord.class, "Integer"));
		assertSame(f, RecordFactory.getFactory("mapItems"));
		// Other tests leave rows in the shared table, and the count of three checked below needs
		// it empty here.
		ContactFormExample.execute("delete from rec_items");
		I_Record pen = item(f, "Pen", 3, null);
		assertFalse(pen.isNew());
		Integer id = (Integer)pen.valueForKey("id");
		I_Record back = f.fetchRecord(id);
		// Copying both records into plain HashMaps compares only their entries, so every field, id
		// included, must survive the round trip.
		assertEquals(new java.util.HashMap((MapRecord)pen), new java.util.HashMap((MapRecord)back));
		assertEquals(new BigDecimal("12.50"), back.valueForKey("price"));
		// The string form drops seconds: 10:30:00 reads back as "10:30".
		assertEquals("2026-12-17 10:30", back.stringValueForKey("seen"));
		assertTrue(back.booleanValueForKey("active"));

		// The string "5" is parsed into the Integer field.
		back.takeStringValueForKey("qty", "5");
		back.takeValueForKey("note", "blue");
		f.saveRecord(back);
		// Fetching by the id's string form finds the same row.
		assertEquals(5, f.fetchRecord(id.toString()).intValueForKey("qty"));

		item(f, "Ink", 10, null);
		item(f, "Box", 1, "red");
		RecordField qty = f.getField("qty");
		// The rows are now Pen (qty 5, note blue), Ink (10, null) and Box (1, red); qty >= 3 keeps
		// Pen and Ink, and ascending title gives "Ink Pen".
		assertEquals("Ink Pen", titles(f.fetchRecords(new GenericClause(qty, ">=", new Integer(3)), new AscendingOrderBy(f, "title"))));
		// A non-null note keeps Pen and Box, both have qty under 10, and descending qty puts Pen
		// (5) before Box (1).
		assertEquals("Pen Box", titles(f.fetchRecords(new AndClause(Arrays.asList(new A_Clause[] {
				new NullClause(f, "note", NullClause.IS_NOT_NULL), new GenericClause(f, "qty", "<", new Integer(10))})),
				new DescendingOrderBy(f, "qty"))));
		// Note null matches Ink and title = Box matches Box; every row has active true, so the
		// ascending title order decides, giving "Box Ink".
		OrClause or = new OrClause();
		or.addClause(new NullClause(f, "note", NullClause.IS_NULL));
		or.addClause(new GenericClause(f, "title", "=", "Box"));
		assertEquals("Box Ink", titles(f.fetchRecords(or, Arrays.asList(new A_OrderBy[] {new GenericOrderBy(f, "active", "desc"),
				new AscendingOrderBy(f, "title")}))));
		assertEquals("Pen", f.fetchRecord(new GenericClause(f, "note", "=", "blue")).valueForKey("title"));
		assertEquals(3, f.fetchRecords().size());

		// After the delete, a fetch by id and a fetch by clause both return null rather than
		// throwing.
		f.deleteRecord(back);
		assertNull(f.fetchRecord(id));
		assertNull(f.fetchRecord(new GenericClause(f, "title", "=", "Pen")));
	}

	@Test
	public void wrongTypesAndUnknownFieldsAreRefused() throws Exception {
		RecordFactory f = factory("/refuse.rec.xml", entity("refuseItems", MapRecord.class, "Integer"));
		I_Record r = f.getNewInstance();
		try {
			// Map records refuse a value of the wrong class with ClassCastException.
			r.takeValueForKey("qty", "many");
			fail("a String for an Integer field");
		} catch (ClassCastException e) {
		}
		try {
			// A key that is not one of the entity's fields is refused.
			r.takeValueForKey("colour", "red");
			fail("no such field");
		} catch (IllegalArgumentException e) {
		}
		try {
			// A string that cannot be parsed as a timestamp raises ParseException.
			r.takeStringValueForKey("seen", "yesterday");
			fail("not a timestamp");
		} catch (java.text.ParseException e) {
		}
		// a failed statement comes back as a RecordException
		RecordFactory missing = factory("/missing-table.rec.xml", entity("missingItems", MapRecord.class, "Integer").replaceAll("rec_items", "rec_missing"));
		try {
			// Registration succeeded without the table, so the failure only appears once a
			// statement runs.
			missing.fetchRecords();
			fail("no such table");
		} catch (RecordException e) {
		}
	}

	@Test
	public void genericAndBeanRecords() throws Exception {
		RecordFactory g = factory("/generic.rec.xml", entity("genericItems", GenericItem.class, "Integer"));
		GenericItem gi = (GenericItem)g.getNewInstance();
		gi.takeValueForKey("title", "lamp");
		// Putting straight into the map skips takeValueForKey, yet the value is still saved and
		// read back.
		gi.put("qty", new Integer(2));
		g.saveRecord(gi);
		GenericItem back = (GenericItem)g.fetchRecord(gi.valueForKey("id"));
		// the setter ran on the way in and on the way back
		assertEquals("LAMP", back.getTitle());
		assertEquals("LAMP", back.get("title"));
		assertEquals(new Integer(2), back.get("qty"));

		RecordFactory b = factory("/bean.rec.xml", entity("beanItems", BeanItem.class, "int"));
		BeanItem bi = (BeanItem)b.getNewInstance();
		// The setter is called directly; the id stays null until saveRecord assigns one, which
		// getId then returns.
		bi.setTitle("desk");
		bi.takeStringValueForKey("qty", "4");
		b.saveRecord(bi);
		BeanItem bb = (BeanItem)b.fetchRecord(bi.getId());
		assertEquals("desk", bb.getTitle());
		assertEquals(4, bb.getQty());
		try {
			// Bean records refuse a wrong type with IllegalArgumentException, unlike the
			// ClassCastException of map records.
			bb.takeValueForKey("qty", "four");
			fail("a String for an int field");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void formsToRecordsAndBack() throws Exception {
		RecordFactory f = factory("/form.rec.xml", entity("formItems", MapRecord.class, "Integer"));
		// The form field "other" has no matching entity field, and pushToRecord below still
		// succeeds.
		Form form = Form.getInstance(Fixtures.parse("<form><fields><text><name>title</name></text><text><name>qty</name></text>"
				+ "<text><name>seen</name></text><text><name>other</name></text></fields><layout/></form>"));
		form.setFieldValue("title", "Cup", true);
		form.setFieldValue("qty", "7", true);
		form.setFieldValue("seen", "2026-01-02 03:04", true);
		I_Record r = f.getNewInstance();
		form.pushToRecord(r);
		f.saveRecord(r);
		I_Record back = f.fetchRecord(r.valueForKey("id"));
		assertEquals(new Integer(7), back.valueForKey("qty"));

		Form other = Form.getInstance(Fixtures.parse("<form><fields><text><name>title</name></text><text><name>qty</name></text>"
				+ "<text><name>seen</name></text></fields><layout/></form>"));
		other.setFieldValue("title", "kept", true);
		// With false, a field that already has a value keeps it: title stays "kept" while the
		// empty qty and seen are filled.
		other.populateFromRecord(back, false);
		assertEquals("kept", other.getFieldValue("title"));
		assertEquals("7", other.getFieldValue("qty"));
		assertEquals("2026-01-02 03:04", other.getFieldValue("seen"));
		// With true, existing values are overwritten.
		other.populateFromRecord(back, true);
		assertEquals("Cup", other.getFieldValue("title"));

		// A text that is not a number fails inside pushToRecord with NumberFormatException.
		form.setFieldValue("qty", "seven", true);
		try {
			form.pushToRecord(f.getNewInstance());
			fail("not a number");
		} catch (NumberFormatException e) {
		}
	}

	@Test
	public void registeringAgainGivesTheCachedFactoryUntilTheFileChanges() throws Exception {
		RecordFactory first = factory("/cached.rec.xml", entity("someOtherName", MapRecord.class, "Integer"));
		// Registering an unchanged file again returns the same factory instance.
		assertSame(first, OCRecordFactory.registerFactory(vfs, "/cached.rec.xml"));
		// Moving the modification time a minute ahead makes the file count as changed, so the next
		// registration builds a new factory and replaces the one registered under the entity name.
		new File(tmp.getRoot(), "cached.rec.xml").setLastModified(System.currentTimeMillis() + 60000);
		RecordFactory second = OCRecordFactory.registerFactory(vfs, "/cached.rec.xml");
		assertNotSame(first, second);
		assertSame(second, RecordFactory.getFactory("someOtherName"));
		try {
			// A path with no file behind it gives RecordException.
			OCRecordFactory.registerFactory(vfs, "/missing.rec.xml");
			fail("missing file");
		} catch (RecordException e) {
		}
	}
}
