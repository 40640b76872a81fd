/*
 * Holds the stored state of one device for one user: identity strings, version and download-link
 * strings, connection and pairing flags, integer switches and thresholds, route fields, a display
 * time and a log path. Its only behaviour is storage: a forty-argument constructor, a no-argument
 * constructor and one getter and setter per field. The isFirstAdd field is the only one with a
 * non-default start value, and that start value survives only on the no-argument path.
 */
package com.belrerio.mema.db.entity;

public class DeviceInformationEntity {
    /**
     * Null until assigned; primitive fields start at 0 or false and Strings at null, so an
     * unfilled object cannot be told apart from one set to those values.
     */
    private Long id;
    private long userId;
    private String macAddress;
    private String productNo;
    private String serialNum;
    private String version;
    private String hardware;
    private String password;
    /**
     * An int rather than a boolean; nothing here limits it to any set of values.
     */
    private int deviceUpdate;
    private String otaUrl;
    /**
     * The underscore is kept in the accessors too (getNew_version, setNew_version), and the same
     * holds for ble_version, gd_version and call_msg_state, so callers must use those exact names.
     */
    private String new_version;
    private String messageCh;
    private String messageEn;
    /**
     * The ble_version/bleUrl and gd_version/gdUrl pairs are separate fields; nothing here keeps a
     * version and its link in step when only one is updated.
     */
    private String ble_version;
    private String gd_version;
    private String bleUrl;
    private String gdUrl;
    /**
     * The boolean accessors are named getIsGDUpdateOk, getHasPair and so on rather than using the
     * is prefix, so bean tooling sees properties such as isGDUpdateOk and hasPair.
     */
    private boolean isGDUpdateOk;
    private boolean hasPair;
    private boolean isConnectDev;
    private boolean hasSetLanguage;
    /**
     * This and the other int switch fields accept any int; no code here restricts them to 0 and 1.
     */
    private int deleteSwitch;
    private int call_msg_state;
    /**
     * An int kept alongside the String serialNum; the two are unrelated in this class and neither
     * is derived from the other.
     */
    private int deviceSerialNumber;
    /**
     * drinkWaterEnable, the time and distance switches and their values are independent fields;
     * disabling one does not clear the others.
     */
    private int drinkWaterEnable;
    private int drinkWaterTimeSwitch;
    private int drinkWaterTime;
    private int drinkWaterDistance;
    /**
     * The maintain switches and values are likewise stored independently; nothing here requires a
     * value to be set when its switch is on.
     */
    private int maintainTimeSwitch;
    private int maintainTime;
    private int maintainDistanceSwitch;
    private int maintainDistance;
    private String lapAddress;
    private String lastRouteE1;
    private String routeNo;
    private String routeUrl;
    /**
     * A long with no unit enforced here; it starts at 0 when unset.
     */
    private long showTime;
    private String lastLogPath;
    // A new row starts with true.
    private boolean isFirstAdd = true;
    /**
     * Declared after isFirstAdd, apart from the other drinkWater fields, and it is the last
     * constructor argument; keep that in mind when matching arguments by position.
     */
    private int drinkWaterDistanceSwitch;

