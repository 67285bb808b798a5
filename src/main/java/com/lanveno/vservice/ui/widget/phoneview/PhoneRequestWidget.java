/*
 * Shows the incoming-call control: one central slider that answers when moved right and hangs up
 * when moved left, reported through RequestCallback. Arrow and middle-point animations start as
 * soon as the widget is built. Touching the slider stops them, hides both arrow layouts and
 * switches the side icons to pressed images. Releasing restarts them and restores the unpressed
 * images. Icons change only on sides whose movement is enabled, and setAnswerEnable turns the
 * rightward (answer) movement on or off.
 */
package com.lanveno.vservice.ui.widget.phoneview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanveno.vservice.meizu.R;

/**
 * @ProjectName:VService
 * @PackageName:com.lanveno.vservice.ui.widget.phoneview
 * @Description:用于接收电话时触发可接听、未接听
 * */
public class PhoneRequestWidget extends LinearLayout {
    private Context mContext;

    /**
     * 父布局
     * */
    private View mParentView;

    /**
     * 左图标
     * */
    private ImageView mIvLeft;

    /**
     * 右图标
     * */
    private ImageView mIvRight;

    /**
     * 左箭头布局
     * */
    private FrameLayout mLayoutArrowLeft;

    /**
     * 左箭第一个图标
     * */
    private ImageView mIvLeftArrowOne;


    /**
     * 右箭头布局
     * */
    private View mLayoutArrowRight;

    /**
     * 右箭头第一个图标
     * */
    private ImageView mIvRightArrowOne;

    /**
     * 控制滑动手势
     * */
    private PhoneSlidingWidget mMiddleView;

    /**
     * 左箭动画
     * */
    private Animation mAnimLeft;

    /**
     * 中间触点动画
     * */
    private Animation mAnimMiddle;

    /**
     * 右箭动画
     * */
    private Animation mAnimRight;

    /**
     * 回调接口
     * */
    private RequestCallback mRequestCallback;

    /**
     * 滑动回调接口
     * */
    private PhoneSlidingWidget.Callback mCallback;


    /**
     * The context is stored before setupView, because inflating and loading animations use it.
     * setupData must run before setupListener, since it creates the mCallback that setupListener
     * registers.
     */
    public PhoneRequestWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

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
        mParentView = View.inflate(mContext, R.layout.widget_phone_request, this);

