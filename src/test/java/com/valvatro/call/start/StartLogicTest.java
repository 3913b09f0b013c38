/*
 * Checks two pieces of start-screen logic under Robolectric. The first is a download queue keyed
 * by advert: views join a pending download, and the finished bitmap reaches only the views whose
 * tag still names the key and that were not removed. The second is the province list loaded with
 * the test context, and a ProvinceView that reports its first province and city through a
 * listener. The queue test relies on a set order of calls: register, join, retag or remove,
 * deliver, then clear through AdverLogic.
 */
package com.valvatro.call.start;

import static com.valvatro.call.AppTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.elrara.call.adapter.CountryAdapter;
import com.elrara.call.login.logic.AdverLogic;
import com.elrara.call.login.logic.DownAdvertQuene;
import com.elrara.call.login.widget.MImageView;
import com.elrara.call.model.AddressModel;
import com.elrara.call.parse.ProvinceLogic;
import com.elrara.call.widget.ProvinceView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the start screens: advert downloads shared by key, the area lists. */
@RunWith(RobolectricTestRunner.class)
public class StartLogicTest {

	/**
	 * Tags the view with the advert key. The queue test retags one of these later to show that
	 * delivery goes by the tag at delivery time, not at join time.
	 */
	private static MImageView view(String key) {
		MImageView view = new MImageView(context());
		view.setTag(key);
		return view;
	}

	@Test
	public void oneDownloadPerAdvertReachesEveryViewStillShowingIt() {
		DownAdvertQuene queue = DownAdvertQuene.getInstance();
		MImageView first = view("k1"), second = view("k1"), reused = view("k1"), gone = view("k1");
		// The first ask for a key finds nothing running, so the caller is expected to start the
		// download and register itself with addQueue.
		assertFalse(queue.isDownload("k1", first));
		queue.addQueue("k1", first);
		assertTrue("a second view waits for the same download", queue.isDownload("k1", second));
		// The reused and gone views join the same key as well, so all four are waiting before any
		// change is made.
		assertTrue(queue.isDownload("k1", reused));
		assertTrue(queue.isDownload("k1", gone));
		// Retagging after joining stands for a view that now shows another advert; the asserts
		// below expect it to get no picture.
		reused.setTag("k2");
		// removeKey takes only this one view off the k1 waiters; the other three stay.
		queue.removeKey("k1", gone);

		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// setBitmap is expected to return true for a key with a pending download; the third
		// argument is passed null here.
		assertTrue(queue.setBitmap("k1", picture, null));
		assertSame(picture, ((BitmapDrawable) first.getDrawable()).getBitmap());
		assertSame(picture, ((BitmapDrawable) second.getDrawable()).getBitmap());
		assertNull(reused.getDrawable());
		assertNull(gone.getDrawable());
		assertFalse("the download is over", queue.isDownload("k1", first));

		List<MImageView> views = new ArrayList<MImageView>();
		views.add(first);
		// clearAdver is expected to empty the list it is given and drop each listed view's
		// picture, as the two asserts below check.
		AdverLogic.getInstance().clearAdver(views);
		assertTrue(views.isEmpty());
		assertNull(first.getDrawable());
	}

	@Test
	public void areaChoiceStartsOnTheFirstProvinceAndItsFirstCity() {
		List<AddressModel> provinces = ProvinceLogic.getInstance().getProvinces(context());
		// 34 provinces are expected, and each must carry a non-empty list beneath it.
		assertEquals(34, provinces.size());
		for (AddressModel province : provinces) {
			assertFalse(province.getName(), province.getLists().isEmpty());
		}
		// Slot 0 receives the province name and slot 1 the city name. It is an array because the
		// anonymous listener can only write through a final local.
		final String[] chosen = new String[2];
		ProvinceView view = new ProvinceView(context());
		view.setProvinceChangeListener(new ProvinceView.ProvinceChangeListener() {
			public void onProvinceChange(AddressModel province) {
				chosen[0] = province.getName();
			}

			public void onCityChange(AddressModel city) {
				chosen[1] = city.getName();
			}
		});
		// The listener is set before the adapter, so the callbacks fired by setting the adapter
		// land in chosen with no pumping. They are expected to give the first province, 北京, and
		// its first city, also 北京.
		view.setAdatpter(new CountryAdapter(context(), provinces));
		assertEquals("北京", chosen[0]);
		assertEquals("北京", chosen[1]);
	}
}
