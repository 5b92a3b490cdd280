/*
 * Shows a list of entries fetched in pages of 15 from a remote endpoint, with a two-item
 * auto-rotating banner as the list header and a load-more footer. onCreateView builds the views,
 * then initData either reuses retained data or checks the network through note_Intent, which
 * starts loaddata for the list and loadicon for the banner; both parse an "arclist" array into
 * Datastore records. Reaching the footer while idle sends message 20 to the handler, which calls
 * loadmore to move the paging window and fetch again, and the loading flag blocks repeats until
 * onFinish. A Runnable on the same handler advances the banner every 4000 ms unless a finger is
 * down, and onPageSelected sends the page position to the handler to refresh the banner title.
 * isload, set in onStop, and first, set once list data arrives, decide how a recreated view and
 * later responses are handled.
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

/**
 * The fragment is its own list click, pager change and list scroll listener; findview registers
 * the list listeners and showTitleFlash registers the pager one.
 */
public class Watch_fragment extends Fragment implements
		AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener,AbsListView.OnScrollListener {
	private MyViewPager mViewPager;
	private ListView mListView;
	private Listview_normal adapter;
	private LayoutInflater minflater;
	private TextView mText_icon;
	private ImageView img;
	/**
	 * Set by onScroll to the adapter index of the last visible row, counting the header at 0, so
	 * the footer is at apkList.size() + 1.
	 */
	private int lastItem;
	/**
	 * more holds the start of the next page and start_new the start sent with the current request;
	 * the first request goes out at 0.
	 */
	int more = 15;
	int start_new = 0;
	// True while a page asked for from the footer is out, so reaching the footer again waits for it.
	boolean loading;
	private LinearLayout mIndicatorLayout;
	private RelativeLayout m_bg;
	private TextView mTextmore;
	private View layout;
	private View footview;
	/**
	 * Becomes true once the first non-empty page has installed the adapter; after that, pages only
	 * notify the adapter, and failures step the window back.
	 */
	private boolean first = false;
	private ImageWorker mImageLoader;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on the banner; while set, the
	 * rotation Runnable skips its advance but keeps rescheduling.
	 */
	private boolean userScroll;
	private View headview;
	/**
	 * X轴距离
	 */
	private float xDistance;
	/**
	 * Y轴距离
	 */
	private float yDistance;
	/**
	 * 记录上次滑动的坐标
	 */
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * 是否正在拖动
	 */
	private boolean mIsBeingDragged = true;

	/**
	 * List rows in arrival order; a list position p maps to index p - 1 because the header takes
	 * position 0.
	 */
	private List<Datastore> apkList = new ArrayList<Datastore>();
	private List<Datastore> iconlist = new ArrayList<Datastore>();
	/**
	 * Gets the first two banner icon URLs, and only when loadicon has parsed at least two entries.
	 */
	private ArrayList<String> urllist = new ArrayList<String>();
	/**
	 * The raw pager position last selected, not reduced modulo 2; handleMessage compares msg.what
	 * against it.
	 */
	private int currentPage;
	/**
	 * Set in onStop, so a view rebuilt later can show apkList from memory instead of refetching.
	 */
	private boolean isload;
	private ArrayList<View> mLayouts = new ArrayList<View>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater and image fetcher are fields that outlive the view, so a recreated view
		// reuses them rather than building a new fetcher.
		if (minflater == null) {
			minflater = inflater;
			mImageLoader = new ImageFetcher(minflater.getContext());
			mImageLoader.setImageCache(ImageCache.getInstance(minflater
					.getContext()));
		}

		// findview must come first, because initData and the network callbacks use mListView, m_bg
		// and the header views it assigns.
		findview();

		initData();

		return layout;
	}

	/**
	 * Retained data with isload set rebuilds the banner and adapter from memory; an empty list in
	 * either state triggers a fetch; the final branch is reached only when isload is false and
	 * apkList already has rows.
	 */
	private void initData() {
		if(!isload&&apkList.size()==0){
			note_Intent(getActivity());
		}
		else if (isload&&apkList.size() > 0) {
			showTitleFlash();
			adapter = new Listview_normal(minflater, apkList);
			mListView.setAdapter(adapter);
			m_bg.setVisibility(View.GONE);
		} else if(isload&&apkList.size() == 0){
			note_Intent(getActivity());
			}
		else {
			Toast.makeText(getActivity(), "请检查您的网络！", Toast.LENGTH_SHORT).show();
			m_bg.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Returns true once both fetches have started; with no usable network it returns false and
	 * makes m_bg a retry target, so a tap runs the same check again.
	 */
	public boolean note_Intent(Context context) {
		boolean result = false;
		// 得到网络连接信息
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 去进行判断网络是否连接
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()) {
			Toast.makeText(context.getApplicationContext(),
					"当前网络不可用 ,点击页面重新加载！", Toast.LENGTH_SHORT).show();
			m_bg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isload=false;
					note_Intent(getActivity());
				}
			});
		} else {
			loaddata();
			loadicon();
			result = true;
		}
		return result;
	}
	/**
	 * Sends the random string rs both as a header and into the query parameters. Each arclist
	 * entry is appended to iconlist, and a JSONException ends parsing at the bad entry but keeps
	 * the entries before it.
	 */
	private void loadicon() {
		// 初始化httpclient
		final AsyncHttpClient ahc = new AsyncHttpClient();
		String rs = Params.getInstance().getRandomString();
		ahc.addHeader("rs", rs);
		// 网络交互
		ahc.get("http://news-portal.example/plus/getappdata.php",
				Params.getInstance().getWatchicon(rs, "0", "2"),
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						showTitleFlash();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						try {
							JSONArray array = response.getJSONArray("arclist");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								String love = jsonObject.getString("love");
								String information = jsonObject
										.getString("information");
								String time = jsonObject.getString("time");
								String title = jsonObject.getString("title");
								String stype = jsonObject.getString("stype");
								String iconUrl = jsonObject
										.getString("iconUrl");
								String tid = jsonObject.getString("tid");
								String comefrom = jsonObject.getString("comefrom");
								Datastore ds = new Datastore(love, information,
										time, title, stype, iconUrl,
										tid,comefrom);
								iconlist.add(ds);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// With fewer than two entries urllist stays empty, so banner pages load no
						// image and banner clicks open nothing.
						if (iconlist.size() > 1) {
							urllist.add(iconlist.get(0).iconUrl);
							urllist.add(iconlist.get(1).iconUrl);
						}
						// showTitleFlash runs on success and on failure, so the banner and its
						// rotation restart either way.
						showTitleFlash();
					}
				});
	}
	/**
	 * Requests 15 rows from start_new and appends them to apkList; since the window fields are
	 * shared, loadmore must set start_new before this runs.
	 */
	private void loaddata() {
		// 初始化httpclient
		final AsyncHttpClient ahc = new AsyncHttpClient();
		String rs = Params.getInstance().getRandomString();
		String start = start_new + "";
		String limit = "15";
		ahc.addHeader("rs", rs);
		// 网络交互
		ahc.get("http://news-portal.example/plus/getappdata.php",
				Params.getInstance().getWatchlist(rs, start, limit),
				new JsonHttpResponseHandler() {

					@Override
					public void onFinish() {
						// Ends the page that the footer asked for, whatever the answer was.
						loading = false;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A failure before any data only shows a toast and leaves the window at
						// its current values.
						if (!first) {
							Toast.makeText(minflater.getContext(), "加载失败！", Toast.LENGTH_SHORT).show();
						}
						if (first && apkList.size() > 0) {
							Toast.makeText(minflater.getContext(), "加载失败！", Toast.LENGTH_SHORT).show();
							// A failed page after the first one steps start_new back by one and
							// more back by 15.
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
							JSONArray array = response.getJSONArray("arclist");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								String love = jsonObject.getString("love");
								String information = jsonObject
										.getString("information");
								String time = jsonObject.getString("time");
								String title = jsonObject.getString("title");
								String stype = jsonObject.getString("stype");
								String iconUrl = jsonObject
										.getString("iconUrl");
								String tid = jsonObject.getString("tid");
								String comefrom = jsonObject.getString("comefrom");
								Datastore ds = new Datastore(love, information,
										time, title, stype, iconUrl,tid,comefrom);
								apkList.add(ds);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only the first non-empty response creates the adapter and hides the
						// background view; later rows go through notifyDataSetChanged below.
						if (apkList.size() > 0 && !first) {
							adapter = new Listview_normal(minflater,
									apkList);
							mListView.setAdapter(adapter);
							first = true;
							m_bg.setVisibility(View.GONE);

						}
						if (apkList.size() == 0 && !first) {
							Toast.makeText(minflater.getContext(), "暂无数据", Toast.LENGTH_SHORT).show();
						}
						// The footer is hidden when the list size is at most start_new, e.g. 15
						// rows after a request that began at 15. Otherwise new rows are shown
						// through the existing adapter.
						if (first && apkList.size() <= start_new) {
							footview.setVisibility(View.GONE);
						} else if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
	}
	/**
	 * Rebuilds the two indicator dots and a new pager adapter on every call, whether it comes from
	 * initData or from either loadicon callback.
	 */
	public void showTitleFlash() {
		// An icon answer that arrives after onDestroy finds no banner left to fill.
		if (mViewPager == null) {
			return;
		}
		// 给顶部添加观察点
		if (mIndicatorLayout != null) {
			mIndicatorLayout.removeAllViews();
		}
		if (mViewPager != null) {
			mViewPager.removeAllViews();
		}
		// The banner is fixed at two pages; onPageSelected and the handler also reduce positions
		// modulo 2.
		for (int i = 0; i < 2; i++) {
			// 得到指定的view
			View indicatorView = minflater.inflate(
					R.layout.indicator, null);
			// 给指定的视图指定布局父亲
			mIndicatorLayout.addView(indicatorView);
			View layout = minflater.inflate(R.layout.pager_item,
					null);
			mLayouts.add(layout);
		}

	
		// 设置适配器
		MyAdapter myAdapter = new MyAdapter();
		mViewPager.setAdapter(myAdapter);
		// Removing before posting keeps a single rotation chain, since repeated calls would
		// otherwise stack chains that each advance the pager every 4000 ms.
		handler.removeCallbacks(runnableRef);
		handler.post(runnableRef);
		
		// 从较大的位置开始，便于向前滑动
		mViewPager.setCurrentItem(4000);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOnSimpleClickListener(new MyViewPager.onSimpleClickListener() {

			@Override
			public void setOnSimpleClickListenr(int position) {
				// Opens the detail screen with the same extras as a list row click, but only after
				// urllist is filled, which means iconlist holds at least two entries.
				if(urllist.size()>0){
					Intent intent = new Intent(getActivity(),
							Informationactiviyt.class);
					intent.putExtra("text", "腕表");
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
		// 通知更新
		myAdapter.notifyDataSetChanged();
	}
	/**
	 * Inflates the root, header and footer and attaches the header and footer to the list before
	 * any adapter is set on it.
	 */
	private void findview() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		layout = inflater.inflate(R.layout.fragment1_buju, null);
		headview = inflater.inflate(R.layout.headview, null);
		footview = inflater.inflate(R.layout.footview, null);
		mIndicatorLayout = (LinearLayout) headview
				.findViewById(R.id.indicator);
		mViewPager = (MyViewPager) headview.findViewById(R.id.ViewPager_head);
		mText_icon = (TextView) headview.findViewById(R.id.text_title_icon);
		mListView = (ListView) layout.findViewById(R.id.listView1);
		m_bg = (RelativeLayout) layout.findViewById(R.id.re_bg_buju);
		mListView.addHeaderView(headview);
		mListView.addFooterView(footview);
		mTextmore = (TextView) footview.findViewById(R.id.text_foot_load);
		footview.findViewById(R.id.footview_more_click).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		// Decides between a horizontal banner swipe and a vertical list scroll from accumulated
		// distances, and lets the parent intercept only for vertical motion.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			/** 处理轮播图的触摸事件 */
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				// 向VIewPager传递事件
				mViewPager.getGestureDetector().onTouchEvent(ev);
				final float x = ev.getRawX();
				final float y = ev.getRawY();
				switch (ev.getAction()) {
				// 按下的时候记录数据，并使父控件不拦截
				case MotionEvent.ACTION_DOWN:
					userScroll = true;
					xDistance = yDistance = 0f;
					mLastMotionX = x;
					mLastMotionY = y;
					// 继续执行ACTION_MOVE的处理
				case MotionEvent.ACTION_MOVE:
					// ACTION_DOWN falls through with both diffs 0, so the distances tie and the
					// parent is blocked at once. If a move then adds dx 3 and dy 10, xDistance is
					// 3 and yDistance 10, so the gesture counts as vertical. In that branch the
					// last point is not updated, so the next diff is measured from the last
					// horizontal point.
					final float xDiff = Math.abs(x - mLastMotionX);
					final float yDiff = Math.abs(y - mLastMotionY);
					xDistance += xDiff;
					yDistance += yDiff;

					final float distanceDiff = xDistance - yDistance;
					// 横向滑动
					if (distanceDiff > 0
							|| Math.abs(xDistance - yDistance) < 0.00001f) {
						mIsBeingDragged = true;
						mLastMotionX = x;
						mLastMotionY = y;

						// 不让父控件拦截事件
						v.getParent().requestDisallowInterceptTouchEvent(true);
					} else {
						// 纵向滑动
						mIsBeingDragged = false;
						// 允许父控件拦截事件
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
					break;
					// 松手后恢复自动轮换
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
				// 返回false，事件继续交给ViewPager处理
				return false;
			}

		});
	}
	private void loadmore() {
		// Paging window: with more at 15, the first call asks from 15 and moves more to 30; the
		// next asks from 30 and moves more to 45.
		start_new = more;
		more += 15;
		loaddata();
	}


	/* 让页面开始自动轮换 */
	private Runnable runnableRef = new Runnable() {

		@Override
		public void run() {
			if (!userScroll) {
				// The pager moves one position forward each tick; the large page count lets
				// positions keep rising.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			}
			// It reschedules itself every time, so only removeCallbacks in onStop, onDestroy or
			// showTitleFlash ends the chain.
			handler.postDelayed(runnableRef, 4000);
		}

	};
	

	/**ListView点击事件*/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 头部和底部不对应数据
		if (position < 1 || position > apkList.size()) {
			return;
		}
		Intent intent = new Intent(getActivity(),
				Informationactiviyt.class);
		intent.putExtra("text", "腕表");
		// position - 1 skips the header row; the guard above keeps the index between 0 and
		// apkList.size() - 1.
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
		// The dot at position % 2 is selected, so position 4001 lights dot 1 and dims dot 0.
		Message msg = new Message();
		// 点
		for (int i = 0; i < 2; i++) {
			img = (ImageView) mIndicatorLayout
					.getChildAt(i).findViewById(R.id.img);

			if (i == position % 2) { // 设置图标
				img.setImageResource(R.drawable.indicator_selected);
			} else {
				img.setImageResource(R.drawable.indicator_normal);
			}
		}
		// The page position travels as msg.what. handleMessage updates the title when it equals
		// currentPage, which is set here.
		currentPage=position;
		// 通知更新标题
		msg.what = currentPage;
		handler.sendMessage(msg);
	}

	/**
	 * A count of 80000 with a start at 4000 lets the user swipe either way. Each page is inflated
	 * fresh and picks its URL by position % urllist.size(), so page 4001 shows urllist[1]. Pages
	 * are added to and removed from mViewPager directly rather than through the container
	 * argument.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 80000;
		}

		// 判断当前生成的view和销毁的view是否是同一个对象
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {

			// 布局
			View layout = minflater.inflate(R.layout.pager_item,
					null);
			ImageView imageView = (ImageView) layout
					.findViewById(R.id.imageView_title_guanggao);
			if (urllist.size() > 1) {
				mImageLoader.loadImage(urllist.get(position % urllist.size()),
						imageView, R.drawable.detail_background_default);
			}
			// The page was just inflated with no root, so p is null here and the page goes
			// straight into the pager.
			ViewGroup p = (ViewGroup) layout.getParent();
			if (p != null) {
				p.removeView(layout);
			}
			// 添加到了界面
			mViewPager.addView(layout);

			return layout;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			View layout = (View) object;
			// 销毁view
			mViewPager.removeView(layout);
		}

	}
	
	/**
	 * A Handler made with the no-argument constructor runs on the looper of the thread that
	 * creates the fragment. Message 20, from onScrollStateChanged, triggers loadmore. Any message
	 * whose what equals currentPage refreshes the banner title after the switch.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20:
				loadmore();
				break;
			case 33:
				img.setImageResource(R.drawable.indicator_selected);
				mText_icon.setText(iconlist.get(currentPage % 2).title);
				break;
			case 34:
				img.setImageResource(R.drawable.indicator_normal);
				mText_icon.setText(iconlist.get(currentPage % 2).title);
				break;
			default:
				break;
			}
			if(msg.what == currentPage){
				// currentPage % 2 is 0 or 1, so iconlist needs at least two entries before it is
				// indexed.
				if(iconlist.size()>1){
					mText_icon.setText(iconlist.get(currentPage % 2).title);
				}
			}
		}
	};
	@Override
	public void onStop() {
		// Marks the data as loaded and stops rotation; showTitleFlash, reached again through
		// initData, restarts it.
		isload=true;
		handler.removeCallbacks(runnableRef);
		super.onStop();
	}

	/** 销毁页面操作
	 */
	@Override
	public void onDestroy() {
		// Stops rotation, empties the root and the pager and drops their references; a banner
		// response that arrives later returns early in showTitleFlash because mViewPager is null.
		handler.removeCallbacks(runnableRef);
		((ViewGroup) layout).removeAllViews();
		mViewPager.removeAllViews();
		mViewPager = null;
		layout = null;
		System.gc();
		super.onDestroy();
	}

	class Holder {
		ImageView imageView;
		TextView mTextView1;
		TextView mTextView2;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With firstVisibleItem 10 and 6 visible rows, lastItem is 15, which is the footer when
		// apkList holds 14 rows.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 如果到底页面,加载数据
		if (!loading && lastItem == apkList.size() + 1
				&& scrollState == SCROLL_STATE_IDLE) {
			// The footer is shown and loading is set before the message is sent, so more idle
			// events at the footer queue no second request until onFinish clears the flag.
			footview.setVisibility(View.VISIBLE);
			loading = true;
			handler.sendEmptyMessage(20);
		}
	}
}
