package com.example.belvinix;

import static org.junit.Assert.assertEquals;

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
}
