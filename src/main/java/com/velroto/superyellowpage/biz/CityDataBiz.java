package com.velroto.superyellowpage.biz;

/**
 * The city list and the version of the offline data kept in it.
 */
public interface CityDataBiz {
    /** The "version" of APP_DB_PATH/city.json, or -1 without one. */
    int getOfflineVersionInCity();

    /** Loads the city list into ApplicationMap, from the service or else from city.json. */
    void requestCityList();
}
