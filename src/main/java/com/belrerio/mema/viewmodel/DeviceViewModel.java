/*
 * Holds the connected device's state for the UI: one MutableLiveData per device setting, plus
 * public lists, SparseArrays and fields for languages, FIT/GPX file records, sensors, page layout,
 * description text and battery level. The getters return the LiveData holders themselves, so
 * callers both observe and post through them, while the other state is read and written directly
 * through the public fields. clearData() empties the collections, resets the plain fields and
 * posts null to eleven of the holders; init() and onCleared() only write a log line.
 */
package com.belrerio.mema.viewmodel;

import android.util.Log;
import android.util.SparseArray;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.belrerio.mema.bean.DeviceFileEntity;
import com.belrerio.mema.bean.ItemInfo;
import com.belrerio.mema.bean.ItemTypeInfo;
import com.belrerio.mema.bean.L2PageInfo;
import com.belrerio.mema.bean.PageDetailInfo;
import com.belrerio.mema.bean.PageSortInfo;
import com.belrerio.mema.bean.ScanSensorBean;
import com.belrerio.mema.bean.SensorValueBean;
import com.belrerio.mema.ble.bean.AutoLapSetting;
import com.belrerio.mema.ble.bean.AutoLightSensingSetting;
import com.belrerio.mema.ble.bean.AutoOffSetting;
import com.belrerio.mema.ble.bean.AutoPageSetting;
import com.belrerio.mema.ble.bean.AutoRecordSetting;
import com.belrerio.mema.ble.bean.AutoStopSetting;
import com.belrerio.mema.ble.bean.BackLightSetting;
import com.belrerio.mema.ble.bean.ChatSetting;
import com.belrerio.mema.ble.bean.DeviceSettingBean;
import com.belrerio.mema.ble.bean.DrinkWaterSetting;
import com.belrerio.mema.ble.bean.ExGoalSetting;
import com.belrerio.mema.ble.bean.LightnessSetting;
import com.belrerio.mema.ble.bean.LocReportSetting;
import com.belrerio.mema.ble.bean.LocTypeSetting;
import com.belrerio.mema.ble.bean.MaintainSetting;
import com.belrerio.mema.ble.bean.NaviDialogSetting;
import com.belrerio.mema.ble.bean.NetworkSetting;
import com.belrerio.mema.ble.bean.SafeLightSetting;
import com.belrerio.mema.ble.bean.SavaPowerSetting;
import com.belrerio.mema.ble.bean.SportModeSetting;
import com.belrerio.mema.ble.bean.StorageInfo;
import com.belrerio.mema.ble.bean.ThemeSetting;
import com.belrerio.mema.ble.bean.VirtualRivalInfo;
import com.belrerio.mema.ble.bean.WarnLightSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备相关的数据
 * 包括所有的配置项
 */
public class DeviceViewModel extends ViewModel {

    /**
     * Each holder starts with a null value until something is set or posted, so observers and
     * getValue() callers must handle null; clearData() posts null to the first eleven of these
     * again.
     */
    private final MutableLiveData<BackLightSetting> backLight = new MutableLiveData<>();
    private final MutableLiveData<AutoOffSetting> autoOff = new MutableLiveData<>();
    private final MutableLiveData<AutoRecordSetting> autoRecord = new MutableLiveData<>();
    private final MutableLiveData<AutoLapSetting> autoLap = new MutableLiveData<>();
    private final MutableLiveData<AutoPageSetting> autoPage = new MutableLiveData<>();
    private final MutableLiveData<AutoStopSetting> autoStop = new MutableLiveData<>();
    private final MutableLiveData<SportModeSetting> sportMode = new MutableLiveData<>();
    private final MutableLiveData<VirtualRivalInfo> virtualRivalInfo = new MutableLiveData<>();
    private final MutableLiveData<ExGoalSetting> exGoalSetting = new MutableLiveData<>();         //运动目标
    private final MutableLiveData<DrinkWaterSetting> drinkWaterSetting = new MutableLiveData<>();
    private final MutableLiveData<MaintainSetting> maintainSetting = new MutableLiveData<>();
    private final MutableLiveData<AutoLightSensingSetting> autoLightSensingSetting = new MutableLiveData<>();
    private final MutableLiveData<ThemeSetting> themeSetting = new MutableLiveData<>();
    private final MutableLiveData<SafeLightSetting> safeLightSetting = new MutableLiveData<>();
    private final MutableLiveData<WarnLightSetting> warnLightSetting = new MutableLiveData<>();
    private final MutableLiveData<LightnessSetting> lightnessSetting = new MutableLiveData<>();
    private final MutableLiveData<NaviDialogSetting> naviDialogSetting = new MutableLiveData<>();
    private final MutableLiveData<LocTypeSetting> locTypeSetting = new MutableLiveData<>();
    private final MutableLiveData<DeviceSettingBean> deviceSettingBean = new MutableLiveData<>();
    /**
     * Both are set to null by clearData(), so readers must handle null after a reset.
     */
    public String enDesc;
    public String chDesc;
    /**
     * Battery level as a plain int; it is 0 both initially and after clearData(), so 0 does not
     * tell an empty battery apart from no reading yet.
     */
    public int currentPower;          //当前设备电量

