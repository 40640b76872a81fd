/*
 * Holds one pending or recorded file for a user: a nullable Long id, the user id, a sports type
 * code, file name and path, productNo, a time zone, a fitNumber string and a data source code. It
 * is built through either constructor and changed only by the setters, with nothing here reading
 * or checking the file.
 */
package com.belrerio.mema.db.entity;

public class FileUploadEntity {
    private Long id;
    private long userId;
    /**
     * Any int is accepted; nothing here maps it to a sport or rejects unknown codes.
     */
    private int sportsType;
    private String fileName;
    /**
     * Stored as given; nothing here checks that the path exists or matches fileName.
     */
    private String filePath;
    private String productNo;
    /**
     * A whole int, so a fractional offset cannot be held without the caller choosing a finer unit;
     * the unit is not fixed here.
     */
    private int timeZone;
    /**
     * A String rather than a number, so leading zeros and non-digit characters are kept as given.
     */
    private String fitNumber;
    private int dataSource;

    /**
     * Two Strings (fileName, filePath) are adjacent and then productNo follows, so swapping them
     * compiles and stores each under the wrong field.
     */
    public FileUploadEntity(Long id, long userId, int sportsType, String fileName, String filePath, String productNo, int timeZone, String fitNumber, int dataSource) {
        this.id = id;
        this.userId = userId;
        this.sportsType = sportsType;
        this.fileName = fileName;
        this.filePath = filePath;
        this.productNo = productNo;
        this.timeZone = timeZone;
        this.fitNumber = fitNumber;
        this.dataSource = dataSource;
    }

    public FileUploadEntity() {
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

    public int getSportsType() {
        return this.sportsType;
    }

    public void setSportsType(int sportsType) {
        this.sportsType = sportsType;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getProductNo() {
        return this.productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public int getTimeZone() {
        return this.timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public String getFitNumber() {
        return this.fitNumber;
    }

    public void setFitNumber(String fitNumber) {
        this.fitNumber = fitNumber;
    }

    public int getDataSource() {
        return this.dataSource;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }
}
