/*
 * Carries all locations as one string; nothing here splits or parses it.
 */
package com.belrerio.mema.network.bean.request;

public class LocationsRequest {
    private String locations;

    public void setLocations(String locations) {
        this.locations = locations;
    }
}
