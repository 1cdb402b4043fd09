/*
 * Tests WebViewBridge: open() starts the page Activity from Texas, and the test builds that
 * Activity from the Intent Texas started. The tests then drive the page's close paths, check what
 * Lua receives, and check how links are handled.
 */
package com.solnotec.texas;

import static com.solnotec.texas.TexasTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewBridgeTest {

	static WebViewBridge open(Texas texas, String url, int id) {
		// open() must report that it started the page. Building the Activity from that started
		// Intent is what makes the static webView load the URL.
		assertTrue(WebViewBridge.open(url, id));
		Intent started = shadowOf(texas).getNextStartedActivity();
		WebViewBridge page = Robolectric.buildActivity(WebViewBridge.class, started).setup().get();
		assertEquals(url, shadowOf(WebViewBridge.webView).getLastLoadedUrl());
		return page;
	}

	@Test
	public void closeReportsCoinsUpdateOnlyAfterPageCalledIt() throws Exception {
		// callbackString is static, so it is cleared before the first page; otherwise a value from
		// an earlier test could reach Lua.
		WebViewBridge.callbackString = "";
		Texas texas = launch();
		WebViewBridge page = open(texas, "http://shop.test/coins", 31);
		Object js = shadowOf(WebViewBridge.webView).getJavascriptInterface("Bridge");
		// WebView only exposes methods marked @JavascriptInterface to page scripts, so the
		// annotation is checked before update_coins is called as the page would call it.
		assertTrue(js.getClass().getMethod("update_coins").isAnnotationPresent(JavascriptInterface.class));
		js.getClass().getMethod("update_coins").invoke(js);
		WebViewBridge.close();
		// Closing after update_coins reports "1" and finishes the page.
		assertEquals("1", awaitLua(31));
		assertTrue(page.isFinishing());
		// reload() must not throw after the page has closed.
		WebViewBridge.reload();

		page = open(texas, "http://shop.test/other", 32);
		// The close button on a page that never called update_coins reports "".
		page.btnClose.performClick();
		assertEquals("", awaitLua(32));
		assertTrue(page.isFinishing());
	}

	@Test
	public void backToClientLinkClosesOtherLinksLoadInPlaceAndReloadReloads() throws Exception {
		Texas texas = launch();
		WebViewBridge page = open(texas, "http://shop.test/a", 33);
		// The shadow is kept here because BackToClient later sets WebViewBridge.webView to null.
		ShadowWebView web = shadowOf(WebViewBridge.webView);
		WebViewClient client = web.getWebViewClient();

		// An ordinary link returns true and is loaded by the page itself, which stays open.
		assertTrue(client.shouldOverrideUrlLoading(WebViewBridge.webView, "http://shop.test/b"));
		assertEquals("http://shop.test/b", web.getLastLoadedUrl());
		assertFalse(page.isFinishing());
		WebViewBridge.reload();
		assertEquals(1, web.getReloadInvocations());

		// A link whose query has Do=BackToClient is not loaded. It reports "" to Lua, clears the
		// static webView and finishes the page, so the last loaded URL stays /b.
		client.shouldOverrideUrlLoading(WebViewBridge.webView, "http://shop.test/c?Do=BackToClient");
		assertEquals("", awaitLua(33));
		assertNull(WebViewBridge.webView);
		assertTrue(page.isFinishing());
		assertEquals("http://shop.test/b", web.getLastLoadedUrl());
	}
}
