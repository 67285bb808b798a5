/*
 * Holds one shop review as plain fields: who wrote it, when, an excerpt, an overall rating and
 * three sub-ratings, plus links to the full review and to more reviews. Every field except source
 * and source_logo has a getter; those two can only be set.
 */
package com.velroto.superyellowpage.modelbean;

/**
 * A review of a shop.
 */
public class Comments {
    /**
     * count is kept as a String, not a number, so callers parse it before doing arithmetic.
     */
    private String count;
    /**
     * The URL fields are plain strings, and nothing here checks that they are valid links.
     */
    private String more_reviews_url;
    private String review_id;
    /**
     * user_nickname and text_excerpt are stored as given, and the excerpt length is not limited
     * here.
     */
    private String user_nickname;
    /**
     * created_time is a long and reads 0 when it was never set.
     */
    private long created_time;
    private String text_excerpt;
    /**
     * The four ratings are doubles that default to 0.0, so an unset rating cannot be told apart
     * from a rating of zero.
     */
    private double review_rating;
    private double product_rating;
    private double decoration_rating;
    private double service_rating;
    private String review_url;
    private String source;
    private String source_logo;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getMore_reviews_url() {
        return more_reviews_url;
    }

    public void setMore_reviews_url(String more_reviews_url) {
        this.more_reviews_url = more_reviews_url;
    }

    public String getReview_id() {
        return review_id;
    }

    public void setReview_id(String review_id) {
        this.review_id = review_id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public long getCreated_time() {
        return created_time;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }

    public String getText_excerpt() {
        return text_excerpt;
    }

    public void setText_excerpt(String text_excerpt) {
        this.text_excerpt = text_excerpt;
    }

    public double getReview_rating() {
        return review_rating;
    }

    public void setReview_rating(double review_rating) {
        this.review_rating = review_rating;
    }

    public double getProduct_rating() {
        return product_rating;
    }

    public void setProduct_rating(double product_rating) {
        this.product_rating = product_rating;
    }

    public double getDecoration_rating() {
        return decoration_rating;
    }

    public void setDecoration_rating(double decoration_rating) {
        this.decoration_rating = decoration_rating;
    }

    public double getService_rating() {
        return service_rating;
    }

    public void setService_rating(double service_rating) {
        this.service_rating = service_rating;
    }

    public String getReview_url() {
        return review_url;
    }

    public void setReview_url(String review_url) {
        this.review_url = review_url;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSource_logo(String source_logo) {
        this.source_logo = source_logo;
    }
}
