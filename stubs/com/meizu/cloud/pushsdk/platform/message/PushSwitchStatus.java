/* Stand-in for the Meizu push SDK's PushSwitchStatus: a status reply of the push platform (code and message). */
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus {
    public String code;
    public String message;

    @Override
    public String toString() {
        return "PushSwitchStatus{code=" + code + ", message=" + message + "}";
    }
}
