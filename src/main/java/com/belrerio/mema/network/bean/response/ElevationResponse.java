/*
 * Holds one elevation as a double and, unlike the other responses here, lets it be set as well as
 * read.
 */
package com.belrerio.mema.network.bean.response;

public class ElevationResponse {
    private double elevation;

    public double getElevation() {
        return elevation;
    }

    public void setElevation(double elevation) {
        this.elevation = elevation;
    }
}
