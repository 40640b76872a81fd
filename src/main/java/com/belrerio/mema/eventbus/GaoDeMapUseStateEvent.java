/*
 * Holds one AMapStateResponse in a settable field, so one event object can carry it; result is
 * null until setResult is called.
 */
package com.belrerio.mema.eventbus;

import com.belrerio.mema.network.bean.response.AMapStateResponse;

public class GaoDeMapUseStateEvent {

    private AMapStateResponse result;

    public AMapStateResponse getResult() {
        return result;
    }

    public void setResult(AMapStateResponse result) {
        this.result = result;
    }
}
