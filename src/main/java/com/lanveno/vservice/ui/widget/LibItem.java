package com.lanveno.vservice.ui.widget;

/**
 * One page of the main frame's pager: its id and its title.
 */
public class LibItem {
    private final int mId;
    private final String mName;

    public LibItem(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
