/*
 * The start command runs the main screen with native graphics at 360 by 900 dp. It waits three
 * seconds so replies and images can land, then draws the window into target/start.png and prints
 * every visible text on it.
 */
package com.calnevio.ecmobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnevio.ecmobile.activity.EcmobileMainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app's main screen against the stand-in server, writes
 * target/start.png of the first screen and prints the texts on it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp")
public class StartApp extends ServerTestBase {
	@Test
	public void start() throws Exception {
		EcmobileMainActivity activity = Robolectric.buildActivity(EcmobileMainActivity.class).setup().get();
		long until = System.currentTimeMillis() + 3000;
		// Polling with waitFor keeps the main looper idling for the whole three seconds, which a
		// plain sleep would not.
		waitFor(() -> System.currentTimeMillis() > until);
		View root = activity.getWindow().getDecorView();
		// The size comes from the laid-out decor view; a zero width or height would make
		// createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// FileOutputStream does not create the target directory, so it must already exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("start screen written to target/start.png; its texts:");
		printTexts(root);
	}

	private static void printTexts(View view) {
		// isShown is false when the view or any ancestor is not visible, so the whole subtree is
		// skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
