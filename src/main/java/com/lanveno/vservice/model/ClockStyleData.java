/*
 * Holds static per-style lookup tables for the analog clock: theme colors, drawable ids for the
 * dial and the hour, minute and second pointers, and pixel offsets for each pointer, plus the
 * order in which style ids are shown with and without the extra id 25. Every per-style table has
 * 26 entries indexed by style id 0 to 25, with INVALID_VALUE for a missing drawable and null for a
 * missing offset, so readers must check a slot before using it. All offsets are computed once when
 * the class loads, from a context taken from VAppImpl, which therefore has to be reachable before
 * anything touches this class.
 */
package com.lanveno.vservice.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;

import com.lanveno.common.util.DensityUtil;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.meizu.R;

import java.util.Arrays;
import java.util.List;

public class ClockStyleData {
    
	/**
	 * Lies within 0 to 25, so it is a valid index into every per-style table below.
	 */
	public final static int DEFAULT_STYLE = 22;

    public static final int STYLE_AMOUNT = 16;
    
    public static final int POINTER_RANDOM_STYLE = 12;
    
    /**
     * Fills int drawable slots that have no resource, while the PointF tables use null for the
     * same purpose; readers compare against it before loading anything.
     */
    public static final int INVALID_VALUE = -1;

    /**
     * Style ids used as table indices; the numbers do not follow the names, for example
     * POINTER_NINTH_STYLE is 8 and POINTER_CUSTOM_STYLE is 11, so use the constants instead of
     * counting.
     */
    public static final int POINTER_FIRST_STYLE = 0;
    public static final int POINTER_SECOND_STYLE = 1;
    public static final int POINTER_THIRD_STYLE = 2;
    public static final int POINTER_FOURTH_STYLE = 3;
    public static final int POINTER_FIFTH_STYLE = 4;
    public static final int POINTER_SIXTH_STYLE = 5;
    public static final int POINTER_SEVENTH_STYLE = 6;
    public static final int POINTER_EIGHTH_STYLE = 7;
    public static final int POINTER_CUSTOM_STYLE = 11;
    public static final int POINTER_FOURTEENTH_STYLE = 10;
    public static final int POINTER_FLOWER_STYLE = 9;
    public static final int POINTER_NINTH_STYLE = 8;
    public static final int POINTER_MEIZU_STYLE = 13;
    public static final int POINTER_MEIZU_STYLE2 = 14;
    public static final int POINTER_MEIZU_STYLE3 = 15;
    public static final int POINTER_FESTIVAL_STYLE = 16;

    /**
     * Seventeen ascending values from 2 to 26; nothing in this class reads them.
     */
    public static final int[] EDGE_OF_EACH_STYLE = {2, 8, 10, 12, 13, 14, 15, 16, 17, 18, 19, 21, 22, 23, 24, 25, 26};

    /**
     * Holds each id from 0 to 24 exactly once, 25 in all, so every entry is a valid index into the
     * 26-slot tables.
     */
    public static final Integer[] NO_FESTIVAL = {POINTER_CUSTOM_STYLE, 17, POINTER_FOURTEENTH_STYLE, POINTER_SEVENTH_STYLE, POINTER_EIGHTH_STYLE, POINTER_FOURTH_STYLE, POINTER_SIXTH_STYLE, POINTER_FIRST_STYLE, POINTER_SECOND_STYLE, POINTER_THIRD_STYLE, POINTER_FIFTH_STYLE, POINTER_NINTH_STYLE, POINTER_FLOWER_STYLE, POINTER_RANDOM_STYLE, 18, POINTER_MEIZU_STYLE, POINTER_MEIZU_STYLE2, POINTER_MEIZU_STYLE3, POINTER_FESTIVAL_STYLE, 19, 20, 21, 22, 23, 24};

