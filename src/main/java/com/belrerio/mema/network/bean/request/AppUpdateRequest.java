/*
 * Holds the client's area type, client type and version as three strings set by the caller.
 */
package com.belrerio.mema.network.bean.request;

public class AppUpdateRequest {
    private String areaType;
    private String clientType;
    /**
     * The version is an opaque String here, and no comparison or parsing happens in this class.
     */
    private String clientVersion;

    public void setAreaType(String areaType) {
        this.areaType = areaType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }
}
