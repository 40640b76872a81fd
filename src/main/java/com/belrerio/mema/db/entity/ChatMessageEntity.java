/*
 * Holds one chat message as stored locally: the owning localUserId, sender and receiver ids with
 * their names and avatars, an optional group, the text content, an optional picture size and a
 * long time. It implements MultiItemEntity so a BaseRecyclerViewAdapterHelper multi-type adapter
 * can pick a row layout from getItemType. Three int codes sit side by side, type, itemType and
 * msgType, and only itemType feeds the adapter; the no-arg constructor leaves all three at 0.
 */
package com.belrerio.mema.db.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ChatMessageEntity implements MultiItemEntity {
    private Long id;
    private long localUserId;
    /**
     * type and msgType are plain stored ints; nothing in this class links them to itemType, so
     * each one has to be set on its own.
     */
    private int type;
    private int itemType;
    private int msgType;
    private long sendUserId;
    private String sendUserName;
    private String sendUserAvatar;
    private long revUserId;
    private String revUserName;
    private String revUserAvatar;
    /**
     * groupId is a primitive long and defaults to 0; unlike groupName it cannot be null.
     */
    private long groupId;
    private String groupName;
    private String content;
    /**
     * picWidth and picHeight are boxed Integers, so they stay null when no size is set; callers
     * must check for null before unboxing them to int.
     */
    private Integer picWidth;
    private Integer picHeight;
    /**
     * time is a bare long; this class gives it no unit or time base.
     */
    private long time;

    public ChatMessageEntity(Long id, long localUserId, int type, int itemType, int msgType, long sendUserId, String sendUserName, String sendUserAvatar, long revUserId, String revUserName, String revUserAvatar, long groupId, String groupName, String content, Integer picWidth, Integer picHeight, long time) {
        this.id = id;
        this.localUserId = localUserId;
        this.type = type;
        this.itemType = itemType;
        this.msgType = msgType;
        this.sendUserId = sendUserId;
        this.sendUserName = sendUserName;
        this.sendUserAvatar = sendUserAvatar;
        this.revUserId = revUserId;
        this.revUserName = revUserName;
        this.revUserAvatar = revUserAvatar;
        this.groupId = groupId;
        this.groupName = groupName;
        this.content = content;
        this.picWidth = picWidth;
        this.picHeight = picHeight;
        this.time = time;
    }

    public ChatMessageEntity() {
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

    /**
     * Required by MultiItemEntity; the adapter calls it for each row to choose a layout, so the
     * value must be one the adapter has registered.
     */
    public int getItemType() {
        return this.itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getMsgType() {
        return this.msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getSendUserId() {
        return this.sendUserId;
    }

    public void setSendUserId(long sendUserId) {
        this.sendUserId = sendUserId;
    }

    /**
     * Sender name and avatar are copies kept next to sendUserId; nothing here keeps them in step
     * with it.
     */
    public String getSendUserName() {
        return this.sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public String getSendUserAvatar() {
        return this.sendUserAvatar;
    }

    public void setSendUserAvatar(String sendUserAvatar) {
        this.sendUserAvatar = sendUserAvatar;
    }

    public long getRevUserId() {
        return this.revUserId;
    }

    public void setRevUserId(long revUserId) {
        this.revUserId = revUserId;
    }

    public String getRevUserName() {
        return this.revUserName;
    }

    public void setRevUserName(String revUserName) {
        this.revUserName = revUserName;
    }

    public String getRevUserAvatar() {
        return this.revUserAvatar;
    }

    public void setRevUserAvatar(String revUserAvatar) {
        this.revUserAvatar = revUserAvatar;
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

    public Integer getPicWidth() {
        return this.picWidth;
    }

    public void setPicWidth(Integer picWidth) {
        this.picWidth = picWidth;
    }

    public Integer getPicHeight() {
        return this.picHeight;
    }

    public void setPicHeight(Integer picHeight) {
        this.picHeight = picHeight;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
