package com.example.belvinix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinix.db.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

	@Test
	public void listsWhatDBHelperHoldsAndShowsEmptyTextWhenNothing() {
		StoreActivity empty = Robolectric.buildActivity(StoreActivity.class).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.textdd_store_null).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.listView_store).getVisibility());

		ContentValues values = new ContentValues();
		values.put("title", "收藏的文章");
		values.put("time", "2026-12-01");
		values.put("iconUrl", "http://www.newsapp.example/none.png");
		values.put("text", "新闻");
		values.put("love", "7");
		values.put("tid", "101");
		values.put("information", "摘要");
		new DBHelper(RuntimeEnvironment.getApplication()).insert(values);

		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		ListView list = (ListView) store.findViewById(R.id.listView_store);
		assertEquals(View.GONE, store.findViewById(R.id.textdd_store_null).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("收藏的文章", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
		assertEquals("7  喜欢", ((TextView) row.findViewById(R.id.text_love)).getText().toString());
	}

	@Test
	public void theMainButtonOpensFavouritesWhereATapOpensAndALongPressDeletes() throws Exception {
		Backend.ensureRunning();
		ArticleScreenTest.openFromList(1).findViewById(R.id.image_store).performClick();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_store).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), intent.getComponent().getClassName());
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
		ListView list = (ListView) store.findViewById(R.id.listView_store);
		assertEquals(1, list.getAdapter().getCount());
		String title = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_title)).getText()
				.toString();

		list.performItemClick(null, 0, 0);
		Intent opened = shadowOf(store).getNextStartedActivity();
		assertEquals(Informationactiviyt.class.getName(), opened.getComponent().getClassName());
		assertEquals(title, opened.getStringExtra("title"));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("真的要删除该记录吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, new DBHelper(RuntimeEnvironment.getApplication()).query().getCount());
		assertEquals(View.VISIBLE, store.findViewById(R.id.textdd_store_null).getVisibility());
	}
}
