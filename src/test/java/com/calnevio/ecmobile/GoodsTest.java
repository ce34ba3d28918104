/*
 * Tests the goods list, the goods tab of the main screen, the search screen and the product detail
 * screen against the stub server. It covers paging, the category, brand and sort popups that
 * narrow and reorder the list, search by word and type, the search history dropdown, the cart
 * badge and favourites, and what a signed-out user gets. The list's filter, the page size and the
 * cart count are static, so freshList resets them before and after every test. popup, pick and
 * shows all act on the popup window that opened last, so each call assumes the popup the previous
 * step opened or kept open. Several helpers are static so GroupBuyTest can reuse them.
 */
package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.A0_SigninActivity;
import com.calnevio.ecmobile.activity.B1_ProductListActivity;
import com.calnevio.ecmobile.activity.B1_StoreListActivity;
import com.calnevio.ecmobile.activity.B2_ProductDetailActivity;
import com.calnevio.ecmobile.activity.C0_ShoppingCartActivity;
import com.calnevio.ecmobile.activity.D2_FilterActivity;
import com.calnevio.ecmobile.activity.EcmobileMainActivity;
import com.calnevio.ecmobile.fragment.F0_GoodsListFragment;
import com.calnevio.ecmobile.fragment.TabsFragment;
import com.calnevio.ecmobile.model.GoodsListModel;
import com.calnevio.ecmobile.model.ShoppingCartModel;
import com.calnevio.ecmobile.protocol.FILTER;
import com.calnevio.ecmobile.protocol.MERCHANTS;
import com.calnevio.ecmobile.protocol.SIMPLEGOODS;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class GoodsTest extends ServerTestBase {
	@Before
	@After
	public void freshList() throws Exception {
		// the list's filter, the page size and the badge are static in the app and outlive a screen
		for (Class<?> screen : new Class<?>[] { B1_ProductListActivity.class, F0_GoodsListFragment.class }) {
			// filter is a private static field in both classes and is replaced by reflection. A
			// new FILTER drops any category, brand or sort an earlier test picked.
			Field filter = screen.getDeclaredField("filter");
			filter.setAccessible(true);
			filter.set(null, new FILTER());
		}
		// Ten is restored because some tests shrink the page to make paging visible.
		GoodsListModel.PAGE_COUNT = 10;
		ShoppingCartModel.getInstance().goods_num = 0;
	}

	static List<String> names(AdapterView<?> list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Goods rows give their name. Popup rows are maps whose label is under "text". Any
			// other row, such as a header or footer, gives null.
			names.add(item instanceof SIMPLEGOODS ? ((SIMPLEGOODS) item).name : item instanceof java.util.Map
					? (String) ((java.util.Map<?, ?>) item).get("text") : null);
		}
		// Removes every null, so the result holds only goods or popup labels, in adapter order.
		names.removeAll(Arrays.asList((String) null));
		return names;
	}

	/** The label of an XListView's own header (pull down) or footer (pull up). */
	static View edge(ListView list, boolean footer) {
		ListAdapter a = list.getAdapter();
		// The header is at adapter position 0 and the footer at the last position. For example,
		// with 10 goods between one header and one footer the count is 12 and the footer is at 11.
		// The label is the first child of that row's layout.
		return ((ViewGroup) a.getView(footer ? a.getCount() - 1 : 0, null, list)).getChildAt(0);
	}

	static Intent next(Activity screen, Class<?> kind) {
		Intent it = shadowOf(screen).getNextStartedActivity();
		// Fails unless the next started activity is of the given class; the intent is returned so
		// its extras can be checked.
		assertEquals(kind.getName(), it.getComponent().getClassName());
		return it;
	}

	/** Taps row i of the list in the popup that opened last. */
	static void pick(int list, int i) {
		// The popup comes from the application shadow's latest popup window, so the tap goes to
		// whichever popup opened most recently.
		ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(list);
		rows.performItemClick(null, i, i);
	}

	/**
	 * rows is a one-slot array so the lambda given to waitFor can read the list and the caller
	 * gets the list back. count is the number of named rows to wait for.
	 */
	private B1_ProductListActivity list(ListView[] rows, int count) {
		B1_ProductListActivity screen = Robolectric.buildActivity(B1_ProductListActivity.class).setup().get();
		rows[0] = (ListView) screen.findViewById(R.id.goods_listview);
		waitFor(() -> names(rows[0]).size() == count);
		return screen;
	}

	@Test
	public void productListShowsTheNewestGoodsARowOpensItsDetailAndTheIconTheCart() throws Exception {
		ListView[] rows = new ListView[1];
		B1_ProductListActivity screen = list(rows, 10);
		assertEquals(Arrays.asList("移动电源 10000mAh", "快充数据线 1m"), names(rows[0]).subList(0, 2));
		// Position 2 is the second goods after the header row, whose id is 7.
		rows[0].performItemClick(null, 2, 0);
		assertEquals("7", next(screen, B2_ProductDetailActivity.class).getStringExtra("good_id"));
		// Signing in first makes the cart icon open the cart rather than sign-in, in contrast to
		// the signed-out test at the end.
		signIn("13800000001");
		screen.findViewById(R.id.good_list_shopping_cart).performClick();
		next(screen, C0_ShoppingCartActivity.class);
	}

	@Test
	public void theGoodsTabListsTheGoodsAndARowOpensItsDetail() throws Exception {
		EcmobileMainActivity main = Robolectric.buildActivity(EcmobileMainActivity.class).setup().get();
		// The tab is switched only after the static goods list has filled, and then the tab's own
		// fragment view is looked up by its tag.
		waitFor(() -> GoodsListModel.simplegoodsList.size() > 0);
		main.findViewById(R.id.tab_goods).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(TabsFragment.TAB_GOODS).getView() != null);
		ListView rows = (ListView) main.getSupportFragmentManager().findFragmentByTag(TabsFragment.TAB_GOODS).getView()
				.findViewById(R.id.goods_listview);
		waitFor(() -> names(rows).size() == 10);
		rows.performItemClick(null, 1, 0);
		assertEquals("8", next(main, B2_ProductDetailActivity.class).getStringExtra("good_id"));
	}

	@Test
	public void categoryBrandSortAndPagesNarrowAndOrderTheList() throws Exception {
		// With four goods per page, the first load shows 4 rows, each footer tap adds another page
		// (4, then 8, then the rest), and after the last page the footer is hidden.
		GoodsListModel.PAGE_COUNT = 4;
		ListView[] rows = new ListView[1];
		B1_ProductListActivity screen = list(rows, 4);
		edge(rows[0], true).performClick();
		waitFor(() -> names(rows[0]).size() == 8);
		edge(rows[0], true).performClick();
		waitFor(() -> names(rows[0]).size() == Store.goods.length());
		assertEquals(View.GONE, edge(rows[0], true).getVisibility());

		// Before any category is picked, the brand popup offers only its all-brands entry; keep
		// false taps the tab again to close it.
		assertEquals(Arrays.asList("全部品牌"), popup(screen, R.id.tabTwo, R.id.listview, false));
		// The category popup's parent rows load asynchronously, so the popup is opened and closed
		// until all four appear.
		waitFor(() -> popup(screen, R.id.tabOne, R.id.sq_parent_lv, false).size() == 4);
		popup(screen, R.id.tabOne, R.id.sq_parent_lv, true);
		pick(R.id.sq_parent_lv, 2);
		// Parent row 2 fills the child list with an all entry and two children; tab 0 reads the
		// popup that is already open.
		assertEquals(Arrays.asList("全部分类", "洗护", "厨具"), popup(screen, 0, R.id.sq_lv, true));
		shows(rows, R.id.sq_lv, 0, "不粘炒锅 32cm", "洗发水 750ml", "竹制砧板", "牙膏 120g×3");
		popup(screen, R.id.tabOne, R.id.sq_parent_lv, true);
		pick(R.id.sq_parent_lv, 0);
		// Parent row 0 puts every category in the child list. Child row 4 narrows the goods to one
		// category, and the tab title takes that category's name.
		shows(rows, R.id.sq_lv, 4, "不粘炒锅 32cm", "竹制砧板");
		assertEquals("厨具", ((TextView) screen.findViewById(R.id.filter_title_tabone)).getText().toString());
		// Once a category is chosen, the brand popup offers that category's brands after its all
		// entry.
		waitFor(() -> popup(screen, R.id.tabTwo, R.id.listview, false).equals(Arrays.asList("全部品牌", "洁雅", "炊大师")));
		popup(screen, R.id.tabTwo, R.id.listview, true);
		// Brand row 2 narrows to one goods, and brand row 0 brings back the whole category.
		shows(rows, R.id.listview, 2, "不粘炒锅 32cm");
		popup(screen, R.id.tabTwo, R.id.listview, true);
		shows(rows, R.id.listview, 0, "不粘炒锅 32cm", "竹制砧板");
		// after the parent row 0, another parent's child row searches that child
		popup(screen, R.id.tabOne, R.id.sq_parent_lv, true);
		pick(R.id.sq_parent_lv, 0);
		// Two parent picks in one open popup: the child row chosen after them must belong to the
		// second parent.
		pick(R.id.sq_parent_lv, 2);
		shows(rows, R.id.sq_lv, 1, "洗发水 750ml", "牙膏 120g×3");

		popup(screen, R.id.tabOne, R.id.sq_parent_lv, true);
		pick(R.id.sq_parent_lv, 0);
		// Parent row 0 with child row 0 clears the category, giving the first four goods of the
		// unfiltered list again.
		shows(rows, R.id.sq_lv, 0, "移动电源 10000mAh", "快充数据线 1m", "不粘炒锅 32cm", "洗发水 750ml");
		popup(screen, R.id.tabThree, R.id.listview, true);
		// Sort rows 2, 1 and 3 each reorder the same goods, and the sort tab title takes the label
		// of the sort picked.
		shows(rows, R.id.listview, 2, "酸梅汤 1L", "快充数据线 1m", "牙膏 120g×3", "矿泉水 550ml×24");
		assertEquals("价格由低到高", ((TextView) screen.findViewById(R.id.filter_title_tabthree)).getText().toString());
		popup(screen, R.id.tabThree, R.id.listview, true);
		shows(rows, R.id.listview, 1, "快充数据线 1m", "矿泉水 550ml×24", "盐水鸭真空装", "牙膏 120g×3");
		popup(screen, R.id.tabThree, R.id.listview, true);
		shows(rows, R.id.listview, 3, "不粘炒锅 32cm", "雨花茶 250g", "移动电源 10000mAh", "竹制砧板");

		// the back key leaves the list; the next one opened from the home lists every goods again
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The page size is still 4, and a new list starts unfiltered because leaving with back
		// does not carry the picks over.
		list(rows, 4);
		assertEquals("移动电源 10000mAh", names(rows[0]).get(0));
	}

	/** Taps the tab (0: none) and returns the rows of the list in the popup it opened; closes it unless keep. */
	static List<String> popup(Activity screen, int tab, int list, boolean keep) {
		// tab 0 skips the tap and reads the popup already open. It must be paired with keep true,
		// because closing taps the same tab id.
		if (tab != 0) {
			screen.findViewById(tab).performClick();
		}
		List<String> rows = names((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(list));
		if (!keep) {
			screen.findViewById(tab).performClick();
		}
		return rows;
	}

	/** Picks row i of the popup's list and waits for the goods list to show these names. */
	static void shows(ListView[] rows, int list, int i, String... names) {
		pick(list, i);
		// Waits until the goods list shows exactly these names in this order; the wait is what
		// lets the filtered reply arrive.
		waitFor(() -> names(rows[0]).equals(Arrays.asList(names)));
	}

	@Test
	public void aSearchWithNoGoodsShowsTheEmptyPage() throws Exception {
		B1_ProductListActivity screen = Robolectric.buildActivity(B1_ProductListActivity.class,
				new Intent().putExtra("keywords", "没有这种东西")).setup().get();
		// A keyword that matches nothing shows the empty page.
		waitFor(() -> screen.findViewById(R.id.null_pager).getVisibility() == View.VISIBLE);
	}

	@Test
	public void searchOpensTheListOfItsWordAndTheGridShowsTheMostCollectedGoods() throws Exception {
		D2_FilterActivity search = Robolectric.buildActivity(D2_FilterActivity.class).setup().get();
		AdapterView<?> goods = (AdapterView<?>) search.findViewById(R.id.product_gv);
		waitFor(() -> names(goods).size() == 9);
		// The grid shows nine goods in the order the server returns them; tapping one opens the
		// goods list with its name as the keyword.
		assertEquals(Arrays.asList("快充数据线 1m", "盐水鸭真空装", "雨花茶 250g"), names(goods).subList(0, 3));
		goods.performItemClick(null, 1, 1);
		assertEquals("盐水鸭真空装", next(search, B1_ProductListActivity.class).getStringExtra("keywords"));
		AdapterView<?> shops = (AdapterView<?>) search.findViewById(R.id.search_gv);
		waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() == 9);
		// Shop row 0 opens the store list with that merchant's name as the keyword.
		shops.performItemClick(null, 0, 0);
		assertEquals(((MERCHANTS) shops.getAdapter().getItem(0)).merchant_name,
				next(search, B1_StoreListActivity.class).getStringExtra("keywords"));

		EditText word = (EditText) search.findViewById(R.id.search_text_edt);
		word.setText("茶");
		// With the spinner's default selection, the search action opens the store list. Selection
		// 1 makes the same word open the goods list instead.
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("茶", next(search, B1_StoreListActivity.class).getStringExtra("keywords"));
		((Spinner) search.findViewById(R.id.search_type_spinner)).setSelection(1);
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent found = next(search, B1_ProductListActivity.class);
		// The intent the search started is replayed to build the goods list it asked for.
		B1_ProductListActivity screen = Robolectric.buildActivity(B1_ProductListActivity.class, found).setup().get();
		ListView rows = (ListView) screen.findViewById(R.id.goods_listview);
		waitFor(() -> names(rows).equals(Arrays.asList("雨花茶 250g")));
		edge(rows, false).performClick(); // a refresh searches the word again
		waitForReplies();
		assertEquals(Arrays.asList("雨花茶 250g"), names(rows));
	}

	@Test
	public void aLongSearchHistoryOffersItsFirstFiftyWords() {
		// Stores 61 comma-separated words: the bare word, then the word numbered 1 to 60. The
		// dropdown is expected to offer 50 of them, with the one numbered 1 at position 1, so the
		// words keep their stored order and only the first fifty are offered.
		StringBuilder words = new StringBuilder("茶");
		for (int i = 1; i <= 60; i++) {
			words.append(",茶").append(i);
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("search_history", 0).edit()
				.putString("history", words.toString()).commit();
		D2_FilterActivity search = Robolectric.buildActivity(D2_FilterActivity.class).setup().get();
		AutoCompleteTextView word = (AutoCompleteTextView) search.findViewById(R.id.search_text_edt);
		word.showDropDown();
		assertTrue(word.isPopupShowing());
		assertEquals(50, word.getAdapter().getCount());
		assertEquals("茶1", ((TextView) word.getAdapter().getView(1, null, null)).getText().toString());
	}

	@Test
	public void theGoodsTabKeepsTheFilterItIsGivenAndSearchesTheChildOfTheParentPicked() throws Exception {
		EcmobileMainActivity main = Robolectric.buildActivity(EcmobileMainActivity.class,
				new Intent().putExtra("filter", new JSONObject().put("category_id", "22").toString())).setup().get();
		waitForReplies();
		main.findViewById(R.id.tab_goods).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(TabsFragment.TAB_GOODS).getView() != null);
		ListView[] rows = { (ListView) main.findViewById(R.id.goods_listview) };
		waitFor(() -> names(rows[0]).equals(Arrays.asList("不粘炒锅 32cm", "竹制砧板")));
		waitForReplies(); // the resume's search too
		assertEquals(Arrays.asList("不粘炒锅 32cm", "竹制砧板"), names(rows[0]));
		// As in the list test, the popup is reopened until its four parent rows have loaded.
		waitFor(() -> popup(main, R.id.tabOne, R.id.sq_parent_lv, false).size() == 4);
		popup(main, R.id.tabOne, R.id.sq_parent_lv, true);
		pick(R.id.sq_parent_lv, 0);
		pick(R.id.sq_parent_lv, 2);
		shows(rows, R.id.sq_lv, 1, "洗发水 750ml", "牙膏 120g×3");
	}

	@Test
	public void detailShowsTheGoodsAndAddsItToTheCartAndTheFavourites() throws Exception {
		signIn("13800000001");
		// Cart rows are counted first because other data may already have cart rows for this
		// account.
		int cartRows = Store.cart.length();
		B2_ProductDetailActivity screen = Robolectric.buildActivity(B2_ProductDetailActivity.class,
				new Intent().putExtra("good_id", "8")).setup().get();
		TextView name = (TextView) screen.findViewById(R.id.title_tv);
		waitFor(() -> name.getText().toString().equals("移动电源 10000mAh"));
		assertEquals("¥89.00元", ((TextView) screen.findViewById(R.id.price_tv)).getText().toString());
		// The detail web view is filled through loadDataWithBaseURL, and its HTML must include the
		// goods name.
		waitFor(() -> shadowOf((android.webkit.WebView) screen.findViewById(R.id.detail_wv)).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf((android.webkit.WebView) screen.findViewById(R.id.detail_wv)).getLastLoadDataWithBaseURL().data.contains("移动电源"));

		screen.findViewById(R.id.add_cart_tv).performClick();
		// The static cart count starts at 0 (reset in freshList), so 1 shows the add reached the
		// model.
		waitFor(() -> ShoppingCartModel.getInstance().goods_num == 1);
		assertEquals(cartRows + 1, Store.cart.length());
		assertEquals(1, Store.find(Store.cart, "goods_id", 8).getInt("goods_number"));
		// A newly built goods list shows the count in its badge straight away, from the same
		// static model, without fetching anything.
		B1_ProductListActivity list = Robolectric.buildActivity(B1_ProductListActivity.class).setup().get();
		assertEquals("1", ((TextView) list.findViewById(R.id.good_list_shopping_cart_num)).getText().toString());

		screen.findViewById(R.id.collect_ll).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new collected-goods row for goods 8 belongs to uid 1.
		assertEquals(1, Store.find(Store.collects, "goods_id", 8).getInt("uid"));
	}

	@Test
	public void signedOutTheCartIconAddingAndCollectingOpenSignIn() throws Exception {
		ListView[] rows = new ListView[1];
		B1_ProductListActivity list = list(rows, 10);
		list.findViewById(R.id.good_list_shopping_cart).performClick();
		next(list, A0_SigninActivity.class);
		B2_ProductDetailActivity screen = Robolectric.buildActivity(B2_ProductDetailActivity.class,
				new Intent().putExtra("good_id", "8")).setup().get();
		TextView name = (TextView) screen.findViewById(R.id.title_tv);
		waitFor(() -> name.getText().length() > 0);
		// Counts taken before the taps, to prove below that neither tap reached the server.
		int cart = Store.cart.length(), collects = Store.collects.length();
		for (int id : new int[] { R.id.add_cart_tv, R.id.collect_ll }) {
			screen.findViewById(id).performClick();
			// Each tap while signed out starts sign-in instead of adding or collecting.
			next(screen, A0_SigninActivity.class);
		}
		waitFor(() -> true);
		assertEquals(cart, Store.cart.length());
		assertEquals(collects, Store.collects.length());
		// No row was added and no further screen was started after the two sign-in screens.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