        mIvLeft = (ImageView)mParentView.findViewById(R.id.iv_widget_phone_left);
        mIvRight = (ImageView)mParentView.findViewById(R.id.iv_widget_phone_right);
        mLayoutArrowLeft = (FrameLayout)mParentView.findViewById(R.id.layout_widget_phone_left_arrow);
        mIvLeftArrowOne = (ImageView)mParentView.findViewById(R.id.iv_widget_phone_left_arrow_1);
        mLayoutArrowRight = mParentView.findViewById(R.id.layout_widget_phone_right_arrow);
        mIvRightArrowOne = (ImageView)mParentView.findViewById(R.id.iv_widget_phone_right_arrow_1);
        mMiddleView = (PhoneSlidingWidget)mParentView.findViewById(R.id.mv_widget_phone);
    }

    /**
     *
     * 角色： <br>
     * 初始化一下信息及设置<br>
     * 动作： <br>
     * 初始化一些默认信息<br>
     *
     * @return void
     */
    private void setupData(){
        // An anti-aliased paint is handed to the middle view as its layer paint.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        mMiddleView.setLayerPaint(paint);

        // Kept in a field so setupListener can register it after it is built.
        mCallback = new PhoneSlidingWidget.Callback() {
            @Override
            public void right() {
                if(mRequestCallback != null){
                    mRequestCallback.answer();
                }
            }

            @Override
            public void left() {
                if(mRequestCallback != null){
                    mRequestCallback.hangup();
                }
            }

            @Override
            public void inTouch(boolean touching) {
                if(touching){
                    inTouching();
                }else{
                    outTouching();
                }
            }
        };

        // Animations have to be loaded before the three startAnimation calls below use them.
        setupAnim();

        mIvLeftArrowOne.startAnimation(mAnimLeft);

        mIvRightArrowOne.startAnimation(mAnimRight);

        mMiddleView.startAnimation(mAnimMiddle);
    }

    /**
     * 加载动画
     * */
    private void setupAnim(){
        mAnimLeft = AnimationUtils.loadAnimation(mContext, R.anim.phone_request_arrow_left);
        mAnimRight = AnimationUtils.loadAnimation(mContext, R.anim.phone_request_arrow_right);
        mAnimMiddle = AnimationUtils.loadAnimation(mContext, R.anim.phone_middle);
    }

    /**
     * 取消动画
     * */
    public void cancelAnim(){
        // The middle animation object is not cancelled here, only cleared from its view;
        // outTouching starts the same instance again.
        mAnimLeft.cancel();
        mAnimRight.cancel();

        mIvLeftArrowOne.clearAnimation();
        mIvRightArrowOne.clearAnimation();

        mMiddleView.clearAnimation();
    }

    /**
     * 更新箭头资源
     * */
    public void updateArrowResId(int arrowLeftResId, int arrowRightResId){
        mIvLeftArrowOne.setImageResource(arrowLeftResId);
        mIvRightArrowOne.setImageResource(arrowRightResId);
    }

    /**
     * 设置触点的右移动是否可以
     */
    public void setAnswerEnable(boolean enable){
        // Besides blocking the right move, this flag decides whether inTouching and outTouching
        // swap the answer icon.
        mMiddleView.setRightMovable(enable);
    }

    /**
     * 设置接听时图标显示
     */
    public void setAnswerResourceId(int resId){
        mIvRight.setImageResource(resId);
    }

    /**
     * middle action move when in touching
     * */
    private void inTouching(){
        // Stops all three animations before hiding the arrow layouts, so nothing keeps animating
        // while hidden.
        cancelAnim();

        mLayoutArrowLeft.setVisibility(INVISIBLE);
        mLayoutArrowRight.setVisibility(INVISIBLE);

	// Pressed images apply only to enabled directions; for example, with answering disabled the
	// right icon keeps whatever setAnswerResourceId set.
	if (mMiddleView.getLeftMovableEnable()) {
	    mIvLeft.setImageResource(R.drawable.icon_reject_pressed);
        }

	if (mMiddleView.getRightMovableEnable()) {
	    mIvRight.setImageResource(R.drawable.icon_answer_pressed);
	}
    }

    /**
     * 设置中间触点的资源图片显示
     */
    public void setMiddleImageResource(int resId){
    	mMiddleView.setImageResource(resId);
    }

    /**
     * middle action move when out touching
     * */
    private void outTouching(){
        // Restarts the same Animation instances that cancelAnim stopped.
        mIvLeftArrowOne.startAnimation(mAnimLeft);

        mIvRightArrowOne.startAnimation(mAnimRight);

        mMiddleView.startAnimation(mAnimMiddle);

        mLayoutArrowLeft.setVisibility(VISIBLE);
        mLayoutArrowRight.setVisibility(VISIBLE);

	// Mirrors inTouching: only enabled sides go back to their unpressed image.
	if (mMiddleView.getLeftMovableEnable()) {
	    mIvLeft.setImageResource(R.drawable.icon_reject_unpressed);
        }

	if (mMiddleView.getRightMovableEnable()) {
        mIvRight.setImageResource(R.drawable.icon_answer_unpressed);
    }
    }

    /**
     * 设置滑动的回调监听
     * */
    private void setupListener(){
        // Relies on setupData having built mCallback; if it ran earlier, null would be registered.
        mMiddleView.setOnCallback(mCallback);
    }

    /**
     * 释放控件
     * */
    public void destroy(){
        // The null checks make a repeated destroy skip the parts already released.
        if(mAnimLeft != null){
            mAnimLeft.cancel();
            mAnimLeft = null;
        }
        if(mAnimRight != null){
            mAnimRight.cancel();
            mAnimRight = null;
        }
        if(mAnimMiddle != null){
            mAnimMiddle.cancel();
            mAnimMiddle = null;
        }

        if(mMiddleView != null){
            mMiddleView.destroy();
            mMiddleView = null;
        }
        mCallback = null;
        mRequestCallback = null;
        mParentView = null;
    }

    /**
     * A null argument is ignored; only destroy clears the callback.
     */
    public void setOnRequestCallback(RequestCallback callback){
        if(callback != null){
            mRequestCallback = callback;
        }
    }

    /**
     * 自定义接口，接听、挂断回调
     * */
    public static interface RequestCallback{

        void answer();

        void hangup();
    }
}
