/*
 * Draws a draggable icon inside a horizontal strip and reports a completed slide to a Callback. In
 * left mode the icon rests at the right end and must be dragged to the left end. Right mode
 * mirrors that, and both mode starts the icon centered and accepts either end. onTouch updates the
 * shared mPointerX and mState and onDraw paints from them; on release handleAction may fire the
 * callback, then rollback posts Handler messages that step mPointerX back to its rest spot. Layout
 * values are computed lazily on the first draw after a size, mode or image change, so a DOWN
 * before the first draw is rejected because the start band is still 0 to 0.
 */
package com.lanveno.vservice.ui.widget.phoneview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanveno.vservice.meizu.R;

public class PhoneSlidingWidget extends View implements View.OnTouchListener {

    /** 手指滑动的最小阈值，超过该值才重新绘制 */
    private static final int VALID_SLIDING_OFFSET = 10;

    /**
     * Mode values pick the rest position, the drag bounds and which callback a release may fire;
     * setMode accepts any int, and an unknown value draws nothing and fires no callback.
     */
    public static final int MODE_LEFT = 200; // 左滑
    public static final int MODE_RIGHT = 201; // 右滑
    public static final int MODE_BOTH = 202; // 左滑和右滑

    /**
     * NORMAL draws the icon at its rest spot, MOVE follows the finger, and ROLLBACK is the return
     * animation, during which a new ACTION_DOWN is ignored.
     */
    private static final int STATE_NORMAL = 100; // 默认状态
    private static final int STATE_MOVE = 101; // 滑动中
    private static final int STATE_ROLLBACK = 102; // 滑动开始回弹

    /** 动画回弹时长：默认时长 */
    private static final int ANIM_DURATION_SHORT = 3;
    /** 动画回弹时长：双滑动模式时 */
    private static final int ANIM_DURATION_LONG = 5;
    /** 动画回弹间隔 */
    private static final int ANIM_DELAY = 1;

    /** 手势动画 */
    private static final int MSG_TAG_UPDATE = 300; // 手势更新

    /**
     * Horizontal center of the dragged icon in view pixels; onTouch and the animation Handler
     * write it, and the draw methods read it.
     */
    private float mPointerX; // 手势X坐标
    /**
     * Set by rollback as total distance divided by a step count, so the return takes about that
     * many Handler messages.
     */
    private float mEachOffset; // 每次动画回弹偏移值

    private int mMode = MODE_BOTH;
    private int mWidth; // 控件宽
    private int mHeight; // 控件高
    private int mCenterX; // 控件宽的1/2位置

    // 可移动图片的宽
    private int mBmpWidth;
    private Paint mBmpPaint;
    // 改变图片的drawable
    private Drawable mDrawable;
    // 画图的图标ID
    private int mResId = R.drawable.icon_call_middle;
    // 可移动图片移动范围（>mValidXMin）、Edge（>边距）
    private int mValidXMax, mValidXMin;
    /**
     * mValidXMin/mValidXMax bound where an ACTION_DOWN must land, while
     * mValidEdgeMin/mValidEdgeMax bound the icon's center, half an icon in from each side, so the
     * icon never leaves the view.
     */
    private int mValidEdgeMax, mValidEdgeMin;
    // 是否在有效的消息动作中
    private boolean mIsValidTouch = false;
    /**
     * Both flags are cleared by size, image or mode changes so that the next onDraw recomputes
     * what depends on them.
     */
    private boolean mInitDrawable = false;
    private boolean mInitParams = false;
    private int mState = STATE_NORMAL;

    // 拖拽图绘制
    private Paint mCirclePaint;
    private float mCircleRadius;

    private boolean mLeftMovable = true;
    private boolean mRightMovable = true;

    private Callback mCallback;
    private Handler mHandler;

    /**
     * 手势&动作处理回调
     */
    public interface Callback {
        /**
         * 左滑动作
         */
        void left();

