/*
 * Mutable holder of an int mode, a String name and an int res, each read and written through a
 * plain getter and setter, with no checks on any value.
 */
package com.belrerio.mema.bean;

public class SportMode {
    private int mode;
    private String name;
    private int res;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }
}
