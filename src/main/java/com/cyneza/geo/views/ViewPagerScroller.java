/*
 * Makes a pager's scrolls run at one fixed speed: startScroll discards the duration it is given
 * and passes mDuration to Scroller instead.
 */
package com.cyneza.geo.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls all take setDuration's milliseconds.
 */
public class ViewPagerScroller extends Scroller {
    /**
     * Stays 0 until setDuration is called, and a 0 duration makes each scroll jump straight to its
     * end.
     */
    private int mDuration;

    public ViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