    /**
     * Same order with 25 appended, 26 ids covering every table slot; POINTER_FESTIVAL_STYLE (16)
     * appears in both lists, so only the last id differs.
     */
    public static final Integer[] HAVE_FESTIVAL = {POINTER_CUSTOM_STYLE, 17, POINTER_FOURTEENTH_STYLE, POINTER_SEVENTH_STYLE, POINTER_EIGHTH_STYLE, POINTER_FOURTH_STYLE, POINTER_SIXTH_STYLE, POINTER_FIRST_STYLE, POINTER_SECOND_STYLE, POINTER_THIRD_STYLE, POINTER_FIFTH_STYLE, POINTER_NINTH_STYLE, POINTER_FLOWER_STYLE, POINTER_RANDOM_STYLE, 18, POINTER_MEIZU_STYLE, POINTER_MEIZU_STYLE2, POINTER_MEIZU_STYLE3, POINTER_FESTIVAL_STYLE, 19, 20, 21, 22, 23, 24, 25};

    /**
     * Arrays.asList returns a fixed-size view over NO_FESTIVAL, so set() writes through to that
     * array and add or remove throw UnsupportedOperationException; the field is public and
     * non-final, so it can be reassigned.
     */
    public static List<Integer> CLOCK_SHOW_INDEX = Arrays.asList(NO_FESTIVAL);

    /**
     * Must stay above the PointF tables: static fields initialize in textual order, and every
     * dip2px call below reads this field, which would still be null if it were declared later.
     * VAppImpl.getApp() runs when the class first loads.
     */
    private static Context mContext = VAppImpl.getApp().getContext();

    /**
     * One ARGB color per style id, 26 entries, all with alpha 0xFF except slot 21, which is
     * Color.TRANSPARENT; slots 0 and 4, for example, share 0xFFFF6600.
     */
    public static int[] mClockThemeColor = {
    		0xFFFF6600,
    		0xFF9ADCE9,
    		0xFF99FF00,
    		0xFFFFCC00,
    		0xFFFF6600,
    		0xFFFF0000,
    		0xFF9CB2C2,
    		0xFFB12424,
    		0xFFFF6C35,
    		0xFFF4D4BD,
    		0xFFFF6600,
    		0xFFFF6600,
    		0xFF9CB2C2,
    		0xFFA3E82C,
    		0xFFFFFF00,
    		0xFFFF6600,
    		0xFF00CCFF,
    		0xFFC89683,
    		0xFF9CB2C2, 0xFF9CB2C2, 0xFF9CB2C2,
    		Color.TRANSPARENT,
    		0xFF358CE3, 0xFF9CB2C2,
    		0xFFFEF300,
    		0xFF9CB2C2,
    		
    };

	/**
	 * Hour-pointer drawable per style id, 26 slots, INVALID_VALUE where a style has none. Drawable
	 * names do not follow slot numbers: slot 8 holds style10 and slot 10 holds style8.
	 */
	public static int[] mHourPointer = { 
			R.drawable.style1_pointer_hour, R.drawable.style2_pointer_hour,
			R.drawable.style3_pointer_hour,
			INVALID_VALUE, 
			INVALID_VALUE, 

			R.drawable.style6_pointer_hour,
			INVALID_VALUE, 
			INVALID_VALUE, 

			R.drawable.style10_pointer_hour,
			R.drawable.style11_pointer_hour, 
			R.drawable.style8_pointer_hour,
			R.drawable.style9_pointer_hour, 
			R.drawable.style12_pointer_hour,
			INVALID_VALUE, 
			INVALID_VALUE, 
			
			R.drawable.style17_pointer_hour,
			INVALID_VALUE, 
			INVALID_VALUE,
			
			R.drawable.style27_pointer_hour,
			INVALID_VALUE, 
			INVALID_VALUE,
			INVALID_VALUE, 
			
			R.drawable.style_meizu_pointer_hour, 
			R.drawable.style_meizu2_pointer_hour, 
			R.drawable.style_meizu3_pointer_hour,
			INVALID_VALUE,
	};
	
