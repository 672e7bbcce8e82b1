/*
 * Swiping is blocked by returning false from both touch hooks whenever isCanScroll is false.
 * Programmatic page changes are unaffected.
 */
package com.evtavel.online.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off with setScanScroll(false). setCurrentItem still
 * changes the page.
 */
public class ScrollViewPager extends ViewPager {
    private boolean isCanScroll = true;

    public ScrollViewPager(Context context) {
        super(context);
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is off, && skips the super call, so the pager neither intercepts drags
        // meant for its pages nor updates its own drag state.
        return isCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false means the pager consumes no touches while scrolling is off, so the event
        // stays available to other handlers.
        return isCanScroll && super.onTouchEvent(ev);
    }
}
