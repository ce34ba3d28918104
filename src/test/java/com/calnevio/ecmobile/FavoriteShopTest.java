/*
 * Tests the shops page of the favourites screen: four rows load for the signed-in user, a tap
 * opens the store detail screen with the merchant id, and a confirmed long press removes one shop
 * both from the list and from the stub server's merchant_collects table. The page fragment and its
 * confirm dialog are private fields read by reflection, so renaming either field breaks the test.
 */
package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.B2_StoreListDetailActivity;
import com.calnevio.ecmobile.fragment.E5_CollectionFavoriteFragment;
import com.calnevio.ecmobile.fragment.E5_CollectionShopFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;

public class FavoriteShopTest extends ServerTestBase {
	@Test
	public void favouriteShopsListOpenAndRemoveOne() throws Exception {
		signIn("13800000001");
		E5_CollectionFavoriteFragment screen = Robolectric.buildActivity(E5_CollectionFavoriteFragment.class).setup().get();
		E5_CollectionShopFragment page = ReflectionHelpers.getField(screen, "shopFragment");
		ListView list = page.getView().findViewById(R.id.collect_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// Builds row 2's view through the adapter and reads its title, rather than relying on
		// laid-out children.
		assertEquals("苏果超市新街口店", ((TextView) list.getAdapter().getView(2, null, list)
				.findViewById(R.id.item_title_tv)).getText().toString());

		list.performItemClick(null, 1, 1);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(B2_StoreListDetailActivity.class.getName(), opened.getComponent().getClassName());
		// Row position 1 carries merchant id "1", which is passed on as a string extra.
		assertEquals("1", opened.getStringExtra("merchant_id"));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		MyAddressDialog dialog = ReflectionHelpers.getField(page, "myAddressDialog");
		// The long press is expected to store its confirm dialog in myAddressDialog; tapping its
		// positive button sends the removal.
		dialog.positive.performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		// After row 1 is removed, the shop that was at position 2 moves up to position 1.
		assertEquals("苏果超市新街口店", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.item_title_tv)).getText().toString());
		// One merchant_collects row is left for uid 1.
		assertEquals(1, Store.where(Store.db.getJSONArray("merchant_collects"), "uid", 1).size());
	}
}
