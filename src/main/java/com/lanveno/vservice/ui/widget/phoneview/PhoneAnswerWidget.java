/*
 * Shows the controls for a call in progress: a left slider that reports a hangup and a right
 * slider that switches speaker mode, each with an animated arrow image, reporting through
 * AnswerCallback. The constructor inflates the layout, loads animations and icons, then wires the
 * slider callbacks, and each step uses references set by the one before. Touching either slider
 * hides both arrows and cancels their animations. Releasing a slider, or the widget becoming
 * visible, shows and restarts them. destroy removes pending messages, cancels animations and
 * releases the sliders.
 */
package com.lanveno.vservice.ui.widget.phoneview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanveno.vservice.meizu.R;

/**
 * @ProjectName:VService
 * @PackageName:com.lanveno.vservice.ui.widget.phoneview
 * @Description:用于通话时显示拒绝和扬声器
 * */
public class PhoneAnswerWidget extends LinearLayout {
    /**
     * 父布局
     * */
    private View mParentView;

    /**
     * 左滑view
     * */
    private PhoneSlidingWidget mPswLeft;

    /**
     * 右滑view
     * */
    private PhoneSlidingWidget mPswRight;

    /**
     * 左箭第一个图标
     * */
    private ImageView mIvLeftArrowOne;

    /**
     * 右箭头第一个图标
     * */
    private ImageView mIvRightArrowOne;

    /**
     * 左箭动画
     * */
    private Animation mAnimLeftOne;

    /**
     * 右箭动画
     * */
    private Animation mAnimRightOne;

    /**
     * 回调接口
     * */
    private AnswerCallback mCallback;

    /**
     * 左箭头消息
     * */
    private static final int UPDATE_LEFT = 100;

    /**
     * 右箭头消息
     * */
    private static final int UPDATE_RIGHT = 101;

    /**
     * 消息延迟时间
     * */
    private static final int DELAY_TIME = 500;

    /**
     * 更新Ui
     * */
    private Handler mHandler;

