/*
 * A banner ViewPager that turns a single tap into a callback carrying the index of the picture
 * shown. The GestureDetector built in the constructor does the tap recognition and reports
 * getCurrentItem() % 2, so it assumes the banner alternates between two pictures. The detector is
 * exposed through getGestureDetector() so other code can feed it touch events.
 */
package com.belvinix.method;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 头部轮播图：单击时报告当前图片的下标（两张图交替，即 当前页 % 2）
 */
public class MyViewPager extends ViewPager {

    public interface onSimpleClickListener {
        void setOnSimpleClickListenr(int id);
    }

    private onSimpleClickListener mClickListener;
    private final GestureDetector mGestureDetector;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mClickListener != null) {
                    // For example, current item 4001 reports 1 and 4002 reports 0; a tap with no
                    // listener set is still consumed.
                    mClickListener.setOnSimpleClickListenr(getCurrentItem() % 2);
                }
                return true;
            }
        });
    }

    public GestureDetector getGestureDetector() {
        return mGestureDetector;
    }

    public void setOnSimpleClickListener(onSimpleClickListener listener) {
        mClickListener = listener;
    }
}
