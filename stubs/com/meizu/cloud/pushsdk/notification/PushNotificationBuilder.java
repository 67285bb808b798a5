/*
 * Stand-in for the Meizu push SDK's notification builder: it takes the status-bar icon the
 * receiver sets and does nothing with it.
 */
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
    public void setmStatusbarIcon(int icon) {
    }
}
