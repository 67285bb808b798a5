package com.lanveno.common.ui.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.lanveno.common.util.LogUtils;
import com.lanveno.common.util.DensityUtil;
import com.lanveno.vservice.screen.ScreenLayout;
import com.lanveno.vservice.meizu.R;

public class CropView extends View {
    private static final String TAG = "CropView";

    /** Style of crop area. */
    public enum Style {
        RECT, CIRCLE
    }

    public interface TransformChangedCallBack {
        /**
         * Post Transform callback, when matrix has transformed.
         */
        public void onPostTransform(Matrix transformMatrix, Matrix transformDstMatrix);
    }

    private enum Mode {
        /** Nothing selected. */
        NONE,
        /** Crop area is clicked. */
        MOVE_CROP,
        /** Initial image is clicked, no crop area is clicked. */
        MOVE_IMAGE
    }

    /*
     * Private instance variables
     */

    // Geometry
    private RectF mScaledImageBounds = new RectF();
    private RectF mScreenBounds = new RectF();
    /** Bounds of the image scaled */
    private RectF mScreenImageBounds = new RectF();
    /** Bounds of the crop rect selected */
    private RectF mScreenCropBounds = new RectF();

    // Bitmap and Paint
    private Bitmap mScaledBitmap;
    private Paint mPaint = new Paint();

    // Variables
    private Style mStyle = Style.CIRCLE;
    private Mode mMode = Mode.NONE;
    /** Mode when user touch capture preview. */
    private Mode mEnterMode = Mode.MOVE_IMAGE;
    /** CropObject keeps track of which part of the image is currently selected */
    private CropObject mCropObj = null;
    private int mRotation = 0;

    // Matrices for transforming between image and screen coordinates
    /**
     * Matrix that maps image space to screen space for display.
     */
    private Matrix mDisplayMatrix = null;
    private Matrix mDisplayMatrixInverse = null;

    /**
     * The transform from image space matrix to screen space matrix before user
     * scale and scroll operation.
     */
    private Matrix mDisplayCropMatrix = null;
    private Matrix mDisplayCropMatrixInverse = null;

    /**
     * Pre-Transform matrix for screen-image, applied initially for display.
     */
    private Matrix mPreTransformMatrix = null;
    /**
     * The matrix for screen-image display transform, record from user action
     * (MoveImageEvent).
     */
    private Matrix mTransformMatrix = null;

    /**
     * The Benchmark transform matrix on whole preview, destination of
     * {@code mTransformMatrix}.
     */
    private Matrix mTransformDstMatrix = null;
    /**
     * The bounds of Benchmark transform rect on whole preview, destination
     * counterpart of {@code mScreenImageBounds}.
     */
    private RectF mTransformDstBounds = new RectF();
    /** Screen width. */
    private float mScreenWidth = 0;
    /** Screen height. */
    private float mScreenHeight = 0;
    /** Initial crop circle width. */
    private float mInitCropWidth = 0;
    /** Initial crop circle height. */
    private float mInitCropHeight = 0;

    private float mPrevX = 0;
    private float mPrevY = 0;

    private float mSpotX = 0;
    private float mSpotY = 0;

    private boolean mDoSpot = false;
    private boolean mDirty = false;

    /** Helper indicators of Editor. */
    private Drawable mCropIndicator;
    /** The helper indicators size of Editor. */
    private int mIndicatorSize;
    /**
     * The space between CropView and screen edge.
     */
    private int mMargin = 32;

    /** Variable to keep track of last selection */
    private boolean mMovingBlock = false;

    // ////// CONSTRAINTS for cropView
    /** Shaded area outside the cropping region. */
    private int mOverlayShadowColor = 0xcf000000;
    private int mOverlayWPShadowColor = 0x5f000000;
    private int mWPMarkerColor = 0x7fffffff;
    private int mMinSideSize = 90;
    /**
     * The touch tolerance when dragging the crop area.
     */
    private int mTouchTolerance = 40;

