/*
 * Drives the main screen against the stub store and checks the home list's paging, the banner
 * pager, the address and cart badge, and the bottom tabs. The test signs in, builds
 * EcmobileMainActivity and reads the home ListView through its adapter, using goodsShown and
 * tapRow, so the checks run on the rows the adapter yields. The banners are checked for their
 * count, their timed advance and their reload after the store changes. Each bottom tab must then
 * show its own fragment and nothing else. Shared static state is changed in place:
 * GoodsListModel.PAGE_COUNT and the Store tables.
 */
package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.EcmobileMainActivity;
import com.calnevio.ecmobile.fragment.B0_IndexFragment;
import com.calnevio.ecmobile.fragment.C0_ShoppingCartFragment;
import com.calnevio.ecmobile.fragment.D0_MCategoryFragment;
import com.calnevio.ecmobile.fragment.E0_ProfileFragment;
import com.calnevio.ecmobile.fragment.F0_GoodsListFragment;
import com.calnevio.ecmobile.fragment.TabsFragment;
import com.calnevio.ecmobile.model.GoodsListModel;
import com.calnevio.ecmobile.protocol.SIMPLEGOODS;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Store;

public class MainActivityTest extends ServerTestBase {
	/**
	 * Collects the names of the SIMPLEGOODS items in the adapter and skips items of any other
	 * type. A null adapter gives an empty set, and being a set, duplicate names count once.
	 */
	static Set<String> goodsShown(ListView list) {
		Set<String> names = new HashSet<String>();
		ListAdapter adapter = list.getAdapter();
		// The adapter != null test sits in the loop condition, so the method can be polled before
		// the list has an adapter.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof SIMPLEGOODS) {
				names.add(((SIMPLEGOODS) adapter.getItem(i)).name);
			}
		}
		return names;
	}

	/** Taps the list's own header (0: refresh) or footer (the last row: more). */
	static void tapRow(ListView list, int position) {
		((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(0).performClick();
	}

	@Test
	public void startOpensHomeWithServedBannersAndGoodsAndEveryTabOpens() throws Exception {
		// The size checks below wait for exactly this many names on the first page.
		GoodsListModel.PAGE_COUNT = 10; // as at the app's start: the search screen changes it
		signIn("13800000001");
		EcmobileMainActivity main = Robolectric.buildActivity(EcmobileMainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.home_listview);
		Set<String> served = new HashSet<String>();
		// Gathers every goods name the server holds, so after the second page the shown set must
		// equal it exactly, neither more nor fewer.
		for (int i = 0; i < Store.goods.length(); i++) {
			served.add(Store.goods.getJSONObject(i).getString("name"));
		}
		// The product checked next is not on the first page of 10; it only comes with the later
		// page.
		waitFor(() -> goodsShown(list).size() == 10);
		waitForReplies(); // home asks for page 1 twice at start, in onCreateView and onResume
		assertFalse(goodsShown(list).contains("酸梅汤 1L"));
		// The last adapter position is the footer. Tapping its first child asks for the next page.
		tapRow(list, list.getAdapter().getCount() - 1);
		waitFor(() -> goodsShown(list).equals(served));
		tapRow(list, list.getAdapter().getCount() - 1); // no page is left: the footer is free again
		assertEquals("没有更多数据了", SigninTest.nextToast());
		TextView footer = (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
		assertEquals("点击加载更多", footer.getText().toString());
		ViewPager banners = (ViewPager) main.findViewById(R.id.banner_viewpager);
		// The banners come from the store's players table: six before one is removed below.
		waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 6);
		assertEquals("南京", ((TextView) main.findViewById(R.id.tab_one_address)).getText().toString());
		waitFor(() -> "3".equals(((TextView) main.findViewById(R.id.shopping_cart_num)).getText().toString()));
		// Each 3000 ms of idle main-looper time moves the pager one page on, and after index 5 it
		// wraps back to 0.
		for (int step : new int[] { 1, 2, 3, 4, 5, 0 }) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
			assertEquals(step, banners.getCurrentItem());
		}

		// Removing a player changes what the next reload returns, so the count of 5 proves that
		// the header tap fetched fresh banners.
		Store.players.remove(5);
		tapRow(list, 0); // the pull-down reloads page 1
		waitFor(() -> banners.getAdapter().getCount() == 5 && goodsShown(list).size() == 10);
		// The reload goes back to page 1 only, so the product from the later page is gone again.
		assertFalse(goodsShown(list).contains("酸梅汤 1L"));

		// The three arrays run in parallel: the tab button, the tag its fragment is found by, and
		// the class that fragment must have. Home comes last, so the screen ends as it started.
		int[] tabs = { R.id.tab_goods, R.id.tab_find, R.id.tab_cart, R.id.tab_profile, R.id.tab_home };
		String[] tags = { TabsFragment.TAB_GOODS, TabsFragment.TAB_FIND, TabsFragment.TAB_CART,
				TabsFragment.TAB_PROFILE, TabsFragment.TAB_HOME };
		Class<?>[] kinds = { F0_GoodsListFragment.class, D0_MCategoryFragment.class,
				C0_ShoppingCartFragment.class, E0_ProfileFragment.class, B0_IndexFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// The condition is already true, so the call only gives the tab click's fragment
			// change a turn before the lookups.
			waitFor(() -> true);
			Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
			assertEquals(kinds[i], shown.getClass());
			assertTrue(shown.isResumed() && shown.getView() != null && shown.getView().isShown());
			for (String other : tags) {
				Fragment f = main.getSupportFragmentManager().findFragmentByTag(other);
				// Every other tag's fragment must be absent, have no view, or be hidden. The tag
				// is the assertion message, so a failure names the tab that is still visible.
				assertFalse(other, f != shown && f != null && f.getView() != null && f.getView().isShown());
			}
		}
	}
}
