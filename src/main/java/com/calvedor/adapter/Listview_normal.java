/*
 * Binds a list of Datastore items to ListView rows. Each row shows a trimmed title, the
 * information text, the love count with a suffix, and an icon. Rows are inflated once and then
 * recycled through a Holder kept in the view tag. Icons come through an ImageFetcher that uses the
 * cache returned by ImageCache.getInstance.
 */
package com.calvedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.belvinix.R;
import com.milanor.cache.cache.ImageCache;
import com.milanor.cache.cache.loader.ImageFetcher;
import com.milanor.cache.cache.loader.ImageWorker;
import com.belvinix.info.Datastore;

import java.util.List;

public class Listview_normal extends BaseAdapter {
	private LayoutInflater mInflater;
	private ImageWorker mImageLoader;

	private List<Datastore> apklist;

	private int REQUIRED_SIZE = 100;

	public Listview_normal(LayoutInflater inflater, List<Datastore> list) {
		this.mInflater = inflater;
		this.apklist = list;
		// The fetcher is built from the inflater's context and given its cache here, before any
		// row asks for an image.
		mImageLoader = new ImageFetcher(this.mInflater.getContext());
		mImageLoader.setImageCache(ImageCache.getInstance(this.mInflater
				.getContext()));
	}

	@Override
	public int getCount() {
		return apklist.size();
	}

	@Override
	public Object getItem(int position) {
		return apklist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only a fresh row inflates the layout and looks up its views; a recycled row reuses the
		// Holder stored in its tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.buju_hang, null);
			holder.mImageView = (ImageView) convertView
					.findViewById(R.id.imageView_title);
			holder.mText_title = (TextView) convertView
					.findViewById(R.id.text_title);
			holder.mText_info = (TextView) convertView
					.findViewById(R.id.text_info);
			holder.mText_love = (TextView) convertView
					.findViewById(R.id.text_love);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}
		Datastore dd = apklist.get(position);
		String sb = dd.title.trim();
		holder.mText_title.setText(sb);
		holder.mText_info.setText(dd.information);
		holder.mText_love.setText(dd.love + "  喜欢");
		
		// Only URLs ending in jpg or JPG are fetched; a URL ending in png gives "png" and shows
		// the placeholder. The else branch also replaces any image left on a recycled row.
		String dx = dd.iconUrl.substring(dd.iconUrl.length() - 3);
		if (dx.equals("jpg") || dx.equals("JPG")) {
			mImageLoader.loadImage(dd.iconUrl, holder.mImageView, R.drawable.item_default_img_tuji);
		} else {
			holder.mImageView.setImageResource(R.drawable.item_default_img_tuji);
		}
		return convertView;
	}

	class Holder {
		ImageView mImageView;
		TextView mText_title;
		TextView mText_info;
		TextView mText_love;
	}
}
