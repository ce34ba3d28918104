package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.RadioButton;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.AboutTodakaActivity;
import com.calnevio.ecmobile.activity.G0_SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingTest extends ServerTestBase {
	@Test
	public void imageQualityIsKeptAndAboutOpens() {
		G0_SettingActivity screen = Robolectric.buildActivity(G0_SettingActivity.class).setup().get();
		((RadioButton) screen.findViewById(R.id.image_low)).performClick();
		assertEquals("low", screen.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("imageType", ""));
		screen.findViewById(R.id.about_rl).performClick();
		assertEquals(AboutTodakaActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		G0_SettingActivity again = Robolectric.buildActivity(G0_SettingActivity.class).setup().get();
		assertEquals(true, ((RadioButton) again.findViewById(R.id.image_low)).isChecked());
	}
}
