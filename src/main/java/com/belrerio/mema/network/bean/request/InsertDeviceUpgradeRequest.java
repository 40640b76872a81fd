package com.belrerio.mema.network.bean.request;

/**
 * Upgrade record of a bike computer; same fields as InsertLDeviceUpgradeRequest.
 */
public class InsertDeviceUpgradeRequest extends InsertLDeviceUpgradeRequest {
}
