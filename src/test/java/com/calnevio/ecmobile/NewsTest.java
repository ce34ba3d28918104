/*
 * Tests the article list screen and the article web screen. It covers the notices list, the
 * merchant-activity list (where ended items are disabled and marked), the agreement page, and the
 * toasts for an empty list or an unknown article. list builds NewsListActivity with a type extra.
 * web points an Intent at NewsWebActivity. showsArticle compares the WebView's last
 * loadDataWithBaseURL data with the article content held in Store.
 */
package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.NewsListActivity;
import com.calnevio.ecmobile.activity.NewsWebActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class NewsTest extends ServerTestBase {
	static NewsListActivity list(String type) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class).putExtra("type", type);
		return Robolectric.buildActivity(NewsListActivity.class, i).setup().get();
	}

	static NewsWebActivity web(Intent i) {
		// setClass rewrites the component, so both an Intent the app started and a bare Intent
		// built here open NewsWebActivity.
		return Robolectric.buildActivity(NewsWebActivity.class, i.setClass(RuntimeEnvironment.getApplication(),
				NewsWebActivity.class)).setup().get();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits until the screen shows the article's HTML. */
	static void showsArticle(NewsWebActivity w, int id) throws Exception {
		// The HTML is read from the store first, so the wait compares against exactly what the
		// server serves.
		String html = Store.find(Store.table("articles"), "article_id", id).getString("content");
		WebView view = (WebView) w.findViewById(R.id.webViewUrl);
		waitFor(() -> html.equals(shadowOf(view).getLastLoadDataWithBaseURL().data));
	}

	@Test
	public void noticesListOpensTheNoticeWithItsHtml() throws Exception {
		NewsListActivity s = list("toutiao");
		ListView lv = (ListView) s.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// Adapter position 1 is the second notice; tapping it must open article 3.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("端午节客服时间调整", text(row, R.id.notices_title));
		assertEquals("2024-06-05 15:00:00", text(row, R.id.notices_time));
		lv.performItemClick(row, 1, 0);
		NewsWebActivity w = web(shadowOf(s).getNextStartedActivity());
		assertEquals("端午节客服时间调整", text(w.getWindow().getDecorView(), R.id.web_title));
		showsArticle(w, 3);
	}

	@Test
	public void merchantActivitiesGreyTheClosedOnesAndOpenTheRunningOnes() throws Exception {
		NewsListActivity s = list("sh");
		assertEquals("商户活动", text(s.getWindow().getDecorView(), R.id.textView1));
		ListView lv = (ListView) s.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		View closed = lv.getAdapter().getView(1, null, lv);
		assertEquals("洁雅周年庆", text(closed, R.id.item_title_tv));
		// An ended activity has its container disabled and the marker shown. The running one is
		// enabled with the marker gone, and only that one's tap starts the web screen.
		assertFalse(closed.findViewById(R.id.ll).isEnabled());
		assertEquals(View.VISIBLE, closed.findViewById(R.id.home_type_yjs).getVisibility());
		View open = lv.getAdapter().getView(0, null, lv);
		assertTrue(open.findViewById(R.id.ll).isEnabled());
		assertEquals(View.GONE, open.findViewById(R.id.home_type_yjs).getVisibility());
		open.findViewById(R.id.ll).performClick();
		NewsWebActivity w = web(shadowOf(s).getNextStartedActivity());
		assertEquals("金陵坊夏日特惠", text(w.getWindow().getDecorView(), R.id.web_title));
		showsArticle(w, 4);
	}

	@Test
	public void theAgreementIsArticle6AndEmptyListsAndMissingArticlesAreTold() throws Exception {
		// The agreement extra alone, with no article id, loads article 6.
		NewsWebActivity agreement = web(new Intent().putExtra("agreement", 1));
		assertEquals("用户协议", text(agreement.getWindow().getDecorView(), R.id.web_title));
		showsArticle(agreement, 6);

		JSONArray articles = Store.table("articles");
		// Walks backwards, so removing an entry never shifts an index not yet visited. Dropping
		// every cat_id 8 article leaves the notices list with nothing.
		for (int i = articles.length() - 1; i >= 0; i--) {
			if (articles.getJSONObject(i).getInt("cat_id") == 8) {
				articles.remove(i);
			}
		}
		// Counts toasts rather than reading the latest text, so an older toast with the same words
		// cannot satisfy the wait.
		int shown = ShadowToast.shownToastCount();
		list("toutiao");
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("暂时没有数据", ShadowToast.getTextOfLatestToast());

		web(new Intent().putExtra("article_id", "99").putExtra("title", "公告"));
		// One more toast than after the empty list: the one for the missing article.
		waitFor(() -> ShadowToast.shownToastCount() > shown + 1);
		assertEquals("文章不存在", ShadowToast.getTextOfLatestToast());
	}
}
