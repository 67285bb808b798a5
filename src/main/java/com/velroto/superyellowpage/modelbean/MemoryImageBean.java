/*
 * Pairs a shop id and an image URL with the image bytes; all three are set once in the constructor
 * and read through getters.
 */
package com.velroto.superyellowpage.modelbean;

/**
 * A shop's large image: its URL and the cached bytes.
 */
public class MemoryImageBean {
    private String shopId;
    private String imageUrl;
    private byte[] logo_binary;

    public MemoryImageBean(String shopId, String imageUrl, byte[] logoBinary) {
        this.shopId = shopId;
        this.imageUrl = imageUrl;
        // Keeps the caller's array itself, not a copy.
        this.logo_binary = logoBinary;
    }

    public String getShopId() {
        return shopId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public byte[] getLogo_binary() {
        return logo_binary;
    }
}
