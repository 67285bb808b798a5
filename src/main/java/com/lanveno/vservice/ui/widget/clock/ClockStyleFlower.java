/*
 * Draws a round clock whose face fills in through a five-step flower animation, with the time and
 * date written over it. mStep drives everything: each drawFlowerStep method skips its flowers
 * before its step, animates them during it and draws them still afterwards. drawAnimFlower renders
 * one frame per draw, moves the shared counters mXScaleSize, mDegreeRotate and mAlpha, and posts a
 * delayed message to mHandler whose only job is to invalidate the view, which produces the next
 * frame. When a step ends, mStep advances and setupFlowerParam resets the counters and temporary
 * arrays; once step five has finished no more frames are posted.
 */
package com.lanveno.vservice.ui.widget.clock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.lanveno.common.util.BitmapUtil;
import com.lanveno.common.util.DateUtil;
import com.lanveno.vservice.meizu.R;

public class ClockStyleFlower extends BaseClockStyle {
	
	/**
	 * Fill color of the circular background drawn beneath the flowers.
	 */
	private static final int COLOR_BG = 0xFF3F3C47;

	// 文字大小比例
	private static final float TEXTSIZE_TIME_PERCENTAGE = 0.160f;
	/**
	 * Time and date text sizes as fractions of the width; at 400 px wide the time is 64 px and the
	 * date 18 px.
	 */
	private static final float TEXTSIZE_DATE_PERCENTAGE = 0.045f;
	
	// 日期和時間
	private static final float TEXT_TIME_Y_PERCENTAGE = 0.490f;
	/**
	 * Baseline heights of the time and date as fractions of the view height.
	 */
	private static final float TEXT_DATE_Y_PERCENTAGE = 0.550f;
	private float TEXTSIZE_TIME;
	private float TEXTSIZE_DATE;
	private TextPaint mWordPaint;
	private Typeface mTypeface;
	
	// 動畫參數
	private static final int TYPE_SCALE = 0;
	/**
	 * Animation kinds for drawAnimFlower: scale narrows a horizontally stretched bitmap, rotate
	 * unwinds a turned one, alpha only fades in.
	 */
	private static final int TYPE_ROTATE = 1;
	private static final int TYPE_ALPHA = 2;
	private static final int DEFAULT_DEGREE = 360;
	/**
	 * Start values and per-frame steps: rotation falls from 360 by 36 and scale from 2 by 0.1,
	 * about ten frames each, while alpha rises from 5 by 25 and reaches 255 after ten frames.
	 */
	private static final int EACH_DEGREE = 36;
	private static final int EACH_ALPHA = 25;
	private static final int DEFAULT_ALPHA = 5;
	private static final int DEFAULT_X_SCALESIZE = 2;
	private static final float EACH_SCALESIZE = 0.1f;
	private Bitmap mBmpFlowerXLPink;
	private Bitmap mBmpFlowerXLWYellow;
	private Bitmap mBmpFlowerLPink;
	private Bitmap mBmpFlowerLWYellow;
	private Bitmap mBmpFlowerSPink;
	private Bitmap mBmpFlowerXSWPink;
	private Bitmap mBmpFlowerXSWYellow;
	private Bitmap mBmpFlowerXXSWPink;
	private Bitmap mBmpFlowerXXSWYellow;
	private Paint mPaint;
	private Path mPath;
	private Matrix mMatrix;
	/**
	 * Animation counters for the current step, reset by setupFlowerParam whenever a step begins.
	 */
	private float mXScaleSize;
	private int mDegreeRotate;
	private int mAlpha; 
	/**
	 * Bitmaps and top-left positions of the flowers animated in the current step; they stay null
	 * until that step's draw method fills them, so each set is built once per step.
	 */
	private Bitmap[] mTempBmp;
	private float[] mBmpX;
	private float[] mBmpY;
	/**
	 * Frame clock on the main thread: every message only invalidates the view, and DELAY_TIME is
	 * the 50 ms gap between frames.
	 */
	private Handler mHandler;
	private static final int STEP_ONE = 1;
	private static final int STEP_TWO = 2;
	private static final int STEP_THREE = 3;
	private static final int STEP_FOUR = 4;
	private static final int STEP_FIVE = 5;
	private static final int DELAY_TIME = 50;
	/**
	 * Current animation step, starting at STEP_ONE; any value above STEP_FIVE means every flower
	 * is drawn still.
	 */
	private int mStep;
	
