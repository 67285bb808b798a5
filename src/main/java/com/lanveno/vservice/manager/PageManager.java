/*
 * Keeps the on-screen pages in two stacks, ordinary pages and specific pages that sit above them,
 * and drives each page's lifecycle callbacks and its view in one shared container as pages are
 * opened, popped or removed. openPage and popPage run under one lock. While a transition animation
 * runs, they defer requests into a queue, and the animation listener replays one entry each time
 * an animation ends on the main handler. switchPage is the common step: it pauses the outgoing
 * page, animates or detaches its view, attaches and starts the incoming page, then notifies
 * Observable observers. The container must be set, or fetched from BreathLightManager on the first
 * open, before pages are built, because page construction takes its context.
 */
package com.lanveno.vservice.manager;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import com.lanveno.common.ui.page.FloatPage;
import com.lanveno.common.ui.page.Page;
import com.lanveno.common.ui.page.SpecificPage;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.event.IdlePolicy;
import com.lanveno.vservice.model.PageInfo;
import com.lanveno.vservice.ui.page.CallPage;
import com.lanveno.vservice.ui.page.ChargingPage;
import com.lanveno.vservice.ui.page.ClockGuideUnfinishedPage;
import com.lanveno.vservice.ui.page.CropImagePage;
import com.lanveno.vservice.ui.page.MainPage;
import com.lanveno.vservice.ui.page.MusicPage;
import com.lanveno.vservice.ui.page.QrcodePage;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Stack;

/**
 * 界面管理类
 *
 */
public class PageManager extends Observable {
    private static final String TAG = "PageManager";

    private static PageManager instance = null;
    /**
     * Used only as a monitor; it guards singleton creation and also serializes openPage, popPage
     * and the replay after an animation.
     */
    private static byte[] LOCK = new byte[0];
    private ViewGroup container;
    /**
     * Read when the singleton is built; animation-end work is posted here so stack changes run on
     * the main thread.
     */
    private Handler mainHandler = VAppImpl.getApp().getMainHandler();

    // 屏幕动画过程不允许变化动画, 增加变化queue
    private boolean animating = false;
    /**
     * Created on the first animated transition and then reused, so it holds one outgoing page at a
     * time.
     */
    private PageTransitionListener transitionListener;

    // 普通界面栈，切换特殊界面的时候，隐藏普通界面view，直接回到普通界面的时候显示
    private Stack<Page> pages = new Stack<Page>();

    // 特殊界面栈
    private Stack<SpecificPage> specificPages = new Stack<SpecificPage>();

    /**
     * Requests deferred while animating, replayed oldest first with one entry per finished
     * animation.
     */
    private List<PageInfo> pageQueue = new LinkedList<>();