    /**
     * Field initialisers run before this body, so isFirstAdd is first set to true and then
     * replaced by the argument. A caller passing false gets false, which means the initial true
     * survives only through the no-argument constructor. The many adjacent String and int
     * parameters mean a positional swap compiles and stores the wrong values silently.
     */
    public DeviceInformationEntity(Long id, long userId, String macAddress, String productNo, String serialNum, String version, String hardware, String password, int deviceUpdate, String otaUrl, String new_version, String messageCh, String messageEn, String ble_version, String gd_version, String bleUrl, String gdUrl, boolean isGDUpdateOk, boolean hasPair, boolean isConnectDev, boolean hasSetLanguage, int deleteSwitch, int call_msg_state, int deviceSerialNumber, int drinkWaterEnable, int drinkWaterTimeSwitch, int drinkWaterTime, int drinkWaterDistance, int maintainTimeSwitch, int maintainTime, int maintainDistanceSwitch, int maintainDistance, String lapAddress, String lastRouteE1, String routeNo, String routeUrl, long showTime, String lastLogPath, boolean isFirstAdd, int drinkWaterDistanceSwitch) {
        this.id = id;
        this.userId = userId;
        this.macAddress = macAddress;
        this.productNo = productNo;
        this.serialNum = serialNum;
        this.version = version;
        this.hardware = hardware;
        this.password = password;
        this.deviceUpdate = deviceUpdate;
        this.otaUrl = otaUrl;
        this.new_version = new_version;
        this.messageCh = messageCh;
        this.messageEn = messageEn;
        this.ble_version = ble_version;
        this.gd_version = gd_version;
        this.bleUrl = bleUrl;
        this.gdUrl = gdUrl;
        this.isGDUpdateOk = isGDUpdateOk;
        this.hasPair = hasPair;
        this.isConnectDev = isConnectDev;
        this.hasSetLanguage = hasSetLanguage;
        this.deleteSwitch = deleteSwitch;
        this.call_msg_state = call_msg_state;
        this.deviceSerialNumber = deviceSerialNumber;
        this.drinkWaterEnable = drinkWaterEnable;
        this.drinkWaterTimeSwitch = drinkWaterTimeSwitch;
        this.drinkWaterTime = drinkWaterTime;
        this.drinkWaterDistance = drinkWaterDistance;
        this.maintainTimeSwitch = maintainTimeSwitch;
        this.maintainTime = maintainTime;
        this.maintainDistanceSwitch = maintainDistanceSwitch;
        this.maintainDistance = maintainDistance;
        this.lapAddress = lapAddress;
        this.lastRouteE1 = lastRouteE1;
        this.routeNo = routeNo;
        this.routeUrl = routeUrl;
        this.showTime = showTime;
        this.lastLogPath = lastLogPath;
        this.isFirstAdd = isFirstAdd;
        this.drinkWaterDistanceSwitch = drinkWaterDistanceSwitch;
    }

