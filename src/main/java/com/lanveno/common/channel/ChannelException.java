/*
 * Checked exception carrying an integer error code, optionally wrapping the throwable that caused
 * it.
 */
package com.lanveno.common.channel;

/**
 * 请求错误异常，包含错误码
 * 
 */
public class ChannelException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Public, and also readable through getErrorCode.
     */
    public final int errorCode;

    public ChannelException(int errorCode) {
        this.errorCode = errorCode;
    }

    public ChannelException(Throwable e, int errorCode) {
        super(e);
        this.errorCode = errorCode;
    }
    
    public int getErrorCode() {
        return errorCode;
    }


}
