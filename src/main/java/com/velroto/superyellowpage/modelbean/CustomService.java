/*
 * Groups three lists for one shop. It has setters only, and each list stays null until it is set.
 */
package com.velroto.superyellowpage.modelbean;

import java.util.List;

/**
 * Everything stored for a shop: custom menus, reviews and group-buy deals.
 */
public class CustomService {
    private List<CustomMenu> customList;
    private List<Comments> comments;
    private List<Groupon> grouponList;

    public void setCustomList(List<CustomMenu> customList) {
        this.customList = customList;
    }

    public void setComments(List<Comments> comments) {
        this.comments = comments;
    }

    public void setGrouponList(List<Groupon> grouponList) {
        this.grouponList = grouponList;
    }
}
