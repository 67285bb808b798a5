package com.lanveno.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Draws outlined text by painting a second, stroke-styled TextView behind this one, with the same
 * text and bounds.
 */
public class StrokeTextView extends TextView {

  private int mBorderTextColor = 0xFF000000;

  private TextView mBorderText;

  public StrokeTextView(Context context) {
    super(context);
    mBorderText = new TextView(context);

    init();
  }

  public StrokeTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    mBorderText = new TextView(context, attrs);
    init();

  }

  public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    mBorderText = new TextView(context, attrs, defStyle);
    init();
  }

  /**
   * Runs in every constructor after mBorderText exists. Gravity is copied only here, so later
   * setGravity calls do not reach the outline.
   */
  public void init() {

    // Only the border view's paint changes; this view keeps its normal fill paint.
    final TextPaint paint = mBorderText.getPaint();

    // Border width of text
    paint.setStrokeWidth(4);

    // Draw the border text as a stroke
    paint.setStyle(Paint.Style.STROKE);

    // Set the border color
    mBorderText.setTextColor(mBorderTextColor);

    // Set text gravity
    mBorderText.setGravity(getGravity());
  }

  /**
   * Set the border color
   */
  public void setBorderTextColor(int borderTextColor) {
    mBorderTextColor = borderTextColor;
    mBorderText.setTextColor(mBorderTextColor);
  }

  /**
   * Applies the layout parameters to this view and to the border text.
   */
  @Override
  public void setLayoutParams(ViewGroup.LayoutParams params) {
    super.setLayoutParams(params);
    mBorderText.setLayoutParams(params);
  }

  /**
   * Keeps the border text in sync with this view's text and measures both.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    CharSequence text = mBorderText.getText();

    // Text is synced during measure, so a setText change shows in the outline only after the next
    // measure pass.
    if (text == null || !text.equals(this.getText())) {
      mBorderText.setText(this.getText());
      postInvalidate();
    }

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The same specs make the outline wrap at the same width as the fill text.
    mBorderText.measure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Lays out this view and the border text with the same bounds.
   */
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // The same bounds keep line breaks and gravity offsets aligned with the fill text.
    mBorderText.layout(left, top, right, bottom);
  }

  /**
   * Draws the border text first, then the text itself on top of it.
   *
   * @param canvas
   *          the canvas to draw on
   */
  @Override
  protected void onDraw(Canvas canvas) {
    // Order matters: the outline is drawn first, so the fill text covers its inner half.
    mBorderText.draw(canvas);
    super.onDraw(canvas);
  }

}
