/*
 * Manages the floating overlay windows of the clock UI: a full-screen background with a close
 * button, the clock window that hosts pages, a breath light ring bound to the clock window, an
 * optional status region and a guide window. Each window is created lazily, added to the
 * WindowManager hidden (GONE), shown or hidden later by visibility alone, and removed only in the
 * destroy paths. One static lock guards creation, visibility changes and teardown. Java monitors
 * are reentrant, so destroyClockWindow can call destroyWindows and the hide methods while already
 * holding it. The ring colour comes from the current page, the call state or a fixed charging
 * colour, and keys pressed in the clock window go to the current page first.
 */
package com.lanveno.vservice.manager;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.lanveno.common.AppEnvironment;
import com.lanveno.common.ui.page.Page;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.event.IdlePolicy;
import com.lanveno.vservice.event.NotificationParser;
import com.lanveno.vservice.event.StatusRegionPolicy;
import com.lanveno.vservice.handler.PhoneStateHandler;
import com.lanveno.vservice.ui.page.BreathLightColorPage;
import com.lanveno.vservice.ui.page.ChargingPage;
import com.lanveno.vservice.ui.page.MainPage;
import com.lanveno.vservice.ui.page.VolumePage;
import com.lanveno.vservice.ui.widget.GuideWindow;
import com.lanveno.vservice.ui.widget.VToast;
import com.lanveno.vservice.ui.widget.WholeScrBg;
import com.lanveno.vservice.ui.widget.clock.ClockTool;
import com.lanveno.vservice.ui.widget.floatwindow.BreathLight;
import com.lanveno.vservice.ui.widget.floatwindow.ClockWindow;
import com.lanveno.vservice.ui.widget.floatwindow.CloseButton;
import com.lanveno.vservice.ui.widget.floatwindow.FloatWindow;
import com.lanveno.vservice.ui.widget.floatwindow.StatusRegionWindow;
import com.lanveno.vservice.utils.PlatformUtils;
import com.lanveno.vservice.utils.Preferences;

/**
 * Singleton that also receives move callbacks from the clock and guide windows and key events from
 * the clock window.
 */
public class BreathLightManager implements View.OnKeyListener, FloatWindow.OnMovedListener {
    /**
     * Shared by the singleton accessors and every window operation, so building or dropping the
     * instance cannot interleave with adding or removing its windows.
     */
    private static final byte[] lock = new byte[0];

    private boolean initialized = false;

    private static BreathLightManager instance = null;

