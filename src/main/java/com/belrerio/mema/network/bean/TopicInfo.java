/*
 * Holds a topic's id and text. Only the text can be changed here.
 */
package com.belrerio.mema.network.bean;

public class TopicInfo {
    private String content;
    /**
     * The id has no setter, so it stays 0 unless filled from outside.
     */
    private int id;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }
}
