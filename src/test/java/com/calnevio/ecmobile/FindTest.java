/*
 * Tests three discovery screens: business districts by area, merchant categories in a grid, and
 * subway lines. Each ends by opening the store list with the ids of the row picked. The text and
 * pick helpers work on any AdapterView by building row views through its adapter. The selected
 * city is read from the userInfo shared preferences, and the tests change those values to reach
 * the cases where a city has no areas or no lines.
 */
package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.B1_StoreListActivity;
import com.calnevio.ecmobile.activity.FindBusinessDistrictActivity;
import com.calnevio.ecmobile.activity.FindClassifyActivity;
import com.calnevio.ecmobile.activity.FindSubwayActivity;
import com.calnevio.ecmobile.fragment.B0_IndexFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FindTest extends ServerTestBase {
	static String text(AdapterView<?> list, int position) {
		// The category grid keeps a row's label in R.id.text and the other lists keep it in
		// item_city_tv, so the list id chooses which view to read.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(
				list.getId() == R.id.gdfl_gv ? R.id.text : R.id.item_city_tv)).getText().toString();
	}

	static void pick(AdapterView<?> list, int position) {
		// Passes a freshly built row view rather than null, with the position used as both
		// position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void businessDistrictOnAFreshInstallListsNanjingsAreasThenDistricts() {
		// Clearing the static city name makes the screen act as on a first start; it then picks
		// its default city and stores that city's id as city_id, which is checked below.
		B0_IndexFragment.cityName = null;
		FindBusinessDistrictActivity screen = Robolectric.buildActivity(FindBusinessDistrictActivity.class).setup().get();
		LinearLayout areas = screen.findViewById(R.id.sq_ll);
		// Four area views arrive: the all-areas entry first, then the areas.
		waitFor(() -> areas.getChildCount() == 4);
		assertEquals("全部商区", ((TextView) areas.getChildAt(0)).getText().toString());
		assertEquals("夫子庙", ((TextView) areas.getChildAt(2)).getText().toString());
		assertEquals("3409", RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE)
				.getString("city_id", ""));
		// Tapping area 1 loads that area's districts into sq_lv.
		areas.getChildAt(1).performClick();
		AdapterView<?> districts = screen.findViewById(R.id.sq_lv);
		waitFor(() -> districts.getAdapter() != null && districts.getAdapter().getCount() == 2);
		assertEquals("中山路", text(districts, 1));
		pick(districts, 1);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(B1_StoreListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("3409", opened.getStringExtra("city_id"));
		// The picked district passes the stored city id together with its own district id.
		assertEquals("3602", opened.getStringExtra("district_id"));

		// a city that is not opened says so, and shows no areas of the city seen before
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("chooseCityName", "北京").commit();
		// With another city chosen, the new screen shows the expected toast. waitForReplies lets
		// any late reply be applied before the count of area views is checked, so stale areas from
		// the first city would be caught.
		FindBusinessDistrictActivity other = Robolectric.buildActivity(FindBusinessDistrictActivity.class).setup().get();
		waitFor(() -> "抱歉，当前城市还没开通".equals(ShadowToast.getTextOfLatestToast()));
		waitForReplies();
		assertEquals(0, ((LinearLayout) other.findViewById(R.id.sq_ll)).getChildCount());
	}

	@Test
	public void classifyShowsTheMerchantCategoriesAndOpensTheStoreListOfOne() {
		FindClassifyActivity screen = Robolectric.buildActivity(FindClassifyActivity.class).setup().get();
		AdapterView<?> grid = screen.findViewById(R.id.gdfl_gv);
		waitFor(() -> grid.getAdapter() != null);
		// The grid shows four categories; row 2 carries category id "33" into the store list
		// below.
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("汽车服务", text(grid, 2));
		pick(grid, 2);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(B1_StoreListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("33", opened.getStringExtra("category_id"));
	}

	@Test
	public void subwayListsTheLinesOfTheStoredCity() {
		FindSubwayActivity screen = Robolectric.buildActivity(FindSubwayActivity.class).setup().get();
		AdapterView<?> lines = screen.findViewById(R.id.dt_lv);
		waitFor(() -> lines.getAdapter() != null);
		// Three lines are listed for the stored city; row 1 opens the store list with the city id
		// and metro id "2".
		assertEquals(3, lines.getAdapter().getCount());
		assertEquals("地铁2号线", text(lines, 1));
		pick(lines, 1);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals("3409", opened.getStringExtra("city_id"));
		assertEquals("2", opened.getStringExtra("metro_id"));

		// A city without lines says so.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("city_id", "3411").commit();
		Robolectric.buildActivity(FindSubwayActivity.class).setup();
		waitFor(() -> "该城市暂没有数据".equals(ShadowToast.getTextOfLatestToast()));
	}
}
