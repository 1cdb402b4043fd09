/*
 * Launches Texas once. It checks that the launched Activity is Texas.instance and that the
 * Cocos2dx GL view is the first child of the content view. It also checks that the splash dialog
 * shows until hideSplashScreen hides it.
 */
package com.solnotec.texas;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TexasTest {

	@Test
	public void launchShowsGlViewAndSplashUntilHidden() {
		// Cleared first, so the dialog read below can only have come from this launch.
		Texas.mSplashDialog = null;
		Texas texas = TexasTestSupport.launch();

		assertSame(texas, Texas.instance);
		ViewGroup content = (ViewGroup) texas.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		android.app.Dialog splash = Texas.mSplashDialog;
		assertTrue(splash.isShowing());

		Texas.hideSplashScreen();
		assertFalse(splash.isShowing());
	}
}
