/*
 * Moves and shrinks ViewPager pages so that neighbouring pages slide toward the current one and
 * appear smaller. Each page is placed by its position relative to the centre page.
 */
package com.cyneza.geo.views;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cyneza.geo.R;

/******************************************************************************
 *滑动变换动画
 *
 *****************************************************************************/
public class BannerPageTransformer implements ViewPager.PageTransformer {

    /**
     * This field is static, so each new instance overwrites the offset that every instance shares.
     */
    private static float maxTranslateX = -1.0f;

    public BannerPageTransformer(Context context) {
        super();
        maxTranslateX = context.getResources().getDimensionPixelOffset(R.dimen.x200);
    }

    private static final float MIN_SCALE = 0.85f;

    private static final float MAX_ROTATION = 20.0f;

    private static final float MAX_TRANSLATE = 420.0f;

    @Override
    public void transformPage(View view, float position) {
        // Beyond one page on either side, the offset is pinned to the value reached at position ±1
        // (+max at -1, -max at 1). The scale is not set there, so those pages keep their last
        // scale.
        if(position<-1){
            view.setTranslationX(maxTranslateX);
        }else if(position<=0){
            float scale = 1+position;
            view.setTranslationX(-maxTranslateX*position);
            // The scale goes from MIN_SCALE at ±1 to 1 at 0. For example, at position -0.5 the
            // scale is 0.85 + 0.5 × 0.15 = 0.925 and the page moves by 0.5 × maxTranslateX.
            view.setScaleX(MIN_SCALE + scale * (1 - MIN_SCALE));
            view.setScaleY(MIN_SCALE + scale * (1 - MIN_SCALE));
        }else if(position<=1){
            float scale = 1-position;
            view.setTranslationX(-maxTranslateX*position);
            view.setScaleX(MIN_SCALE + scale * (1 - MIN_SCALE));
            view.setScaleY(MIN_SCALE + scale * (1 - MIN_SCALE));
        }else{
            view.setTranslationX(-maxTranslateX);
        }
    }
}
