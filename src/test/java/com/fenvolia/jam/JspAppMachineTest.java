/*
 * Drives a state machine built from the shop application fixture through its states, its call and
 * return transitions, and its default and final cases, then checks per-session factories, machine
 * ids, the XML round trip and the text dump. Each test gets a fresh app and a machine from a new
 * mock session, so no state carries over between tests.
 */
package com.fenvolia.jam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenvolia.Fixtures;

import java.util.EmptyStackException;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class JspAppMachineTest {

	private JspApp app;
	private JspAppMachine jam;

	@Before
	public void startMachine() throws Exception {
		app = JspApp.getInstance(Fixtures.element("apps/orders.shop/shop.jam.xml"));
		jam = JspAppMachineFactory.getFactory(new MockHttpSession()).newJamInstance(app);
	}

	@Test
	public void walksThroughTheStates() {
		assertEquals("browse", jam.getState());
		assertEquals("browse.jsp", jam.getDisplay());
		assertEquals("browse_p.jsp", jam.getProcess());
		// changeState returns true when a transition fires, and cart's process page is the empty
		// string rather than null.
		assertTrue(jam.changeState("buy"));
		assertEquals("cart.jsp", jam.getDisplay());
		assertEquals("", jam.getProcess());
		// call remembers the caller, return goes back to it
		assertTrue(jam.changeState("login"));
		assertEquals("login", jam.getState());
		// In login, ok is the return: it pops the caller cart, which was pushed when the login
		// call was made.
		assertTrue(jam.changeState("ok"));
		assertEquals("cart", jam.getState());
		// an unknown condition falls to the default transition
		assertTrue(jam.checkCondition("anything"));
		assertTrue(jam.changeState("anything"));
		assertEquals("browse", jam.getState());
		// no match and no default: the state stays
		assertFalse(jam.changeState("anything"));
		assertEquals("browse", jam.getState());
		// a final state without transitions keeps the state on any condition
		jam.changeState("buy");
		assertTrue(jam.changeState("pay"));
		// In the final state thanks even null is accepted as a condition; it returns false and
		// keeps thanks.jsp.
		assertFalse(jam.changeState(null));
		assertEquals("thanks.jsp", jam.getDisplay());
	}

	@Test
	public void returnWithoutCallFails() {
		// setState jumps straight to login without making a call, so the return finds the caller
		// stack empty.
		jam.setState("login");
		try {
			jam.changeState("ok");
			// This is thrown inside the try but is not caught, since only EmptyStackException is
			// caught, so reaching it fails the test.
			throw new AssertionError("return without a call must fail");
		} catch (EmptyStackException e) {
		}
	}

	@Test
	public void oneFactoryPerSession() {
		MockHttpSession session = new MockHttpSession();
		JspAppMachineFactory factory = JspAppMachineFactory.getFactory(session);
		assertSame(factory, JspAppMachineFactory.getFactory(session));
		assertNotSame(factory, JspAppMachineFactory.getFactory(new MockHttpSession()));
		JspAppMachine first = factory.newJamInstance(app);
		JspAppMachine second = factory.newJamInstance(app, "checkout");
		// Ids are a name plus one counter per factory: without a name the id takes shop and gets
		// 0, and the named checkout gets 1 from the same counter.
		assertEquals("shop-0", first.getInstanceId());
		assertEquals("checkout-1", second.getInstanceId());
		assertSame(first, factory.getJamInstance("shop-0"));
		// machines of one app keep their own state
		first.changeState("buy");
		assertEquals("browse", second.getState());
	}

	@Test
	public void xmlAndDump() throws Exception {
		String xml = app.toXML("");
		// Serialising, reparsing and serialising again must give the same text.
		assertEquals(xml, JspApp.getInstance(Fixtures.parse(xml)).toXML(""));
		assertEquals("shop:", app.getPrefix());
		assertEquals("2", app.getVersion());
		jam.changeState("login");
		String dump = jam.dumpFSM(null);
		assertTrue(dump, dump.indexOf("fsmStates=browse,cart,login,thanks\n") >= 0);
		// Read as start offsets into nextStates, browse owns slots 0-1 (cart, login), cart owns
		// 2-4 (login, thanks, browse), login owns 5-6 (empty, browse) and thanks owns none, seven
		// slots in all.
		assertTrue(dump, dump.indexOf("cumulativeTransitions=0,2,5,7\n") >= 0);
		assertTrue(dump, dump.indexOf("nextStates=cart,login,login,thanks,browse,,browse\n") >= 0);
		// The login call from browse leaves browse on the stack.
		assertTrue(dump, dump.indexOf("stateStack=[browse]\ncurrentState=login\n") >= 0);
	}
}
