/*
 * Carries a single showType string, which is null until setShowType runs.
 */
package com.belrerio.mema.network.bean.request;

public class QueryWebUrlRequest {
    private String showType;

    public void setShowType(String showType) {
        this.showType = showType;
    }
}
