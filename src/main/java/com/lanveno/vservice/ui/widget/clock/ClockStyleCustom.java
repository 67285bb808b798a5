/*
 * Draws a custom clock face: a background bitmap decoded from a per-style file, clipped to a
 * circle, with three rounded-rectangle hands painted on top in code. createPointer decodes the
 * file and records its modification time. isDifferBg compares the file's current time with that
 * record, so a caller can tell when the image needs reloading. recyclePointer frees the bitmap.
 * onSizeChanged rebuilds the circular clip that onDraw uses, and onDraw scales the bitmap to the
 * view size, keeping the scaled copy for later frames.
 */
package com.lanveno.vservice.ui.widget.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.lanveno.common.util.BitmapUtil;
import com.lanveno.common.util.StorageUtils;
import com.lanveno.vservice.model.ClockStyleData;
import com.lanveno.vservice.utils.PlatformUtils;

import java.io.File;

/**
 * Hands drawn in code over the photo the user cropped for this style
 * (files/custom-clock-bg-N.png, N = 1 for the first custom id), or over a plain disc when there is
 * none yet.
 */
public class ClockStyleCustom extends BaseClockStyle {

    private static final int COLOR_BG = 0xFF333333;
    private static final float RADIUS = 100;

    private Paint mPaint;
    private Path mClipPath;
    /**
     * Decoded background, replaced by its scaled copy in onDraw and released in recyclePointer;
     * null when there is no file or decoding failed.
     */
    private Bitmap mBmpBackground;
    /** lastModified of the background file when it was loaded, 0 when there was none. */
    private long mBgTime;

    public ClockStyleCustom(Context context) {
        this(context, null);
    }

    public ClockStyleCustom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockStyleCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mClipPath = new Path();
    }

    private File getBgFile() {
        // Without clock info the first id of the range is used.
        int index = ClockStyleData.EDGE_OF_EACH_STYLE[10];
        if (mClockInfo != null) {
            index = mClockInfo.mStyleId;
        }
        // Ids are numbered from 1 relative to EDGE_OF_EACH_STYLE[10]; for example an id two above
        // that edge gives theme "3".
        String theme = String.valueOf(index - ClockStyleData.EDGE_OF_EACH_STYLE[10] + 1);
        return new File(StorageUtils.getCustomClockBgPath(mContext, theme));
    }

    /**
     * @return true when the background file changed (or came or went) since this clock loaded it
     */
    public boolean isDifferBg() {
        File file = getBgFile();
        // A missing file counts as time 0, so a file that appears, changes or is deleted after
        // loading all make this differ from mBgTime.
        long time = file.exists() ? file.lastModified() : 0;
        return time != mBgTime;
    }

    @Override
    protected void createPointer() {
        File file = getBgFile();
        mBgTime = file.exists() ? file.lastModified() : 0;
        // Decoding is skipped when the file is absent; decodeFile can still return null for an
        // unreadable file, and onDraw then paints the plain colour.
        mBmpBackground = mBgTime == 0 ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    @Override
    protected void recyclePointer() {
        super.recyclePointer();
        if (mBmpBackground != null) {
            // Nulled after recycling so onDraw falls back to COLOR_BG instead of drawing a
            // recycled bitmap.
            mBmpBackground.recycle();
            mBmpBackground = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mClipPath.reset();
        // The radius is the smaller centre coordinate, so the circle touches the nearer edge of a
        // non-square view.
        mClipPath.addCircle(mCenterX, mCenterY, Math.min(mCenterX, mCenterY), Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.clipPath(mClipPath);
        // Width is 0 before layout, and no scaling is attempted then.
        if (mBmpBackground != null && mWidth > 0) {
            // Rescales only when the size differs; the scaled bitmap replaces the field, so later
            // frames draw it directly.
            if (mBmpBackground.getWidth() != mWidth || mBmpBackground.getHeight() != mHeight) {
                mBmpBackground = BitmapUtil.scaleBitmap(mBmpBackground, mWidth, mHeight, true);
            }
            canvas.drawBitmap(mBmpBackground, 0, 0, mPaint);
        } else {
            canvas.drawColor(COLOR_BG);
        }
        // The hands are drawn after the restore, so they are not limited to the clipped circle.
        canvas.restore();

        ClockTool.Radian r = mWorker.nextRadian();
        // Hand sizes below are in unscaled units; with mXmlScaleSize and the circle scale both 1,
        // the scale is 0.465, and the 700-unit minute hand spans 325.5 px.
        float scale = mXmlScaleSize * 0.465f * PlatformUtils.getCircleScale();
        drawHand(canvas, scale, r.hour, 40, 500, Color.WHITE);
        drawHand(canvas, scale, r.minute, 30, 700, Color.WHITE);
        // The second hand takes the theme colour, or red when no clock info is set.
        drawHand(canvas, scale, r.second, 12, 840, mClockInfo != null ? mClockInfo.mThemeColor : Color.RED);
    }

    private void drawHand(Canvas canvas, float scale, float radian, float width, float length, int color) {
        canvas.save();
        canvas.translate(mCenterX, mCenterY);
        canvas.scale(scale, scale);
        // The rectangle runs along the positive y axis from a short tail of -width behind the
        // centre out to length, and the rotation about the centre turns it into place.
        canvas.rotate(-90 - radian);
        mPaint.setColor(color);
        canvas.drawRoundRect(new RectF(-width / 2, -width, width / 2, length), RADIUS, RADIUS, mPaint);
        canvas.restore();
    }
}