    private float mDashOnLength = 20.0f;
    private float mDashOffLength = 10.0f;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    /** Callback notified after the image transform changes. */
    private TransformChangedCallBack mTransformChangedCallBack;

    /*
     * Public APIs
     *
     * The following are the public API calls meant to initialize, set up and
     * interact with the CropView
     */

    /** Constructors */
    public CropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public CropView(Context context) {
        super(context);
        setup(context);
    }

    /**
     * Resource values replace the field defaults declared above. The screen size and the initial
     * crop size are read once here and are not updated later.
     */
    private void setup(Context context) {
        Resources r = context.getResources();
        mCropIndicator = r.getDrawable(R.drawable.camera_crop);
        mIndicatorSize = (int) r.getDimension(R.dimen.crop_indicator_size);

        mMargin = (int) r.getDimension(R.dimen.preview_margin);
        mMinSideSize = (int) r.getDimension(R.dimen.crop_min_side);
        mTouchTolerance = (int) r.getDimension(R.dimen.crop_touch_tolerance);
        mOverlayShadowColor = r.getColor(R.color.crop_shadow_color);
        mOverlayWPShadowColor = r.getColor(R.color.crop_shadow_wp_color);
        mWPMarkerColor = r.getColor(R.color.crop_wp_markers);
        mDashOnLength = r.getDimension(R.dimen.wp_selector_dash_length);
        mDashOffLength = r.getDimension(R.dimen.wp_selector_off_length);

        mScreenWidth = DensityUtil.getScreenWidth(context);
        mScreenHeight = DensityUtil.getScreenHeight(context);
        mInitCropWidth = ScreenLayout.getInstance().getCircleWidth();
        mInitCropHeight = ScreenLayout.getInstance().getCircleSize();

        mPreTransformMatrix = new Matrix();
        mPreTransformMatrix.reset();
        mTransformMatrix = new Matrix();
        mTransformMatrix.reset();
        mTransformDstMatrix = new Matrix();
        mTransformDstMatrix.reset();

        mScaleDetector = new ScaleGestureDetector(context,
                new SimpleScaleListenerImpl());
        mGestureDetector = new GestureDetector(context,
                new SimpleGestureListenerImpl());

        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
    }

    /*
     * Public calls API
     */

    public void setStyle(Style style) {
        mStyle = style;
    }

    public void setEnterMode(Mode enterMode) {
        mEnterMode = enterMode;
    }

    public void setTransformChangedCallBack(TransformChangedCallBack callBack) {
        mTransformChangedCallBack = callBack;
    }

    public void setTransformDstBounds(RectF rect) {
        mTransformDstBounds.set(rect);
    }

    /** Setter for the transform matrix. */
    public void setTransformMatrix(Matrix matrix) {
        mTransformMatrix.set(matrix);
    }

    /** Setter for the pre-transform matrix. */
    public void setPreTransformMatrix(Matrix matrix) {
        mPreTransformMatrix.set(matrix);
    }

    /** Set the image to be cropped */
    public void initialize(Bitmap image, RectF crop, RectF photo, int rotation) {
        mScaledBitmap = image;
        mScaledImageBounds.set(0f, 0f, mScaledBitmap.getWidth(),
                mScaledBitmap.getHeight());
        if (null != mCropObj) {
            RectF currentCrop = mCropObj.getInnerBounds();
            RectF currentPhoto = mCropObj.getOuterBounds();
            if (currentCrop != crop || currentPhoto != photo
                    || mRotation != rotation) {
                mRotation = rotation;
                mCropObj.resetBoundsTo(crop, photo);
                clearDisplay();
            }
        } else {
            mRotation = rotation;
            mCropObj = new CropObject(photo, crop, 0);
            clearDisplay();
        }
    }

    /** Get the cropped image */
    public RectF getCrop() {
        return mCropObj.getInnerBounds();
    }

    /** Get the original photo */
    public RectF getPhoto() {
        return mCropObj.getOuterBounds();
    }

