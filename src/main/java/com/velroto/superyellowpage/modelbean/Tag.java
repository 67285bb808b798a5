/*
 * Pairs a string id with a name; both start as null, and toString prints them for logging.
 */
package com.velroto.superyellowpage.modelbean;

/**
 * A tag category: id and name.
 */
public class Tag {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Tag{id=" + id + ", name=" + name + "}";
    }
}
