/*
 * Exercises the more tab and the screens it opens. These are the tab inside MainActivity, personal
 * settings with logout, the profile editor, the version check, and the out-link grid with the
 * about page. setUp creates one account and stores its login, so every screen acts as that
 * account. The account object is kept so a test can change its nick, image or sex before the app
 * asks for them. Each test seeds the server state or the preferences, drives real activities, and
 * waits with pumpUntil on view text, toasts or dialog state.
 */
package com.elrara.call.more.ui;

import static com.valvatro.call.AppTestSupport.account;
import static com.valvatro.call.AppTestSupport.awaitToast;
import static com.valvatro.call.AppTestSupport.follow;
import static com.valvatro.call.AppTestSupport.freshApp;
import static com.valvatro.call.AppTestSupport.launch;
import static com.valvatro.call.AppTestSupport.pumpUntil;
import static com.valvatro.call.AppTestSupport.state;
import static com.valvatro.call.AppTestSupport.storeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.login.ui.LoginActivity;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.server.model.OutLinkListInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.ui.R;
import com.valvatro.call.ServerTestSupport;
import com.valvatro.call.member.MemberTest;
import com.valvatro.callserver.ServerState;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The more tab against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	private static final String NUM = "13800000003";

	/**
	 * The server-side account for NUM; tests edit it in place before launching screens.
	 */
	private ServerState.Account account;

	@Before
	public void setUp() throws Exception {
		freshApp();
		account = account(NUM, "pw");
		storeLogin(NUM, "pw");
	}

	/**
	 * True when the TextView with the given id shows exactly the given text.
	 */
	private static Callable<Boolean> shows(final Activity activity, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) activity.findViewById(id)).getText().toString());
			}
		};
	}

	/**
	 * Clicks the more item in the main screen's bottom grid and returns the embedded activity it
	 * switches to; fails at once if another activity is current.
	 */
	private static Activity moreTab(MainActivity main) {
		GridView bar = (GridView) main.findViewById(R.id.gv_bottommainPage);
		bar.performItemClick(bar.getChildAt(MainActivity.TAB_MORE), MainActivity.TAB_MORE, MainActivity.TAB_MORE);
		Activity more = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(String.valueOf(more), more instanceof MoreActivity);
		return more;
	}

	@Test
	public void tabShowsNicknameAndPicture() throws Exception {
		// A 20 by 20 PNG is served as the account's picture, so the head view can be recognised by
		// its bitmap width.
		Bitmap head = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		head.compress(Bitmap.CompressFormat.PNG, 100, png);
		// a name of its own: the app's picture cache outlives a test
		state().uploads.put("tab.png", png.toByteArray());
		account.nick = "小明";
		account.image = "tab.png";

		// MainActivity is launched with isLogin set in its intent.
		MainActivity main = launch(MainActivity.class, new Intent().putExtra("isLogin", true));
		final Activity more = moreTab(main);
		assertTrue(pumpUntil(shows(more, R.id.nickName, "小明"), 5000));
		// The account number shows in parentheses.
		assertEquals("(" + NUM + ")", ((TextView) more.findViewById(R.id.account)).getText().toString());
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				ImageView view = (ImageView) more.findViewById(R.id.head);
				return view.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 20;
			}
		}, 5000));
	}

	@Test
	public void logoutReturnsToLoginAndClearsTheStoredLogin() throws Exception {
		MainActivity main = launch(MainActivity.class);
		Activity more = moreTab(main);
		// The oper button starts personal settings for a result through the hosting MainActivity.
		// That is why the intent is read from the main screen's shadow, not from the tab's.
		more.findViewById(R.id.oper).performClick();
		ShadowActivity tabs = Shadow.extract(main);
		Intent intent = tabs.getNextStartedActivityForResult().intent;
		Activity setting = follow(intent);
		assertTrue(setting instanceof PersonSettingActivity);
		MoreTests.clickText(setting, R.string.more_logout);
		// Logout finishes the settings screen, and its result code is passed on below.
		assertTrue(setting.isFinishing());
		// the result goes back to the tab screen that asked (by its embedded id), as the system
		// hands it on
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchActivityResult",
				ClassParameter.from(String.class, ReflectionHelpers.getField(more, "mEmbeddedID")),
				ClassParameter.from(int.class, 10),
				ClassParameter.from(int.class, shadowOf(setting).getResultCode()),
				ClassParameter.from(Intent.class, null),
				ClassParameter.from(ComponentCaller.class, null),
				ClassParameter.from(String.class, "ACTIVITY_RESULT"));

		// The result was handed to MainActivity's dispatchActivityResult with the tab's embedded
		// id and request code 10. After that, the stored number and password must be empty and
		// isLogin false.
		assertEquals("", DomicallPreference.getNum(main));
		assertEquals("", DomicallPreference.getPasswd(main));
		assertFalse(MainActivity.isLogin);
		// The main screen then starts LoginActivity, and the tab itself finishes.
		assertEquals(LoginActivity.class.getName(),
				tabs.getNextStartedActivity().getComponent().getClassName());
		assertTrue(more.isFinishing());
	}

	@Test
	public void nicknameChangeReachesTheServer() throws Exception {
		// The server holds a different nick from the one stored locally, so seeing it on the
		// profile screen shows it was fetched. Sex 2 is checked after saving to show it was kept.
		account.nick = "服务器名";
		account.image = "head.png";
		account.sex = 2;
		SettingPreference.setNickName(ServerTestSupport.context(), "旧名");
		DomicallPreference.setImage(ServerTestSupport.context(), "head.png");
		MoreActivity more = launch(MoreActivity.class);
		more.findViewById(R.id.head).performClick();
		// Clicking the head opens the profile screen.
		final Activity profile = follow(shadowOf(more).getNextStartedActivity());
		// the profile screen first shows what the server holds
		assertTrue(pumpUntil(shows(profile, R.id.name, "服务器名"), 5000));
		// a photo the media scanner has not indexed yet is cropped from its file
		profile.findViewById(R.id.head).performClick();
		// MemberTest.takePhoto completes the picture request started by the head click.
		MemberTest.takePhoto(profile);
		profile.findViewById(R.id.name).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.nickname)).setText("新名");
		// negativeButton confirms the nickname typed into the dialog.
		dialog.findViewById(R.id.negativeButton).performClick();
		// OK sends the profile, and the screen finishes once the server accepts it.
		MoreTests.clickText(profile, R.string.ok);
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return profile.isFinishing();
			}
		}, 5000));
		// The server now holds the new nick and still has sex 2. The more tab shows the new nick
		// without being reopened.
		assertEquals("新名", state().account(NUM).nick);
		assertEquals(2, state().account(NUM).sex);
		assertTrue(pumpUntil(shows(more, R.id.nickName, "新名"), 5000));
	}

	@Test
	public void versionCheckReportsTheNewerVersion() throws Exception {
		// The server advertises version 1.5 with a download URL; the test expects this to count as
		// newer than the installed version.
		state().settings.put("version", "1.5");
		state().settings.put("url", "http://127.0.0.1:18080/uploads/call.apk");
		MoreActivity more = launch(MoreActivity.class);
		MoreTests.clickText(more, R.string.more_online_update);
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing()
						&& MoreTests.byText(dialog.getWindow().getDecorView(), "存在新的版本请先更新?") != null;
			}
		}, 5000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.positiveButton).performClick(); // cancel: not now
		assertFalse(dialog.isShowing());
	}

	@Test
	public void versionCheckReadsTheMinorVersionAsANumber() throws Exception {
		// The installed version becomes 1.10 and the server reports 1.9. Compared as numbers,
		// minor 10 is above 9, so the app reports it is up to date. Compared as text, "1.9" would
		// sort after "1.10".
		shadowOf(ServerTestSupport.context().getPackageManager()).getInternalMutablePackageInfo(
				ServerTestSupport.context().getPackageName()).versionName = "1.10";
		state().settings.put("version", "1.9");
		MoreActivity more = launch(MoreActivity.class);
		MoreTests.clickText(more, R.string.more_online_update);
		assertEquals("该版本为最新版本！", awaitToast(5000));
	}

	@Test
	public void outLinkAndInfoItemsOpenInWebReadAndInfoRead() throws Exception {
		// One group of type "2" holding a single link with an empty image is added to the
		// out-links, and an about text is set in the settings.
		ServerState.Entry group = new ServerState.Entry();
		group.title = "生活";
		group.type = "2";
		ServerState.Entry link = new ServerState.Entry();
		link.title = "天气";
		link.url = "http://127.0.0.1:18080/weather";
		link.image = "";
		group.lists.add(link);
		state().outLinks.add(group);
		state().settings.put("about", "<p>about us</p>");

		final MoreActivity more = launch(MoreActivity.class);
		// the out-links as the discover screen fetches and hands them on
		ServerTestSupport.Reply reply = new ServerTestSupport.Reply();
		// The test blocks on the out-link reply, then hands the model to MoreActivity in an
		// OUT_LINK_SUCC broadcast under the outlink extra.
		RequestImpl.outLinkListInfo(more, reply.handler());
		more.sendBroadcast(new Intent(MoreActivity.OUT_LINK_SUCC).putExtra("outlink",
				reply.<OutLinkListInfoModel> await()));
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MoreTests.byText(more.findViewById(R.id.more_list), "生活") != null;
			}
		}, 5000));
		GridView grid = (GridView) more.findViewById(R.id.more_gridView);
		// The grid item view is built from the adapter and clicked directly. It opens
		// WebReadActivity with the link's title and loads its URL.
		grid.getAdapter().getView(0, null, grid).performClick();
		Activity page = follow(shadowOf(more).getNextStartedActivity());
		assertTrue(page instanceof WebReadActivity);
		assertEquals("天气", ((TextView) page.findViewById(R.id.title)).getText().toString());
		assertEquals(link.url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

		// the settings reply of the version check (no newer version) brings the about text
		MoreTests.clickText(more, R.string.more_online_update);
		assertEquals("该版本为最新版本！", awaitToast(5000));
		more.findViewById(R.id.oper).performClick();
		// Here personal settings is started for a result by the standalone MoreActivity itself, so
		// its own shadow holds the intent.
		Activity setting = follow(shadowOf(more).getNextStartedActivityForResult().intent);
		MoreTests.clickText(setting, R.string.more_about_me1);
		Activity info = follow(shadowOf(setting).getNextStartedActivity());
		assertTrue(info instanceof InfoReadActivity);
		// The about page loads the text as data, and only the end of that data is checked.
		assertTrue(shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadData().data
				.endsWith("<p>about us</p>"));
	}
}