	/**
	 * Same 26-slot layout as mHourPointer, with the empty slots in the same places.
	 */
	public static int[] mMinutePointer = { 
		R.drawable.style1_pointer_minute, R.drawable.style2_pointer_minute,
		R.drawable.style3_pointer_minute,
		INVALID_VALUE, 
		INVALID_VALUE, 

		R.drawable.style6_pointer_minute,
		INVALID_VALUE, 
		INVALID_VALUE, 

		R.drawable.style10_pointer_minute,
		R.drawable.style11_pointer_minute, 
		R.drawable.style8_pointer_minute,
		R.drawable.style9_pointer_minute, 
		R.drawable.style12_pointer_hour,
		INVALID_VALUE, 
		INVALID_VALUE,
		
		R.drawable.style17_pointer_minute,
		INVALID_VALUE, 
		INVALID_VALUE,
		
		R.drawable.style27_pointer_minute,
		INVALID_VALUE, 
		INVALID_VALUE,
		INVALID_VALUE, 
		
		R.drawable.style_meizu_pointer_minute, 
		R.drawable.style_meizu2_pointer_minute, 
		R.drawable.style_meizu3_pointer_minute,
		INVALID_VALUE,
};

	/**
	 * More slots are empty here: 3, 4, 6, 7, 10, 11, 14 through 21, and 25. Styles 10 and 11
	 * therefore have hour and minute drawables but no second drawable, while slot 13 has only a
	 * second drawable.
	 */
	public static int[] mSecondPointer = { 
		R.drawable.style1_pointer_second, R.drawable.style2_pointer_second,
		R.drawable.style3_pointer_second,
		INVALID_VALUE, 
		INVALID_VALUE, 

		R.drawable.style6_pointer_second,
		INVALID_VALUE, 
		INVALID_VALUE, 

		R.drawable.style10_pointer_second,
		R.drawable.style11_pointer_second, 
		INVALID_VALUE,
		INVALID_VALUE, 
		R.drawable.style12_pointer_second,
		R.drawable.style13_pointer_second,
		INVALID_VALUE,
		
		INVALID_VALUE,
		INVALID_VALUE,
		INVALID_VALUE,
		
		INVALID_VALUE,
		INVALID_VALUE,
		INVALID_VALUE,
		INVALID_VALUE,

		R.drawable.style_meizu_pointer_second, 
		R.drawable.style_meizu2_pointer_second, 
		R.drawable.style_meizu3_pointer_second,
		INVALID_VALUE,
};
	
	/**
	 * Evaluated once at class load from the 25-entry NO_FESTIVAL list, so it stays 25 even if
	 * CLOCK_SHOW_INDEX is later pointed at the 26-entry HAVE_FESTIVAL list.
	 */
	public static int CLOCK_AMOUNT = CLOCK_SHOW_INDEX.size();

	/**
	 * Dial background per style id, 26 slots: 0 to 12 are filled, 13 to 21 and 25 are
	 * INVALID_VALUE, and 22 to 24 hold the color backgrounds.
	 */
	public static int[] mDialResId = { 
			R.drawable.style1_clock_bgr,
			R.drawable.style2_clock_bgr,
			R.drawable.style3_clock_bgr,
			R.drawable.style4_clock_bgr,
			R.drawable.style5_clock_bgr,
			
			R.drawable.style6_clock_bgr,
			R.drawable.style15_clock_bgr,
			R.drawable.style16_clock_bgr,
			R.drawable.style10_clock_bgr,
			R.drawable.style11_clock_bgr,
			
			R.drawable.style8_clock_bgr,
			R.drawable.style9_clock_bgr,
			R.drawable.style12_clock_bgr,
			INVALID_VALUE,
			INVALID_VALUE,
			
			INVALID_VALUE,
			
			INVALID_VALUE,
			INVALID_VALUE,
			INVALID_VALUE,
			INVALID_VALUE,		
			
			INVALID_VALUE,
			INVALID_VALUE,
			R.drawable.style_meizu_color_bgr,
			R.drawable.style_meizu2_color_bgr,
			R.drawable.style_meizu3_color_bgr,
			INVALID_VALUE,
	};

