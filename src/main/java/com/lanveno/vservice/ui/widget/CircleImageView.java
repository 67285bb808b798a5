/*
 * Draws an ImageView's image clipped to a circle or a rounded rectangle, with an optional
 * background fill and border stroke read from styleable attributes. The image setters store a
 * bitmap in mBGBitmap and call setup, which sizes the border paint and border radius from the
 * current view bounds. On each draw, onDraw calls setupBitmap, which wraps the bitmap in a
 * BitmapShader, and updateShaderMatrix then scales it to cover the inset drawing rect. The super
 * constructor may call setImageDrawable before the attributes are read, so any setup call made
 * before mReady is set is deferred through mSetupPending and run at the end of the constructor.
 */
package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanveno.common.util.DensityUtil;
import com.lanveno.vservice.attrs.StyleableIds;

/**
 * 圆角或圆形ImageView
 */
public class CircleImageView extends ImageView {
    /**
     * The only scale type accepted; setScaleType throws for any other.
     */
    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private static final int DEFAULT_BORDER_WIDTH = 0;
    private static final int DEFAULT_BORDER_COLOR = 0;
    /**
     * Pixel amount subtracted from mDrawableRadius and from the width term of mBorderRadius; the
     * default of 1 shrinks the circle by one pixel.
     */
    private static final int DEFAULT_RADIUS_OVER = 1;    // 此参数用于调整圆的大小

    /**
     * Values of the type attribute; onDraw draws only for these two, so any other value leaves the
     * view blank.
     */
    private static final int TYPE_CIRCLE = 0;
    private static final int TYPE_ROUND = 1;

    /**
     * Minimum side length of bitmaps rendered from drawables, so a drawable without an intrinsic
     * size still gets a valid bitmap.
     */
    private static final int COLORDRAWABLE_DIMENSION = 1;

    /**
     * The view bounds inset by half the border width, set in setupBitmap; it drives the circle
     * radius and the shader scaling.
     */
    private final RectF mDrawableRect = new RectF();
    /**
     * The full view bounds, set in setup; setupBitmap reads its size, so setup must run after
     * layout for the image to be sized correctly.
     */
    private final RectF mBorderRect = new RectF();

    private final Matrix mShaderMatrix = new Matrix();
    private final Paint mBitmapPaint = new Paint();
    private final Paint mBorderPaint = new Paint();
    /**
     * Created on the first draw with a nonzero background color and never recolored afterwards.
     */
    private Paint mBackgroundPaint;
    private int mBorderColor = DEFAULT_BORDER_COLOR;
    /**
     * A value of 0 (fully transparent) means no background is drawn.
     */
    private int mBackgroundColor;
    private float mBorderWidth = DEFAULT_BORDER_WIDTH;

    /**
     * Source bitmap for the shader, replaced by every image setter; when null, setupBitmap returns
     * without touching the paint.
     */
    private Bitmap mBGBitmap;

    private BitmapShader mBitmapShader;
    private int mBitmapWidth;
    private int mBitmapHeight;

    private float mDrawableRadius;
    private float mBorderRadius;

    private int mType;
    private float mCornerRadius;

    private int mOverRadius;

