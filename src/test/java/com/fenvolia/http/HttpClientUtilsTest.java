/*
 * Starts the JDK's embedded HTTP server on a free loopback port before each test and stops it
 * after. Three contexts answer: one with a plain body, one with 404, and one behind basic
 * authentication for ann with pw. The tests check that HttpClientUtils.httpGet returns the body,
 * throws with the status on any other code, and sends credentials both with the realm given and
 * with a null realm.
 */
package com.fenvolia.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpClientUtilsTest {

	private HttpServer server;
	private String base;

	/**
	 * Answers each request with a fixed status and body; the length is the UTF-8 byte count.
	 */
	private static class Reply implements HttpHandler {
		private int status;
		private String body;
		Reply(int status, String body) { this.status = status; this.body = body; }
		public void handle(HttpExchange ex) throws IOException {
			byte[] b = body.getBytes("UTF-8");
			ex.sendResponseHeaders(status, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		}
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and base uses the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/page", new Reply(200, "hello"));
		server.createContext("/gone", new Reply(404, "not here"));
		// The realm is fenvolia, and only the user ann with the password pw gets through.
		server.createContext("/secret", new Reply(200, "secret hello")).setAuthenticator(new BasicAuthenticator("fenvolia") {
			public boolean checkCredentials(String user, String password) {
				return "ann".equals(user) && "pw".equals(password);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// Stops at once, without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	public void getsTheBody() throws Exception {
		assertEquals("hello", HttpClientUtils.httpGet(base + "/page"));
	}

	@Test
	public void otherStatusThrows() throws Exception {
		try {
			HttpClientUtils.httpGet(base + "/gone");
			throw new AssertionError("404 must throw");
		} catch (Exception e) {
			// The message must match exactly, status included.
			assertEquals("HttpClient status = 404", e.getMessage());
		}
	}

	@Test
	public void basicAuthentication() throws Exception {
		assertEquals("secret hello", HttpClientUtils.httpGet(base + "/secret", "ann", "pw", "fenvolia", false));
		// Here the realm is null and the last flag true.
		assertEquals("secret hello", HttpClientUtils.httpGet(base + "/secret", "ann", "pw", null, true));
		try {
			HttpClientUtils.httpGet(base + "/secret", "ann", "wrong", "fenvolia", false);
			throw new AssertionError("wrong password must throw");
		} catch (Exception e) {
			// Only the trailing 401 is checked, so the text before it may change.
			assertTrue(e.getMessage(), e.getMessage().endsWith("401"));
		}
	}
}
