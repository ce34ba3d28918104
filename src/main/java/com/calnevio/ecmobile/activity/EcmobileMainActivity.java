package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.R;
import com.calnevio.ecmobile.fragment.TabsFragment;

/**
 * The main screen (launcher, singleTask): it hosts TabsFragment, which holds the five tabs.
 */
public class EcmobileMainActivity extends BaseActivity {

	private static final String TABS_TAG = "tabs";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecmobile_main);
		// After a restore the fragment manager has put TabsFragment back already.
		if (getSupportFragmentManager().findFragmentByTag(TABS_TAG) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_container, new TabsFragment(), TABS_TAG).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super hands the results of Fragment.startActivityForResult to their fragments
		super.onActivityResult(requestCode, resultCode, data);
		// F0_GoodsListFragment starts the goods detail through the activity with request 5
		if (requestCode == TabsFragment.GOODS_REQUEST) {
			Fragment goods = getSupportFragmentManager().findFragmentByTag(TabsFragment.TAB_GOODS);
			if (goods != null && goods.isAdded()) {
				goods.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
