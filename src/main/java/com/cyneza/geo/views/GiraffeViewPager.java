/*
 * A ViewPager whose swiping can be switched on or off. When it is off, the pager neither
 * intercepts nor handles touches, and pages can only change through code.
 */
package com.cyneza.geo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/******************************************************************************
 *自定义ViewPager来控制是否支持左右滑动
 *
 *****************************************************************************/
public class GiraffeViewPager extends ViewPager {

    /**
     * 是否支持左右滑动
     */
    boolean isSupportSlide = false;

    public GiraffeViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so while sliding is off the base class never sees the event and
        // touches pass on to the child views.
        return isSupportSlide && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here leaves the gesture unconsumed.
        return isSupportSlide && super.onTouchEvent(event);
    }

    public void setIsSupportSlide(boolean isSupportSlide) {
        this.isSupportSlide = isSupportSlide;
    }

}
