/*
 * Wraps one String content value for a user id, with getter, setter and toString; content is null
 * until set.
 */
package com.belrerio.mema.ble.bean;

public class UserIdSetting {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "UserIdSetting{" +
                "content=" + content +
                '}';
    }
}
