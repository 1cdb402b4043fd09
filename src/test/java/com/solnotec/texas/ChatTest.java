/*
 * Robolectric tests for the group chat screen. Each test launches Texas, resets Chat's static
 * state, queues messages and opens the screen, then drives it through typing, the face grid, the @
 * list and touches. What the screen sends out is read per callback id through the test support.
 * Rows are built straight from the adapter so that view recycling can be checked.
 */
package com.solnotec.texas;

import static com.solnotec.texas.TexasTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	Texas texas;
	Chat chat;
	EditText input;

	void open(String... msgs) {
		for (String m : msgs) {
			Chat.addNewMsg(m);
		}
		// The fourth argument is a JSON list of names for the @ list, one of them blank. Callback
		// 42 receives the sent text. With 2, the list opens with only the two newest queued
		// messages.
		Chat.open(1, "me", "", "[\"bob\",\"\"]", 2, 42);
		// Chat.open posts its start to the main looper, so the looper must be idled before the
		// started intent exists.
		shadowOf(Looper.getMainLooper()).idle();
		chat = Robolectric.buildActivity(Chat.class, shadowOf(texas).getNextStartedActivity()).setup().get();
		input = chat.findViewById(R.id.et_sendmessage);
		shadowOf(chat).setCurrentFocus(input); // Robolectric gives no view the initial focus
	}

	AdapterView<?> list(int id) {
		return chat.findViewById(id);
	}

	View row(int i, View old) {
		return list(R.id.listview).getAdapter().getView(i, old, list(R.id.listview));
	}

	static Drawable bg(View row) {
		return row.findViewById(R.id.emo_img).getBackground();
	}

	Bitmap face(int n) throws Exception {
		return BitmapFactory.decodeStream(texas.getAssets().open("res/img/chat/face/" + n + ".png"));
	}

	void touch(int id) {
		chat.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	void drag(float y0, float y1) {
		View list = list(R.id.listview);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, y1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, y1, 0));
	}

	void start() {
		texas = launch();
		Chat.init();
		// The draft survives closing, so it is cleared here to keep earlier tests from leaking
		// into this one.
		Chat.contentUncompleted = "";
	}

	@Test
	public void chatShowsNewestSendsTextFacesAndNamesAndKeepsDraft() throws Exception {
		start();
		open("[\"a\",\"one\"]", "[\"b\",\"two\"]", "[\"c\",\"three\"]");
		assertEquals(2, list(R.id.listview).getCount());
		assertEquals("b : ", text(row(0, null), R.id.tv_userName));
		assertEquals("three", text(row(1, null), R.id.tv_chatMsg));

		input.setText("hi\nthere\r\n");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// Line breaks are stripped before sending, so "hi\nthere\r\n" arrives as "hithere", and
		// the input clears.
		assertEquals("hithere", awaitLua(42));
		assertEquals("", input.getText().toString());

		touch(R.id.btn_emotion);
		assertEquals(12, list(R.id.emo_gridView1).getCount());
		// Grid position 2 sends "[emo-3]". The row only appears once that message comes back
		// through addNewMsg.
		list(R.id.emo_gridView1).performItemClick(null, 2, 0);
		Chat.addNewMsg("[\"me\",\"[emo-3]\"]");
		assertEquals(Arrays.asList("hithere", "[emo-3]"), luaCalls(42));
		View emo = row(2, null);
		assertEquals("", text(emo, R.id.tv_chatMsg));
		Bitmap shown = ((BitmapDrawable) bg(emo)).getBitmap();
		assertTrue(shown.sameAs(face(3)));
		assertFalse(shown.sameAs(face(2)));

		input.setText("x");
		touch(R.id.btn_at);
		list(R.id.at_listview).performItemClick(null, 0, 0);
		assertEquals("x@bob ", input.getText().toString());

		drag(10, 200); // a vertical scroll keeps the chat open, a tap on the list closes it
		assertFalse(chat.isFinishing());
		// A 2-pixel move counts as a tap and closes the chat.
		drag(10, 12);
		assertTrue(chat.isFinishing());
		// Closing resets the callback id to 0.
		assertEquals(0, Chat.s_callbackId);
		// Reopening with nothing queued shows two rows again and restores the draft.
		open();
		assertEquals(2, list(R.id.listview).getCount());
		assertEquals("x@bob ", input.getText().toString());
	}

	@Test
	public void badFaceBlankNameAndEmptyInputChangeNothing() throws Exception {
		start();
		// Face 13 lies beyond the grid's 12, so its row shows the raw tag as text with no
		// background.
		open("[\"a\",\"[emo-1]\"]", "[\"a\",\"[emo-13]\"]");
		View v = row(0, null);
		assertNotNull(bg(v));
		// Passing v back must reuse it, which is what lets a stale background show.
		assertSame(v, row(1, v));
		assertEquals("[emo-13]", text(v, R.id.tv_chatMsg));
		assertNull(bg(v));
		Chat.addNewMsg("[\"a\",\"hi\"]");
		// Row 0 puts a face on v, and row 2, a text message, must clear it again.
		row(2, row(0, v));
		assertNull(bg(v));

		// Sending empty input sends nothing, and the blank name at position 1 inserts nothing.
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		touch(R.id.btn_at);
		list(R.id.at_listview).performItemClick(null, 1, 0);
		assertEquals("", input.getText().toString());
		assertTrue(luaCalls(42).isEmpty());
	}
}
