/*
 * Holds one chat session as mutable fields: a nullable Long id, the owning local user, a type
 * code, user-side and group-side identity fields, the latest content with its message type and
 * time, and an unread count. An object is built either empty through the no-argument constructor
 * and filled by setters, or all at once through the twelve-argument constructor. No method checks
 * a value or relates one field to another.
 */
package com.belrerio.mema.db.entity;

public class ChatSessionEntity {
    /**
     * Boxed so it can be null: an object from the no-argument constructor keeps a null id until
     * setId is called, while every primitive field starts at 0 and every String at null.
     */
    private Long id;
    private long localUserId;
    /**
     * Nothing here makes this code decide whether the user fields or the group fields are filled;
     * both sets are stored and returned exactly as given.
     */
    private int type;
    private long userId;
    private String userName;
    private String userAvatar;
    private long groupId;
    private String groupName;
    private String content;
    private int msgType;
    private long time;
    /**
     * Stored as set, with no lower bound; nothing here stops it from going below 0 or resets it
     * when content changes.
     */
    private int unReadCount;

    /**
     * Arguments are assigned one-to-one in parameter order. Several neighbours share a type
     * (userId and groupId are longs, msgType and unReadCount are ints), so a call that swaps them
     * still compiles and silently stores the values under the wrong fields.
     */
    public ChatSessionEntity(Long id, long localUserId, int type, long userId, String userName, String userAvatar, long groupId, String groupName, String content, int msgType, long time, int unReadCount) {
        this.id = id;
        this.localUserId = localUserId;
        this.type = type;
        this.userId = userId;
        this.userName = userName;
        this.userAvatar = userAvatar;
        this.groupId = groupId;
        this.groupName = groupName;
        this.content = content;
        this.msgType = msgType;
        this.time = time;
        this.unReadCount = unReadCount;
    }

    public ChatSessionEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getLocalUserId() {
        return this.localUserId;
    }

    public void setLocalUserId(long localUserId) {
        this.localUserId = localUserId;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return this.userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public long getGroupId() {
        return this.groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMsgType() {
        return this.msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getUnReadCount() {
        return this.unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }
}
