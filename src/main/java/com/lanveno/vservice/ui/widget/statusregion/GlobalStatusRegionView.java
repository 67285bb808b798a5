/*
 * Adds no behavior of its own. Its drawContent only defers to StatusRegionView, and each
 * constructor passes its arguments straight to the matching superclass constructor.
 */
package com.lanveno.vservice.ui.widget.statusregion;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class GlobalStatusRegionView extends StatusRegionView {
    public GlobalStatusRegionView(Context context) {
        super(context);
    }

    public GlobalStatusRegionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlobalStatusRegionView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);
    }
}
