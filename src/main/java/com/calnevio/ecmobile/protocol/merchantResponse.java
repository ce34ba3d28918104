/*
 * Converts a merchant region listing reply between objects and JSON. fromJson reads a status and
 * an optional "data" object holding "more", "level" and a "regions" array of MERCHANTBUSINESS
 * entries, and toJson writes the same shape back. The more and level counters are static, so all
 * instances share the values left by the latest parse.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class merchantResponse extends Model {
	public STATUS status;
	/**
	 * Static, so each fromJson that finds "data" overwrites it for every instance.
	 */
	public static int more=0;
	public static int level=0;
	public ArrayList<MERCHANTBUSINESS> parentCityArray =new ArrayList<MERCHANTBUSINESS>();
	
	
	public void fromJson(JSONObject localJSONObject) throws Exception{
		if(localJSONObject!=null){	
			STATUS status =new STATUS();
			status.fromJson(localJSONObject.optJSONObject("status"));
			this.status=status;
			JSONObject regions =localJSONObject.optJSONObject("data");
			if(regions!=null){
				// getInt throws when "more" or "level" is missing or not a number, which ends the
				// parse before any region is read.
				more=regions.getInt("more");
				level=regions.getInt("level");
				JSONArray arrayJson=regions.getJSONArray("regions");
				if (arrayJson!=null) {
					for(int i=0;i<arrayJson.length();i++){
						JSONObject json = arrayJson.getJSONObject(i);
						MERCHANTBUSINESS mer =new MERCHANTBUSINESS();
						mer.fromJson(json);
						// Entries are appended without clearing, so parsing twice into one object
						// repeats the regions.
						parentCityArray.add(mer);
					}
				}
			}
		}
	}
	
	
	public JSONObject toJson() throws Exception {
		JSONArray arrayArray =new JSONArray();
		JSONObject localItemObject = new JSONObject();
		JSONObject data = new JSONObject();
	    if(status != null){
	    	localItemObject.put("status",status.toJson());
	    }
	    if(parentCityArray!=null){
	    	for(int i=0;i<parentCityArray.size();i++){
	    		MERCHANTBUSINESS mer =parentCityArray.get(i);
	    		JSONObject obj = mer.toJson();
	    		arrayArray.put(obj);
	    	}
	    	data.put("regions",arrayArray);
	    }
	    data.put("more",more);
	    data.put("level",level);
	    localItemObject.put("data",data);
	    return localItemObject;
	}
}
