/* Stand-in for the Meizu push SDK's SubAliasStatus: a status reply of the push platform (code and message). */
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
    public String code;
    public String message;

    @Override
    public String toString() {
        return "SubAliasStatus{code=" + code + ", message=" + message + "}";
    }
}
