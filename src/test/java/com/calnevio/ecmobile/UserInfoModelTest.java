/*
 * Checks UserInfoModel against the stub server. A listener stores the URL and JSON the model
 * reports. Each test waits until that URL is set, then checks the reply and model.user.
 */
package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.androidquery.callback.AjaxStatus;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.ecmobile.model.UserInfoModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

public class UserInfoModelTest extends ServerTestBase {
	private String toldUrl;
	private JSONObject toldReply;

	/**
	 * Each model gets its own listener, which overwrites both fields with every reply. A test
	 * therefore reads only the last response the model reported.
	 */
	private UserInfoModel listenedModel() {
		UserInfoModel model = new UserInfoModel(RuntimeEnvironment.getApplication());
		model.addResponseListener(new BusinessResponse() {
			@Override
			public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) {
				toldUrl = url;
				toldReply = jo;
			}
		});
		return model;
	}

	@Test
	public void userInfoComesFromTheServerThroughTheApiHomeSetting() throws Exception {
		signIn("13800000002");
		UserInfoModel model = listenedModel();
		model.getUserInfo();
		waitFor(() -> toldUrl != null);
		assertTrue(toldUrl, toldUrl.startsWith(StubServer.start()) && toldUrl.endsWith("/user/info"));
		assertEquals(1, toldReply.getJSONObject("status").getInt("succeed"));
		assertEquals("13800000002", model.user.name);
		assertEquals(2, model.user.rank_level);
	}

	@Test
	public void signedOutUserInfoIsRefusedAndTheListenerIsTold() {
		// No signIn comes first here, so the request goes out signed out. The test still expects
		// the listener to be called with the refusal rather than the model staying silent.
		UserInfoModel model = listenedModel();
		model.getUserInfo();
		waitFor(() -> toldUrl != null);
		assertEquals(0, toldReply.optJSONObject("status").optInt("succeed"));
		assertEquals(null, model.user);
	}
}
