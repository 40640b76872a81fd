/*
 * One summary cell made of three strings: title, value and unit. Values arrive already formatted
 * as text, so the class does no numeric handling.
 */
package com.belrerio.mema.bean;

public class RecordSummary {
    private String title;
    private String unit;
    private String value;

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
