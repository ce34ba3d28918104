/*
 * Static helpers shared by the card tests, built on ServerTestBase's waitFor. They fill and click
 * views by id and read texts. They also match toasts and read the next started screen's class
 * name. They reach a private field by reflection, drive the card spinner and its add-card dialog,
 * and look up card rows in Store.db.
 */
package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnevio.R;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** What the card tests share: typing, clicking, toasts, the add-card dialog and the cards in Store. */
public abstract class CardTestBase extends ServerTestBase {
	/**
	 * Sets the text directly, without key events.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Waits for this toast, then forgets it, so the next one can be told apart. */
	static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** The screen that a started next, by its class name ("" when none). */
	static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// The greedy pattern removes everything up to the last dot, so
		// ".activity.MyToDaKaActivity" becomes "MyToDaKaActivity".
		return i == null ? "" : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	/** A private field of the screen, to see that a reply has come. */
	static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own class, not at superclasses. Any
			// reflection failure becomes an AssertionError, so the test fails plainly.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the card spinner (filled by /card/list), then picks the entry with this text. */
	static void pick(Spinner s, String entry) {
		waitFor(() -> s.getCount() > 0);
		// Every matching entry is selected in turn, so the last match wins; if none match, the
		// assertion below fails.
		for (int i = 0; i < s.getCount(); i++) {
			if (entry.equals(s.getItemAtPosition(i))) {
				s.setSelection(i);
			}
		}
		waitFor(() -> true);
		assertEquals(entry, s.getSelectedItem());
	}

	/** Picks 添加通达卡 and types the number into the dialog that it opens. */
	static void addCard(Spinner s, String sn) {
		waitFor(() -> s.getCount() > 0);
		// The add-card entry is always the spinner's last item, so selecting it opens the number
		// dialog.
		s.setSelection(s.getCount() - 1);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.edit)).setText(sn);
		d.findViewById(R.id.positive).performClick();
		waitFor(() -> true);
	}

	/** Picks 添加通达卡, cancels its dialog with back and sees the spinner back on the card it showed. */
	static void cancelAdd(Spinner s) {
		// Remembers the shown card, so the test can confirm that cancelling restores it instead of
		// leaving the add entry selected.
		Object shown = s.getSelectedItem();
		s.setSelection(s.getCount() - 1);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().cancel();
		waitFor(() -> true);
		assertEquals(shown, s.getSelectedItem());
	}

	static JSONObject card(String sn) {
		// Reads the "cards" array of Store.db, which holds each card's password and balance, not
		// the bindings.
		return Store.find(Store.db.optJSONArray("cards"), "card_no", sn);
	}

	static double balance(String sn) {
		return card(sn).optDouble("balance");
	}
}
