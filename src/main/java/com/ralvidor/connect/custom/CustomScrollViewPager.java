/*
 * Replaces the ViewPager's internal scroller with a DurationScroller through reflection so the
 * page-change animation speed can be scaled, and sizes the pager to its first child when a
 * dimension is wrap_content. Both constructors call init, which fills the scroller field that
 * setScrollDurationFactor passes the factor to; onMeasure runs the normal measure and then
 * overrides the wrap_content dimension.
 */
package com.ralvidor.connect.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

import unnamed.DurationScroller;

/**
 * 可以设置viewpager滑动速度
 */
public class CustomScrollViewPager extends ViewPager {
    /**
     * Assigned only in init, once the reflected fields have been read.
     */
    private DurationScroller scroller = null;

    public CustomScrollViewPager(Context context) {
        super(context);
        init();
    }

    public CustomScrollViewPager(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    /**
     * Override the Scroller instance with our own class so we can change the
     * duration
     */
    private void init() {
        try {
            Class<ViewPager> viewPagerClass = ViewPager.class;
            //利用java反射访问对象的私有字段
            Field scroller = viewPagerClass.getDeclaredField("m");
            scroller.setAccessible(true);
            Field interpolator = viewPagerClass.getDeclaredField("f");
            interpolator.setAccessible(true);
            // get(null) reads "f" as a static field; the DurationScroller is built from it and
            // then written into this pager's "m" field on the next step.
            this.scroller = new DurationScroller(getContext(),
                    (Interpolator) interpolator.get(null));
            scroller.set(this, this.scroller);
        } catch (Exception e) {
        }
    }

    public void setScrollDurationFactor(double scrollFactor)
    {
        scroller.setScrollDurationFactor(scrollFactor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        // The first child is measured with the pager's own specs, and its height is also written
        // into the layout params, so later measure passes see a fixed height rather than
        // wrap_content.
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            View child = getChildAt(0);
            if (child != null) {
                child.measure(widthMeasureSpec,heightMeasureSpec);
                int measureHeight = child.getMeasuredHeight();
                setMeasuredDimension(getMeasuredWidth(),measureHeight);
                getLayoutParams().height = measureHeight;
            }
        }
        // Same treatment for width; this runs after the height branch, so it keeps whatever height
        // that branch set.
        if (getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
            View child = getChildAt(0);
            if (child != null) {
                child.measure(widthMeasureSpec,heightMeasureSpec);
                int measureWidth = child.getMeasuredWidth();
                setMeasuredDimension(measureWidth,getMeasuredHeight());
                getLayoutParams().width = measureWidth;
            }
        }
    }
}
