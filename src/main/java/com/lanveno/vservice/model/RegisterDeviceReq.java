/*
 * Request body for registering this device: the constructor fills the manufacturer, model and
 * operating-system fields from DeviceInfo, while the two device_token fields stay null until a
 * caller assigns them.
 */
package com.lanveno.vservice.model;

import android.content.Context;

import com.lanveno.common.util.DeviceInfo;

public class RegisterDeviceReq {
    public String device_token;
    public String device_token_type;
    public String manu;
    public String model;
    public String os_name;
    public String os_ver_name;
    public String os_ver_code;
    public String os_build_time;

    public RegisterDeviceReq(Context context) {
        init();
    }

    private void init() {
        manu = DeviceInfo.getManufacturer();
        model = DeviceInfo.getModel();
        os_name = DeviceInfo.getOsName();
        os_ver_name = DeviceInfo.getOsVersionName();
        os_ver_code = DeviceInfo.getOsVersionCode();
        os_build_time = DeviceInfo.getOsBuildTime();
    }
}
