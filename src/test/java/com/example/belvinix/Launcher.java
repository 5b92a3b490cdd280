package com.example.belvinix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (mvn test -Dtest=Launcher): plays the host's part only. It starts MainActivity,
 * lets the first loads answer, prints the texts the screen shows and saves target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		Backend.ensureRunning();
		// The native graphics library sets itself up on its first decode: let that be on this
		// thread, before the image loader's threads decode their files at the same time.
		File picture = File.createTempFile("launcher", ".png");
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(picture));
		BitmapFactory.decodeFile(picture.getPath());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.listView1);
		final TextView banner = (TextView) main.findViewById(R.id.text_title_icon);
		Backend.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			return list.getChildCount() > 2 && banner.getText().length() > 0;
		});
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		View window = main.getWindow().getDecorView();
		print(window);
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/launcher.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/launcher.png");
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
