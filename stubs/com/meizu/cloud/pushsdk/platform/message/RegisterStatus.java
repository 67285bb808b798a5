/* Stand-in for the Meizu push SDK's RegisterStatus: a status reply of the push platform (code and message). */
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus {
    public String code;
    public String message;

    @Override
    public String toString() {
        return "RegisterStatus{code=" + code + ", message=" + message + "}";
    }
}
