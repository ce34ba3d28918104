/*
 * Lists the current city's metro lines and opens the store list for a tapped line. The city id
 * comes from the "city_id" preference saved by the city lookups, with a fixed fallback. It is sent
 * as region_id and passed on with each tap. The answer fills arrayList and simpleList in the same
 * order, so a list position indexes both.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.protocol.STATUS;
import com.calnevio.ecmobile.protocol.SUBWAY;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按地铁找活动类
 * 当前功能类的作用：接受数据，完成地铁列表界面
 */
public class FindSubwayActivity extends BaseActivity implements BusinessResponse{
	private ListView dt_lv=null;
	private DefaultModel loadModel=null;
	private SharedPreferences shared = null;
	private ArrayList<SUBWAY> arrayList = new ArrayList<SUBWAY>();
	private SimpleAdapter simpleAdapter = null;
	private List<Map<String,?>> simpleList=null;
	private String cityID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_dt);
		initView();
		
	}
	private void initView(){
		MyUtils.back(this);
		shared = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Stored as a string, so it is forwarded unchanged as the city_id extra.
		cityID = shared.getString("city_id", "3409");
		// initView is called only from onCreate, so loadModel is still null when this check runs.
		if (loadModel==null) {
			loadModel=new DefaultModel(this);
			DefaultModel.url="/merchant/metro";
			HashMap<String, Object> params=new HashMap<String, Object>();
			params.put("region_id", cityID+"");
			loadModel.params=params;
			loadModel.getInfomation();
			loadModel.addResponseListener(this);
		}
			dt_lv=(ListView)findViewById(R.id.dt_lv);
			
			// Set before any data arrives; the listener reads arrayList at tap time, once rows
			// exist.
			dt_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Intent i=new Intent(FindSubwayActivity.this, B1_StoreListActivity.class);
					i.putExtra("city_id", cityID);
					i.putExtra("metro_id",arrayList.get(position).id+"");
					FindSubwayActivity.this.startActivity(i);
				}
			});	
			simpleList=new ArrayList<Map<String, ?>>();
		
		
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS mySta=new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		if (mySta.succeed==1) {
			if (url.endsWith("/merchant/metro")) {
				try {
					// The body must be an array whose first element holds "metro". An empty outer
					// array or a missing key throws into the catch.
					JSONArray  items=new JSONArray(DefaultModel.str).getJSONObject(0).getJSONArray("metro");
					if (items.length()!=0) {
						for (int i = 0; i < items.length(); i++) {
							SUBWAY subwayItem=new SUBWAY();
							subwayItem.fromJson(items.getJSONObject(i));
							arrayList.add(subwayItem);
							Map<String, String> map=new HashMap<String, String>();
							map.put("text", subwayItem.name);
							simpleList.add(map);
						}
						simpleAdapter=new SimpleAdapter(this, simpleList, R.layout.position_list_item, new String[]{"text"}, new int[]{R.id.item_city_tv});
						dt_lv.setAdapter(simpleAdapter);
					}else {
						// A successful answer with an empty list shows a no-data message and
						// leaves the list without an adapter.
						MyUtils.showShort("该城市暂没有数据");
					}
					
				} catch (Exception e) {
					
					// Any parsing failure, not only a network one, ends in this toast.
					Toast.makeText(this, "暂时连接不到", Toast.LENGTH_SHORT).show();
				} 
			}
		}else {
			MyUtils.showShort(mySta.error_desc);
		}
		
	}

}
