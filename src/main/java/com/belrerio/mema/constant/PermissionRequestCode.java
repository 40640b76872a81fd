/*
 * Request codes sent with runtime permission requests, numbered consecutively from 1113 to 1122,
 * so a result callback can tell which request it answers.
 */
package com.belrerio.mema.constant;

public interface PermissionRequestCode {
    int request_coed_ble = 1113;
    int request_coed_loc = 1114;
    int request_coed_camera = 1115;
    int request_loc_storage = 1116;
    int request_code_record = 1117;
    int request_code_ble_loc = 1118;
    int request_coed_album = 1119;
    int request_coed_storage = 1120;
    int request_coed_call = 1121;
    int request_coed_loc_notif = 1122;
}
