/*
 * Carries only productNo, an int that stays 0 when it is never set.
 */
package com.belrerio.mema.network.bean.request;

public class GetLDevicePageInfoRequest {
    private int productNo;

    public void setProductNo(int productNo) {
        this.productNo = productNo;
    }
}
