/*
 * Builds a titled confirm dialog from the bee_my_dialog layout and exposes its two buttons for the
 * caller to wire up.
 */
package com.calnevio.BeeFramework.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calnevio.R;

/**
 * A confirm dialog with a title, a message and two buttons. The caller sets the click listeners
 * of positive and negative and dismisses the dialog itself.
 */
public class MyDialog extends Dialog
{
	public View positive;
	public View negative;

	public MyDialog(Context context, String title, String message)
	{
		super(context);
		// Must run before setContentView, because Android needs window features requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bee_my_dialog);
		((TextView) findViewById(R.id.bee_dialog_title)).setText(title);
		((TextView) findViewById(R.id.bee_dialog_message)).setText(message);
		positive = findViewById(R.id.bee_dialog_positive);
		// No listeners are set here, so a button does nothing until the caller adds one.
		negative = findViewById(R.id.bee_dialog_negative);
	}
}
