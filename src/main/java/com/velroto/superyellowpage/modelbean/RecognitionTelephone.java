/*
 * Holds what is known about one number: identity text, its main TelephoneNum and any others, place
 * fields, coordinates, a user flag and risk markers. RecognitionEntityParser fills only some
 * fields; the rest keep Java defaults (null, 0, 0.0) until other code sets them. Most fields have
 * a getter, but weibo, catIds, catNames, favorites and historyTime can only be written and show up
 * only in toString.
 */
package com.velroto.superyellowpage.modelbean;

/**
 * A looked-up number: the business or person it belongs to, its location and flag.
 */
public class RecognitionTelephone {
    private String id;
    private String name;
    /**
     * The parser always stores an object here, so a parsed record never holds null for it.
     */
    private TelephoneNum tel;
    /**
     * null when the record had no otherTels array; otherwise there is one entry per array element,
     * in array order.
     */
    private TelephoneNum[] otherTels;
    private String location;
    private String logo;
    private String largeImage;
    private String website;
    private String address;
    private String weibo;
    private String cityName;
    /**
     * City and district ids are Strings here, unlike the int ids in City and MobileLocation.
     */
    private String cityId;
    private String districtName;
    private String districtId;
    private String intro;
    private String url;
    private String catIds;
    private String catNames;
    /**
     * Stays null unless the record has a flag object with a non-null type.
     */
    private TelephoneFlag flag;
    /**
     * auth and highRisk are read with optInt, so a missing key gives 0.
     */
    private int auth;
    private int highRisk;
    private String slogan;
    private String sloganImg;
    /**
     * dateTime and historyTime are longs with no unit stated here, and the parser fills neither of
     * them.
     */
    private long dateTime;
    /**
     * lat and lng default to 0.0, which is also a valid coordinate, so 0.0 cannot mark an unset
     * position.
     */
    private double lat;
    private double lng;
    private int favorites;
    private long historyTime;
    /**
     * price is text while score is a double, so price must be parsed before it can be compared
     * numerically.
     */
    private String price;
    private double score;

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

    public TelephoneNum getTel() {
        return tel;
    }

    public void setTel(TelephoneNum tel) {
        this.tel = tel;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this record.
     */
    public TelephoneNum[] getOtherTels() {
        return otherTels;
    }

    /**
     * Keeps the passed array, not a copy.
     */
    public void setOtherTels(TelephoneNum[] otherTels) {
        this.otherTels = otherTels;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLargeImage() {
        return largeImage;
    }

    public void setLargeImage(String largeImage) {
        this.largeImage = largeImage;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCatIds(String catIds) {
        this.catIds = catIds;
    }

    public void setCatNames(String catNames) {
        this.catNames = catNames;
    }

    public TelephoneFlag getFlag() {
        return flag;
    }

    public void setFlag(TelephoneFlag flag) {
        this.flag = flag;
    }

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public int getHighRisk() {
        return highRisk;
    }

    public void setHighRisk(int highRisk) {
        this.highRisk = highRisk;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getSloganImg() {
        return sloganImg;
    }

    public void setSloganImg(String sloganImg) {
        this.sloganImg = sloganImg;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setFavorites(int favorites) {
        this.favorites = favorites;
    }

    public void setHistoryTime(long historyTime) {
        this.historyTime = historyTime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    @Override
    public String toString() {
        // otherTels goes through Arrays.toString, which prints null for a null array and formats
        // each element with TelephoneNum.toString; tel and flag print through their own toString
        // or as null.
        return "RecognitionTelephone{id=" + id + ", name=" + name + ", tel=" + tel + ", otherTels=" + java.util.Arrays.toString(otherTels) + ", location=" + location + ", logo=" + logo + ", largeImage=" + largeImage + ", website=" + website + ", address=" + address + ", weibo=" + weibo + ", cityName=" + cityName + ", cityId=" + cityId + ", districtName=" + districtName + ", districtId=" + districtId + ", intro=" + intro + ", url=" + url + ", catIds=" + catIds + ", catNames=" + catNames + ", flag=" + flag + ", auth=" + auth + ", highRisk=" + highRisk + ", slogan=" + slogan + ", sloganImg=" + sloganImg + ", dateTime=" + dateTime + ", lat=" + lat + ", lng=" + lng + ", favorites=" + favorites + ", historyTime=" + historyTime + ", price=" + price + ", score=" + score + "}";
    }
}
