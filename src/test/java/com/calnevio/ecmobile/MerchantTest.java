/*
 * Tests the merchant list and merchant detail screens against the stub store. The list is opened
 * from the main screen, from a category and from the search grid, and the test covers its
 * category, business-area and sort popups, its paging and its empty page. The helpers build
 * B1_StoreListActivity from string extras and read rows through the adapter, allowing for its
 * header row. They reach the popups' private lists by field name through ReflectionHelpers. mainAt
 * fakes the device position, so distances have a known origin. Favourites are checked straight in
 * Store.db's merchant_collects rows for uid 1.
 */
package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.B1_StoreListActivity;
import com.calnevio.ecmobile.activity.B2_StoreListDetailActivity;
import com.calnevio.ecmobile.activity.D2_FilterActivity;
import com.calnevio.ecmobile.activity.EcmobileMainActivity;
import com.calnevio.ecmobile.model.ShopListModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;

public class MerchantTest extends ServerTestBase {
	/**
	 * Extras come as key, value pairs, so the count must be even; an odd count reads past the end
	 * of the array.
	 */
	private B1_StoreListActivity list(String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), B1_StoreListActivity.class);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(B1_StoreListActivity.class, intent).setup().get();
	}

	/** The merchant rows shown (the list's header and footer rows left out). */
	private static int rows(B1_StoreListActivity screen) {
		ListView list = screen.findViewById(R.id.store_listview);
		// Takes off the header and footer rows that the adapter counts. It returns -1 when there
		// is no adapter yet, which tells "never filled" apart from an empty list, which would give
		// 0.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 2;
	}

	private static String row(B1_StoreListActivity screen, int i, int id) {
		ListView list = screen.findViewById(R.id.store_listview);
		// Adding 1 skips the header at adapter position 0, so i is the merchant's index from 0.
		return ((TextView) list.getAdapter().getView(i + 1, null, list).findViewById(id)).getText().toString();
	}

	/** Picks a row of a popup's list, a private field of the screen. */
	private static void pick(B1_StoreListActivity screen, String list, int position) {
		// The name must match the activity's private field exactly, or ReflectionHelpers fails.
		FindTest.pick(ReflectionHelpers.<ListView>getField(screen, list), position);
	}

	/** Gives the device a position and the location permission, then starts the main screen. */
	private static EcmobileMainActivity mainAt(double lat, double lng) {
		Location position = new Location(LocationManager.NETWORK_PROVIDER);
		position.setLatitude(lat);
		position.setLongitude(lng);
		// Only the network provider is given a last known location. The coarse permission is
		// granted before setup, so the activity can read the position while it starts.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, position);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		return Robolectric.buildActivity(EcmobileMainActivity.class).setup().get();
	}

	@Test
	public void nearestFirstFollowsTheDevicePosition() {
		// Two device positions, each paired with the expected order of names and distances. The
		// same four shops come in a different order once the device moves.
		double[][] at = { { 32.0060, 118.7310 }, { 32.0500, 118.7860 } };
		String[] order = { "万达广场百货 0.00,中央商场 6.33,德基广场百货 6.54,大洋百货 6.83,",
				"大洋百货 0.35,德基广场百货 0.73,中央商场 1.02,万达广场百货 7.13," };
		for (int i = 0; i < at.length; i++) {
			EcmobileMainActivity main = mainAt(at[i][0], at[i][1]);
			main.findViewById(R.id.index_sc).performClick();
			// The screen is built from the Intent that the tap really started, so it runs with the
			// extras the main screen passes.
			B1_StoreListActivity screen = Robolectric.buildActivity(B1_StoreListActivity.class,
					shadowOf(main).getNextStartedActivity()).setup().get();
			waitFor(() -> rows(screen) == 4);
			screen.findViewById(R.id.store_list_znpx_rl).performClick();
			// Row 1 of the sort popup orders by distance; row 0 is the favourites order used in a
			// later test.
			pick(screen, "populistviewSort", 1);
			String expected = order[i];
			waitFor(() -> {
				StringBuilder shown = new StringBuilder();
				for (int r = 0; r < 4; r++) {
					shown.append(row(screen, r, R.id.item_title_tv)).append(' ')
							.append(row(screen, r, R.id.item_distance_tv).replaceAll("[^0-9.]", "")).append(',');
				}
				return shown.toString().equals(expected);
			});
		}
	}

	@Test
	public void storeListOfACategoryOpensAStore() {
		B1_StoreListActivity screen = list("category_id", "22");
		// Category 22 holds four merchants.
		waitFor(() -> rows(screen) == 4);
		assertEquals("百货商场", ((TextView) screen.findViewById(R.id.store_list_qbfl_tv)).getText().toString());
		assertEquals("德基广场百货", row(screen, 0, R.id.item_title_tv));
		assertEquals("新街口", row(screen, 0, R.id.item_addr_tv));
		ListView list = screen.findViewById(R.id.store_listview);
		// With the header at position 0, position 2 is the second merchant, whose id is "2".
		list.performItemClick(null, 2, 2);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(B2_StoreListDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("2", opened.getStringExtra("merchant_id"));
	}

	@Test
	public void aShopCellOfTheSearchScreenOpensTheStoreListOfItsCategory() {
		D2_FilterActivity search = Robolectric.buildActivity(D2_FilterActivity.class).setup().get();
		GridView shops = search.findViewById(R.id.search_gv);
		waitFor(() -> shops.getAdapter() != null);
		FindTest.pick(shops, 0);
		Intent opened = shadowOf(search).getNextStartedActivity();
		B1_StoreListActivity screen = Robolectric.buildActivity(B1_StoreListActivity.class, opened).setup().get();
		// The first cell of the search grid leads to a category with a single merchant.
		waitFor(() -> rows(screen) == 1);
		assertEquals("苏果超市新街口店", row(screen, 0, R.id.item_title_tv));
		assertEquals("连锁超市", ((TextView) screen.findViewById(R.id.store_list_qbfl_tv)).getText().toString());
	}

	@Test
	public void storeListPopupsFilterAndSortAndItPages() {
		mainAt(32.0060, 118.7310);
		// Set before the list screen is built, so its first request asks for 10 of the 12 shops.
		ShopListModel.PAGE_COUNT = 10;
		B1_StoreListActivity screen = list();
		ListView list = screen.findViewById(R.id.store_listview);
		// 12 shops in 南京: a page of 10, then the rest.
		waitFor(() -> rows(screen) == 10 && ReflectionHelpers.getField(screen, "sq_parentAdapter") != null);
		// Calls the load-more callback directly instead of tapping the footer; the other 2 shops
		// follow.
		screen.onLoadMore(1);
		waitFor(() -> rows(screen) == 12);
		// With all 12 in, the list's private footer text is hidden, so no further page is offered.
		assertEquals(View.GONE, ReflectionHelpers.<View>getField(list, "mFooterText").getVisibility());

		// Category popup: 汽车服务.
		screen.findViewById(R.id.store_list_qbfl_rl).performClick();
		pick(screen, "populistviewClassify", 3);
		waitFor(() -> rows(screen) == 3);
		assertEquals("汽车服务", ((TextView) screen.findViewById(R.id.store_list_qbfl_tv)).getText().toString());
		// Row 0 of the category popup drops the filter and brings back the first page of 10.
		pick(screen, "populistviewClassify", 0);
		waitFor(() -> rows(screen) == 10);

		// Business-area popup (white): 新街口, then its district 中山路.
		screen.findViewById(R.id.store_list_qbsq_rl).performClick();
		// The area popup's background must be opaque white, read as a ColorDrawable.
		assertEquals(0xFFFFFFFF, ((ColorDrawable) ReflectionHelpers.<PopupWindow>getField(screen, "popuBusiness")
				.getBackground()).getColor());
		pick(screen, "sq_parent_lv", 1);
		// The district list gets its adapter only after a parent area is picked, so the district
		// pick waits for it.
		waitFor(() -> ReflectionHelpers.getField(screen, "sq_areaAdapter") != null);
		pick(screen, "sq_son_lv", 2);
		waitFor(() -> rows(screen) == 3);
		assertEquals("中山路", ((TextView) screen.findViewById(R.id.store_list_qbsq_tv)).getText().toString());

		// Sorts: most favourites first (苏果, 2), then nearest first with the distance shown.
		screen.findViewById(R.id.store_list_znpx_rl).performClick();
		pick(screen, "populistviewSort", 0);
		waitFor(() -> row(screen, 0, R.id.item_title_tv).equals("苏果超市新街口店"));
		pick(screen, "populistviewSort", 1);
		waitFor(() -> row(screen, 0, R.id.item_title_tv).equals("新街口汽车服务站"));
		// Shows the distance to two decimals, measured from the position that mainAt set at the
		// top of this test.
		assertEquals("  距我 5.68 千米", row(screen, 0, R.id.item_distance_tv));
	}

	@Test
	public void anEmptyResultShowsTheEmptyPage() {
		B1_StoreListActivity screen = list("keywords", "没有这家店");
		// Needs both the static model list to be empty and the empty page to be visible. rows then
		// stays -1 because the list never gets an adapter.
		waitFor(() -> ShopListModel.simpleshopList.isEmpty() && screen.findViewById(R.id.null_pager).getVisibility() == View.VISIBLE);
		assertEquals(-1, rows(screen));
	}

	private JSONObject collect(int merchant) {
		// Returns the favourite row of user 1 for this merchant, or null if there is none.
		for (JSONObject c : Store.rows(Store.db.optJSONArray("merchant_collects"))) {
			if (c.optInt("uid") == 1 && c.optInt("merchant_id") == merchant) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void storeShowsItsDetailAndTogglesTheFavourite() throws Exception {
		signIn("13800000001");
		B2_StoreListDetailActivity screen = Robolectric.buildActivity(B2_StoreListDetailActivity.class,
				new Intent().putExtra("merchant_id", "2")).setup().get();
		TextView title = screen.findViewById(R.id.title_tv);
		waitFor(() -> title.getText().toString().equals("中央商场"));
		// The screen asks twice (create and resume): both replies are in once no request runs.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertEquals("中山南路79号", ((TextView) screen.findViewById(R.id.address_tv)).getText().toString());
		assertEquals("025-84001002", ((TextView) screen.findViewById(R.id.phone)).getText().toString());
		assertEquals(2, ((ViewPager) screen.findViewById(R.id.banner_viewpager)).getAdapter().getCount());
		assertEquals("<p>中央商场：凭卡消费享优惠。</p>",
				shadowOf((WebView) screen.findViewById(R.id.detail_wv)).getLastLoadDataWithBaseURL().data);
		screen.findViewById(R.id.collect_iv).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Each tap flips the favourite: the first adds the store row, the second deletes it.
		assertNotNull(collect(2));
		screen.findViewById(R.id.collect_iv).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(collect(2));
		screen.findViewById(R.id.startBaidumap).performClick();
		// No map app is installed on the test device, so the tap only toasts.
		assertEquals("请安装百度地图", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aStoreThatDidNotLoadTakesNoFavouriteOrMapTap() throws Exception {
		signIn("13800000001");
		B2_StoreListDetailActivity screen = Robolectric.buildActivity(B2_StoreListDetailActivity.class,
				new Intent().putExtra("merchant_id", "99")).setup().get();
		// Merchant 99 is not in the store, so the detail never loads.
		waitFor(() -> "商户不存在".equals(ShadowToast.getTextOfLatestToast()));
		waitForReplies();
		screen.findViewById(R.id.collect_iv).performClick();
		screen.findViewById(R.id.startBaidumap).performClick();
		waitForReplies();
		// Still 3 rows, so neither tap changed the favourites on the server.
		assertEquals(3, Store.db.getJSONArray("merchant_collects").length());
	}

	@Test
	public void favouriteIconShowsAFavouriteAndNeedsASignIn() throws Exception {
		B2_StoreListDetailActivity screen = Robolectric.buildActivity(B2_StoreListDetailActivity.class,
				new Intent().putExtra("merchant_id", "1")).setup().get();
		waitFor(() -> ((TextView) screen.findViewById(R.id.title_tv)).getText().toString().equals("德基广场百货"));
		screen.findViewById(R.id.collect_iv).performClick();
		// Without a sign-in the tap only toasts, and merchant_collects keeps its 3 rows.
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, Store.db.getJSONArray("merchant_collects").length());

		signIn("13800000001");
		B2_StoreListDetailActivity mine = Robolectric.buildActivity(B2_StoreListDetailActivity.class,
				new Intent().putExtra("merchant_id", "1")).setup().get();
		ImageView icon = mine.findViewById(R.id.collect_iv);
		// User 1 already has merchant 1 as a favourite, so the icon shows icon_collect1 and the
		// next tap removes the favourite.
		waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_collect1);
		icon.performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(collect(1));
	}
}
