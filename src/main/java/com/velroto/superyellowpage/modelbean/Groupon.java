/*
 * Holds one group-buy deal with a getter and setter for each field: text and links, place and
 * category labels, three flags, three money amounts, a start and end time, and a bought count.
 * Setters store values as given, with no range or order checks.
 */
package com.velroto.superyellowpage.modelbean;

/**
 * A group-buy deal of a shop.
 */
public class Groupon {
    /**
     * id is a String, so ids compare as text, not as numbers.
     */
    private String id;
    private String title;
    private String shortTitle;
    private String url;
    private String wapUrl;
    private String detail;
    /**
     * city is a free-text label and is not tied to the int id of the City bean.
     */
    private String city;
    private String source;
    private String category;
    private String subCategory;
    private String logo;
    /**
     * Booleans default to false, so a deal built without setSoldOut reads as still available.
     */
    private boolean soldOut;
    private boolean refund;
    private boolean reservation;
    /**
     * rebate, price and value are binary doubles, so an amount such as 0.1 is stored only
     * approximately and sums can drift by tiny amounts.
     */
    private double rebate;
    private double price;
    private double value;
    /**
     * startTime and endTime are plain longs with no unit or order enforced here; an endTime below
     * startTime is kept as it is.
     */
    private long startTime;
    private long endTime;
    /**
     * bought starts at 0 and has no bounds, so negative values are accepted.
     */
    private int bought;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWapUrl() {
        return wapUrl;
    }

    public void setWapUrl(String wapUrl) {
        this.wapUrl = wapUrl;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public boolean isSoldOut() {
        return soldOut;
    }

    public void setSoldOut(boolean soldOut) {
        this.soldOut = soldOut;
    }

    public boolean isRefund() {
        return refund;
    }

    public void setRefund(boolean refund) {
        this.refund = refund;
    }

    public boolean isReservation() {
        return reservation;
    }

    public void setReservation(boolean reservation) {
        this.reservation = reservation;
    }

    public double getRebate() {
        return rebate;
    }

    public void setRebate(double rebate) {
        this.rebate = rebate;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getBought() {
        return bought;
    }

    public void setBought(int bought) {
        this.bought = bought;
    }
}
