/*
 * Robolectric tests for the image picker and for Helper.uploadFile. The picker is opened through
 * ImagePickerBridge, its gallery and camera intents are answered with results, and the JSON each
 * flow sends to its Lua callback is checked against a temp file of fixed bytes. Uploads go to a
 * local test server, whose reply and status the test sets and whose received request it inspects.
 */
package com.solnotec.texas;

import static com.solnotec.texas.TexasTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
	/**
	 * Fixed bytes that the copied and uploaded files are compared against.
	 */
	static final byte[] BYTES = {(byte) 0xff, (byte) 0xd8, 0, 10, 'j', 'p', 'g'};

	static File temp() throws Exception {
		File f = File.createTempFile("pic", ".jpg");
		// Each temp file is removed when the JVM exits.
		f.deleteOnExit();
		Files.write(f.toPath(), BYTES);
		return f;
	}

	// Stands in for the MediaStore, which the framework asks to scan the camera's file Uri.
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Answers any call with EXTRA_STREAM set to a file Uri built from the argument; the other
		 * operations return nothing.
		 */
		public Bundle call(String m, String a, Bundle e) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(a)));
			return b;
		}
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	ShowImagePicker openPicker(Texas texas, int id) {
		ImagePickerBridge.showPicker(id);
		// showPicker posts its start to the main looper, so the looper is idled before the intent
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(texas).getNextStartedActivity();
		assertEquals(ShowImagePicker.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(ShowImagePicker.class, started).setup().get();
	}

	@Test
	public void galleryAndCameraReachLuaAsFilesAndCancelReportsNothing() throws Exception {
		Texas texas = launch();
		ShowImagePicker picker = openPicker(texas, 11);
		picker.findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity sp = shadowOf(picker);
		Intent pick = sp.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A file Uri stands in for the gallery's pick, and the picker copies it into its own file.
		sp.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(temp())));
		assertTrue(picker.isFinishing());

		String result = awaitLua(11);
		String prefix = "{\"success\":true,\"filepath\":\"";
		assertTrue(result, result.startsWith(prefix) && result.endsWith("\"}"));
		// Strips the JSON wrapper to get the path, and the file at that path must hold BYTES.
		String path = result.substring(prefix.length(), result.length() - 2);
		assertArrayEquals(BYTES, Files.readAllBytes(new File(path).toPath()));
		assertTrue(released(11));

		// The camera saves to EXTRA_OUTPUT and returns no data.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		picker = openPicker(texas, 13);
		picker.findViewById(R.id.btn_take_photo).performClick();
		sp = shadowOf(picker);
		Intent capture = sp.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera returns no data, so the path reported is the file named in EXTRA_OUTPUT.
		sp.receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(prefix + out.getPath() + "\"}", awaitLua(13));

		// A cancelled gallery and the cancel button close the sheet and report nothing.
		picker = openPicker(texas, 12);
		picker.findViewById(R.id.btn_pick_photo).performClick();
		sp = shadowOf(picker);
		sp.receiveResult(sp.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(picker.isFinishing());
		picker = openPicker(texas, 12);
		picker.findViewById(R.id.btn_cancel).performClick();
		assertTrue(picker.isFinishing());
		// Waits 200 ms so that any late report would have arrived before the check.
		idleFor(200);
		assertTrue(luaCalls(12).isEmpty());
	}

	@Test
	public void uploadFilePostsFileAndReportsReplyOrFailure() throws Exception {
		launch();
		LocalServer server = new LocalServer();
		server.reply = "{\"ok\":1}";
		File file = temp();
		// Posts the file as a multipart part named "avatar" and reports to callback 21.
		Helper.uploadFile(server.url("/up"), file.getPath(), "avatar", 21);
		// The reply body is embedded as a JSON string, so its quotes arrive escaped.
		assertEquals("{\"success\":true,\"code\":200,\"response\":\"{\\\"ok\\\":1}\"}", awaitLua(21));
		assertTrue(released(21));
		assertEquals("POST", server.method);
		String body = new String(server.body, "ISO-8859-1");
		assertTrue(body, body.contains("name=\"avatar\""));
		assertTrue(body.contains(new String(BYTES, "ISO-8859-1")));

		server.status = 500;
		Helper.uploadFile(server.url("/up"), file.getPath(), "avatar", 22);
		// A 500 status reports success false with an empty response.
		assertEquals("{\"success\":false,\"code\":500,\"response\":\"\"}", awaitLua(22));

		server.stop();
		// With the server stopped, the callback gets an empty string and is still released.
		Helper.uploadFile(server.url("/up"), file.getPath(), "avatar", 23);
		assertEquals("", awaitLua(23));
		assertTrue(released(23));
	}
}