    /**
     * Hour-pointer offset per style id, 26 slots, null where a style has none. Each coordinate
     * goes through DensityUtil.dip2px once at class load. X is always negated, and y is negated
     * too except in slots 10, 11 and 12; slot 10, for example, is (-dip2px(12.3), +dip2px(134)).
     */
    public static PointF[] mOffsetHours = {
    	new PointF(-DensityUtil.dip2px(mContext, 13.0F), 
    			-DensityUtil.dip2px(mContext, 13.0F)),

    	new PointF(-DensityUtil.dip2px(mContext, 17.0F), 
    			-DensityUtil.dip2px(mContext, 17.0F)),

    	new PointF(-DensityUtil.dip2px(mContext, 19.2F), 
    			-DensityUtil.dip2px(mContext, 19.2F)),

    	new PointF(-DensityUtil.dip2px(mContext, 18.5F), 
    			-DensityUtil.dip2px(mContext, 19.0F)),

    	new PointF(-DensityUtil.dip2px(mContext, 10.5F), 
    			-DensityUtil.dip2px(mContext, 10.0F)),

    	new PointF(-DensityUtil.dip2px(mContext, 15.0F), 
    			-DensityUtil.dip2px(mContext, 15.0F)),

    	new PointF(-DensityUtil.dip2px(mContext, 9.5F), 
    			-DensityUtil.dip2px(mContext, 9.0F)),

    	new PointF(-DensityUtil.dip2px(mContext, 9.5F), 
    			-DensityUtil.dip2px(mContext, 9.0F)),

    	new PointF(-DensityUtil.dip2px(mContext, 14.0F), 
    			-DensityUtil.dip2px(mContext, 14.0F)),

    	new PointF(-DensityUtil.dip2px(mContext, 14.5F), 
    			-DensityUtil.dip2px(mContext, 14.0F)),

    	new PointF(-DensityUtil.dip2px(mContext, 12.3F), 
    			DensityUtil.dip2px(mContext, 134.0F)),
    	
    	new PointF(-DensityUtil.dip2px(mContext, 12.3F), 
    			DensityUtil.dip2px(mContext, 134.0F)),
    	
    	new PointF(-DensityUtil.dip2px(mContext, 15.5F), 
    			DensityUtil.dip2px(mContext, 50.0F)),
    	
    	null,
    	
    	new PointF(-DensityUtil.dip2px(mContext, 3.0F), 
    			-DensityUtil.dip2px(mContext, 3.0F)),

    	new PointF(-DensityUtil.dip2px(mContext, 10.0F), 
    			-DensityUtil.dip2px(mContext, 85.0F)),
    	
    	new PointF(-DensityUtil.dip2px(mContext, 9.5F), 
    			-DensityUtil.dip2px(mContext, 10.0F)),
    	
    	null,
    	
    	new PointF(-DensityUtil.dip2px(mContext, 18.5F), 
    			-DensityUtil.dip2px(mContext, 18.5F)),
    	
    	null,
    	
    	null,
    	
    	null,
    	
    	new PointF(-DensityUtil.dip2px(mContext, 17.0F), 
    			-DensityUtil.dip2px(mContext, 17.5F)),
    	
    	new PointF(-DensityUtil.dip2px(mContext, 14.0F), 
    			-DensityUtil.dip2px(mContext, 35.0F)),
    	
    	new PointF(-DensityUtil.dip2px(mContext, 14.0F), 
    			-DensityUtil.dip2px(mContext, 50.0F)),
    			
    	null,

    };

