/*
 * One page of Comment rows with the current page number and the total page count, all read through
 * getters only.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.network.bean.Comment;

import java.util.List;

public class CommentResponse {
    private List<Comment> rows;
    private int pageNum;
    private int pages;

    public List<Comment> getRows() {
        return rows;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPages() {
        return pages;
    }
}
