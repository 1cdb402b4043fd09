/*
 * Tests Weibo friend lists and sharing through MyShareSDK. SinaWeiboAPI's requests to
 * api.weibo.com reach a LocalServer, whose reply each test sets and whose last request each test
 * checks. setUp clears the static token so that each test decides whether a sign-in happens.
 * tearDown stops the server, but the host route stays set for the JVM.
 */
package com.solnotec.texas;

import static com.solnotec.texas.TexasTestSupport.*;
import static org.junit.Assert.*;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SinaWeiboAPITest {
	private Texas texas;
	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		texas = launch();
		// This is set after launch, so the token is null whatever launch left in it.
		SinaWeiboAPI.mAccessToken = null;
		server = new LocalServer();
		server.route("api.weibo.com");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String body() throws Exception {
		// The request body as SinaWeiboAPI sent it, read as UTF-8.
		return new String(server.body, "UTF-8");
	}

	@Test
	public void friendListSignsInKeepsTokenAndReportsFriends() throws Exception {
		// The escaped quote in the first screen_name checks that the JSON handed to Lua escapes it
		// again as a\"b.
		server.reply = "{\"total_number\":7,\"users\":[{\"screen_name\":\"a\\\"b\",\"id\":1,\"profile_image_url\":\"p\"},"
				+ "{\"screen_name\":\"b\",\"id\":2,\"profile_image_url\":\"q\"}]}";
		// The arguments map to the query below: page 3 becomes page=3 and 5 becomes count=5, and
		// the answer goes to id 40.
		MyShareSDK.getFriendList(1, 3, 5, 40);
		assertEquals("{\"total\":7,\"data\":[{\"uname\":\"a\\\"b\",\"upic\":\"p\"},{\"uname\":\"b\",\"upic\":\"q\"}]}",
				awaitLua(40));
		// The token from the automatic sign-in must have been saved by AccessTokenKeeper as well
		// as held in memory.
		Oauth2AccessToken kept = AccessTokenKeeper.readAccessToken(texas);
		assertTrue(kept.isSessionValid());
		assertEquals(SinaWeiboAPI.mAccessToken.getToken(), kept.getToken());
		assertEquals("/2/friendships/friends/bilateral.json", server.path);
		assertEquals("access_token=" + kept.getToken() + "&uid=" + kept.getUid() + "&count=5&page=3",
				server.query);
		// An empty user list still gives well-formed output, with total 0 and an empty data array.
		server.reply = "{\"total_number\":0,\"users\":[]}";
		MyShareSDK.getFriendList(1, 1, 5, 44);
		assertEquals("{\"total\":0,\"data\":[]}", awaitLua(44));
	}

	@Test
	public void friendListWithTokenReportsOneForNonJsonReply() throws Exception {
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken("tk");
		token.setUid("9");
		token.setExpiresTime(System.currentTimeMillis() + 60000);
		// A valid in-memory token skips sign-in; it lasts one minute, which outlives the test.
		SinaWeiboAPI.mAccessToken = token;
		// A reply that is not JSON makes the friend list report "1".
		server.reply = "busy";
		MyShareSDK.getFriendList(1, 1, 5, 41);
		assertEquals("1", awaitLua(41));
		assertTrue(server.query.startsWith("access_token=tk&uid=9&"));
		// A token set only in memory is never written to AccessTokenKeeper, so the keeper still
		// reads back an empty token.
		assertEquals("", AccessTokenKeeper.readAccessToken(texas).getToken());
	}

	@Test
	public void shareSignsInAndPostsTextWithUrl() throws Exception {
		MyShareSDK.share(1, "T", "hello", "img", "d", "http://u", 42);
		assertEquals("0", awaitLua(42));
		assertEquals("POST /2/statuses/upload_url_text.json", server.method + " " + server.path);
		assertEquals("access_token=" + SinaWeiboAPI.mAccessToken.getToken()
				+ "&status=hello+http%3A%2F%2Fu&url=img", body());
	}

	@Test
	public void inviteMentionsFriendsBeforeTextThatHoldsUrl() throws Exception {
		// The friends array ["a","b"] becomes the prefix "@a @b " in front of the text; @ is
		// encoded as %40.
		MyShareSDK.shareInviteFriend("see http://x", "img", "http://u", "[\"a\",\"b\"]", 0, 43);
		assertEquals("0", awaitLua(43));
		assertTrue(body().endsWith("&status=%40a+%40b+see+http%3A%2F%2Fx&url=img"));
	}
}
