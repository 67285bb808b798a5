/*
 * Copies battery broadcasts into the BatteryStatus object held by PowerStateManager, then tells
 * that manager the battery changed. The whole update and the notification run under
 * PowerStateManager.lock, so code holding the same lock never sees a partly written status.
 */
package com.lanveno.vservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.lanveno.common.battery.BatteryStatus;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.manager.PowerStateManager;

public class BatteryInfoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.debug2("UWinPower", "action=" + action);
        synchronized (PowerStateManager.lock) {
            BatteryStatus status = PowerStateManager.getInstance()
                    .getBatteryInfo();
            // Every field is overwritten from the extras; a missing extra becomes 0 or false, and
            // technology becomes null. Level is relative to scale, e.g. level 45 with scale 100
            // means 45 percent.
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                status.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                        0);
                status.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
                        0);
                status.present = intent.getBooleanExtra(
                        BatteryManager.EXTRA_PRESENT, false);
                status.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                status.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                status.iconSmall = intent.getIntExtra(
                        BatteryManager.EXTRA_ICON_SMALL, 0);
                status.plugged = intent.getIntExtra(
                        BatteryManager.EXTRA_PLUGGED, 0);
                status.voltage = intent.getIntExtra(
                        BatteryManager.EXTRA_VOLTAGE, 0);
                status.temperature = intent.getIntExtra(
                        BatteryManager.EXTRA_TEMPERATURE, 0);
                status.technology = intent
                        .getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            } else if (action.equals(Intent.ACTION_BATTERY_LOW)) {

            } else if (action.equals(Intent.ACTION_BATTERY_OKAY)) {

            } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {

            } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                // Clears plugged at once, so the status reads as unplugged before the next
                // ACTION_BATTERY_CHANGED arrives.
                status.plugged = 0;
            }

            LogUtils.trace2("UWinPower", "BatteryInfo: " + status);

            // Runs for every action, including those that change no field, and still inside the
            // lock.
            PowerStateManager.getInstance().notifyBatteryChanged();
        }
    }
}
