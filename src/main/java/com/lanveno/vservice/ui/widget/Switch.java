package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * On/off switch of the cover-light page: the framework's CompoundButton switch
 * (setChecked/isChecked/setOnCheckedChangeListener) under this package's name.
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
