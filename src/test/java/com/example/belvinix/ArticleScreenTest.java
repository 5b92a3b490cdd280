/*
 * Robolectric tests of the article screen, opened the way a user would, from a category page of
 * MainActivity, against the backend process that Backend starts. Each test reads what the screen
 * shows (texts, drawables by resource id, the URL loaded in the WebView, dialogs and toasts) and
 * compares it with what the backend returns for the same query. Some tests replace the static
 * Params.params to change one request, and the @After method puts it back. WebView callbacks are
 * driven by hand through its shadow, because nothing in the test environment loads a page.
 */
package com.example.belvinix;

import static com.example.belvinix.CategoryPageTest.rows;
import static com.example.belvinix.CategoryPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinix.db.DBHelper;
import com.belvinix.method.Params;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleScreenTest {
	private static final String ARTICLE_URL = "http://www.newsapp.example/plus/getappdata.php?ver=1&model=article&tid=";

	@Before
	public void startBackend() throws Exception {
		Backend.ensureRunning();
	}

	/**
	 * Params.params is static, so an override left in place would change requests in every later
	 * test of the run.
	 */
	@After
	public void plainParams() {
		Params.params = null;
	}

	/** Taps the first row of a category page of MainActivity and starts the article it asks for. */
	static Informationactiviyt openFromList(int position) throws Exception {
		// Each call builds a fresh MainActivity, so articles opened from different pages in one
		// test do not share a screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) CategoryPageTest.page(main, position).findViewById(R.id.listView1);
		Backend.waitUntil(() -> rows(list) != null && rows(list).getCount() > 0);
		// Position 1 is the first article row; position 0 is the banner header, which opens
		// nothing, as CategoryPageSlipsTest checks.
		list.performItemClick(null, 1, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(Informationactiviyt.class, intent).setup().get();
	}

	static String shown(Informationactiviyt a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int image(Informationactiviyt a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static WebView pageFinished(Informationactiviyt a) {
		WebView web = (WebView) a.findViewById(R.id.webView1);
		// Calling onPageFinished by hand stands for the page finishing loading, which is what the
		// screen waits for before it asks for related articles and hooks up page images.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		return web;
	}

	@Test
	public void anArticleOpensWithItsTitleTimeLikesAndCategoryLogo() throws Exception {
		Informationactiviyt news = openFromList(1);
		JSONObject row = Backend.get("model=list&op=getNews&start=0&limit=1").getJSONObject(0);
		assertEquals(row.getString("title"), shown(news, R.id.textvv_title));
		assertEquals(row.getString("time"), shown(news, R.id.textvv_time));
		assertEquals(row.getString("love"), shown(news, R.id.textvv_numb));
		assertEquals(R.drawable.life_news, image(news, R.id.logo_title));
		assertEquals(ARTICLE_URL + row.getString("tid"),
				shadowOf((WebView) news.findViewById(R.id.webView1)).getLastLoadedUrl());

		// Page 0 lists articles from all categories, so its article's logo depends on the answer's
		// category and is filled in later, hence the wait.
		final Informationactiviyt featured = openFromList(0);
		assertEquals("人物第3篇", shown(featured, R.id.textvv_title));
		Backend.waitUntil(() -> image(featured, R.id.logo_title) == R.drawable.life_humen);

		final ActivityController<Informationactiviyt> untitled =
				Robolectric.buildActivity(Informationactiviyt.class, featured.getIntent());
		final Drawable[] layoutLogo = new Drawable[1];
		// The override captures the logo at the moment the title request is built and then sends a
		// related-articles query instead, so the answer carries no category; the test then expects
		// the fallback logo once the layout's logo has been replaced.
		Params.params = new Params() {
			@Override
			public RequestParams getShouyetite(String rs, String tid) {
				// untitled.get() already exists here because buildActivity creates the activity
				// before setup runs onCreate.
				layoutLogo[0] = ((ImageView) untitled.get().findViewById(R.id.logo_title)).getDrawable();
				return getLove(rs, "0", "4", tid);
			}
		};
		untitled.setup();
		Backend.waitUntil(
				() -> ((ImageView) untitled.get().findViewById(R.id.logo_title)).getDrawable() != layoutLogo[0]);
		assertEquals(R.drawable.life_shouye, image(untitled.get(), R.id.logo_title));
	}

	@Test
	public void relatedArticlesShowAndATapSwitchesToOne() throws Exception {
		final Informationactiviyt a = openFromList(3);
		pageFinished(a);
		final ListView related = (ListView) a.findViewById(R.id.listView_love);
		Backend.waitUntil(() -> related.getAdapter() != null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.textView_lvoe).getVisibility());
		String tid = a.getIntent().getStringExtra("tid");
		JSONObject first = Backend.get("model=like&op=getGroom&tid=" + tid + "&start=0&limit=4").getJSONObject(0);
		View row = related.getAdapter().getView(0, null, related);
		assertEquals(first.getString("title"), text(row, R.id.title_love));

		// Saving a row with the related article's title beforehand shows that the saved state is
		// looked up by title when the screen switches to that article.
		ContentValues saved = new ContentValues();
		saved.put("title", first.getString("title"));
		new DBHelper(RuntimeEnvironment.getApplication()).insert(saved);
		related.performItemClick(row, 0, 0);
		// Idling the main looper runs the work the click posted, so the assertions below see the
		// new article.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(first.getString("title"), shown(a, R.id.textvv_title));
		assertEquals(first.getString("time"), shown(a, R.id.textvv_time));
		assertEquals(first.getString("love"), shown(a, R.id.textvv_numb));
		assertEquals(R.drawable.detail_collected, image(a, R.id.image_store));
		assertEquals(ARTICLE_URL + first.getString("tid"),
				shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void likeCountsUpAndTheSeventhPressRests() throws Exception {
		final Informationactiviyt a = openFromList(2);
		final int likes = Integer.parseInt(shown(a, R.id.textvv_numb));
		a.findViewById(R.id.image_love).performClick();
		Backend.waitUntil(() -> shown(a, R.id.textvv_numb).equals(String.valueOf(likes + 1)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.donghua).getVisibility());
		// Presses two to six each add one; the count is read back from the screen after every
		// press before the next one.
		for (int i = 2; i <= 6; i++) {
			final int expected = likes + i;
			a.findViewById(R.id.image_love).performClick();
			Backend.waitUntil(() -> shown(a, R.id.textvv_numb).equals(String.valueOf(expected)));
		}
		// The seventh press is refused locally with a toast, so no request is awaited.
		a.findViewById(R.id.image_love).performClick();
		assertEquals("休息一下呗！", ShadowToast.getTextOfLatestToast());
		String tid = a.getIntent().getStringExtra("tid");
		// The whole list is fetched, not one row, because the article's position in it is unknown;
		// the stored count must be six higher, so the refused press sent nothing.
		JSONArray all = Backend.get("model=list&op=getYule&start=0&limit=100");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("tid").equals(tid)) {
				assertEquals(likes + 6, all.getJSONObject(i).getInt("love"));
			}
		}
	}

	@Test
	public void favouriteSavesOnceAndShowsSavedWhenReopened() throws Exception {
		Informationactiviyt a = openFromList(5);
		assertEquals(R.drawable.detail_collect, image(a, R.id.image_store));
		a.findViewById(R.id.image_store).performClick();
		assertEquals(R.drawable.detail_collected, image(a, R.id.image_store));
		a.findViewById(R.id.image_store).performClick();
		assertEquals("您已收藏过！", ShadowToast.getTextOfLatestToast());
		// Only one row exists after two presses, so the second press saves nothing.
		assertEquals(1, new DBHelper(RuntimeEnvironment.getApplication()).query().getCount());

		Informationactiviyt again = Robolectric.buildActivity(Informationactiviyt.class, a.getIntent()).setup().get();
		assertEquals(R.drawable.detail_collected, image(again, R.id.image_store));
	}

	@Test
	public void shareShowsWhatIsSharedAndReportsTheResult() throws Exception {
		Informationactiviyt pictured = openFromList(1);
		pictured.findViewById(R.id.image_share).performClick();
		String pictureTid = pictured.getIntent().getStringExtra("tid");
		// A pictured article shares its image file, whose path ends in the disk cache name
		// ImageCache builds from the picture's file name.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.endsWith("/cache_" + pictureTid + ".jpg"));

		Informationactiviyt a = openFromList(6);
		a.findViewById(R.id.image_share).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String tid = a.getIntent().getStringExtra("tid");
		assertEquals(shown(a, R.id.textvv_title), shadowOf(dialog).getTitle().toString());
		// An article without a picture shares its title and, after a line break, its article URL.
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("\n" + ARTICLE_URL + tid));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分享完成", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.image_share).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTappedPageImageOpensThePreviewAtIt() throws Exception {
		Informationactiviyt a = openFromList(8);
		WebView web = pageFinished(a);
		Informationactiviyt.JavascriptInterface page =
				(Informationactiviyt.JavascriptInterface) shadowOf(web).getJavascriptInterface("imagelistner");
		String first = "http://www.newsapp.example/uploads/allimg/pic/p00/101.jpg";
		String second = "http://www.newsapp.example/uploads/allimg/pic/p00/102.jpg";
		// thisImage reports the tapped image before openImage sends the comma-joined list of all
		// page images.
		page.thisImage(second);
		// The trailing comma must not produce an empty third entry, as the two-item list asserted
		// below shows.
		page.openImage(first + "," + second + ",");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ImageShowActivity.class.getName(), intent.getComponent().getClassName());
		ImageShowActivity preview = Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		// The preview opens on the tapped image, which is the second URL in the list.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(new ArrayList<String>(Arrays.asList(first, second)),
				intent.getStringArrayListExtra("infos"));
	}

	@Test
	public void aPageThatFailsShowsTheErrorView() throws Exception {
		Informationactiviyt a = openFromList(10);
		WebView web = (WebView) a.findViewById(R.id.webView1);
		assertEquals(View.GONE, a.findViewById(R.id.webview_error).getVisibility());
		// Error -2 is passed with a host-lookup message; any received error is expected to show
		// the error view in place of the page.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED",
				shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.findViewById(R.id.webview_error).getVisibility());
	}
}
