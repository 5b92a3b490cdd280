/*
 * Feeds a ViewPager from a fragment list supplied by the caller. The FragmentStatePagerAdapter
 * base saves and destroys pages that scroll away, then recreates them through getItem. Because
 * getItemPosition returns POSITION_NONE, every notifyDataSetChanged drops and rebuilds all pages.
 * destroyItem and instantiateItem only log the position before handing off to the base class.
 */
package com.belvinix.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 继承FragmentStatePagerAdapter（每个Item Fragment持有/销毁
 * 相对于FragmentPagerAdapter（当此Item不可见时只是detach/不销毁）可以节省内存
 */
public class NewsFragmentPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Held by reference; after changing this list, call notifyDataSetChanged so getCount and the
     * pages follow it.
     */
    private ArrayList<Fragment> fragments;
    private FragmentManager fm;

    public NewsFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fm = fm;
        this.fragments = fragments;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // position runs from 0 to getCount() - 1.
        return fragments.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        System.out.println("被销毁的布局" + position);
        Log.e("被销毁的布局", position + "");
        super.destroyItem(container, position, object);
    }

    /**
     * 每次刷新都重新创建页面
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.e("新片段", position + "");
        return super.instantiateItem(container, position);
    }
}
