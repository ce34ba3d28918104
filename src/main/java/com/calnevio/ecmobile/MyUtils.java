/*
 * Static helpers used across screens: closing a screen from a back view, reading the display width
 * and package version, checking foreground state, validating input, sizing a list inside a scroll
 * view, toasting and starting activities. showShort depends on the static context that EcmobileApp
 * sets at start.
 */
package com.calnevio.ecmobile;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.calnevio.R;

import java.util.List;

/**
 * Small helpers shared by the screens.
 */
public class MyUtils
{
	/** The application context, set by EcmobileApp at start. */
	public static Context context;

	/** A tap on the screen's R.id.back view closes the screen. */
	public static void back(Activity activity)
	{
		// The screen's layout must contain a view with the id back.
		back(R.id.back, activity);
	}

	/** A tap on the view viewId closes the screen. */
	public static void back(int viewId, final Activity activity)
	{
		activity.findViewById(viewId).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// finish closes only this activity; the screens below it stay.
				activity.finish();
			}
		});
	}

	public static int getDisplayMetricsWidth(Context context)
	{
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getVersionCode(Context context)
	{
		try
		{
			// Flags 0 asks for the basic package info, which includes versionCode and versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// 0 stands for an unknown version when the lookup fails.
			return 0;
		}
	}

	public static String getVersionName(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// An empty name stands for an unknown version.
			return "";
		}
	}

	/** Whether one of this app's processes is in the foreground. */
	public static boolean isAppOnForeground(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null process list counts as not in the foreground.
		if (processes == null)
		{
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes)
		{
			// Only a process named exactly as the package matches, so a process such as
			// "pkg:remote" is not counted.
			if (process.processName.equals(context.getPackageName())
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
			{
				return true;
			}
		}
		return false;
	}

	/** null or "". */
	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	/** A mainland China mobile number: 11 digits starting with 13 to 19. */
	public static boolean isMobileNO(String mobile)
	{
		// matches needs the whole string to match: "13812345678" passes, while "+8613812345678"
		// and "12812345678" fail.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/** Sets the height of a list (inside a scrolling parent) to the sum of all its rows. */
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
		{
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// Each row is built fresh with no recycled view, so every row costs a full build here.
			View item = adapter.getView(i, null, listView);
			// A measure spec of 0 is UNSPECIFIED with size 0, so each row takes its natural
			// height.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, e.g. 3 rows of 100 px with 2 px dividers give 304.
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** Shows text in a short toast; nothing for null or "". */
	public static void showShort(String text)
	{
		if (!isEmpty(text))
		{
			// Uses the application context, so it can be called from models that have no activity.
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	public static void startForIntent(Context context, Class<?> cls)
	{
		context.startActivity(new Intent(context, cls));
	}

	public static void startForIntent(Context context, Class<?> cls, Bundle extras)
	{
		Intent intent = new Intent(context, cls);
		intent.putExtras(extras);
		context.startActivity(intent);
	}
}
