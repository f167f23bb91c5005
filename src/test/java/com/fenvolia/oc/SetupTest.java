/*
 * Checks Setup, which looks keys up through a chain of setup files, message bundles and resource
 * properties. Folder lists are searched in order and locale files come before plain ones. A file
 * that has been read is reused until its modification date passes that read.
 */
package com.fenvolia.oc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.fenvolia.Fixtures;
import com.fenvolia.example.ContactFormExample;

import java.io.File;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.opencms.file.CmsObject;
import org.opencms.i18n.CmsMessages;
import org.opencms.jsp.CmsJspActionElement;

public class SetupTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void bundlesFromSetupFiles() throws Exception {
		CmsObject cms = ContactFormExample.cmsObject();
		// earlier folders first, a missing one skipped
		Setup setup = Setup.getSetup(cms, "/setup/missing, /setup/site/,/setup/default", "forms", "form.setup");
		// greeting is found in site before default; only_default exists only in default, so the
		// search falls through to it.
		assertEquals("Hello site", setup.key("greeting"));
		assertEquals("default", setup.key("only_default"));
		// key marks an unknown key with ??? on both sides, while valueForKey gives its fallback or
		// null.
		assertEquals("??? nope ???", setup.key("nope"));
		assertEquals("fallback", setup.valueForKey("nope", "fallback"));
		assertNull(setup.valueForKey("nope"));

		// the locale file before the plain one
		setup = Setup.getSetupFile(cms, "/setup/site/forms/form.setup", "da");
		assertEquals("Hej", setup.key("greeting"));
		assertEquals("site", setup.key("only_site"));
		// The path given without its .setup ending still yields the site greeting.
		assertEquals("Hello site", Setup.getSetupFile(cms, "/setup/site/forms/form", null).key("greeting"));

		// When nothing is found the Setup is not initialized, but key still answers, with the
		// marked key.
		Setup empty = Setup.getSetup(cms, "/setup/missing", null, "form.setup");
		assertFalse(empty.isInitialized());
		assertEquals("??? greeting ???", empty.key("greeting"));
	}

	@Test
	public void messagesAndPropertiesInTheChain() throws Exception {
		CmsObject cms = ContactFormExample.cmsObject();
		Setup setup = Setup.getSetupFile(cms, "/setup/site/forms/form.setup", null);
		// Added at the lowest priority, the bundle answers only keys the setup file lacks.
		setup.addWithPriority(new CmsMessages("com.fenvolia.oc.messages", Locale.ENGLISH), Setup.LOWEST_PRIORITY);
		assertEquals("bundle", setup.key("only_bundle"));
		assertEquals("Hello site", setup.key("greeting"));

		CmsJspActionElement jsp = ContactFormExample.actionElement(cms, ContactFormExample.request("/setup/page.jsp"));
		// the resource's property, then the bundles' key, then the default
		assertEquals("Setup page", setup.property(jsp, "title"));
		assertEquals("Hello site", setup.property(jsp, "greeting"));
		assertEquals("def", setup.property(jsp, "nothing", null, "def"));
		// The path argument names the resource whose properties are read instead of the page's
		// own.
		assertEquals("Bundle title", setup.property(jsp, "title", "/setup/other.jsp"));
	}

	@Test
	public void reReadAfterTheFileChanges() throws Exception {
		File vfs = tmp.newFolder();
		CmsObject cms = new CmsObject(vfs, ContactFormExample.SITE_ROOT);
		long past = System.currentTimeMillis() - 60000;
		Fixtures.write(vfs, "/s/a.setup", "k=one", past);
		assertEquals("one", Setup.getSetupFile(cms, "/s/a.setup", null).key("k"));
		// This write is dated a minute back, before the first read, so the cached one is kept; the
		// next write is dated a minute ahead, so it is reread.
		Fixtures.write(vfs, "/s/a.setup", "k=two", past);
		assertEquals("one", Setup.getSetupFile(cms, "/s/a.setup", null).key("k"));
		Fixtures.write(vfs, "/s/a.setup", "k=three", System.currentTimeMillis() + 60000);
		assertEquals("three", Setup.getSetupFile(cms, "/s/a.setup", null).key("k"));
	}
}