    /**
     * Lazily builds the one instance. The constructor only fetches the WindowManager, so no window
     * exists until one of the create methods runs.
     */
    public static BreathLightManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new BreathLightManager();
                }
            }
        }
        return instance;
    }

    /**
     * Removes the clock-related windows and the guide window, then drops the static reference so
     * the next getInstance builds a new manager. An old reference keeps working on its nulled
     * window fields, where the null-guarded methods do nothing.
     */
    public void destroyInstance() {
        if (instance != null) {
            synchronized (lock) {
                if (instance != null) {
                    destroyClockWindow();
                    removeGuideWindow();
                    instance = null;
                    System.gc();
                }
            }
        }
    }

    private final AppEnvironment app = VAppImpl.getApp();
    private final Context context = app.getContext();
    /**
     * Runs the delayed background show; showRunnable and destroyRunnable are removed from this
     * same handler.
     */
    private final Handler mainHandler = VAppImpl.getApp().getMainHandler();
    private final WindowManager windowManager;

    /**
     * Each overlay field is null until its create method adds the view, and null again after
     * removal; the methods below check for null, so calls made before creation or after teardown
     * have no effect.
     */
    private BreathLight breathLight;
    private ClockWindow clockWindow;
    private StatusRegionWindow statusRegionWindow;
    private WholeScrBg wholeScrBg;
    private CloseButton closeButton;
    private GuideWindow guideWindow;

    /**
     * The only animator kept from animateClockIn, so cancelAnimations can stop the clock window's
     * entry animation.
     */
    private ViewPropertyAnimator clockAnimator;
    private ViewPropertyAnimator pendingAnimator;
    /**
     * Created on first use in animateClockIn and reused by later calls until cancelAnimations
     * clears it.
     */
    private Animator.AnimatorListener animatorListener;
    private Animator.AnimatorListener secondListener;

    private BreathLightManager() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        init();
    }

    private void init() {

    }

    /**
     * Adds each view only if it is absent, so repeated calls don't stack extra windows. Both views
     * stay hidden until showBackground.
     */
    public void createBackground() {
        LogUtils.debug2("UWinClock", "create screen background");
        synchronized (lock) {
            if (wholeScrBg == null) {
                wholeScrBg = new WholeScrBg(context);
                wholeScrBg.setVisibility(View.GONE);
                windowManager.addView(wholeScrBg, wholeScrBg.getLayoutParams());
            }

            if (closeButton == null) {
                closeButton = new CloseButton(context);
                closeButton.setVisibility(View.GONE);
                windowManager.addView(closeButton, closeButton.getLayoutParams());
            }
        }
    }

    public StatusRegionWindow getStatusRegionWindow() {
        return statusRegionWindow;
    }

    /**
     * The clock window is created before the breath light because the light is bound to it with
     * setBelongedWindow. The clock window also becomes the PageManager container, and leftover
     * animations are cancelled so none runs against the new view. The status region window is
     * added only when PlatformUtils.isUnsupported() is true.
     */
    public void createClockWindow() {
        LogUtils.debug2("UWinClock", "create ClockWindow");
        synchronized (lock) {
            if (clockWindow == null) {
                clockWindow = new ClockWindow(context);
                clockWindow.setVisibility(View.GONE);
                clockWindow.setOnMovedListener(this);
                clockWindow.setOnKeyListener(this);
                windowManager.addView(clockWindow, clockWindow.getLayoutParams());
                PageManager.getInstance().setContainer(clockWindow);
                cancelAnimations();
            }

            if (breathLight == null) {
                breathLight = new BreathLight(context);
                breathLight.setVisibility(View.GONE);
                breathLight.setBelongedWindow(clockWindow);
                windowManager.addView(breathLight, breathLight.getLayoutParams());
            }

            if (PlatformUtils.isUnsupported() && statusRegionWindow == null) {
                statusRegionWindow = new StatusRegionWindow(context);
                statusRegionWindow.setVisibility(View.GONE);
                windowManager.addView(statusRegionWindow, statusRegionWindow.getLayoutParams());
            }
        }
    }

    /**
     * Hides everything first, which dismisses the black activity, stops the breath light and
     * clears the pages. It then shuts down the status-region, page and clock helpers, removes each
     * view and nulls its field, and finally drops the animator and listener references. The move
     * listener is detached before removal so the removed clock window no longer reports moves
     * here.
     */
    private void destroyWindows() {
        LogUtils.debug2("UWinClock", "destroyClickWindowReal");
        synchronized (lock) {
            hideClockWindow();
            hideBackground();
            stopBreathLight();
            hideStatusRegion();

            StatusRegionPolicy.getInstance().destroy();
            PageManager.getInstance().destroy();

            ClockTool.getInstance().destroyInstance();

            if (closeButton != null) {
                windowManager.removeView(closeButton);
                closeButton = null;
            }

            if (breathLight != null) {
                windowManager.removeView(breathLight);
                breathLight = null;
            }

            if (clockWindow != null) {
                clockWindow.setOnMovedListener(null);
                windowManager.removeView(clockWindow);
                clockWindow = null;
            }

            if (wholeScrBg != null) {
                windowManager.removeView(wholeScrBg);
                wholeScrBg = null;
            }

            if (statusRegionWindow != null) {
                windowManager.removeView(statusRegionWindow);
                statusRegionWindow = null;
            }

            clockAnimator = null;
            pendingAnimator = null;
            animatorListener = null;
            secondListener = null;
        }
    }

    /**
     * Animations and any pending destroyRunnable are cancelled before the views are removed, so
     * neither touches views that are being torn down.
     */
    public void destroyClockWindow() {
        LogUtils.debug2("UWinClock", "destroy ClockWindow");
        synchronized (lock) {
            cancelAnimations();
            VToast.destroyInstance();
            destroyWindows();
        }
    }

    /**
     * Creates and adds the guide window hidden on first call and returns the same instance until
     * removeGuideWindow. Making it visible is left to the caller.
     */
    public GuideWindow getGuideWindow() {
        synchronized (lock) {
            if (guideWindow == null) {
                guideWindow = new GuideWindow(context);
                guideWindow.setVisibility(View.GONE);
                guideWindow.setOnMovedListener(this);
                windowManager.addView(guideWindow, guideWindow.getLayoutParams());
            }
        }
        return guideWindow;
    }

    public void removeGuideWindow() {
        synchronized (lock) {
            if (guideWindow != null) {
                guideWindow.setOnMovedListener(null);
                windowManager.removeView(guideWindow);
                guideWindow = null;
            }
        }
    }

    /**
     * Posted by postShowBackground. Both showBackground and hideBackground remove it first, so a
     * delayed show cannot fire after an explicit hide or run again after an explicit show.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            showBackground();
        }
    };

    /**
     * The black activity is shown only when PlatformUtils.isNotPhoneCode710() is true, but
     * hideBackground dismisses it unconditionally.
     */
    public void showBackground() {
        synchronized (lock) {
            mainHandler.removeCallbacks(showRunnable);
            if (wholeScrBg != null) {
                wholeScrBg.setVisibility(View.VISIBLE);
            }
            if (closeButton != null) {
                closeButton.setVisibility(View.VISIBLE);
            }
            if(PlatformUtils.isNotPhoneCode710()) {
                app.showBlackActivity(true, false);
            }
        }
    }

    public void hideBackground() {
        synchronized (lock) {
            mainHandler.removeCallbacks(showRunnable);
            if (wholeScrBg != null) {
                wholeScrBg.setVisibility(View.GONE);
            }
            if (closeButton != null) {
                closeButton.setVisibility(View.GONE);
            }
            app.dismissBlackActivity();
        }
    }

    public void hideCloseButton() {
        synchronized (lock) {
            if (closeButton != null) {
                closeButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Goes through getInstance(), so on an instance that destroyInstance has dropped, this acts on
     * the current singleton and may create one.
     */
    public void refreshBreathLight() {
        getInstance().updateBreathLight();
    }

    /**
     * Returns -1 when no page is open; otherwise it returns the page's theme colour.
     */
    public int getPageThemeColor() {
        int color = -1;
        Page page = PageManager.getInstance().getCurrentPage();
        if (page != null) {
            color = page.getThemeColor();
        }
        return color;
    }

    /**
     * A result of -1 from computeBreathColor means there is no colour to apply, so the ring keeps
     * its current colour.
     */
    public void applyCurrentColor() {
        int color = computeBreathColor();
        if (color == -1) {
            return;
        }
        setBreathRingColor(color);
    }

    /**
     * With the long switcher on, the light is fully re-shown without animation. Otherwise only the
     * ring colour is changed, and only when the cover light type is non-zero, so type 0 leaves the
     * ring untouched.
     */
    public void updateBreathLight() {
        if (Preferences.isCoverLightLongSwitcher()) {
            applyCoverLightLong();
        } else {
            if (Preferences.getCoverLightType() != 0) {
                getInstance().applyCurrentColor();
            }
        }
    }

    /**
     * Returns early on -1; otherwise it shows the ring statically, with background colour 0 and
     * animation type 0.
     */
    public void applyCoverLightLong() {
        int color = computeBreathColor();
        if (color == -1) {
            return;
        }
        showBreathLight(false, computeBreathColor(), 0, 0);
    }

    /**
     * Yields a colour only when a page is open, no notification is showing and the open page is
     * not BreathLightColorPage; otherwise it returns -1. For example, with the main page open and
     * no notification, a phone that isn't idle gives PhoneManager's call background colour, and an
     * idle phone gives the page's theme colour.
     */
    public int computeBreathColor() {
        int color = -1;
        Page page = PageManager.getInstance().getCurrentPage();
        boolean hasPage = page != null;
        if (hasPage && !NotificationParser.getInstance().isShowing()
                && !(page instanceof BreathLightColorPage)) {
            if (!PhoneStateHandler.getInstance().isIdle()) {
                color = PhoneManager.getInstance().getCallBgColor();
            } else {
                color = page.getThemeColor();
            }
        }
        return color;
    }

    /**
     * Keeps at most one pending show. For example, calls with 500 at t=0 and at t=200 produce a
     * single show at t=700.
     */
    public void postShowBackground(long delayMillis) {
        mainHandler.removeCallbacks(showRunnable);
        mainHandler.postDelayed(showRunnable, delayMillis);
    }

    /**
     * The given ring colour is kept when the device is not charging, a notification is showing,
     * the phone is not idle or the colour page is open. In any other case, it is replaced by a
     * fixed charging colour. The layout is re-applied and any running breath animation is stopped
     * before the view is made visible. needAnim then chooses between start(animType) and a static
     * ring.
     */
    public void showBreathLight(boolean needAnim, int ringColor, int backgroundColor, int animType) {
        synchronized (lock) {
            if (breathLight != null) {
                Page page = PageManager.getInstance().getCurrentPage();
                if (!PowerStateManager.getInstance().isCharging()
                        || NotificationParser.getInstance().isShowing()
                        || !PhoneStateHandler.getInstance().isIdle()
                        || page instanceof BreathLightColorPage) {
                } else {
                    // fixed ring color overriding the given one
                    ringColor = -10365333;
                }

                breathLight.setRingColor(ringColor);
                breathLight.setBackgroundColor(backgroundColor);
                breathLight.setBreathInside(false);
                windowManager.updateViewLayout(breathLight, breathLight.getLayoutParams());
                stopBreathLight();
                breathLight.setVisibility(View.VISIBLE);
                if (needAnim) {
                    breathLight.start(animType);
                } else {
                    breathLight.showRingColor(ringColor);
                }
            }
        }
    }

    /**
     * Uses the same override rule as showBreathLight, except that a showing notification does not
     * keep the given colour. It only sets the ring colour and leaves visibility and animation as
     * they are.
     */
    public void setBreathRingColor(int ringColor) {
        synchronized (lock) {
            if (breathLight != null) {
                Page page = PageManager.getInstance().getCurrentPage();
                if (!PowerStateManager.getInstance().isCharging()
                        || !PhoneStateHandler.getInstance().isIdle()
                        || page instanceof BreathLightColorPage) {
                } else {
                    // fixed ring color overriding the given one
                    ringColor = -10365333;
                }
                breathLight.setRingColor(ringColor);
            }
        }
    }

    /**
     * Also used by showBreathLight to stop the previous animation before starting a new one.
     */
    public void stopBreathLight() {
        synchronized (lock) {
            if (breathLight != null) {
                breathLight.stop();
                breathLight.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each show resets the page stack view to MainPage and resumes the idle policy; nothing
     * happens if the clock window was never created.
     */
    public void showClockWindow() {
        synchronized (lock) {
            if (clockWindow != null) {
                clockWindow.setVisibility(View.VISIBLE);
                IdlePolicy.getInstance().resume();
                PageManager.getInstance().openPage(MainPage.class);
            }
        }
    }

    /**
     * Child views are removed and the page stack is cleared along with hiding. Without a clock
     * window, the pages are not cleared either.
     */
    public void hideClockWindow() {
        synchronized (lock) {
            if (clockWindow != null) {
                clockWindow.removeAllViews();
                clockWindow.setVisibility(View.GONE);
                PageManager.getInstance().clearAllPages();
            }
        }
    }

    public void showStatusRegion() {
        synchronized (lock) {
            if (statusRegionWindow != null) {
                statusRegionWindow.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideStatusRegion() {
        synchronized (lock) {
            if (statusRegionWindow != null) {
                statusRegionWindow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing without a clock window; otherwise it pauses the pages and status policy and
     * clears the parsed notifications.
     */
    public void pauseClockWindow() {
        synchronized (lock) {
            if (clockWindow != null) {
                PageManager.getInstance().pause();
                StatusRegionPolicy.getInstance().onPause();
                NotificationParser.getInstance().clear();
            }
        }
    }

    /**
     * Unlike pause, this runs even without a clock window, and it re-applies the long cover light
     * when that switch is on.
     */
    public void resumeClockWindow() {
        synchronized (lock) {
            PageManager.getInstance().resume();
            StatusRegionPolicy.getInstance().onResume();
            if (Preferences.isCoverLightLongSwitcher()) {
                getInstance().applyCoverLightLong();
            }
        }
    }

    /**
     * Each animator is cancelled before its field is cleared, so clockAnimator's listener still
     * gets onAnimationCancel and restores the views to full scale and opacity. Clearing
     * animatorListener only drops this manager's reference to it.
     */
    public void cancelAnimations() {
        if (pendingAnimator != null) {
            pendingAnimator.cancel();
            pendingAnimator = null;
        }

        if (clockAnimator != null) {
            clockAnimator.cancel();
            clockAnimator = null;
        }

        animatorListener = null;
        secondListener = null;

        mainHandler.removeCallbacks(destroyRunnable);
    }

    /**
     * Starts the clock window and breath light at 0.9 scale and the status region at full scale,
     * all fully transparent. It then animates all three to scale 1 and alpha 1. Only the clock
     * window's animator is tracked and given the cancel listener, which resets the clock window
     * and breath light to 1 scale and 1 alpha.
     */
    public void animateClockIn() {
        cancelAnimations();
        setViewScaleAlpha(clockWindow, 0.9f, 0f);
        setViewScaleAlpha(breathLight, 0.9f, 0f);
        setViewScaleAlpha(statusRegionWindow, 1f, 0f);
        buildShowAnimator(breathLight);
        buildShowAnimator(statusRegionWindow);
        clockAnimator = buildShowAnimator(clockWindow);
        if (clockAnimator != null) {
            if (animatorListener == null) {
                animatorListener = new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        setViewScaleAlpha(clockWindow, 1f, 1f);
                        setViewScaleAlpha(breathLight, 1f, 1f);
                    }
                };
            }
            clockAnimator.setListener(animatorListener);
        }
    }

    /**
     * Runs destroyWindows from the main handler; cancelAnimations removes it, so a pending run is
     * dropped whenever animations are cancelled.
     */
    private Runnable destroyRunnable = new Runnable() {

        @Override
        public void run() {
            destroyWindows();
        }
    };

    /**
     * Returns null for a null view. Otherwise it uses the view's own ViewPropertyAnimator, which
     * starts on its own. The animation uses a hardware layer, a 300 ms decelerating curve, and
     * targets scale 1 and alpha 1.
     */
    private ViewPropertyAnimator buildShowAnimator(View view) {
        ViewPropertyAnimator pa = null;
        if (view != null) {
            pa = view.animate().withLayer().setInterpolator(new DecelerateInterpolator()).setDuration(300)
                    .scaleX(1f).scaleY(1f).alpha(1f);
        }
        return pa;
    }

    private void setViewScaleAlpha(View view, float scale, float alpha) {
        if (view != null) {
            view.setScaleY(scale);
            view.setScaleX(scale);
            view.setAlpha(alpha);
        }
    }

    /**
     * Pauses the idle policy only while no ChargingPage is in the page stack.
     */
    public void checkChargingPage() {
        synchronized (lock) {
            if (PageManager.getInstance().findPage(ChargingPage.class) == null) {
                IdlePolicy.getInstance().pause();
            }
        }
    }

    public ViewGroup getClockWindow() {
        synchronized (lock) {
            return clockWindow;
        }
    }

    /**
     * When the clock window moves, the breath light's layout is re-applied too, since
     * createClockWindow bound the light to that window.
     */
    @Override
    public void onMoved(FloatWindow view) {
        LogUtils.trace2("UWinClock", "onMoved");
        windowManager.updateViewLayout(view, view.getLayoutParams());
        if (view instanceof ClockWindow && breathLight != null) {
            windowManager.updateViewLayout(breathLight, breathLight.getLayoutParams());
        }
    }

    /**
     * The current page gets the key first. A volume key that the page leaves unhandled opens
     * VolumePage on ACTION_DOWN, with the key code stored under "key.KEYCODE". Both the down and
     * up events of that key are then reported as handled. Other unhandled keys return false.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        LogUtils.debug2("UWinClock", "onKey, keyCode=" + keyCode);
        boolean dispatched = dispatchKeyToPage(v, keyCode, event);
        if (!dispatched && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                Bundle bundle = new Bundle();
                bundle.putInt("key.KEYCODE", keyCode);
                PageManager.getInstance().openPage(VolumePage.class, bundle);
            }
            dispatched = true;
        }
        return dispatched;
    }

    /**
     * Returns false when no page is open.
     */
    private boolean dispatchKeyToPage(View v, int keyCode, KeyEvent event) {
        boolean dispatched = false;
        Page page = PageManager.getInstance().getCurrentPage();
        if (page != null) {
            dispatched = page.onKey(v, keyCode, event);
        }
        return dispatched;
    }
}
