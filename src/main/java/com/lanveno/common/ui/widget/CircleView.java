/*
 * Custom View that draws a single circle, white and filled by default, sized from its measured
 * width. setStyle and setColor change the shared paint but do not invalidate, so the change
 * appears on the next draw.
 */
package com.lanveno.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

  private final Paint mPaint = new Paint();

  public CircleView(Context context) {
    this(context, null);
  }

  public CircleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mPaint.setAntiAlias(true);
    mPaint.setStyle(Paint.Style.FILL);
    mPaint.setColor(Color.WHITE);
  }
  
  public void setStyle(Paint.Style style){
    mPaint.setStyle(style);
  }
  
  public void setColor(int color){
    mPaint.setColor(color);
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    int width = this.getMeasuredWidth();
    int height = width / 2;
    // Integer halving gives a circle inscribed in a width-by-width square at the top left: width
    // 101 gives centre (50, 50) and radius 50. A view shorter than its width clips the circle.
    canvas.drawCircle(height, height, height, mPaint);
    super.onDraw(canvas);
  }
}
