/*
 * Adapts a list of ready-made views to a ViewPager. A page's view is added to the container when
 * it is needed and removed when it is paged away.
 */
package com.evtavel.online.Adapter.PagerAdapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages that are plain views, in list order.
 */
public class MyPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private List<View> viewList;

    public MyPagerAdapter(List<View> viewList) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the view itself, as instantiateItem returns it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewList.get(position);
        // A view can have only one parent. Adding a view that is still attached throws, so
        // destroyItem has to remove it first.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
