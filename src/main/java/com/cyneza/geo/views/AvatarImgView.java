/*
 * Draws a white anti-aliased ring over whatever image the base class renders, sized to the view's
 * bounds. Both constructors build the same stroke paint, and draw paints the ring after the image
 * so that it sits on top.
 */
package com.cyneza.geo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cyneza.geo.R;

/******************************************************************************
 *空心头像
 *
 *****************************************************************************/
public class AvatarImgView extends AppCompatImageView {

    Paint mPaint;

    int mStrokeWidth;

    int mShadowLength;

    public AvatarImgView(Context context) {
        super(context);
        mPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        // The dimension resource is converted to whole pixels, and the same value sets both the
        // paint's stroke and the inset used in draw.
        mStrokeWidth = getResources().getDimensionPixelOffset(R.dimen.x10);
        mPaint.setStrokeWidth(mStrokeWidth);
    }


    public AvatarImgView(Context context, AttributeSet attr) {
        super(context, attr);
        mPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mStrokeWidth = getResources().getDimensionPixelOffset(R.dimen.x10);
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // A stroke is centred on its path, so insetting the oval by half the stroke keeps the
        // whole ring inside the view: with a 10 px stroke on a 100 px view the oval runs from 5 to
        // 95. Integer division drops the half pixel for odd widths.
        canvas.drawOval(mStrokeWidth/2, mStrokeWidth/2, getWidth()-mStrokeWidth/2, getHeight()-mStrokeWidth/2, mPaint);
    }

}
