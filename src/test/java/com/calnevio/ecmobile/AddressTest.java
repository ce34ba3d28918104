/*
 * Drives the address list and edit screens under Robolectric against the stub server, then checks
 * both what the screens show and what the Store rows hold afterwards. Each test signs in a user
 * whose stored addresses set the starting point: 13800000001 has two, the first of them the
 * default, and 13900000003 has none. The helpers open a screen and wait for its replies before any
 * assertion, because the screens fill themselves asynchronously. type drives the
 * tap-a-row-then-dialog input that every form field uses.
 */
package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.F0_AddressListActivity;
import com.calnevio.ecmobile.activity.F1_MyNewAddressActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class AddressTest extends ServerTestBase {
	/**
	 * Reads the server-side row straight from the Store, so assertions see what a request changed
	 * rather than what the screen shows; the delete test expects null once the row is gone.
	 */
	private static JSONObject row(int id) throws Exception {
		return Store.find(Store.table("addresses"), "address_id", id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the text in the latest toast's own view rather than the text the shadow records.
	 */
	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/** The list as the profile (flag 0) or the checkout (flag 1) opens it, once its rows came. */
	private static ActivityController<F0_AddressListActivity> list(int flag) {
		ActivityController<F0_AddressListActivity> c = Robolectric.buildActivity(F0_AddressListActivity.class,
				new Intent().putExtra("flag", flag)).setup();
		// The wait ends when the adapter appears or the empty-list picture shows, so it works for
		// users with and without addresses.
		waitFor(() -> rows(c.get()).getAdapter() != null || c.get().findViewById(R.id.address_list_bg).isShown());
		return c;
	}

	private static ListView rows(Activity list) {
		return (ListView) list.findViewById(R.id.address_manage_list);
	}

	private static View rowView(Activity list, int position) {
		ListView lv = rows(list);
		// Builds a fresh row from the adapter with no convertView, independent of which rows the
		// ListView has laid out.
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The edit screen as a tap on the list's row opens it, once the address came. */
	private static F1_MyNewAddressActivity edit(String id) {
		F1_MyNewAddressActivity form = Robolectric.buildActivity(F1_MyNewAddressActivity.class,
				new Intent().putExtra("address_id", id)).setup().get();
		// The region label gains its province prefix only once the address reply has been applied,
		// so this marks the form as filled.
		waitFor(() -> text(form.getWindow().getDecorView(), R.id.szdq_tv).startsWith("江苏省 "));
		return form;
	}

	/** Taps a row of the form and enters the text in its dialog. */
	private static void type(Activity form, int label, String text) {
		form.findViewById(label).performClick();
		// Each form row opens its own input dialog, and the latest dialog is the one just opened.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit)).setText(text);
		d.findViewById(R.id.positive).performClick();
	}

	@Test
	public void listShowsTheAddressesWithTheDefaultMarked() throws Exception {
		// This user has two addresses, and the first is the default.
		signIn("13800000001");
		F0_AddressListActivity list = list(0).get();
		assertEquals(2, rows(list).getAdapter().getCount());
		View first = rowView(list, 0);
		assertEquals("李明", text(first, R.id.address_consignee));
		assertEquals("江苏省 南京 秦淮区 中山路100号", text(first, R.id.address_detail));
		assertEquals(View.VISIBLE, first.findViewById(R.id.address_default).getVisibility());
		assertEquals(View.GONE, rowView(list, 1).findViewById(R.id.address_default).getVisibility());
	}

	@Test
	public void noAddressShowsTheToastAndThePicture() throws Exception {
		signIn("13900000003");
		F0_AddressListActivity list = list(0).get();
		assertEquals(View.VISIBLE, list.findViewById(R.id.address_list_bg).getVisibility());
		assertEquals(View.GONE, rows(list).getVisibility());
		assertEquals("暂无收货地址", toast());
	}

	@Test
	public void addedAddressIsSavedAndListed() throws Exception {
		signIn("13800000002");
		ActivityController<F0_AddressListActivity> c = list(0);
		c.get().findViewById(R.id.address_manage_add).performClick();
		F1_MyNewAddressActivity form = Robolectric.buildActivity(F1_MyNewAddressActivity.class,
				shadowOf(c.get()).getNextStartedActivity()).setup().get();
		form.findViewById(R.id.szdq_tv).performClick();
		Dialog region = ShadowDialog.getLatestDialog();
		Spinner city = (Spinner) region.findViewById(R.id.city_spinner);
		Spinner district = (Spinner) region.findViewById(R.id.district_spinner);
		// First waits for the dialog's initial load, 南京 selected with its three districts; picking
		// city 1 then reloads the districts, here to two.
		waitFor(() -> district.getCount() == 3 && "南京".equals(city.getSelectedItem()));
		city.setSelection(1);
		waitFor(() -> district.getCount() == 2);
		district.setSelection(1);
		waitFor(() -> true);
		region.findViewById(R.id.positive).performClick();
		// City and district are joined without a space on this label, as the assertion expects.
		assertEquals("江苏省 无锡滨湖区", text(form.getWindow().getDecorView(), R.id.szdq_tv));
		type(form, R.id.jddz_tv, "湖滨路5号");
		type(form, R.id.shrxm_tv, "王芳");
		type(form, R.id.sjhm_tv, "13800000022");
		type(form, R.id.yb_tv, "214000");
		form.findViewById(R.id.save_tv).performClick();
		waitFor(form::isFinishing);
		// The new row is found by the user's uid 2; email was never typed on the form, and
		// default_address comes out 1.
		JSONObject saved = Store.find(Store.table("addresses"), "uid", 2);
		assertEquals("无锡 滨湖区 湖滨路5号 13800000022 wang.fang@example.com 1", saved.getString("city_name") + " "
				+ saved.getString("district_name") + " " + saved.getString("address") + " " + saved.getString("tel")
				+ " " + saved.getString("email") + " " + saved.getInt("default_address"));
		// Pausing and resuming the list is what refreshes it here, so the new address shows as the
		// first row.
		c.pause().resume();
		waitFor(() -> rows(c.get()).getAdapter() != null);
		assertEquals("王芳", text(rowView(c.get(), 0), R.id.address_consignee));
	}

	@Test
	public void saveChecksRunInOrderAndSendNothing() throws Exception {
		signIn("13900000003");
		F1_MyNewAddressActivity form = Robolectric.buildActivity(F1_MyNewAddressActivity.class).setup().get();
		View save = form.findViewById(R.id.save_tv);
		// The checks fire one per tap in this order: street address, email, phone, consignee, and
		// finally region, which reuses the address message.
		save.performClick();
		assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.jddz_tv, "北京东路1号");
		save.performClick();
		assertEquals("邮箱不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.email_tv, "zhao@example.com");
		save.performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		// A malformed phone number is rejected as its dialog closes, not on save, and the field is
		// cleared.
		type(form, R.id.sjhm_tv, "12345");
		assertEquals("手机号格式不对", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(form.getWindow().getDecorView(), R.id.sjhm_tv));
		type(form, R.id.sjhm_tv, "13900000003");
		save.performClick();
		assertEquals("收件人不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.shrxm_tv, "赵强");
		save.performClick();
		assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
		// Passes through waitFor once before counting, so the Store is read after any pending
		// work.
		waitFor(() -> true);
		// Two is the stored count across all users, so no address was added.
		assertEquals(2, Store.table("addresses").length());
	}

	@Test
	public void editedAddressIsUpdated() throws Exception {
		signIn("13800000001");
		F0_AddressListActivity list = list(0).get();
		// Row position 1 is the second address, and its id 2 is passed on as a string extra.
		shadowOf(rows(list)).performItemClick(1);
		assertEquals("2", shadowOf(list).getNextStartedActivity().getStringExtra("address_id"));
		F1_MyNewAddressActivity form = edit("2");
		assertEquals("江苏省 苏州 姑苏区", text(form.getWindow().getDecorView(), R.id.szdq_tv));
		assertEquals("13800000011", text(form.getWindow().getDecorView(), R.id.sjhm_tv));
		assertEquals("215000", text(form.getWindow().getDecorView(), R.id.yb_tv));
		form.findViewById(R.id.szdq_tv).performClick(); // the region dialog, cancelled once its spinners filled
		Dialog region = ShadowDialog.getLatestDialog();
		waitFor(() -> ((Spinner) region.findViewById(R.id.district_spinner)).getCount() == 3);
		// Cancelling keeps the stored region codes, which the final assertion shows are still 1603
		// and 160301.
		region.findViewById(R.id.negative).performClick();
		type(form, R.id.shrxm_tv, "张伟");
		form.findViewById(R.id.save_tv).performClick();
		waitFor(form::isFinishing);
		assertEquals("操作成功", toast());
		assertEquals("张伟 1603 160301 人民路8号 215000", row(2).getString("consignee") + " " + row(2).getString("city")
				+ " " + row(2).getString("district") + " " + row(2).getString("address") + " " + row(2).getString("zipcode"));
	}

	@Test
	public void deletedAddressLeavesTheList() throws Exception {
		signIn("13800000001");
		F1_MyNewAddressActivity form = edit("2");
		form.findViewById(R.id.del_tv).performClick();
		waitFor(form::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(row(2));
		// the local row went through activeandroid's Delete, which made the table
		android.database.sqlite.SQLiteDatabase db = form.openOrCreateDatabase("ecmobile.db", 0, null);
		android.database.Cursor rows = db.rawQuery("SELECT * FROM ADDRESS WHERE ADDRESS_id = 2", null);
		assertEquals(0, rows.getCount());
		rows.close();
		db.close();
		// A newly opened list fetches again and shows only the remaining address.
		assertEquals(1, rows(list(0).get()).getAdapter().getCount());
	}

	@Test
	public void checkoutListTapMakesTheDefaultAndReturns() throws Exception {
		signIn("13800000001");
		// Flag 1 opens the list for checkout, where a tap chooses the address instead of editing
		// it.
		F0_AddressListActivity list = list(1).get();
		shadowOf(rows(list)).performItemClick(1);
		waitFor(list::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("address", shadowOf(list).getResultIntent().getStringExtra("address"));
		// Choosing an address also moves the server-side default from address 1 to address 2.
		assertEquals("1 0", row(2).getInt("default_address") + " " + row(1).getInt("default_address"));
	}

	@Test
	public void defaultIsSetFromTheEditScreenAndFromARowLink() throws Exception {
		signIn("13800000001");
		F1_MyNewAddressActivity form = edit("2");
		// Setting the default from the edit screen closes that screen.
		form.findViewById(R.id.default_ll).performClick();
		waitFor(form::isFinishing);
		assertEquals("设置默认成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1 0", row(2).getInt("default_address") + " " + row(1).getInt("default_address"));
		F0_AddressListActivity list = list(0).get();
		// Row 0 is still address 1 after 2 became the default, so its link moves the default back.
		rowView(list, 0).findViewById(R.id.address_set_default).performClick();
		waitFor(list::isFinishing);
		assertEquals("0 1", row(2).getInt("default_address") + " " + row(1).getInt("default_address"));
		// saving the default address sends setDefault again, which still succeeds
		F1_MyNewAddressActivity again = edit("1");
		type(again, R.id.jddz_tv, "中山路101号");
		again.findViewById(R.id.save_tv).performClick();
		waitFor(again::isFinishing);
		assertEquals("设置默认成功", ShadowToast.getTextOfLatestToast());
		assertEquals("中山路101号 1", row(1).getString("address") + " " + row(1).getInt("default_address"));
	}
}
