/*
 * Shows and stores the picture quality choice. The radio group is first set from the saved
 * "imageType" value and only then gets its listener, so the initial check is not written back.
 * Each later change stores one of the three strings at once, and the about row opens the about
 * screen.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;

/**
 * Settings: the quality of the pictures (the "userInfo" pref imageType: "high", "low" or "mind",
 * which picks the large picture only on wifi) and the row to the about screen.
 */
public class G0_SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g0_setting);
		MyUtils.back(this);

		RadioGroup imageType = (RadioGroup) findViewById(R.id.image_type_rg);
		// A missing or unknown value falls to the "mind" button, the same value the listener
		// stores for any id other than high or low.
		String type = shared.getString("imageType", "mind");
		if ("high".equals(type)) {
			imageType.check(R.id.image_high);
		} else if ("low".equals(type)) {
			imageType.check(R.id.image_low);
		} else {
			imageType.check(R.id.image_mind);
		}
		imageType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.image_high) {
					editor.putString("imageType", "high");
				} else if (checkedId == R.id.image_low) {
					editor.putString("imageType", "low");
				} else {
					editor.putString("imageType", "mind");
				}
				editor.commit();
			}
		});

		findViewById(R.id.about_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(G0_SettingActivity.this, AboutTodakaActivity.class));
			}
		});
	}
}
