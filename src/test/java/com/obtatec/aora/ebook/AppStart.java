package com.obtatec.aora.ebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtatec.aora.ebook.gui.login.EbookLoginAndRegister;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays the host. It creates the app from the manifest (EbookApplication, then the
 * launcher EbookLoginAndRegister), lets the splash pass, shows MainTabActivity with its recommend tab loaded
 * from the market server of stubs/ (start it first, see README), prints the screen and writes target/screen.png.
 * Run by the README's start command; surefire's default run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.network(true);
		Activity splash = Robolectric.buildActivity(EbookLoginAndRegister.class).setup().get();
		Intent[] next = new Intent[1];
		Host.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 5000);
		Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
		Activity main = Robolectric.buildActivity(cls, next[0]).setup().get();
		StringBuilder screen = new StringBuilder();
		Host.idleUntil(() -> {
			screen.setLength(0);
			collect(main.findViewById(R.id.mainLayout), screen);
			return screen.toString().split("\n").length > 10;
		}, 10000);
		Host.idleUntil(() -> false, 1500); // the images come in
		System.out.println("Screen on show: " + main.getClass().getName());
		System.out.println(screen);
		View root = main.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	/** Every shown text of the tree, one a line. */
	static void collect(View view, StringBuilder out) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
