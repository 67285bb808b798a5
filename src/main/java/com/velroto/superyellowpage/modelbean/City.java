/*
 * Plain holder for a city's numeric id, its name and its area code, with a toString for logging.
 */
package com.velroto.superyellowpage.modelbean;

/**
 * A city of the offline city list; areaCode is without the leading 0.
 */
public class City {
    private int id;
    private String name;
    /**
     * Until set, id reads 0 and name and areaCode read null.
     */
    private String areaCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    @Override
    public String toString() {
        return "City{id=" + id + ", name=" + name + ", areaCode=" + areaCode + "}";
    }
}
