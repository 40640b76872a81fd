/*
 * Gathers the full stored state of one device, keyed by a macAddress and a userId. It holds
 * identity and firmware strings, status and battery ints, a group of int switches, two raw byte
 * arrays and several boolean connection and sync flags. Every accessor reads or writes exactly one
 * field with no checks or side effects. Any consistency between fields, such as version against
 * new_version or deviceUpdate against otaUrl, is left to callers. The 33-argument constructor
 * fills everything at once, and the no-arg constructor leaves each field at its default for
 * setters to fill.
 */
package com.belrerio.mema.db.entity;

public class LedSensorEntity {
    /**
     * id is the only boxed number, so it alone can be null; userId and the int fields read as 0
     * until set.
     */
    private Long id;
    private long userId;
    private String macAddress;
    private String sensorName;
    /**
     * status and battery are plain ints with no range check, so any value, negative included, is
     * stored exactly as given.
     */
    private int status;
    private int battery;
    private String version;
    private String productNo;
    /**
     * deviceUpdate and otaUrl are stored independently; setting one never clears or changes the
     * other.
     */
    private int deviceUpdate;
    private String otaUrl;
    /**
     * playMode, smartTurn, smartAeb and autoSleep are ints, not booleans, so each can hold more
     * than two states; this class puts no limit on them.
     */
    private int playMode;
    private int smartTurn;
    private int smartAeb;
    private int autoSleep;
    /**
     * dataShow and fileArr keep the exact array references handed in, and their getters return
     * those same references, so writing into a returned array changes this object's state.
     */
    private byte[] dataShow;
    private String playImageUrl;
    /**
     * The boolean flags read false after the no-arg constructor, so an unset flag cannot be told
     * apart from one set to false.
     */
    private boolean isManualDisconnect;
    private String serialNum;
    private String showFileName;
    private boolean isSyncOk;
    private byte[] fileArr;
    private int showPos;
    private boolean isLongNotConnect;
    private boolean isShowTip;
    /**
     * new_version sits beside version, but nothing here compares the two or copies one into the
     * other.
     */
    private String new_version;
    /**
     * enDesc and chDesc are two independent text slots; filling one leaves the other null unless
     * it is set too.
     */
    private String enDesc;
    private String chDesc;
    /**
     * offSync is a plain int; the class attaches no meaning to any value.
     */
    private int offSync;
    private boolean isConnectDev;
    /**
     * voiceEnable, shockEnable, screenEnable and nightMode are ints rather than booleans, stored
     * as given with no check that they are 0 or 1.
     */
    private int voiceEnable;
    private int shockEnable;
    private int screenEnable;
    private int nightMode;

    /**
     * Parameters follow the field order exactly. With 33 positional arguments, many of the same
     * type, a misplaced int or boolean compiles without error, so check each position against the
     * field list.
     */
    public LedSensorEntity(Long id, long userId, String macAddress, String sensorName, int status, int battery, String version, String productNo, int deviceUpdate, String otaUrl, int playMode, int smartTurn, int smartAeb, int autoSleep, byte[] dataShow, String playImageUrl, boolean isManualDisconnect, String serialNum, String showFileName, boolean isSyncOk, byte[] fileArr, int showPos, boolean isLongNotConnect, boolean isShowTip, String new_version, String enDesc, String chDesc, int offSync, boolean isConnectDev, int voiceEnable, int shockEnable, int screenEnable, int nightMode) {
        this.id = id;
        this.userId = userId;
        this.macAddress = macAddress;
        this.sensorName = sensorName;
        this.status = status;
        this.battery = battery;
        this.version = version;
        this.productNo = productNo;
        this.deviceUpdate = deviceUpdate;
        this.otaUrl = otaUrl;
        this.playMode = playMode;
        this.smartTurn = smartTurn;
        this.smartAeb = smartAeb;
        this.autoSleep = autoSleep;
        // Both arrays are stored without copying, so later writes by the caller into the same
        // arrays show through this object.
        this.dataShow = dataShow;
        this.playImageUrl = playImageUrl;
        this.isManualDisconnect = isManualDisconnect;
        this.serialNum = serialNum;
        this.showFileName = showFileName;
        this.isSyncOk = isSyncOk;
        this.fileArr = fileArr;
        this.showPos = showPos;
        this.isLongNotConnect = isLongNotConnect;
        this.isShowTip = isShowTip;
        this.new_version = new_version;
        this.enDesc = enDesc;
        this.chDesc = chDesc;
        this.offSync = offSync;
        this.isConnectDev = isConnectDev;
        this.voiceEnable = voiceEnable;
        this.shockEnable = shockEnable;
        this.screenEnable = screenEnable;
        this.nightMode = nightMode;
    }

