/*
 * Supplies ViewPager pages from a callback, with the page count fixed when the adapter is built.
 * instantiateItem builds a page through OnPagerViewCreator and adds it to the container;
 * destroyItem removes it again. The view itself is the key object, so isViewFromObject is a simple
 * identity check.
 */
package com.cyneza.geo.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    List<View> mViewCache = new ArrayList<>();
    OnPagerViewCreator mCreator;

    public interface OnPagerViewCreator {
        View doCreateView(View convertView, int pos);
    }

    /**
     * Set only in the constructor, so the number of pages cannot change later.
     */
    int mCount;

    public ViewPagerAdapter(int count) {
        this.mCount = count;
    }

    @Override
    public int getCount() {
        return this.mCount;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The convert view is passed as null every time, so the creator builds a new page on each
        // call and must be set before the first page is needed.
        View view = mCreator.doCreateView(null, position);
        container.addView(view);
        return view;
    }

    public void setOnPagerViewCreator(OnPagerViewCreator obj) {
        this.mCreator = obj;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view that instantiateItem added, since the page view is its own key.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

}
