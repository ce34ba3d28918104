/*
 * Starts the main screen by adding the tab host fragment once, then records the device's last
 * network position in the shared "userInfo" preferences. Where the platform needs it, it asks for
 * coarse location first. The position is written either straight from onCreate or later from the
 * permission callback, and never before the grant. Activity results go first to the base class,
 * and for the goods request code also to the goods tab fragment found by its tag.
 */
package com.calnevio.ecmobile.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.R;
import com.calnevio.ecmobile.fragment.TabsFragment;

/**
 * The main screen (launcher, singleTask): it hosts TabsFragment, which holds the five tabs.
 */
public class EcmobileMainActivity extends BaseActivity {

	/**
	 * Tag under which TabsFragment is added and looked up; the lookup in onCreate depends on the
	 * two matching.
	 */
	private static final String TABS_TAG = "tabs";
	/**
	 * Request code that ties the permission callback to the request made in onCreate.
	 */
	private static final int LOCATION_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecmobile_main);
		// After a restore the fragment manager has put TabsFragment back already.
		if (getSupportFragmentManager().findFragmentByTag(TABS_TAG) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_container, new TabsFragment(), TABS_TAG).commit();
		}
		// the store list's 离我最近 sends the position kept here; API 23+ asks for the permission
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, LOCATION_REQUEST);
		} else {
			keepPosition();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A denied or cancelled request leaves grantResults empty or not granted, so nothing is
		// stored and any earlier now_lat and now_lng stay as they were.
		if (requestCode == LOCATION_REQUEST && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			keepPosition();
		}
	}

	/** Keeps the device's last known position in "userInfo" as now_lat and now_lng, if there is one. */
	private void keepPosition() {
		// Only the network provider's cached fix is read and no update is requested, so a device
		// with no such fix stores nothing.
		Location position = ((LocationManager) getSystemService(LOCATION_SERVICE))
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (position != null) {
			editor.putString("now_lat", String.valueOf(position.getLatitude()));
			editor.putString("now_lng", String.valueOf(position.getLongitude()));
			editor.commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super hands the results of Fragment.startActivityForResult to their fragments
		super.onActivityResult(requestCode, resultCode, data);
		// F0_GoodsListFragment starts the goods detail through the activity with request 5
		if (requestCode == TabsFragment.GOODS_REQUEST) {
			// The goods tab is called only when it exists and is currently added; a tab never
			// opened, or switched away and detached, is skipped.
			Fragment goods = getSupportFragmentManager().findFragmentByTag(TabsFragment.TAB_GOODS);
			if (goods != null && goods.isAdded()) {
				goods.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