	// 花的座標
	private float[] mFlowerX;
	/**
	 * Top-left flower positions as fractions of the view size, filled in onSizeChanged; indices 0
	 * to 11 are shared among the step methods, and negative values push flowers partly outside the
	 * clip circle.
	 */
	private float[] mFlowerY;
	
	public ClockStyleFlower(Context context) {
		this(context, null);
	}
	
	public ClockStyleFlower(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ClockStyleFlower(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setupParam();
	}
	
	/**
	 * Sets up the paints, the thin typeface for the time, the animation counters and the redraw
	 * handler, then loads the flower bitmaps, all from the constructor before any draw.
	 */
	@SuppressLint("HandlerLeak")
	private void setupParam() {
		mStep = STEP_ONE;
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		mPaint.setStyle(Paint.Style.FILL);
		
		mWordPaint = new TextPaint();
		mWordPaint.setAntiAlias(true);
		mWordPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mWordPaint.setColor(0xFFFFFFFF);
		
		mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Thin.ttf");
		
		mMatrix = new Matrix();
		setupFlowerParam();
		
		mHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				invalidate();
			}
			
		};
		
		createPointer();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Background first, then the clipped flowers, then the text on top.
		drawBackground(canvas);
		drawFlower(canvas);
		drawWord(canvas);
	}

	private void drawWord(Canvas canvas) {
		// Text appears from step two; during step two it shares mAlpha with the fading flower so
		// both fade in together, and later steps draw it opaque.
		if (mStep >= STEP_TWO) {
			if (STEP_TWO == mStep) {
				mWordPaint.setAlpha(mAlpha);
			} else {
				mWordPaint.setAlpha(255);
			}
			long now = System.currentTimeMillis();
			String str = DateUtil.formatTime12h(now);
			mWordPaint.setTypeface(mTypeface);
			mWordPaint.setTextSize(TEXTSIZE_TIME);
			float strWidth = mWordPaint.measureText(str);
			canvas.drawText(str, mCenterX - strWidth / 2, mHeight * TEXT_TIME_Y_PERCENTAGE, mWordPaint);
			
			// The date line is the month-day text, a space and the weekday, in weekday format 1
			// for English and 4 otherwise.
			str = DateUtil.formatMonthDay(now, 3) + " ";
			if(isEnglishLanguage()) {
				str += DateUtil.formatWeekday(now, 1);
			} else {
				str += DateUtil.formatWeekday(now, 4);
			}
			mWordPaint.setTextSize(TEXTSIZE_DATE);
			// Switches back to the default typeface, so the thin font applies only to the time.
			mWordPaint.setTypeface(Typeface.DEFAULT);
			strWidth = mWordPaint.measureText(str);
			canvas.drawText(str, mCenterX - strWidth / 2, mHeight * TEXT_DATE_Y_PERCENTAGE, mWordPaint);
		}
	}
	
	private void drawBackground(Canvas canvas) {
		canvas.save();
		mPaint.setColor(COLOR_BG);
		// Radius is the smaller half-dimension so the disc fits inside a non-square view.
		canvas.drawCircle(mCenterX, mCenterY, Math.min(mCenterX, mCenterY), mPaint);
		canvas.restore();
	}

	private void drawFlower(Canvas canvas) {
		// The save/restore pair limits the circular clip to the flowers, so the text drawn
		// afterwards is not clipped.
		canvas.save();
		canvas.clipPath(mPath);//对2D画布执行进一步的剪裁
		
		// Steps are drawn from five down to one, so later flowers sit behind earlier ones and the
		// first flower stays on top.
		drawFlowerStepFive(canvas);
		drawFlowerStepFour(canvas);
		drawFlowerStepThree(canvas);
		drawFlowerStepTwo(canvas);
		drawFlowerStepOne(canvas);
		
		canvas.restore();
	}

	/**
	 * Step one has no lower bound because mStep never drops below STEP_ONE; once it has passed,
	 * the flower is drawn still at its final place.
	 */
	private void drawFlowerStepOne(Canvas canvas) {
		if (STEP_ONE < mStep) {
			canvas.drawBitmap(mBmpFlowerXLPink, mFlowerX[0], mFlowerY[0], mPaint);
		} else if (STEP_ONE == mStep) {
			setupBmpParam(mBmpFlowerXLPink, mFlowerX[0], mFlowerY[0]);
			drawAnimFlower(TYPE_SCALE, canvas, mTempBmp, mBmpX, mBmpY);
		}
	}
	
	private void drawFlowerStepTwo(Canvas canvas) {
		if (mStep >= STEP_TWO) {
			if (STEP_TWO < mStep) {
				canvas.drawBitmap(mBmpFlowerLWYellow, mFlowerX[1], mFlowerY[1], mPaint);
			} else if (STEP_TWO == mStep) {
				setupBmpParam(mBmpFlowerLWYellow, mFlowerX[1], mFlowerY[1]);
				drawAnimFlower(TYPE_ALPHA, canvas, mTempBmp, mBmpX, mBmpY);
			}
		}
	}
	
	private void drawFlowerStepThree(Canvas canvas) {
		if (mStep >= STEP_THREE) {
			if (STEP_THREE < mStep) {
				canvas.drawBitmap(mBmpFlowerLPink, mFlowerX[2], mFlowerY[2], mPaint);
			} else if (STEP_THREE == mStep) {
				setupBmpParam(mBmpFlowerLPink, mFlowerX[2], mFlowerY[2]);
				drawAnimFlower(TYPE_SCALE, canvas, mTempBmp, mBmpX, mBmpY);
			}
		}
	}
	
	private void drawFlowerStepFour(Canvas canvas) {
		if (mStep >= STEP_FOUR) {
			if (STEP_FOUR < mStep) {
				canvas.drawBitmap(mBmpFlowerLWYellow, mFlowerX[3], mFlowerY[3], mPaint);
				canvas.drawBitmap(mBmpFlowerLWYellow, mFlowerX[4], mFlowerY[4], mPaint);
				canvas.drawBitmap(mBmpFlowerSPink, mFlowerX[5], mFlowerY[5], mPaint);
				canvas.drawBitmap(mBmpFlowerXLWYellow, mFlowerX[6], mFlowerY[6], mPaint);
			} else if (STEP_FOUR == mStep) {
				// The arrays are built only on the step's first frame, since setupFlowerParam
				// nulls them at each step change.
				if (mTempBmp == null) {
					mTempBmp = new Bitmap[] {mBmpFlowerLWYellow, mBmpFlowerLWYellow, mBmpFlowerSPink, mBmpFlowerXLWYellow};
					mBmpX = new float[] {mFlowerX[3], mFlowerX[4], mFlowerX[5], mFlowerX[6]};
					mBmpY = new float[] {mFlowerY[3], mFlowerY[4], mFlowerY[5], mFlowerY[6]};
				}
				drawAnimFlower(TYPE_ALPHA, canvas, mTempBmp, mBmpX, mBmpY);
			}
		}
	}
	
	private void drawFlowerStepFive(Canvas canvas) {
		if (mStep >= STEP_FIVE) {
			if (STEP_FIVE < mStep) {
				canvas.drawBitmap(mBmpFlowerXSWPink, mFlowerX[7], mFlowerY[7], mPaint);
				canvas.drawBitmap(mBmpFlowerXSWYellow, mFlowerX[8], mFlowerY[8], mPaint);
				canvas.drawBitmap(mBmpFlowerXXSWPink, mFlowerX[9], mFlowerY[9], mPaint);
				canvas.drawBitmap(mBmpFlowerXXSWYellow, mFlowerX[10], mFlowerY[10], mPaint);
				canvas.drawBitmap(mBmpFlowerXXSWYellow, mFlowerX[11], mFlowerY[11], mPaint);
			} else if (STEP_FIVE == mStep) {
				if (mTempBmp == null) {
					mTempBmp = new Bitmap[] {mBmpFlowerXSWPink, mBmpFlowerXSWYellow, mBmpFlowerXXSWPink, mBmpFlowerXXSWYellow,
							mBmpFlowerXXSWYellow};
					mBmpX = new float[] {mFlowerX[7], mFlowerX[8], mFlowerX[9], mFlowerX[10],
							mFlowerX[11]};
					mBmpY = new float[] {mFlowerY[7], mFlowerY[8], mFlowerY[9], mFlowerY[10],
							mFlowerY[11]};
				}
				// Step five is the only step that rotates its flowers.
				drawAnimFlower(TYPE_ROTATE, canvas, mTempBmp, mBmpX, mBmpY);
			}
		}
	}

	/**
	 * Draws one frame of the current step and decides whether the step goes on; for an alpha step
	 * mAlpha runs 5, 30, …, 230 over ten frames, then reaches 255, the test fails and the step
	 * ends.
	 */
	private void drawAnimFlower(int type, Canvas canvas, Bitmap[] tempBmp, float[] bmpX, float[] bmpY) {
		final int length = tempBmp.length;
		Bitmap[] curBmp = new Bitmap[length];
		boolean bContinue = false;
		
		// Scale and rotate frames transform the bitmaps with the counter's current value before
		// moving it on, so a step starts at twice the width or at a 360-degree turn.
		if (type == TYPE_SCALE && mXScaleSize > 1.0f) {
			bContinue = true;
			for (int i = 0; i < length; i++) {
				curBmp[i] = getNewBitmap(tempBmp[i], TYPE_SCALE);
			}
			mXScaleSize -= EACH_SCALESIZE;
		} else if (TYPE_ROTATE == type && mDegreeRotate > 0) {
			bContinue = true;
			for (int i = 0; i < length; i++) {
				curBmp[i] = getNewBitmap(tempBmp[i], TYPE_ROTATE);
			}
			mDegreeRotate -= EACH_DEGREE;
		} else if (TYPE_ALPHA == type && mAlpha < 255){
			bContinue = true;
			curBmp = tempBmp;
		} else {
			curBmp = tempBmp;
		}
		
		if (bContinue) {
			// Reset before setting alpha, so the frame is drawn with default flags and only this
			// alpha; in scale and rotate steps alpha also climbs, fading the flowers in while they
			// transform.
			mPaint.reset();
			mPaint.setAlpha(mAlpha);
			mAlpha += EACH_ALPHA;
			mHandler.sendEmptyMessageDelayed(0, DELAY_TIME);
		} else {
			// A frame is posted while steps remain, so the next step starts without waiting for
			// another redraw.
			mStep ++;
			// Resetting the counters and clearing mTempBmp lets the next step's draw method build
			// its own arrays on the following frame.
			setupFlowerParam();
			if (mStep <= STEP_FIVE) {
				mHandler.sendEmptyMessageDelayed(0, DELAY_TIME);
			}
			// The last frame of a step draws the untransformed bitmaps at full opacity, matching
			// how they look once the step has passed.
			mPaint.setAlpha(255);
			curBmp = tempBmp;
		}
		
		for (int i = 0; i < length; i++) {
			// Keeps each transformed bitmap centered on the original: a 100 px flower stretched to
			// 200 px is drawn 50 px left of bmpX.
			float tx = bmpX[i] + tempBmp[i].getWidth() / 2 - curBmp[i].getWidth() / 2;
			float ty = bmpY[i] + tempBmp[i].getHeight() / 2 - curBmp[i].getHeight() / 2;
			canvas.drawBitmap(curBmp[i], tx, ty, mPaint);
		}
		mPaint.reset();
	}

	/**
	 * Fills the temporary arrays only while they are null, so later frames of a one-flower step
	 * reuse them.
	 */
	private void setupBmpParam(Bitmap bmp, float x, float y) {
		if (mTempBmp == null) {
			mTempBmp = new Bitmap[] {bmp};
			mBmpX = new float[] {x};
			mBmpY = new float[] {y};
		}
	}
	
	private void setupFlowerParam() {
		mAlpha = DEFAULT_ALPHA;
		mXScaleSize = DEFAULT_X_SCALESIZE;
		mDegreeRotate = DEFAULT_DEGREE;
		
		mTempBmp = null;
		mBmpX = null;
		mBmpY = null;
	}
	
	/**
	 * Returns a new bitmap transformed by the shared matrix, stretching only the width by
	 * mXScaleSize or turning it by mDegreeRotate degrees; the matrix is reset first so no earlier
	 * transform remains.
	 */
	private Bitmap getNewBitmap(Bitmap src, int type) {
		int width = src.getWidth();
		int height = src.getHeight();
		
		mMatrix.reset();
		if (type == TYPE_SCALE) {
			mMatrix.setScale(mXScaleSize, 1.0f);
		} else {
			mMatrix.setRotate(mDegreeRotate);
		}
		
		return Bitmap.createBitmap(src, 0, 0, width, height, mMatrix, false);
	}

	/**
	 * Three source drawables yield nine flower sizes by scaling with fractions of mXmlScaleSize,
	 * reusing one source for several sizes.
	 */
	@Override
	protected void createPointer() {
		super.createPointer();
		
		Bitmap temp1, temp2, temp3;
		temp1 = BitmapUtil.loadBitmap(getResources(), R.drawable.style_flower_pointer_pink);
		temp2 = BitmapUtil.loadBitmap(getResources(), R.drawable.style_flower_pointer_whiteyellow);
		temp3 = BitmapUtil.loadBitmap(getResources(), R.drawable.style_flower_pointer_whitepink);
		mBmpFlowerXLPink = scaleBitmap(temp1, mXmlScaleSize, false);
		mBmpFlowerXLWYellow = scaleBitmap(temp2, mXmlScaleSize, false);
		mBmpFlowerLPink = scaleBitmap(temp1, mXmlScaleSize * 0.82f, false);
		mBmpFlowerLWYellow = scaleBitmap(temp2, mXmlScaleSize * 0.65f, false);
		mBmpFlowerSPink = scaleBitmap(temp1, mXmlScaleSize * 0.53f, false);
		
		mBmpFlowerXSWPink = scaleBitmap(temp3, mXmlScaleSize, false);
		mBmpFlowerXSWYellow = scaleBitmap(temp2, mXmlScaleSize * 0.18f, false);
		mBmpFlowerXXSWPink = scaleBitmap(temp3, mXmlScaleSize * 0.80f, false);
		mBmpFlowerXXSWYellow = scaleBitmap(temp2, mXmlScaleSize * 0.12f, false);
	}
	
	@Override
	protected void recyclePointer() {
		// Each flower bitmap is recycled and its field nulled, so a repeated call skips bitmaps
		// already released.
		super.recyclePointer();
		
		if (mBmpFlowerXLPink != null) {
			mBmpFlowerXLPink.recycle();
			mBmpFlowerXLPink = null;
		}
		
		if (mBmpFlowerXLWYellow != null) {
			mBmpFlowerXLWYellow.recycle();
			mBmpFlowerXLWYellow = null;
		}

		if (mBmpFlowerLPink != null) {
			mBmpFlowerLPink.recycle();
			mBmpFlowerLPink = null;
		}

		if (mBmpFlowerLWYellow != null) {
			mBmpFlowerLWYellow.recycle();
			mBmpFlowerLWYellow = null;
		}

		if (mBmpFlowerSPink != null) {
			mBmpFlowerSPink.recycle();
			mBmpFlowerSPink = null;
		}
		
		if (mBmpFlowerXSWPink != null) {
			mBmpFlowerXSWPink.recycle();
			mBmpFlowerXSWPink = null;
		}
		
		if (mBmpFlowerXSWYellow != null) {
			mBmpFlowerXSWYellow.recycle();
			mBmpFlowerXSWYellow = null;
		}
		
		if (mBmpFlowerXXSWPink != null) {
			mBmpFlowerXXSWPink.recycle();
			mBmpFlowerXXSWPink = null;
		}
		
		if (mBmpFlowerXXSWYellow != null) {
			mBmpFlowerXXSWYellow.recycle();
			mBmpFlowerXXSWYellow = null;
		}
	}
	
	/**
	 * Flower positions, the clip circle and the text sizes all come from the view size, so drawing
	 * depends on this running before the first onDraw.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		TEXTSIZE_TIME = mWidth * TEXTSIZE_TIME_PERCENTAGE;
		TEXTSIZE_DATE = mWidth * TEXTSIZE_DATE_PERCENTAGE;
		
		mFlowerX = new float[] {
				mWidth * 0.1f, mWidth * 0.19f, mWidth * 0.76f, mWidth * 0.79f, mWidth * 0.58f,
				mWidth * 0.7f, -mWidth * 0.16f, mWidth * 0.51f, mWidth * 0.4f, mWidth * 0.13f,
				mWidth * 0.27f, mWidth * 0.86f
        }; 
		mFlowerY = new float[] {
				mHeight * 0.29f, mHeight * 0.12f, mHeight * 0.55f, mHeight * 0.4f, -mHeight * 0.06f,
				mHeight * 0.03f, mHeight * 0.29f, mHeight * 0.22f, mHeight * 0.68f, mHeight * 0.6f,
				mHeight * 0.83f, mHeight * 0.26f
        };
		
		mPath = new Path();
		// The clip circle is centered on the view with radius mCenterX.
		mPath.addCircle(mCenterX, mCenterY, mCenterX, Path.Direction.CW);
	}

	/**
	 * Removes pending frame messages so no invalidate arrives after destroy, then drops the
	 * handler.
	 */
	@Override
	public void destroy() {
		super.destroy();
		
		if (mHandler != null) {
			mHandler.removeMessages(0);
		}
		
		mHandler = null;
	}
	
}
