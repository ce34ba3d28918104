/*
 * Lets the user pick a city and hands it back to the caller through setResult with RESULT_OK,
 * passing city_id as a string and city_name. initView sends two requests: one looks up the id of
 * the stored GPS city name, and the other asks FindBusinessModel for the city list. Both answer
 * through OnMessageResponse, which tells them apart by URL suffix. Tapping the current-city label
 * returns that name with whatever id a lookup answer has set, which is 0 before then.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.model.FindBusinessModel;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置列表类   文件名：F3
 * 当前功能类的作用：显示城市列表，返回选中的城市
 */
public class F3_MyRegionPickActivity extends BaseActivity implements BusinessResponse {
	/**
	 * One map per city, with the name under key "text". It is built in the same order as
	 * cityModel.array, so a list position indexes both.
	 */
	private List<Map<String, ?>> AllList;
	private ListView position_lv;
	private SimpleAdapter simpleAdapter = null;
	private FindBusinessModel cityModel = null;
	private DefaultModel loadModel = null;
	private TextView position_city_tv;//当前位置显示
	private String city_name; 
	/**
	 * Set from the first entry of the lookup answer's regions. It stays 0 when the lookup fails or
	 * has not answered.
	 */
	private int city_id; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.position_list);
		initView();
	}

	private void initView() {
		MyUtils.back(this);
		position_city_tv = (TextView) findViewById(R.id.position_city_tv);
		position_lv = (ListView) findViewById(R.id.position_lv);
		city_name= shared.getString("GPSCityname", "南京");//当前位置
		position_city_tv.setText(city_name);
		//请求当前城市id
		loadModel= new DefaultModel(this);
			DefaultModel.url="/merchant/city_name";
			HashMap<String, Object> par = new HashMap<String, Object>();
			par.put("region_name",city_name);
			loadModel.params=par;
			loadModel.getInfomation();
			loadModel.addResponseListener(this);
			
		position_city_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("city_id",city_id+"");
				intent.putExtra("city_name",city_name );
				F3_MyRegionPickActivity.this.setResult(RESULT_OK,intent);
				F3_MyRegionPickActivity.this.finish();
			}
		});	
		if (cityModel == null) {
			cityModel = new FindBusinessModel(this);
			cityModel.getParentCity();
			cityModel.addResponseListener(this);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)throws JSONException {
		STATUS mySta=new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		if (mySta.succeed==1) {
			if (url.endsWith("/merchant/city")) {
				// A more of 0 is taken as no cities here, so the toast shows and the list is left
				// unchanged.
				if (cityModel.more==0) {
					Toast.makeText(this, "抱歉，当前城市还没开通", Toast.LENGTH_SHORT).show();
				}else {
					AllList = new ArrayList<Map<String, ?>>();
					for (int i = 0; i < cityModel.array.size(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("text", cityModel.array.get(i).name);
						AllList.add(map);
					}
					simpleAdapter = new SimpleAdapter(this, AllList,R.layout.position_list_item, new String[] { "text" }, new int[] { R.id.item_city_tv });
					position_lv.setAdapter(simpleAdapter);
					position_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
							Intent intent = new Intent();
							// arg2 is the tapped row and indexes cityModel.array because AllList
							// was built from it in order; for example, row 0 returns the first
							// city's id and name.
							intent.putExtra("city_id",cityModel.array.get(arg2).id+"");
							intent.putExtra("city_name", cityModel.array.get(arg2).name);
							F3_MyRegionPickActivity.this.setResult(RESULT_OK,intent);
							F3_MyRegionPickActivity.this.finish();
						}
					});
	
				}
			}
			
			if (url.endsWith("/merchant/city_name")) {
				try {
					JSONObject cityJson = jo.optJSONObject("data");
					JSONArray cityRegion = cityJson.optJSONArray("regions");
					// getJSONObject throws when regions is empty, and a missing data or regions
					// object also breaks this chain. Either way control lands in the catch below.
					JSONObject city = cityRegion.getJSONObject(0);
					city_id = city.optInt("id");
					// Saved as a string under "city_id" through the inherited editor, so other
					// screens can read it.
					editor.putString("city_id", city_id+"");
					editor.commit();
				} catch (Exception e) {
					// The toast shows only when no id was set, so a failure after city_id was
					// parsed stays silent.
					if (city_id == 0) {
							Toast.makeText(this, "抱歉，当前城市还没开通", Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else {
			MyUtils.showShort(mySta.error_desc);
		}
				
	}

	
}
