/*
 * Loads state machine applications from the test VFS and checks how a page's folder yields the
 * app's folder, name and prefix. An app read with OCJspApp can drive a JspAppMachine just like one
 * built from a plain element. Reads are cached until the file's date passes the read.
 */
package com.fenvolia.oc.jam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fenvolia.Fixtures;
import com.fenvolia.example.ContactFormExample;
import com.fenvolia.jam.JspAppMachine;
import com.fenvolia.jam.JspAppMachineFactory;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.opencms.file.CmsObject;
import org.opencms.jsp.CmsJspActionElement;
import org.opencms.main.CmsException;
import org.springframework.mock.web.MockHttpServletRequest;

public class OCJspAppTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static CmsJspActionElement page(String uri) {
		return ContactFormExample.actionElement(ContactFormExample.cmsObject(), ContactFormExample.request(uri));
	}

	private static String app(String display) {
		// One state s whose only transition loops back to s; display sets the page the test
		// checks.
		return "<application name=\"t\"><states><state name=\"s\"><display>" + display
				+ "</display><transitions><goto><nextState>s</nextState></goto></transitions></state></states></application>";
	}

	@Test
	public void appFromTheVfsDrivesAMachine() throws Exception {
		CmsJspActionElement jsp = page("/apps/orders.shop/index.jsp");
		OCJspApp app = OCJspApp.getInstance(jsp.getCmsObject(), OCJspApp.appFolder(jsp) + "shop.jam.xml");
		MockHttpServletRequest request = (MockHttpServletRequest)jsp.getRequest();
		// The machine comes from the request session's factory, as it would in a running page.
		JspAppMachine jam = JspAppMachineFactory.getFactory(request.getSession()).newJamInstance(app);
		jam.changeState("buy");
		assertEquals("cart.jsp", jam.getDisplay());
		assertEquals("/apps/orders.shop/", OCJspApp.appFolder(jsp));
		// For the folder orders.shop, the name is the part before the dot and the prefix is the
		// part after it plus a colon.
		assertEquals("orders", OCJspApp.appName(jsp));
		assertEquals("shop:", OCJspApp.appPrefix(jsp));
	}

	@Test
	public void propertiesOverrideTheFolderName() {
		CmsJspActionElement jsp = page("/apps/named/sub.app/index.jsp");
		// The expected catalog and cat: do not come from the folder name sub.app.
		assertEquals("catalog", OCJspApp.appName(jsp));
		assertEquals("cat:", OCJspApp.appPrefix(jsp));
		jsp = page("/apps/plain/index.jsp");
		assertEquals("plain", OCJspApp.appName(jsp));
		// A folder without a dot gives its whole name, and the prefix falls back to jam:.
		assertEquals("jam:", OCJspApp.appPrefix(jsp));
	}

	@Test
	public void cachedUntilTheFileChanges() throws Exception {
		File vfs = tmp.newFolder();
		CmsObject cms = new CmsObject(vfs, ContactFormExample.SITE_ROOT);
		long past = System.currentTimeMillis() - 60000;
		Fixtures.write(vfs, "/cached/t.jam.xml", app("one.jsp"), past);
		// A machine built directly shows the display of its start state s.
		assertEquals("one.jsp", new JspAppMachine("t", OCJspApp.getInstance(cms, "/cached/t.jam.xml")).getDisplay());
		Fixtures.write(vfs, "/cached/t.jam.xml", app("two.jsp"), past);
		// This write is dated a minute back, so the cached app with one.jsp is kept.
		assertEquals("one.jsp", new JspAppMachine("t", OCJspApp.getInstance(cms, "/cached/t.jam.xml")).getDisplay());
		Fixtures.write(vfs, "/cached/t.jam.xml", app("three.jsp"), System.currentTimeMillis() + 60000);
		assertEquals("three.jsp", new JspAppMachine("t", OCJspApp.getInstance(cms, "/cached/t.jam.xml")).getDisplay());
		try {
			// A missing file fails as CmsException.
			OCJspApp.getInstance(cms, "/cached/missing.jam.xml");
			fail("missing file");
		} catch (CmsException e) {
		}
	}
}
