/*
 * Shows a list of entries fetched page by page from a web endpoint, under a header banner of two
 * images that pages by itself. onCreateView builds the views in findview, then initData chooses
 * from isload and apkList whether to fetch again through note_Intent, which starts loaddata and
 * loadicon together, or to rebuild from rows already held. The list answer fills apkList and the
 * banner answer fills iconlist and urllist, after which showTitleFlash builds the pager. One
 * Handler runs both the four-second banner advance and the load-more requests that
 * onScrollStateChanged starts when the footer comes into view. Tapping a row or a banner page
 * opens Informationactiviyt with that entry's fields as extras.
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

public class Fuck_fragment extends Fragment implements AdapterView.OnItemClickListener,
		ViewPager.OnPageChangeListener, AbsListView.OnScrollListener {
	/**
	 * Offset for the next load-more request: loadmore copies it into start_new and adds 10, and a
	 * failed later page takes the 10 back.
	 */
	int more = 10;
	/**
	 * Offset sent as start in each list request; 0 for the first page.
	 */
	int start_new = 0;
	// True while a page asked for from the footer is out, so reaching the footer again waits for it.
	boolean loading;
	private View layout;
	private View headview, footview;
	private LayoutInflater minflater;
	private ListView mListView;
	private MyViewPager mViewPager;
	private LinearLayout mIndicatorLayout;
	private ImageView img;
	private TextView mText_icon;
	private TextView mTextmore;
	private Listview_normal adapter;
	/**
	 * Set true by loaddata once a non-empty first page is shown; from then on failures and empty
	 * answers count as later pages.
	 */
	private boolean first = false;// 判断是否第一次加载
	/**
	 * Set true in onStop, so a view rebuilt after a stop reuses apkList in initData when it
	 * already holds rows.
	 */
	private boolean isload;
	/**
	 * Every list row loaded so far, in answer order; list position i + 1 shows apkList[i] because
	 * the header sits at position 0.
	 */
	private List<Datastore> apkList = new ArrayList<Datastore>();
	private List<Datastore> iconlist = new ArrayList<Datastore>();
	/**
	 * Holds the banner image URLs, filled only when iconlist has at least two entries.
	 */
	private ArrayList<String> urllist = new ArrayList<String>();
	/**
	 * 多张自动轮换图片
	 */
	private ArrayList<View> mLayouts = new ArrayList<View>();
	private RelativeLayout m_bg;

	// 头条内容
	private ImageWorker mImageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater and image loader are set once per fragment instance, so views rebuilt later
		// share the same ImageFetcher and cache.
		if (minflater == null) {
			minflater = inflater;
			mImageLoader = new ImageFetcher(minflater.getContext());
			mImageLoader.setImageCache(ImageCache
					.getInstance(minflater.getContext()));
		}
		findview();
		initData();
		return layout;
	}

	/**
	 * Four cases: a new fragment with no rows fetches; after onStop with rows it reuses apkList
	 * without network; after onStop with no rows it fetches; rows present without a stop only
	 * shows a toast and the background.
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
	 * Returns true once both requests have been started; their answers can arrive in either order.
	 * Otherwise it shows a toast and makes the background a retry button.
	 */
	public boolean note_Intent(Context context) {
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
		if (networkinfo != null && networkinfo.isAvailable()) {
			loaddata();
			loadicon();
			return true;
		} else {
			Toast.makeText(context.getApplicationContext(),
					"当前网络不可用 ,点击页面重新加载！", Toast.LENGTH_SHORT).show();
			// Tapping the background clears isload and checks the network again, so repeated taps
			// keep retrying until a network is up.
			m_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isload = false;
					note_Intent(getActivity());
				}
			});
			return false;
		}
	}

	/**
	 * 获取标题icon滚动图
	 */
	private void loadicon() {
		AsyncHttpClient ahc = new AsyncHttpClient();
		// A new random string is made per request and sent both as the rs header and to the
		// parameter builder.
		String rs = Params.getInstance().getRandomString();
		ahc.addHeader("rs", rs);
		ahc.get("http://api.example/plus/getappdata.php", Params.getInstance().getFuckicon(rs, "0", "2"),
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// On failure the banner is still built; with urllist holding fewer than
						// two URLs, instantiateItem loads no image into the pages.
						showTitleFlash();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						JSONArray array;
						try {
							// A JSON error stops parsing at that entry; entries added before it
							// stay in iconlist.
							array = response.getJSONArray("arclist");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								String love = jsonObject.getString("love");
								String information = jsonObject
										.getString("information");
								String time = jsonObject.getString("time");
								String title = jsonObject.getString("title");
								String stype = jsonObject.getString("stype");
								String iconUrl = jsonObject.getString("iconUrl");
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
						// Only the first two URLs are kept, matching the two dots and the position
						// % 2 used by the banner.
						if (iconlist.size() > 1) {
							urllist.add(iconlist.get(0).iconUrl);
							urllist.add(iconlist.get(1).iconUrl);
						}
						showTitleFlash();
					}
				});
	}

	// 加载数据
	private void loaddata() {
		AsyncHttpClient ahc = new AsyncHttpClient();
		String rs = Params.getInstance().getRandomString();
		// Limit 10 matches the step of 10 that loadmore adds to more.
		String start = "" + start_new;
		String limit = "10";
		ahc.addHeader("rs", rs);
		ahc.get("http://api.example/plus/getappdata.php", Params.getInstance().getFucklist(rs, start, limit),
				new JsonHttpResponseHandler() {

					@Override
					public void onFinish() {
						// Ends the page that the footer asked for, whatever the answer was.
						loading = false;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Before any page has been shown, a failure only shows the toast.
						if (!first) {
							Toast.makeText(minflater.getContext(), "加载失败！",
									Toast.LENGTH_SHORT).show();
						}
						// A failed later page undoes the paging step: after loadmore set start_new
						// 10 and more 20, failure leaves 9 and 10, so the next loadmore asks for
						// start 10 again.
						if (first && apkList.size() > 0) {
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
						JSONArray array;
						JSONObject jsonObject;
						try {
							// A JSON error stops parsing at that entry; rows added before it
							// remain and are shown below.
							array = response.getJSONArray("arclist");
							for (int i = 0; i < array.length(); i++) {
								jsonObject = array.getJSONObject(i);
								String love = jsonObject.getString("love");
								String information = jsonObject
										.getString("information");
								String time = jsonObject.getString("time");
								String title = jsonObject.getString("title");
								String stype = jsonObject.getString("stype");
								String iconUrl = jsonObject.getString("iconUrl");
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
						// The first non-empty answer installs the adapter over apkList and hides
						// the background; later pages only call notifyDataSetChanged.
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
						// If the request added nothing, the list still holds start_new items
						// (e.g. 10 items after requesting start 10), which is read as no more
						// data.
						if (first && apkList.size() <= start_new) {
							//如果没有加载到更多，则隐藏foot
							footview.setVisibility(View.GONE);
						} else if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}

				});

	}

	/**
	 * Clears the dots and pager children, inflates two dots, sets a new adapter and restarts the
	 * advance timer. It runs from initData and from both outcomes of loadicon, so it can run more
	 * than once.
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
		for (int i = 0; i < 2; i++) {
			// 小点容器的布局
			View indicatorView = minflater.inflate(R.layout.indicator, null);
			mIndicatorLayout.addView(indicatorView);
			// 每个指示图的布局
			View layout = minflater.inflate(R.layout.pager_item, null);
			mLayouts.add(layout);
		}
		MyAdapter myAdapter = new MyAdapter();
		mViewPager.setAdapter(myAdapter);
		// 每4秒自动滚动
		handler.removeCallbacks(runnableRef);
		handler.post(runnableRef);
		// Starting at 4000 of 80000 pages leaves room to swipe backwards; 4000 % 2 is 0, so the
		// first image shows first.
		mViewPager.setCurrentItem(4000);
		mViewPager.setOnPageChangeListener(this);

		mViewPager.setOnSimpleClickListener(new MyViewPager.onSimpleClickListener() {
			@SuppressWarnings("deprecation")
			@Override									
			public void setOnSimpleClickListenr(final int position) {
				// Banner taps do nothing until two URLs have arrived, which also means iconlist
				// has at least two entries.
				if (urllist.size() > 1) {
					Intent intent = new Intent(getActivity(),
							Informationactiviyt.class);
					intent.putExtra("text", "泡妞");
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
	 * Inflates a new layout on each call and adds the header and footer, which shifts list
	 * positions by one.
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
		View view = footview.findViewById(R.id.footview_more_click);
		view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		// Feeds the gesture detector that drives banner clicks, then compares summed horizontal
		// and vertical movement. While horizontal wins or ties, the parent list is told not to
		// intercept, so a sideways swipe stays with the pager; e.g. 30 px across and 10 px down
		// keeps the drag. Returning false lets the pager handle the event too.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mViewPager.getGestureDetector().onTouchEvent(event);
				float x = event.getRawX();
				float y = event.getRawY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					userScroll = true;
					// Distances restart at each touch-down, so each gesture is judged on its own
					// movement.
					yDistance = xDistance = 0f;
					mLastMotionX = x;
					mLastMotionY = y;
					// falls through to ACTION_MOVE
				case MotionEvent.ACTION_MOVE:

					xDistance += Math.abs(x - mLastMotionX);
					yDistance += Math.abs(y - mLastMotionY);
					final float diff = xDistance - yDistance;
					if (xDistance > yDistance
							|| Math.abs(diff) < 0.00001f) {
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
					// A cancel hands touch handling back to the parent if the pager had claimed
					// the drag.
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
				return false;
			}
		});
	}

	private float mLastMotionX;
	private float mLastMotionY;
	private float xDistance, yDistance;
	private boolean mIsBeingDragged = true;
	/**
	 * Last selected pager position, up to 80000; readers take it % 2 to pick the icon entry.
	 */
	private int currentPage;

	// 每4秒更换图片的线程
	private Runnable runnableRef = new Runnable() {
		@Override
		public void run() {
			// userScroll is true between ACTION_DOWN and ACTION_UP or ACTION_CANCEL, so auto-advance
			// skips a tick while a finger is on the banner.
			if (!userScroll) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			}
			handler.postDelayed(runnableRef, 4000);
		}
	};
	private boolean userScroll;

	/**
	 * Pager with a fixed 80000 pages that cycle through urllist by position % urllist.size().
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// With two URLs, even positions show the first image and odd positions the second.
			return 80000;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View layout = minflater.inflate(R.layout.pager_item, null);
			ImageView imageView = (ImageView) layout
					.findViewById(R.id.imageView_title_guanggao);
			// Images are requested only once two URLs exist; until then each page shows the
			// layout's own content.
			if (urllist.size() > 1) {
				mImageLoader.loadImage(
						urllist.get(position % urllist.size()), imageView,
						R.drawable.detail_background_default);
			}
			// Pages are added to and removed from mViewPager itself, not the container argument.
			ViewGroup p = ((ViewGroup) layout.getParent());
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

	/**
	 * 加载更多的handler 页卡状态改变的handler
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by onScrollStateChanged, so the next page is requested from the main message
			// queue.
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
			// Messages from onPageSelected carry the page position as what, so this updates the
			// title for the selected banner; two icons are required because the index is currentPage %
			// 2.
			if (msg.what == currentPage) {
				if(iconlist.size()>1){
					mText_icon.setText(iconlist.get(currentPage % 2).title);
				}
			}
		};
	};

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Dot i is selected when i equals position % 2; at position 4001 dot 1 is selected. img is
		// left pointing at the last dot checked, index 1.
		Message msg = new Message();
		for (int i = 0; i < 2; i++) {
			img = (ImageView) mIndicatorLayout.getChildAt(i).findViewById(
					R.id.img);
			if (i == (position % 2)) {
				img.setImageResource(R.drawable.indicator_selected);
			} else {
				img.setImageResource(R.drawable.indicator_normal);
			}
		}
		currentPage = position;
		// The position goes out as the message code, so handleMessage compares it with currentPage
		// to refresh the title.
		msg.what = currentPage;
		handler.sendMessage(msg);
	}
	private void loadmore() {
		// Paging example: with more = 10 the first call requests start 10 and moves more to 20;
		// the next requests start 20.
		start_new = more;
		more += 10;
		loaddata();
	}
	// listview的点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 忽略头部和底部View的点击
		if (position < 1 || position > apkList.size()) {
			return;
		}
		Intent intent = new Intent(getActivity(), Informationactiviyt.class);
		intent.putExtra("text", "泡妞");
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
	public void onDestroy() {
		// The timer is stopped before the pager is cleared and nulled, so a pending tick cannot
		// reach it.
		handler.removeCallbacks(runnableRef);
		((ViewGroup) layout).removeAllViews();
		mViewPager.removeAllViews();
		mViewPager = null;
		layout = null;
		// System.gc only asks the VM to collect; it does not force it.
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onStop() {
		// Marks the rows as loaded for the next onCreateView and stops the banner; it restarts
		// only when showTitleFlash runs again.
		isload = true;
		handler.removeCallbacks(runnableRef);
		super.onStop();
	}
	
	private int lastItem;
	/* Object - 监听对象 参数: firstVisibleItem -当前能看见的第一个列表项ID（从0开始）
	 * visibleItemCount - 当前能看见的列表项个数（小半个也算） totalItemCount -
	 * 列表项共数 // 参数：view - 在其中滑动的view // 参数：firstVisibleItem - 滑动时，指示屏幕的第一个可视项
	 * // 参数：visibleItemCount - 可看到的项目（最后一项部分显示时也算）// 参数：totalItemCount - 列表包括的所有项目
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// List position of the last visible row, counting the header; e.g. first 5 with 7 visible
		// gives 11.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}
	/** 当滑动状态有变化时掉用 */
	// 参数：scrollState - The current scroll state
	// SCROLL_STATE_IDLE = 0; SCROLL_STATE_TOUCH_SCROLL = 1;
	// SCROLL_STATE_FLING = 2; 0即滑动停止了，我们只需要在空闲状态时来处理滚动时的相关逻辑
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The list holds a header at 0 and a footer at apkList.size() + 1, so this fires only when
		// the footer is the last visible row and scrolling has stopped.
		if (!loading && lastItem == apkList.size() + 1 && scrollState == SCROLL_STATE_IDLE) {
			// The footer is shown again because loaddata hides it when a page brings no new rows,
			// so reaching the bottom tries once more.
			footview.setVisibility(View.VISIBLE);
			loading = true;
			handler.sendEmptyMessage(20);
		}
	}
}
