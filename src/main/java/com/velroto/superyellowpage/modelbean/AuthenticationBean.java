package com.velroto.superyellowpage.modelbean;

/**
 * Result of an account activation; status 0 means activated.
 */
public class AuthenticationBean {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
