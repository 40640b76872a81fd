/*
 * Parses the device's current language and its list of supported language codes, pushes the
 * current one into the shared DeviceSettingBean and hands the list to RxHelper. Then, for four
 * device model checks and only while the stored device has no language set, it maps the phone
 * locale to a device code. It either marks the device as done or sends the new language.
 * parsePacket must fill phoneLanguage, supportList and deviceSettingBean before setDevLanguage
 * runs, because that method reads all three.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.MyApplication;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.base.BaseA002ExReceive;
import com.belrerio.mema.ble.bean.DeviceSettingBean;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class LanguageReceive extends BaseA002ExReceive {


    /**
     * These fields are state from the latest packet, which setDevLanguage and toString read after
     * parsePacket has set them.
     */
    private int curLanguage;
    private int totalLanguage;
    private List<Integer> supportList;

    private String phoneLanguage;

    /**
     * Taken from the view model and mutated in place before being reposted; it is null when the
     * view model holds no bean yet.
     */
    private DeviceSettingBean deviceSettingBean;

    public LanguageReceive() {
        super(0x04, 7);
    }

    @Override
    public void parsePacket(byte[] value) {
        curLanguage = value[3] & 0xFF;
        totalLanguage = value[4] & 0xFF;
        supportList = new ArrayList<>();
        phoneLanguage = AppUtils.getLanguageLocal(MyApplication.getInstance());
        // Reads up to totalLanguage codes from byte 5 on and stops early at the array end, so
        // totalLanguage 3 in a 7-byte packet yields only bytes 5 and 6.
        for (int i = 5; i < totalLanguage + 5 && i < value.length; i++) {
            int supportL = value[i];
            supportList.add(supportL);
        }
        logMsg("supportList==" + supportList);
        deviceSettingBean = getDeviceViewModel().getDeviceSettingBean().getValue();
        // Without an existing bean, the current language is not published to the settings holder.
        if (deviceSettingBean != null) {
            deviceSettingBean.setSelectLanguage(curLanguage);
            getDeviceViewModel().getDeviceSettingBean().postValue(deviceSettingBean);
        }

        RxHelper.getEBikeLanguage(supportList);

        logMsg(toString());

        // Runs last so it sees the freshly set supportList, curLanguage and deviceSettingBean.
        setDevLanguage();
    }

    /**
     * 设置设备的默认语言
     */
    private void setDevLanguage() {
        // Stays -1 when the locale has no case below, which leaves the device unchanged.
        int language = -1;
        // Once hasSetLanguage is stored as true, this whole block is skipped on later packets for
        // that device.
        if ((DeviceController.getInstance().isL2Device() || DeviceController.getInstance().isL1Device() || DeviceController.getInstance().isL2PlusDevice() || DeviceController.getInstance().isS2Device()) && !DeviceController.getInstance().getCurrentDevice().getHasSetLanguage()) {
            // Matches exact locale strings from AppUtils.getLanguageLocal: "zh_CN" gives 3 and
            // "en_US" gives 1, while a locale string with no case, such as "en_GB", leaves -1.
            switch (phoneLanguage) {
                case "zh":
                case "zh_CN":
                    language = 3;
                    break;
                case "zh_rTW":
                    language = 10;
                    break;
                case "en":
                case "en_US":
                    language = 1;
                    break;
                case "pl":
                    language = 2;
                    break;
                case "ko":
                    language = 4;
                    break;
                case "es":
                    language = 5;
                    break;
                case "de":
                    language = 6;
                    break;
                case "th":
                    language = 7;
                    break;
                case "ja":
                    language = 8;
                    break;
                case "fr":
                    language = 9;
                    break;
                case "tr":
                    language = 11;
                    break;
                case "ru":
                    language = 12;
                    break;
                case "in":
                    language = 13;
                    break;
                case "ro":
                    language = 14;
                    break;
                case "nl":
                    language = 15;
                    break;
                case "pt":
                    language = 16;
                    break;
                case "it":
                    language = 17;
                    break;
                case "vi":
                    language = 18;
                    break;
            }
            logMsg("app language==" + language);
            if (language != -1) {
                // When the device already shows the phone's language, only the flag is stored and
                // no command is sent.
                if (language == curLanguage) {
                    //设备语言和手机语言一致
                    logMsg("设备语言和手机语言一致");
                    DeviceController.getInstance().getCurrentDevice().setHasSetLanguage(true);
                    DbUtils.updateDevice(DeviceController.getInstance().getCurrentDevice());
                } else {
                    // supportList holds boxed Integers, so contains compares by value against the
                    // autoboxed language code.
                    if (supportList.contains(language)) {
                        //设备支持app的语言
                        logMsg("设备支持手机语言");
                        if (deviceSettingBean != null) {
                            deviceSettingBean.setSelectLanguage(language);
                            getDeviceViewModel().getDeviceSettingBean().postValue(deviceSettingBean);
                        }
                        // Sends the language to the device and then persists the flag, so this
                        // path runs once per device.
                        BleClient.setDeviceLanguage(language);
                        DeviceController.getInstance().getCurrentDevice().setHasSetLanguage(true);
                        DbUtils.updateDevice(DeviceController.getInstance().getCurrentDevice());
                    } else {
                        // The flag stays false here, so the same check repeats on the next
                        // language packet.
                        logMsg("设备不支持手机语言");
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return "LanguageReceive{" +
                "curLanguage=" + curLanguage +
                ", totalLanguage=" + totalLanguage +
                ", supportList=" + supportList +
                ", phoneLanguage='" + phoneLanguage + '\'' +
                '}';
    }
}
