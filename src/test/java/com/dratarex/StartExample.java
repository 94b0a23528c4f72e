/*
 * Launches MainActivity with a launcher intent and walks through sign-in, the settings welcome,
 * contacts and profiles pages and the menu, writing a PNG of each screen to target/screens. It
 * builds each activity itself from the intent the previous one started. NATIVE graphics mode makes
 * the drawing produce real pixels.
 */
package com.dratarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The start command: launches MainActivity as the launcher does and screenshots what it reaches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		screenshot(main, "1-signin");
		main.findViewById(R.id.google_sign_in).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		TestContacts.install("Anna", "Bruno");
		// The contacts are installed before the settings screen starts, so its contacts list shows
		// Anna and Bruno.
		Activity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		screenshot(settings, "2-settings-welcome");
		settings.findViewById(R.id.next).performClick();
		// Two Nexts reach the contacts page; the first only reveals the settings entry.
		settings.findViewById(R.id.next).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		// The rows are checked directly with setItemChecked, which runs no item click listener.
		list.setItemChecked(0, true);
		list.setItemChecked(1, true);
		screenshot(settings, "3-settings-contacts");
		settings.findViewById(R.id.add).performClick();
		ShadowLooper.idleMainLooper();
		screenshot(settings, "4-settings-profiles");
		settings.findViewById(R.id.menu).performClick();
		Activity menu = Robolectric.buildActivity(MenuPagerActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		screenshot(menu, "5-menu");
	}

	static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Idling first lets posted layout and updates run before the view is measured; a decor
		// view of zero width or height would make createBitmap throw.
		ShadowLooper.idleMainLooper();
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
