/*
 * Exercises the chat screen between accounts A and B on the test server: a text with an emoji, a
 * switch of friend through a new intent, an empty send, a refused send, a voice note with a
 * picture, and a shared location. Each sending test checks the send states in the local message
 * database, the messages the server keeps and the rows shown. Several then log in as B with online
 * and open the chat with A to see the message pulled. setUp makes both accounts friends, and
 * tearDown closes the main screen that online leaves open.
 */
package com.valvatro.call.friends;

import static com.valvatro.call.friends.FriendsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.elrara.call.IMConst;
import com.elrara.call.db.IMDBHelper;
import com.elrara.call.db.MsgDBImpl;
import com.elrara.call.patch.R;
import com.elrara.call.patch.contact.ui.ChatActivity;
import com.elrara.call.patch.contact.ui.FriendLocationActivity;
import com.elrara.call.patch.contact.ui.FriendLocationInfoActivity;
import com.elrara.call.patch.contact.widget.ChatItemView;
import com.valvatro.call.PhoneProviders;
import com.valvatro.callserver.ServerState;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Chat between two friends: what one sends is stored, shown, kept by the stand-in and arrives
 * for the other through the pull; an empty message is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Before
	public void setUp() throws Exception {
		twoAccounts();
		friends(A, B);
	}

	@After
	public void tearDown() {
		offline();
	}

	/** The chat with a friend, as the friend's detail opens it. */
	static ChatActivity chat(String account, String nickname) {
		return launch(ChatActivity.class, intent(account, nickname));
	}

	static Intent intent(String account, String nickname) {
		Intent intent = new Intent(context(), ChatActivity.class);
		intent.putExtra("account", account);
		intent.putExtra("nickname", nickname);
		intent.putExtra("image", "");
		return intent;
	}

	/** Sending states of the conversation's messages (1 sending, 2 sent, 3 failed). */
	static String states(String account) {
		// Appends one digit per stored message in cursor order, so a voice note and then a
		// picture, both sent, read "22".
		StringBuilder s = new StringBuilder();
		Cursor c = MsgDBImpl.getInstance(context()).getMsgOne(account);
		while (c.moveToNext()) {
			s.append(c.getInt(c.getColumnIndex("sendStatus")));
		}
		c.close();
		return s.toString();
	}

	static void sent(final String account, final String states) throws Exception {
		// Polls until the digits match exactly, so an extra message or one still sending keeps the
		// wait going until until's timeout fails the test.
		until("sent " + states, new Callable<Boolean>() {
			public Boolean call() {
				return states.equals(states(account));
			}
		});
	}

	/** The rows the chat shows. */
	static ChatItemView row(ChatActivity chat, int i) {
		ListView log = (ListView) chat.findViewById(R.id.chat_log);
		// Converts an adapter position to a child index because the ListView only holds children
		// for visible rows; for example, position 1 with first visible position 0 is child 1.
		return (ChatItemView) log.getChildAt(i - log.getFirstVisiblePosition());
	}

	static void received(final ChatActivity chat, final int count) throws Exception {
		final ListView log = (ListView) chat.findViewById(R.id.chat_log);
		until(count + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// Both counts must match so that the rows are laid out as children, which row then
				// reads.
				return log.getAdapter().getCount() == count && log.getChildCount() == count;
			}
		});
	}

	@Test
	public void aTextWithAnEmojiIsSentShownAndPulledByTheFriend() throws Exception {
		ChatActivity chat = chat(B, "Bob");
		assertTrue(texts(chat).contains("Bob"));
		// Opens the emoji panel; the pumps let the panel and the input update before each next
		// step.
		chat.chat_emio(null);
		pump(200);
		ViewPager pages = (ViewPager) chat.findViewById(R.id.load_emio);
		GridView page = (GridView) pages.getChildAt(0);
		// Clicking the first emoji of the first page inserts its token, which the server later
		// holds as the bracketed text before " hi".
		page.performItemClick(page.getChildAt(0), 0, 0);
		pump(100);
		EditText input = (EditText) chat.findViewById(R.id.chatEditText);
		input.getText().append(" hi");
		pump(100);
		// The send button shows once the input has text; anEmptyMessageIsNotSent checks that it is
		// hidden while the input is empty.
		assertTrue(chat.findViewById(R.id.send).isShown());
		chat.findViewById(R.id.send).performClick();
		sent(B, "2");
		assertEquals("", input.getText().toString());
		ServerState.Msg msg = state().msgs.get(0);
		assertEquals("[表情1] hi", msg.content);
		// Type 1 is the text message; the other tests see 3 for voice, 2 for pictures and 5 for
		// locations.
		assertEquals(1, msg.type);
		received(chat, 1);
		assertEmoji((TextView) row(chat, 0).findViewById(R.id.to_msg));

		// Logs in as B, whose chat with A must show the pulled message as an incoming from_msg
		// row.
		online(B);
		ChatActivity chatB = chat(A, "Alice");
		received(chatB, 1);
		assertEmoji((TextView) row(chatB, 0).findViewById(R.id.from_msg));
	}

	static void assertEmoji(TextView text) {
		assertEquals("[表情1] hi", text.getText().toString());
		Spanned spanned = (Spanned) text.getText();
		ImageSpan[] spans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(0, spanned.getSpanStart(spans[0]));
		// The single image span covers the five characters of the bracketed token, positions 0 to
		// 5, which leaves " hi" as plain text.
		assertEquals(5, spanned.getSpanEnd(spans[0]));
	}

	@Test
	public void anOpenChatTurnsToTheFriendThatANewIntentNames() throws Exception {
		ActivityController<ChatActivity> open = Robolectric.buildActivity(ChatActivity.class,
				intent(B, "Bob")).setup();
		// newIntent reuses the open activity, and the title must switch to the nickname of the
		// account the new intent names.
		open.newIntent(intent("13900000009", "Carol"));
		pump(200);
		assertTrue(texts(open.get()).contains("Carol"));
	}

	@Test
	public void anEmptyMessageIsNotSent() throws Exception {
		ChatActivity chat = chat(B, "Bob");
		assertFalse(chat.findViewById(R.id.send).isShown());
		// Calls the handler directly because the button is hidden; the 500 ms pump gives any send
		// time to show up before the test checks that nothing was stored locally or on the server.
		chat.send(null);
		pump(500);
		assertEquals("", states(B));
		assertEquals(0, state().msgs.size());
	}

	@Test
	public void aMessageTheServerRefusesIsShownAsFailed() throws Exception {
		// This number is not one of the accounts setUp creates, so the server refuses it: the
		// local state goes to 3 and the server keeps no message.
		ChatActivity chat = chat("13900000009", "");
		((EditText) chat.findViewById(R.id.chatEditText)).setText("hi");
		chat.send(null);
		sent("13900000009", "3");
		received(chat, 1);
		assertTrue(row(chat, 0).findViewById(R.id.send_fail_to).isShown());
		assertEquals(0, state().msgs.size());
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// Touches the centre of the view with no meta state; the event is recycled after dispatch
		// so the pooled object is returned.
		MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f,
				view.getHeight() / 2f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void aVoiceNoteAndAPictureAreSentAndShown() throws Exception {
		ChatActivity chat = chat(B, "Bob");
		// hold the talk button two seconds (the test is the microphone)
		chat.chat_voice_oper(chat.findViewById(R.id.chat_voice_oper));
		View talk = chat.findViewById(R.id.chat_voice_recored);
		assertTrue(talk.isShown());
		touch(talk, MotionEvent.ACTION_DOWN);
		// Idling the main looper for two seconds between down and up gives a two-second recording,
		// stored as "2" in the time column.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		touch(talk, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Cursor c = MsgDBImpl.getInstance(context()).getMsgOne(B);
		assertTrue(c.moveToFirst());
		// The content column holds an encoded voice file name, which is decoded to find the path
		// the app expects the recording at.
		String voice = IMDBHelper.decodeValue(c.getString(c.getColumnIndex("content")));
		assertEquals("2", c.getString(c.getColumnIndex("time")));
		c.close();
		// Writes four bytes as the recording at that path, then waits for the send to complete.
		write(new File(IMConst.getVoiceFile(context(), voice)), new byte[] { 1, 2, 3, 4 });
		sent(B, "2");

		// a picture from the gallery
		chat.chat_pic(null);
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(
				com.elrara.call.ui.R.id.content);
		// The third item of the picture dialog starts a gallery pick for a result.
		items.getChildAt(2).performClick();
		Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File photo = new File(context().getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The gallery provider answers with only this file, registered under the media authority
		// that the result URI names.
		PhoneProviders.Gallery.PATHS.clear();
		PhoneProviders.Gallery.PATHS.add(photo.getAbsolutePath());
		Robolectric.buildContentProvider(PhoneProviders.Gallery.class).create("media");
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// One digit per message: the voice note and the picture, both sent.
		sent(B, "22");
		assertEquals(3, state().msgs.get(0).type);
		assertEquals("2", state().msgs.get(0).holdtime);
		assertEquals(2, state().msgs.get(1).type);
		// The picture message's content names an upload that the server holds.
		assertTrue(state().uploads.containsKey(state().msgs.get(1).content));

		received(chat, 2);
		assertTrue(row(chat, 0).findViewById(R.id.content_voice_to).isShown());
		assertEquals("2''", ((TextView) row(chat, 0).findViewById(R.id.holdtime_to)).getText().toString());
		shown((ImageView) row(chat, 1).findViewById(R.id.content_image_to));

		// the friend pulls both: the voice note is fetched, the picture shown
		online(B);
		ChatActivity chatB = chat(A, "Alice");
		received(chatB, 2);
		// B's copy of the voice note is fetched to the file named by the server message's content.
		final File fetched = new File(IMConst.getVoiceFile(context(), state().msgs.get(0).content));
		until("voice fetched", new Callable<Boolean>() {
			public Boolean call() {
				return fetched.exists();
			}
		});
		shown((ImageView) row(chatB, 1).findViewById(R.id.content_image_from));
	}

	static void write(File file, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	static void shown(final ImageView image) throws Exception {
		until("picture shown", new Callable<Boolean>() {
			public Boolean call() {
				return image.isShown() && image.getDrawable() != null;
			}
		});
	}

	@Test
	public void aLocationIsPickedSentAndOpensOnTheOtherSide() throws Exception {
		// Sets the device fix and the geocoder address that the location picker reads.
		FriendLocationTest.phoneAt(39.9, 116.4);
		ChatActivity chat = chat(B, "Bob");
		chat.chat_location(null);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		// follow turns the picker's intent into a running activity, and the 2000 ms pump lets it
		// get the fix before it sends.
		final FriendLocationActivity where = (FriendLocationActivity) follow(pick);
		pump(2000);
		where.send(null);
		until("picked", new Callable<Boolean>() {
			public Boolean call() {
				return where.isFinishing();
			}
		});
		// Hands the picker's result code and intent back to the chat, as the system does when the
		// picker returns.
		shadowOf(chat).receiveResult(pick, shadowOf(where).getResultCode(),
				shadowOf(where).getResultIntent());
		sent(B, "2");
		ServerState.Msg msg = state().msgs.get(0);
		assertEquals(5, msg.type);
		assertEquals(39.9, msg.lat, 1e-6);
		assertEquals(116.4, msg.lng, 1e-6);

		online(B);
		ChatActivity chatB = chat(A, "Alice");
		received(chatB, 1);
		ImageView map = (ImageView) row(chatB, 0).findViewById(R.id.content_image_from);
		shown(map);
		// Clicking the map picture starts the location detail, whose map must be centred on the
		// shared point.
		map.performClick();
		Activity info = follow(awaitStarted(5000));
		assertEquals(FriendLocationInfoActivity.class, info.getClass());
		MapView view = (MapView) ((ViewGroup) info.findViewById(R.id.bmapView)).getChildAt(0);
		assertEquals(39.9, view.getMap().getMapStatus().target.latitude, 1e-6);
		assertEquals(116.4, view.getMap().getMapStatus().target.longitude, 1e-6);
	}
}
