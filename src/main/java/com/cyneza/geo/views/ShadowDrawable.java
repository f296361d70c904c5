/*
 * Draws a rounded rect with a blurred shadow taken from the paint's shadow layer. onBoundsChange
 * shrinks the shape by the shadow radius on each side flagged in the property, which leaves room
 * for the shadow there. draw then paints the shape with rx and ry corners.
 */
package com.cyneza.geo.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rounded rect of the given colour, inset by the shadow radius on the property's sides, that
 * casts its shadow there.
 */
public class ShadowDrawable extends Drawable {
    /**
     * Each side's flag sits in its own hex digit, so sides combine with OR; left and bottom
     * together make 0x1001.
     */
    private static final int LEFT = 0x1, TOP = 0x10, RIGHT = 0x100, BOTTOM = 0x1000;

    private final ShadowProperty mProperty;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mShapeRect = new RectF();
    private final int mRx, mRy;

    public ShadowDrawable(ShadowProperty property, int color, int rx, int ry) {
        mProperty = property;
        mRx = rx;
        mRy = ry;
        mPaint.setColor(color);
        mPaint.setShadowLayer(property.shadowRadius, 0, property.shadowDy, property.shadowColor);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        int side = mProperty.shadowSide;
        int r = mProperty.shadowRadius;
        // For example, bounds 0,0,100,60 with radius 8 and sides 0x1001 give a shape at
        // 8,0,100,52.
        mShapeRect.set(bounds.left + ((side & LEFT) != 0 ? r : 0),
                bounds.top + ((side & TOP) != 0 ? r : 0),
                bounds.right - ((side & RIGHT) != 0 ? r : 0),
                bounds.bottom - ((side & BOTTOM) != 0 ? r : 0));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(mShapeRect, mRx, mRy, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the shadow and the rounded corners blend with whatever
        // is drawn behind.
        return PixelFormat.TRANSLUCENT;
    }
}
