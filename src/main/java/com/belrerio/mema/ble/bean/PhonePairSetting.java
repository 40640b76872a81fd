/*
 * Carries one String content value for phone pairing, with getter, setter and toString; content
 * stays null until set.
 */
package com.belrerio.mema.ble.bean;

public class PhonePairSetting {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "PhonePairSetting{" +
                "content=" + content +
                '}';
    }
}