    /**
     * Order matters: setupData and setupListener dereference the views that setupView looks up.
     */
    public PhoneAnswerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
        setupData();
        setupListener();
    }

    /**
     *
     * 角色:
     * 初始化xml控件，得到控件引用 <br>
     * 动作:
     * 得到各种控件引用以及一些控件属性的设置<br>
     *
     * @return void
     */
    private void setupView(){
        // With this widget passed as root, the layout's children are attached to it and the
        // returned view is this widget itself.
        mParentView = View.inflate(getContext(), R.layout.widget_phone_answer, this);

        mPswLeft = (PhoneSlidingWidget)mParentView.findViewById(R.id.psw_left);
        mPswRight = (PhoneSlidingWidget) mParentView.findViewById(R.id.psw_right);
        mIvLeftArrowOne = (ImageView)mParentView.findViewById(R.id.widget_phone_answer_left_arrow_1);
        mIvRightArrowOne = (ImageView)mParentView.findViewById(R.id.widget_phone_answer_right_arrow_1);
    }

    /**
     *
     * 角色：
     * 初始化一些信息及设置<br>
     * 动作： <br>
     * 初始化一些默认信息<br>
     *
     * @return void
     */
    private void setupData(){
        // A Handler built without a Looper binds to the thread that creates the widget;
        // startLeftAnim and startRightAnim post UPDATE_LEFT and UPDATE_RIGHT here.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(UPDATE_LEFT == msg.what){
                }else if(UPDATE_RIGHT == msg.what){
                }
            }
        };

        // Each Animation is loaded once and reused by every later start and cancel call.
        mAnimLeftOne = AnimationUtils.loadAnimation(getContext(), R.anim.phone_answer_arrow_left);
        mAnimRightOne = AnimationUtils.loadAnimation(getContext(), R.anim.phone_answer_arrow_right);

	    // The right icon is only an initial value; setSpeakerImageResource replaces it later.
	    mPswLeft.setImageResource(R.drawable.icon_reject_pressed);
        mPswRight.setImageResource(R.drawable.icon_call_speaker_off);

        // The left slider gets MODE_LEFT and the right one MODE_RIGHT, matching the directions
        // their callbacks react to.
        mPswLeft.setMode(PhoneSlidingWidget.MODE_LEFT);
        mPswRight.setMode(PhoneSlidingWidget.MODE_RIGHT);
    }

    @Override
    public void setVisibility(int visibility) {
        // Acts only on a real change, so a VISIBLE call while already visible does not restart the
        // arrows; GONE to VISIBLE restarts both, while hiding leaves animations as they are.
        if( visibility != getVisibility()){
            super.setVisibility(visibility);
            if(View.VISIBLE == visibility){
                startLeftAnim();
                startRightAnim();
            }
        }
    }

    /**
     * 更新箭头资源
     * */
    public void updateArrowResId(int arrowLeftResId, int arrowRightResId){
        // Only the first arrow image on each side is changed.
        mIvLeftArrowOne.setImageResource(arrowLeftResId);
        mIvRightArrowOne.setImageResource(arrowRightResId);
    }

    /**
     * 设置左右移动时的回调监听
     * */
    private void setupListener(){
        // The left slider reacts only to left(); its right() does nothing.
        mPswLeft.setOnCallback(new PhoneSlidingWidget.Callback() {
            @Override
            public void right(){
            }

            @Override
            public void left() {
                // The callback is null until setOnAnswerCallback is given one, and again after
                // destroy.
                if(mCallback != null){
                    mCallback.hangup();
                }
            }

            @Override
            public void inTouch(boolean touching) {
                // Both sliders share this handling, so touching either one hides the arrows on
                // both sides.
                if(touching){
                    cancelLeftAnim();
                    cancelRightAnim();
                }else{
                    startLeftAnim();
                    startRightAnim();
                }
            }
        });

        mPswRight.setOnCallback(new PhoneSlidingWidget.Callback() {
            @Override
            public void right(){
                if(mCallback != null){
                    // The mode is changed before updateSpeaker is called, so the listener
                    // refreshes against the new mode.
                    mCallback.changeSpeakerMode();
                    mCallback.updateSpeaker();
                }
            }

            @Override
            public void left() {
            }

            @Override
            public void inTouch(boolean touching){
                if(touching){
                    cancelLeftAnim();
                    cancelRightAnim();
                }else{
                    startLeftAnim();
                    startRightAnim();
                }
            }
        });
    }

    /**
     * 取消左箭头动画
     * */
    private void cancelLeftAnim(){
        // Cancel, clear and hide in this order, so the arrow stays gone until startLeftAnim shows
        // it again.
        mAnimLeftOne.cancel();

        mIvLeftArrowOne.clearAnimation();

        mIvLeftArrowOne.setVisibility(GONE);
    }

    /**
     * 开启左箭头动画
     * */
    private void startLeftAnim(){
        // Made visible first because cancelLeftAnim left it GONE.
        mIvLeftArrowOne.setVisibility(VISIBLE);

        mIvLeftArrowOne.startAnimation(mAnimLeftOne);

        // Removing before sending keeps at most one pending UPDATE_LEFT, due 500 ms after the
        // latest start.
        mHandler.removeMessages(UPDATE_LEFT);
        mHandler.sendEmptyMessageDelayed(UPDATE_LEFT, DELAY_TIME);
    }

    /**
     * 开启右箭动画
     * */
    private void startRightAnim(){
        mIvRightArrowOne.setVisibility(VISIBLE);

        mIvRightArrowOne.startAnimation(mAnimRightOne);

        // Same single-pending-message rule as the left side, for UPDATE_RIGHT.
        mHandler.removeMessages(UPDATE_RIGHT);
        mHandler.sendEmptyMessageDelayed(UPDATE_RIGHT, DELAY_TIME);
    }

    /**
     * 取消右箭头动画
     * */
    private void cancelRightAnim(){
        mAnimRightOne.cancel();

        mIvRightArrowOne.clearAnimation();

        mIvRightArrowOne.setVisibility(GONE);
    }

    /**
     * 设置扬声器图片资源
     */
    public void setSpeakerImageResource(int resId){
        mPswRight.setImageResource(resId);
    }

    /**
     * 释放控件
     * */
    public void destroy(){
        // Messages go first so none are delivered while the widget is being released.
        mHandler.removeMessages(UPDATE_LEFT);
        mHandler.removeMessages(UPDATE_RIGHT);

        // The null checks make a second destroy call skip the parts already released.
        if(mAnimLeftOne != null){
            mAnimLeftOne.cancel();
            mAnimLeftOne = null;
        }
        if(mAnimRightOne != null){
            mAnimRightOne.cancel();
            mAnimRightOne = null;
        }

        if(mPswLeft != null){
            mPswLeft.destroy();
            mPswLeft = null;
        }

        if(mPswRight != null){
            mPswRight.destroy();
            mPswRight = null;
        }

        mCallback = null;
        mParentView = null;
    }

    /**
     * A null argument is ignored, so this method cannot clear the callback; only destroy does.
     */
    public void setOnAnswerCallback(AnswerCallback callback){
        if(callback != null){
            mCallback = callback;
        }
    }

    /**
     * Implemented by the screen that owns the widget; called from the slider callbacks when a
     * slide completes.
     */
    public static interface AnswerCallback{

        void hangup();

        void changeSpeakerMode();

        void updateSpeaker();
    }
}
