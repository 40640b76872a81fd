/*
 * Three strings making one displayable lap figure: title, content and unit. They are held as text,
 * so any number must be formatted by the caller before it is stored.
 */
package com.belrerio.mema.bean;

public class LapSingleData {
    private String content;
    private String title;
    private String unit;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
