/*
 * Mutable description of one clock face: a style id, int fields for the dial and each pointer, a
 * PointF offset per pointer, and a theme color.
 */
package com.lanveno.vservice.model;

import android.graphics.PointF;

public class ClockInfo {
	
    public int mStyleId;
    
	public int mDial;

	public int mPointerHour;

	public int mPointerMinute;

	public int mPointerSecond;

	public int mSmallPointerOne;
	public int mSmallPointerTwo;

	public PointF mOffsetHour;
	public PointF mOffsetMinute;
	public PointF mOffsetSecond;
	public PointF mOffsetSmallOne;
	public PointF mOffsetSmallTwo;
	public PointF mOffsetSmallThree;
	
	public int mThemeColor;

}
