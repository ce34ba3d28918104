/*
 * Each constructor or builder calls build, which inflates my_address_dialog, sets the title, finds
 * the two buttons and creates a fresh Dialog, then reveals the one section that kind needs: the
 * message, the text field or the region spinners. Fields from an earlier build stay set, since
 * build replaces only the buttons and the dialog. show, dismiss and isShow all act on the dialog
 * built last.
 */
package com.calnevio.ecmobile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnevio.R;

/**
 * The app's small dialogs: a confirm dialog, a one-field text dialog, the region picker of the
 * address form, the card-number entry and the update prompts. Apart from the update prompts the
 * caller shows the dialog, sets the listeners of positive and negative and dismisses it.
 */
public class MyAddressDialog {

	public TextView positive;
	public TextView negative;
	/** the text field of the text dialog and of the card-number entry */
	public EditText edit;
	/** the region picker's spinners */
	public Spinner city_spinner;
	public Spinner district_spinner;

	/**
	 * Replaced by each build; stays null after the empty constructor until a builder runs.
	 */
	private Dialog mDialog;

	/** Empty; addCardDialog or showUpdateDialog builds the dialog. */
	public MyAddressDialog() {
	}

	/** A confirm dialog showing message. */
	public MyAddressDialog(Context context, String title, String message) {
		View view = build(context, title);
		TextView text = (TextView) view.findViewById(R.id.dialog_message);
		text.setText(message);
		text.setVisibility(View.VISIBLE);
	}

	/** A dialog with one text field, edit. */
	public MyAddressDialog(Context context, String title) {
		View view = build(context, title);
		edit = (EditText) view.findViewById(R.id.edit);
		edit.setVisibility(View.VISIBLE);
	}

	/** The region picker: city_spinner and district_spinner. The int tells it from the text dialog. */
	public MyAddressDialog(Context context, String title, int type) {
		View view = build(context, title);
		// Only the section this kind of dialog needs is made visible; the caller fills the
		// spinners.
		view.findViewById(R.id.dialog_region).setVisibility(View.VISIBLE);
		city_spinner = (Spinner) view.findViewById(R.id.city_spinner);
		district_spinner = (Spinner) view.findViewById(R.id.district_spinner);
	}

	/** Builds (again) the entry of a new card number into an empty edit. */
	public void addCardDialog(Context context) {
		View view = build(context, "添加通达卡");
		edit = (EditText) view.findViewById(R.id.edit);
		// The 16-digit length is only a hint; nothing here checks the input.
		edit.setHint("请输入16位卡号");
		edit.setVisibility(View.VISIBLE);
	}

	/** Shows the prompt to update to the version at url; confirming opens url. */
	public void showUpdateDialog(final Context context, String title, final String url) {
		View view = build(context, title);
		TextView text = (TextView) view.findViewById(R.id.dialog_message);
		text.setText("发现新版本，是否立即下载？");
		text.setVisibility(View.VISIBLE);
		positive.setText("下载");
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before url is opened, so the prompt is gone when the user comes back.
				dismiss();
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		negative.setText("以后再说");
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Unlike the other dialogs, this one shows itself, because its buttons are already wired
		// here.
		show();
	}

	private View build(Context context, String title) {
		// A throwaway FrameLayout parent lets inflate give the root its layout params without
		// attaching it; setContentView then reuses those params.
		View view = LayoutInflater.from(context).inflate(R.layout.my_address_dialog, new FrameLayout(context), false);
		((TextView) view.findViewById(R.id.dialog_title)).setText(title);
		positive = (TextView) view.findViewById(R.id.positive);
		negative = (TextView) view.findViewById(R.id.negative);
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(view, view.getLayoutParams());
		// Back cancels the dialog as negative does, so the caller's cancel runs for it too.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				negative.performClick();
			}
		});
		return view;
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	public boolean isShow() {
		// Checks for null so it can be asked before any dialog was built.
		return mDialog != null && mDialog.isShowing();
	}
}
