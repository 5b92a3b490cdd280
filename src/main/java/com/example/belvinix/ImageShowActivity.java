/*
 * A full-screen image preview built entirely in code: one ViewPager with an ImageView per URL from
 * the "infos" extra, each loaded through ImageFetcher backed by the shared ImageCache. The "index"
 * extra holds the URL that was tapped, and its position in infos selects the page shown first.
 */
package com.example.belvinix;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.milanor.cache.cache.ImageCache;
import com.milanor.cache.cache.loader.ImageFetcher;
import com.milanor.cache.cache.loader.ImageWorker;

import java.util.ArrayList;

/**
 * 图片预览：infos 为文章中全部图片地址，从 index（被点的那张）开始显示
 */
public class ImageShowActivity extends Activity {
	private ArrayList<String> infos;
	private ImageWorker mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// infos holds URLs, and "index" is looked up in it as a URL too, not as a number.
		infos = getIntent().getStringArrayListExtra("infos");
		mImageLoader = new ImageFetcher(this);
		mImageLoader.setImageCache(ImageCache.getInstance(this));
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return infos.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ImageShowActivity.this);
				// The view starts with the default background and is swapped for the picture once
				// loaded; since each page gets a new ImageView, the worker's tag check keeps a
				// late download from landing on the wrong page.
				mImageLoader.loadImage(infos.get(position), imageView, R.drawable.detail_background_default);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// This must come after setAdapter, because the pager ignores a current item while it has
		// no adapter. An unknown URL gives indexOf -1, which max turns into page 0; with infos
		// [101.jpg, 102.jpg] and index 102.jpg the preview opens on page 1.
		pager.setCurrentItem(Math.max(0, infos.indexOf(getIntent().getStringExtra("index"))));
		setContentView(pager);
	}
}
