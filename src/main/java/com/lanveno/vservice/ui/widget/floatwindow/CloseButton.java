/*
 * A small floating window holding a "close" label; a click on the label calls VService.onUncover.
 * Its params are built once and give a square window, sized from the clock circle's width, at the
 * top right corner of the clock circle's window.
 */
package com.lanveno.vservice.ui.widget.floatwindow;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanveno.vservice.VService;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.screen.ScreenLayout;

/**
 * The Class CloseButton.
 */
public class CloseButton extends FloatWindow {

	/**
	 * Filled lazily by getLayoutParams, first during FloatWindow's constructor. Because the field
	 * has no initializer, it keeps that value after this class's fields are initialized.
	 */
	private WindowManager.LayoutParams mLayoutParams;

	public CloseButton(Context context) {
		this(context, null);
	}

	public CloseButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CloseButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	private void init() {
		// The label wraps its text and is pinned to the top centre of the button window.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP
						| Gravity.CENTER_HORIZONTAL);
		TextView textView = new TextView(getContext());
		textView.setText(R.string.close);
		textView.setTextColor(getResources().getColor(R.color.gray));
		// The unit is pixels because getDimensionPixelSize has already converted the dimension.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R.dimen.textsize_12));
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VService.getInstance().onUncover();
			}
		});
		textView.setPadding(0, 0, 0, 0);
		this.addView(textView, params);
	}

	@Override
	public WindowManager.LayoutParams getLayoutParams() {
		if (null == mLayoutParams) {// 默认值
			mLayoutParams = createDefaultLayoutParams();
			mLayoutParams.format = PixelFormat.RGBA_8888;
			// FLAG_NOT_FOCUSABLE keeps key input going to other windows while the label still
			// receives taps.
			mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			mLayoutParams.gravity = Gravity.TOP | Gravity.END;
			mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

			ScreenLayout layout = ScreenLayout.getInstance();
			// The integer division runs first: a circle width of 401 gives 200, then 0.4 * 200 =
			// 80 px, which is used for both sides.
			mLayoutParams.width = (int) (0.4 * (layout.getCircleWidth() / 2));
			mLayoutParams.height = mLayoutParams.width;
			// With END gravity, x is measured from the right edge, so the button's right edge
			// lines up with the circle window's. Example: screen 1080, circle width 400, offset 20
			// puts the circle at 360..760, and x = 340 - 20 = 320, which is 1080 - 760.
			// mScreenWidth is ready because FloatWindow reads the screen size before it first
			// calls getLayoutParams.
			mLayoutParams.x = (mScreenWidth - layout.getCircleWidth()) / 2
					- layout.getCircleOffset();
			// The button shares its top with the clock circle window.
			mLayoutParams.y = layout.getCircleY();
		}
		return mLayoutParams;
	}
}
