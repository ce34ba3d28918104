/*
 * Robolectric tests of the cart tab inside the main screen. A signed-in user's Store cart is shown
 * as rows, and the plus and minus buttons change counts through the server. The total, the tab
 * badge and Store.cart are checked after each change. The main field holds the screen that text,
 * row and rowText read from, so cartTab, or direct assignment, must come first. waitTotal is the
 * sync point after every change, because the list reloads asynchronously.
 */
package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnevio.BeeFramework.view.MyDialog;
import com.calnevio.R;
import com.calnevio.ecmobile.activity.A0_SigninActivity;
import com.calnevio.ecmobile.activity.B2_ProductDetailActivity;
import com.calnevio.ecmobile.activity.EcmobileMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class CartTest extends ServerTestBase {
	private EcmobileMainActivity main;

	private EcmobileMainActivity cartTab() {
		main = Robolectric.buildActivity(EcmobileMainActivity.class).setup().get();
		main.findViewById(R.id.tab_cart).performClick();
		return main;
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private View row(int i) {
		// getChildAt counts laid-out child views, not adapter positions; this works because the
		// whole short list is on screen.
		return ((ListView) main.findViewById(R.id.cart_list)).getChildAt(i);
	}

	private String rowText(int i, int id) {
		return ((TextView) row(i).findViewById(id)).getText().toString();
	}

	private void waitTotal(String total) {
		// Waits until the list is shown, the total matches and a first row exists, so row reads
		// that follow do not hit null.
		waitFor(() -> main.findViewById(R.id.cart_list).isShown() && text(R.id.cart_total_tv).equals(total)
				&& row(0) != null);
	}

	@Test
	public void cartListsChangesAndRemovesRowsAndTheTotalAndBadgeFollow() throws Exception {
		signIn("13800000001");
		cartTab();
		// 56.00 × 2 + 45.50 × 1 = 157.50, and the badge counts items, 2 + 1 = 3.
		waitTotal("合计：¥157.50元");
		assertEquals("3", text(R.id.shopping_cart_num));
		assertEquals("盐水鸭真空装", rowText(0, R.id.item_title_tv));
		assertEquals("¥56.00元", rowText(0, R.id.item_price_tv));
		assertEquals("2", rowText(0, R.id.item_num_tv));
		assertEquals("类型:茉莉", rowText(1, R.id.subtitle));
		assertEquals("1", rowText(1, R.id.item_num_tv));
		ListView list = (ListView) main.findViewById(R.id.cart_list);
		// Passing row 1's view as the recycled view checks that row 0 hides a subtitle left over
		// from row 1.
		View reused = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
		assertEquals(View.GONE, reused.findViewById(R.id.subtitle).getVisibility()); // no type of its own

		row(0).findViewById(R.id.item_plus_iv).performClick();
		assertEquals("3", rowText(0, R.id.item_num_tv));
		assertEquals("1", rowText(1, R.id.item_num_tv));
		// Raising row 0 to 3 gives 56.00 × 3 + 45.50 = 213.50, and the badge becomes 4.
		waitTotal("合计：¥213.50元");
		assertEquals(3, Store.find(Store.cart, "rec_id", 1).getInt("goods_number"));
		assertEquals("4", text(R.id.shopping_cart_num));

		row(0).findViewById(R.id.item_minus_iv).performClick();
		waitTotal("合计：¥157.50元");
		assertEquals(2, Store.find(Store.cart, "rec_id", 1).getInt("goods_number"));

		// Minus at count 1 asks first; confirming removes the row, leaving 56.00 × 2 = 112.00 and
		// a badge of 2.
		row(1).findViewById(R.id.item_minus_iv).performClick();
		((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick();
		waitTotal("合计：¥112.00元");
		assertNull(Store.find(Store.cart, "rec_id", 2));
		assertEquals(1, ((ListView) main.findViewById(R.id.cart_list)).getAdapter().getCount());
		assertEquals("2", text(R.id.shopping_cart_num));
	}

	@Test
	public void countRulesTheEmptyCartAndRefusals() throws Exception {
		signIn("13800000001");
		// Lowers this goods' stock to 2, the count row 0 already has, so the next plus must be
		// refused.
		Store.find(Store.goods, "goods_id", 2).put("goods_number", 2);
		cartTab();
		waitTotal("合计：¥157.50元");
		// more than the stock is refused and the cart stays
		row(0).findViewById(R.id.item_plus_iv).performClick();
		waitFor(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, Store.find(Store.cart, "rec_id", 1).getInt("goods_number"));
		// The shown count must return to 2 even though the button was pressed.
		waitFor(() -> rowText(0, R.id.item_num_tv).equals("2"));
		// − at 1 asks; no keeps the row
		row(1).findViewById(R.id.item_minus_iv).performClick();
		((MyDialog) ShadowDialog.getLatestDialog()).negative.performClick();
		// Answering no keeps the row at count 1.
		assertEquals(1, Store.find(Store.cart, "rec_id", 2).getInt("goods_number"));
		// the last rows removed: the empty cart shows so and the badge goes
		row(1).findViewById(R.id.item_minus_iv).performClick();
		((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick();
		waitTotal("合计：¥112.00元");
		row(0).findViewById(R.id.item_minus_iv).performClick();
		waitTotal("合计：¥56.00元");
		row(0).findViewById(R.id.item_minus_iv).performClick();
		((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick();
		// Removing the last row swaps the list for the empty page and hides both the badge and the
		// bottom bar.
		waitFor(() -> main.findViewById(R.id.null_pager).isShown());
		assertEquals(0, Store.cart.length());
		assertEquals(View.GONE, main.findViewById(R.id.shopping_cart_num_bg).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.cart_bottom_ll).getVisibility());
	}

	@Test
	public void theBadgeShowsWhatSignInOrADetailScreenChangedWhenTheMainScreenComesBack() throws Exception {
		// The controller is kept so the test can replay pause, stop, restart and resume.
		ActivityController<EcmobileMainActivity> home = Robolectric.buildActivity(EcmobileMainActivity.class).setup();
		main = home.get();
		main.findViewById(R.id.grid_kb_tv).performClick(); // signed out, the card entry opens sign-in
		home.pause().stop();
		A0_SigninActivity signin = SigninTest.signin("13800000001", "123456");
		waitFor(() -> signin.isFinishing());
		// Coming back to the main screen must refresh the badge to the signed-in cart's 3 items.
		home.restart().start().resume();
		waitFor(() -> "3".equals(text(R.id.shopping_cart_num)));
		home.pause().stop();
		B2_ProductDetailActivity detail = Robolectric.buildActivity(B2_ProductDetailActivity.class,
				new Intent(main, B2_ProductDetailActivity.class).putExtra("good_id", "4")).setup().get();
		detail.findViewById(R.id.add_cart_tv).performClick();
		waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
		home.restart().start().resume();
		// Checked without waiting, so the count must already be updated when resume returns.
		assertEquals("4", text(R.id.shopping_cart_num));
	}
}
