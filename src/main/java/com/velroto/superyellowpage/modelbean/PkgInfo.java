/*
 * Holds a version and a URL with a toString. ver is an int, so versions compare numerically, and
 * 10 ranks above 9.
 */
package com.velroto.superyellowpage.modelbean;

/**
 * An offline data package: version and download URL.
 */
public class PkgInfo {
    private int ver;
    private String pkgUrl;

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public String getPkgUrl() {
        return pkgUrl;
    }

    public void setPkgUrl(String pkgUrl) {
        this.pkgUrl = pkgUrl;
    }

    @Override
    public String toString() {
        return "PkgInfo{ver=" + ver + ", pkgUrl=" + pkgUrl + "}";
    }
}
