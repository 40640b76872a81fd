/*
 * Holds one page of Message rows with pageNum and pages; the fields have no setters and keep their
 * Java defaults, 0 and null, until filled.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.network.bean.Message;

import java.util.List;

public class MessageResponse {
    private int pageNum;
    private List<Message> rows;
    private int pages;

    public int getPageNum() {
        return pageNum;
    }

    public List<Message> getRows() {
        return rows;
    }

    public int getPages() {
        return pages;
    }
}
