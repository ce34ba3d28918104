/*
 * Holds an order form and turns it into a JSON request body. bz is sent on its own, the other
 * order fields only alongside fkfs, and a uid from the shared session is always added.
 */
package com.calnevio.ecmobile.protocol;

import com.calnevio.ecmobile.MyUtils;
import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

@Table(name = "GOUKA")
public class GOUKA extends Model{

	
	@Column(name="bz")// 备注
	public String bz;
	
	@Column(name="fkfs")
	public String fkfs;
	
	@Column(name="fpttb")
	public String fptt;
	
	@Column(name="lxfs")
	public String lxfs;
	
	@Column(name="mc")
	public String mc;
	
	@Column(name="mz")
	public JSONObject mz;
	
	
	public JSONObject toJson() throws Exception{
		
		JSONObject obj = new JSONObject();
		if(bz !=null){
			obj.put("bz", bz);
		}
		// the remaining order fields are only sent together with fkfs
		if(fkfs !=null){
			obj.put("fkfs", fkfs);
			if(fptt !=null){
				obj.put("fptt", fptt);
			}
			if(lxfs !=null){
				obj.put("lxfs", lxfs);
			}
			
			if(mz !=null){
				obj.put("mz", mz);
			}
			if(mc !=null){
				obj.put("mc", mc);
			}
		}
		
		// The uid is read from the SESSION singleton at call time, so the output depends on the
		// current login state; when MyUtils.isEmpty reports it empty, the string "0" is sent
		// instead.
		String id = SESSION.getInstance().uid;
		if (!MyUtils.isEmpty(id)) {
			obj.put("uid", id);
		}
		else{
			obj.put("uid", "0");
		}
		
		return obj;
	}
}
