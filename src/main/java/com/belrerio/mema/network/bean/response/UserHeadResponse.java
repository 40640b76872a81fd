/*
 * Carries one string, headerUrl, which is null until filled.
 */
package com.belrerio.mema.network.bean.response;

public class UserHeadResponse {
    private String headerUrl;

    public String getHeaderUrl() {
        return headerUrl;
    }
}
