package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanveno.vservice.attrs.StyleableIds;
import com.lanveno.vservice.utils.ImageUtils;

/**
 * 显示一张图片的模糊效果。图片先按 blurredScale 缩小再模糊；blurredLevel 为 0 或 disableBlurred 时显示原图。
 */
public class BlurredView extends ImageView {
    private int mBlurredLevel = 100;
    private float mBlurredScale = 0.4f;
    private int mBlurredHeight = 0;
    private boolean mDisableBlurred = false;
    private Bitmap mBlurred;

    public BlurredView(Context context) {
        this(context, null);
    }

    public BlurredView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.BlurredView);
        mDisableBlurred = a.getBoolean(StyleableIds.Styleable.BlurredView_disableBlurred, false);
        Drawable src = a.getDrawable(StyleableIds.Styleable.BlurredView_src);
        a.recycle();
        if (src instanceof BitmapDrawable) {
            setBlurredImg(((BitmapDrawable) src).getBitmap());
        }
    }

    public void setBlurredLevel(int level) {
        mBlurredLevel = Math.max(0, Math.min(100, level));
    }

    public void setBlurredScale(float scale) {
        mBlurredScale = scale;
    }

    /**
     * A positive height replaces the measured height.
     */
    public void setBlurredHeight(int height) {
        mBlurredHeight = height;
        requestLayout();
    }

    /**
     * Shows a blurred copy; the given bitmap stays the caller's.
     */
    public void setBlurredImg(Bitmap bitmap) {
        Bitmap old = mBlurred;
        mBlurred = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            if (mDisableBlurred || mBlurredLevel == 0) {
                mBlurred = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            } else {
                mBlurred = ImageUtils.blur(getContext(), bitmap, mBlurredScale);
            }
        }
        setImageBitmap(mBlurred);
        if (old != null) {
            old.recycle();
        }
    }

    public void recycle() {
        setImageBitmap(null);
        if (mBlurred != null) {
            mBlurred.recycle();
            mBlurred = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mBlurredHeight > 0) {
            setMeasuredDimension(getMeasuredWidth(), mBlurredHeight);
        }
    }
}
