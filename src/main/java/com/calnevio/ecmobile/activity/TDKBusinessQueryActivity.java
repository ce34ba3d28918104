/*
 * Queries a card's transaction records and lists them. A CardModel request fetches the bound
 * cards. Its reply fills the spinner with their numbers plus a final add entry that opens a
 * 16-digit card dialog, as on the balance screen. Submit works only when bound cards exist; it
 * validates the selected card and password and posts them with the session to /card/system_query.
 * OnMessageResponse routes both replies by URL suffix; the query reply replaces the rows in
 * system_query and refreshes the ListView through CardSystemQueryAdapter.
 */
package com.calnevio.ecmobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyAddressDialog;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.adapter.CardSystemQueryAdapter;
import com.calnevio.ecmobile.model.CardModel;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.protocol.CARD;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.calnevio.ecmobile.protocol.SYSTEM_QUERY;
import com.androidquery.callback.AjaxStatus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通达卡查询
 */
public class TDKBusinessQueryActivity extends BaseActivity implements BusinessResponse {

	private Spinner card_spinner;
	private EditText password_et;
	private ListView listview;
	private TextView submit_tv;
	/**
	 * Rows of the latest query reply; the same list object is handed to CardSystemQueryAdapter, so
	 * clearing and refilling it changes what the list shows.
	 */
	private ArrayList<SYSTEM_QUERY> system_query = new ArrayList<SYSTEM_QUERY>();
	
	private CardSystemQueryAdapter cardAdapter;
	private ArrayList<CARD> cardList;
	
