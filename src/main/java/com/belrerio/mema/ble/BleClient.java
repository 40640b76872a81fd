/*
 * Turns app-level requests for the connected device into command objects and hands each one to the
 * DeviceController singleton, through either sendExData or, for a smaller set of older settings
 * and lookups, sendOldCmd. Most methods build one command from their arguments and send it at
 * once. A few consult shared state first: setSportMode compares against the sport mode held by the
 * device view model, the zone setters check the product number, the level-three page setters ask
 * the controller which device family is connected, and sendGnss reads the current location. The L2
 * and L3 page setters call setSportMode before their own command, so a mode change can go out
 * ahead of the page change.
 */
package com.belrerio.mema.ble;

import com.belrerio.mema.bean.L2PageDetailInfo;
import com.belrerio.mema.bean.PageDetailInfo;
import com.belrerio.mema.ble.bean.AutoLapSetting;
import com.belrerio.mema.ble.bean.AutoLightSensingSetting;
import com.belrerio.mema.ble.bean.AutoPageSetting;
import com.belrerio.mema.ble.bean.AutoRecordSetting;
import com.belrerio.mema.ble.bean.AutoStopSetting;
import com.belrerio.mema.ble.bean.BackLightSetting;
import com.belrerio.mema.ble.bean.CadenceZoneSetting;
import com.belrerio.mema.ble.bean.ChatSetting;
import com.belrerio.mema.ble.bean.ContactSetting;
import com.belrerio.mema.ble.bean.DrinkWaterSetting;
import com.belrerio.mema.ble.bean.ExGoalSetting;
import com.belrerio.mema.ble.bean.FenceSetting;
import com.belrerio.mema.ble.bean.GnssInfo;
import com.belrerio.mema.ble.bean.LightnessSetting;
import com.belrerio.mema.ble.bean.LocReportSetting;
import com.belrerio.mema.ble.bean.LocTypeSetting;
import com.belrerio.mema.ble.bean.MaintainSetting;
import com.belrerio.mema.ble.bean.NaviDialogSetting;
import com.belrerio.mema.ble.bean.NetworkSetting;
import com.belrerio.mema.ble.bean.OpenShareSetting;
import com.belrerio.mema.ble.bean.PhonePairSetting;
import com.belrerio.mema.ble.bean.SafeLightSetting;
import com.belrerio.mema.ble.bean.SavaPowerSetting;
import com.belrerio.mema.ble.bean.ServerSetting;
import com.belrerio.mema.ble.bean.SpeedZoneSetting;
import com.belrerio.mema.ble.bean.SportModeSetting;
import com.belrerio.mema.ble.bean.ThemeSetting;
import com.belrerio.mema.ble.bean.UserIdSetting;
import com.belrerio.mema.ble.bean.VirtualRivalInfo;
import com.belrerio.mema.ble.bean.WarnLightSetting;
import com.belrerio.mema.ble.command.CancelPairCmd;
import com.belrerio.mema.ble.command.ClearFileCmd;
import com.belrerio.mema.ble.command.DelFileCmd;
import com.belrerio.mema.ble.command.DelUserCmd;
import com.belrerio.mema.ble.command.EnterUpdateModeCmd;
import com.belrerio.mema.ble.command.FindDevCmd;
import com.belrerio.mema.ble.command.GetDevInfoCmd;
import com.belrerio.mema.ble.command.MarkFileCmd;
import com.belrerio.mema.ble.command.NaviDialogSettingCmd;
import com.belrerio.mema.ble.command.NotifyGnssCmd;
import com.belrerio.mema.ble.command.OpenShareCmd;
import com.belrerio.mema.ble.command.OtaCmd;
import com.belrerio.mema.ble.command.PairCmd;
import com.belrerio.mema.ble.command.QueryAllPageCmd;
import com.belrerio.mema.ble.command.QueryAutoLapCmd;
import com.belrerio.mema.ble.command.QueryAutoOffCmd;
import com.belrerio.mema.ble.command.QueryAutoPageCmd;
import com.belrerio.mema.ble.command.QueryAutoRecordCmd;
import com.belrerio.mema.ble.command.QueryAutoStopCmd;
import com.belrerio.mema.ble.command.QueryBackLightCmd;
import com.belrerio.mema.ble.command.QueryChatCmd;
import com.belrerio.mema.ble.command.QueryContactCmd;
import com.belrerio.mema.ble.command.QueryDeviceLanguageCmd;
import com.belrerio.mema.ble.command.QueryDrinkWaterCmd;
import com.belrerio.mema.ble.command.QueryExerciseGoalCmd;
import com.belrerio.mema.ble.command.QueryFenceCmd;
import com.belrerio.mema.ble.command.QueryLightnessCmd;
import com.belrerio.mema.ble.command.QueryLocReportCmd;
import com.belrerio.mema.ble.command.QueryLocTypeCmd;
import com.belrerio.mema.ble.command.QueryMaintainCmd;
import com.belrerio.mema.ble.command.QueryNaviDialogCmd;
import com.belrerio.mema.ble.command.QueryNetworkCmd;
import com.belrerio.mema.ble.command.QueryPageSettingCmd;
import com.belrerio.mema.ble.command.QueryPhonePairCmd;
import com.belrerio.mema.ble.command.QueryPwLockStateCmd;
import com.belrerio.mema.ble.command.QuerySafeLightCmd;
import com.belrerio.mema.ble.command.QuerySavePowerCmd;
import com.belrerio.mema.ble.command.QuerySerialNumCmd;
import com.belrerio.mema.ble.command.QueryServerCmd;
import com.belrerio.mema.ble.command.QuerySportModeCmd;
import com.belrerio.mema.ble.command.QueryStorageByTypeCmd;
import com.belrerio.mema.ble.command.QueryThemeCmd;
import com.belrerio.mema.ble.command.QueryUserIdCmd;
import com.belrerio.mema.ble.command.QueryVirtualRivalCmd;
import com.belrerio.mema.ble.command.QueryWarnLightCmd;
import com.belrerio.mema.ble.command.ReadAFlameCmd;
import com.belrerio.mema.ble.command.ReadAllFileCmd;
import com.belrerio.mema.ble.command.ReadCommFilCmd;
import com.belrerio.mema.ble.command.ReadCommonSummaryCmd;
import com.belrerio.mema.ble.command.ReadDevStateCmd;
import com.belrerio.mema.ble.command.ReadFileSummaryCmd;
import com.belrerio.mema.ble.command.ReadMulFlameCmd;
import com.belrerio.mema.ble.command.ReadPowerCrankLenCmd;
import com.belrerio.mema.ble.command.ReplyFileFinishCmd;
import com.belrerio.mema.ble.command.ResetL2PageSettingCmd;
import com.belrerio.mema.ble.command.ResetPageSettingCmd;
import com.belrerio.mema.ble.command.SearchDi2Cmd;
import com.belrerio.mema.ble.command.SearchShiftCmd;
import com.belrerio.mema.ble.command.SendAFlamCmd;
import com.belrerio.mema.ble.command.SendFileSummaryCmd;
import com.belrerio.mema.ble.command.SendMulFlameCmd;
import com.belrerio.mema.ble.command.SetAltitudeCmd;
import com.belrerio.mema.ble.command.SetAutoLapCmd;
import com.belrerio.mema.ble.command.SetAutoLightSensingCmd;
import com.belrerio.mema.ble.command.SetAutoOffCmd;
import com.belrerio.mema.ble.command.SetAutoPageCmd;
import com.belrerio.mema.ble.command.SetAutoRecordCmd;
import com.belrerio.mema.ble.command.SetAutoStopCmd;
import com.belrerio.mema.ble.command.SetBackLightCmd;
import com.belrerio.mema.ble.command.SetCadenceZoneCmd;
import com.belrerio.mema.ble.command.SetChatEnableCmd;
import com.belrerio.mema.ble.command.SetContactsCmd;
import com.belrerio.mema.ble.command.SetDeviceLanguageCmd;
import com.belrerio.mema.ble.command.SetDrinkWaterCmd;
import com.belrerio.mema.ble.command.SetExGoalCmd;
import com.belrerio.mema.ble.command.SetFaultReportCmd;
import com.belrerio.mema.ble.command.SetFenceCmd;
import com.belrerio.mema.ble.command.SetL2PageDetailCmd;
import com.belrerio.mema.ble.command.SetL2PageSortCmd;
import com.belrerio.mema.ble.command.SetL3PageDetailCmd;
import com.belrerio.mema.ble.command.SetL3PageSortCmd;
import com.belrerio.mema.ble.command.SetL4PageDetailCmd;
import com.belrerio.mema.ble.command.SetL4PageSortCmd;
import com.belrerio.mema.ble.command.SetLanguageCmd;
import com.belrerio.mema.ble.command.SetLightnessCmd;
import com.belrerio.mema.ble.command.SetLocReportCmd;
import com.belrerio.mema.ble.command.SetLocTypeCmd;
import com.belrerio.mema.ble.command.SetMaintainCmd;
import com.belrerio.mema.ble.command.SetMessageReminderCmd;
import com.belrerio.mema.ble.command.SetNetworkCmd;
import com.belrerio.mema.ble.command.SetOdoCmd;
import com.belrerio.mema.ble.command.SetPageDetailCmd;
import com.belrerio.mema.ble.command.SetPageSortCmd;
import com.belrerio.mema.ble.command.SetPhonePairCmd;
import com.belrerio.mema.ble.command.SetPowerCrankLenCmd;
import com.belrerio.mema.ble.command.SetPwCmd;
import com.belrerio.mema.ble.command.SetS1PageDetailCmd;
import com.belrerio.mema.ble.command.SetS1PageSortCmd;
import com.belrerio.mema.ble.command.SetSafeLightCmd;
import com.belrerio.mema.ble.command.SetSavaPowerCmd;
import com.belrerio.mema.ble.command.SetServerCmd;
import com.belrerio.mema.ble.command.SetSoundCmd;
import com.belrerio.mema.ble.command.SetSpeedZoneCmd;
import com.belrerio.mema.ble.command.SetSportModeCmd;
import com.belrerio.mema.ble.command.SetTempUnitCmd;
import com.belrerio.mema.ble.command.SetThemeCmd;
import com.belrerio.mema.ble.command.SetTimeFormatCmd;
import com.belrerio.mema.ble.command.SetUnitCmd;
import com.belrerio.mema.ble.command.SetUserIdCmd;
import com.belrerio.mema.ble.command.SetVirtualRivalCmd;
import com.belrerio.mema.ble.command.SetWarnLightCmd;
import com.belrerio.mema.ble.command.SetWarningReminderCmd;
import com.belrerio.mema.ble.command.SetWholeMaintainCmd;
import com.belrerio.mema.ble.command.StopFileSendCmd;
import com.belrerio.mema.ble.command.UnlockCmd;
import com.belrerio.mema.ble.command.VoicePlayCmd;
import com.belrerio.mema.db.entity.DeviceSettingEntity;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.viewmodel.ViewModelHelper;

