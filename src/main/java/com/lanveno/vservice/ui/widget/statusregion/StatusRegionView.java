/*
 * Keeps a clamped level and turns it into mTop, the y where the fill starts. mTop is recomputed in
 * both setLevel and onSizeChanged, so the level can be set before or after layout. drawContent
 * paints from mTop to the bottom, and subclasses may override it and the empty animation hooks.
 */
package com.lanveno.vservice.ui.widget.statusregion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the views in the status region: a fill in the view's colour that rises from the bottom
 * to the level (0-100). mTop is the fill's upper edge.
 */
public class StatusRegionView extends View {
    protected int mWidth;
    protected int mHeight;
    protected float mTop;

    private int mLevel = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StatusRegionView(Context context) {
        this(context, null);
    }

    public StatusRegionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusRegionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setColor(Color.WHITE);
    }

    public void setLevel(int percent) {
        // Out-of-range values are clamped: 150 becomes 100 and -5 becomes 0.
        mLevel = Math.max(0, Math.min(100, percent));
        updateTop();
        invalidate();
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /**
     * Empty hooks for subclasses; destroy calls stopAnim, so an overriding subclass gets its stop.
     */
    public void startAnim() {
    }

    public void startAnim(int loopCount) {
    }

    public void stopAnim() {
    }

    public void destroy() {
        stopAnim();
    }

    private void updateTop() {
        // Float division keeps fractions; with a height of 200 and level 25, mTop = 200 - 50 =
        // 150, so the bottom 50 px are filled.
        mTop = mHeight - mHeight * mLevel / 100f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        updateTop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    protected void drawContent(Canvas canvas) {
        // Fills from mTop down to the bottom edge across the full width.
        canvas.drawRect(0, mTop, mWidth, mHeight, mPaint);
    }
}
