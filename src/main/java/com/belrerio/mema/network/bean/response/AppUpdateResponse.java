/*
 * Reports whether an update exists as the int isUpgrade, plus a download URL and update text in
 * two forms, content and enContent.
 */
package com.belrerio.mema.network.bean.response;

public class AppUpdateResponse {
    private int isUpgrade;
    private String content;
    private String downloadUrl;
    private String enContent;

    public int getIsUpgrade() {
        return isUpgrade;
    }

    public String getContent() {
        return content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getEnContent() {
        return enContent;
    }
}