    public LedSensorEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getSensorName() {
        return this.sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBattery() {
        return this.battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getProductNo() {
        return this.productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public int getDeviceUpdate() {
        return this.deviceUpdate;
    }

    public void setDeviceUpdate(int deviceUpdate) {
        this.deviceUpdate = deviceUpdate;
    }

    public String getOtaUrl() {
        return this.otaUrl;
    }

    public void setOtaUrl(String otaUrl) {
        this.otaUrl = otaUrl;
    }

    public int getPlayMode() {
        return this.playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getSmartTurn() {
        return this.smartTurn;
    }

    public void setSmartTurn(int smartTurn) {
        this.smartTurn = smartTurn;
    }

    public int getSmartAeb() {
        return this.smartAeb;
    }

    public void setSmartAeb(int smartAeb) {
        this.smartAeb = smartAeb;
    }

    public int getAutoSleep() {
        return this.autoSleep;
    }

    public void setAutoSleep(int autoSleep) {
        this.autoSleep = autoSleep;
    }

    public byte[] getDataShow() {
        return this.dataShow;
    }

    public void setDataShow(byte[] dataShow) {
        this.dataShow = dataShow;
    }

    public String getPlayImageUrl() {
        return this.playImageUrl;
    }

    public void setPlayImageUrl(String playImageUrl) {
        this.playImageUrl = playImageUrl;
    }

    /**
     * Boolean getters are named getIs followed by the rest of the field name, not
     * isManualDisconnect(), so lookups by accessor name must use this form.
     */
    public boolean getIsManualDisconnect() {
        return this.isManualDisconnect;
    }

    public void setIsManualDisconnect(boolean isManualDisconnect) {
        this.isManualDisconnect = isManualDisconnect;
    }

    public String getSerialNum() {
        return this.serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getShowFileName() {
        return this.showFileName;
    }

    public void setShowFileName(String showFileName) {
        this.showFileName = showFileName;
    }

    public boolean getIsSyncOk() {
        return this.isSyncOk;
    }

    public void setIsSyncOk(boolean isSyncOk) {
        this.isSyncOk = isSyncOk;
    }

    /**
     * Returns the stored reference itself, which is null when no array was ever set.
     */
    public byte[] getFileArr() {
        return this.fileArr;
    }

    public void setFileArr(byte[] fileArr) {
        this.fileArr = fileArr;
    }

    public int getShowPos() {
        return this.showPos;
    }

    public void setShowPos(int showPos) {
        this.showPos = showPos;
    }

    public boolean getIsLongNotConnect() {
        return this.isLongNotConnect;
    }

    public void setIsLongNotConnect(boolean isLongNotConnect) {
        this.isLongNotConnect = isLongNotConnect;
    }

    public boolean getIsShowTip() {
        return this.isShowTip;
    }

    public void setIsShowTip(boolean isShowTip) {
        this.isShowTip = isShowTip;
    }

    /**
     * The accessor name keeps the field's underscore, getNew_version.
     */
    public String getNew_version() {
        return this.new_version;
    }

    public void setNew_version(String new_version) {
        this.new_version = new_version;
    }

    public String getEnDesc() {
        return this.enDesc;
    }

    public void setEnDesc(String enDesc) {
        this.enDesc = enDesc;
    }

    public String getChDesc() {
        return this.chDesc;
    }

    public void setChDesc(String chDesc) {
        this.chDesc = chDesc;
    }

    public int getOffSync() {
        return this.offSync;
    }

    public void setOffSync(int offSync) {
        this.offSync = offSync;
    }

    public boolean getIsConnectDev() {
        return this.isConnectDev;
    }

    public void setIsConnectDev(boolean isConnectDev) {
        this.isConnectDev = isConnectDev;
    }

    public int getVoiceEnable() {
        return this.voiceEnable;
    }

    public void setVoiceEnable(int voiceEnable) {
        this.voiceEnable = voiceEnable;
    }

    public int getShockEnable() {
        return this.shockEnable;
    }

    public void setShockEnable(int shockEnable) {
        this.shockEnable = shockEnable;
    }

    public int getScreenEnable() {
        return this.screenEnable;
    }

    public void setScreenEnable(int screenEnable) {
        this.screenEnable = screenEnable;
    }

    /**
     * nightMode reads 0 when never set, like the other int switches.
     */
    public int getNightMode() {
        return this.nightMode;
    }

    public void setNightMode(int nightMode) {
        this.nightMode = nightMode;
    }
}
