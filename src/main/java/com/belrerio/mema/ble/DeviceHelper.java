/*
 * Static checks that classify a device by its numeric code string. Single-code methods such as
 * isL2Device test one model, while isNewDevice, isOldDevice, isAboveL1Device and isE1OrL1Device
 * test groups of codes. Each calls equals on a string literal, so a null code makes every method
 * return false.
 */
package com.belrerio.mema.ble;

public class DeviceHelper {

    /**
     * 除了E1、L1和G1
     */
    public static boolean isAboveL1Device(String deviceCode) {
        // Matches seven codes: the ten accepted by isNewDevice without 10301, 10401 and 10501.
        return "10402".equals(deviceCode)
                || "10412".equals(deviceCode)
                || "10403".equals(deviceCode)
                || "10414".equals(deviceCode)
                || "10405".equals(deviceCode)
                || "10406".equals(deviceCode)
                || "20101".equals(deviceCode);
    }

    /**
     * Tests the same code as isE1Device.
     */
    public static boolean isEBikeDevice(String deviceCode) {
        return "10301".equals(deviceCode);
    }

    /**
     * Includes 10101, the code that isM1Device matches, so an M1 device counts as old.
     */
    public static boolean isOldDevice(String deviceCode) {
        return "10101".equals(deviceCode)
                || "10102".equals(deviceCode)
                || "10104".equals(deviceCode);
    }

    /**
     * Union of the codes tested by isE1Device and isL1Device.
     */
    public static boolean isE1OrL1Device(String deviceCode) {
        return "10301".equals(deviceCode)
                || "10401".equals(deviceCode);
    }

    /**
     * Accepts the same ten codes as isNewDevice, so the two methods give equal results for any
     * input.
     */
    public static boolean isNewDevice1(String deviceCode) {
        return "10301".equals(deviceCode)
                || "10401".equals(deviceCode)
                || "10402".equals(deviceCode)
                || "10403".equals(deviceCode)
                || "10414".equals(deviceCode)
                || "10405".equals(deviceCode)
                || "10406".equals(deviceCode)
                || "10412".equals(deviceCode)
                || "10501".equals(deviceCode)
                || "20101".equals(deviceCode);

    }

    public static boolean isG1Device(String deviceCode) {
        return "10501".equals(deviceCode);
    }

    public static boolean isL1Device(String deviceCode) {
        return "10401".equals(deviceCode);
    }

    public static boolean isL2Device(String deviceCode) {
        return "10402".equals(deviceCode);
    }

    public static boolean isL2PlusDevice(String deviceCode) {
        return "10412".equals(deviceCode);
    }

    public static boolean isL3Device(String deviceCode) {
        return "10403".equals(deviceCode);
    }

    public static boolean isS2Device(String deviceCode) {
        return "10406".equals(deviceCode);
    }

    public static boolean isL4Device(String deviceCode) {
        return "10414".equals(deviceCode);
    }

    public static boolean isS1Device(String deviceCode) {
        return "10405".equals(deviceCode);
    }

    public static boolean isM22Device(String deviceCode) {
        return "20101".equals(deviceCode);
    }

    public static boolean isM1Device(String deviceCode) {
        return "10101".equals(deviceCode);
    }

    /**
     * The B1 and B2 codes, 10601 and 10602, belong to none of the group checks above.
     */
    public static boolean isB1Device(String deviceCode) {
        return "10601".equals(deviceCode);
    }

    public static boolean isB2Device(String deviceCode) {
        return "10602".equals(deviceCode);
    }


    public static boolean isNewDevice(String deviceCode) {
        return "10301".equals(deviceCode)
                || "10401".equals(deviceCode)
                || "10402".equals(deviceCode)
                || "10403".equals(deviceCode)
                || "10414".equals(deviceCode)
                || "10405".equals(deviceCode)
                || "10406".equals(deviceCode)
                || "10412".equals(deviceCode)
                || "10501".equals(deviceCode)
                || "20101".equals(deviceCode);
    }

    public static boolean isE1Device(String deviceCode) {
        return "10301".equals(deviceCode);
    }
}
