/*
 * Shows toast-like messages as floating system windows through WindowManager. The static factories
 * lazily create one shared VToast and return an inner ToastItem bound to it. A new item waits in
 * mTempToasts until show() posts TAG_SHOW to its handler. handleShow then moves the item to
 * mToasts, hides every other shown item, adds its view with a fade-in and schedules TAG_HIDE after
 * mDuration ms. The hide fades out and destroys the item, and when both lists are empty the shared
 * instance clears itself, so the next factory call builds a fresh one.
 */
package com.lanveno.vservice.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveno.vservice.screen.ScreenLayout;
import com.lanveno.vservice.meizu.R;

import java.util.ArrayList;

/**
 * VToast is an implementation similar to Toast that shows its view
 * as a floating window through the WindowManager.
 * Its view can be set by using either {@link ToastItem#setView(View)}
 * or {@link #setCustomView(Context, int, int)}.
 */
public class VToast  {
	/**
	 * Durations in milliseconds, used as the delay between showing an item and hiding it; any
	 * other int is treated the same way.
	 */
	public static final int LENGTH_LONG=1000;
	public static final int LENGTH_SHORT=500;
	private ArrayList<ToastItem> mToasts;
	private ArrayList<ToastItem> mTempToasts;
	private Context mContext;
	private WindowManager mWM;
	private static VToast mInstance;
	/**
	 * Zero-length array used only as the monitor for lazy creation in getInstance.
	 */
	private static byte[] mLock=new byte[0];
	public VToast(Context context) {
	   mContext=context;
	   mWM=(WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	   mToasts=new ArrayList<ToastItem>();
	   mTempToasts=new ArrayList<ToastItem>();
	}
	
    /**
     * Checks again inside the lock before creating the instance. The context given on creation is
     * kept until the instance destroys itself.
     */
    private static VToast getInstance(Context cxt){    	
		if(mInstance==null){			
			synchronized (mLock) {				
				if(mInstance==null)mInstance=new VToast(cxt);
			}
		}
    	return mInstance;
    }
    
    /**
     * Cancels the pending messages of items never shown, then destroys shown items from the end of
     * the list, because each destroy removes its item from mToasts. The last destroy finds both
     * lists empty and clears the shared instance; if no item was showing, the instance is kept.
     */
    public static void destroyInstance(){
		if(mInstance!=null){
			if(!mInstance.mTempToasts.isEmpty()){
				for(ToastItem t:mInstance.mTempToasts)t.clearMsg();
				mInstance.mTempToasts.clear();
			}
			if(!mInstance.mToasts.isEmpty()){
				final ArrayList<ToastItem> toasts=mInstance.mToasts;
				for(int i=toasts.size()-1;i>=0;i--){
					toasts.get(i).destroy();
				}
			}
		}
    }
	
	public static ToastItem makeText(Context cxt,int resId,int duration){		
		return makeText(cxt, cxt.getResources().getString(resId), duration);
	}	
	
	/**
	 * setText inflates the widget_vtoast layout using the shared instance's context. The item
	 * stays off screen until show() is called.
	 */
	public static ToastItem makeText(Context cxt,String text,int duration) {		
		mInstance=getInstance(cxt);
		ToastItem item=mInstance.new ToastItem(cxt);
		item.setText(text);
		item.setDuration(duration);
		return item;
	}

	public static ToastItem setCustomView(Context cxt,int layout,int duration){
		return setCustomView(cxt,View.inflate(cxt, layout, null),duration);
	}
	/**
	 * The view is wrapped in a new LinearLayout, so the window holds the wrapper while the fade
	 * animations run on the given view.
	 */
	public static ToastItem setCustomView(Context cxt,View rootView,int duration){
		mInstance=getInstance(cxt);
		ToastItem item=mInstance.new ToastItem(cxt);
		//you should set the contentView in this case
		LinearLayout root=new LinearLayout(cxt);
		root.addView(rootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		item.mRootView=root;
		item.mContentView=rootView;
		item.setDuration(duration);
		return item;
	}
	
	/**
	 * Called after each item destroy: once no item is pending or shown, the shared state is
	 * dropped.
	 */
	private void isTimeToDestroy(){
		if(mToasts.isEmpty()&&mTempToasts.isEmpty())destroy();
	}
	
	private void destroy(){		
		mInstance=null;
		mToasts=null;
		mTempToasts=null;
		mContext=null;
		mWM=null;
	}
	
	/**
	 * One toast bound to the enclosing instance's lists and window manager. Its Handler uses the
	 * no-argument constructor, so it runs on the Looper of the thread that builds the item, and
	 * that thread must have one.
	 */
	@SuppressLint("HandlerLeak")
	public class ToastItem {
		private static final int TAG_SHOW=222;
		private static final int TAG_HIDE=111;
		private static final int ANIM_DURATION_IN=200;
		private static final int ANIM_DURATION_OUT=400;
		
		private boolean mNeedAnimExit=false;
		private Handler mHandler;
		private WindowManager.LayoutParams mParams;
		private ToastItem mToastItem;
		private Animation mAnimFadeIn,mAnimFadeOut;
		private int mDuration;
		private View mRootView;
		private View mContentView;
		private TextView mTextView;
		
		public ToastItem(Context cxt) {
			mToastItem=this;
			// Every new item starts as pending, which keeps the shared instance alive until the
			// item is shown or destroyed.
			mTempToasts.add(this);
			mHandler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(TAG_SHOW==msg.what){
						clearMsg();
						handleShow();
						// TAG_SHOW clears earlier messages first, so calling show again restarts
						// the timer before the hide is scheduled mDuration ms later.
						mHandler.sendEmptyMessageDelayed(TAG_HIDE, mDuration);
					}
					else if(TAG_HIDE==msg.what){
						// Only a timed hide fades out; an item hidden because another item is
						// shown is removed at once unless its own timed fade has already begun.
						mNeedAnimExit=true;
						clearMsg();
						handleHide();
					}
				}
			};
		}
		
		private void clearMsg(){
			if(mHandler!=null){
				mHandler.removeMessages(TAG_SHOW);
				mHandler.removeMessages(TAG_HIDE);
			}
		}
		
		public ToastItem setView(View val){
			if(val==null)return mToastItem;
			mRootView=val;
			mContentView=val;
			return mToastItem;
		}
		
		public View getView(){
			return mRootView;
		}
		
		public ToastItem setText(int resId){
			return setText(mContext.getText(resId));
		}
		
		public ToastItem setText(CharSequence s){
			if(mTextView==null)createTextView();
			mTextView.setText(s);
			return mToastItem;
		}
		
		public ToastItem setDuration(int duration){
			mDuration=duration;
			return mToastItem;
		}		
		
		public ToastItem setGravity(int gravity,int xOffset,int yOffset){
			final LayoutParams param=getLayoutParam();
			param.gravity=gravity;
			param.x=xOffset;
			param.y=yOffset;
			return mToastItem;
		}
		
		public void show(){			
			// After its hide the item is destroyed and has no handler or view left to show.
			if(mHandler!=null)mHandler.sendEmptyMessage(TAG_SHOW);	
		}
		
		private void handleShow(){
			if(mRootView!=null){
				// Removing an attached view first lets a repeated show add it again, since
				// WindowManager rejects a view that already has a parent.
				if(mRootView.getParent()!=null)mWM.removeView(mRootView);				
				// Only one item stays on screen. While the others are destroyed, this item is
				// still listed in mTempToasts or mToasts, so those destroys never find both lists
				// empty and clear the shared instance.
				if(!mToasts.isEmpty()){
					// iterate over a copy, the other toasts are removed from the list meanwhile
					for(ToastItem i:new ArrayList<ToastItem>(mToasts)){
						if(!i.equals(mToastItem)){
							i.handleHide();
							mToasts.remove(i);
						}
					}
				}
				// The item is added to mToasts before it leaves mTempToasts, so it is always in
				// one of the two lists.
				if(!mToasts.contains(this))mToasts.add(this);
				mTempToasts.remove(this);
				mWM.addView(mRootView, getLayoutParam());
				mContentView.startAnimation(getFadeInAnim());
			}
		}
		
		private void handleHide(){
			if(mRootView!=null){
				 if (mNeedAnimExit) {
				     getFadeOutAnim().setAnimationListener(new Animation.AnimationListener() {		            	 
		            	 @Override
		            	 public void onAnimationStart(Animation arg0) {
						}		
		            	 
		            	 @Override
		            	 public void onAnimationRepeat(Animation arg0) {
						}
		            	 
		            	 @Override
		            	 public void onAnimationEnd(Animation arg0) {
		            		// Guarded because the item may already have been destroyed, for
		            		// example by destroyInstance, while the fade was running.
		            		if(mToastItem!=null)mToastItem.destroy();
						}
						});
					 mContentView.startAnimation(getFadeOutAnim());			        	 
		         } else {
		        	 mToastItem.destroy();
		         } 
				
			}
		}
		
		private TextView createTextView(){
			if(mTextView==null){
				mRootView=View.inflate(mContext, R.layout.widget_vtoast, null);
				mTextView=(TextView) mRootView.findViewById(R.id.tv_widget_vtoast);
				mContentView=mTextView;
			}
			return mTextView;
		}
		
		private LayoutParams getLayoutParam(){
			if(mParams==null){
				mParams = new LayoutParams();
				mParams.format = PixelFormat.RGBA_8888;
				// Not focusable, so key input stays with other windows; FLAG_LAYOUT_IN_SCREEN
				// positions the window in whole-screen coordinates.
				mParams.flags=LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_LAYOUT_IN_SCREEN;
				mParams.screenOrientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				mParams.gravity=Gravity.TOP|Gravity.CENTER_HORIZONTAL;
				
				// The window type is set through a local constant named after the framework's
				// TYPE_SYSTEM_ERROR.
				final int TYPE_SYSTEM_ERROR=2010;
				mParams.type=TYPE_SYSTEM_ERROR;
				final ScreenLayout sl= ScreenLayout.getInstance();
 				mParams.width=LayoutParams.WRAP_CONTENT;
 				mParams.height=LayoutParams.WRAP_CONTENT;
 				// The default position comes from ScreenLayout: x is its circle offset and y is
 				// 0.4 of the circle size below its circle y. setGravity replaces these because it
 				// edits this same cached object.
 				mParams.x=sl.getCircleOffset();
 				mParams.y=(int)(sl.getCircleY()+sl.getCircleSize()*0.4f);
			}
			return mParams;
		}
		
		private Animation getFadeInAnim(){
			if(mAnimFadeIn==null){
				mAnimFadeIn=new AlphaAnimation(0.3f, 1.0f);
				mAnimFadeIn.setDuration(ANIM_DURATION_IN);
			}
			return mAnimFadeIn;
		}
		
		private Animation getFadeOutAnim(){
			if(mAnimFadeOut==null){
				mAnimFadeOut=new AlphaAnimation(1.0f, 0.0f);
				mAnimFadeOut.setDuration(ANIM_DURATION_OUT);
				mAnimFadeOut.setFillAfter(true);
			}
			return mAnimFadeOut;
		}
		
		public ToastItem setFadeInAnim(Animation animIn){
			if(animIn!=null){
				mAnimFadeIn=animIn;			
			}
			return mToastItem;
		}
		
		public ToastItem setFadeOutAnim(Animation animOut){
			if(animOut!=null){
				mAnimFadeOut=animOut;			
			}
			return mToastItem;
		}
		
		/**
		 * Leaves the item unusable: the handler is dropped, so later show calls do nothing, and
		 * all view references are cleared. The null checks on mWM and mToasts cover a shared
		 * instance that isTimeToDestroy has already cleared.
		 */
		private void destroy(){
			if(mRootView!=null&&mWM!=null){
				if(mRootView.getParent()!=null){
					mWM.removeView(mRootView);
				}			
			}
			if(mToastItem!=null&&mToasts!=null)mToasts.remove(mToastItem);
			if(mHandler!=null){
				mHandler.removeMessages(TAG_SHOW);
				mHandler.removeMessages(TAG_HIDE);
				mHandler=null;
			}
			mAnimFadeIn=null;
			mAnimFadeOut=null;
			mTextView=null;
			mContentView=null;
			mRootView=null;
			mToastItem=null;
			isTimeToDestroy();
		}
	}
}
