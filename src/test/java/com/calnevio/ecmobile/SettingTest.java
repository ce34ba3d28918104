/*
 * Checks that the low image quality choice is stored as "low" under imageType in the userInfo
 * prefs and shown as checked by a new settings screen. It then checks that the home banner asks
 * the image loader for the small photo address. The about screen is checked for its version text
 * and for the single toast its update check shows.
 */
package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.AboutTodakaActivity;
import com.calnevio.ecmobile.activity.EcmobileMainActivity;
import com.calnevio.ecmobile.activity.G0_SettingActivity;
import com.calnevio.ecmobile.adapter.Bee_PageAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Api;

public class SettingTest extends ServerTestBase {
	@Test
	public void imageQualityIsKeptAndReadByTheHomeBannerAndAboutOpens() throws Exception {
		G0_SettingActivity screen = Robolectric.buildActivity(G0_SettingActivity.class).setup().get();
		((RadioButton) screen.findViewById(R.id.image_low)).performClick();
		// The choice is written at click time, with no save step.
		assertEquals("low", screen.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("imageType", ""));
		screen.findViewById(R.id.about_rl).performClick();
		assertEquals(AboutTodakaActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		G0_SettingActivity again = Robolectric.buildActivity(G0_SettingActivity.class).setup().get();
		assertEquals(true, ((RadioButton) again.findViewById(R.id.image_low)).isChecked());

		// paused, the loader keeps each banner's picture address as the one it is loading
		ImageLoader.getInstance().pause();
		// ImageLoader is a singleton, so the finally block must resume it or later tests would
		// load no images.
		try {
			EcmobileMainActivity main = Robolectric.buildActivity(EcmobileMainActivity.class).setup().get();
			ViewPager pager = (ViewPager) main.findViewById(R.id.banner_viewpager);
			// The banner adapter arrives only after the server replies.
			waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
			ImageView first = (ImageView) ((Bee_PageAdapter) pager.getAdapter()).mListViews.get(0);
			String loading = ImageLoader.getInstance().getLoadingUriForView(first);
			// The loading address itself is the failure message, so a mismatch shows what the
			// loader was asked for.
			assertTrue(loading, loading.startsWith(Api.photo("banner1_small").getString("small")));
		} finally {
			ImageLoader.getInstance().resume();
		}
	}

	@Test
	public void aboutShowsTheVersionAndItsCheckSaysUpToDate() {
		AboutTodakaActivity about = Robolectric.buildActivity(AboutTodakaActivity.class).setup().get();
		assertEquals("通达卡:1", ((TextView) about.findViewById(R.id.version_code)).getText().toString());
		// The count is taken before the click, so the assertion below proves exactly one toast
		// came from it.
		int shown = ShadowToast.shownToastCount();
		about.findViewById(R.id.checkupdate).performClick();
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals("已是最新版本!", ShadowToast.getTextOfLatestToast());
	}
}