    /**
     * Same shape as mOffsetHours: y is positive only in slots 10 to 12 (inputs 114, 114 and 75),
     * and slots 13, 14, 16, 17, 19 to 21 and 25 are null.
     */
    public static PointF[] mOffsetMinutes = {
    	new PointF(-DensityUtil.dip2px(mContext, 13.0F), 
    			-DensityUtil.dip2px(mContext, 13.0F)),

    	new PointF(-DensityUtil.dip2px(mContext, 17.0F), 
    			-DensityUtil.dip2px(mContext, 17.0F)),

    	new PointF(-DensityUtil.dip2px(mContext, 19.2F), 
    			-DensityUtil.dip2px(mContext, 19.2F)),

    	new PointF(-DensityUtil.dip2px(mContext, 18.5F), 
    			-DensityUtil.dip2px(mContext, 19.0F)),

    	new PointF(-DensityUtil.dip2px(mContext, 10.5F), 
    			-DensityUtil.dip2px(mContext, 10.0F)),

    	new PointF(-DensityUtil.dip2px(mContext, 15.0F), 
    			-DensityUtil.dip2px(mContext, 15.0F)),

    	new PointF(-DensityUtil.dip2px(mContext, 9.5F), 
    			-DensityUtil.dip2px(mContext, 9.0F)),

    	new PointF(-DensityUtil.dip2px(mContext, 9.5F), 
    			-DensityUtil.dip2px(mContext, 9.0F)),

    	new PointF(-DensityUtil.dip2px(mContext, 14.0F), 
    			-DensityUtil.dip2px(mContext, 14.0F)),

    	new PointF(-DensityUtil.dip2px(mContext, 14.5F), 
    			-DensityUtil.dip2px(mContext, 14.0F)),

    	new PointF(-DensityUtil.dip2px(mContext, 12.3F), 
    			DensityUtil.dip2px(mContext, 114.0F)),
    	
    	new PointF(-DensityUtil.dip2px(mContext, 12.3F), 
    			DensityUtil.dip2px(mContext, 114.0F)),
    	
    	new PointF(-DensityUtil.dip2px(mContext, 15.5F), 
    			DensityUtil.dip2px(mContext, 75.0F)),
    	
    	null,
    	
    	null,

    	new PointF(-DensityUtil.dip2px(mContext, 10.0F), 
    			-DensityUtil.dip2px(mContext, 85.0F)),
    	
    	null,
    	
    	null,
    	
    	new PointF(-DensityUtil.dip2px(mContext, 18.5F), 
    			-DensityUtil.dip2px(mContext, 18.5F)),
    	
    	null,
    	
    	null,
    	
    	null,
    	
    	new PointF(-DensityUtil.dip2px(mContext, 17.0F), 
    			-DensityUtil.dip2px(mContext, 17.5F)),
    	
    	new PointF(-DensityUtil.dip2px(mContext, 14.0F), 
    			-DensityUtil.dip2px(mContext, 35.0F)),
    	
    	new PointF(-DensityUtil.dip2px(mContext, 14.0F), 
    			-DensityUtil.dip2px(mContext, 50.0F)),
    			
    	null,

    };
    

