/*
 * CircleView variant that draws a second, smaller disc over the base circle using its own paint,
 * which defaults to a black fill. The inner radius is four fifths of the outer one, so the base
 * colour shows as a ring around it.
 */
package com.lanveno.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class CircleRingView extends CircleView {

  private final Paint mPaint = new Paint();

  public CircleRingView(Context context) {
    this(context, null);
  }
  
  public CircleRingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mPaint.setAntiAlias(true);
    mPaint.setStyle(Paint.Style.FILL);
    mPaint.setColor(Color.BLACK);
  }
  
  public void setInsideStyle(Paint.Style style){
    mPaint.setStyle(style);
  }
  
  public void setInsideColor(int color){
    mPaint.setColor(color);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int width = this.getMeasuredWidth();
    // Half the width serves as both centre and outer radius; width 100 gives centre (50, 50) and
    // an inner radius of 50*4/5 = 40.
    int height = width / 2;
    canvas.drawCircle(height, height, height * 4 / 5, mPaint);
  }
}
