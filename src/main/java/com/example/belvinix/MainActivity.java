/*
 * The main screen: twelve category fragments in a swipeable ViewPager plus a button that opens the
 * saved-articles screen. The order in which the fragments are added fixes each category's page
 * position, and the tests address pages by that position (0 is the featured list, 1 news, 9 the
 * joke list, and so on), so reordering the list moves every page those tests use.
 */
package com.example.belvinix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvinix.fragments.NewsFragmentPagerAdapter;
import com.calvedor.fragment.Car_fragment;
import com.calvedor.fragment.Digital_fragment;
import com.calvedor.fragment.Fuck_fragment;
import com.calvedor.fragment.Fushi_fragment;
import com.calvedor.fragment.Home_fragment;
import com.calvedor.fragment.Humen_fragment;
import com.calvedor.fragment.Joke_fragment;
import com.calvedor.fragment.Lirong_fragment;
import com.calvedor.fragment.News_fragment;
import com.calvedor.fragment.Picture_fragment;
import com.calvedor.fragment.Watch_fragment;
import com.calvedor.fragment.Yule_fragment;

import java.util.ArrayList;

/**
 * 主界面：十二个栏目页（精华 新闻 娱乐 汽车 数码 泡妞 服饰 理容 图片 幽默 腕表 人物）和“我的收藏”入口
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Positions in this list are the pager positions, which the tests' LISTS array mirrors one
		// for one.
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new Home_fragment());
		fragments.add(new News_fragment());
		fragments.add(new Yule_fragment());
		fragments.add(new Car_fragment());
		fragments.add(new Digital_fragment());
		fragments.add(new Fuck_fragment());
		fragments.add(new Fushi_fragment());
		fragments.add(new Lirong_fragment());
		fragments.add(new Picture_fragment());
		fragments.add(new Joke_fragment());
		fragments.add(new Watch_fragment());
		fragments.add(new Humen_fragment());
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager_main);
		// The adapter receives the ready-made fragment instances, so all twelve are created on
		// every onCreate, whichever page is shown.
		pager.setAdapter(new NewsFragmentPagerAdapter(getSupportFragmentManager(), fragments));
		findViewById(R.id.btn_store).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// StoreActivity is the saved-articles list that the button at the top of the
				// layout opens.
				startActivity(new Intent(MainActivity.this, StoreActivity.class));
			}
		});
	}
}
