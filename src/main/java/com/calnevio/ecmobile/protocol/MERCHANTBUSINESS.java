/*
 * Maps an id, name and parent_id record between JSON and a table row; fromJson reads the three
 * keys and toJson writes them back.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONObject;

@Table(name = "MERCHANTBUSINESS")
public class MERCHANTBUSINESS extends Model{
	
	/**
	 * Read from the JSON key id into the cityid column; optInt yields 0 when the key is missing or
	 * not numeric.
	 */
	@Column(name="cityid")
	public int id;
	
	@Column(name="name")
	public String name;
	
	@Column(name="parent_id ")
	public String parent_id;

	
	public void fromJson(JSONObject jsonObject) throws Exception{
		
		if(jsonObject!=null){
			id = jsonObject.optInt("id");

			name = jsonObject.optString("name");
			
			parent_id = jsonObject.optString("parent_id");
		}
	}
	
	public JSONObject toJson() throws Exception{
		
		JSONObject obj = new JSONObject();
		
		JSONArray array = new JSONArray();
		
		obj.put("id", id);
		
		obj.put("name", name);
		
		obj.put("parent_id", parent_id);
		
		return obj;
	}
	
}
