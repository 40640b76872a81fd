/*
 * Keeps one set of app-level values: an optional exercise mode, a map toggle, several text
 * settings, country names in two forms and an optional coordinate pair. Accessors only read or
 * write single fields, and the no-arg constructor leaves every reference null and the flag false.
 * Nothing links the coordinates to the country names, so callers must keep them consistent.
 */
package com.belrerio.mema.db.entity;

public class LocalDataEntity {
    private Long id;
    /**
     * exerciseSportMode is boxed, so null means no mode was stored; unboxing it to an int while
     * null throws NullPointerException.
     */
    private Integer exerciseSportMode;
    /**
     * This primitive flag is false unless set and is read through getIsCloseGaoDeMap, not an
     * is-prefixed getter.
     */
    private boolean isCloseGaoDeMap;
    /**
     * banner, e1_lan, device_video and amapWebKey are plain strings stored exactly as given, with
     * no format check.
     */
    private String banner;
    private String e1_lan;
    private String device_video;
    private String amapWebKey;
    /**
     * countryCn and countryEn are independent, so setting one leaves the other unchanged.
     */
    private String countryCn;
    private String countryEn;
    /**
     * lat and lng are separate boxed Doubles. Either can be null without the other, so a caller
     * building a position should check both before unboxing.
     */
    private Double lat;
    private Double lng;

    public LocalDataEntity(Long id, Integer exerciseSportMode, boolean isCloseGaoDeMap, String banner, String e1_lan, String device_video, String amapWebKey, String countryCn, String countryEn, Double lat, Double lng) {
        this.id = id;
        this.exerciseSportMode = exerciseSportMode;
        this.isCloseGaoDeMap = isCloseGaoDeMap;
        this.banner = banner;
        this.e1_lan = e1_lan;
        this.device_video = device_video;
        this.amapWebKey = amapWebKey;
        this.countryCn = countryCn;
        this.countryEn = countryEn;
        this.lat = lat;
        this.lng = lng;
    }

    public LocalDataEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getExerciseSportMode() {
        return this.exerciseSportMode;
    }

    public void setExerciseSportMode(Integer exerciseSportMode) {
        this.exerciseSportMode = exerciseSportMode;
    }

    public boolean getIsCloseGaoDeMap() {
        return this.isCloseGaoDeMap;
    }

    public void setIsCloseGaoDeMap(boolean isCloseGaoDeMap) {
        this.isCloseGaoDeMap = isCloseGaoDeMap;
    }

    public String getBanner() {
        return this.banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    /**
     * Accessors keep the underscores of e1_lan and device_video in their names.
     */
    public String getE1_lan() {
        return this.e1_lan;
    }

    public void setE1_lan(String e1_lan) {
        this.e1_lan = e1_lan;
    }

    public String getDevice_video() {
        return this.device_video;
    }

    public void setDevice_video(String device_video) {
        this.device_video = device_video;
    }

    public String getAmapWebKey() {
        return this.amapWebKey;
    }

    public void setAmapWebKey(String amapWebKey) {
        this.amapWebKey = amapWebKey;
    }

    public String getCountryCn() {
        return this.countryCn;
    }

    public void setCountryCn(String countryCn) {
        this.countryCn = countryCn;
    }

    public String getCountryEn() {
        return this.countryEn;
    }

    public void setCountryEn(String countryEn) {
        this.countryEn = countryEn;
    }

    public Double getLat() {
        return this.lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return this.lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }
}
