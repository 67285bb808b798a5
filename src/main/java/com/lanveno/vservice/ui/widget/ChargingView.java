/*
 * Draws a battery-like gauge: an outer frame bitmap centered in the view, with an inner fill
 * bitmap clipped so that only its rightmost progress percent shows. onMeasure reads the outer
 * drawable's pixel size and picks one scale that fits the measure spec. onDraw decodes and scales
 * both bitmaps when they are missing. setType and onDestroy recycle the bitmaps, so the next draw
 * loads them again for the current type. The inner image's offsets are fractions of the scaled
 * outer size.
 */
package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lanveno.common.util.BitmapUtils;
import com.lanveno.vservice.meizu.R;

/**
 * 电量效果图
 * 
 * 
 */
public class ChargingView extends View {
	/**
	 * Each type chooses a pair of drawables in updateResId; other values keep the previous pair
	 * and give zero offsets.
	 */
	public static final int TYPE_WHITE = 100;
	public static final int TYPE_ORANGE = 101;

	private Paint mPaint;

	private int mWidth;
	private int mHeight;

	private int mType;

	private int mResInner;
	private int mResOuter;
	private Bitmap mBmpInner;
	private Bitmap mBmpOuter;

	private BitmapFactory.Options mOptOriginal;
	private int mBmpOriginalWidth;
	private int mBmpOriginalHeight;

	private int mProgress;
	private float mScaleSize;

	private static final float OFFSET_X_ORANGE = 0.10f;
	private static final float OFFSET_Y_ORANGE = 0.085f;

	private static final float OFFSET_X_WHITE = 0.10f;
	private static final float OFFSET_Y_WHITE = 0.085f;

	public ChargingView(Context context) {
		this(context, null);
	}

	public ChargingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChargingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		mType = TYPE_WHITE;
		mProgress = 0;
		mScaleSize = 1.0f;

