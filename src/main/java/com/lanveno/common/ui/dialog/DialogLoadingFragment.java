/*
 * Full-window loading spinner with an optional message, shown by
 * BaseDialogFragment.showLoadingDialog. The message and cancel id are plain fields set before
 * showing, saved in onSaveInstanceState and restored in onCreateView. The style flag in the
 * arguments decides whether a non-empty message is drawn.
 */
package com.lanveno.common.ui.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanveno.vservice.meizu.R;

public class DialogLoadingFragment extends BaseDialogFragment implements
		View.OnClickListener {

	private static final String KEY_MSG = "msg";
	private static final String KEY_CANCEL_ID = "cancel_id";
	public static final String KEY_DEFAULT_STYLE = "KEY_DEFAULT_STYLE";
	private String mMessage = "";
	private int mCancelId = -1;
	private TextView mMessageText;

	public static DialogLoadingFragment newInstance(boolean useDefaultStyle) {
		DialogLoadingFragment frag = new DialogLoadingFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(KEY_DEFAULT_STYLE, useDefaultStyle);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// On recreation the saved values are used; on first creation the values from setMessage
		// and setCancelId stay.
		if (savedInstanceState != null) {
			mMessage = savedInstanceState.getString(KEY_MSG);
			mCancelId = savedInstanceState.getInt(KEY_CANCEL_ID);
		}

		// 默认风格（风格：等待文字 + 等待图标）
		View view = inflater.inflate(R.layout.fragment_progress_dialog_default,
				container, false);
		mMessageText = (TextView) view
				.findViewById(R.id.custom_round_progress_message);
		// The text shows only when it is non-empty and the default-style flag is true; otherwise
		// the view is hidden, though its text is still set.
		if (mMessage == null || mMessage.equals("")) {
			mMessageText.setVisibility(View.GONE);
		} else {
			if (getArguments().getBoolean(KEY_DEFAULT_STYLE)) {
				mMessageText.setVisibility(View.VISIBLE);
			} else {
				mMessageText.setVisibility(View.GONE);
			}

			mMessageText.setText(mMessage);
		}

		initDialogWindow();
		return view;
	}

	private void initDialogWindow() {
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Only outside touches are blocked here; cancelability is left unchanged, so the back key
		// follows DialogFragment's setting.
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(KEY_MSG, mMessage);
		outState.putInt(KEY_CANCEL_ID, mCancelId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 对话框消息
	 */
	public void setMessage(String msg) {
		mMessage = msg;
	}

	/**
	 * 取消事件的ID
	 */
	public void setCancelId(int id) {
		mCancelId = id;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	/**
	 * Before the view exists, only the field changes and the text appears when the view is
	 * created. After that, the text is set and forced visible regardless of the style flag.
	 */
	public void updateMessage(String msg) {
		mMessage = msg;
		if (mMessageText != null) {
			mMessageText.setText(msg);
			mMessageText.setVisibility(View.VISIBLE);
		}
	}
}
