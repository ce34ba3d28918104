/*
 * Shows the result of a self-pay bill query and submits a check-order request for it. onCreate
 * reads the query result from the static resopnse field of Lifepayment02Activity. initView then
 * fills the labels, prepares loadModel, the request and the parameter map, and calls beforeQuery
 * or afterQuery according to the "query" intent extra. Each of those two methods installs the send
 * button's click listener, which posts to /selfpay/check_order. A successful reply reaches
 * OnMessageResponse, which opens Lifepayment04Activity with the returned order data, the city id
 * and the merchant id.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.calnevio.ecmobile.protocol.selfpayCheckOrderRequest;
import com.calnevio.ecmobile.protocol.selfpayqueryResopnse;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Lifepayment03Activity extends BaseActivity implements BusinessResponse{
	private TextView money;
	private TextView name,isFirstTv;
	private TextView address,title,send;
	private DefaultModel loadModel;
	/**
	 * Query result copied from Lifepayment02Activity; every label and request field on this screen
	 * is read from it.
	 */
	public selfpayqueryResopnse resopnse;
	private String type;
	private Map<String, Object> map;
	private String query;
	/**
	 * Cleared once a check-order reply succeeds, so onResume hides the save option when the user
	 * comes back from the payment screen.
	 */
	private boolean isFirst = true;
	/**
	 * Label of the checked radio button in the before_query flow; it starts as the save label, so
	 * is_save is "1" there unless another button is chosen.
	 */
	private String isSave="保存";
	private RadioGroup radioGroup;
	/**
	 * One request object is shared by both send listeners; city_id and session are set once in
	 * initView, and the other fields are set on every click.
	 */
	private selfpayCheckOrderRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdm_query);
		resopnse = Lifepayment02Activity.resopnse;
		request = new selfpayCheckOrderRequest();
      // Without a query result nothing can be shown, so the screen closes before initView reads
      // from it.
      if (resopnse==null) {
		MyUtils.showShort("请返回重试");
		finish();
		return;
	}
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// On the first display the first radio button is checked, which in the before_query
			// flow also fires the listener that sets isSave.
			if(!isFirst){
			isFirstTv.setVisibility(View.GONE);
			radioGroup.setVisibility(View.GONE);
			}else{
				
				((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void beforeQuery() {
		money.setText("缴费号码:"+resopnse.busi_id);
		name.setText("账户余额:"+resopnse.balance_amt+"元");
		address.setText("充值金额:"+resopnse.tot_amt+"元");
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radio = (RadioButton) radioGroup.findViewById(checkedId);
				isSave = radio.getText().toString().trim();
			}
		});
		 send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// is_save is "1" only while the save choice is visible, because the group is
				// hidden when the query result's first flag is not "0".
				if(isSave.equals("保存")&&radioGroup.getVisibility()==View.VISIBLE){
					request.is_save="1";
				}else{
					request.is_save="0";
				}
                request.busi_id = resopnse.busi_id; 
    			request.cstm_name = resopnse.cstm_name;
                request.merch = resopnse.merch_id; 
                request.pay_type = resopnse.type; 
                request.tot_amt = resopnse.tot_amt; 
	    		// The whole request travels as one JSON string under the "json" key of the shared
	    		// parameter map.
	    		map.put("json",request.toJson().toString());
	    		// DefaultModel.url is static, so it is set again right before each request.
	    		DefaultModel.url="/selfpay/check_order";
	       	 	loadModel.params = map;
	       	 	loadModel.getInfomation();
			}
		});
		
	}
	
	private void afterQuery() {
		money.setText("您需要交纳的欠费金额为:"+resopnse.tot_amt+"元");
		if (resopnse.cstm_name.length()>0) {
			// Mask the first character of the customer name
			String username = resopnse.cstm_name.substring(1, resopnse.cstm_name.length());
			name.setText("用户姓名：*"+username);
		}
		address.setText("用户地址："+resopnse.cstm_addr);
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Here the choice is read by position: the first child of the group means save.
				if(radioGroup.getCheckedRadioButtonId()==radioGroup.getChildAt(0).getId()&&radioGroup.getVisibility()==View.VISIBLE){
					request.is_save="1";
				}else{
					request.is_save="0";
				}
                request.busi_id = resopnse.busi_id; 
    			request.cstm_name = resopnse.cstm_name;
                request.merch = resopnse.merch_id; 
                request.pay_type = resopnse.type; 
                request.tot_amt = resopnse.tot_amt; 
	    		map.put("json",request.toJson().toString());
	    		DefaultModel.url="/selfpay/check_order";
	       	 	loadModel.params = map;
	       	 	loadModel.getInfomation();
			}
		});
		
	}

	private void initView() {
		MyUtils.back(this);
		money = (TextView) findViewById(R.id.money);
		name= (TextView) findViewById(R.id.name);
		address = (TextView) findViewById(R.id.address);
		send = (TextView) findViewById(R.id.ok);
		title = (TextView) findViewById(R.id.title);
		isFirstTv = (TextView) findViewById(R.id.first);
		radioGroup  = (RadioGroup) findViewById(R.id.radioGroup);
		// The save option is offered only when the query result's first flag is "0".
		if(resopnse.first.equals("0")){
             isFirstTv.setVisibility(View.VISIBLE);
        	 radioGroup.setVisibility(View.VISIBLE);
        	}else{
             isFirstTv.setVisibility(View.GONE);
        	 radioGroup.setVisibility(View.GONE);
        	}
		type =resopnse.type;
		if (type.equals("water")) {
			title.setText("缴水费");
		}else if(type.equals("elec")){
			title.setText("缴电费");
		}else if(type.equals("gas")){
			title.setText("缴煤气费");
		}else if(type.equals("tv")){
			title.setText("缴有线电视费");
		}else if(type.equals("cmcc")){
			title.setText("移动缴费");
		}else if(type.equals("cucc")){
			title.setText("联通缴费");
		}else if(type.equals("ct")){
			title.setText("电信缴费");
		}
		loadModel=new DefaultModel(this);
		DefaultModel.url="/selfpay/check_order";
		request.city_id = resopnse.city;
		loadModel.addResponseListener(this);
		request.session = SESSION.getInstance();
		map = new HashMap<String, Object>();
		query = getIntent().getStringExtra("query");
		// The intent must carry "query"; with any value other than the two below, no send listener
		// is installed.
		if(query.equals("after_query")){
			afterQuery();
		}else if(query.equals("before_query")){
			beforeQuery();
		}
		
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)throws JSONException {
		STATUS mySta = new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		// Replies without success show the server's error text, and a successful reply with no
		// data object shows a data error and stays on this screen.
		if(mySta.succeed==1){
			if(url.endsWith("/selfpay/check_order")){
				JSONObject json = jo.optJSONObject("data");
				if(json==null){
					MyUtils.showShort("数据有误");
				}else{
				    isFirst = false;
		       	  	Intent intent = new Intent(Lifepayment03Activity.this, Lifepayment04Activity.class);
		       	  	intent.putExtra("data", json.toString());
		       	  	intent.putExtra("city_id",request.city_id);
		       	  	intent.putExtra("merch_id",request.merch);
		       	  	startActivity(intent);
				}
			}
		}else{
			MyUtils.showShort(mySta.error_desc);
		}
		
	}

}
