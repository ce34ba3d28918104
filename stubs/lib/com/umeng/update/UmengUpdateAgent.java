// Stand-in for Umeng's update agent (com.umeng.update.UmengUpdateAgent): no update service answers here, so every check reports "no update".
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;

public class UmengUpdateAgent
{
	private static UmengUpdateListener sListener;

	public static void setUpdateListener(UmengUpdateListener listener)
	{
		sListener = listener;
	}

	/** Tells the listener status 1, no update. */
	public static void update(Context context)
	{
		// The listener is told at once, on the calling thread, where Umeng answers after a network
		// check.
		if (sListener != null)
		{
			sListener.onUpdateReturned(1, null);
		}
	}

	public static void forceUpdate(Context context)
	{
		update(context);
	}

	/** Has no effect: no check ever finds an update to prompt for. */
	public static void setUpdateOnlyWifi(boolean onlyWifi)
	{
	}

	/** Has no effect: no check ever finds an update to prompt for. */
	public static void setUpdateAutoPopup(boolean autoPopup)
	{
	}

	/** A plain notice that a new version exists. */
	public static void showUpdateDialog(Context context, UpdateResponse response)
	{
		if (response != null)
		{
			new AlertDialog.Builder(context).setMessage("发现新版本").setPositiveButton("确定", null).show();
		}
	}
}
