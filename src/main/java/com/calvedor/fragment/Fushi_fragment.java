/*
 * Shows a list of articles under a two-page banner that advances by itself, both filled from one
 * JSON endpoint with different query parameters. onCreateView builds the views in findview.
 * initData then either reuses rows kept from an earlier view or runs the connectivity check in
 * note_Intent, which starts loaddata for the list and loadicon for the banner. List pages come ten
 * at a time: reaching the footer while idle sends message 20 to handler, and loadmore then moves
 * the start/more cursor and calls loaddata again. The banner's PagerAdapter reports a very large
 * count and maps positions with % 2, while runnableRef advances it every 4000 ms through the same
 * handler. Tapping a row or a banner page opens Informationactiviyt with that entry's fields as
 * extras.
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
 * 功能：服饰列表界面（顶部轮播图与文章列表）
 */
public class Fushi_fragment extends Fragment implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener,
        AbsListView.OnScrollListener {

    private View layout;

    private ListView mListView;

    /**
     * Paging cursor: start_new is the offset sent as start by loaddata, and more is the offset
     * loadmore will move it to next. Both only grow, except for the rollback in loaddata's
     * onFailure.
     */
    int more = 10;
    int start_new = 0;
    // True while a page asked for from the footer is out, so reaching the footer again waits for it.
    boolean loading;

    /**
     * Kept from the first onCreateView. The HTTP callbacks use it as their context for toasts and
     * adapters.
     */
    private LayoutInflater minflater;

    private MyViewPager mViewPager;

    private LinearLayout mIndicatorLayout;

    private View headview;
    private View footview;
    private TextView mTextmore;

    /**
     * Last position reported to onPageSelected. It is an absolute pager position near 4000, not 0
     * or 1, so readers take it % 2.
     */
    private int currentPage;
    private RelativeLayout m_bg;
    /**
     * Becomes true once the first non-empty page has created the adapter. After that, failures
     * roll the cursor back and a page that adds nothing hides the footer.
     */
    private boolean first = false;
    /**
     * Article rows in list order. Entry i sits at list position i + 1 because the header takes
     * position 0.
     */
    private List<Datastore> apkList = new ArrayList<Datastore>();
    /**
     * Banner entries from loadicon. Titles and click extras are read by page % 2, so entries 0 and
     * 1 are the ones used.
     */
    private List<Datastore> iconlist = new ArrayList<Datastore>();
    private Listview_normal adapter;
    private TextView mText_icon;
    private ImageView img;
    /**
     * Image URLs for the banner pages. Images load, and taps open anything, only once it holds
     * more than one URL.
     */
    private ArrayList<String> urllist = new ArrayList<String>();

    private int lastItem;
    /**
     * Set in onStop and cleared by the retry click. It tells initData whether a rebuilt view
     * belongs to a fragment that already ran.
     */
    private boolean isload;
    private ImageWorker mImageLoader;
    private ArrayList<View> mLayouts = new ArrayList<View>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflater and the image loader are created only on the first onCreateView. Later view
        // rebuilds keep them and the image cache they share.
        if (minflater == null) {
            minflater = inflater;
            mImageLoader = new ImageFetcher(minflater.getContext());
            mImageLoader.setImageCache(ImageCache.getInstance(minflater.getContext()));
        }
        findview();
        initData();
        return layout;
    }

    private void initData() {
        // Branches on isload and on whether rows are kept. A new fragment, or a returned one with
        // no rows, goes to the network check. A returned one with rows rebuilds banner and adapter
        // from memory with no request. Rows with isload false fall to the last branch, which shows
        // m_bg with a network warning.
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

    public boolean note_Intent(Context context) {// 判断当前网络是否可用
        boolean netState = true;
        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = con.getActiveNetworkInfo();
        // With no active network, or one reported unavailable, m_bg becomes a retry button that
        // clears isload and runs this check again. Otherwise both requests start together, and
        // their answers may come back in either order.
        if (networkinfo == null || !networkinfo.isAvailable()) {
            Toast.makeText(context.getApplicationContext(), "当前网络不可用 ,点击页面重新加载！", Toast.LENGTH_SHORT).show();
            m_bg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isload = false;
                    note_Intent(getActivity());
                }
            });
            netState = false;
        } else {
            loaddata();
            loadicon();
            netState = true;
        }
        return netState;
    }

    private void loadicon() {
        AsyncHttpClient ahc = new AsyncHttpClient();
        // A fresh random string goes both into the rs header and into the query built by Params
        // for this request.
        String rs = Params.getInstance().getRandomString();
        ahc.addHeader("rs", rs);
        ahc.get("http://www.newsapp.example/plus/getappdata.php", Params.getInstance().getFushiicon(rs, "0", "2"),
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Even on failure the two banner pages and dots are built. Without two
                        // URLs, though, no image loads and taps are ignored.
                        showTitleFlash();
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // A JSONException, such as a missing key, stops parsing at that entry.
                            // Entries added before it stay in iconlist.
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
                                Datastore ds = new Datastore(love, information, time, title, stype, iconUrl, tid, comefrom);
                                iconlist.add(ds);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only the first two entries supply image URLs, matching the two pages
                        // built in showTitleFlash. With zero or one entry, urllist gets nothing.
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
        // start is the current offset start_new. The page size is fixed at 10, which the loadmore
        // arithmetic assumes.
        String start = "" + start_new;
        String limit = "" + 10;
        ahc.addHeader("rs", rs);
        ahc.get("http://www.newsapp.example/plus/getappdata.php", Params.getInstance().getFushilist(rs, start, limit),
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        // Ends the page that the footer asked for, whatever the answer was.
                        loading = false;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Before the first page has shown, a failure only toasts, and m_bg stays
                        // visible for the user.
                        if (!first) {
                            Toast.makeText(minflater.getContext(), "加载失败！", Toast.LENGTH_SHORT).show();
                        }
                        // Rolls back the last loadmore so a retry asks for the same start: start
                        // 10, more 20 becomes 9 and 10, and the next loadmore sets start 10
                        // again.
                        if (first && apkList.size() > 0) {
                            Toast.makeText(minflater.getContext(), "加载失败！", Toast.LENGTH_SHORT).show();
                            start_new = start_new - 1;
                            more = more - 10;
                        }
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // Rows are appended to apkList, the list the adapter wraps, so
                            // notifyDataSetChanged below is enough to show later pages.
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
                                Datastore ds = new Datastore(love, information, time, title, stype, iconUrl, tid, comefrom);
                                apkList.add(ds);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The first non-empty answer creates the adapter and hides m_bg. An empty
                        // first answer only toasts and leaves first false, so the next answer is
                        // still treated as the first.
                        if (apkList.size() > 0 && !first) {
                            adapter = new Listview_normal(minflater, apkList);
                            mListView.setAdapter(adapter);
                            first = true;
                            m_bg.setVisibility(View.GONE);
                        }
                        if (apkList.size() == 0 && !first) {
                            Toast.makeText(minflater.getContext(), "暂无数据", Toast.LENGTH_SHORT).show();
                        }
                        // With start 10, a list still at 10 rows means the page added nothing, so
                        // the footer is hidden instead of refreshing the list.
                        if (first && apkList.size() <= start_new) {
                            footview.setVisibility(View.GONE);
                        } else if (adapter != null) {

                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    public void showTitleFlash() {
        // An icon answer that arrives after onDestroy finds no banner left to fill.
        if (mViewPager == null) {
            return;
        }
        // Old dots and pages are cleared first so that repeated calls, from initData and from both
        // loadicon outcomes, don't stack indicators.
        if (mIndicatorLayout != null) {
            mIndicatorLayout.removeAllViews();
        }
        if (mViewPager != null) {
            mViewPager.removeAllViews();
        }

        // Dots are added to mIndicatorLayout in order, so onPageSelected can find them by child
        // index 0 and 1. The two pages come from a fixed loop count, not from the size of urllist.
        for (int i = 0; i < 2; i++) { // 两个轮播页及其指示点

            View indicatorView = minflater.inflate(R.layout.indicator, null);
            mIndicatorLayout.addView(indicatorView);

            View layout = minflater.inflate(R.layout.pager_item, null);
            mLayouts.add(layout);
        }
        MyAdapter adapter = new MyAdapter();
        mViewPager.setAdapter(adapter);

        // The first run is posted to handler; after that run() reposts itself through handler
        // every 4000 ms until onStop removes it. A loop already running is removed first.
        handler.removeCallbacks(runnableRef);
        handler.post(runnableRef);

        // 4000 is even, so the banner starts at 4000 % 2 = 0, the first image, with 4000 positions
        // to swipe back through before the start of the adapter's 80000.
        mViewPager.setCurrentItem(4000);
        mViewPager.setOnPageChangeListener(this);

        // Taps do nothing until urllist holds two URLs. After that, the iconlist entry at the
        // position MyViewPager reports supplies the same extras a list row sends.
        mViewPager.setOnSimpleClickListener(new MyViewPager.onSimpleClickListener() {

            @Override
            public void setOnSimpleClickListenr(int position) {
                if (urllist.size() > 1) {
                    Intent intent = new Intent(getActivity(), Informationactiviyt.class);
                    intent.putExtra("text", "服饰");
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

        adapter.notifyDataSetChanged();

    }

    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            // A count far above two lets the two pages repeat in both directions. instantiateItem
            // folds every position back with position % urllist.size().
            return 80000;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // instantiateItem returns the page view itself, so the pager matches pages by
            // identity.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            View layout = (View) object;
            // Pages leaving the pager's kept range are removed from mViewPager, where
            // instantiateItem added them.
            mViewPager.removeView(layout);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Each position gets a newly inflated page. For position 4001 with two URLs, 4001 % 2
            // = 1 picks the second image, and the default drawable shows until it loads.
            View layout = minflater.inflate(R.layout.pager_item, null);
            ImageView imageView = (ImageView) layout.findViewById(R.id.imageView_title_guanggao);

            if (urllist.size() > 1) {
                mImageLoader.loadImage(urllist.get(position % urllist.size()), imageView, R.drawable.detail_background_default);
            }

            ViewGroup parentView = (ViewGroup) layout.getParent();
            if (parentView != null) {
                parentView.removeView(layout);
            }

            mViewPager.addView(layout);

            return layout;
        }
    }

    private void findview() {
        // Each call inflates new views, so every onCreateView gets a fresh layout, header and
        // footer. The view fields then point at the new ones.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        layout = inflater.inflate(R.layout.fragment1_buju, null);

        headview = inflater.inflate(R.layout.headview, null);
        footview = inflater.inflate(R.layout.footview, null);

        mIndicatorLayout = (LinearLayout) headview.findViewById(R.id.indicator);
        mViewPager = (MyViewPager) headview.findViewById(R.id.ViewPager_head);
        mText_icon = (TextView) headview.findViewById(R.id.text_title_icon);

        mListView = (ListView) layout.findViewById(R.id.listView1);
        m_bg = (RelativeLayout) layout.findViewById(R.id.re_bg_buju);

        // With the header at position 0 and the footer after the rows, row i of apkList is at i +
        // 1 and the footer at apkList.size() + 1. onItemClick and onScrollStateChanged depend on
        // this. Older Android releases also need header and footer added before setAdapter, which
        // runs later.
        mListView.addHeaderView(headview);
        mListView.addFooterView(footview);
        mTextmore = (TextView) footview.findViewById(R.id.text_foot_load);
        footview.findViewById(R.id.footview_more_click).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);

        mViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each event reaches the pager's gesture detector before the drag checks.
                // Returning false at the end leaves the pager's own touch handling in place.
                mViewPager.getGestureDetector().onTouchEvent(event);

                final float x = event.getRawX();
                final float y = event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        userScroll = true;
                        // DOWN resets the sums and falls into MOVE with zero distances. That is
                        // the tie case, so a new touch starts out holding the gesture away from
                        // the list.
                        xDistance = yDistance = 0f;
                        mLastMotionX = x;
                        mLastMotionY = y;
                        // 无 break：按下后继续按移动处理
                    case MotionEvent.ACTION_MOVE:
                        final float xDiff = Math.abs(x - mLastMotionX);
                        final float yDiff = Math.abs(y - mLastMotionY);
                        xDistance += xDiff;
                        yDistance += yDiff;

                        // 横向滑动为主时不让父控件拦截触摸事件
                        if (xDistance > yDistance
                                || Math.abs(xDistance - yDistance) < 0.00001f) {
                            // For example, moving from (100, 200) to (130, 210) adds 30 to
                            // xDistance and 10 to yDistance, so the list may not take the swipe.
                            mIsBeingDragged = true;
                            mLastMotionX = x;
                            mLastMotionY = y;

                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            mIsBeingDragged = false;
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger lets runnableRef advance the banner again on its next
                        // run.
                        userScroll = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        userScroll = false;
                        if (mIsBeingDragged) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void loadmore() {
        // Paging arithmetic: after the first page (start 0, more 10) the first call asks for start
        // 10 with more 20, the next for start 20 with more 30.
        start_new = more;
        more += 10;
        loaddata();
    }

    class Holder {
        ImageView imageView;
        TextView mTextView1;
        TextView mTextView2;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // For position 4001, dot 1 is selected and dot 0 dimmed. The message then carries the page
        // number in what, so handler shows the title of iconlist entry 4001 % 2 = 1.
        Message msg = new Message();
        for (int i = 0; i < 2; i++) {
            img = (ImageView) mIndicatorLayout.getChildAt(i).findViewById(R.id.img);
            if (i == position % 2) {
                img.setImageResource(R.drawable.indicator_selected);
            } else {
                img.setImageResource(R.drawable.indicator_normal);
            }
        }
        currentPage = position;
        msg.what = currentPage;
        handler.sendMessage(msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // 忽略头部和底部View的点击
        if (position < 1 || position > apkList.size()) {
            return;
        }
        // Position 1 is apkList entry 0, hence position - 1 below.
        Intent intent = new Intent(getActivity(), Informationactiviyt.class);
        intent.putExtra("text", "服饰");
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
    public void onStop() {
        // isload lets the next onCreateView reuse this instance's rows instead of fetching them.
        // Removing the runnable ends the banner loop until showTitleFlash posts it again.
        isload = true;
        handler.removeCallbacks(runnableRef);
        super.onStop();
    }

    /**
     * Runs on the main thread. Message 20, from onScrollStateChanged, loads the next page.
     * Messages from onPageSelected carry the page number in what and are matched against
     * currentPage to show that page's title.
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
                    mText_icon.setText((iconlist.get(currentPage % 2)).title);
                    break;
                case 34:
                    img.setImageResource(R.drawable.indicator_normal);
                    mText_icon.setText((iconlist.get(currentPage % 2)).title);
                    break;
            }
            // A title appears only once iconlist has two entries, so a failed or short banner
            // answer leaves the text as it was.
            if (msg.what == currentPage) {
                if (iconlist.size() > 1) {
                    mText_icon.setText((iconlist.get(currentPage % 2)).title);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // The runnable goes first, since its next run would call setCurrentItem on the mViewPager
        // that is nulled below.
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
        // lastItem is the list position of the last visible child, counting header and footer.
        // With 10 rows, first 0 and 12 visible gives 11, which is the footer.
        lastItem = firstVisibleItem + visibleItemCount - 1;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling stops with the footer as the last visible item and no page in
        // flight. loaddata's onFinish clears loading, and loadmore runs through handler message
        // 20.
        if (!loading && lastItem == apkList.size() + 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            footview.setVisibility(View.VISIBLE);
            loading = true;
            handler.sendEmptyMessage(20);
        }
    }

    private Runnable runnableRef = new Runnable() {

        @Override
        public void run() {
            // userScroll is set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL, so
            // auto-advance pauses while a finger is on the banner.
            if (!userScroll) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
            handler.postDelayed(runnableRef, 4000);
        }
    };

    /**
     * Touch state for the banner's onTouch listener in findview. mLastMotionX/Y hold the last
     * point counted, and xDistance/yDistance sum movement since ACTION_DOWN. userScroll, read by
     * runnableRef, is true while a finger is down.
     */
    private boolean mIsBeingDragged = true;
    private float mLastMotionX;
    private float mLastMotionY;
    private boolean userScroll;

    private float xDistance;
    private float yDistance;
}
