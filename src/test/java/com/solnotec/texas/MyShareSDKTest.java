/*
 * Robolectric tests for MyShareSDK and ShareSDKBridge. Platforms are chosen by type number, and
 * each call reports a status to its Lua callback, which is read here as a list per id. In the
 * assertions, 0 follows a finished share or a granted authorization and 1 a missing authorization
 * or a failure; some calls report nothing at all.
 */
package com.solnotec.texas;

import static com.solnotec.texas.TexasTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyShareSDKTest {
	private Texas texas;

	@Before
	public void setUp() throws Exception {
		// Empties ShareSDK's static platform map, so each test starts with no platform set up or
		// authorized.
		Field platforms = ShareSDK.class.getDeclaredField("platforms");
		platforms.setAccessible(true);
		((Map<?, ?>) platforms.get(null)).clear();
		texas = launch();
	}

	private static void share(int type, int id) {
		MyShareSDK.share(type, "Title", "Text", "img", "desc", "http://u", id);
	}

	private static void multi(String types, int id) {
		MyShareSDK.shareToMultiplePlatforms(types, "T", "X", "i", "d", "u", id);
	}

	/**
	 * Joins each id's calls as printed lists, so two ids with one 0 each give "[0][0]".
	 */
	private static String calls(int... ids) {
		String all = "";
		for (int id : ids) {
			all += luaCalls(id);
		}
		return all;
	}

	@Test
	public void sharesToWechatAfterAuthorization() {
		assertFalse(MyShareSDK.isAut(3));
		MyShareSDK.getAuthorization(3, 11);
		assertTrue(released(11) && MyShareSDK.isAut(3));
		share(3, 12);
		assertEquals("[0][0]", calls(11, 12));
	}

	@Test
	public void unauthorizedQZoneShareAuthorizesInsteadOfReporting() {
		MyShareSDK.isAuthorization(4, 13);
		// An unauthorized share reports nothing and authorizes instead, so the next check answers
		// 0.
		share(4, 14);
		MyShareSDK.isAuthorization(4, 15);
		assertEquals("[1][][0]", calls(13, 14, 15));
	}

	@Test
	public void authorizationStateFollowsSignIn() {
		assertFalse(MyShareSDK.isAut(1) || MyShareSDK.isAut(2));
		MyShareSDK.isAuthorization(1, 16);
		MyShareSDK.isAuthorization(2, 17);
		MyShareSDK.getAuthorization(1, 18);
		MyShareSDK.getAuthorization(2, 19);
		MyShareSDK.isAuthorization(1, 20);
		MyShareSDK.isAuthorization(2, 21);
		// Type 5 stays unauthorized and answers 1, while types 1 and 2 answer 0 once authorized.
		MyShareSDK.isAuthorization(5, 22);
		assertTrue(MyShareSDK.isAut(1) && MyShareSDK.isAut(2) && !MyShareSDK.isAut(5));
		assertEquals("[1][1][0][0][0][0][1]", calls(16, 17, 18, 19, 20, 21, 22));
	}

	@Test
	public void emailOpensChooserMessageCancelsUnknownFails() {
		// Type 6 opens a mail chooser with the title as subject and the text as body, and reports
		// nothing.
		share(6, 23);
		Intent chooser = shadowOf(texas).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("Title", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));
		share(7, 24);
		// Type 7 reports 2, and the unknown type 9 reports 1.
		share(9, 25);
		assertEquals("[][2][1]", calls(23, 24, 25));
	}

	@Test
	public void multipleSharesToAuthorizedDefaultsAndReportsOnce() throws Exception {
		LocalServer server = new LocalServer();
		// Sends the Weibo API host to the local server, so the share's upload request can be seen.
		server.route("api.weibo.com");
		MyShareSDK.getAuthorization(1, 26);
		// "{}" names no platform, so the share goes to the authorized ones and reports once.
		multi("{}", 27);
		assertEquals("0", awaitLua(27));
		assertEquals("/2/statuses/upload_url_text.json", server.path);
		server.stop();
		// Drops the static Weibo token before the next shares.
		SinaWeiboAPI.mAccessToken = null;
		MyShareSDK.getAuthorization(4, 26);
		multi("{}", 28);
		assertFalse(MyShareSDK.isAut(2));
		MyShareSDK.getAuthorization(2, 26);
		multi("{}", 29);
		// A types string that is not JSON reports 1.
		multi("x", 30);
		// Lets any late report arrive before the lists are compared.
		idleFor(50);
		assertEquals("[0][0][0][1]", calls(27, 28, 29, 30));
	}

	@Test
	public void shareAllReportsThroughCallbackOnlyWhenShared() throws Exception {
		// With nothing authorized, shareAll reports nothing to callback 29.
		MyShareSDK.shareAll(false, "i", "T", "X", "u", "d", 29);
		MyShareSDK.getAuthorization(3, 30);
		MyShareSDK.shareAll(false, "i", "T", "X", "u", "d", 31);
		assertEquals("0", awaitLua(31));
		assertTrue(luaCalls(29).isEmpty());
	}

	@Test
	public void shareErrorWithoutMessageReportsFailure() throws Exception {
		share(7, 33);
		Field listener = MyShareSDK.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((PlatformActionListener) listener.get(null)).onError(null, Platform.ACTION_SHARE, new Throwable());
		assertEquals("[2, 1]", calls(33));
	}

	@Test
	public void loginWithoutPlatformNameReportsFailure() throws Exception {
		ShareSDKBridge.login(0, 32);
		// Type 0 gives no platform name, and the string "null" is reported.
		assertEquals("null", awaitLua(32));
	}

	@Test
	public void getAddrReadsThirdFieldOfOkReply() throws Exception {
		LocalServer server = new LocalServer();
		server.route("ditu.google.cn");
		// The reply is comma-separated: a leading 200 yields the third field with its quotes
		// removed.
		server.reply = "200,x,\"Some Street\"";
		assertEquals("Some Street", MyShareSDK.GetAddr("1.5", "2.5"));
		// The coordinates go at the end of the query as q=first,second.
		assertTrue(server.query.endsWith("&q=1.5,2.5"));
		server.reply = "602,x,\"Some Street\"";
		// Any other leading code yields an empty string.
		assertEquals("", MyShareSDK.GetAddr("1", "2"));
		server.stop();
	}
}
