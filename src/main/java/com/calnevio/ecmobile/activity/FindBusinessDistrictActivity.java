/*
 * Browses a city's business districts and opens the store list for one of them. The city name
 * comes from the saved choice, else the home fragment's static name, else the default, and a
 * name-to-id lookup is sent for it. That lookup's answer triggers a FindBusinessModel request for
 * the regions under the id. Level-2 answers become tappable rows in sq_ll, led by an extra row for
 * the whole city; tapping a district asks the same model for its children, and level-3 answers
 * fill the ListView. cityModel is created once and reused for later requests, with only its params
 * swapped.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.fragment.B0_IndexFragment;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.model.FindBusinessModel;
import com.calnevio.ecmobile.protocol.MERCHANTBUSINESS;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按商圈找活动类
 * 当前功能类的作用：接受数据，完成商圈列表界面
 */
public class FindBusinessDistrictActivity extends BaseActivity implements
		BusinessResponse {
	private FindBusinessModel cityModel = null;
	private LinearLayout sq_ll;
	private ListView list;
	private SimpleAdapter simpleAdapter;
	private List<Map<String, ?>> simpleList;
	private TextView textView;
	private SharedPreferences share = null;// 创建SharedPreferences对象
	private SharedPreferences.Editor editor = null;// SharedPreferences的对象编辑器
	private String cityName = "南京";
	/**
	 * Being static, this id outlives the activity. Each lookup starts it again from 0, so a failed
	 * lookup shows the toast.
	 */
	public static int cityID = 0;
	private DefaultModel loadModel = null;// 定义一个私有的DefaultModel对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_qbsq);
		// Exceptions from initView are only printed, so the layout stays up; if the failure came
		// before getInfomation, no request goes out.
		try {
			initView();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	private void initView() throws Exception {
		MyUtils.back(R.id.back, this);// back事件
		share = getApplicationContext().getSharedPreferences("userInfo", MODE_PRIVATE);// 获取SharedPreferences对象
		editor = share.edit();
		// A saved "chooseCityName" wins. Without one, B0_IndexFragment's static name is used when
		// set, else the field's default.
		if (share.getString("chooseCityName", null) == null) {
			cityName = B0_IndexFragment.cityName != null ? B0_IndexFragment.cityName : cityName;// 未选择城市时使用首页的城市
		} else {
			cityName = share.getString("chooseCityName", "");
		}
		loadModel = new DefaultModel(FindBusinessDistrictActivity.this);
		DefaultModel.url = "/merchant/city_name";
		HashMap<String, Object> par = new HashMap<String, Object>();
		par.put("region_name", cityName);
		loadModel.params = par;
		loadModel.getInfomation();
		loadModel.addResponseListener(this);
		sq_ll = (LinearLayout) this.findViewById(R.id.sq_ll);
		list = (ListView) this.findViewById(R.id.sq_lv);
		simpleList = new ArrayList<Map<String, ?>>();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)	throws JSONException {
		
			if (url.endsWith("/merchant/city_name")) {// 根据城市名取得城市id
				try {
					cityID = 0; // an earlier visit's city must not stand in for a failed lookup
					// The lookup body is read from the static DefaultModel.str, not from jo.
					JSONObject cityJson = new JSONObject(DefaultModel.str);
					JSONArray cityRegion = cityJson.optJSONArray("regions");// regions存放
					JSONObject city = cityRegion.getJSONObject(0);
					cityID = city.optInt("id");//解析城市ID
					editor.putString("city_id", cityID + "");
					editor.commit();//存储城市ID
				} catch (Exception e) {
					// Only a failure with no id parsed stops here; without the return, the
					// district request would still be sent.
					if (cityID == 0) {
						Toast.makeText(this, "抱歉，当前城市还没开通", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if (cityModel == null) {
					cityModel = new FindBusinessModel(this);
					HashMap<String, String> par = new HashMap<String, String>();
					// optInt gives 0 for a missing "id" without throwing, so cityID can reach this
					// line as 0, and a fixed parent id is then used instead.
					int parentID = cityID == 0 ? 3049 : cityID;
					par.put("parent_id", parentID + "");
					cityModel.params = par;
					// The answer returns to this method under the "/merchant/city" URL, through
					// the listener registered on the model.
					cityModel.getParentCity();
					cityModel.addResponseListener(this);
				}
			}
			if (url.endsWith("/merchant/city")) {
				if (cityModel.more == 0) {
					// At level 3, an empty answer clears the rows left over from the previously
					// tapped district before the toast shows.
					if (cityModel.level == 3 && simpleAdapter != null) {
						simpleList.clear();
						simpleAdapter.notifyDataSetInvalidated();
						simpleAdapter.notifyDataSetChanged();
					}
					Toast.makeText(this, "抱歉，当前城市还没开通", Toast.LENGTH_SHORT).show();
				} else {
					if(null!=cityModel.array&&cityModel.array.size()>0){
						// The synthetic entry goes first, then one row per item, all appended to
						// sq_ll; nothing here removes rows added by an earlier answer.
						if (cityModel.level == 2) {
							MERCHANTBUSINESS mbt=new MERCHANTBUSINESS();
							mbt.name="全部商区";
							setParentCity(mbt);
							for(int i=0;i<cityModel.array.size();i++){
								setParentCity(cityModel.array.get(i));
							}
						}else if(cityModel.level==3){
							setPersonCity(cityModel.array);
						}
					}
				}
			}
		
	}
	/**
	 * Rebuilds the ListView from array: old rows are cleared, one "text" map is added per item,
	 * and a new adapter and click listener are set. The listener captures this array, so for
	 * example position 2 opens the store list for array.get(2).id.
	 */
	private void setPersonCity(final ArrayList<MERCHANTBUSINESS> array) {
		if (simpleAdapter != null) {
			simpleList.clear();
			simpleAdapter.notifyDataSetInvalidated();
		}
		for (int i = 0; i < array.size(); i++) {
			MERCHANTBUSINESS merchantbusiness= array.get(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("text",merchantbusiness.name);
			simpleList.add(map);
		}
		simpleAdapter = new SimpleAdapter(this, simpleList,
				R.layout.position_list_item, new String[] { "text", },
				new int[] { R.id.item_city_tv });
		list.setAdapter(simpleAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent localIntent = new Intent (FindBusinessDistrictActivity.this, B1_StoreListActivity.class);
				MERCHANTBUSINESS merchantbusiness= array.get(arg2);
				localIntent.putExtra("city_id", cityID + "");
				localIntent.putExtra("district_id", merchantbusiness.id + "");
				startActivity(localIntent);
			}
		});
		
	}

	private void setParentCity(final MERCHANTBUSINESS merchantbusiness) {
		textView = new TextView(this);
		// The height of 150 is in pixels, while setTextSize(20) is in scaled pixels.
		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150));
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(20);
		textView.setText(merchantbusiness.name);
		textView.setTextColor(Color.BLACK);
		textView.setBackgroundColor(Color.LTGRAY);
		sq_ll.addView(textView);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The synthetic row is recognised by name alone. It opens the store list for the
				// whole city and then finishes this screen.
				if(merchantbusiness.name.equals("全部商区")){
					
					Intent localIntent = new Intent(FindBusinessDistrictActivity.this,
						B1_StoreListActivity.class);
					localIntent.putExtra("city_id",cityID+"");
					startActivity(localIntent);
					FindBusinessDistrictActivity.this.finish();
				}else{
					getQbsq(merchantbusiness.id);
					// getQbsq first greys every row, so turning this one white afterwards leaves
					// only the tapped row highlighted.
					v.setBackgroundColor(Color.WHITE);
				}
			}
		});
	}

	/**
	 * Requests the children of district id through the shared cityModel. The level-3 answer comes
	 * back through OnMessageResponse to setPersonCity.
	 */
	private void getQbsq(int id) {
		for (int i = 0; i < sq_ll.getChildCount(); i++) {
			sq_ll.getChildAt(i).setBackgroundColor(Color.LTGRAY);
		}
		HashMap<String, String> par = new HashMap<String, String>();
		par.put("parent_id", id + "");
		cityModel.params = par;
		cityModel.getParentCity();
	}

}
