/*
 * Wraps an app update response as an event payload; the result stays null until setResult is
 * called.
 */
package com.belrerio.mema.eventbus;

import com.belrerio.mema.network.bean.response.AppUpdateResponse;

/**
 * app升级结果回复
 */
public class AppUpdateEvent {
    private AppUpdateResponse result;

    public AppUpdateResponse getResult() {
        return result;
    }

    public void setResult(AppUpdateResponse result) {
        this.result = result;
    }
}
