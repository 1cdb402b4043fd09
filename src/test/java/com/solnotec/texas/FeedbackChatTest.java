/*
 * Robolectric tests for the feedback chat. start() resets FeedbackChat's statics, registers the id
 * that receives history page requests and opens the screen, whose callback 60 gets the open notice
 * and sent text. Rows arrive as JSON arrays of name, text, time and date: addNewMsg brings new
 * ones and addHistoryMsg brings older pages. rows() renders the adapter to strings, so order and
 * date headers can be compared. pull() presses and drags the list without lifting, as a
 * pull-to-refresh gesture.
 */
package com.solnotec.texas;

import static com.solnotec.texas.TexasTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackChatTest {

	Texas texas;
	FeedbackChat chat;
	ListView list;
	TextView input;
	String avatar = "";

	void open() {
		// avatar is either empty or a URL served by the test server.
		FeedbackChat.open(1, "Alice", "", avatar, 20, 60);
		shadowOf(Looper.getMainLooper()).idle();
		chat = Robolectric.buildActivity(FeedbackChat.class, shadowOf(texas).getNextStartedActivity()).setup().get();
		list = chat.findViewById(R.id.listview);
		input = chat.findViewById(R.id.et_sendmessage);
		shadowOf(chat).setCurrentFocus(input); // Robolectric gives no view the initial focus
	}

	void start(int pullId) {
		texas = launch();
		// -1 marks no open screen, and closing restores it.
		FeedbackChat.s_callbackId = -1;
		FeedbackChat.contentUncompleted = "";
		FeedbackChat.init(pullId);
		open();
	}

	void pull(int dy) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// No ACTION_UP follows, so each call begins a fresh press-and-drag.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
	}

	/** Each row as "name time content date", with "-" when the date is hidden. */
	List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View r = list.getAdapter().getView(i, null, list);
			boolean dated = r.findViewById(R.id.tv_date).getVisibility() == View.VISIBLE;
			rows.add(text(r, R.id.tv_userName) + text(r, R.id.tv_time) + " " + text(r, R.id.tv_chatMsg) + " "
					+ (dated ? text(r, R.id.tv_date) : "-"));
		}
		return rows;
	}

	// Lua sends rows newest first; the list shows them oldest first.
	@Test
	public void feedbackOpensShowsDaysPullsPagesSendsAndCloses() throws Exception {
		start(50);
		assertEquals("open_feedback_list", awaitLua(60));
		assertEquals("Alice", text(chat.getWindow().getDecorView(), R.id.uname));

		FeedbackChat.addNewMsg("[[\"B\",\"y\",\"11:00\",\"2024-01-01\"],[\"A\",\"x\",\"10:00\",\"2024-01-01\"]]");
		FeedbackChat.addNewMsg("[[\"A\",\"z\",\"09:00\",\"2024-01-02\"]]");
		// The second row of a day hides its date, and a new day shows its own date.
		assertEquals(Arrays.asList("A - 10:00 x 2024-01-01", "B - 11:00 y -", "A - 09:00 z 2024-01-02"), rows());

		// A 300-pixel drag asks nothing; a drag of more than 300 asks for page "2".
		pull(300);
		assertTrue(luaCalls(50).isEmpty());
		pull(301);
		// This pull asks nothing more while page 2 is still awaited.
		pull(400);
		assertEquals(Arrays.asList("2"), luaCalls(50));
		FeedbackChat.addHistoryMsg("[[\"C\",\"o2\",\"08:30\",\"2024-01-01\"],[\"C\",\"o1\",\"08:00\",\"2023-12-31\"]]");
		// Older rows go on top, and the first day's date moves to that day's earliest row.
		assertEquals(Arrays.asList("C - 08:00 o1 2023-12-31", "C - 08:30 o2 2024-01-01", "A - 10:00 x -",
				"B - 11:00 y -", "A - 09:00 z 2024-01-02"), rows());
		pull(301);
		// An empty page ends paging: the no-more-history toast shows and the next pull asks
		// nothing.
		FeedbackChat.addHistoryMsg("");
		pull(301);
		assertEquals(Arrays.asList("2", "3"), luaCalls(50));
		assertEquals("没有更多历史信息", ShadowToast.getTextOfLatestToast());

		// Line breaks are stripped, so "a\nb\r" is sent as "ab", and the input clears.
		input.setText("a\nb\r");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("", input.getText().toString());
		input.setText("draft");
		// Opening while the screen is already open starts no second screen.
		FeedbackChat.open(1, "Alice", "", "", 20, 61);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(texas).getNextStartedActivity());
		chat.findViewById(R.id.closebut).performClick();
		assertEquals(Arrays.asList("open_feedback_list", "ab"), luaCalls(60));
		assertTrue(chat.isFinishing());
		// Closing resets the callback id to -1.
		assertEquals(-1, FeedbackChat.s_callbackId);
		// a later session pages from the start again
		FeedbackChat.init(51);
		open();
		// The unsent draft outlives closing.
		assertEquals("draft", input.getText().toString());
		pull(301);
		assertEquals(Arrays.asList("2"), luaCalls(51));
	}

	@Test
	public void nonSquareAvatarKeepsItsWidthAndHeight() {
		// A 60 by 40 bitmap keeps both its width and its height after rounding.
		Bitmap round = FeedbackChat.toRoundCorner(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888), 15);
		assertEquals(60, round.getWidth());
		assertEquals(40, round.getHeight());
	}

	@Test
	public void remoteAvatarShowsOnceFetched() throws Exception {
		LocalServer server = new LocalServer();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// ISO-8859-1 maps each byte to one char, so the server replies with the exact PNG bytes.
		server.reply = new String(png.toByteArray(), "ISO-8859-1");
		avatar = server.url("/pic.png");
		start(53);
		// The avatar loads in the background, so this polls up to 250 times at 20 ms, about 5 s,
		// before giving up.
		for (int i = 0; i < 250 && avatarWidth() != 10; i++) {
			idleFor(20);
		}
		assertEquals(10, avatarWidth());
		server.stop();
	}

	int avatarWidth() {
		return ((BitmapDrawable) chat.picView.getBackground()).getBitmap().getWidth();
	}

	@Test
	public void pullBelowTheTopAsksNothing() throws Exception {
		start(52);
		// Builds one JSON array of 40 identical rows by dropping the leading comma.
		FeedbackChat.addNewMsg("[" + ",[\"A\",\"x\",\"1\",\"2024-01-01\"]".repeat(40).substring(1) + "]");
		// Lets the list lay out its rows before it is scrolled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.scrollListBy(1000);
		assertTrue(list.getFirstVisiblePosition() > 0);
		// A pull counts only while the first row sits at the top, so this one asks nothing.
		pull(400);
		assertTrue(luaCalls(52).isEmpty());
	}
}
