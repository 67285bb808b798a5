/*
 * Holds one snapshot of battery readings as public fields. create returns a new instance already
 * passed through reset, and toString prints every field on one line for logging.
 */
package com.lanveno.common.battery;

import android.content.Context;
import android.os.BatteryManager;

public class BatteryStatus {
    public int status;
    public int health;
    public boolean present;
    public int level;
    public int scale;
    public int iconSmall;
    public int plugged;
    public int voltage;
    public int temperature;
    public String technology;

    public static BatteryStatus create(Context context) {
        BatteryStatus tmpStatus = new BatteryStatus();
        tmpStatus.reset();
        return tmpStatus;
    }

    /**
     * Status and health become the platform's unknown constants, present becomes false, each
     * numeric reading becomes -1 and technology an empty string. This gives a known starting state
     * before any field is filled in.
     */
    public void reset() {
        status = BatteryManager.BATTERY_STATUS_UNKNOWN;
        health = BatteryManager.BATTERY_HEALTH_UNKNOWN;
        present = false;
        level = -1;
        scale = -1;
        iconSmall = -1;
        plugged = -1;
        voltage = -1;
        temperature = -1;
        technology = "";
    }

    /**
     * The labels carry an m prefix that the field names lack. Every pair ends with "; ", the last
     * one included.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("mStatus=").append(this.status).append("; ");
        sb.append("mHealth=").append(this.health).append("; ");
        sb.append("mPresent=").append(this.present).append("; ");
        sb.append("mLevel=").append(this.level).append("; ");
        sb.append("mScale=").append(this.scale).append("; ");
        sb.append("mIconSmall=").append(this.iconSmall).append("; ");
        sb.append("mPlugged=").append(this.plugged).append("; ");
        sb.append("mVoltage=").append(this.voltage).append("; ");
        sb.append("mTemperature=").append(this.temperature).append("; ");
        sb.append("mTechnology=").append(this.technology).append("; ");
        return sb.toString();
    }
}
