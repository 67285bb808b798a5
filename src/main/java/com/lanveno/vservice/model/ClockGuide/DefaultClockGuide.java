/*
 * Builds the content of a permission guide as six parallel lists (titles, images, hint titles,
 * hint texts, button texts and click actions), where each index is one step: the
 * notification-access step comes first, then the overlay-permission step. When mIsShowInSetting is
 * false, a step appears only if its permission is currently missing, so the lists hold zero, one
 * or two entries. Otherwise both steps always appear. Each getter re-checks both permissions on
 * every call, so the lists line up by index only while permission state does not change between
 * the calls.
 */
package com.lanveno.vservice.model.ClockGuide;

import android.app.Activity;

import com.lanveno.common.notifyaccess.NotificationAccessHelper;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.utils.PlatformUtils;

import java.util.ArrayList;
import java.util.List;

public class DefaultClockGuide extends BaseClockGuide{

    public DefaultClockGuide(Activity activity) {
        super(activity);
    }

    public DefaultClockGuide(Activity activity, boolean isOldGuide) {
        super(activity, isOldGuide);
        mIsOldGuide = false;
    }

    @Override
    public List<Integer> getTitleIds() {
        List<Integer> titleIds = new ArrayList<>(2);
        if (!mIsShowInSetting){
            if (!NotificationAccessHelper.getInstance().isNotificationAccessEnabled(mActivity)) {
                titleIds.add(0);
            }
            if (!PlatformUtils.hasOverlayPermission(mActivity)) {
                titleIds.add(0);
            }
        } else {
            titleIds.add(0);
            titleIds.add(0);
        }
        return titleIds;
    }

    @Override
    public List<Integer> getImageIds() {
        List<Integer> ids = new ArrayList<>(2);
        if (!mIsShowInSetting){
            if (!NotificationAccessHelper.getInstance().isNotificationAccessEnabled(mActivity)) {
                ids.add(getNotificationImageId());
            }
            if (!PlatformUtils.hasOverlayPermission(mActivity)) {
                ids.add(getPermissionImageId());
            }
        } else {
            ids.add(getNotificationImageId());
            ids.add(getPermissionImageId());
        }
        return ids;
    }

    /**
     * Image for the notification-access step, which getImageIds puts first when both steps are
     * shown.
     */
    private int getNotificationImageId(){
        return R.drawable.clock_guide_notification;
    }

    private int getPermissionImageId(){
        return R.drawable.clock_guide_permission;
    }

    @Override
    public List<Integer> getHintTitleIds() {
        List<Integer> texts = new ArrayList<>(2);
        if (!mIsShowInSetting){
            if (!NotificationAccessHelper.getInstance().isNotificationAccessEnabled(mActivity)) {
                texts.add(R.string.clock_guide_open);
            }
            if (!PlatformUtils.hasOverlayPermission(mActivity)) {
                texts.add(R.string.clock_guide_open);
            }
        } else {
            texts.add(R.string.clock_guide_open);
            texts.add(R.string.clock_guide_open);
        }
        return texts;
    }

    @Override
    public List<Integer> getHintContentIds() {
        List<Integer> texts = new ArrayList<>(2);
        if (!mIsShowInSetting){
            if (!NotificationAccessHelper.getInstance().isNotificationAccessEnabled(mActivity)) {
                texts.add(R.string.clock_guide_notification);
            }
            if (!PlatformUtils.hasOverlayPermission(mActivity)) {
                texts.add(R.string.clock_guide_permission);
            }
        } else {
            texts.add(R.string.clock_guide_notification);
            texts.add(R.string.clock_guide_permission);
        }
        return texts;
    }

    @Override
    public List<Integer> getBtnTextIds() {
        List<Integer> texts = new ArrayList<>(2);
        if (!mIsShowInSetting){
            if (!NotificationAccessHelper.getInstance().isNotificationAccessEnabled(mActivity)) {
                texts.add(R.string.new_feature_opt_open);
            }
            if (!PlatformUtils.hasOverlayPermission(mActivity)) {
                texts.add(R.string.new_feature_opt_open);
            }
        } else {
            texts.add(R.string.new_feature_opt_open);
            texts.add(R.string.new_feature_opt_open);
        }
        return texts;
    }

    @Override
    public List<Runnable> getCallbacks() {
        List<Runnable> callbacks = new ArrayList<>(2);
        if (!mIsShowInSetting){
            if (!NotificationAccessHelper.getInstance().isNotificationAccessEnabled(mActivity)) {
                callbacks.add(new Runnable() {
                    @Override
                    public void run() {
                        clockGotoSettingNotification();
                    }
                });
            }
            if (!PlatformUtils.hasOverlayPermission(mActivity)) {
                callbacks.add(new Runnable() {
                    @Override
                    public void run() {
                        gotoPermissionSetting();
                    }
                });
            }
        } else {
            callbacks.add(new Runnable() {
                @Override
                public void run() {
                    clockGotoSettingNotification();
                }
            });
            callbacks.add(new Runnable() {
                @Override
                public void run() {
                    gotoPermissionSetting();
                }
            });
        }
        return callbacks;
    }

    /**
     * Delegates to PlatformUtils.openAppSecurity with the hosting activity, and serves as the
     * action of the overlay-permission step.
     */
    private void gotoPermissionSetting() {
        PlatformUtils.openAppSecurity(mActivity);
    }
}
