/*
 * Wraps a ProgressDialog built from a message and exposes it as a plain Dialog for AQuery's
 * progress handling.
 */
package com.calnevio.BeeFramework.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A "please wait" dialog for a running request. It is not shown here: AQuery's progress(mDialog)
 * shows it when the request starts and dismisses it when the reply arrives.
 */
public class MyProgressDialog
{
	public Dialog mDialog;

	public MyProgressDialog(Context context, String message)
	{
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		// Only taps outside are disabled; whether back cancels is left at the dialog's default.
		dialog.setCanceledOnTouchOutside(false);
		mDialog = dialog;
	}
}
