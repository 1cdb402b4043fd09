/*
 * Tests QQ sign-in, invite and payment through PfQQ by reading what Lua function ids receive, via
 * TexasTestSupport. Each test starts from a fresh Texas launch with QQ_OPEN_SDK cleared, so no QQ
 * session carries over between tests. After each test, UnipayPlugAPI's test result goes back to
 * RESULT_FAILED with 0, so no test inherits a stubbed payment outcome.
 */
package com.solnotec.texas;

import static com.solnotec.texas.TexasTestSupport.*;
import static org.junit.Assert.*;

import com.tencent.tauth.Tencent;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PfQQTest {

	@Before
	public void noSession() {
		Texas.mSplashDialog = null;
		// With this store cleared, launch finds no saved session; inviteWithoutSession asserts
		// exactly that before it shares.
		RuntimeEnvironment.getApplication().getSharedPreferences("QQ_OPEN_SDK", 0).edit().clear().commit();
		launch();
	}

	@After
	public void unpaid() {
		UnipayPlugAPI.setTestResult(UnipayPlugAPI.RESULT_FAILED, 0);
	}

	@Test
	public void loginRestoredAfterRestartAndLogoutSignsInAfresh() throws Exception {
		PfQQ.doSdkLogin(1);
		String first = awaitLua(1);
		JSONObject json = new JSONObject(first);
		assertEquals(PfQQ.mTencent.getAccessToken(), json.getString("token"));
		assertEquals(PfQQ.mTencent.getOpenId(), json.getString("openid"));
		assertEquals("openmobile_android", json.getString("pf"));
		assertFalse(json.getString("pay_token").isEmpty());
		assertFalse(json.getString("pfkey").isEmpty());
		// The login callback is released once it has been answered, so it cannot fire twice.
		assertTrue(released(1));

		Tencent before = PfQQ.mTencent;
		// Clearing PfQQ's static pay fields and launching again acts as a restart: the new Tencent
		// must still give the same JSON, so token, pf, pay_token and pfkey have to come from what
		// the first login stored.
		PfQQ.pf = PfQQ.pay_token = PfQQ.pfkey = null;
		launch();
		assertNotSame(before, PfQQ.mTencent);
		PfQQ.doSdkLogin(2);
		assertEquals(first, awaitLua(2));

		// Logging out both ends the session and signs in again, so id 3 receives a new token that
		// matches the current Tencent.
		PfQQ.doSdkLogOut(3);
		JSONObject fresh = new JSONObject(awaitLua(3));
		assertNotEquals(json.getString("token"), fresh.getString("token"));
		assertEquals(PfQQ.mTencent.getAccessToken(), fresh.getString("token"));
		// Function 1 was answered exactly once, even across the relaunch.
		assertEquals(Collections.singletonList(first), luaCalls(1));
	}

	@Test
	public void inviteWithoutSessionSignsInFirstAndAnswersOnce() throws Exception {
		assertFalse(PfQQ.mTencent.isSessionValid());
		MyShareSDK.share(8, "title", "text", "", "", "", 5);
		assertEquals("0", awaitLua(5));
		// Waits a little longer so that a late second answer would show up in luaCalls before the
		// single-answer check.
		idleFor(50);
		assertEquals(Collections.singletonList("0"), luaCalls(5));
		assertTrue(PfQQ.mTencent.isSessionValid());
		assertEquals("title", PfQQ.description);
		assertEquals("text", PfQQ.message);
	}

	@Test
	public void payNeedsLoginOnceThenReportsResult() throws Exception {
		// Paying without a session reports "3", once only.
		PfQQ.doSdkPay(7, 6, "", "chips", "o1", "", "u", "n");
		assertEquals("3", awaitLua(7));
		idleFor(50);
		assertEquals(Collections.singletonList("3"), luaCalls(7));

		PfQQ.doSdkLogin(8);
		awaitLua(8);
		PfQQ.doSdkPay(9, 6, "", "chips", "o2", "", "u", "n");
		// Once signed in, pay reports "1" before this test sets any Unipay result.
		assertEquals("1", awaitLua(9));

		int id = 10;
		// Each row holds the two values for setTestResult and the string Lua must get: for
		// example, row {0, 1, 2} sets (0, 1) and expects "2".
		for (int[] r : new int[][] { { 0, 0, 0 }, { 0, 1, 2 }, { 0, 2, 1 }, { 2, 0, 2 } }) {
			UnipayPlugAPI.setTestResult(r[0], r[1]);
			// Each pay uses a new id and order name, so one payment's answer cannot be mistaken
			// for another's.
			PfQQ.doSdkPay(id, 6, "", "chips", "o" + id, "", "u", "n");
			// Arrays.toString(r) names the failing row in the assertion message.
			assertEquals(Arrays.toString(r), "" + r[2], awaitLua(id++));
		}
	}
}
