/*
 * Pairs an int id with a String desc, both read and written through plain getters and setters.
 */
package com.belrerio.mema.bean;

public class TestCmdInfo {
    private int id;
    private String desc;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