    /**
     * Returns the holder itself, not a copy, so posting on the result changes what every observer
     * of this ViewModel sees.
     */
    public MutableLiveData<LocReportSetting> getLocReportSetting() {
        return locReportSetting;
    }

    private final MutableLiveData<LocReportSetting> locReportSetting = new MutableLiveData<>();    //位置上报设置

    public MutableLiveData<ChatSetting> getChatSetting() {
        return chatSetting;
    }

    private final MutableLiveData<ChatSetting> chatSetting = new MutableLiveData<>();    //消息提醒设置

    public MutableLiveData<NetworkSetting> getNetWorkSetting() {
        return netWorkSetting;
    }

    private final MutableLiveData<NetworkSetting> netWorkSetting = new MutableLiveData<>();  //联网状态

    public MutableLiveData<SavaPowerSetting> getSavaPowerSetting() {
        return savaPowerSetting;
    }

    private final MutableLiveData<SavaPowerSetting> savaPowerSetting = new MutableLiveData<>();   //省电模式
    /**
     * 支持的语言名称和语言编号
     */
    public List<String> languageNameList = new ArrayList<>();
    public List<String> languageNumList = new ArrayList<>();
    //FIT文件总记录缓存
    public List<DeviceFileEntity> allFitFileList = new ArrayList<>();
    //GPX文件总记录缓存
    public List<DeviceFileEntity> allGPXFileList = new ArrayList<>();
    //等待上传文件列表
    public List<DeviceFileEntity> fitFileUpLoadList = new ArrayList<>();
    public MutableLiveData<SafeLightSetting> getSafeLightSetting() {
        return safeLightSetting;
    }

    public MutableLiveData<WarnLightSetting> getWarnLightSetting() {
        return warnLightSetting;
    }

    public MutableLiveData<LightnessSetting> getLightnessSetting() {
        return lightnessSetting;
    }

    public MutableLiveData<NaviDialogSetting> getNaviDialogSetting() {
        return naviDialogSetting;
    }

    public MutableLiveData<LocTypeSetting> getLocTypeSetting() {
        return locTypeSetting;
    }

    public MutableLiveData<DeviceSettingBean> getDeviceSettingBean() {
        return deviceSettingBean;
    }

    /**
     * Reset to false by clearData(); nothing in this class sets it to true, so callers write it
     * directly.
     */
    public boolean isSendFile = false;  //是否发送文件信息
    /**
     * Separate holders for FIT and GPX storage space; neither is reset by clearData().
     */
    private final MutableLiveData<StorageInfo> fitStorageInfo = new MutableLiveData<>();          //fit文件空间情况
    private final MutableLiveData<StorageInfo> gpxStorageInfo = new MutableLiveData<>();          //GPx空间情况

    public MutableLiveData<StorageInfo> getFitStorageInfo() {
        return fitStorageInfo;
    }
    public MutableLiveData<StorageInfo> getGpxStorageInfo() {
        return gpxStorageInfo;
    }

    public MutableLiveData<SportModeSetting> getSportMode() {
        return sportMode;
    }
    public MutableLiveData<BackLightSetting> getBackLight() {
        return backLight;
    }

    public MutableLiveData<AutoOffSetting> getAutoOff() {
        return autoOff;
    }

    public MutableLiveData<AutoRecordSetting> getAutoRecord() {
        return autoRecord;
    }

    public MutableLiveData<AutoStopSetting> getAutoStop() {
        return autoStop;
    }

