/*
 * Builds the pages of a clock guide from six parallel lists that a subclass supplies through
 * abstract getters, one entry per page: title, image, hint title, hint text, button text and
 * button action. The constructor collects these lists once, and when PermissionUtils reports that
 * the guide is required and the permission is missing, two permission pages are put in front of
 * the subclass's pages, each opening a system settings screen. getViews then checks the lists and
 * inflates one cached view per index, where a resource id of 0 hides that widget. The guide-window
 * and navigation helpers forward to the hosting ClockGuideActivity, and destroyViews drops the
 * lists, views and activity.
 */
package com.lanveno.vservice.model.ClockGuide;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveno.common.notifyaccess.NotificationAccessHelper;
import com.lanveno.common.util.DensityUtil;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.activity.ClockGuideActivity;
import com.lanveno.vservice.ui.widget.GuideWindow;
import com.lanveno.vservice.utils.PermissionUtils;
import com.lanveno.vservice.utils.PlatformUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseClockGuide implements IClockGuide {

    /**
     * Set from PlatformUtils in initIds before any subclass getter runs, so subclasses can branch
     * on it inside their getters.
     */
    protected int mPhoneCode;
    
    /**
     * Parallel lists where entry i of each describes page i; checkValidity requires all six to
     * have the same non-zero length.
     */
    private List<Integer> mTitleIds;
    private List<Integer> mImageIds;
    private List<Integer> mHintTitleIds;
    private List<Integer> mHintContentIds;
    private List<Integer> mBtnTextIds;
    private List<Runnable> mCallbacks;
    
    /**
     * Stays null until createGuideWindow fills in a default, so a subclass that sets its own value
     * earlier keeps it.
     */
    protected FrameLayout.LayoutParams mLayoutParams;
    
    protected Activity mActivity;

    /**
     * Built lazily by getViews and returned unchanged on later calls until destroyViews clears it.
     */
    private List<View> mViews;

    /**
     * Read by createView to pick the page layout: false moves the content block above the button
     * with a 40dp gap. isEnableView may rewrite it just before each page is built, so at
     * createView time it belongs to that page's index.
     */
    protected boolean mIsOldGuide = true;

    /**
     * True unless the locale's language code ends in "zh".
     */
    protected boolean mIsEnglish = false;

    protected boolean mIsShowInSetting = false;

    public BaseClockGuide(Activity activity) {
        this (activity, false);
    }

    /**
     * Throws IllegalArgumentException for a null activity. Because initIds runs here, the subclass
     * getters are called before the subclass's own field initializers and constructor body, so
     * they must not depend on them.
     */
    public BaseClockGuide(Activity activity, boolean isShowInSetting) {
        if (null == activity) {
            throw new IllegalArgumentException("activity can't be null");
        }
        mActivity = activity;
        mIsEnglish = activity.getResources().getConfiguration().locale.getLanguage().endsWith("zh") ? false : true;
        mIsShowInSetting = isShowInSetting;
        initIds();
    }

    /**
     * mPhoneCode is read first so the getters can use it; each init method then replaces its field
     * with the getter's list, possibly extended.
     */
    private void initIds(){
        mPhoneCode = PlatformUtils.getPhoneCode();
        mTitleIds = initTitleIds();
        mImageIds = initImageIds();
        mHintTitleIds = initHintTitleIds();
        mHintContentIds = initHintContentIds();
        mBtnTextIds = initBtnTextIds();
        mCallbacks = initCallbacks();
    }

    private List<Integer> initTitleIds(){
        mTitleIds = getTitleIds();
        // When the permission guide applies, two placeholders go in at the front, so every
        // subclass entry shifts by two, and the returned list must support add(index, value). A
        // title id of 0 hides the title on those pages. If the getter returned null, a new list
        // holds only the two permission entries.
        if(PermissionUtils.isGuideRequired() && !PermissionUtils.hasPermission(mActivity)){
            if(mTitleIds==null) mTitleIds = new ArrayList<Integer>(2);
            mTitleIds.add(0,0);// draw over
            mTitleIds.add(1,0);// write setting
        }
        return mTitleIds;
    }

    private List<Integer> initImageIds(){
        mImageIds = getImageIds();
        // Same front insertion as initTitleIds; all six init methods must add the same number of
        // entries under the same condition, or checkValidity sees different lengths and throws.
        if(PermissionUtils.isGuideRequired() && !PermissionUtils.hasPermission(mActivity)){
            if(mImageIds==null) mImageIds = new ArrayList<>();
            mImageIds.add(0,R.drawable.clock_guide_permission);// draw over
            mImageIds.add(1,R.drawable.clock_guide_permission);// write setting
        }
        return mImageIds;
    }

    private List<Integer> initHintTitleIds(){
        mHintTitleIds = getHintTitleIds();
        if(PermissionUtils.isGuideRequired() && !PermissionUtils.hasPermission(mActivity)){
            if(mHintTitleIds==null) mHintTitleIds = new ArrayList<Integer>(2);
            mHintTitleIds.add(0,0);// draw over
            mHintTitleIds.add(1,0);// write setting
        }
        return mHintTitleIds;
    }

    private List<Integer> initHintContentIds(){
        mHintContentIds = getHintContentIds();
        if(PermissionUtils.isGuideRequired() && !PermissionUtils.hasPermission(mActivity)){
            if(mHintContentIds==null) mHintContentIds = new ArrayList<Integer>(2);
            mHintContentIds.add(0,R.string.samsung_clock_guide_draw_over);// draw over
            mHintContentIds.add(1,R.string.samsung_clock_guide_write_setting);// write setting
        }
        return mHintContentIds;
    }

    private List<Integer> initBtnTextIds(){
        mBtnTextIds = getBtnTextIds();
        if(PermissionUtils.isGuideRequired() && !PermissionUtils.hasPermission(mActivity)){
            if(mBtnTextIds==null) mBtnTextIds = new ArrayList<>();
            mBtnTextIds.add(0,R.string.new_feature_opt_open);// draw over
            mBtnTextIds.add(1,R.string.new_feature_opt_open);// write setting
        }
        return mBtnTextIds;
    }

    private List<Runnable> initCallbacks(){
        mCallbacks = getCallbacks();
        if(PermissionUtils.isGuideRequired() && !PermissionUtils.hasPermission(mActivity)){
            if(mCallbacks==null) mCallbacks = new ArrayList<>();
            // Index 0 opens the draw-over settings screen and index 1 the write-settings screen,
            // matching the hint texts placed at the same indices.
            mCallbacks.add(0,new Runnable() {// draw over
                @Override
                public void run() {
                    PermissionUtils.openDrawOverSettings(mActivity);
                }
            });
            mCallbacks.add(1,new Runnable() {// write setting
                @Override
                public void run() {
                    PermissionUtils.openWriteSettings(mActivity);
                }
            });
        }
        return mCallbacks;
    }

    /**
     * Inflates a fresh layout for one page and fills it from entry index of each of the six lists;
     * each call returns a new view.
     */
    private View createView(Context context, int index) {
        View rootView = View.inflate(context, R.layout.layout_clock_guide, null);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        ImageView tvImage = (ImageView) rootView.findViewById(R.id.iv_image);
        TextView tvHintTitle = (TextView) rootView.findViewById(R.id.tv_hint_title);
        TextView tvHintContent = (TextView) rootView.findViewById(R.id.tv_hint_content);
        Button btnOpen = (Button) rootView.findViewById(R.id.btn_open);
        LinearLayout llContent = (LinearLayout) rootView.findViewById(R.id.ll_content);

        if (!mIsOldGuide) {
            // The cast requires ll_content to sit in a RelativeLayout; placing it ABOVE btn_open
            // with a 40dp bottom margin lifts the content clear of the button.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llContent.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.btn_open);
            layoutParams.bottomMargin = DensityUtil.dpToPx(mActivity, 40.0F);
            llContent.requestLayout();
        }

        int titleTextId = mTitleIds.get(index);
        int imageId = mImageIds.get(index);
        int hintTitleId = mHintTitleIds.get(index);
        int hintTextId = mHintContentIds.get(index);
        int btnTextId = mBtnTextIds.get(index);
        final Runnable task = mCallbacks.get(index);

        if (titleTextId == 0) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(titleTextId);
        }
        // Image and button use INVISIBLE rather than GONE, so their space stays reserved and the
        // other widgets keep their positions, while titles and hint text collapse fully.
        if (imageId == 0) {
            tvImage.setVisibility(View.INVISIBLE);
        } else {
            tvImage.setVisibility(View.VISIBLE);
            tvImage.setImageResource(imageId);
        }
        if (hintTitleId == 0) {
            tvHintTitle.setVisibility(View.GONE);
        } else {
            tvHintTitle.setVisibility(View.VISIBLE);
            tvHintTitle.setText(hintTitleId);
        }
        if (hintTextId == 0) {
            tvHintContent.setVisibility(View.GONE);
        } else {
            tvHintContent.setVisibility(View.VISIBLE);
            tvHintContent.setText(hintTextId);
        }
        if (btnTextId == 0) {
            btnOpen.setVisibility(View.INVISIBLE);
        } else {
            btnOpen.setVisibility(View.VISIBLE);
            btnOpen.setText(btnTextId);
        }
        // A null callback leaves the button clickable but doing nothing.
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (task != null) {
                    task.run();
                }
            }
        });
        return rootView;
    }

    /**
     * The first call validates the lists and builds one view for each index that isEnableView
     * accepts, and later calls return the same list. Calling it after destroyViews throws in
     * checkValidity because the lists are null. Example: three subclass pages with the permission
     * missing give five views, with pages 0 and 1 for the permissions.
     */
    public List<View> getViews() {
        if (this.mViews == null) {
            checkValidity();
            int count = mBtnTextIds.size();
            this.mViews = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // isEnableView must run before createView for the same index, because it sets the
                // mIsOldGuide value that createView reads.
                if (isEnableView(i)) {
                    View view = createView(mActivity, i);
                    if (null != view) {
                        this.mViews.add(view);
                    }
                }
            }
        }
        return mViews;
    }

    /**
     * Both branches return true. When the permission guide applies, it also sets mIsOldGuide to
     * false for indices 0 and 1, the permission pages, and to true from index 2 on. Being
     * protected, it can be overridden to skip pages.
     */
    protected boolean isEnableView(int index) {
        if(PermissionUtils.isGuideRequired() && !PermissionUtils.hasPermission(mActivity)){
            mIsOldGuide = index >= 2;
            return true;
        }
        return true;
    }

    /**
     * 检察用户实现是否正确
     */
    private void checkValidity() {
        if (mBtnTextIds == null || mTitleIds == null || mImageIds == null || mHintTitleIds == null
                || mHintContentIds == null || mCallbacks == null) {
            throw new IllegalArgumentException("please implements the abstract methods, can't return null");
        }
        int btnTextIdsSize = mBtnTextIds.size();
        // Example: a button list of 5 next to a title list of 4 throws, and so does any length of
        // 0.
        if (btnTextIdsSize == 0 || btnTextIdsSize != mTitleIds.size() || btnTextIdsSize != mImageIds.size()
                || btnTextIdsSize != mHintTitleIds.size() || btnTextIdsSize != mHintContentIds.size()
                || btnTextIdsSize != mCallbacks.size()) {
            throw new IllegalArgumentException("please return the same length and length can't be 0");
        }
    }

    protected boolean isShowInSetting() {
        return this.mIsShowInSetting;
    }

    /**
     * Creates default full-width layout params if none are set, then sets up the guide window.
     */
    protected GuideWindow createGuideWindow(){
        if(mLayoutParams==null){
            mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        // The activity must be a ClockGuideActivity or this cast throws ClassCastException;
        // updateGuideWindow and gotoMain cast the same way.
        return ((ClockGuideActivity) mActivity).setupGuideParams();
    }

    protected void updateGuideWindow() {
        ((ClockGuideActivity)mActivity).updateGuide();
    }

    /**
     * Releases views, lists and the activity, while callbacks are cleared in place rather than
     * nulled. Afterwards getViews throws, and helpers that go through mActivity receive null.
     */
    public void destroyViews() {
        if (this.mViews != null) {
            this.mViews.clear();
            this.mViews = null;
        }
        this.mTitleIds = null;
        this.mImageIds = null;
        this.mHintTitleIds = null;
        this.mHintContentIds = null;
        this.mBtnTextIds = null;
        this.mActivity = null;
        if(null != mCallbacks) mCallbacks.clear();
    }

    /**
     * Opens notification-access settings from the current activity through the shared
     * NotificationAccessHelper instance.
     */
    protected void clockGotoSettingNotification() {
        NotificationAccessHelper notificationAccessHelper = NotificationAccessHelper.getInstance();
        notificationAccessHelper.openNotificationAccess(mActivity);
    }

    protected void gotoMain(){
        ((ClockGuideActivity)mActivity).gotoMain();
    }
}
