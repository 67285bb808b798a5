/*
 * Holds a number, the mark placed on it and an int upload state, with a toString for logging.
 */
package com.velroto.superyellowpage.modelbean;

/**
 * A user mark on a number and whether it was uploaded (1) or not (0).
 */
public class TagTelephone {
    private String number;
    private String markTag;
    /**
     * A new object reads 0, the not-uploaded state, and setUploaded accepts any int without
     * checking it.
     */
    private int uploaded;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMarkTag() {
        return markTag;
    }

    public void setMarkTag(String markTag) {
        this.markTag = markTag;
    }

    public int getUploaded() {
        return uploaded;
    }

    public void setUploaded(int uploaded) {
        this.uploaded = uploaded;
    }

    @Override
    public String toString() {
        return "TagTelephone{number=" + number + ", markTag=" + markTag + ", uploaded=" + uploaded + "}";
    }
}
