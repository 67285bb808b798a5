/*
 * Holds a latitude, a longitude and an optional PkgInfo; YellowPageApiImpl builds it from the
 * location reply.
 */
package com.velroto.superyellowpage.modelbean;

/**
 * A device location and the data package for it.
 */
public class VelrotoLocation {
    private double latitude;
    private double longitude;
    /**
     * null when the reply had no pkgInfo object, so callers check it before reading the version or
     * the URL.
     */
    private PkgInfo pkgInfo;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public PkgInfo getPkgInfo() {
        return pkgInfo;
    }

    public void setPkgInfo(PkgInfo pkgInfo) {
        this.pkgInfo = pkgInfo;
    }

    @Override
    public String toString() {
        // pkgInfo prints through PkgInfo.toString, or as null.
        return "VelrotoLocation{latitude=" + latitude + ", longitude=" + longitude + ", pkgInfo=" + pkgInfo + "}";
    }
}
