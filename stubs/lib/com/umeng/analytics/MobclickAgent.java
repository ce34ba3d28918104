// Stand-in for Umeng's analytics agent (com.umeng.analytics.MobclickAgent): no analytics service here, so every call does nothing.
package com.umeng.analytics;

public class MobclickAgent
{
	public static void onPageStart(String page)
	{
	}

	public static void onPageEnd(String page)
	{
	}

	public static void onProfileSignOff()
	{
	}
}
