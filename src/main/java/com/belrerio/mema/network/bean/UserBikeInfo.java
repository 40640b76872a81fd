/*
 * Describes one bicycle tied to a user as plain mutable data, with one getter and one setter per
 * field and no logic between them.
 */
package com.belrerio.mema.network.bean;

import java.io.Serializable;

/**
 * Serializable lets instances pass through Java serialization; every field is a String or an int,
 * and both serialize under the default mechanism.
 */
public class UserBikeInfo implements Serializable {

  private String bicycleBrand;
  private String bicycleImg;
  private String bicycleModel;
  private String bicycleName;
  private String bicycleType;
  /**
   * Primitive, so it reads 0 until set and can never be null.
   */
  private int id;

  public String getBicycleBrand() {
    return bicycleBrand;
  }

  public void setBicycleBrand(String bicycleBrand) {
    this.bicycleBrand = bicycleBrand;
  }

  public String getBicycleImg() {
    return bicycleImg;
  }

  public void setBicycleImg(String bicycleImg) {
    this.bicycleImg = bicycleImg;
  }

  public String getBicycleModel() {
    return bicycleModel;
  }

  public void setBicycleModel(String bicycleModel) {
    this.bicycleModel = bicycleModel;
  }

  public String getBicycleName() {
    return bicycleName;
  }

  public void setBicycleName(String bicycleName) {
    this.bicycleName = bicycleName;
  }

  public String getBicycleType() {
    return bicycleType;
  }

  public void setBicycleType(String bicycleType) {
    this.bicycleType = bicycleType;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }
}