    public RectF getScreenImageBounds() {
        return mScreenImageBounds;
    }

    public RectF getScreenCropBounds() {
        return mScreenCropBounds;
    }

    public Matrix getDisplayMatrix() {
        return mDisplayMatrix;
    }

    public Matrix getTransformDstMatrix() {
        return mTransformDstMatrix;
    }

    /*
     * Private methods for internal use
     */

    /** Resets the CropView to cancel any selections and so forth */
    private void reset() {
        // Set mode
        Log.w(TAG, "crop reset called");
        mMode = Mode.NONE;
        // Reset Crop Object
        mCropObj = null;
        mRotation = 0;
        // Reset booleans and misc
        mMovingBlock = false;
        clearDisplay();
    }

    /** Forces redraw of screen content */
    private void clearDisplay() {
        mDisplayMatrix = null;
        mDisplayMatrixInverse = null;
        invalidate();
    }

    // Marks the display as dirty so it is rebuilt on the next draw
    protected void configChanged() {
        // Only marks the display as dirty; the rebuild happens on the next onDraw.
        mDirty = true;
    }

    /**
     * Two API to make free ratio crop. One is for free aspect ratio
     * crop(default aspect ratio also) The other is original photo aspect ratio.
     */
    public void applyFreeAspect() {
        mCropObj.unsetAspectRatio();
        invalidate();
    }

    public void applyOriginalAspect() {
        RectF rect = mCropObj.getOuterBounds();
        float w = rect.width();
        float h = rect.height();
        if (w > 0 && h > 0) {
            applyAspect(w, h);
            // reset the bounds to the original photo size.
            mCropObj.resetBoundsTo(rect, rect);
        } else {
            Log.w(TAG, "failed to set aspect ratio original");
        }
    }

    /** Applies a 1:1 square aspect ratio */
    public void applySquareAspect() {
        applyAspect(1, 1);
    }

    /** Applies an aspect ratio */
    public void applyAspect(float aspectWidth, float aspectHeight) {
        if (aspectWidth > 0 && aspectHeight > 0) {
            // For rotations of 0 or 180 the two values are swapped and then passed in swapped
            // order, so setInnerAspectRatio receives (aspectWidth, aspectHeight) as given. At 90
            // or 270 it receives them reversed.
            int rot = (mRotation < 0) ? -mRotation : mRotation;
            if (rot % 180 != 90) {
                float temp = aspectHeight;
                aspectHeight = aspectWidth;
                aspectWidth = temp;
            }
            if (!mCropObj.setInnerAspectRatio(aspectHeight, aspectWidth)) {
                Log.w(TAG, "failed to set aspect ratio");
            }
            invalidate();
        } else {
            // Zero or negative ratios are rejected with an exception rather than ignored.
            throw new IllegalArgumentException("Bad arguments to applyAspect");
        }
    }

    /** Wallpaper Operations */
    public void setWallpaperSpotlight(float x, float y) {
        mSpotX = x;
        mSpotY = y;
        // The spotlight is enabled only when both coordinates are positive; zero or negative
        // values leave mDoSpot as it was rather than turning it off.
        if (mSpotX > 0 && mSpotY > 0) {
            mDoSpot = true;
        }
    }

    public void unsetWallpaperSpotlight() {
        mDoSpot = false;
    }

    /**
     * Internal helper method to do a sane bitwise left rotation on the low
     * bits of a quantity (no one-bits are lost)
     */
    private int bitCycleLeft(int n, int start, int bits) {
        int mask = (1 << bits) - 1;
        int lowBits = n & mask;
        start %= bits;
        // Rotates the low `bits` bits left by `start`, wrapping the bits that fall off the top
        // back to the bottom; bits above the mask are kept as they are. Example with bits=4 and
        // start=1: 0b1001 becomes 0b0010 | 0b0001 = 0b0011. Because start is reduced modulo bits,
        // a start of 4 gives n back unchanged.
        return (n & ~mask) | ((lowBits << start) & mask)
                | (lowBits >> (bits - start));
    }

