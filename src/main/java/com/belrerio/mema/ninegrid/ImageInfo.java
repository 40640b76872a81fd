/*
 * Holds a mutable pair of URLs: NineGridView loads thumbnailUrl into its grid cells, and
 * NineGridViewClickAdapter passes every bigImageUrl to the full-size viewer.
 */
package com.belrerio.mema.ninegrid;

public class ImageInfo {
    private String bigImageUrl;
    private String thumbnailUrl;

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
