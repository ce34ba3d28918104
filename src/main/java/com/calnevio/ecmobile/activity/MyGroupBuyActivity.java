/*
 * Shows a paged list of group-buy items fetched from the "/group" endpoint, with pull-to-refresh
 * and load-more. onCreate asks for page 1, onRefresh resets currentpage to 1 and onLoadMore adds 1
 * to it, and each then calls initData, which sends a PAGINATION request through one DefaultModel.
 * Every reply comes back to OnMessageResponse. It stops the list's indicators, either replaces or
 * extends simplegoodsList depending on currentpage, turns load-more on or off from the server's
 * "more" flag, and redraws the adapter. Tapping a row opens the detail screen with that item's id.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.adapter.MYGroupBuyListAdapter;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.protocol.MYGroup;
import com.calnevio.ecmobile.protocol.PAGINATED;
import com.calnevio.ecmobile.protocol.PAGINATION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购商品
 *
 */
public class MyGroupBuyActivity extends BaseActivity implements BusinessResponse,XListView.IXListViewListener {
	
	private XListView pull_refresh_list;
	/**
	 * Points at the most recently created screen; onCreate overwrites it and onDestroy of that
	 * screen clears it.
	 */
	public static MyGroupBuyActivity instance = null;
	public ArrayList<MYGroup> simplegoodsList = new ArrayList<MYGroup>();
	private TextView title;
	private DefaultModel defaultModel;
	private MYGroupBuyListAdapter groupAdapter;
	/**
	 * Sent as the count of every page request.
	 */
	private static final int PAGE_COUNT = 6;
	/**
	 * Page most recently asked for. OnMessageResponse reads this field when the reply arrives, not
	 * the page the reply was for, to choose between replacing and appending.
	 */
	private int currentpage = 1;
	private PAGINATION page = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.groupbuy_list);
		initView();
			try {
				initData(currentpage);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	/**
	 * The model is built and this screen registered as its listener only on the first call, so
	 * later pages reuse it and every reply reaches OnMessageResponse.
	 */
	private void initData(int ipage) throws JSONException{
		if(defaultModel == null){
			defaultModel = new DefaultModel(this);
			defaultModel.addResponseListener(this);
		}
		// url is a static field shared by every DefaultModel, so it is set before each request.
		DefaultModel.url = "/group";
		// The request goes out as JSON under the single "json" parameter; for example, onLoadMore
		// from page 1 sends page 2 with count 6.
		page = new PAGINATION();
		page.count = PAGE_COUNT;
		page.page = ipage;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("json", page.toJson().toString());
		defaultModel.params = map;
		defaultModel.getInfomation();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(instance == this){
			instance = null;
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void initView(){
		MyUtils.back(this);
		title = (TextView) findViewById(R.id.title);
		title.setText("团购列表");
		pull_refresh_list = (XListView) findViewById(R.id.pull_refresh_list);
		pull_refresh_list.setXListViewListener(this,1);
        pull_refresh_list.setPullLoadEnable(true);
        pull_refresh_list.setPullRefreshEnable(true);
        pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent i = new Intent(MyGroupBuyActivity.this,MyGroupBuyDetailActivity.class);
				// The position is shifted down by one, so position 1 maps to the first item;
				// position 0 is taken as the list's header row.
				i.putExtra("goods_id", ""+simplegoodsList.get(arg2-1).id);
				startActivity(i);
			}
		});
	}
	@Override
	public void onRefresh(int id) {
		try {
			currentpage = 1;
			initData(currentpage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onLoadMore(int id) {
		try {
			currentpage ++;
			initData(currentpage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		final STATUS mySta = new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		// Both the refresh and load-more indicators stop on every reply, whether it succeeded or
		// failed.
		if(pull_refresh_list != null){
			pull_refresh_list.setRefreshTime();
			pull_refresh_list.stopRefresh();
			pull_refresh_list.stopLoadMore();
		}
		if(mySta.succeed == 1){
			if(url.endsWith("/group")){
				JSONArray jsonarray = jo.optJSONArray("data");
				if(jsonarray != null && jsonarray.length() >= 0){
					// The first page replaces the list, a further page is appended to it.
					if(currentpage == 1){
						simplegoodsList.clear();
					}
					PAGINATED paginated = new PAGINATED();
					paginated.fromJson(jo.optJSONObject("paginated"));
					// Load-more stays on while the server has more pages.
					pull_refresh_list.setPullLoadEnable(paginated.more != 0);
					for(int i = 0;i < jsonarray.length();i++){
						MYGroup item = new MYGroup();
						item.FromJson(jsonarray.optJSONObject(i));
						simplegoodsList.add(item);
					}
					if(groupAdapter == null){
						groupAdapter = new MYGroupBuyListAdapter(this, simplegoodsList);
						pull_refresh_list.setAdapter(groupAdapter);
					}else{
						// The adapter gets back the same list object it already holds, so
						// notifyDataSetChanged is what makes the new rows show.
						groupAdapter.arrayList = simplegoodsList;
						groupAdapter.notifyDataSetChanged();
					}
				}else{
					MyUtils.showShort("暂时没有促销商品");
				}
			}

		}else {
			// For error code 11007, load-more is switched off before the server's message is
			// shown.
			if(mySta.error_code == 11007){
				pull_refresh_list.setPullLoadEnable(false);
			}
			MyUtils.showShort(mySta.error_desc);
		}
	}
}
