/*
 * Tints a ViewPager's overscroll glow through private fields read with ReflectUtil: setEdgeColor
 * takes the EdgeEffect held by each edge object and passes it to setEdgeEffectColor. Exceptions
 * are swallowed, so a pager with different fields keeps its default glow.
 */
package com.lanveno.vservice.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.widget.EdgeEffect;

import com.lanveno.common.util.ReflectUtil;

/**
 * 这个类是反射来设置ViewPager的边缘颜色
 *
 */

public class ViewPagerEdgeColor {
 
    /**
     * 通过反射给ViewPager的leftedge和rightedge设置颜色
     * @param view viewPager对象
     * @param edgeEffectColor EdgeEffect的颜色
     */
 
    public static void setEdgeColor(ViewPager view, int edgeEffectColor){
        try {
            String[] fields = {"mLeftEdge", "mRightEdge"};
        	
        	// One try wraps the whole loop, so a failure on the left edge also skips the right.
        	for(String field : fields){
        		Object obj = ReflectUtil.getFieldValue(view, field);
        		EdgeEffect edge = (EdgeEffect) ReflectUtil.getFieldValue(obj, "mEdgeEffect");
        		setEdgeEffectColor(edge, edgeEffectColor);
        	}
        } catch (Exception e) {
        }
    }
 
    /**
     * 通过反射给mEdge和mGlow设置颜色
     * @param object EdgeEffect对象
     * @param color  颜色值
     */
    public static void setEdgeEffectColor(EdgeEffect object, int color){
    	try{
            // Before API 21 there is no setColor, so the private drawables are tinted with SRC_IN,
            // which keeps their alpha shape and replaces the color.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            	object.setColor(color);
            }
            else{
            	Drawable edge = (Drawable) ReflectUtil.getFieldValue(object, "mEdge");
                Drawable glow = (Drawable) ReflectUtil.getFieldValue(object, "mGlow");
                
                edge.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                glow.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
    	}catch(Exception e){
    	}
    }
}