    /**
     * mReady turns true only after the attributes are read; setup calls made before that only set
     * mSetupPending.
     */
    private boolean mReady;
    private boolean mSetupPending;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The override below only validates and never forwards, so calling super is the only way
        // the scale type reaches ImageView.
        super.setScaleType(SCALE_TYPE);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.CircleImageView, defStyle, 0);

        mBorderWidth = a.getDimensionPixelSize(StyleableIds.Styleable.CircleImageView_border_width, DEFAULT_BORDER_WIDTH);
        mBorderColor = a.getColor(StyleableIds.Styleable.CircleImageView_border_color, DEFAULT_BORDER_COLOR);
        mBackgroundColor = a.getColor(StyleableIds.Styleable.CircleImageView_background_color, 0);
        mOverRadius = a.getInt(StyleableIds.Styleable.CircleImageView_radius_over, DEFAULT_RADIUS_OVER);

        mType = a.getInt(StyleableIds.Styleable.CircleImageView_type, TYPE_CIRCLE);
        // Truncated to whole pixels; the fallback of 10 is raw pixels, not dp.
        mCornerRadius = (int) a.getDimension(StyleableIds.Styleable.CircleImageView_border_radius, 10);
        a.recycle();

        mReady = true;

        // Runs the setup that was requested by the super constructor while the fields still held
        // defaults.
        if (mSetupPending) {
            setup();
            mSetupPending = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // CENTER_CROP passes silently without calling super, so this override never changes the
        // ImageView's scale type.
        if (scaleType != SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so this method fully replaces ImageView's own image
        // drawing.
        if (getDrawable() == null) {
            return;
        }
        // Rebuilds the shader on every frame so it matches the current bitmap and the bounds from
        // the last setup.
        setupBitmap();
        if (mBackgroundColor != 0 && mBackgroundPaint == null) {
            mBackgroundPaint = new Paint();
            mBackgroundPaint.setAntiAlias(true);
            mBackgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mBackgroundPaint.setColor(mBackgroundColor);
        }
        if (mType == TYPE_CIRCLE) {
            if (mBackgroundColor != 0) {
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mDrawableRadius, mBackgroundPaint); //背景
            }
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mDrawableRadius, mBitmapPaint); //前景
            if (mBorderWidth != 0) {
                // The stroke is centered on mBorderRadius, so half its width lies inside the image
                // circle and half outside.
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mBorderRadius, mBorderPaint);  //边框
            }
        } else if (mType == TYPE_ROUND) {
            // In the rounded branch the background fills the whole rectangle with square corners,
            // then the border, then the image rounded rect inset by the full border width.
            int width = getWidth();
            int height = getHeight();
            RectF rect = new RectF(0, 0, width, height);
            if (mBackgroundColor != 0) {
                canvas.drawRect(rect, mBackgroundPaint);
            }
            if (mBorderWidth != 0) {
                canvas.drawRoundRect(rect, mCornerRadius, mCornerRadius, mBorderPaint);
            }
            canvas.drawRoundRect(new RectF(mBorderWidth, mBorderWidth, width - mBorderWidth, height - mBorderWidth), mCornerRadius, mCornerRadius, mBitmapPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes the border radius from the new size; the drawable rect follows on the next
        // draw.
        setup();
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == mBorderColor) {
            return;
        }

        mBorderColor = borderColor;
        // Only the paint color changes; geometry does not depend on color, so a redraw is enough.
        mBorderPaint.setColor(mBorderColor);
        invalidate();
    }

    public float getBorderWidth() {
        return mBorderWidth;
    }

    /**
     * Takes whole pixels although the field is a float; setup reapplies the stroke width and
     * radius.
     */
    public void setBorderWidth(int borderWidth) {
        if (borderWidth == mBorderWidth) {
            return;
        }

        mBorderWidth = borderWidth;
        setup();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Uses the bitmap directly instead of re-rendering the drawable that super created from
        // it.
        mBGBitmap = bm;
        setup();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mBGBitmap = getBitmapFromDrawable(drawable);
        setup();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Reads the drawable that super resolved from the resource id.
        mBGBitmap = getBitmapFromDrawable(getDrawable());
        setup();
    }

    /**
     * A BitmapDrawable returns its own bitmap. A ColorDrawable is rendered into a 1x1 bitmap, and
     * any other drawable at its intrinsic size, at least 1x1. Returns null for a null drawable or on
     * OutOfMemoryError, and setupBitmap then does nothing.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(COLORDRAWABLE_DIMENSION, COLORDRAWABLE_DIMENSION, BITMAP_CONFIG);
            } else {
                // A non-bitmap drawable with no intrinsic size reports -1, which is raised to 1.
                bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), COLORDRAWABLE_DIMENSION),
                        Math.max(drawable.getIntrinsicHeight(), COLORDRAWABLE_DIMENSION), BITMAP_CONFIG);
            }
            Canvas canvas = new Canvas(bitmap);
            // Bounds match the bitmap so the drawable fills it completely.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError bitE) {
            return null;
        }
    }

    /**
     * Recomputes the border paint and radius from the view size. For a 100x80 view with border 4
     * and mOverRadius 1: min((80-4)/2, (100-4)/2-1) = min(38, 47) = 38.
     */
    private void setup() {
        if (!mReady) {
            mSetupPending = true;
            return;
        }

        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStrokeWidth(mBorderWidth);

        mBorderRect.set(0, 0, getWidth(), getHeight());
        mBorderRadius = Math.min((mBorderRect.height() - mBorderWidth) / 2, (mBorderRect.width() - mBorderWidth) / 2 - mOverRadius);

        // Goes through the override above, which accepts CENTER_CROP and returns.
        setScaleType(SCALE_TYPE);
        invalidate();
    }

    /**
     * 设置前景图片
     */
    public void setupBitmap() {
        if (mBGBitmap == null) {
            return;
        }

        mBitmapHeight = mBGBitmap.getHeight();
        mBitmapWidth = mBGBitmap.getWidth();
        mBitmapShader = new BitmapShader(mBGBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setShader(mBitmapShader);

        // Insetting by half the border puts the image edge on the stroke's center line. A 100x80
        // view with border 4 gives (2,2,98,78), so mDrawableRadius = min(38, 48) - 1 = 37.
        mDrawableRect.set(mBorderWidth / 2f, mBorderWidth / 2f, mBorderRect.width() - mBorderWidth / 2f, mBorderRect.height() - mBorderWidth / 2f);
        mDrawableRadius = Math.min(mDrawableRect.height() / 2, mDrawableRect.width() / 2) - mOverRadius;

        updateShaderMatrix();

    }

    /**
     * 通过修改shader的matrix来缩放并平移图片，让图片铺满绘制区域
     */
    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        mShaderMatrix.set(null);

        // scaleValue enlarges the scaled extent along the fitted axis and shifts the other axis
        // back by half of it; its value comes from DensityUtil for 0 dp.
        float scaleValue = DensityUtil.dip2px(getContext(), 0f);

        // Compares aspect ratios by cross-multiplying, which avoids division. With scaleValue 0, a
        // 200x100 bitmap in a 96x76 rect gives 15200 > 9600, so scale = 0.76, the scaled width is
        // 152 and dx = (96-152)/2 = -28.
        if (mBitmapWidth * mDrawableRect.height() > mDrawableRect.width() * mBitmapHeight) {
            scale = (mDrawableRect.height() + scaleValue) / (float) mBitmapHeight;
            dx = (mDrawableRect.width() - mBitmapWidth * scale) * 0.5f;
            dy = -scaleValue / 2;
        } else {
            // 保持图片渲染后的宽高比例与原图的宽高比例一致
            scale = (mDrawableRect.width() + scaleValue) / (float) mBitmapWidth;
            dy = (mDrawableRect.height() - mBitmapHeight * scale) * 0.5f;
            dx = -scaleValue / 2;

        }

        // shift bitmap position to center
        // 平移至drawable的中心位置，由于dy、dx为float类型，当（int）为整型，就为小数点后为0，
        // 属于剪枝中的一部分，就存在误差，像(int) (dy + 0.5f)加上0.5f就属于四舍五入不再直接丢码尾巴，而是近似的计算误差最小
        mShaderMatrix.setScale(scale, scale);

        // Adding half the border aligns the bitmap with mDrawableRect's origin instead of the
        // view's corner.
        mShaderMatrix.postTranslate((int) (dx + 0.5f) + mBorderWidth / 2f, (int) (dy + 0.5f) + mBorderWidth / 2f);

        mBitmapShader.setLocalMatrix(mShaderMatrix);
    }


}
