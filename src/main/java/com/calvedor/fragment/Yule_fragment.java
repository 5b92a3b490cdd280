/*
 * Shows a paged news list under a two-slide, auto-advancing banner, both filled from the same
 * endpoint with a random "rs" header. onCreateView builds fresh views on each call. initData then
 * either fetches through note_Intent, which checks connectivity before calling loaddata and
 * loadicon, or rebuilds the banner and adapter from lists kept since onStop. List pages of 15 are
 * requested at offset start_new. Scrolling to the footer sends message 20 to handler, whose
 * loadmore advances the offset and fetches again, while loading blocks repeats until onFinish. The
 * banner maps a huge page count onto two slides with position % 2, and runnableRef advances it
 * every 4000 ms unless the touch listener marks the user as scrolling.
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
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.belvinix.method.Params;
import com.calvedor.adapter.Listview_normal;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Yule_fragment extends Fragment implements AdapterView.OnItemClickListener,
		ViewPager.OnPageChangeListener, AbsListView.OnScrollListener {
	private View layout;
	private ListView mListView;
	private LayoutInflater minflater;
	private View headview, footview;
	private TextView mTextmore;
	private MyViewPager mViewPager;
	/**
	 * Offset for the next page request; loadmore copies it into start_new and then adds 15.
	 */
	int more = 15;
	private Listview_normal adapter;
	/**
	 * Offset sent as start with the current list request; 0 for the first page.
	 */
	int start_new = 0;
	// True while a page asked for from the footer is out, so reaching the footer again waits for it.
	boolean loading;
	/**
	 * Set once the first non-empty page has created the adapter; after that, failures roll back
	 * the offsets and the footer may be hidden.
	 */
	private boolean first = false;
	/**
	 * List rows, grown page by page by loaddata and kept across onStop so initData can rebuild the
	 * adapter without a request.
	 */
	private List<Datastore> apkList = new ArrayList<Datastore>();
	/**
	 * Banner entries from loadicon; titles and click details are read from it at currentPage % 2
	 * or at the clicked position.
	 */
	private List<Datastore> iconlist = new ArrayList<Datastore>();
	private LinearLayout mIndicatorLayout;
	private ImageView img;
	private TextView mText_icon;
	/**
	 * True from touch down until up or cancel on the banner; runnableRef skips its advance while
	 * it is set.
	 */
	private boolean userScroll;
	/**
	 * Holds the first two banner image URLs; MyAdapter requests images only when it holds more
	 * than one.
	 */
	private ArrayList<String> urllist = new ArrayList<String>();
	private ImageWorker mImageLoader;
	private RelativeLayout m_bg;
	private ArrayList<View> mLayouts = new ArrayList<View>();
	private float mLastMotionX, mLastMotionY, xDistance, yDistance;
	/**
	 * isload is set in onStop, so a view rebuilt later knows the lists were filled before.
	 */
	private boolean mIsBeingDragged = true, isload;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater and image loader are set up on the first call only; later calls reuse them,
		// while findview still inflates fresh views every time.
		if (minflater == null) {
			minflater = inflater;
			/*** 初始化图片缓存 */
			mImageLoader = new ImageFetcher(minflater.getContext());
			mImageLoader.setImageCache(ImageCache.getInstance(minflater
					.getContext()));
		}
		findview();
		initData();
		return layout;
	}

	private void initData() {
		 // A first visit, or a return after onStop with no rows, fetches. A return with rows
		 // reuses them. The remaining case, rows present but onStop never run, only shows the
		 // background with a toast.
		 if (isload == false && apkList.size() == 0) {
			note_Intent(getActivity());
		} else if (isload == true && apkList.size() > 0) {
			showTitleFlash();
			// Rows survive in apkList, so a new adapter over the same list restores them without a
			// request.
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

	/*** 判断网络是否连接 */
	public boolean note_Intent(Context context) {
		// Returns true only when the two requests were started.
		boolean netState = false;
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()) {
			Toast.makeText(context.getApplicationContext(), "当前网络不可用 ,点击页面重新加载！",
					Toast.LENGTH_SHORT).show();
			// The background becomes a retry button: a click clears isload and repeats this check,
			// which fetches once a network is up.
			m_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isload = false;
					note_Intent(getActivity());

				}
			});

		} else {
			// 执行加载数据的方法

			loaddata();
			// The two requests run side by side and can answer in either order; each refreshes
			// only its own part of the screen.
			loadicon();

			netState = true;
		}
		return netState;
	}

	/* 加载头部标题 */
	private void loadicon() {
		AsyncHttpClient ahc = new AsyncHttpClient();
		// A fresh random string goes both into the rs header and into the query that Params
		// builds.
		String rs = Params.getInstance().getRandomString();
		ahc.addHeader("rs", rs);
		ahc.get("http://www.news-site.example/plus/getappdata.php",
				Params.getInstance().getYuleicon(rs, "0", "2"),
				new JsonHttpResponseHandler() {
					// On failure the banner is still built, but without images or titles, since
					// both need at least two entries.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// 加载标题栏失败
						showTitleFlash();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// 返回数据
							JSONArray array = response.getJSONArray("arclist");
							// A JSONException ends the loop, but entries parsed before it stay in
							// iconlist.
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								// 读取接收的数据
								String love = jsonObject.getString("love");
								String information = jsonObject
										.getString("information");
								String time = jsonObject.getString("time");
								String title = jsonObject.getString("title");
								String stype = jsonObject.getString("stype");
								String iconUrl = jsonObject
										.getString("iconUrl");
								String tid = jsonObject.getString("tid");
								String comefrom = jsonObject
										.getString("comefrom");
                                //添加到集合
								Datastore ds = new Datastore(love, information,
										time, title, stype, iconUrl, tid,
										comefrom);
								iconlist.add(ds);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only the first two URLs are kept, one per banner slide; with fewer than
						// two entries urllist is left unchanged.
						if (iconlist.size() > 1) {
							urllist.add(iconlist.get(0).iconUrl);
							urllist.add(iconlist.get(1).iconUrl);

						}
						// Rebuilding the banner makes its pages be instantiated again, now with
						// urllist filled.
						showTitleFlash();
					}
				});
	}

	/* 加载适配器 */
	private void loaddata() {
		AsyncHttpClient ahc = new AsyncHttpClient();
		String rs = Params.getInstance().getRandomString();
		// start_new is read when the request is sent, so loadmore must set it before calling this.
		String start = "" + start_new;
		String limit = "15";
		ahc.addHeader("rs", rs);
		ahc.get("http://www.news-site.example/plus/getappdata.php",
				Params.getInstance().getYulelist(rs, start, limit),
				new JsonHttpResponseHandler() {

					@Override
					public void onFinish() {
						// Ends the page that the footer asked for, whatever the answer was.
						loading = false;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Before any rows are shown, a failure only shows a toast and the offsets
						// stay at the first page.
						if (first == false) {
							Toast.makeText(minflater.getContext(), "加载失败！",
									Toast.LENGTH_SHORT).show();
						}
						// 当加载过数据后在点击加载更多加载失败执行if
						if (first == true && apkList.size() > 0) {
							Toast.makeText(minflater.getContext(), "加载失败！",
									Toast.LENGTH_SHORT).show();
							// After an earlier successful load, a failure lowers start_new by 1
							// and more by 15. For example, 15 and 30 become 14 and 15.
							start_new--;
							more -= 15;
						}
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// 返回数据
							JSONArray array = response.getJSONArray("arclist");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								// 读取接收的数据
								String love = jsonObject.getString("love");
								String information = jsonObject
										.getString("information");
								String time = jsonObject.getString("time");
								String title = jsonObject.getString("title");
								String stype = jsonObject.getString("stype");
								String iconUrl = jsonObject
										.getString("iconUrl");
								String tid = jsonObject.getString("tid");
								String comefrom = jsonObject
										.getString("comefrom");
								Datastore ds = new Datastore(love, information,
										time, title, stype, iconUrl, tid,
										comefrom);
								apkList.add(ds);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// 以下为listview主题部分
						if (apkList.size() > 0 && !first) {
							// First non-empty answer: the adapter is made once here, and later
							// pages only notify it.
							adapter = new Listview_normal(minflater, apkList);
							mListView.setAdapter(adapter);
							first = true;
							m_bg.setVisibility(View.GONE);
						}
						// An empty first answer leaves first false, so the next answer is still
						// treated as the first.
						if (apkList.size() == 0 && !first) {
							Toast.makeText(minflater.getContext(), "暂无数据",
									Toast.LENGTH_SHORT).show();
						}
						// The footer is hidden only when the list size is at most start_new.
						// Otherwise the existing adapter is told the list grew.
						if (first && apkList.size() <= start_new) {
							// For example, after loadmore sets start_new to 15, an empty page
							// leaves 15 rows and hides the footer, while a page of 10 gives 25
							// rows and takes the notify branch.
							footview.setVisibility(View.GONE);
						} else if (adapter != null) {
							adapter.notifyDataSetChanged();
						}

					}

				});
	}

	/**
	 * 标题启动页
	 */
	public void showTitleFlash() {
		// An icon answer that arrives after onDestroy finds no banner left to fill.
		if (mViewPager == null) {
			return;
		}
		// 加载了其他内容，清除所有内容防止重复加载内容
		if (mIndicatorLayout != null) {
			mIndicatorLayout.removeAllViews();
		}

		if (mViewPager != null) {
			mViewPager.removeAllViews();
		}

		// 2个标题栏
		for (int i = 0; i < 2; i++) {
			// 底部指示图标部分
			View indicatorView = minflater.inflate(R.layout.indicator, null);
			// Each rebuild adds exactly two indicators after the clear, so onPageSelected can read
			// children 0 and 1.
			mIndicatorLayout.addView(indicatorView);
			// ViewPager内容部分
			View layout = minflater.inflate(R.layout.pager_item, null);

			mLayouts.add(layout);
		}

		// A new adapter makes the pager instantiate its pages again with the current urllist.
		MyAdapter myAdapter = new MyAdapter();
		mViewPager.setAdapter(myAdapter);
		/*** 启动轮播 */
		handler.removeCallbacks(runnableRef);
		// Removing first keeps a single self-reposting runnable however often the banner is
		// rebuilt. Its first run comes after setCurrentItem below, so it moves page 4000 to 4001
		// unless the user is touching.
		handler.post(runnableRef);
		// Starting at 4000 of 80000 pages leaves room to swipe backwards; 4000 % 2 is 0, so the
		// first slide shows first.
		mViewPager.setCurrentItem(4000);
		mViewPager.setOnPageChangeListener(this);
		mViewPager
				.setOnSimpleClickListener(new MyViewPager.onSimpleClickListener() {

					@Override
					public void setOnSimpleClickListenr(int position) {
						// Clicks do nothing until loadicon has added URLs; the details come from
						// iconlist at the position the pager reports.
						if (urllist.size() > 0) {
							Intent intent = new Intent(getActivity(),
									Informationactiviyt.class);
							intent.putExtra("text", "娱乐");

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
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * 1.找到控件，为控件添加设置
	 */
	private void findview() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		layout = inflater.inflate(R.layout.fragment1_buju, null);
		headview = inflater.inflate(R.layout.headview, null);
		footview = inflater.inflate(R.layout.footview, null);
		mIndicatorLayout = (LinearLayout) headview
				.findViewById(R.id.indicator);
		mViewPager = (MyViewPager) headview
				.findViewById(R.id.ViewPager_head);
		mText_icon = (TextView) headview
				.findViewById(R.id.text_title_icon);
		mListView = (ListView) layout.findViewById(R.id.listView1);
		m_bg = (RelativeLayout) layout.findViewById(R.id.re_bg_buju);
		// The header is added before the footer, so list positions are header 0, rows 1 to n and
		// footer n + 1, which onItemClick and onScrollStateChanged rely on.
		mListView.addHeaderView(headview);
		mListView.addFooterView(footview);
		mTextmore = (TextView) footview.findViewById(R.id.text_foot_load);
		// The footer's click target has an empty listener; more rows are loaded only by scrolling.
		footview.findViewById(R.id.footview_more_click).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		// 监听触摸动作
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each event is also fed to the pager's gesture detector before the drag test.
				mViewPager.getGestureDetector().onTouchEvent(event);

				final float x = event.getRawX();
				final float y = event.getRawY();
				switch (event.getAction()) {
				// ACTION_DOWN has no break and falls into ACTION_MOVE; with both diffs at 0 the
				// distances are equal, so the pager claims the gesture from the start.
				case MotionEvent.ACTION_DOWN: {
					userScroll = true;
					yDistance = xDistance = 0f;
					mLastMotionX = x;
					mLastMotionY = y;
				}
				case MotionEvent.ACTION_MOVE: {
					final float xDiff = Math.abs(x - mLastMotionX);// X轴距离
					final float yDiff = Math.abs(y - mLastMotionY);// y轴距离
					xDistance += xDiff;
					yDistance += yDiff;
					// While the summed horizontal movement is at least the vertical, ancestors
					// such as the list may not intercept. For example, 30 px across and 10 down
					// keeps the pager dragging, while 10 across and 30 down hands the touch back
					// to the list.
					if (xDistance > yDistance
							|| Math.abs(xDistance - yDistance) < 0.00001f) {
						mIsBeingDragged = true;
						// The reference point moves only while the gesture counts as horizontal.
						mLastMotionX = x;
						mLastMotionY = y;

						v.getParent().requestDisallowInterceptTouchEvent(true);
					} else {
						mIsBeingDragged = false;
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
					break;
				}
				case MotionEvent.ACTION_UP:
					// Lifting the finger lets runnableRef resume advancing.
					userScroll = false;
					break;
				case MotionEvent.ACTION_CANCEL:
					userScroll = false;
					if (mIsBeingDragged) {
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
					break;
				}
				// Returning false leaves each event to the pager's own handling as well.
				return false;
			}
		});
	}

	// 加载更多方法
	private void loadmore() {
		// start_new and more advance together. From the initial 0 and 15, the first call sets
		// start_new to 15 and more to 30, and the next sets 30 and 45.
		start_new = more;
		more = more + 15;
		loaddata();
	}

	class Holder {
		// 标题
		TextView mTextView1;
		// 副标题
		TextView mTextView2;
		// icon
		ImageView imageView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 忽略头部和底部View的点击
		if (position < 1 || position > apkList.size()) {
			return;
		}
		Intent intent = new Intent(getActivity(), Informationactiviyt.class);
		intent.putExtra("text", "娱乐");

		// Position 1 is the first row below the header, hence index position - 1.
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

	// 滑动监听
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		Message msg = new Message();
		for (int i = 0; i < 2; i++) {
			View element = mIndicatorLayout.getChildAt(i);
			img = (ImageView) element.findViewById(R.id.img);
			// Indicator i lights when it equals position % 2; for page 4001 the second dot is
			// selected and the first goes normal.
			if (i == position % 2) {

				img.setImageResource(R.drawable.indicator_selected);
			} else {
				img.setImageResource(R.drawable.indicator_normal);
			}
		}
		// 设置标题
		currentPage = position;
		// msg.what carries the raw page index. handleMessage compares it with currentPage to update the
		// title.
		msg.what = currentPage;
		handler.sendMessage(msg);
	}

	/**
	 * Last selected banner page, a raw index up to 80000; reduce it with % 2 before indexing
	 * iconlist.
	 */
	private int currentPage;
	/**
	 * Adapter position of the last visible list row, set by onScroll and compared with the footer
	 * position.
	 */
	private int lastItem;

	/**
	 * 消息处理者制定规则
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 33:
				img.setImageResource(R.drawable.indicator_selected);
				mText_icon.setText(iconlist.get(currentPage % 2).title);
				break;
			case 34:
				img.setImageResource(R.drawable.indicator_normal);
				mText_icon.setText(iconlist.get(currentPage % 2).title);
				break;
			// 20 comes from onScrollStateChanged, so the next page is fetched from the handler
			// rather than inside the scroll callback.
			case 20:
				loadmore();
				break;
			}

			if (msg.what == currentPage) {
				// Titles are read only when at least two icons have loaded, since currentPage % 2 can
				// index either one.
				if (iconlist.size() > 1) {
					mText_icon.setText(iconlist.get(currentPage % 2).title);
				}
			}

		}
	};

	// 适配器
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			// 80000 pages make the two slides look endless; position % 2 or % urllist.size() maps
			// any page back to a slide.
			return 100 * 800;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// A new page view is inflated for each position, so no view is shared between pages.
			View layout = minflater.inflate(R.layout.pager_item, null);
			ImageView imageView = (ImageView) layout
					.findViewById(R.id.imageView_title_guanggao);
			// With two URLs, page 4001 loads urllist[1] with the default drawable as placeholder;
			// with fewer than two, no image is requested.
			if (urllist.size() > 1) {
				mImageLoader.loadImage(
						urllist.get(position % urllist.size()), imageView,
						R.drawable.detail_background_default);
			}
			ViewGroup p = (ViewGroup) layout.getParent();
			if (p != null) {
				p.removeView(layout);
			}
			// The page goes into mViewPager itself rather than the container argument, and
			// destroyItem removes it from the same pager.
			mViewPager.addView(layout);
			return layout;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			View layout = (View) object;
			mViewPager.removeView(layout);
		}

	}

	@Override
	public void onStop() {
		// Marks the lists as filled, so initData reuses them when the view is created again.
		isload = true;
		// Stops auto-advance while the fragment is stopped; showTitleFlash posts it again on the
		// next rebuild.
		handler.removeCallbacks(runnableRef);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(runnableRef);
		// 释放资源
		((ViewGroup) layout).removeAllViews();
		mViewPager.removeAllViews();

		mViewPager = null;
		layout = null;
		System.gc();

		super.onDestroy();
	}

	/*** 线程 */
	private Runnable runnableRef = new Runnable() {
		@Override
		public void run() {
			// Only the advance is skipped while touching, not the repost, so the timer keeps its
			// 4000 ms rhythm.
			if (!userScroll)
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			// Reposts itself, so it keeps running until removeCallbacks in onStop, onDestroy or
			// showTitleFlash.
			handler.postDelayed(runnableRef, 4000);
		}

	};

	/*** listview滚动监听 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 10 and 7 visible gives 16, which with 15 rows is the footer
		// position.
		lastItem = firstVisibleItem + visibleItemCount - 1;

	}

	/*** listview滚动监听 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 判断是否滚动到底部（数据条数 + 头部 = 底部位置）
		if (!loading && lastItem == apkList.size() + 1 && scrollState == SCROLL_STATE_IDLE) {
			footview.setVisibility(View.VISIBLE);
			// loading stays true until loaddata's onFinish, so further idle stops at the bottom
			// send nothing.
			loading = true;
			handler.sendEmptyMessage(20);
		}
	}
}