    /**
     * Leaves every field at its default except isFirstAdd, which keeps the initialiser's true.
     */
    public DeviceInformationEntity() {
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

    public String getProductNo() {
        return this.productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public String getSerialNum() {
        return this.serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getHardware() {
        return this.hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public String getNew_version() {
        return this.new_version;
    }

    public void setNew_version(String new_version) {
        this.new_version = new_version;
    }

    public String getMessageCh() {
        return this.messageCh;
    }

    public void setMessageCh(String messageCh) {
        this.messageCh = messageCh;
    }

    public String getMessageEn() {
        return this.messageEn;
    }

    public void setMessageEn(String messageEn) {
        this.messageEn = messageEn;
    }

    public String getBle_version() {
        return this.ble_version;
    }

    public void setBle_version(String ble_version) {
        this.ble_version = ble_version;
    }

    public String getGd_version() {
        return this.gd_version;
    }

    public void setGd_version(String gd_version) {
        this.gd_version = gd_version;
    }

    public String getBleUrl() {
        return this.bleUrl;
    }

    public void setBleUrl(String bleUrl) {
        this.bleUrl = bleUrl;
    }

    public String getGdUrl() {
        return this.gdUrl;
    }

    public void setGdUrl(String gdUrl) {
        this.gdUrl = gdUrl;
    }

    public boolean getIsGDUpdateOk() {
        return this.isGDUpdateOk;
    }

    public void setIsGDUpdateOk(boolean isGDUpdateOk) {
        this.isGDUpdateOk = isGDUpdateOk;
    }

    public boolean getHasPair() {
        return this.hasPair;
    }

    public void setHasPair(boolean hasPair) {
        this.hasPair = hasPair;
    }

    public boolean getIsConnectDev() {
        return this.isConnectDev;
    }

    public void setIsConnectDev(boolean isConnectDev) {
        this.isConnectDev = isConnectDev;
    }

    public boolean getHasSetLanguage() {
        return this.hasSetLanguage;
    }

    public void setHasSetLanguage(boolean hasSetLanguage) {
        this.hasSetLanguage = hasSetLanguage;
    }

    public int getDeleteSwitch() {
        return this.deleteSwitch;
    }

    public void setDeleteSwitch(int deleteSwitch) {
        this.deleteSwitch = deleteSwitch;
    }

    public int getCall_msg_state() {
        return this.call_msg_state;
    }

    public void setCall_msg_state(int call_msg_state) {
        this.call_msg_state = call_msg_state;
    }

    public int getDeviceSerialNumber() {
        return this.deviceSerialNumber;
    }

    public void setDeviceSerialNumber(int deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public int getDrinkWaterEnable() {
        return this.drinkWaterEnable;
    }

    public void setDrinkWaterEnable(int drinkWaterEnable) {
        this.drinkWaterEnable = drinkWaterEnable;
    }

    public int getDrinkWaterTimeSwitch() {
        return this.drinkWaterTimeSwitch;
    }

    public void setDrinkWaterTimeSwitch(int drinkWaterTimeSwitch) {
        this.drinkWaterTimeSwitch = drinkWaterTimeSwitch;
    }

    public int getDrinkWaterTime() {
        return this.drinkWaterTime;
    }

    public void setDrinkWaterTime(int drinkWaterTime) {
        this.drinkWaterTime = drinkWaterTime;
    }

    public int getDrinkWaterDistance() {
        return this.drinkWaterDistance;
    }

    public void setDrinkWaterDistance(int drinkWaterDistance) {
        this.drinkWaterDistance = drinkWaterDistance;
    }

    public int getMaintainTimeSwitch() {
        return this.maintainTimeSwitch;
    }

    public void setMaintainTimeSwitch(int maintainTimeSwitch) {
        this.maintainTimeSwitch = maintainTimeSwitch;
    }

    public int getMaintainTime() {
        return this.maintainTime;
    }

    public void setMaintainTime(int maintainTime) {
        this.maintainTime = maintainTime;
    }

    public int getMaintainDistanceSwitch() {
        return this.maintainDistanceSwitch;
    }

    public void setMaintainDistanceSwitch(int maintainDistanceSwitch) {
        this.maintainDistanceSwitch = maintainDistanceSwitch;
    }

    public int getMaintainDistance() {
        return this.maintainDistance;
    }

    public void setMaintainDistance(int maintainDistance) {
        this.maintainDistance = maintainDistance;
    }

    public String getLapAddress() {
        return this.lapAddress;
    }

    public void setLapAddress(String lapAddress) {
        this.lapAddress = lapAddress;
    }

    public String getLastRouteE1() {
        return this.lastRouteE1;
    }

    public void setLastRouteE1(String lastRouteE1) {
        this.lastRouteE1 = lastRouteE1;
    }

    public String getRouteNo() {
        return this.routeNo;
    }

    public void setRouteNo(String routeNo) {
        this.routeNo = routeNo;
    }

    public String getRouteUrl() {
        return this.routeUrl;
    }

    public void setRouteUrl(String routeUrl) {
        this.routeUrl = routeUrl;
    }

    public long getShowTime() {
        return this.showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public String getLastLogPath() {
        return this.lastLogPath;
    }

    public void setLastLogPath(String lastLogPath) {
        this.lastLogPath = lastLogPath;
    }

    /**
     * Returns the constructor argument, or true if the object came from the no-argument
     * constructor and setIsFirstAdd was never called.
     */
    public boolean getIsFirstAdd() {
        return this.isFirstAdd;
    }

    /**
     * The only way to change the flag after construction; nothing here ties it to any other field.
     */
    public void setIsFirstAdd(boolean isFirstAdd) {
        this.isFirstAdd = isFirstAdd;
    }

    public int getDrinkWaterDistanceSwitch() {
        return this.drinkWaterDistanceSwitch;
    }

    public void setDrinkWaterDistanceSwitch(int drinkWaterDistanceSwitch) {
        this.drinkWaterDistanceSwitch = drinkWaterDistanceSwitch;
    }
}
