package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanveno.vservice.utils.ImageUtils;

/**
 * Shows a blurred copy of a bitmap: the source is scaled down by the blurred scale, blurred, and
 * drawn with an opacity set by the blurred level (0 transparent .. 100 opaque).
 */
public class BlurredView extends ImageView {
    private float mBlurredScale = 0.4f;
    private Bitmap mBlurredBitmap;

    public BlurredView(Context context) {
        super(context);
    }

    public BlurredView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurredView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBlurredLevel(int level) {
        setImageAlpha(Math.max(0, Math.min(100, level)) * 255 / 100);
    }

    public void setBlurredScale(float scale) {
        mBlurredScale = scale;
    }

    public void setBlurredHeight(int height) {
        setMinimumHeight(height);
    }

    public void setBlurredImg(Bitmap bitmap) {
        Bitmap old = mBlurredBitmap;
        mBlurredBitmap = ImageUtils.blur(getContext(), bitmap, mBlurredScale);
        setImageBitmap(mBlurredBitmap);
        if (old != null && old != mBlurredBitmap && !old.isRecycled()) {
            old.recycle();
        }
    }

    /**
     * Drops and recycles the blurred copy; the view shows nothing afterwards.
     */
    public void recycle() {
        setImageDrawable(null);
        if (mBlurredBitmap != null && !mBlurredBitmap.isRecycled()) {
            mBlurredBitmap.recycle();
        }
        mBlurredBitmap = null;
    }
}
