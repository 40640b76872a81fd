/*
 * Mutable bean pairing a team id with a user id, plus that user's nickname, avatar and an int
 * state. It has the same shape as TeamPeopleEntity, without role and userPermis.
 */
package com.belrerio.mema.db.entity;

public class TeamPeopleReviewEntity {
    private Long id;
    /**
     * teamId comes before userId in the constructor; both are long, so reversed arguments compile
     * without error.
     */
    private long teamId;
    private long userId;
    private String nickName;
    private String avatar;
    /**
     * Any int is accepted. This class gives no meaning to particular state values, and the no-arg
     * constructor leaves 0.
     */
    private int state;

    public TeamPeopleReviewEntity(Long id, long teamId, long userId, String nickName, String avatar, int state) {
        this.id = id;
        this.teamId = teamId;
        this.userId = userId;
        this.nickName = nickName;
        this.avatar = avatar;
        this.state = state;
    }

    public TeamPeopleReviewEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTeamId() {
        return this.teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
