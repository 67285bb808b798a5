package com.velroto.superyellowpage.modelbean;

/**
 * How users flagged a number: the flag label and how many users gave it.
 */
public class TelephoneFlag {
    private String type;
    private int num;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    @Override
    public String toString() {
        return "TelephoneFlag{type=" + type + ", num=" + num + "}";
    }
}
