/*
 * Replaces the standard toast view with a single white-on-dark TextView built in code.
 */
package com.calnevio.BeeFramework.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A short toast showing one text on a dark box; setGravity and show are Toast's own.
 */
public class ToastView extends Toast
{
	public ToastView(Context context, String text)
	{
		super(context);
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		// An alpha of 0xCC is about 80 percent opaque black.
		view.setBackgroundColor(0xCC000000);
		// 12 dp in pixels, e.g. density 2.0 gives 24 px of padding on each side.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		setView(view);
		setDuration(Toast.LENGTH_SHORT);
	}
}
