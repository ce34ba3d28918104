/*
 * City picker that returns a choice to its caller. onCreate asks FindBusinessModel for the city
 * list. The "/merchant/city" response copies each MERCHANTBUSINESS in cityModel.array into a
 * REGIONS row for F3_RegionPickAdapter. A tap returns that city's name and id through setResult
 * with RESULT_OK and closes the screen.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.adapter.F3_RegionPickAdapter;
import com.calnevio.ecmobile.model.FindBusinessModel;
import com.calnevio.ecmobile.protocol.MERCHANTBUSINESS;
import com.calnevio.ecmobile.protocol.REGIONS;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfpayCityActivity extends BaseActivity implements BusinessResponse{
	
	private ListView listView;
	private int cityID;
	private F3_RegionPickAdapter adapter;
	private FindBusinessModel cityModel = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f3_region_pick);
		
		listView = (ListView) findViewById(R.id.address_list);
		
		// The field starts null, so this block runs on each onCreate; the listener is registered
		// right after the request is issued.
		if (cityModel == null) {
			cityModel = new FindBusinessModel(this);
			cityModel.getParentCity();
			cityModel.addResponseListener(this);
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				// The row position indexes cityModel.array directly, which holds because the
				// adapter's list was built from that array in the same order.
				MERCHANTBUSINESS merchantcity = cityModel.array.get(arg2);
				intent.putExtra("city_name", merchantcity.name);
				intent.putExtra("city_id", merchantcity.id+"");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (url.endsWith("/merchant/city") ) {
			// With no cities, no adapter is set and the list stays empty.
			if (cityModel.array.size()>0) {
				List<REGIONS> list = new ArrayList<REGIONS>();
				for (int i = 0; i < cityModel.array.size(); i++) {
					REGIONS region = new REGIONS();
					MERCHANTBUSINESS merchant = cityModel.array.get(i);
					// The numeric id becomes a string for REGIONS, and parent_id is copied as is.
					region.id = merchant.id+"";
					region.name = merchant.name;
					region.parent_id = merchant.parent_id;
					list.add(region);
				}
				adapter = new F3_RegionPickAdapter(this, list);
				listView.setAdapter(adapter);
			}
		}
	}
	
}
