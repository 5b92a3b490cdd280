/*
 * Shows a scrolling list of entries fetched ten at a time from a remote JSON endpoint, topped by a
 * two-page image banner that advances on its own and is filled by a second request. onCreateView
 * builds the views in findview, then initData uses isload and apkList to decide whether to check
 * the network and fetch (note_Intent calls loaddata and loadicon) or to rebuild the list from rows
 * already held. loaddata appends to apkList and loadicon to iconlist and urllist, and
 * showTitleFlash rebuilds the banner each time it is called. The handler's runnableRef moves the
 * banner every 4000 ms unless a touch has set userScroll. Reaching the footer while idle sends
 * message 20, whose handler calls loadmore for the next page; tapping a row or a banner page opens
 * a detail activity with that entry's fields.
 */
package com.calvedor.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.belvinix.Informationactiviyt;
import com.example.belvinix.R;
import com.milanor.cache.cache.ImageCache;
import com.milanor.cache.cache.loader.ImageFetcher;
import com.milanor.cache.cache.loader.ImageWorker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belvinix.info.Datastore;
import com.belvinix.method.MyViewPager;
import com.belvinix.method.MyViewPager.onSimpleClickListener;
import com.belvinix.method.Params;
import com.calvedor.adapter.Listview_normal;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Humen_fragment extends Fragment implements OnItemClickListener,
		OnPageChangeListener, OnScrollListener {

	/**
	 * Built once per fragment instance in onCreateView and given the shared ImageCache; the banner
	 * pages load their pictures through it.
	 */
	private ImageWorker mImageLoader;
	private ListView mListView;
	/**
	 * Stays null until the first onCreateView, so the image loader is made only once even when the
	 * view is rebuilt.
	 */
	private LayoutInflater minflater;
	private View layout, headview, footview;
	private MyViewPager mViewPager;
	private LinearLayout mIndicatorLayout;
	private TextView mText_icon;
	private TextView mTextmore;
	private RelativeLayout m_bg;
	private ImageView img;
	/**
	 * Start offset that the next loadmore will ask for; start_new holds the offset sent by the
	 * most recent loaddata.
	 */
	int more = 10; // 加载更多
	int start_new = 0;
	// True while a page asked for from the footer is out, so reaching the footer again waits for it.
	boolean loading;
	/**
	 * Becomes true once a non-empty first page has installed the adapter; after that, failures
	 * roll back the counters and an unchanged list hides the footer.
	 */
	private boolean first = false;
	private boolean userScroll;// 记录用户是否手动滑动了viewpager
	/**
	 * Last banner position reported by onPageSelected; the handler compares it with each message's
	 * what and uses currentPage % 2 to pick the title.
	 */
	private int currentPage;// 标记当前页面
	/**
	 * List position of the last visible row, counting the header as position 0;
	 * onScrollStateChanged compares it with the footer's position.
	 */
	private int lastItem;
	/**
	 * Rows of the list, appended page after page; they outlive the view, so a rebuilt view can
	 * show them again without a request.
	 */
	private List<Datastore> apkList = new ArrayList<Datastore>();
	/**
	 * Banner entries from loadicon; urllist gets only the first two icon URLs, and only when at
	 * least two entries arrived.
	 */
	private List<Datastore> iconlist = new ArrayList<Datastore>();
	private Listview_normal adapter;
	private ArrayList<String> urllist = new ArrayList<String>();
	private ArrayList<View> mLayouts = new ArrayList<View>();// adapter中的页面视图集合
	/**
	 * Records whether the last move was judged horizontal, so ACTION_CANCEL knows whether to hand
	 * interception back to the parent.
	 */
	private boolean mIsBeingDragged = true;
	private float mLastMotionX;// 记录手势滑动的 x
	private float mLastMotionY;// 记录手势滑动的 y
	/**
	 * Movement added up since ACTION_DOWN, used to decide between a sideways swipe of the banner
	 * and a vertical scroll of the list.
	 */
	private float xDistance, yDistance;
	/**
	 * Set true in onStop; initData reads it to tell a view rebuilt after a stop from a first view.
	 */
	private boolean isload;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (minflater == null) {
			minflater = inflater;
			mImageLoader = new ImageFetcher(minflater.getContext());
			mImageLoader.setImageCache(ImageCache.getInstance(minflater
					.getContext()));
		}
		findview();
		initData();
		return layout;
	}

	private void initData() {
		// Four cases: nothing loaded yet and no rows fetches; a rebuild after onStop with rows
		// kept shows the banner and list from memory without a request; a rebuild after onStop
		// with no rows fetches again; the rest shows a toast and the background.
		if (isload == false && apkList.size() == 0) {
			note_Intent(getActivity());
		} else if (isload == true && apkList.size() > 0) {
			showTitleFlash();
			adapter = new Listview_normal(minflater, apkList);
			mListView.setAdapter(adapter);
			m_bg.setVisibility(View.GONE);
		} else if (isload == true && apkList.size() == 0) {
			note_Intent(getActivity());
		} else {
			Toast.makeText(getActivity(), "请检查您的网络！", Toast.LENGTH_SHORT)
					.show();
			m_bg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true only when an active network is available and both requests have been started;
	 * otherwise it makes the background clickable so the user can try again.
	 */
	public boolean note_Intent(Context context) {
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetInfo != null && activeNetInfo.isAvailable()) {

			// Both requests run asynchronously and neither waits for the other, so the banner may
			// be built before the icons arrive and is built again by loadicon's callbacks.
			loaddata();
			loadicon();
			result = true;
		} else {

			Toast.makeText(context.getApplicationContext(),
					"当前网络不可用 ,点击页面重新加载！", Toast.LENGTH_SHORT).show();
			m_bg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reset before retrying so initData treats the next view as a fresh load.
					isload = false;
					note_Intent(getActivity());
				}
			});
		}
		return result;

	}

	private void loadicon() {
		// A fresh random string goes both into the "rs" header and into the query that Params
		// builds, with "0" and "2" as the other query arguments.
		AsyncHttpClient clnt = new AsyncHttpClient();
		String ran = Params.getInstance().getRandomString();
		clnt.addHeader("rs", ran);
		clnt.get("http://www.appserver.example/plus/getappdata.php",
				Params.getInstance().getHumenicon(ran, "0", "2"),
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(minflater.getContext(), "广告图片加载失败！",
								Toast.LENGTH_SHORT).show();
						// Building the banner even on failure leaves its pages without images,
						// since urllist stays empty and instantiateItem loads nothing.
						showTitleFlash();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						super.onSuccess(statusCode, headers, response);
						// A JSONException ends the loop, but the entries parsed before it stay in
						// iconlist.
						try {
							JSONArray mjsonarray = response
									.getJSONArray("arclist");
							for (int i = 0; i < mjsonarray.length(); i++) {
								JSONObject mjsonobject = mjsonarray
										.getJSONObject(i);
								String love=mjsonobject.getString("love");
								String information=mjsonobject.getString("information");
								String time=mjsonobject.getString("time");
								String title=mjsonobject.getString("title");
								String stype=mjsonobject.getString("stype");
								String iconUrl=mjsonobject.getString("iconUrl");
								String tid=mjsonobject.getString("tid");
								String comefrom=mjsonobject.getString("comefrom");
										
										
								Datastore datastore = new Datastore(love,information,time, title, stype, iconUrl, tid,comefrom);
								iconlist.add(datastore);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Two URLs are taken to match the banner's fixed two pages; with fewer
						// entries urllist stays empty.
						if (iconlist.size() > 1) {
							urllist.add(iconlist.get(0).iconUrl);
							urllist.add(iconlist.get(1).iconUrl);
						}
						showTitleFlash();
					}
				});
	}

	private void loaddata() {

		AsyncHttpClient clnt = new AsyncHttpClient();
		String ran = Params.getInstance().getRandomString();
		// Start offset is start_new, 0 on the first call and moved on by loadmore; the limit is
		// always ten rows.
		String mstart = start_new + "";
		String mlimit = "10";
		clnt.addHeader("rs", ran);
		clnt.get("http://www.appserver.example/plus/getappdata.php",
				Params.getInstance().getHumenlist(ran, mstart, mlimit),
				new JsonHttpResponseHandler() {
					@Override
					public void onFinish() {
						// Ends the page that the footer asked for, whatever the answer was.
						loading = false;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A failure before the first page shows only a toast. After the first page
						// the counters are rolled back: with start_new 10 and more 20, they become
						// 9 and 10, so the next loadmore asks from 10 again.
						if (first == false) {
							Toast.makeText(minflater.getContext(), "加载失败！",
									Toast.LENGTH_SHORT).show();
						}
						if (first == true && apkList.size() > 0) {
							Toast.makeText(minflater.getContext(), "加载失败！",
									Toast.LENGTH_SHORT).show();
							start_new--;
							more -= 10;
						}
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						super.onSuccess(statusCode, headers, response);
						try {
							JSONArray mjsonarray = response
									.getJSONArray("arclist");
							for (int i = 0; i < mjsonarray.length(); i++) {
								JSONObject mjsonobject = mjsonarray
										.getJSONObject(i);
								String love=mjsonobject.getString("love");
								String information=mjsonobject.getString("information");
								String time=mjsonobject.getString("time");
								String title=mjsonobject.getString("title");
								String stype=mjsonobject.getString("stype");
								String iconUrl=mjsonobject.getString("iconUrl");
								String tid=mjsonobject.getString("tid");
								String comefrom=mjsonobject.getString("comefrom");
										
										
								Datastore datastore = new Datastore(love,information,time, title, stype, iconUrl, tid,comefrom);
								apkList.add(datastore);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only the first non-empty answer creates the adapter; later pages reach
						// the same adapter through notifyDataSetChanged.
						if (apkList.size() > 0 && first == false) {
							adapter = new Listview_normal(minflater, apkList);
							mListView.setAdapter(adapter);
							first = true;
							m_bg.setVisibility(View.GONE);
						}
						// An empty first answer shows a toast and leaves first false, so a later
						// answer can still install the adapter.
						if (apkList.size() == 0 && first == false) {
							Toast.makeText(minflater.getContext(), "暂无数据",
									Toast.LENGTH_SHORT).show();
						}
						// After loadmore moved start_new to 10, a list still holding 10 rows means
						// the new page added nothing, so the footer is hidden instead of
						// refreshing.
						if (first == true
								&& apkList.size() <= start_new) {
							footview.setVisibility(View.GONE);
						} else if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						Toast.makeText(minflater.getContext(), "访问失败！请检查你的网络",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});

	}

	// 创建viewpage的标题栏
	public void showTitleFlash() {
		// An icon answer that arrives after onDestroy finds no banner left to fill.
		if (mViewPager == null) {
			return;
		}
		// Two pages, matching the two indicator dots and the % 2 used in onPageSelected and the
		// handler.
		int countid = 2;

		// 如果下面的指标轮部位空则清空里边的内容
		if (null != mIndicatorLayout) {
			// 清空指标轮里边的内容
			mIndicatorLayout.removeAllViews();
		}
		// Clearing dots and pages first keeps repeated calls (from initData and from both loadicon
		// callbacks) from stacking extra views.
		if (mViewPager != null) {
			mViewPager.removeAllViews();
		}
		for (int i = 0; i < countid; i++) {
			final View indicator = minflater.inflate(R.layout.indicator, null);
			// 添加这个空间到layout中
			mIndicatorLayout.addView(indicator);
			View layout = minflater.inflate(R.layout.pager_item, null);
			mLayouts.add(layout);
		}
		MyAdapter adapter = new MyAdapter();
		mViewPager.setAdapter(adapter);
		// Removing before posting keeps a single self-rescheduling loop, however many times the
		// banner is rebuilt.
		handler.removeCallbacks(runnableRef);
		handler.post(runnableRef);
		// Starting at 4000 of the 80000 pages leaves room to swipe both ways; 4000 % 2 is 0, so
		// the first image shows first.
		mViewPager.setCurrentItem(4000);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOnSimpleClickListener(new onSimpleClickListener() {

			@Override
			public void setOnSimpleClickListenr(int position) {
				// With no banner URLs a tap does nothing; otherwise the extras are copied from the
				// iconlist entry at the position MyViewPager reports.
				if (urllist.size() > 0) {
					Intent intent = new Intent(getActivity(),
							Informationactiviyt.class);
					intent.putExtra("text", "人物");
					String title = iconlist.get(position).title;
					String time = iconlist.get(position).time;
					String love = iconlist.get(position).love;
					String tid = iconlist.get(position).tid;
					String iconUrl = iconlist.get(position).iconUrl;
					String information = iconlist.get(position).information;

					intent.putExtra("title", title);
					intent.putExtra("time", time);
					intent.putExtra("love", love);
					intent.putExtra("tid", tid);
					intent.putExtra("iconUrl", iconUrl);
					intent.putExtra("information", information);

					startActivity(intent);
				}

			}
		});
		adapter.notifyDataSetChanged();

	}

	/**
	 * Reports 80000 pages and fills each one from urllist by position modulo its size, so the two
	 * images seem to repeat without end.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return 80000;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Removes the page that instantiateItem added for this position.
			position = position % 2;

			View layout = (View) object;
			mViewPager.removeView(layout);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each page is inflated afresh; with two URLs, position 4001 loads urllist.get(1), and
			// with fewer than two no image is requested.
			View layout = minflater.inflate(R.layout.pager_item, null);
			ImageView miImageview = (ImageView) layout
					.findViewById(R.id.imageView_title_guanggao);

			if (urllist.size() > 1) {
				mImageLoader.loadImage(
						urllist.get(position % urllist.size()), miImageview,
						R.drawable.detail_background_default);
			}

			ViewGroup p = (ViewGroup) layout.getParent();
			if (p != null) {
				p.removeView(layout);
			}
			mViewPager.addView(layout);
			return layout;
		}
	}

	/**
	 * Header is added before footer, so list positions run 0 for the banner header, 1 to n for the
	 * rows and n+1 for the footer.
	 */
	private void findview() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		layout = inflater.inflate(R.layout.fragment1_buju, null);
		headview = inflater.inflate(R.layout.headview, null);
		footview = inflater.inflate(R.layout.footview, null);
		mIndicatorLayout = (LinearLayout) headview.findViewById(R.id.indicator);
		mViewPager = (MyViewPager) headview.findViewById(R.id.ViewPager_head);
		mText_icon = (TextView) headview.findViewById(R.id.text_title_icon);
		mListView = (ListView) layout.findViewById(R.id.listView1);
		m_bg = (RelativeLayout) layout.findViewById(R.id.re_bg_buju);

		// 给mlistview添加视图头
		mListView.addHeaderView(headview);
		mListView.addFooterView(footview);
		mTextmore = (TextView) footview.findViewById(R.id.text_foot_load);
		footview.findViewById(R.id.footview_more_click).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		// Each touch is first given to the pager's gesture detector, then measured to decide
		// whether the list may take the gesture.
		mViewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mViewPager.getGestureDetector().onTouchEvent(event);

				float x = event.getRawX();
				float y = event.getRawY();
				switch (event.getAction()) {
				// With no break, ACTION_DOWN falls into the ACTION_MOVE code with zero
				// differences; equal distances count as horizontal, so the pager claims the
				// gesture from the start.
				case MotionEvent.ACTION_DOWN:
					// Stops the auto-advance in runnableRef until ACTION_UP or ACTION_CANCEL clears it.
					userScroll = true;
					yDistance = xDistance = 0f;
					mLastMotionX = x;
					mLastMotionY = y;

				case MotionEvent.ACTION_MOVE:
					final float xDiff = Math.abs(x - mLastMotionX);
					final float yDiff = Math.abs(y - mLastMotionY);

					xDistance += xDiff;
					yDistance += yDiff;

					// 横向滑动时阻止父视图拦截触摸事件
					if (xDistance > yDistance
							|| Math.abs(xDistance - yDistance) < 0.00001f) {
						mIsBeingDragged = true;
						mLastMotionX = x;
						mLastMotionY = y;
						v.getParent().requestDisallowInterceptTouchEvent(true);
					} else {
						mIsBeingDragged = false;
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}

					break;

				case MotionEvent.ACTION_UP:
					userScroll = false;

					break;
				case MotionEvent.ACTION_CANCEL:
					userScroll = false;
					if (mIsBeingDragged) {
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
					break;
				}
				// Returning false lets the pager still handle the touch itself after this
				// tracking.
				return false;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 忽略头部和底部View的点击
		if (position < 1 || position > apkList.size()) {
			return;
		}
		Intent intent = new Intent(getActivity(), Informationactiviyt.class);
		intent.putExtra("text", "人物");
		// Subtracting one skips the header: list position 1 maps to apkList index 0.
		String title = apkList.get(position - 1).title;
		String time = apkList.get(position - 1).time;
		String love = apkList.get(position - 1).love;
		String tid = apkList.get(position - 1).tid;
		String iconUrl = apkList.get(position - 1).iconUrl;
		String information = apkList.get(position - 1).information;

		intent.putExtra("iconUrl", iconUrl);
		intent.putExtra("title", title);
		intent.putExtra("time", time);
		intent.putExtra("love", love);
		intent.putExtra("tid", tid);
		intent.putExtra("information", information);
		startActivity(intent);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Only the dot at position % 2 is marked selected; the loop leaves img pointing at the
		// second dot's image, which handler cases 33 and 34 use.
		final Message msg = new Message();
		for (int i = 0; i < 2; i++) {
			View indicator = mIndicatorLayout.getChildAt(i);
			img = (ImageView) indicator.findViewById(R.id.img);

			if (i == (position % 2)) {
				img.setImageResource(R.drawable.indicator_selected);

			} else {
				img.setImageResource(R.drawable.indicator_normal);
			}

		}
		// A sent message is never reused, so each page change brings its own message.
		currentPage = position;
		msg.what = currentPage;
		// The message carries the selected position; handleMessage updates the banner title only
		// when what still equals currentPage.
		handler.sendMessage(msg);
	}

	/**
	 * Tied to the looper of the thread that creates the fragment, so its callbacks and runnableRef
	 * touch the views on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20:// 加载更多
				// Message 20 comes from onScrollStateChanged when the footer is reached.
				loadmore();
				break;
			case 33:
				img.setImageResource(R.drawable.indicator_selected);
				// Shares currentPage % 2 with the indicator, so the title matches the shown banner
				// page.
				mText_icon.setText(iconlist.get(currentPage % 2).title);
				break;
			case 34:
				img.setImageResource(R.drawable.indicator_normal);
				mText_icon.setText(iconlist.get(currentPage % 2).title);
				break;
			}

			if (msg.what == currentPage) {
				// The guard keeps the title lookup from running before loadicon has delivered two
				// entries.
				if (iconlist.size() > 1) {
					mText_icon.setText(iconlist.get(currentPage % 2).title);
				}
			}
		}
	};
	/**
	 * Reposts itself every 4000 ms, so once started it runs until removeCallbacks in
	 * showTitleFlash, onStop or onDestroy; while userScroll is set it skips the move but keeps
	 * rescheduling.
	 */
	private Runnable runnableRef = new Runnable() {
		@Override
		public void run() {
			if (!userScroll)// 只有在不是用户滑动viewpager的时候才能自动轮播
			{
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			}
			handler.postDelayed(runnableRef, 4000);
		}
	};

	@Override
	public void onStop() {
		// 设置全局变量
		isload = true;
		handler.removeCallbacks(runnableRef);
		super.onStop();
	}

	private void loadmore() {
		// With more = 10 the first call asks from start 10 and raises more to 20; each later call
		// moves both on by 10.
		start_new = more;
		more += 10;
		loaddata();
	}

	class Holder {
		ImageView imageView;
		TextView mTextView1, mTextView2;
	}

	@Override
	public void onDestroy() {
		// Stops the banner loop before the views it moves are cleared and their references
		// dropped.
		handler.removeCallbacks(runnableRef);
		((ViewGroup) layout).removeAllViews();
		mViewPager.removeAllViews();
		mViewPager = null;
		layout = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With firstVisibleItem 5 and visibleItemCount 4, lastItem is 8.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// apkList.size() + 1 is the footer's position: with ten rows the footer is at 11, so
		// loading starts only when it is visible and scrolling has stopped.
		if (!loading && lastItem == apkList.size() + 1
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			footview.setVisibility(View.VISIBLE);
			loading = true;
			handler.sendEmptyMessage(20);
		}
	}
}
