package com.milanor.cache.cache.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.example.belvinix.Backend;
import com.example.belvinix.R;
import com.milanor.cache.cache.ImageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {
	/** The app names its pictures on another host: these are loaded by this test alone. */
	private static final String PICTURES = "http://www.news-site.example/uploads/allimg/pic/p00/";

	private static void waitForCache(ImageCache cache, String url) throws Exception {
		for (int i = 0; i < 200 && cache.getBitmapFromMemCache(url) == null; i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void aRecycledViewKeepsItsOwnPictureAndDownloadsGoToTheDiskCache() throws Exception {
		Backend.ensureRunning();
		Context context = RuntimeEnvironment.getApplication();
		ImageCache cache = ImageCache.getInstance(context);
		ImageWorker loader = new ImageFetcher(context);
		loader.setImageCache(cache);
		String earlier = PICTURES + "102.jpg";
		String own = PICTURES + "104.jpg";
		loader.loadImage(own, new ImageView(context), R.drawable.item_default_img_tuji);
		waitForCache(cache, own);
		assertEquals(true, cache.getDiskCacheFile(own).length() > 0);
		assertEquals("cache_104.jpg", cache.getDiskCacheFile(own).getName());

		ImageView row = new ImageView(context);
		loader.loadImage(earlier, row, R.drawable.item_default_img_tuji);
		loader.loadImage(own, row, R.drawable.item_default_img_tuji);
		waitForCache(cache, earlier);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap shown = ((BitmapDrawable) row.getDrawable()).getBitmap();
		assertSame(cache.getBitmapFromMemCache(own), shown);
	}
}
