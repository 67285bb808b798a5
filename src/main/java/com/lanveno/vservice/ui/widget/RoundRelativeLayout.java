/*
 * Clips all children to a circle whose diameter is the shorter of the measured width and height,
 * anchored at the top-left corner. The constructor also sets the layout's drawing-cache options.
 */
package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundRelativeLayout extends RelativeLayout {

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPersistentDrawingCache(PERSISTENT_ANIMATION_CACHE);
        setAnimationCacheEnabled(false);
        setChildrenDrawnWithCacheEnabled(true);
        setChildrenDrawingCacheEnabled(true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // A new Path is built on every draw from the current measured size.
        canvas.clipPath(getCirclePath());
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    private Path getCirclePath() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        width = width / 2 < height / 2 ? width / 2 : height / 2;
        Path path = new Path();
        // The radius is half the shorter side, so a 200x300 layout gets a circle centered at
        // (100,100) with radius 101. The extra 1 px pushes the clip just past the inscribed
        // circle.
        path.addCircle(width, width, width + 1.0f, Path.Direction.CW);
        return path;
    }
}
