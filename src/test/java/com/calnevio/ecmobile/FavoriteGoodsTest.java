/*
 * Tests the goods page of the favourites screen against the stub server. It checks the signed-in
 * user's rows, the tab highlight, opening a row, a refresh the server refuses, long-press removal,
 * the empty page, and a goods collected on its detail screen appearing after the favourites screen
 * resumes. goodsPage builds the screen and stores it in the controller and screen fields that the
 * tests read afterwards, so it must run before those fields are used. names and remove read and
 * change the list through its adapter and listeners rather than through drawn rows.
 */
package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.B2_ProductDetailActivity;
import com.calnevio.ecmobile.fragment.E5_CollectionFavoriteFragment;
import com.calnevio.ecmobile.protocol.COLLECT_LIST;
import com.calnevio.ecmobile.protocol.SESSION;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class FavoriteGoodsTest extends ServerTestBase {
	/**
	 * Kept so the second test can pause and resume the same favourites screen and make it fetch
	 * its list again.
	 */
	private ActivityController<E5_CollectionFavoriteFragment> controller;
	private E5_CollectionFavoriteFragment screen;

	/** The profile's 我的收藏, page 商品: its view. */
	private View goodsPage() {
		controller = Robolectric.buildActivity(E5_CollectionFavoriteFragment.class).setup();
		screen = controller.get();
		// Clicking sp_rl switches the pager to the goods page. The fragment is then looked up by
		// the tag a FragmentPagerAdapter gives its pages, "android:switcher:" plus the pager id
		// plus the position, here position 1.
		screen.findViewById(R.id.sp_rl).performClick();
		waitFor(() -> true);
		return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.favorite_vp + ":1").getView();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// The adapter is checked on every pass, so the helper returns an empty list while no data
		// has arrived. Rows that are not COLLECT_LIST items are skipped.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof COLLECT_LIST) {
				names.add(((COLLECT_LIST) list.getAdapter().getItem(i)).name);
			}
		}
		return names;
	}

	private static void remove(ListView list, int row) {
		// Calls the long-click listener directly with no row view, using the row as both position
		// and id, then confirms through the positive button of the dialog that opened last.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
	}

	@Test
	public void favouritesListTheUsersGoodsARowOpensItAndALongPressRemovesIt() throws Exception {
		signIn("13800000001");
		ListView list = (ListView) goodsPage().findViewById(R.id.collect_list);
		waitFor(() -> names(list).equals(Arrays.asList("快充数据线 1m", "雨花茶 250g")));
		int red = screen.getResources().getColor(R.color.main_color);
		assertEquals(red, ((TextView) screen.findViewById(R.id.sp_tv)).getCurrentTextColor());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.sp_view).getVisibility());
		// Positions here count the list's header row, so position 1 is the first goods (id 7) and
		// position 2 the second, which remove(list, 2) drops below.
		list.performItemClick(null, 1, 1);
		assertEquals("7", shadowOf(screen).getNextStartedActivity().getStringExtra("good_id"));
		// a refresh the server refuses stops spinning
		waitForReplies();
		// waitForReplies lets the earlier load settle first. The session id is then replaced with
		// one the server refuses, so the header tap's refresh is rejected and the header label
		// must return to its idle text; signing in again restores a valid session.
		SESSION.getInstance().sid = "gone";
		TextView header = (TextView) GoodsTest.edge(list, false);
		header.performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(header.getText().toString().startsWith("下拉或点击刷新"));
		signIn("13800000001");

		remove(list, 2);
		waitFor(() -> names(list).equals(Arrays.asList("快充数据线 1m")));
		// Only rec_id 1 goes; the two remaining rows in the whole table belong to the shown row
		// and to other data.
		assertNull(Store.find(Store.collects, "rec_id", 1));
		assertEquals(2, Store.collects.length());
	}

	@Test
	public void aGoodsCollectedOnItsPageListsFirstAndAnEmptyListShowsTheEmptyPage() throws Exception {
		signIn("13900000003");
		View page = goodsPage();
		ListView list = (ListView) page.findViewById(R.id.collect_list);
		// This account starts with no collected goods, so the empty page shows and the list is
		// hidden.
		waitFor(() -> page.findViewById(R.id.null_pager).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());

		B2_ProductDetailActivity detail = Robolectric.buildActivity(B2_ProductDetailActivity.class,
				new android.content.Intent().putExtra("good_id", "3")).setup().get();
		waitFor(() -> ((TextView) detail.findViewById(R.id.title_tv)).length() > 0);
		detail.findViewById(R.id.collect_ll).performClick();
		// Collecting goods 3 on its detail screen adds a fourth row to the table of collected
		// goods.
		waitFor(() -> Store.collects.length() == 4);
		detail.finish();
		// The list was loaded before the collect, so pausing and resuming is what makes it fetch
		// again and show the new row.
		controller.pause().resume();
		waitFor(() -> names(list).equals(Arrays.asList("雨花茶 250g")));
		assertEquals(View.GONE, page.findViewById(R.id.null_pager).getVisibility());
		// Removing the only row (position 1, after the header) brings back the empty page and
		// leaves three rows in the table.
		remove(list, 1);
		waitFor(() -> page.findViewById(R.id.null_pager).getVisibility() == View.VISIBLE);
		assertEquals(3, Store.collects.length());
	}
}
