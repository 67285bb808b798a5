package com.velroto.superyellowpage.modelbean;

/**
 * Result of an account activation; status 0 means activated.
 */
public class AuthenticationBean {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
