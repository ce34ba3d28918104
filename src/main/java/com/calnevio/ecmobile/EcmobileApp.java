/*
 * Runs once per process before any screen, so everything set here is ready for activities,
 * fragments and models.
 */
package com.calnevio.ecmobile;

import android.app.Application;
import android.content.SharedPreferences;

import com.calnevio.ecmobile.protocol.SESSION;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the image loader and the display options every screen uses, gives
 * MyUtils the application context, and restores the signed-in session from the preferences.
 */
public class EcmobileApp extends Application
{
	public static DisplayImageOptions options;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Set first, because MyUtils.showShort and BaseModel's no-context path read this field.
		MyUtils.context = getApplicationContext();
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		// Screens call displayImage on the singleton, so it has to be initialised here, with these
		// options as the default.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
		SharedPreferences shared = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Null when no uid or sid has been saved, e.g. before the first sign-in.
		SESSION.getInstance().uid = shared.getString("uid", null);
		SESSION.getInstance().sid = shared.getString("sid", null);
	}
}
