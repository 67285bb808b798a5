/*
 * Holds one menu entry for a shop: title, subtitle, icon and target URL. All five fields are
 * strings with a getter and a setter each, and all start out null.
 */
package com.velroto.superyellowpage.modelbean;

/**
 * A custom menu entry of a shop.
 */
public class CustomMenu {
    private String title;
    private String subTitle;
    private String icon;
    private String url;
    /**
     * Links the entry to its shop; nothing here checks that it matches an existing shop.
     */
    private String shopId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }
}
