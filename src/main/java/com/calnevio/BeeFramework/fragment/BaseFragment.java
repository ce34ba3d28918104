/*
 * Lets any fragment register as a model listener. The empty OnMessageResponse means a subclass
 * overrides it only if it needs replies, and the image loader is fetched when the fragment is
 * constructed, so EcmobileApp must already have initialised it.
 */
package com.calnevio.BeeFramework.fragment;

import android.support.v4.app.Fragment;

import com.androidquery.callback.AjaxStatus;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's fragments: an image loader ready at construction, and a reply handler that
 * subclasses override (and may call through super).
 */
public class BaseFragment extends Fragment implements BusinessResponse
{
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
	{
	}
}
