package com.lanveno.vservice.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Interpolator;

public class AnimUtils {

	/** A fade from one alpha to another; a null interpolator keeps the default. */
	public static AlphaAnimation createAlphaAnimation(float from, float to, long duration, Interpolator interpolator) {
		AlphaAnimation anim = new AlphaAnimation(from, to);
		anim.setDuration(duration);
		if (interpolator != null) {
			anim.setInterpolator(interpolator);
		}
		return anim;
	}
}
