/*
 * Drives the home-screen city picker under Robolectric against the stub server that ServerTestBase
 * provides, and reads what the app writes to the "userInfo" shared preferences. The first test
 * opens the picker from the home address tab and waits until the located city's id is stored. It
 * then picks another served city and hands the picker's result back to the home screen by hand.
 * The second test checks that tapping the current-city label returns that city. It also checks
 * that a located city the stub does not serve brings a toast and leaves the stored id empty.
 */
package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.EcmobileMainActivity;
import com.calnevio.ecmobile.activity.F3_MyRegionPickActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HomeCityTest extends ServerTestBase {
	/**
	 * The same preferences file the app writes the picked and located city into, so the tests can
	 * both read and seed it.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void pickedCityIsShownOnTheHomeAndKept() throws Exception {
		EcmobileMainActivity main = Robolectric.buildActivity(EcmobileMainActivity.class).setup().get();
		main.findViewById(R.id.tab_one_address).performClick();
		// Robolectric only records the start of the picker, so the intent is kept in order to
		// build the picker with it and to match the result delivered on the home screen later.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		F3_MyRegionPickActivity f3 = Robolectric.buildActivity(F3_MyRegionPickActivity.class, pick).setup().get();
		ListView served = (ListView) f3.findViewById(R.id.position_lv);
		// Both conditions are needed because the served-city list and the located city arrive
		// asynchronously; the stored id only appears once the location has been matched to a
		// served city.
		waitFor(() -> served.getAdapter() != null && "3409".equals(prefs().getString("city_id", "")));
		assertEquals("南京", text(f3, R.id.position_city_tv));
		assertEquals(3, served.getAdapter().getCount());
		// Clicks position 1 of the three served cities; the checks below show that this row is 苏州
		// with id 3410.
		shadowOf(served).performItemClick(1);
		assertEquals(true, f3.isFinishing());
		// The two activities are not linked under Robolectric, so the picker's result code and
		// intent are handed to the home screen explicitly, under the original request intent.
		shadowOf(main).receiveResult(pick, shadowOf(f3).getResultCode(), shadowOf(f3).getResultIntent());
		assertEquals("苏州", text(main, R.id.tab_one_address));
		assertEquals("苏州 3410", prefs().getString("chooseCityName", "") + " " + prefs().getString("city_id", ""));
	}

	@Test
	public void currentCityIsPickedByItsLabelAndAnUnservedOneIsTold() throws Exception {
		F3_MyRegionPickActivity f3 = Robolectric.buildActivity(F3_MyRegionPickActivity.class).setup().get();
		waitFor(() -> "3409".equals(prefs().getString("city_id", "")));
		f3.findViewById(R.id.position_city_tv).performClick();
		Intent result = shadowOf(f3).getResultIntent();
		assertEquals("南京 3409", result.getStringExtra("city_name") + " " + result.getStringExtra("city_id"));

		// Points the located name at a city the stub does not serve and clears the id, so the next
		// picker cannot reuse the earlier match.
		prefs().edit().putString("GPSCityname", "上海").putString("city_id", "").commit();
		F3_MyRegionPickActivity away = Robolectric.buildActivity(F3_MyRegionPickActivity.class).setup().get();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("抱歉，当前城市还没开通", ShadowToast.getTextOfLatestToast());
		assertEquals("上海", text(away, R.id.position_city_tv));
		// The picker stores no id for an unserved city, so the one cleared above stays empty.
		assertEquals("", prefs().getString("city_id", ""));
	}
}
