/*
 * Sizes the view to the display size returned by CameraDisplay.computeDisplaySize(3). When both
 * ratio fields are non-zero it shrinks one side so that width:height keeps ratioWidth:ratioHeight;
 * otherwise it fills that size.
 */
package com.lanveno.vservice.easycamera;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.TextureView;

import com.lanveno.vservice.screen.CameraDisplay;

public class AutoFitTextureView extends TextureView{

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A zero in either field means no aspect ratio is applied and onMeasure takes the full display
     * size.
     */
    private int ratioWidth = 0;
    private int ratioHeight = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Point maxSize = CameraDisplay.computeDisplaySize(3);
        int maxWidth = maxSize.x;
        int maxHeight = maxSize.y;
        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(maxWidth, maxHeight);
        } else {
            // With integer math and a 1080x1920 size at ratio 4:3, 1920*4/3 = 2560 exceeds 1080,
            // so width limits: 1080 x 1080*3/4 = 810.
            if (maxWidth < (maxHeight * ratioWidth / ratioHeight)) {
                setMeasuredDimension(maxWidth, maxWidth * ratioHeight / ratioWidth);
            } else {
                setMeasuredDimension(maxHeight * ratioWidth / ratioHeight, maxHeight);
            }
        }
    }

}
