/*
 * Shows merchant categories in a grid and opens the store list filtered by the tapped category.
 * initView sends one request with no parameters. The answer, read from DefaultModel.str as a JSON
 * array, fills nameList and simpleList in the same order, so a grid position indexes both.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.protocol.SUBWAY;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按分类查找活动类
 * 当前功能类的作用：接受数据，完成分类列表界面
 */

public class FindClassifyActivity extends BaseActivity implements BusinessResponse{
	private GridView gridView=null;
	private DefaultModel loadModel=null;
	private ArrayList<SUBWAY> nameList = new ArrayList<SUBWAY>();
	private Map<String,Object> mapName=null;
	private ArrayList<Map<String,Object>> simpleList=new ArrayList<Map<String, Object>>();
	private SharedPreferences shared=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_class);
		initView();
	}
	private void initView(){
		MyUtils.back(this);
		shared=getSharedPreferences("userInfo", MODE_PRIVATE);
		gridView=(GridView)findViewById(R.id.gdfl_gv);
		loadModel= new DefaultModel(FindClassifyActivity.this);
		// The static url is set before getInfomation so the request goes to the category endpoint.
		DefaultModel.url="/merchant/category";
		loadModel.getInfomation();
		loadModel.addResponseListener(this);
		
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
	if (url.endsWith("/merchant/category")) {
			// No status check happens here, and a body that is not a JSON array throws out of this
			// method.
			JSONArray categoryArray = new JSONArray(DefaultModel.str);
			for (int i = 0; i < categoryArray.length(); i++) {
				// Each category is parsed with the SUBWAY type; this screen reads only its id and
				// name.
				SUBWAY category = new SUBWAY();
				category.fromJson(categoryArray.getJSONObject(i));
				//保存各个对象，点击时取id
				nameList.add(category);
				mapName=new HashMap<String, Object>();
				//获取各个对象中的name值
				mapName.put("text", category.name);
				simpleList.add(mapName);
			}
			String[] from={"text"};
			int[] to={R.id.text};
			SimpleAdapter simpelAdapter=new SimpleAdapter(this, simpleList ,R.layout.class_item, from, to);
			gridView.setAdapter(simpelAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
					//获取当前item中的id值
					Intent i=new Intent(FindClassifyActivity.this, B1_StoreListActivity.class);
					// arg2 is the tapped cell; for example, the third cell passes
					// nameList.get(2).id as the string extra category_id.
					i.putExtra("category_id", nameList.get(arg2).id+"");
					FindClassifyActivity.this.startActivity(i);
					// Replaces the default transition with the push_right animations.
					FindClassifyActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}
			});
	}
}
	
}
