/*
 * Holds power figures for a device: capacity, idle current, screen and radio power, and twelve
 * level scale factors. create builds an instance and fills in the defaults through initDefaults.
 * The plain constructor only allocates the scale array, so every value stays 0 until initDefaults
 * runs. The static range constants each hold a lower and an upper battery level, twelve ranges in
 * all, the same count as the levelScales slots.
 */
package com.lanveno.common.battery;

public class PowerProfile {
    public float batteryCapacity;
    public float[] levelScales;
    public float idleCurrent;
    public float screenOnPower;
    public float radioPower;
    public final static int[] rangeZeroSixty = {0, 60};
    public final static int[] rangeSixtyNinety = {60, 90};
    public final static int[] rangeNinetyNinetyOne = {90, 91};
    public final static int[] rangeNinetyOneNinetyTwo = {91, 92};
    public final static int[] rangeNinetyTwoNinetyThree = {92, 93};
    public final static int[] rangeNinetyThreeNinetyFour = {93, 94};
    public final static int[] rangeNinetyFourNinetyFive = {94, 95};
    public final static int[] rangeNinetyFiveNinetySix = {95, 96};
    public final static int[] rangeNinetySixNinetySeven = {96, 97};
    public final static int[] rangeNinetySevenNinetyEight = {97, 98};
    public final static int[] rangeNinetyEightNinetyNine = {98, 99};
    public final static int[] rangeNinetyNineHundred = {99, 100};

    public PowerProfile() {
        // Twelve slots, indexes 0 to 11, all written by initDefaults.
        levelScales = new float[12];
    }

    public static PowerProfile create() {
        PowerProfile obj = new PowerProfile();
        obj.initDefaults();
        return obj;
    }

    /**
     * Overwrites every instance field, including all twelve scale slots. The static range arrays
     * are left untouched.
     */
    public void initDefaults() {
        batteryCapacity = 2500.0f;
        idleCurrent = 1200.0f;
        screenOnPower = 500.0f;
        radioPower = 500.0f;
        levelScales[0] = 1.0f;
        levelScales[1] = 0.6f;
        levelScales[2] = 0.95f;
        levelScales[3] = 0.92f;
        levelScales[4] = 0.89f;
        levelScales[5] = 0.86f;
        levelScales[6] = 0.78f;
        levelScales[7] = 0.68f;
        levelScales[8] = 0.58f;
        levelScales[9] = 0.48f;
        levelScales[10] = 0.3f;
        levelScales[11] = 0.2f;
    }

    /**
     * Only the capacity is printed; the other figures are left out.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("mBatteryCapacity=").append(this.batteryCapacity).append("; ");
        return sb.toString();
    }
}
