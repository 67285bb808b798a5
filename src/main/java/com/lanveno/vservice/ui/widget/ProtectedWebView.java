/*
 * Wraps WebView so that, once destroy() has run, the loading, navigation, visibility and history
 * calls do nothing or report false instead of reaching the torn-down view. destroy() first sets
 * the shared mIsDestroyed flag and then calls the platform destroy. After that it uses reflection
 * to cancel a queued cancel message on a list-box dialog and to detach a static configuration
 * callback from ViewRoot's static list. Any reflection failure is logged and ignored.
 * getObjectFromClass is the reflective field reader that both steps share. Scroll changes are
 * passed as deltas to an optional OnScrollChangedCallback.
 */
package com.lanveno.vservice.ui.widget;

import android.app.Dialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.lanveno.common.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class ProtectedWebView extends WebView {
    private static final String TAG = ProtectedWebView.class.getSimpleName();
    /**
     * Set only by destroy() and never cleared, so every guarded override stays inert for the rest
     * of this instance's life.
     */
    private boolean mIsDestroyed;
    private OnScrollChangedCallback mOnScrollChangedCallback;
    
    public ProtectedWebView(Context context) {
        super(context);
        init();
    }
    
    public ProtectedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public ProtectedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mIsDestroyed = false;
    }
    
    @Override
    public void stopLoading() {
        // Like every guarded override below, this skips the platform call once the view has been
        // destroyed.
        if(!mIsDestroyed){
            super.stopLoading();
        }
    }

    @Override
    public void clearView() {
        if(!mIsDestroyed){
            super.clearView();
        }
    }

    @Override
    public void destroy() {
        // The flag is raised before super.destroy(), so a second destroy() call, or a guarded
        // method called during teardown, returns early.
        if(!mIsDestroyed){
            mIsDestroyed = true;
            super.destroy();
            protectedClassicNpe();
            try {
                // If a hidden class or field does not exist on the running platform, Class.forName
                // or getDeclaredField throws; the catch below absorbs it and destroy still
                // finishes.
                Class<?> browserFrameClazz = Class.forName("android.webkit.BrowserFrame");
                Field sConfigCallbackField = browserFrameClazz.getDeclaredField("sConfigCallback");
                sConfigCallbackField.setAccessible(true);
                ComponentCallbacks sConfigCallback = (ComponentCallbacks) sConfigCallbackField.get(null);
                // The static callback is cleared and removed from ViewRoot's list only when one is
                // registered. The list is locked on itself while the entry is removed.
                if (sConfigCallback != null) {
                    sConfigCallbackField.set(null, null);
                    Class<?> viewRoodClass = Class.forName("android.view.ViewRoot");
                    Field sConfigCallbacksField = viewRoodClass.getDeclaredField("sConfigCallbacks");
                    sConfigCallbacksField.setAccessible(true);
                    Object obj = sConfigCallbacksField.get(null);
                    if (obj != null) {
                        List<?> sConfigCallbacks = (List<?>) obj;
                        synchronized (sConfigCallbacks) {
                        	sConfigCallbacks.remove(sConfigCallback);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.trace2(TAG, "Exception: destroy");
            }
        }
    }

    @Override
    public boolean canGoForward() {
        // After destruction, history queries answer false, so callers do not try to navigate.
        return mIsDestroyed ? false : super.canGoForward();
    }

    @Override
    public boolean canGoBack() {
        return mIsDestroyed ? false : super.canGoBack();
    }

    @Override
    public void goBack() {
        if(!mIsDestroyed){
            super.goBack();
        }
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        return mIsDestroyed ? false : super.canGoBackOrForward(steps);
    }

    @Override
    public void goBackOrForward(int steps) {
        if(!mIsDestroyed){
            super.goBackOrForward(steps);
        }
    }

    @Override
    public void reload() {
        if(!mIsDestroyed){
            super.reload();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if(!mIsDestroyed){
            super.setVisibility(visibility);
        }
    }

    @Override
    public void loadUrl(String url) {
        if(!mIsDestroyed){
            super.loadUrl(url);
        }
    }
    
    @Override
    public void postUrl(String url, byte[] postData) {
        if(!mIsDestroyed){
            super.postUrl(url, postData);
        }
    }
    
    /**
     * Gets the WebViewClassic behind this view through its static fromWebView. If that object
     * holds a list-box dialog, this drops the dialog's cancel listener and removes queued messages
     * whose what equals the dialog's CANCEL constant from its listener handler.
     */
    protected void protectedClassicNpe() {
		try {
			Class<?> classicClass = Class.forName("android.webkit.WebViewClassic");

			Method method = classicClass.getMethod("fromWebView", WebView.class);
			method.setAccessible(true);

			Object obj = method.invoke(null, this);
			if (obj != null) {
				obj = getObjectFromClass("mListBoxDialog", "android.webkit.WebViewClassic", obj);
				if (obj != null) {
					Dialog dialog = (Dialog) obj;
					dialog.setOnCancelListener(null);
					// If CANCEL cannot be read, getObjectFromClass returns null and unboxing it
					// throws; the catch below absorbs that, as it does a null handler.
					int offset = (Integer) getObjectFromClass("CANCEL", "android.app.Dialog", dialog);
					Handler listenersHandler = (Handler) getObjectFromClass("mListenersHandler",
							"android.app.Dialog", dialog);
					listenersHandler.removeMessages(offset);
				}
			}
		} catch (Exception ex) {
			LogUtils.trace2(TAG, "Exception: protectedClassicNpe");
		}
	}

	/**
	 * Reads the declared field fieldName of class className from obj, or the static field when obj
	 * is null. It returns null if the class or field is missing or access fails, so callers must
	 * handle null.
	 */
	@SuppressWarnings("rawtypes")
	public static Object getObjectFromClass(String fieldName, String className, Object obj) {
		Object dstObject = null;
		try {
			Class clazz = Class.forName(className);
			Field field = clazz.getDeclaredField(fieldName);
			field.setAccessible(true);
			dstObject = field.get(obj);
		} catch (Exception ex) {
			LogUtils.trace2(TAG, "Exception: getObjectFromClass");
		}

		return dstObject;
	}
	
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    	// Reports the change from the previous position: scrolling from t=100 to t=160 gives
    	// dy=60. The callback is optional.
    	super.onScrollChanged(l, t, oldl, oldt);
    	if (null != mOnScrollChangedCallback) {
    		mOnScrollChangedCallback.onScroll(l - oldl, t - oldt);
    	}
    }
    
    /**
     * Gets the {@link OnScrollChangedCallback}.
     */
    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }
    
    /**
     * Sets the {@link OnScrollChangedCallback}.
     */
    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }
    
    /**
     * Receives the scroll delta of this web view.
     */
    public interface OnScrollChangedCallback {
        public void onScroll(int dx, int dy);
    }
}
