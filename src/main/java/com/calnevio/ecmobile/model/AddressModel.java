/*
 * Builds the JSON bodies for the address requests and the region lookup, and sends them all
 * through post, whose one reply handler uses the URL's ending to decide which field to refresh.
 * Every request but /region carries the current SESSION, and add and update also carry an ADDRESS
 * built from the form fields. Each reply goes first to BaseModel.callback. A null reply ends
 * there, and a failed status shows error_desc and ends there. A successful reply refreshes
 * addressList, address or regionsList before listeners are told. Requests run independently, so
 * replies may arrive in any order, and each one overwrites only its own field.
 */
package com.calnevio.ecmobile.model;

import android.content.Context;

import com.calnevio.BeeFramework.model.BaseModel;
import com.calnevio.BeeFramework.model.BeeCallback;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.protocol.ADDRESS;
import com.calnevio.ecmobile.protocol.REGIONS;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's delivery addresses (/address/*) and the regions to pick them from (/region).
 * Listeners are told only of successful replies (the address list acts on setDefault without
 * looking at the status); a failure shows its error_desc here instead.
 */
public class AddressModel extends BaseModel
{
	/**
	 * Replaced by a new list on each successful /address/list reply and never changed in place, so
	 * a list an adapter already holds stays as it was.
	 */
	public ArrayList<ADDRESS> addressList = new ArrayList<ADDRESS>();
	/** the address of the last /address/info reply, null before */
	public ADDRESS address = null;
	/** the child regions of the last /region reply */
	public ArrayList<REGIONS> regionsList = new ArrayList<REGIONS>();

	public AddressModel(Context aContext)
	{
		super(aContext);
	}

	public void getAddressList()
	{
		send("/address/list", null);
	}

	public void getAddressInfo(String id)
	{
		send("/address/info", id);
	}

	public void addressDefault(String id)
	{
		send("/address/setDefault", id);
	}

	public void addressDelete(String id)
	{
		send("/address/delete", id);
	}

	public void addAddress(String consignee, String tel, String email, String mobile,
			String zipcode, String address, String country, String province, String city,
			String district)
	{
		sendAddress("/address/add", null, consignee, tel, email, mobile, zipcode, address,
				country, province, city, district);
	}

	public void addressUpdate(String id, String consignee, String tel, String email,
			String mobile, String zipcode, String address, String country, String province,
			String city, String district)
	{
		sendAddress("/address/update", id, consignee, tel, email, mobile, zipcode, address,
				country, province, city, district);
	}

	/**
	 * Loads the regions whose parent is parentId (16 gives the cities of Jiangsu).
	 */
	public void region(int parentId)
	{
		try
		{
			JSONObject request = new JSONObject();
			// No session goes with the region lookup; parent_id alone picks the level.
			request.put("parent_id", parentId);
			post("/region", request);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void sendAddress(String path, String id, String consignee, String tel, String email,
			String mobile, String zipcode, String address, String country, String province,
			String city, String district)
	{
		// The form fields travel as one nested address object with the id beside it, so
		// /address/add passes null and sends no address_id.
		ADDRESS item = new ADDRESS();
		item.consignee = consignee;
		item.tel = tel;
		item.email = email;
		item.mobile = mobile;
		item.zipcode = zipcode;
		item.address = address;
		item.country = country;
		item.province = province;
		item.city = city;
		item.district = district;
		try
		{
			JSONObject request = new JSONObject();
			request.put("session", SESSION.getInstance().toJson());
			request.put("address_id", id);
			request.put("address", item.toJson());
			post(path, request);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/** Sends {"session", "address_id"}; a null id leaves the key out. */
	private void send(String path, String id)
	{
		try
		{
			JSONObject request = new JSONObject();
			request.put("session", SESSION.getInstance().toJson());
			request.put("address_id", id);
			post(path, request);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void post(String path, JSONObject request)
	{
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				// The base class sees every reply first, including null replies and failures.
				AddressModel.this.callback(url, jo, status);
				if (jo == null)
				{
					return;
				}
				STATUS mySta = new STATUS();
				mySta.fromJson(jo.optJSONObject("status"));
				// On failure the listeners are not told, so a screen waiting on them gets only the
				// toast.
				if (mySta.succeed != 1)
				{
					MyUtils.showShort(mySta.error_desc);
					return;
				}
				// The URL's ending picks the field to refresh; setDefault, delete, add and update
				// change nothing here and only reach the listeners.
				if (url.endsWith("/address/list"))
				{
					ArrayList<ADDRESS> list = new ArrayList<ADDRESS>();
					JSONArray array = jo.optJSONArray("data");
					// A missing data array gives an empty list, which still replaces the old one.
					for (int i = 0; array != null && i < array.length(); i++)
					{
						ADDRESS item = new ADDRESS();
						item.fromJson(array.optJSONObject(i));
						list.add(item);
					}
					addressList = list;
				}
				else if (url.endsWith("/address/info"))
				{
					ADDRESS item = new ADDRESS();
					item.fromJson(jo.optJSONObject("data"));
					address = item;
				}
				else if (url.endsWith("/region"))
				{
					ArrayList<REGIONS> list = new ArrayList<REGIONS>();
					JSONObject data = jo.optJSONObject("data");
					// The regions sit one level down, under data.regions; if data or regions is
					// missing, regionsList becomes empty.
					JSONArray array = data == null ? null : data.optJSONArray("regions");
					for (int i = 0; array != null && i < array.length(); i++)
					{
						REGIONS item = new REGIONS();
						item.fromJson(array.optJSONObject(i));
						list.add(item);
					}
					regionsList = list;
				}
				AddressModel.this.tell(url, jo, status);
			}
		};
		postJson(cb, path, request);
	}
}
