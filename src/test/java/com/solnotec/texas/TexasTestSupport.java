/*
 * Test helpers built on Robolectric. Lua results are read from ShadowLog entries under
 * Cocos2dxLuaJavaBridge.TAG, in the forms "callLuaFunctionWithString <id> <value>" and
 * "releaseLuaFunction <id>". awaitLua polls those entries, idling the main looper between polls so
 * that posted callbacks run. LocalServer, together with one JVM-wide URL handler factory,
 * redirects chosen hosts to loopback; the redirect is looked up again on every connection, so
 * route() must be called before the code under test connects.
 */
package com.solnotec.texas;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Shared by the tests: launches Texas, reads what the Lua scripts would receive from the bridge's
 * log, and serves HTTP on this machine, reachable under the fixed hosts that the code names.
 */
public class TexasTestSupport {

	public static Texas launch() {
		// setup() takes the Activity through create, start and resume, so the returned Texas is
		// fully shown.
		return Robolectric.buildActivity(Texas.class).setup().get();
	}

	/** Runs what the main looper holds, after letting Timer threads run for ms milliseconds. */
	public static void idleFor(long ms) throws InterruptedException {
		// Sleeping first gives background threads time to post their work, and idle() then runs
		// that work on the main looper.
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every string that Lua function id received, in order. */
	public static List<String> luaCalls(int id) {
		// The trailing space keeps id 1 from matching id 10: "callLuaFunctionWithString 10 x" does
		// not start with "callLuaFunctionWithString 1 ".
		String prefix = "callLuaFunctionWithString " + id + " ";
		List<String> values = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
			if (item.msg.startsWith(prefix)) {
				// The value is everything after the prefix, spaces included, and may be empty.
				values.add(item.msg.substring(prefix.length()));
			}
		}
		return values;
	}

	/** The text of the TextView with this id inside v. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static boolean released(int id) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
			// Matching the whole message keeps id 1 from matching "releaseLuaFunction 10".
			if (item.msg.equals("releaseLuaFunction " + id)) {
				return true;
			}
		}
		return false;
	}

	/** Waits up to five seconds for Lua function id to be called, and returns its first string. */
	public static String awaitLua(int id) throws InterruptedException {
		// 250 polls at 20 ms each come to about five seconds. Only the first value is returned;
		// callers check luaCalls themselves for duplicates.
		for (int i = 0; i < 250; i++) {
			List<String> values = luaCalls(id);
			if (!values.isEmpty()) {
				return values.get(0);
			}
			idleFor(20);
		}
		fail("Lua function " + id + " was not called");
		// This line is never reached, because fail() throws; it is there only so the method
		// compiles.
		return null;
	}

	/**
	 * A local HTTP server that answers every request with one reply and keeps the last request.
	 * The reply goes out one byte a character (ISO-8859-1), so a test can serve an image too.
	 */
	public static class LocalServer {
		private final HttpServer server;
		/**
		 * These fields are volatile because the handler writes them on the server's thread while
		 * the test thread reads them.
		 */
		public volatile int status = 200;
		public volatile String reply = "";
		public volatile String method, path, query;
		public volatile byte[] body;

		public LocalServer() throws IOException {
			// Port 0 lets the system pick a free port; url() and route() read the port back from
			// the server's address.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			// The context "/" catches every path, so any request gets the same reply.
			server.createContext("/", exchange -> {
				method = exchange.getRequestMethod();
				path = exchange.getRequestURI().getPath();
				query = exchange.getRequestURI().getRawQuery();
				body = readAll(exchange.getRequestBody());
				// A character above 255 has no ISO-8859-1 byte, so getBytes turns it into '?'.
				byte[] bytes = reply.getBytes("ISO-8859-1");
				// The known length gives a fixed-length response, and status can be changed by the
				// test before the request.
				exchange.sendResponseHeaders(status, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			});
			server.start();
		}

		public String url(String path) {
			return "http://127.0.0.1:" + server.getAddress().getPort() + path;
		}

		/** Sends requests for host, over http or https, to this server. */
		public void route(String host) {
			installRouting();
			// The property outlives stop(); calling route() again for the same host overwrites its
			// port.
			System.setProperty(ROUTE + host, String.valueOf(server.getAddress().getPort()));
		}

		public void stop() {
			server.stop(0);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/**
	 * Prefix for system properties: one per routed host, whose value is the port, plus the
	 * "installed" marker.
	 */
	private static final String ROUTE = "texas.test.route.";

	/**
	 * The JVM takes one URL handler factory: it reads the routes from system properties, so that it
	 * serves every test, and hands other URLs to the JDK's own handlers.
	 */
	private static synchronized void installRouting() {
		// URL.setURLStreamHandlerFactory throws an Error on a second call in the same JVM, so the
		// marker property keeps it to one call. synchronized stops two first calls from racing.
		if (System.getProperty(ROUTE + "installed") != null) {
			return;
		}
		try {
			// These URLs are made before the factory exists, so they carry the JDK's own handlers.
			// Using one as the context of new URL(context, spec) reuses that handler when the
			// protocols match, so the factory is not called again.
			final URL plainHttp = new URL("http://127.0.0.1/");
			final URL plainHttps = new URL("https://127.0.0.1/");
			URL.setURLStreamHandlerFactory(protocol -> {
				if (!protocol.equals("http") && !protocol.equals("https")) {
					// Returning null leaves every other protocol to the JDK.
					return null;
				}
				return new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL u) throws IOException {
						String port = System.getProperty(ROUTE + u.getHost());
						if (port == null) {
							// A host with no route still goes to its real address, through the JDK
							// handler.
							return new URL(u.getProtocol().equals("http") ? plainHttp : plainHttps,
									u.toExternalForm()).openConnection();
						}
						return new URL(plainHttp, "http://127.0.0.1:" + port + u.getFile()).openConnection();
					}
				};
			});
			System.setProperty(ROUTE + "installed", "true");
		} catch (IOException e) {
			// Only the URL constructors above can throw here.
			throw new RuntimeException(e);
		}
	}
}
