/*
 * Shows one article inside a WebView and lets the reader save it as a favourite, like it, share it
 * or jump to a related article. onCreate copies the article fields from the launching Intent,
 * checks the local favourites database and loads the article page. Each time a page finishes
 * loading, image-click hooks are injected and the related list is fetched. Clicking a related item
 * swaps tid and the other article fields in place, reloads the WebView and lets the page-finished
 * callback refill the list. The like counter `lover`, the share image path `key_url` and the
 * favourite flag `storeif` are shared by these paths.
 */
package com.example.belvinix;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.milanor.cache.cache.ImageCache;
import com.milanor.cache.cache.loader.ImageFetcher;
import com.milanor.cache.cache.loader.ImageWorker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belvinix.db.DBHelper;
import com.belvinix.info.Datastore;
import com.belvinix.info.Titleshouye;
import com.belvinix.method.MyListview;
import com.belvinix.method.Params;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Informationactiviyt extends Activity implements View.OnClickListener,Handler.Callback,PlatformActionListener,AdapterView.OnItemClickListener {
	/**
	 * What codes for handleMessage(Message): arg1 picks the share result for MSG_ACTION_CCALLBACK,
	 * and obj carries the NotificationManager for MSG_CANCEL_NOTIFY.
	 */
	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;

	private TextView tv_title, tv_time, tv_numb;
	private ScrollView mScrollView;
	private WebView mWebView;
	private String text, title, time, love,information;
	/**
	 * Static, so the like count is shared by every instance of this activity; both getloveback and
	 * storedata read it.
	 */
	private static int lover;
	private String iconUrl;
	private TextView textView_lvoe;
	/**
	 * Related articles parsed by loaddata and shown by Myadater; it is cleared before each refill
	 * and on each related-item click.
	 */
	private ArrayList<Datastore> iconlist = new ArrayList<Datastore>();
	private ImageWorker mImageLoader;
	private ImageView mImageCache;
	private Myadater adaterr;
	private MyListview mListView;
	private Datastore datastore;
	private RelativeLayout mRelativeLayout;
	private ImageView logo_tit;
	private List<Titleshouye> newk = new ArrayList<Titleshouye>();
	private ImageView storeimg;
	private  String titlestore;
	/**
	 * True once the current title is found in the favourites table or has just been saved; onClick
	 * uses it to block a second insert.
	 */
	private boolean storeif;
	private  String tid;
	/**
	 * Set by onItemClick so that the next successful loaddata also calls loadtextdata to refresh
	 * the category logo for the new article.
	 */
	private boolean fisrt;
	/**
	 * Base article address; tid is appended both for the first load and for the shared link.
	 */
	private  String news_url = "http://www.newsapp.example/plus/getappdata.php?ver=1&model=article&tid=";
	private   String news_url_first;
	
	/**
	 * Local cache path of the article image handed to the share dialog; it stays null when iconUrl
	 * does not end in "jpg".
	 */
	private static String key_url;
	
	/**
	 * Likes sent from this screen for the current article, capped at 6 in onClick and reset when a
	 * related article is opened.
	 */
	private int love_byself = 0;
	private ImageView mDonghua;

	/**
	 * The "love" extra must parse as an int and "title" must be non-null, or onCreate throws.
	 * queryData runs after initView because it compares against tv_title, which initView fills.
	 * The text extra picks the logo; for the first label tested, the real category is fetched by
	 * loadtextdata, and an unmatched label leaves the layout's default logo.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informationactiviyt);
		WindowManager wm = getWindowManager();
		wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		mImageLoader = new ImageFetcher(this);
		mImageLoader.setImageCache(ImageCache.getInstance(this));
		Intent intent = getIntent();
		text = intent.getStringExtra("text");
		title = intent.getStringExtra("title").trim();
		time = intent.getStringExtra("time");
		love = intent.getStringExtra("love");
		lover = Integer.valueOf(love);
		iconUrl = intent.getStringExtra("iconUrl");
		tid = intent.getStringExtra("tid");
		information = intent.getStringExtra("information");
		Log.e("tid", tid);
		// Only news_url_first is used for the first load; news_url keeps the base so that
		// showShare can append the current tid again.
		news_url_first = news_url + tid;
		Log.e("", news_url);
		maketupian();
		initView();
		queryData();

		if(text.equals("精华")){
			loadtextdata();
		}else if(text.equals("新闻")){
			logo_tit.setImageResource(R.drawable.life_news);
		}else if(text.equals("娱乐")){	
			logo_tit.setImageResource(R.drawable.life_yule);
		}else if(text.equals("汽车")){
			logo_tit.setImageResource(R.drawable.life_car);
		}else if(text.equals("数码")){
			logo_tit.setImageResource(R.drawable.life_digit);
		}else if(text.equals("泡妞")){
			logo_tit.setImageResource(R.drawable.life_fuck);
		}else if(text.equals("服饰")){
			logo_tit.setImageResource(R.drawable.life_fushi);
		}else if(text.equals("理容")){
			logo_tit.setImageResource(R.drawable.life_lirong);
		}else if(text.equals("图片")){
			logo_tit.setImageResource(R.drawable.life_pic);
		}else if(text.equals("幽默")){
			logo_tit.setImageResource(R.drawable.life_joke);
		}else if(text.equals("腕表")){
			logo_tit.setImageResource(R.drawable.life_watch);
		}else if(text.equals("人物")){
			logo_tit.setImageResource(R.drawable.life_humen);
		}
		initWebView();
	}

	/**
	 * Runs the UI refresh after onItemClick has copied a related article's fields: title and time
	 * are shown, the favourite state is checked against the new title, and the share image path is
	 * rebuilt from the new iconUrl.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 21:
				tv_title.setText(datastore.title);
				tv_time.setText(datastore.time);
				queryData();
				maketupian();
				break;
			default:
				break;
			}
		};
	};

	// 由图片地址推出本地缓存文件路径，供分享使用
	private void maketupian() {
		key_url = null;
		// The path keeps everything after the first 50 characters of the URL; for example, a
		// 60-character URL ending in ".jpg" contributes its last 10 characters after "cache_". Any
		// other ending leaves key_url null.
		if (iconUrl.substring(iconUrl.length() - 3).equals("jpg")) {
			key_url = iconUrl.substring(50);
			key_url = "/mnt/sdcard/CacheDir/images/cache_" + key_url;
		}
	}

	// 精华文章：从服务器取分类名并设置标题图标
	private void loadtextdata() {
		AsyncHttpClient ahc = new AsyncHttpClient();
		String rs = Params.getInstance().getRandomString();
		ahc.addHeader("rs", rs);
		ahc.get("http://www.newsapp.example/plus/getappdata.php",
				Params.getInstance().getShouyetite(rs, tid),
				new JsonHttpResponseHandler() {
					// Stays empty when the response lacks "typename", so the chain below falls
					// through to the default logo.
					private String typename = "";

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A failed request also shows the default logo, so the header is never
						// left blank for this category.
						logo_tit.setImageResource(R.drawable.life_shouye);
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							typename = response.getString("typename");
							Titleshouye nk = new Titleshouye(title);
							newk.add(nk);

						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if (typename.equals("新闻")) {
							logo_tit.setImageResource(R.drawable.life_news);
						} else if (typename.equals("娱乐")) {
							logo_tit.setImageResource(R.drawable.life_yule);
						} else if (typename.equals("汽车")) {
							logo_tit.setImageResource(R.drawable.life_car);
						} else if (typename.equals("数码")) {
							logo_tit.setImageResource(R.drawable.life_digit);
						} else if (typename.equals("泡妞")) {
							logo_tit.setImageResource(R.drawable.life_fuck);
						} else if (typename.equals("服饰")) {
							logo_tit.setImageResource(R.drawable.life_fushi);
						} else if (typename.equals("理容")) {
							logo_tit.setImageResource(R.drawable.life_lirong);
						} else if (typename.equals("图片")) {
							logo_tit.setImageResource(R.drawable.life_pic);
						} else if (typename.equals("幽默")) {
							logo_tit.setImageResource(R.drawable.life_joke);
						} else if (typename.equals("腕表")) {
							logo_tit.setImageResource(R.drawable.life_watch);
						} else if (typename.equals("人物")) {
							logo_tit.setImageResource(R.drawable.life_humen);
						} else {
							logo_tit.setImageResource(R.drawable.life_shouye);
						}
					}
				});
	}

	/**
	 * Fetches the related-article list for the current tid; onPageFinished calls it, so it runs
	 * after every page load, including loads started by onItemClick.
	 */
	private void loaddata() {
		AsyncHttpClient ahc = new AsyncHttpClient();
		String rs = Params.getInstance().getRandomString();
		ahc.addHeader("rs", rs);
		ahc.get("http://www.newsapp.example/plus/getappdata.php",
				Params.getInstance().getLove(rs, "0", "4", tid),
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(Informationactiviyt.this, "连接失败，请检查网络设置！", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						try {
							JSONArray array = response.getJSONArray("arclist");
							// The list is cleared only after "arclist" has been read, so a
							// response without that array leaves the old items in place. A bad
							// item stops the loop and keeps the items parsed before it.
							iconlist.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array
										.getJSONObject(i);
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
										time, title, stype, iconUrl, tid,comefrom);
								iconlist.add(ds);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// An empty result leaves the adapter, the list header and the list
						// unchanged.
						if (iconlist.size() > 0) {
							adaterr = new Myadater();
							// After a related-item click the category of the new tid may differ,
							// so the logo is fetched again.
							if(fisrt){
								loadtextdata();
							}
							textView_lvoe.setVisibility(View.VISIBLE);
							mListView.setAdapter(adaterr);
						}
					}
				});
	}

	private void initView() {
		mScrollView = (ScrollView) findViewById(R.id.scrollView1);
		logo_tit = (ImageView) findViewById(R.id.logo_title);
		mDonghua = (ImageView) findViewById(R.id.donghua);
		
		mListView = (MyListview) findViewById(R.id.listView_love);
		mListView.setOnItemClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		storeimg = (ImageView) findViewById(R.id.image_store);
		storeimg.setOnClickListener(this);
		findViewById(R.id.image_love).setOnClickListener(this);
		findViewById(R.id.image_share).setOnClickListener(this);
		findViewById(R.id.image_number).setOnClickListener(this);
		findViewById(R.id.image_more).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.textvv_title);
		textView_lvoe = (TextView) findViewById(R.id.textView_lvoe);
		tv_title.setText(title);
		tv_time = (TextView) findViewById(R.id.textvv_time);
		tv_time.setText(time);
		tv_numb = (TextView) findViewById(R.id.textvv_numb);
		// lover was set from the Intent before initView runs, so the count shows at once.
		tv_numb.setText(lover + "");

		mRelativeLayout = (RelativeLayout) findViewById(R.id.webview_error);
	}

	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.webView1);
		if (!TextUtils.isEmpty(news_url_first)) {
			WebSettings settings = mWebView.getSettings();
			setSettings(settings);
			// Registered only from API 17, the level from which methods must carry
			// @JavascriptInterface to be reachable from page script. The name "imagelistner" must
			// match the one used in the script injected by addImageClickListner.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				mWebView.addJavascriptInterface(new JavascriptInterface(
						getApplicationContext()), "imagelistner");
			}
			mWebView.setWebChromeClient(new MyWebChromeClient());
			mWebView.setWebViewClient(new MyWebViewClient());
			mWebView.loadUrl(news_url_first);
		}
	}

	/**
	 * JavaScript must be on for the injected image-click script to run; zoom is turned off and the
	 * layout is forced into a single column.
	 */
	private void setSettings(WebSettings settings) {
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.setBackgroundColor(getResources().getColor(R.color.bagck));
		settings.setSupportZoom(false);// 不支持缩放
		settings.setBuiltInZoomControls(false);// 不显示缩放按钮
		settings.setDomStorageEnabled(true);
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		settings.setDatabaseEnabled(true);
	}

	/**
	 * 监听WebView中的所有图片点击事件，并拿到其对应的url值
	 */
	private void addImageClickListner() {
		// Builds one comma-joined string of every img src, each followed by a comma, then binds
		// each image's click to call thisImage with its own src and then openImage with the full
		// string. The order matters because openImage sends the Intent that thisImage filled.
		mWebView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\");"
				+ "var imgurl=''; "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "imgurl+=objs[i].src+',';    objs[i].onclick=function()      "
				+ "{          window.imagelistner.thisImage(this.src);          "
				+ "window.imagelistner.openImage(imgurl);      }  }" + "})()");
	}

	/**
	 * Feeds iconlist to the related-article list, reusing row views through Holder.
	 */
	public class Myadater extends BaseAdapter {
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return iconlist.size();
		}

		@Override
		public Object getItem(int position) {
			return iconlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = getLayoutInflater().inflate(R.layout.love_item,
						null);
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.img_love);
				holder.mInfo_love = (TextView) convertView
						.findViewById(R.id.love_info);
				holder.title_love = (TextView) convertView
						.findViewById(R.id.title_love);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Datastore postInfo = iconlist.get(position);
			holder.title_love.setText(postInfo.title.trim());
			holder.mInfo_love.setText(postInfo.information);
			// Only URLs ending in "jpg" start an image load; for other rows a recycled view keeps
			// whatever image it held before.
			if (postInfo.iconUrl.substring(postInfo.iconUrl.length() - 3).equals("jpg")) {
				mImageLoader.loadImage(postInfo.iconUrl, holder.mImageView,
						R.drawable.item_default_img_tuji);
			}
			return convertView;
		}
	}

	class Holder {
		TextView title_love;
		TextView mInfo_love;

		ImageView mImageView;
	}

	/**
	 * Bridge called from page script; both methods share one Intent, so the "index" extra set by
	 * thisImage is still present when openImage starts the viewer.
	 */
	public class JavascriptInterface {
		private Context context;
		Intent intent = new Intent();

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * 点击大图监听
		 */
		@android.webkit.JavascriptInterface
		public void thisImage(String index) {
			intent.putExtra("index", index);
		}

		/**
		 * 打开图片预览
		 */

		@android.webkit.JavascriptInterface
		public void openImage(String img) {
			// String.split drops trailing empty strings, so "a.jpg,b.jpg," yields exactly two URLs
			// despite the trailing comma the script adds.
			String[] imgs = img.split(",");
			ArrayList<String> imgsUrl = new ArrayList<String>();
			for (String s : imgs) {
				imgsUrl.add(s);
				Log.i("图片的URL>>>>>>>>>>>>>>>>>>>>>>>", s);
			}
			intent.putStringArrayListExtra("infos", imgsUrl);
			intent.setClass(context, ImageShowActivity.class);
			// The context is the application context, which can only start an activity with
			// FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		// 当Page加载完成后回调, 此方法在页面加载完毕时调用
		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs each time a page finishes: the hooks are injected into the new DOM, the WebView
			// is shown, and the related list for the current tid is requested.
			view.getSettings().setJavaScriptEnabled(true);
			addImageClickListner();
			mWebView.setVisibility(View.VISIBLE);
			loaddata();
			super.onPageFinished(view, url);
		};

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Shows the error overlay; onItemClick hides it again before loading another article.
			Toast.makeText(Informationactiviyt.this, "访问失败,请检查网络！", Toast.LENGTH_LONG).show();
			mRelativeLayout.setVisibility(View.VISIBLE);

			super.onReceivedError(null, 1, "访问失败", null);
		}

	}

	private class MyWebChromeClient extends WebChromeClient {
		// 当Page的加载进度改变时回调
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		// 当接受到web title后回调
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The page title replaces the header text, and queryData, the title check in
			// onItemClick and the share title all read this view.
			tv_title.setText(title);
		}

		// 设置app的touch icon
		@Override
		public void onReceivedTouchIconUrl(WebView view, String url,
				boolean precomposed) {
			super.onReceivedTouchIconUrl(view, url, precomposed);
		}

	}

	/**
	 * Scans every saved favourite and stops at the first title equal to the header text. Each
	 * non-matching row resets the flag and icon, so only a match ends with the collected icon;
	 * with no rows, neither the flag nor the icon is touched.
	 */
	private void queryData() {
		DBHelper helper = new DBHelper(getApplicationContext());
		Cursor cursor = helper.query();
		while (cursor.moveToNext()) {
			
			titlestore = cursor.getString(cursor.getColumnIndex("title"));
			Log.e("titlestore",titlestore);
			if (tv_title.getText().toString().trim().equals(titlestore)) {
				storeif = true;
				storeimg.setImageResource(R.drawable.detail_collected);
				break;
			} else {
				storeif = false;
				storeimg.setImageResource(R.drawable.detail_collect);
			}
		}
		cursor.close();
		helper.close();
	}

	// 收藏，把数据存到本地数据库
	private void storedata() {
		// The like count is saved from lover, so likes made here are included; title is trimmed to
		// match the trimmed header compared by queryData.
		love = String.valueOf(lover);
		ContentValues values = new ContentValues();
		values.put("title", title.trim());
		values.put("time", time);
		values.put("iconUrl", iconUrl);
		values.put("text", text);// 分类名
		values.put("love", love);
		values.put("tid", tid);
		values.put("information", information);
		DBHelper helper = new DBHelper(getApplicationContext());
		helper.insert(values);
		storeimg.setImageResource(R.drawable.detail_collected);
		storeif = true;
		Toast.makeText(this, "收藏成功！", Toast.LENGTH_SHORT).show();
		helper.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_store:
			if (storeif) {
				Toast.makeText(this, "您已收藏过！", Toast.LENGTH_SHORT).show();
			} else {
				storedata();
			}
			break;
		case R.id.image_love:
			// The cap is counted on tap, before the request returns, so six taps block further
			// likes even if some requests failed.
			if(love_byself==6){
				Toast.makeText(this, "休息一下呗！", Toast.LENGTH_SHORT).show();
			}else{
				getloveback();
				love_byself++;
			}
			break;
		case R.id.image_share:
			showShare();
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	private class LoadMainTabTask implements Runnable {
		@Override
		public void run() {
			mDonghua.setVisibility(View.GONE);
		}
	}
	/**
	 * Shows the like animation view and hides it after 1500 ms through LoadMainTabTask.
	 */
	private void donghuastart(){
		mDonghua.setVisibility(View.VISIBLE);
		Handler handler1 = new Handler();
		handler1.postDelayed(new LoadMainTabTask(), 1500);
	}

	// 更新服务器点赞数。
	private void getloveback() {
		// The like is sent as a GET carrying the random string both as the "rs" header and inside
		// the parameters built by Params.
		AsyncHttpClient ahc = new AsyncHttpClient();
		String rs = Params.getInstance().getRandomString();
		ahc.addHeader("rs", rs);
		ahc.get("http://www.newsapp.example/plus/getappdata.php",
				Params.getInstance().getloveback(rs, tid),
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(Informationactiviyt.this, "点赞失败！", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						donghuastart();
						// love_byself is increased right after the request is sent, so by the time
						// this runs the first like shows "+1"; the displayed total is then raised
						// locally instead of being read back from the server.
						Toast.makeText(Informationactiviyt.this, "+"+love_byself, Toast.LENGTH_SHORT).show();
						lover++;
						tv_numb.setText(lover + "");
					}
				});
	}

	/**
	 * The share dialog reads the current header, information and key_url, so after a related-item
	 * click it shares the new article; results come back through onComplete, onError and onCancel.
	 */
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 通知栏标题
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// 分享标题
		oks.setTitle(tv_title.getText().toString());
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.newsapp.example/");
		// text是分享文本
		oks.setText(information);
		// imagePath是图片的本地路径
		 oks.setImagePath(key_url);
		// 分享链接
		oks.setUrl(news_url+tid);
		// 评论
		oks.setComment("");
		// 网站名称
		oks.setSite(getString(R.string.app_name));
		// 网站地址
		oks.setSiteUrl(news_url+tid);
		// 分享结果回调到本页
		oks.setCallback(this);

		// 启动分享GUI
		 oks.show(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the share SDK that the share dialog started.
		ShareSDK.stopSDK(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Handler.Callback entry: MSG_TOAST shows msg.obj as text, MSG_ACTION_CCALLBACK maps arg1 1, 2
	 * and 3 to completed, failed and cancelled toasts, and MSG_CANCEL_NOTIFY cancels the
	 * notification whose id is arg1.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_TOAST:{
				String text = String.valueOf(msg.obj);
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			}
			break;
			case MSG_ACTION_CCALLBACK:{
				switch (msg.arg1) {
					case 1: {
						// 成功
						Toast.makeText(this, "分享完成", Toast.LENGTH_SHORT).show(); 
					}
					break;
					
					case 2: {
						// 失败
						Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show(); 
					}
					break;
					
					case 3: {
						// 取消
						Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show(); 
					}
					break;
				}
			}
			// Returning false tells the Handler the message was not fully consumed, as the other
			// cases also do.
			return false;
			case MSG_CANCEL_NOTIFY: {
				NotificationManager nm = (NotificationManager) msg.obj;
				if (nm != null) {
					nm.cancel(msg.arg1);
				}
			}
			break;
		}
		return false;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show(); 
	}
	
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Toast.makeText(this, "分享完成", Toast.LENGTH_SHORT).show(); 
	}
	
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show(); 
	}

	/**
	 * Opens a related article in this same screen instead of starting a new activity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mRelativeLayout.setVisibility(View.GONE);
		mWebView.clearHistory();
		datastore = iconlist.get(position);
		// Comparing with the header text stops the same article from loading twice.
		if (datastore.title.equals(tv_title.getText())) {
			Toast.makeText(this, "已是当前页！", Toast.LENGTH_SHORT).show();
		} else {

			tid = datastore.tid;
			// The page load is started before the fields are copied, but loaddata only runs once
			// the page finishes, by which time tid and the other fields hold the new article.
			fisrt = true;
			mWebView.loadUrl("http://www.newsapp.example/plus/getappdata.php?ver=1&model=article&tid="+tid);
			title = datastore.title;
			time = datastore.time;
			iconUrl = datastore.iconUrl;
			information = datastore.information;
			 love_byself = 0;
			// Code 21 makes the handler refresh the header, favourite state and share image path
			// from datastore, which was set just above.
			Message msg = new Message();
			msg.what = 21;
			handler.sendMessage(msg);
			lover = Integer.valueOf(datastore.love);
			tv_numb.setText(lover+ "");
			iconlist.remove(position);
			// The list is emptied so that the old related articles disappear until loaddata
			// refills it after the new page finishes.
			iconlist.clear();
			adaterr.notifyDataSetChanged();
			mScrollView.scrollTo(0, 0);

		}

	}
}
