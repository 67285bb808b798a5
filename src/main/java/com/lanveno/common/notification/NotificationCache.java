/*
 * Keeps the cover's notifications in three matching views: all, byPackage and packageOrder.
 * Notifications are matched by getKey, not by object identity. Every removal goes through the
 * private remove. That method updates all three views and both pending lists, and drops a package
 * from byPackage and packageOrder when its last notification goes. Listeners hear each post and
 * each single removal that hit the cache. They also get one batch event after removePackage, or
 * after a flush that had pending rows.
 */
package com.lanveno.common.notification;

import android.service.notification.StatusBarNotification;

import com.lanveno.vservice.event.NotificationParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通知缓存：封面上显示的通知，最新的在前，并按包分组。
 * Only touched on the main thread (VService posts every change there).
 * pendingAdds holds the rows of each package that were laid out in a list; pendingRemovals holds
 * the rows the user has read, which flushPendingRemovals drops from the cache.
 */
public class NotificationCache {

    /**
     * No locking; creation and every change rely on all calls being made on the main thread.
     */
    private static NotificationCache instance = null;

    public static NotificationCache getInstance() {
        if (instance == null) {
            instance = new NotificationCache();
        }
        return instance;
    }

    /** 所有通知，最新的在前 */
    public ArrayList<StatusBarNotification> all = new ArrayList<StatusBarNotification>();
    /** 有通知的包，最近收到通知的在前 */
    public ArrayList<String> packageOrder = new ArrayList<String>();
    /** 每个包的通知，最新的在前 */
    public HashMap<String, ArrayList<StatusBarNotification>> byPackage = new HashMap<String, ArrayList<StatusBarNotification>>();
    /** 每个包中已显示过的通知 */
    public HashMap<String, ArrayList<StatusBarNotification>> pendingAdds = new HashMap<String, ArrayList<StatusBarNotification>>();
    /** 已读、待移除的通知 */
    private ArrayList<StatusBarNotification> pendingRemovals = new ArrayList<StatusBarNotification>();

    /**
     * Every notify loop iterates a copy, so a listener may add or remove itself while being
     * called.
     */
    private ArrayList<NotificationListener> listeners = new ArrayList<NotificationListener>();

    public interface NotificationListener {
        void onNotificationPosted(StatusBarNotification sbn);

        void onNotificationRemoved(StatusBarNotification sbn);

        void onBatchNotificationRemoved();
    }

    /**
     * release clears this list too, and the next getInstance builds a new cache that registers the
     * parser again as its first listener.
     */
    private NotificationCache() {
        // The parser signals new notifications (breath light / screen) as the attention setting says.
        listeners.add(NotificationParser.getInstance());
    }

    public void addListener(NotificationListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NotificationListener listener) {
        listeners.remove(listener);
    }

    /**
     * An update of a notification already cached (same key) replaces it and moves it to the front.
     */
    public void addNotification(StatusBarNotification sbn) {
        // Removing by key first keeps a repost from appearing twice, and also drops its pending
        // entries. E.g. the cache is [A1, B1] and A1 is reposted: remove leaves [B1], then the
        // insert gives [A1', B1], and packageOrder becomes [A, B].
        remove(sbn.getKey());
        String pkg = sbn.getPackageName();
        all.add(0, sbn);
        ArrayList<StatusBarNotification> list = byPackage.get(pkg);
        if (list == null) {
            list = new ArrayList<StatusBarNotification>();
            byPackage.put(pkg, list);
        }
        list.add(0, sbn);
        // Removing the package and inserting it at 0 moves it to the front without duplicating it.
        packageOrder.remove(pkg);
        packageOrder.add(0, pkg);
        for (NotificationListener listener : new ArrayList<NotificationListener>(listeners)) {
            listener.onNotificationPosted(sbn);
        }
    }

    public void removeNotification(StatusBarNotification sbn) {
        // Listeners hear only removals of cached keys. They receive the caller's object, not the
        // cached one.
        if (remove(sbn.getKey())) {
            for (NotificationListener listener : new ArrayList<NotificationListener>(listeners)) {
                listener.onNotificationRemoved(sbn);
            }
        }
    }

    /**
     * Drops every notification of the package, e.g. when its notifications are disabled or it is
     * uninstalled.
     */
    public void removePackage(String pkg) {
        // An unknown package returns without a batch event.
        ArrayList<StatusBarNotification> list = byPackage.get(pkg);
        if (list == null) {
            return;
        }
        // A copy is iterated because remove edits this same list and may drop it from byPackage.
        for (StatusBarNotification sbn : new ArrayList<StatusBarNotification>(list)) {
            remove(sbn.getKey());
        }
        notifyBatchRemoved();
    }

    public void addPendingAdd(StatusBarNotification sbn) {
        ArrayList<StatusBarNotification> list = pendingAdds.get(sbn.getPackageName());
        if (list == null) {
            list = new ArrayList<StatusBarNotification>();
            pendingAdds.put(sbn.getPackageName(), list);
        }
        // A key already present is not added twice. The row stays until remove drops that key or
        // release clears everything.
        if (indexOf(list, sbn.getKey()) < 0) {
            list.add(sbn);
        }
    }

    public void addPendingRemoval(StatusBarNotification sbn) {
        if (indexOf(pendingRemovals, sbn.getKey()) < 0) {
            pendingRemovals.add(sbn);
        }
    }

    /**
     * 移除所有已读的通知
     */
    public void flushPendingRemovals() {
        // With nothing pending, no batch event is sent.
        if (pendingRemovals.isEmpty()) {
            return;
        }
        // A copy is iterated because remove also deletes from pendingRemovals.
        for (StatusBarNotification sbn : new ArrayList<StatusBarNotification>(pendingRemovals)) {
            remove(sbn.getKey());
        }
        // The clear also drops entries whose key was no longer cached, which remove skipped.
        pendingRemovals.clear();
        notifyBatchRemoved();
    }

    public void release() {
        all.clear();
        packageOrder.clear();
        byPackage.clear();
        pendingAdds.clear();
        pendingRemovals.clear();
        listeners.clear();
        // The next getInstance starts a new cache; anyone holding this object keeps an empty one
        // with no listeners.
        instance = null;
    }

    private void notifyBatchRemoved() {
        for (NotificationListener listener : new ArrayList<NotificationListener>(listeners)) {
            listener.onBatchNotificationRemoved();
        }
    }

    /**
     * @return whether a notification with this key was cached
     */
    private boolean remove(String key) {
        int index = indexOf(all, key);
        if (index < 0) {
            return false;
        }
        // The package comes from the cached entry.
        String pkg = all.remove(index).getPackageName();
        ArrayList<StatusBarNotification> list = byPackage.get(pkg);
        if (list != null) {
            list.remove(indexOf(list, key));
            if (list.isEmpty()) {
                byPackage.remove(pkg);
                packageOrder.remove(pkg);
            }
        }
        // The package's pendingAdds list stays in the map even when this leaves it empty.
        ArrayList<StatusBarNotification> adds = pendingAdds.get(pkg);
        if (adds != null) {
            int i = indexOf(adds, key);
            if (i >= 0) {
                adds.remove(i);
            }
        }
        int i = indexOf(pendingRemovals, key);
        if (i >= 0) {
            pendingRemovals.remove(i);
        }
        return true;
    }

    private static int indexOf(ArrayList<StatusBarNotification> list, String key) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }
}
