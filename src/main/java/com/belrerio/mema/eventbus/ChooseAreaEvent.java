/*
 * Mutable event carrying the chosen area's int id and display name. They default to 0 and null.
 */
package com.belrerio.mema.eventbus;

/**
 * 选择区县
 */
public class ChooseAreaEvent {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
