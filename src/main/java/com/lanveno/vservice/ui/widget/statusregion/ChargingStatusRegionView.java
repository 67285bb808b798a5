/*
 * Draws colored bubbles that rise over the base status region content. While started, a handler on
 * the app's second looper adds a bubble at the bottom center every 300 or 600 ms. Each draw moves
 * every bubble, bounces it off the side edges, drops it near the top, merges bubbles that overlap,
 * and calls invalidate to get the next frame. mStarting gates both bubble creation and redrawing.
 * stopAnim empties the shared bubble list.
 */
package com.lanveno.vservice.ui.widget.statusregion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.lanveno.common.util.ColorParser;
import com.lanveno.vservice.VAppImpl;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChargingStatusRegionView extends StatusRegionView {
    private static final int MSG_CREATE_BUBBLE = 0;

    public ChargingStatusRegionView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChargingStatusRegionView(Context context) {
        this(context, null);
    }

    public ChargingStatusRegionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The list is copy-on-write, so the handler's additions and the removals made by drawBubble
     * and collision never break an iteration in progress; each loop walks a snapshot.
     */
    private List<Bubble> mBubbles = new CopyOnWriteArrayList<>();
    private Random mRandom = new Random();
    private boolean mStarting = false;

    // 冒泡
    private class Bubble {
        public float getRadius() {
            return radius;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setRemoveY(float removeY) {
            this.removeY = removeY;
        }

        public float getRemoveY() {
            return removeY;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getSpeedY() {
            return speedY;
        }

        public void setSpeedY(float speedY) {
            this.speedY = speedY;
        }

        public float getSpeedX() {
            return speedX;
        }

        public void setSpeedX(float speedX) {
            this.speedX = speedX;
        }

        /**
         * These are the gradient stops, from the bubble's center out to its radius.
         */
        private int[] shaderColor;

        private float radius;
        private float x;
        private float y;
        private float removeY;
        private float speedY;
        private float speedX;

        private int originalColor;

        /**
         * Builds eight evenly spread stops from one color, with alpha strings falling from "#cc"
         * to "#00", so each bubble fades toward its edge.
         */
        public void setShaderColor(int color) {
            originalColor = color;
            shaderColor = new int[]{
                ColorParser.applyAlpha(color, "#cc"),
                ColorParser.applyAlpha(color, "#cc"),
                ColorParser.applyAlpha(color, "#cc"),
                ColorParser.applyAlpha(color, "#aa"),
                ColorParser.applyAlpha(color, "#99"),
                ColorParser.applyAlpha(color, "#77"),
                ColorParser.applyAlpha(color, "#44"),
                ColorParser.applyAlpha(color, "#00"),
            };
        }

        public int[] getShaderColor() {
            return shaderColor;
        }

        public int getOriginalColor() {
            return originalColor;
        }
    }

    /**
     * One of these is picked at random for each bubble. Because the field is protected, a subclass
     * can replace the palette.
     */
    protected String[] mBubbleColors = new String[] {
        "#ffec5c",
        "#00ccff",
        "#ffffff",
    };

    @Override
    protected void drawContent(Canvas canvas) {
        // The base content is drawn first, so the bubbles appear on top of it.
        super.drawContent(canvas);

        // draw bubble
        drawBubble(canvas);
    }

    private Handler mHandler = new Handler(VAppImpl.getApp().getSecondLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_CREATE_BUBBLE:
                if (mStarting) {
                    // Until the view has a width, no bubble is made, but the message below is
                    // still re-sent, so creation starts once layout gives a width.
                    if (mWidth > 0) {
                        Bubble b = new Bubble();
                        // Radius lies in [mWidth/7, mWidth/7 + mWidth/12). For example, mWidth 120
                        // gives nextInt(10) + 17, which is 17 to 26.
                        int radius = mRandom.nextInt((int) (mWidth / 12f)) + (int)(mWidth / 7f);
                        b.setRadius(radius);
                        float x = mWidth / 2;
                        b.setX(x);
                        b.setY(mHeight);//点的y
                        // Horizontal speed falls in [-1.15, 1.15) and upward speed in [1, 11)
                        // pixels per frame.
                        b.setSpeedX((mRandom.nextFloat() - 0.5f) * 2.3f);
                        b.setSpeedY(mRandom.nextFloat() * 10f + 1f);
                        // Picks how far below mTop this bubble vanishes. A larger value removes it
                        // sooner.
                        b.setRemoveY(mRandom.nextInt(radius));
                        b.setShaderColor(ColorParser.parseColor(mBubbleColors[mRandom.nextInt(mBubbleColors.length)], "#00"));
                        mBubbles.add(b);
                    }
                    // Re-sends itself after 300 or 600 ms. This loop runs until stopAnim clears
                    // mStarting and removes pending messages.
                    mHandler.sendEmptyMessageDelayed(MSG_CREATE_BUBBLE, (mRandom.nextInt(2) + 1) * 300);
                }
                break;
            }
        }
    };

    private Paint mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private void drawBubble(Canvas canvas) {
        for (Bubble bubble : mBubbles) {
            float y = bubble.getY();

            float x = bubble.getX();
            float speedY = bubble.getSpeedY();
            float speedX = bubble.getSpeedX();
            float radius = bubble.getRadius();

            // 如果y超出上边界，删除这个bubble
            if (y - bubble.getRemoveY() - speedY <= mTop) {
                mBubbles.remove(bubble);
                continue;
            }

            // When the next step would put the circle's edge past either side, speedX is reversed
            // and kept at 80%. For example, 1.0 becomes -0.8, and the bubble moves by that
            // reversed speed in this same frame.
            if (x + speedX <= radius) {
                speedX = -speedX * 0.8f;
                bubble.setSpeedX(speedX);
            } else if (x + speedX >= mWidth - radius) {
                speedX = -speedX * 0.8f;
                bubble.setSpeedX(speedX);
            }

            x += speedX;
            y -= speedY;

            // Each frame cuts the speed by 1%, but the floor of 1 means no bubble ever stops
            // rising. For example, a speed of 10 decays toward 1 and then stays there.
            speedY = speedY * 0.99f;   // 向上减速
            if (speedY < 1) {
                speedY = 1;
            }

            bubble.setX(x);
            bubble.setY(y);
            bubble.setSpeedY(speedY);

            // 画出气泡
            RadialGradient shader = new RadialGradient(x, y,
                    radius, bubble.getShaderColor(), null,
                    Shader.TileMode.REPEAT);
            mBubblePaint.setShader(shader);
            canvas.drawCircle(x, y, radius, mBubblePaint);

            collision(bubble, x, y, radius);
        }

        // Asks for the next frame. Once mStarting is false, the override drops this call and the
        // frame loop ends.
        invalidate();
    }

    /**
     * When two bubbles overlap, the one lower on screen (larger y) is removed and the higher one
     * grows, is pushed sideways away from the removed one, and takes their average upward speed.
     */
    private void collision(final Bubble bubble, final float x, final float y, final float radius) {
        for (Bubble otherBubble : mBubbles) {
            if (otherBubble == bubble) {
                continue;
            }

            float otherX = otherBubble.getX();
            float otherY = otherBubble.getY();
            float otherRadius = otherBubble.getRadius();
            if (isCollisionWithCircle(x, y, otherX, otherY, radius, otherRadius)) {
                Bubble removeBubble = null;
                if (y < otherY) {
                    removeBubble = otherBubble;
                    otherBubble = bubble;
                } else {
                    removeBubble = bubble;
                }

                mBubbles.remove(removeBubble);

                // 让另一个球向当前球对面弹射
                float otherSpeedX = otherBubble.getSpeedX();
                // The survivor moves right if it sits at or to the right of the removed bubble and
                // left otherwise, in both cases at 90% of its previous horizontal speed.
                otherSpeedX = Math.abs(otherSpeedX);
                if (otherBubble.getX() < removeBubble.getX()) {
                    otherSpeedX = -Math.abs(otherSpeedX);
                }
                float newRadius = mWidth / 3.0f;
                // Grows by 5%, capped at a third of the width. For example, with mWidth 120,
                // radius 39 would become 40.95 and is capped to 40.
                otherRadius = otherBubble.getRadius() * 1.05f;
                    if (otherRadius > newRadius) {
                        otherRadius = newRadius;
                    }
                otherBubble.setRadius(otherRadius);
                otherBubble.setSpeedX(otherSpeedX * 0.9f);
                otherBubble.setSpeedY( (removeBubble.getSpeedY() + otherBubble.getSpeedY()) / 2);
            }
        }
    }

    // 判断两个圆形是否碰撞
    private boolean isCollisionWithCircle(float x1, float y1, float x2, float y2, float radius1, float radius2) {
        double distance = Math.sqrt(Math.pow(x1-x2, 2) + Math.pow(y1 - y2, 2));
        // Circles count as colliding only when their centers are within 85% of the radius sum. For
        // example, two bubbles of radius 20 must be at most 34 apart.
        return distance <= (radius1 + radius2) * 0.85f;
    }

    @Override
    public void invalidate() {
        // Skipping redraws while stopped is what ends the drawBubble frame loop.
        if (mStarting) {
            super.invalidate();
        }
    }

    @Override
    public void startAnim() {
        // mStarting must be set before invalidate, since the override ignores redraws otherwise.
        if (!mStarting) {
            mStarting = true;
            invalidate();
            // Starts the creation loop at once rather than after a delay.
            mHandler.sendEmptyMessage(MSG_CREATE_BUBBLE);
        }
    }

    @Override
    public void stopAnim() {
        if (mStarting) {
            mStarting = false;
            // Removing queued messages stops new bubbles even if one is already scheduled.
            mHandler.removeMessages(MSG_CREATE_BUBBLE);
            mBubbles.clear();
            // Calls super directly because the override ignores the call now that mStarting is
            // false. This draws one frame with no bubbles.
            super.invalidate();
        }
    }

    /**
     * (r*100 + r2*100)/100 equals r1 + r2, so each channel is the clamped sum. For example, red
     * 200 plus 100 gives 255. The result always has alpha 0.
     */
    public int blendColor(int color1, int color2) {
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);
        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);

        r1 = Math.min(255, (r1 * 100 + r2 * 100) / 100);
        g1 = Math.min(255, (g1 * 100 + g2 * 100) / 100);
        b1 = Math.min(255, (b1 * 100 + b2 * 100) / 100);
        return Color.argb(0, r1, g1, b1);
    }
}
