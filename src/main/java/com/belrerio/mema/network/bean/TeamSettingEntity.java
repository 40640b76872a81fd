/*
 * Holds one user's settings for one team as plain mutable data: a team id, a user id, five boolean
 * flags and an optional record id, each with its own getter and setter and no checks or logic
 * between them.
 */
package com.belrerio.mema.network.bean;

public class TeamSettingEntity {
  /**
   * Boxed so it can stay null until assigned, unlike userId and teamId, which are primitives and
   * read 0 when never set.
   */
  private Long id;

  private long userId;
  /**
   * Each flag starts false; its accessors use the getIsX/setIsX form rather than isX/setX.
   */
  private boolean isSetTop;
  private boolean isSharePos;
  private boolean isShareData;
  private boolean isMute;
  private boolean isReview;
  private long teamId;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public long getUserId() {
    return userId;
  }

  public void setUserId(long userId) {
    this.userId = userId;
  }

  public boolean getIsSetTop() {
    return isSetTop;
  }

  public void setIsSetTop(boolean isSetTop) {
    this.isSetTop = isSetTop;
  }

  public boolean getIsSharePos() {
    return isSharePos;
  }

  public void setIsSharePos(boolean isSharePos) {
    this.isSharePos = isSharePos;
  }

  public boolean getIsShareData() {
    return isShareData;
  }

  public void setIsShareData(boolean isShareData) {
    this.isShareData = isShareData;
  }

  public boolean getIsMute() {
    return isMute;
  }

  public void setIsMute(boolean isMute) {
    this.isMute = isMute;
  }

  public boolean getIsReview() {
    return isReview;
  }

  public void setIsReview(boolean isReview) {
    this.isReview = isReview;
  }

  public long getTeamId() {
    return teamId;
  }

  public void setTeamId(long teamId) {
    this.teamId = teamId;
  }
}
