/* Stand-in for the Meizu push SDK's notification builder: keeps the status-bar icon it is given. */
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
    private int mStatusbarIcon;

    public void setmStatusbarIcon(int icon) {
        mStatusbarIcon = icon;
    }

    public int getmStatusbarIcon() {
        return mStatusbarIcon;
    }
}
