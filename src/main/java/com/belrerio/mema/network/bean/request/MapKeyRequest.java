/*
 * Holds mapType and phoneType strings and has no session field, unlike most requests here.
 */
package com.belrerio.mema.network.bean.request;

public class MapKeyRequest {
    private String mapType;
    private String phoneType;

    public void setMapType(String mapType) {
        this.mapType = mapType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }
}
