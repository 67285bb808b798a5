/*
 * Holds one call-log record filled through setters. Only date and duration have getters; number,
 * name, type, time and ring_time can be seen only through toString.
 */
package com.velroto.superyellowpage.modelbean;

/**
 * One call-log entry of a number.
 */
public class CallLogBean {
    private String number;
    private String name;
    private int type;
    private long date;
    /**
     * time and duration are kept as text beside the numeric date, so no arithmetic is done on them
     * here.
     */
    private String time;
    private String duration;
    private int ring_time;

    public void setNumber(String number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setRing_time(int ring_time) {
        this.ring_time = ring_time;
    }

    @Override
    public String toString() {
        // Null strings print as null, and unset numbers print as 0.
        return "CallLogBean{number=" + number + ", name=" + name + ", type=" + type + ", date=" + date + ", time=" + time + ", duration=" + duration + ", ring_time=" + ring_time + "}";
    }
}
