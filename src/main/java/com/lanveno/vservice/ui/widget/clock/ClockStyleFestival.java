/*
 * Matches FestivalPolicy's current type against FESTIVAL_TYPES, draws a disc in the matching
 * colour, then the hour-minute time centred and, for a known festival, its name taken from the
 * festival_name array below. Colours and names are looked up by the same table index, so
 * FESTIVAL_TYPES, FESTIVAL_COLORS and festival_name must stay in the same order. An unknown type
 * gives a grey disc with the time only.
 */
package com.lanveno.vservice.ui.widget.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.lanveno.common.util.DateUtil;
import com.lanveno.vservice.event.FestivalPolicy;
import com.lanveno.vservice.meizu.R;

/**
 * Festival face: a disc in the festival's colour with its name and the time. The festival comes
 * from FestivalPolicy (0 New Year, 1 Valentine's Day, 2 Qingming, 20 Spring Festival, 21 Lantern
 * Festival, 22 New Year's Eve).
 */
public class ClockStyleFestival extends BaseClockStyle {

    private static final int[] FESTIVAL_TYPES = {0, 1, 2, 20, 21, 22};
    private static final int[] FESTIVAL_COLORS = {
            0xFFD32F2F, 0xFFE91E63, 0xFF388E3C, 0xFFC62828, 0xFFF57C00, 0xFF8E24AA};
    private static final int COLOR_BG = 0xFF333333;

    private static final float TEXTSIZE_TIME_PERCENTAGE = 0.18f;
    private static final float TEXTSIZE_NAME_PERCENTAGE = 0.08f;

    private TextPaint mWordPaint;
    private Paint mPaint;

    public ClockStyleFestival(Context context) {
        this(context, null);
    }

    public ClockStyleFestival(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockStyleFestival(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mWordPaint = new TextPaint();
        mWordPaint.setAntiAlias(true);
        mWordPaint.setColor(0xFFFFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int type = FestivalPolicy.getInstance().getFestivalType();
        int index = -1;
        // The types are distinct, so at most one entry matches; for example, type 20 gives index
        // 3, colour 0xFFC62828 and the fourth name.
        for (int i = 0; i < FESTIVAL_TYPES.length; i++) {
            if (FESTIVAL_TYPES[i] == type) {
                index = i;
            }
        }

        mPaint.setColor(index >= 0 ? FESTIVAL_COLORS[index] : COLOR_BG);
        // The radius is the smaller centre coordinate, so the disc fits a non-square view.
        canvas.drawCircle(mCenterX, mCenterY, Math.min(mCenterX, mCenterY), mPaint);

        String time = DateUtil.formatHourMinute(System.currentTimeMillis());
        // The time is 18% of the width; for example, 300 px gives 54 px text.
        mWordPaint.setTextSize(mWidth * TEXTSIZE_TIME_PERCENTAGE);
        // x centres the text horizontally; y is the baseline, so the digits sit above the centre.
        canvas.drawText(time, mCenterX - mWordPaint.measureText(time) / 2, mCenterY, mWordPaint);

        if (index >= 0) {
            // festival_name needs at least as many entries as FESTIVAL_TYPES, because index can
            // reach its last slot.
            String name = getResources().getStringArray(R.array.festival_name)[index];
            mWordPaint.setTextSize(mWidth * TEXTSIZE_NAME_PERCENTAGE);
            // The name's baseline is 1.5 text heights below the centre, measured at the name size
            // that was set just above.
            canvas.drawText(name, mCenterX - mWordPaint.measureText(name) / 2,
                    mCenterY + getTextHeight(mWordPaint) * 1.5f, mWordPaint);
        }
    }
}
