package com.cyneza.geo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.cyneza.geo.adapter.LoopAdapter;

/**
 * Holds a ViewPager that pages a LoopAdapter's items in a loop, with its neighbours peeking in
 * from both sides.
 */
public class LoopViewPager extends FrameLayout {
    private final ViewPager mViewPager;

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Neighbours draw outside the pager's bounds, into the side margins.
        setClipChildren(false);
        mViewPager = new ViewPager(context);
        // The pager must not clip either, or its neighbouring pages are cut at its edges.
        mViewPager.setClipChildren(false);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Narrows the pager by margin on the left and the right, where its neighbours show.
     */
    public void setLrMargin(int margin) {
        // FrameLayout params, as set when the pager was added in the constructor.
        LayoutParams lp = (LayoutParams) mViewPager.getLayoutParams();
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        mViewPager.setLayoutParams(lp);
    }

    public void setPageMargin(int margin) {
        mViewPager.setPageMargin(margin);
    }

    public void setAdapter(LoopAdapter adapter) {
        mViewPager.setAdapter(adapter);
    }

    public LoopAdapter getAdapter() {
        return (LoopAdapter) mViewPager.getAdapter();
    }

    public void enableScale() {
        // Replaces any page transformer set earlier.
        mViewPager.setPageTransformer(false, new ScalePageTransformer());
    }

    /**
     * Starts in the middle of the loop, at the adapter's real item realItem.
     */
    public void initCurrentItem(int realItem) {
        // Call after setAdapter. Half the count is size × 500, a whole number of loops, so the
        // page shows item realItem. For example, with 3 items, 1500 + 1 shows item 1, with 1500
        // pages to swipe each way.
        mViewPager.setCurrentItem(getAdapter().getCount() / 2 + realItem, false);
    }

    public void setOffscreenPageLimit(int limit) {
        mViewPager.setOffscreenPageLimit(limit);
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }
}
