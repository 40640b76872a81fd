package com.belrerio.mema.base;

/**
 * Defines callbacks for permission request results by group, where some groups report only success
 * and others report both outcomes.
 */
public interface PermissionCallBack {

    void onGetCallSuccess();
    void onGetCallFail();
    void onGetAlbumSuccess();
    void onGetAlbumFail();
    void onGetStorageSuccess();
    void onGetCameraSuccess();
    void onGetCameraFail();
    void onGetLocSuccess();
    void onGetRecordSuccess();
    void onGetLocAndStorageSuccess();
    void onGetBleAndLocSuccess();

}
