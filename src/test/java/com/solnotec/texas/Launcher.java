/*
 * Runs the Texas activity through its full start under Robolectric and prints, instead of
 * asserting, what came up: the content view and its first child, whether the splash dialog shows,
 * and every broadcast the app sent with its shortcut name. Setting ShadowLog.stream copies the
 * app's log output to standard output as well.
 */
package com.solnotec.texas;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: `mvn -q test -Dtest=Launcher` launches Texas and prints what opened. Surefire's
 * default includes leave it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		ShadowLog.stream = System.out;
		Texas texas = Robolectric.buildActivity(Texas.class).create().start().resume().visible().get();
		System.out.println("Launched: " + texas.getClass().getName());
		System.out.println("Content view: " + texas.findViewById(android.R.id.content)
				.getClass().getSimpleName() + " holding "
				+ ((android.view.ViewGroup) texas.findViewById(android.R.id.content)).getChildAt(0));
		System.out.println("Splash dialog showing: "
				+ (Texas.mSplashDialog != null && Texas.mSplashDialog.isShowing()));
		// Waits 2.5 s of real time and then runs whatever the main looper has queued, so work
		// delayed at launch has run before the broadcasts are listed.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> broadcasts = shadowOf(texas.getApplication()).getBroadcastIntents();
		for (Intent intent : broadcasts) {
			System.out.println("Broadcast: " + intent.getAction() + " name="
					+ intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		}
	}
}