    /** Internal helper method to decode the bit encoding of selection state */
    private int decode(int selectState, float theta) {
        int rotation = CropMath.constrainedRotation(theta);
        // A rotation of 90, 180 or 270 turns the 4-bit selection state by 1, 2 or 3 places; any
        // other value leaves the state unchanged.
        switch (rotation) {
            case 90:
                selectState = bitCycleLeft(selectState, 1, 4);
                break;
            case 180:
                selectState = bitCycleLeft(selectState, 2, 4);
                break;
            case 270:
                selectState = bitCycleLeft(selectState, 3, 4);
                break;
        }
        return selectState;
    }

    /**
     * Applies a pair of transforms passed in from outside. Unlike the gesture handlers, it does
     * not fire the callback. When no display matrix exists yet, only the destination matrix is
     * updated.
     */
    public void updateView(Matrix _transformMatrix, Matrix _transformDstMatirx) {
        mTransformDstMatrix.postConcat(_transformMatrix);
        if (mDisplayMatrix != null) {
            mDisplayMatrix.postConcat(_transformDstMatirx);
        }
        invalidate();
    }

    // Handler for any drawing that needs to be done
    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        if (null == mScaledBitmap || mScaledBitmap.isRecycled()) {
            return;
        }
        // Set by configChanged; dropping the display matrix makes the code below rebuild it for
        // the current canvas size.
        if (mDirty) {
            mDirty = false;
            clearDisplay();
        }
        mScreenBounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
        // The image is fitted into the canvas with mMargin left free on every side.
        mScreenBounds.inset(mMargin, mMargin);

        if (mCropObj == null) {
            // reset() also clears the display matrices, so they are rebuilt in this same pass
            // around the new crop object, which covers the whole image.
            reset();
            mCropObj = new CropObject(mScaledImageBounds, mScaledImageBounds,
                    0);
        }

        if (null == mDisplayMatrix || null == mDisplayMatrixInverse) {
            mDisplayMatrix = new Matrix();
            mDisplayMatrix.reset();
            if (!CropDrawingUtils.setImageToScreenMatrix(mDisplayMatrix,
                    mScaledImageBounds, mScreenBounds, mRotation)) {
                Log.w(TAG, "failed to get screen matrix");
                // Leaves the matrix null so the next draw tries again; nothing is drawn until
                // then.
                mDisplayMatrix = null;
                return;
            }
            // Post-concat the initialized preMatrix.
            mDisplayMatrix.postConcat(mPreTransformMatrix);

            // Initial crop circle size settings
            RectF desRect = new RectF(0f, 0f, mInitCropWidth, mInitCropHeight);
            // Extra scale applied so that the image fits the initial crop circle size taken from
            // ScreenLayout.
            Matrix matrix = CropDrawingUtils.getMinSizeTransformMatrix(
                    mDisplayMatrix, mScaledImageBounds, desRect);
            mDisplayMatrix.postConcat(matrix);

            // Back Up with circled crop Display Matrix.
            mDisplayCropMatrix = new Matrix(mDisplayMatrix);
            mDisplayCropMatrixInverse = new Matrix(mDisplayMatrixInverse);

            mDisplayMatrixInverse = new Matrix();
            mDisplayMatrixInverse.reset();
            // The inverse is taken before the user transform is added. The minimum side size and
            // the touch tolerance below are therefore converted from screen pixels into image
            // units against the untransformed display.
            if (!mDisplayMatrix.invert(mDisplayMatrixInverse)) {
                Log.w(TAG, "could not invert display matrix");
                mDisplayMatrixInverse = null;
                return;
            }
            mCropObj.setMinInnerSideSize(mDisplayMatrixInverse
                    .mapRadius(mMinSideSize));
            mCropObj.setTouchTolerance(mDisplayMatrixInverse
                    .mapRadius(mTouchTolerance));

            // Consider Final displayMatrix as the union of init scale and user
            // scale matrix.
            mDisplayMatrix.postConcat(mTransformMatrix);
        }

