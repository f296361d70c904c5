/*
 * Scales ViewPager pages down as they move away from the centre. It does not translate them.
 */
package com.cyneza.geo.views;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cyneza.geo.R;

public class QuestionPageTransformer implements ViewPager.PageTransformer {

    private static float maxTranslateX = -1.0f;

    public QuestionPageTransformer(Context context) {
        super();
        maxTranslateX = context.getResources().getDimensionPixelOffset(R.dimen.x100);
    }

    private static final float MIN_SCALE = 0.9f;

    private static final float MAX_ROTATION = 20.0f;

    private static final float MAX_TRANSLATE = 420.0f;

    @Override
    public void transformPage(View view, float position) {
        // This branch also gets positions below -1. There the formula falls under MIN_SCALE (at
        // -1.5 it gives 0.9 - 0.05 = 0.85), so the method returns without changing the page.
        if (position <= 0) {
            float scale = MIN_SCALE + (position + 1) * (1 - MIN_SCALE);
            if (scale < MIN_SCALE) {
                return;
            }
            view.setScaleX(scale);
            view.setScaleY(scale);
        } else if (position <= 1) { // (0,1]
            // At position 0.5 this gives 0.9 + 0.5 × 0.1 = 0.95. Positions above 1 fall through
            // both branches and leave the page unchanged.
            float scale = MIN_SCALE + (1 - position) * (1 - MIN_SCALE);
            if (scale < MIN_SCALE) {
                return;
            }
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
