/*
 * Third-party platform codes; the values 1, 2 and 4 are distinct powers of two.
 */
package com.belrerio.mema.constant;

public interface ThirdPlatformType {
    int strava = 1;
    int kommoot = 2;
    int tp = 4;
}
