/*
 * Hosts the phone feature: a ViewPager holding a call-log page and a contacts page under two tab
 * labels, plus an overlay for choosing a SIM card before dialing. setUpData builds the inner pages
 * only when checkPhonePermission passes; otherwise a permission hint replaces the pager. The inner
 * pages get onPause and onResume as the pager moves between them, and are stopped and destroyed
 * together with this page. callPhone either dials through PhoneManager and then posts the opening
 * of CallPage, or shows the blurred overlay. The overlay's two buttons dial again with slot 0 or
 * 1, using the number and name kept in mCurrentCallExtra.
 */
package com.lanveno.vservice.ui.page;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveno.common.ui.page.Page;
import com.lanveno.vservice.handler.PhoneStateHandler;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.manager.PhoneManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.adapter.SimplePageAdapter;
import com.lanveno.vservice.ui.widget.BackgroundView;
import com.lanveno.vservice.utils.ImageUtils;
import com.lanveno.vservice.utils.PlatformUtils;
import com.lanveno.vservice.utils.Preferences;
import com.lanveno.vservice.utils.ViewPagerEdgeColor;

import java.util.ArrayList;
import java.util.List;

public class PhonePage extends Page implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private Context mContext;
    private Resources mResources;
    private ViewPager mPhoneView;
    private TextView mCallLogView;
    private TextView mContacts;
    private SimplePageAdapter mPageAdapter;
    private List<Page> mPhoneList;
    /**
     * Posts the opening of CallPage and the SIM check; its queue is cleared in onDestroyView.
     */
    private Handler mHandler = new Handler();
    private TextView mTvPhonePermissionTips;
    /**
     * Number and person name from the latest callPhone. The SIM buttons and the posted CallPage
     * opening read it, and it stays null until callPhone first runs.
     */
    private Bundle mCurrentCallExtra;

    // 选择sim卡提示窗口
    private RelativeLayout mHintLayout;
    private TextView mTvHint;
    private Animation mAnimFadeIn;
    private Animation mAnimFadeOut;
    /**
     * Set once the blurred overlay background has been built, so the blur is made only once.
     */
    private boolean mInitSelectSimBg;
    private Bitmap mSelectSimBg;

    /**
     * Index of the inner page that last received onResume; onPageSelected pauses it before
     * resuming the new page.
     */
    private int mLastPagePosition;

    public PhonePage(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    public void onCreate() {
        setContentView(R.layout.page_phone);

        mContext = getContext();
        mResources = mContext.getResources();

        initView();
        initAnim();
        setUpData();
    }

    private void initView() {
        BackgroundView bgView = (BackgroundView) findViewById(R.id.bg_phone);
        bgView.setTopColor(mResources.getColor(R.color.bg_phone_top));
        bgView.setBottomColor(mResources.getColor(R.color.bg_phone_bottom));
        bgView.setTopHeight(20);

        // 通话记录和联系人按钮
        mCallLogView = (TextView) findViewById(R.id.tv_call_log);
        mContacts = (TextView) findViewById(R.id.tv_contacts);
        ImageButton button = (ImageButton) findViewById(R.id.btn_return);

        // 手机功能界面
        mPhoneView = (ViewPager) findViewById(R.id.vp_phone);
        mTvPhonePermissionTips = (TextView) findViewById(R.id.tv_phone_permission_tips);

        mHintLayout = (RelativeLayout) findViewById(R.id.rl_hint);
        mTvHint = (TextView) findViewById(R.id.tv_hint);
        Button btnSim1 = (Button) findViewById(R.id.btn_sim1);
        Button btnSim2 = (Button) findViewById(R.id.btn_sim2);
        ImageView ivClose = (ImageView) findViewById(R.id.iv_sim_close);

        ViewPagerEdgeColor.setEdgeColor(mPhoneView, mResources.getColor(R.color.bg_phone_top));

        // The contacts label starts dimmed because the pager first shows index 0, the call log.
        mContacts.setAlpha(0.5f);
        mCallLogView.setOnClickListener(this);
        mContacts.setOnClickListener(this);
        button.setOnClickListener(this);
        btnSim1.setOnClickListener(this);
        btnSim2.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        // Returning true consumes every touch on the visible overlay, so nothing underneath reacts
        // while a SIM is being chosen.
        mHintLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void initAnim() {
        mAnimFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.alpha_in);
        mAnimFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
    }

    private void initPhonePage() {
        // The order fixes the pager indices, 0 for call log and 1 for contacts, which onClick and
        // resetBarState rely on.
        mPhoneList = new ArrayList<Page>();
        CallLogPage callLogPage = new CallLogPage(mContext, null);
        ContactPage contactPage = new ContactPage(mContext, null);
        mPhoneList.add(callLogPage);
        mPhoneList.add(contactPage);
    }

    private void setUpData() {
        if (checkPhonePermission()) {
            mTvPhonePermissionTips.setVisibility(View.GONE);
            mPhoneView.setVisibility(View.VISIBLE);

            initPhonePage();

            mPageAdapter = new SimplePageAdapter(mPhoneList);
            mPhoneView.setAdapter(mPageAdapter);
            mPhoneView.setOnPageChangeListener(this);
        } else {
            mTvPhonePermissionTips.setVisibility(View.VISIBLE);
            mPhoneView.setVisibility(View.GONE);
        }
    }

    private boolean checkPhonePermission() {
        int state = Preferences.getPhoneFunctionState();
        // -1 means no choice is stored. In that case the feature is allowed only when
        // isKeyguardSecure2 reports false. Any stored value other than 1 denies access. For
        // example, -1 with no secure lock becomes 1 and the check returns true.
        if(state == -1){
            if(!PlatformUtils.isKeyguardSecure2(mContext)){
                state = 1;
            }
        }
        return state == 1;
    }

    @Override
    public void onDestroyView() {
        if (mPageAdapter != null) {
            if (mPhoneList != null && mPhoneList.size() > 0) {
                if (mPageAdapter != null) {
                    // The visible inner page is paused first. Then every page not already flagged
                    // mIsDestroy is stopped and destroyed.
                    Page currPage = mPhoneList.get(mPhoneView.getCurrentItem());
                    currPage.onPause();// 处理当前page
                }
                for (int i = 0; i < mPhoneList.size(); i++) {
                    Page page = mPhoneList.get(i);
                    if (!page.mIsDestroy) {
                        page.onStop();
                        page.onDestroyView();
                    }
                }
                mPhoneList.clear();
                mPhoneList = null;
            }
            mPageAdapter.destroy();
            mPageAdapter = null;
            // Reset so a rebuilt pager starts by pausing index 0.
            mLastPagePosition = 0;

            if (mSelectSimBg != null && !mSelectSimBg.isRecycled()) {
                mSelectSimBg.recycle();
                mSelectSimBg = null;
            }
        }

        if (mHandler != null) {
            // A null token removes every pending runnable, so a posted CallPage opening or SIM
            // prompt does not run after the page is gone.
            mHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_return:
                PageManager.getInstance().popPage(this);
                break;
            case R.id.tv_call_log:
                setCurrentItem(0);
                break;
            case R.id.tv_contacts:
                setCurrentItem(1);
                break;
            case R.id.btn_sim1:
                // Both SIM buttons read the extra saved by the callPhone call that opened the
                // overlay; sim1 uses slot 0 and sim2 uses slot 1. The slot overload passes
                // isSetDefaultCard as false, so this call dials and never prompts again.
                callPhone(mCurrentCallExtra.getString(CallPage.KEY_NUMBER), mCurrentCallExtra.getString(CallPage.KEY_PERSON), 0);
                closeSelectSimWindow();
                break;
            case R.id.btn_sim2:
                callPhone(mCurrentCallExtra.getString(CallPage.KEY_NUMBER), mCurrentCallExtra.getString(CallPage.KEY_PERSON), 1);
                closeSelectSimWindow();
                break;
            case R.id.iv_sim_close:
                closeSelectSimWindow();
                break;
            default:
                break;
        }
    }

    private void setCurrentItem(int item) {
        // Only moves when the target differs, so tapping the active tab does nothing.
        if (mPhoneView.getCurrentItem() != item) {
            mPhoneView.setCurrentItem(item);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the SIM overlay whenever the page stops.
        closeSelectSimWindow();
    }

    /**
     * 设置选择sim卡界面的背景
     */
    private void initSelectSimBg() {
        // Captures the page's current drawing as a bitmap, blurs it with ImageUtils.blur at 0.4f,
        // and sets the result as the overlay background. The drawing cache is turned off again
        // afterwards.
        View contentView = getView();
        contentView.setDrawingCacheEnabled(true);
        Bitmap cacheBitamp = contentView.getDrawingCache();
        mSelectSimBg = ImageUtils.blur(mContext, cacheBitamp, 0.4f);
        mHintLayout.setBackground(new BitmapDrawable(mContext.getResources(), mSelectSimBg));
        contentView.setDrawingCacheEnabled(false);
        if (cacheBitamp != null && !cacheBitamp.isRecycled()) {
            cacheBitamp.recycle();
        }

        mInitSelectSimBg = true;
    }

    public void callPhone(String number, String name, int slotId) {
        callPhone(number, name, slotId, "", false);
    }

    public void callPhone(String number, String name, String iccIdStr) {
        // An empty ICC id means no card was chosen, so the default-card path may prompt; a
        // non-empty ICC id dials on that card directly.
        callPhone(number, name, -1, iccIdStr, TextUtils.isEmpty(iccIdStr));
    }

    /**
     * Saves number and name for later, then decides whether to prompt. Prompting happens only when
     * isSetDefaultCard is true and getMultiSimVoicePrompt returns non-zero. Otherwise it dials by
     * ICC id when slotId is -1, or by slot, and then schedules CallPage.
     */
    private void callPhone(String number, String name, int slotId, String iccId, boolean isSetDefaultCard) {
        mCurrentCallExtra = new Bundle();
        mCurrentCallExtra.putString(CallPage.KEY_PERSON, name);
        mCurrentCallExtra.putString(CallPage.KEY_NUMBER, number);

        boolean isNeedSelectSim = false;
        if (isSetDefaultCard) {
            if (PhoneManager.getInstance().getMultiSimVoicePrompt() != 0) {
                isNeedSelectSim = true;
            }
        }

        if (isNeedSelectSim) {
            String tips = mContext.getResources().getString(R.string.select_sim);
            showSelectSimWindow(true, tips);
        } else {
            if (-1 == slotId) {
                PhoneManager.getInstance().callPhoneWithIccId(number, iccId);
            } else {
                PhoneManager.getInstance().callPhone(number, slotId);
            }
            // Posted to the handler, so CallPage opens after the current call stack returns, with
            // the session marked active just before.
            postGotoCallPage();
        }
    }

    private void postGotoCallPage() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                PhoneStateHandler.getInstance().setSessionActive(true);
                PageManager.getInstance().openPage(CallPage.class, mCurrentCallExtra);
            }
        });
    }

    /**
     * Posts the same multi-SIM prompt check that callPhone makes, without dialing; it uses
     * whatever mCurrentCallExtra is already set.
     */
    private void postCheckSelectSim() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                boolean isNeedSelectSim = false;
                if (PhoneManager.getInstance().getMultiSimVoicePrompt() != 0) {
                    isNeedSelectSim = true;
                }

                if (isNeedSelectSim) {
                    String tips = mContext.getResources().getString(R.string.select_sim);
                    showSelectSimWindow(true, tips);
                }
            }
        });
    }

    public void showSelectSimWindow(Boolean animate, String message) {
        // The blurred background is built on first show, so it captures the page as it looks at
        // that moment.
        if (!mInitSelectSimBg) {
            initSelectSimBg();
        }
        mTvHint.setText(message);
        mHintLayout.setVisibility(View.VISIBLE);
        mHintLayout.startAnimation(mAnimFadeIn);
    }

    private void closeSelectSimWindow() {
        // The visibility check stops a second close, for example onStop after a SIM button, from
        // replaying the fade-out.
        if (mHintLayout.getVisibility() == View.VISIBLE) {
            mHintLayout.setVisibility(View.GONE);
            mHintLayout.startAnimation(mAnimFadeOut);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Cross-fades the tab labels while the pager is dragged. At offset 0.25 from page 0, the
        // call-log label gets 0.875 and the contacts label gets 0.625. An offset of 0 is skipped,
        // and resetBarState sets the settled alphas.
        if (positionOffset > 0) {
            mCallLogView.setAlpha((1 - positionOffset) * 0.5f + 0.5f);
            mContacts.setAlpha(0.5f * positionOffset + 0.5f);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The old page is paused before the new one resumes, and mLastPagePosition is updated
        // before resetBarState reads it.
        mPhoneList.get(mLastPagePosition).onPause();
        mPhoneList.get(position).onResume();
        mLastPagePosition = position;
        resetBarState();
    }

    private void resetBarState() {
        // Only indices 0 and 1 exist: the active label gets full alpha and the other gets 0.5.
        if (mLastPagePosition == 0) {
            mCallLogView.setAlpha(1.0f);
            mContacts.setAlpha(0.5f);
        } else if (mLastPagePosition == 1) {
            mContacts.setAlpha(1.0f);
            mCallLogView.setAlpha(0.5f);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //do nothing.
    }

    @Override
    public int getThemeColor() {
        return mContext.getResources().getColor(R.color.bg_phone_top);
    }
}
