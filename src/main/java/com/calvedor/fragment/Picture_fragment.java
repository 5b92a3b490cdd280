/*
 * Shows a scrolling news list topped by a two-image banner that advances on its own, with both
 * filled from JSON fetched by AsyncHttpClient. onCreateView calls findview to inflate fresh views
 * and attach the banner header and the footer, then initData decides between fetching and
 * rebuilding from data kept in apkList and iconlist. Fetching goes through note_Intent, which
 * checks connectivity before loaddata (list rows) and loadicon (banner entries, then
 * showTitleFlash). Reaching the footer sends message 20 to handler, which calls loadmore to move
 * the start_new/more window and fetch the next page. runnableRef reposts itself every 4000 ms to
 * turn the banner, and onStop sets isload so a recreated view reuses the loaded rows.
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
 * Acts as its own list-click, banner page-change and list-scroll listener. The list holds the
 * banner header at position 0 before the apkList rows, so list positions run one ahead of apkList
 * indexes.
 */
public class Picture_fragment extends Fragment implements AdapterView.OnItemClickListener,
		ViewPager.OnPageChangeListener, AbsListView.OnScrollListener {

	// 每页加载10条新闻
	int more = 10;
	// 设置新闻的起始位置
	int start_new = 0;
	// True while a page asked for from the footer is out, so reaching the footer again waits for it.
	boolean loading;
	/**
	 * Total horizontal and vertical travel since ACTION_DOWN, used in the touch listener to decide
	 * whether the banner or the list gets the gesture.
	 */
	private float yDistance;
	private float xDistance;
	// 第一次加载数据的标志
	private boolean first = false;
	/**
	 * Adapter position of the last visible list row, header included, compared with the footer
	 * position in onScrollStateChanged.
	 */
	private int lastItem;
	private View layout, headview;
	private ListView mListView;
	private ImageView img;
	private Listview_normal adapter;
	/**
	 * Rows shown in the list; each successful page is appended here, and the same list object is
	 * handed to Listview_normal.
	 */
	private List<Datastore> apkList = new ArrayList<Datastore>();
	/**
	 * Banner entries from loadicon, read by index for the banner title and click.
	 */
	private List<Datastore> iconlist = new ArrayList<Datastore>();
	/**
	 * Image URLs of the first two banner entries; stays empty unless loadicon got at least two
	 * entries.
	 */
	private ArrayList<String> urllist = new ArrayList<String>();
	private LayoutInflater minflater;
	private MyViewPager mViewPager;
	private TextView mText_icon, mTextmore;
	private LinearLayout mIndicatorLayout;
	private ArrayList<View> mLayouts = new ArrayList<View>();
	// 当前图片的位置
	private int currentPage;
	// 是否加载的标志
	private boolean isload;
	// 是否滑动了ViewPager的监听
	private boolean userScroll;
	private RelativeLayout m_bg;
	/**
	 * Created once, on the first onCreateView, with a shared ImageCache; MyAdapter uses it to load
	 * banner images.
	 */
	private ImageWorker mImageLoader;
	private View footview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first onCreateView stores the inflater and builds the image loader; later calls
		// after the view is recreated reuse both, while findview still inflates new views each
		// time.
		if (minflater == null) {
			minflater = inflater;
			// 初始化图片处理类
			mImageLoader = new ImageFetcher(minflater.getContext());
			mImageLoader
					.setImageCache(ImageCache.getInstance(minflater.getContext()));

		}
		findview();
		initData();
		return layout;
	}

	/**
	 * Four cases: nothing loaded yet, or isload set with no rows, go to the network. isload set
	 * with rows rebuilds the banner and adapter from kept data, e.g. after onStop with 15 rows
	 * nothing is fetched again. Rows present with isload clear shows the network toast and the
	 * background.
	 */
	private void initData() {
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
			Toast.makeText(getActivity(), "请检查您的网络！", Toast.LENGTH_SHORT)
					.show();
			m_bg.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Returns true only when an active, available network was found and both requests were
	 * started. Otherwise it shows a toast and makes the background clickable, and each click
	 * clears isload and tries again.
	 */
	public boolean note_Intent(final Context context) {
		boolean return_value = false;
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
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
			loaddata();
			loadicon();
			return_value = true;
		}
		return return_value;
	}

	// 加载头部轮播图数据
	private void loadicon() {
		AsyncHttpClient ahc = new AsyncHttpClient();
		// A fresh random string goes both into the "rs" header and into the Params query, so
		// header and parameters match for each request.
		String rs = Params.getInstance().getRandomString();
		ahc.addHeader("rs", rs);
		ahc.get(
				"http://www.newsapp.example/plus/getappdata.php",
				Params.getInstance().getTravelicon(rs, "0", "2"),
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// On failure the banner is still built, but urllist is empty, so
						// instantiateItem loads no images.
						showTitleFlash();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						String stype;
						String title;
						String time;
						String tid;
						String love;
						String iconUrl;
						String information;
						String comefrom;
						try {
							JSONArray array = response
									.getJSONArray("arclist");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array
										.getJSONObject(i);
								love = jsonObject.getString("love");
								information = jsonObject
										.getString("information");
								time = jsonObject.getString("time");
								title = jsonObject.getString("title");
								stype = jsonObject.getString("stype");
								iconUrl = jsonObject.getString("iconUrl");
								tid = jsonObject.getString("tid");
								comefrom = jsonObject.getString("comefrom");
								Datastore ds = new Datastore(love,
										information, time, title, stype,
										iconUrl, tid, comefrom);
								iconlist.add(ds);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only the first two entries' images are used, matching the two pages and
						// two indicator dots built in showTitleFlash. The lists are appended to
						// and never cleared here.
						if (iconlist.size() > 1) {
							urllist.add(iconlist.get(0).iconUrl);
							urllist.add(iconlist.get(1).iconUrl);
						}

						showTitleFlash();

					}
		});

	}

	// 加载新闻数据
	private void loaddata() {
		AsyncHttpClient ahc = new AsyncHttpClient();
		String rs = Params.getInstance().getRandomString();
		// The start offset comes from start_new, and the page size is fixed at 10, the same step
		// loadmore uses.
		String start = start_new + "";
		String limit = 10+"";
		ahc.addHeader("rs", rs);
		ahc.get("http://www.newsapp.example/plus/getappdata.php",Params.getInstance().getTravellist(rs, start,limit), new JsonHttpResponseHandler() {
					

					@Override
					public void onFinish() {
						// Ends the page that the footer asked for, whatever the answer was.
						loading = false;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Before the first page is shown, a failure only shows a toast. After
						// that, a failed load-more also rolls the counters back, e.g. start_new 20
						// and more 30 become 19 and 20, so the next loadmore asks for offset 20
						// again.
						if (!first) {
							Toast.makeText(minflater.getContext(), "加载失败！",
									Toast.LENGTH_SHORT).show();

						}
						if (first && apkList.size() > 0) {

							Toast.makeText(minflater.getContext(), "加载失败！",
									Toast.LENGTH_SHORT).show();

							start_new--;
							more = more - 10;
						}
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						super.onSuccess(statusCode, headers, response);
						String stype;
						String title;
						String time;
						String tid;
						String love;
						String iconUrl;
						String information;
						String comefrom;
						try {
							JSONArray array = response
									.getJSONArray("arclist");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array
										.getJSONObject(i);
								love = jsonObject.getString("love");
								information = jsonObject
										.getString("information");
								time = jsonObject.getString("time");
								title = jsonObject.getString("title");
								stype = jsonObject.getString("stype");
								iconUrl = jsonObject.getString("iconUrl");
								tid = jsonObject.getString("tid");
								comefrom = jsonObject.getString("comefrom");
								Datastore ds = new Datastore(love,
										information, time, title, stype,
										iconUrl, tid, comefrom);
								apkList.add(ds);

							}
						} catch (JSONException e) {
							e.printStackTrace();

						}
						// The first non-empty answer creates the adapter, sets first and hides the
						// background. Later pages only notify the existing adapter.
						if (apkList.size() > 0 && !first) {
							adapter = new Listview_normal(minflater, apkList);
							mListView.setAdapter(adapter);
							first = true;
							m_bg.setVisibility(View.GONE);
						}
						if (apkList.size() == 0 && !first) {
							Toast.makeText(minflater.getContext(), "暂无数据",
									Toast.LENGTH_SHORT).show();
						}
						// After a load-more, an unchanged row count means the page came back
						// empty. With start_new 10 and 10 rows, 10 == start_new, so the footer is
						// hidden and the adapter is not refreshed.
						if (first
								&& apkList.size() <= start_new) {
							footview.setVisibility(View.GONE);
							return;
						} else if (adapter != null) {
							adapter.notifyDataSetChanged();
						}

					}

					// Failure that arrives with a JSONArray body: always a toast, with no counter
					// rollback.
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

	/**
	 * Called from initData and from both loadicon outcomes. Each call clears and re-inflates the
	 * two indicator dots, sets a new MyAdapter, restarts the timer and jumps to page 4000.
	 */
	public void showTitleFlash() {
		// An icon answer that arrives after onDestroy finds no banner left to fill.
		if (mViewPager == null) {
			return;
		}
		if (mIndicatorLayout != null) {
			mIndicatorLayout.removeAllViews();
		}
		if (mViewPager != null) {
			mViewPager.removeAllViews();
		}
		View indicatorView;
		View layout;

		for (int i = 0; i < 2; i++) {
			indicatorView = minflater.inflate(R.layout.indicator, null);
			mIndicatorLayout.addView(indicatorView);

			layout = minflater.inflate(R.layout.pager_item, null);

			mLayouts.add(layout);
		}
		MyAdapter myAdapter = new MyAdapter();

		mViewPager.setAdapter(myAdapter);
		// Removing before posting keeps repeated calls from stacking several runnables, each
		// turning the banner every 4000 ms.
		handler.removeCallbacks(runnableRef);
		handler.post(runnableRef);
		// 4000 is even, so position % 2 selects banner entry 0, and it leaves room to swipe both
		// ways within the 80000 pages.
		mViewPager.setCurrentItem(4000);

		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOnSimpleClickListener(new MyViewPager.onSimpleClickListener() {

			@Override
			public void setOnSimpleClickListenr(int i) {

				// Clicks do nothing until urllist is filled, which needs at least two banner
				// entries. The index passed in by MyViewPager is used directly on iconlist, and
				// the extras use the same keys as a list-row click.
				if (urllist.size() > 0) {
					Intent intent = new Intent(getActivity(),
							Informationactiviyt.class);
					intent.putExtra("text", "图片");
					String title = iconlist.get(i).title;
					String time = iconlist.get(i).time;
					String love = iconlist.get(i).love;
					String tid = iconlist.get(i).tid;
					String iconUrl = iconlist.get(i).iconUrl;
					String information = iconlist.get(i).information;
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
	 * Inflates a new root, header and footer on every call, so views from an earlier onCreateView
	 * are not reused.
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
		// The header and footer are added here, before initData or loaddata sets the adapter.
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
		// Feeds each event to the pager's gesture detector, then decides whether the parent list
		// may intercept. It returns false so the pager still handles the event itself.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						mViewPager.getGestureDetector().onTouchEvent(event);
						final float x = event.getRawX();
						final float y = event.getRawY();
						switch (event.getAction()) {
						// DOWN falls through into MOVE with zero differences. The equal distances
						// take the horizontal branch, so the banner claims the gesture at first
						// and lets the list intercept only once vertical travel outweighs
						// horizontal, e.g. 3 px across against 8 px down.
						case MotionEvent.ACTION_DOWN:
							// 开始点击后允许滑动
							userScroll = true;
							// 记录按下时的滑动值
							yDistance = xDistance = 0F;
							mLastMotionX = x;
							mLastMotionY = y;
							// 按下后继续按移动处理
						case MotionEvent.ACTION_MOVE:
							// 计算和按下时的滑动偏差
							final float xDiff = Math.abs(x - mLastMotionX);
							final float yDiff = Math.abs(y - mLastMotionY);
							// 累计偏差值
							xDistance += xDiff;
							yDistance += yDiff;
							// 横向+误差>纵向
							if (xDistance > yDistance
									|| Math.abs(xDistance - yDistance) < 0.00001f) {
								mIsBeingDragged = true;

								mLastMotionX = x;
								mLastMotionY = y;

								v.getParent()
										.requestDisallowInterceptTouchEvent(true);
							} else {

								mIsBeingDragged = false;
								v.getParent()
										.requestDisallowInterceptTouchEvent(
												false);
							}

							break;
						// Clearing userScroll lets runnableRef turn the banner again on its next
						// tick.
						case MotionEvent.ACTION_UP:
							// 放开滑动
							userScroll = false;

							break;
						case MotionEvent.ACTION_CANCEL:
							userScroll = false;

							if (mIsBeingDragged) {
								v.getParent()
										.requestDisallowInterceptTouchEvent(
												false);
							}
							break;
						}

						return false;

					}
				});
		
	}

	/**
	 * Last touch point and whether the banner currently owns the gesture; both are set by the
	 * touch listener above.
	 */
	private float mLastMotionX, mLastMotionY;
	private boolean mIsBeingDragged = true;

	/**
	 * Moves the page window by 10 before fetching, e.g. start_new 0 and more 10 become 10 and 20,
	 * so loaddata asks for offset 10.
	 */
	private void loadmore() {

		/**
		 * 每次上拉请求时都刷新
		 * */

		start_new = more;
		more = more + 10;

		loaddata();

	}

	/**
	 * Runs on the main thread. what 20 comes from onScrollStateChanged and starts a load-more. 33
	 * and 34 set the indicator held in img, last set by onPageSelected, along with the title, and
	 * any other value is a page position sent by onPageSelected.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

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
			// onPageSelected sends the page position as msg.what, so this branch shows the title
			// of banner currentPage % 2. It is skipped until at least two banner entries have loaded.
			if (msg.what == (currentPage) && iconlist.size() > 1) {
				mText_icon.setText(iconlist.get(currentPage % 2).title);
			}

		};
	};
	/**
	 * Turns the banner one page unless a finger is down. It reposts itself every 4000 ms either
	 * way, so it keeps running until removeCallbacks in showTitleFlash, onStop or onDestroy.
	 */
	private Runnable runnableRef = new Runnable() {

		@Override
		public void run() {
			if (!userScroll) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			}
			handler.postDelayed(runnableRef, 4000);
		}
	};

	/**
	 * Presents 80000 pages over the banner images, choosing one by position % urllist.size(), e.g.
	 * page 4001 shows image 1. Each page inflates a new view that is added to and removed from
	 * mViewPager directly.
	 */
	public class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {

			return 80000;

		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

		@Override
		public Object instantiateItem(View view, int position) {

			View layout = minflater.inflate(R.layout.pager_item, null);
			ImageView imageView = (ImageView) layout
					.findViewById(R.id.imageView_title_guanggao);

			if (urllist.size() > 1) {
				mImageLoader.loadImage(
						urllist.get(position % urllist.size()), imageView,
						R.drawable.detail_background_default);
			}
			ViewGroup p = (ViewGroup) layout.getParent();
			if (p != null) {
				p.removeView(layout);

			}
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
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Marks dot position % 2, records currentPage and sends the position through handler so the
	 * title follows. For example, position 4001 selects dot 1 and shows iconlist entry 1's title.
	 */
	@Override
	public void onPageSelected(int position) {
		Message msg = new Message();
		for (int i = 0; i < 2; i++) {
			img = (ImageView) mIndicatorLayout.getChildAt(i).findViewById(
					R.id.img);
			if (i == position % 2) {
				img.setImageResource(R.drawable.indicator_selected);

			} else {
				img.setImageResource(R.drawable.indicator_normal);
			}
		}
		currentPage = position;

		msg.what = position;
		handler.sendMessage(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View contentView, int position,
			long arg3) {
		// 忽略头部和底部View的点击
		if (position < 1 || position > apkList.size()) {
			return;
		}

		// List position 3 maps to apkList index 2, because the header takes position 0.
		Intent intent = new Intent(getActivity(), Informationactiviyt.class);
		intent.putExtra("text", "图片");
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

	class Holder {

		TextView mTextView1;
		TextView mTextView2;
		ImageView imageView;

	}

	/**
	 * Setting isload makes the next onCreateView reuse apkList instead of fetching again. The
	 * banner timer stops here and is restarted by showTitleFlash.
	 */
	@Override
	public void onStop() {
		isload = true;
		handler.removeCallbacks(runnableRef);
		super.onStop();
	}

	/**
	 * Stops the timer and detaches the views. mViewPager is set to null so a late showTitleFlash
	 * returns early.
	 */
	@Override
	public void onDestroy() {
		handler.removeCallbacks(runnableRef);
		((ViewGroup) this.layout).removeAllViews();
		mViewPager.removeAllViews();
		mViewPager = null;
		layout = null;
		System.gc();
		super.onDestroy();

	}

	/**
	 * For example, first visible 5 and 6 visible rows give lastItem 10.
	 */
	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount - 1;

	}

	/**
	 * The footer sits at apkList.size() + 1, e.g. 11 with 10 rows. A load starts only when
	 * scrolling stops with the footer as the last visible row and no page is still out.
	 */
	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		if (!loading && lastItem == apkList.size() + 1
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			footview.setVisibility(View.VISIBLE);
			loading = true;

			handler.sendEmptyMessage(20);
		}

	}

}
