/*
 * Shows a paged news list whose header is a two-image banner that advances on its own, with both
 * fed by JSON from the same HTTP endpoint. onCreateView builds the views in findview, then
 * initData either fetches or reuses the lists kept from an earlier view. Fetching goes through
 * note_Intent, which checks connectivity and then runs loaddata for a page of rows and loadicon
 * for the banner entries; the two answers arrive independently. Scrolling idle onto the footer
 * posts message 20, and the handler calls loadmore, which moves the start_new/more window and
 * calls loaddata again. The banner is rebuilt by showTitleFlash, advanced every 4000 ms by
 * runnableRef, and its dots and title are updated in onPageSelected and the handler.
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
 * The fragment itself listens for list row clicks, banner page changes and list scrolling, so all
 * three kinds of event share the fields below.
 */
public class News_fragment extends Fragment implements AdapterView.OnItemClickListener,
		ViewPager.OnPageChangeListener, AbsListView.OnScrollListener {

	private View layout;
	private ListView mListView;
	private RelativeLayout m_bg;
	private LayoutInflater minflater;
	private View headview;
	private View footview;
	/**
	 * Offset the next loadmore will ask for; loadmore copies it into start_new and then adds 10.
	 */
	int more = 10;
	/**
	 * Offset sent as the start of the list request, and also the row count apkList must exceed
	 * once a page has added rows.
	 */
	int start_new = 0;
	// True while a page asked for from the footer is out, so reaching the footer again waits for it.
	boolean loading;
	private TextView mTextmore;
	// 标题栏下面的滑动条
	private LinearLayout mIndicatorLayout;
	// 控制首次获取的数据
	private boolean first = false;
	// 适配器
	private Listview_normal adapter;
	// 保存适配器数据
	private List<Datastore> apkList = new ArrayList<Datastore>();
	/**
	 * Banner entries from loadicon; their titles and click data are read at index currentPage % 2.
	 */
	private List<Datastore> iconlist = new ArrayList<Datastore>();
	// 上一屏最后一项
	private int lastItem;
	/**
	 * Set only in onStop; initData combines it with the size of apkList to choose between
	 * refetching and reusing the rows already held.
	 */
	private boolean isload;

	private ImageView img;
	private TextView mText_icon;
	private int currentPage;
	private MyViewPager mViewPager;
	// 图片内容
	private ArrayList<String> urllist = new ArrayList<String>();
	// pager集合
	private ArrayList<View> mLayouts = new ArrayList<View>();
	// 限制滑动事件
	private boolean mIsBeingDragged = true;
	/**
	 * Raw screen coordinates of the last touch point the banner accepted as horizontal.
	 */
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Movement summed since ACTION_DOWN, compared to decide whether a gesture is horizontal or
	 * vertical.
	 */
	private float xDistance, yDistance;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; runnableRef does not advance the
	 * banner while it is set.
	 */
	private boolean userScroll;
	private ImageWorker mImageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater and image loader are made only once, so a recreated view keeps the same
		// loader and its ImageCache instance.
		if (minflater == null) {
			minflater = inflater;
			mImageLoader = new ImageFetcher(minflater.getContext());
			mImageLoader.setImageCache(ImageCache
					.getInstance(minflater.getContext()));
		}
		// findview must run first because initData uses mListView and m_bg.
		findview();
		initData();
		return layout;
	}

	private void initData() {
		// Four cases: never stopped with no rows fetches; stopped with rows rebuilds the banner
		// and list from the kept lists without network; stopped with no rows fetches; any other
		// state shows the network toast and the background view.
		if (!isload && apkList.size() == 0) {
			note_Intent(getActivity());
		} else if (isload && apkList.size() > 0) {
			showTitleFlash();
			adapter = new Listview_normal(minflater, apkList);
			mListView.setAdapter(adapter);
			m_bg.setVisibility(View.GONE);

		} else if (isload && apkList.size() == 0) {
			note_Intent(getActivity());
		} else {
			Toast.makeText(getActivity(), "请检查您的网络！", Toast.LENGTH_SHORT).show();
			m_bg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true only when an active network is available. Otherwise m_bg becomes a tap target
	 * that clears isload and tries again, so the user can retry after reconnecting.
	 */
	public boolean note_Intent(Context context) {
		boolean isnet = false;
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
		// 判断所在手机是否连接网络
		if (networkinfo == null || !networkinfo.isAvailable()) {
			Toast.makeText(context.getApplicationContext(),
					"当前网络不可用 ,点击页面重新加载！", Toast.LENGTH_SHORT).show();
			m_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isload = false;
					note_Intent(getActivity());
				}
			});
		} else {
			// Both requests start together, and either answer may arrive first.
			loaddata();
			loadicon();
			isnet = true;
		}
		return isnet;
	}

	private void loadicon() {
		// Each request gets a new client and a new random string, sent as the "rs" header and also
		// passed to the Params builder.
		AsyncHttpClient ahc = new AsyncHttpClient();
		String rs = Params.getInstance().getRandomString();
		ahc.addHeader("rs", rs);
		ahc.get("http://news.example/plus/getappdata.php",
				Params.getInstance().getNewsicon(rs, "0", "2"),
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A failed icon request still builds the banner, and with urllist under
						// two entries instantiateItem loads no images.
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
							// Each element of arclist becomes one Datastore. A missing key throws
							// JSONException and ends the loop, so entries parsed before it are
							// kept.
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
								String comefrom = jsonObject
										.getString("comefrom");
								Datastore ds = new Datastore(love, information,
										time, title, stype, iconUrl, tid,
										comefrom);
								iconlist.add(ds);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The banner uses exactly two URLs. With fewer entries urllist stays
						// empty, which leaves the pages without images and makes banner clicks do
						// nothing.
						if (iconlist.size() > 1) {
							urllist.add(iconlist.get(0).iconUrl);
							urllist.add(iconlist.get(1).iconUrl);
						}
						showTitleFlash();
					}
				});
	}

	private void loaddata() {
		AsyncHttpClient ahc = new AsyncHttpClient();
		String rs = Params.getInstance().getRandomString();
		// The start offset comes from start_new, and the limit is fixed at 10 rows.
		String start = start_new + "";
		String limit = 10 + "";
		ahc.addHeader("rs", rs);
		ahc.get("http://news.example/plus/getappdata.php",
				Params.getInstance().getNewslist(rs, start, limit),
				new JsonHttpResponseHandler() {
					@Override
					public void onFinish() {
						// Ends the page that the footer asked for, whatever the answer was.
						loading = false;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Before the first page has filled the list, a failure only shows the
						// toast; after that, it also steps the paging window back.
						if (!first) {
							Toast.makeText(minflater.getContext(), "加载失败！",
									Toast.LENGTH_SHORT).show();
						}
						if (first && apkList.size() > 0) {
							Toast.makeText(minflater.getContext(), "加载失败！",
									Toast.LENGTH_SHORT).show();
							// Stepping more back by 10 makes the next loadmore compute the same
							// start as the failed request. For example, more 20 goes back to 10,
							// and the retry starts at 10 again.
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
							JSONArray array = response.getJSONArray("arclist");
							// Rows are added to apkList, the same list the adapter holds, so
							// notifyDataSetChanged is enough to show them.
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
						// The first non-empty page creates the adapter, hides m_bg and sets first.
						// Every later page takes the notifyDataSetChanged branch below.
						if (apkList.size() > 0 && first == false) {
							adapter = new Listview_normal(minflater, apkList);
							mListView.setAdapter(adapter);
							first = true;
							m_bg.setVisibility(View.GONE);
						}
						// An empty first answer leaves first false, so a later successful page can
						// still create the adapter.
						if (apkList.size() == 0 && first == false) {
							Toast.makeText(minflater.getContext(), "暂无数据",
									Toast.LENGTH_SHORT).show();
						}
						// A page that added no rows leaves the size at start_new. For
						// example, 10 rows with start_new = 10 means nothing came back, so the
						// footer is hidden.
						if (first == true && apkList.size() <= start_new) {
							footview.setVisibility(View.GONE);
						} else if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Called from initData and from both loadicon callbacks, so it clears the old dots and pages
	 * before building new ones.
	 */
	public void showTitleFlash() {
		// An icon answer that arrives after onDestroy finds no banner left to fill.
		if (mViewPager == null) {
			return;
		}
		if (mIndicatorLayout != null) {
			mIndicatorLayout.removeAllViews();
		}
		// 明确这个pager的彻底清除
		if (mViewPager != null) {
			mViewPager.removeAllViews();
		}
		// Two dots are inflated, matching the two banner URLs.
		for (int i = 0; i < 2; i++) {
			View indicatorView = minflater.inflate(R.layout.indicator, null);
			mIndicatorLayout.addView(indicatorView);
			View layout = minflater.inflate(R.layout.pager_item, null);
			mLayouts.add(layout);
		}

		MyAdapter myadapter = new MyAdapter();
		mViewPager.setAdapter(myadapter);
		// Removing before posting keeps a single auto-advance chain, even when this runs more than
		// once (from initData and again from the icon answer).
		handler.removeCallbacks(runnableRef);
		handler.post(runnableRef);
		// Starting at 4000 of 80000 pages leaves room to swipe far in both directions. Because
		// 4000 is even, the first page shows URL 0 and lights dot 0.
		mViewPager.setCurrentItem(4000);
		mViewPager
				.setOnPageChangeListener(this);
		mViewPager
				.setOnSimpleClickListener(new MyViewPager.onSimpleClickListener() {

					@Override
					public void setOnSimpleClickListenr(int position) {
						// A click opens the detail screen only after the banner URLs have loaded.
						if (urllist.size() > 0) {
							Intent intent = new Intent(getActivity(),
									Informationactiviyt.class);
							intent.putExtra("text", "新闻");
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
						};
					}
				});

		myadapter.notifyDataSetChanged();
	}

	class Holder {
		TextView mTextView1;
		TextView mTextView2;
		ImageView imageView;
	}

	/**
	 * The very large count makes the two images appear to loop. Page p shows URL p %
	 * urllist.size(), so page 4001 shows URL 1.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 80000;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each position inflates a fresh page view, so no view is shared between positions.
			View layout = minflater.inflate(R.layout.pager_item, null);
			ImageView imageView = (ImageView) layout
					.findViewById(R.id.imageView_title_guanggao);
			if (urllist.size() > 1) {
				mImageLoader.loadImage(
						urllist.get(position % urllist.size()), imageView,
						R.drawable.detail_background_default);
			}
			// 如果视图已有父布局，先移除再添加
			ViewGroup p = (ViewGroup) layout.getParent();
			if (p != null) {
				p.removeView(layout);
			}
			// The page is added to mViewPager itself and returned as the key that isViewFromObject
			// compares.
			mViewPager.addView(layout);
			return layout;
		}

		@Override
		public void destroyItem(View container, int index, Object object) {
			// Removing the page here keeps the pager from holding every page visited in the
			// 80000-page range.
			View layout = (View) object;
			mViewPager.removeView(layout);
		}
	}

	/**
	 * Header and footer are added to the list here, before any adapter is set; initData and
	 * loaddata set the adapter later.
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
		// The header takes list position 0, so apkList row i sits at position i + 1 and the footer
		// sits at apkList.size() + 1.
		mListView.addHeaderView(headview);
		mListView.addFooterView(footview);
		mTextmore = (TextView) footview.findViewById(R.id.text_foot_load);
		View vw_more = footview.findViewById(R.id.footview_more_click);
		vw_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		// 横向滑动时阻止父布局拦截触摸事件
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every event goes to the pager's gesture detector before the drag test below.
				mViewPager.getGestureDetector().onTouchEvent(event);
		        float x = event.getRawX();
				float y = event.getRawY();
				switch (event.getAction()) {
				// ACTION_DOWN has no break, so it falls into ACTION_MOVE with both distances at
				// zero. That tie passes the test below, so a new touch starts by keeping the
				// parent from intercepting.
				case MotionEvent.ACTION_DOWN:
					// 判断是不是获取页面在主动滑动
					userScroll = true;
					yDistance = xDistance = 0f;
					mLastMotionX = x;
					mLastMotionY = y;				
				case MotionEvent.ACTION_MOVE:
					final float xDiff = Math.abs(x - mLastMotionX);
					final float yDiff = Math.abs(y - mLastMotionY);
					
					xDistance += xDiff;
					yDistance += yDiff;
					// For example, moving 30 px right and 10 px down gives 30 > 10, a horizontal
					// gesture, so the list is kept from scrolling. When vertical movement leads,
					// the list may take the gesture.
					if (xDistance > yDistance || Math.abs(xDistance-yDistance)<0.00001f) {
						mIsBeingDragged = true;
						mLastMotionX = x;
						mLastMotionY = y;
						v.getParent().requestDisallowInterceptTouchEvent(true);
					} else {
						mIsBeingDragged = false;
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					userScroll = false;
					if (mIsBeingDragged) {
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
					break;
				case MotionEvent.ACTION_UP:
					userScroll = false;
					break;
				default:
					break;
				}
				// Returning false lets the pager's own touch handling run as well.
				return false;
			}
		});

	}

	// listview滚动时触发加载
	private void loadmore() {
		// Each call moves the window forward by ten. Starting from more = 10, the first call asks
		// from 10 and sets more = 20; the next asks from 20.
		start_new = more;
		more += 10;
		loaddata();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 忽略头部和底部View的点击
		if (position < 1 || position > apkList.size()) {
			return;
		}
		Intent intent = new Intent(getActivity(), Informationactiviyt.class);
		intent.putExtra("text", "新闻");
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

	/**
	 * This method will be invoked when the current page is scrolled, either as
	 * part of a programmatically initiated smooth scroll or a user initiated
	 * touch scroll.
	 * 
	 * @param arg0
	 *            Current page index.
	 * @param arg1
	 *            Percentage of page that is being shown from [0, 1).
	 * @param arg2
	 *            Value in pixels indicating the offset from position.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * endless page selected listener
	 */
	@Override
	public void onPageSelected(int position) {
		Message msg = new Message();
		for (int i = 0; i < 2; i++) {
			// After this loop img refers to the view at child index 1.
			img = ((ImageView) mIndicatorLayout.getChildAt(i)
					.findViewById(R.id.img));
			// The dot for position % 2 is selected; page 4001 lights dot 1.
			if (i == (position % 2)) {
				img.setImageResource(R.drawable.indicator_selected);
			} else {
				img.setImageResource(R.drawable.indicator_normal);
			}
		}
		currentPage = position;
		// The page index is sent as msg.what, so the handler's match against currentPage updates the
		// title.
		msg.what = currentPage;
		handler.sendMessage(msg);
	}

	/**
	 * This method will be invoked when the scroll state changes.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * Message 20 is sent by onScrollStateChanged, so loadmore runs from the handler rather than
	 * inside the scroll callback.
	 */
	private Handler handler = new Handler() {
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
			}
			if (msg.what == currentPage) {
				if (iconlist.size() > 1) {
					// The title comes from entry currentPage % 2, and only once both entries exist.
					mText_icon.setText(iconlist.get(currentPage % 2).title);
				}
			}
		}
	};

	@Override
	public void onStop() {
		// This marks that loaded data survived the stop; initData checks it when the view is
		// created again.
		isload = true;
		handler.removeCallbacks(runnableRef);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Stopping the auto-advance chain first keeps runnableRef from using mViewPager after it
		// is set to null here; showTitleFlash also checks that null.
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
		// This is the adapter position of the last visible item, header and footer included. For
		// example, with 10 rows the footer is item 11.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page is asked for only when no footer request is out, the footer is the last
		// visible item and scrolling has stopped.
		if (!loading && lastItem == apkList.size() + 1
				&& scrollState == SCROLL_STATE_IDLE) {
			footview.setVisibility(View.VISIBLE);
			loading = true;
			handler.sendEmptyMessage(20);
		}
	}

	/**
	 * 每 4 秒自动切换到下一页
	 */
	private Runnable runnableRef = new Runnable() {

		@Override
		public void run() {
			// The runnable reposts itself every 4000 ms even while the user touches the banner, so
			// the chain stops only when removeCallbacks runs in onStop, onDestroy or
			// showTitleFlash.
			if (!userScroll) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			}
			handler.postDelayed(runnableRef, 4000);
		}
	};
}
