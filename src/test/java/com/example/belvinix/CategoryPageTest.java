package com.example.belvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinix.fragments.NewsFragmentPagerAdapter;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryPageTest {
	private MainActivity main;

	@Before
	public void startBackend() throws Exception {
		Backend.ensureRunning();
	}

	private View page(int position) {
		if (main == null) {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
		}
		return page(main, position);
	}

	/** Turns MainActivity's pager to a category page and gives that page's view. */
	static View page(MainActivity main, int position) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager_main);
		pager.setCurrentItem(position);
		shadowOf(Looper.getMainLooper()).idle();
		return ((NewsFragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
	}

	static BaseAdapter rows(ListView list) {
		return list.getAdapter() == null ? null
				: (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static void waitForRows(final ListView list, final int count) throws Exception {
		Backend.waitUntil(() -> rows(list) != null && rows(list).getCount() == count);
	}

	static void scrollToFooter(ListView list) {
		int all = list.getAdapter().getCount();
		AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
		l.onScroll(list, 0, all, all);
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void firstPageListsTheBackendsRows() throws Exception {
		ListView list = (ListView) page(0).findViewById(R.id.listView1);
		waitForRows(list, 10);
		JSONArray expected = Backend.get("model=list&op=getHome&start=0&limit=10");
		for (int i = 0; i < 10; i++) {
			View row = rows(list).getView(i, null, list);
			JSONObject a = expected.getJSONObject(i);
			assertEquals(a.getString("title"), text(row, R.id.text_title));
			assertEquals(a.getString("information"), text(row, R.id.text_info));
			assertEquals(a.getString("love") + "  喜欢", text(row, R.id.text_love));
		}
		assertEquals(View.GONE, page(0).findViewById(R.id.re_bg_buju).getVisibility());
	}

	@Test
	public void footerLoadsTheNextPageUntilThereIsNoMore() throws Exception {
		ListView list = (ListView) page(0).findViewById(R.id.listView1);
		waitForRows(list, 10);
		scrollToFooter(list);
		scrollToFooter(list); // reached again before the page answers: asks for nothing more
		int featured = Backend.get("model=list&op=getHome&start=0&limit=100").length();
		waitForRows(list, featured);
		assertNotEquals("没有更多数据了！", ShadowToast.getTextOfLatestToast());
		assertEquals(Backend.get("model=list&op=getHome&start=10&limit=10").getJSONObject(0).getString("title"),
				text(rows(list).getView(10, null, list), R.id.text_title));
		scrollToFooter(list);
		Backend.waitUntil(() -> "没有更多数据了！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(featured, rows(list).getCount());
	}

	@Test
	public void bannerShowsItsTitleAndATapOpensThatArticle() throws Exception {
		View page = page(0);
		final TextView title = (TextView) page.findViewById(R.id.text_title_icon);
		ViewPager banner = (ViewPager) page.findViewById(R.id.ViewPager_head);
		JSONArray slides = Backend.get("model=slide&op=getHomePic&start=0&limit=2");
		Backend.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			return title.getText().length() > 0;
		});
		JSONObject shown = slides.getJSONObject(banner.getCurrentItem() % 2);
		assertEquals(shown.getString("title"), title.getText().toString());

		long t = SystemClock.uptimeMillis();
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Informationactiviyt.class.getName(), opened.getComponent().getClassName());
		assertEquals(shown.getString("title"), opened.getStringExtra("title"));
		assertEquals(shown.getString("tid"), opened.getStringExtra("tid"));
		assertEquals("精华", opened.getStringExtra("text"));
	}

	@Test
	public void withoutNetworkThePageSaysSoAndATapRetries() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(network).setAvailableStatus(false);
		View page = page(0);
		assertTrue(ShadowToast.showedToast("当前网络不可用 ,点击页面重新加载！"));
		View background = page.findViewById(R.id.re_bg_buju);
		assertEquals(View.VISIBLE, background.getVisibility());

		shadowOf(network).setAvailableStatus(true);
		background.performClick();
		waitForRows((ListView) page.findViewById(R.id.listView1), 10);
		assertEquals(View.GONE, background.getVisibility());
	}
}
