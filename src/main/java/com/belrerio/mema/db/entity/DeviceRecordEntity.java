/*
 * Holds a smaller device record for one user: a nullable Long id, the user id, and the macAddress,
 * productNo, version, serialNum, password and lastLogPath strings. It is built through either
 * constructor and changed only by the setters, with no checks.
 */
package com.belrerio.mema.db.entity;

public class DeviceRecordEntity {
    /**
     * Null until assigned; userId is a primitive long and defaults to 0.
     */
    private Long id;
    private long userId;
    private String macAddress;
    private String productNo;
    private String version;
    private String serialNum;
    private String password;
    private String lastLogPath;

    /**
     * Here version comes before serialNum, while DeviceInformationEntity takes serialNum before
     * version. Both are Strings, so copying arguments across the two constructors in the same
     * order compiles but swaps the two values.
     */
    public DeviceRecordEntity(Long id, long userId, String macAddress, String productNo, String version, String serialNum, String password, String lastLogPath) {
        this.id = id;
        this.userId = userId;
        this.macAddress = macAddress;
        this.productNo = productNo;
        this.version = version;
        this.serialNum = serialNum;
        this.password = password;
        this.lastLogPath = lastLogPath;
    }

    public DeviceRecordEntity() {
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

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSerialNum() {
        return this.serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLastLogPath() {
        return this.lastLogPath;
    }

    public void setLastLogPath(String lastLogPath) {
        this.lastLogPath = lastLogPath;
    }
}
