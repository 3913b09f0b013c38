/*
 * Drives the member tab of the main screen and the screens it opens, setting the server state
 * before each test and reading it back afterwards. Each test starts from a fresh app, an account
 * for NUM and a stored login. mainOnMemberTab, member and cell reach one menu cell of the tab. The
 * log helpers seed call, pay and prize records, and rows reads a result list back as "name|money"
 * strings once it holds the expected count.
 */
package com.valvatro.call.member;

import static com.valvatro.call.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.crop.CropImage;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.member.ui.MemberActivity;
import com.elrara.call.member.ui.MemberDialDetailActivity;
import com.elrara.call.member.ui.OtherMoneyActivity;
import com.elrara.call.member.widget.MGridLayout;
import com.elrara.call.more.ui.MAccountActivity;
import com.elrara.call.ui.R;
import com.valvatro.call.PhoneProviders;
import com.valvatro.callserver.ServerState;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The member tab's jobs against the server stand-in: balance, daily sign-in, head picture,
 * balance and validity, the call, pay and prize logs.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
	static final String NUM = "13800000009", PW = "secret";

	/**
	 * The server's record for NUM. Tests set its money, suite and validity before the screens
	 * load, and read its money and image back afterwards.
	 */
	ServerState.Account account;

	@Before
	public void setUp() throws Exception {
		// The app is reset before the account is created and the login stored, so every screen
		// built later starts as NUM, already logged in.
		freshApp();
		account = account(NUM, PW);
		storeLogin(NUM, PW);
	}

	/** The main screen as the app starts it after login, on its member tab. */
	static ActivityController<MainActivity> mainOnMemberTab() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		pump(200);
		GridView bar = (GridView) main.get().findViewById(R.id.gv_bottommainPage);
		// The tab is picked by clicking its cell in the bottom grid, using TAB_MEMBER as both the
		// child index and the position.
		bar.performItemClick(bar.getChildAt(MainActivity.TAB_MEMBER), MainActivity.TAB_MEMBER, 0);
		pump(200);
		return main;
	}

	static MemberActivity member(ActivityController<MainActivity> main) {
		// The tabs run as child activities in the main screen's local activity manager, so the
		// member screen is that manager's current activity.
		return (MemberActivity) main.get().getLocalActivityManager().getCurrentActivity();
	}

	/** A cell of the tab's menu grid (member_oper order). */
	static View cell(MemberActivity member, int index) throws Exception {
		final MGridLayout grid = (MGridLayout) member.findViewById(R.id.mGridLayout);
		// The grid fills in after the screen loads, so this waits up to 3000 ms for all 8 cells; a
		// timeout fails the assertion instead of returning a null child.
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() == 8;
			}
		}, 3000));
		return grid.getChildAt(index);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String today(long offsetDays) {
		// Gives the date offsetDays days from now as yyyy-MM-dd in the default time zone, at
		// 86400000 ms per day. For example, today(-14) is the call log's default start date.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offsetDays * 86400000L));
	}

	@Test
	public void theDailySignInAddsItsBonusOnceADay() throws Exception {
		account.money = 10;
		MemberActivity member = member(mainOnMemberTab());
		View sign = cell(member, 4);
		assertEquals("每日签到", ((TextView) sign).getText().toString());

		// Two clicks on the same day: the first earns 0.5 and the second is refused. The money
		// goes from 10 to 10.5, and exactly one prize log is written.
		sign.performClick();
		assertEquals("恭喜！获得0.5元话费奖励", awaitToast(5000));
		sign.performClick();
		assertEquals("今天已签到", awaitToast(5000));

		assertEquals(10.5, account.money, 0.001);
		assertEquals(1, state().prizeLogs.size());
	}

	@Test
	public void balanceAndValidityShowAndTheTabShowsTheBalance() throws Exception {
		account.money = 12.5;
		account.suiteName = "包月套餐";
		account.validTime = new SimpleDateFormat("yyyy-MM-dd").parse("2030-01-31").getTime();
		ActivityController<MainActivity> main = mainOnMemberTab();
		MemberActivity member = member(main);
		// Before the balance screen is opened, the tab shows 0.0 and not the server's 12.5.
		assertEquals("余额: 0.0元", text(member, R.id.other_money));

		cell(member, 0).performClick();
		final Activity money = follow(awaitStarted(3000));
		assertTrue(money instanceof OtherMoneyActivity);
		// The balance screen shows two decimals (12.50), while the tab later shows one (12.5).
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(money, R.id.other_money).equals("12.50元");
			}
		}, 5000));
		assertEquals(NUM, text(money, R.id.account));
		assertEquals("包月套餐", text(money, R.id.detail));
		// The validity time parsed from 2030-01-31 is shown in the yyyy年MM月dd日 form.
		assertEquals("2030年01月31日", text(money, R.id.dateline));

		// back on the tab
		main.pause().resume();
		// After the main screen pauses and resumes, the tab label carries the server balance.
		assertEquals("余额: 12.5元", text(member, R.id.other_money));
	}

	@Test
	public void aNewHeadPictureIsCroppedUploadedAndShown() throws Exception {
		// Built on its own rather than inside the main screen, so that result intents can be fed
		// straight back through its shadow.
		MemberActivity member = Robolectric.buildActivity(MemberActivity.class).setup().get();
		member.findViewById(R.id.head).performClick();
		Dialog choose = ShadowDialog.getLatestDialog();
		clickText(choose.getWindow().getDecorView(), "从相册选择");

		// The album choice starts a pick for result. A 200x100 PNG written to the cache directory
		// is handed back as the picked data.
		Intent pick = shadowOf(member).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File(member.getCacheDir(), "album.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(member).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		// The picked image leads to the crop screen. Pressing save there gives a result code and
		// intent, which are passed back to the member screen, and that screen then uploads the
		// image.
		Intent cropIntent = shadowOf(member).getNextStartedActivityForResult().intent;
		assertEquals(CropImage.class.getName(), cropIntent.getComponent().getClassName());
		Activity crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
		crop.findViewById(R.id.save).performClick();
		shadowOf(member).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		assertEquals("头像上传成功！", awaitToast(5000));
		// After the upload, the account's image is not empty and the same value is kept in
		// preferences.
		assertTrue(account.image.length() > 0);
		assertEquals(account.image, DomicallPreference.getImage(member));
		final android.widget.ImageView head = (android.widget.ImageView) member.findViewById(R.id.head);
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return head.getDrawable() != null;
			}
		}, 5000));
	}

	@Test
	public void aPhotoTheScannerHasNotIndexedYetIsCroppedFromItsFile() throws Exception {
		MemberActivity member = Robolectric.buildActivity(MemberActivity.class).setup().get();
		member.findViewById(R.id.head).performClick();
		Intent crop = takePhoto(member);
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
	}

	/**
	 * Takes a photo from the open head chooser, which the media scanner has not indexed yet;
	 * returns the intent the activity starts next, checked to name the photo's file.
	 */
	public static Intent takePhoto(Activity activity) throws Exception {
		// The gallery provider's PATHS list is cleared, and the provider is created under the
		// "media" authority before the camera is chosen.
		PhoneProviders.Gallery.PATHS.clear();
		Robolectric.buildContentProvider(PhoneProviders.Gallery.class).create("media");
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The camera intent carries the output Uri. No camera runs, so the test writes a 40x40
		// JPEG there itself, creating the parent directories first.
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = new File(photo.getPath());
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result is RESULT_OK with null data, so the activity has only the Uri it gave out.
		// The next screen it starts must carry that same Uri as its data.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull("nothing started after the photo", next);
		assertEquals(photo, next.intent.getData());
		return next.intent;
	}

	/**
	 * Searches depth-first and clicks every TextView whose whole text equals text. The return ends
	 * only the current branch, so a match in a later sibling is clicked too, and no match does
	 * nothing.
	 */
	static void clickText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			view.performClick();
			return;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clickText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/**
	 * Builds a log for NUM. Money is kept as a string and date as yyyy-MM-dd, which is how the
	 * range queries compare it.
	 */
	static ServerState.Log log(String name, String money, String date) {
		ServerState.Log l = new ServerState.Log();
		l.account = NUM;
		l.name = name;
		l.money = money;
		l.date = date;
		return l;
	}

	/**
	 * Waits up to 5000 ms for exactly count rows. Then each row view is built fresh from the
	 * adapter with no convert view, and its name and money texts are joined with "|".
	 */
	static List<String> rows(final ListView list, final int count) throws Exception {
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		}, 5000));
		List<String> rows = new java.util.ArrayList<String>();
		for (int i = 0; i < count; i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.name)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.monery)).getText());
		}
		return rows;
	}

	@Test
	public void callLogsOfTheDateRangeListWhatTheServerHolds() throws Exception {
		// One call yesterday and one 30 days back; with the default 14-day range only the first is
		// listed.
		for (String[] c : new String[][] { { "13900000001", today(-1) }, { "13900000002", today(-30) } }) {
			ServerState.CallRecord r = new ServerState.CallRecord();
			r.account = NUM;
			r.callee = c[0];
			r.fee = "0.30";
			r.holdtime = "60";
			// Start and stop share the same time, so each record falls on a single day.
			r.starttime = r.stoptime = c[1] + " 10:00:00";
			state().callRecords.add(r);
		}
		MemberActivity member = member(mainOnMemberTab());
		cell(member, 3).performClick();
		Activity logs = follow(awaitStarted(3000));
		assertTrue(logs instanceof MemberDialDetailActivity);
		// The call log defaults to the 14 days before today, ending today.
		assertEquals(today(-14), text(logs, R.id.starttime));
		assertEquals(today(0), text(logs, R.id.endtime));

		clickText(logs.getWindow().getDecorView(), "查询");
		assertEquals("[13900000001|0.30]", rows((ListView) logs.findViewById(R.id.value), 1).toString());
	}

	@Test
	public void payAndPrizeLogsFromTheAccountScreenListTheChosenDates() throws Exception {
		// Pay logs sit at 40, 100 and 400 days back, and prize logs at 2 and 120. The range from
		// 150 to 60 days back keeps only C1 (day -100) and the share bonus (day -120), each listed
		// with a plus sign.
		state().payLogs.add(log("充值卡 C2", "30.0", today(-40)));
		state().payLogs.add(log("充值卡 C1", "50.0", today(-100)));
		state().payLogs.add(log("充值卡 C0", "20.0", today(-400)));
		state().prizeLogs.add(log("签到奖励", "0.5", today(-2)));
		state().prizeLogs.add(log("分享奖励", "1.0", today(-120)));
		String[] entries = { "充值记录", "中奖记录" };
		String[] expected = { "[充值卡 C1|+50.0]", "[分享奖励|+1.0]" };
		Activity account = launch(MAccountActivity.class);
		for (int i = 0; i < 2; i++) {
			clickText(account.getWindow().getDecorView(), entries[i]);
			// These entries start their screen without a result, so the plain next-started intent
			// is read.
			Activity logs = follow(shadowOf(account).getNextStartedActivity());
			assertEquals(entries[i], text(logs, R.id.title));
			// a year back by default; the user picks a span within it
			assertEquals(today(-364), text(logs, R.id.starttime));
			type(logs, R.id.starttime, today(-150));
			type(logs, R.id.endtime, today(-60));
			clickText(logs.getWindow().getDecorView(), "查询");
			assertEquals(expected[i], rows((ListView) logs.findViewById(R.id.value), 1).toString());
		}
	}

	@Test
	public void aDateRangeTheLogRefusesSendsNoQuery() throws Exception {
		// Two refusals in turn: an end before the start, then a 16-day span against the 15-day
		// call limit.
		Activity logs = launch(MemberDialDetailActivity.class);
		type(logs, R.id.starttime, today(-1));
		type(logs, R.id.endtime, today(-3));
		clickText(logs.getWindow().getDecorView(), "查询");
		assertEquals("结束时间不能大于初始时间!", awaitToast(1000));
		// calls: at most 15 days
		type(logs, R.id.starttime, today(-16));
		type(logs, R.id.endtime, today(0));
		clickText(logs.getWindow().getDecorView(), "查询");
		assertEquals("结束时间不能大于初始时间15天!", awaitToast(1000));
		// The pause gives any query time to answer before the list is checked empty.
		pump(500);
		assertEquals(0, ((ListView) logs.findViewById(R.id.value)).getAdapter().getCount());
	}
}
