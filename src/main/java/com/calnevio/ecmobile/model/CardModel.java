/*
 * Fetches the user's card list and queries a single card, each by posting a JSON string under the
 * form key "json" to a server path and handling the reply in a new anonymous callback. getCardList
 * refills the shared cardList from a parsed reply, while cardQuery does no parsing and leaves
 * reading the reply to listeners. Both methods overwrite the cb field, so it holds only the most
 * recent request's callback.
 */
package com.calnevio.ecmobile.model;

import android.content.Context;

import com.calnevio.BeeFramework.model.BaseModel;
import com.calnevio.BeeFramework.model.BeeCallback;
import com.calnevio.ecmobile.protocol.CARD;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.cardResopnse;
import com.calnevio.ecmobile.protocol.userinfoRequest;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CardModel extends BaseModel
{
	/**
	 * The list is cleared and refilled in place rather than reassigned, so code that keeps a
	 * reference to it sees each new result.
	 */
	public ArrayList<CARD> cardList = null;
	public cardResopnse cardresopnse = null;
	public BeeCallback<JSONObject> cb =null;
	public CardModel(Context aContext)
	{
		super(aContext);
		cardList = new ArrayList<CARD>();
	}
	public void getCardList() throws JSONException
	{
		cb = new BeeCallback<JSONObject>(){

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				CardModel.this.callback(url, jo, status);
				if (jo != null)
				{
					cardresopnse = new cardResopnse();
					try
					{
						cardresopnse.fromJson(jo);
						// Clearing before the success check means a reply whose succeed is not 1
						// leaves the list empty; if fromJson throws, this line is skipped and the
						// old contents stay.
						cardList.clear();
						if (cardresopnse.status.succeed == 1)
						{
							ArrayList<CARD> cards=cardresopnse.cardList; 
							if(cards != null && cards.size()>0){
							cardList.addAll(cards);
							}
						}
						// Listeners hear only about non-null replies that parse; a null reply or a
						// parse exception reaches only the base callback above.
						CardModel.this.OnMessageResponse(url, jo, status);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		};
		userinfoRequest request = new userinfoRequest();
		// The request carries only the session singleton, serialised and sent as the value of
		// "json".
		request.session = SESSION.getInstance();
		Map <String, String>params = new HashMap <String, String>();
		params.put("json", request.toJson().toString());	
		cb.url("/card/list").params(params).type(JSONObject.class);
		aq.ajax(cb);
	}

	public void cardQuery(String cardSn, final String cardPwd, String addCard)  throws JSONException
	{
		cb = new BeeCallback<JSONObject>(){

			@Override
	        public void callback(String url, JSONObject jo, AjaxStatus status) 
            {
	        	CardModel.this.callback(url, jo, status);
	        	try 
	        	{
					// The raw reply goes straight to listeners, even when jo is null, so they must
					// read card details from it themselves.
					CardModel.this.OnMessageResponse(url, jo, status);
	        	} 
	        	catch (JSONException e) 
	        	{
					e.printStackTrace();
	        	}
	        }
		};
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		JSONObject js = new JSONObject();
		// Unlike getCardList, the body is built by hand: the session plus card_sn, card_pwd and
		// add_card, all sent as one JSON string.
		js.put("session", SESSION.getInstance().toJson());
		js.put("card_sn", cardSn);
		js.put("card_pwd", cardPwd);
		js.put("add_card", addCard);
		
		params.put("json", js.toString());
		cb.url("/card/query").params(params).type(JSONObject.class);
		aq.ajax(cb);		
	}
}
