/*
 * Converts raw FIT field values to real units by type code, passing each field's invalid marker
 * through unchanged, and filters GPS fixes that jump too far. The filter keeps its reference fix
 * and its last jump in static fields, so fixes have to arrive in track order, one track at a time.
 */
package com.belrerio.mema.fit;

import com.garmin.fit.Fit;

public class Utils {
    /**
     * Type codes for fitUtils; INVALID, DISTANCE, ALTITUDE and TIME have no case there and come
     * back as a plain cast.
     */
    public static final int UTILS_INVALID = 0;
    public static final int UTILS_TIMESTAMP = 1;
    public static final int UTILS_POSITION = 2;
    public static final int UTILS_DISTANCE = 3;
    public static final int UTILS_ALTITUDE = 4;
    public static final int UTILS_SPEED = 5;
    public static final int UTILS_TIME = 6;
    public static final int UTILS_GRADE = 7;
    public static final int UTILS_VERTICAL_SPEED = 8;

    public static long fitRealTimestamp(long timestamp) {
        if(timestamp == 0xFFFFFFFFL) {
            return 0xFFFFFFFFL;
        }
        // Adds the seconds between the FIT epoch and the Unix epoch.
        return timestamp + 631065600;
    }

    public static int fitRealPosition(int position) {
        if(position == 0x7FFFFFFF) {
            return 0x7FFFFFFF;
        }
        // Semicircles to degrees times 1e7, done in long so position times 1.8e9 can't overflow;
        // e.g. 0x40000000 gives 900000000, i.e. 90 degrees.
        return (int) (position * 180L * 10000000L / 0x7FFFFFFFL);
    }

    public static int fitRealSpeed(double speed) {
        if((int)speed == 0xFFFF) {
            return 0xFFFF;
        }
        return (int) Math.round(speed * 36);
    }

    public static int fitRealVerticalSpeed(double vs) {
        if((int)vs == 0x7FFF) {
            return 0x7FFF;
        }
        return (int) (vs * 3600);
    }

    public static int fitRealGrade(double grade) {
        if(grade == 0x7FFF) {
            return 0x7FFF;
        }
        return (int) (grade * 100);
    }

    public static long fitUtils(double odometer, int type) {
        switch (type) {
            case UTILS_POSITION:
                return fitRealPosition((int) odometer);
            case UTILS_SPEED:
                return fitRealSpeed(odometer);
            case UTILS_TIMESTAMP:
                return fitRealTimestamp((long) odometer);
            case UTILS_GRADE:
                return fitRealGrade(odometer);
            case UTILS_VERTICAL_SPEED:
                return fitRealVerticalSpeed(odometer);
        }
        return (long) odometer;
    }


    private static boolean available = false;
    private static int prevLongitude = 0x7FFFFFFF;
    private static int prevLatitude = 0x7FFFFFFF;
    private static int filterLongitude = 0x7FFFFFFF;
    private static int filterLatitude = 0x7FFFFFFF;

    /**
     * Returns false for a fix flagged invalid (also resetting) or one near the reference; true for
     * the first fix after a reset, an out-of-range fix, or a jump.
     */
    public static boolean filterInvalidPosition(int longitude, int latitude, boolean invalid) {
        if(invalid) {
            available = false;
            return false;
        }

        if(!available) {
            available = true;
            prevLongitude = longitude;
            prevLatitude = latitude;
            filterLongitude = 0x7FFFFFFF;
            filterLatitude = 0x7FFFFFFF;
            return true;
        }

        if((longitude > (180 * 10000000)) || (longitude < (-180 * 10000000)) ||
                (latitude > (90 * 10000000)) || (latitude < (-90 * 10000000)))
            return true;
        // Accepted when both axes are within 1000000 (0.1 degree) of the reference, or either axis
        // is within that of the last jump, since && binds before ||; the accepted fix becomes the
        // new reference.
        if((Math.abs(longitude - prevLongitude) < 1000000) && (Math.abs(latitude - prevLatitude) < 1000000) ||
                (Math.abs(longitude - filterLongitude) < 1000000) || (Math.abs(latitude - filterLatitude) < 1000000)) {
            prevLongitude = longitude;
            prevLatitude = latitude;
            filterLongitude = 0x7FFFFFFF;
            filterLatitude = 0x7FFFFFFF;
            return false;
        }
        filterLongitude = longitude;
        filterLatitude = latitude;
        return true;
    }




}
