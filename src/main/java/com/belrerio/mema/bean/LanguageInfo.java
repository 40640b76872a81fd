/*
 * Immutable triple fixed at construction: a code string, an int nameRes and an int no. There are
 * no setters.
 */
package com.belrerio.mema.bean;

public class LanguageInfo {
    private String code;
    private int nameRes;
    private int no;

    public LanguageInfo(String code, int nameRes, int no) {
        this.code = code;
        this.nameRes = nameRes;
        this.no = no;
    }

    public String getCode() {
        return code;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getNo() {
        return no;
    }
}
