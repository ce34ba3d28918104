/*
 * Converts a message record between JSON and a table row: content, action, parameter, time, id,
 * custom_data and created_at.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息实体
 */
@Table(name = "MESSAGE")
public class MESSAGE extends Model {
	
	/**
	 * Read from the JSON key id and stored in column message_id. optInt makes it 0 when the key is
	 * missing or not a number, and toJson always writes it because an int cannot be null.
	 */
	@Column(name="message_id")
	public int id;
	
	@Column(name="content")
	public String content;
	
	@Column(name="action")
	public String action;

	@Column(name="parameter")
	public String parameter;

	@Column(name="time")
	public String time;

	@Column(name="custom_data")
	public String custom_data;

	@Column(name="created_at")
	public String created_at;

	
	public void fromJson(JSONObject jsonObject) throws JSONException{
		if(jsonObject!=null){
			content = jsonObject.optString("content");
			
			action = jsonObject.optString("action");

			parameter = jsonObject.optString("parameter");
			
			time = jsonObject.optString("time");
			
			id = jsonObject.optInt("id");
			
			custom_data = jsonObject.optString("custom_data");
			
			created_at = jsonObject.optString("created_at");
			
		}
	}
	
	/**
	 * String fields left null are dropped by put, so they appear only after being set.
	 */
	public JSONObject toJson() throws JSONException{
	
		JSONObject obj = new JSONObject();
		
		obj.put("content", content);
		
		obj.put("action", action);
		
		obj.put("parameter", parameter);
		
		obj.put("time", time);
		
		obj.put("id", id);
		
		obj.put("custom_data", custom_data);
		
		obj.put("created_at", created_at);
		
		return obj;
	}
}
