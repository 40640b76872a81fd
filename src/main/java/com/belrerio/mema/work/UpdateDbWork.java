/*
 * Refreshes a wide set of app data in one pass. doWork calls a fixed sequence of RxHelper requests
 * and starts the ImageModel preload, then returns success without checking any outcome.
 */
package com.belrerio.mema.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.utils.ImageModel;

public class UpdateDbWork extends Worker {

    public UpdateDbWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        RxHelper.getAMapSate();
        //获取最新的固件信息
        RxHelper.upgradeList();
        RxHelper.getEBikeUpgradeList();
        RxHelper.getLDeviceUpgradeList();
        //B1固件更新列表
        RxHelper.getB1DeviceUpgradeList();
        //获取语音语言列表和车轮尺寸列表
        RxHelper.getLanguageAndWheel();
        //设备类型（所有设备类型，心率带，功率计，踏频）
        RxHelper.getSensorList();
        //获取功率区间
        RxHelper.getPowerZone();
        RxHelper.getHrmZone();
        //国家和区域
        RxHelper.getCountryData(1);
        // getCountryData runs twice, first with 1 and then with 2, and the comment above it covers
        // both calls.
        RxHelper.getCountryData(2);

        //获取电助力码表信息
        RxHelper.getEBikePageInfo();
        //l1
        RxHelper.getL1PageInfo();
        //l2
        RxHelper.getL2PageInfo();
        //l3
        RxHelper.getL3PageInfo();
        //l4
        RxHelper.getL4PageInfo();
        //M22
        RxHelper.getM22PageInfo();

        //S1的配置信息
        RxHelper.getS1PageInfo();

        //更新个人资料
        RxHelper.updatePersonInfo();
        //隐私接口
        RxHelper.getPrivacyInfo();
        //电助力语言
        RxHelper.getEBikeLanguage();
        //挂件列表
        RxHelper.getPendant();
        RxHelper.getLevInfo();
        //获取用户等级
        RxHelper.getUserlevel();
        //关注和粉丝
        RxHelper.getFollowCount();
        //等级奖牌
        RxHelper.levelAward();
        RxHelper.getUserInfo();
        RxHelper.getUserMedalTips();
        //获取用户对应的设备信息
        RxHelper.selectUserDeviceInfo();
        //获取用户对应的导航信息
        RxHelper.selectUserNaviInfo();
        //上传等级积分
        RxHelper.setLevelIntegral(1);
        //分享路线图片底图
        RxHelper.getPicList(4);
        //获取第三方授权信息
        RxHelper.getAuthorization();
        //更新语言
        RxHelper.updateLanguage();
        //下载用户头像
        RxHelper.downLoadHead();
        //获取绑定列表
        RxHelper.getBindInfoList();
        //获取系统路线点
        RxHelper.selectSysRoutePoints();
        //获取某型号设备教程
        RxHelper.getDeviceInfoVideo();

        RxHelper.getAppVersion();
        RxHelper.selectTutorialList();
        RxHelper.queryChinaProvinceCity(false);
        // Receives the worker's application context.
        ImageModel.getInstance().preloadAndRegisterContentObserver(getApplicationContext());
        RxHelper.updateTeamUserLatLon();
        // Success is reported no matter what the calls above did, so WorkManager does not retry
        // this job.
        return Result.success();
    }
}
