package com.velroto.superyellowpage.modelbean;

import java.util.List;

/**
 * Everything stored for a shop: custom menus, reviews and group-buy deals.
 */
public class CustomService {
    private List<CustomMenu> customList;
    private List<Comments> comments;
    private List<Groupon> grouponList;

    public List<CustomMenu> getCustomList() {
        return customList;
    }

    public void setCustomList(List<CustomMenu> customList) {
        this.customList = customList;
    }

    public List<Comments> getComments() {
        return comments;
    }

    public void setComments(List<Comments> comments) {
        this.comments = comments;
    }

    public List<Groupon> getGrouponList() {
        return grouponList;
    }

    public void setGrouponList(List<Groupon> grouponList) {
        this.grouponList = grouponList;
    }
}
