package com.lanveno.vservice.ui.widget.clock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.lanveno.common.util.BitmapUtil;
import com.lanveno.vservice.attrs.StyleableIds;
import com.lanveno.vservice.manager.ClockManager;
import com.lanveno.vservice.model.ClockInfo;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Base of every clock face. It is redrawn on each ClockTool tick; subclasses load their pointers
 * from mClockInfo in createPointer and draw them in onDraw. The dial image is drawn by the page.
 */
public abstract class BaseClockStyle extends View implements Observer {

    protected Context mContext;
    protected ClockInfo mClockInfo;

    protected Bitmap mPointerHour;
    protected Bitmap mPointerMinute;
    protected Bitmap mPointerSecond;
    protected Bitmap mSmallPointerOne;
    protected Bitmap mSmallPointerTwo;
    protected Bitmap mSmallPointerThree;

    protected PointF mOffsetHour;
    protected PointF mOffsetMinute;
    protected PointF mOffsetSecond;
    protected PointF mOffsetSmallOne;

    /** Scale from the XML attribute scaleXY, or from setScaleSize for the setting previews. */
    protected float mXmlScaleSize;

    protected int mWidth;
    protected int mHeight;
    protected float mCenterX;
    protected float mCenterY;

    protected ClockTool.Worker mWorker;

    public BaseClockStyle(Context context) {
        this(context, null);
    }

    public BaseClockStyle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseClockStyle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.ClockStyle);
        mXmlScaleSize = a.getFloat(StyleableIds.Styleable.ClockStyle_scaleXY, 1f);
        a.recycle();

        ClockTool tool = ClockTool.getInstance();
        mWorker = tool.mWorker;
        tool.addObserver(this);
    }

    /**
     * Loads the pointers named in mClockInfo; ids without a drawable give null.
     */
    protected void createPointer() {
        if (mClockInfo == null) {
            return;
        }
        mPointerHour = BitmapUtil.decodeBitmap(mContext.getResources(), mClockInfo.mPointerHour);
        mPointerMinute = BitmapUtil.decodeBitmap(mContext.getResources(), mClockInfo.mPointerMinute);
        mPointerSecond = BitmapUtil.decodeBitmap(mContext.getResources(), mClockInfo.mPointerSecond);
        mOffsetHour = mClockInfo.mOffsetHour;
        mOffsetMinute = mClockInfo.mOffsetMinute;
        mOffsetSecond = mClockInfo.mOffsetSecond;
    }

    protected void recyclePointer() {
        mPointerHour = recycle(mPointerHour);
        mPointerMinute = recycle(mPointerMinute);
        mPointerSecond = recycle(mPointerSecond);
        mSmallPointerOne = recycle(mSmallPointerOne);
        mSmallPointerTwo = recycle(mSmallPointerTwo);
        mSmallPointerThree = recycle(mSmallPointerThree);
    }

    private static Bitmap recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        mCenterX = w / 2f;
        mCenterY = h / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    protected float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    protected boolean isEnglishLanguage() {
        return !Locale.CHINESE.getLanguage().equals(
                getResources().getConfiguration().locale.getLanguage());
    }

    /** The angle of value on a dial of count steps, e.g. 3 of 12 gives 90. */
    protected float getDegree(int value, float count) {
        return value * 360f / count;
    }

    protected Bitmap scaleBitmap(Bitmap src, float scale, boolean recycleSrc) {
        if (src == null) {
            return null;
        }
        int w = Math.max(1, (int) (src.getWidth() * scale));
        int h = Math.max(1, (int) (src.getHeight() * scale));
        return BitmapUtil.scaleBitmap(src, w, h, recycleSrc);
    }

    public ClockInfo getClockInfo() {
        return mClockInfo;
    }

    public void setScaleSize(float scale) {
        mXmlScaleSize = scale;
        recyclePointer();
        createPointer();
        postInvalidate();
    }

    /**
     * Loads the tables of the given style and rebuilds the pointers. The random style has no
     * tables of its own, so the clock keeps the style it was resolved to.
     */
    public void setClockStyleId(int styleId) {
        if (ClockManager.getInstance().isRandomClockStyle(styleId)) {
            return;
        }
        mClockInfo = ClockManager.getInstance().buildClockInfo(styleId);
        recyclePointer();
        createPointer();
        postInvalidate();
    }

    @Override
    public void update(Observable observable, Object data) {
        postInvalidate();
    }

    public void destroy() {
        ClockTool.getInstance().deleteObserver(this);
        recyclePointer();
    }
}
