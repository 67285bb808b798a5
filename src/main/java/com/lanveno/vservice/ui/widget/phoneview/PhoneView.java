/*
 * Hosts a two-state call control inflated from a layout: an incoming-call widget to answer or hang
 * up, and an in-call widget with hang-up and a speaker toggle. Both children's callbacks are
 * forwarded to a single PhoneCallback, and answering also switches to the calling state, which
 * swaps which child is visible. The speaker toggle goes through the PhoneManager singleton, and
 * the speaker icon is picked from the speaker and headset state, using icon ids the owner
 * supplies.
 */
package com.lanveno.vservice.ui.widget.phoneview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanveno.common.listener.HeadsetPlugListener;
import com.lanveno.vservice.manager.PhoneManager;
import com.lanveno.vservice.meizu.R;

/**
 * 1、挂断、接听 2、扬声器控制
 */
public class PhoneView extends LinearLayout {
    public static final int STATE_INCOMING_CALL = 0;
    public static final int STATE_CALLING = 1;

    /**
     * The initial value means an early setCurrentState(STATE_INCOMING_CALL) changes no visibility,
     * and the layout's own settings apply.
     */
    private int mState = STATE_INCOMING_CALL;

    private View mParentView; // 父视图

    /** 第一状态：来电挂断、接听 */
    private PhoneRequestWidget mRequestWidget;
    /** 第二状态：接听后通话状态 */
    private PhoneAnswerWidget mAnswerWidget;

    private PhoneCallback mCallback;
    private Context mContext;

    /**
     * These icon ids stay 0 until updateSpeakerResId or the two single setters supply them.
     */
    private int mSpeakerOffId; // 扬声器默认状态
    private int mHeadsetId; // 耳机插入使用
    private int mSpeakerOnId; // 扬声器打开状态

    public interface PhoneCallback {
        void hangup();

        void answer();
    }

    public PhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        setupView();
        setupListener();
    }

    private void setupView() {
        // Inflating with this view as root attaches the layout's children to this LinearLayout;
        // the casts require the layout ids to name these widget types.
        mParentView = inflate(getContext(), R.layout.widget_phone, this);

        mRequestWidget = (PhoneRequestWidget) mParentView.findViewById(R.id.widget_phone_request);
        mAnswerWidget = (PhoneAnswerWidget) mParentView.findViewById(R.id.widget_phone_answer);
    }

    private void setupListener() {
        mRequestWidget.setOnRequestCallback(new PhoneRequestWidget.RequestCallback() {

            @Override
            public void hangup() {
                if (mCallback != null) {
                    mCallback.hangup();
                }
            }

            @Override
            public void answer() {
                // The owner is notified first, and the view then switches to the calling state
                // even when no callback is set.
                if (mCallback != null) {
                    mCallback.answer();
                }

                setCurrentState(STATE_CALLING);
            }
        });

        mAnswerWidget.setOnAnswerCallback(new PhoneAnswerWidget.AnswerCallback() {

            @Override
            public void hangup() {
                if (mCallback != null) {
                    mCallback.hangup();
                }
            }

            @Override
            public void changeSpeakerMode() {
                // Toggles from the speaker state as PhoneManager reports it now, not from a cached
                // flag.
                if (getSpeakerState()) {
                    PhoneManager.getInstance().closeSpeaker();
                } else {
                    PhoneManager.getInstance().openSpeaker();
                }
            }

            @Override
            public void updateSpeaker() {
                // Passing false means a plugged headset shows the headset icon only while the
                // speaker is off.
                updateSpeakerView(false);
            }
        });
    }

    /**
     * With the speaker on, the on icon is shown unless speaker is true and a headset is plugged,
     * which shows the headset icon; with the speaker off, the headset icon is shown if one is
     * plugged, otherwise the off icon. Example: speaker on with a headset plugged gives the on
     * icon when called with false and the headset icon when called with true.
     */
    public void updateSpeakerView(boolean speaker) {
        boolean ishead = getHeadsetState();
        if (getSpeakerState()) { // 扬声器打开
            if (speaker) {
                if (ishead) {
                    mAnswerWidget.setSpeakerImageResource(mHeadsetId);
                    return;
                }
            }
            mAnswerWidget.setSpeakerImageResource(mSpeakerOnId);
        } else {
            if (ishead) {
                mAnswerWidget.setSpeakerImageResource(mHeadsetId);
            } else {
                mAnswerWidget.setSpeakerImageResource(mSpeakerOffId);
            }
        }

    }

    /**
     * 更新箭头资源ID
     */
    public void updateArrowResId(int leftId, int rightId) {
        mAnswerWidget.updateArrowResId(leftId, rightId);
        mRequestWidget.updateArrowResId(leftId, rightId);
    }

    /**
     * 更新当前状态（来电/通话）
     */
    public void setCurrentState(int state) {
        if (mState != state) {
            mState = state;
            if (state == STATE_INCOMING_CALL) {
                mAnswerWidget.setVisibility(GONE);
                mRequestWidget.setVisibility(VISIBLE);
            } else if (STATE_CALLING == state) {
                mAnswerWidget.setVisibility(VISIBLE);
                mRequestWidget.setVisibility(GONE);
                // Hiding the incoming widget also stops its animation.
                mRequestWidget.cancelAnim();
            }
        }
    }

    /**
     * 挂断、和接听中间ICON变化
     */
    public void updateMiddleResId(int resId) {
        mRequestWidget.setMiddleImageResource(resId);
    }

    /**
     * 打开扬声器时图标资源
     */
    public void updateSpeakerOnId(int speaker) {
        mSpeakerOnId = speaker;
    }

    /**
     * 关闭扬声器时图标资源
     */
    public void updateSpeakerOffId(int speakerOff, int headset) {
        mSpeakerOffId = speakerOff;
        mHeadsetId = headset;
    }

    /**
     * 更新扬声器图标资源
     */
    public void updateSpeakerResId(int speakerOn, int speakerOff, int headset) {
        updateSpeakerOnId(speakerOn);
        updateSpeakerOffId(speakerOff, headset);
    }

    private boolean getSpeakerState() {
        return PhoneManager.getInstance().isSpeakerOn();
    }

    private boolean getHeadsetState() {
        return HeadsetPlugListener.getInstance(mContext).isHeadsetPlugged();
    }

    /**
     * 设置是否允许接听操作
     */
    public void setAnswerEnable(boolean enable) {
        mRequestWidget.setAnswerEnable(enable);
    }

    /**
     * 设置接听处的图片
     */
    public void setAnswerImageResourceId(int resId){
        mRequestWidget.setAnswerResourceId(resId);
    }

    /**
     * Each child is destroyed at most once; the null checks make a repeat call only clear the
     * fields again.
     */
    public void destroy() {
        if (mRequestWidget != null) {
            mRequestWidget.destroy();
            mRequestWidget = null;
        }

        if (mAnswerWidget != null) {
            mAnswerWidget.destroy();
            mAnswerWidget = null;
        }

        mCallback = null;
        mParentView = null;
    }

    /**
     * Null is ignored, so only destroy clears a callback once it has been set.
     */
    public void setOnPhoneCallback(PhoneCallback callback) {
        if (callback != null) {
            mCallback = callback;
        }
    }

}
