/*
 * Shows a list of entries fetched as JSON over HTTP ten at a time, with a footer row that asks for
 * the next page. onCreateView inflates the views and calls initData. initData either re-attaches
 * rows already held or checks the network and calls loaddata, whose response handler appends to
 * apkList, which the adapter reads directly. Scrolling to the footer while idle posts message 20
 * to the handler, which runs loadmore to move the offsets on before fetching again. Tapping a row
 * starts a detail activity with that row's fields as extras.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.belvinix.method.Params;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Joke_fragment extends Fragment implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	private View layout;

	/**
	 * Rows read by the adapter and by item clicks. Each successful response appends to this list;
	 * nothing shown here clears it, so rows survive a recreated view.
	 */
	private List<Datastore> apkList = new ArrayList<Datastore>();
	/**
	 * Offset that the next loadmore will ask for. It moves up by 10 on each call and back by 10
	 * when a later page fails.
	 */
	int more = 10;
	ListView mListView;
	/**
	 * Start offset sent with each request. It is also compared with apkList's size to tell whether
	 * the last page added any rows.
	 */
	int start_new = 0;
	// True while a page asked for from the footer is out, so reaching the footer again waits for it.
	boolean loading;
	/**
	 * Set by the first non-empty response, when the adapter is attached. From then on, failures
	 * roll the paging back and an empty page can hide the footer.
	 */
	private boolean first = false;
	private View footview;


	private TextView mTextmore;
	private RelativeLayout m_bg;
	/**
	 * Set in onStop. When the view is built again with rows already held, initData shows them
	 * without a new request.
	 */
	private boolean  isload;
	private List<Datastore> iconlist=new ArrayList<Datastore>();
	private LayoutInflater minflater;
	private ArrayList<View> mLayouts;
	private ImageWorker mImageLoader;
	private TextView mText_icon;
	private int currentPage;
	private Myadetr adapter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		minflater = inflater;
		mLayouts = new ArrayList<View>();
		mImageLoader = new ImageFetcher(minflater.getContext());
		mImageLoader.setImageCache(ImageCache
				.getInstance(minflater.getContext()));
		findview();
		initData();
		return layout;

	}
	//初始化数据
	private void initData() {
		// No earlier stop and no rows, or a stop with no rows, both go to the network check and
		// fetch. A stop with rows only re-attaches a new adapter. The last branch covers rows held
		// while isload is still false: it fetches nothing and shows the background.
		if ((!isload)&& (apkList.size()==0)) {
			note_Intent(getActivity());
		} else if (isload&& apkList.size()>0) {
			adapter = new Myadetr();
			mListView.setAdapter(adapter);
			m_bg.setVisibility(View.GONE);
		}else if (isload&& apkList.size()==0) {
			note_Intent(getActivity());
		} else {
			Toast.makeText(getActivity(), "请检查您的网络！", Toast.LENGTH_SHORT).show();
			m_bg.setVisibility(View.VISIBLE);
		}
	}
	//网络判断
	public boolean note_Intent(Context context) {
		
		boolean isnote = false;
		ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); // 获取网络服务
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network. In that case tapping
		// the background clears isload and runs this check again, and the return value tells
		// whether a fetch was started.
		if (networkinfo == null || !networkinfo.isAvailable()) {
			// 网络不可用
			isnote = false;
			Toast.makeText(context.getApplicationContext(),
					"当前网络不可用 ,点击页面重新加载！", Toast.LENGTH_SHORT).show();
			m_bg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					isload= false;
					note_Intent(getActivity());
				}
			});
		} else {
			// 网络可用
			isnote = true;
			loaddata();

		}
		return isnote;
	}
	
	//从网络获取数据
	private void loaddata() {
		Log.i("again", "again");
		AsyncHttpClient ahc = new AsyncHttpClient();
		// The same random string is sent as the rs header and passed into the request parameters.
		// The limit of 10 matches the step used by loadmore.
		String rs = Params.getInstance().getRandomString();
		String start = start_new + "";
		String limit = "10";
		ahc.addHeader("rs", rs);
		ahc.get("http://www.app-data.example/plus/getappdata.php", Params
				.getInstance().getJokelist(rs, start, limit),
				new JsonHttpResponseHandler() {
					@Override
					public void onFinish() {
						// Ends the page that the footer asked for, whatever the answer was.
						loading = false;
					}

					//失败
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A failure before any rows were shown only shows a message, and the
						// paging counters stay as they are.
						if (!first) {
							Toast.makeText(minflater.getContext(), "加载失败！", Toast.LENGTH_SHORT).show();
						}
						//再次加载
						if (first ) {
							if (apkList.size() > 0) {
								Toast.makeText(minflater.getContext(), "加载失败！", Toast.LENGTH_SHORT).show();
								start_new--;
								more -= 10;
							}
						}

						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// getString throws JSONException on a missing key. That stops the
							// loop, but rows parsed before it stay in apkList and are still shown
							// below.
							JSONArray array = response.getJSONArray("arclist");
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
								
								String comefrom=jsonObject.getString("comefrom");

								Datastore ds = new Datastore(love, information,
										time, title, stype, iconUrl, tid,
										comefrom);

								apkList.add(ds);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only the first non-empty response creates and attaches the adapter.
						// Later pages just notify the existing one.
						if (apkList.size()>0&!first) {
							adapter = new Myadetr();
							mListView.setAdapter(adapter);
							first = true;
							m_bg.setVisibility(View.GONE);
						}
						//无值
						if ((apkList.size()==0)&!first) {
							Toast.makeText(minflater.getContext(), "暂无数据", Toast.LENGTH_SHORT).show();
						}
						// Example: after the first loadmore start_new is 10; if that page adds
						// nothing the list still holds 10 rows, 10 equals start_new, and the footer
						// is hidden.
						if ((first&&apkList.size()<=start_new)) {
							footview.setVisibility(View.GONE);
							
						}else if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}

				});

	}

	private void findview() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The footer is added below, before any adapter is set, which older Android versions
		// require for addFooterView.
		layout = inflater.inflate(R.layout.fragment1_buju, null);
		footview = inflater.inflate(R.layout.footview, null);
		mListView = (ListView) layout.findViewById(R.id.listView1);
		m_bg = (RelativeLayout) layout.findViewById(R.id.re_bg_buju);
		mListView.addFooterView(footview);
		
		//footview
		mTextmore = (TextView) footview.findViewById(R.id.text_foot_load);
		footview.findViewById(R.id.footview_more_click).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				});
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
	}

	class Myadetr extends BaseAdapter {
		@Override
		public int getCount() {
			return apkList.size();
		}

		@Override
		public Object getItem(int position) {
			return apkList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;
			// A recycled row keeps its Holder in the tag, so findViewById runs only when a row is
			// first inflated.
			if (convertView == null) {
				holder = new Holder();
				convertView = minflater.inflate(R.layout.joke_item, null);
				holder.mText_title = (TextView) convertView
						.findViewById(R.id.text_joke_title);
				holder.mText_info = (TextView) convertView
						.findViewById(R.id.text_joke_info);
				holder.mText_love = (TextView) convertView
						.findViewById(R.id.text_joke_love);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The row's text comes straight from apkList at this position. The title is trimmed
			// before it is shown.
			Datastore postInfo = apkList.get(position);
			String title=postInfo.title.trim();
			holder.mText_title.setText(title);
			holder.mText_info.setText(postInfo.information);
			holder.mText_love.setText(postInfo.love + "  喜欢");

			return convertView;
		}

	}

	class Holder {
		TextView mText_title;
		TextView mText_love;

		TextView mText_info;
	}

	// 加载更多
	private void loadmore() {
		// Example: with more at 10 this asks from 10 and moves more to 20; the next call asks from
		// 20.
		start_new = more;
		more += 10;
		Log.i("", start_new + "##" + more);

		loaddata();

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// With no header views, list positions match apkList indexes, so position picks the row
		// directly.
		Intent intent=new Intent(getActivity(),Informationactiviyt.class);
		intent.putExtra("text", "幽默");
		String title=apkList.get(position).title;
		String time=apkList.get(position).time;
		String love=apkList.get(position).love;
		String tid=apkList.get(position).tid;
		String iconUrl=apkList.get(position).iconUrl;
		String information=apkList.get(position).information;
		intent.putExtra("iconUrl", iconUrl);
		intent.putExtra("title", title);
		intent.putExtra("time", time);
		intent.putExtra("love", love);
		intent.putExtra("tid", tid);
		intent.putExtra("information", information);
		startActivity(intent);
	}
	@Override
	public void onStop() {
		// Lets initData reuse the rows already held instead of fetching again when the view is
		// recreated.
		isload= true;
		super.onStop();
	}
	@Override
	public void onDestroy() {
		((ViewGroup)layout).removeAllViews();
		layout=null;
		System.gc();
		super.onDestroy();
	}

	private int lastItem;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with first 5 and 6 items visible, lastItem is 10. With 10 rows, that is the
		// footer's index.
		lastItem=firstVisibleItem+visibleItemCount-1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// the footer sits at index apkList.size(); reaching it while idle loads the next page
		if (!loading && (lastItem==apkList.size())&&(scrollState==SCROLL_STATE_IDLE)) {
			// The footer is shown again here because a response that added nothing may have hidden
			// it.
			footview.setVisibility(View.VISIBLE);
			loading = true;
			// Loading is not started directly. The handler runs loadmore when it processes message
			// 20 on the thread it was created on.
			handler.sendEmptyMessage(20);
		}
	}

	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 20 is the only case that acts. Other values fall through to the currentPage
			// check below.
			switch (msg.what) {
			case 20:
				loadmore();
			
				break;

			default:
				break;
			}
			if (msg.what==currentPage) {
				//set text 
				if (iconlist.size()>1) {
					// The size check keeps index currentPage % 2 in range, which is 0 or 1 for
					// non-negative currentPage.
					mText_icon.setText(iconlist.get(currentPage%2).title);
				}
				
			}
		}

	};
}
