/*
 * Holds two ints for a number segment, a city id and an operator type, with a toString for
 * logging.
 */
package com.velroto.superyellowpage.modelbean;

/**
 * City and operator of a mobile number segment.
 */
public class MobileLocation {
    private int cityId;
    /**
     * Both fields read 0 until they are set.
     */
    private int mobileOperatorType;

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getMobileOperatorType() {
        return mobileOperatorType;
    }

    public void setMobileOperatorType(int mobileOperatorType) {
        this.mobileOperatorType = mobileOperatorType;
    }

    @Override
    public String toString() {
        return "MobileLocation{cityId=" + cityId + ", mobileOperatorType=" + mobileOperatorType + "}";
    }
}
