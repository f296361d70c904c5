package com.cyneza.geo.views;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A rounded-rect outline of a fixed size and corner radius, whatever the view's size.
 */
public class RoundRectOutlineProvider extends ViewOutlineProvider {
    private final int mWidth, mHeight, mRadius;

    public RoundRectOutlineProvider(int width, int height, int radius) {
        mWidth = width;
        mHeight = height;
        mRadius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // Anchored at 0,0 with the given size, whatever the view's bounds.
        outline.setRoundRect(0, 0, mWidth, mHeight, mRadius);
    }
}
