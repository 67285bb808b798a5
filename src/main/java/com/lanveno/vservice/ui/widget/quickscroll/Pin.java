package com.lanveno.vservice.ui.widget.quickscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * The pointer of the quick-scroll indicator: a triangle pointing right, towards the scroll bar.
 */
public class Pin extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public Pin(Context context) {
        super(context);
        mPaint.setColor(QuickScroll.DEFAULT_LETTER_LEFT_COLOR);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wide as half its height; the height follows the indicator text (ALIGN_TOP/BOTTOM).
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(getLayoutParams().width > 0 ? getLayoutParams().width : h / 2, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        mPath.moveTo(0, 0);
        mPath.lineTo(getWidth(), getHeight() / 2f);
        mPath.lineTo(0, getHeight());
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}
