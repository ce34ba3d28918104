/*
 * Subclasses must call super.onCreate before touching these fields, since they stay null until it
 * runs; one editor is made per screen and holds its changes until a commit or apply.
 */
package com.calnevio.BeeFramework.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the app's screens: gives them the "userInfo" preferences, their editor and the image
 * loader, all set in onCreate.
 */
public class BaseActivity extends FragmentActivity
{
	protected SharedPreferences shared;
	protected SharedPreferences.Editor editor;
	protected ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		shared = getSharedPreferences("userInfo", MODE_PRIVATE);
		editor = shared.edit();
		// getInstance returns the one process-wide loader, which EcmobileApp initialises at start.
		imageLoader = ImageLoader.getInstance();
	}
}