    public static PageManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null)
                    instance = new PageManager();
            }
        }
        return instance;
    }

    private PageManager() {

    }

    /**
     * The top specific page is current whenever that stack is non-empty, otherwise the top
     * ordinary page, and null when both stacks are empty.
     */
    public Page getCurrentPage() {
        return specificPages.isEmpty() ? (pages.isEmpty() ? null : pages.peek()) : specificPages
                .peek();
    }

    /**
     * Swapping the container removes every view from the new container, but the page stacks are
     * kept.
     */
    public void setContainer(ViewGroup container) {
        this.container = container;
        clearContainer();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void openPage(Class<? extends Page> pageClass) {
        openPage(pageClass, null);
    }

    /**
     * 打开targetPage界面 如果界面对应的实例已经存在，直接显示最新打开的界面 不存在时创建实例，并显示
     *
     * @param pageClass
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void openPage(Class<? extends Page> pageClass, Bundle arguments) {
        synchronized (LOCK) {
            // Deferral is checked first, so a queued request is run through the guide and
            // IdlePolicy checks again when it is replayed.
            if (animating) {
                LogUtils.debug2(TAG, "is animating, will add page after animated! class=" + pageClass);
                addPageQueue(pageClass, arguments, false);
                return;
            }

            // Until the guide is finished, every request is redirected to
            // ClockGuideUnfinishedPage, whatever class was asked for.
            if (!VAppImpl.getApp().isGuideFinished()) {
                pageClass = ClockGuideUnfinishedPage.class;
            }

            if (isSpecificPageClass(pageClass)) {
                // 特殊界面，根据IdlePolicy来判断是否可以显示
                if (!IdlePolicy.getInstance().canShowPage(pageClass, arguments)) {
                    return;
                }
            }

            // Also resolves the container when it is missing, so it must run before createPage,
            // which needs the container's context.
            if (!needsNewPage(pageClass, arguments)) {
                return;
            }

            // Opening MainPage tears down both stacks first, so it becomes the base of an
            // otherwise empty history.
            if(pageClass == MainPage.class) {
                resetPages();
            }

            // Keeps at most one instance per class in each stack: an older instance deeper in the
            // stack is destroyed before the new one is pushed.
            destroyExistingPage(pageClass);

            // 创建Page实例
            Page targetPage = createPage(pageClass, arguments);
            if (targetPage != null) {
                Page currentPage = getCurrentPage();
                // 如果当前是底部Int界面，那么需要删除当前的Int界面
                if( currentPage instanceof FloatPage){
                    // Popping a float page on top first means the new page is pushed over the page
                    // beneath it instead.
                    popPage(currentPage);
                }
                // 隐藏并暂停当前正在显示的界面，并显示targetPage
                if (targetPage instanceof SpecificPage) {
                    pushSpecificPage((SpecificPage) targetPage);
                } else {
                    pushPage(targetPage);
                }
            } else {
                LogUtils.warn2(TAG, "tartgetPage: " + pageClass + " is null");
            }
        }
    }

    /**
     * Opens the standing home pages in a fixed order, with the bundle's KEY_COVER_TO_ADD_PAGE flag
     * passed to each; each goes through openPage, so any of them can still be rejected, deferred
     * or just sent onNewPage.
     */
    public void openHomePages(boolean isOnNewPage) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(IdlePolicy.KEY_COVER_TO_ADD_PAGE, isOnNewPage);

        if (IdlePolicy.getInstance().isMusicPageEnabled()) {
            Page musicPage = findPage(MusicPage.class);
            // MusicPage is opened only when no instance exists in its stack, whereas the other
            // pages call openPage every time.
            if (musicPage == null) {
                openPage(MusicPage.class, bundle);
            }
        } else {
            closePage(MusicPage.class);
        }

        // 开启情景抓拍
        openPage(CropImagePage.class, bundle);

        // 判断是否打开二维码显示
        if (IdlePolicy.getInstance().isQrcodePageEnabled()) {
            openPage(QrcodePage.class, bundle);
        } else {
            closePage(QrcodePage.class);
        }

        // 充电
        openPage(ChargingPage.class, bundle);

        //通话
        openPage(CallPage.class, bundle);
    }

    private boolean isSpecificPageClass(Class<? extends Page> targetPage) {
        boolean isSpecialPage = false;
        try {
            // asSubclass returns the class itself for SpecificPage subclasses and throws
            // ClassCastException otherwise, and the empty catch turns that into false.
            isSpecialPage = targetPage.asSubclass(SpecificPage.class) != null;
        } catch (ClassCastException e) {
        }
        return isSpecialPage;
    }

    /**
     * Returns false after passing the arguments to onNewPage when the requested class is already
     * on top. MainPage is compared with the top ordinary page even while a specific page covers
     * it, so reopening it then causes no reset.
     */
    private boolean needsNewPage(Class<? extends Page> pageClass, Bundle arguments) {
        if (container == null) {
            container = BreathLightManager.getInstance()
                    .getClockWindow();
        }
        if (pageClass == MainPage.class && !pages.isEmpty()) {
            Page mainPage = pages.peek();
            if (mainPage.getClass() == pageClass) {
                mainPage.onNewPage(arguments);
                return false;
            }
        }

        // 查看当前的page栈，只需判断最上层的是否为同一类型
        Page currentPage = getCurrentPage();
        if (currentPage == null || currentPage.getClass() != pageClass) {
            return true;
        } else {
            currentPage.onNewPage(arguments);
            return false;
        }
    }

    private void destroyExistingPage(Class<? extends Page> pageClass) {
        boolean isSpecialPage = isSpecificPageClass(pageClass);
        // 先销毁同类型的Existing的Page，再启动
        if (isSpecialPage) {
            // The break right after remove stops the fail-fast Vector iterator from advancing over
            // the changed stack.
            for (SpecificPage sp : specificPages) {
                if (sp.getClass() == pageClass) {
                    specificPages.remove(sp);
                    sp.onDestroyView();
                    break;
                }
            }
        } else {
            for (Page page : pages) {
                if (page.getClass() == pageClass) {
                    pages.remove(page);
                    page.onDestroyView();
                    break;
                }
            }
        }
    }

    private void pushSpecificPage(SpecificPage targetPage) {
        // Captured before the push, because afterwards getCurrentPage would return the new page
        // itself.
        Page currentPage = getCurrentPage();

        specificPages.push(targetPage);
        targetPage.onCreate();

        switchPage(currentPage, targetPage, false);
    }

    private void pushPage(Page targetPage) {
        // An ordinary page is pushed only if it is MainPage or no specific page is showing;
        // otherwise the created page is never attached.
        if (targetPage instanceof MainPage || specificPages.isEmpty()) {
            Page currentPage = null;

            /*
             * at the starting state, there was no MainPage exist, so if we push
             * any pages(except MainPage, because it was specified like following
             * codes),there will be some errors, at this time pages is empty,
             * the currentPage is null, so just check the pages is empty or not
             * and then decide currentPage object, we really should push the
             * MainPage to the bottom first.
             */
            if (!pages.isEmpty()) {
                currentPage = pages.peek();
            }
            pages.push(targetPage);
            targetPage.onCreate();

            switchPage(currentPage, targetPage, false);

            // 如果是第一次界面为空的时候，push mainpage进来, 那么 主动展示功能
            if (targetPage instanceof MainPage) {
                // openHomePages re-enters openPage while this thread holds LOCK; Java monitors are
                // reentrant, so the nested calls do not block.
                openHomePages(true);
            }
        }
    }

    private void switchPage(Page currentPage, Page targetPage, boolean back) {
        LogUtils.debug2(TAG, "currentPage:" + currentPage + ",  targetPage:" + targetPage
                + ", isBack:" + back);
        if (currentPage != null) {
            currentPage.onPause();

            // A float target is laid over the current page, so the current view stays attached and
            // is not animated out.
            if (!(targetPage instanceof FloatPage)) {
                View v = currentPage.getView();

                ViewPropertyAnimator animator;
                if (back) {
                    animator = currentPage.transitionBackAnim(currentPage.getView(), false);
                } else {
                    // On a forward switch the target page supplies the exit animation for the
                    // outgoing view; on back the outgoing page supplies its own.
                    animator = targetPage.transitionEnterAnim(currentPage.getView(), false);
                }

                // With an animator, stopping and detaching the old page is left to the listener;
                // without one it happens at once, and on back the page is also destroyed.
                if (animator != null) {
                    if (transitionListener == null)
                        transitionListener = new PageTransitionListener();
                    transitionListener.setPage(currentPage, back);
                    animator.setListener(transitionListener);
                } else {

                    currentPage.onStop();
                    removeView(v);
                    if (back)
                        currentPage.onDestroyView();
                }
            }
        }

        // When the outgoing page was a float page, the target's view is not re-added or started,
        // only resumed below.
        if (!(currentPage instanceof FloatPage)) {
            View v = targetPage.getView();

            // Float pages and back targets go on top. A forward-opened view is inserted at index
            // 0, under the outgoing view while that view animates out.
            if (targetPage instanceof FloatPage || back) {
                bringViewToFront(v);
            } else {
                insertView(v, 0);
            }

            targetPage.onStart();

            if (currentPage != null) {
                if (back) {
                    // The animators returned by these incoming-side calls are not tracked, so only
                    // the outgoing animation sets the animating flag and triggers the queue
                    // replay.
                    currentPage.transitionBackAnim(targetPage.getView(), true);
                } else {
                    targetPage.transitionEnterAnim(targetPage.getView(), true);
                }
            }
        }
        targetPage.onResume();

        notifyPageChanged();
    }

    /**
     * 通过targetPage的构造函数反射创建对应的Page
     */
    public Page createPage(Class<? extends Page> targetPage, Bundle arguments) {
        Page page = null;
        try {
            // Each Page subclass needs a public (Context, Bundle) constructor, because
            // getConstructor finds only public ones.
            Constructor<? extends Page> c = targetPage.getConstructor(Context.class, Bundle.class);
            c.setAccessible(true);
            page = c.newInstance(getContext(), arguments);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("targetPage: " + targetPage.getSimpleName()
                    + "create failed::" + e.getCause().getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return page;
    }

    /**
     * Searches only the stack that matches the class kind, bottom first, and matches the exact
     * class only, so subclasses do not count.
     */
    public Page findPage(Class<? extends Page> targetPage) {
        if (isSpecificPageClass(targetPage)) {
            for (SpecificPage sp : specificPages) {
                if (sp.getClass() == targetPage) {
                    return sp;
                }
            }
        } else {
            for (Page page : pages) {
                if (page.getClass() == targetPage) {
                    return page;
                }
            }
        }
        return null;
    }

    /**
     * Once a CallPage request is queued, every later request is ignored until it is replayed; a
     * repeat request for a queued class keeps the first entry's arguments and direction.
     */
    public void addPageQueue(Class<? extends Page> pageClass, Bundle arguments, boolean isBack) {
        // 排除来电界面和已经存在了打开队列中的界面
        for (PageInfo page : pageQueue) {
            if (page.mPageClass == CallPage.class || page.mPageClass == pageClass) {
                return;
            }
        }

        LogUtils.debug2(TAG, "addPageQueue = " + pageClass + ", " + isBack);
        pageQueue.add(new PageInfo(pageClass, arguments, isBack));
    }

    /**
     * 弹栈
     *
     * @param old 弹出的Page
     * @return true代表弹出了Page，false代表Page未能弹出
     */
    public boolean popPage(Page old) {
        synchronized (LOCK) {
            LogUtils.debug2(TAG, "page = " + old + ", " + animating);
            boolean result = false;

            if (animating) {
                // Deferred by class and later replayed through closePage, which finds the page
                // again by class.
                addPageQueue(old.getClass(), null, true);
                return result;
            }

            if (!specificPages.isEmpty()) {
                if (old == specificPages.peek()) {
                    old = specificPages.pop();
                    Page targetPage = getCurrentPage();
                    if (targetPage != null) {
                        switchPage(old, targetPage, true);
                    } else {
                        old.onPause();
                        old.onStop();
                        removeView(old.getView());
                        old.onDestroyView();
                        // 打开通过mainpage的控制，pop不做改动
                        openPage(MainPage.class);
                    }
                    result = true;
                }
            } else if (!pages.isEmpty() && (pages.size() != 1 && old == pages.peek())) {
                old = pages.pop();
                Page targetPage = pages.peek();
                switchPage(old, targetPage, true);
                result = true;
            }
            return result;
        }
    }

    /**
     * 关闭一个界面
     */
    public void closePage(Class<? extends Page> pageClass) {
        Page old = findPage(pageClass);
        removePage(old);
    }

    /**
     * 移除一个Page
     *
     * @param old 移除的Page
     */
    public void removePage(Page old) {
        // Unlike popPage, this can remove pages below the top; only a page that is actually
        // current goes through popPage and its transition.
        if (old != null) {
            if (old instanceof SpecificPage) {
                if (specificPages.isEmpty()) {
                    return;
                }
                if (specificPages.peek() == old) {
                    popPage(old);
                    return;
                } else {
                    specificPages.remove(old);
                }
            } else {
                if (pages.isEmpty()) {
                    return;
                }
                // An ordinary top page that specific pages cover is removed directly, because
                // popPage would refuse it.
                if (pages.peek() == old && specificPages.isEmpty()) {
                    popPage(old);
                    return;
                } else {
                    pages.remove(old);
                }
            }
            Page targetPage = null;
            // If a float page is now current, a back switch from the removed page resumes the top
            // non-float page; otherwise the removed view is just detached and destroyed.
            if (getCurrentPage() instanceof FloatPage) {
                targetPage = getTopNonFloatPage();
            }

            if (targetPage != null) {
                switchPage(old, targetPage, true);
            } else {
                removeView(old.getView());
                old.onDestroyView();
            }
        }
    }

    private Page getTopNonFloatPage() {
        // Prefers specific pages, then ordinary ones, scanning each stack from top to bottom.
        Page page = null;if (!specificPages.isEmpty()) {
            page = findTopNonFloatPage(specificPages);
        }

        if (page == null && !pages.isEmpty()) {
            page = findTopNonFloatPage(pages);
        }
        return page;
    }

    private Page findTopNonFloatPage(Stack<? extends Page> ps) {
        for (int i = ps.size() - 1; i >= 0; i--) {
            Page page = ps.get(i);
            if (!(page instanceof FloatPage)) {
                return page;
            }
        }
        return null;
    }

    /**
     * 清空所有的界面
     */
    public void resetPages() {
        clearAllPages();
    }

    public void clearPageQueue() {
        pageQueue.clear();
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Clearing the static instance makes the next getInstance build a fresh manager; IdlePolicy is
     * torn down and observers are dropped too.
     */
    public void destroy() {
        LogUtils.debug2(TAG, "PageManager:destroy()");
        clearAllPages();
        container = null;
        instance = null;
        animating = false;
        transitionListener = null;
        IdlePolicy.getInstance().destroy();
        deleteObservers();
    }

    public void clearAllPages() {
        // Only the visible page is paused and stopped before destruction. For example, with two
        // specific and three ordinary pages, only the top specific page gets onPause and onStop,
        // while all five get onDestroyView.
        int specificLens = 0;
        if (specificPages != null) {
            specificLens = specificPages.size();
            for (int i = specificLens - 1; i >= 0; i--) {
                Page old = specificPages.pop();
                if (i == specificLens - 1) {
                    old.onPause();
                    old.onStop();
                }
                old.onDestroyView();
            }
            specificPages.clear();
        }

        if (pages != null) {
            int lens = pages.size();
            for (int i = lens - 1; i >= 0; i--) {
                Page old = pages.pop();
                // 只有当specificPages为空的时候, 才能暂停,关闭界面状态
                if (i == lens - 1 && specificLens == 0) {
                    old.onPause();
                    old.onStop();
                }
                old.onDestroyView();
            }
            pages.clear();
        }
        clearContainer();
    }



    /**
     * Observable notifies only after setChanged, so these two calls must stay paired.
     */
    private void notifyPageChanged() {
        setChanged();
        notifyObservers();
    }

    private Object getContext() {
        // With no container this throws NullPointerException, which createPage's general catch
        // turns into a null page.
        return container.getContext();
    }

    /**
     * Also discards deferred requests, so nothing queued before pausing is replayed later.
     */
    public void pause() {
        Page current = getCurrentPage();
        if (current != null) {
            current.onPause();
        }

        pageQueue.clear();
    }

    public void resume() {
        Page current = getCurrentPage();
        if (current != null) {
            current.onResume();
        }
    }

    private void bringViewToFront(View v) {
        if (container != null) {
            // Removing first avoids addView's error for a child that already has a parent; addView
            // with no index appends the view, so it is drawn on top.
            container.removeView(v);
            container.addView(v);
        }
    }

    private void insertView(View v, int index) {
        if (container != null) {
            container.removeView(v);
            container.addView(v, index);
        }
    }

    private void removeView(View v) {
        if (container != null) {
            container.removeView(v);
        }
    }

    private void clearContainer() {
        if (container != null) {
            container.removeAllViews();
        }
    }

    /**
     * Shared listener for outgoing animations; it finishes the outgoing page once its animation
     * ends, then replays one queued request.
     */
    class PageTransitionListener implements Animator.AnimatorListener {
        private Page page;
        private boolean isBack;

        public void setPage(Page page, boolean back) {
            // A page still held from an earlier transition has its view detached before the
            // reference is replaced.
            if (this.page != null) {
                removeView(this.page.getView());
            }
            this.page = page;
            isBack = back;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // The flag is raised here when the animator starts, not in switchPage.
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Posted rather than run inline, so the stack changes happen after the animator's end
            // dispatch completes.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onAnimationFinished();
                }
            });
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        private void onAnimationFinished() {
            synchronized (LOCK) {
                animating = false;
                // If the page was already destroyed, it is left alone, but queued requests are
                // still replayed.
                if (page != null && !page.mIsDestroy) {
                    // After a forward switch the page is only stopped and detached and stays in
                    // its stack; after a back switch it is also destroyed and the reference is
                    // cleared.
                    page.onStop();
                    View v = page.getView();
                    if (container != null) {
                        removeView(v);
                    }

                    if (isBack) {
                        page.onDestroyView();
                        page = null;
                        isBack = false;
                    }
                }
                LogUtils.debug2(TAG, "destroyCurrentPage mPageQueue = "
                        + pageQueue.size());
                // Only the oldest entry is replayed; if it starts another animation, the next
                // entry waits for that animation to end.
                if (pageQueue != null && pageQueue.size() > 0) {
                    PageInfo pageInfo = pageQueue.get(0);
                    pageQueue.remove(pageInfo);
                    LogUtils.debug2(TAG, "destroyCurrentPage changePage = "
                            + pageInfo.mPageClass + ", " + pageInfo.mIsBack);
                    // Back entries replay as closePage by class, and forward entries replay as
                    // openPage with the stored arguments.
                    if (pageInfo.mIsBack) {
                        closePage(pageInfo.mPageClass);
                    } else {
                        openPage(pageInfo.mPageClass, pageInfo.mArguments);
                    }
                }
            }
        }
    }
}
