/*
 * Builds the password change request: the session object when one is set, then the old, new and
 * repeated passwords.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 修改密码 (/user/edit_pwd)
 *
 */
@Table(name = "userRevisePwd")
public class userRevisePwd extends Model {

	@Column(name = "session")
	public SESSION session;

	@Column(name = "old_password")
	public String old_password;

	@Column(name = "new_password")
	public String new_password;

	/** the repeated new password; the key keeps the server's spelling */
	@Column(name = "comfirm_password")
	public String comfirm_password;

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// Without a session the key is left out entirely; a null password field also drops its
		// key, since putting null removes it.
		if (session != null) {
			json.put("session", session.toJson());
		}
		json.put("old_password", old_password);
		json.put("new_password", new_password);
		json.put("comfirm_password", comfirm_password);
		return json;
	}
}
