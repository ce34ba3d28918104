/*
 * Fetches /home/data with no request body. On a successful reply with data, it keeps the whole
 * data object for homeDataCache and rebuilds playersList from its player array. The listeners are
 * told of every non-null reply, after the fields are updated.
 */
package com.calnevio.ecmobile.model;

import android.content.Context;

import com.calnevio.BeeFramework.model.BaseModel;
import com.calnevio.BeeFramework.model.BeeCallback;
import com.calnevio.ecmobile.protocol.PLAYER;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the home page data (/home/data): the banners in playersList.
 */
public class HomeModel extends BaseModel
{
	public ArrayList<PLAYER> playersList = new ArrayList<PLAYER>();
	/** data of the last successful /home/data reply, null before the first one */
	private JSONObject homeData = null;

	public HomeModel(Context aContext)
	{
		super(aContext);
	}

	/**
	 * Hands out the stored object itself; a later reply replaces the reference but does not change
	 * an object already handed out.
	 */
	public JSONObject homeDataCache()
	{
		return homeData;
	}

	public void fetchHotSelling()
	{
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				HomeModel.this.callback(url, jo, status);
				if (jo == null)
				{
					return;
				}
				STATUS mySta = new STATUS();
				mySta.fromJson(jo.optJSONObject("status"));
				JSONObject data = jo.optJSONObject("data");
				// The banners are replaced only by a successful reply; a failed one keeps the old
				// ones and only the listeners hear of it.
				if (mySta.succeed == 1 && data != null)
				{
					homeData = data;
					// Cleared in place, so an adapter holding playersList sees the new banners; a
					// missing player array leaves it empty.
					playersList.clear();
					JSONArray players = data.optJSONArray("player");
					if (players != null)
					{
						for (int i = 0; i < players.length(); i++)
						{
							PLAYER player = new PLAYER();
							player.fromJson(players.optJSONObject(i));
							playersList.add(player);
						}
					}
				}
				HomeModel.this.tell(url, jo, status);
			}
		};
		cb.url("/home/data").type(JSONObject.class);
		aq.ajax(cb);
	}
}
