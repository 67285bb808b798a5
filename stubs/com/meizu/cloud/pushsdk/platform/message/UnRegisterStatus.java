/* Stand-in for the Meizu push SDK's UnRegisterStatus: a status reply of the push platform (code and message). */
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
    public String code;
    public String message;

    @Override
    public String toString() {
        return "UnRegisterStatus{code=" + code + ", message=" + message + "}";
    }
}