        /**
         * Fired on a release near the right end in right or both mode.
         */
        void right();

        /**
         * Reports true when a drag or its return animation starts, and false once the icon settles
         * or a DOWN lands outside the start band while a touch was active.
         */
        void inTouch(boolean isTouch);
    }

    public PhoneSlidingWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneSlidingWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mBmpPaint = new Paint();
        mBmpPaint.setAntiAlias(true);

        // 动画控制
        setupHandler();

        setOnTouchListener(this);
    }

    /**
     * Each MSG_TAG_UPDATE is one animation step: it moves mPointerX by mEachOffset toward the rest
     * point, clamps it there, and re-posts itself until the point is reached exactly, then returns
     * to STATE_NORMAL. Every step keeps the touch reported as active, so inTouch(false) arrives
     * only after the icon has settled. Messages run on the thread whose Looper was current when
     * the view was built.
     */
    private void setupHandler() {
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (mMode) {
                // Left mode rests at mValidEdgeMax; a pointer already there ends the animation
                // without moving.
                case MODE_LEFT:
                    if (mPointerX < mValidEdgeMax) {
                        mPointerX += mEachOffset;
                        if (mPointerX > mValidEdgeMax) {
                            mPointerX = mValidEdgeMax;
                        }

                        if (mPointerX != mValidEdgeMax) {
                            mHandler.sendEmptyMessageDelayed(MSG_TAG_UPDATE, ANIM_DURATION_SHORT);
                            setIsValidTouch(true);
                        } else { // 动画结束
                            mState = STATE_NORMAL;
                            setIsValidTouch(false);
                        }

                        invalidate();
                    } else { // 防止越界
                        mState = STATE_NORMAL;
                        setIsValidTouch(false);
                    }
                    break;
                case MODE_RIGHT:
                    if (mPointerX > mValidEdgeMin) { // 没有到原点
                        mPointerX -= mEachOffset;
                        if (mPointerX < mValidEdgeMin) {
                            mPointerX = mValidEdgeMin;
                        }
                        if (mPointerX != mValidEdgeMin) {
                            mHandler.sendEmptyMessageDelayed(MSG_TAG_UPDATE, ANIM_DURATION_SHORT);
                            setIsValidTouch(true);
                        } else { // 结束
                            mState = STATE_NORMAL;
                            setIsValidTouch(false);
                        }

                        invalidate();
                    } else { // 防止越界
                        mState = STATE_NORMAL;
                        setIsValidTouch(false);
                    }
                    break;
                // With width 600 and height 100 the center is 300; a release at 480 gives
                // mEachOffset 36, so steps go 444, 408, 372, 336, 300 and the fifth one stops. The
                // clamp to mCenterX absorbs float error so the equality test still ends the loop.
                case MODE_BOTH:
                    if (mPointerX < mCenterX) {
                        mPointerX += mEachOffset;
                        if (mPointerX > mCenterX) {
                            mPointerX = mCenterX;
                        }
                    } else if (mPointerX > mCenterX) {
                        mPointerX -= mEachOffset;
                        if (mPointerX < mCenterX) {
                            mPointerX = mCenterX;
                        }
                    }

                    if (mPointerX != mCenterX) {
                        mHandler.sendEmptyMessageDelayed(MSG_TAG_UPDATE, ANIM_DELAY);
                        setIsValidTouch(true);
                    } else { // 结束
                        mState = STATE_NORMAL;
                        setIsValidTouch(false);
                    }

                    invalidate();
                    break;
                }
            }
        };
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mWidth = w;
        mHeight = h;
        // Odd widths round the center down. Clearing both flags makes the next onDraw redo the
        // bounds and ranges for the new size.
        mCenterX = w / 2;
        mInitDrawable = false;
        mInitParams = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mInitDrawable) {
            initDrawable();

            // 比例情况需要自适应调整
            // 初始化图片区域
            mBmpWidth = mHeight;
            // The icon is treated as a square as tall as the view; for height 100 the radius is
            // 100 / 2 = 50, then / 1.5 ≈ 33.3, which is two thirds of the icon's half height.
            mCircleRadius = mHeight / 2 / 1.5f;

            mInitDrawable = true;
        }

        // initParams reads mBmpWidth, so it must run after the block above; setMode clears only
        // this flag because the icon size depends on height alone.
        if (!mInitParams) { // 初始化数据
            initParams();

            mInitParams = true;
        }

        if (MODE_LEFT == mMode) {
            drawLeftMode(canvas);
        } else if (MODE_RIGHT == mMode) {
            drawRightMode(canvas);
        } else if (MODE_BOTH == mMode) {
            drawBothMode(canvas);
        }
    }

    /**
     * Loads mResId and sets initial bounds for the current mode; the draw methods replace these
     * bounds later in the same onDraw.
     */
    private void initDrawable() {
        // The two-argument getDrawable with a Theme exists from API 21; older releases use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= 21) {
            mDrawable = getResources().getDrawable(mResId, null);
        } else {
            mDrawable = getResources().getDrawable(mResId);
        }
        int left = 0;
        int right = 0;
        if (MODE_LEFT == mMode) { // 左滑检测
            left = mWidth - mHeight;
            right = mWidth;
        } else if (MODE_RIGHT == mMode) { // 右滑检测（有效区域从x=0）
            left = 0;
            right = mHeight;
        } else if (MODE_BOTH == mMode) {
            left = mCenterX - mHeight / 2;
            right = mCenterX + mHeight / 2;
        }
        mDrawable.setBounds(left, 0, right, mHeight);
    }

    /**
     * Example with width 600 and icon 100: left mode accepts a DOWN strictly inside (500, 600),
     * right mode (0, 100) and both mode (250, 350); the center limits are 50 and 550 in every
     * mode.
     */
    private void initParams() {
        switch (mMode) {
        case MODE_LEFT:
            mValidXMin = mWidth - mBmpWidth;
            mValidXMax = mWidth;
            break;
        case MODE_RIGHT:
            mValidXMin = 0;
            mValidXMax = mBmpWidth;
            break;
        case MODE_BOTH:
            mValidXMin = mCenterX - mBmpWidth / 2;
            mValidXMax = mCenterX + mBmpWidth / 2;
            break;
        }

        // 添加触摸区域（最小、最大）
        mValidEdgeMin = mBmpWidth / 2;
        mValidEdgeMax = mWidth - mBmpWidth / 2;
    }

    /**
     * 绘制左滑模式
     */
    private void drawLeftMode(Canvas canvas) {
        int left = 0;
        switch (mState) {
        case STATE_NORMAL:
            left = mWidth - mBmpWidth;
            break;
        case STATE_MOVE:
        case STATE_ROLLBACK:
            // While moving or rolling back, the icon is centered on mPointerX; the int cast can
            // shift it by under a pixel.
            left = (int) (mPointerX - mBmpWidth / 2);
            break;
        }

        // 更新
        mDrawable.setBounds(left, 0, left + mBmpWidth, mHeight);
        mDrawable.draw(canvas);
    }

    /**
     * 绘制右滑模式
     */
    private void drawRightMode(Canvas canvas) {
        int left = 0;

        switch (mState) {
        case STATE_NORMAL:
            left = 0;
            break;
        case STATE_MOVE:
        case STATE_ROLLBACK:
            left = (int) (mPointerX - mBmpWidth / 2);
            break;
        }

        mDrawable.setBounds(left, 0, left + mBmpWidth, mHeight);
        mDrawable.draw(canvas);
    }

    /**
     * 左滑和右滑模式
     */
    private void drawBothMode(Canvas canvas) {
        // Both mode shows the drawable only at rest; while dragged or rolling back it draws only a
        // translucent circle at the pointer, centered vertically.
        switch (mState) {
        case STATE_NORMAL:
            int left = mCenterX - mBmpWidth / 2;
            mDrawable.setBounds(left, 0, left + mBmpWidth, mHeight);
            mDrawable.draw(canvas);
            break;
        case STATE_MOVE:
            if (mPointerX < mValidEdgeMin) {
            } else if (mPointerX > mValidEdgeMax) {
            } else {
                canvas.drawCircle(mPointerX, mHeight / 2, mCircleRadius, getCirclePaint());
            }
            break;
        case STATE_ROLLBACK:
            canvas.drawCircle(mPointerX, mHeight / 2, mCircleRadius, getCirclePaint());
            break;
        }

    }

    /**
     * Created on first use and then reused; an alpha of 60 out of 255 keeps the circle faint.
     */
    private Paint getCirclePaint() {
        if (mCirclePaint == null) {
            mCirclePaint = new Paint();
            mCirclePaint.setAntiAlias(true);
            mCirclePaint.setColor(Color.BLACK);
            mCirclePaint.setAlpha(60);
        }
        return mCirclePaint;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A DOWN during the return animation is ignored, leaving mIsValidTouch as the
            // animation set it.
            if (STATE_ROLLBACK != mState) {
                // 开始在指定区域时才认为手势开始
                if (x < mValidXMax && x > mValidXMin) { // 设定有效范围
                    setIsValidTouch(true);
                    // The pointer starts at the rest spot, not at x, so the first MOVE more than
                    // 10 pixels away jumps it to the finger.
                    mPointerX = MODE_LEFT == mMode ? mValidEdgeMax
                            : (MODE_RIGHT == mMode ? mValidEdgeMin : mCenterX);
                } else {
                    setIsValidTouch(false);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        // CANCEL falls through like UP and rolls back, but only UP runs the action check.
        case MotionEvent.ACTION_CANCEL:
            // Only a gesture accepted on DOWN can trigger an action or an animation.
            if (mIsValidTouch) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    handleAction(x);
                }
                rollback();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mIsValidTouch) {
                // 添加触摸区域限制
                mState = STATE_MOVE;
                // In both mode, a disabled side pins the pointer at the center when the finger
                // crosses into it; handleBothAction checks the same flags on release.
                if (!mRightMovable && mMode == MODE_BOTH && x > mCenterX) {
                    mPointerX = mCenterX;
                    invalidate();
                } else if (!mLeftMovable && mMode == MODE_BOTH && x < mCenterX) {
                    mPointerX = mCenterX;
                    invalidate();
                } else if (x > mValidEdgeMax) {
                    mPointerX = mValidEdgeMax;
                    invalidate();
                } else if (x < mValidEdgeMin) {
                    mPointerX = mValidEdgeMin;
                    invalidate();
                } else {
                    if (Math.abs(x - mPointerX) > VALID_SLIDING_OFFSET) {
                        mPointerX = x;
                        invalidate();
                    }
                }
            }
            break;
        }

        return true;
    }

    /**
     * 手势释放时处理相关动作
     */
    private void handleAction(float x) {
        if (MODE_LEFT == mMode) {
            handleLeftAction(x);
        } else if (MODE_RIGHT == mMode) {
            handleRightAction(x);
        } else if (MODE_BOTH == mMode) {
            handleBothAction(x);
        }
    }

    /**
     * 处理手势开始回弹
     */
    private void rollback() {
        // ROLLBACK is set before the first post, so DOWNs are ignored until the Handler restores
        // NORMAL. Example for left mode with width 600, icon 100 and pointer 100: the offset is
        // 100 - 550 = -450, each step is 150, and the positions go 250, 400, 550, posted 3 ms
        // apart.
        mState = STATE_ROLLBACK;
        if (mHandler != null) {
            if (MODE_BOTH == mMode) { // 减速一下
            }

            // 获取每次偏移值=总偏移/duration
            float offset = 0;
            int duration = 3;

            if (MODE_BOTH == mMode) {
                duration = 5;
                offset = mPointerX - mCenterX;
            } else {
                duration = 3;
                if (MODE_LEFT == mMode) {
                    offset = mPointerX - (mWidth - mBmpWidth / 2);
                } else if (MODE_RIGHT == mMode) {
                    offset = mPointerX - mBmpWidth / 2;
                }
            }

            // Absolute value because the Handler picks the direction itself from the pointer's
            // side of the rest point; a zero offset means the first message finds the pointer
            // already at rest.
            mEachOffset = 1.0f * Math.abs(offset) / duration;
            mHandler.sendEmptyMessage(MSG_TAG_UPDATE);
        }
    }

    /**
     * 左滑处理
     */
    private void handleLeftAction(float x) {
        // Fires only when the finger lifts within half an icon of the left edge, e.g. x below 50
        // for a 100-pixel icon.
        if (x < mBmpWidth / 2) {
            if (mCallback != null) {
                mCallback.left();
            }
        }
    }

    /**
     * 右滑处理
     */
    private void handleRightAction(float x) {
        // With width 600 and a 100-pixel icon, this needs x above 550.
        if (x > mWidth - mBmpWidth / 2) {
            if (mCallback != null) {
                mCallback.right();
            }
        }
    }

    /**
     * 双滑动模式
     */
    private void handleBothAction(float x) {
        // Both mode uses a full icon width as its zone: for width 600 and icon 100, x below 100 or
        // above 500. A disabled side fires nothing.
        if (mCallback != null) {
            if (x < mBmpWidth) {
                if (mLeftMovable) {
                    mCallback.left();
                }
            } else if (x > mWidth - mBmpWidth) {
                if (mRightMovable) {
                    mCallback.right();
                }
            }
        }
    }

    /**
     * Calls inTouch only on an actual change, so repeated animation steps do not repeat the
     * callback.
     */
    private void setIsValidTouch(boolean isValid) {
        if (mIsValidTouch != isValid) {
            mIsValidTouch = isValid;

            if (mCallback != null) {
                mCallback.inTouch(isValid);
            }
        }
    }

    /**
     * 设置滑动模式
     */
    public void setMode(int mode) {
        // Only the ranges are redone on the next draw; the draw methods set the drawable bounds
        // every frame.
        mMode = mode;

        mInitParams = false;
        invalidate();
    }

    /**
     * 是否支持左侧滑动
     * 
     * @param enable
     *            默认为true
     */
    public void setLeftMovableEnable(boolean enable) {
        // Neither movable setter invalidates; the change applies from the next MOVE or release.
        mLeftMovable = enable;
    }

    /**
     * 是否支持右侧滑动
     * 
     * @param enable
     *            默认为true
     */
    public void setRightMovable(boolean enable) {
        mRightMovable = enable;
    }

    /**
     * 查询是否支持左侧滑动
     */
    public boolean getLeftMovableEnable() {
        return mLeftMovable;
    }

    /**
     * 查询是否支持右侧滑动
     */
    public boolean getRightMovableEnable() {
        return mRightMovable;
    }

    /**
     * The same id is skipped; a new one is loaded on the next draw.
     */
    public void setImageResource(int resId) {
        if (resId != mResId) {
            mResId = resId;

            mInitDrawable = false;
            invalidate();
        }
    }

    /**
     * Removes pending animation steps and drops the Handler and callback; later releases then skip
     * the animation because rollback checks for a null Handler.
     */
    public void destroy() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_TAG_UPDATE);
            mHandler = null;
        }
        mCallback = null;
    }

    /**
     * Null is ignored, so only destroy clears a callback once it has been set.
     */
    public void setOnCallback(Callback callback) {
        if (callback != null) {
            mCallback = callback;
        }
    }

}
