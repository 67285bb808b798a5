package com.velroto.superyellowpage.modelbean;

import java.util.List;

/**
 * Home page data: the version of the offline data and its service categories.
 */
public class HomeEntity {
    private int version;
    private List<String> categories;

    public void setVersion(int version) {
        this.version = version;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }
}
