/*
 * Holds two broadcast action strings whose values equal their own names.
 */
package com.belrerio.mema.constant;

public interface BroadcastConstant {
    String ACTION_GET_LOC_PR="ACTION_GET_LOC_PR";
    String ACTION_GET_BLE_PR="ACTION_GET_BLE_PR";
}