		setupParams();
		updateResId(mType);
	}

	private void setupParams() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}

	private void updateResId(int type) {
		if (TYPE_WHITE == type) {
			mResInner = R.drawable.icon_charging_inner;
			mResOuter = R.drawable.icon_charging_outer;
		}else if (TYPE_ORANGE == type) {
			mResInner = R.drawable.icon_ringermode_progress;
			mResOuter = R.drawable.icon_ringermode_eletricity;
		}
	}

	public void setProgress(int progress) {
		mProgress = progress;

		invalidate();
	}

	public void setType(int type) {
		// Returning early on the same type keeps the bitmaps already decoded from being recycled
		// and loaded again.
		if (type == mType) {
			return;
		}

		if (null != mBmpInner) {
			mBmpInner.recycle();
			mBmpInner = null;
		}

		if (null != mBmpOuter) {
			mBmpOuter.recycle();
			mBmpOuter = null;
		}

		mType = type;
		updateResId(type);
		invalidate();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int width = getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec);
		final int height = getDefaultSize(getSuggestedMinimumHeight(),heightMeasureSpec);

		int expWidth = MeasureSpec.getSize(widthMeasureSpec);
		int expHeight = MeasureSpec.getSize(heightMeasureSpec);

		mOptOriginal = new BitmapFactory.Options();
		// Only the bounds are read here, so the outer image is not decoded in full just to measure
		// it.
		mOptOriginal.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), mResOuter, mOptOriginal);
		mBmpOriginalWidth = mOptOriginal.outWidth;
		mBmpOriginalHeight = mOptOriginal.outHeight;

		// The smaller scale is kept so the image fits both ways, e.g. a 300 px width with 20 px
		// padding over a 140 px image gives 2.0, and 200/80 gives 2.5, so the view measures
		// 280x160.
		float wScale = (expWidth - (getPaddingLeft() + getPaddingRight())) * 1.0f / mBmpOriginalWidth;
		float hScale = expHeight * 1.0f / mBmpOriginalHeight;

		mScaleSize = wScale > hScale ? hScale : wScale;

		setMeasuredDimension((int) (mBmpOriginalWidth * mScaleSize),(int) (mBmpOriginalHeight * mScaleSize));
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		createBmpResource();

		if (null != mBmpOuter && null != mBmpInner && !mBmpOuter.isRecycled()
				&& !mBmpInner.isRecycled()) {
			// Centers the outer frame in the view size recorded by onSizeChanged.
			float bmpX = (mWidth - mBmpOuter.getWidth()) / 2;
			float bmpY = (mHeight - mBmpOuter.getHeight()) / 2;
			
			canvas.drawBitmap(mBmpOuter, bmpX, bmpY, mPaint);

			// The clip's left edge hides the leftmost (100 - progress) percent of the fill, e.g.
			// progress 25 on a 200 px fill starts the clip 150 px in. Progress is read as 0 to
			// 100.
			canvas.clipRect(bmpX + getOffsetX()
					+ mBmpInner.getWidth() * (100 - mProgress) / 100, 0,
					bmpX + getOffsetX() + mBmpInner.getWidth(), mHeight);
			canvas.drawBitmap(mBmpInner, bmpX + getOffsetX(), bmpY + getOffsetY(), mPaint);
		}
	}

	private float getOffsetX() {
		float offsetX = 0;
		if (TYPE_WHITE == mType) {
			// The offset scales with the drawn size, e.g. an original width of 140 at scale 2.0
			// gives 0.10*280=28 px.
			offsetX = OFFSET_X_WHITE * mBmpOriginalWidth * mScaleSize;
		}else if (TYPE_ORANGE == mType) {
			offsetX = OFFSET_X_ORANGE * mBmpOriginalWidth * mScaleSize;
		}
		
		return offsetX;
	}

	private float getOffsetY() {
		float offsetY = 0;
		if (TYPE_WHITE == mType) {
			offsetY = OFFSET_Y_WHITE * mBmpOriginalHeight * mScaleSize;
		}else if (TYPE_ORANGE == mType) {
			offsetY = OFFSET_Y_ORANGE * mBmpOriginalHeight * mScaleSize;
		}
		
		return offsetY;
	}

	private void createBmpResource() {
		// Both bitmaps are rebuilt together, and only when the outer one is missing; setType and
		// onDestroy always clear the two as a pair.
		if (null == mBmpOuter) {
			if (null == mOptOriginal) {
				mOptOriginal = new BitmapFactory.Options();
				mOptOriginal.inJustDecodeBounds = true;
			}
			// The bounds are read again, as the inner image's size from the last decode is still
			// in the options.
			BitmapFactory.decodeResource(getResources(), mResOuter,mOptOriginal);

			mBmpOuter = BitmapUtils.scaleBitmap(BitmapUtils.decodeBitmap(
					getResources(), mResOuter), (int) (mOptOriginal.outWidth * mScaleSize),
					(int) (mOptOriginal.outHeight * mScaleSize), true);
			
			// The same options object now reads the inner drawable's bounds, so that image is
			// scaled from its own size with the same factor as the frame.
			BitmapFactory.decodeResource(getResources(), mResInner,
					mOptOriginal);
			mBmpInner = BitmapUtils.scaleBitmap(BitmapUtils.decodeBitmap(
					getResources(), mResInner), (int) (mOptOriginal.outWidth * mScaleSize),
					(int) (mOptOriginal.outHeight * mScaleSize), true);
		}
	}

	/**
	 * Releases both bitmaps; if the view draws again, createBmpResource decodes them afresh.
	 */
	public void onDestroy() {
		if (null != mBmpOuter) {
			mBmpOuter.recycle();
			mBmpOuter = null;
		}

		if (null != mBmpInner) {
			mBmpInner.recycle();
			mBmpInner = null;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Stored for centering in onDraw, which reads these fields and not getWidth or getHeight.
		mWidth = w;
		mHeight = h;
	}
}
