/*
 * Form for applying to buy cards. It takes the buyer's name, invoice title (fptt), phone and
 * remark, a quantity for each of five face values, and a way of payment from a radio group. The
 * way of payment lives in the static gouka.fkfs. onResume sets it from the checked button's
 * position, and the group listener updates it from the button's label. A submit tap runs
 * buyToDaKa, which validates the form, fills gouka and posts it to /gouka through a DefaultModel.
 * OnMessageResponse closes the screen on success and shows the server's message otherwise.
 */
package com.calnevio.ecmobile.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.protocol.GOUKA;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class E7_GOUKA extends BaseActivity implements View.OnClickListener , BusinessResponse{
	private EditText card_fptt , card_name , card_remark , card_tel , value100 , value200,value500 , value1000 , value5000;
	private String cost100 , cost200 , cost500 , cost1000 , cost5000;
	private RadioGroup radioGroup;
	private TextView submit_apply;
	private ImageView back;
	/**
	 * Static, so one GOUKA is shared by every instance of this screen; onCreate and onResume each
	 * replace it.
	 */
	private static GOUKA gouka;
	private TextView mine_buycard_notes_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_apply);
		gouka = new GOUKA();
		initView();
		
	}
	private DefaultModel loadModel = null;
	
	private void initView() {
		back = (ImageView)findViewById(R.id.back);
		card_fptt = (EditText)findViewById(R.id.card_fptt);
		card_name = (EditText)findViewById(R.id.card_name);
		card_remark = (EditText)findViewById(R.id.card_remark);
		card_tel = (EditText)findViewById(R.id.card_tel);
		submit_apply = (TextView)findViewById(R.id.submit_apply);
		radioGroup = (RadioGroup)findViewById(R.id.group);
		((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
		value100 = (EditText)findViewById(R.id.value100);
		value200 = (EditText)findViewById(R.id.value200);
		value500 = (EditText)findViewById(R.id.value500);
		value1000 = (EditText)findViewById(R.id.value1000);
		value5000 = (EditText)findViewById(R.id.value5000);
		mine_buycard_notes_rl = (TextView)findViewById(R.id.mine_buycard_notes_rl);
		submit_apply.setOnClickListener(this);
		back.setOnClickListener(this);
		mine_buycard_notes_rl.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				 // The four payment labels map in turn to "0" to "3"; a label outside these four
				 // leaves fkfs unchanged.
				 RadioButton radio = (RadioButton)findViewById(checkedId);
				 String text = radio.getText().toString();
				 if(!MyUtils.isEmpty(text)){
					 if(text.equals("现金")){
						 gouka.fkfs = "0";
					 }else if(text.equals("支票")){
						 gouka.fkfs = "1";
					 }else if(text.equals("网银")){
						 gouka.fkfs = "2";
					 }else if(text.equals("其他")){
						 gouka.fkfs = "3";
					 }
				 }
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back :
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.submit_apply :
			// Errors from buyToDaKa, such as a NumberFormatException for a quantity that is not an
			// integer, are only printed, and the user sees no message.
			try{
				buyToDaKa();
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.mine_buycard_notes_rl :
			MyUtils.startForIntent(E7_GOUKA.this, GouKaNotesActivity.class);
			break;
		}
	}
	
	public void buyToDaKa() throws Exception{
		String cardName = card_name.getText().toString();
		String cardFptt = card_fptt.getText().toString();
		String cardTel = card_tel.getText().toString();
		String remark = card_remark.getText().toString();
 		cost100 = value100.getText().toString().trim();
 		cost200 = value200.getText().toString().trim();
 		cost500 = value500.getText().toString().trim();
 		cost1000 = value1000.getText().toString().trim();
 		cost5000 = value5000.getText().toString().trim();
 		// Quantities in face-value order 100, 200, 500, 1000, 5000.
 		String[] strGouKa = new String[]{cost100,cost200,cost500,cost1000,cost5000};
 		boolean isSimple = true;
 		// isSimple stays true unless some quantity parses above zero: "0","","0","","" stops the
 		// submit, while "2" for 500 allows it. The loop stops at the first positive value, so
 		// later fields are not parsed, but a non-number before it throws.
 		for(int i = 0 ; i<strGouKa.length;i++){
 			String gouka = strGouKa[i];
 			if(!MyUtils.isEmpty(gouka) && Integer.parseInt(gouka)>0){
 				isSimple = false;
 				break;
 			}
 		}
 		// Name, invoice title and phone must all be non-empty before quantity, phone format and
 		// payment are checked.
 		if (!MyUtils.isEmpty(cardName) && !MyUtils.isEmpty(cardFptt) && !MyUtils.isEmpty(cardTel)) {
			if(isSimple){
				MyUtils.showShort("请填写有效购买数量");
				return;
			}

			// The phone must be exactly 11 characters and also pass MyUtils.isMobileNO.
			if(cardTel.length() == 11 && MyUtils.isMobileNO(cardTel)){
					if(MyUtils.isEmpty(gouka.fkfs)){
						MyUtils.showShort("请选择付款方式");
					}else{
						// fkfs is parsed as an integer, and any value above 3 is refused.
						if(Integer.parseInt(gouka.fkfs) > 3){
							MyUtils.showShort("付款方式有误");
						}else{
							// All five face-value keys are always sent, including quantities the
							// user left blank.
							JSONObject json = new JSONObject();
							json.put("100", cost100);
							json.put("200", cost200);
							json.put("500", cost500);
							json.put("1000", cost1000);
							json.put("5000", cost5000);
							gouka.mz = json;
							gouka.bz = remark;
							gouka.mc = cardName;
							gouka.fptt = cardFptt;
							gouka.lxfs = cardTel;
							JSONObject gouKaJson = new JSONObject();
							// The GOUKA JSON is nested under "gouka", and that object goes as a
							// string in the "json" parameter.
							gouKaJson.put("gouka", gouka.toJson());
							HashMap<String,Object> map =   new HashMap<String, Object>();
							map.put("json", gouKaJson.toString());
							loadModel = new DefaultModel(E7_GOUKA.this);
							// The shared static url is set just before the request, since other
							// screens change it too.
							DefaultModel.url = "/gouka";
							loadModel.params = map;
							loadModel.getInfomation();
							loadModel.addResponseListener(this);
						}
					}
				
			}else{
				MyUtils.showShort("手机号码格式不对");
			}
		}else{
			MyUtils.showShort("填写不能为空");
		}
	
	}
	
//	Resume
	@Override
	protected void onResume() {
		// Every resume starts a fresh GOUKA with the checked button's way of payment (the first
		// button at the start, the user's pick on a return from the notes). The listener only
		// fires on a change, so fkfs is set directly from the button's place.
		gouka = null;
		gouka = new GOUKA();
		gouka.fkfs = String.valueOf(radioGroup.indexOfChild(findViewById(radioGroup.getCheckedRadioButtonId())));
		super.onResume();
	}
	
	
	@Override
	protected void onStop() {
		// Leaving the screen hides the keyboard; the form stays for the user's return, e.g. from
		// the purchase notes.
		CloseKeyBoard();
		super.onStop();
	}
	
	/**
	 * The window token of card_fptt is used, which hides the keyboard whichever field of this
	 * window has it open.
	 */
	public void CloseKeyBoard(){
		card_fptt.clearFocus();
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(card_fptt.getWindowToken(),0);
	};
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if(url.endsWith("/gouka")){
			// Success is read from this reply's own status, not from loadModel, which a second
			// submit replaces and a success empties. On success a toast is shown and the screen
			// closes.
			STATUS mySta = new STATUS();
			mySta.fromJson(jo.optJSONObject("status"));
			if(mySta.succeed == 1){
				Toast.makeText(E7_GOUKA.this, "购卡成功", Toast.LENGTH_SHORT).show();
				loadModel = null;
				finish();
			}else{
				// On failure the form stays filled, so the user can correct it and submit again.
				MyUtils.showShort(mySta.error_desc);
			}
		}
	}
}
