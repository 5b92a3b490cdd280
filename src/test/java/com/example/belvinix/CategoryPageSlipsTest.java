/*
 * Robolectric tests of MainActivity's category pages against the running backend: paging through
 * every list, empty and failed answers, taps on headers and footers, and the auto-stepping
 * banners, including answers that arrive after a page was left or the screen stopped. Pages are
 * reached by position through CategoryPageTest.page, and the LISTS array names each position's
 * backend list so expected data can be fetched directly with Backend.get. Tests that change a
 * request replace Params.params, and the @After method restores it.
 */
package com.example.belvinix;

import static com.example.belvinix.CategoryPageTest.rows;
import static com.example.belvinix.CategoryPageTest.scrollToFooter;
import static com.example.belvinix.CategoryPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinix.fragments.NewsFragmentPagerAdapter;
import com.belvinix.method.Params;
import com.loopj.android.http.RequestParams;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryPageSlipsTest {
	/** The lists in MainActivity's page order. */
	private static final String[] LISTS = { "Home", "News", "Yule", "Car", "Shuma", "Fuck", "Fushi", "Lirong",
			"Img", "Joke", "Watch", "Humen" };
	private MainActivity main;

	@Before
	public void startBackend() throws Exception {
		Backend.ensureRunning();
	}

	@After
	public void plainParams() {
		Params.params = null;
	}

	/**
	 * JUnit makes a new test object per test, so each test builds MainActivity at most once and
	 * later pages reuse it.
	 */
	private View page(int position) {
		if (main == null) {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
		}
		return CategoryPageTest.page(main, position);
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			// A list with a header view uses the text_title row layout; the joke page has no
			// header and uses text_joke_title.
			titles.add(text(rows(list).getView(i, null, list), list.getHeaderViewsCount() > 0 ? R.id.text_title
					: R.id.text_joke_title));
		}
		return titles;
	}

	@Test
	public void pagingListsEveryRowOfEveryPageOnce() throws Exception {
		// Fetching 100 rows at once gives the full expected list, so the on-screen list must match
		// it in order with no row repeated or skipped.
		for (int p = 0; p < LISTS.length; p++) {
			JSONArray all = Backend.get("model=list&op=get" + LISTS[p] + "&start=0&limit=100");
			List<String> expected = new ArrayList<String>();
			for (int i = 0; i < all.length(); i++) {
				expected.add(all.getJSONObject(i).getString("title"));
			}
			final ListView list = (ListView) page(p).findViewById(R.id.listView1);
			Backend.waitUntil(() -> rows(list) != null && rows(list).getCount() > 0);
			// Each footer scroll must bring in a new batch; at most five extra loads are allowed,
			// so a list needing more fails the comparison.
			for (int more = 0; more < 5 && rows(list).getCount() < expected.size(); more++) {
				final int before = rows(list).getCount();
				scrollToFooter(list);
				Backend.waitUntil(() -> rows(list).getCount() != before);
			}
			assertEquals(LISTS[p], expected, titles(list));
			final View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
			// The adapter's last item is the footer; once all rows are shown, another load returns
			// nothing and must hide it.
			scrollToFooter(list); // past the end: nothing comes, and the footer goes
			Backend.waitUntil(() -> footer.getVisibility() == View.GONE);
		}
	}

	@Test
	public void emptyAnswersLeaveThePageStanding() throws Exception {
		// Raising start to 1000 makes the digital and grooming lists come back empty, and changing
		// rs makes the digital banner request fail.
		Params.params = new Params() {
			@Override
			public RequestParams getShumalist(String rs, String start, String limit) {
				return super.getShumalist(rs, "1000", limit);
			}

			@Override
			public RequestParams getLironglist(String rs, String start, String limit) {
				return super.getLironglist(rs, "1000", limit);
			}

			@Override
			public RequestParams getShumaicon(String rs, String start, String limit) {
				return super.getShumaicon(rs + "0", start, limit);
			}
		};
		for (int p : new int[] { 4, 7 }) {
			ShadowToast.reset();
			View page = page(p);
			Backend.waitUntil(() -> ShadowToast.showedToast("暂无数据"));
			assertEquals(View.VISIBLE, page.findViewById(R.id.re_bg_buju).getVisibility());
		}
		View digital = page(4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// After the failed banner request, the digital page still shows two indicator dots.
		assertEquals(2, ((LinearLayout) digital.findViewById(R.id.indicator)).getChildCount());
	}

	@Test
	public void headerAndFooterTapsOpenNothing() throws Exception {
		for (int p = 0; p < LISTS.length; p++) {
			// Page 9, the joke list, has no banner header, so it is skipped.
			if (p == 9) {
				continue;
			}
			final ListView list = (ListView) page(p).findViewById(R.id.listView1);
			Backend.waitUntil(() -> rows(list) != null && rows(list).getCount() > 0);
			// Position 0 is the banner header and the adapter's last item is the footer; neither
			// may start an activity.
			list.performItemClick(list.getChildAt(0), 0, 0);
			list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
			assertNull(LISTS[p], shadowOf(main).getNextStartedActivity());
			// Position 1 is the first real row and must open the article with its title.
			list.performItemClick(null, 1, 0);
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(LISTS[p], titles(list).get(0), opened.getStringExtra("title"));
		}
	}

	@Test
	public void bannersStepOnTheMainLoopFromTheFirstAnswer() throws Exception {
		for (int p = 0; p < LISTS.length; p++) {
			if (p == 9) {
				continue;
			}
			View page = page(p);
			final TextView title = (TextView) page.findViewById(R.id.text_title_icon);
			ViewPager banner = (ViewPager) page.findViewById(R.id.ViewPager_head);
			JSONArray slides = Backend.get("model=slide&op=get" + LISTS[p] + "Pic&start=0&limit=2");
			Backend.waitUntil(() -> title.getText().length() > 0);
			int at = banner.getCurrentItem();
			// The banner starts at an item above 4000, far from either end, so it can step in both
			// directions, and item % 2 selects which of the two slides shows.
			assertTrue(LISTS[p], at > 4000);
			assertEquals(LISTS[p], slides.getJSONObject(at % 2).getString("title"), title.getText().toString());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			// One 4-second tick moves the banner exactly one item, and the title follows to the
			// other slide.
			assertEquals(LISTS[p], at + 1, banner.getCurrentItem());
			assertEquals(LISTS[p], slides.getJSONObject((at + 1) % 2).getString("title"), title.getText().toString());
			// After ten more ticks the pager must still hold only a few child views, so stepping
			// does not pile up pages.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
			// The page shown and one on each side, and two more while a step is still scrolling.
			assertTrue(LISTS[p], banner.getChildCount() <= 5);
		}
	}

	/**
	 * Checks that one 4-second tick advances the banner exactly one item; two stepping timers on
	 * the same page would move it two.
	 */
	private static void stepsOncePerTick(View page) throws Exception {
		final TextView title = (TextView) page.findViewById(R.id.text_title_icon);
		ViewPager banner = (ViewPager) page.findViewById(R.id.ViewPager_head);
		Backend.waitUntil(() -> title.getText().length() > 0);
		int at = banner.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(at + 1, banner.getCurrentItem());
	}

	@Test
	public void answersThatArriveAfterAPageWasLeftKeepTheAppStanding() throws Exception {
		Params.params = new Params() {
			@Override
			public RequestParams getJokelist(String rs, String start, String limit) {
				// Changing rs makes the joke list fail, which shows the "加载失败！" toast that the
				// test then waits for.
				return super.getJokelist(rs + "0", start, limit);
			}
		};
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager_main);
		// Swiping to every page and back sends each page's requests and leaves many of them
		// answering after their page was left.
		for (int p = 1; p < LISTS.length; p++) {
			pager.setCurrentItem(p);
		}
		for (int p = LISTS.length - 2; p > 0; p--) {
			pager.setCurrentItem(p);
		}
		Backend.waitUntil(() -> ShadowToast.showedToast("加载失败！"));
		// Gives answers still in flight a second to arrive before the banners are checked.
		Thread.sleep(1000);
		// Yule was shown again while both of its banner requests were out; Watch answered only
		// after it was left.
		stepsOncePerTick(page(2));
		stepsOncePerTick(page(10));
	}

	@Test
	public void aBannerThatAnswersWhileTheScreenIsStoppedStopsWithTheScreen() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		ViewPager pager = (ViewPager) screen.get().findViewById(R.id.viewpager_main);
		pager.setCurrentItem(10);
		final TextView title = (TextView) ((NewsFragmentPagerAdapter) pager.getAdapter()).getItem(10).getView()
				.findViewById(R.id.text_title_icon);
		// The screen is stopped before the banner's answer arrives, so the answer is handled while
		// the screen is stopped.
		screen.pause().stop();
		Backend.waitUntil(() -> title.getText().length() > 0);
		screen.destroy();
		// Idling 8 seconds after destroy runs any banner ticks still queued; the test passes when
		// nothing throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
	}

	@Test
	public void newsBannerOpensItsArticleAsNews() throws Exception {
		View page = page(1);
		final TextView title = (TextView) page.findViewById(R.id.text_title_icon);
		Backend.waitUntil(() -> {
			// The banner ticks are run inside the wait, so the title is checked after each
			// 4-second step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			return title.getText().length() > 0;
		});
		ViewPager banner = (ViewPager) page.findViewById(R.id.ViewPager_head);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a single tap, which must open the
		// current slide's article tagged as news with a non-empty tid.
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(title.getText().toString(), opened.getStringExtra("title"));
		assertEquals("新闻", opened.getStringExtra("text"));
		assertTrue(opened.getStringExtra("tid").length() > 0);
	}
}
