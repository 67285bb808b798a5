/*
 * Page variant whose transitions depend on the launch arguments. When the arguments carry a pivot
 * PointF, the zoom animations of Page are used. Otherwise enter and back are plain fades with an
 * accelerating interpolator. When the cover flag is set in the arguments, entering returns no
 * animator at all.
 */
package com.lanveno.common.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;

import com.lanveno.vservice.event.IdlePolicy;

public abstract class SpecificPage extends Page {

	private boolean mIsCover = false;

	public SpecificPage(Context context, Bundle arguments) {
		super(context, arguments);

	}

	@Override
	public ViewPropertyAnimator onEnterAnim(View animView, boolean backward) {
		ViewPropertyAnimator animator = null;
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Re-read on every enter call; stays false when there are no arguments.
			mIsCover = bundle.getBoolean(IdlePolicy.KEY_COVER_TO_ADD_PAGE, false);

			if (bundle.getParcelable("key.PAGE_SCALE_PIVOT") != null) {
				return super.onEnterAnim(animView, backward);
			}
		}

		if (mIsCover) {
			// A null return means no animation, as Page does when animation is disabled.
			return null;
		}

		animator = animView.animate().withLayer();

		if (backward) {
			animView.setAlpha(0.0f);

			animator.alpha(1.0f);
		} else {
			animView.setAlpha(1.0f);

			animator.alpha(0.f);
		}
		animator.setInterpolator(new AccelerateInterpolator()).setDuration(PAGE_ANINATION_DURATION);
		return animator;
	}

	@Override
	public ViewPropertyAnimator onBackAnim(View animView, boolean forward) {
		Bundle bundle = getArguments();
		ViewPropertyAnimator animator = null;

		if (bundle != null) {
			if (bundle.getParcelable("key.PAGE_SCALE_PIVOT") != null) {
				return super.onBackAnim(animView, forward);
			}
		}

		animator = animView.animate().withLayer();

		if (forward) {
			// Scale is reset to 1 so only alpha changes during the fade.
			animView.setAlpha(0.f);
			animView.setScaleX(1.f);
			animView.setScaleY(1.f);

			animator.alpha(1.0f);
		} else {
			animView.setAlpha(1.0f);

			animator.alpha(0.f);
		}

		animator.setInterpolator(new AccelerateInterpolator()).setDuration(PAGE_ANINATION_DURATION);
		return animator;
	}
}
