/* Stand-in for the Meizu push SDK's SubTagsStatus: a status reply of the push platform (code and message). */
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
    public String code;
    public String message;

    @Override
    public String toString() {
        return "SubTagsStatus{code=" + code + ", message=" + message + "}";
    }
}
