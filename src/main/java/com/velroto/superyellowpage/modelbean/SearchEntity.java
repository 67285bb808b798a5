/*
 * Holds the result total and the merchant list of one page. total has only a setter, and the list
 * is returned as it was stored.
 */
package com.velroto.superyellowpage.modelbean;

import java.util.List;

/**
 * One page of a merchant search.
 */
public class SearchEntity {
    private int total;
    private List<RecognitionTelephone> merchants;

    public void setTotal(int total) {
        this.total = total;
    }

    public List<RecognitionTelephone> getMerchants() {
        return merchants;
    }

    public void setMerchants(List<RecognitionTelephone> merchants) {
        this.merchants = merchants;
    }
}
