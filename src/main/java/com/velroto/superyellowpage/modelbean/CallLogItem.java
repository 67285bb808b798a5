package com.velroto.superyellowpage.modelbean;

/**
 * A number to look up and its call type (1 incoming, 2 outgoing).
 */
public class CallLogItem {
    private String number;
    private int type;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "CallLogItem{number=" + number + ", type=" + type + "}";
    }
}