    public MutableLiveData<AutoLapSetting> getAutoLap() {
        return autoLap;
    }

    public MutableLiveData<AutoPageSetting> getAutoPage() {
        return autoPage;
    }

    public MutableLiveData<VirtualRivalInfo> getVirtualRivalInfo() {
        return virtualRivalInfo;
    }

    public MutableLiveData<ExGoalSetting> getExGoalSetting() {
        return exGoalSetting;
    }

    public MutableLiveData<DrinkWaterSetting> getDrinkWaterSetting() {
        return drinkWaterSetting;
    }

    public MutableLiveData<MaintainSetting> getMaintainSetting() {
        return maintainSetting;
    }

    public MutableLiveData<AutoLightSensingSetting> getAutoLightSensingSetting() {
        return autoLightSensingSetting;
    }
    public MutableLiveData<ThemeSetting> getThemeSetting() {
        return themeSetting;
    }

    //***************************************传感器相关*******************************************
    public List<SensorValueBean> mSensorList = new ArrayList<>();   //需要显示的传感器和传感器数据（连接后）
    /**
     * Both sensor lists are public and mutable, and clearData() empties them in place, so
     * references handed out earlier see the empty lists.
     */
    public List<ScanSensorBean> mScanList = new ArrayList<>();     //搜索的传感器

    //***************************************页面配置相关*******************************************
    //模式和页面id的对应转换
    public SparseArray<L2PageInfo> modePageMap = new SparseArray<>();
    //页面详情
    public SparseArray<PageDetailInfo> pageDetailInfoMap = new SparseArray<>();
    //存储页面顺序
    public List<PageSortInfo> pageSortInfoList = new ArrayList<>();
    //存储item和对应的数据
    public SparseArray<List<ItemInfo>> itemTypeMap = new SparseArray<>();
    //页面存在的类型列表
    public List<ItemTypeInfo> itemTypeInfoList = new ArrayList<>();
    //每个页面item的布局数据
    public SparseArray<ItemInfo> pageItemMap = new SparseArray<>();

    /**
     * Only writes a log line at error level; it sets up no state, since every field is already
     * initialized at its declaration.
     */
    public void init() {
        Log.e("DeviceViewModel", "init");
    }

    /**
     * Runs when the owning ViewModelStore is cleared; it only logs and does not call clearData(),
     * so the collections are simply dropped along with the instance.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        Log.e("DeviceViewModel", "onCleared");
    }

    /**
     * 清空设备的配置数据
     */
    public void clearData() {
        //支持语言
        languageNameList.clear();
        // Language names and numbers are cleared together, leaving both lists empty but still the
        // same list objects.
        languageNumList.clear();
        //配置项主动清空
        backLight.postValue(null);
        // postValue queues the null for the main thread instead of setting it now, so this method
        // can run on any thread, but getValue() right after it may still return the old setting,
        // and a setValue() made before the queued task runs is overwritten by null. Only the
        // eleven holders from backLight to maintainSetting are reset; the theme, light, location,
        // chat, network, power-saving, storage and DeviceSettingBean holders keep their last
        // values.
        autoOff.postValue(null);
        autoRecord.postValue(null);
        autoLap.postValue(null);
        autoPage.postValue(null);
        autoStop.postValue(null);
        sportMode.postValue(null);
        virtualRivalInfo.postValue(null);
        exGoalSetting.postValue(null);
        drinkWaterSetting.postValue(null);
        maintainSetting.postValue(null);

        //清空文件
        allFitFileList.clear();
        // Cleared in place rather than replaced, so any code still holding these same list objects
        // sees them empty as well.
        allGPXFileList.clear();
        fitFileUpLoadList.clear();
        //清空传感器数据
        mSensorList.clear();
        mScanList.clear();

        //清空描述信息
        enDesc = null;
        chDesc = null;
        //清空电量,初始电量默认设置为0
        currentPower = 0;
        isSendFile = false;

        // Page layout data is emptied as well, so page and item lookups by key return null until
        // the maps are filled again.
        modePageMap.clear();
        pageDetailInfoMap.clear();
        pageSortInfoList.clear();
        itemTypeMap.clear();
        itemTypeInfoList.clear();
        pageItemMap.clear();
    }

    //获取当前设备电量
    public int getCurrentPower() {
        // Same value as the public currentPower field; 0 after clearData() or before any value is
        // written.
        return currentPower;
    }
}
