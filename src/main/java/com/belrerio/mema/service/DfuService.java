/*
 * Extends the Nordic DFU base service, supplying only HomeActivity as the activity its
 * notification opens.
 */
package com.belrerio.mema.service;

import android.app.Activity;

import com.belrerio.mema.HomeActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * 码表固件 DFU 升级服务
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return HomeActivity.class;
    }
}
