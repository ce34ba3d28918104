/*
 * Lets the user pick or type a card number and password and query that card's balance. On creation
 * a CardModel request fetches the bound cards. Its reply reaches OnMessageResponse, which routes
 * it by URL suffix and fills the spinner with the card numbers followed by a final add entry.
 * Picking that entry opens a dialog; a typed 16-digit number is inserted just before the entry,
 * and addCard becomes "0". Submit sends the session, card number, password and that flag to
 * /card/query, and a successful reply opens TDKBalanceQuery2Activity with the card number and
 * balance.
 */
package com.calnevio.ecmobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyAddressDialog;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.model.CardModel;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通达卡余额查询
 */
public class TDKBalanceQueryActivity extends BaseActivity implements BusinessResponse {

	private Spinner spinner;
	private EditText psw;
	private TextView submit = null;
	/**
	 * Fetches the bound cards; its cardList and cardresopnse are read back when the /card/list
	 * reply arrives.
	 */
	private CardModel cardModel = null;
	private DefaultModel loadModel = null;
    private ArrayAdapter<String> adapter = null;
    /**
     * Card number and password are copied from the views on each submit and read by moneyQuery;
     * cardSnStr is also passed on to the result screen.
     */
    private String cardSnStr = "";
    private String cardPswStr = "";
    private MyAddressDialog myDialog = null;
    private String currentCard = null;
    /**
     * Sent as add_card: "1" by default, "0" once a card has been typed into the add dialog, and
     * back to "1" after a successful query returns data.
     */
    private String addCard = "1";
    /** The card shown before the add entry was picked; a cancelled add dialog goes back to it. */
    private int cardPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_query);
     
        initView();
	}

	private void initView(){
		MyUtils.back(this);
		spinner=(Spinner) findViewById(R.id.card_spinner);
		adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        
		try {
			cardModel = new CardModel(this);
			// The list request goes out before the spinner has an adapter; the adapter is attached
			// only when the reply arrives.
			cardModel.getCardList();
			cardModel.addResponseListener(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		psw=(EditText) findViewById(R.id.password_et);
		submit=(TextView) findViewById(R.id.submit_tv);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Before the list reply nothing is selected, so cardSnStr keeps its previous
				// value, which starts empty.
				if(spinner.getSelectedItem()!=null){
					cardSnStr = spinner.getSelectedItem().toString();
				}
				cardPswStr = psw.getText().toString().trim();
				
				// Both values must be non-empty by MyUtils.isEmpty; otherwise a toast asks for
				// them and no request is sent.
				if(!MyUtils.isEmpty(cardPswStr)&&!MyUtils.isEmpty(cardSnStr)){
					try {
						moneyQuery();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(TDKBalanceQueryActivity.this, "账号或者密码不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		initSpinner();
	}
	void initSpinner(){
		myDialog = new MyAddressDialog();
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    final int position, long id) {
            	// the last entry opens the "add card" dialog
            	if(adapter != null && adapter.getCount() > 0 && (adapter.getCount() - 1) == position){
			
	                   // The dialog's button listeners are set again each time the add entry is
	                   // picked, so they close over that pick's position.
	                   myDialog.addCardDialog(TDKBalanceQueryActivity.this);
	                   myDialog.show();
	               
	                   myDialog.positive.setOnClickListener(new View.OnClickListener() {
	                       public void onClick(View v) {
	                           currentCard = myDialog.edit.getText().toString().trim();
	                           
	                           if(MyUtils.isEmpty(currentCard)){
	                        	   MyUtils.showShort("卡号不能为空");
	                           }else{
		                           // Only exactly 16 characters are accepted; any other length
		                           // shows a message and leaves the dialog open.
		                           if(currentCard.length() == 16){
		                        	   
		                        	   // Example: with bound cards A and B the list is [A, B, add]
		                        	   // and position is 2; adding C gives [A, B, add, C], then
		                        	   // removing and re-adding the add entry gives [A, B, C,
		                        	   // add], so position 2 now shows C.
		                        	   adapter.add(currentCard);
		                               spinner.setSelection(position);
		                               
		                               adapter.remove("添加通达卡");
		                               adapter.add("添加通达卡");
		                               adapter.notifyDataSetChanged();
		                               myDialog.dismiss();
		                               cardPosition = position;
		                               // Marks the next query as one for a card the user typed in.
		                               addCard = "0";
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
	                                   field.setInt(spinner, AdapterView.INVALID_POSITION);
	                               }
	                           } catch (Exception e) {
	                               e.printStackTrace();
	                           }
	                           myDialog.dismiss();
	                           // With a card to go back to, the add entry is not left selected as if it were one.
	                           if(cardPosition < position){
	                               spinner.setSelection(cardPosition);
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
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the password on every resume, including the return from the result screen,
		// means it must be typed again before the next query.
		psw.setText("");
		cardPswStr = null;
	}
	
	/**
	 * 会员余额查询
	 */
	public void moneyQuery() throws Exception{
		loadModel = new DefaultModel(this);
		// The endpoint is a static field on DefaultModel, so it is set before getInfomation runs;
		// OnMessageResponse later tells this reply apart by the same suffix.
		DefaultModel.url = "/card/query";
		 HashMap<String, Object> map = new HashMap<String, Object>();
		 
		JSONObject json = new JSONObject();
		
		json.put("session", SESSION.getInstance().toJson());
		json.put("card_sn", cardSnStr);
		json.put("card_pwd", cardPswStr);
		json.put("add_card", addCard);
		
		// The whole request body travels as one JSON string under the json parameter.
		map.put("json", json.toString());
		
		loadModel.params = map;
		loadModel.getInfomation();
		loadModel.addResponseListener(this);
	}

	/**
	 * Handles both the card list and balance replies. The top-level status is checked first; on
	 * failure, or on any exception while handling, its error_desc is shown.
	 */
	public void OnMessageResponse(String url,JSONObject jo,AjaxStatus status) throws JSONException {
		STATUS mySta = new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		try {
			if(mySta.succeed == 1){

				
				if(url.endsWith("/card/list")){
					if(cardModel.cardresopnse.status.succeed == 1){
						if(cardModel.cardList != null && cardModel.cardList.size() > 0){
							adapter.notifyDataSetInvalidated();
							for(int i = 0;i < cardModel.cardList.size();i++){
								adapter.add(cardModel.cardList.get(i).card_sn);
							}
							// The add entry goes last because the spinner treats its final
							// position as the add action.
							adapter.addAll("添加通达卡");
							spinner.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}else{
							// With no bound card the spinner holds the add entry alone, so a card
							// can still be typed in and queried.
							Toast.makeText(this, "没有绑定卡",Toast.LENGTH_SHORT).show();
							adapter.add("添加通达卡");
							spinner.setAdapter(adapter);
						}
					}				
				}else if(url.endsWith("/card/query")){
					if(loadModel.resopnse.status.succeed == 1){
						// A null DefaultModel.str is treated as an empty reply and only shows a
						// message.
						if(DefaultModel.str != null){
							// Resetting the flag means later queries no longer mark this card as
							// newly added.
							addCard = "1";
							Bundle params = new Bundle();
							JSONObject json = jo.optJSONObject("data");
							String balance = json.optString("balance");
	
							params.putString("card_sn", cardSnStr);
					    	params.putString("balance", balance);
					    	MyUtils.startForIntent(this, TDKBalanceQuery2Activity.class, params);
						}else{
							MyUtils.showShort("数据返回为空");
						}
						
					}
				}
			}else{
				MyUtils.showShort(mySta.error_desc);
			}
		} catch (Exception e) {
			MyUtils.showShort(mySta.error_desc);
		}	
	}
}
