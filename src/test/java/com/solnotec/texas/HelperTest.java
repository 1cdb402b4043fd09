/*
 * Robolectric tests for Helper's device, dialog and system calls and for the analytics bridges,
 * each run against a freshly launched Texas. Robolectric shadows stand for the system services, so
 * a test can set what Helper reads and check what it changed. The analytics and feedback libraries
 * are checked through the log lines they write under their own tags.
 */
package com.solnotec.texas;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.os.Process;
import android.text.ClipboardManager;
import android.view.View;

import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.openudid.OpenUDID_manager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

	/**
	 * Returns the messages logged under tag, in the order they were logged.
	 */
	static List<String> logs(String tag) {
		List<String> l = new ArrayList<String>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) l.add(i.msg);
		return l;
	}

	static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void openUdidStaysTheSameAcrossCallsAndRestart() {
		// Clearing the cached static forces the id to be read or created again.
		ReflectionHelpers.setStaticField(OpenUDID_manager.class, "openUDID", null);
		TexasTestSupport.launch();
		String id = Helper.getOpenUDID();
		// The id is 32 characters long and stays the same across calls.
		assertEquals(32, id.length());
		assertEquals(id, Helper.getOpenUDID());
		// a restart loses the static but keeps the app's SharedPreferences
		ReflectionHelpers.setStaticField(OpenUDID_manager.class, "openUDID", null);
		TexasTestSupport.launch();
		assertEquals(id, Helper.getOpenUDID());
	}

	@Test
	public void deviceQueries() {
		Texas t = TexasTestSupport.launch();
		shadowOf(t.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager tm = shadowOf((android.telephony.TelephonyManager) t.getSystemService(Context.TELEPHONY_SERVICE));
		tm.setDeviceId("356938035643809");
		assertEquals("356938035643809", Helper.getDeviceId());
		// With no id, or a blank one, getDeviceId falls back to the current time in milliseconds,
		// so the result must lie between the clock readings taken before and after the call.
		for (String none : new String[] {null, "  "}) {
			tm.setDeviceId(none);
			long before = System.currentTimeMillis();
			long got = Long.parseLong(Helper.getDeviceId());
			assertTrue(got >= before && got <= System.currentTimeMillis());
		}

		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) t.getSystemService(Context.CONNECTIVITY_SERVICE));
		// No active network gives 0.
		cm.setActiveNetworkInfo(null);
		assertEquals(0, Helper.getNetworkInfo());
		// An active network that is not available also gives 0.
		cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, 1, 0, false, true));
		assertEquals(0, Helper.getNetworkInfo());
		// With wifi available and mobile disconnected, the result is 1; with no mobile network at
		// all it stays 1.
		cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, 1, 0, true, true));
		cm.setNetworkInfo(0, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, 0, 0, true, false));
		cm.setNetworkInfo(1, ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, 1, 0, true, true));
		assertEquals(1, Helper.getNetworkInfo());
		cm.setNetworkInfo(0, null); // a wifi-only tablet has no mobile network
		assertEquals(1, Helper.getNetworkInfo());
		// A connected mobile network gives 2.
		cm.setNetworkInfo(0, ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, 0, 0, true, true));
		assertEquals(2, Helper.getNetworkInfo());

		// The duration is truncated to whole milliseconds, so 250.7 becomes 250.
		Helper.vibrator(250.7f);
		ShadowVibrator v = shadowOf((android.os.Vibrator) t.getSystemService(Context.VIBRATOR_SERVICE));
		assertTrue(v.isVibrating());
		assertEquals(250, v.getMilliseconds());

		Helper.copyToPasteboard("room 42");
		assertEquals("room 42", ((ClipboardManager) t.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		ShadowAudioManager am = shadowOf((android.media.AudioManager) t.getSystemService(Context.AUDIO_SERVICE));
		am.setIsMusicActive(true);
		// isPlaying answers the strings "1" and "0", not a boolean.
		assertEquals("1", Helper.isPlaying());
		am.setIsMusicActive(false);
		assertEquals("0", Helper.isPlaying());
	}

	@Test
	public void showAlertButtonsAndErrors() {
		Texas t = TexasTestSupport.launch();
		String ok = t.getString(R.string.confirm), no = t.getString(R.string.cancel);
		// Button labels are comma-separated with confirm first. With two labels, the first becomes
		// the positive button and the second the negative one.
		Helper.showAlert("Bet", "Raise?", ok + "," + no, 0);
		AlertDialog a = latest();
		assertTrue(a.isShowing());
		assertEquals("Bet", shadowOf(a).getTitle().toString());
		assertEquals("Raise?", shadowOf(a).getMessage().toString());
		assertEquals(ok, a.getButton(BUTTON_POSITIVE).getText().toString());
		assertEquals(no, a.getButton(BUTTON_NEGATIVE).getText().toString());

		// A single label shows only the positive button, and each call builds a new dialog.
		Helper.showAlert("Won", "You won", ok, 0);
		AlertDialog b = latest();
		assertNotSame(a, b);
		assertEquals("Won", shadowOf(b).getTitle().toString());
		assertEquals("You won", shadowOf(b).getMessage().toString());
		assertEquals(View.VISIBLE, b.getButton(BUTTON_POSITIVE).getVisibility());
		assertEquals(View.GONE, b.getButton(BUTTON_NEGATIVE).getVisibility());

		// Labels in the other order are refused: no dialog is built, and the parameter-error
		// message is logged under that tag.
		Helper.showAlert("X", "Y", no + "," + ok, 0);
		assertSame(b, latest());
		assertEquals(List.of("参数错误"), logs("echodjb------>"));
	}

	@Test
	public void exitAppDirectlyOrAfterAsking() {
		Texas t = TexasTestSupport.launch();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// exitApp(false) first asks with the exit_content message.
		Helper.exitApp(false);
		AlertDialog a = latest();
		assertEquals(t.getString(R.string.exit_content), shadowOf(a).getMessage().toString());
		// Cancelling closes the dialog, with no kill reported to analytics and no process killed.
		a.getButton(BUTTON_NEGATIVE).performClick();
		main.idle();
		assertFalse(a.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(logs("MobclickAgent").contains("onKillProcess"));

		Helper.exitApp(false);
		// Confirming reports onKillProcess and kills the process.
		latest().getButton(BUTTON_POSITIVE).performClick();
		main.idle();
		assertTrue(logs("MobclickAgent").contains("onKillProcess"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// Resets the shadows so that the direct exit is checked on its own.
		ShadowProcess.reset();
		ShadowLog.clear();
		Helper.exitApp(true);
		assertTrue(logs("MobclickAgent").contains("onKillProcess"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void screenCallsAndLuaCallback() throws Exception {
		Texas t = TexasTestSupport.launch();
		Helper.showActivityIndicator("Loading");
		ProgressDialog first = (ProgressDialog) ShadowDialog.getLatestDialog();
		// A second indicator replaces the first instead of stacking, and the user cannot cancel
		// it.
		Helper.showActivityIndicator("Dealing");
		ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertFalse(first.isShowing());
		assertTrue(p.isShowing());
		assertEquals("Dealing", shadowOf(p).getMessage().toString());
		assertFalse(shadowOf(p).isCancelable());
		Helper.hideActivityIndicator();
		assertFalse(p.isShowing());

		// openURL starts a VIEW intent with the URL as its data.
		Helper.openURL("http://example.com/rules");
		Intent i = shadowOf(t).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://example.com/rules", i.getDataString());

		Helper.log_for_lua("hello lua");
		assertEquals("hello lua", ShadowToast.getTextOfLatestToast());

		// doTest sends "1" to callback 7 and then releases that callback.
		Helper.doTest(7);
		assertEquals("1", TexasTestSupport.awaitLua(7));
		assertTrue(TexasTestSupport.released(7));
	}

	@Test
	public void analyticsBridges() throws Exception {
		TexasTestSupport.launch();
		// Drops the log lines from launch, so only the bridge calls are counted.
		ShadowLog.clear();
		MobClickBridge.event("deal");
		MobClickBridge.event("deal", "vip");
		MobClickBridge.beginEvent("hand");
		MobClickBridge.endEvent("hand");
		// Each bridge call maps to one analytics call, logged with its arguments.
		assertEquals(List.of("onEvent deal", "onEvent deal vip", "onEventBegin hand", "onEventEnd hand"),
				logs("MobclickAgent"));

		// Clears the stored user info, so the first feedback call starts empty.
		new FeedbackAgent(null).setUserInfo(null);
		MobClickBridge.showFeedback(5, "bob", 9);
		// A remark added between calls survives the next showFeedback, which adds its own uid and
		// name alongside it.
		new FeedbackAgent(null).getUserInfo().getRemark().put("seat", "3");
		MobClickBridge.showFeedback(6, "ann", 9);
		List<String> fb = logs("FeedbackAgent");
		assertEquals(2, fb.size());
		for (String s : new String[] {"uid=5", "uname=bob", "appid=9"}) assertTrue(fb.get(0).contains(s));
		for (String s : new String[] {"uid=6", "uname=ann", "seat=3"}) assertTrue(fb.get(1).contains(s));

		// init returns true in both modes. With debug off it sends at launch and turns on
		// exception catching; with debug on it sends instantly.
		assertTrue(MTABridge.init("mta", false));
		assertTrue(MTABridge.init("mta", true));
		assertEquals(List.of("setDebugEnable false", "setAutoExceptionCaught true", "setStatSendStrategy APP_LAUNCH",
				"setDebugEnable true", "setStatSendStrategy INSTANT"), logs("StatConfig"));
		MTABridge.event("fold", "river");
		// The value goes out as a one-entry map under the key "label".
		assertEquals(List.of("trackCustomKVEvent fold {label=river}"), logs("StatService"));
	}
}
