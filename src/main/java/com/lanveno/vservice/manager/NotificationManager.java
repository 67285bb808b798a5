/*
 * Keeps a per-package on/off switch for which apps' notifications the app shows. It persists each
 * switch as an int keyed by package name in the "vkei-notification" preferences. The constructor
 * fills fixed package sets, then a background thread builds the package order from launcher apps
 * plus system packages, reads each saved state, and rewrites the preferences. Message packages
 * default to enabled and go to the front. Public mutators take the shared lock, update memory,
 * save the change, drop cached notifications when needed, and tell registered Callbacks. Hidden
 * phone-related packages share the state of com.android.phone.
 */
package com.lanveno.vservice.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.lanveno.common.notification.NotificationCache;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.utils.PlatformUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 应用通知管理器，用于管理应用通知,读取包信息，黑白名单信息等。
 * 是一个单例，和Activity/广播接受者页面没有关系，不要引用它们。
 */
public class NotificationManager {

    /**
     * volatile makes the unlocked null check in getInstance see a fully built manager.
     */
    private static volatile NotificationManager instance = null;

    /**
     * Double-checked lazy creation; the first call also starts the background package load.
     */
    public static NotificationManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NotificationManager();
                }
            }
        }

        return instance;
    }

    // 按顺序存放包名的列表容器
    public ArrayList<String> packageOrder = new ArrayList<String>();

    // 哪些包启用了，我们已启用的包会存在里面。
    public HashSet<String> enabledPackages = new HashSet<String>();

    /**
     * Packages whose saved state defaults to enabled and that are placed at the front of
     * packageOrder.
     */
    private HashSet<String> messagePackages = new HashSet<String>();
    /**
     * Appended after the launcher apps, even when they have no launcher activity.
     */
    private HashSet<String> systemPackages = new HashSet<String>();
    /**
     * Left out of the launcher-derived order; isNotificationEnabled maps them to
     * com.android.phone.
     */
    private HashSet<String> hiddenPackages = new HashSet<String>();
    /**
     * Packages in this set are skipped entirely by loadPackageState.
     */
    private HashSet<String> ignoredPackages = new HashSet<String>();

    // 监听器容器
    private ArrayList<Callbacks> callbacks = new ArrayList<Callbacks>();

    private Context context = null;
    /**
     * One monitor guards creation, loading, state changes, callback edits and release.
     */
    private static byte[] lock = new byte[0];
    private SharedPreferences prefs;

    // 管理器回调接口
    public interface Callbacks {

        /**
         * @param packageName 已经添加的包名
         */
        void onPackageAdded(String packageName);

        /**
         * @param packageName 已经移除的包名
         */
        void onPackageRemoved(String packageName);

        /**
         * @param packageName 更改状态的包名
         * @param enabled     是否已经允许该包的通知。
         */
        void onPackageEnableChanged(String packageName, boolean enabled);
    }

    private NotificationManager() {
        context = VAppImpl.getApp().getContext();

        // 保存包通知的状态
        prefs = context.getSharedPreferences("vkei-notification", Context.MODE_PRIVATE);

        // These sets must be filled before the load thread starts, because loadPackages reads
        // them.
        initMessagePackages();
        initSystemPackages();
        initHiddenPackages();
        initReserved();

        // 开启另一个线程加载包信息
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the caller's thread. It takes lock, so when the manager is built inside
                // getInstance, loading waits until getInstance releases the lock.
                loadPackages();
            }
        }).start();
    }

    /**
     * 添加一些消息提示的包名
     */
    private void initMessagePackages() {
        // The default-enabled messaging apps depend on whether the device locale is Chinese.
        if (PlatformUtils.isNonChineseLocale()) {
            messagePackages.add("com.facebook.katana");           // Facebook
            messagePackages.add("com.twitter.android");           // 推特
            messagePackages.add("com.whatsapp");                  // 全球即时通信
            messagePackages.add("com.google.android.apps.plus");  // Google+
            messagePackages.add("com.instagram.android");         // Instagram
        } else {
            messagePackages.add("com.tencent.mm");                // 微信Wechat
            messagePackages.add("com.tencent.mobileqq");          // QQ
            messagePackages.add("com.sina.weibo");                // 微博
        }

        messagePackages.add("com.android.mms");               // 短信
        messagePackages.add("com.android.phone");             // 通话（电话/联系人）
        // The app's own package is enabled by default and placed first like the other message
        // packages.
        messagePackages.add(context.getPackageName());        // 本应用的包名
    }

    /**
     * 添加一些系统包名普通应用使用的包名
     */
    private void initSystemPackages() {
        // "android" and the phone package are appended after the launcher apps.
        systemPackages.add("android");
        systemPackages.add("com.android.phone");            // 通话（电话/联系人）
    }

    /**
     * 添加不需要显示的包
     */
    private void initHiddenPackages() {
        // The phone entry is both hidden and a system package, so it is missing from the launcher
        // list but still appended by buildPackageOrder.
        hiddenPackages.add("com.android.phone");
        hiddenPackages.add("com.android.dialer");
        hiddenPackages.add("com.android.server.telecom");
    }

    /**
     * 预留
     */
    private void initReserved() {

    }

    /**
     * 读取一个包的通知状态，通过SharedPreferences。
     *
     * @param packageName 包名
     * @param defaultState 获取不到时的默认状态
     * @return 状态是 1(启用) / 0(禁用)，获取不到时为 1 / -1
     */
    private int getSavedState(String packageName, boolean defaultState) {
        // Returns the saved 1 or 0 when present. Otherwise it returns 1 for a default-enabled
        // package, or -1. Only 1 counts as enabled, so -1 acts like 0 in updateOrder.
        int defaultVal = defaultState ? 1 : -1;
        int state = prefs.getInt(packageName, defaultVal);
        return state;
    }

    /**
     * 保存包通知状态到SharedPreferences，
     *
     * @param packageName 包名
     * @param state       状态1(启用) / 0(禁用)
     */
    private void saveState(String packageName, int state) {
        // commit() blocks until the write finishes.
        prefs.edit()
                .putInt(packageName, state)
                .commit();
    }

    /**
     * 移除指定包名的通知状态信息
     *
     * @param packageName 包名
     */
    private void removeSavedState(String packageName) {
        // Used when a package is uninstalled, so its key does not linger.
        prefs.edit()
                .remove(packageName)
                .commit();
    }

    /**
     * 保存所有使用的包信息包括状态
     */
    private void saveAllStates() {
        // 重建信息
        SharedPreferences.Editor editor = prefs.edit();
        // Clearing first drops keys of packages that are no longer in the order. Only packages
        // found in this load survive.
        editor.clear();

        // Every ordered package is written as 1 or 0, replacing any earlier -1 default with an
        // explicit 0.
        final int size = packageOrder.size();
        for (int i = 0; i < size; i++) {
            String pkg = packageOrder.get(i);
            if (enabledPackages.contains(pkg)) {
                // 启用
                editor.putInt(pkg, 1);
            } else {
                // 禁用
                editor.putInt(pkg, 0);
            }
        }

        editor.commit();
    }

    /**
     * 根据参数信息来更新包状态与包排序
     *
     * @param packageName 包名
     * @param state 状态
     * @param added 是否添加到列表最前面
     */
    private void updateOrder(String packageName, int state, boolean added) {
        // Removing before adding keeps each package at most once in both the set and the list.
        enabledPackages.remove(packageName);
        if (state == 1) {
            // 更新为启用状态
            enabledPackages.add(packageName);
        }

        packageOrder.remove(packageName);

        // 处理顺序与位置。
        if (added) {
            // Each front insert goes ahead of the earlier ones. If launcher order is A (message),
            // B, C (message), the list becomes [A], then [A, B], then [C, A, B].
            packageOrder.add(0, packageName);
        } else {
            packageOrder.add(packageName);
        }
    }

    private List<ResolveInfo> queryLauncherActivities() {
        // Matches every activity shown in a launcher, so a package with several such activities
        // appears several times.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(mainIntent, 0);
        return apps;
    }

    /**
     * 构造所有包的排序信息。
     *
     * @return 包名排序列表
     */
    private List<String> buildPackageOrder() {
        List<String> pkgs = new ArrayList<String>();

        List<ResolveInfo> apps = queryLauncherActivities();

        for (int i = 0, size = apps.size(); i < size; i++) {
            String pkg = apps.get(i).activityInfo.packageName;

            // 过滤不需要显示的包
            if (hiddenPackages.contains(pkg)) {
                continue;
            }

            // Remove-then-add keeps one copy per package, at the position of its last occurrence.
            pkgs.remove(pkg);
            pkgs.add(pkg);
        }

        // 所有真正安装的包添加完成以后，添加硬编码中的一些其他包名
        // 但是这些硬编码的包好像会有重复，所以我们先 remove 再添加。
        for (String pkg : systemPackages) {
            // The system set is a HashSet, so these entries are appended in no set order.
            pkgs.remove(pkg);
            pkgs.add(pkg);
        }

        return pkgs;
    }

    private void loadPackages() {
        // Runs under lock so that calls to isNotificationEnabled and the mutators wait until the
        // order and states are complete.
        synchronized (lock) {
            List<String> pkgs = buildPackageOrder();

            for (int i = 0, size = pkgs.size(); i < size; i++) {
                loadPackageState(pkgs.get(i));
            }

            // 保存所有包的状态
            saveAllStates();
        }
    }

    private void loadPackageState(final String packageName) {
        // Ignored packages get no order entry and no state.
        if (ignoredPackages.contains(packageName)) {
            return;
        }

        // 判断包是否存在于我们的消息包中
        boolean isInMsgPkgs = messagePackages.contains(packageName);

        // 读取它之前保存的状态
        boolean defaultState = isInMsgPkgs;
        // Being a message package decides both the default state and front placement.
        int state = getSavedState(packageName, defaultState);

        // 构建包名顺序
        updateOrder(packageName, state, isInMsgPkgs);
    }

    /**
     * 释放管理器，并清除它的所有数据
     */
    public void release() {
        // Clears the lists and most sets, then drops the singleton; the next getInstance builds a
        // new manager and reloads.
        if (instance != null) {
            synchronized (lock) {
                if (instance != null) {
                    // 释放时，清除所有的数据。
                    packageOrder.clear();
                    enabledPackages.clear();
                    messagePackages.clear();
                    systemPackages.clear();
                    ignoredPackages.clear();

                    instance = null;
                }
            }
        }
    }

    /**
     * A null argument throws. A listener already present, compared by identity, is not added
     * again.
     */
    public void addCallbacks(Callbacks callbacks) {
        if (callbacks == null) {
            throw new IllegalArgumentException("callbacks must not be null");
        }

        synchronized (lock) {
            if (indexOfCallbacks(callbacks) < 0) {
                this.callbacks.add(callbacks);
            }
        }
    }

    public void removeCallbacks(Callbacks callbacks) {
        if (callbacks == null) {
            throw new IllegalArgumentException("callbacks must not be null");
        }

        synchronized (lock) {
            int i = indexOfCallbacks(callbacks);
            if (i >= 0) {
                this.callbacks.remove(i);
            }
        }
    }

    /**
     * Compares references with ==, not equals.
     */
    private int indexOfCallbacks(Callbacks callbacks) {
        for (int i = 0, size = this.callbacks.size(); i < size; i++) {
            if (this.callbacks.get(i) == callbacks) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 判断一个指定的包是否已经开启通知
     *
     * @param p 包名
     * @return true：打开，false：关闭
     */
    public boolean isNotificationEnabled(String p) {
        // Waits for the background load to finish if it still holds the lock.
        synchronized (lock) {
            if (hiddenPackages.contains(p)) {
                // 电话相关的包统一使用 com.android.phone 的状态
                p = "com.android.phone";
            }

            // For example, "com.android.dialer" is hidden, so the result is whether
            // com.android.phone is enabled.
            return enabledPackages.contains(p);
        }
    }

    /**
     * 开启一个包的通知，它的通知会让我们的应用显示出来。
     *
     * @param packageName 程序包名
     */
    public void enablePackageNotification(String packageName) {
        // Logging happens before the lock, so it also logs calls that change nothing.
        LogUtils.debug2("UWinNotification", "enablePackageNotification: " + packageName);
        synchronized (lock) {
            // 更新内存中的状态。
            if (!enabledPackages.contains(packageName)) {
                // Only a real change is saved and broadcast; enabling an enabled package does
                // nothing.
                enabledPackages.add(packageName);

                // 保存到 SharedPreferences 中。
                saveState(packageName, 1);

                // 通知其他监听者，一个包的通知状态已经修改了。
                int size = callbacks.size();
                for (int i = 0; i < size; i++) {
                    callbacks.get(i).onPackageEnableChanged(packageName, true);
                }
            }
        }
    }

    /**
     * 关闭一个包的通知。
     *
     * @param packageName 程序包名
     */
    public void disablePackageNotification(String packageName) {
        LogUtils.debug2("UWinNotification", "disablePackageNotification: " + packageName);
        synchronized (lock) {
            if (enabledPackages.contains(packageName)) {
                // 更新内存中的状态
                enabledPackages.remove(packageName);

                // 将关闭的状态保存起来。并清除它以前的缓存
                saveState(packageName, 0);
                // Already cached notifications of a disabled package are dropped.
                NotificationCache.getInstance().removePackage(packageName);

                // 通知其他监听者，一个包的通知状态已经修改了。
                int size = callbacks.size();
                for (int i = 0; i < size; i++) {
                    callbacks.get(i).onPackageEnableChanged(packageName, false);
                }
            }
        }
    }

    /**
     * Loads the new package's state and places it in the order. The state is only written to
     * preferences by the next full save or toggle. Listeners hear about it even when the package
     * is ignored.
     */
    public void handlePackageAdded(String packageName) {
        synchronized (lock) {
            loadPackageState(packageName);

            // 通知其他监听者，一个包已经添加了。
            int size = callbacks.size();
            for (int i = 0; i < size; i++) {
                callbacks.get(i).onPackageAdded(packageName);
            }
        }
    }

    public void handlePackageRemoved(String packageName) {
        synchronized (lock) {
            // Removal of the app's own package is ignored; any other name is dropped from memory,
            // preferences and the notification cache.
            if (packageName == null || !packageName.equals(context.getPackageName())) {
                packageOrder.remove(packageName);
                enabledPackages.remove(packageName);
                removeSavedState(packageName);

                NotificationCache.getInstance().removePackage(packageName);

                // 通知其他监听者，一个包已经移除了。
                int size = callbacks.size();
                for (int i = 0; i < size; i++) {
                    callbacks.get(i).onPackageRemoved(packageName);
                }
            }
        }
    }

    /**
     * 获取包列表中应用的个数。
     *
     * @return 应用个数
     */
    public int getEnabledCount() {
        // Counts every package in the order, enabled or not.
        return packageOrder.size();
    }

    /**
     * 获取隐藏包的列表
     */
    public HashSet<String> getHiddenPackages() {
        // Returns the live set, so changes a caller makes affect later lookups and loads.
        return hiddenPackages;
    }
}