	private CardModel cardModel;
	private DefaultModel loadModel = null;
	private String card_sn;
	private String card_pwd;
	private ArrayAdapter<String> adapter = null;
	private MyAddressDialog myDialog = null;
	private String currentCard = null;
	/** The card shown before the add entry was picked; a cancelled add dialog goes back to it. */
	private int cardPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_dealquery);
		// An exception from any setup step, including JSON errors from the list request, stops
		// setup at that step and is only logged.
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() throws Exception {
		MyUtils.back(this);
		adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

		cardModel = new CardModel(this);
 		// The list request is sent before the views are looked up; its reply needs only the
 		// adapter and spinner, which exist by the time it is handled.
 		cardModel.getCardList();
 		cardModel.addResponseListener(this);
 		
		listview = (ListView) findViewById(R.id.listview);
		card_spinner = (Spinner) findViewById(R.id.card_spinner);
		password_et = (EditText) findViewById(R.id.password_et);
		submit_tv = (TextView) findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Submission depends on the bound list from the server, not on the spinner, so a
				// card typed into the add dialog can be queried only when at least one card is
				// bound.
				if(cardModel.cardList.size() <= 0){
					MyUtils.showShort("没有绑定卡");
				}else{
					try {
						businessQuery();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	
		initSpinner();
	}
	void initSpinner(){
		myDialog = new MyAddressDialog();
		card_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    final int position, long id) {
            	// the last entry opens the "add card" dialog
            	if(adapter != null && adapter.getCount() > 0 && (adapter.getCount() - 1) == position){
			
	                   myDialog.addCardDialog(TDKBusinessQueryActivity.this);
	                   myDialog.show();
	               
	                   myDialog.positive.setOnClickListener(new View.OnClickListener() {
	                       public void onClick(View v) {
	                           currentCard = myDialog.edit.getText().toString().trim();
	                           
	                           if(MyUtils.isEmpty(currentCard)){
	                        	   MyUtils.showShort("卡号不能为空");
	                           }else{
		                           // Only exactly 16 characters are accepted; otherwise a message
		                           // is shown and the dialog stays open.
		                           if(currentCard.length() == 16){
		                        	   
		                        	   // Example: with one bound card A the list is [A, add] and
		                        	   // position is 1; adding B and moving the add entry to the
		                        	   // end gives [A, B, add], so position 1 now shows B.
		                        	   adapter.add(currentCard);
		                        	   card_spinner.setSelection(position);
		                               
		                               adapter.remove("添加通达卡");
		                               adapter.add("添加通达卡");
		                               adapter.notifyDataSetChanged();
		                               myDialog.dismiss();
		                               cardPosition = position;
		                           }else{
		                        	   MyUtils.showShort("卡号必须为16位");
		                           }
	                           }
	                       }
	                   });  
	                   
	                   myDialog.negative.setOnClickListener(new View.OnClickListener() {
	                       public void onClick(View v) {
	                           currentCard = myDialog.edit.getText().toString().trim();
	                           try {
	                               // reset the old selection so choosing the same entry fires again
	                               if(adapter.getCount() - 1 == position){
	                                   Field field = AdapterView.class.getDeclaredField("mOldSelectedPosition");
	                                   field.setAccessible(true);
	                                   field.setInt(card_spinner, AdapterView.INVALID_POSITION);
	                               }
	                           } catch (Exception e) {
	                               e.printStackTrace();
	                           }
	                           myDialog.dismiss();
	                           // With a card to go back to, the add entry is not left selected as if it were one.
	                           if(cardPosition < position){
	                               card_spinner.setSelection(cardPosition);
	                           }
	                       }
	                   });
            }else{
            	// Each real card pick becomes the entry a cancelled add dialog returns to.
            	cardPosition = position;
            }
               }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            	
            }
        });
    
	}
	
	private void businessQuery() throws Exception{
		// The selected entry's text is used as the card number, whether it came from the server
		// list or from the add dialog.
		card_sn = card_spinner.getSelectedItem().toString();
		card_pwd = password_et.getText().toString();
		if(MyUtils.isEmpty(card_sn)){
			MyUtils.showShort("账号不能为空");
		}else if(MyUtils.isEmpty(card_pwd)){
			MyUtils.showShort("密码不能为空");
		}else{
			loadModel = new DefaultModel(this);
			// Set on the static DefaultModel.url before getInfomation, and matched by suffix in
			// OnMessageResponse.
			DefaultModel.url = "/card/system_query";
			 HashMap<String, Object> map = new HashMap<String, Object>();
			 
			JSONObject json = new JSONObject();
			
			json.put("session", SESSION.getInstance().toJson());
			json.put("card_sn", card_sn);
			json.put("card_pwd", card_pwd);
		
			
			map.put("json", json.toString());
			
			loadModel.params = map;
			loadModel.getInfomation();
			loadModel.addResponseListener(this);
		}
		 
	}

	/**
	 * Unlike the balance screen, the card list reply is used on the top-level status alone, and no
	 * catch surrounds the handling.
	 */
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS mySta = new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		
		
		if (mySta.succeed == 1) {
			if(url.endsWith("/card/list")){
				
				// With no bound cards the spinner never gets an adapter, so unlike the balance
				// screen no add entry is offered.
				if(cardModel.cardList.size() > 0 && cardModel.cardList != null){
					for(int i = 0;i < cardModel.cardList.size();i++){
						adapter.add(cardModel.cardList.get(i).card_sn);
					}
					
					
					adapter.add("添加通达卡");
					card_spinner.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					MyUtils.showShort("没有绑定卡");
				}
			}else if(url.endsWith("/card/system_query")){
				// The password is cleared on every query reply, so the next query needs it typed
				// again.
				password_et.setText("");
				JSONArray arrayJosn = jo.optJSONObject("data").optJSONArray("detail");
				// Old rows are dropped on every reply, so an empty one empties the list.
				system_query.clear();
				if(arrayJosn != null && arrayJosn.length() > 0){
					for (int i = 0; i < arrayJosn.length(); i++) {
						SYSTEM_QUERY system = new SYSTEM_QUERY();
						
						system.fromJson(arrayJosn.optJSONObject(i));
						system_query.add(system);
					}
					
					// The adapter is built on the first non-empty reply; later replies reassign
					// the same list and notify.
					if (cardAdapter == null) {
						cardAdapter = new CardSystemQueryAdapter(this, system_query);
						listview.setAdapter(cardAdapter);
					}else{
						cardAdapter.system_query = system_query;
						cardAdapter.notifyDataSetChanged();
					}
				}else{
					// With no adapter yet there is nothing to refresh; otherwise the cleared list
					// now shows no rows.
					if (cardAdapter != null) {
						cardAdapter.notifyDataSetChanged();
					}
					MyUtils.showShort("近期没有订单");
				}
			}
		}else {
			MyUtils.showShort(mySta.error_desc);
		}

	}
}
