/*
 * Shows a list of items fetched over HTTP below a two-picture banner that scrolls by itself, and
 * opens a detail screen for a tapped row or picture. onCreateView inflates the views in findview,
 * then initData either starts fetching through note_Intent or reuses rows kept from an earlier
 * view. loaddata appends JSON "arclist" rows to apkList, and loadicon fills iconlist and urllist
 * before showTitleFlash builds the banner. Scrolling onto the footer sends message 20, so loadmore
 * moves the start_new and more counters and calls loaddata again, while the loading flag blocks
 * repeat requests. A Runnable reposted on the handler advances the banner every 4000 ms unless a
 * finger is on it.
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

/***
 *  数码栏目的fragment
 */
public class Digital_fragment extends Fragment implements
		AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, AbsListView.OnScrollListener 
{

	class Holder
	{
		ImageView imageView ;
		TextView mTextView1 ,mTextView2 ;

		
	}
	private ListView  mListView;
	private MyViewPager mViewPager;//标题图片循环滚动的的viewpager
	private LinearLayout  mIndicatorLayout;//图片下边的指示器的布局
	private ImageView img;//指示器的图标
	private RelativeLayout m_bg;//背景的图标
	private View layout ,headview ,footview ; //三个view，分别对应mListView，mViewPager，foot的布局
	private LayoutInflater minflater;
	private TextView mTextmore ;//“点击加载更多”
	int more =15 ;// 查询的条数
	int start_new = 0;//更新的开始条数
	// True while a page asked for from the footer is out, so reaching the footer again waits for it.
	boolean loading;
	private boolean first = false;//判断第一次加载数据是否成功
	private Listview_normal  adapter;//mlistview的adapter
	private TextView mText_icon;//图片标题的文字
	private int currentPage;//图片的当前位置
	private boolean isload; //界面是否已显示过（onStop后为true）
	private ImageWorker mImageLoader;//图片加载库，对图片实现异步加载
	private  boolean userScroll; //判断是否是用户手动滚动的viewpager
	private List<Datastore> apkList = new ArrayList<Datastore>();//mlistview的数据列表
	private	List<Datastore> iconlist = new ArrayList<Datastore>();//图片的数据列表
	private ArrayList<String> urllist = new ArrayList<String>();//图片的地址url的列表

	private ArrayList<View> mLayouts = new ArrayList<View>();//viewpager页面布局的集合

	private int lastItem; //列表中最后一个可见项的位置
	/***
	 * 
	 * 对ViewPage及表体的滑动事件判断，
	 * 做到：菜单打开后，左右滑动切换菜单，及标题viewpager的滚动都不会影响整体的手指滑动方向。
	 */
	private float yDistance , xDistance ;// 滑动X轴，Y轴距离
	
	private float mLastMotionX, mLastMotionY;// 移动时手指触摸事件的上一个位置
	
	private boolean mIsBeingDragged =  true;//为true时表示当前是左右拖动

	
	
// handler处理图片滚动时的图片标题和标识的效果，以及加载更多
	private Handler handler = new Handler() {
		// Messages 33 and 34 act on the indicator img last assigned in onPageSelected, which its
		// loop leaves as the second one. Any other what value that equals currentPage refreshes
		// the title as well.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 33:
				img.setImageResource(R.drawable.indicator_selected);
				// currentPage % 2 picks the banner entry, e.g. page 4001 gives iconlist index 1,
				// so iconlist must hold two entries by then.
				mText_icon.setText(iconlist.get(currentPage % 2).title);

				break;
			case 34:
				img.setImageResource(R.drawable.indicator_normal);
				mText_icon.setText(iconlist.get(currentPage % 2).title);
				break;
			// Sent by onScrollStateChanged when the footer comes into view.
			case 20:
				loadmore();
				break;
			default:
				break;
			}
			// onPageSelected sends the new page as msg.what, so this branch runs on each page
			// change. The size check keeps get(1) from reading past a list with fewer than two
			// entries.
			if (msg.what == currentPage) {
				if (iconlist.size() > 1) {
					mText_icon.setText(iconlist.get(currentPage % 2).title);
				}
			}

		};
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 本地化资源
		if (minflater == null) {
			// Fields outlive the view, so after the first call the same inflater and image loader
			// are kept when the view is rebuilt.
			minflater = inflater;
			// 实例化ImageFetcher，获取ImageCache
			mImageLoader = new ImageFetcher(minflater.getContext());
			mImageLoader.setImageCache(ImageCache.getInstance(minflater
					.getContext()));
		}
		findview();
		initData();
		return layout;
	}
	/***
	 * 根据是否已加载过数据，决定重新加载还是直接显示已有数据
	 */
	private void initData() {
		
		// isload turns true in onStop, so a rebuilt view with rows already in apkList shows them
		// again without a new request.
		if (!isload && apkList.size() == 0) {// 第一次加载界面，自动加载
			note_Intent(getActivity()); // 自动加载图片和标题
		} else if (isload && apkList.size() > 0) {// 不是第一次加载界面，已经加载成功过一次。即 isload 是true
													// ，就是有数据apkList.size()>0
													// 加载上次加载的数据
			showTitleFlash(); // 加载图片和标题
			adapter  = new Listview_normal(minflater,apkList);
			mListView.setAdapter(adapter);
			m_bg.setVisibility(View.GONE);

		} else if (isload && apkList.size() == 0) { // 界面显示过但没有数据，重新加载
			note_Intent(getActivity());
		} else {
			// Reached only when the fragment has not been stopped yet but apkList already holds
			// rows.
			Toast.makeText(getActivity(), "请检查您的网络！", Toast.LENGTH_SHORT).show();
			m_bg.setVisibility(View.VISIBLE); 
		}

	}
	/***
	 * 判断网络状态并加载数据
	 * @param context 上下文
	 * @return 网络可用并开始加载时返回true
	 */
	public boolean note_Intent(Context context) {
		boolean note = false;
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network, and it is treated like one that is
		// unavailable.
		if (networkinfo == null || !networkinfo.isAvailable()) {

			Toast.makeText(context.getApplicationContext(), "当前网络不可用 ,点击页面重新加载！",
					Toast.LENGTH_SHORT).show();
			
			// With no network, tapping the background retries. isload is cleared first so a later
			// initData treats the screen as fresh.
			m_bg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isload = false;
					note_Intent(getActivity());
				}
			});
		} else {
			//网络可用，加载图片列表和主页数据。
			loaddata();
			// The list request and the banner request run in parallel, and their answers may
			// arrive in either order.
			loadicon();
			note = true;
		}
		return note;

	}
	//加载顶部的图片列表
	private void loadicon() {

		AsyncHttpClient ahc =new AsyncHttpClient();
		// The same random string goes out as the "rs" header and is also passed to the parameter
		// builder for this request.
		String rs = Params.getInstance().getRandomString();
		ahc.addHeader("rs", rs); 
		ahc.get("http://news-api.example/plus/getappdata.php",  Params.getInstance().getShumaicon(rs, "0", "2"),
			
				new JsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// On failure the banner is still built. With urllist empty, its pages get no
				// picture, and a tap on the banner does nothing.
				showTitleFlash();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Each entry becomes one Datastore. If one field is missing, the JSONException
					// ends the loop, and the entries read before it stay in iconlist.
					JSONArray array = response.getJSONArray("arclist");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						
						String love = jsonObject.getString("love");
						String information = jsonObject.getString("information");
						String time = jsonObject.getString("time");
						String title = jsonObject.getString("title");
						String stype = jsonObject.getString("stype");
						String iconUrl = jsonObject.getString("iconUrl");
						String tid = jsonObject.getString("tid");
						String comefrom = jsonObject.getString("comefrom");
						

						Datastore ds = new Datastore(love, information, time,
								title, stype, iconUrl,tid,comefrom);
						iconlist.add(ds);
					}

					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Only the first two icon URLs are kept, one for each of the two banner pages and
				// indicators.
				if (iconlist.size() > 1) {
					
					
					urllist.add(iconlist.get(0).iconUrl);
					urllist.add(iconlist.get(1).iconUrl);
					
				}
				showTitleFlash();
				
			}
		});
	}
	//加载mListview的数据
	private void loaddata() {
		
		AsyncHttpClient ahc =new AsyncHttpClient();
		String rs = Params.getInstance().getRandomString();
		String start = start_new+"";
		// The fixed limit of 15 matches the step that loadmore adds to more on each page.
		String limit = "15";
		ahc.addHeader("rs", rs); 
		ahc.get("http://news-api.example/plus/getappdata.php",  Params.getInstance().getShumalist(rs, start,limit),
			
				new JsonHttpResponseHandler(){

			@Override
			public void onFinish() {
				// Ends the page that the footer asked for, whatever the answer was.
				loading = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Before the first successful page, any failure only shows a toast and leaves
				// start_new and more unchanged.
				if(!first){
					Toast.makeText(minflater.getContext(), "加载失败！", Toast.LENGTH_SHORT).show();
			}
				if (first) {
					if (apkList.size() > 0) {
						Toast.makeText(minflater.getContext(), "加载失败！", Toast.LENGTH_SHORT)
								.show();
						// A failed page after the first success steps the counters back, e.g.
						// start_new 15 to 14 and more 30 to 15.
						start_new = start_new - 1;
						more = more - 15;
					}
				}
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Rows are appended to apkList, so every page grows the same list that the
					// adapter already holds.
					JSONArray array = response.getJSONArray("arclist");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						
						String love = jsonObject.getString("love");
						String information = jsonObject.getString("information");
						String time = jsonObject.getString("time");
						String title = jsonObject.getString("title");
						String stype = jsonObject.getString("stype");
						String iconUrl = jsonObject.getString("iconUrl");
						String tid = jsonObject.getString("tid");
						String comefrom = jsonObject.getString("comefrom");
						
						Datastore ds = new Datastore(love, information, time,
								title, stype, iconUrl,tid,comefrom);
						apkList.add(ds);

					}

					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// first marks the first answer that left rows in apkList. The adapter is created
				// once then, and later pages only notify it.
				if (apkList.size() > 0 && !first) {

					adapter = new Listview_normal(minflater, apkList);
					mListView .setAdapter(adapter );
					first = true;
					m_bg.setVisibility(View.GONE);
				}
				if (apkList.size() == 0 && !first) {
					Toast.makeText(minflater.getContext(), "暂无数据", Toast.LENGTH_SHORT)
							.show();
				}
				// The footer hides when the list size is at most start_new, e.g. 15 items with
				// start_new 15. Otherwise the adapter is told about the new rows.
				if (first && apkList.size() <= start_new) {
					footview.setVisibility(View.GONE);
				} else if (adapter != null) {
					adapter .notifyDataSetChanged();
				}
				
			}

			// This overload handles failures whose body parsed as a JSON array. It only shows a
			// toast and leaves the paging counters as they are.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				Toast.makeText(minflater.getContext(), "访问失败！请检查你的网络",
						Toast.LENGTH_SHORT).show();

				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	
	/***
	 * 更新顶部的图片轮播
	 */
	public   void showTitleFlash() {
		// An icon answer that arrives after onDestroy finds no banner left to fill.
		if (mViewPager == null) {
			return;
		}

		// Clearing both containers lets this method run again after each icon answer without
		// stacking indicators or pages.
		if (mIndicatorLayout != null)
			mIndicatorLayout.removeAllViews();
		if (mViewPager != null)
			mViewPager.removeAllViews();

		for (int i = 0; i < 2; i++) {
			// Two indicators, one per banner page, even before the pictures have loaded.
			View indicatorView = minflater.inflate(R.layout.indicator,
					null);
			mIndicatorLayout.addView(indicatorView);
			View layout = minflater.inflate(R.layout.pager_item, null);
			mLayouts.add(layout);
		}
		// A new adapter is set on each call, and the pager asks it again for its pages.
		MyAdapter myAdapter = new MyAdapter();
		mViewPager.setAdapter(myAdapter);
		// The first run and the later postDelayed runs all happen on the main thread.
		handler.removeCallbacks(runnableRef);
		handler.post(runnableRef);
		// Starting at 4000 of 80000 pages lets the user swipe a long way in both directions. Since
		// 4000 % 2 is 0, the first picture and indicator show first.
		mViewPager.setCurrentItem(4000);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOnSimpleClickListener(new MyViewPager.onSimpleClickListener() {
			
			@Override
			public void setOnSimpleClickListenr(int position) {
				
				// A tap opens details only once both banner URLs are loaded. The extras match
				// those that onItemClick sends for a list row.
				if (urllist.size() > 1) {

					Intent intent = new Intent(getActivity(),Informationactiviyt.class);
					intent.putExtra("text", "数码");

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
	// 初始化三个view。即mListView，viewpager和foot
	private void findview() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		layout = inflater.inflate(R.layout.fragment1_buju, null);
		headview = inflater.inflate(R.layout.headview, null);
		footview = inflater.inflate(R.layout.footview, null);
		mIndicatorLayout = (LinearLayout) headview.findViewById(R.id.indicator);
		mViewPager = (MyViewPager) headview.findViewById(R.id.ViewPager_head);
		mText_icon = (TextView) headview.findViewById(R.id.text_title_icon);
		
		mListView = (ListView) layout.findViewById(R.id.listView1);
		
		m_bg = (RelativeLayout)layout. findViewById(R.id.re_bg_buju);
		//将headview和footview加载到MlistView当中。
		mListView.addHeaderView(headview);
		// The header takes list position 0 and the footer comes after the last row, which
		// onItemClick and onScrollStateChanged both depend on.
		mListView.addFooterView(footview);
		mTextmore = (TextView) footview
				.findViewById(R.id.text_foot_load);
		footview.findViewById(R.id.footview_more_click)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						

					}
				});
		//设置 Mlistview的点击和滑动事件
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		
		
		// Decides from the distance moved so far whether a drag is horizontal. If it is, the
		// parent is kept from taking the events, so the banner swipes instead of the list
		// scrolling.
		mViewPager.setOnTouchListener(new View.OnTouchListener() { 
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 把触摸事件交给GestureDetector处理
				mViewPager.getGestureDetector().onTouchEvent(event);
			     
                final float x = event.getRawX(); 
                final float y = event.getRawY(); 
                switch (event.getAction()) { 
                // userScroll pauses the auto-scroll while the finger is down. With no break,
                // ACTION_DOWN falls through into ACTION_MOVE with zero deltas, so the
                // equal-distance branch marks the drag as horizontal from the first touch.
                case MotionEvent.ACTION_DOWN: { 
                       userScroll  = true ;
                       yDistance =xDistance = 0;
                       mLastMotionX = x;  
                       mLastMotionY = y; 
                       
                } 
                case MotionEvent.ACTION_MOVE: { 
                	// 滑动时处理左右Pager的切换
                
                    // 滑动距离
                     float deltaX = Math.abs(x - mLastMotionX); 
                    // Distances add up from the touch-down point, e.g. moves of 12 across and 5
                    // down give xDistance 12 > yDistance 5, which counts as a horizontal drag.
                    float deltaY = Math.abs(y - mLastMotionY);
        
                    xDistance += deltaX;
					yDistance += deltaY;  
                    float diff =xDistance -yDistance;
                     //重点注意：这个条件是滑动时，当按下后第一时添加的左右判断，来标记是左右滑动和上下滑动的标记。
                     //并下面有个上下滑动的标记的位置，是按下后第一次滑动时添加的上下滑动的标记，来改变条件并添加从新开始计算后面的滑动
                    if (xDistance > yDistance || Math.abs(diff) < 0.00001) {  
                    	// The last point moves only in this branch, so on the vertical branch each
                    	// delta is measured from the last horizontal point.
                    	mIsBeingDragged = true ;
                        mLastMotionX = x;        
                        mLastMotionY = y; 
                        v.getParent().requestDisallowInterceptTouchEvent(true);	//左右滑动时，禁止父View拦截事件
                        return false ;
                    }else{
                    	// Once vertical movement leads, the parent may take the event back and
                    	// scroll the list.
                    	mIsBeingDragged = false ;
                    	v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                } 
               
                case MotionEvent.ACTION_UP: { 
                	// Releasing the finger lets the Runnable resume advancing the pages.
                	userScroll  = false ;
                    break; 
                } 
                case MotionEvent.ACTION_CANCEL: { 
                	userScroll = false;
                	//取消时，若正在左右拖动则恢复父View的拦截
                	
                		if(mIsBeingDragged)
                		{
                			v.getParent().requestDisallowInterceptTouchEvent(false);
                			
                		}
                	
                } 
                } 
                // Returning false lets the ViewPager handle every event itself after this listener
                // has looked at it.
                return false; 
			} 
       
		}); 
       
		
	
	}
	//加载更多mlistview的数据
	private void loadmore() {
		// The first call gives start_new 15 and more 30, the next gives 30 and 45. Each request
		// asks for limit 15 rows from start_new.
		start_new = more;
		more = more + 15;
		loaddata();
	}
	@Override  //设置点击事件
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 忽略头部和底部View的点击
		if (position < 1 || position > apkList.size()) {
			return;
		}
		// List positions count the header, so row n of apkList is at position n + 1, e.g. position
		// 1 opens apkList index 0.
		Intent intent = new Intent(getActivity(), Informationactiviyt.class);
		intent.putExtra("text", "数码");
		
		String title = apkList .get(position-1).title;
		String time = apkList .get(position-1).time;
		String love = apkList .get(position-1).love;
		String tid = apkList .get(position-1).tid;
		String iconUrl = apkList .get(position-1).iconUrl;
		String information = apkList .get(position-1).information;
		intent.putExtra("iconUrl", iconUrl);
		intent.putExtra("title", title);
		intent.putExtra("time", time);
		intent.putExtra("love", love);
		intent.putExtra("tid", tid);
		intent.putExtra("information", information);
		startActivity(intent);
	}
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A large fixed count lets the two pictures repeat as the pager keeps moving forward,
			// with no wrap back to page 0.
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
			// position % urllist.size() alternates the two pictures, e.g. page 4001 shows urllist
			// index 1. Pages stay blank until both URLs are known.
			if (urllist.size() > 1) {
				mImageLoader.loadImage(
						urllist.get(position % urllist.size()), imageView,
						R.drawable.detail_background_default);			

			}

			// addView needs a view that has no parent, so any parent link is dropped before the
			// page is attached to the pager.
			ViewGroup parent = (ViewGroup) layout.getParent();
			if (parent != null) {
				parent.removeView(layout);
			}
			mViewPager.addView(layout);

			return layout;	
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			View layout = (View) object;
			// Pages are added to mViewPager itself, not to the container argument, so they are
			// removed from it too.
			mViewPager.removeView(layout);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int position) {
		// Each change of page updates the indicators here and then sends the page number to the
		// handler to update the title.
		Message msg = new Message();
		// showTitleFlash always adds the two indicator children read here.
		for (int i = 0; i < 2; i++) {
			img = (ImageView) mIndicatorLayout.getChildAt(i).findViewById(
					R.id.img);
			// position % 2 selects one of the two indicators, e.g. page 4000 selects the first and
			// page 4001 the second.
			if (i == (position % 2)) {
				img.setImageResource(R.drawable.indicator_selected);
			} else {
				img.setImageResource(R.drawable.indicator_normal);
			}
		}
		currentPage = position;
		msg.what = currentPage;
		handler.sendMessage(msg);

	}

	// 实现一个Runnable定时滚动通知View
	private Runnable runnableRef = new Runnable() {
		@Override
		public void run() {
			// While the user's finger is on the banner, this pass skips the page advance but still
			// schedules the next one.
			if (!userScroll) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			}
			// The Runnable reposts itself, so it keeps running every 4000 ms until onStop or
			// onDestroy removes it.
			handler.postDelayed(runnableRef, 4000);
		}
	};
	

	@Override
	public void onDestroy() {
		// The timer is stopped before the views are torn down, so no pending run touches the pager
		// after it is cleared.
		handler.removeCallbacks(runnableRef);
		((ViewGroup) layout).removeAllViews();
		mViewPager.removeAllViews();
		
		// A null pager makes later showTitleFlash calls from an icon answer return early.
		mViewPager = null;
		
		layout = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onStop() {
		// Marks that the screen has been shown, so initData can reuse apkList when the view is
		// created again.
		isload = true;
		handler.removeCallbacks(runnableRef);
		super.onStop();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Holds the adapter position of the last visible child, header and footer included, e.g.
		// first 10 and 7 visible give 16.
		lastItem= (firstVisibleItem + visibleItemCount)-1;
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// The footer sits at apkList.size() + 1, e.g. 16 with 15 rows, so paging starts only when
		// the scroll stops with the footer visible and no page already loading.
		if (!loading && lastItem == apkList.size()+1 && scrollState == SCROLL_STATE_IDLE) {
			// The footer is shown again here because loaddata hides it when a page adds no rows
			// beyond start_new.
			footview.setVisibility(View.VISIBLE);
			loading = true;
			handler.sendEmptyMessage(20);// 加载更多
		}
	}



}
