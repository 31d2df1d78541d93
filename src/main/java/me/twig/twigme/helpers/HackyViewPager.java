/*
 * A ViewPager that can ignore touch input and fit its height to its pages. Both touch methods
 * short-circuit on enableSwipe, so with swiping off the pager neither takes gestures from its
 * pages nor drags itself, while setCurrentItem still changes the page.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager whose swiping can be turned off, so that only its tabs change the page. With
 * autoHeight it is as tall as its tallest page instead of filling its parent.
 */
public class HackyViewPager extends ViewPager {

    public boolean autoHeight = false;
    private boolean enableSwipe = true;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableSwipe(boolean enableSwipe) {
        this.enableSwipe = enableSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return enableSwipe && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return enableSwipe && super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each attached page is measured at the pager's width with unbounded height, and the
        // tallest wins: pages of 120 and 300 px make the pager exactly 300 px. Only pages
        // currently held as children count.
        if (autoHeight) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
