/*
 * Read-only holder of an advert's two links; both stay null unless filled by reflection.
 */
package com.belrerio.mema.network.bean;

public class AdPictureInfo {
    private String url;
    private String pictureUrl;

    public String getUrl() {
        return url;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
