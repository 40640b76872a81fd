/*
 * One notification: the operation type, the acting user's id, avatar and nickname, the content,
 * creation time, read status, a dataParam String and a related data id. readStatus is the only
 * field with a setter.
 */
package com.belrerio.mema.network.bean;

public class Message {
    private int operateType;
    private String dataParam;
    private int typeDataId;
    private String readStatus;
    private long id;
    private long operateUserId;
    private String headerUrl;
    private String nickName;
    private String content;
    private long createDate;

    public int getOperateType() {
        return operateType;
    }

    public String getDataParam() {
        return dataParam;
    }

    public int getTypeDataId() {
        return typeDataId;
    }

    public String getReadStatus() {
        return readStatus;
    }

    /**
     * Changes only this object's readStatus; nothing here reports the change anywhere else.
     */
    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public long getId() {
        return id;
    }

    public long getOperateUserId() {
        return operateUserId;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getContent() {
        return content;
    }

    public long getCreateDate() {
        return createDate;
    }

    /**
     * Static nested class, so it is created without a Message instance; its single latlon String
     * is null unless filled by reflection.
     */
    public static class HelpMsgInfo {
        private String latlon;

        public String getLatlon() {
            return latlon;
        }
    }
}