    /**
     * Slots 12 and 13 have positive y (inputs 104 and 121), and slots 6, 7, 10, 11, 14 to 17, 19
     * to 21 and 25 are null. Slots 3, 4 and 18 have an offset but no drawable in mSecondPointer,
     * so check both tables before drawing.
     */
    public static PointF[] mOffsetSeconds = {
    	new PointF(-DensityUtil.dip2px(mContext, 9.0F), 
    			-DensityUtil.dip2px(mContext, 67.2F)),

    	new PointF(-DensityUtil.dip2px(mContext, 17.0F), 
    			-DensityUtil.dip2px(mContext, 67.5F)),

    	new PointF(-DensityUtil.dip2px(mContext, 8.0F), 
    			-DensityUtil.dip2px(mContext, 52.0F)),

    	new PointF(-DensityUtil.dip2px(mContext, 8.3F), 
    			-DensityUtil.dip2px(mContext, 65.2F)),

    	new PointF(-DensityUtil.dip2px(mContext, 3.0F), 
    			-DensityUtil.dip2px(mContext, 85.0F)),

    	new PointF(-DensityUtil.dip2px(mContext, 6.0F), 
    			-DensityUtil.dip2px(mContext, 101.0F)),

    	null,
    	
    	null,
    	
    	new PointF(-DensityUtil.dip2px(mContext, 14.0F), 
    			-DensityUtil.dip2px(mContext, 112.0F)),

    	new PointF(-DensityUtil.dip2px(mContext, 14.5F), 
    			-DensityUtil.dip2px(mContext, 110.0F)),

    	null,
    	
    	null,
    	
    	new PointF(-DensityUtil.dip2px(mContext, 15.5F), 
    			DensityUtil.dip2px(mContext, 104.0F)),
    	
    	new PointF(-DensityUtil.dip2px(mContext, 10.0F), 
    			DensityUtil.dip2px(mContext, 121.0F)),

    	null,
    	
    	null,
    	
    	null,
    	
    	null,
    	
    	new PointF(-DensityUtil.dip2px(mContext, 13.5F), 
    			-DensityUtil.dip2px(mContext, 35.7F)),
    	
    	null,
    	
    	null,
    	
    	null,
    	
    	new PointF(-DensityUtil.dip2px(mContext, 12.5F), 
    			-DensityUtil.dip2px(mContext, 101.0F)),
    	
    	new PointF(-DensityUtil.dip2px(mContext, 11.5F), 
    			-DensityUtil.dip2px(mContext, 103.0F)),
    			
    	new PointF(-DensityUtil.dip2px(mContext, 24.0F), 
    			-DensityUtil.dip2px(mContext, 104.5F)),

    	null,

    };

    /**
     * Paired by index with mStyleOneSmallPointerOffset; both hold two entries.
     */
    public static int[] mStyleOneSmallPointer = {
    	R.drawable.style1_pointer_small,
    	R.drawable.style2_pointer_small,
    };
    
    /**
     * Holds one drawable while the offset table below holds three, so only index 0 exists in both.
     */
    public static int[] mStyleMeizuTwoSmallPointer = {
    	R.drawable.style_meizu2_pointer_small,
    };
    
    public static PointF[] mStyleMeizuTwoSmallPointerOffset = {
    	new PointF(-DensityUtil.dip2px(mContext, 10.0F),
    			-DensityUtil.dip2px(mContext, 25.0F)),
    	new PointF(-DensityUtil.dip2px(mContext, 13.0F),
    			-DensityUtil.dip2px(mContext, 21.0F)),
    	new PointF(-DensityUtil.dip2px(mContext, 12.0F),
    			-DensityUtil.dip2px(mContext, 22.0F)),
    };
    
    public static PointF[] mStyleMeizuThreeSmallPointerOffset = {
    	new PointF(-DensityUtil.dip2px(mContext, 11.0F),
    			-DensityUtil.dip2px(mContext, 20.5F)),
    	new PointF(-DensityUtil.dip2px(mContext, 13.5F),
    			-DensityUtil.dip2px(mContext, 20.5F)),
    	new PointF(-DensityUtil.dip2px(mContext, 12.0F),
    			-DensityUtil.dip2px(mContext, 22.0F)),
    };
    
    public static PointF[] mStyleOneSmallPointerOffset = {
    	new PointF(-DensityUtil.dip2px(mContext, 5.3F), 
    			-DensityUtil.dip2px(mContext, 13.3F)),
    	new PointF(-DensityUtil.dip2px(mContext, 15.0F), 
    			-DensityUtil.dip2px(mContext, 25.0F)),
    };
    
    /**
     * Paired by index with the two offsets in mStyleThreeSmallPointerOffset.
     */
    public static int[] mStyleThreeSmallPointer = {
    	R.drawable.style10_pointer_small,
    	R.drawable.style11_pointer_small,
    };
    
    public static PointF[] mStyleThreeSmallPointerOffset = {
    	new PointF(-DensityUtil.dip2px(mContext, 10.0F), 
    			-DensityUtil.dip2px(mContext, 46.0F)),
    	new PointF(-DensityUtil.dip2px(mContext, 10.0F), 
    			-DensityUtil.dip2px(mContext, 10.0F)),
    };

}
