/*
 * A single-line TextView that scrolls its text without end as a marquee. It always reports itself
 * as focused, because TextView only runs the marquee for a focused or selected view.
 */
package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee forever.
        setMarqueeRepeatLimit(-1);
        setFocusableInTouchMode(true);
        setFocusable(true);
    }

    @Override
    public boolean isFocused() {
        // Always true, so the marquee keeps running even when another view has the real focus.
        return true;
    }
}