        canvas.drawBitmap(mScaledBitmap, mDisplayMatrix, mPaint);

        // Recomputed on every draw; the scroll and scale clamps read these bounds.
        mScreenImageBounds.set(mScaledImageBounds);
        mDisplayMatrix.mapRect(mScreenImageBounds);

        mCropObj.getInnerBounds(mScreenCropBounds);
        // Uses the crop snapshot matrix rather than mDisplayMatrix, which is why the crop bounds
        // on screen ignore pan and zoom.
        mDisplayCropMatrix.mapRect(mScreenCropBounds);

        // Draw crop UI here
        if (mStyle == Style.CIRCLE) {
            // In circle style the shadow and indicators are drawn only in MOVE_CROP; in MOVE_IMAGE
            // the image is shown with nothing on top of it.
            if (mEnterMode == Mode.MOVE_CROP) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(mOverlayShadowColor);
                paint.setStyle(Paint.Style.FILL);
                // Draw Area out side the circle.
                CropDrawingUtils.drawShadowsOutsideCircle(canvas, paint,
                        mScreenCropBounds, mScreenImageBounds);

                // Indicator draw code at display matrix crop circle bounds
                CropDrawingUtils
                        .drawIndicators(
                                canvas,
                                mCropIndicator,
                                mIndicatorSize,
                                mScreenCropBounds,
                                false,
                                decode(mCropObj.getSelectState(), mRotation));
            }
        } else {
            Paint paint = new Paint();
            paint.setColor(mOverlayShadowColor);
            paint.setStyle(Paint.Style.FILL);
            CropDrawingUtils.drawShadowsOutsideRect(canvas, paint,
                    mScreenCropBounds, mScreenImageBounds);
            CropDrawingUtils.drawCropRect(canvas, mScreenCropBounds);
            if (!mDoSpot) {
                CropDrawingUtils.drawRuleOfThird(canvas, mScreenCropBounds);
            } else {
                Paint thirds = new Paint();
                thirds.setColor(mWPMarkerColor);
                thirds.setStrokeWidth(3);
                thirds.setStyle(Paint.Style.STROKE);
                // Dash pattern: a dash of mDashOnLength followed by a gap of on plus off length.
                // With the field defaults this gives 20 on and 30 off, a period of 50.
                thirds.setPathEffect(new DashPathEffect(new float[] {
                        mDashOnLength,
                        mDashOnLength + mDashOffLength
                }, 0));
                // The paint used for the outer shadow is reused with the lighter wallpaper shadow
                // colour for the selection frame.
                paint.setColor(mOverlayWPShadowColor);

                CropDrawingUtils.drawWallpaperSelectionFrame(canvas,
                        mScreenCropBounds, mSpotX, mSpotY, thirds, paint);
            }

            if (mEnterMode == Mode.MOVE_CROP) {
                // Indicator draw code at display matrix
                CropDrawingUtils.drawIndicators(
                        canvas,
                        mCropIndicator,
                        mIndicatorSize,
                        mScreenCropBounds,
                        mCropObj.isFixedAspect(),
                        decode(mCropObj.getSelectState(), mRotation));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean retVal = false;
        if (mEnterMode == Mode.MOVE_CROP) {
            retVal = handleMoveCropEvent(event);
        } else if (mEnterMode == Mode.MOVE_IMAGE) {
            retVal = handleMoveImageEvent(event);
        }
        // Every touch event triggers a redraw, whether or not it changed anything.
        invalidate();
        return retVal;
    }

    private boolean handleMoveImageEvent(MotionEvent event) {
        if (mDisplayMatrix == null || mDisplayMatrixInverse == null
                || mScreenImageBounds == null || mScreenCropBounds == null) {
            return true;
        }
        // The detectors are only fed after the guard above, so the listeners can use
        // mDisplayMatrix without checking for null. Returning true keeps the rest of the gesture
        // coming to this view.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private boolean handleMoveCropEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (mDisplayMatrix == null || mDisplayMatrixInverse == null) {
            return true;
        }

        float pts[] = new float[] {
                x, y
        };
        // Touch points are mapped into image space, the same units that CropObject was given for
        // its minimum size and tolerance.
        mDisplayMatrixInverse.mapPoints(pts);
        float x1 = pts[0];
        float y1 = pts[1];

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A second ACTION_DOWN during a drag is ignored; only a down in NONE starts a crop
                // move.
                if (mMode == Mode.NONE) {
                    boolean hitInterior = mCropObj.selectEdge(x1, y1);
                    if (!hitInterior) {
                        // 16 selects the whole crop block for moving
                        mMovingBlock = mCropObj.selectEdge(16);
                    }
                    mPrevX = x1;
                    mPrevY = y1;
                    mMode = Mode.MOVE_CROP;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == Mode.MOVE_CROP) {
                    // Deltas are taken between consecutive image-space points, so each move
                    // applies only the movement since the last event.
                    final float delX = x1 - mPrevX;
                    final float delY = y1 - mPrevY;
                    mCropObj.moveCurrentSelection(delX, delY);
                    mPrevX = x1;
                    mPrevY = y1;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mMode == Mode.MOVE_CROP) {
                    // 0 clears the current selection
                    mCropObj.selectEdge(0);
                    mMovingBlock = false;
                    mPrevX = x1;
                    mPrevY = y1;
                    mMode = Mode.NONE;
                }
                break;
            default:
                break;
        }
        return true;
    }

    private class SimpleScaleListenerImpl extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            final float scaleFactor = clampScaleFactor(detector.getScaleFactor());

            // The destination matrix is scaled about the centre of mTransformDstBounds, while the
            // displayed image is scaled about the crop centre. The callback receives both
            // matrices.
            Matrix dstTransform = new Matrix();
            dstTransform.postScale(scaleFactor, scaleFactor,
                    mTransformDstBounds.centerX(), mTransformDstBounds.centerY());
            mTransformDstMatrix.postConcat(dstTransform);

            Matrix transform = new Matrix();
            transform.postScale(scaleFactor, scaleFactor,
                    mScreenCropBounds.centerX(), mScreenCropBounds.centerY());
            // Posted to both matrices so that a later rebuild in onDraw, which appends
            // mTransformMatrix, reproduces the current view.
            mTransformMatrix.postConcat(transform);
            mDisplayMatrix.postConcat(transform);
            if (mTransformChangedCallBack != null) {
                mTransformChangedCallBack.onPostTransform(transform,
                        dstTransform);
            }

            Log.v(TAG, "onScale---->scaleFactor=" + scaleFactor);

            return true;
        }

        /**
         * Clamp the scale factor so the image keeps covering the crop area and
         * does not grow beyond five times the screen area.
         * 
         * @return return the clamped value of scale factor
         */
        private float clampScaleFactor(float currScaleFactor) {
            float scaleFactor = currScaleFactor;
            // Zooming out: if the scaled image would be narrower or shorter than the crop area,
            // the factor is raised so that side matches the crop. Example: image 400x300, crop
            // 200x200, factor 0.5 gives 200x150; the height is short, so the factor becomes
            // 200/300, about 0.667. If the result, scaled about the crop centre, still does not
            // contain the crop bounds, the factor falls back to 1 and no zoom is applied.
            if (scaleFactor < 1.0f) {
                float currWidth = mScreenImageBounds.width() * scaleFactor;
                float currHeight = mScreenImageBounds.height() * scaleFactor;
                // to make sure there's enough image to cover the crop area
                if (currWidth < mScreenCropBounds.width()
                        || currHeight < mScreenCropBounds.height()) {
                    if (currWidth <= currHeight) {
                        scaleFactor = mScreenCropBounds.width()
                                / mScreenImageBounds.width();
                    } else {
                        scaleFactor = mScreenCropBounds.height()
                                / mScreenImageBounds.height();
                    }
                }

                RectF transRect = new RectF(mScreenImageBounds);
                Matrix transMat = new Matrix();
                transMat.postScale(scaleFactor, scaleFactor,
                        mScreenCropBounds.centerX(), mScreenCropBounds.centerY());
                transMat.mapRect(transRect);
                if (!transRect.contains(mScreenCropBounds)) {
                    scaleFactor = 1.0f;
                }

            } else {
                // the max area of current image should not be bigger than 5
                // times screen area
                float maxImageSize = mScreenWidth * mScreenHeight * 5;
                float curImageSize = mScreenImageBounds.width()
                        * mScreenImageBounds.height();
                if (curImageSize * scaleFactor * scaleFactor > maxImageSize) {
                    scaleFactor = curImageSize >= maxImageSize ? 1.0f
                            : (float) Math.sqrt(maxImageSize / curImageSize);
                }
            }
            return scaleFactor;
        }
    }

    private class SimpleGestureListenerImpl extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            float clampedDistanceX = clampDistanceX(distanceX);
            float clampedDistanceY = clampDistanceY(distanceY);

            Matrix dstTransform = new Matrix();
            dstTransform.postTranslate(-clampedDistanceX, -clampedDistanceY);
            mTransformDstMatrix.postConcat(dstTransform);

            Matrix transform = new Matrix();
            transform.postTranslate(-clampedDistanceX, -clampedDistanceY);
            mTransformMatrix.postConcat(transform);
            mDisplayMatrix.postConcat(transform);
            if (mTransformChangedCallBack != null) {
                mTransformChangedCallBack.onPostTransform(transform,
                        dstTransform);
            }

            Log.v(TAG, "onScroll---->distanceX=" + clampedDistanceX
                    + "; distanceY=" + clampedDistanceY);
            return true;
        }

        /**
         * Clamp the distance X so the image keeps covering the crop area
         * horizontally.
         * 
         * @return return the clamped value of distance X
         */
        private float clampDistanceX(float currDistanceX) {
            // store the clamped distance.
            float clampedDistanceX = currDistanceX;
            LogUtils.trace2(TAG, "mScreenImageBounds=" + mScreenImageBounds);
            LogUtils.trace2(TAG, "mScreenCropBounds=" + mScreenCropBounds);
            // GestureDetector reports the distance as the previous position minus the current one,
            // and the image is moved by its negation. A negative distance moves the image right,
            // but no further than the image's left edge reaching the crop's left edge. Example:
            // image left 50, crop left 100, distance -80 is clamped to -50, and the image moves 50
            // to the right.
            if (clampedDistanceX < 0) {
                float distance = mScreenImageBounds.left - mScreenCropBounds.left;
                clampedDistanceX = distance >= clampedDistanceX ? distance
                        : clampedDistanceX;
            } else {
                // A positive distance moves the image left, at most until its right edge meets the
                // crop's right edge. Example: image right 700, crop right 600, distance 150 is
                // clamped to 100.
                float distance = mScreenImageBounds.right
                        - mScreenCropBounds.right;
                clampedDistanceX = distance <= clampedDistanceX ? distance
                        : clampedDistanceX;
            }
            return clampedDistanceX;
        }

        /**
         * Clamp the distance Y so the image keeps covering the crop area
         * vertically.
         * 
         * @return return the clamped value of distance Y
         */
        private float clampDistanceY(float currDistanceY) {
            // store the clamped distance.
            float clampedDistanceY = currDistanceY;
            // Same rule as clampDistanceX, applied to the top and bottom edges.
            if (clampedDistanceY < 0) {
                float distance = mScreenImageBounds.top - mScreenCropBounds.top;
                clampedDistanceY = distance >= clampedDistanceY ? distance
                        : clampedDistanceY;
            } else {
                float distance = mScreenImageBounds.bottom
                        - mScreenCropBounds.bottom;
                clampedDistanceY = distance <= clampedDistanceY ? distance
                        : clampedDistanceY;
            }
            return clampedDistanceY;
        }
    }
}
