/*
 * Lists the known products, each pairing a numeric index with a product code string. toString
 * returns the code, so printing a constant yields its code.
 */
package com.lanveno.vservice;

public enum ProductType {

    NONE(0, "android_000"), ONEHAND(1, "android_001"), CLOCK(2, "android_204"),;

    private int index = 0;
    private String productCode;

    private ProductType(int index, String code) {
        this.index = index;
        this.productCode = code;
    }

    public String getProductCode() {
        return productCode;
    }

    @Override
    public String toString() {
        return productCode;
    }
}
