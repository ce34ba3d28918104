/*
 * Checks the navigation of the home and find tabs by tapping each entry and asserting which
 * activity class the started intent names, along with key extras. The tap helper performs the
 * click and pops the next started intent, so every entry must start exactly one screen. Entries
 * that need a login open the sign-in screen first; after signIn and a pause/resume cycle, the same
 * entries open their real screens. The last test checks the update prompt: it appears on start
 * when the stub reports a newer version, it reappears from the profile tab, and it stays away once
 * the stub's version counts as current.
 */
package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.*;
import com.calnevio.ecmobile.adapter.Bee_PageAdapter;
import com.calnevio.ecmobile.model.GoodsListModel;
import com.calnevio.ecmobile.model.UserInfoModel;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

public class HomeTest extends ServerTestBase {
	/** Taps the view and gives the screen it started, which must be of that class. */
	static Intent tap(Activity from, View view, Class<?> to) {
		view.performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Same check for a view found by id on the starting screen.
	 */
	static Intent tap(Activity from, int id, Class<?> to) {
		return tap(from, from.findViewById(id), to);
	}

	@Test
	public void homeEntriesBannersAndGoodsRowsOpenTheirScreens() throws Exception {
		GoodsListModel.PAGE_COUNT = 10; // as at the app's start: the search screen changes it
		ActivityController<EcmobileMainActivity> started = Robolectric.buildActivity(EcmobileMainActivity.class).setup();
		EcmobileMainActivity m = started.get();
		ViewPager pager = (ViewPager) m.findViewById(R.id.banner_viewpager);
		ListView list = (ListView) m.findViewById(R.id.home_listview);
		// Banners and goods load asynchronously; the test waits for all six banner pages and
		// fourteen list rows, counting the list's header row.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 6 && list.getCount() == 14);
		// The banner page views in pager order, tapped directly so that no swiping is needed.
		List<View> banners = ((Bee_PageAdapter) pager.getAdapter()).mListViews;
		tap(m, R.id.tab_one_address, F3_MyRegionPickActivity.class);
		tap(m, R.id.tab_one_search, D2_FilterActivity.class);
		tap(m, R.id.tab_one_right_setting, G0_SettingActivity.class);
		// Each of these three entries opens the store list and differs only in the category_id
		// extra.
		assertEquals("22", tap(m, R.id.index_sc, B1_StoreListActivity.class).getStringExtra("category_id"));
		assertEquals("26", tap(m, R.id.index_cs, B1_StoreListActivity.class).getStringExtra("category_id"));
		assertEquals("33", tap(m, R.id.index_qiche, B1_StoreListActivity.class).getStringExtra("category_id"));
		tap(m, R.id.index_moresh, FindClassifyActivity.class);
		tap(m, R.id.grid_sdm_tv, B1_ProductListActivity.class);
		tap(m, R.id.grid_tg_tv, MyGroupBuyActivity.class);
		// Before sign-in, both the 话费 and 卡包 grid entries lead to the sign-in screen.
		tap(m, R.id.grid_hf_tv, A0_SigninActivity.class);
		tap(m, R.id.grid_kb_tv, A0_SigninActivity.class);
		assertEquals("sh", tap(m, R.id.ad1_iv, NewsListActivity.class).getStringExtra("type"));
		tap(m, R.id.ad2_iv, GroupBuyListActivity.class);
		assertEquals("toutiao", tap(m, R.id.toutiao_ll, NewsListActivity.class).getStringExtra("type"));

		// Each banner opens a different kind of screen; banners 3 and 5 need a login, as the
		// repeat checks after sign-in show.
		tap(m, banners.get(0), B1_ProductListActivity.class);
		Intent article = tap(m, banners.get(1), NewsWebActivity.class);
		assertEquals("2", article.getStringExtra("article_id"));
		assertEquals("公告", article.getStringExtra("title"));
		assertEquals("1", tap(m, banners.get(2), GouKaNotesActivity.class).getStringExtra("app_or"));
		tap(m, banners.get(3), A0_SigninActivity.class);
		tap(m, banners.get(4), B1_StoreListActivity.class);
		tap(m, banners.get(5), A0_SigninActivity.class);

		// Positions count the header row, so position 3 is the third goods row; its good_id extra
		// is "8".
		list.performItemClick(null, 3, 0);
		assertEquals("8", shadowOf(m).getNextStartedActivity().getStringExtra("good_id"));
		list.setSelection(12);
		// Runs the posted layout work so that the first visible position reflects the selection.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getFirstVisiblePosition() > 5);
		// The back-to-top control scrolls the list up again; the idle lets the scroll finish
		// before the position is read.
		m.findViewById(R.id.removetop).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// out of touch mode the selection skips the list's own (unselectable) header row
		assertEquals(1, list.getFirstVisiblePosition());

		signIn("13800000001");
		// The pause/resume cycle makes the home screen pick up the new login, so the same entries
		// now open their real screens.
		started.pause().resume();
		tap(m, R.id.grid_hf_tv, LifePayment01Activity.class);
		tap(m, R.id.grid_kb_tv, MyToDaKaBagActivity.class);
		tap(m, banners.get(3), MyToDaKaBagActivity.class);
		tap(m, banners.get(5), LifePayment01Activity.class);
	}

	@Test
	public void findTabEntriesOpenTheirScreens() {
		EcmobileMainActivity m = Robolectric.buildActivity(EcmobileMainActivity.class).setup().get();
		m.findViewById(R.id.tab_find).performClick();
		// Lets the tab switch's posted work run so the find tab's views exist before they are
		// tapped.
		shadowOf(Looper.getMainLooper()).idle();
		tap(m, R.id.find_dt_rl, FindSubwayActivity.class);
		tap(m, R.id.find_sq_rl, FindBusinessDistrictActivity.class);
		tap(m, R.id.find_fl_rl, FindClassifyActivity.class);
		tap(m, R.id.search_input, D2_FilterActivity.class);
	}

	@Test
	public void anOlderVersionIsPromptedOnStartAndFromTheProfileButACurrentOneIsNot() throws Exception {
		EcmobileMainActivity m = Robolectric.buildActivity(EcmobileMainActivity.class).setup().get();
		// The version check is asynchronous, so the prompt only shows up after the stub's reply.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本，是否立即下载？", ((TextView) prompt.findViewById(R.id.dialog_message)).getText().toString());
		prompt.findViewById(R.id.positive).performClick();
		Intent download = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The positive button opens the download link the stub reports, as an ACTION_VIEW intent.
		assertEquals(Store.app.getString("download_url"), download.getDataString());

		m.findViewById(R.id.tab_profile).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Clears the startup prompt so that the wait below only passes on a new dialog from the
		// profile entry.
		ShadowDialog.reset();
		m.findViewById(R.id.checkupdate_rl).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);

		ShadowDialog.reset();
		// Sets the stub's version to one that this test expects the app to treat as current.
		Store.app.put("version", "1.0");
		m.findViewById(R.id.checkupdate_rl).performClick();
		// The test takes ljdz becoming empty as the sign that the reply was handled; no dialog may
		// have appeared by then.
		waitFor(() -> UserInfoModel.ljdz.isEmpty());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