/**
 * Only static methods and no fields, so nothing is kept between calls here. Each call looks up the
 * controller singleton again, and none of the methods returns a value. Whatever the device answers
 * is not read in this class; a caller that needs the reply cannot get it from these methods.
 */
public class BleClient {

    /**
     * Every query method below follows the same shape. It builds a command with no payload, or
     * only a type code, and hands it off. It returns as soon as the controller has the command,
     * without waiting for an answer.
     */
    public static void queryVirtualRival() {
        QueryVirtualRivalCmd keyCmd = new QueryVirtualRivalCmd();
        DeviceController.getInstance().sendExData(keyCmd);
    }

    public static void queryEGSetting() {
        QueryExerciseGoalCmd cmd = new QueryExerciseGoalCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void queryAllPageSetting() {
        QueryAllPageCmd cmd = new QueryAllPageCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void queryPageSetting() {
        QueryPageSettingCmd cmd = new QueryPageSettingCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void queryDeviceLanguage() {
        QueryDeviceLanguageCmd cmd = new QueryDeviceLanguageCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * The type code goes into the command unchanged. No range or validity check is made here, so
     * any value the caller passes reaches the command constructor.
     */
    public static void queryStorageByType(int type) {
        QueryStorageByTypeCmd cmd = new QueryStorageByTypeCmd(type);
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * The rival info object is passed through without a null check. Any handling of a null or
     * incomplete argument is left to the command constructor.
     */
    public static void setVirtualRival(VirtualRivalInfo virtualRivalInfo) {
        SetVirtualRivalCmd cmd = new SetVirtualRivalCmd(virtualRivalInfo);
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void queryBackLight() {
        QueryBackLightCmd cmd = new QueryBackLightCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void queryAutoOff() {
        QueryAutoOffCmd cmd = new QueryAutoOffCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * Setting objects are forwarded as given. The same holds for every other simple setter in this
     * class that takes a bean and sends it without inspecting it.
     */
    public static void setBackLight(BackLightSetting backLightSetting) {
        SetBackLightCmd setLightCmd = new SetBackLightCmd(backLightSetting);
        DeviceController.getInstance().sendExData(setLightCmd);
    }

    /**
     * The int state is passed through unchecked. Only the command decides how it is encoded.
     */
    public static void setAutoOff(int state) {
        SetAutoOffCmd cmd = new SetAutoOffCmd(state);
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void setAutoRecord(AutoRecordSetting autoRecordSetting) {
        SetAutoRecordCmd autoRecordCmd = new SetAutoRecordCmd(autoRecordSetting);
        DeviceController.getInstance().sendExData(autoRecordCmd);
    }

    public static void setAutoLightSensing(AutoLightSensingSetting autoLightSensingSetting) {
        SetAutoLightSensingCmd autoLightSensingCmd = new SetAutoLightSensingCmd(autoLightSensingSetting);
        DeviceController.getInstance().sendExData(autoLightSensingCmd);
    }

    public static void setAutoStop(AutoStopSetting stopSetting) {
        SetAutoStopCmd cmd = new SetAutoStopCmd(stopSetting);
        DeviceController.getInstance().sendExData(cmd);
    }


    public static void queryAutoRecord() {
        QueryAutoRecordCmd cmd = new QueryAutoRecordCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void queryAutoLap() {
        QueryAutoLapCmd cmd = new QueryAutoLapCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * Single-argument form; it uses the SetAutoLapCmd constructor that takes no reminder flag.
     */
    public static void setAutoLap(AutoLapSetting autoLapSetting) {
        SetAutoLapCmd autoLapCmd = new SetAutoLapCmd(autoLapSetting);
        DeviceController.getInstance().sendExData(autoLapCmd);
    }

    /**
     * Same as the one-argument form, but the isReminder flag is also handed to the command
     * constructor. Whatever the one-argument constructor does by default is not decided here.
     */
    public static void setAutoLap(AutoLapSetting autoLapSetting, boolean isReminder) {
        SetAutoLapCmd autoLapCmd = new SetAutoLapCmd(autoLapSetting,isReminder);
        DeviceController.getInstance().sendExData(autoLapCmd);
    }

    public static void queryAutoPage() {
        QueryAutoPageCmd cmd = new QueryAutoPageCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void queryAutoStop() {
        QueryAutoStopCmd cmd = new QueryAutoStopCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void setAutoPage(AutoPageSetting autoPageSetting) {
        SetAutoPageCmd cmd = new SetAutoPageCmd(autoPageSetting);
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void querySportMode() {
        QuerySportModeCmd cmd = new QuerySportModeCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * Sends a sport-mode change only when the view model already holds a sport-mode setting and
     * its mode differs from the requested one. Only getMode() is read from the argument.
     * Everything else in the command comes from the object obtained from the view model.
     */
    public static void setSportMode(SportModeSetting sportModeSetting) {
        SportModeSetting value = ViewModelHelper.getInstance().getDeviceViewModel().getSportMode().getValue();
        // No sport-mode setting loaded yet means nothing is sent at all. Callers such as the page
        // setters below still go on to send their own command afterwards.
        if (value == null) {
            return;
        }
        // Skipping equal modes avoids resending the same mode. For example, a held mode of 2 and a
        // requested mode of 2 returns here; a held mode of 2 and a requested mode of 3 goes on to
        // send.
        if (value.getMode() == sportModeSetting.getMode()) {
            return;
        }
        // The new mode is written onto the object obtained from the view model, not onto a fresh
        // one. That object, with its other fields as obtained, is what the command is built from.
        value.setMode(sportModeSetting.getMode());
        SetSportModeCmd sportModeCmd = new SetSportModeCmd(value);
        DeviceController.getInstance().sendExData(sportModeCmd);
    }

    public static void setExGoal(ExGoalSetting exGoalSetting) {
        SetExGoalCmd cmd = new SetExGoalCmd(exGoalSetting);
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void queryDrinkWater() {
        QueryDrinkWaterCmd cmd = new QueryDrinkWaterCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void setDrinkWater(DrinkWaterSetting drinkWaterSetting) {
        SetDrinkWaterCmd cmd = new SetDrinkWaterCmd(drinkWaterSetting);
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void queryMaintain() {
        QueryMaintainCmd cmd = new QueryMaintainCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void setMaintain(MaintainSetting maintainSetting) {
        SetMaintainCmd maintainCmd = new SetMaintainCmd(maintainSetting);
        DeviceController.getInstance().sendExData(maintainCmd);
    }

    /**
     * Unlike the other setters, this one takes the stored DeviceSettingEntity itself rather than a
     * setting bean, and passes it straight to the command.
     */
    public static void setWholeMaintain(DeviceSettingEntity setting) {
        SetWholeMaintainCmd cmd = new SetWholeMaintainCmd(setting);
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * Goes through sendOldCmd rather than sendExData. The older settings further down (language,
     * time format, units, sound, reminders, odometer, altitude, Di2 and shift search, crank
     * length) use the same method.
     */
    public static void getDevInfo() {
        GetDevInfoCmd cmd = new GetDevInfoCmd();
        DeviceController.getInstance().sendOldCmd(cmd);
    }

    /**
     * Uses sendOldCmd. enterUpdateMode further down builds a different command and uses
     * sendExData, so the two entry points take different send paths.
     */
    public static void enterOta() {
        OtaCmd keyCmd = new OtaCmd();
        DeviceController.getInstance().sendOldCmd(keyCmd);
    }

    /**
     * Goes through sendExData, while setLanguage below builds SetLanguageCmd and uses sendOldCmd.
     * The two language setters therefore differ in both command class and send path.
     */
    public static void setDeviceLanguage(int language) {
        SetDeviceLanguageCmd cmd = new SetDeviceLanguageCmd(language);
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * Always passes the constant 1 to the command. Callers cannot choose a different value.
     */
    public static void abortFileSend() {
        StopFileSendCmd cmd = new StopFileSendCmd(1);
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * The sport model value goes into the command unchanged. No check against known modes is made
     * here.
     */
    public static void clearFile(int sportModel) {
        ClearFileCmd cmd = new ClearFileCmd(sportModel);
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void resetPageSetting() {
        ResetPageSettingCmd cmd = new ResetPageSettingCmd();
        DeviceController.getInstance().sendExData(cmd);

    }

    /**
     * Requests a switch to the given sport mode first, then sends the reset for that mode.
     */
    public static void resetL2PageSetting(int sportModel) {
        SportModeSetting sportModeInfo = new SportModeSetting();
        sportModeInfo.setMode(sportModel);
        // setSportMode may send nothing: when no mode is loaded, or the mode already matches. The
        // reset command below is sent in every case.
        setSportMode(sportModeInfo);
        ResetL2PageSettingCmd cmd = new ResetL2PageSettingCmd(sportModel);
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * The sort array is handed to the command as given. Its length and contents are not checked
     * here.
     */
    public static void setPageSort(byte[] sort) {
        SetPageSortCmd cmd = new SetPageSortCmd(sort);
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * The mode switch is requested before the sort command is created. For example, a sportModel
     * of 3 while the held mode is 1 hands a mode command to the controller first, then the L2 sort
     * for mode 3.
     */
    public static void setL2PageSort(int sportModel, byte[] sort) {
        SportModeSetting sportModeInfo = new SportModeSetting();
        sportModeInfo.setMode(sportModel);
        setSportMode(sportModeInfo);
        SetL2PageSortCmd cmd = new SetL2PageSortCmd(sportModel, sort);
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * Picks the sort command class by device family, after the same mode-switch step as the L2
     * version.
     */
    public static void setL3PageSort(int sportModel, byte[] sort) {
        SportModeSetting sportModeInfo = new SportModeSetting();
        sportModeInfo.setMode(sportModel);
        setSportMode(sportModeInfo);
        // The checks run in a fixed order: S1, then L4, then M22. A controller that reports more
        // than one family gets the first matching branch.
        if (DeviceController.getInstance().isS1Device()) {
            SetS1PageSortCmd cmd = new SetS1PageSortCmd(sportModel, sort);
            DeviceController.getInstance().sendExData(cmd);
        } else if (DeviceController.getInstance().isL4Device()) {
            SetL4PageSortCmd cmd = new SetL4PageSortCmd(sportModel, sort);
            DeviceController.getInstance().sendExData(cmd);
        }else if (DeviceController.getInstance().isM22Device()) {
            SetL4PageSortCmd cmd = new SetL4PageSortCmd(sportModel, sort);
            DeviceController.getInstance().sendExData(cmd);
        }
        else {
            SetL3PageSortCmd cmd = new SetL3PageSortCmd(sportModel, sort);
            DeviceController.getInstance().sendExData(cmd);
        }

    }

    /**
     * Unlike the L2 and L3 variants, this sends no sport-mode switch first.
     */
    public static void setPageDetail(PageDetailInfo pageDetailInfo) {
        SetPageDetailCmd cmd = new SetPageDetailCmd(pageDetailInfo);
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * The sport mode for the switch is taken from the detail info itself. A caller only needs to
     * fill in the info object.
     */
    public static void setL2PageDetail(L2PageDetailInfo l2PageDetailInfo) {
        SportModeSetting sportModeInfo = new SportModeSetting();
        sportModeInfo.setMode(l2PageDetailInfo.getSportMode());
        setSportMode(sportModeInfo);
        SetL2PageDetailCmd cmd = new SetL2PageDetailCmd(l2PageDetailInfo);
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * Same family selection as setL3PageSort, in the same order. S1 has its own command, L4 and
     * M22 share the L4 command, and everything else gets L3.
     */
    public static void setL3PageDetail(L2PageDetailInfo l2PageDetailInfo) {
        SportModeSetting sportModeInfo = new SportModeSetting();
        sportModeInfo.setMode(l2PageDetailInfo.getSportMode());
        setSportMode(sportModeInfo);
        if (DeviceController.getInstance().isS1Device()) {
            SetS1PageDetailCmd cmd = new SetS1PageDetailCmd(l2PageDetailInfo);
            DeviceController.getInstance().sendExData(cmd);
        } else if (DeviceController.getInstance().isL4Device()) {
            SetL4PageDetailCmd cmd = new SetL4PageDetailCmd(l2PageDetailInfo);
            DeviceController.getInstance().sendExData(cmd);
        }else if (DeviceController.getInstance().isM22Device()) {
            SetL4PageDetailCmd cmd = new SetL4PageDetailCmd(l2PageDetailInfo);
            DeviceController.getInstance().sendExData(cmd);
        }
        else {
            SetL3PageDetailCmd cmd = new SetL3PageDetailCmd(l2PageDetailInfo);
            DeviceController.getInstance().sendExData(cmd);
        }
    }

    /**
     * Both the fault type and the cycle go into the command unchanged. No check is made on either
     * value here.
     */
    public static void setFaultReport(int faultType, int cycle) {
        SetFaultReportCmd cmd = new SetFaultReportCmd(faultType, cycle);
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * Pairing and cancelling each send a command with no payload. Neither changes any local state
     * in this class.
     */
    public static void pairDev() {
        PairCmd cmd = new PairCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void cancelPairDev() {
        CancelPairCmd cmd = new CancelPairCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * The int goes to SetLanguageCmd unchanged and is sent through sendOldCmd.
     */
    public static void setLanguage(int language) {
        SetLanguageCmd cmd = new SetLanguageCmd(language);
        DeviceController.getInstance().sendOldCmd(cmd);
    }

    public static void setTimeFormat(int language) {
        SetTimeFormatCmd cmd = new SetTimeFormatCmd(language);
        DeviceController.getInstance().sendOldCmd(cmd);
    }

    /**
     * The type selects what the value applies to inside the command. Both ints are forwarded
     * without checks.
     */
    public static void setUnit(int type, int value) {
        SetUnitCmd cmd = new SetUnitCmd(type, value);
        DeviceController.getInstance().sendOldCmd(cmd);
    }

    public static void setTempUnit(int type, int value) {
        SetTempUnitCmd cmd = new SetTempUnitCmd(type, value);
        DeviceController.getInstance().sendOldCmd(cmd);
    }

    public static void setSound(int state) {
        SetSoundCmd cmd = new SetSoundCmd(state);
        DeviceController.getInstance().sendOldCmd(cmd);
    }

    public static void setMessageReminder(int state) {
        SetMessageReminderCmd cmd = new SetMessageReminderCmd(state);
        DeviceController.getInstance().sendOldCmd(cmd);
    }

    public static void setOdo(int odo) {
        SetOdoCmd cmd = new SetOdoCmd(odo);
        DeviceController.getInstance().sendOldCmd(cmd);
    }

    public static void setAltitude(int altitude) {
        SetAltitudeCmd cmd = new SetAltitudeCmd(altitude);
        DeviceController.getInstance().sendOldCmd(cmd);
    }

    /**
     * The max and min are forwarded in that order. Nothing here checks that max is at least min.
     */
    public static void setWarningReminder(int type, int maxValue, int minValue) {
        SetWarningReminderCmd cmd = new SetWarningReminderCmd(type, maxValue, minValue);
        DeviceController.getInstance().sendOldCmd(cmd);
    }

    public static void queryPwLockState() {
        QueryPwLockStateCmd cmd = new QueryPwLockStateCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void querySerialNum() {
        QuerySerialNumCmd cmd = new QuerySerialNumCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * The password string is passed through exactly as given. There is no null or length check.
     */
    public static void unlock(String pw) {
        UnlockCmd cmd = new UnlockCmd(pw);
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * Old and new passwords are forwarded with the enable flag. Any check that the old one matches
     * is left to the device side.
     */
    public static void setPw(String oldPw, String newPw, int enable) {
        SetPwCmd cmd = new SetPwCmd(oldPw, newPw, enable);
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void readDevState() {
        ReadDevStateCmd cmd = new ReadDevStateCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void enterUpdateMode() {
        EnterUpdateModeCmd cmd = new EnterUpdateModeCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * Sends the finish reply with no payload. It is up to the caller to invoke it at the right
     * point in a file exchange.
     */
    public static void replyFileFinish() {
        ReplyFileFinishCmd cmd = new ReplyFileFinishCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * Both search commands use sendOldCmd and take no arguments.
     */
    public static void searchDi2() {
        SearchDi2Cmd cmd = new SearchDi2Cmd();
        DeviceController.getInstance().sendOldCmd(cmd);
    }

    public static void searchShift() {
        SearchShiftCmd cmd = new SearchShiftCmd();
        DeviceController.getInstance().sendOldCmd(cmd);
    }

    /**
     * Sends only when DeviceHelper.isAboveL1Device accepts the controller's product number.
     * Otherwise the call returns silently, with no error or callback.
     */
    public static void setSpeedZone(SpeedZoneSetting setting) {
        if (DeviceHelper.isAboveL1Device(DeviceController.getInstance().getProductNo())) {
            SetSpeedZoneCmd cmd = new SetSpeedZoneCmd(setting);
            DeviceController.getInstance().sendExData(cmd);
        }
    }

    /**
     * Gated by the same product-number check as setSpeedZone. A rejected device gets nothing sent.
     */
    public static void setCadenceZone(CadenceZoneSetting setting) {
        if (DeviceHelper.isAboveL1Device(DeviceController.getInstance().getProductNo())) {
            SetCadenceZoneCmd cmd = new SetCadenceZoneCmd(setting);
            DeviceController.getInstance().sendExData(cmd);
        }
    }

    public static void queryTheme() {
        QueryThemeCmd cmd = new QueryThemeCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void setTheme(ThemeSetting themeSetting) {
        SetThemeCmd cmd = new SetThemeCmd(themeSetting);
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void querySafeLight() {
        QuerySafeLightCmd cmd = new QuerySafeLightCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void setSafeLight(SafeLightSetting setting) {
        SetSafeLightCmd cmd = new SetSafeLightCmd(setting);
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void queryWarnLight() {
        QueryWarnLightCmd cmd = new QueryWarnLightCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void setWarnLight(WarnLightSetting setting) {
        SetWarnLightCmd cmd = new SetWarnLightCmd(setting);
        DeviceController.getInstance().sendExData(cmd);
    }


    public static void queryLightness() {
        QueryLightnessCmd cmd = new QueryLightnessCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void setLightness(LightnessSetting setting) {
        SetLightnessCmd cmd = new SetLightnessCmd(setting);
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void queryNaviDialog() {
        QueryNaviDialogCmd cmd = new QueryNaviDialogCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void setNaviDialog(NaviDialogSetting setting) {
        NaviDialogSettingCmd cmd = new NaviDialogSettingCmd(setting);
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * Builds a location snapshot from the current time and LocationHelper's coordinates and stores
     * it on the controller. If both coordinates are present it sends them; if either is missing it
     * asks the controller to query all file info instead. So each call makes exactly one request
     * to the controller.
     */
    public static void sendGnss() {
        GnssInfo gnssInfo = new GnssInfo();
        gnssInfo.setCurTimeStamp(AppUtils.getCurrentUTCTimeMillis());
        gnssInfo.setLat(LocationHelper.getInstance().getLatitude1());
        gnssInfo.setLng(LocationHelper.getInstance().getLongitude1());
        // The snapshot is stored on the controller before the null check. The controller therefore
        // keeps it even when its coordinates are null and no location command goes out.
        DeviceController.getInstance().setGnssInfo(gnssInfo);
        long scaleTime = gnssInfo.getCurTimeStamp();
        Double lat = gnssInfo.getLat();
        Double lng = gnssInfo.getLng();
        // Both Double values must be non-null before the multiplications below, because unboxing a
        // null Double throws NullPointerException.
        if (lat != null && lng != null) {
            // The time is divided by 1000 and each coordinate is multiplied by 10,000,000, then
            // each is cast to int, truncating toward zero. For example, 5,000,999 becomes 5,000; a
            // latitude of 31.2304567 becomes 312304567; and -0.00000015 becomes -1.5, which
            // truncates to -1. A coordinate up to about 214.7 in magnitude still fits in an int
            // after scaling.
            NotifyGnssCmd cmd = new NotifyGnssCmd(
                    (int) (scaleTime / 1000),
                    (int) (lat * 10000000),
                    (int) (lng * 10000000));
            DeviceController.getInstance().sendExData(cmd);
        } else {
            // Taken when either coordinate is null. No location command is sent on this path.
            DeviceController.getInstance().queryAllFileInfo();
        }
    }

    public static void setOpenShare(OpenShareSetting openShareSetting) {
        OpenShareCmd cmd = new OpenShareCmd(openShareSetting);
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void queryLoc() {
        QueryLocTypeCmd cmd = new QueryLocTypeCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * The location-type setting is wrapped and sent as given, with no check on its contents.
     */
    public static void setLocType(LocTypeSetting setting) {

        SetLocTypeCmd cmd = new SetLocTypeCmd(setting);
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void querySavePower() {
        QuerySavePowerCmd cmd = new QuerySavePowerCmd();
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * Takes a SavaPowerSetting and sends it through SetSavaPowerCmd unchanged.
     */
    public static void setSavePower(SavaPowerSetting setting) {
        SetSavaPowerCmd cmd = new SetSavaPowerCmd(setting);
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void setChatEnable(ChatSetting setting) {
        SetChatEnableCmd cmd = new SetChatEnableCmd(setting);
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void setFence(FenceSetting setting) {
        SetFenceCmd cmd = new SetFenceCmd(setting);
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * Contacts, phone pairing, location reporting, user id, network and server settings below all
     * follow the same wrap-and-send pattern through sendExData.
     */
    public static void setContact(ContactSetting setting) {
        SetContactsCmd cmd = new SetContactsCmd(setting);
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void setPhonePair(PhonePairSetting setting) {
        SetPhonePairCmd cmd = new SetPhonePairCmd(setting);
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void setLocReport(LocReportSetting setting) {
        SetLocReportCmd cmd = new SetLocReportCmd(setting);
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void setUserId(UserIdSetting setting) {
        SetUserIdCmd cmd = new SetUserIdCmd(setting);
        DeviceController.getInstance().sendExData(cmd);

    }

    public static void setNetwork(NetworkSetting setting) {
        SetNetworkCmd cmd = new SetNetworkCmd(setting);
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void setServer(ServerSetting setting) {
        SetServerCmd cmd = new SetServerCmd(setting);
        DeviceController.getInstance().sendExData(cmd);

    }

    /**
     * These one-line queries create the command inline. They behave the same as the two-line
     * queries above.
     */
    public static void queryFence() {
        DeviceController.getInstance().sendExData(new QueryFenceCmd());
    }

    public static void queryContacts() {
        DeviceController.getInstance().sendExData(new QueryContactCmd());
    }

    public static void queryChat() {
        DeviceController.getInstance().sendExData(new QueryChatCmd());
    }

    public static void queryPhonePair() {
        DeviceController.getInstance().sendExData(new QueryPhonePairCmd());

    }

    public static void queryLocReport() {
        DeviceController.getInstance().sendExData(new QueryLocReportCmd());
    }

    public static void queryUserId() {
        DeviceController.getInstance().sendExData(new QueryUserIdCmd());
    }

    public static void queryNetwork() {
        DeviceController.getInstance().sendExData(new QueryNetworkCmd());
    }

    public static void queryServer() {
        DeviceController.getInstance().sendExData(new QueryServerCmd());
    }

    /**
     * The sound code is forwarded unchanged. Which values are meaningful is decided by
     * VoicePlayCmd.
     */
    public static void voicePlay(int sound) {
        DeviceController.getInstance().sendExData(new VoicePlayCmd(sound));
    }

    /**
     * Sends the delete command with no arguments. Nothing in this class asks for confirmation
     * first.
     */
    public static void delUser() {
        DeviceController.getInstance().sendExData(new DelUserCmd());
    }

    public static void findDev() {
        DeviceController.getInstance().sendExData(new FindDevCmd());
    }


    /**
     * The declared length is passed separately from the data array. This method does not compare
     * dataLen with data.length.
     */
    public static void sendFileSummaryToDevice(int fileType, int dataLen, String time, byte[] data) {
        SendFileSummaryCmd cmd = new SendFileSummaryCmd(fileType, dataLen, time, data);
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * Sends one frame with its id. For several frames in one call, use sendMulFlameToDevice below.
     */
    public static void sendAFlameToDevice(int flameId, byte[] flameData) {
        SendAFlamCmd cmd = new SendAFlamCmd(flameId, flameData);
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * The package number and combined frame bytes go into a single command, with no check that the
     * byte count fits the package number.
     */
    public static void sendMulFlameToDevice(int pkgNum, byte[] flameData) {
        SendMulFlameCmd cmd = new SendMulFlameCmd(pkgNum, flameData);
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * The offset is passed through unchanged. A caller reading in steps has to track and advance
     * the offset itself.
     */
    public static void readAllFile(int type, int offset) {
        ReadAllFileCmd cmd = new ReadAllFileCmd(type, offset);
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * The file is identified by type and time string, with a read offset. All three values are
     * forwarded unchanged.
     */
    public static void readFileSummaryCmd(int type, String time, int offset) {
        ReadFileSummaryCmd cmd = new ReadFileSummaryCmd(type, time, offset);
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * Requests one frame by package number and frame id. readMulFlame below takes the same two
     * ints but builds a different command.
     */
    public static void readAFlame(int pkgNum, int flameId) {
        ReadAFlameCmd cmd = new ReadAFlameCmd(pkgNum, flameId);
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void readMulFlame(int pkgNum, int flameId) {
        ReadMulFlameCmd cmd = new ReadMulFlameCmd(pkgNum, flameId);
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * delFile and markFile both identify the file by type and time string. Neither checks that the
     * file exists before sending.
     */
    public static void delFile(int type, String time) {
        DelFileCmd cmd = new DelFileCmd(type, time);
        DeviceController.getInstance().sendExData(cmd);
    }

    public static void markFile(int type, String time) {
        MarkFileCmd cmd = new MarkFileCmd(type, time);
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * Same parameters as readFileSummaryCmd, but builds ReadCommonSummaryCmd instead.
     */
    public static void readCommonFileSummaryCmd(int type, String time, int offset) {
        ReadCommonSummaryCmd cmd = new ReadCommonSummaryCmd(type, time, offset);
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * Uses ReadCommFilCmd, not ReadAFlameCmd, though its arguments match readAFlame.
     */
    public static void readACommFlame(int pkgNum, int flameId) {
        ReadCommFilCmd cmd = new ReadCommFilCmd(pkgNum, flameId);
        DeviceController.getInstance().sendExData(cmd);
    }

    /**
     * Both crank-length methods go through sendOldCmd. The type or side and the result value are
     * forwarded without checks.
     */
    public static void readPowerCrankLen(int type) {
        ReadPowerCrankLenCmd cmd = new ReadPowerCrankLenCmd(type);
        DeviceController.getInstance().sendOldCmd(cmd);
    }

    public static void setPowerCrankLen(int side, int result) {
        SetPowerCrankLenCmd cmd = new SetPowerCrankLenCmd(side, result);
        DeviceController.getInstance().sendOldCmd(cmd);
    }
}
