/*
 * Chainable builder around a single Toast. The setters store the message, the HTML flag, the icon,
 * a custom view and the top placement, and each returns this. Every show overload goes through
 * makeAndShow, which sets duration and gravity, builds the view fresh and shows it. A custom
 * content view replaces the built-in layout, so the message and icon settings are ignored while it
 * is set.
 */
package com.lanveno.common.ui.toast;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveno.common.util.DensityUtil;
import com.lanveno.vservice.meizu.R;

public class VToast {
	/**
	 * These padding values are in dp and are converted to pixels through DensityUtil when used.
	 */
	private static final float PADDING_TOP = 60;
	private static final float PADDING_BOTTOM = 60;
	private static final float PADDING_LEFT = 30;

	private Context mContext;

	private Toast mToast;

	private String mMessage = "";
	private boolean mMessageIsHtmlFormat = false;
	private int mIconId = 0;
	/**
	 * The value -2 (WRAP_CONTENT) is a sentinel that initIcon compares exactly; any other value is
	 * read as dp.
	 */
	private float mIconSize = LinearLayout.LayoutParams.WRAP_CONTENT;
	private View mContentView = null;
	private boolean mShowOnTop = false;

	public VToast(Context context) {
		// Keeping the application context means the toast holds no reference to the caller's
		// activity.
		mContext = context.getApplicationContext();

		mToast = new Toast(mContext);
	}

	public VToast setShowOnTop(boolean isOnTop) {
		mShowOnTop = isOnTop;
		return this;
	}

	public VToast setMessage(String msg) {
		mMessage = msg;
		return this;
	}

	public VToast setMessage(int msgId) {
		mMessage = mContext.getText(msgId).toString();
		return this;
	}

	/**
	 * 自定义图片的引用及大小，当iconSize == -2 时图片大小为WRAP_CONTENT，否则使用iconSize(dp)
	 */
	public VToast setIcon(int iconId, float iconSize) {
		mIconId = iconId;
		mIconSize = iconSize;
		return this;
	}

	/**
	 * 自定义图片的引用，图片大小为WRAP_CONTENT
	 */
	public VToast setIcon(int iconId) {
		mIconId = iconId;
		mIconSize = LinearLayout.LayoutParams.WRAP_CONTENT;
		return this;
	}

	/**
	 * 如果设置了自定义布局则消息与图片接口将失去功能
	 */
	public VToast setContentView(View view) {
		mContentView = view;
		return this;
	}

	public VToast setMessageIsHtmlFormat(boolean isHtmlFormat) {
		mMessageIsHtmlFormat = isHtmlFormat;
		return this;
	}

	@SuppressWarnings("deprecation")
	public static int getWindowScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// 获得屏幕宽度
		return wm.getDefaultDisplay().getWidth();
	}

	/**
	 * At the top, the horizontal offset is 0 and the toast sits 60dp below the edge; at the
	 * bottom, it uses xOffset and sits 60dp above the edge.
	 */
	private void makeAndShow(int duration, int xOffset, int yOffset) {
		if (mToast == null) {
			mToast = new Toast(mContext);
		}

		View v;

		mToast.setDuration(duration);

		if (mShowOnTop) {
			mToast.setGravity(Gravity.TOP, 0, DensityUtil.dipToPx(mContext, PADDING_TOP));
		} else {
			mToast.setGravity(Gravity.BOTTOM, xOffset, DensityUtil.dipToPx(mContext, PADDING_BOTTOM));
		}

		if (mContentView != null) {
			v = mContentView;
			mToast.setView(v);
		} else {
			// The layout is inflated on each call, so setter changes show up on the next show.
			v = LayoutInflater.from(mContext).inflate(R.layout.widget_simple_toast, null);

			if (mShowOnTop) {
				v.setBackgroundResource(R.drawable.toast_corners_blue);
			} else {
				v.setBackgroundResource(R.drawable.toast_corners_black);
			}

			initMessage(v);
			initIcon(v);

			mToast.setView(v);
		}
		mToast.show();
	}

	private void initMessage(View v) {
		TextView textView = (TextView) v.findViewById(R.id.toast_text);

		if (textView != null) {
			if (mMessageIsHtmlFormat) {
				textView.setText(Html.fromHtml(mMessage));
			} else {
				textView.setText(mMessage);
			}

			// The maximum width is the screen width minus 30dp: a 1080px screen at density 3 gives
			// 1080 - 90 = 990px.
			textView.setMaxWidth(getWindowScreenWidth(mContext) - DensityUtil.dipToPx(mContext, PADDING_LEFT));
		}
	}

	private void initIcon(View v) {
		ImageView image = (ImageView) v.findViewById(R.id.toast_imageView);

		// An icon id of 0 means no icon, so the image is hidden.
		if (mIconId == 0) {
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);

			image.setImageResource(mIconId);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image.getLayoutParams();

			// The icon is kept square by copying the height into the width: 24dp at density 2
			// gives 48x48px.
			if (mIconSize == LinearLayout.LayoutParams.WRAP_CONTENT) {
				lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			} else {
				lp.height = DensityUtil.dipToPx(mContext, mIconSize);
			}

			lp.width = lp.height;
		}
	}

	public void show(int duration, int xOffset, int yOffset) {
		makeAndShow(duration, xOffset, yOffset);
	}

	public void show() {
		// Short duration with no offsets.
		makeAndShow(Toast.LENGTH_SHORT, 0, 0);
	}

	public void show(int duration) {
		show(duration, 0, 0);
	}

	public void cancel() {
		if (mToast != null) {
			mToast.cancel();
		}
	}
}
