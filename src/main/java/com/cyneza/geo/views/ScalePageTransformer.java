/*
 * Scales ViewPager pages about their centre so that the current page is full size and its
 * neighbours shrink toward a set scale. Either the caller gives that scale or it defaults to 0.90.
 */
package com.cyneza.geo.views;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class ScalePageTransformer implements ViewPager.PageTransformer {
    private static final float DEFAULT_SCALE = 0.90f;
    /**
     * This is the scale for pages one or more positions away. The constructor does not check its
     * range.
     */
    private float mScale;

    public ScalePageTransformer(float scale) {
        mScale = scale;
    }

    public ScalePageTransformer() {
        this(DEFAULT_SCALE);
    }

    /**
     * 翻页总结
     * 1.position的范围是(-∞, -1] [-1, 0] [0, 1] [1， +∞)
     * 2.position = 0时表示当前页正在显示
     * 3.position = -1时表示左边的一页
     * 4.position = 1时表示右边的一页
     *
     * @param v        被应用动画的视图
     * @param position 当前页面，及你滑过一页的范围 (-1,1]
     */
    @Override
    public void transformPage(@NonNull View v, float position) {
        int pageWidth = v.getWidth();
        int pageHeight = v.getHeight();
        // Centring the pivot makes the page shrink toward its middle. Integer division rounds the
        // pivot down for odd sizes.
        v.setPivotX(pageWidth/2);
        v.setPivotY(pageHeight/2);
        // Pages beyond one position are held at mScale, which matches the value the formulas reach
        // at ±1.
        if (position < -1) {
            v.setScaleX(mScale);
            v.setScaleY(mScale);
        }else if(position <= 1) {
            if (position < 0) {
                // The scale goes linearly from mScale at -1 to 1 at 0. With mScale 0.9 and
                // position -0.25, it is 0.75 × 0.1 + 0.9 = 0.975.
                float scaleFactor = (1 + position) * (1 - mScale) + mScale;
                v.setScaleX(scaleFactor);
                v.setScaleY(scaleFactor);
            } else {
                float scaleFactor = (1 - position) * (1 - mScale) + mScale;
                v.setScaleX(scaleFactor);
                v.setScaleY(scaleFactor);
            }
        }else{
            v.setScaleX(mScale);
            v.setScaleY(mScale);
        }

    }
}
