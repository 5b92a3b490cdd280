/*
 * Shows a list of items fetched from the server ten at a time, under a header banner that rotates
 * two images. onCreateView builds the views through findview, then initData either starts both
 * requests through note_Intent or reuses rows kept from earlier, when onStop has set isload.
 * loaddata appends to apkList, and its first non-empty answer installs the adapter. Stopping the
 * scroll on the footer sends message 20 to the handler, which calls loadmore to move start_new and
 * more forward. loadicon fills iconlist and urllist and then calls showTitleFlash, which builds
 * the pager, the indicators and a runnable that advances a page every 4000 ms unless the user is
 * touching. Page changes go back through the handler to set the banner title.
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
import android.util.Log;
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
 * 精华 fragment
 */
public class Home_fragment extends Fragment implements AdapterView.OnItemClickListener,
        ViewPager.OnPageChangeListener, AbsListView.OnScrollListener {
    /**
     * Only the first inflater is kept, so views rebuilt later and the image loader share the same
     * context, which toasts also use.
     */
    private LayoutInflater minflater;
    private View layout, headview, footview;
    private Listview_normal adapter;
    private ListView mListView;
    private MyViewPager mViewPager;
    private LinearLayout mIndicatorLayout;
    private TextView mText_icon, mTextmore;
    private ImageView img;
    private RelativeLayout m_bg;
    /**
     * Offset that loadmore will ask for next; it moves in steps of 10 and drops back by 10 when a
     * later page fails.
     */
    int more = 10;
    /**
     * Offset sent by loaddata; 0 for the first page, then copied from more.
     */
    int start_new = 0;
    // True while a page asked for from the footer is out, so reaching the footer again waits for it.
    boolean loading;
    /**
     * Becomes true once a non-empty page has installed the adapter; until then loaddata treats
     * every answer as the first page.
     */
    private boolean first = false;
    /**
     * Every row fetched so far, in order; because of the header view, list position p shows
     * apkList.get(p - 1).
     */
    private List<Datastore> apkList = new ArrayList<Datastore>();
    /**
     * Banner entries; the title and click code read only indices 0 and 1.
     */
    private List<Datastore> iconlist = new ArrayList<Datastore>();
    /**
     * Banner image URLs, filled with exactly two entries per icon answer that has at least two
     * items.
     */
    private ArrayList<String> urllist = new ArrayList<String>();
    private ArrayList<View> mLayouts = new ArrayList<View>();
    /**
     * True while the pager holds the current gesture, so ACTION_CANCEL knows whether to hand
     * interception back to the list.
     */
    private boolean mIsBeingDragged = true;
    private float mLastMotionY;
    private float mLastMotionX;
    /**
     * Travel summed over one gesture, reset to 0 on each ACTION_DOWN.
     */
    private float xDistance;
    private float yDistance;
    /**
     * True between a press and its release or cancel; the rotation runnable skips its advance
     * while it is set.
     */
    private boolean userScroll;
    /**
     * Set in onStop, so the next onCreateView can rebuild from apkList without a new request.
     */
    private boolean isload;
    /**
     * Created once, with a shared image cache, in onCreateView.
     */
    private ImageWorker mImageLoader;
    private int REQUIRED_SIZE = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (minflater == null) {
            minflater = inflater;
            mImageLoader = new ImageFetcher(minflater.getContext());
            mImageLoader.setImageCache(ImageCache.getInstance(minflater.getContext()));
        }
        findview();
        initData();
        return layout;
    }

    /**
     * 初始化数据 获取数据
     */
    private void initData() {
        if (isload == false && apkList.size() == 0) {
            note_Intent(getActivity());
        } else if (isload == true && apkList.size() > 0) {
            showTitleFlash();
            adapter = new Listview_normal(minflater, apkList);
            mListView.setAdapter(adapter);
            m_bg.setVisibility(View.GONE);
        } else if (isload == true && apkList.size() == 0) {
            note_Intent(getActivity());
        } else {
            Toast.makeText(getActivity(), "请检查您的网络！", Toast.LENGTH_SHORT).show();
            m_bg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 判断网络
     *
     * @param context
     */
    public boolean note_Intent(final Context context) {
        // 获得系统的网络连接服务
        final ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkinfo = con.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isAvailable()) { // 当前网络不可用时
            Toast.makeText(getActivity(), "当前网络不可用 ,点击页面重新加载！",
                    Toast.LENGTH_SHORT).show();
            // Each failed check sets this listener again; a tap clears isload and repeats the
            // whole check, which starts the requests once a network is up.
            m_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isload = false;
                    note_Intent(getActivity());
                }
            });
            return false;
        } else {
            loaddata();// 联网加载listview
            loadicon();
            // Toasts when Wi-Fi is neither connected nor connecting.
            boolean wifistate = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .isConnectedOrConnecting();// 判断是否上WIFI
            if (wifistate == false) {
                Toast.makeText(context.getApplicationContext(),
                        "有可用的WIFI,建议您使用WIFI以减少流量！", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    }

    /**
     * 广告图片
     */
    private void loadicon() {
        String start="0";
        String perpage="2";
        AsyncHttpClient ahc = new AsyncHttpClient();
        // The same random string goes both in the "rs" header and into the query parameters built
        // by Params.
        final String rs = Params.getInstance().getRandomString();
        ahc.addHeader("rs", rs);
        ahc.get("http://www.newsapp.example/plus/getappdata.php",
                Params.getInstance().getHomeicon(rs, start, perpage),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(minflater.getContext(), "广告图片加载失败！", Toast.LENGTH_SHORT).show();
                        showTitleFlash();
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // A missing key throws and ends the loop; items parsed before it stay
                            // in iconlist.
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
                                String comefrom=jsonObject.getString("comefrom");
                                Datastore ds = new Datastore(love, information, time, title, stype, iconUrl, tid,comefrom);
                                iconlist.add(ds);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // With fewer than two items urllist stays empty, so the pages load no
                        // images and the click and title code do nothing.
                        if (iconlist.size() > 1) {
                            urllist.add(iconlist.get(0).iconUrl);
                            urllist.add(iconlist.get(1).iconUrl);
                        }
                        showTitleFlash();
                    }
                });
    }

    /**
     * 加载服务器数据 联网
     *
     */
    private void loaddata() {
        AsyncHttpClient ahc = new AsyncHttpClient();
        final String rs = Params.getInstance().getRandomString();
        // The offset is captured as text when the request starts, so later changes to start_new do
        // not alter this request.
        final String start = "" + start_new;
        final String perpage = "" + 10;
        ahc.addHeader("rs", rs);
        ahc.get("http://www.newsapp.example/plus/getappdata.php",
                Params.getInstance().getHomelist(rs, start, perpage),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFinish() {
                        // Ends the page that the footer asked for, whatever the answer was.
                        loading = false;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Before any page has been shown, every failure only toasts; the rollback
                        // below applies only after the adapter exists.
                        if (!first) {
                            Toast.makeText(minflater.getContext(), "加载失败！",
                                    Toast.LENGTH_SHORT).show();
                        }
                        if (first && apkList.size() > 0) {
                            Toast.makeText(minflater.getContext(), "加载失败！",
                                    Toast.LENGTH_SHORT).show();
                            // Rolls back the page that failed. loadmore rebuilds start_new from
                            // more, so undoing more is what makes the same page be asked for
                            // again: after a failed start 20, more goes from 30 to 20 and the
                            // retry again starts at 20.
                            start_new = start_new - 1;
                            more = more - 10;
                        }
                        // Hides the footer on any failure, so a later idle scroll on the list end
                        // can show it again.
                        footview.setVisibility(View.GONE);
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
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
                                String comefrom=jsonObject.getString("comefrom");//来源
                                Datastore ds = new Datastore(love, information, time, title, stype, iconUrl, tid,comefrom);
                                apkList.add(ds);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Example: a short list of 15 rows makes loadmore ask from 20; an empty
                        // answer leaves 15 < 20 and toasts "no more". With 20 rows and an empty
                        // answer from 20, size equals start_new and only the footer hides. Ten new
                        // rows reach the last branch and refresh the adapter, leaving the footer
                        // as it is.
                        if (apkList.size() > 0 && first == false) {
                            adapter = new Listview_normal(minflater, apkList);
                            mListView.setAdapter(adapter);
                            first = true;
                            m_bg.setVisibility(View.GONE);
                        } else if (apkList.size() == 0 && first == false) {
                            Toast.makeText(minflater.getContext(), "暂无数据", Toast.LENGTH_SHORT)
                                    .show();
                        } else if (first == true && apkList.size() == start_new) {
                            footview.setVisibility(View.GONE);
                        } else if (first == true && apkList.size() < start_new) {
                            Toast.makeText(minflater.getContext(), "没有更多数据了！", Toast.LENGTH_SHORT).show();
                            footview.setVisibility(View.GONE);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * 设置viewpapger
     */
    public void showTitleFlash() {
        // An icon answer that arrives after onDestroy finds no banner left to fill.
        if (mViewPager == null) {
            return;
        }
        if (mIndicatorLayout != null) {
            // Cleared first because this runs from initData and again from each banner response,
            // and each run adds two indicators.
            mIndicatorLayout.removeAllViews();
        }
        if (mViewPager != null)
            mViewPager.removeAllViews();
        // Two passes give one indicator per banner image, matching the % 2 used by the pager, the
        // title and the indicator code.
        for (int i = 0; i < 2; i++) {
            View indicatorView = minflater.inflate(R.layout.indicator, null);
            mIndicatorLayout.addView(indicatorView);
            View layout = minflater.inflate(R.layout.pager_item, null);
            // mLayouts is never cleared; destroyItem removes the page it is handed instead.
            mLayouts.add(layout);
        }
        // A fresh adapter on each call makes the pager recreate its pages, which picks up URLs
        // that have just arrived.
        MyAdapter myAdapter = new MyAdapter();
        mViewPager.setAdapter(myAdapter);
        // Removing before posting keeps a single rotation loop; each call would otherwise start
        // another chain that reposts every 4000 ms.
        handler.removeCallbacks(runnableRef);
        handler.post(runnableRef);
        // The adapter reports 80000 pages; starting at 4000 leaves room to swipe both ways, and
        // 4000 % 2 = 0 shows the first banner.
        mViewPager.setCurrentItem(4000);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOnSimpleClickListener(new MyViewPager.onSimpleClickListener() {
            @Override
            public void setOnSimpleClickListenr(int id) {
                // The id is used directly as an index into iconlist, so this needs at least two
                // banner entries.
                if (iconlist.size() > 1) {
                    Intent intent = new Intent(getActivity(),
                            Informationactiviyt.class);
                    intent.putExtra("text", "精华");
                    String title = iconlist.get(id).title;
                    String time = iconlist.get(id).time;
                    String love = iconlist.get(id).love;
                    String tid = iconlist.get(id).tid;
                    String iconUrl = iconlist.get(id).iconUrl;
                    String information = iconlist.get(id).information;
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
    }

    /**
     * Inflates the root, header and footer anew on each call, so every view creation gets its own
     * banner and footer wired to the list.
     */
    private void findview() {
        layout = minflater.inflate(R.layout.fragment1_buju, null);
        headview = minflater.inflate(R.layout.headview, null);
        footview = minflater.inflate(R.layout.footview, null);
        mIndicatorLayout = (LinearLayout) headview
                .findViewById(R.id.indicator);
        mViewPager = (MyViewPager) headview.findViewById(R.id.ViewPager_head);
        mText_icon = (TextView) headview.findViewById(R.id.text_title_icon);
        mListView = (ListView) layout.findViewById(R.id.listView1);
        m_bg = (RelativeLayout) layout.findViewById(R.id.re_bg_buju);
        mTextmore = (TextView) footview.findViewById(R.id.text_foot_load);
        View layo = footview.findViewById(R.id.footview_more_click);
        layo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // The header and footer go in before initData or loaddata sets an adapter, which shifts
        // row positions by one.
        mListView.addHeaderView(headview);
        mListView.addFooterView(footview);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent e) {
                // Every event reaches the pager's gesture detector before the drag checks,
                // whatever the branch below decides.
                mViewPager.getGestureDetector().onTouchEvent(e);
                final float x = e.getRawX();
                final float y = e.getRawY();
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        userScroll = true;
                        yDistance = xDistance = 0f;
                        mLastMotionX = x;
                        mLastMotionY = y;
                        // continues into the ACTION_MOVE handling

                    case MotionEvent.ACTION_MOVE:
                        // A fresh press falls through to here with both distances at 0, which
                        // counts as horizontal, so the pager claims the gesture from the list at
                        // once.
                        // Distances add up over the whole gesture. While horizontal travel is at
                        // least the vertical travel, the parent ListView is kept from
                        // intercepting; once vertical wins, the list may take over and scroll.
                        xDistance += Math.abs(x - mLastMotionX);
                        yDistance += Math.abs(y - mLastMotionY);

                        // Equal travel, within 0.00001, counts as horizontal.
                        if (xDistance > yDistance || Math.abs(xDistance - yDistance) < 0.00001f) {
                            mIsBeingDragged = true;
                            // The reference point moves only in this branch, so once vertical
                            // travel wins, each later move adds its full offset from the last
                            // horizontal point.
                            mLastMotionX = x;
                            mLastMotionY = y;
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            mIsBeingDragged = false;
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;


                    case MotionEvent.ACTION_UP:
                        userScroll = false;
                        break;

                    // Interception is handed back only if the pager was holding the gesture.
                    case MotionEvent.ACTION_CANCEL:
                        userScroll = false;
                        if (mIsBeingDragged)
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false lets the pager go on with its own touch handling.
                return false;
            }
        });

    }

    private void loadmore() {
        // Pages follow more. Starting from more = 10, the first call asks from 10 and more becomes
        // 20; the next asks from 20 with more at 30.
        start_new = more;
        more = more + 10;
        loaddata();
    }

    /**
     * Index of the last visible row counting the header; with 10 rows the header is 0, the rows
     * are 1 to 10 and the footer is 11, which is apkList.size() + 1.
     */
    private int lastItem;

    /**
     * Exposes 80000 virtual pages over the banner images; each position inflates its own page and
     * picks its image by position % urllist.size().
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
        public void destroyItem(View view, int position, Object object) {
            // Removes exactly the view that instantiateItem returned for that position.
            View layout = (View) object;
            mViewPager.removeView(layout);
        }

        @Override
        public Object instantiateItem(View view, int position) {
            View layout = minflater.inflate(R.layout.pager_item, null);
            ImageView imageView = (ImageView) layout.findViewById(R.id.imageView_title_guanggao);
            // Pages built before two URLs exist stay without an image.
            if (urllist.size() > 1) {
                // Example: position 4001 % 2 = 1 loads the second URL.
                mImageLoader.loadImage(urllist.get(position % urllist.size()), imageView, R.drawable.detail_background_default);
            }
            ViewGroup p = (ViewGroup) layout.getParent();
            if (p != null) {
                p.removeView(layout);
            }
            mViewPager.addView(layout);
            return layout;
        }
    }

    /**
     * Position 0 is the header and apkList.size() + 1 is the footer, so both are ignored; position
     * 1 opens apkList.get(0).
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // 忽略头部和底部View的点击
        if (position < 1 || position > apkList.size()) {
            return;
        }
        Intent intent = new Intent(getActivity(), Informationactiviyt.class);
        intent.putExtra("text", "精华");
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
     * Last selected pager position; the handler reads its banner title through currentPage % 2.
     */
    private int currentPage;
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /**
     * Marks indicator id % 2 as selected and the other as normal, then sends the page number to
     * the handler for the title. Example: page 4001 selects indicator 1 and shows
     * iconlist.get(1).title.
     */
    @Override
    public void onPageSelected(int id) {
        Message msg = new Message();
        for (int i = 0; i < 2; i++) {
            // After the loop img refers to the second indicator's image, which cases 33 and 34 of
            // the handler change.
            img = (ImageView) mIndicatorLayout.getChildAt(i).findViewById(
                    R.id.img);
            if (i == id % 2) {
                img.setImageResource(R.drawable.indicator_selected);
            } else {
                img.setImageResource(R.drawable.indicator_normal);
            }
        }
        currentPage = id;
        msg.what = currentPage;
        handler.sendMessage(msg);
    }

    /**
     * onScrollStateChanged sends 20 to load the next page through loadmore; onPageSelected sends
     * the selected page number, which the check after the switch matches against currentPage to
     * show that banner's title.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 33:
                    img.setImageResource(R.drawable.indicator_selected);
                    mText_icon.setText(iconlist.get((currentPage) % 2).title);
                    break;
                case 34:
                    img.setImageResource(R.drawable.indicator_normal);
                    mText_icon.setText(iconlist.get((currentPage) % 2).title);
                    break;
                case 20:
                    loadmore();
                    break;
            }
            // The size check guards the index 1 that an odd page would read.
            if (msg.what == currentPage && iconlist.size() > 1) {
                mText_icon.setText(iconlist.get((currentPage) % 2).title);
            }
        }
    };

    /**
     * Advances one page per run unless a finger is down, and always reposts itself, so the loop
     * stops only when showTitleFlash or onDestroy removes it.
     */
    private Runnable runnableRef = new Runnable() {
        @Override
        public void run() {
            if (!userScroll)
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            handler.postDelayed(this, 4000);
        }
    };

    @Override
    public void onStop() {
        isload = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.e("精华页", "onDestroy");
        // The loop is removed before mViewPager is nulled, because run reads mViewPager on each
        // pass.
        handler.removeCallbacks(runnableRef);
        ((ViewGroup)layout).removeAllViews();
        mViewPager.removeAllViews();
        mViewPager=null;
        layout=null;
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recomputed on every scroll, so onScrollStateChanged sees the last position when
        // scrolling stops.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads only when no page is out, scrolling has stopped and the footer is the last visible
        // row; loading is set before the message, and loaddata's onFinish clears it.
        if (!loading && lastItem == apkList.size() + 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            footview.setVisibility(View.VISIBLE);
            loading = true;
            handler.sendEmptyMessage(20);
        }
    }
}
