/*
 * Shows stored records from a local database in a list, opens a detail screen on tap, and deletes
 * a record on long press after the user confirms. onCreate sets up an image fetcher backed by a
 * shared cache and a dialog builder, wires the views, then loads every row into list, which the
 * inner adapter renders. A tap passes the record's fields to the detail screen as intent extras.
 * Confirming a delete removes matching rows from the database and from list, then refreshes the
 * adapter. Analytics session calls run in onResume and onPause.
 */
package com.example.belvinix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milanor.cache.cache.ImageCache;
import com.milanor.cache.cache.loader.ImageFetcher;
import com.milanor.cache.cache.loader.ImageWorker;
import com.belvinix.db.DBHelper;
import com.belvinix.info.Stores;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;

public class StoreActivity extends Activity implements OnItemClickListener,OnItemLongClickListener {

	private ListView mListView;

	/**
	 * Holds one entry per database row; the adapter, the tap handler and the delete handler all
	 * index into it by list position.
	 */
	private ArrayList<Stores> list = new ArrayList<Stores>();
	private Myadater adapter;
	private TextView mTextView;
	/**
	 * Created in loaddata and used again by the delete handler.
	 */
	private DBHelper helper;
	private ImageWorker mImageLoader;
	/**
	 * Built once in onCreate and reused for every delete confirmation, so each long press sets its
	 * message and buttons again.
	 */
	private Builder builder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		mImageLoader = new ImageFetcher(this);
		mImageLoader.setImageCache(ImageCache.getInstance(this));
		builder = new AlertDialog.Builder(this);
		initView();
		// initView must run first because loaddata changes the visibility of the views it looks
		// up.
		loaddata();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void loaddata() {
		helper = new DBHelper(this);
		Cursor cursor = helper.query();
		while (cursor.moveToNext()) {
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String time = cursor.getString(cursor.getColumnIndex("time"));
			String iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
			String text = cursor.getString(cursor.getColumnIndex("text"));
			String tid = cursor.getString(cursor.getColumnIndex("tid"));
			String love = cursor.getString(cursor.getColumnIndex("love"));
			String information = cursor.getString(cursor
					.getColumnIndex("information"));
			Stores stores = new Stores(title, time, iconUrl, text, tid, love,
					information);
			list.add(stores);
		}
		cursor.close();
		// The adapter is only created when at least one row was read, so with no rows the list is
		// never given an adapter.
		if (list.size() > 0) {
			mTextView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			adapter = new Myadater();
			mListView.setAdapter(adapter);
		}
		helper.close();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listView_store);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mTextView = (TextView) findViewById(R.id.textdd_store_null);
		findViewById(R.id.imageView_store_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	class Myadater extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				// Row views are built only when no view can be recycled; recycled rows reuse the
				// views cached in the Holder tag.
				convertView = getLayoutInflater().inflate(R.layout.buju_hang,
						null);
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
			final Stores postInfo = list.get(position);
			holder.mText_title.setText(postInfo.title.trim());
			holder.mText_info.setText(postInfo.information);
			holder.mText_love.setText(postInfo.love + "  喜欢");
			// only jpg icons are shown, anything else hides the image
			if (postInfo.iconUrl.substring(postInfo.iconUrl.length() - 3)
					.equals("jpg")) {
				holder.mImageView.setVisibility(View.VISIBLE);
				mImageLoader.loadImage(postInfo.iconUrl, holder.mImageView,
						R.drawable.item_default_img_tuji);
			} else {
				holder.mImageView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	class Holder {
		ImageView mImageView;
		TextView mText_title;
		TextView mText_info;
		TextView mText_love;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Intent intent = new Intent(this, Informationactiviyt.class);
		Stores stores = list.get(position);
		// The title is trimmed here as in the list rows, while the other fields are passed as
		// stored.
		intent.putExtra("title", stores.title.trim());
		intent.putExtra("time", stores.time);
		intent.putExtra("tid", stores.tid);
		intent.putExtra("iconUrl", stores.iconUrl);
		intent.putExtra("text", stores.text);
		intent.putExtra("love", stores.love);
		intent.putExtra("information", stores.information);
		startActivity(intent);
	}

	/**
	 * Removes every entry whose title exactly equals auser. After a removal, i and len step back
	 * so the element shifted into slot i is checked too. For titles [A,B,B,C] and auser B: i=1
	 * removes one B, i returns to 0 and len to 3; i=1 removes the next B, len becomes 2; i=1 then
	 * finds C and the loop ends.
	 */
	public static void deleteUser(ArrayList<Stores> urlist, String auser) {
		Iterator<Stores> it = urlist.iterator();

		for (int i = 0, len = urlist.size(); i < len; i++) {
			if (auser.equals(urlist.get(i).title)) {
				urlist.remove(i);
				i--;
				len--;
			}

		}

	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		builder.setMessage("真的要删除该记录吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// The database row is deleted first, while position still points at the
						// chosen entry. The in-memory removal then drops every entry with the same
						// untrimmed title.
						helper.del(list.get(position).title);
						deleteUser(list, list.get(position).title);
						adapter.notifyDataSetChanged();
						// Only the empty-state text is shown here; the list view itself is not
						// hidden.
						if(list.size()==0){
							mTextView.setVisibility(View.VISIBLE);
						}
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog ad = builder.create();
		ad.show();
		// Returning true marks the long press as handled, so it does not also count as a tap.
		return true;
	}
}
