package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.EcmobileMainActivity;
import com.calnevio.ecmobile.fragment.B0_IndexFragment;
import com.calnevio.ecmobile.fragment.C0_ShoppingCartFragment;
import com.calnevio.ecmobile.fragment.D0_MCategoryFragment;
import com.calnevio.ecmobile.fragment.E0_ProfileFragment;
import com.calnevio.ecmobile.fragment.F0_GoodsListFragment;
import com.calnevio.ecmobile.fragment.TabsFragment;
import com.calnevio.ecmobile.protocol.SIMPLEGOODS;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Store;

public class MainActivityTest extends ServerTestBase {
	private static Set<String> goodsShown(ListView list) {
		Set<String> names = new HashSet<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof SIMPLEGOODS) {
				names.add(((SIMPLEGOODS) adapter.getItem(i)).name);
			}
		}
		return names;
	}

	@Test
	public void startOpensHomeWithServedBannersAndGoodsAndEveryTabOpens() throws Exception {
		EcmobileMainActivity main = Robolectric.buildActivity(EcmobileMainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.home_listview);
		Set<String> served = new HashSet<String>();
		for (int i = 0; i < Store.goods.length(); i++) {
			served.add(Store.goods.getJSONObject(i).getString("name"));
		}
		waitFor(() -> goodsShown(list).equals(served));
		ViewPager banners = (ViewPager) main.findViewById(R.id.banner_viewpager);
		waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == Store.players.length());

		int[] tabs = { R.id.tab_goods, R.id.tab_find, R.id.tab_cart, R.id.tab_profile, R.id.tab_home };
		String[] tags = { TabsFragment.TAB_GOODS, TabsFragment.TAB_FIND, TabsFragment.TAB_CART,
				TabsFragment.TAB_PROFILE, TabsFragment.TAB_HOME };
		Class<?>[] kinds = { F0_GoodsListFragment.class, D0_MCategoryFragment.class,
				C0_ShoppingCartFragment.class, E0_ProfileFragment.class, B0_IndexFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			waitFor(() -> true);
			Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
			assertEquals(kinds[i], shown.getClass());
			assertTrue(shown.isResumed() && shown.getView() != null && shown.getView().isShown());
			for (String other : tags) {
				Fragment f = main.getSupportFragmentManager().findFragmentByTag(other);
				assertFalse(other, f != shown && f != null && f.getView() != null && f.getView().isShown());
			}
		}
	}
}
