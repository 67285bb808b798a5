/*
 * Alert-style dialog whose title, message or custom content, two buttons and cancel behaviour are
 * described by the nested Builder. Builder settings are flattened into the fragment's arguments by
 * toBundle, and onCreateView parses them back with fromBundle, so the configuration is rebuilt
 * from the arguments each time the view is created. Each button carries its click id as a view
 * tag. A click hands that id to performClick with auto-dismiss on, so the parent fragment or
 * activity can react through OnFragmentDialogClick.
 */
package com.lanveno.common.ui.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveno.vservice.meizu.R;

/**
 * 系统Alert样式的Dialog<br>
 */
public class DialogAlertFragment extends BaseDialogFragment implements
		View.OnClickListener {

	/**
	 * Filled from the arguments in onCreateView, so it holds nothing before the view is first
	 * created.
	 */
	private Builder mBuilder;

	public static DialogAlertFragment newInstance(Builder param) {
		DialogAlertFragment frag = new DialogAlertFragment();
		if (param != null) {
			frag.setArguments(param.toBundle());
		}
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBuilder = new Builder();
		mBuilder.fromBundle(getArguments());
		View view = inflater.inflate(R.layout.fragment_dialog_alert, container,
				false);
		TextView titleView = (TextView) view.findViewById(R.id.dlg_title);
		// Only a null title hides the title view and its divider; an empty string still shows the
		// title row.
		if (mBuilder.hasTitle()) {
			titleView.setText(mBuilder.getTitle());
			titleView.setGravity(mBuilder.getTitleGravity());
		} else {
			titleView.setVisibility(View.GONE);
			View dividerView = view.findViewById(R.id.dlg_tilte_divider);
			dividerView.setVisibility(View.GONE);
		}
		// A content layout of -1 means the built-in message text is used. Any other id is inflated
		// and replaces everything in content_container.
		if (mBuilder.getContentLayout() == Builder.DEFAULT_ID) {
			TextView messageView = (TextView) view.findViewById(R.id.dlg_message);
			messageView.setText(mBuilder.getMessage());
			messageView.setGravity(mBuilder.getMessageGravity());
		} else {
			// Inflated with no parent, so its size comes from lp below: full width, wrapped
			// height.
			View customView = inflater.inflate(mBuilder.getContentLayout(),
					null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			LinearLayout mWrapContent = (LinearLayout) view
					.findViewById(R.id.content_container);
			mWrapContent.removeAllViews();
			mWrapContent.addView(customView, lp);
		}

		Button negativeBtn = (Button) view.findViewById(R.id.dlg_btn_negative);
		Button positiveBtn = (Button) view.findViewById(R.id.dlg_btn_positive);
		// Null text leaves the label that the layout defines.
		if (Builder.isNotNull(mBuilder.getNegativeButtonText())) {
			negativeBtn.setText(mBuilder.getNegativeButtonText());
		}

		if (Builder.isNotNull(mBuilder.getPositiveButtonText())) {
			positiveBtn.setText(mBuilder.getPositiveButtonText());
		}
		// Visibility follows the ids, not the texts. With only the negative id set the positive
		// button is hidden, and the reverse also holds; when both ids or neither is set, both
		// buttons stay visible. Example: setNegativeButtonText("No", 2) alone leaves the positive
		// id at -1, so only the negative button shows.
		if (mBuilder.hasNegativeBtn() && !mBuilder.hasPositiveBtn()) {
			positiveBtn.setVisibility(View.GONE);
		} else if (mBuilder.hasPositiveBtn() && !mBuilder.hasNegativeBtn()) {
			negativeBtn.setVisibility(View.GONE);
		}

		negativeBtn.setOnClickListener(this);
		// The tag holds the id as an Integer, which onClick casts back; a button whose id was
		// never set carries -1.
		negativeBtn.setTag(mBuilder.getNegativeButtonId());

		positiveBtn.setOnClickListener(this);
		positiveBtn.setTag(mBuilder.getPositiveButtonId());

		// Uses getDialog(), so the fragment has to be shown as a dialog for this to work.
		initDialogWindow(mBuilder.getCancelable());
		return view;
	}

	private void initDialogWindow(boolean isCancelable) {
		// The transparent background leaves the look to the inflated layout. One flag controls
		// both outside-touch and back-key cancelling, and the window fills the height and wraps
		// its width.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getDialog().setCanceledOnTouchOutside(isCancelable);
		getDialog().setCancelable(isCancelable);
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Fluent holder for the dialog settings and also the parse target when the fragment rebuilds
	 * itself from its arguments. Ids use -1 as "not set", so -1 cannot serve as a real button
	 * click id.
	 */
	public static class Builder {
		private static final String KEY_DIALOG_CANCELABLE = "dialog_cancelable";
		private static final String KEY_TITLE_GRAVITY = "title_gravity";
		private static final String KEY_MSG_GRAVITY = "msg_gravity";
		private static final String KEY_TITLE = "title";
		private static final String KEY_MSG = "msg";
		private static final String KEY_CONTENT_LAYOUT = "content_layout";
		private static final String KEY_POS_BTN_ID = "pos_btn_id";
		private static final String KEY_POS_BTN_TEXT = "pos_btn_text";
		private static final String KEY_NEGA_BTN_ID = "nega_btn_id";
		private static final String KEY_NEGA_BTN_TEXT = "nega_btn_text";
		private static final String KEY_CANCEL_ID = "cancel_id";

		private String mTitle = null;
		/**
		 * Empty rather than null, so the message view always gets a string when no message is set.
		 */
		private String mMessage = "";
		private int mContentLayout = DEFAULT_ID;
		private int mTitleGravity = Gravity.CENTER;
		private int mMessageGravity = Gravity.CENTER;
		private String mPositiveButtonText = null;
		private String mNegativeButtonText = null;
		private int mPositiveButtonId = DEFAULT_ID;
		private int mNegativeButtonId = DEFAULT_ID;
		private int mCancelId = DEFAULT_ID;
		/**
		 * Sentinel for no button id, no custom layout and no cancel id.
		 */
		private static final int DEFAULT_ID = -1;
		private boolean mCancelable = true;

		public static Builder newBuilder() {
			return new Builder();
		}

		public String getTitle() {
			return mTitle;
		}

		public boolean hasTitle() {
			return mTitle != null;
		}

		public Builder setTitle(String title) {
			this.mTitle = title;
			return this;
		}

		public String getMessage() {
			return mMessage;
		}

		public int getContentLayout() {
			return mContentLayout;
		}

		public Builder setContentLayout(int contentLayoutId) {
			mContentLayout = contentLayoutId;
			return this;
		}

		public Builder setMessage(String msg) {
			this.mMessage = msg;
			return this;
		}

		public int getTitleGravity() {
			return mTitleGravity;
		}

		public Builder setTitleGravity(int gravity) {
			this.mTitleGravity = gravity;
			return this;
		}

		public int getMessageGravity() {
			return mMessageGravity;
		}

		public Builder setMessageGravity(int gravity) {
			this.mMessageGravity = gravity;
			return this;
		}

		public String getPositiveButtonText() {
			return mPositiveButtonText;
		}

		/**
		 * Sets only the id; the label stays as the layout's unless a text is also given.
		 */
		public Builder setPositiveId(int id) {
			mPositiveButtonId = id;
			return this;
		}

		public Builder setNegativeBtnId(int id) {
			mNegativeButtonId = id;
			return this;
		}

		public int getPositiveButtonId() {
			return mPositiveButtonId;
		}

		public int getNegativeButtonId() {
			return mNegativeButtonId;
		}

		public Builder setCancelId(int id) {
			mCancelId = id;
			return this;
		}

		public int getCancelId() {
			return mCancelId;
		}

		/**
		 * text is the label itself. clickId also makes the button count as present for
		 * hasPositiveBtn.
		 */
		public Builder setPositiveButtonText(String text, int clickId) {
			mPositiveButtonText = text;
			mPositiveButtonId = clickId;
			return this;

		}

		public String getNegativeButtonText() {
			return mNegativeButtonText;
		}

		public Builder setNegativeButtonText(String text, int clickId) {
			mNegativeButtonText = text;
			mNegativeButtonId = clickId;
			return this;

		}

		public static boolean isNotNull(Object o1) {
			return o1 != null;
		}

		public boolean hasPositiveBtn() {
			return mPositiveButtonId != DEFAULT_ID;
		}

		public boolean hasNegativeBtn() {
			return mNegativeButtonId != DEFAULT_ID;
		}

		public boolean getCancelable() {
			return mCancelable;
		}

		public Builder setCancelable(boolean status) {
			mCancelable = status;
			return this;
		}

		/**
		 * Every field is written, including null texts, so the fallbacks in fromBundle apply only
		 * to bundles that were not built here.
		 */
		Bundle toBundle() {
			Bundle bundle = new Bundle();
			bundle.putCharSequence(KEY_TITLE, mTitle);
			bundle.putInt(KEY_TITLE_GRAVITY, mTitleGravity);
			bundle.putCharSequence(KEY_MSG, mMessage);
			bundle.putInt(KEY_MSG_GRAVITY, mMessageGravity);
			bundle.putInt(KEY_CONTENT_LAYOUT, mContentLayout);
			bundle.putInt(KEY_POS_BTN_ID, mPositiveButtonId);
			bundle.putCharSequence(KEY_POS_BTN_TEXT, mPositiveButtonText);
			bundle.putInt(KEY_NEGA_BTN_ID, mNegativeButtonId);
			bundle.putCharSequence(KEY_NEGA_BTN_TEXT, mNegativeButtonText);
			bundle.putBoolean(KEY_DIALOG_CANCELABLE, mCancelable);
			bundle.putInt(KEY_CANCEL_ID, mCancelId);
			return bundle;
		}

		public Builder fromBundle(Bundle bundle) {
			// A missing title keeps the current value, so a fresh Builder parsed from such a
			// bundle still reports no title.
			CharSequence temp = bundle.getCharSequence(KEY_TITLE);
			if (temp != null) {
				mTitle = temp.toString();
			}
			// Fallback gravities here differ from the field defaults of CENTER: horizontal centre
			// for the title and left for the message.
			mTitleGravity = bundle.getInt(KEY_TITLE_GRAVITY, Gravity.NO_GRAVITY
					| Gravity.CENTER_HORIZONTAL);

			temp = bundle.getCharSequence(KEY_MSG);
			if (temp != null) {
				mMessage = temp.toString();
			}
			mMessageGravity = bundle.getInt(KEY_MSG_GRAVITY, Gravity.NO_GRAVITY
					| Gravity.LEFT);

			mContentLayout = bundle.getInt(KEY_CONTENT_LAYOUT, DEFAULT_ID);

			mPositiveButtonId = bundle.getInt(KEY_POS_BTN_ID, DEFAULT_ID);

			temp = bundle.getCharSequence(KEY_POS_BTN_TEXT);
			if (temp != null) {
				mPositiveButtonText = temp.toString();
			}

			mNegativeButtonId = bundle.getInt(KEY_NEGA_BTN_ID, DEFAULT_ID);

			temp = bundle.getCharSequence(KEY_NEGA_BTN_TEXT);
			if (temp != null) {
				mNegativeButtonText = temp.toString();
			}

			// No fallback is given, so a bundle without this key yields false, not the field
			// default of true.
			mCancelable = bundle.getBoolean(KEY_DIALOG_CANCELABLE);

			// A missing key yields 0 here rather than -1.
			mCancelId = bundle.getInt(KEY_CANCEL_ID);

			return this;
		}

		/**
		 * Settings are copied into a new bundle now, so later changes to this Builder do not reach
		 * the created fragment.
		 */
		public DialogAlertFragment create() {
			return newInstance(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Casts the tag set in onCreateView back to the button id and always asks for
		// auto-dismiss.
		super.performClick((Integer) v.getTag(), true);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
}
