/*
 * Shows a news list whose header is a two-picture banner carousel and whose footer pages in more
 * items. When the view is created, initData either reuses the items it already holds or checks the
 * network and starts two requests. One request fills apkList with list items and the other fills
 * iconlist and urllist with banner items; both parse an arclist array into Datastore objects. List
 * paging moves through start_new and more, loading holds back repeat footer requests, and first
 * records that the list adapter is attached. The carousel reports a huge page count and is
 * advanced every four seconds by a runnable on the handler, while onPageSelected updates its dots
 * and title through the same handler. Tapping a row or a banner page opens Informationactiviyt
 * with that item's fields as extras.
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

/*
 * 新闻碎片
 */
public class Car_fragment extends Fragment implements AdapterView.OnItemClickListener,
		ViewPager.OnPageChangeListener, AbsListView.OnScrollListener {
	private TextView mTextmore;
	// 轮播图碎片
	private LinearLayout mIndicatorLayout;
	private MyViewPager mViewPager;
	// 头图标题
	private TextView mText_icon;
	private ListView mListView;

	private ImageWorker mImageLoader;
	private View headview;
	private View footview;
	private View layout;
	private ImageView img;
	/**
	 * Offset the next loadmore will request; it moves ahead by 10 on each call.
	 */
	int more = 10;
	/**
	 * Offset sent with the latest list request; 0 for the first page.
	 */
	int start_new = 0;
	// True while a page asked for from the footer is out, so reaching the footer again waits for it.
	boolean loading;
	private int currentPage;

	/**
	 * Becomes true once a non-empty page has been attached; later pages only notify the adapter.
	 */
	private boolean first = false;
	/**
	 * Set in onStop and cleared by the retry tap; initData reads it together with apkList's size.
	 */
	private boolean isload;
	private List<Datastore> apkList = new ArrayList<Datastore>();
	/**
	 * Banner items from loadicon, read for page titles and for banner taps.
	 */
	private List<Datastore> iconlist = new ArrayList<Datastore>();

	/**
	 * Banner image URLs; gets the first two icon URLs, only when at least two banner items
	 * arrived.
	 */
	private ArrayList<String> urllist = new ArrayList<String>();
	private ArrayList<View> mLayouts = new ArrayList<View>();

	private LayoutInflater minflater;

	private Listview_normal adapter;
	private RelativeLayout m_bg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater and image loader are kept from the first view creation, so later views
		// reuse the same fetcher.
		if (null == minflater) {
			this.minflater = inflater;
			mImageLoader = new ImageFetcher(this.minflater.getContext());
			mImageLoader.setImageCache(ImageCache.getInstance(this.minflater
					.getContext()));
		}
		// 找View
		findview();
		initData();
		return layout;
	}

	private void initData() {
		// Not loaded, or loaded but empty, means fetch again. Loaded with items rebuilds the
		// banner and list from the kept lists without a request. Items present but never marked
		// loaded only shows the network hint and the background.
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

	/*
	 * 网络监测
	 */
	public boolean note_Intent(Context context) {
		boolean netState = false;
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
		// With no active or available network, the background becomes a tap target that repeats
		// this check; otherwise both requests start and true is returned.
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
			netState = true;
			loaddata();
			loadicon();
		}
		return netState;
	}

	/*
	 * 加载滚动头条
	 */
	private void loadicon() {
		AsyncHttpClient ahc = new AsyncHttpClient();
		String rs = Params.getInstance().getRandomString();

		// The same random string goes in the rs header and into the query parameters built by
		// Params.
		ahc.addHeader("rs", rs);
		String url = "http://www.app-server.example/plus/getappdata.php";
		ahc.get(url, Params.getInstance().getCaricon(rs, "0", "2"),
				new JsonHttpResponseHandler() {

					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// The banner is rebuilt even on failure, so its dots and pages still
						// appear without images.
						showTitleFlash();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// A JSONException ends the loop, but entries parsed before it stay in
						// iconlist.
						try {
							String love;
							String information;
							String time;
							String title;
							String iconUrl;
							String stype;
							String tid;
							String comefrom;
							JSONArray array = response.getJSONArray("arclist");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								love = jsonObject.getString("love");
								information = jsonObject
										.getString("information");
								time = jsonObject.getString("time");
								title = jsonObject.getString("title");
								stype = jsonObject.getString("stype");
								iconUrl = jsonObject.getString("iconUrl");
								tid = jsonObject.getString("tid");
								comefrom = jsonObject.getString("comefrom");
								Datastore ds = new Datastore(love, information,
										time, title, stype, iconUrl, tid,
										comefrom);
								iconlist.add(ds);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (iconlist.size() > 1) {
							urllist.add(iconlist.get(0).iconUrl);
							urllist.add(iconlist.get(1).iconUrl);
						}
						showTitleFlash();
					}
				});
	}

	/*
	 * 加载咨询
	 */
	private void loaddata() {
		AsyncHttpClient ahc = new AsyncHttpClient();
		String rs = Params.getInstance().getRandomString();
		// start_new is the offset and 10 the limit; loadmore moves start_new before calling here.
		String start = "" + start_new;
		String limit = "10";
		ahc.addHeader("rs", rs);
		String url = "http://www.app-server.example/plus/getappdata.php";
		ahc.get(url, Params.getInstance().getCarlist(rs, start, limit),
				new JsonHttpResponseHandler() {

					@Override
					public void onFinish() {
						// Ends the page that the footer asked for, whatever the answer was.
						loading = false;
					}

					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Before any page has been attached, every failure shows a toast.
						if (!first) {
							Toast.makeText(minflater.getContext(), "加载失败！", Toast.LENGTH_SHORT).show();
						}

						if (first && apkList.size() > 0) {
							Toast.makeText(minflater.getContext(), "加载失败！", Toast.LENGTH_SHORT).show();
							// This reverses loadmore. For example, more 20 goes back to 10, so
							// the next loadmore asks for offset 10 again.
							start_new = start_new - 1;
							more = more - 10;
						}

						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String love;
							String information;
							String time;
							String title;
							String iconUrl;
							String stype;
							String tid;
							String comefrom;
							// Entries are appended, so pages pile up in apkList in the order their
							// answers arrive.
							JSONArray array = response.getJSONArray("arclist");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								love = jsonObject.getString("love");
								information = jsonObject
										.getString("information");
								time = jsonObject.getString("time");
								title = jsonObject.getString("title");
								stype = jsonObject.getString("stype");
								iconUrl = jsonObject.getString("iconUrl");
								tid = jsonObject.getString("tid");
								comefrom = jsonObject.getString("comefrom");
								Datastore ds = new Datastore(love, information,
										time, title, stype, iconUrl, tid,
										comefrom);
								apkList.add(ds);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The first non-empty answer attaches the adapter and hides the
						// background; first then stays true, so this runs once.
						if (apkList.size() > 0 && !first) {
							adapter = new Listview_normal(minflater, apkList);
							mListView.setAdapter(adapter);
							first = true;
							m_bg.setVisibility(View.GONE);
						}

						// An empty first answer only toasts, and first stays false, so a later
						// answer can still attach the adapter.
						if (apkList.size() == 0 && !first) {
							Toast.makeText(minflater.getContext(), "暂无数据", Toast.LENGTH_SHORT).show();
						}

						// The footer is hidden when the list holds at most start_new items,
						// for example 10 items when start_new is 10.
						if (first && apkList.size() <= start_new) {
							footview.setVisibility(View.GONE);
						} else if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	/*
	 * 展示头轮播图
	 */
	public void showTitleFlash() {
		// An icon answer that arrives after onDestroy finds no banner left to fill.
		if (mViewPager == null) {
			return;
		}
		// 先清空mIndicatorLayout和mViewPager
		if (mIndicatorLayout != null) {
			mIndicatorLayout.removeAllViews();
		}
		if (mViewPager != null) {
			mViewPager.removeAllViews();
		}

		// 将轮播图的指示圆点添加到LinearLayout中
		for (int i = 0; i < 2; i++) {
			View indicatorView = minflater.inflate(R.layout.indicator, null);
			mIndicatorLayout.addView(indicatorView);
			// 将ViewPager页面的View放入集合，供adapter移除View时使用
			View vi = minflater.inflate(R.layout.pager_item, null);
			mLayouts.add(vi);
		}

		MyAdapter myAdapter = new MyAdapter();
		mViewPager.setAdapter(myAdapter);
		// Removing before posting leaves one auto-advance loop, though this method runs from
		// initData and from both outcomes of loadicon.
		handler.removeCallbacks(runnableRef);
		handler.post(runnableRef);
		// Page 4000 of 80000 leaves room to swipe either way, and 4000 % 2 is 0, so the first
		// banner item shows first.
		mViewPager.setCurrentItem(4000); // 无限循环
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOnSimpleClickListener(new MyViewPager.onSimpleClickListener() {
			@Override
			public void setOnSimpleClickListenr(int position) {
				// Taps wait until banner URLs exist, and position is used as given to index
				// iconlist.
				if (urllist.size() > 1) {
					Intent inty = new Intent(getActivity(),
							Informationactiviyt.class);
					inty.putExtra("text", "汽车");
					String name_item = iconlist.get(position).title;
					String time_item = iconlist.get(position).time;
					String profile_item = iconlist.get(position).love;
					String id_item = iconlist.get(position).tid;
					String iconUrl_item = iconlist.get(position).iconUrl;
					String information_item = iconlist.get(position).information;
					inty.putExtra("title", name_item);
					inty.putExtra("time", time_item);
					inty.putExtra("love", profile_item);
					inty.putExtra("tid", id_item);
					inty.putExtra("iconUrl", iconUrl_item);
					inty.putExtra("information", information_item);
					startActivity(inty);
				}
			}
		});
		myAdapter.notifyDataSetChanged();
	}

	private boolean userScroll;
	/**
	 * Code 20 pages in more list items; 33 and 34 set the dot held in img and the title; a code
	 * equal to currentPage sets the title once two banner items exist.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20:
				loadmore();
				break;

			case 33:
				// img is the last dot touched by the loop in onPageSelected, which is the second
				// dot.
				img.setImageResource(R.drawable.indicator_selected);
				mText_icon.setText(iconlist.get(currentPage % 2).title);
				break;

			case 34:
				img.setImageResource(R.drawable.indicator_normal);
				mText_icon.setText(iconlist.get(currentPage % 2).title);
				break;
			}

			// For example onPageSelected(4001) sends code 4001, and the title comes from
			// iconlist.get(1).
			if (msg.what == currentPage && iconlist.size() > 1) {
				mText_icon.setText(iconlist.get(currentPage % 2).title);
			}
		}
	};

	private Runnable runnableRef = new Runnable() {
		public void run() {
			// Auto-advance is skipped while a finger is on the carousel. userScroll is set on
			// ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL.
			if (!userScroll) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			}
			// 4秒后在post一个处理对象，一直这样循环
			handler.postDelayed(runnableRef, 4000);
		}
	};

	public class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return 80000; // 这里返回一个很大的正整数实现无限循环
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// A new page view is inflated for every position. Its image loads only once urllist
			// holds two URLs, chosen by position % urllist.size(); for example 4001 % 2 is 1.
			View v = minflater.inflate(R.layout.pager_item, null);
			ImageView imageView = (ImageView) v
					.findViewById(R.id.imageView_title_guanggao);
			if (urllist.size() > 1) {
				mImageLoader.loadImage(
						urllist.get(position % urllist.size()), imageView,
						R.drawable.detail_background_default);
			}

			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null) {
				parent.removeView(v);
			}
			// The view is added to the pager here and removed in destroyItem; isViewFromObject
			// compares by identity because the view itself is the key.
			mViewPager.addView(v);
			return v;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			View v = (View) object;
			mViewPager.removeView(v);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
	}

	/*
	 * 找到控件
	 */
	private void findview() {
		LayoutInflater inflater = getActivity().getLayoutInflater(); // 调用父Activity的LayoutInflater
		layout = inflater.inflate(R.layout.fragment1_buju, null);
		headview = inflater.inflate(R.layout.headview, null);
		footview = inflater.inflate(R.layout.footview, null);

		mIndicatorLayout = (LinearLayout) headview
				.findViewById(R.id.indicator);
		mViewPager = (MyViewPager) headview.findViewById(R.id.ViewPager_head);
		mText_icon = (TextView) headview.findViewById(R.id.text_title_icon);
		mListView = (ListView) layout.findViewById(R.id.listView1);
		m_bg = (RelativeLayout) layout.findViewById(R.id.re_bg_buju);

		// The header and footer are added before any adapter is set, which puts the header at list
		// position 0 and the footer right after the last item.
		mListView.addHeaderView(headview);
		mListView.addFooterView(footview);
		mTextmore = (TextView) footview.findViewById(R.id.text_foot_load);
		footview.findViewById(R.id.footview_more_click).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				});
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);

		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The gesture detector sees every event first; returning false below lets the
				// pager handle the event too.
				mViewPager.getGestureDetector().onTouchEvent(event);
				float x = event.getRawX();
				float y = event.getRawY();

				switch (event.getAction()) {
				// ACTION_DOWN has no break and falls into ACTION_MOVE. With distances reset and no
				// movement, the equal case holds, so each new touch starts by claiming the gesture
				// from the list.
				case MotionEvent.ACTION_DOWN: {
					userScroll = true;
					yDistance = xDistance = 0f;
					mLastMotionX = x;
					mLastMotionY = y;
				}
				case MotionEvent.ACTION_MOVE: {
					final float xDiff = Math.abs(x - mLastMotionX);
					final float yDiff = Math.abs(y - mLastMotionY);

					xDistance += xDiff;
					yDistance += yDiff;
					final float scrollFrustration = xDistance - yDistance;
					// Horizontal travel at least equal to vertical stops the parent ListView from
					// intercepting; more vertical travel gives the gesture back so the list can
					// scroll. For example 30 px across and 10 down stays with the pager.
					if (scrollFrustration > 0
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
				}
				case MotionEvent.ACTION_UP: {
					userScroll = false;
					break;
				}
				// Cancel clears userScroll and releases the parent only if the last decision
				// claimed the gesture.
				case MotionEvent.ACTION_CANCEL: {
					userScroll = false;
					if (mIsBeingDragged) {
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
					break;
				}
				}
				return false;
			}
		});
	}

	/**
	 * Summed travel since ACTION_DOWN, measured from mLastMotionX and mLastMotionY, which move
	 * only while the pager holds the gesture.
	 */
	private float xDistance;
	private float yDistance;
	private float mLastMotionX;
	private float mLastMotionY;
	private boolean mIsBeingDragged = true;

	/*
	 * 加载更多
	 */
	private void loadmore() {
		// Starting from 10, the first call gives start_new 10 and more 20, the next gives 20 and
		// 30. Each request asks for a limit of 10.
		start_new = more;
		more = more + 10;
		loaddata();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 忽略头部和底部View的点击
		if (position < 1 || position > apkList.size()) {
			return;
		}
		Intent inty = new Intent(getActivity(), Informationactiviyt.class);
		inty.putExtra("text", "汽车");
		String name_item = apkList.get(position - 1).title;
		String time_item = apkList.get(position - 1).time;
		String profile_item = apkList.get(position - 1).love;
		String id_item = apkList.get(position - 1).tid;
		String iconUrl_item = apkList.get(position - 1).iconUrl;
		String information_item = apkList.get(position - 1).information;
		inty.putExtra("iconUrl", iconUrl_item);
		inty.putExtra("title", name_item);
		inty.putExtra("time", time_item);
		inty.putExtra("love", profile_item);
		inty.putExtra("tid", id_item);
		inty.putExtra("information", information_item);
		startActivity(inty);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		Message msg = new Message();
		// Dot i is selected when i equals position % 2, so page 4001 selects dot 1.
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
		// The page position travels as the message code, and currentPage keeps it so the handler can
		// pick the title with currentPage % 2.
		msg.what = currentPage;
		handler.sendMessage(msg);
	}

	class Holder {
		ImageView imageView;
		TextView mTextView1;
		TextView mTextView2;
	}

	public Car_fragment() {

	}

	@Override
	public void onDestroy() {
		// Pending advances are removed before mViewPager is nulled; showTitleFlash checks that
		// same field.
		handler.removeCallbacks(runnableRef);
		((ViewGroup) layout).removeAllViews(); // 清除此view下所有控件。
		mViewPager.removeAllViews();
		mViewPager = null;
		layout = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onStop() {
		// Marks the data as loaded, so initData reuses apkList when the view is created again.
		isload = true;
		// The carousel stops while the fragment is stopped; only showTitleFlash posts the runnable
		// again.
		handler.removeCallbacks(runnableRef);
		super.onStop();
	}

	private int lastItem;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Adapter position of the last visible row, header counted; for example 7 rows visible
		// from 5 gives 5 + 7 - 1 = 11.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A page is requested only when scrolling settles with the footer, at apkList.size() + 1,
		// as the last visible row and no request out; with 10 items that is position 11. The work
		// reaches loadmore through handler code 20.
		if (!loading && lastItem == apkList.size() + 1
				&& scrollState == SCROLL_STATE_IDLE) {
			footview.setVisibility(View.VISIBLE);
			loading = true;
			handler.sendEmptyMessage(20);
		}
	}
}
