/*
 * Mutable event carrying the chosen city's int id and display name. They default to 0 and null
 * until set.
 */
package com.belrerio.mema.eventbus;

/**
 * 选择城市
 */
public class ChooseCityEvent {
    private int cityId;
    private String name;

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
