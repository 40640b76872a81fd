/*
 * Holds a device location as one latLon String rather than separate numbers.
 */
package com.belrerio.mema.network.bean;

public class FindDeviceResponse {
    private String latLon;

    public String getLatLon() {
        return latLon;
    }
}
