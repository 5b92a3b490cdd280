/*
 * Shows a list of rows fetched from a JSON endpoint ten at a time, under a two-slide banner that
 * advances on its own. onCreateView builds the views. initData then reuses apkList from an earlier
 * view, or checks the network and starts two requests: loaddata appends rows from offset
 * start_new, and loadicon fills iconlist and urllist for the banner. Reaching the footer while the
 * list is idle sends message 20 to the handler, which calls loadmore to move the offset and
 * request again. The banner uses a Runnable posted to that same handler, an adapter that maps its
 * many positions onto two slides with position%2, and a touch listener that pauses the timer while
 * a finger is down.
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

public class Lirong_fragment extends Fragment implements AdapterView.OnItemClickListener,ViewPager.OnPageChangeListener, AbsListView.OnScrollListener{
	private View layout;
	private ListView mListView;
	private TextView mTextmore,mText_icon;
	private RelativeLayout m_bg;
	/**
	 * more is the row count the list should reach after the next page, and start_new is the offset
	 * sent as the request start; loadmore moves both in steps of ten.
	 */
	int more=10,start_new=0;
	// True while a page asked for from the footer is out, so reaching the footer again waits for it.
	boolean loading;
	/**
	 * Adapter position of the last visible row, set by onScroll; with one header view, the footer
	 * sits at position apkList.size()+1.
	 */
	private int lastItem;
	/**
	 * first turns true once the first non-empty answer has installed the adapter; isload is set by
	 * onStop and tells initData that a view is being rebuilt.
	 */
	private boolean first=false,isload;
	/**
	 * Rows in server order, appended page by page and read by both the adapter and onItemClick.
	 */
	private List<Datastore> apkList=new ArrayList<Datastore>();
	/**
	 * Banner entries; the caption and banner clicks only ever index entries 0 and 1.
	 */
	private List<Datastore> iconlist=new ArrayList<Datastore>();
	private Listview_normal adapter;
	private View headview,footview;
	private LinearLayout mIndicatorLayout;
	private MyViewPager mViewPager;
	private int currentPage;
	/**
	 * Image URLs of the two banner slides, filled only when an icon answer holds at least two
	 * entries.
	 */
	private ArrayList<String> urllist=new ArrayList<String>();
	private ImageWorker mImageLoader;
	private ArrayList<View> mLayouts=new ArrayList<View>();
	private LayoutInflater minflater;
	private ImageView img;
	/**
	 * Touch travel is summed from ACTION_DOWN; userScroll stays true while a finger is down and
	 * pauses the auto-advance.
	 */
	private float mLastMotionX,mLastMotionY;
	private float xDistance, yDistance;
	private boolean userScroll,mIsBeingDragged=true;
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	// The inflater and image loader are kept across view rebuilds, so only the first onCreateView
	// creates the ImageFetcher and its cache.
	if(minflater==null){
	minflater = inflater;
		// 初始化ImageLoader,获取实例
		mImageLoader = new ImageFetcher(minflater.getContext());
		mImageLoader.setImageCache(ImageCache.getInstance(minflater.getContext()));
	}
	// findview must run first because initData, and the answers it triggers, write into the list,
	// banner and background views.
	findview();
	initData();
	return layout;
}
private void initData(){
	if(!isload&&apkList.size()==0){//初次打开加载页面
		note_Intent(getActivity());
	}
	else if(isload&&apkList.size()>0){//已加载过且有数据，直接显示
		showTitleFlash();
		adapter=new Listview_normal(minflater, apkList);
		mListView.setAdapter(adapter);
		m_bg.setVisibility(View.GONE);
	}
	else if(isload&&apkList.size()==0){
		note_Intent(getActivity());
		}
	else{
		Toast.makeText(getActivity(), "请检查您的网络！", Toast.LENGTH_SHORT).show();
		m_bg.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Returns true and starts both requests when an active network is reported available.
	 * Otherwise it shows a toast, makes the background retry on click and returns false. The
	 * answers arrive later, so true only means the requests were sent.
	 */
	public boolean note_Intent(Context context) {
		boolean netState = false;
		ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()) {
			Toast.makeText(context.getApplicationContext(), "当前网络不可用 ,点击页面重新加载！",
					Toast.LENGTH_SHORT).show();

			// Each offline attempt sets a new listener, so one tap runs the same check once more.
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
			netState = true;
		}
		return netState;
	}
	/**
	 * Fetches banner entries with the fixed arguments "0" and "2", sending a fresh random string
	 * as the rs header and passing it to Params for the query.
	 */
	private void loadicon(){
		AsyncHttpClient ahc=new AsyncHttpClient();
		String rs=Params.getInstance().getRandomString();
		ahc.addHeader("rs", rs);
		ahc.get("http://api.example/plus/getappdata.php",Params.getInstance().getLirongicon(rs, "0", "2"),new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A missing key ends parsing at that entry; entries already added stay in
				// iconlist.
				try {
					JSONArray array=response.getJSONArray("arclist");
					for(int i=0;i<array.length();i++){
						JSONObject jsonObject=array.getJSONObject(i);
						String love=jsonObject.getString("love");
						String information=jsonObject.getString("information");
						String time=jsonObject.getString("time");
						String title=jsonObject.getString("title");
						String stype=jsonObject.getString("stype");
						String iconUrl=jsonObject.getString("iconUrl");
						String tid=jsonObject.getString("tid");
						String comefrom=jsonObject.getString("comefrom");
						Datastore ds=new Datastore(love, information, time, title, stype, iconUrl, tid,comefrom);
						iconlist.add(ds);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Each answer adds either no URLs or exactly two, and instantiateItem loads images
				// only when urllist has more than one.
				if(iconlist.size()>1){
					urllist.add(iconlist.get(0).iconUrl);
					urllist.add(iconlist.get(1).iconUrl);
					}
				// The banner is rebuilt even without URLs, so slides show their default drawable.
				showTitleFlash();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				showTitleFlash();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}
	/**
	 * Asks for limit=10 rows from start_new, so each page covers rows start_new to start_new+9.
	 * The first non-empty answer installs the adapter and hides the background, and later answers
	 * only notify it.
	 */
	private void loaddata(){
		AsyncHttpClient ahc=new AsyncHttpClient();
		String rs=Params.getInstance().getRandomString();
		String start=start_new+"";
		String limit="10";
		ahc.addHeader("rs", rs);
		ahc.get("http://api.example/plus/getappdata.php",Params.getInstance().getLironglist(rs, start, limit),new JsonHttpResponseHandler(){
			
			@Override
			public void onFinish() {
				// Ends the page that the footer asked for, whatever the answer was.
				loading = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				Toast.makeText(minflater.getContext(), "访问失败！请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
				// Before the list has been shown, a failure only shows a toast; afterwards the
				// rollback below runs only when rows already exist.
				if(first==false){
					Toast.makeText(minflater.getContext(),"加载失败！",Toast.LENGTH_SHORT).show();
				}
				if(first==true&&apkList.size()>0){
					Toast.makeText(minflater.getContext(),"加载失败！",Toast.LENGTH_SHORT).show();
					// This rolls back the paging step from loadmore. For example, more=20 goes
					// back to 10, so the next loadmore computes start_new=10 again.
					start_new--;
					more-=10;
				}
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A missing key ends parsing at that entry, and rows parsed before it are kept.
				try {
					JSONArray array=response.getJSONArray("arclist");
					for(int i=0;i<array.length();i++){
						JSONObject jsonObject=array.getJSONObject(i);
						String love=jsonObject.getString("love");
						String information=jsonObject.getString("information");
						String time=jsonObject.getString("time");
						String title=jsonObject.getString("title");
						String stype=jsonObject.getString("stype");
						String iconUrl=jsonObject.getString("iconUrl");
						String tid=jsonObject.getString("tid");
						String comefrom=jsonObject.getString("comefrom");
						Datastore ds=new Datastore(love, information, time, title, stype, iconUrl, tid,comefrom);
						apkList.add(ds);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// first makes this branch install the adapter only once here; later pages reach
				// notifyDataSetChanged below.
				if(apkList.size()>0&&first==false){
					adapter=new Listview_normal(minflater, apkList);
					mListView.setAdapter(adapter);
					first=true;
					m_bg.setVisibility(View.GONE);
				}
				if(apkList.size()==0&&first==false){
					Toast.makeText(minflater.getContext(), "暂无数据", Toast.LENGTH_SHORT).show();
				}
				// start_new is the size the list had before this page. For example, start_new=10
				// with the size still 10 means nothing was added, so the footer is hidden.
				if(first==true&&apkList.size()<=start_new){
					footview.setVisibility(View.GONE);
				}
				else if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
			
		});
	}
	/**
	 * Rebuilds the banner: two dots, a new adapter, a restarted timer and a click listener. It
	 * runs from initData on a rebuild and again after each icon answer or failure.
	 */
	public void showTitleFlash() {
		// An icon answer that arrives after onDestroy finds no banner left to fill.
		if (mViewPager == null) {
			return;
		}

		if(mIndicatorLayout!=null){
		// Needed because showTitleFlash runs after both loadicon and initData.
		mIndicatorLayout.removeAllViews();//防止多次加载时导致view重复添加
		}
		if(mViewPager!=null){
		mViewPager.removeAllViews();//防止多次加载时导致view重复添加
		}
		// Exactly two dots are inflated, matching the position%2 indexing in onPageSelected and
		// the handler.
		for(int i=0;i<2;i++){
			View indicatorview=minflater.inflate(R.layout.indicator, null);
			mIndicatorLayout.addView(indicatorview);
			View layout=minflater.inflate(R.layout.pager_item, null);
			mLayouts.add(layout);
		}
		// 添加适配器、监听器
		MyAdapter myAdapter=new MyAdapter();
		mViewPager.setAdapter(myAdapter);
		// Removing before posting keeps a single timer chain when showTitleFlash runs more than
		// once.
		handler.removeCallbacks(runnableRef);
		handler.post(runnableRef);
		// 4000 is even, so the pager opens on slide 0, and the count of 80000 leaves room for many
		// forward steps.
		mViewPager.setCurrentItem(4000);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOnSimpleClickListener(new MyViewPager.onSimpleClickListener() {
			
			@Override
			public void setOnSimpleClickListenr(int position) {
				if(urllist.size()>0){
				Intent intent=new Intent(getActivity(),Informationactiviyt.class);
				intent.putExtra("text", "理容");
				String title=iconlist.get(position).title;
				String time=iconlist.get(position).time;
				String love=iconlist.get(position).love;
				String tid=iconlist.get(position).tid;
				String iconUrl=iconlist.get(position).iconUrl;
				String information=iconlist.get(position).information;
				intent.putExtra("title",title);
				intent.putExtra("time",time);
				intent.putExtra("love",love);
				intent.putExtra("tid",tid);
				intent.putExtra("iconUrl", iconUrl);
				intent.putExtra("information",information);
				startActivity(intent);
				}
			}
		});
		myAdapter.notifyDataSetChanged();
	}
	/**
	 * Inflates the main layout and the header and footer views. The header and footer are added to
	 * the list here, before initData sets any adapter.
	 */
	private void findview(){
		// 加载Layout布局
		LayoutInflater inflater=getActivity().getLayoutInflater();
		layout=inflater.inflate(R.layout.fragment1_buju, null);
		headview=inflater.inflate(R.layout.headview, null);
		footview=inflater.inflate(R.layout.footview, null);
		mIndicatorLayout=(LinearLayout) headview.findViewById(R.id.indicator);
		mViewPager=(MyViewPager) headview.findViewById(R.id.ViewPager_head);
		mText_icon=(TextView) headview.findViewById(R.id.text_title_icon);
		mListView=(ListView) layout.findViewById(R.id.listView1);
		m_bg=(RelativeLayout) layout.findViewById(R.id.re_bg_buju);
		//添加头部
		mListView.addHeaderView(headview);
		mListView.addFooterView(footview);//添加布局
		mTextmore=(TextView) footview.findViewById(R.id.text_foot_load);
		footview.findViewById(R.id.footview_more_click).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mListView.setOnItemClickListener(this);//监听item的点击事件
		mListView.setOnScrollListener(this);//监听是否滑到低部，加载更多数据
		// Decides per gesture whether the pager or the list owns it. For example, a drag of 30 px
		// right and 10 px down gives xDistance 30 over yDistance 10, so the parent is told not to
		// intercept and the list does not scroll. Returning false still lets the pager handle the
		// event itself.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    mViewPager.getGestureDetector().onTouchEvent(event);
			    final float x = event.getRawX();  
			    final float y = event.getRawY();  
			       
			     switch (event.getAction()) { 
			     case MotionEvent.ACTION_DOWN:   
			         userScroll = true;
			         xDistance=yDistance=0f;  
			            mLastMotionX = x;   
			            mLastMotionY=y;     
			            // 继续执行ACTION_MOVE的处理
			      case MotionEvent.ACTION_MOVE:
				      float xDiff = Math.abs(x - mLastMotionX);   
				      float yDiff = Math.abs(y - mLastMotionY);  
				         
				      xDistance+=xDiff;
				      yDistance+=yDiff;  
				         
				      // The near-equality test covers the down event, where both sums are still 0,
				      // so the pager claims the gesture until the movement turns vertical.
				      if(xDistance>yDistance||Math.abs(xDistance-yDistance)<0.00001f){  
				          mIsBeingDragged = true;   
				          mLastMotionX = x;   
				          mLastMotionY=y;  
				          v.getParent().requestDisallowInterceptTouchEvent(true);    
				         }else{  
				          mIsBeingDragged = false; 
				          v.getParent().requestDisallowInterceptTouchEvent(false);
				         }  
			    break;
			    // Cancel and up both clear userScroll, so the next timer tick advances the pager
			    // again.
			    case MotionEvent.ACTION_CANCEL:
				      userScroll = false;
				      if(mIsBeingDragged){
				          v.getParent().requestDisallowInterceptTouchEvent(false);
				      }
				      break;  
			    case MotionEvent.ACTION_UP: userScroll = false;break;
			            default:break;  
			         }  
			         return false;  
			}
		});
	}
	private void loadmore(){
		// Example: the first call has more=10, so start_new=10 and more=20. The next call gives
		// start_new=20 and more=30.
		start_new=more;
		more+=10;
		loaddata();
	}
	/**
	 * The header is position 0, so a row's data sits at position-1; position 1, for example, opens
	 * apkList entry 0.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 忽略头部和底部View的点击
		if (position < 1 || position > apkList.size()) {
			return;
		}
		Intent intent=new Intent(getActivity(),Informationactiviyt.class);
		intent.putExtra("text", "理容");
		String title=apkList.get(position-1).title;
		String time=apkList.get(position-1).time;
		String love=apkList.get(position-1).love;
		String tid=apkList.get(position-1).tid;
		String iconUrl=apkList.get(position-1).iconUrl;
		String information=apkList.get(position-1).information;
		intent.putExtra("iconUrl", iconUrl);
		intent.putExtra("title",title);
		intent.putExtra("time",time);
		intent.putExtra("love",love);
		intent.putExtra("tid",tid);
		intent.putExtra("information",information);
		startActivity(intent);
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	/**
	 * Lights the dot for position%2 and sends the page number as the message what, so the handler
	 * can update the caption. After the loop, img refers to the second dot.
	 */
	@Override
	public void onPageSelected(int position) {
		Message msg=new Message();
		for(int i=0;i<2;i++){
			img=(ImageView) mIndicatorLayout.getChildAt(i).findViewById(R.id.img);
			if(i==position%2){
				img.setImageResource(R.drawable.indicator_selected);
			}else{
				img.setImageResource(R.drawable.indicator_normal);
			}
		}
		currentPage=position;
		msg.what=currentPage;
		handler.sendMessage(msg);
	}
	/**
	 * The timer, paging and caption updates all run through this handler, on the thread that
	 * created the fragment.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages 20, 33 and 34 are handled by value; below that, any message whose what
			// equals currentPage also sets the caption.
			switch (msg.what) {
			case 20:
				loadmore();
				break;
			case 33:
				img.setImageResource(R.drawable.indicator_selected);
				mText_icon.setText(iconlist.get(currentPage%2).title);
				break;
			case 34:
				img.setImageResource(R.drawable.indicator_normal);
				mText_icon.setText(iconlist.get(currentPage%2).title);
				break;
			}
			
			// currentPage%2 reads index 0 or 1, so this needs at least two entries in iconlist.
			if(msg.what==currentPage&&iconlist.size()>1){
					mText_icon.setText(iconlist.get(currentPage%2).title);
			}
		};
	};
	/**
	 * ViewPager的适配器
	 *
	 */
	public class MyAdapter extends PagerAdapter {


		/**
		 * The large count lets two slides appear endless, since positions map onto slides by
		 * modulo.
		 */
		@Override
		public int getCount() {
			return 80000 ;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Each position inflates a new view. The image is picked with position%urllist.size();
		 * with two URLs, position 4001 shows the second one.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
				View layout=minflater.inflate(R.layout.pager_item, null);
				ImageView image=(ImageView) layout.findViewById(R.id.imageView_title_guanggao);
				if(urllist.size()>1){
					mImageLoader.loadImage(urllist.get(position%urllist.size()), image, R.drawable.detail_background_default);
				}
				ViewGroup p = (ViewGroup)layout.getParent();
				if(p != null) {
					p.removeView(layout);
				}
				mViewPager.addView(layout);
			return layout;
		}

		/**
		 * Pairs with instantiateItem: it removes from mViewPager the view that was added there.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			View layout=(View) object;
			mViewPager.removeView(layout);
		}
	}
	/**
	 * 定时切换ViewPager的页面，用户触摸时不切换
	 */
	private Runnable runnableRef = new Runnable() {

		@Override
		public void run() {


			if (!userScroll) {
				
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			}
			// 计时再次运行，达到周而复始的目的
			handler.postDelayed(this, 4000);
		}
	};
	/**
	 * isload lets the next onCreateView show the rows already held in apkList instead of
	 * requesting them again.
	 */
	@Override
	public void onStop() {
		isload=true;
		handler.removeCallbacks(runnableRef);
		super.onStop();
	}
	/**
	 * The timer is stopped first, so no tick reaches the pager after it is set to null below.
	 */
	@Override
	public void onDestroy() {
		handler.removeCallbacks(runnableRef);
		((ViewGroup)layout).removeAllViews();
		mViewPager.removeAllViews();
		mViewPager=null;
		layout=null;
		System.gc();
		super.onDestroy();
	}
	/**
	 * Example: with 5 as the first visible item and 7 items visible, lastItem is 11, which equals
	 * apkList.size()+1 when 10 rows are loaded, so the footer is on screen.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastItem=firstVisibleItem+visibleItemCount-1;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The page request goes through the handler, so loadmore runs after this callback returns;
		// loading blocks a second trigger until onFinish.
		if(!loading && lastItem==apkList.size()+1&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			footview.setVisibility(View.VISIBLE);
			loading = true;
			handler.sendEmptyMessage(20);
		}
	}
	class Holder{ 
		ImageView imageView;
		TextView mTextView1;
		TextView mTextView2;
	}
}
