/*
 * Holds one number entry with its description, source, type, flag and ranking;
 * RecognitionEntityParser builds one for the main number of a record and one for each other
 * number.
 */
package com.velroto.superyellowpage.modelbean;

/**
 * One telephone number with its description.
 */
public class TelephoneNum {
    private String telNum;
    private String telDesc;
    /**
     * The parser never sets telSource, so parsed entries leave it null.
     */
    private String telSource;
    /**
     * telType and telRanking are read with optInt, so a missing key gives 0.
     */
    private int telType;
    private String telFlag;
    private int telRanking;

    public String getTelNum() {
        return telNum;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    public String getTelDesc() {
        return telDesc;
    }

    public void setTelDesc(String telDesc) {
        this.telDesc = telDesc;
    }

    public String getTelSource() {
        return telSource;
    }

    public void setTelSource(String telSource) {
        this.telSource = telSource;
    }

    public int getTelType() {
        return telType;
    }

    public void setTelType(int telType) {
        this.telType = telType;
    }

    public String getTelFlag() {
        return telFlag;
    }

    public void setTelFlag(String telFlag) {
        this.telFlag = telFlag;
    }

    public int getTelRanking() {
        return telRanking;
    }

    public void setTelRanking(int telRanking) {
        this.telRanking = telRanking;
    }

    @Override
    public String toString() {
        return "TelephoneNum{telNum=" + telNum + ", telDesc=" + telDesc + ", telSource=" + telSource + ", telType=" + telType + ", telFlag=" + telFlag + ", telRanking=" + telRanking + "}";
    }
}
