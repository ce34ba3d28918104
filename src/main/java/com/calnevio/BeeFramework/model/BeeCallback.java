/*
 * Lets models pass short paths instead of full URLs when they build requests.
 */
package com.calnevio.BeeFramework.model;

import com.androidquery.callback.AjaxCallback;
import com.calnevio.ecmobile.protocol.ApiInterface;

/**
 * An AQuery callback whose url(String) takes a path relative to the API base, e.g.
 * "/home/data". The base is ApiInterface.HOME unless the system property "api.home" names
 * another one. A full "http…" URL is kept as it is.
 */
public class BeeCallback<T> extends AjaxCallback<T>
{
	@Override
	public AjaxCallback<T> url(String url)
	{
		// E.g. with base B, "/home/data" becomes B + "/home/data"; any string starting with http,
		// https included, is left alone, and null passes through unchanged.
		if (url != null && !url.startsWith("http"))
		{
			url = System.getProperty("api.home", ApiInterface.HOME) + url;
		}
		return super.url(url);
	}
}
