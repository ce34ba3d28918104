/*
 * The contract between models and screens: BaseModel calls it for each reply, and the screen
 * checks url to tell the replies apart.
 */
package com.calnevio.BeeFramework.model;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the replies of a model: url is the full request URL, jo the reply (null when the
 * request failed).
 */
public interface BusinessResponse
{
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException;
}
